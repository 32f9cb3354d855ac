/*
 * Renders an AgedMap as indented plain text. startAgedMap begins a fresh buffer with header lines,
 * entry appends each key with its object's id, ages and descriptors, and getResult returns the
 * text. Nested descriptor groups are written one indent level deeper per level through recursion.
 */
package internal.atlaslite.jcce.collections;

import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collections;
import java.util.List;

public class AgedMapFormatterString implements AgedMapFormatter
{

  private StringBuilder m_sb;

  /**
   * Base indent level passed to StringUtil.getSpaces for header and key lines; entry details use
   * one more level.
   */
  private int m_iIndent;

  public AgedMapFormatterString(int indent)
  {
    super();
    m_iIndent = indent;
  }

  @Override
  public void startAgedMap(String name, long next, long period, long kills)
  {

    // A new builder for each report lets one instance be reused, but entry and getResult need
    // startAgedMap to have run first.
    m_sb = new StringBuilder();
    
    m_sb.append(StringUtil.getSpaces(m_iIndent)).append("Name: ").append(name).append("\n");
    m_sb.append(StringUtil.getSpaces(m_iIndent)).append("Kill at age: ").append(period).append(" (milliseconds)\n");
    // Milliseconds left until the scheduled kill, measured when this line runs; negative once the
    // deadline has passed with no put since.
    m_sb.append(StringUtil.getSpaces(m_iIndent)).append("Next kill in: ").append(next-System.currentTimeMillis()).append(" (milliseconds)\n");
    m_sb.append(StringUtil.getSpaces(m_iIndent)).append("Total kills performed: ").append(kills).append("\n");
    
  }

  @Override
  public void startEntries(int size)
  {
  }

  @Override
  public void entry(String key, AgedObject object)
  {
    
    m_sb.append(StringUtil.getSpaces(m_iIndent)).append(key).append(":").append("\n");
    
    // A null value still prints its key line, but nothing beneath it.
    if (null != object)
    {
      
      m_sb.append(StringUtil.getSpaces(m_iIndent+1)).append("Name: ").append(object.getId()).append("\n");
      m_sb.append(StringUtil.getSpaces(m_iIndent+1)).append("Age: ").append(object.getAge()).append("\n");
      m_sb.append(StringUtil.getSpaces(m_iIndent+1)).append("Creation Age: ").append(object.getCreationAge()).append("\n");
      
      List<AgedObjectFormatterDescriptor> parts = object.format();
      
      outputGroup(parts, m_iIndent+1);
      
    }
    
  }
  
  private void outputGroup(List<AgedObjectFormatterDescriptor> parts, int indent)
  {
    
    // Sorts the caller's list in place by ascending order. Descriptors that are neither items nor
    // groups are skipped.
    Collections.sort(parts);
    
    for (AgedObjectFormatterDescriptor part : parts)
      if (part instanceof AgedObjectFormatterItemDescriptor)
        m_sb.append(StringUtil.getSpaces(indent)).append(part.getName()).append(": ").append(((AgedObjectFormatterItemDescriptor)part).getValue()).append("\n");
      else if (part instanceof AgedObjectFormatterGroupDescriptor)
      {
        m_sb.append(StringUtil.getSpaces(indent)).append(part.getName()).append("\n");
        outputGroup(((AgedObjectFormatterGroupDescriptor)part).getGroup(), indent+1);
      }
    
  }

  @Override
  public void endEntries()
  {
  }

  @Override
  public void endAgedMap()
  {
  }

  @Override
  public String getResult()
  {
    return m_sb.toString();
  }


}

package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 *  Represents a DNS name according to the DNS naming rules.
 */
public class DnsName implements HasBuildString, Comparable<DnsName>
{
  //
  // Static Data Members
  //
  /** Maximum length of an entire DNS name. */
  public static final int MAX_NAME_LENGTH = 253;
  /** Maximum length of a DNS name label. */
  public static final int MAX_LABEL_LENGTH = 63;
  /** Label separator. */
  private static final char SEPARATOR = '.';
  /** DNS valid label characters. */
  private static final boolean[] LABEL_CHARS = new boolean[128];
  /**
   * The table covers only ASCII; callers must reject chars above 127 before indexing it, as
   * addLabel does.
   */
  static
  {
    // Labels are restricted to the ASCII letters, digits, and hyphen.
    //
    // The only special character is the hyphen: `-`. _All_ other characters
    // are invalid. The hyphen may appear anywhere in a hostname label _except_ the beginning and end.

    // always allow the hyphen
    LABEL_CHARS[(int)'-'] = true;
    // allow numeric digits
    for ( char c = '0'; c <= '9'; c++ )
      LABEL_CHARS[(int)c] = true;
    // allow upper- and lower-case letters
    for ( char c = 'A'; c <= 'Z'; c++ )
      LABEL_CHARS[(int)c] = true;
    for ( char c = 'a'; c <= 'z'; c++ )
      LABEL_CHARS[(int)c] = true;
  }

  //
  // Members
  //
  /** Node labels. */
  private final List<String> m_labels = new ArrayList<>(5);

  /** Constructor. */
  public DnsName()
  {
    // nop
  }

  /**
   * Constructor.
   * @param name DNS name
   * @throws IllegalArgumentException if an invalid DNS name (or label) is specified
   */
  public DnsName( String name )
    throws IllegalArgumentException
  {
    // If undefined, we leave the list empty
    if ( StringUtil.isDefined(name) )
    {
      // Short-cut: is this really an IP address?
      if ( GenericURI.isIP(name) )
      {
        throw new IllegalArgumentException("DNS name may not be an IP address: "+name);
      }
      // domain names may not exceed 253 characters
      if ( name.length() > MAX_NAME_LENGTH )
      {
        throw new IllegalArgumentException("DNS name may not exceed "+MAX_NAME_LENGTH+" characters");
      }

      // Unrooted means reading from right to left and taking the first found label.
      // For rooted names we have to skip the leading '.' because it signals "root".
      int idxBeg = 0;
      // A single leading dot marks a rooted name and is dropped; it never becomes a label.
      if ( '.' == name.charAt(0) )
      {
        idxBeg++;
      }

      // add each node label to the node list
      int idxEnd = name.length();
      for ( int i = idxEnd - 1; i >= idxBeg; --i )
      {
        if ( SEPARATOR == name.charAt(i) )
        {
          // error if there is no node label -- an empty domain component, such as example..com
          if ( i == idxEnd - 1 )
          {
            throw new IllegalArgumentException("Empty label in "+name);
          }
          // error if the beginning of the node list is a separator
          if ( i == idxBeg )
          {
            throw new IllegalArgumentException("Invalid trailing '.' in "+name);
          }

          // add non-empty node label ... and update end to next separator
          addLabel(name.substring(i+1, idxEnd));
          idxEnd = i;
        }
      }

      // add the first label
      addLabel(name.substring(idxBeg, idxEnd));
    }
  }

  /**
   * Validates a label and adds it at the top (left) of the label list.
   * @param label node label
   * @throws IllegalArgumentException if the label is invalid
   */
  public void addLabel( String label )
    throws IllegalArgumentException
  {
    // undefined label equates to invalid entire DNS
    if ( ! StringUtil.isDefined(label) )
      throw new IllegalArgumentException("Empty label");

    // label may be no more than 63 characters long
    if ( label.length() > MAX_LABEL_LENGTH )
      throw new IllegalArgumentException("DNS label may not exceed "+MAX_LABEL_LENGTH);

    // label may not start or end with a hyphen
    if ( ('-' == label.charAt(0)) || ('-' == label.charAt(label.length()-1)) )
      throw new IllegalArgumentException("DNS label \""+label+"\" starts or ends with '-'");

    // validate each label character
    boolean bAllNum = true;
    for ( int i = 0; i < label.length(); ++i )
    {
      char c = label.charAt(i);
      // The range test must come first, or a char above 127 would index past the end of
      // LABEL_CHARS.
      if ( (c > 127) || (!LABEL_CHARS[(int)c]) )
        throw new IllegalArgumentException("Invalid DNS label character: '"+c+"' in "+label);
      bAllNum = ( bAllNum && (c >= '0') && (c <= '9') );
    }

    // Node labels can be all-numeric _only_ at the top node in the list.
    // error if the list already holds a label, i.e. the new label is not the top level node
    if ( (!getLabels().isEmpty()) && (bAllNum) )
    {
      throw new IllegalArgumentException("Invalid label \""+label+"\": only the top-level node may be all numeric");
    }

    // total length of domain may not be over 253
    int nLength = 0;
    boolean bIsFirst = true;
    for ( String aLabel : getLabels() )
    {
      if ( ! bIsFirst )
      {
        // add separator if we have one already
        ++nLength;
      }
      bIsFirst = false;
      nLength += aLabel.length();
    }
    // if list is not empty, check the length
    if ( (nLength > 0) && (nLength + label.length() + 1 > MAX_NAME_LENGTH) )
    {
      throw new IllegalArgumentException("DNS name resulting from adding label \""+label
        +"\" would exceed maximum allowed length");
    }

    // Adjacent node labels may not be identical
    // always turn label to lowercase
    label = label.toLowerCase();
    // Only the label on the immediate right is compared; the same label may still appear twice if
    // something lies between them.
    if ( (!getLabels().isEmpty()) && (label.equals(getLabels().get(0))) )
    {
      throw new IllegalArgumentException("Node label \""+label+"\" may not be the same as an adjacent node's label");
    }

    // Finally -- add label at the top of the list (which is left of the separator)
    m_labels.add(0, label);
  }

  /**
   * Removes the top-most node label.
   * @return Top-most node label removed, or {@code null} indicating list empty (also signals root)
   */
  public String removeLabel()
  {
    // Returns null, not an exception, when no labels remain.
    String sLabel = null;

    Iterator<String> itLabel = m_labels.iterator();
    if ( itLabel.hasNext() )
    {
      sLabel = itLabel.next();
      itLabel.remove();
    }

    return (sLabel);
  }

  /** @return Unmodifiable list of domain labels */
  public List<? extends String> getLabels()
  {
    return (Collections.unmodifiableList(m_labels));
  }

  /**
   * Indicates if this DNS name is a subdomain of another DNS name.
   * @param domain other DNS name
   * @return {@code true} == subdomain
   */
  public boolean isSubdomainOf( DnsName domain )
  {
    // cannot be a subdomain if the label count is smaller
    if ( getLabels().size() < domain.getLabels().size() )
    {
      return (false);
    }

    // compare the labels from the right
    ListIterator<? extends String> acIt = getLabels().listIterator(getLabels().size());
    ListIterator<? extends String> tdIt = domain.getLabels().listIterator(domain.getLabels().size());

    // loop as long as there are labels some in domain
    while ( tdIt.hasPrevious() )
    {
      if ( ! acIt.previous().equals(tdIt.previous()) )
      {
        return (false);
      }
    }

    // no label had a mismatch -- they are subdomains
    return (true);
  }

  /**
   * Indicates if this DNS name is a subdomain of another DNS name.
   * @param domain other DNS name
   * @return {@code true} == subdomain
   * @throws IllegalArgumentException if the domain name is invalid
   */
  public boolean isSubdomainOf( String domain ) throws IllegalArgumentException
  {
    // Throws IllegalArgumentException if the argument is not a valid DNS name. An empty or null
    // string parses to no labels, so every name counts as a subdomain of it.
    return (isSubdomainOf(new DnsName(domain)));
  }

  /**
   * Orders first by label count, then label by label from the left. Names with fewer labels always
   * sort first, whatever their text.
   */
  public int compareTo( DnsName other )
  {
    int nCompare = getLabels().size() - other.getLabels().size();

    if ( 0 == nCompare )
    {
      Iterator<String> acIt = m_labels.iterator();
      Iterator<String> otIt = other.m_labels.iterator();
      while ( (0 == nCompare) && (acIt.hasNext()) )
      {
        nCompare = acIt.next().compareTo(otIt.next());
      }
    }

    return (nCompare);
  }

  public int hashCode()
  {
    return (HashCodeUtil.hash(0, getLabels()));
  }

  public boolean equals( Object o )
  {
    if ( this == o )
      return (true);

    if ( o instanceof DnsName )
      return (CollectionUtil.equals(getLabels(), ((DnsName)o).getLabels()));

    return (false);
  }

  public StringBuilder buildString( StringBuilder sb, int indentLevel )
  {
    boolean bIsFirst = true;
    for ( String sLabel : getLabels() )
    {
      if ( ! bIsFirst )
      {
        sb.append(SEPARATOR);
      }
      bIsFirst = false;
      sb.append(sLabel);
    }

    return (sb);
  }

  public final String toString()
  {
    return (buildString(new StringBuilder(256), 0).toString());
  }
}

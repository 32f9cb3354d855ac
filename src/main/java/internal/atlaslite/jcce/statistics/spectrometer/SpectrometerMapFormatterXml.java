/*
 * Builds a DOM tree for a map of spectrometer chains and, when it owns the document, serializes it
 * as the result. startSpectrometerMap appends a map element with a Count attribute under the
 * current parent and makes it the parent. formatSpectrometerChain hands that element to a
 * SpectrometerFormatterXml configured with this object's namespace, tag names and unit-space flag,
 * and endSpectrometerMap restores the earlier parent from a stack. The first DOM or transform
 * failure switches the formatter into an exception state in which every later step is skipped.
 */
package internal.atlaslite.jcce.statistics.spectrometer;

import internal.atlaslite.jcce.statistics.spectrometer.unitspaces.IUnitSpaceFormatter;
import internal.atlaslite.jcce.xml.exception.XmlTransformException;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Stack;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SpectrometerMapFormatterXml implements ISpectrometerMapFormatter {
   private IUnitSpaceFormatter m_unitSpaceFormatter;
   private String m_strSpectrometerMapTagName;
   private String m_strSpectrometerChainTagName;
   private String m_strSpectrometerTagName;
   private Document m_document;
   private Node m_parent;
   /**
    * True when the caller supplied an element: the output then lives in the caller's document, and
    * getResult returns an empty string instead of serialized XML.
    */
   private boolean m_bOriginalParentWasElement;
   private Namespace m_namespace;
   private boolean m_bShowUnitSpaces = true;
   /**
    * Set by handleException and never cleared, so one failure stops all further DOM work for this
    * instance.
    */
   private boolean m_bExceptionState = false;
   /**
    * Cached result; once set, getResult returns it without serializing again, so nodes added after
    * the first getResult call do not appear in it.
    */
   private String m_strResult;
   /**
    * Holds the parent that was current before each map element was pushed, so endSpectrometerMap
    * can return to it.
    */
   private Stack<Node> m_parentStack;

   private static final String SPECTROMETER_MAP_TAG_DEFAULT = "SpectrometerMap";

   public SpectrometerMapFormatterXml(IUnitSpaceFormatter a_unitSpaceFormatter) {
      this(null, a_unitSpaceFormatter);
   }

   public SpectrometerMapFormatterXml(Element a_parent, IUnitSpaceFormatter a_unitSpaceFormatter) {
      m_unitSpaceFormatter = a_unitSpaceFormatter;
      m_strSpectrometerMapTagName = SPECTROMETER_MAP_TAG_DEFAULT;
      m_strSpectrometerChainTagName = "SpectrometerChain";
      m_strSpectrometerTagName = "Spectrometer";
      m_namespace = Namespace.NULL;

      m_parent = a_parent;

      // With no caller element, a new document is created and the document node itself is the
      // first parent, so the map element becomes its root.
      if (null == m_parent) {
         m_document = XMLUtil.newDocument();
         m_parent = m_document;
      }
      else {
         m_document = m_parent.getOwnerDocument();
         m_bOriginalParentWasElement = true;
      }

      m_parentStack = new Stack<Node>();
   }

   public void setNamespace(Namespace a_namespace) {
      m_namespace = a_namespace;
   }

   /**
    * Each tag setter passes the name and its default to SpectrometerFormatterXml.validateTag and
    * keeps what it returns; the value is used only by formatting calls made after the setter.
    */
   public void setSpectrometerMapTag(String a_strSpectrometerMapTagName) {
      m_strSpectrometerMapTagName = SpectrometerFormatterXml
         .validateTag(a_strSpectrometerMapTagName, SPECTROMETER_MAP_TAG_DEFAULT);
   }

   public void setSpectrometerChainTag(String a_strSpectrometerChainTagName) {
      m_strSpectrometerChainTagName = SpectrometerFormatterXml
         .validateTag(a_strSpectrometerChainTagName, "SpectrometerChain");
   }

   public void setSpectrometerTag(String a_strSpectrometerTagName) {
      m_strSpectrometerTagName = SpectrometerFormatterXml
         .validateTag(a_strSpectrometerTagName, "Spectrometer");
   }

   public void setShowUnitSpaces(boolean a_bShowUnitSpaces) {
      m_bShowUnitSpaces = a_bShowUnitSpaces;
   }

   @Override
   public void startSpectrometerMap(int size) {
      if (!m_bExceptionState) {
         try {
            Element mapElement = XMLUtil
               .createElementNS(m_document, m_namespace, m_strSpectrometerMapTagName);
            m_parent.appendChild(mapElement);
            m_parentStack.push(m_parent);
            m_parent = mapElement;
            XMLUtil.setAttributeNS((Element) m_parent, Namespace.NULL, "Count", size);
         } catch (DOMException e) {
            handleException(e);
         }
      }
   }

   @Override
   public void startSpectrometerChain(int nth, String displayName) {
   }

   @Override
   public void formatSpectrometerChain(Spectrometer spectrometer) {
      if (!m_bExceptionState) {
         // The cast relies on startSpectrometerMap having run, because until then the parent may
         // be the document node rather than an element.
         SpectrometerFormatterXml spectrometerFormatter = new SpectrometerFormatterXml((Element) m_parent,
                                                                                      m_unitSpaceFormatter);
         spectrometerFormatter.setNamespace(m_namespace);
         spectrometerFormatter.setShowUnitSpaces(m_bShowUnitSpaces);
         spectrometerFormatter.setSpectrometerChainTag(m_strSpectrometerChainTagName);
         spectrometerFormatter.setSpectrometerTag(m_strSpectrometerTagName);

         spectrometer.format(spectrometerFormatter);
      }
   }

   @Override
   public void endSpectrometerChain(int nth) {
   }

   @Override
   public void endSpectrometerMap() {
      if (!m_bExceptionState) {
         m_parent = m_parentStack.pop();
      }
   }

   @Override
   public String getResult() {
      if (null == m_strResult) {
         if (!m_bOriginalParentWasElement) {
            try {
               m_strResult = XMLUtil.documentToString(m_document, true);
            } catch (XmlTransformException e) {
               handleException(e);
            }
         }
         else {
            m_strResult = "";
         }
      }

      return m_strResult;
   }

   /**
    * For an owned document, the result becomes a single Error element naming the exception class,
    * with the message escaped for XML. For a caller element nothing is recorded, so getResult
    * later returns an empty string.
    */
   private void handleException(Exception e) {
      m_bExceptionState = true;

      if (!m_bOriginalParentWasElement) {
         StringBuilder sb = new StringBuilder(512);
         sb.append("<Error name=\"").append(e.getClass().getSimpleName()).append("\" message=\"")
            .append(XMLUtil.fixForXML(e.getMessage())).append("\" />\n");

         m_strResult = sb.toString();
      }
   }
}

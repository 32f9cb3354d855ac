package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.ConfigBase;
import internal.atlaslite.jcce.configuration.ConfigUtil;
import internal.atlaslite.jcce.configuration.DisableItem;
import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.exception.CoreInvalidObjectException;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIdSupplier;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.interfaces.base.HasSecurityProperties;
import internal.atlaslite.jcce.markup.MarkupContainer;
import internal.atlaslite.jcce.markup.MarkupGroup;
import internal.atlaslite.jcce.markup.MarkupItem;
import internal.atlaslite.jcce.markup.Markupable;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.PropertiesUtil;
import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ConstructionMessage;
import internal.atlaslite.jcce.validation.ConstructionMessagesImpl;
import internal.atlaslite.jcce.validation.HasConstructionMessages;
import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationEngine;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.HasIsEmpty;
import internal.atlaslite.jcce.xml.exception.XmlAttributeInvalidException;
import internal.atlaslite.jcce.xml.exception.XmlAttributeMissingException;
import internal.atlaslite.jcce.xml.exception.XmlDateInvalidException;
import internal.atlaslite.jcce.xml.exception.XmlElementMissingException;
import internal.atlaslite.jcce.xml.exception.XmlElementTextMissingException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base implementation for all XML content entity types.
 */
public abstract class XMLBase
        extends ConfigBase
        implements HasSecurityProperties, CanAppend, Markupable, Serializable, HasLoggableName, HasIsEmpty
{
    
    private static final NamespacePrefix XML_NS_PFX = NamespacePrefix.get("xml");
    private static final NamespaceURI XML_NS_URI
            = NamespaceURI.get("http://www.w3.org/XML/1998/namespace");
    
    /** Reference to the "xml" namespace. */
    public static final Namespace XML_NS = Namespace.get(XML_NS_URI, XML_NS_PFX);

    ////////////////////////////////////////////////////////////////////////////
    // XSI Namespace, constants and helper methods
    
    private static final NamespacePrefix XSI_NS_PREFIX = NamespacePrefix.get("xsi");
    private static final NamespaceURI XSI_NS_URI
            = NamespaceURI.get("http://www.w3.org/2001/XMLSchema-instance");
    
    /** Reference to the "xsi" (XML Schema Instance) namespace. */
    public static final Namespace XSI_NS = Namespace.get(XSI_NS_URI, XSI_NS_PREFIX);
    
    /** XSI type attribute. */
    public static final String ATTR_XSI_TYPE = "type";

    private static final NamespacePrefix XSD_NS_PREFIX = NamespacePrefix.get("xsd");
    private static final NamespaceURI XSD_NS_URI
            = NamespaceURI.get("http://www.w3.org/2001/XMLSchema");
    
    /** Reference to the "xsd" (XML Schema Definition) namespace. */
    public static final Namespace XSD_NS = Namespace.get(XSD_NS_URI, XSD_NS_PREFIX);
    
    public static final Integer POSTPROCESS_ENCRYPT = 1;
    
    public static final Integer POSTPROCESS_DECRYPT = 2;
    
    /**
     * A null cookie is the value this constant names.
     */
    public static final Object POSTPROCESS_NOCOOKIE = null;
    
    /** Error message template for missing or empty XML attributes. */
    protected static final String MISSING_ATTR_MSG
            = "Missing or empty \"{0}\" attribute.";
    
    /**
     * The shared factory is used only inside a synchronized block in getXPath(), because
     * XPathFactory instances are not guaranteed to be thread-safe.
     */
    private static final XPathFactory XPATH_FACTORY = XPathFactory.newInstance();
    
    private static final ReadWriteLock LOCK = new ReadWriteLock();
    
    private static final Collection<Namespace> g_suppressedNamespaces;
    
    static
    {
        // The set is ordered by namespace URI alone, so two namespaces with the same URI but
        // different prefixes count as one entry.
        g_suppressedNamespaces = new TreeSet<>(new Comparator<Namespace>()
        {

            @Override
            public int compare(Namespace lhs, Namespace rhs)
            {
                // Both arguments refer to the same object, so the URI comparison can be skipped.
                if (lhs == rhs)
                {
                    // happy fast path
                    return 0;
                }
                return lhs.getURI().compareTo(rhs.getURI());
            }
        });
    }
    
    /** Per-thread stack of parent nodes used for namespace calculations. */
    private static final ThreadLocal<Deque<Node>> g_parentStack = new ThreadLocal<>();
    
    /**
     * Suppress the given namespace in string toString representations.
     * @param namespace A namespace.
     */
    public static void addSuppressedNamespace(Namespace namespace)
    {
        if (namespace != null)
        {
            // Adds take the write lock so that readers in isNamespaceSuppressed() never see the
            // TreeSet while it is changing.
            try ( ReadWriteLock.LockState ls = LOCK.lockForWrite() )
            {
                g_suppressedNamespaces.add(namespace);
            }
        }
    }
    
    /**
     * A null namespace is never suppressed.
     */
    private static boolean isNamespaceSuppressed(Namespace namespace)
    {
        if (namespace != null)
        {
            try ( ReadWriteLock.LockState ls = LOCK.lockForRead() )
            {
                return g_suppressedNamespaces.contains(namespace);
            }
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////
    // instance variables and initializers
    
    private final Namespace m_namespace;
    private final Element m_element;
    private final Properties m_SecurityProperties;
    private MarkupContainer m_markup;
    
    /**
     * Creates instance of this class. Non-saving version.
     *
     * @param typeId The type id for this object.
     * @param namespace The namespace of this object. If null, the property
     * Namespace.NULL is assumed.
     */
    protected XMLBase(String typeId, Namespace namespace)
    {
        this(typeId, namespace, null);
    }

    /**
     * Creates instance of this class. Non-saving version.
     *
     * @param typeId The type id for this object.
     * @param namespace The namespace of this object. If null, the property
     * Namespace.NULL is assumed.
     * @param securityProperties Optional security properties. If null,
     * SecurityProperties properties should not be used.
     */
    protected XMLBase(
        String typeId,
        Namespace namespace,
        Properties securityProperties
    )
    {
        super(typeId);
        m_namespace = namespace == null ? Namespace.NULL : namespace;
        m_SecurityProperties = securityProperties;
        m_element = null;
    }

    protected XMLBase(QName qName)
    {
        this(qName, null);
    }

    protected XMLBase(QName qName, Properties securityProperties)
    {
        this(qName.getLocalName(), qName.getNamespace(), securityProperties);
    }

    /** Creates instance of this class. Saving version. */
    protected XMLBase(Element element)
    {
        this(element, null);
    }

    protected XMLBase(Element element, Properties securityProperties)
    {
        this(element, null, null, securityProperties);
    }

    /**
     * Creates instance of this class. Saving version.
     */
    protected XMLBase(Element element, String typeIdentifier, Namespace namespace)
    {
        this(element, typeIdentifier, namespace, null);
    }

    /**
     * Creates instance of this class. Saving version.
     *
     * @param element An element.
     * @param typeIdentifier Optional type identifier. If null, the element's
     * local name is assumed. Many implementation classes have the same type
     * identifier for subclasses so that transforms may be defined against base
     * types and function similar for multiple subtypes.
     * @param namespace Optional namespace. If null, the namespace of the element
     * is assumed.
     * @param securityProperties Optional security properties. If null, an
     * empty set of properties is used.
     */
    protected XMLBase(
        Element element,
        String typeIdentifier,
        Namespace namespace,
        Properties securityProperties
    )
    {
        // An empty or undefined type identifier falls back to the element's local name, which then
        // also serves as getLocalName().
        super(StringUtil.isDefined(typeIdentifier) ? typeIdentifier : element.getLocalName());
        m_element = element;
        if (namespace == null)
        {
            namespace = XMLUtil.getNamespace(element);
        }
        m_namespace = namespace;
        m_markup = null;
        // Unlike the non-saving constructors, which keep a null value, this path always stores a
        // non-null Properties object.
        m_SecurityProperties
                = securityProperties != null ? securityProperties : new Properties();
        // Comments are captured from the source element so that they survive a parse, build and
        // save round trip.
        m_cComments = XMLUtil.getChildComments(element, 1);
    }
    
    protected XMLBase(XMLBase copy)
    {
        this(copy, null, null);
    }
    
    protected XMLBase(XMLBase copy, String typeIdentifier, Namespace namespace)
    {
        super(copy, typeIdentifier);
        
        // A null namespace keeps the source object's namespace; a non-null one renames the element
        // built below.
        m_namespace = namespace != null ? namespace : copy.getNamespace();
        
        // The security properties and the markup container are copied, so this object does not
        // share them with the source.
        m_SecurityProperties = PropertiesUtil.copy(copy.getSecurityProperties());
        
        if (copy.getMarkupContainer() != null)
        {
            m_markup = new MarkupContainer(copy.getMarkupContainer());
        }
        
        Element copyElement = null;
        if (copy.getElement() != null)
        {
            final Document doc = XMLUtil.newDocument();
            // When the qualified name is unchanged, a deep import of the whole element into a new
            // document is enough.
            if ( (getLocalName().equals(copy.getElement().getLocalName()))
                    && (getNamespace().equals(XMLUtil.getNamespace(copy.getElement())) ))
            {
                // Shallow copy with no modifications.
                copyElement = (Element)doc.importNode(copy.getElement(), true);
            }
            else
            {
                // Local name and/or namespace are not as before. Something
                // has been modified.
                // Create a new element with the local name and namespace.
                copyElement = XMLUtil.createElementNS(doc, getNamespace(), getLocalName());
                // Copy XML attributes over.
                for (Object attr : XPathCollections.fromNamedNodeMap(
                        copy.getElement().getAttributes()))
                {
                    // Importing the node allows the importing and setting of
                    // attributes from a different document to this document.
                    // Passing true for the value of the deep parameter makes
                    // sure that the new attribute inherits the "specified"
                    // attribute of the source attribute.
                    copyElement.setAttributeNode((Attr)doc.importNode((Attr)attr, true));
                }
                // Copy children of the old element to the new element.
                Node child = copy.getElement().getFirstChild();
                // The loop walks the source's sibling list, so the source element is left
                // untouched.
                while (child != null)
                {
                    // Importing the node copies it, and then we add the copy
                    // via appendChild(). This preserves the original.
                    copyElement.appendChild(doc.importNode(child, true));
                    child = child.getNextSibling();
                }
            }
            // Copy comments belonging to this element.
            m_cComments = XMLUtil.getChildComments(copyElement, 1);
        }
        
        // With no source element, the copy has none either and m_cComments stays unset.
        m_element = copyElement;
    }
    
    public QName getQName()
    {
        return new QName(getLocalName(), getNamespace());
    }

    ////////////////////////////////////////////////////////////////////////////
    // Construction messages
    
    /**
     * Messages generated by constructors.
     */
    private HasConstructionMessages m_constructionMessages = null;
    
    /**
     * Get the ConstructionMessages object for this instance in which messages 
     * generated by constructors, directly or indirectly invoked, get posted.
     * @return A HasConstructionMessages object. If none was previously
     * available, it will be created prior to normal return.
     */
    public HasConstructionMessages getConstructionMessages()
    {
        if (null == m_constructionMessages)
        {
            m_constructionMessages = new ConstructionMessagesImpl();
        }
        return m_constructionMessages;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Implementations
    
    protected <T extends XMLBase> List<T> newList
    (
        Element parent,
        XMLBaseFactory<T> factory
    )
    {
        // The unchecked cast holds because ArrayList.class is the collection type passed in.
        return (List<T>) newCollection(parent, factory, ArrayList.class);
    }    
    
    protected <T extends XMLBase> Collection<T> newCollection
    (
        Element parent,
        XMLBaseFactory<T> factory
    )
    {
        return newList(parent, factory);
    }
    
    protected <T extends XMLBase> Collection<T> newCollection
    (
        Element parent,
        XMLBaseFactory<T> factory,
        Class<? extends Collection> listType
    )
    {
        Collection<T> xmlBases = null;
        // Obtain all the child elements of the parent.
        Collection<Element> elems 
                = XMLUtil.getChildElementsNS(
                    parent, 
                    factory.getNamespace(), 
                    factory.getLocalName() );
        // With no matching child elements, no collection is created and the shared immutable empty
        // list is returned.
        if (!elems.isEmpty())
        {
            // Iterate through each child element and pass the child to the 
            // factory. Each child Element is an XML BaseObject of the type 
            // defined by factory.
            try
            {
                // The collection class needs a public no-argument constructor; any reflection
                // failure is recorded as a construction message, and the method then returns an
                // empty list.
                xmlBases = listType.getConstructor().newInstance();
                for (Element elem : elems)
                {
                    if (factory.matches(elem))
                    {
                        // Children that factory.matches() rejects are skipped without any message.
                        xmlBases.add(factory.newInstance(elem));
                    }
                }
            }
            catch (IllegalArgumentException | InvocationTargetException | NoSuchMethodException
                    | SecurityException | InstantiationException | IllegalAccessException e)
            {
                getConstructionMessages().addConstructionMessage(e);
            }
        }
        // The shared empty list is immutable, so callers must not add to the result.
        return xmlBases != null ? xmlBases : Collections.<T>emptyList();
    }
    
    @SafeVarargs
    protected final <T extends XMLBase> Collection<? extends T> newCollection
    (
        Element parent,
        XMLBaseFactory<? extends T>... factories
    )
    {
        return newCollection(parent, ArrayList.class, factories);
    }
    
    @SafeVarargs
    protected final <T extends XMLBase> Collection<? extends T> newCollection
    (
        Element parent,
        Class<? extends Collection> listClass,
        XMLBaseFactory<? extends T>... factories
    )
    {
        Collection<T> instances = null;
        // A null parent or a parent with no child nodes gives an empty list right away.
        if (parent == null || parent.getFirstChild() == null)
        {
            instances = Collections.emptyList();
        }
        else
        {
            // The first time an appropriate instance is found it initializes 
            // instances.
            T instance;
            // Get the child elements of the parent element.
            for (Element child : XMLUtil.getChildElements(parent))
            {
                QName childQName = XMLUtil.getQName(child);
                // Iterate through the XMLBaseFactories to see if any match the
                // child element.
                for (XMLBaseFactory<? extends T> factory : factories)
                {                
                    // Each child is built by the first factory whose QName matches, so the order
                    // of the factories decides which type a child becomes when several match.
                    if (childQName.matches(factory.getQName()))
                    {
                        // The initialization of instances delayed until a
                        // matching type is found.
                        if (instances == null)
                        {
                            // The collection is created only once a child matches, so a parent
                            // with no matching children allocates nothing.
                            try
                            {
                                instances = (Collection<T>) listClass.getConstructor().newInstance();
                            }
                            catch (IllegalArgumentException | InvocationTargetException | NoSuchMethodException
                                    | SecurityException | InstantiationException | IllegalAccessException e)
                            {
                                // Returning here drops any instances built so far; only the
                                // construction message records the failure.
                                getConstructionMessages().addConstructionMessage(e);
                                // unrecoverable error, iteration is terminated.
                                return Collections.emptyList();
                            }
                        }
                        // Use the factory to create the instance.
                        instance = factory.newInstance(child);
                        instances.add(instance);
                        // Move on to the next child element.
                        break;
                    }
                }
            }
            // The variable instances may be null if no child elements of the 
            // desired types were found. This is a normal condition and instances 
            // becomes an empty list.
            instances = instances == null ? Collections.emptyList() : instances;
        }
        return instances;
    }
    
    /**
     * Creates new single instance from the given element using the given factory.
     * @param <T> The type of XMLBase instance to be constructed by the factory.
     * @param parent The element to be searched for a child node matching the factory.
     * @param factory The factory that is used to create the instance.
     * @return The newly created instance, or null if no such child element
     * existed or was not matched by the factory.
     */
    protected <T extends XMLBase> T newInstance
    (
        Element parent,
        XMLBaseFactory<T> factory
    )
    {
        T instance = null;
        Element elem 
                = XMLUtil.getChildElementNS(
                        parent, 
                        factory.getNamespace(), 
                        factory.getLocalName() );
        // A missing child or one the factory rejects gives null; unlike newRequiredInstance, no
        // error is recorded.
        if (( elem != null ) &&
                (factory.matches(elem)))
        {
            instance = factory.newInstance(elem);
        }
        return instance;
    }
    
    /**
     * Creates new single instance from the given element using the given factory.
     * A construction error is recorded if the required element is missing.
     * @param <T> The type of XMLBase instance to be constructed by the factory.
     * @param parent The element to be searched for a child node matching the factory.
     * @param factory The factory that is used to create the instance.
     * @return The newly created instance, or null if no such child element
     * existed or was not matched by the factory.
     */
    protected <T extends XMLBase> T newRequiredInstance
    (
        Element parent,
        XMLBaseFactory<T> factory
    )
    {
        T instance = null;
        try
        {
            Element elem
                    = XMLUtil.t_getChildElementNS(
                            parent,
                            factory.getNamespace(),
                            factory.getLocalName());
            // A child the factory rejects is reported exactly like a missing one, through the same
            // exception and message.
            if (!factory.matches(elem))
            {
                throw new XmlElementMissingException(Level.SEVERE, factory.getLocalName());
            }
            instance = factory.newInstance(elem);
        }
        catch (XmlElementMissingException e)
        {
            // The error is recorded and null is returned rather than thrown, so construction goes
            // on and the problem appears at validation.
            getConstructionMessages().addConstructionError("Missing required element " + factory.getNamespace().constructQName(factory.getLocalName()));
        }
        return instance;
    }
    
    /**
     * Creates new single entity from the given ConfigListFactory specifying the type via an attribute.
     * @param <E> The type of ConfigListEntry entity to be constructed by the factory.
     * @param <T> The type of ConfigList to be constructed by the factory.
     * @param parent The element to be searched for a child node matching the factory.
     * @param factory The factory that is used to create the instance.
     * @return The newly created instance, or null if no such child element
     * existed or was not matched by the factory.
     */
    protected <E extends ConfigListEntry, T extends ConfigList<E>> T newInstance
    (
        Element parent,
        ConfigListFactory<E, T> factory
    )
    {
        T instance = null;
        Collection<Element> elems
                = XMLUtil.getChildElementsNS(
                        parent,
                        factory.getNamespace(), 
                        factory.getLocalName());
        // Only the first child whose type attribute, outside any namespace, equals the factory's
        // value is built; later matches are ignored.
        for (Element elem : elems)
        {
            String type = XMLUtil.getAttributeNS(
                    elem, 
                    Namespace.NULL, 
                    factory.getTypeAttributeName());
            if (type != null && type.equals(factory.getTypeAttributeValue()))
            {
                instance = factory.newInstance(elem);
                break;
            }
        }
        return instance;
    }
    
    

    public Object getProperty(String propertyName)
    {
        Object value = null;
        // Both the non-saving constructors and the copy path can leave the properties null, so
        // this guards against it and returns null.
        if (propertyName != null && m_SecurityProperties != null)
        {
            value = m_SecurityProperties.get(propertyName);
        }
        return value;
    }

    public Namespace getNamespace()
    {
        return m_namespace;
    }

    public String getLocalName()
    {
        return getTypeIdentifier();
    }
    
    public String getTagNameForDisplay()
    {
        return getNamespace().constructQName(getLocalName());
    }

    ////////////////////////////////////////////////////////////////////////////
    // Abstract methods from HasElement and derivatives.
    
    public Element getElement()
    {
        return m_element;
    }

    @Override
    public Properties getSecurityProperties()
    {
        return m_SecurityProperties;
    }
    
    protected MarkupContainer getMarkupContainer()
    {
        return m_markup;
    }
    
    /**
     * Validates that the specified parameter is not null or an empty string.
     * Throws an exception if it is.
     *
     * @param value The value to be tested.
     * @param paramName The name of the value, which will become part of the
     * exception message.
     * @throws IllegalArgumentException If value is null or an empty string.
     */
    protected final void validateParameter(
            String value,
            String paramName) throws IllegalArgumentException
    {
        if (!StringUtil.isDefined(value))
        {
            throw new IllegalArgumentException(
                    "Parameter " + paramName + " may not be null or empty"
            );
        }
    }

    @Override
    public boolean isEmpty()
    {
        return false;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Comment support. This structure exists to get comments to survive the
    // roundtrip of Parsing -> Building -> Saving -> Parsing.

    private Collection<String> m_cComments;
    
    ////////////////////////////////////////////////////////////////////////////
    // Generic XML construction behaviors.
    
    /**
     * Creates an XML element for this object. Intended to be overridden for
     * content creation and return something to which to append with the
     * append() method.
     *
     * <p>Default implementation creates an element with this object's local
     * name and namespace, containing the retained comments and the content
     * supplied by {@link #firstContent(org.w3c.dom.Element)}.</p>
     *
     * <p>One may pass null for the 'doc'. If passed null, a new document
     * will be constructed and used. The element created by this method need
     * not be associated with any document, but should take 'doc' as the
     * provider of document scoped services. In essence, element operates as
     * a factory for document-owned elements.</p> 
     *
     * @param doc The parent document. May be null.
     * @return The element.
     */
    public Element createElement(Document doc)
    {
        if (null == doc)
        {
            doc = XMLUtil.newDocument();
        }
        //
        // Obey the namespace optimization setting.
        //
        Namespace elementNamespace = getNamespace();
        Namespace nearestDeclared = null;
        if (isOptimizeQualifiedName() && (!Namespace.NULL.equals(elementNamespace)))
        {
            //
            // The parent stack is checked for namespace declarations that
            // will "work". It is checked in Java "stack order", which means
            // the last added (the nearest context) goes first.
            //
            Deque<Node> parentStack = g_parentStack.get();
            // The parent stack is filled only while append() runs, so a direct call to
            // createElement() finds no context and keeps the object's own namespace.
            if ((parentStack != null) && (parentStack.peek() != null))
            {
                // Deque iteration runs from the last pushed node, so the nearest parent's
                // declaration wins over one further out.
                for (Node parent : parentStack)
                {
                    nearestDeclared = XMLUtil.getInScopeNamespace(parent, elementNamespace);
                    if (nearestDeclared != null)
                    {
                        // Found in context; use the namespace as declared in
                        // the parent.
                        elementNamespace = nearestDeclared;
                        break;
                    }
                }
            }
        }

        Element element
                = XMLUtil.createElementNS(doc, elementNamespace, getLocalName());
        // A declaration is added only when no parent in context already declares the namespace and
        // the subclass has opted in; the null namespace is never declared.
        if (nearestDeclared == null && getAutoAddNamespaceDeclaration())
        {
            if (!Namespace.NULL.equals(elementNamespace))
            {
                // Namespace needs to be declared.
                XMLUtil.declareNamespace(element, elementNamespace);
            }
        }
        // The retained comments are written before firstContent(), so they come first among the
        // element's children and are read back when the output is parsed again.
        if (!CollectionUtil.isEmpty(m_cComments))
        {
            for (String comment : m_cComments)
            {
                Node commentNode = doc.createComment(comment);
                element.appendChild(commentNode);
            }
        }
        firstContent(element);
        return element;
    }
    
    /**
     * Override this method to provide content that is meant to come before
     * any markup items are appended.
     * @param root The root node.
     */
    protected void firstContent(Element root)
    {
        // noop
    }

    @Override
    public Element append(Node parent)
    {
        // getAsElement() passes a null parent here, and createElement() then builds a new document
        // when the owner document is null.
        Document doc = XMLUtil.getOwnerDocument(parent);
        //
        // Grab onto the parent stack. There may be none and we may have to
        // create it.
        //
        Deque<Node> parentStack = g_parentStack.get();
        if (parentStack == null)
        {
            parentStack = new LinkedList<>();
            g_parentStack.set(parentStack);
        }
        try
        {
            // The parent is pushed before createElement() so that nested append() calls made while
            // building children can see it for namespace reuse.
            parentStack.push(parent);
            Element element = createElement(doc);
            if (parent != null)
            {
                parent.appendChild(element);
            }
            else if (null == element.getOwnerDocument().getDocumentElement())
            {
                element.getOwnerDocument().appendChild(element);
            }
            return element;
        }
        finally
        {
            // The pop sits in finally so that an exception during creation cannot leave a stale
            // parent on this thread's stack.
            parentStack.pop();
            if (parentStack.isEmpty())
            {
                //
                // No need to hold on to the notion of the parent stack once
                // there is no parent.
                //
                g_parentStack.remove();
            }
        }
    }
    
    /**
     * Appends all elements of the given collection, which implements CanAppend, 
     * appending the created elements to the parent node.
     * @param parent The parent element to which to append new elements.
     * @param collection A Collection of CanAppend items whose append() methods 
     * are to be invoked, or null, to do nothing.
     */
    protected static void append(Element parent, Collection<? extends CanAppend> collection)
    {
        if (collection != null)
        {
            append(parent, (Iterable<? extends CanAppend>)collection);
        }
    }
    
    /**
     * Appends the given iterable, which implements CanAppend, 
     * appending the created elements to the parent node.
     * @param parent The parent element to which to append new elements.
     * @param iterable An Iterable collection of CanAppend items whose append() 
     * methods are to be invoked, or null, to do nothing.
     */
    protected static void append(Element parent, Iterable<? extends CanAppend> iterable)
    {
        if (iterable != null)
        {
            for (CanAppend canAppend : iterable)
            {
                canAppend.append(parent);
            }
        }
    }
    
    protected static void append(Element parent, Namespace namespace, String localName, Collection<? extends CanAppend> collection)
    {
        if ((collection != null) && (!collection.isEmpty()) && (parent != null))
        {
            // The wrapper element is created only when the collection has at least one item, so an
            // empty list leaves no empty wrapper behind.
            Element element = parent.getOwnerDocument().createElementNS(namespace.getURI().getValue(), namespace.constructQName(localName));
            parent.appendChild(element);
            append(element, collection);
        }
    }
    
    /**
     * If the function is non-null, invoke it's append method appending the
     * created element to the parent node.
     * @param parent The parent node to which to append the returned element.
     * @param func The Function to be invoked, or null, to do nothing.
     */
    protected static void append(Element parent, CanAppend func)
    {
        if (func != null)
        {
            func.append(parent);
        }
    }
    
    /**
     * Invokes the append method of the given object on the supplied element,
     * unless the object is null or empty.
     * @param <T> The type of object being appended.
     * @param parent The parent node to which a child element is to be 
     * created representing the supplied object.
     * @param appendable The object of type T to be appended to the parent node.
     */
    protected static <T extends CanAppend & HasIsEmpty> 
    void appendIfNotEmpty(Element parent, T appendable)
    {
        if (appendable != null)
        {
            // Empty objects are skipped, so they add no element to the output.
            if (!appendable.isEmpty())
                appendable.append(parent);
        }
    }
    
    /**
     * Shortcut method for getting an element from this XMLBase object,
     * which extends CanAppend.
     * @param container The implementation.
     * @return The element.
     * @throws Exception 
     */
    public static Element getAsElement(XMLBase container) 
            throws Exception
    {
        return container.append(null);
    }
    
    public static Collection<? extends Element> getAsElements 
    (
        Collection<? extends XMLBase> xmlBases
    ) 
            throws Exception
    {
        Collection<Element> elements = new ArrayList<>();
        if (null != xmlBases)
        {
            for (XMLBase base : xmlBases)
            {
                elements.add(base.append(null));
            }
        }
        return elements;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Default handling for postProcess methods.
    
    /**
     * Support for processing after this class instance is built. This method
     * is meant to be invoked immediately after the last invocation of the 
     * contructors in the chain.
     * @throws Exception 
     */
    public void postProcess(Object callbackToken, Object cookie)
        throws Exception
    {
        // default
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // XML serialization support behaviors. These should not need to be
    // overridden. Use createElement() to provide the serialization.

    public boolean getAutoAddNamespaceDeclaration()
    {
        return false;
    }

    /**
     * Indicates whether this XMLBase implementation optimizes its qualified
     * name by reusing a matching namespace declaration in scope of its
     * parents.
     *
     * @return True to optimize qualified names, false to leave them as they are
     * declared in code.
     */
    public boolean isOptimizeQualifiedName()
    {
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Markupable support.
    
    /***************************************************************************
     * Adds the given MarkupItem to this Markup.
     *
     * @param item The MarkupItem being added.
     */
    @Override
    public void addMarkupItem(MarkupItem item)
    {
        // The markup container is created lazily on the first add, so the getters return null
        // until then rather than an empty collection.
        if (null == m_markup)
        {
            m_markup = new MarkupContainer();
        }
        m_markup.addMarkupItem(item, this);
    }

    /***************************************************************************
     * Retrieves all of the MarkupItems of the given type.
     *
     * @param itemType The MarkupItem type.
     * @return All of the MarkupItems of the given type.
     */
    @Override
    public Collection<? extends MarkupItem> getMarkupItems(Class<? extends MarkupItem> itemType)
    {
        if (null == m_markup)
        {
            return null;
        }
        return m_markup.getMarkupItems(itemType);
    }

    /***************************************************************************
     * Retrieves all of the MarkupItems of the given type.
     *
     * @param itemType The MarkupItem type.
     * @param group The MarkupGroup of which the MarkupItem must be a member.
     * @return All of the MarkupItems of the given type.
     */
    @Override
    public Collection<? extends MarkupItem> getMarkupItems(Class<? extends MarkupItem> itemType, MarkupGroup group)
    {
        if (null == m_markup)
        {
            return null;
        }
        return m_markup.getMarkupItems(itemType, group);
    }
    
    /***************************************************************************
     * Retrives a MarkupItem of the given type. If multiple MarkupItems of the
     * given type exist, some arbitrary MarkupItem of the given type is
     * returned.
     *
     * @param itemType The MarkupItem type.
     * @return A MarkupItem of the given type, or null if none is found.
     */
    @Override
    public MarkupItem getMarkupItem(Class<? extends MarkupItem> itemType)
    {
        if (null == m_markup)
        {
            return null;
        }
        return m_markup.getMarkupItem(itemType);
    }

    /***************************************************************************
     * Retrives a MarkupItem of the given type. If multiple MarkupItems of the
     * given type exist, some arbitrary MarkupItem of the given type is
     * returned.
     *
     * @param itemType The MarkupItem type.
     * @param group The MarkupGroup of which the MarkupItem must be a member.
     * @return A MarkupItem of the given type, or null if none is found.
     */
    @Override
    public MarkupItem getMarkupItem(Class<? extends MarkupItem> itemType, MarkupGroup group)
    {
        if (null == m_markup)
        {
            return null;
        }
        return m_markup.getMarkupItem(itemType, group);
    }

    /***************************************************************************
     * Retrives an arbitrary MarkupItem with the given typeId.
     *
     * @param typeId The MarkupItem typeId.
     * @return The MarkupItem, if it exists, or else null.
     */
    @Override
    public MarkupItem getMarkupItem(String typeId)
    {
        if (null == m_markup)
        {
            return null;
        }
        return m_markup.getMarkupItem(typeId);
    }

    /***************************************************************************
     * Removes MarkupItems of the given type.
     *
     * @param itemType The item type.
     */
    @Override
    public void removeMarkupItems(Class<? extends MarkupItem> itemType)
    {
        if (null != m_markup)
        {
            m_markup.removeMarkupItems(itemType);
        }
    }
    
    /***************************************************************************
     * Removes the MarkupItems with the given typeId.
     *
     * @param typeId The MarkupItem typeId.
     */
    @Override
    public void removeMarkupItem(String typeId)
    {
        if (null != m_markup)
        {
            m_markup.removeMarkupItem(typeId);
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Debug output support.

    @Override
    public StringBuilder buildString(StringBuilder builder, int tabCount)
    {
        builder.append(StringUtil.getSpaces(tabCount))
                .append("<")
                .append(getTypeIdentifier());
        // Suppressed namespaces and the null namespace are not reported.
        if (!isNamespaceSuppressed(getNamespace())
                && !Namespace.NULL.equals(getNamespace()))
        {
            builder.append("(").append(getNamespace().getURI().getValue()).append(')');
        }
        builder.append(">:" + '\n');
        StringUtil.toString(builder, getMarkupContainer(), tabCount + 1);
        if (!CollectionUtil.isEmpty(m_cComments))
        {
            builder.append(StringUtil.getSpaces(tabCount + 1))
                    .append("Comments:\n");
            for (String comment : m_cComments)
            {
                builder.append(StringUtil.getSpaces(tabCount + 2))
                        .append(comment).append('\n');
            }
        }
        return builder;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Validation
    
    @Override
    public void validate(ValidationMessages messages)
    {
        boolean doValidation = true;
        // A disabled object skips both item validation and the output of construction messages.
        if (this instanceof HasIsEnabled)
        {
            HasIsEnabled heblable = (HasIsEnabled)this;
            if (!heblable.isEnabled())
            {
                doValidation = false;
            }
        }
        if (doValidation)
        {
            try ( ValidationMessages vcontext = messages.pushContext(this) )
            {
                // Validation items are checked only for objects built from an element;
                // construction messages are output in either case.
                if (null != getElement())
                {
                    Collection<ValidationItem> items
                            = getValidationItems(new ArrayList<>());
                    if (null != items && 0 != items.size())
                    {
                        ValidationEngine.validate(this, items, vcontext);
                    }
                }

                // Output ConstructionMessages.
                for (ConstructionMessage cMsg : getConstructionMessages().getConstructionMessages())
                {
                    if (cMsg.getCause() != null)
                    {
                        // Construction messages go to the outer messages, not to the pushed
                        // context vcontext.
                        messages.add(cMsg.getLevel(), cMsg.getMessage(), cMsg.getCause());
                    }
                    else
                    {
                        messages.add(cMsg.getLevel(), cMsg.getMessage());
                    }
                }

            }
        }
    }

    @Override
    public String getValidationName()
    {
        String typeId = getLocalName();
        String qualifier = getValidationNameQualifier();
        // A qualifier turns, for example, "item" with qualifier "x" into "item[x]".
        if (qualifier == null)
        {
            return typeId;
        }
        else
        {
            StringBuilder builder = new StringBuilder();
            builder.append(getLocalName())
                .append('[')
                .append(qualifier)
                .append(']');
            return builder.toString();
        }
    }

    @Override
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> vItems)
    {
        // Default, do nothing.
        return vItems;
    }

    @Override
    public String getLoggableName()
    {
        return getValidationName();
    }
    
    protected String getValidationNameQualifier()
    {
        return null;
    }
    
    /**
     * Default method provided to validate a single object in a "convenient" way.
     * @throws CoreInvalidObjectException 
     */
    public void validate()
        throws CoreInvalidObjectException
    {
        try (ValidationMessages context = new ValidationMessages())
        {
            validate(context);
            // Only errors cause the throw; warnings gathered in the context do not.
            if (context.anyErrors())
            {
                throw new CoreInvalidObjectException(this, context);
            }
        }
    }
    
    protected void validate(ValidationMessages context, HasValidation validatable)
    {
        if (validatable != null)
        {
            validatable.validate(context);
        }
    }
    
    protected void validate(ValidationMessages context, Collection<? extends HasValidation> validatables)
    {
        if (validatables != null)
        {
            for (HasValidation validatable : validatables)
            {
                validatable.validate(context);
            }
        }
    }
    
    protected <T extends HasValidation & HasId> void validateNoDuplicateIds(
        ValidationMessages messages,
        Iterable<? extends T> validatables)
    {
        // Duplicates are keyed on getId(); for example, three items with ids "a", "a" and "b" give
        // one duplicate group, "a", holding two items.
        validateNoDuplicateIds(
                messages, 
                validatables, 
                (T validatable) -> validatable.getId()
        );
    }
    
    protected <T extends HasValidation> void validateNoDuplicateIds(
        ValidationMessages messages,
        Iterable<? extends T> validatables,
        HasIdSupplier<T> idSupplier)
    {
        if (validatables != null)
        {
            Map<String, Collection<T>> duplicates = CollectionUtil.getDuplicates(
                    validatables, 
                    idSupplier);
            if (!duplicates.isEmpty())
            {
                // The per-item path, which disables the later duplicates, runs only when errors
                // may be mitigated and every item is both HasIsEnabled and Markupable; otherwise a
                // single combined error lists every duplicate.
                if (messages.isMitigateErrors())
                {
                    // All items must be both HasIsEnabled and Markupable.
                    boolean granualError = true;
                    // One item that lacks either interface sends the whole set to the combined
                    // error, because a DisableItem can only be attached through Markupable.
                    for (HasValidation hasValidation : validatables)
                    {
                        if (!(hasValidation instanceof HasIsEnabled) || !(hasValidation instanceof Markupable))
                        {
                            granualError = false;
                            break;
                        }
                    }
                    if (granualError)
                    {
                        for (Map.Entry<String, Collection<T>> duplicate : duplicates.entrySet())
                        {
                            Iterator<T> iterator = duplicate.getValue().iterator();
                            T validatable = iterator.next();
                            try (ValidationMessages vMessages
                                    = messages.pushNestedEntityContext(
                                            validatable,
                                            idSupplier.getId(validatable)))
                            {
                                // Add an error only; the first item stays enabled.
                                vMessages.addError("Duplicate identifier \"" + idSupplier.getId(validatable) + "\".");
                            }

                            // The do-while calls next() before any hasNext() check, so it relies
                            // on every duplicate group holding at least two items; the first item
                            // is consumed above and stays enabled, and every later item is flagged
                            // and disabled.
                            do
                            {
                                validatable = iterator.next();
                                try (ValidationMessages vMessages
                                        = messages.pushNestedEntityContext(
                                                validatable, 
                                                idSupplier.getId(validatable)))
                                {
                                    // Add an error and a warning, and disable the item.
                                    vMessages.addError("Duplicate identifier \"" + idSupplier.getId(validatable) + "\".");
                                    vMessages.addWarning(
                                            MessageFormat.format(
                                                    ConfigUtil.IS_DISABLED_TEMPLATE,
                                                    validatable.getValidationName()));
                                    // This cast holds because the loop above has already confirmed
                                    // that every item is Markupable.
                                    Markupable markupable = (Markupable) validatable;
                                    markupable.addMarkupItem(new DisableItem(validatable));
                                }
                            } while (iterator.hasNext());
                        }
                        // Returning here stops the combined error below from being added as well,
                        // so each duplicate is reported once.
                        return;
                    }
                }
                StringBuilder builder = new StringBuilder();
                builder.append("The following items have duplicate identifiers:\n");
                for (Map.Entry<String, Collection<T>> duplicate : duplicates.entrySet())
                {
                    StringUtil.toString(builder, "Identifier", duplicate.getKey(), 1);
                    for (T validatable : duplicate.getValue())
                    {
                        builder.append(StringUtil.getSpaces(2)).append(validatable.getValidationName()).append('\n');
                    }
                }
                messages.addError(builder.toString());
            }
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // XML related utility methods.
    
    private final static String invalidAttrMsg
    (
        String msg,
        Element elem,
        Namespace ns,
        String attr
    )
    {
        // The second format argument is the attribute's current raw value, shown as "found" in the
        // message.
        return 
         MessageFormat.format
         (
             msg,
             ns.constructQName(attr),
             elem.getAttributeNS(StringUtil.notEmpty(ns.getURI().getValue()), attr)
         );
        
    }
    
    private final static String missingAttrMsg
    (
        Element elem,
        Namespace ns,
        String attr
    )
    {
        String msg = "Missing required attribute ''{0}''";
        return 
         MessageFormat.format
         (
             msg,
             ns.constructQName(attr)
         );
        
    }
    
    private final static String MSG_MISSING_ATTR
            = "Missing required attribute ''{0}''";
    private final static String MSG_MISSING_CONTENT
            = "Missing required text content.";
    private final static String MSG_INVALID_INTEGER_ATTR
            = "The attribute ''{0}'' must be a valid integer value (found ''{1}'').";
    private final static String MSG_INVALID_DATE_ATTR
            = "The attribute ''{0}'' must be a valid date value (found ''{1}'').";
    
    protected int t_getIntegerAttributeNS
    (
        Element elem,
        Namespace ns,
        String attr,
        int onErrorOrMissingUseThisValue
    )
    {
        // On a missing or invalid attribute, the caller's default is returned and a construction
        // error is recorded.
        int ret = onErrorOrMissingUseThisValue;
        try
        {
            ret = XMLUtil.t_getIntegerAttributeNS(elem, ns, attr);
        }
        catch (XmlAttributeInvalidException e)
        {
            getConstructionMessages().addConstructionError
            (
                invalidAttrMsg
                (
                    MSG_INVALID_INTEGER_ATTR,
                    elem,
                    ns,
                    attr
                )
            );
        }
        catch (XmlAttributeMissingException e)
        {
            getConstructionMessages().addConstructionError
            (
                missingAttrMsg
                (
                    elem,
                    ns,
                    attr
                )
            );
        }
        return ret;
    }
    
    protected long getDateAttributeNS
    (
        Element elem,
        Namespace ns,
        String attr
    )
    {
        // An invalid date records an error and returns 0; no other exception from the date lookup
        // is caught here.
        long ret = 0;
        try
        {
            ret = XMLUtil.getDateAttributeNS(elem, ns, attr);
        }
        catch(XmlDateInvalidException e)
        {
            getConstructionMessages().addConstructionError
            (
                invalidAttrMsg
                (
                    MSG_INVALID_DATE_ATTR,
                    elem,
                    ns,
                    attr
                )
            );
        }
        return ret;
    }
    
    protected String t_getText(Element elem)
    {
        // Missing text gives null plus a recorded construction error.
        String ret = null;
        try
        {
            ret = XMLUtil.t_getText(elem);
        }
        catch(XmlElementTextMissingException e)
        {
            getConstructionMessages().addConstructionError(MSG_MISSING_CONTENT);
        }
        return ret;
    }
    
    public static XPathExpression getXPathExpression
    (
        String expression,
        Collection<? extends Namespace> inScopeNamespaces
    ) 
            throws CoreException
    {
        XPathExpression path;
        try
        {
            XPath xpath = XMLBase.getXPath(inScopeNamespaces);
            path = xpath.compile(expression);
        }
        catch (XPathExpressionException e)
        {
            throw new CoreException(new LoggableMessage("Error compiling XPath expression", Level.SEVERE), e);
        }
        return path;
    }
    
    public static XPath getXPath(Collection<? extends Namespace> inScopeNamespaces)
    {
        XPath xpath;
        // Only newXPath() is guarded; each returned XPath belongs to its caller and gets its own
        // namespace context.
        synchronized (XPATH_FACTORY)
        {
            xpath = XPATH_FACTORY.newXPath();
        }
        xpath.setNamespaceContext(new NamespaceContextImpl(inScopeNamespaces));
        return xpath;
    }

    
}

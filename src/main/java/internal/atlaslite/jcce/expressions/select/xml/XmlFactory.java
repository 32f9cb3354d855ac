package internal.atlaslite.jcce.expressions.select.xml;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.expressions.select.Emitter;
import internal.atlaslite.jcce.expressions.select.Expression;
import internal.atlaslite.jcce.expressions.select.ExpressionException;
import internal.atlaslite.jcce.expressions.select.ExpressionFactory;
import internal.atlaslite.jcce.expressions.select.ExpressionParseException;
import internal.atlaslite.jcce.expressions.select.MatchingExpression;
import internal.atlaslite.jcce.expressions.select.NullSourceAttrValues;
import internal.atlaslite.jcce.expressions.select.Operator;
import internal.atlaslite.jcce.expressions.select.ParsedPartialMatchOperand;
import internal.atlaslite.jcce.expressions.select.SelectExpression;
import internal.atlaslite.jcce.expressions.select.structure.SyntaxMode;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefString;
import internal.atlaslite.jcce.validation.items.ElementDefStaticChild;
import internal.atlaslite.jcce.validation.items.ValidationItem;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Converts SelectExpression to and from their persistent
 * XML representations.
 */
public abstract class XmlFactory<T extends SelectExpression>
{
    public static final String TAG_AND = "And";
    public static final String TAG_OR = "Or";
    public static final String TAG_NOT = "Not";
    public static final String TAG_EQUAL = "Equal";
    public static final String TAG_GREATER_THAN = "GreaterThan";
    public static final String TAG_GREATER_THAN_OR_EQUAL = "GreaterThanOrEqual";
    public static final String TAG_LESS_THAN = "LessThan";
    public static final String TAG_LESS_THAN_OR_EQUAL = "LessThanOrEqual";
    public static final String TAG_PARTIAL_MATCH = "PartialMatch";
    public static final String TAG_NOT_NULL = "NotNull";
    public static final String ATTR_SOURCE_ATTR_NAME = "sourceAttrName";
    public static final String ATTR_TARGET_ATTR_NAME = "targetAttrName";
    public static final String ATTR_SOURCE_ATTR_NAME2 = "sourceAttrName2";
    public static final String ATTR_TARGET_ATTR_NAME2 = "targetAttrName2";

    private static final Map<Operator, String> TO_TAG_NAME = new HashMap<Operator, String>();

    static
    {
        TO_TAG_NAME.put(Operator.AND, TAG_AND);
        TO_TAG_NAME.put(Operator.OR, TAG_OR);
        TO_TAG_NAME.put(Operator.NOT, TAG_NOT);
        TO_TAG_NAME.put(Operator.EQUAL, TAG_EQUAL);
        TO_TAG_NAME.put(Operator.GREATER_THAN, TAG_GREATER_THAN);
        TO_TAG_NAME.put(Operator.GREATER_THAN_OR_EQUAL, TAG_GREATER_THAN_OR_EQUAL);
        TO_TAG_NAME.put(Operator.LESS_THAN, TAG_LESS_THAN);
        TO_TAG_NAME.put(Operator.LESS_THAN_OR_EQUAL, TAG_LESS_THAN_OR_EQUAL);
        TO_TAG_NAME.put(Operator.PARTIAL_MATCH, TAG_PARTIAL_MATCH);
        TO_TAG_NAME.put(Operator.NOT_NULL, TAG_NOT_NULL);
    }

    private static final Map<String, Operator> FROM_TAG_NAME = new HashMap<String, Operator>();

    /**
     * This block must run after the block that fills TO_TAG_NAME. Static initializers run in
     * textual order, so moving it above that block would leave this map empty. Tag names are
     * unique, so the inversion loses no entries.
     */
    static
    {
        // From map is reversed map of To map.
        for (Map.Entry<Operator, String> entry : TO_TAG_NAME.entrySet())
        {
            FROM_TAG_NAME.put(entry.getValue(), entry.getKey());
        }
    }

    /** Maps each comparison operator to the one that keeps its meaning when its operands swap sides. */
    private static final Map<? extends Operator, ? extends Operator> MIRROR_COMPARISON = CollectionUtil.finalHashMap(
            CollectionUtil.newEntry(Operator.EQUAL, Operator.EQUAL),
            CollectionUtil.newEntry(Operator.PARTIAL_MATCH, Operator.PARTIAL_MATCH),
            CollectionUtil.newEntry(Operator.LESS_THAN, Operator.GREATER_THAN),
            CollectionUtil.newEntry(Operator.LESS_THAN_OR_EQUAL, Operator.GREATER_THAN_OR_EQUAL),
            CollectionUtil.newEntry(Operator.GREATER_THAN, Operator.LESS_THAN),
            CollectionUtil.newEntry(Operator.GREATER_THAN_OR_EQUAL, Operator.LESS_THAN_OR_EQUAL));

    private final Namespace m_namespace;

    private final SyntaxMode m_mode;

    // Validation definitions.
    private static final AttrDefString ATTR_DEF_SOURCE_ATTR_NAME
            = new AttrDefString(ATTR_SOURCE_ATTR_NAME, Namespace.NULL, Required.OPTIONAL);
    private static final AttrDefString ATTR_DEF_TARGET_ATTR_NAME
            = new AttrDefString(ATTR_TARGET_ATTR_NAME, Namespace.NULL, Required.OPTIONAL);
    private static final AttrDefString ATTR_DEF_SOURCE_ATTR_NAME2
            = new AttrDefString(ATTR_SOURCE_ATTR_NAME2, Namespace.NULL, Required.OPTIONAL);
    private static final AttrDefString ATTR_DEF_TARGET_ATTR_NAME2
            = new AttrDefString(ATTR_TARGET_ATTR_NAME2, Namespace.NULL, Required.OPTIONAL);
    private static final ElementDefStaticChild ELEMENT_DEF_AND
            = new ElementDefStaticChild(TAG_AND, Namespace.ANY, Cardinality.ZEROORMORE);
    private static final ElementDefStaticChild ELEMENT_DEF_OR
            = new ElementDefStaticChild(TAG_OR, Namespace.ANY, Cardinality.ZEROORMORE);
    private static final ElementDefStaticChild ELEMENT_DEF_NOT
            = new ElementDefStaticChild(TAG_NOT, Namespace.ANY, Cardinality.ZEROORMORE);
    private static final ElementDefStaticChild ELEMENT_DEF_EQUAL
            = new ElementDefStaticChild(TAG_EQUAL, Namespace.ANY, Cardinality.ZEROORMORE);
    private static final ElementDefStaticChild ELEMENT_DEF_GREATER_THAN
            = new ElementDefStaticChild(TAG_GREATER_THAN, Namespace.ANY,
                                  Cardinality.ZEROORMORE);
    private static final ElementDefStaticChild ELEMENT_DEF_GREATER_THAN_OR_EQUAL
            = new ElementDefStaticChild(TAG_GREATER_THAN_OR_EQUAL, Namespace.ANY,
                                  Cardinality.ZEROORMORE);
    private static final ElementDefStaticChild ELEMENT_DEF_LESS_THAN
            = new ElementDefStaticChild(TAG_LESS_THAN, Namespace.ANY,
                                  Cardinality.ZEROORMORE);
    private static final ElementDefStaticChild ELEMENT_DEF_LESS_THAN_OR_EQUAL
            = new ElementDefStaticChild(TAG_LESS_THAN_OR_EQUAL, Namespace.ANY,
                                  Cardinality.ZEROORMORE);
    private static final ElementDefStaticChild ELEMENT_DEF_PARTIAL_MATCH
            = new ElementDefStaticChild(TAG_PARTIAL_MATCH, Namespace.ANY,
                                  Cardinality.ZEROORMORE);
    private static final ElementDefStaticChild ELEMENT_DEF_NOT_NULL
            = new ElementDefStaticChild(TAG_NOT_NULL, Namespace.ANY,
                                  Cardinality.ZEROORMORE);

    /**
     * Every element definition allows zero or more occurrences in any namespace, and every
     * attribute is optional, so a structure check alone never demands any particular operator.
     */
    private static final Collection<? extends ValidationItem> VALIDATION_DEFINITIONS
            = CollectionUtil.finalCollection(
                ATTR_DEF_SOURCE_ATTR_NAME
                , ATTR_DEF_TARGET_ATTR_NAME
                , ATTR_DEF_SOURCE_ATTR_NAME2
                , ATTR_DEF_TARGET_ATTR_NAME2
                , ELEMENT_DEF_AND
                , ELEMENT_DEF_OR
                , ELEMENT_DEF_NOT
                , ELEMENT_DEF_EQUAL
                , ELEMENT_DEF_GREATER_THAN
                , ELEMENT_DEF_GREATER_THAN_OR_EQUAL
                , ELEMENT_DEF_LESS_THAN
                , ELEMENT_DEF_LESS_THAN_OR_EQUAL
                , ELEMENT_DEF_PARTIAL_MATCH
                , ELEMENT_DEF_NOT_NULL
            );

    /**
     * Gets a new XmlFactory to process MatchingExpressions.
     *
     * @param   namespace   The namespace to use for generated
     *                      XML elements.
     * @return              XmlFactory instance that can handle
     *                      MatchingExpressions in XML format.
     */
    public static XmlFactory<MatchingExpression> newMatchingInstance(
                            Namespace namespace)
    {
        // The matching mode is passed on to the parser when reading XML back in. Serialization
        // ignores the mode.
        return new XmlFactoryImpl<MatchingExpression>(namespace, SyntaxMode.MATCHING);
    }

    /**
     * Gets a new XmlFactory to process SelectExpressions.
     *
     * @param   namespace   The namespace to use for generated
     *                      XML elements.
     * @return              XmlFactory instance that can handle
     *                      SelectExpressions in XML format.
     */
    public static XmlFactory<SelectExpression> newGeneralInstance(
                            Namespace namespace)
    {
        return new XmlFactoryImpl<SelectExpression>(namespace, SyntaxMode.GENERAL);
    }

    /**
     * Creates a factory for the given namespace and syntax mode.
     */
    protected XmlFactory(Namespace namespace, SyntaxMode mode)
    {
        m_namespace = namespace;
        m_mode = mode;
    }

    /**
     * Gets the namespace under which to generate elements.
     *
     * @return  The namespace under which to generate elements.
     */
    public Namespace getNamespace()
    {
        return m_namespace;
    }

    /**
     * Gets the syntax mode of the expressions handled by
     * this factory.
     *
     * @return  The syntax mode of expressions handled by
     *          this factory.
     */
    public SyntaxMode getMode()
    {
        return m_mode;
    }

    /**
     * Collects validation declarations for this class and
     * adds them to the provided collection.
     *
     * @param   definitions     A collection containing various
     *                          declarations to be validated.
     *                          May be initially empty.
     *                          May be null, in which case a new
     *                          collection is created.
     * @return                  The collection with the declarations
     *                          added.
     */
    public Collection<ValidationItem> getValidationItems(
                Collection<ValidationItem> definitions)
    {
        // Create a collection if none was provided.
        if (definitions == null)
        {
            definitions = new ArrayList<ValidationItem>();
        }
        // The same shared definition objects are added on each call. Calling this twice with one
        // collection adds each definition twice.
        definitions.addAll(VALIDATION_DEFINITIONS);
        return definitions;
    }

    /**
     * Validates the structure and content of the
     * provided expression.
     *
     * @param   messages    ValidationMessages object to be
     *                      populated by this method with any
     *                      validation messages.  Validation
     *                      messages may have a basic progress
     *                      level of INFO, WARNING, ERROR, or FATAL.
     *                      ERROR and FATAL represent normative,
     *                      unrecoverable errors.
     * @param   expression  The expression to be validated.
     *                      May be null.
     */
    public abstract void validate(ValidationMessages messages, T expression);

    /**
     * Generates an XML representation of the provided expression.
     *
     * @param   document    The document in which to generate the
     *                      XML representation.  Will not be null.
     * @param   expression  The expression for which to generate an
     *                      XML representation.
     */
    public abstract Element toXml(Document document, T expression) throws ExpressionException;

    /**
     * Parses the provided XML representation into a
     * select expression.
     *
     * @param   node    The root node of the representation to be
     *                  parsed.  Will not be null.
     * @return          The expression represented by the provided XML.
     */
    public abstract T fromXml(Node node) throws ExpressionParseException;

    /**
     * Implementation to create instances for the subclasses.
     */
    private static class XmlFactoryImpl<T extends SelectExpression>
            extends XmlFactory<T>
    {
        public XmlFactoryImpl(Namespace namespace, SyntaxMode mode)
        {
            super(namespace, mode);
        }

        public void validate(ValidationMessages messages, T expression)
        {
            if (expression != null)
            {
                try
                {
                    // Validation works by attempting a full serialization into a scratch document
                    // and discarding the result. An ExpressionException thrown during that attempt
                    // is reported as an ERROR message. A null expression produces no messages.
                    this.toXml(XMLUtil.newDocument(), expression);
                }
                catch (ExpressionException e)
                {
                    messages.add(
                            ValidationMessage.Level.ERROR
                            , "Expression "
                                + expression.toString()
                                + " cannot be represented as XML."
                            , e);
                }
            }
        }

        public Element toXml(Document document, T expression) throws ExpressionException
        {
            // NullSourceAttrValues is passed because serialization needs only attribute names, not
            // their values. The XmlExpressionFactory builds every node inside the given document.
            Emitter emitter
                    = new Emitter(
                            new NullSourceAttrValues()
                            , new XmlExpressionFactory(document));
            // This cast assumes the emitted root is an element. If the whole expression is a bare
            // operand, such as a literal or an attribute, the emitter returns a different type and
            // this throws ClassCastException.
            ExpressionElement element = (ExpressionElement) emitter.emit(expression);
            return element.getElement();
        }

        public T fromXml(Node node) throws ExpressionParseException
        {
            String namespace;
            // A Document that has a root element is parsed using that root's namespace. For any
            // other node, including an empty Document, the node's own namespace URI is used, which
            // can be null.
            if ((node.getNodeType() == Node.DOCUMENT_NODE)
                    && (((Document)node).getDocumentElement() != null))
            {
                namespace = ((Document)node).getDocumentElement().getNamespaceURI();
            }
            else
            {
                namespace = node.getNamespaceURI();
            }
            XmlExpressionParser<T> parser
                = new XmlExpressionParser<T>(namespace, this.getMode());
            return parser.parse(node);
        }

    }

    /**
     * ExpressionFactory that creates W3C XML expression representations.
     */
    protected class XmlExpressionFactory implements ExpressionFactory
    {
        private final Document document;

        XmlExpressionFactory(Document document)
        {
            this.document = document;
        }

        public Document getDocument()
        {
            return document;
        }

        public Expression newLiteralOperand(String value)
        {
            LiteralNode literal
                    = new LiteralNode(
                            getDocument().createTextNode(value));
            return literal;
        }

        /**
         * The partial-match operand is stored as text through its toString form.
         */
        public Expression newPartialMatchOperand(ParsedPartialMatchOperand match)
        {
            LiteralNode literal
                    = new LiteralNode(
                            getDocument().createTextNode(match.toString()));
            return literal;
        }

        /**
         * The field collection is ignored, and only the attribute name is kept for the XML form.
         */
        public Expression newSrcAttrOperand(String srcAttrName,
                Collection<? extends String> field)
        {
            SourceAttrNode srcAttrNode
                    = new SourceAttrNode(srcAttrName);
            return srcAttrNode;
        }

        public Expression newDestAttrOperand(String destAttrName)
        {
            TargetAttrNode destAttrNode
                = new TargetAttrNode(destAttrName);
            return destAttrNode;
        }

        public Expression newUnaryExpression(Operator operator,
                Expression operand)
        {
            // TO_TAG_NAME has no entry for an unmapped operator and returns null for it, so the
            // element name passed here would be null.
            Element exprElement
                    = XMLUtil.createElementNS(
                            getDocument(),
                            getNamespace(),
                            TO_TAG_NAME.get(operator));

            // TODO: optimize away subexpressions that reduce to a single operand/operator?
            switch (operator)
            {
            // NOT takes its operand as a child node. The cast fails with ClassCastException if the
            // operand is an AttrNode, because AttrNode is not an ExpressionNode.
            case NOT:
                exprElement.appendChild(((ExpressionNode) operand).getNode());
                break;
            // NOT_NULL puts its single operand into an attribute or a text child, the same way
            // comparison operands are handled.
            case NOT_NULL:
                attachOperand(exprElement, operand);
                break;
            // Any other operator reaching this method yields an empty element.
            default:
                // Other operators get no operands attached.
                break;
            }

            return new ExpressionElement(exprElement);
        }

        public Expression newBinaryExpression(Expression operand1,
                Operator operator,
                Expression operand2)
        {
           // fromXml reads a comparison's operands source first, then target, then text; a pair
           // in another order is written swapped, with the operator mirrored, so it reads back the same.
           if (readOrder(operand1) > readOrder(operand2))
           {
               return newBinaryExpression(operand2, MIRROR_COMPARISON.get(operator), operand1);
           }
           Element exprElement
                = XMLUtil.createElementNS(
                        getDocument(),
                        getNamespace(),
                        TO_TAG_NAME.get(operator));

           // TODO: optimize away subexpressions that reduce to a single operand/operator?
           switch (operator)
           {
           // AND and OR combine element children, with flattening. Every other binary operator is
           // treated as a comparison whose operands become attributes and text.
           case AND:
           case OR:
               attachLogicalOperands(exprElement, operand1);
               attachLogicalOperands(exprElement, operand2);
               break;
           default:
               // Comparison operators, including PARTIAL_MATCH, take their operands as attributes
               // and text.
               attachOperands(exprElement, operand1, operand2);
               break;
           }

            return new ExpressionElement(exprElement);
        }

    }

    /**
     * Position in which fromXml reads an operand back: source attribute, target attribute, then
     * text or element.
     */
    private static int readOrder(Expression operand)
    {
        return (operand instanceof SourceAttrNode) ? 0 : ((operand instanceof TargetAttrNode) ? 1 : 2);
    }

    /**
     * Attaches a single operand to the root element, which is a source,
     * target, or literal.
     *
     * @param   element The root element.  Will not be null.
     * @param   operand The operand.  Will not be null.
     */
    private void attachOperand(Element element, Expression operand)
    {
        if (operand instanceof SourceAttrNode)
        {
            XMLUtil.setAttributeNS(element,
                Namespace.NULL,
                ATTR_SOURCE_ATTR_NAME,
                ((SourceAttrNode) operand).getValue());

        }
        else if (operand instanceof TargetAttrNode)
        {
            XMLUtil.setAttributeNS(element,
                Namespace.NULL,
                ATTR_TARGET_ATTR_NAME,
                ((TargetAttrNode) operand).getValue());
        }
        else if (operand instanceof LiteralNode)
        {
            element.appendChild(
                ((LiteralNode) operand).getNode());
        }
    }

    /**
     * Attaches two operands to the root element, which may be
     * source, target, or literal.  Avoids redundant source
     * or target attributes where possible.
     *
     * @param   element The root element.  Will not be null.
     * @param   operand1    The first operand.  Will not be null.
     * @param   operand2    The second operand.  Will not be null.
     */
    private void attachOperands(Element element,
                                Expression operand1,
                                Expression operand2)
    {
        // Every attribute is gathered into a list first and set on the element only after any
        // literal text children have been appended, so children and attributes are never
        // interleaved during construction.
        Document document = element.getOwnerDocument();
        // Collect the attributes first and set them
        // after the literal children have been attached.
        Collection<Attr> collectedAttributes
            = new ArrayList<Attr>();
        if (operand1 instanceof SourceAttrNode)
        {
            // A null namespace URI makes the attribute unqualified, matching the Namespace.NULL
            // attribute definitions declared for validation.
            Attr srcAttr1 =
                document.createAttributeNS(
                        null, ATTR_SOURCE_ATTR_NAME);
            srcAttr1.setValue(((SourceAttrNode) operand1).getValue());
            collectedAttributes.add(srcAttr1);
        }
        if (operand2 instanceof SourceAttrNode)
        {
            // The attribute name depends on operand1. Two source operands are written as
            // sourceAttrName and sourceAttrName2, while a lone source operand in either position
            // gets sourceAttrName. Example: Equal(src a, src b) gives sourceAttrName="a" and
            // sourceAttrName2="b", but Equal(literal x, src b) gives sourceAttrName="b".
            Attr srcAttr2 =
                document.createAttributeNS(
                        null,
                        operand1 instanceof SourceAttrNode
                                ? ATTR_SOURCE_ATTR_NAME2
                                : ATTR_SOURCE_ATTR_NAME);
            srcAttr2.setValue(((SourceAttrNode) operand2).getValue());
            collectedAttributes.add(srcAttr2);
        }
        if (operand1 instanceof TargetAttrNode)
        {
            Attr trgAttr1 =
                document.createAttributeNS(
                            null, ATTR_TARGET_ATTR_NAME);
            trgAttr1.setValue(((TargetAttrNode) operand1).getValue());
            collectedAttributes.add(trgAttr1);
        }
        if (operand2 instanceof TargetAttrNode)
        {
            // This follows the same naming rule as the source attributes. A second target operand
            // uses targetAttrName2 only when operand1 was also a target; otherwise it takes
            // targetAttrName.
            Attr trgAttr2 =
                document.createAttributeNS(
                            null,
                            operand1 instanceof TargetAttrNode
                                    ? ATTR_TARGET_ATTR_NAME2
                                    : ATTR_TARGET_ATTR_NAME);
            trgAttr2.setValue(((TargetAttrNode) operand2).getValue());
            collectedAttributes.add(trgAttr2);
        }
        // Literal text is appended in operand order, so for two literals the first operand's text
        // comes before the second's. Operands of any other kind attach nothing here.
        if (operand1 instanceof LiteralNode)
        {
            element.appendChild(
                ((LiteralNode) operand1).getNode());
        }
        if (operand2 instanceof LiteralNode)
        {
            element.appendChild(
                ((LiteralNode) operand2).getNode());
        }

        // Now set them in all at once.
        for (Attr attribute : collectedAttributes)
        {
            element.setAttributeNodeNS(attribute);
        }
    }

    /**
     * Attaches a logical expression operand to the root element,
     * which must be an element.
     *
     * @param   element The root element.  Will not be null.
     * @param   operand The operand.  Will not be null.
     */
    private void attachLogicalOperands(Element element, Expression operand)
    {
        if (operand instanceof ExpressionElement)
        {
            // Check for And of And or Or of Or and flattening
            // instead as appropriate.
            String rootName = element.getLocalName();
            Element child = ((ExpressionElement) operand).getElement();
            // Nested elements are flattened when both have the same local name, so And(And(a,b),c)
            // becomes a single And with children a, b and c. This compares local names only and
            // ignores the namespace.
            if (rootName.equals(child.getLocalName()))
            {
                // Move all children of the nested element
                // into the root element.  No deduplication
                // is done here.
                Node childRoot = null;
                // The loop takes the first child each time, because removeChild shifts the
                // remaining children forward. This moves them all while keeping their original
                // order, and it ends once the nested element is left empty.
                while ((childRoot = child.getFirstChild()) != null)
                {
                    // Remove the node from the child set.
                    child.removeChild(childRoot);
                    // And then insert it into the root set.
                    element.appendChild(childRoot);
                }
            }
            else
            {
                // Any other logical operand is nested as a child element. Operands that are not
                // ExpressionElement, such as attribute nodes, are silently dropped.
                element.appendChild(
                        ((ExpressionElement) operand).getElement());
            }
        }
    }

    /**
     * Expression implemented as a DOM node.
     */
    private static abstract class ExpressionNode
            implements Expression
    {
        private Node node;

        protected ExpressionNode(Node node)
        {
            this.node = node;
        }

        public Node getNode()
        {
            return node;
        }

    }

    /**
     * Expression implemented as a DOM element.
     */
    private static class ExpressionElement
            extends ExpressionNode
    {
        public ExpressionElement(Element element)
        {
            super(element);
        }

        public Element getElement()
        {
            return (Element) this.getNode();
        }

    }

    /**
     * Abstract class for XML representations of
     * source and target attributes.
     */
    private abstract static class AttrNode
            implements Expression
    {
        private final String value;

        public AttrNode(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }

        @Override
        public String toString()
        {
            // Target operands also print with the "src=" prefix, because both kinds inherit this
            // method.
            return "src=" + getValue();
        }
    }

    /**
     * XML representation of a source attribute operand.
     */
    private static class SourceAttrNode extends AttrNode
    {
        SourceAttrNode(String value)
        {
            super(value);
        }
    }

    /**
     * XML representation of a target attribute operand.
     */
    private static class TargetAttrNode extends AttrNode
    {
        TargetAttrNode(String value)
        {
            super(value);
        }
    }

    /**
     * Wrapper for literal, text-based representations.
     */
    private static class LiteralNode
            extends ExpressionNode
    {
        public LiteralNode(Text value)
        {
            super(value);
        }

        public Text getValue()
        {
            return ((Text) this.getNode());
        }

        @Override
        public String toString()
        {
            // If the wrapped node is null, the text "null" is returned instead of throwing.
            return getValue() != null ? getValue().getData() : "null";
        }
    }

}

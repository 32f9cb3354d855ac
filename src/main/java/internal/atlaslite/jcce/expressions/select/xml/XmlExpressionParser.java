/*
 * Turns an XML DOM fragment that describes a selection condition into an expression tree built
 * from And, Or, Not, relational, NotNull and PartialMatch nodes. parse runs one cached XPath union
 * of ten element names to find the operator elements directly under a node, then looks each one up
 * by local name in m_nodeHandlers; handlers recurse through the same map for nested elements. And
 * and Or fold several children left to right into binary nodes, and Not wraps exactly one child.
 * Relational, NotNull and PartialMatch handlers take their operands from attributes and text
 * content through an OperandValidator chosen from the SyntaxMode at construction. The validator
 * gathers candidate operands in a fixed order and rejects elements whose operand count or
 * attribute names do not fit the mode.
 */
package internal.atlaslite.jcce.expressions.select.xml;

import internal.atlaslite.jcce.expressions.select.ExpressionParseException;
import internal.atlaslite.jcce.expressions.select.Operator;
import internal.atlaslite.jcce.expressions.select.SelectExpression;
import internal.atlaslite.jcce.expressions.select.structure.AndExpression;
import internal.atlaslite.jcce.expressions.select.structure.Constant;
import internal.atlaslite.jcce.expressions.select.structure.Operand;
import internal.atlaslite.jcce.expressions.select.structure.OrExpression;
import internal.atlaslite.jcce.expressions.select.structure.PartialMatchOperand;
import internal.atlaslite.jcce.expressions.select.structure.RelationalExpression;
import internal.atlaslite.jcce.expressions.select.structure.SelectExpressionImpl;
import internal.atlaslite.jcce.expressions.select.structure.SourceAttrName;
import internal.atlaslite.jcce.expressions.select.structure.SyntaxMode;
import internal.atlaslite.jcce.expressions.select.structure.TargetAttrName;
import internal.atlaslite.jcce.expressions.select.structure.UnaryExpression;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.MappedNamespaceContext;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;
import internal.atlaslite.jcce.xml.w3c.XPathCollections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Results are built as SelectExpressionImpl and cast unchecked to T in parse, so T must fit
 * whatever the handlers produce.
 */
class XmlExpressionParser<T extends SelectExpression> {

    /**
     * Prefix used for XPath expression namespace bindings.
     */
    private static final String NS_PREFIX = "pfx";

    //----------------------------------------------------------------

    private static final String[] ALL_NODES = {"And", "Or", "Not", "Equal",
            "GreaterThan", "GreaterThanOrEqual", "LessThan", "LessThanOrEqual",
            "PartialMatch", "NotNull"};

    //----------------------------------------------------------------

    private final XPath m_xpath;
    /**
     * Maps an element local name to its handler; filled once in the constructor, then read by
     * parse and by each handler when it recurses into child elements.
     */
    private final Map<String, NodeHandler> m_nodeHandlers;

    // Cached XPath expressions

    private XPathExpression m_allExp = null;
    private XPathExpression m_contentExp = null;

    /**
     * Fixed at construction; decides which OperandValidator is used, and so which XML attributes
     * an operator element may carry.
     */
    private final SyntaxMode m_mode;

    /**
     * Shared by the relational, NotNull and PartialMatch handlers to collect and check operands.
     */
    private final OperandValidator m_operandValidator;

    //----------------------------------------------------------------

    XmlExpressionParser(String namespace, SyntaxMode mode) {

        // Each parser owns its own XPath object, so the namespace binding below affects only this
        // instance.
        m_xpath = XPathFactory.newInstance().newXPath();

        // With no namespace, no context is set and buildExpression leaves names unprefixed, so
        // they match only elements that have no namespace.
        if (namespace != null) {
            m_xpath.setNamespaceContext(new MappedNamespaceContext(
                    Collections.singletonMap(NS_PREFIX, namespace)));
        }

        m_mode = mode;

        // Only SyntaxMode.GENERAL gets the general validator; any other value, including null,
        // gets the matching validator.
        m_operandValidator = ((getMode() == SyntaxMode.GENERAL) ? (OperandValidator) new GeneralOperandValidator()
                : new MatchingOperandValidator());

        // Keys must equal the local names in ALL_NODES, because parse and every handler find
        // handlers with element.getLocalName().
        m_nodeHandlers = new HashMap<String, XmlExpressionParser<T>.NodeHandler>();

        m_nodeHandlers.put("And", new AndHandler());
        m_nodeHandlers.put("Or", new OrHandler());
        m_nodeHandlers.put("Not", new NotHandler());
        m_nodeHandlers.put("Equal", new EqualHandler());
        m_nodeHandlers.put("GreaterThan", new GreaterThanHandler());
        m_nodeHandlers.put("GreaterThanOrEqual",
                new GreaterThanOrEqualHandler());
        m_nodeHandlers.put("LessThan", new LessThanHandler());
        m_nodeHandlers.put("LessThanOrEqual", new LessThanOrEqualHandler());
        m_nodeHandlers.put("NotNull", new NotNullHandler());
        m_nodeHandlers.put("PartialMatch", new PartialMatchHandler());

    }

    //----------------------------------------------------------------

    /**
     * @param node
     * @return the parsed expression or null if no nodes are found
     */
    public T parse(Node node) throws ExpressionParseException {

        // Example: a node with Equal and LessThan children yields two matches, so the And handler
        // parses this same node and returns AndExpression(Equal, LessThan).
        try {
            Collection<Element> nodes = XPathCollections.newCollection(node,
                    getAllXPath());
            // With no operator children the result is null, whereas the Not, And and Or handlers
            // throw in the same case.
            if (nodes.isEmpty()) {
                return null;
            } else if (nodes.size() > 1) {

                // we can only have multiple nodes if the implied operator is
                // 'and'
                return (T) m_nodeHandlers.get("And").parse(node);

            } else {
                // Dispatch uses the local name, so the element's namespace prefix does not affect
                // which handler is chosen.
                Element element = nodes.iterator().next();
                return (T) m_nodeHandlers.get(element.getLocalName()).parse(
                        element);
            }
        } catch (XPathExpressionException e) {
            // XPath failures from here or from any nested handler reach the caller as
            // ExpressionParseException.
            throw new ExpressionParseException(e);
        }

    }

    protected XPath getXPath() {
        return m_xpath;
    }

    protected SyntaxMode getMode() {
        return m_mode;
    }

    protected OperandValidator getOperandValidator() {
        return m_operandValidator;
    }

    //----------------------------------------------------------------

    /**
     * @param names
     * @return the XPath expression
     * 
     * @throws XPathExpressionException
     */
    protected XPathExpression buildExpression(Collection<String> names)
            throws XPathExpressionException {

        // Builds a union such as "pfx:And|pfx:Or" when a namespace is bound, or "And|Or" when it
        // is not.
        StringBuilder sb = new StringBuilder();

        boolean first = true;
        for (String name : names) {

            if (!first) {
                sb.append('|');
            }

            // On an XPath that never had setNamespaceContext called, getNamespaceContext returns
            // null, so the prefix appears only when the constructor got a namespace.
            if (getXPath().getNamespaceContext() != null) {
                sb.append(NS_PREFIX).append(':');
            }

            sb.append(name);
            first = false;
        }

        return getXPath().compile(sb.toString());

    }

    /**
     * @return a <code>XPathExpression</code> instance that produces a node list
     *         of all possible child nodes
     * 
     * @throws XPathExpressionException
     */
    protected XPathExpression getAllXPath() throws XPathExpressionException {
        // Compiled once per parser; later calls, including those from every handler, reuse the
        // same compiled union.
        if (m_allExp == null) {
            m_allExp = buildExpression(Arrays.asList(ALL_NODES));
        }

        return m_allExp;

    }

    protected XPathExpression getContentXPath() throws XPathExpressionException {
        if (m_contentExp == null) {
            // text() selects the text children of the context node; compiled lazily and cached
            // like m_allExp.
            m_contentExp = getXPath().compile("text()");
        }

        return m_contentExp;

    }

    //----------------------------------------------------------------

    private abstract class NodeHandler {

        /**
         * Operator element name, used in error messages such as the ones MultipleNodeHandler
         * throws.
         */
        public abstract String getName();

        /**
         * Receives the element for this handler's operator; from the top-level parse with several
         * matches it receives the outer node instead.
         */
        public abstract SelectExpressionImpl parse(Node node)
                throws XPathExpressionException, ExpressionParseException;
    }

    private abstract class LogicalNodeHandler extends NodeHandler {

        /**
         * Invokes the handler of each given child element in turn and returns
         * a collection of expression trees, one for each child.
         */
        protected Collection<? extends Operand> parseChildren(
                Collection<? extends Element> nodes)
                throws XPathExpressionException, ExpressionParseException {

            // Children keep the iteration order of the given collection, and each one is parsed
            // through the handler map, so nested operators recurse to any depth.
            Collection<Operand> children = new ArrayList<Operand>(nodes.size());
            for (Element element : nodes) {
                children.add((m_nodeHandlers.get(element.getLocalName())
                        .parse(element)));
            }

            return children;
        }
    }

    private abstract class MultipleNodeHandler extends LogicalNodeHandler {

        public abstract SelectExpressionImpl construct(Operand lhs, Operand rhs);

        @Override
        public SelectExpressionImpl parse(Node node)
                throws XPathExpressionException, ExpressionParseException {
            // Finds this element's operator children with the same union that parse uses, so And
            // and Or may contain any of the ten operators.
            Collection<Element> nodes = XPathCollections.newCollection(node,
                    getAllXPath());
            if (nodes.isEmpty()) {
                throw new ExpressionParseException(
                        "No operator elements found under " + getName()
                                + " element");
            } else if (nodes.size() == 1) {
                // A single child is returned as is, with no And or Or node, so an And holding only
                // an Equal parses the same as a bare Equal.
                Element element = nodes.iterator().next();
                return m_nodeHandlers.get(element.getLocalName()).parse(element);
            } else {
                // Combine the children left to right
                Iterator<? extends Operand> iter = parseChildren(nodes)
                        .iterator();
                // This branch has at least two children, so both next() calls succeed; for
                // children A, B, C the result is construct(construct(A, B), C), a left-deep tree.
                SelectExpressionImpl rc = construct(iter.next(), iter.next());
                while (iter.hasNext()) {
                    rc = construct(rc, iter.next());
                }

                return rc;

            }
        }

    }

    //----------------------------------------------------------------

    private class NotHandler extends LogicalNodeHandler {

        @Override
        public String getName() {
            return "Not";
        }

        @Override
        public SelectExpressionImpl parse(Node node)
                throws XPathExpressionException, ExpressionParseException {

            // Not takes exactly one operator child; zero or several are rejected before anything
            // is parsed.
            Collection<Element> nodes = XPathCollections.newCollection(node,
                    getAllXPath());
            if (nodes.isEmpty()) {
                throw new ExpressionParseException(
                        "No operator element found under Not element");
            }

            if (nodes.size() > 1) {
                throw new ExpressionParseException(
                        "Only one operator element is allowed Not element");
            }

            // parseChildren is reused to dispatch the single child, and its result is wrapped with
            // Operator.NOT.
            return new UnaryExpression(Operator.NOT, parseChildren(nodes)
                    .iterator().next());

        }
    }

    private class AndHandler extends MultipleNodeHandler {

        @Override
        public String getName() {
            return "And";
        }

        @Override
        public SelectExpressionImpl construct(Operand lhs, Operand rhs) {
            return new AndExpression(lhs, rhs);
        }
    }

    private class OrHandler extends MultipleNodeHandler {

        @Override
        public String getName() {
            return "Or";
        }

        @Override
        public SelectExpressionImpl construct(Operand lhs, Operand rhs) {
            return new OrExpression(lhs, rhs);
        }
    }

    //----------------------------------------------------------------

    private abstract class RelationalNodeHandler extends NodeHandler {

        protected abstract Operator getOperator();

        @Override
        public SelectExpressionImpl parse(Node node)
                throws XPathExpressionException, ExpressionParseException {
            // The cast holds because handlers are reached only through elements matched by the
            // ALL_NODES union.
            Element element = (Element) node;

            // The validator demands exactly two operands, ordered sourceAttrName, sourceAttrName2,
            // targetAttrName, targetAttrName2, then content. Example: a LessThan with
            // sourceAttrName="b" and text 3 gives lhs SourceAttrName("b") and rhs Constant("3"),
            // so b is less than 3.
            BinaryOperands operands = getOperandValidator().getOperands(
                    element, getOperator());

            // Each parsed operand builds its own tree node: an attribute becomes a source or
            // target name, and content becomes a Constant.
            return new RelationalExpression(operands.getLhs()
                    .constructOperand(), getOperator(), operands.getRhs()
                    .constructOperand());

        }
    }

    private class EqualHandler extends RelationalNodeHandler {

        @Override
        public String getName() {
            return "Equal";
        }

        @Override
        protected Operator getOperator() {
            return Operator.EQUAL;
        }
    }

    private class GreaterThanHandler extends RelationalNodeHandler {

        @Override
        public String getName() {
            return "GreaterThan";
        }

        @Override
        protected Operator getOperator() {
            return Operator.GREATER_THAN;
        }
    }

    private class GreaterThanOrEqualHandler extends RelationalNodeHandler {

        @Override
        public String getName() {
            return "GreaterThanOrEqual";
        }

        @Override
        protected Operator getOperator() {
            return Operator.GREATER_THAN_OR_EQUAL;
        }
    }

    private class LessThanHandler extends RelationalNodeHandler {

        @Override
        public String getName() {
            return "LessThan";
        }

        @Override
        protected Operator getOperator() {
            return Operator.LESS_THAN;
        }

    }

    private class LessThanOrEqualHandler extends RelationalNodeHandler {

        @Override
        public String getName() {
            return "LessThanOrEqual";
        }

        @Override
        protected Operator getOperator() {
            return Operator.LESS_THAN_OR_EQUAL;
        }
    }
    //----------------------------------------------------------------

    private class NotNullHandler extends NodeHandler {

        @Override
        public String getName() {
            return "NotNull";
        }

        @Override
        public SelectExpressionImpl parse(Node node)
                throws XPathExpressionException, ExpressionParseException {

            Element element = (Element) node;
            // After validation exactly one attribute operand is left, and its name is one the mode
            // allows for unary operators.
            ParsedOperand operand = getOperandValidator().getOperand(element,
                    Operator.NOT_NULL);

            return new UnaryExpression(Operator.NOT_NULL,
                    operand.constructOperand());

        }
    }

    //----------------------------------------------------------------

    private class PartialMatchHandler extends NodeHandler {

        @Override
        public String getName() {
            return "PartialMatch";
        }

        @Override
        public SelectExpressionImpl parse(Node node)
                throws XPathExpressionException, ExpressionParseException {

            Element element = (Element) node;

            BinaryOperands operands = getOperandValidator().getOperands(
                    element, Operator.PARTIAL_MATCH);

            // The cast holds because validation requires exactly two operands, one of them
            // content, and PossibleOperands collects content last, so the pattern is always the
            // rhs; it becomes a PartialMatchOperand rather than a Constant.
            return new RelationalExpression(operands.getLhs()
                    .constructOperand(), Operator.PARTIAL_MATCH,
                    new PartialMatchOperand(
                            ((ParsedContentOperand) operands.getRhs())
                                    .getValue()));
        }
    }

    //----------------------------------------------------------------

    /**
     * Representation of an operand to an expression. The value of the operand
     * depends on the sub-class.
     */
    private static abstract class ParsedOperand {

        /**
         * Holds the attribute value for attribute operands, or the element text for content
         * operands.
         */
        private final String m_value;

        /**
         * Creates a new instance with the given value.
         */
        protected ParsedOperand(String value) {
            m_value = value;
        }

        /**
         * @return the operand's value
         */
        public String getValue() {
            return m_value;
        }

        /**
         * @return true if the value is from the element's content, or false if
         *         the value is from an attribute
         */
        public abstract boolean isContent();

        /**
         * @return an <code>Operand</code> instance for use in the parsed
         *         expression tree
         */
        public abstract Operand constructOperand();

    }

    private static abstract class ParsedAttrOperand extends ParsedOperand {

        /**
         * The XML attribute that supplied the value; checked against the mode's allowed names and
         * quoted in error messages.
         */
        private final String m_xmlAttrName;

        protected ParsedAttrOperand(String xmlAttrName, String value) {
            super(value);
            m_xmlAttrName = xmlAttrName;
        }

        public String getXmlAttrName() {
            return m_xmlAttrName;
        }

        /**
         * The XML attribute's value is the name of the data attribute being compared, so it is the
         * stored value itself.
         */
        public String getAttrName() {
            return getValue();
        }

        @Override
        public boolean isContent() {
            return false;
        }
    }

    private static class ParsedSourceAttrOperand extends ParsedAttrOperand {

        ParsedSourceAttrOperand(String xmlAttrName, String value) {
            super(xmlAttrName, value);
        }

        @Override
        public Operand constructOperand() {
            // sourceAttrName and sourceAttrName2 both give a SourceAttrName; the second name only
            // lets one element refer to two source attributes.
            return new SourceAttrName(getAttrName());
        }
    }

    private static class ParsedTargetAttrOperand extends ParsedAttrOperand {
        ParsedTargetAttrOperand(String xmlAttrName, String value) {
            super(xmlAttrName, value);
        }

        @Override
        public Operand constructOperand() {
            // targetAttrName and targetAttrName2 both give a TargetAttrName, just as the source
            // variants do.
            return new TargetAttrName(getAttrName());
        }
    }

    /**
     * Representation of the content of an operand to an expression.
     */
    private static class ParsedContentOperand extends ParsedOperand {

        ParsedContentOperand(String text) {
            super(text);
        }

        @Override
        public boolean isContent() {
            return true;
        }

        @Override
        public Operand constructOperand() {
            // Element text is taken as a literal string constant, whatever the other operand is.
            return new Constant(getValue());
        }
    }

    //----------------------------------------------------------------

    private static class BinaryOperands {

        /**
         * Order follows PossibleOperands, so lhs is the first operand found in its fixed scan
         * order and rhs the second.
         */
        private final ParsedOperand m_lhs, m_rhs;

        BinaryOperands(ParsedOperand lhs, ParsedOperand rhs) {
            m_lhs = lhs;
            m_rhs = rhs;
        }

        protected ParsedOperand getLhs() {
            return m_lhs;
        }

        protected ParsedOperand getRhs() {
            return m_rhs;
        }
    }

    //----------------------------------------------------------------

    /**
     * Very lightweight validator that checks different semantics (beyond what
     * Schema allows) depending on the XML form.
     */
    private static abstract class OperandValidator {

        /**
         * Gathers all possible operands and enforces the following rules
         * depending on mode:
         * 
         * <pre>
         *  general:
         *      ... may have only one of the following XML attributes: sourceAttrName or targetAttrName
         *      
         *  matching:
         *      ... may have only the following XML attribute: targetAttrName
         * </pre>
         */
        public ParsedOperand getOperand(Element element, Operator operator)
                throws ExpressionParseException {
            // The element's attributes and text are collected first, then checked against the
            // unary rules.
            PossibleOperands operands = new PossibleOperands(element);

            validateOperand(element, operator, operands);

            // Safe only after validateOperand returns, which guarantees exactly one operand, and
            // that it is an attribute.
            return operands.getAll().iterator().next();
        }

        /**
         * Gathers all possible operands and checks that there are exactly two
         * of them, using the XML attributes allowed for the mode.
         */
        public BinaryOperands getOperands(Element element, Operator operator)
                throws ExpressionParseException {
            // Up to five candidates are collected: four attribute names plus text content.
            PossibleOperands operands = new PossibleOperands(element);

            validateOperands(element, operator, operands);

            Iterator<? extends ParsedOperand> iter = operands.getAll().iterator();

            // validateOperands ensures exactly two operands, so both next() calls succeed.
            return new BinaryOperands(iter.next(), iter.next());
        }

        /**
         * @return allowed XML attributes for a unary operator (mode-dependent)
         */
        protected abstract Collection<? extends String> getAllowedUnaryXmlAttrs();

        /**
         * @return allowed XML attributes for a binary operator (mode-dependent)
         */
        protected abstract Collection<? extends String> getAllowedBinaryXmlAttrs();

        //----------------------------------------------------------------

        protected void validateOperand(Element element, Operator operator,
                PossibleOperands operands) throws ExpressionParseException {

            // sb stays null when the element is valid; any message built below leads to an
            // exception.
            StringBuilder sb = null;

            // A unary operator needs an attribute: no operands, or only text content, are both
            // reported as a missing attribute.
            if (operands.getAll().isEmpty()
                    || ((operands.getAll().size() == 1) && operands.getAll()
                            .iterator().next().isContent())) {

                sb = new StringBuilder();
                sb.append(element.getLocalName());
                // The wording depends on how many names the mode allows: two in general mode, one
                // in matching mode.
                if (getAllowedUnaryXmlAttrs().size() > 1) {
                    sb.append(" must have one of the following XML attributes: ");
                } else {
                    sb.append(" must have the following XML attribute: ");
                }
            } else if ((operands.getAll().size() > 1)
                    || (!getAllowedUnaryXmlAttrs().contains(
                            ((ParsedAttrOperand) operands.getAll().iterator().next())
                                    .getXmlAttrName()))) {

                sb = new StringBuilder();
                sb.append(element.getLocalName());
                if (getAllowedUnaryXmlAttrs().size() > 1) {
                    sb
                            .append(" may have only one of the following XML attributes: ");
                } else {
                    sb.append(" may have only the following XML attribute: ");
                }
            }

            if (sb != null) {
                // The message ends with the allowed attribute names, whichever error was found.
                sb.append(StringUtil.toSingleString(getAllowedUnaryXmlAttrs()));
                throw new ExpressionParseException(sb.toString());
            }
        }

        /**
         * Enforces rules as described by {@link #getOperands} The following
         * would be valid for LessThan:
         * 
         * <pre>
         *     &lt;LessThan sourceAttrName=&quot;b&quot;&gt;3&lt;/LessThan&gt;
         * </pre>
         */
        protected void validateOperands(Element element, Operator operator,
                PossibleOperands operands) throws ExpressionParseException {

            StringBuilder sb = null;
            // Count errors are checked first, so the later checks always see exactly two operands.
            if (operands.getAll().size() < 2) {
                sb = new StringBuilder();
                sb.append(element.getLocalName());
                sb.append(" must have two operands: ");
            } else if (operands.getAll().size() > 2) {
                sb = new StringBuilder();
                sb.append(element.getLocalName());
                sb.append(" may only have two operands: ");
            }

            if (sb != null) {
                // For PartialMatch the message asks for content plus an attribute; for the other
                // operators it lists both valid shapes.
                if (operator == Operator.PARTIAL_MATCH) {
                    sb.append(" element content, and ");
                    if (getAllowedBinaryXmlAttrs().size() == 1) {
                        sb.append(" the XML attribute ");
                    } else {
                        sb
                                .append(" one of the following XML attributes: ");
                    }
                } else {
                    sb
                            .append(" two of the following: element content and one XML attribute or two XML attributes from the following: ");
                }
                sb.append(StringUtil.toSingleString(getAllowedBinaryXmlAttrs()));
                throw new ExpressionParseException(sb.toString());
            }

            // With exactly two operands, this ensures one is the text pattern; two attributes are
            // rejected for PartialMatch.
            if (operator == Operator.PARTIAL_MATCH) {
                // One of the operands must be the pattern

                boolean hasContent = false;
                for (ParsedOperand operand : operands.getAll()) {
                    if (operand.isContent()) {
                        hasContent = true;
                        break;
                    }
                }

                if (!hasContent) {
                    throw new ExpressionParseException(element.getLocalName()
                            + " must have element content specifying the match pattern");
                }

            }

            // Ensure that only the attributes allowed for the mode are used

            for (ParsedOperand operand : operands.getAll()) {
                if (!operand.isContent()) {
                    ParsedAttrOperand attrOperand = (ParsedAttrOperand) operand;
                    if (!getAllowedBinaryXmlAttrs().contains(
                            attrOperand.getXmlAttrName())) {

                        sb = new StringBuilder();
                        sb.append(element.getLocalName());
                        sb.append(" may not have the XML attribute ").append(
                                attrOperand.getXmlAttrName());
                        throw new ExpressionParseException(sb.toString());
                    }
                }
            }

        }

        //----------------------------------------------------------------

        /**
         * Collection of operands found in an expression.
         */
        protected static class PossibleOperands {

            /**
             * Capacity 5 matches the number of places that can supply an operand.
             */
            private final Collection<ParsedOperand> m_operands = new ArrayList<ParsedOperand>(
                    5);

            PossibleOperands(Element element) {
                // The order of the checks below defines operand order, and so which operand
                // becomes lhs and which rhs.
                String value = XMLUtil.getAttributeNS(element, Namespace.NULL,
                        "sourceAttrName");
                // Each value is kept only when StringUtil.isDefined accepts it, so values it
                // rejects add no operand.
                if (StringUtil.isDefined(value)) {
                    m_operands.add(new ParsedSourceAttrOperand(
                            "sourceAttrName", value));
                }

                value = XMLUtil.getAttributeNS(element, Namespace.NULL,
                        "sourceAttrName2");
                if (StringUtil.isDefined(value)) {
                    m_operands.add(new ParsedSourceAttrOperand(
                            "sourceAttrName2", value));
                }

                value = XMLUtil.getAttributeNS(element, Namespace.NULL,
                        "targetAttrName");
                if (StringUtil.isDefined(value)) {
                    m_operands.add(new ParsedTargetAttrOperand(
                            "targetAttrName", value));
                }

                value = XMLUtil.getAttributeNS(element, Namespace.NULL,
                        "targetAttrName2");
                if (StringUtil.isDefined(value)) {
                    m_operands.add(new ParsedTargetAttrOperand(
                            "targetAttrName2", value));
                }

                // Text is checked last, so a content operand always follows every attribute
                // operand.
                value = XMLUtil.getText(element);
                if (StringUtil.isDefined(value)) {
                    m_operands.add(new ParsedContentOperand(value));
                }

            }

            protected Collection<? extends ParsedOperand> getAll() {
                return m_operands;
            }
        }

    }

    //----------------------------------------------------------------

    /**
     * Validates operands for elements which are expected to be in general mode.
     */
    private static class GeneralOperandValidator extends OperandValidator {

        /**
         * General mode lets a unary operator name either a source or a target attribute.
         */
        private static Collection<? extends String> ALLOWED_UNARY_ATTRS = CollectionUtil
                .<String> finalCollection(new String[] { "sourceAttrName",
                        "targetAttrName" });

        /**
         * General mode allows all four attribute names for binary operators, so two source or two
         * target attributes can be compared.
         */
        private static Collection<? extends String> ALLOWED_BINARY_ATTRS = CollectionUtil
                .finalHashSet(new String[] { "sourceAttrName", "sourceAttrName2",
                        "targetAttrName", "targetAttrName2" });

        /**
         * {@inheritDoc}
         */
        @Override
        public Collection<? extends String> getAllowedUnaryXmlAttrs() {
            return ALLOWED_UNARY_ATTRS;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Collection<? extends String> getAllowedBinaryXmlAttrs() {
            return ALLOWED_BINARY_ATTRS;
        }
    }

    //----------------------------------------------------------------

    /**
     * Validates operands for elements which are expected to be in matching
     * mode.
     */
    private static class MatchingOperandValidator extends OperandValidator {

        /**
         * Matching mode lets a unary operator such as NotNull use only targetAttrName.
         */
        private static Collection<? extends String> ALLOWED_UNARY_ATTRS = CollectionUtil
                .<String> finalCollection(new String[] { "targetAttrName" });

        /**
         * Matching mode allows one source and one target attribute; the names ending in 2 are
         * rejected by validateOperands.
         */
        private static Collection<? extends String> ALLOWED_BINARY_ATTRS = CollectionUtil
                .finalCollection(new String[] { "sourceAttrName",
                        "targetAttrName" });

        /**
         * {@inheritDoc}
         */
        @Override
        public Collection<? extends String> getAllowedUnaryXmlAttrs() {
            return ALLOWED_UNARY_ATTRS;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Collection<? extends String> getAllowedBinaryXmlAttrs() {
            return ALLOWED_BINARY_ATTRS;
        }
    }

}

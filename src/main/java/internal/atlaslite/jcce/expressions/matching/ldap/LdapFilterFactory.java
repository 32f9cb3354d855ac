package internal.atlaslite.jcce.expressions.matching.ldap;

import internal.atlaslite.jcce.expressions.select.AttrNameMapper;
import internal.atlaslite.jcce.expressions.select.CompiledMatchingExpression;
import internal.atlaslite.jcce.expressions.select.Emitter;
import internal.atlaslite.jcce.expressions.select.Expression;
import internal.atlaslite.jcce.expressions.select.ExpressionException;
import internal.atlaslite.jcce.expressions.select.ExpressionFactory;
import internal.atlaslite.jcce.expressions.select.MatchingExpression;
import internal.atlaslite.jcce.expressions.select.NullSourceAttrValues;
import internal.atlaslite.jcce.expressions.select.Operator;
import internal.atlaslite.jcce.expressions.select.ParsedPartialMatchOperand;
import internal.atlaslite.jcce.expressions.select.SelectExpression;
import internal.atlaslite.jcce.expressions.select.SourceAttrValues;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An object capable of converting a logical representation of search filter
 * into an LDAP format search filter, which can then be executed against an LDAP
 * server. This factory also provides compile method, so that a single logical
 * filter expression can be reused to perform the identical search against the
 * LDAP server but with search parameters pulled from different
 * {@link SourceAttrValues SourceAttrValues} objects.
 */
abstract public class LdapFilterFactory {

    /**
     * The singleton instance.
     */
    private static final LdapFilterFactory SINGLETON = new FactoryImpl();

    /**
     * Obtain the singleton instance of this factory.
     * 
     * @return a {@link LdapFilterFactory LdapFilterFactory} object.
     */
    public static LdapFilterFactory getInstance() {
        return SINGLETON;
    }

    /**
     * Constant object for the '(' character.
     */
    private static final Constant LPAREN = new Constant("(");

    /**
     * Constant object for the ')' character.
     */
    private static final Constant RPAREN = new Constant(")");

    /**
     * Constant object for the '!' character.
     */
    private static final Constant EXCLAMATION = new Constant("!");

    /**
     * Constant object for the '&' character.
     */
    private static final Constant AMPERSAND = new Constant("&");

    /**
     * Constant object for the '|' character.
     */
    private static final Constant VERTBAR = new Constant("|");

    /**
     * Constant object for the '=' character.
     */
    private static final Constant EQUALS = new Constant("=");

    /**
     * Constant object for the '=*' string sequence.
     */
    private static final Constant EQUALS_ASTERISK = new Constant("=*");

    /**
     * Constant object for the '>=' string sequence.
     */
    private static final Constant RANGLE_EQUALS = new Constant(">=");

    /**
     * Constant object for the '<=' string sequence.
     */
    private static final Constant LANGLE_EQUALS = new Constant("<=");

    /**
     * Constant object for the '*' character.
     */
    private static final Constant ASTERISK = new Constant("*");

    /**
     * Characters used in the escapement of {@code byte}s.
     */
    private static final char[] HEX = new String("0123456789ABCDEF")
            .toCharArray();

    /**
     * Constructs an LDAP search filter from the given
     * {@link MatchingExpression MatchingExpression} and
     * {@link SourceAttrValues SourceAttrValues}.
     * 
     * @param expression
     *            the parsed matching expression.
     * @param sourceValues
     *            the matching source values.
     * @param mapper
     *            an object capable of mapping source attribute names in the
     *            expression into corresponding target attribute names in the
     *            filter.
     * @return the LDAP filter string.
     * @throws ExpressionException
     *             if an error occurs constructing the filter.
     */
    public abstract String construct(MatchingExpression expression,
            SourceAttrValues sourceValues, AttrNameMapper mapper)
            throws ExpressionException;

    /**
     * Creates a reusable {@link CompiledMatchingExpression source-independent}
     * compiled form of the logical filter expression that is a more efficient
     * way of constructing a LDAP filter when the same logical search is to be
     * repeatedly run with different source values.
     * 
     * @param expression
     *            the parsed matching expression.
     * @param mapper
     *            an object capable of mapping source attribute names in the
     *            expression into corresponding target attribute names in the
     *            filter.
     * @return a source-independent compiled form of the filter.
     * @throws ExpressionException
     *             if an error occurs compiling the filter.
     */
    public abstract CompiledMatchingExpression compile(
            MatchingExpression expression, AttrNameMapper mapper)
            throws ExpressionException;

    /**
     * Internal implementation of the
     * {@link LdapFilterFactory LdapFilterFactory} class.
     */
    private static class FactoryImpl extends LdapFilterFactory {

        public String construct(MatchingExpression expression,
                SourceAttrValues sourceValues, AttrNameMapper mapper)
                throws ExpressionException {

            LdapCompiledFilter compiledExp;
            // A previously compiled filter is used directly and the mapper argument is ignored,
            // because attribute names were already mapped when it was compiled.
            if (expression instanceof LdapCompiledFilter) {
                compiledExp = (LdapCompiledFilter) expression;
            } else {
                // Any expression that is not already compiled is compiled on every call; callers
                // that repeat the same search should call compile once and reuse the result.
                compiledExp = (LdapCompiledFilter) compile(expression, mapper);
            }
            return compiledExp.toString(sourceValues);
        }

        public CompiledMatchingExpression compile(
                MatchingExpression expression, AttrNameMapper mapper)
                throws ExpressionException {

            // Compilation runs against empty source values; source attributes become
            // ValueReference placeholders that are filled in later by toString(SourceAttrValues).
            Emitter emitter = new Emitter(new NullSourceAttrValues(),
                    new LdapConstructor(mapper));
            Expression filter = emitter.emit(expression);
            // The cast holds because LdapConstructor only creates FilterPart objects.
            return new LdapCompiledFilter((FilterPart) filter, expression);
        }

    }

    /**
     * Source/Target independent compiled form of a "builder" {@link
     * FilterPart FilterPart} object provided by an implementor of
     * {@link Emitter Emitter}. When
     * this class is constructed from a {@link FilterPart FilterPart}, the
     * resulting object's {@link #toString(SourceAttrValues) toString} method
     * produces the identical string that would be produced by invoking that
     * {@link FilterPart FilterPart}'s original toString method. Additionally,
     * {@link SrcAttr SrcAttr} parts are represented by substitution parts that
     * will pull the corresponding value from the {@link SourceAttrValues
     * SourceAttrValues} provided.
     */
    private static class LdapCompiledFilter implements CompiledMatchingExpression {

        /**
         * The "compiled" representation of this Object.
         */
        private final Collection<CompiledPart> m_parts;

        /**
         * Collection containing the source attribute names used in the filter.
         */
        private final Collection<? extends Collection<String>> m_srcAttrNames;

        /**
         * Collection containing the target attribute names used in the filter.
         */
        private final Collection<? extends Collection<String>> m_targetAttrNames;

        /**
         * Construct an instance out of the given {@link FilterPart FilterPart}.
         * 
         * @param compiledFilter
         *            the {@link FilterPart FilterPart} from which the new
         *            object is to be constructed.
         * @param compiledExpression
         *            the {@link MatchingExpression MatchingExpression} that
         *            was compiled.
         */
        LdapCompiledFilter(FilterPart compiledFilter,
                MatchingExpression compiledExpression) {
            // Smush together all sequences of Constants in compiler parts
            Collection<CompiledPart> compPartList = new ArrayList<CompiledPart>();
            // The filter's outer parentheses are added here, so the emitted parts never carry
            // them. Runs of adjacent constants, including these parentheses, are merged into one
            // Constant, which leaves only one constant between any two variable parts.
            StringBuilder constantBuf = new StringBuilder();

            constantBuf.append(LPAREN);

            for (CompiledPart part : compiledFilter.getCompiledParts()) {
                if (part instanceof Constant) {
                    constantBuf.append(part);
                } else {
                    // Only flush when something is buffered, so no empty Constant is placed before
                    // a variable part.
                    if (constantBuf.length() > 0) {
                        compPartList.add(new Constant(constantBuf.toString()));
                        constantBuf.setLength(0);
                    }
                    compPartList.add(part);
                }
            }

            constantBuf.append(RPAREN);
            // The closing constant is always added, so the part list is never empty and always
            // ends with a Constant.
            compPartList.add(new Constant(constantBuf.toString()));

            m_parts = Collections.unmodifiableCollection(compPartList);
            m_srcAttrNames = compiledExpression.getSourceAttributeNames();
            m_targetAttrNames = compiledExpression.getTargetAttributeNames();
        }

        /**
         * Copy constructor.
         * 
         * @param orig
         *            the original instance.
         */
        LdapCompiledFilter(LdapCompiledFilter orig) {
            Collection<CompiledPart> copiedParts = new ArrayList<CompiledPart>(
                    orig.getParts().size());
            for (CompiledPart part : orig.getParts()) {
                // Every part is copied, so the copy shares no CompiledPart objects with the
                // original; the attribute name collections are still shared.
                copiedParts.add(part.copyOf());
            }
            m_parts = Collections.unmodifiableCollection(copiedParts);
            m_srcAttrNames = orig.getSourceAttributeNames();
            m_targetAttrNames = orig.getTargetAttributeNames();
        }

        /**
         * Returns an unmodifiable {@link Collection Collection} containing the
         * compiled filter's parts.
         * 
         * @return an unmodifiable {@link Collection Collection} containing the
         *         compiled filter's parts.
         */
        public Collection<CompiledPart> getParts() {
            return m_parts;
        }

        /**
         * Converts this compiled filter into a displayable LDAP filter string,
         * using the indicated {@link SourceAttrValues SourceAttrValues}.
         * 
         * @param sourceValues
         *            the source attribute values from which the search filter
         *            is be constructed.
         */
        public String toString(SourceAttrValues sourceValues) {
            StringBuilder buf = new StringBuilder();
            for (CompiledPart part : getParts()) {
                part.append(buf, sourceValues);
            }

            return buf.toString();
        }

        /**
         * Returns the source attribute names used within the filter.
         * 
         * @return a {@link Collection Collection} containing the
         *         [multi-]{@link String String}s that serve as the source
         *         attribute names used within the filter.
         */
        public Collection<? extends Collection<String>> getSourceAttributeNames() {
            return m_srcAttrNames;
        }

        /**
         * Returns the target attribute names used within the filter.
         * 
         * @return a {@link Collection Collection} containing the
         *         [multi-]{@link String String}s that serve as the target
         *         attribute names used within the filter.
         */
        public Collection<? extends Collection<String>> getTargetAttributeNames() {
            return m_targetAttrNames;
        }

        public int hashCode() {
            // Attribute name collections are hashed without regard to order, matching equals,
            // while the parts are order-sensitive because their order defines the filter text.
            return HashCodeUtil.hash(HashCodeUtil.hashIgnoreOrder(HashCodeUtil
                    .hashIgnoreOrder(0, getSourceAttributeNames()),
                    getTargetAttributeNames()), getParts());
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o instanceof LdapCompiledFilter) {
                return CollectionUtil.equalsIgnoreOrder(
                        getSourceAttributeNames(),
                        ((LdapCompiledFilter) o).getSourceAttributeNames())
                        && CollectionUtil.equalsIgnoreOrder(
                                getTargetAttributeNames(),
                                ((LdapCompiledFilter) o)
                                        .getTargetAttributeNames())
                        && CollectionUtil.equals(getParts(),
                                ((LdapCompiledFilter) o).getParts());
            }

            return false;
        }

        /**
         * {@inheritDoc}.
         */
        public SelectExpression copyOf() {
            return new LdapCompiledFilter(this);
        }

        /**
         * Returns a {@link String String} representation of this compiled
         * filter with attribute references in the format
         * {@code "src.<attributeName>"}.
         * 
         * @return a {@link String String} representation of this compiled
         *         filter.
         */
        public String toString() {
            SourceAttrValues sav = new SourceAttrValues() {
                public Collection<? extends String> getValues(String name) {
                    // Each source attribute is displayed as "src.<name>". These values still pass
                    // through Literal escaping, and a multi-valued relation receives a single
                    // value, so it renders as a scalar.
                    return Collections.singleton("src." + name);
                }
            };
            return toString(sav);
        }
    }

    /**
     * {@link ExpressionFactory ExpressionFactory} implementation capable of
     * parsing (or "emitting") a logical filter exp.
     */
    private static class LdapConstructor implements ExpressionFactory {

        /**
         * The attribute name mapper to be used while constructing the filter.
         */
        private final AttrNameMapper m_mapper;

        /**
         * Constructor.
         * 
         * @param mapper
         *            a non-null {@link AttrNameMapper AttrNameMapper}.
         */
        LdapConstructor(AttrNameMapper mapper) {
            m_mapper = mapper;
        }

        /**
         * Get the attribute name mapper associated with this instance.
         * 
         * @return a {@link AttrNameMapper AttrNameMapper}.
         */
        protected AttrNameMapper getMapper() {
            return m_mapper;
        }

        public Expression newLiteralOperand(String arg) {
            return new Literal(arg);
        }

        public Expression newPartialMatchOperand(
                ParsedPartialMatchOperand partialMatchOperand)
                throws LdapExpressionException {
            return new Substring(partialMatchOperand);
        }

        public Expression newSrcAttrOperand(String qualifier,
                Collection<? extends String> parts) {
            // Only the qualifier becomes the placeholder name; the parts argument is not used.
            return new SrcAttr(qualifier);
        }

        public Expression newDestAttrOperand(String id) {
            // Destination attribute names are mapped when the filter is built, so the compiled
            // filter holds target names only.
            return new DestAttr(getMapper().map(id));
        }

        public Expression newUnaryExpression(Operator op, Expression operand) {
            switch (op) {
            case NOT:
                return new Not(operand);
            case NOT_NULL:
                return new Present(operand);
            default:
                throw new IllegalArgumentException(
                        "Unrecognized operator " + op);
            }
        }

        public Expression newBinaryExpression(Expression lhs, Operator op,
                Expression rhs) {
            switch (op) {
            case AND:
                return new And(lhs, rhs);
            case OR:
                return new Or(lhs, rhs);
            case EQUAL:
                return new Equal(lhs, rhs);
            case LESS_THAN_OR_EQUAL:
            case LESS_THAN:
            case GREATER_THAN_OR_EQUAL:
            case GREATER_THAN:
                // Swap the operator logic around if the literal is on the LHS
                return constructRelation(lhs, op, rhs);
            // Partial matches use the plain "=" operator; the asterisks from the Substring operand
            // make it an LDAP substring filter.
            case PARTIAL_MATCH:
                return new Equal(lhs, rhs);
            default:
                throw new IllegalArgumentException(
                        "Unrecognized operator " + op);
            }
        }

        /**
         * Constructs <i>relational attribute-wise</i> filter part, taking care
         * of moving literal and source attributes from the left- to the
         * right-hand side of the LDAP logical condition as required. Since LDAP
         * does not support these relations on source attributes or literal
         * values and does not support target attributes on the right hand side,
         * this manipulation is required where applicable.
         * 
         * @param lhs
         *            the binary relation's left-hand operand.
         * @param op
         *            the LDAP filter condition's operator.
         * @param rhs
         *            the binary relation's right-hand operand.
         * @return the relational filter.
         */
        private Expression constructRelation(Expression lhs, Operator op,
                Expression rhs) {
            // Literals and source attributes on the left side get swapped to the right by
            // RelationalPart, so the operator is replaced by its mirror here. For example,
            // 5 <= attr becomes GREATER_THAN_OR_EQUAL, which the swap writes as attr>=5.
            if (lhs instanceof SrcAttr || lhs instanceof Literal) {
                switch (op) {
                case LESS_THAN_OR_EQUAL:
                    op = Operator.GREATER_THAN_OR_EQUAL;
                    break;
                case LESS_THAN:
                    op = Operator.GREATER_THAN;
                    break;
                case GREATER_THAN_OR_EQUAL:
                    op = Operator.LESS_THAN_OR_EQUAL;
                    break;
                case GREATER_THAN:
                    op = Operator.LESS_THAN;
                    break;
                }
            }

            switch (op) {
            case EQUAL:
                return new Equal(lhs, rhs);
            case LESS_THAN_OR_EQUAL:
                return new LessThanOrEqual(lhs, rhs);
            case LESS_THAN:
                // LDAP filters have no strict < or > operator, so a < b is written as the negation
                // of a >= b, and a > b as the negation of a <= b.
                return new Not(new GreaterThanOrEqual(lhs, rhs));
            case GREATER_THAN_OR_EQUAL:
                return new GreaterThanOrEqual(lhs, rhs);
            case GREATER_THAN:
                return new Not(new LessThanOrEqual(lhs, rhs));
            }

            // This is reached only for operators not handled above, for example when AND reaches
            // this method.
            throw new IllegalArgumentException("Unrecognized operator " + op);
        }
    }

    /**
     * Abstract {@link Expression Expression} that represents some portion of
     * the logical expression tree that is an LDAP search filter.
     * <p>
     * Each part must implement the
     * {@link FilterPart#getCompiledParts() getCompiledParts()} method to 
     * return an
     * alternative representation of the part itself. The compiled
     * representation of a part is essentially a flattened array of any 
     * constant parts and one delineator for every variable section (i.e.
     * a "source attribute name" placeholder).
     * </p>
     */
    private static abstract class FilterPart implements Expression {

        /**
         * Appends the filter part's string representation to the given buffer.
         * 
         * @param buf
         *            the string buffer to which the filter part's 
         *            {@link String String} representation is
         *            appended.
         */
        public abstract void toString(StringBuilder buf);
        
        /**
         * Returns a variation of the filter part itself, optimized for 
         * construction efficiency into a {@link CompiledMatchingExpression}
         * instance.
         * 
         * @return a {@link Collection Collection} containing the
         *         compiled forms of each
         *         {@link FilterPart#getCompiledParts() FilterPart compiled
         *         part}.
         */
        public abstract Collection<? extends CompiledPart> getCompiledParts();

        /**
         * {@inheritDoc}
         * In this implementation, this method returns the string built by
         * the {@link #toString(StringBuilder)} method.
         */
        public String toString() {
            StringBuilder buf = new StringBuilder();
            toString(buf);
            return buf.toString();
        }
    }

    /**
     * Abstract {@link FilterPart FilterPart} that is the foundation of every
     * compiled filter part that is generally indivisible within the context of
     * the compiled filter's {@link CompiledPart CompiledPart} list. The default
     * {@link #getCompiledParts() getCompiledParts()} implementation returns a
     * singleton list holding a constant built from {@link #toString()}.
     */
    private static abstract class FilterSinglePart extends FilterPart {

        /**
         * {@inheritDoc}.
         */
        public Collection<? extends CompiledPart> getCompiledParts() {
            return Collections.singletonList(new Constant(toString()));
        }
    }

    /**
     * {@link FilterPart FilterPart} representing an LDAP literal value, which
     * must have special characters protected.
     */
    private static class Literal extends FilterSinglePart {

        /**
         * Special characters that must be escaped.
         */
        private static final String SPECIAL_CHARS = "()*\\";

        /**
         * The unescaped value.
         */
        private final String m_value;

        /**
         * Constructs a literal value part with the given value.
         * 
         * @param str
         *            the string value of the object.
         */
        Literal(String str) {
            m_value = str;
        }

        /**
         * Get the unescaped value of the object.
         * 
         * @return a {@link String String}.
         */
        public String getValue() {
            return m_value;
        }

        public void toString(StringBuilder buf) {
            for (int i = 0; i < getValue().length(); i++) {
                char ch = getValue().charAt(i);
                // The NUL character and the characters in SPECIAL_CHARS are written as a backslash
                // and two uppercase hex digits. For example, '(' (0x28) becomes "\28" and '*'
                // becomes "\2A".
                if (ch == 0 || SPECIAL_CHARS.indexOf(ch) >= 0) {
                    // Escape the character
                    buf.append('\\');
                    // Only characters below 0x100 reach this point, so the upper nibble is always
                    // a valid index into HEX.
                    buf.append(HEX[ch >> 4]);
                    buf.append(HEX[ch & 0x0F]);
                } else {
                    buf.append(ch);
                }
            }
        }
    }

    /**
     * {@link FilterPart FilterPart} that represents a partial match operand
     * in which the value has special characters protected and contains wildcard
     * asterisks.
     */
    private static class Substring extends FilterSinglePart {

        /**
         * The string representing the multi-character wildcard character
         * specific to LDAP partial match strings.
         */
        private static final String WILDCARD = "";

        /**
         * Collection of the substring's literal value segments.
         */
        private final Collection<String> m_segments;

        /**
         * Constructs a substring out of the argument parts.
         * 
         * @param partialExp
         *            the partial expression from which the substring is to be
         *            constructed.
         * @throws LdapExpressionException
         *             if the partial expression contains clauses that are
         *             incompatible with the substring's "operand"
         *             restrictions.
         */
        Substring(final ParsedPartialMatchOperand partialExp)
                throws LdapExpressionException {
            try {
                m_segments = new ArrayList<String>();
                // A single-character wildcard causes an IllegalArgumentException, which is
                // rethrown as LdapExpressionException. A multi-character wildcard is stored as a
                // shared empty segment.
                for (ParsedPartialMatchOperand.ArgumentPart part : partialExp) {
                    if (part.isSingleCharWildcard()) {
                        throw new IllegalArgumentException();
                    } else if (part.isMultiCharWildcard()) {
                        m_segments.add("");
                    } else {
                        m_segments.add(part.getLiteralValue());
                    }
                }
            } catch (IllegalArgumentException iae) {
                throw new LdapExpressionException("PartialMatch operand \""
                        + partialExp.toString()
                        + "\" is invalid for use in an LDAP search filter.");
            }
        }

        public void toString(StringBuilder buf) {
            for (String segment : m_segments) {
                // The empty-string literal is interned, so only wildcard segments are the same
                // reference as "", and they print as "*". A literal segment that happens to be
                // empty is printed through Literal instead.
                if (StringUtil.areReferencesEqual(segment, "")) {
                    buf.append(ASTERISK);
                } else {
                    new Literal(segment).toString(buf);
                }
            }
        }
    }

    /**
     * <p>
     * FilterPart subclass that all (source and target) attribute references
     * must extend.
     * </p>
     * <p>
     * Note: this class would benefit from a Scheme-like 'match' expression (see
     * SrcAttr.getCompiledParts() implementation).
     * </p>
     */
    private static abstract class Attr extends FilterSinglePart {

        /**
         * The LDAP search filter for the attribute.
         */
        private final String m_desc;

        /**
         * Constructs a subclass instance out of the given filter.
         * 
         * @param filter
         *            the LDAP search filter to be associated with the new
         *            object.
         */
        protected Attr(String filter) {
            m_desc = filter;
        }

        /**
         * Get the filter query of the object.
         * 
         * @return a {@link String String}.
         */
        public String getDesc() {
            return m_desc;
        }

        public void toString(StringBuilder buf) {
            buf.append(getDesc());
        }
    }

    /**
     * {@link Attr Attr} subclass that represents an attribute name of a
     * <i>destination</i> value.
     */
    private static class DestAttr extends Attr {

        /**
         * Construct an instance out of the given filter.
         * 
         * @param filter
         *            the LDAP search filter string.
         */
        DestAttr(String filter) {
            super(filter);
        }
    }

    /**
     * {@link Attr Attr} subclass that represents an attribute name of a the
     * <i>source</i> value.
     */
    private static class SrcAttr extends Attr {

        /**
         * Construct an instance with the given filter string.
         * 
         * @param desc
         *            the LDAP search filter string.
         */
        SrcAttr(String desc) {
            super(desc);
        }

        /**
         * {@inheritDoc}.
         */
        public Collection<? extends CompiledPart> getCompiledParts() {
            // A source attribute compiles to a placeholder instead of its own text, which is how a
            // compiled filter can be reused with different source values.
            return Collections.singletonList(new ValueReference(getDesc()));
        }
    }

    /**
     * {@link FilterPart FilterPart} that checks for the existence of an
     * attribute.
     */
    private static class Present extends FilterSinglePart {

        /**
         * The operand of the "present" expression.
         */
        private final FilterPart m_operand;

        /**
         * Construct a filter part that represents a check for the existence of
         * the attribute named by the given operand.
         * 
         * @param operand
         *            the expression whose value is to be checked for
         *            existence.
         */
        Present(Expression operand) {
            m_operand = (FilterPart) operand;
        }

        /**
         * Get the operand of the expression.
         * 
         * @return an {@link FilterPart FilterPart}.
         */
        public FilterPart getOperand() {
            return m_operand;
        }

        public void toString(StringBuilder buf) {
            FilterPart operand = getOperand();
            // This writes "attr=*", the LDAP presence test for the named attribute.
            operand.toString(buf);
            buf.append(EQUALS_ASTERISK);
        }
    }

    /**
     * {@link FilterPart FilterPart} that starts with a fixed prefix operator
     * followed by a sequence of clauses. This abstract class provides a
     * default method to compile the prefix expression.
     */
    private static abstract class PrefixPart extends FilterPart {

        /**
         * Get the prefix operator of the part.
         * 
         * @return a {@link Constant Constant}.
         */
        protected abstract Constant getOperator();

        /**
         * {@inheritDoc}. The result is the prefix operator followed by the
         * {@link PrefixPart#getOperandCompiledParts() operand parts}.
         */
        public Collection<? extends CompiledPart> getCompiledParts() {
            Collection<? extends CompiledPart> opParts = getOperandCompiledParts();
            Collection<CompiledPart> rcmList = new ArrayList<CompiledPart>(
                    opParts.size() + 2);

            rcmList.add(getOperator());
            rcmList.addAll(opParts);

            return rcmList;
        }

        /**
         * Get the collection of operand parts of the prefix expression, not
         * including the prefix operator itself.
         * 
         * @return a {@link Collection Collection} of 
         *         {@link CompiledPart CompiledPart}s.
         */
        protected abstract Collection<? extends CompiledPart> 
                                                  getOperandCompiledParts();
    }

    /**
     * {@link FilterPart FilterPart} that represents the NOT operator applied to
     * a sub-expression.
     */
    private static class Not extends PrefixPart {

        /**
         * The operand of the NOT operator.
         */
        private final FilterPart m_operand;

        /**
         * Construct a NOT filter expression with the given operand.
         * 
         * @param operand
         *            the operand of the new filter part.
         */
        Not(Expression operand) {
            m_operand = (FilterPart) operand;
        }

        /**
         * Get the operand of the NOT expression.
         * 
         * @return an {@link FilterPart FilterPart}.
         */
        public FilterPart getOperand() {
            return m_operand;
        }

        public void toString(StringBuilder buf) {
            buf.append(getOperator());
            buf.append(LPAREN);

            FilterPart operand = getOperand();
            operand.toString(buf);

            buf.append(RPAREN);
        }

        /**
         * This mirrors toString(StringBuilder), so the compiled form renders the same "!(...)"
         * text.
         */
        protected Collection<? extends CompiledPart> getOperandCompiledParts() {
            Collection<? extends CompiledPart> opParts = getOperand()
                    .getCompiledParts();
            Collection<CompiledPart> rcmList = new ArrayList<CompiledPart>(
                    opParts.size() + 2);

            rcmList.add(LPAREN);
            rcmList.addAll(opParts);
            rcmList.add(RPAREN);

            return rcmList;
        }

        protected Constant getOperator() {
            return EXCLAMATION;
        }
    }

    /**
     * The logical part of an LDAP search filter.
     */
    private static abstract class LogicalPart extends PrefixPart {

        /**
         * The operands associated with the logical part.
         */
        private final Collection<FilterPart> m_operands = new ArrayList<FilterPart>();

        /**
         * Constructor that takes two pieces of the filter and combines them in
         * an operation to be defined by a subclass.
         * 
         * @param first
         *            the first part of the logical filter.
         * @param second
         *            the second part of the logical filter.
         */
        protected LogicalPart(Expression first, Expression second) {
            // Operands of a nested AND inside an AND, or OR inside an OR, are pulled up into this
            // node, so a chain such as a AND b AND c produces "&(a)(b)(c)" rather than nested
            // groups. The operator constants are shared singletons, so comparing them by reference
            // is enough.
            if (first instanceof LogicalPart
                    && ((LogicalPart) first).getOperator() == getOperator()) {
                m_operands.addAll(((LogicalPart) first).getOperands());
            } else {
                m_operands.add((FilterPart) first);
            }

            if (second instanceof LogicalPart
                    && ((LogicalPart) second).getOperator() == getOperator()) {
                m_operands.addAll(((LogicalPart) second).getOperands());
            } else {
                m_operands.add((FilterPart) second);
            }
        }

        /**
         * Get the operands of the logical filter.
         * 
         * @return a {@link Collection Collection} containing the
         *         {@link FilterPart FilterPart}s that are the logical filter's
         *         operands.
         */
        public Collection<? extends FilterPart> getOperands() {
            return m_operands;
        }

        /**
         * Each operand gets its own parentheses; the parentheses around this whole node come from
         * the enclosing part or from LdapCompiledFilter.
         */
        public void toString(StringBuilder buf) {
            buf.append(getOperator());
            for (FilterPart operand : getOperands()) {
                buf.append(LPAREN);
                operand.toString(buf);
                buf.append(RPAREN);
            }
        }

        protected Collection<? extends CompiledPart> getOperandCompiledParts() {
            Collection<CompiledPart> operandParts = new ArrayList<CompiledPart>();
            for (FilterPart operand : getOperands()) {
                operandParts.add(LPAREN);
                operandParts.addAll(operand.getCompiledParts());
                operandParts.add(RPAREN);
            }
            return operandParts;
        }
    }

    /**
     * Represents the LDAP logical AND in a search filter expression.
     */
    private static class And extends LogicalPart {

        /**
         * Constructor that creates AND filter part out of the given operands.
         * 
         * @param first
         *            the first part of the logical filter.
         * @param second
         *            the second part of the logical filter.
         */
        And(Expression first, Expression second) {
            super(first, second);
        }

        protected Constant getOperator() {
            return AMPERSAND;
        }
    }

    /**
     * Represents the LDAP logical OR in a search filter expression.
     */
    private static class Or extends LogicalPart {

        /**
         * Constructor that creates an OR filter part out of the given operands.
         * 
         * @param first
         *            the first part of the logical filter.
         * @param second
         *            the second part of the logical filter.
         */
        Or(Expression first, Expression second) {
            super(first, second);
        }

        protected Constant getOperator() {
            return VERTBAR;
        }
    }

    /**
     * Abstract {@link FilterPart FilterPart} representing the relationship of
     * two non-null values. There is not a {@code NOT_EQUAL} operator.
     * <p>
     * This class also implements basic default {@link #getCompiledParts()}.
     * </p>
     */
    private static abstract class RelationalPart extends FilterPart {

        /**
         * The left hand operand.
         */
        private final FilterPart m_lhs;

        /**
         * The right hand operand.
         */
        private final FilterPart m_rhs;

        /**
         * Indicates whether or not the attribute being compared is a
         * multi-valued attribute.
         */
        private final boolean m_multiValued;

        /**
         * Constructs a relational filter expression.
         * 
         * @param first
         *            the first part of the relation.
         * @param second
         *            the second part of the relation.
         */
        protected RelationalPart(Expression first, Expression second) {

            // A destination attribute always goes on the left, because LDAP filters name the entry
            // attribute first. If neither side is a DestAttr, the operands are swapped anyway, so
            // the second operand becomes the left side.
            if (first instanceof DestAttr) {
                m_lhs = (FilterPart) first;
                m_rhs = (FilterPart) second;
            } else {
                m_lhs = (FilterPart) second;
                m_rhs = (FilterPart) first;
            }
            
            // A relation is treated as multi-valued only when, after the swap, the right side is a
            // source attribute; only those relations compile to a MultiValuedRelation.
            m_multiValued = getRhs() instanceof SrcAttr;
        }

        /**
         * True if this object is multi-valued.
         * 
         * @return a {@code boolean}.
         */
        protected boolean isMultiValued() {
            return m_multiValued;
        }

        /**
         * Get the left hand operand of the object.
         * 
         * @return a non-null {@link FilterPart FilterPart}.
         */
        public FilterPart getLhs() {
            return m_lhs;
        }

        /**
         * Get the right hand operand of the object.
         * 
         * @return a non-null {@link FilterPart FilterPart}.
         */
        public FilterPart getRhs() {
            return m_rhs;
        }

        public void toString(StringBuilder buf) {
            getLhs().toString(buf);
            buf.append(getOperator());
            getRhs().toString(buf);
        }

        public Collection<? extends CompiledPart> getCompiledParts() {

            if (isMultiValued()) {
                // The whole relation is wrapped in one part, so at render time it can be repeated
                // once for each source value.
                return Collections.singleton(new MultiValuedRelation(
                        getLhs().getCompiledParts(), getOperator(),
                        getRhs().getCompiledParts()));
            } else {
                Collection<CompiledPart> rcmList = new ArrayList<CompiledPart>(
                        3);
                rcmList.addAll(getLhs().getCompiledParts());
                rcmList.add(getOperator());
                rcmList.addAll(getRhs().getCompiledParts());
                return rcmList;
            }
        }

        /**
         * Get the operator of the relational expression.
         * 
         * @return a non-null {@link Constant Constant}.
         */
        protected abstract Constant getOperator();
    }

    /**
     * Represents the equality relation between a pair of expressions.
     */
    private static class Equal extends RelationalPart {

        /**
         * Constructs a relational part that is an equality constraint.
         * 
         * @param first
         *            the first argument of the constraint.
         * @param second
         *            the second argument of the constraint.
         */
        Equal(Expression first, Expression second) {
            super(first, second);
        }

        protected Constant getOperator() {
            return EQUALS;
        }
    }

    /**
     * Represents the less-than-or-equal relation between a pair of expressions.
     */
    private static class LessThanOrEqual extends RelationalPart {

        /**
         * A relational part representing x <= y.
         * 
         * @param first
         *            the first argument of the relation.
         * @param second
         *            the second argument of the relation.
         */
        LessThanOrEqual(Expression first, Expression second) {
            super(first, second);
        }

        protected Constant getOperator() {
            return LANGLE_EQUALS;
        }
    }

    /**
     * Represents the greater-than-or-equal relation between a pair of
     * expressions.
     */
    private static class GreaterThanOrEqual extends RelationalPart {

        /**
         * Constructs a relational part that represents x >= y.
         * 
         * @param first
         *            the first argument of the relation.
         * @param second
         *            the second argument of the relation.
         */
        GreaterThanOrEqual(Expression first, Expression second) {
            super(first, second);
        }

        protected Constant getOperator() {
            return RANGLE_EQUALS;
        }
    }

    /**
     * An abstract object that is capable of appending the compile-time defined
     * string values in itself to a provided string buffer and capable of
     * looking up and appending string values from a {@link SourceAttrValues
     * SourceAttrValues} based upon some label unique within that
     * {@link SourceAttrValues SourceAttrValues}.
     */
    private static abstract class CompiledPart {

        /**
         * Append the string represented by this object to the given string
         * buffer.
         * 
         * @param buffer
         *            the buffer to which the object's {@link String String}
         *            representation is to be appended.
         * @param sourceValues
         *            the source attribute values from which the object's string
         *            representation is to be constructed.
         */
        public abstract void append(StringBuilder buffer,
                SourceAttrValues sourceValues);

        /**
         * Creates new instance of the object that may be safely discarded.
         * 
         * @return a {@link CompiledPart CompiledPart}.
         */
        public abstract CompiledPart copyOf();

        public int hashCode() {
            // This is a constant base hash that subclasses mix their own value into.
            return 37;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            // The base class considers all CompiledParts equal; subclasses then narrow this with
            // their own type and value checks.
            return (o instanceof CompiledPart);
        }
    }

    /**
     * A {@link CompiledPart CompiledPart} that produces a compile-time constant
     * string.
     */
    private static class Constant extends CompiledPart {

        /**
         * The constant's string representation.
         */
        private final String m_value;

        /**
         * Creates a constant literal that will always display the given string.
         * 
         * @param text
         *            the {@link String String} representation of the object.
         */
        Constant(String text) {
            m_value = text;
        }

        /**
         * Copy constructor.
         * 
         * @param orig
         *            the original instance.
         */
        Constant(Constant orig) {
            m_value = orig.getValue();
        }

        /**
         * Get the value of the object.
         * 
         * @return a non-null {@link String String}.
         */
        public String getValue() {
            return m_value;
        }

        public int hashCode() {
            return HashCodeUtil.hash(super.hashCode(), getValue());
        }

        public boolean equals(Object o) {
            if (!super.equals(o)) {
                return false;
            }

            if (o instanceof Constant) {
                // The comparison is on references, so Constants with the same text but different
                // String instances are unequal unless the strings are the same object.
                return StringUtil.areReferencesEqual(getValue(),
                        ((Constant) o).getValue());
            }

            return false;
        }

        /**
         * Creates new instance of the object that may be safely discarded.
         * 
         * @return a {@link CompiledPart CompiledPart}.
         */
        public CompiledPart copyOf() {
            return new Constant(this);
        }

        public String toString() {
            return getValue();
        }

        public void append(StringBuilder buffer, SourceAttrValues sourceValues) {
            buffer.append(getValue());
        }
    }

    /**
     * A {@link CompiledPart CompiledPart} that pulls its forward 
     * representation from the first value 
     * encountered in the {@link SourceAttrValues SourceAttrValues} object
     * provided for the uniquely named attribute reference.
     */
    private static class ValueReference extends CompiledPart {

        /**
         * The name that identifies the value whose string representation that
         * this object produces.
         */
        private final String m_attrName;

        /**
         * Creates a variable that produces values from the first value returned
         * by {@link SourceAttrValues#getValues(String) SourceAttrValues
         * getValues(String)} for the given attribute name.
         * 
         * @param attrName
         *            the attribute name known to the {@link SourceAttrValues
         *            SourceAttrValues} to connote a particular value.
         */
        ValueReference(String attrName) {
            m_attrName = attrName;
        }

        /**
         * Copy constructor.
         * 
         * @param orig
         *            the original instance.
         */
        ValueReference(ValueReference orig) {
            m_attrName = orig.getAttrName();
        }

        /**
         * Get the attribute name whose values this object represents.
         * 
         * @return a non-null {@link String String}.
         */
        public String getAttrName() {
            return m_attrName;
        }

        public int hashCode() {
            return HashCodeUtil.hash(super.hashCode(), getAttrName());
        }

        public boolean equals(Object o) {
            if (!super.equals(o)) {
                return false;
            }

            if (o instanceof ValueReference) {
                return StringUtil.areReferencesEqual(getAttrName(),
                        ((ValueReference) o).getAttrName());
            }

            return false;
        }

        public CompiledPart copyOf() {
            return new ValueReference(this);
        }

        public String toString() {
            return getAttrName();
        }

        public void append(StringBuilder buffer, SourceAttrValues sourceValues) {
            Collection<? extends String> srcValues = sourceValues
                    .getValues(getAttrName());
            // Only the first source value is used here; expanding several values is left to
            // MultiValuedRelation.
            String value = CollectionUtil.getFirst(srcValues);
            if (value == null) {
                // With no first value, appending the null reference writes the four characters
                // "null" into the filter, unescaped.
                buffer.append(value);
            } else {
                // Source values pass through Literal escaping, so special characters in them
                // cannot change the filter's structure.
                new Literal(value).toString(buffer);
            }
        }
    }

    /** A relation in which there is a multi-valued operand. */
    private static class MultiValuedRelation extends CompiledPart {

        /** The parts of the left hand side of the relation. */
        private final Collection<? extends CompiledPart> m_lhs;

        /** The relation operator. */
        private final Constant m_operator;

        /** The parts of the right hand side of the relation. */
        private final Collection<? extends CompiledPart> m_rhs;

        /** The attribute name associated with this object. */
        private final String m_attrName;

        /**
         * Constructor.
         * 
         * @param lhs
         *            the parts of the left hand side of the relation.
         * @param operator
         *            the relation operator.
         * @param rhs
         *            the parts of the right hand side of the relation.
         */
        MultiValuedRelation(Collection<? extends CompiledPart> lhs,
                Constant operator, Collection<? extends CompiledPart> rhs) {
            m_lhs = lhs;
            m_operator = operator;
            m_rhs = rhs;

            // Find the source attribute name on which we are comparing
            String attrName = null;
            // The loop does not stop at the first match, so with several ValueReferences on the
            // right side the last one wins.
            for (CompiledPart part : getRhs()) {
                if (part instanceof ValueReference) {
                    attrName = ((ValueReference) part).getAttrName();
                }
            }
            m_attrName = attrName;
        }

        /**
         * Copy constructor.
         * 
         * @param orig
         *            the original instance.
         */
        MultiValuedRelation(MultiValuedRelation orig) {
            Collection<CompiledPart> copiedLhs = new ArrayList<CompiledPart>(
                    orig.getLhs().size());
            // Both sides are copied part by part; the operator Constant is shared, and the
            // attribute name is copied as is.
            for (CompiledPart part : orig.getLhs()) {
                copiedLhs.add(part.copyOf());
            }
            m_lhs = copiedLhs;

            m_operator = orig.getOperator();

            Collection<CompiledPart> copiedRhs = new ArrayList<CompiledPart>(
                    orig.getRhs().size());
            for (CompiledPart part : orig.getRhs()) {
                copiedRhs.add(part.copyOf());
            }
            m_rhs = copiedRhs;

            m_attrName = orig.getAttrName();
        }

        /**
         * Get the parts of the left hand side of the relation.
         * 
         * @return a Collection containing a representation of the
         *         left hand side of the relation.
         */
        protected Collection<? extends CompiledPart> getLhs() {
            return m_lhs;
        }

        /**
         * Get the parts of the right hand side of the relation.
         * 
         * @return a Collection containing a representation of the
         *         right hand side of the relation.
         */
        protected Collection<? extends CompiledPart> getRhs() {
            return m_rhs;
        }

        /**
         * Get the operator of the relation.
         * 
         * @return the non-null operator.
         */
        protected Constant getOperator() {
            return m_operator;
        }

        /**
         * Get the attribute name associated with this object.
         * 
         * @return the attribute name.
         */
        protected String getAttrName() {
            return m_attrName;
        }

        public CompiledPart copyOf() {
            return new MultiValuedRelation(this);
        }

        public String toString() {
            StringBuilder buf = new StringBuilder();
            for (CompiledPart part : getLhs()) {
                buf.append(part);
            }
            buf.append(getOperator());
            for (CompiledPart part : getRhs()) {
                buf.append(part);
            }

            return buf.toString();
        }

        public void append(StringBuilder buffer, SourceAttrValues sourceValues) {

            // The lookup uses the name of the last ValueReference found on the right side at
            // construction; if none was found, the name is null.
            Collection<? extends String> values = sourceValues
                    .getValues(getAttrName());

            // Only more than one value expands into an OR group. With zero or one value the
            // relation is written once as a scalar, and ValueReference then writes the single
            // value or the text "null".
            if (values.size() > 1) {
                // Treat each value in the set as a separate instance of 
                // the relation, OR-ed together. For example,
                // src.numbers = {"a", "b", "c"} compared against the
                // attribute "numbers" produces
                // "|(numbers=a)(numbers=b)(numbers=c)".

                SingleValueSource singleSrc = new SingleValueSource(values);
                buffer.append(VERTBAR);
                // Each pass takes one value from the source and writes one parenthesised copy of
                // the relation. For three values this produces "|" followed by three "(lhs op
                // value)" groups, with no enclosing parentheses.
                while (singleSrc.hasNext()) {
                    buffer.append(LPAREN);
                    for (CompiledPart part : getLhs()) {
                        part.append(buffer, singleSrc);
                    }
                    buffer.append(getOperator());
                    for (CompiledPart part : getRhs()) {
                        part.append(buffer, singleSrc);
                    }
                    buffer.append(RPAREN);
                    singleSrc.advance();
                }
            } else {
                // Treat the relation as a regular scalar relation
                for (CompiledPart part : getLhs()) {
                    part.append(buffer, sourceValues);
                }
                buffer.append(getOperator());
                for (CompiledPart part : getRhs()) {
                    part.append(buffer, sourceValues);
                }
            }
        }

        /**
         * An implementation of {@link SourceAttrValues SourceAttrValues} that
         * represents each of the values in the collection given at
         * construction, one at a time, via its
         * {@link SourceAttrValues#getValues(String) getValues} method. Calling
         * {@link #advance advance} causes the object to represent the next
         * value in the collection.
         * 
         * @see SourceAttrValues#getValues(String)
         */
        private static class SingleValueSource implements SourceAttrValues {

            /** The iterator over the collection of values. */
            private final Iterator<? extends String> m_it;

            /** The current collection being represented. */
            private Collection<? extends String> m_current;

            /**
             * Constructor.
             * 
             * @param values
             *            the non-null collection of values.
             */
            SingleValueSource(Iterable<? extends String> values) {
                m_it = values.iterator();
            }

            /**
             * True if this object has an attribute value that has not yet
             * been advanced over.
             * 
             * @return a {@code boolean}.
             */
            public boolean hasNext() {
                return m_it.hasNext();
            }

            /**
             * Advance this object to the next value this object is to
             * represent.
             */
            public void advance() {
                // Only clears the current value; the iterator moves on at the next getValues call,
                // so hasNext still reports on values not yet fetched.
                m_current = null;
            }

            /**
             * The value is fetched lazily on the first lookup after advance, so every
             * ValueReference on both sides of one relation instance sees the same single value;
             * the attribute name passed in is ignored. Calling it with no values left throws
             * NoSuchElementException.
             */
            public Collection<? extends String> getValues(String attrName) {
                if (m_current == null) {
                    if (hasNext()) {
                        m_current = Collections.singleton(m_it.next());
                    } else {
                        throw new NoSuchElementException();
                    }
                }

                return m_current;
            }
        }
    }
}

package internal.atlaslite.jcce.expressions.select.builder;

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

import java.util.Collection;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * An expression builder using the <a href="http://en.wikipedia.org/wiki/Shunting-yard_algorithm">Shunting-yard expression</a>algorithm.
 */
public class
    SelectExpressionBuilder<T extends SelectExpression>
{

    /**
     * Associativity of operators
     */
    private enum
        Associativity
    {
        /**
         * Left associative operator.
         */
        LEFT,

        /**
         * Right associative operator.
         */
        RIGHT;
    }

    /**
     * Precedence map for operators.  A lower value binds more tightly; the value is negated when read so that
     * higher precedence compares greater.
     */
    private static final Map<? extends Operator, ? extends Integer> PRECEDENCE =
        CollectionUtil.finalHashMap(CollectionUtil.<Operator, Integer>newEntry(Operator.NOT_NULL, 1),
                                    CollectionUtil.<Operator, Integer>newEntry(Operator.EQUAL, 2),
                                    CollectionUtil.<Operator, Integer>newEntry(Operator.LESS_THAN, 2),
                                    CollectionUtil.<Operator, Integer>newEntry(Operator.LESS_THAN_OR_EQUAL, 2),
                                    CollectionUtil.<Operator, Integer>newEntry(Operator.GREATER_THAN, 2),
                                    CollectionUtil.<Operator, Integer>newEntry(Operator.GREATER_THAN_OR_EQUAL, 2),
                                    CollectionUtil.<Operator, Integer>newEntry(Operator.PARTIAL_MATCH, 2),
                                    CollectionUtil.<Operator, Integer>newEntry(Operator.AND, 3),
                                    CollectionUtil.<Operator, Integer>newEntry(Operator.OR, 3),
                                    CollectionUtil.<Operator, Integer>newEntry(Operator.NOT, 3));

    /**
     * Associativity of operators.
     */
    private static final Map<? extends Operator, ? extends Associativity> ASSOCIATIVITY =
        CollectionUtil.finalHashMap(CollectionUtil.<Operator, Associativity>newEntry(Operator.AND, Associativity.LEFT),
                                    CollectionUtil.<Operator, Associativity>newEntry(Operator.OR, Associativity.LEFT),
                                    CollectionUtil.<Operator, Associativity>newEntry(Operator.NOT, Associativity.RIGHT),
                                    CollectionUtil.<Operator, Associativity>newEntry(Operator.EQUAL, Associativity.LEFT),
                                    CollectionUtil.<Operator, Associativity>newEntry(Operator.LESS_THAN,
                                                                                     Associativity.LEFT),
                                    CollectionUtil.<Operator, Associativity>newEntry(Operator.LESS_THAN_OR_EQUAL,
                                                                                     Associativity.LEFT),
                                    CollectionUtil.<Operator, Associativity>newEntry(Operator.GREATER_THAN,
                                                                                     Associativity.LEFT),
                                    CollectionUtil.<Operator, Associativity>newEntry(Operator.GREATER_THAN_OR_EQUAL,
                                                                                     Associativity.LEFT),
                                    CollectionUtil.<Operator, Associativity>newEntry(Operator.PARTIAL_MATCH,
                                                                                     Associativity.LEFT),
                                    CollectionUtil.<Operator, Associativity>newEntry(Operator.NOT_NULL,
                                                                                     Associativity.RIGHT));

    /**
     * The operand stack.
     */
    private final Deque<Operand> m_operands = new LinkedList<Operand>();

    /**
     * The token stack.
     */
    private final Deque<Token> m_tokens = new LinkedList<Token>();

    /**
     * The syntax mode.
     */
    private final SyntaxMode m_mode;

    /**
     * The operand validator.
     */
    private final OperandValidator m_operandValidator;

    /**
     * Factory method for a matching expression builder.
     * @return The matching expression builder.
     */
    public static final
    SelectExpressionBuilder<MatchingExpression>
        newMatchingInstance()
    {
        return new SelectExpressionBuilder<MatchingExpression>(SyntaxMode.MATCHING);
    }

    /**
     * Factory method for a general expression builder.
     * @return The general expression builder.
     */
    public static final
    SelectExpressionBuilder<SelectExpression>
        newGeneralInstance()
    {
        return new SelectExpressionBuilder<SelectExpression>(SyntaxMode.GENERAL);
    }

    /**
     * Private constructor.
     * @param a_mode The expression mode.
     */
    private
        SelectExpressionBuilder(SyntaxMode a_mode)
    {
        m_mode = a_mode;
        switch (getMode())
        {
            case MATCHING :
                m_operandValidator = new MatchingOperandValidator();
                break;

            case GENERAL :
                m_operandValidator = new GeneralOperandValidator();
                break;

            default :
                throw new IllegalStateException(a_mode + " not implemented.");
        }
        reset();
    }

    /**
     * The expression mode.
     * @return The expression mode.
     */
    public SyntaxMode
        getMode()
    {
        return m_mode;
    }

    /**
     * Gets the operand validator.
     * @return The operand validator.
     */
    protected OperandValidator
        getOperandValidator()
    {
        return m_operandValidator;
    }

    /**
     * Gets the token stack.
     * @return The token stack.
     */
    protected Deque<Token>
        getTokens()
    {
        return m_tokens;
    }

    /**
     * Gets the operand stack.
     * @return The operand stack.
     */
    protected Deque<Operand>
        getOperands()
    {
        return m_operands;
    }

    /**
     * Builds the expression from tokens and operands.
     * @return The built expression.
     * @throws ExpressionParseException If any errors occur while building the expression.
     */
    @SuppressWarnings("unchecked")
    public T
        toExpression()
        throws ExpressionParseException
    {
        // The token and operand stacks are copied, so building does not consume builder state;
        // toExpression can be called repeatedly, and toString relies on that.
        final Deque<Token> tokens = new LinkedList<Token>(getTokens());
        final Queue<Operand> postFix = new LinkedList<Operand>(getOperands());
        // Operators still on the token stack are moved to the end of the postfix queue, top first,
        // as the final step of the shunting-yard algorithm.
        while (!tokens.isEmpty())
        {
            final Token token = tokens.pop();
            // Only a parenthesis token can fail this test. A leftover LParenToken means an
            // unclosed "(". An RParenToken is left only by rparen when it found no matching "(".
            if (token.getType() != Token.Type.OPERATOR)
            {
                if (token instanceof LParenToken)
                {
                    throw new ExpressionParseException("Missing right parenthesis");
                }
                throw new ExpressionParseException("Missing left parenthesis");
            }
            // A misplaced operator is kept on the stack until here so that the error is reported
            // at build time, not when the operator is appended.
            if (token instanceof MisplacedOperatorToken)
            {
                throw new ExpressionParseException("Misplaced " + token);
            }
            postFix.add(operandFromToken((OperatorToken)token));
        }

        final Deque<Operand> expressions = new LinkedList<Operand>();
        OperatorOperand op = null;
        try
        {
            // The queue mixes operands and operators. Operators are OperatorOperand instances with
            // type EXPRESSION, and finished sub-expressions are pushed onto the expressions stack.
            while (!postFix.isEmpty())
            {
                Operand left = null;
                Operand right = postFix.remove();
                // The next item is an operator, so it applies to already built sub-expressions
                // taken from the expressions stack.
                if (right.getType() == Operand.Type.EXPRESSION)
                {
                    op = (OperatorOperand)right;
                    right = expressions.pop();
                    // For a binary operator, the first pop gives the newer sub-expression and the
                    // second pop gives the older one. After the swap, "right" holds the older one,
                    // and the switch passes it first, so source order is kept.
                    if (!op.isUnary())
                    {
                        final Operand transfer = right;
                        right = expressions.pop();
                        left = transfer;
                    }
                }
                else
                {
                    // The next item is a plain operand. Pattern "a b OP" takes the following item
                    // as the second operand, and the item after that must be the operator.
                    left = postFix.remove();
                    if (left.getType() == Operand.Type.EXPRESSION)
                    {
                        op = (OperatorOperand)left;
                        // A unary operator directly after an operand applies to that operand
                        // alone.
                        if (op.isUnary())
                        {
                            left = null;
                        }
                        else
                        {
                            // When a binary operator comes last in the queue, it combines the top
                            // built sub-expression, as first operand, with the current operand.
                            // For example, (x = 1) AND y leaves [y, AND] after the first
                            // expression is built.
                            if (postFix.isEmpty())
                            {
                                final Operand transfer = right;
                                right = expressions.pop();
                                left = transfer;
                            }
                            else
                            {
                                left = postFix.remove();
                            }
                        }
                    }
                    else
                    {
                        final Operand operator = postFix.remove();
                        if (operator.getType() != Operand.Type.EXPRESSION)
                        {
                            throw new ExpressionParseException("expected operator");
                        }
                        op = (OperatorOperand)operator;
                    }
                }

                final SelectExpressionImpl expression;
                // In every case below, "right" is the earlier operand in source order and "left"
                // is the later one. Each expression constructor receives them in that order.
                switch (op.getOperator())
                {
                    case NOT :
                    case NOT_NULL :
                        // NOT and NOT_NULL are the only unary operators, and they are validated
                        // and built the same way.
                        getOperandValidator().validateOperand(op.getOperator(), right);
                        expression = new UnaryExpression(op.getOperator(), right);
                        break;

                    case AND :
                        getOperandValidator().validateOperands(right, op.getOperator(), left);
                        expression = new AndExpression(right, left);
                        break;

                    case OR :
                        getOperandValidator().validateOperands(right, op.getOperator(), left);
                        expression = new OrExpression(right, left);
                        break;

                    case PARTIAL_MATCH :
                        getOperandValidator().validateOperands(right, op.getOperator(), left);
                        expression = handlePartialMatch(right, left);
                        break;

                    // Relational operators, including NOT EQUAL, which carries operator EQUAL and
                    // is detected in constructRelationalExpression.
                    default :
                        getOperandValidator().validateOperands(right, op.getOperator(), left);
                        expression = constructRelationalExpression(right, op, left);
                        break;
                }
                // Each built expression is pushed so that a later operator can consume it as an
                // operand.
                expressions.push(expression);
            }
        }
        catch (final NoSuchElementException e)
        {
            // A pop or remove ran out of items. The message names the last operator read, which
            // may not be the one being applied. With no operator read, the error falls through to
            // the checks below.
            if (op != null)
            {
                throw new ExpressionParseException(op + ": missing operand");
            }
        }

        // An empty builder, or input made only of parentheses, reaches here with nothing built.
        if (expressions.isEmpty())
        {
            throw new ExpressionParseException("no expression");
        }
        // More than one expression left means two complete sub-expressions with no operator
        // joining them.
        if (expressions.size() > 1)
        {
            throw new ExpressionParseException("expected operator");
        }
        // The unchecked cast depends on the factory method used; each mode's validator limits
        // which operand shapes can be built.
        return (T)expressions.pop();
    }

    /**
     * Reset the expression builder.
     */
    public void
        reset()
    {
        getTokens().clear();
        getOperands().clear();
    }

    /**
     * Appends an left parentheses to the token stack.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        lparen()
    {
        // A left parenthesis has precedence Integer.MIN_VALUE, so handleOperator never pops it. It
        // stays until a matching rparen removes it.
        getTokens().push(new LParenToken());
        return this;
    }

    /**
     * Appends a right parentheses which consumes tokens until a left parentheses is encountered.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        rparen()
    {
        try
        {
            // Operators above the nearest "(" are moved to the operand queue in stack order. The
            // "(" itself is discarded and is never added as an operand.
            for (Token token;;)
            {
                token = getTokens().pop();
                if (token.getType() == Token.Type.OPERATOR)
                {
                    getOperands().add(operandFromToken((OperatorToken)token));
                }
                if (token.getType() == Token.Type.LPAREN)
                {
                    break;
                }
            }
        }
        catch (final NoSuchElementException e)
        {
            // There was no matching "(". Operators popped before the stack emptied are already in
            // the operand queue. The marker RParenToken makes toExpression report a missing left
            // parenthesis.
            getTokens().push(new RParenToken());
        }
        return this;
    }

    /**
     * Appends an AND to the expression.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        and()
    {
        handleOperator(new BinaryOperatorToken(Operator.AND));
        return this;
    }

    /**
     * Appends an OR to the expression.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        or()
    {
        handleOperator(new BinaryOperatorToken(Operator.OR));
        return this;
    }

    /**
     * Appends NOT to the expression.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        not()
    {
        handleOperator(new UnaryOperatorToken(Operator.NOT));
        return this;
    }

    /**
     * Adds a sub-expression.
     * @param a_expression The sub-expression.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        expression(T a_expression)
    {
        // The given expression is re-emitted through the ExpressionParser factory into Part
        // objects. Those Part objects then call this builder's own methods, so the sub-expression
        // is rebuilt token by token.
        final ExpressionParser parser = new ExpressionParser();
        final Emitter emitter = new Emitter(new NullSourceAttrValues(), parser);
        try
        {
            // The re-emitted tokens are wrapped in parentheses so that the sub-expression binds as
            // one operand, whatever the surrounding operators' precedence.
            lparen();
            parser.castToPart(emitter.emit(a_expression)).emit();
            rparen();
        }
        catch (final ExpressionException e)
        {
            // The argument is an already built expression, so a parse failure here is treated as a
            // programming error, not as bad user input.
            throw new IllegalStateException("Unexpected error parsing sub-expression", e);
        }
        return this;
    }

    /**
     * Appends NOT NULL to the expression.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        notNull()
    {
        handleOperator(new UnaryOperatorToken(Operator.NOT_NULL));
        return this;
    }

    /**
     * Appends EQUAL to the expression.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        equal()
    {
        handleOperator(new BinaryOperatorToken(Operator.EQUAL));
        return this;
    }

    /**
     * Appends NOT EQUAL to the expression.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        notEqual()
    {
        // NOT EQUAL uses a dedicated token that carries operator EQUAL, so it has EQUAL's
        // precedence and associativity. It is expanded to NOT(EQUAL) only when the expression is
        // built.
        handleOperator(new NotEqualsToken());
        return this;
    }

    /**
     * Appends LIKE to the expression.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        like()
    {
        handleOperator(new BinaryOperatorToken(Operator.PARTIAL_MATCH));
        return this;
    }

    /**
     * Appends LESS THAN to the expression.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        lessThan()
    {
        handleOperator(new BinaryOperatorToken(Operator.LESS_THAN));
        return this;
    }

    /**
     * Appends LESS THAN OR EQUAL to the expression.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        lessThanOrEqual()
    {
        handleOperator(new BinaryOperatorToken(Operator.LESS_THAN_OR_EQUAL));
        return this;
    }

    /**
     * Appends GREATER THAN to the expression.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        greaterThan()
    {
        handleOperator(new BinaryOperatorToken(Operator.GREATER_THAN));
        return this;
    }

    /**
     * Appends GREATER THAN OR EQUAL to the expression.
     * @return The expression builder
     */
    public SelectExpressionBuilder<T>
        greaterThanOrEqual()
    {
        handleOperator(new BinaryOperatorToken(Operator.GREATER_THAN_OR_EQUAL));
        return this;
    }

    /**
     * Appends a literal string operand to the expression.
     * @param a_value The string.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        value(String a_value)
    {
        getOperands().add(new Constant(a_value));
        return this;
    }

    /**
     * Appends a literal character operand to the expression.
     * @param a_value The character
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        value(char a_value)
    {
        // A single char becomes a one-character string constant.
        getOperands().add(new Constant(new String(new char[] {a_value})));
        return this;
    }

    /**
     * Appends a literal boolean operand to the expression.
     * @param a_value The boolean.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        value(boolean a_value)
    {
        getOperands().add(new Constant(Boolean.toString(a_value)));
        return this;
    }

    /**
     * Appends a literal short operand to the expression.
     * @param a_value The short.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        value(short a_value)
    {
        // Primitive overloads box the value and delegate to value(Number), so every number is
        // stored as its toString form.
        return value(Short.valueOf(a_value));
    }

    /**
     * Appends a literal integer operand to the expression.
     * @param a_value The integer.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        value(int a_value)
    {
        return value(Integer.valueOf(a_value));
    }

    /**
     * Appends a literal long operand to the expression.
     * @param a_value The long.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        value(long a_value)
    {
        return value(Long.valueOf(a_value));
    }

    /**
     * Appends a literal float operand to the expression.
     * @param a_value The float.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        value(float a_value)
    {
        return value(Float.valueOf(a_value));
    }

    /**
     * Appends a literal double operand to the expression.
     * @param a_value The double.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        value(double a_value)
    {
        return value(Double.valueOf(a_value));
    }

    /**
     * Appends a literal number operand to the expression.
     * @param a_value The number.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        value(Number a_value)
    {
        // A null Number is stored as the constant "0", not rejected.
        getOperands().add(new Constant(a_value != null ? a_value.toString() : Integer.valueOf(0).toString()));
        return this;
    }

    /**
     * Appends a source attribute name operand to the expression.
     * @param a_attrName The source attribute name.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        source(String a_attrName)
    {
        getOperands().add(new SourceAttrName(a_attrName));
        return this;
    }

    /**
     * Appends a destination attribute name operand to the expression.
     * @param a_attrName The destination attribute name.
     * @return The expression builder.
     */
    public SelectExpressionBuilder<T>
        target(String a_attrName)
    {
        getOperands().add(new TargetAttrName(a_attrName));
        return this;
    }

    /**
     * Appends an operator to the expression.
     * @param a_token The operator.
     */
    @SuppressWarnings("synthetic-access")
    protected void
        handleOperator(OperatorToken a_token)
    {
        OperatorToken token;
        // Binary operators run the shunting-yard pop loop. Unary operators are prefix operators,
        // so they never pop anything and are only pushed.
        if (!a_token.isUnary())
        {
            // A binary operator with no operand before it is wrapped as misplaced. It still takes
            // part in precedence handling, and toExpression later rejects it.
            token = getOperands().peekLast() == null ? new MisplacedOperatorToken(a_token) : a_token;
            for (;;)
            {
                if (getTokens().isEmpty())
                {
                    break;
                }
                final Token topToken = getTokens().peek();
                // Precedence values are negated map values, so a larger number binds tighter. A
                // left-associative operator pops operators of equal or higher precedence. With AND
                // and OR both at -3, "a OR b AND c" pops OR when AND arrives, and groups as (a OR
                // b) AND c.
                if (token.getAssociativity() == Associativity.LEFT &&
                    token.getPrecedence() <= topToken.getPrecedence())
                {
                    final Token operator = getTokens().pop();
                    getOperands().add(operandFromToken((OperatorToken)operator));
                }
                else if (token.getAssociativity() == Associativity.RIGHT &&
                         token.getPrecedence() < topToken.getPrecedence())
                {
                    final Token operator = getTokens().pop();
                    getOperands().add(operandFromToken((OperatorToken)operator));
                }
                else
                {
                    break;
                }
            }
        }
        else
        {
            // peekLast reads the tail of the operand queue, which is the most recently appended
            // operand. The token stack is read at its head.
            final Operand operand = getOperands().peekLast();
            // A prefix operator right after a plain value or attribute, as in "x NOT", is
            // misplaced. It is allowed at the start, or after an operator operand.
            if ((operand != null) && (operand.getType() != Operand.Type.EXPRESSION))
            {
                token = new MisplacedOperatorToken(a_token);
            }
            else
            {
                token = a_token;
            }
        }
        // The token stack is pushed at its head, so peek and pop in the loop above see the most
        // recent operator.
        getTokens().push(token);
    }

    /**
     * Constructs a relational expression.
     * @param a_left The left operand.
     * @param a_operator The operator.
     * @param a_right The right operand.
     * @return The expression.
     */
    protected SelectExpressionImpl
        constructRelationalExpression(Operand a_left,
                                      OperatorOperand a_operator,
                                      Operand a_right)
    {
        // NOT EQUAL has no operator of its own. It is built as NOT wrapped around an EQUAL
        // relational expression.
        if (a_operator instanceof NotEqualsOperand)
        {
            return new UnaryExpression(Operator.NOT, new RelationalExpression(a_left, Operator.EQUAL, a_right));
        }
        return new RelationalExpression(a_left, a_operator.getOperator(), a_right);
    }

    /**
     * Constructs partial match expression.
     * @param a_left The left operand.
     * @param a_right The right operand.
     * @return The partial match expression.
     * @throws ExpressionParseException If invalid operands are encountered.
     * @see PartialMatchOperand#PartialMatchOperand(String).
     */
    protected RelationalExpression
        handlePartialMatch(Operand a_left, Operand a_right)
        throws ExpressionParseException
    {
        // The constant side is taken as the pattern. The validators have already required at least
        // one constant operand, so the cast on the other branch holds. If both sides are
        // constants, the left one is used.
        final boolean leftLiteral = (a_left.getType() == Operand.Type.CONSTANT);
        final Constant pattern;
        final String operandName;
        final Operand otherOperand;
        if (leftLiteral)
        {
            pattern = (Constant)a_left;
            operandName = "left";
            otherOperand = a_right;
        }
        else
        {
            pattern = (Constant)a_right;
            operandName = "right";
            otherOperand = a_left;
        }
        try
        {
            // The pattern string is parsed here. A parse failure is reported by side only, and the
            // original exception is not kept as the cause.
            final PartialMatchOperand operand = new PartialMatchOperand(pattern.getValue());

            // The pattern stays on the same side it was written on.
            if (leftLiteral)
            {
                return new RelationalExpression(operand, Operator.PARTIAL_MATCH, otherOperand);
            }
            return new RelationalExpression(otherOperand, Operator.PARTIAL_MATCH, operand);
        }
        catch (final ExpressionParseException e)
        {
            throw new ExpressionParseException(Operator.PARTIAL_MATCH + ": invalid " + operandName + " operand");
        }
    }

    /**
     * Creates an operand from an operator token.
     * @param a_token Token.
     * @return The operand.
     */
    private OperatorOperand
        operandFromToken(OperatorToken a_token)
    {
        // NOT EQUAL must keep its own operand class, because constructRelationalExpression tells
        // it apart from EQUAL by type.
        if (a_token instanceof NotEqualsToken)
        {
            return new NotEqualsOperand();
        }
        return new OperatorOperand(a_token);
    }

    @Override
    public String
        toString()
    {
        final StringBuilder buffer = new StringBuilder();
        StringUtil.toString(buffer, "Operands", StringUtil.toSingleString(getOperands()), 0);
        StringUtil.toString(buffer, "Tokens", StringUtil.toSingleString(getTokens()), 0);
        // The builder may be incomplete or invalid at any time. Any failure in toExpression is
        // ignored here, so toString always returns the two stack dumps.
        try
        {
            StringUtil.toString(buffer, "Expression", toExpression(), 0);
        }
        catch (final Throwable throwable)
        {
            // If there is no expression so be it.
        }
        return buffer.toString();
    }

    /**
     * An operand that wraps an operator.
     */
    private static class
        OperatorOperand
        extends Operand
    {

        /**
         * The operator token.
         */
        private final OperatorToken m_operatorToken;

        /**
         * Construct operator operand.
         * @param a_token The operator token.
         */
        OperatorOperand(OperatorToken a_token)
        {
            // Wraps an operator so that it can sit in the operand queue in postfix order. getType
            // returns EXPRESSION, which is how toExpression recognizes operators.
            m_operatorToken = a_token;
        }

        /**
         * Copy constructor.
         * @param a_original The original operator token.
         */
        OperatorOperand(OperatorOperand a_original)
        {
            // The wrapped token is copied through copyOf, so a copy of this operand does not share
            // its token.
            m_operatorToken = a_original.m_operatorToken.copyOf();
        }

        /**
         * Get the type of the operand.
         * @return The type.
         */
        @Override
        public Operand.Type
            getType()
        {
            return Operand.Type.EXPRESSION;
        }

        /**
         * Get the operator.
         * @return The operator.
         */
        public Operator
            getOperator()
        {
            return m_operatorToken.getOperator();
        }

        /**
         * Returns true if the operator is a unary operator.
         * @return TRUE if the operator is a unary operator.
         */
        public boolean
            isUnary()
        {
            return m_operatorToken.isUnary();
        }

        @Override
        public Operand
            copyOfOperand()
        {
            return new OperatorOperand(this);
        }

        @Override
        public String
            toString()
        {
            return getOperator().toString();
        }
    }

    /**
     * An operator operand that wraps a not equals token.
     */
    private static class
        NotEqualsOperand
        extends OperatorOperand
    {

        /**
         * Constructs a not equals operand.
         */
        NotEqualsOperand()
        {
            // Its token carries operator EQUAL, so getOperator reports EQUAL. Only the class and
            // toString mark it as NOT EQUAL.
            super(new NotEqualsToken());
        }

        @Override
        public String
            toString()
        {
            return "NOT EQUAL";
        }
    }

    /**
     * Common Token class for all stack tokens.
     */
    private abstract static class
        Token
    {
        /**
         * The token type.
         */
        private final Type m_type;

        /**
         * Token types.
         */
        enum Type
        {
            /**
             * Operator token.
             */
            OPERATOR,

            /**
             * Left parentheses.
             */
            LPAREN,

            /**
             * Right parentheses.
             */
            RPAREN;
        }

        /**
         * Token constructor.
         * @param a_type The type of token.
         */
        protected
            Token(Type a_type)
        {
            m_type = a_type;
        }

        /**
         * Gets the token type.
         * @return The token type.
         */
        public Type
            getType()
        {
            return m_type;
        }

        /**
         * Returns the precedence of the token.
         * @return The precedence.
         */
        protected abstract int
            getPrecedence();

        /**
         * Returns the associativity.
         * @return The associativity.
         */
        protected abstract Associativity
            getAssociativity();
    }

    /**
     * Operator token class.
     */
    private abstract static class
        OperatorToken
        extends Token
    {

        /**
         * The operator.
         */
        private final Operator m_operator;

        /**
         * Constructs an operator token.
         * @param a_operator The operator.
         */
        protected
            OperatorToken(Operator a_operator)
        {
            super(Type.OPERATOR);
            m_operator = a_operator;
        }

        /**
         * Copy constructor.
         * @param a_original The orignal operator token.
         */
        protected
            OperatorToken(OperatorToken a_original)
        {
            this(a_original.getOperator());
        }

        /**
         * Copies this token.
         * @return The token.
         */
        public abstract OperatorToken
            copyOf();

        /**
         * Returns the operator.
         * @return The operator.
         */
        public Operator
            getOperator()
        {
            return m_operator;
        }

        @Override
        protected int
            getPrecedence()
        {
            /*
             * Negated so that a lower map value yields a higher precedence.
             */
            return PRECEDENCE.get(getOperator()) * -1;
        }

        /**
         * Returns the associativity of the operator.
         * @return The associativity of the operator.
         */
        @Override
        protected Associativity
            getAssociativity()
        {
            // Every operator used by this builder has an entry in ASSOCIATIVITY.
            return ASSOCIATIVITY.get(getOperator());
        }

        /**
         * Returns true if the token represents a unary operator.
         * @return True if the token represents a unary operator.
         */
        public abstract boolean
            isUnary();

        @Override
        public String
            toString()
        {
            return getOperator().toString();
        }
    }

    /**
     * Represents a binary operator token.
     */
    private static class
        BinaryOperatorToken
        extends OperatorToken
    {

        /**
         * Constructs a binary operator token.
         * @param a_operator The operator.
         */
        BinaryOperatorToken(Operator a_operator)
        {
            super(a_operator);
        }

        /**
         * Copy constructor.
         * @param a_original The original binary operator token.
         */
        BinaryOperatorToken(BinaryOperatorToken a_original)
        {
            super(a_original);
        }

        @Override
        public boolean
            isUnary()
        {
            return false;
        }

        @Override
        public OperatorToken
            copyOf()
        {
            return new BinaryOperatorToken(this);
        }
    }

    /**
     * Represents a not equals operator token.
     */
    private static class
        NotEqualsToken
        extends BinaryOperatorToken
    {

        /**
         * NotEqualsToken constructor.
         */
        NotEqualsToken()
        {
            // Uses EQUAL so that precedence and associativity lookups find an entry.
            super(Operator.EQUAL);
        }

        /**
         * Copy constructor.
         * @param a_original The original not equals token.
         */
        NotEqualsToken(NotEqualsToken a_original)
        {
            super(a_original);
        }

        @Override
        public String
            toString()
        {
            return "NOT EQUAL";
        }

        @Override
        public OperatorToken
            copyOf()
        {
            return new NotEqualsToken(this);
        }
    }

    /**
     * Represents a unary operator token.
     */
    private static class
        UnaryOperatorToken
        extends OperatorToken
    {

        /**
         * Constructs a unary operator token.
         * @param a_operator The unary operator.
         */
        UnaryOperatorToken(Operator a_operator)
        {
            super(a_operator);
        }

        /**
         * Copy constructor.
         * @param a_original The original unary operator token.
         */
        UnaryOperatorToken(UnaryOperatorToken a_original)
        {
            super(a_original);
        }

        @Override
        public boolean
            isUnary()
        {
            return true;
        }

        @Override
        public OperatorToken
            copyOf()
        {
            return new UnaryOperatorToken(this);
        }
    }

    /**
     * Token that wraps an operator which has been placed incorrectly.
     */
    private static class
        MisplacedOperatorToken
        extends OperatorToken
    {

        /**
         * Holds the operator that was misplaced.
         */
        private final OperatorToken m_token;

        /**
         * Creates a misplaced operator wrapper.
         * @param a_token The operator wrapper.
         */
        MisplacedOperatorToken(OperatorToken a_token)
        {
            // The misplaced wrapper keeps the original operator, so it still carries its
            // precedence and associativity on the stack, and also keeps its unary or binary
            // status.
            super(a_token.getOperator());
            m_token = a_token;
        }

        /**
         * Constructor copy.
         * @param a_original The original misplaced token.
         */
        MisplacedOperatorToken(MisplacedOperatorToken a_original)
        {
            super(a_original);
            m_token = a_original.m_token.copyOf();
        }

        @Override
        public boolean
            isUnary()
        {
            return m_token.isUnary();
        }

        @Override
        public OperatorToken
            copyOf()
        {
            return new MisplacedOperatorToken(this);
        }
    }

    /**
     * Common parens token base class.
     */
    private abstract static class
        ParenToken
        extends Token
    {
        /**
         * Creates the parens token.
         * @param a_type The parens type.
         */
        ParenToken(Type a_type)
        {
            super(a_type);
        }

        @Override
        protected int
            getPrecedence()
        {
            // Integer.MIN_VALUE is lower than any negated operator precedence. No operator ever
            // pops a parenthesis, so the precedence loop in handleOperator stops at one.
            return Integer.MIN_VALUE;
        }

        @Override
        protected Associativity
            getAssociativity()
        {
            // Only needed to satisfy the abstract method; the value never decides whether a
            // parenthesis is popped.
            return Associativity.LEFT;
        }
    }

    /**
     * Token representing a left parens.
     */
    private static class
        LParenToken
        extends ParenToken
    {

        /**
         * Token representing a left parens.
         */
        LParenToken()
        {
            super(Type.LPAREN);
        }

        @Override
        public String
            toString()
        {
            return "(";
        }
    }

    /**
     * Token representing a right parens.
     */
    private static class
        RParenToken
        extends ParenToken
    {
        /**
         * Token representing a right parens.
         */
        RParenToken()
        {
            super(Type.RPAREN);
        }

        @Override
        public String
            toString()
        {
            return ")";
        }
    }

    /**
     * Target class for converting sub-expressions into expressions with known structure.
     */
    private class
        ExpressionParser
        implements ExpressionFactory
    {
        /**
         * Constructor.
         */
        @SuppressWarnings("synthetic-access")
        ExpressionParser()
        {
        }

        @SuppressWarnings({"cast", "unchecked"})
        @Override
        public Expression
            newLiteralOperand(String a_value)
            throws ExpressionException
        {
            // Each factory method returns a Part, which replays the matching builder call when
            // emitted.
            return new ConstantPart(a_value);
        }

        @SuppressWarnings({"cast", "unchecked"})
        @Override
        public Expression
            newSrcAttrOperand(String a_attrName, Collection<? extends String> a_valueSetIds)
            throws ExpressionException
        {
            // Value set ids are not kept; only the attribute name is replayed.
            return new SourceAttrPart(a_attrName);
        }

        @SuppressWarnings({"cast", "unchecked"})
        @Override
        public Expression
            newDestAttrOperand(String a_attrName)
            throws ExpressionException
        {
            return new TargetAttrPart(a_attrName);
        }

        @SuppressWarnings({"cast", "unchecked"})
        @Override
        public Expression
            newPartialMatchOperand(ParsedPartialMatchOperand a_operand)
            throws ExpressionException
        {
            // A parsed partial-match operand is replayed as a literal of its string form.
            // handlePartialMatch parses that literal again when the rebuilt expression is built.
            return newLiteralOperand(a_operand.toString());
        }

        @SuppressWarnings({"cast", "unchecked"})
        @Override
        public Expression
            newUnaryExpression(Operator a_operator, Expression a_operand)
            throws ExpressionException
        {
            return new UnaryExpPart(a_operator, castToPart(a_operand));
        }

        @SuppressWarnings({"cast", "unchecked"})
        @Override
        public Expression
            newBinaryExpression(Expression a_exp1, Operator a_operator, Expression a_exp2)
            throws ExpressionException
        {
            return new BinaryExpPart(castToPart(a_exp1), a_operator, castToPart(a_exp2));
        }

        /**
         * Insures that the expression casts to an {@link Part}.
         * @param a_expression The expression.
         * @return The parts expression.
         * @exception ClassCastException if the expression is not a part..
         */
        private Part
            castToPart(Expression a_expression)
        {
            // Every Expression produced through this factory is a Part, so the cast holds for
            // trees emitted through it.
            return (Part)a_expression;
        }

        /**
         * Common base class for sub-expressions broken into parts.
         */
        @SuppressWarnings("synthetic-access")
        abstract class
            Part
            implements Expression
        {

            /**
             * Method called by {@link SelectExpressionBuilder} to emit parts.
             */
            public abstract void
                emit();
        }

        /**
         * Represents a constant part of the expression.
         */
        class
            ConstantPart
            extends Part
        {

            /**
             * The value.
             */
            private final String m_value;

            /**
             * Constructs a constant part.
             * @param a_value The value.
             */
            ConstantPart(String a_value)
            {
                m_value = a_value;
            }

            @Override
            public void
                emit()
            {
                value(m_value);
            }
        }

        /**
         * Represents a target attribute part.
         */
        class
            TargetAttrPart
            extends Part
        {

            /**
             * The attribute name.
             */
            private final String m_attrName;

            /**
             * Constructs a target attribute part.
             * @param a_attrName The attribute name.
             */
            TargetAttrPart(String a_attrName)
            {
                m_attrName = a_attrName;
            }

            @Override
            public void
                emit()
            {
                target(m_attrName);
            }
        }

        /**
         * Represents a source attribute part.
         */
        class
            SourceAttrPart
            extends Part
        {

            /**
             * The attribute name.
             */
            private final String m_attrName;

            /**
             * Constructs a source attribute part.
             * @param a_attrName The attribute name.
             */
            SourceAttrPart(String a_attrName)
            {
                m_attrName = a_attrName;
            }

            @Override
            public void
                emit()
            {
                source(m_attrName);
            }
        }

        /**
         * Represents a unary expression part.
         */
        class
            UnaryExpPart
            extends Part
        {

            /**
             * The operator.
             */
            private final Operator m_operator;

            /**
             * The operand.
             */
            private final Part m_operand;

            /**
             * Constructs a unary expression.
             * @param a_operator The operator.
             * @param a_operand The operand.
             */
            UnaryExpPart(Operator a_operator, Part a_operand)
            {
                m_operator = a_operator;
                m_operand = a_operand;
            }

            @SuppressWarnings("synthetic-access")
            @Override
            public void
                emit()
            {
                // The operator is emitted before its operand, matching the prefix form that
                // handleOperator expects for unary operators.
                switch (m_operator)
                {
                    case NOT :
                        not();
                        break;

                    case NOT_NULL :
                        notNull();
                        break;

                    default :
                        break;
                }
                m_operand.emit();
            }
        }

        /**
         * Represents a binary expression part.
         */
        class
            BinaryExpPart
            extends Part
        {

            /**
             * The left hand side.
             */
            private final Part m_lhs;

            /**
             * The operator.
             */
            private final Operator m_operator;

            /**
             * The right hand side.
             */
            private final Part m_rhs;

            /**
             * Constructs a binary expression.
             * @param a_left The left hand side.
             * @param a_operator The operator.
             * @param a_right The right hand side.
             */
            BinaryExpPart(Part a_left, Operator a_operator, Part a_right)
            {
                m_lhs = a_left;
                m_operator = a_operator;
                m_rhs = a_right;
            }

            @SuppressWarnings("synthetic-access")
            @Override
            public void
                emit()
            {
                // Left operand, then operator, then right operand: infix order, which the
                // shunting-yard logic requires, in parentheses so the part keeps its grouping.
                lparen();
                m_lhs.emit();
                switch (m_operator)
                {
                    case AND :
                        and();
                        break;

                    case OR :
                        or();
                        break;

                    case PARTIAL_MATCH :
                        like();
                        break;

                    case EQUAL :
                        equal();
                        break;

                    case LESS_THAN :
                        lessThan();
                        break;

                    case LESS_THAN_OR_EQUAL :
                        lessThanOrEqual();
                        break;

                    case GREATER_THAN :
                        greaterThan();
                        break;

                    case GREATER_THAN_OR_EQUAL :
                        greaterThanOrEqual();
                        break;

                    // An operator with no case here emits nothing between the two sides.
                    default :
                        break;
                }
                m_rhs.emit();
                rparen();
            }
        }
    }

    /**
     * Base class for validating operands of expressions.
     */
    private abstract static class
        OperandValidator
    {

        /**
         * Validates a unary expression.
         * @param a_operator The operator.
         * @param a_operand The operand.
         * @exception ExpressionParseException if an invalid expression is detected.
         */
        public abstract void
            validateOperand(Operator a_operator, Operand a_operand)
            throws ExpressionParseException;

        /**
         * Validates a binary expression.
         * @param a_leftOperand The left operand.
         * @param a_operator The operator.
         * @param a_rightOperand The right operand.
         * @exception ExpressionParseException if an invalid expression is detected.
         */
        public abstract void
            validateOperands(Operand a_leftOperand, Operator a_operator, Operand a_rightOperand)
            throws ExpressionParseException;

        /**
         * Validates operation common between all operator modes. 
         * @param a_operator The operator.
         * @param a_operand The operand.
         * @return True if fully validated + false if additional mode specific validation required.
         * @exception ExpressionParseException if an invalid expression is detected.
         */
        protected boolean
            commonValidateOperand(Operator a_operator, Operand a_operand)
            throws ExpressionParseException
        {
            // NOT may only negate a built sub-expression, never a bare value or attribute.
            switch (a_operator)
            {
                case NOT :
                    if (a_operand.getType() != Operand.Type.EXPRESSION)
                    {
                        throw new ExpressionParseException(a_operator + ": invalid operand.");
                    }
                    return true;
                    
                default :
                    break;
            }
            return false;
        }

        /**
         * Validates operation common between all operator modes. 
         * @param a_leftOperand The left operand.
         * @param a_operator The operator.
         * @param a_rightOperand The right operand.
         * @return True if fully validated + false if additional mode specific validation required.
         * @exception ExpressionParseException if an invalid expression is detected.
         */
        @SuppressWarnings("boxing")
        protected boolean
            commonValidateOperands(Operand a_leftOperand, Operator a_operator, Operand a_rightOperand)
            throws ExpressionParseException
        {    
            switch (a_operator)
            {
                case AND :
                case OR :
                    // AND and OR need built sub-expressions on both sides.
                    if (a_leftOperand.getType() != Operand.Type.EXPRESSION)
                    {
                        throw new ExpressionParseException(a_operator + ": invalid left operand.");
                    }
                    if (a_rightOperand.getType() != Operand.Type.EXPRESSION)
                    {
                        throw new ExpressionParseException(a_operator + ": invalid right operand.");
                    }
                    return true;

                case PARTIAL_MATCH :
                    // At least one side of a partial match must be a constant pattern. After this
                    // check the case falls through to default, and false is returned so the mode
                    // validator still checks the other side.
                    if ((a_leftOperand.getType() != Operand.Type.CONSTANT)
                        && (a_rightOperand.getType() != Operand.Type.CONSTANT))
                    {
                        throw new ExpressionParseException(a_operator + ": missing pattern operand.");
                    }
                    
                default :
                    break;
            }
            return false;            
        }
    }

    /**
     * Validates operands for expressions in matching mode.
     */
    private static class
        MatchingOperandValidator
        extends OperandValidator
    {
        /**
         * Constructor.
         */
        private MatchingOperandValidator()
        {
            super();
        }

        @Override
        public void
            validateOperand(Operator a_operator, Operand a_operand)
            throws ExpressionParseException
        {
            if (!commonValidateOperand(a_operator, a_operand))
            {
                switch (a_operator)
                {
                    case NOT_NULL :
                        // In matching mode, NOT_NULL applies only to a target attribute.
                        if (a_operand.getType() != Operand.Type.TARGET_ATTR)
                        {
                            throw new ExpressionParseException(a_operator + ": invalid operand.");
                        }
                        break;

                    default :
                        throw new IllegalStateException(a_operator + " not implemented");
                }
            }
        }

        @Override
        public void
            validateOperands(Operand a_leftOperand, Operator a_operator, Operand a_rightOperand)
            throws ExpressionParseException
        {
            if (!commonValidateOperands(a_leftOperand, a_operator, a_rightOperand))
            {
                switch (a_operator)
                {
                    case PARTIAL_MATCH :
                    {
                        // The non-constant side of the partial match must be a target attribute.
                        // If both sides are constants, the right one is the side checked.
                        final Operand otherOperand =
                            (a_leftOperand.getType() == Operand.Type.CONSTANT) ? a_rightOperand : a_leftOperand;
                        if (otherOperand.getType() == Operand.Type.TARGET_ATTR)
                        {
                            break;
                        }
                        final String operandName = (otherOperand == a_leftOperand) ? "left" : "right";
                        throw new ExpressionParseException(a_operator + ": invalid " + operandName + " operand");
                    }

                    default :
                        // A relational comparison needs a target attribute on one side, with a
                        // constant or source attribute on the other, in either order.
                        switch (a_leftOperand.getType())
                        {

                            case TARGET_ATTR :
                                if ((a_rightOperand.getType() != Operand.Type.CONSTANT)
                                    && (a_rightOperand.getType() != Operand.Type.SOURCE_ATTR))
                                {
                                    throw new ExpressionParseException(a_operator + ": invalid right operand");
                                }
                                break;

                            case CONSTANT :
                            case SOURCE_ATTR :
                                if (a_rightOperand.getType() != Operand.Type.TARGET_ATTR)
                                {
                                    throw new ExpressionParseException(a_operator + ": invalid right operand");
                                }
                                break;

                            default :
                                throw new ExpressionParseException(a_operator + ": invalid left operand.");
                        }
                        break;
                }
            }
        }
    }

    /**
     * Validates operands for expressions in general mode.
     */
    private static class
        GeneralOperandValidator
        extends OperandValidator
    {
        /**
         * Constructor.
         */
        private GeneralOperandValidator()
        {
            super();
        }

        @Override
        public void
            validateOperand(Operator a_operator, Operand a_operand)
            throws ExpressionParseException
        {
            if (!commonValidateOperand(a_operator, a_operand))
            {
                switch (a_operator)
                {
                    case NOT_NULL :
                    {
                        // In general mode, NOT_NULL accepts either a source or a target attribute.
                        if ((a_operand.getType() != Operand.Type.TARGET_ATTR)
                            && (a_operand.getType() != Operand.Type.SOURCE_ATTR))
                        {
                            throw new ExpressionParseException(a_operator + ": invalid operand.");
                        }
                        break;
                    }

                    default :
                        throw new IllegalStateException(a_operator + " not implemented");
                }
            }
        }

        @Override
        public void
            validateOperands(Operand a_leftOperand, Operator a_operator, Operand a_rightOperand)
            throws ExpressionParseException
        {
            if (!commonValidateOperands(a_leftOperand, a_operator, a_rightOperand))
            {
                // Relational and partial-match operands must each be a plain value or attribute,
                // and they may not both be constants.
                if (isOperandError(a_leftOperand)
                    || isOperandError(a_rightOperand)
                    || ((a_leftOperand.getType() == Operand.Type.CONSTANT) && 
                        (a_rightOperand.getType() == Operand.Type.CONSTANT)))
                {
                    throw new ExpressionParseException(a_operator + ": invalid operand.");
                }
                if (a_operator == Operator.PARTIAL_MATCH)
                {
                    // The non-constant side of a partial match must be a source or target
                    // attribute.
                    final Operand otherOperand =
                        (a_leftOperand.getType() == Operand.Type.CONSTANT) ? a_rightOperand : a_leftOperand;
                    if ((otherOperand.getType() != Operand.Type.TARGET_ATTR) &&
                        (otherOperand.getType() != Operand.Type.SOURCE_ATTR))
                    {
                        final String operandName = (otherOperand == a_leftOperand) ? "left" : "right";
                        throw new ExpressionParseException(a_operator + ": invalid " + operandName + " operand");
                    }
                }
            }
        }

        /**
         * Tests whether an operand is an error operand.
         * @param a_operand The operand.
         * @return True if the operand is an error operand.
         */
        protected boolean
            isOperandError(Operand a_operand)
        {
            // Any operand type other than constant or attribute, including a built sub-expression,
            // counts as an error operand here.
            switch (a_operand.getType())
            {
                case CONSTANT:
                case SOURCE_ATTR:
                case TARGET_ATTR:
                    return false;
    
                default:
                    break;
            }
            return true;
        }
    }
}

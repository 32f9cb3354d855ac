/*
 * Converts between select expressions and mutable node trees, and checks and simplifies those
 * trees. toTree runs an Emitter whose factory callbacks go to ExpTreeFactory, which builds nodes
 * through this class's creation methods. fromTree first normalizes the tree and then has a
 * TreeParser replay it as calls on a SelectExpressionBuilder. The SyntaxMode fixed at construction
 * is shared by every stage: it decides which NOT_NULL and relational nodes survive normalization
 * and which builder the parser uses. Normalization edits logical nodes in place and may hand back
 * a different node or null, so callers must use its return value.
 */
package internal.atlaslite.jcce.expressions.select.tree;

import internal.atlaslite.jcce.collections.DeuceSet;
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
import internal.atlaslite.jcce.expressions.select.builder.SelectExpressionBuilder;
import internal.atlaslite.jcce.expressions.select.structure.SyntaxMode;
import internal.atlaslite.jcce.expressions.select.tree.ExpOperand.OperandType;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Creates expression trees from expressions and vice-versa. Also performs validation and normalization of the trees.
 */
public abstract class TreeFactory<T extends SelectExpression> {

  /**
   * new general instance
   */
  public static TreeFactory<SelectExpression> newGeneralInstance() {
    // In GENERAL mode, normalization keeps any NOT_NULL or comparison whose attribute operands are
    // valid, and TreeParser uses the general builder.
    return new TreeFactoryImpl<>(
      SyntaxMode.GENERAL);
  }

  /**
   * new matching instance
   */
  public static TreeFactory<MatchingExpression> newMatchingInstance() {
    // In MATCHING mode, normalization drops NOT_NULL nodes on anything but a target attribute, and
    // drops comparisons that do not pair the operand types normalizeRelational allows.
    return new TreeFactoryImpl<>(
      SyntaxMode.MATCHING);
  }


  /** Maps each comparison operator to its inverted form. */
  protected static final Map<?extends Operator, ?extends Operator> INVERT_COMPARISON;

  /**
   * static constructor
   */
  static {
    // Only these six operators have entries. EQUAL and PARTIAL_MATCH map to themselves, so
    // swapping sides keeps them as they are, while each ordering operator maps to its mirror, such
    // as LESS_THAN to GREATER_THAN.
    INVERT_COMPARISON = CollectionUtil.finalHashMap(
      CollectionUtil.newEntry(Operator.EQUAL, Operator.EQUAL),
      CollectionUtil.newEntry(Operator.PARTIAL_MATCH, Operator.PARTIAL_MATCH),
      CollectionUtil.newEntry(Operator.LESS_THAN, Operator.GREATER_THAN),
      CollectionUtil.newEntry(Operator.LESS_THAN_OR_EQUAL, Operator.GREATER_THAN_OR_EQUAL),
      CollectionUtil.newEntry(Operator.GREATER_THAN, Operator.LESS_THAN),
      CollectionUtil.newEntry(Operator.GREATER_THAN_OR_EQUAL, Operator.LESS_THAN_OR_EQUAL));
  }

  /** Syntax mode of this factory. */
  private final SyntaxMode m_mode;

  /**
   * Emit an {@link ExpNode} from a {@link SelectExpression}.
   */
  public abstract ExpNode toTree(T expression) throws ExpressionException;

  /**
   * Emit a {@link SelectExpression} from an {@link ExpNode}.
   */
  public abstract T fromTree(ExpNode node) throws ExpressionParseException;

  /**
   * Create a constant operand
   */
  public ExpConstantOperand newConstantOperand(final String value) {
    return new ConstantOperand(value);
  }

  /**
   * Create a source operand
   *
   */
  public ExpAttrOperand newSourceAttrOperand(final String attrName) {
    return newAttrOperand(OperandType.SOURCE, attrName);
  }

  /**
   * Create a target operand
   */
  public ExpAttrOperand newTargetAttrOperand(final String attrName) {
    return newAttrOperand(OperandType.TARGET, attrName);
  }

  /**
   * new attr operand
   */
  public ExpAttrOperand newAttrOperand(final OperandType type, final String attrName) {
    // A null or CONSTANT type is rejected and SOURCE or TARGET is accepted; the attribute name is
    // not checked here, only later by validateOperand.
    if ((null != type) && (OperandType.CONSTANT != type)) {
      return new AttrOperand(type, attrName);
    }

    throw new IllegalArgumentException("Invalid type for attribute operand.");
  }

  /**
   * new logical node
   */
  public ExpLogicalNode newLogicalNode(final Operator operator) {
    return newLogicalNode(operator, null);
  }

  /**
   * new logical node
   */
  public ExpLogicalNode newLogicalNode(final Operator operator, final Collection<? extends ExpNode> children) {
    if (null == operator) {
      throw new IllegalArgumentException("Operator may not be null.");
    } else
      switch (operator) {
        case AND:
        case OR:
          return new LogicalNode(operator, children);

        case NOT:
          // A null or empty collection passes this check and only more than one child is rejected;
          // the NotNode receives whatever CollectionUtil.getFirst returns.
          if (!CollectionUtil.isEmpty(children)) {
            if (children.size() > 1) {
              throw new IllegalArgumentException("a NOT node may have only a single child.");
            }
          }
          return new NotNode(CollectionUtil.getFirst(children));

        default:
          // Relational and unary operators reach this branch and are rejected; they have their own
          // creation methods.
          throw new IllegalArgumentException("Invalid operator for logical node: " + operator);
      }
  }

  /**
   * new relational node
   */
  public ExpRelationalNode newRelationalNode(final ExpOperand lhs, final Operator operator, final ExpOperand rhs) {
    // Only the operator is checked; null or invalid operands are accepted here and are caught
    // later by validateNode or normalizeRelational.
    if (null == operator) {
      throw new IllegalArgumentException("Operator may not be null.");
    }

    return new RelationalNode(lhs, operator, rhs);
  }

  /**
   * new unary operator node
   */
  public ExpUnaryOperandNode newUnaryOperandNode(final Operator operator, final ExpOperand operand) {
    if (null == operator) {
      throw new IllegalArgumentException("Operator may not be null.");
    } else
      switch (operator) {
        case NOT_NULL:
          if (null != operand) {
            // The cast assumes that every non-constant operand is an attribute operand, as
            // newAttrOperand produces for SOURCE and TARGET.
            if (OperandType.CONSTANT != operand.getType()) {
              return new NotNull((ExpAttrOperand) operand);
            }
            throw new IllegalArgumentException("Invalid operand type for operator " + operator + ": "
                + operand.getType());
          }
          throw new IllegalArgumentException("Operand may not be null.");

        default:
          throw new IllegalArgumentException("Invalid operator for unary operand node: " + operator);
      }
  }

  /**
   * validate node
   */
  public boolean validateNode(final ExpNode node) {
    // Recursive check that never changes the tree; a null node or a node without an operator is
    // invalid.
    if ((null != node) && (null != node.getOperator())) {
      switch (node.getOperator()) {
        case AND:
        case OR: {
          int count = 0;
          // Invalid children do not fail an AND or OR; they are simply not counted. For example,
          // AND(valid, invalid, valid) counts 2 and passes, while OR(valid, invalid) counts 1 and
          // fails.
          for (final ExpNode child : ((ExpLogicalNode) node).getChildren()) {
            if (validateNode(child)) {
              ++count;
            }
          }

          return 2 <= count;
        }

        case NOT:
          return validateNode(CollectionUtil.getFirst(((ExpLogicalNode) node).getChildren()));

        case NOT_NULL:
          return validateOperand(((NotNull) node).getOperand()) && OperandType.CONSTANT != ((NotNull) node).getOperand().getType();

        default:
          // A comparison needs two valid operands that are not both constants, so "x = 5" passes
          // and "3 = 5" fails.
          return validateOperand(((ExpRelationalNode) node).getLhs())
            && validateOperand(((ExpRelationalNode) node).getRhs())
            && ((OperandType.CONSTANT != ((ExpRelationalNode) node).getLhs().getType())
              || (OperandType.CONSTANT != ((ExpRelationalNode) node).getRhs().getType()));
      }
    }

    return false;
  }

  /**
   * validate operand
   */
  public boolean validateOperand(final ExpOperand operand) {
    // A null operand is invalid and a constant is always valid whatever its value; an attribute
    // operand needs a name that StringUtil.isDefined accepts.
    if (null == operand) {
      return false;
    }

    switch (operand.getType()) {
      case CONSTANT:
        return true;
      default:
        return StringUtil.isDefined(((ExpAttrOperand) operand).getAttrName());
    }
  }

  /**
   * normalize node
   */
  public ExpNode normalize(final ExpNode node) {
    // A null result means the node should be dropped. The result may be a different node than the
    // one given, and logical nodes are edited in place.
    if ((null != node) && (null != node.getOperator())) {
      switch (node.getOperator()) {
        case AND:
        case OR:
          return normalizeNaryLogical((ExpLogicalNode) node);
        case NOT:
          return normalizeUnaryLogical((ExpLogicalNode) node);
        case NOT_NULL:
          return normalizeNotNull((NotNull) node);
        default: // EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL, GREATER_THAN,
          // GREATER_THAN_OR_EQUAL, PARTIAL_MATCH
          return normalizeRelational((RelationalNode) node);
      }
    }

    return null;
  }

  /**
   * normalize not null
   */
  protected NotNull normalizeNotNull(final NotNull notNull) {
    // A null operand drops the node. Otherwise the node is kept as it is, never rebuilt, as long
    // as its operand fits the mode below.
    final ExpOperand operand = notNull.getOperand();

    if (null == operand) {
      return null;
    } else
      switch (getMode()) {
        case MATCHING:
          // Matching mode keeps only a valid target attribute; a source attribute such as
          // NOT_NULL(src.x) is dropped.
          if ((OperandType.TARGET != operand.getType()) || !validateOperand(operand)) {
            return null;
          }
          break;
        default:
          if ((OperandType.CONSTANT == operand.getType()) || !validateOperand(operand)) {
            return null;
          }
          break;
      }

    return notNull;
  }

  /**
   * normalize unary logical
   */
  protected ExpNode normalizeUnaryLogical(final ExpLogicalNode node) {
    // A NOT keeps its single child, so it is dropped when that child normalizes to null and
    // otherwise stays a NOT around the normalized child.
    final ExpNode first = CollectionUtil.getFirst(node.getChildren());
    final ExpNode result = normalize(first);

    if (null == result) {
      return null;
    } else if (result != first) {
      // The normalized child is swapped into the same NOT node, so the caller gets the original
      // node back.
      node.replaceChild(result, first);
    }

    return node;
  }

  /**
   * normalize n ary logical
   */
  protected ExpNode normalizeNaryLogical(final ExpLogicalNode node) {
    final Iterator<? extends ExpNode> iterator = node.getChildren().iterator();
    if (!iterator.hasNext()) {
      return null;
    }

    // The children are copied into a separate list so that the loop below can remove and replace
    // children on the node without changing the collection it iterates.
    final Collection<ExpNode> children = new ArrayList<>();
    while (iterator.hasNext()) {
      children.add(iterator.next());
    }

    if (children.size() == 1) {
      // A lone child takes the place of this node; the node itself is left unchanged and dropped
      // from the result.
      return normalize(CollectionUtil.getFirst(children));
    }

    // Each child is normalized once: dropped children are removed and rebuilt children are swapped
    // in, keeping the node's other children in place.
    for (final ExpNode child : children) {
      final ExpNode result = normalize(child);
      if (null == result) {
        node.removeChild(child);
      } else if (result != child) {
        node.replaceChild(result, child);
      }
    }

    // The node collapses after pruning. For example, OR(a, b) where b normalizes to null loses b
    // and returns a alone, while AND(a, b, c) with two survivors stays an AND.
    if (0 == node.getChildCount()) {
      return null;
    }

    if (1 == node.getChildCount()) {
      return CollectionUtil.getFirst(node.getChildren());
    }

    return node;
  }

  /**
   * normalize relational
   */
  protected ExpRelationalNode normalizeRelational(final ExpRelationalNode node) {
    ExpOperand lhs = node.getLhs();
    ExpOperand rhs = node.getRhs();

    // An operand that fails validateOperand drops the whole comparison, as does a pair of
    // constants such as "3 = 5".
    if (validateOperand(lhs) && validateOperand(rhs)) {
      if ((OperandType.CONSTANT == lhs.getType()) && (OperandType.CONSTANT == rhs.getType())) {
        return null;
      } else {
        Operator operator = node.getOperator();

        if (OperandType.CONSTANT == lhs.getType()) {
          // A constant on the left is swapped to the right so later checks can assume the left
          // side is an attribute; the operator is flipped to keep the comparison's meaning, e.g.
          // "5 < x" becomes "x > 5" through INVERT_COMPARISON.
          final ExpOperand temp = lhs;
          lhs = rhs;
          rhs = temp;

          operator = INVERT_COMPARISON.get(operator);
        }

        switch (getMode()) {
          case MATCHING:
            // After the swap the left side is never a constant, so this keeps only SOURCE op
            // TARGET, TARGET op SOURCE and TARGET op CONSTANT. For example, "5 = src.x" becomes
            // "src.x = 5" and is then dropped, as are same-type pairs such as "tgt.a = tgt.b".
            if (!((lhs.getType() != rhs.getType()) && ((OperandType.SOURCE != lhs.getType()) || (OperandType.TARGET == rhs.getType()))
              && ((OperandType.TARGET != lhs.getType()) || (OperandType.SOURCE == rhs.getType()) || (OperandType.CONSTANT == rhs.getType())))) {
              return null;
            }
            break;
          default: // General
            break;
        }

        // The left side differs from the node's own left operand only after a swap, so only a
        // swapped comparison is rebuilt with the inverted operator; any other comparison keeps its
        // original node.
        if (lhs != node.getLhs()) {
          return newRelationalNode(lhs, operator, rhs);
        }

        return node;
      }
    }

    return null;
  }

  /**
   * Constructor
   */
  protected TreeFactory(final SyntaxMode mode) {
    // The mode is fixed for the factory's lifetime; normalizeNotNull, normalizeRelational and
    // TreeParser all read it through getMode.
    m_mode = mode;
  }

  /**
   * Get matching/general mode
   */
  protected SyntaxMode getMode() {
    return m_mode;
  }

  /**
   * Tree factory implementation
   */
  private static class TreeFactoryImpl<T extends SelectExpression> extends TreeFactory<T> {

    /**
     * Constructor
     */
    TreeFactoryImpl(final SyntaxMode mode) {
      super(mode);
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override
    public ExpNode toTree(final T expression) throws ExpressionException {
      // ExpTreeFactory ignores source attribute values, so a NullSourceAttrValues instance is all
      // the Emitter needs; the Emitter calls that factory back for each operand and operator.
      final Emitter emitter = new Emitter(new NullSourceAttrValues(), new ExpTreeFactory());

      return (ExpNode) emitter.emit(expression);
    }

    /** {@inheritDoc} */
    @Override
    public T fromTree(final ExpNode node) throws ExpressionParseException {
      // Parsing walks the node returned by normalize. The original node was also changed in
      // place wherever normalize replaced or removed children.
      final ExpNode normalized = normalize(node);
      // When normalization removes everything, null is returned rather than an empty expression.
      if (null == normalized) {
        return null;
      }

      // A new parser is made for each call because it holds its own builder, which collects the
      // expression.
      return new TreeParser().parse(normalized);
    }
  }

  /**
   * Expression tree factory used for emitting a tree
   */
  protected class ExpTreeFactory implements ExpressionFactory {

    /** {@inheritDoc} */
    @Override
    public Expression newLiteralOperand(final String value) throws ExpressionException {
      return newConstantOperand(value);
    }

    /** {@inheritDoc} */
    @Override
    public Expression newSrcAttrOperand(final String attrName, final Collection<? extends String> values)
        throws ExpressionException {
      // The attribute values are ignored; only the name goes into the tree.
      return newSourceAttrOperand(attrName);
    }

    /** {@inheritDoc} */
    @Override
    public Expression newDestAttrOperand(final String attrName) throws ExpressionException {
      return newTargetAttrOperand(attrName);
    }

    /** {@inheritDoc} */
    @Override
    public Expression newPartialMatchOperand(final ParsedPartialMatchOperand operand) throws ExpressionException {
      // A partial-match operand becomes a constant holding its string form, so the tree keeps no
      // separate partial-match operand type.
      return newLiteralOperand(operand.toString());
    }

    /** {@inheritDoc} */
    @Override
    public Expression newUnaryExpression(final Operator operator, final Expression expression)
        throws ExpressionException {
      try {
        switch (operator) {
          case NOT:
            // NOT wraps its single operand as the only child; a non-node operand fails the cast
            // and is reported below.
            return newLogicalNode(operator, Collections.singleton((ExpNode) expression));

          case NOT_NULL:
            return newUnaryOperandNode(operator, (ExpAttrOperand) expression);

          default:
            throw new IllegalArgumentException("Not implemented: " + operator);
        }
      } catch (final ClassCastException ex) {
        // A wrong operand kind, such as a node where an attribute operand is needed, fails a cast
        // and is turned into an ExpressionException for the Emitter's caller.
        throw new ExpressionException("Invalid operand for " + operator, ex);
      }
    }

    /** {@inheritDoc} */
    @Override
    public Expression newBinaryExpression(final Expression lhs, final Operator operator, final Expression rhs)
        throws ExpressionException {
      try {
        switch (operator) {
          case AND:
          case OR:
            // The two operands are collected into a DeuceSet as the children of the new AND or OR
            // node.
            return newLogicalNode(operator, new DeuceSet((ExpNode) lhs, (ExpNode) rhs));

          default:
            // Every other operator becomes a relational node, so both sides must be operands; a
            // nested logical node fails the cast and is turned into an ExpressionException.
            return newRelationalNode(((ExpOperand) lhs), operator, ((ExpOperand) rhs));
        }
      } catch (final ClassCastException ex) {
        throw new ExpressionException("Invalid operand for " + operator, ex);
      }
    }
  }

  /**
   * Used to parse an expression tree
   */
  protected class TreeParser {

    /** Builder receiving the emitted expression. */
    private final SelectExpressionBuilder<T> m_builder;

    /**
     * Constructor
     */
    TreeParser() {
      // The builder follows the factory's mode; the unchecked cast matches the T chosen by
      // newGeneralInstance or newMatchingInstance.
      @SuppressWarnings("unchecked")
      final SelectExpressionBuilder<T> builder = (getMode() == SyntaxMode.GENERAL) ? ((SelectExpressionBuilder<T>) SelectExpressionBuilder
        .newGeneralInstance())
        : ((SelectExpressionBuilder<T>) SelectExpressionBuilder.newMatchingInstance());

      m_builder = builder;
    }

    /**
     * Parse a tree
     */
    T parse(final ExpNode node) throws ExpressionParseException {
      // emitNode feeds the builder tokens in reading order; toExpression then turns the collected
      // tokens into the expression.
      emitNode(node);

      return m_builder.toExpression();
    }

    /**
     * emit a node
     */
    protected void emitNode(final ExpNode node) {
      // A null node or a node without an operator emits nothing.
      if ((null != node) && (null != node.getOperator())) {
        switch (node.getOperator()) {
          case AND:
          case OR:
          case NOT:
            emitLogical((LogicalNode) node);
            break;
          case NOT_NULL:
            // NOT_NULL is written as a prefix, with the notNull token before its operand.
            m_builder.notNull();
            emitOperand(((NotNull) node).getOperand());
            break;
          case EQUAL:
          case LESS_THAN:
          case LESS_THAN_OR_EQUAL:
          case GREATER_THAN:
          case GREATER_THAN_OR_EQUAL:
          case PARTIAL_MATCH:
            // Comparisons are written infix: the left operand, then the operator token, then the
            // right operand, so "x < 5" gives source or target x, lessThan, value 5.
            emitOperand(((RelationalNode) node).getLhs());
            switch (node.getOperator()) {
              case EQUAL:
                m_builder.equal();
                break;
              case LESS_THAN:
                m_builder.lessThan();
                break;
              case LESS_THAN_OR_EQUAL:
                m_builder.lessThanOrEqual();
                break;
              case GREATER_THAN:
                m_builder.greaterThan();
                break;
              case GREATER_THAN_OR_EQUAL:
                m_builder.greaterThanOrEqual();
                break;
              case PARTIAL_MATCH:
                m_builder.like();
                break;
              default:
                break;
            }
            emitOperand(((RelationalNode) node).getRhs());
            break;
          default:
            throw new IllegalArgumentException("Not implemented: " + node.getOperator());
        }
      }
    }

    /**
     * emit an operand
     */
    protected void emitOperand(final ExpOperand operand) {
      // Each operand type is cast to the kind that carries its data; a type not listed emits
      // nothing.
      switch (operand.getType()) {
        case CONSTANT:
          m_builder.value(((ExpConstantOperand) operand).getValue());
          break;
        case SOURCE:
          m_builder.source(((ExpAttrOperand) operand).getAttrName());
          break;
        case TARGET:
          m_builder.target(((ExpAttrOperand) operand).getAttrName());
          break;
        default:
          break;
      }
    }

    /**
     * emit logical
     */
    protected void emitLogical(final LogicalNode node) {
      final Iterator<? extends ExpNode> iterator = node.getChildren().iterator();
      // A logical node with no children emits nothing, not even parentheses.
      if (!iterator.hasNext()) {
        return;
      }

      if (node.getOperator() == Operator.NOT) {
        // NOT is always written as not ( child ), so the negation covers exactly its one child.
        m_builder.not();
        m_builder.lparen();
        emitNode(iterator.next());
        m_builder.rparen();

        return;
      }

      // Every AND or OR is put in parentheses, so nesting stays the same whatever precedence the
      // builder applies. For example, OR(a, AND(b, c)) gives ( a or ( b and c ) ).
      m_builder.lparen();
      emitNode(iterator.next());
      while (iterator.hasNext()) {
        if (node.getOperator() == Operator.AND) {
          m_builder.and();
        } else {
          m_builder.or();
        }

        emitNode(iterator.next());
      }
      m_builder.rparen();
    }
  }
}

package internal.atlaslite.jcce.expressions.select.eval;

import internal.atlaslite.jcce.expressions.select.Operator;
import internal.atlaslite.jcce.expressions.select.ParsedPartialMatchOperand;
import internal.atlaslite.jcce.expressions.select.eval.convert.BigIntegerConverter;
import internal.atlaslite.jcce.expressions.select.eval.convert.NumberConverter;
import internal.atlaslite.jcce.expressions.select.structure.AndExpression;
import internal.atlaslite.jcce.expressions.select.structure.AttrName;
import internal.atlaslite.jcce.expressions.select.structure.BinaryExpression;
import internal.atlaslite.jcce.expressions.select.structure.Constant;
import internal.atlaslite.jcce.expressions.select.structure.Operand;
import internal.atlaslite.jcce.expressions.select.structure.OrExpression;
import internal.atlaslite.jcce.expressions.select.structure.PartialMatchOperand;
import internal.atlaslite.jcce.expressions.select.structure.RelationalExpression;
import internal.atlaslite.jcce.expressions.select.structure.SelectExpressionImpl;
import internal.atlaslite.jcce.expressions.select.structure.SourceAttrName;
import internal.atlaslite.jcce.expressions.select.structure.TargetAttrName;
import internal.atlaslite.jcce.expressions.select.structure.UnaryExpression;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Evaluates select expressions based on a set of parameter values.
 */
abstract class Evaluator {
    /**
     * This marker is the value a string placeholder source produces. PartialMatch recognises it by
     * equality to tell the placeholder side from the real value.
     */
    private static final String PLACEHOLDER_VALUE = "{$$placeholder$$}";
    
    /**
     * These shared converters are used only when the schema supplies no converter for the
     * attribute.
     */
    private static final ValueConverter<Long> BASIC_NUMBER_CONVERTER = new NumberConverter();
    private static final ValueConverter<BigInteger> BASIC_BIG_INTEGER_CONVERTER = new BigIntegerConverter();
    
    /**
     * Enumeration of the various types of values which can serve as the source of a value for a relational expression.
     * These types include: {@link #SOURCE_OBJECT}, {@link #TARGET_OBJECT}, and both constants and placeholders.
     */
    private enum ValueSourceType {
        /**
         * Placeholders also use CONSTANT, because neither they nor constants need an evaluation
         * object.
         */
        SOURCE_OBJECT, TARGET_OBJECT, CONSTANT
    }
    
    /** Comparator which does a standard string comparison. */
    protected static final Comparator<String> STRING_COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            return o1.compareTo(o2);
        }
    };
    
    /** Comparator which does a case-insensitive string comparison. */
    protected static final Comparator<String> CASE_IGNORE_STRING_COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            // Case-insensitive ordering is used by all string comparisons built through
            // RelationalEvaluator.construct.
            return o1.compareToIgnoreCase(o2);
        }
    };
    
    /** Comparator which compares Longs as numbers rather than strings. */
    protected static final Comparator<Long> NUMBER_COMPARATOR = new Comparator<Long>() {
        @Override
        public int compare(Long o1, Long o2) {
            return o1.compareTo(o2);
        }
    };
    
    /** Comparator which compares BigInteger values as numbers rather than strings. */
    protected static final Comparator<BigInteger> BIG_INTEGER_COMPARATOR = new Comparator<BigInteger>() {
        @Override
        public int compare(BigInteger o1, BigInteger o2) {
            return o1.compareTo(o2);
        }
    };
    
    /** Factory for constructing String value sources. */
    protected static final ValueSourceFactory<String> STRING_VALUE_SOURCE_FACTORY = new StringValueSourceFactory();
    
    /** Factory for constructing Long value sources. */
    protected static final ValueSourceFactory<Long> NUMBER_VALUE_SOURCE_FACTORY = new NumberValueSourceFactory();
    
    /** Factory for constructing BigInteger value sources. */
    protected static final ValueSourceFactory<BigInteger> BIG_INTEGER_VALUE_SOURCE_FACTORY = new BigIntegerValueSourceFactory();
    
    /** Evaluate the expression against the source and target objects. */
    public abstract boolean evaluate(ExpressionEvaluator data, EvaluationObject source, EvaluationObject target)
            throws ExpressionEvaluationException;
    
    /** Create a new evaluator for the specified expression. */
    public static Evaluator construct(SelectExpressionImpl expr, EvaluationSchema sourceSchema, EvaluationSchema targetSchema) {
        // Every case wraps its result in Root. Nested operands built through construct() are
        // wrapped as well, so a tree holds a Root at each subexpression.
        final Evaluator evaluator;
        switch (expr.getOperator()) {
        case AND:
            evaluator = new AndEvaluator((AndExpression) expr, sourceSchema, targetSchema);
            break;
        case OR:
            evaluator = new OrEvaluator((OrExpression) expr, sourceSchema, targetSchema);
            break;
        case NOT:
            evaluator = new NotEvaluator((UnaryExpression) expr, sourceSchema, targetSchema);
            break;
        case NOT_NULL:
            // NOT_NULL takes no schemas because it only reads the attribute as strings.
            evaluator = new NotNull((UnaryExpression) expr);
            break;
        case EQUAL:
        case LESS_THAN:
        case LESS_THAN_OR_EQUAL:
        case GREATER_THAN:
        case GREATER_THAN_OR_EQUAL:
        case PARTIAL_MATCH:
            // Only these six operators are relational. Any other operator reaches the default and
            // fails at construction, not at evaluation.
            evaluator = RelationalEvaluator.construct((RelationalExpression) expr, sourceSchema, targetSchema);
            break;
        default:
            throw new IllegalArgumentException("Not yet implemented: " + expr.getOperator());
        }
        return new Root(evaluator, expr);
    }
    
    /**
     * Root evaluator wrapping the expression hierarchy.
     */
    protected static class Root extends Evaluator {
        /** Root of the expression hierarchy. */
        private final Evaluator evaluator;
        
        /**
         * Construct a root evaluator.
         * @param root Root of the expression hierarchy.
         * @param expr Expression the hierarchy was built from.
         */
        Root(Evaluator root, SelectExpressionImpl expr) {
            // The expression is accepted but not kept. Evaluation depends only on the wrapped
            // hierarchy.
            this.evaluator = root;
        }
        
        @Override
        public boolean evaluate(ExpressionEvaluator data, EvaluationObject source, EvaluationObject target) throws ExpressionEvaluationException {
            return evaluator.evaluate(data, source, target);
        }
    }
    
    /**
     * Perform the evaluate base on the relational expression.
     * @param <T> The type of the value.
     */
    protected static abstract class RelationalEvaluator<T> extends Evaluator {
        
        /** Source of the lhs values. */
        private final ValueSource<T> m_lhs;
        
        /** Source of the rhs values. */
        private final ValueSource<T> m_rhs;
        
        /** Comparator for values. */
        private final Comparator<? super T> m_comparator;
        
        /**
         * Construct an evaluator of the specified type.
         * @param type Expected operator/type of the expression.
         * @param expr Expression to evaluate.
         * @param valueSourceFactory Factory for building value sources.
         * @param comparator Comparator for values.
         */
        protected RelationalEvaluator(Operator type, RelationalExpression expr, ValueSourceFactory<T> valueSourceFactory, Comparator<? super T> comparator) {
            // The guard ties each subclass to the single operator it implements. Building, for
            // example, LessThan from an EQUAL expression fails here instead of comparing with the
            // wrong relation.
            if (type != expr.getOperator())
                throw new IllegalArgumentException();
            m_comparator = comparator;
            // Value sources are built once from the operands, so the operand types must all be
            // handled by the factory switch below.
            m_lhs = getSource(expr.getLhs(), valueSourceFactory);
            m_rhs = getSource(expr.getRhs(), valueSourceFactory);
        }
        
        /** Get the source object for the specified operand. */
        private ValueSource<T> getSource(Operand operand, ValueSourceFactory<T> factory) {
            switch (operand.getType()) {
            case CONSTANT:
                // For NUMBER and BIG_INTEGER the constant text must already be in parseable form.
                // parseExpression rewrites it through getConstantValue before it reaches this
                // point.
                return factory.newConstantValueSource(((Constant) operand).getValue());
            case SOURCE_ATTR:
                return factory.newSourceAttrValueSource(((AttrName) operand).getName());
            case TARGET_ATTR:
                return factory.newTargetAttrValueSource(((AttrName) operand).getName());
            case PARTIAL_MATCH:
                // A partial-match operand becomes a placeholder source, not a constant.
                return factory.newPlaceholderValueSource();
            default:
                throw new IllegalArgumentException();
            }
        }
        
        /** Get the comparator for values. */
        protected Comparator<? super T> getComparator() {
            return m_comparator;
        }
        
        /** Compare the two values. */
        protected abstract boolean compare(T lhs, T rhs);
        
        /** Get the lhs value. */
        protected ValueSource<T> getLhs() {
            return m_lhs;
        }
        
        /** Get the rhs value. */
        protected ValueSource<T> getRhs() {
            return m_rhs;
        }
        
        /** Get the set of values for the specified value source. */
        protected Collection<? extends T> getValues(ValueSource<T> valueSource, EvaluationObject source, EvaluationObject target) throws MissingValueException {
            final Collection<? extends T> lhs;
            // Only the object matching the source's side is passed in. Constants and placeholders
            // are given null, so their getValue must not touch the object.
            switch (valueSource.getType()) {
            case SOURCE_OBJECT:
                lhs = valueSource.getValue(source);
                break;
            case TARGET_OBJECT:
                lhs = valueSource.getValue(target);
                break;
            case CONSTANT:
                lhs = valueSource.getValue(null);
                break;
            default:
                throw new IllegalStateException(valueSource.getType() + " not implemented.");
            }
            return lhs;
        }
        
        @Override
        public boolean evaluate(ExpressionEvaluator data, EvaluationObject source, EvaluationObject target) throws MissingValueException {
            
            // Get the values
            final Collection<? extends T> lhs = getValues(getLhs(), source, target);
            final Collection<? extends T> rhs = getValues(getRhs(), source, target);
            
            // If either side has no values, the result is false whatever the match method.
            // Placeholder sources other than the string one always return an empty list, so they
            // never match.
            if (!lhs.isEmpty() && !rhs.isEmpty()) {
                // Use the comparison to test everything
                if (data.getValueMethod() == ExpressionEvaluator.MultiValueMethod.MATCH_FIRST) {
                    final T lhsValue = lhs.iterator().next();
                    final T rhsValue = rhs.iterator().next();
                    return this.compare(lhsValue, rhsValue);
                } else if (data.getValueMethod() == ExpressionEvaluator.MultiValueMethod.MATCH_ALL) {
                    for (T lhsValue : lhs) {
                        boolean foundMatch = false;
                        for (T rhsValue : rhs) {
                            final boolean result = compare(lhsValue, rhsValue);
                            if (result) {
                                foundMatch = true;
                                break;
                            }
                        }
                        if (!foundMatch)
                            return false;
                    }
                    return true;
                } else if (data.getValueMethod() == ExpressionEvaluator.MultiValueMethod.MATCH_ANY) {
                    for (T lhsValue : lhs) {
                        for (T rhsValue : rhs) {
                            if (compare(lhsValue, rhsValue))
                                return true;
                        }
                    }
                    return false;
                } else if (data.getValueMethod() == ExpressionEvaluator.MultiValueMethod.MATCH_EXACT) {
                    if (lhs.size() != rhs.size())
                        return false;
                    final Iterator<? extends T> lhsIter = lhs.iterator();
                    final Iterator<? extends T> rhsIter = rhs.iterator();
                    while (lhsIter.hasNext() && rhsIter.hasNext()) {
                        if (!compare(lhsIter.next(), rhsIter.next()))
                            return false;
                    }
                    // After the equal-size check both iterators run out together, so this normally
                    // returns true. It still guards against collections whose iteration count
                    // differs from size().
                    return !(lhsIter.hasNext() || rhsIter.hasNext());
                }                
            }
            // This is also reached when the multi-value method is none of the four handled ones,
            // which yields false rather than an error.
            return false;
        }
        
        /**
         * Create a new relational evaluator for the specified type.
         * @param expr Expression to evaluate.
         * @return Evaluator for the specified expression.
         */
        public static Evaluator construct(RelationalExpression expr, EvaluationSchema sourceSchema, EvaluationSchema targetSchema) {
            
            final ParsedRelationalExpression parsed = parseExpression(expr, sourceSchema, targetSchema);
            
            // String comparisons built here always pass true, so they ignore case. Partial match
            // gets the same flag for its pattern.
            if (parsed.getType() == EvaluationSchema.ValueType.STRING) {
                switch (parsed.getExpr().getOperator()) {
                case EQUAL:
                    return new StringEqual(parsed.getExpr(), true);
                case LESS_THAN:       
                    return new StringLessThan(parsed.getExpr(), true);
                case LESS_THAN_OR_EQUAL:
                    return new StringLessThanOrEqual(parsed.getExpr(), true);
                case GREATER_THAN:
                    return new StringGreaterThan(parsed.getExpr(), true);
                case GREATER_THAN_OR_EQUAL:
                    return new StringGreaterThanOrEqual(parsed.getExpr(), true);
                case PARTIAL_MATCH:
                    return new PartialMatch(parsed.getExpr(), true);
                default:
                    throw new IllegalArgumentException();
                }
            } else if (parsed.getType() == EvaluationSchema.ValueType.NUMBER) {
                switch (parsed.getExpr().getOperator()) {
                case EQUAL:
                    return new NumberEqual(parsed.getExpr());
                case LESS_THAN:
                    return new NumberLessThan(parsed.getExpr());
                case LESS_THAN_OR_EQUAL:
                    return new NumberLessThanOrEqual(parsed.getExpr());
                case GREATER_THAN:
                    return new NumberGreaterThan(parsed.getExpr());
                case GREATER_THAN_OR_EQUAL:
                    return new NumberGreaterThanOrEqual(parsed.getExpr());
                default:
                    throw new IllegalArgumentException();
                }
            } else if (parsed.getType() == EvaluationSchema.ValueType.BIG_INTEGER) {
                switch (parsed.getExpr().getOperator()) {
                case EQUAL:
                    return new BigIntegerEqual(parsed.getExpr());
                case LESS_THAN:
                    return new BigIntegerLessThan(parsed.getExpr());
                case LESS_THAN_OR_EQUAL:
                    return new BigIntegerLessThanOrEqual(parsed.getExpr());
                case GREATER_THAN:
                    return new BigIntegerGreaterThan(parsed.getExpr());
                case GREATER_THAN_OR_EQUAL:
                    return new BigIntegerGreaterThanOrEqual(parsed.getExpr());
                default:
                    throw new IllegalArgumentException();
                }
            } else {
                throw new IllegalArgumentException("Not implemented: " + parsed.getType());
            }
        }
        
        /**
         * Relational expression along with the type of the expression.
         */
        private static class ParsedRelationalExpression {
            /** Type of the expression. */
            private final EvaluationSchema.ValueType m_type;
            
            /** Relational expression. */
            private final RelationalExpression m_expr;
            
            /**
             * Construct a parsed expression.
             * @param expr Expression to wrap.
             * @param type Expected type of the expression.
             */
            ParsedRelationalExpression(RelationalExpression expr, EvaluationSchema.ValueType type) {
                m_expr = expr;
                m_type = type;
            }
            
            /** Get the type of expression associated with this expression. */
            public EvaluationSchema.ValueType getType() {
                return m_type;
            }
            
            /** Get the associated expression. */
            public RelationalExpression getExpr() {
                return m_expr;
            }
        }
        
        /**
         * Parse the specified expression based on the schemas provided as arguments.
         * @param expr Expression to parse.
         * @param sourceSchema Schema to base configuration on.
         * @param targetSchema Another schema to base configuration on.
         * @return Parsed expression.
         */
        private static ParsedRelationalExpression parseExpression(RelationalExpression expr, EvaluationSchema sourceSchema, EvaluationSchema targetSchema) {
            
            // Categorize the expressions based on the schemas
            final ParsedRelationalExpression parsed;
            // Partial match is always evaluated as a string, whatever type the schemas give the
            // attribute.
            if (expr.getOperator() == Operator.PARTIAL_MATCH) {
                parsed = new ParsedRelationalExpression(expr, EvaluationSchema.ValueType.STRING);
            } else {
                Operand lhs = expr.getLhs();
                Operand rhs = expr.getRhs();
                final EvaluationSchema.ValueType lhsType;
                final EvaluationSchema.ValueType rhsType;
                
                // A constant is typed from the attribute it is compared with, so the constant side
                // is cast to AttrName. Two constants compared with each other fail here with a
                // ClassCastException.
                if (lhs.getType() == Operand.Type.CONSTANT) {
                    // Get the type of the rhs
                    rhsType = getValueType(rhs, sourceSchema, targetSchema); 
                    // A non-null result is the constant rewritten in the canonical text of the
                    // attribute's type. For example, a NUMBER converter returning 42 gives the
                    // constant "42", which the Long parse in NumberValueSourceFactory can read
                    // later.
                    final Operand newLhs = getConstantValue((Constant) lhs, rhsType, (AttrName) rhs, sourceSchema, targetSchema);
                    // A null result means the constant could not be converted. Leaving lhsType as
                    // STRING while the rhs keeps its numeric type makes the types differ, so the
                    // whole comparison falls through to a string comparison below.
                    if (newLhs == null) {
                        lhsType = EvaluationSchema.ValueType.STRING;
                    } else {
                        lhs = newLhs;
                        lhsType = rhsType;
                    }
                } else if (rhs.getType() == Operand.Type.CONSTANT) {
                    lhsType = getValueType(lhs, sourceSchema, targetSchema);
                    final Operand newRhs = getConstantValue((Constant) rhs, lhsType, (AttrName) lhs, sourceSchema, targetSchema);
                    if (newRhs == null) {
                        rhsType = EvaluationSchema.ValueType.STRING;
                    } else {
                        rhs = newRhs;
                        rhsType = lhsType;
                    }
                } else {
                    lhsType = getValueType(lhs, sourceSchema, targetSchema); 
                    rhsType = getValueType(rhs, sourceSchema, targetSchema); 
                }
                
                final EvaluationSchema.ValueType comparisonType;
                // This includes the case where both sides were STRING from the start. The rebuilt
                // expression carries any converted constant.
                if (lhsType == rhsType) {
                    comparisonType = lhsType;
                    // No type conversion necessary
                    final RelationalExpression result = new RelationalExpression(lhs, expr.getOperator(), rhs);
                    parsed = new ParsedRelationalExpression(result, comparisonType);
                } else if (lhsType == EvaluationSchema.ValueType.BIG_INTEGER && rhsType == EvaluationSchema.ValueType.NUMBER
                        || lhsType == EvaluationSchema.ValueType.NUMBER && rhsType == EvaluationSchema.ValueType.BIG_INTEGER) {
                    comparisonType = EvaluationSchema.ValueType.BIG_INTEGER;
                    // Allow BigInteger/Long comparisons
                    parsed = new ParsedRelationalExpression(expr, comparisonType);
                } else {
                    // Convert to string
                    parsed = new ParsedRelationalExpression(expr, EvaluationSchema.ValueType.STRING);
                }
            }
            return parsed;
        }
        
        /** Get the type for the specified operand based on the provided schemas. */
        private static EvaluationSchema.ValueType getValueType(Operand operand, EvaluationSchema sourceSchema, EvaluationSchema targetSchema) {
            // Only SourceAttrName and TargetAttrName consult a schema. Every other operand type
            // counts as STRING.
            if (operand instanceof SourceAttrName)
                return sourceSchema.getValueType(((AttrName) operand).getName());
            else if (operand instanceof TargetAttrName)
                return targetSchema.getValueType(((AttrName) operand).getName());
            else // Constant
                return EvaluationSchema.ValueType.STRING;
        }
        
        /** Get the constant based on the expected type of the expression. */
        private static Constant getConstantValue(Constant constant, EvaluationSchema.ValueType valueType, AttrName attrName, EvaluationSchema sourceSchema, EvaluationSchema targetSchema) {
            // The converter is chosen from the schema of the side the attribute belongs to. Any
            // operand type other than SOURCE_ATTR uses the target schema.
            final EvaluationSchema schema = attrName.getType() == Operand.Type.SOURCE_ATTR ? sourceSchema : targetSchema;
            final String value = constant.getValue();
            if (valueType == EvaluationSchema.ValueType.NUMBER) {
                // Load the converter
                final ValueConverter<Long> converter;
                
                final ValueConverter<Long> schemaConverter = schema.getNumberConverter(attrName.getName());
                // An attribute without its own converter falls back to the shared basic converter.
                if (schemaConverter == null)
                    converter = BASIC_NUMBER_CONVERTER;
                else
                    converter = schemaConverter;
                
                // Try to convert
                final Long numericValue = converter.convert(value);
                
                // On failure use a string constant
                if (numericValue != null)
                    return new Constant(numericValue.toString());
                else
                    return null;
            } else if (valueType == EvaluationSchema.ValueType.BIG_INTEGER) {
                // Load the converter
                final ValueConverter<BigInteger> converter;
                
                final ValueConverter<BigInteger> schemaConverter = schema.getBigIntegerConverter(attrName.getName());
                if (schemaConverter == null)
                    converter = BASIC_BIG_INTEGER_CONVERTER;
                else
                    converter = schemaConverter;
                
                // Try to convert
                final BigInteger bigIntegerValue = converter.convert(value);
                
                // On failure use a string constant
                if (bigIntegerValue != null)
                    return new Constant(bigIntegerValue.toString());
                else
                    return null;
            } else {
                // STRING and any other type keep the constant exactly as written.
                return constant;
            }
        }
    }
    
    /** Partial match evaluator. */
    protected static class PartialMatch extends RelationalEvaluator<String> {
        
        /** Pattern for the evaluation expression. */
        private final Pattern m_pattern;

        /**
         * Construct a partial match evalutor.
         * @param relationalExpression Expression to evaluate.
         * @param subStringPartialMatch Flag passed on when building the match pattern.
         */
        protected PartialMatch(RelationalExpression relationalExpression, boolean subStringPartialMatch) {
            // Partial match has no ordering, so no comparator is passed and getComparator()
            // returns null here. compare() below never calls it, but any shared code that does
            // would fail for this class.
            super(Operator.PARTIAL_MATCH, relationalExpression, STRING_VALUE_SOURCE_FACTORY, null);
            
            final ParsedPartialMatchOperand value;
            // The partial-match operand may be on either side. Whichever side is not the pattern
            // is the value being tested. The pattern side reads as the placeholder value at
            // evaluation time.
            if (relationalExpression.getLhs().getType() == Operand.Type.PARTIAL_MATCH)
                value = ((PartialMatchOperand) relationalExpression.getLhs()).getValue();
            else
                value = ((PartialMatchOperand) relationalExpression.getRhs()).getValue();
            
            // The pattern is built once at construction, so every evaluation reuses it and nothing
            // is compiled per call.
            m_pattern = value.toPattern(subStringPartialMatch);
        }
        @Override
        protected boolean compare(String lhs, String rhs) {
            final String value;
            // The placeholder side always yields PLACEHOLDER_VALUE, so the real value is whichever
            // argument is not that string. If both sides were the placeholder, the placeholder
            // text itself would be matched against the pattern.
            if (PLACEHOLDER_VALUE.equals(lhs)) {
                value = rhs;
            } else {
                value = lhs;
            }
            return m_pattern.matcher(value).matches();
        }
    }

    /**
     * Check if an object is equal to another object.
     * @param <T> The type of the object.
     */
    protected static abstract class Equal<T> extends RelationalEvaluator<T> {
        /**
         * Construct an equal evaluator.
         * @param expr Expression to evaluate.
         * @param valueSourceFactory Factory
         * @param comparator Comparator for the values.
         */
        protected Equal(RelationalExpression expr, ValueSourceFactory<T> valueSourceFactory, Comparator<? super T> comparator) {
            super(Operator.EQUAL, expr, valueSourceFactory, comparator);
        }
        @Override
        protected boolean compare(T lhs, T rhs) {
            // Equality is decided by the comparator returning 0, not by equals(). For strings
            // built with ignoreCase, "ABC" therefore equals "abc".
            return getComparator().compare(lhs, rhs) == 0;
        }
    }

    /**
     * Check if an object is less than another object.
     * @param <T> The type of the object.
     */
    protected static abstract class LessThan<T> extends RelationalEvaluator<T> {
        /**
         * Construct a less than evaluator.
         * @param expr Expression to evaluate.
         * @param valueSourceFactory Factory
         * @param comparator Comparator for the values.
         */
        protected LessThan(RelationalExpression expr, ValueSourceFactory<T> valueSourceFactory, Comparator<? super T> comparator) {
            super(Operator.LESS_THAN, expr, valueSourceFactory, comparator);
        }
        @Override
        protected boolean compare(T lhs, T rhs) {
            // Each relational subclass only maps the comparator's sign to its relation. Value
            // lookup and multi-value handling all stay in RelationalEvaluator.
            return this.getComparator().compare(lhs, rhs) < 0;
        }
    }

    /**
     * Check if an object is less than or equal to another object.
     * @param <T> The type of the object.
     */protected static abstract class LessThanOrEqual<T> extends RelationalEvaluator<T> {
        /**
         * Construct an less than or equal evaluator.
         * @param expr Expression to evaluate.
         * @param valueSourceFactory Factory
         * @param comparator Comparator for the values.
         */
        protected LessThanOrEqual(RelationalExpression expr, ValueSourceFactory<T> valueSourceFactory, Comparator<? super T> comparator) {
            super(Operator.LESS_THAN_OR_EQUAL, expr, valueSourceFactory, comparator);
        }
        @Override
        protected boolean compare(T lhs, T rhs) {
            return this.getComparator().compare(lhs, rhs) <= 0;
        }
    }

    /**
     * Check if an object is greater than another object.
     * @param <T> The type of the object.
     */protected static abstract class GreaterThan<T> extends RelationalEvaluator<T> {
        /**
         * Construct a greater than evaluator.
         * @param expr Expression to evaluate.
         * @param valueSourceFactory Factory
         * @param comparator Comparator for the values.
         */
        protected GreaterThan(RelationalExpression expr, ValueSourceFactory<T> valueSourceFactory, Comparator<? super T> comparator) {
            super(Operator.GREATER_THAN, expr, valueSourceFactory, comparator);
        }
        @Override
        protected boolean compare(T lhs, T rhs) {
            return this.getComparator().compare(lhs, rhs) > 0;
        }
    }

    /**
     * Check if an object is greater than or equal to another object.
     * @param <T> The type of the object.
     */
    protected static abstract class GreaterThanOrEqual<T> extends RelationalEvaluator<T> {
        /**
         * Construct a greater than or equal evaluator.
         * @param expr Expression to evaluate.
         * @param valueSourceFactory Factory
         * @param comparator Comparator for the values.
         */
        protected GreaterThanOrEqual(RelationalExpression expr, ValueSourceFactory<T> valueSourceFactory, Comparator<? super T> comparator) {
            super(Operator.GREATER_THAN_OR_EQUAL, expr, valueSourceFactory, comparator);
        }
        @Override
        protected boolean compare(T lhs, T rhs) {
            return this.getComparator().compare(lhs, rhs) >= 0;
        }
    }

    /** Performs a string-equality comparison. */
    protected static class StringEqual extends Equal<String> {
        /**
         * Construct a string equality comparator.
         * @param expr Expression to evaluate.
         * @param ignoreCase <code>true</code> if case should be ignored, <code>false</code> if a normal string comparison.
         */
        public StringEqual(RelationalExpression expr, boolean ignoreCase) {
            // The choice of comparator fixes whether string equality ignores case for the lifetime
            // of this evaluator.
            super(expr, STRING_VALUE_SOURCE_FACTORY, ignoreCase ? CASE_IGNORE_STRING_COMPARATOR : STRING_COMPARATOR);
        }
    }
    
    /** Performs a number-equality comparison. */
    protected static class NumberEqual extends Equal<Long> {
        /**
         * Construct a number equality comparator.
         * @param expr Expression to evaluate.
         */
        public NumberEqual(RelationalExpression expr) {
            super(expr, NUMBER_VALUE_SOURCE_FACTORY, NUMBER_COMPARATOR);
        }
    }
    
    /** Performs a big integer-equality comparison. */
    protected static class BigIntegerEqual extends Equal<BigInteger> {
        /**
         * Construct a number equality comparator.
         * @param expr Expression to evaluate.
         */
        public BigIntegerEqual(RelationalExpression expr) {
            super(expr, BIG_INTEGER_VALUE_SOURCE_FACTORY, BIG_INTEGER_COMPARATOR);
        }
    }
    
    /** Performs a string-less-than comparison. */
    protected static class StringLessThan extends LessThan<String> {
        /**
         * Construct a string less than comparator.
         * @param expr Expression to evaluate.
         * @param ignoreCase <code>true</code> if case should be ignored, <code>false</code> if a normal string comparison.
         */
        public StringLessThan(RelationalExpression expr, boolean ignoreCase) {
            super(expr, STRING_VALUE_SOURCE_FACTORY, ignoreCase ? CASE_IGNORE_STRING_COMPARATOR : STRING_COMPARATOR);
        }
    }
    
    /** Performs a number-less-than comparison. */
    protected static class NumberLessThan extends LessThan<Long> {
        /**
         * Construct a number less-than comparator.
         * @param expr Expression to evaluate.
         */
        public NumberLessThan(RelationalExpression expr) {
            super(expr, NUMBER_VALUE_SOURCE_FACTORY, NUMBER_COMPARATOR);
        }
    }
    
    /** Performs a big-integer-less-than comparison. */
    protected static class BigIntegerLessThan extends LessThan<BigInteger> {
        /**
         * Construct a number less-than comparator.
         * @param expr Expression to evaluate.
         */
        public BigIntegerLessThan(RelationalExpression expr) {
            super(expr, BIG_INTEGER_VALUE_SOURCE_FACTORY, BIG_INTEGER_COMPARATOR);
        }
    }
    
    /** Performs a string-less-than-or-equal comparison. */
    protected static class StringLessThanOrEqual extends LessThanOrEqual<String> {
        /**
         * Construct a string less than or equal comparator.
         * @param expr Expression to evaluate.
         * @param ignoreCase <code>true</code> if case should be ignored, <code>false</code> if a normal string comparison.
         */
        public StringLessThanOrEqual(RelationalExpression expr, boolean ignoreCase) {
            super(expr, STRING_VALUE_SOURCE_FACTORY, ignoreCase ? CASE_IGNORE_STRING_COMPARATOR : STRING_COMPARATOR);
        }
    }
    
    /** Performs a big-integer-less-than-or-equal comparison. */
    protected static class BigIntegerLessThanOrEqual extends LessThanOrEqual<BigInteger> {
        /**
         * Construct a big integer less than or equal comparator.
         * @param expr Expression to evaluate.
         */
        public BigIntegerLessThanOrEqual(RelationalExpression expr) {
            super(expr, BIG_INTEGER_VALUE_SOURCE_FACTORY, BIG_INTEGER_COMPARATOR);
        }
    }
    
    /** Performs a number-less-than-or-equal comparison. */
    protected static class NumberLessThanOrEqual extends LessThanOrEqual<Long> {
        /**
         * Construct a number less than or equal comparator.
         * @param expr Expression to evaluate.
         */
        public NumberLessThanOrEqual(RelationalExpression expr) {
            super(expr, NUMBER_VALUE_SOURCE_FACTORY, NUMBER_COMPARATOR);
        }
    }
    
    /** Performs a string-greater-than comparison. */
    protected static class StringGreaterThan extends GreaterThan<String> {
        /**
         * Construct a string greater than comparator.
         * @param expr Expression to evaluate.
         * @param ignoreCase <code>true</code> if case should be ignored, <code>false</code> if a normal string comparison.
         */
        public StringGreaterThan(RelationalExpression expr, boolean ignoreCase) {
            super(expr, STRING_VALUE_SOURCE_FACTORY, ignoreCase ? CASE_IGNORE_STRING_COMPARATOR : STRING_COMPARATOR);
        }
    }
    
    /** Performs a number-greater-than comparison. */
    protected static class NumberGreaterThan extends GreaterThan<Long> {
        /**
         * Construct a number greater-than comparator.
         * @param expr Expression to evaluate.
         */
        public NumberGreaterThan(RelationalExpression expr) {
            super(expr, NUMBER_VALUE_SOURCE_FACTORY, NUMBER_COMPARATOR);
        }
    }
    
    /** Performs a big-integer-greater-than comparison. */
    protected static class BigIntegerGreaterThan extends GreaterThan<BigInteger> {
        /**
         * Construct a big integer greater-than comparator.
         * @param expr Expression to evaluate.
         */
        public BigIntegerGreaterThan(RelationalExpression expr) {
            super(expr, BIG_INTEGER_VALUE_SOURCE_FACTORY, BIG_INTEGER_COMPARATOR);
        }
    }
    
    /** Performs a string-greater-than-or-equal comparison. */
    protected static class StringGreaterThanOrEqual extends GreaterThanOrEqual<String> {
        /**
         * Construct a string greater than or equal comparator.
         * @param expr Expression to evaluate.
         * @param ignoreCase <code>true</code> if case should be ignored, <code>false</code> if a normal string comparison.
         */
        public StringGreaterThanOrEqual(RelationalExpression expr, boolean ignoreCase) {
            super(expr, STRING_VALUE_SOURCE_FACTORY, ignoreCase ? CASE_IGNORE_STRING_COMPARATOR : STRING_COMPARATOR);
        }
    }
    
    /** Performs a number-greater-than-or-equal comparison. */
    protected static class NumberGreaterThanOrEqual extends GreaterThanOrEqual<Long> {
        /**
         * Construct a number greater than or equal comparator.
         * @param expr Expression to evaluate.
         */
        public NumberGreaterThanOrEqual(RelationalExpression expr) {
            super(expr, NUMBER_VALUE_SOURCE_FACTORY, NUMBER_COMPARATOR);
        }
    }
    
    /** Performs a big-integer-greater-than-or-equal comparison. */
    protected static class BigIntegerGreaterThanOrEqual extends GreaterThanOrEqual<BigInteger> {
        /**
         * Construct a big integer greater than or equal comparator.
         * @param expr Expression to evaluate.
         */
        public BigIntegerGreaterThanOrEqual(RelationalExpression expr) {
            super(expr, BIG_INTEGER_VALUE_SOURCE_FACTORY, BIG_INTEGER_COMPARATOR);
        }
    }

    /**
     * Basic framework for doing binary expression comparisons.
     */
    protected static abstract class BinaryLogicalEvaluator extends Evaluator {
        /** Lhs of the expression. */
        private final Evaluator lhs;

        /** Rhs of the expression. */
        private final Evaluator rhs;
        
        /**
         * Construct binary evaluator.
         * @param expr Binary expression whose operands are evaluated.
         * @param sourceSchema Schema of the source object.
         * @param targetSchema Schema of the target object.
         */
        protected BinaryLogicalEvaluator(BinaryExpression expr, EvaluationSchema sourceSchema, EvaluationSchema targetSchema) {
            // Each operand is a full select expression built recursively with the same schemas, so
            // deep trees recurse to the same depth.
            this.lhs = Evaluator.construct((SelectExpressionImpl) expr.getLhs(), sourceSchema, targetSchema);
            this.rhs = Evaluator.construct((SelectExpressionImpl) expr.getRhs(), sourceSchema, targetSchema);
        }

        /** Get the lhs evaluator. */
        public Evaluator getLhs() {
            return lhs;
        }

        /** Get the rhs evaluator. */
        public Evaluator getRhs() {
            return rhs;
        }
    }
    
    /**
     * Implements the not null operator. This equal to the source or target attribute
     * having a non-empty value.
     */
    protected static class NotNull extends Evaluator {
        /** Attribute name. */
        private final String attrName;
        
        /** Is a source or target object. */
        private final boolean isTarget;
        
        /**
         * Construct a target attribute null comparison.
         * @param unaryExpression Expression to compare.
         */
        public NotNull(UnaryExpression unaryExpression) {
            // Any operand that is not a TargetAttrName is read from the source object. The operand
            // must still be an AttrName, or the cast below fails.
            isTarget = unaryExpression.getOperand() instanceof TargetAttrName ? true : false;
            attrName = ((AttrName) unaryExpression.getOperand()).getName();
        }
        
        @Override
        public boolean evaluate(ExpressionEvaluator data, EvaluationObject source, EvaluationObject target) {
            // The string view of the attribute is used whatever type the schema declares. The
            // result is true only when that collection has at least one element. The
            // ExpressionEvaluator argument is not used.
            final Collection<? extends String> value = isTarget ? target.getStringValue(attrName) : source.getStringValue(attrName);
            return !CollectionUtil.isEmpty(value);
        }
    }
    
    /**
     * Negates another epxression.
     */
    protected static class NotEvaluator extends Evaluator {
        /** Operand of the expression. */
        private final Evaluator operand;
        
        /**
         * Construct a not expression evaluator.
         * @param unaryExpression Not expression to evaluate.
         * @param sourceSchema Schema of the source object.
         * @param targetSchema Schema of the target object.
         */
        public NotEvaluator(UnaryExpression unaryExpression, EvaluationSchema sourceSchema, EvaluationSchema targetSchema) {
            this.operand = Evaluator.construct((SelectExpressionImpl) unaryExpression.getOperand(), sourceSchema, targetSchema);
        }
        
        /** Get the operand. */
        protected Evaluator getOperand() {
            return operand;
        }
        
        @Override
        public boolean evaluate(ExpressionEvaluator data, EvaluationObject source, EvaluationObject target) throws ExpressionEvaluationException {
            // Exceptions from the operand are not caught, so a missing value surfaces as an
            // exception rather than a negated result.
            return !getOperand().evaluate(data, source, target);
        }
    }

    /**
     * Performs a logical AND between the evaluation of two expressions.
     */
    protected static class AndEvaluator extends BinaryLogicalEvaluator {

        /**
         * Construct an And evaluator.
         * @param expr Expression to evaluate.
         */
        public AndEvaluator(AndExpression expr, EvaluationSchema sourceSchema, EvaluationSchema targetSchema) {
            super(expr, sourceSchema, targetSchema);
        }

        @Override
        public boolean evaluate(ExpressionEvaluator data, EvaluationObject source, EvaluationObject target) throws ExpressionEvaluationException {
            // The rhs is evaluated only when the lhs is true, so an rhs exception cannot occur
            // when the lhs already decided false.
            return getLhs().evaluate(data, source, target) && getRhs().evaluate(data, source, target);
        }
    }
    
    /**
     * Performs a logical OR between the evaluation of two expressions.
     */
    protected static class OrEvaluator extends BinaryLogicalEvaluator {

        /**
         * Construct an Or evaluator.
         * @param expr Expression to evaluate.
         */
        public OrEvaluator(OrExpression expr, EvaluationSchema sourceSchema, EvaluationSchema targetSchema) {
            super(expr, sourceSchema, targetSchema);
        }

        @Override
        public boolean evaluate(ExpressionEvaluator data, EvaluationObject source, EvaluationObject target) throws ExpressionEvaluationException {
            // The rhs is evaluated only when the lhs is false.
            return getLhs().evaluate(data, source, target) || getRhs().evaluate(data, source, target);
        }
    }
    
    /**
     * Factory for generating a value source given the originating object.
     * @param <T> The value type.
     */
    protected static abstract class ValueSourceFactory<T> {
        /**
         * Create a new source attribute value source for the specified attribute name.
         * @param attrName Name of the attribute.
         * @return Value source for the attribute.
         */
        public abstract ValueSource<T> newSourceAttrValueSource(String attrName);
        
        /**
         * Create a new target attribute value source for the specified attribute name.
         * @param attrName Name of the attribute.
         * @return Value source for the attribute.
         */
        public abstract ValueSource<T> newTargetAttrValueSource(String attrName);
        
        /** Create a new source for the specified constant value. */
        public abstract ValueSource<T> newConstantValueSource(String constant);
        
        /** Create a new source for placeholder values -- values which placeholder for something which will be replaced later. */
        public abstract ValueSource<T> newPlaceholderValueSource();
    }
    
    /** Object to construct a string value source object. */
    protected static class StringValueSourceFactory extends ValueSourceFactory<String> {

        @Override
        public ValueSource<String> newSourceAttrValueSource(String attrName) {
            return new StringAttrValueSource(false, attrName);
        }

        @Override
        public ValueSource<String> newTargetAttrValueSource(String attrName) {
            return new StringAttrValueSource(true, attrName);
        }

        @Override
        public ValueSource<String> newConstantValueSource(String constant) {
            return new StringConstantValueSource(constant);
        }

        @Override
        public ValueSource<String> newPlaceholderValueSource() {
            return new StringPlaceholderValueSource();
        }
    }
    
    /** Object to construct a number value source object. */
    protected static class NumberValueSourceFactory extends ValueSourceFactory<Long> {
        @Override
        public ValueSource<Long> newSourceAttrValueSource(String attrName) {
            return new NumberAttrValueSource(false, attrName);
        }

        @Override
        public ValueSource<Long> newTargetAttrValueSource(String attrName) {
            return new NumberAttrValueSource(true, attrName);
        }

        @Override
        public ValueSource<Long> newConstantValueSource(String constant) {
            // Long.parseLong throws NumberFormatException on text that is not a plain long. This
            // is why parseExpression normalises constants before the NUMBER type is chosen.
            return new NumberConstantValueSource(Long.parseLong(constant));
        }

        @Override
        public ValueSource<Long> newPlaceholderValueSource() {
            return new NumberPlaceholderValueSource();
        }
    }
    
    /** Object to construct a big-integer value source object. */
    protected static class BigIntegerValueSourceFactory extends ValueSourceFactory<BigInteger> {
        @Override
        public ValueSource<BigInteger> newSourceAttrValueSource(String attrName) {
            return new BigIntegerAttrValueSource(false, attrName);
        }

        @Override
        public ValueSource<BigInteger> newTargetAttrValueSource(String attrName) {
            return new BigIntegerAttrValueSource(true, attrName);
        }

        @Override
        public ValueSource<BigInteger> newConstantValueSource(String constant) {
            // The BigInteger constructor likewise throws NumberFormatException on text that is not
            // a plain integer.
            return new BigIntegerConstantValueSource(new BigInteger(constant));
        }

        @Override
        public ValueSource<BigInteger> newPlaceholderValueSource() {
            return new BigIntegerPlaceholderValueSource();
        }
    }
    
    /**
     * Base class for a source for a value for an evaluation expression. 
     * @param <T> The value type.
     */
    protected abstract static class ValueSource<T> {
        /** Type of the source. */
        private final ValueSourceType m_type;
        
        /**
         * Construct a value source of the specified type.
         * @param type Type of the source.
         */
        protected ValueSource(ValueSourceType type) {
            m_type = type;
        }
        
        /**
         * Get the value associated with this source. 
         * @param evaluationObject Object to extract the value from.
         * @return Value.
         */
        public abstract Collection<? extends T> getValue(EvaluationObject evaluationObject) throws MissingValueException;
        
        /** Get the type for the value source. */
        public ValueSourceType getType() {
            return m_type;
        }
    }
    
    /**
     * Placeholder value -- a placeholder for a value which will be filled in later.
     * @param <T> The type of the value.
     */
    protected static abstract class PlaceholderValueSource<T> extends ValueSource<T> {
        /**
         * Construct a placeholder for a value which will be filled in later.
         */
        PlaceholderValueSource() {
            // Placeholders report CONSTANT so that getValues passes null instead of an evaluation
            // object.
            super(ValueSourceType.CONSTANT);
        }

        @Override
        public Collection<? extends T> getValue(EvaluationObject evaluationObject) {
            // The empty list makes any relational comparison involving a numeric placeholder
            // evaluate to false.
            return Collections.emptyList();
        }   
    }
    
    /**
     * Constant value -- the value for an expression which has be explicitely set.
     * @param <T> The type of the value.
     */
    protected static abstract class ConstantValueSource<T> extends ValueSource<T> {
        /** Value for the constant. */
        private final Collection<T> value;
        
        /**
         * Construct a constant value source for the specified value.
         * @param element The value of the element.
         */
        protected ConstantValueSource(T element) {
            super(ValueSourceType.CONSTANT);
            // The single-element list is created once, and the same collection is returned on
            // every evaluation.
            value = Collections.singletonList(element);
        }
        
        @Override
        public Collection<T> getValue(EvaluationObject evaluationObject) {
            // The same collection is shared across calls, so callers must not modify it.
            return value;
        }
    }
    
    /**
     * Attribute value -- the provider for an attribute value from of an evaluation object. 
     * @param <T> The type of the value.
     */
    protected static abstract class AttrValueSource<T> extends ValueSource<T> {
        /** Name of the attribute. */
        private final String attrName;
        
        /**
         * Construct a source attribute value source.
         * @param target Is the target attribute name? <code>true</code> if the target attribute name, <code>false</code> if the source.
         * @param attrName Name of the atteribute.
         */
        protected AttrValueSource(boolean target, String attrName) {
            // The flag decides which evaluation object getValues hands to this source.
            super(target ? ValueSourceType.TARGET_OBJECT : ValueSourceType.SOURCE_OBJECT);
            this.attrName = attrName;
        }
        
        /** Get the name of the attribute. */
        public String getAttrName() {
            return attrName;
        }
    }
    
    /**
     * Source for a string constant.
     */
    protected static class StringConstantValueSource extends ConstantValueSource<String> {
        /** Construct the value source for the specified constant. */
        StringConstantValueSource(String constant) {
            super(constant);
        }   
    }
    
    /**
     * Placeholder for a string value which will be filled in later.
     */
    protected static class StringPlaceholderValueSource extends PlaceholderValueSource<String> {
        @Override
        public Collection<? extends String> getValue(EvaluationObject evaluationObject) {
            // The string placeholder yields the marker value instead of an empty list. This lets
            // the relational loop reach PartialMatch.compare, which then tests the other side.
            return Collections.singleton(PLACEHOLDER_VALUE);
        }   
    }
    
    /**
     * Constant for a numeric value. 
     */
    protected static class NumberConstantValueSource extends ConstantValueSource<Long> {
        /** Construct the value source for the specified constant. */
        NumberConstantValueSource(Long constant) {
            super(constant);
        }   
    }
    
    /**
     * Placeholder for a numeric value which will be filled in later. 
     */
    protected static class NumberPlaceholderValueSource extends PlaceholderValueSource<Long> {
    }
    
    /**
     * Constant for a numeric value. 
     */
    protected static class BigIntegerConstantValueSource extends ConstantValueSource<BigInteger> {
        /** Construct the value source for the specified constant. */
        BigIntegerConstantValueSource(BigInteger constant) {
            super(constant);
        }   
    }
    
    /**
     * Placeholder for a numeric value which will be filled in later. 
     */
    protected static class BigIntegerPlaceholderValueSource extends PlaceholderValueSource<BigInteger> {
    }
    
    /** String attribute value source. */
    protected static class StringAttrValueSource extends AttrValueSource<String> {
        /**
         * Construct a string attribute value source.
         * @param target <code>true</code> if the target, <code>false</code> if the source.
         * @param attrName Name of the attribute.
         */
        StringAttrValueSource(boolean target, String attrName) {
            super(target, attrName);
        }

        @Override
        public Collection<? extends String> getValue(EvaluationObject evaluationObject) {
            // Unlike the numeric sources, an empty result is returned as is. The relational
            // evaluator then yields false instead of raising MissingValueException.
            return evaluationObject.getStringValue(getAttrName());
        }
    }
    
    /** Number attribute value source. */
    protected static class NumberAttrValueSource extends AttrValueSource<Long> {
        /**
         * Construct a number attribute value source.
         * @param target <code>true</code> if the target, <code>false</code> if the source.
         * @param attrName Name of the attribute.
         */
        NumberAttrValueSource(boolean target, String attrName) {
            super(target, attrName);
        }

        @Override
        public Collection<? extends Long> getValue(EvaluationObject evaluationObject) throws MissingValueException {
            final Collection<? extends Long> result;
            // Any failure while reading the attribute, including errors, is wrapped with the
            // attribute name as a MissingValueException.
            try {
                result = evaluationObject.getNumberValue(getAttrName());
            } catch (Throwable t) {
                throw new MissingValueException(getAttrName(), t);
            }
            // An attribute with no values is treated as missing and raises an exception instead of
            // evaluating to false.
            if (result.isEmpty())
                throw new MissingValueException(getAttrName());
            return result;
        }
    }
    
    /** BigInteger attribute value source. */
    protected static class BigIntegerAttrValueSource extends AttrValueSource<BigInteger> {
        /**
         * Construct a big-integer attribute value source.
         * @param target <code>true</code> if the target, <code>false</code> if the source.
         * @param attrName Name of the attribute.
         */
        BigIntegerAttrValueSource(boolean target, String attrName) {
            super(target, attrName);
        }

        @Override
        public Collection<? extends BigInteger> getValue(EvaluationObject evaluationObject) throws MissingValueException {
            final Collection<? extends BigInteger> result;
            // Same rule as the number source: any failure while reading is wrapped with the
            // attribute name.
            try {
                result = evaluationObject.getBigIntegerValue(getAttrName());
            } catch (Throwable t) {
                throw new MissingValueException(getAttrName(), t);
            }
            // An empty result is reported as a missing value, not as a false comparison.
            if (result.isEmpty())
                throw new MissingValueException(getAttrName());
            return result;
        }
    }
}

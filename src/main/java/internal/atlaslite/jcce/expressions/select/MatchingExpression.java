/*
 * Marker interface that adds no methods to SelectExpression.
 */
package internal.atlaslite.jcce.expressions.select;

public interface MatchingExpression extends SelectExpression {
}

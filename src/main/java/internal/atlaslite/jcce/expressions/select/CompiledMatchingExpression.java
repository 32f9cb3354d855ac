/*
 * Marker interface that adds no methods to MatchingExpression.
 */
package internal.atlaslite.jcce.expressions.select;

public interface CompiledMatchingExpression extends MatchingExpression {}

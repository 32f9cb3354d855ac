/*
 * Empty marker type for the objects an ExpressionFactory builds.
 */
package internal.atlaslite.jcce.expressions.select;

public interface Expression {
}

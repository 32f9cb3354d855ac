/*
 * Contract for a parsed select expression: it reports the source and target attribute names it
 * uses, grouped as collections, and copies itself.
 */
package internal.atlaslite.jcce.expressions.select;

import java.util.Collection;

public interface SelectExpression {
    Collection<? extends Collection<String>> getSourceAttributeNames();

    Collection<? extends Collection<String>> getTargetAttributeNames();

    SelectExpression copyOf();
}

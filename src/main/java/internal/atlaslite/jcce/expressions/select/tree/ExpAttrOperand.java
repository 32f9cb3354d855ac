/*
 * Operand that refers to an attribute by its name.
 */
package internal.atlaslite.jcce.expressions.select.tree;

public interface ExpAttrOperand extends ExpOperand
{
    public String getAttrName( );
}

/*
 * Operand that carries a literal value as a string.
 */
package internal.atlaslite.jcce.expressions.select.tree;

public interface ExpConstantOperand extends ExpOperand
{
    public String getValue( );
}

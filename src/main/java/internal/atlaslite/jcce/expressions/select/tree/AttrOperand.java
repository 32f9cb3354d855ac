/*
 * Operand that names an attribute; its OperandType is chosen by the caller and not checked here.
 */
package internal.atlaslite.jcce.expressions.select.tree;

class AttrOperand extends OperandBase implements ExpAttrOperand
{
    private final String m_attrName;

    AttrOperand( OperandType type, String attrName )
    {
        super( type );

        m_attrName = attrName;
    }

    @Override
    public String getAttrName( )
    {
        return m_attrName;
    }
}

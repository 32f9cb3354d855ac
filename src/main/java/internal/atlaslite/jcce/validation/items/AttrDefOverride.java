package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * Validation item wrapping an {@link AttrDefItem} that overrides another attribute definition.
 */
public class AttrDefOverride implements ValidationItem {
  /**
   * Constructor
   * 
   * @param override the {@link AttrDefItem} instance that is overriding; may not be {@code null}
   */
  public AttrDefOverride(AttrDefItem override) {
    m_override = override;
  }

  /**
   * Returns the {@link AttrDefItem}
   */
  public AttrDefItem getOverride() {
    return m_override;
  }

  @Override
  public int hashCode() {
    // Seeds the hash with 0 and the wrapped definition, matching equals, which compares only that
    // definition.
    return HashCodeUtil.hash(0, getOverride());
  }

  @Override
  public boolean equals(Object obj) {
    // Internal reference comparison okay
    if (this == obj)
      return true;

    if (obj instanceof AttrDefOverride)
      return ObjectUtil.areReferencesEqual(getOverride(), ((AttrDefOverride)obj).getOverride());
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public StringBuilder buildString(StringBuilder builder, int indent) {
    StringUtil.toStringSimpleClass(builder, this, indent);
    StringUtil.toString(builder, "Override", getOverride(), indent + 1);
    return builder;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String toString() {
    // Final so every subclass prints through buildString with indent 0.
    return buildString(new StringBuilder(), 0).toString();
  }

  private AttrDefItem m_override;
}

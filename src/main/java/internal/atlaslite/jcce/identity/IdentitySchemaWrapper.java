package internal.atlaslite.jcce.identity;

import internal.atlaslite.jcce.expressions.select.eval.EvaluationSchema;
import internal.atlaslite.jcce.expressions.select.eval.ValueConverter;

import java.math.BigInteger;
import java.util.Collection;

/**
 *  A simple implementation of {@link IdentitySchema} that delegates all
 *  calls to another {@code IdentitySchema} instance.
 *
 */
public abstract class IdentitySchemaWrapper implements IdentitySchema
{
  /**
   * Every method forwards to this delegate; a null delegate is not checked here and fails only on
   * the first call.
   */
  private final IdentitySchema m_delegate;

  /**
   * Subclasses override only the methods they need to change and inherit forwarding for the rest.
   */
  public IdentitySchemaWrapper(IdentitySchema delegate)
  {
    m_delegate = delegate;
  }

  /**
   * Get the delegate {@code IdentitySchema} instance.
   *
   * @return The delegate instance that the {@code IdentitySchema} methods
   *         delegate to.
   */
  protected IdentitySchema getDelegate()
  {
    return m_delegate;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EvaluationSchema.ValueType getValueType(String key)
  {
    return getDelegate().getValueType(key);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ValueConverter<Long> getNumberConverter(String key)
  {
    return getDelegate().getNumberConverter(key);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ValueConverter<BigInteger> getBigIntegerConverter(String key)
  {
    return getDelegate().getBigIntegerConverter(key);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IdentityDataClassifier getClassifier(String name)
  {
    return getDelegate().getClassifier(name);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Collection<? extends String> getAttributes(IdentityDataClassifier classifier)
  {
    return getDelegate().getAttributes(classifier);
  }
}

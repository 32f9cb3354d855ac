package internal.atlaslite.jcce.identity;

import internal.atlaslite.jcce.expressions.select.eval.EvaluationSchema;
import internal.atlaslite.jcce.expressions.select.eval.ValueConverter;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;

/**
 *  Implements {@link IdentitySchema} by providing a minimal implementation that
 *  doesn't throw exceptions.
 *
 */
public class NullIdentitySchema implements IdentitySchema
{
  /**
   * A shared stateless instance; callers must handle the null converters and classifiers it
   * returns.
   */
  public static final IdentitySchema INSTANCE = new NullIdentitySchema();

  /**
   * Always returns {@link EvaluationSchema.ValueType#STRING}.
   * {@inheritDoc}
   */
  @Override
  public EvaluationSchema.ValueType getValueType(String key)
  {
    return EvaluationSchema.ValueType.STRING;
  }

  /**
   * Always returns null.
   * {@inheritDoc}
   */
  @Override
  public ValueConverter<Long> getNumberConverter(String key)
  {
    return null;
  }

  /**
   * Always returns null.
   * {@inheritDoc}
   */
  @Override
  public ValueConverter<BigInteger> getBigIntegerConverter(String key)
  {
    return null;
  }

  /**
   * Always returns null.
   * {@inheritDoc}
   */
  @Override
  public IdentityDataClassifier getClassifier(String name)
  {
    return null;
  }

  /**
   * Always returns an empty list.
   * {@inheritDoc}
   */
  @Override
  public Collection<? extends String> getAttributes(IdentityDataClassifier classifier)
  {
    // An empty list is returned instead of null, so callers can iterate the result without
    // checking.
    return Collections.emptyList();
  }
}

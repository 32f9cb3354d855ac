package internal.atlaslite.jcce.identity;

import internal.atlaslite.jcce.exception.CoreExceptionWithOutcome;
import internal.atlaslite.jcce.expressions.select.eval.HasEvaluationSchema;

/**
 * Narrows getSchema so identity callers receive an IdentitySchema without a cast.
 */
public interface HasIdentitySchema extends HasEvaluationSchema
{
  /**
   *  NOTE: The return type of this method has been narrowed.
   *  {@inheritDoc}
   */
  @Override
  public abstract IdentitySchema getSchema()
  throws CoreExceptionWithOutcome;
}

package internal.atlaslite.jcce.identity;

import internal.atlaslite.jcce.expressions.select.eval.EvaluationSchema;

import java.util.Collection;

/**
 *  Extends {@link EvaluationSchema} for identity data.
 */
public interface IdentitySchema extends EvaluationSchema
{
  /**
   *  Get the data classifier for the identity attribute with the specified name.
   *
   *  <p>Only identity attributes should be classified.</p>
   *
   *  @param name The value to classify
   *  @return The classifier or null if the specified value does not (or cannot) be identified.
   */
  IdentityDataClassifier getClassifier(String name);

  /**
   *  Get a collection of the attribute names for all attributes with the specified {@code IdentityDataClassifier}.
   *
   *  @param classifier The {@code IdentityDataClassifier} for which attribute names are to be returned.
   *  @return The set of values as strings.
   */
  Collection<? extends String> getAttributes(IdentityDataClassifier classifier);
}

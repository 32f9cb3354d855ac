/*
 * Decides whether an algorithm name is acceptable, returning true or false.
 */
package internal.atlaslite.jcce.jose;

public interface JOSEAlgValidator {

  boolean validateAlgorithm(final String algName);
}

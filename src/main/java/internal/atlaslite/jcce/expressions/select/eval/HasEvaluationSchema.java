package internal.atlaslite.jcce.expressions.select.eval;

import internal.atlaslite.jcce.exception.CoreExceptionWithOutcome;

/**
 * An object that can supply the evaluation schema of its attributes.
 */
public interface HasEvaluationSchema {
    /**
     * Get the evaluation schema.
     *
     * @return The schema.
     * @throws CoreExceptionWithOutcome If the schema cannot be obtained.
     */
    EvaluationSchema getSchema() throws CoreExceptionWithOutcome;
}

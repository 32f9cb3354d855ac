package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.TernaryValue;

/**
 * The evaluation result from a rule.
 * 
 */
class RuleEvaluationResult
{
    /**
     * Whether the rule was satisfied, unsatisfied, or otherwise. UNDEFINED means a null value.
     */
    private TernaryValue evaluation = TernaryValue.UNDEFINED;

    /**
     * Shared constants; evaluations are compared by their value, not by instance.
     */
    public static final RuleEvaluationResult TRUE = new RuleEvaluationResult(TernaryValue.TRUE);

    public static final RuleEvaluationResult FALSE = new RuleEvaluationResult(TernaryValue.FALSE);

    /**
     * A null argument replaces the UNDEFINED default with null.
     */
    public RuleEvaluationResult(TernaryValue evaluation)
    {
        this.evaluation = evaluation;
    }

    /**
     * Whether the rule was satisfied, unsatisfied, or otherwise. UNDEFINED means a null value.
     * @return Whether the rule was satisfied, unsatisfied, or otherwise. UNDEFINED means a null value.
     */
    public TernaryValue getEvaluation()
    {
        return evaluation;
    }

}

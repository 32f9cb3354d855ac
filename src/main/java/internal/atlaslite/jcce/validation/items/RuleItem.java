package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

import java.util.Collection;

/**
 * Rule to enable attribute validation, like whether an attribute is not permitted when another attribute already exists.
 * 
 */
interface RuleItem extends ValidationItem
{
    /**
     * Validate the rule against the contained attributes.
     * @param baseInfo The proxy containing information about the element. Used to capture the base physical information, even if the element does not contain any physical information.
     * @param attrResults The collection of attribute nodes being validated. Should not contain any irrelevant data.
     * @param messages <b>Log</b>: Collection receiving any error messages.
     * @param attrErrorPrefix The string used as prefix for error messages
     * @return The evaluation state of the rule:<br>
     * <br>
     * <code>TRUE</code>: When the rule is satisfied.<br>
     * <br>
     * <code>FALSE</code>: When the rule is NOT satisfied.<br>
     * <br>
     * <code>UNDEFINED</code>: When it could not be determined whether the rule was satisfied.
     */
    public RuleEvaluationResult validate(final XMLBase baseInfo, final Collection<? extends ValidationResult> attrResults, final ValidationMessages messages, String attrErrorPrefix);

    /** Simplified error logging method for default.
     * @param baseInfo Base information of the element.
     * @param messages Collection receiving error messages.
     * @param errorMessage The error message.
     */
    default public void addError(final XMLBase baseInfo, final ValidationMessages messages, String errorMessage) { ValidationEngine.addError(baseInfo, messages, errorMessage); }
}

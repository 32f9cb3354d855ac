/*
 * Contract for objects that can be validated. It declares an item query that takes and returns a
 * ValidationItem collection, a validate step that writes into ValidationMessages, and a name.
 */
package internal.atlaslite.jcce.validation;

import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.util.Collection;

public interface HasValidation {
    public Collection<ValidationItem> getValidationItems(Collection<ValidationItem> result);

    public void validate(ValidationMessages messages);

    public String getValidationName();

}

/*
 * Pairs a field id string with what it resolves to: either one field, or the members of a group
 * together with that group. Each setResolved overload first clears both the group and the field
 * list, so no stale group survives beside a single field, and passing null returns the id to the
 * unresolved state. Equality and hashing rest on the id string alone, so two instances with the
 * same id are equal whatever they resolve to.
 */
package internal.atlaslite.jcce.logging.entry;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FieldResolvableId implements HasBuildString {

	private String m_strResolvableId;
	private IFieldGroup m_resolvedGroup;
	private List<IField> m_lResolvedFields;

	public FieldResolvableId(String fieldId) {

		m_strResolvableId = fieldId;
	}

	public FieldResolvableId(String fieldId, IField field) {

		this(fieldId);
		setResolved(field);
	}

	public FieldResolvableId(String fieldId, IFieldGroup fieldGroup) {

		this(fieldId);
		setResolved(fieldGroup);
	}

	public void setResolved(IField field) {

		m_resolvedGroup = null;
		m_lResolvedFields = null;

		if (null != field) {

			m_lResolvedFields = new ArrayList<>();
			m_lResolvedFields.add(field);
		}
	}

	public void setResolved(IFieldGroup fieldGroup) {

		m_resolvedGroup = null;
		m_lResolvedFields = null;

		if (null != fieldGroup) {

			m_lResolvedFields = new ArrayList<>();
			// Members are copied into a new list, so later changes to the group's own collection
			// do not show in getResolved.
			m_lResolvedFields.addAll(fieldGroup.getGroupMembers());
			m_resolvedGroup = fieldGroup;
		}
	}

	public String getResolvableId() {

		return m_strResolvableId;
	}

	public List<IField> getResolved() {

		return m_lResolvedFields;
	}

	public IFieldGroup getResolvedGroup() {

		return m_resolvedGroup;
	}

	public boolean isResolved() {

		// Resolution is judged by the field list alone; after setResolved(IField) the list holds
		// one field and getResolvedGroup stays null.
		return (null != m_lResolvedFields);
	}

	@Override
	public int hashCode() {

		return HashCodeUtil.hash(0, getResolvableId());
	}

	@Override
	public boolean equals(Object object) {

		// check for reference equality.
		if (this == object) {

			return true;
		}

		if (object instanceof FieldResolvableId) {

			FieldResolvableId that = (FieldResolvableId)object;

			// Check for field id equality.
			if (this.getResolvableId().equals(that.getResolvableId())) {

				return true;
			}
		}

		return false;
	}

	@Override
	public StringBuilder buildString(StringBuilder strbReturn, int nIndentLevel) {

		StringUtil.toStringSimpleClass(strbReturn, this, nIndentLevel);
		StringUtil.toString(strbReturn, "IField Id", getResolvableId(), nIndentLevel + 1);
		StringUtil.toString(strbReturn, "Is Resolved", isResolved(), nIndentLevel + 1);

		if (isResolved()) {

			if (null != getResolvedGroup()) {

				StringUtil.toString(strbReturn, "Resolved Group", getResolvedGroup().getClass().getSimpleName(), nIndentLevel + 1);
			}

			strbReturn.append(StringUtil.getSpaces(nIndentLevel + 1)).append("Resolved Fields:\n");

			for (IField field : getResolved()) {

				// Each field is listed by its READABLE identifier, two indent levels below the
				// header.
				StringUtil.toString(strbReturn, "Field", field.getIdentifier(FieldNameFormat.READABLE), nIndentLevel + 2);
			}
		}

		return strbReturn;
	}

	@Override
	public final String toString() {

		StringBuilder strbResult = new StringBuilder();
		buildString(strbResult, 0);
		return strbResult.toString();
	}
}

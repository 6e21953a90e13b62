/*
 * Holds a string property definition's maximum length on top of the shared property fields kept by
 * the parent class. The length is either passed in directly or derived from a connector definition
 * and a raw definition, with the connector's value preferred; the other constructors delegate to
 * the three-argument one.
 */
package com.ixrotia.contentmanagement.middleware;

import com.ixrotia.contentmanagement.StringPropertyDefinition;
import com.ixrotia.contentmanagement.connectors.ConnectorPropertyDefinition;
import com.ixrotia.contentmanagement.connectors.ConnectorStringPropertyDefinition;
import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattingContext;

/**
 * Represents a string property definition.
 */
public class CMMStringPropertyDefinition extends CMMPropertyDefinition implements
		StringPropertyDefinition {

	private int maxLength;

	public CMMStringPropertyDefinition(Integer uuid, String dotcomID,
			Class type, Formattable name, Formattable shortName,
			Formattable description, boolean searchable, boolean writable,
			int maxLength) {
		super(uuid, dotcomID, type, name, shortName, description,
				searchable, writable);
		this.maxLength = maxLength;
	}

	public CMMStringPropertyDefinition(Integer uuid,
			ConnectorPropertyDefinition conPropDef,
			RawPropertyDefinition rawProps) {
		super(uuid, conPropDef, rawProps);
		// With no connector definition the raw value is used as is, so rawProps must then be
		// non-null.
		if (conPropDef == null) {
			maxLength = rawProps.getMaxLength();
		} else if (rawProps == null) {
			// With no raw definition the fallback is 0, so a connector without a length yields 0.
			initMaxLength(conPropDef, 0);
		} else {
			initMaxLength(conPropDef, rawProps.getMaxLength());
		}
	}


	public CMMStringPropertyDefinition(Integer uuid,
			ConnectorPropertyDefinition conPropDef) {
		this(uuid, conPropDef, null);
	}

	public CMMStringPropertyDefinition(Integer uuid, RawPropertyDefinition rawProps) {
		this(uuid, null, rawProps);

	}

	/**
	 * Takes the connector's length only from a ConnectorStringPropertyDefinition with a non-null
	 * value; for example, connector 80 and raw 255 give 80, while a null connector length gives
	 * 255.
	 */
	private void initMaxLength(ConnectorPropertyDefinition conPropDef,
			int defaultMaxLength) {
		if (conPropDef instanceof ConnectorStringPropertyDefinition) {
			Integer tmpMaxLength = ((ConnectorStringPropertyDefinition) conPropDef).getMaxLength();
			if (tmpMaxLength != null) {
				maxLength = tmpMaxLength.intValue();
			} else {
				maxLength = defaultMaxLength;
			}
		} else {
			maxLength = defaultMaxLength;
		}
	}

	public int getMaxLength() {
		return maxLength;
	}

	public String toString() {
		// Lists the same fields as the parent's label, plus the maximum length; null names print
		// as null.
		return "CMMPropertyDefinition:\n- ID: " + id
				+ "\n" + "- Type: " + type + "\n" + "- Searchable: "
				+ searchable + "\n" + "- Writable: " + writable
				+ "\n" + "- Name: "
				+ (name != null ? name.format(FormattingContext.getDefaultFormattingContext()) : null)
				+ "\n" + "- Short Name: "
				+ (shortName != null ? shortName.format(FormattingContext.getDefaultFormattingContext()) : null)
				+ "\n" + "- Description: "
				+ (description != null ? description.format(FormattingContext.getDefaultFormattingContext())
						: null) + "\n" + "- Max Length: "
				+ maxLength + "\n";
	}
}

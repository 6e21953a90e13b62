package com.nortafen.shared.audit.message1_3;

/**
 * A coded value of an RFC 3881 message, written as an element named by its tag with the code,
 * display name, original text, code system and code system name as attributes (null ones left
 * out). Values are written as given: callers escape them for XML first.
 */
public class CodedValue {

	private String mTag;
	private String mCode;
	private String mDisplayName;
	private String mOriginalText;
	private String mCodeSystem;
	private String mCodeSystemName;

	public CodedValue(String tag, String code) {
		this(tag, code, null, null, null, null);
	}

	public CodedValue(String tag, String code, String displayName, String originalText,
			String codeSystem, String codeSystemName) {
		mTag = tag;
		mCode = code;
		mDisplayName = displayName;
		mOriginalText = originalText;
		mCodeSystem = codeSystem;
		mCodeSystemName = codeSystemName;
	}

	static void attribute(StringBuffer xml, String name, Object value) {
		if (value != null) {
			xml.append(' ').append(name).append("=\"").append(value).append('"');
		}
	}

	public String toXml() {
		StringBuffer xml = new StringBuffer("<").append(mTag);
		attribute(xml, "code", mCode);
		attribute(xml, "displayName", mDisplayName);
		attribute(xml, "originalText", mOriginalText);
		attribute(xml, "codeSystem", mCodeSystem);
		attribute(xml, "codeSystemName", mCodeSystemName);
		return xml.append("/>").toString();
	}

	public String toString() {
		return "[" + mTag + "=" + mCode + "," + mDisplayName + "," + mOriginalText + ","
			+ mCodeSystem + "," + mCodeSystemName + "]";
	}
}

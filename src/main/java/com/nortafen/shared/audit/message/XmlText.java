package com.nortafen.shared.audit.message;

/**
 * Writes the attributes of the audit message elements, escaped for XML; null values are left out.
 */
class XmlText {

	static void attribute(StringBuffer xml, String name, Object value) {
		if (value == null) {
			return;
		}
		xml.append(' ').append(name).append("=\"").append(escape(value.toString())).append('"');
	}

	static String escape(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}

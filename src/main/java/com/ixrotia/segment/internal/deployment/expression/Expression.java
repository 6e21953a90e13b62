/*
 * Holds an expression's identity, display text, pattern, grammar class, evaluator class and
 * configuration, set once by package-private constructors and read back through getters.
 * getEvaluator turns the stored evaluator class into a new Evaluator on each call. Equality and
 * hashing rest on the UID alone, so two instances with one UID act as one in sets and maps.
 */
package com.ixrotia.segment.internal.deployment.expression;

import java.util.HashMap;
import java.util.Map;

public class Expression implements com.ixrotia.uid.UniquelyIdentifiable {
	/**
	 * Holds the platform line separator from the system property, which need not be a carriage
	 * return plus line feed despite the name.
	 */
	private static final String CRLF = System.getProperty("line.separator");

	/**
	 * The key for the "pattern" property. This will be used to lookup the
	 * pattern string in the message bundle for a particular language.
	 */
	public static final String PATTERN_KEY = "pattern";

	private String UID;
	private String UIDType;
	private String title;
	private String description;
	private String pattern;
	private Class grammarType;
	private Class evaluatorImplType;
	private HashMap configuration;

	Expression(String UID, String UIDType, String title, String description, String pattern, Class grammarType, Class evaluatorImplType, HashMap configuration) {
		this.UID = UID;
		this.UIDType = UIDType;
		this.title = title;
		this.description = description;
		this.pattern = pattern;
		this.grammarType = grammarType;
		this.evaluatorImplType = evaluatorImplType;
		this.configuration = configuration;
	}

	/**
	 * Sets only the UID and UID type; the six other fields stay null.
	 */
	Expression(String UID, String UIDType) {
		this(UID, UIDType, null, null, null, null, null, null);
	}

	public String getUID() {
		return UID;
	}

	public String getUIDType() {
		return UIDType;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPattern() {
		return pattern;
	}

	public Class getGrammarType() {
		return grammarType;
	}

	public Class getEvaluatorImplType() {
		return evaluatorImplType;
	}

	/**
	 * Returns the stored map itself rather than a copy, so a caller's changes show up in this
	 * expression.
	 */
	Map getConfiguration() {
		return configuration;
	}

	public com.ixrotia.segment.internal.Evaluator getEvaluator() throws com.ixrotia.segment.internal.CannotFindResourceException {
		try {
			// Builds a fresh instance through the class's no-argument constructor on every call;
			// the cast throws ClassCastException if the class does not implement Evaluator.
			return (com.ixrotia.segment.internal.Evaluator) evaluatorImplType.newInstance();
		}
		catch (InstantiationException inex) {
			throw new com.ixrotia.segment.internal.CannotFindResourceException(inex);
		}
		catch (IllegalAccessException iaex) {
			throw new com.ixrotia.segment.internal.CannotFindResourceException(iaex);
		}
	}

	public boolean equals(Object another) {
		// Compares only the UID, so expressions with different titles or classes but one UID are
		// equal; any non-Expression argument gives false.
		return (another == null) ? false : ((another instanceof Expression) ? ((Expression) another).UID.equals(UID): false);
	}

	public int hashCode() {
		// Hashes the UID alone, keeping hashCode consistent with equals.
		return UID.hashCode();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("UID: ").append(new StringBuffer().append(UID).append(CRLF).toString());
		buf.append("UIDType: ").append(new StringBuffer().append(UIDType).append(CRLF).toString());
		buf.append("Title: ").append(new StringBuffer().append(title).append(CRLF).toString());
		buf.append("Description: ").append(new StringBuffer().append(description).append(CRLF).toString());
		buf.append("Pattern: ").append(new StringBuffer().append(pattern).append(CRLF).toString());
		// Prints the class name, or "null" when no class is set; the configuration map is never
		// included in the text.
		buf.append("GrammarType: ").append(new StringBuffer().append(grammarType == null ? null : grammarType.getName()).append(CRLF).toString());
		buf.append("EvaluatorType: ").append(new StringBuffer().append(evaluatorImplType == null ? null : evaluatorImplType.getName()).append(CRLF).toString());
		return buf.toString();
	}

}

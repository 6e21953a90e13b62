/*
 * Turns the Writer-based format, which subclasses supply, into a String-returning variant by
 * formatting into an in-memory buffer.
 */
package com.ixrotia.i18n.format;

import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public abstract class AbstractFormattable implements Formattable {
	static Class abstractFormattableClass;
	/**
	 * The class object is looked up by name once and kept in the static field; if the lookup
	 * fails, classForName throws NoClassDefFoundError.
	 */
	private static final LogWrapper LOG = new LogWrapper(abstractFormattableClass == null ? (abstractFormattableClass = classForName("com.ixrotia.i18n.format.AbstractFormattable")) : abstractFormattableClass, "com.ixrotia.i18n.format");
	private static final long serialVersionUID = 1L;

	protected AbstractFormattable() {
	}

	public abstract void format(Writer out, FormattingContext formattingContext) throws IOException;

	/**
	 * An IOException is logged rather than rethrown, and whatever was written before it is still
	 * returned.
	 */
	public String format(FormattingContext formattingContext) {
		StringWriter writer = new StringWriter(64);
		try {
			format(writer, formattingContext);
		} catch (IOException ioe) {
			LOG.error("[AbstractFormattable].[format] Unexpected IO Exception during formatting.", ioe);
		}
		return writer.toString();
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}

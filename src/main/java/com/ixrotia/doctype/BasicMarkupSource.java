package com.ixrotia.doctype;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

/**
 * A basic markup source implementation that makes no effort to do anything interesting,
 * this implementation makes no changes to incoming text.
 * 
 */
public class BasicMarkupSource implements MarkupSource {

	/**
	 * @param outerLocale Not used. Always returns null.
	 * @param innerLocale Not used. Always returns null.
	 */
	public String getPreLocaleChangeText(Locale outerLocale, Locale innerLocale)
	{
		return null;
	}
	
	/**
	 * @param outerLocale Not used. Always returns null.
	 * @param innerLocale Not used. Always returns null.
	 */
	public String getPostLocaleChangeText(Locale outerLocale, Locale innerLocale)
	{
		return null;
	}
	
	/**
	 * @param style Not used. Always returns null.
	 */
	public String getPreStyleText(String style) {
		return null;
	}
	
	/**
	 * @param style only the MarkupSource.STYLE_NEWLINE style is supported, which returns the value of the System.getProperty("line.separator") call
	 */
	public String getPostStyleText(String style) {
		// Only STYLE_NEWLINE yields text. Every other style, including null, gets null, meaning no
		// markup is added.
		if (STYLE_NEWLINE.equals(style))
		{
			// This is the platform line separator, not a markup tag, so output from this source
			// stays plain text.
			return System.getProperty("line.separator");
		}
		return null;
	}
	
	/**
	 * Doesn't apply any encoding.
	 * @param text The original text to apply encoding to.
	 * @return The provided text, unchanged.
	 */
	public String applyEncoding(String text)
	{
		// This is a pass-through: callers get no escaping from this source.
		return text;
	}
	
	/**
	 * Returns the provided writer recieving the text.
	 * @param writer The original writer to apply encoding to.
	 * @return The provided writer, unwrapped.
	 * @throws IOException in the case that an IO exception occured.
	 */
	public Writer applyEncoding(Writer writer) throws IOException
	{
		// The same writer is handed back unwrapped, so nothing written through it is filtered.
		return writer;
	}
	
}

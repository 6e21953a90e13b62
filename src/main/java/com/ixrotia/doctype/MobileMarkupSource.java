package com.ixrotia.doctype;

import com.garderen.portal.util.WebUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;

/**
 * A MarkupSource implementation suitable for applying mobile-specific markup
 * to text that will be output inside an mobile device.
 * 
 */
public class MobileMarkupSource implements MarkupSource {
	
	/**
	 * Constructor for MobileMarkupSource placeholder
	 */
	public MobileMarkupSource()
	{
	}

	/**
	 * Returns nothing
	 */
	public String getPreLocaleChangeText(Locale outerLocale, Locale innerLocale)
	{
		// No locale markup is produced, whatever the locales passed.
		return null;
	}
	
	/**
	 * Returns nothing
	 */
	public String getPostLocaleChangeText(Locale outerLocale, Locale innerLocale)
	{
		return null;
	}
	
	/**
	 * Returns the markup registered in preStyles for the given style, if any.
	 */
	public String getPreStyleText(String style) {
		// The constructor registers nothing, so this returns null unless a caller puts entries
		// into the public maps.
		return (String) preStyles.get(style);
	}
	
	/**
	 * Returns the markup registered in postStyles for the given style, if any.
	 */
	public String getPostStyleText(String style) {
		// Same as above: the postStyles map starts empty.
		return (String) postStyles.get(style);
	}
	
	/**
	 * Processes the provided markup-free text so that it is safe to place 
	 * inside a portal variable in an HTML page.
	 * It escapes all characters that are invalid in HTML and XML characters
	 * to their character entity equivalents.
	 * @param plainText The text without any markup content.
	 * @return The newly encoded text that can safely be inserted anywhere in an XML DOM.
	 * @see com.garderen.portal.util.WebUtils#charsToXMLEntities
	 */
	public String applyEncoding(String plainText)
	{
		// Uses the same text escaping as HtmlMarkupSource.
		return WebUtils.charsToXMLEntities(plainText);
	}
	
	/**
	 * Returns the provided writer, wrapped in another writer capable of filtering
	 * characters that are invalid in Mobile and XML.
	 * @param writer The writer that will receive the text that is passed through
	 * the filter.
	 * @return The writer wrapped in a writer instance that will perform character encoding.
	 * @throws IOException in the case that an IO exception occurred.
	 * @see com.ixrotia.doctype.XMLEncodingFilterWriter
	 */
	public Writer applyEncoding(Writer writer) throws IOException
	{
		// Wraps the writer in the same XML filter used for HTML output.
		return new XMLEncodingFilterWriter(writer);
	}
	
	public HashMap preStyles = new HashMap();
	public HashMap postStyles = new HashMap();
}

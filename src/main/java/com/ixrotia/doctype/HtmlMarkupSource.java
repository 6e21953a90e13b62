package com.ixrotia.doctype;

import com.garderen.portal.util.StringUtils;
import com.garderen.portal.util.WebUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;

/**
 * A MarkupSource implementation suitable for applying HTML-specific markup
 * to text that will be output inside an HTML page.
 * 
 */
public class HtmlMarkupSource implements MarkupSource {
	
	/**
	 * Constructor for HtmlMarkupSource, sets up the default HTML markup styles.
	 */
	public HtmlMarkupSource()
	{
		// Styles not registered here return null. The maps are public and can be changed by
		// callers.
		preStyles.put(STYLE_ATTENTION, "<span style=\"font-weight:bold\">");
		postStyles.put(STYLE_ATTENTION, "</span>");
		
		postStyles.put(STYLE_NEWLINE, "<br />");
	}

	/**
	 * Returns HTML content to mark the beginning of a region delimited by a locale 
	 * change (similar to marking the beginning of subpage).
	 * @param outerLocale The current locale which is being switched away from.
	 * @param innerLocale The new locale which will be encapsulated within the window specified.
	 * @return The HTML text to appear before the new content.
	 */
	public String getPreLocaleChangeText(Locale outerLocale, Locale innerLocale)
	{
		String languageString = "";
		
		// A null locale, an empty language or "base" adds no markup. Pre and post use the same
		// test, so the span tags always pair up.
		if (isInsignificant(innerLocale))
		{
			return null;
		}
		
		// A French-Canada locale gives "fr-CA", a French-only locale gives "fr". outerLocale does
		// not affect the result.
		if (StringUtils.isEmpty(innerLocale.getCountry())) {
			languageString = innerLocale.getLanguage();
		} else {
			languageString = innerLocale.getLanguage() + "-" + innerLocale.getCountry();
		}
		return "<span lang=\"" + languageString + "\" xml:lang=\"" + languageString + "\">";
	}
	
	/**
	 * Returns HTML content to mark the ending of a region delimited by a locale 
	 * change (similar to marking the end of a subpage).
	 * @param outerLocale The current locale which is being switched away from.
	 * @param innerLocale The new locale whose region is being marked.
	 * @return The HTML text to appear after the new content.
	 */
	public String getPostLocaleChangeText(Locale outerLocale, Locale innerLocale)
	{
		
		if (isInsignificant(innerLocale))
		{
			return null;
		}
		
		return "</span>";
	}
	
	private boolean isInsignificant(Locale l) {
		return (l == null || StringUtils.isEmpty(l.getLanguage()) || l.toString().equals("base"));
	}
	
	/**
	 * @param style Only the MarkupSource.STYLE_ATTENTION style is supported, which displays as SPAN with a bolded font-weight
	 */
	public String getPreStyleText(String style) {
		// Returns null for any style without a registered opening tag.
		return (String) preStyles.get(style);
	}
	
	/**
	 * @param style The MarkupSource.STYLE_ATTENTION style closes the SPAN, the MarkupSource.STYLE_NEWLINE style returns a BR tag
	 */
	public String getPostStyleText(String style) {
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
		// Escaping is delegated to WebUtils.charsToXMLEntities.
		return WebUtils.charsToXMLEntities(plainText);
	}
	
	/**
	 * Returns the provided writer, wrapped in another writer capable of filtering
	 * characters that are invalid in HTML and XML.
	 * @param writer The writer that will receive the text that is passed through
	 * the filter.
	 * @return The writer wrapped in a writer instance that will perform character encoding.
	 * @throws IOException in the case that an IO exception occurred.
	 * @see com.ixrotia.doctype.XMLEncodingFilterWriter
	 */
	public Writer applyEncoding(Writer writer) throws IOException
	{
		return new XMLEncodingFilterWriter(writer);
	}
	
	public HashMap preStyles = new HashMap();
	public HashMap postStyles = new HashMap();
}

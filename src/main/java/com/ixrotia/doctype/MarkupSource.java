package com.ixrotia.doctype;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

/**
 * Interface for applying customized markup content to text that might be 
 * included on a page.
 * 
 */
public interface MarkupSource
{

	/**
	 * The style key to provide for text that should have attention drawn to it,
	 * such as by coloring it red or making it bold.
	 */
	public static final String STYLE_ATTENTION="attention";
	
	/**
	 * The style key to provide for a newline to appear in the text.
	 */
	public static final String STYLE_NEWLINE="newline";
	
	/**
	 * Returns text to appear before some subpage content in a specific locale,
	 * but only if the specific locale is an actual locale (not the default
	 * or BASE locale).
	 * @param outerLocale The locale whose content is currently enclosing the 
	 * specific locale's content.
	 * @param innerLocale The locale that represents the particular 
	 * language variant of some content that is to appear within the outer locale.
	 * @return The markup text to appear before the specific locale text will show, or
	 * null if nothing should be included.
	 */
	public String getPreLocaleChangeText(Locale outerLocale, Locale innerLocale);
	
	/**
	 * Returns text to appear after some subpage content in a specific locale,
	 * but only if the specific locale is an actual locale (not the default
	 * or BASE locale).
	 * @param outerLocale The locale whose content is currently enclosing the 
	 * specific locale's content.
	 * @param innerLocale The locale that represents the particular 
	 * language variant of some content that is to appear within the outer locale.
	 * @return The markup text to appear after the specific locale text will show, or
	 * null if nothing should be included.
	 */
	public String getPostLocaleChangeText(Locale outerLocale, Locale innerLocale);
	
	/**
	 * Returns the markup text that is to appear before a piece of text, given
	 * the provided style.
	 * @param style One of the STYLE_* values.
	 * @return The markup text for the provided style.
	 */
	public String getPreStyleText(String style);
	
	/**
	 * Returns the markup text that is to appear after a piece of text, given
	 * the provided style.
	 * @param style One of the STYLE_* values.
	 * @return The markup text for the provided style.
	 */
	public String getPostStyleText(String style);
	
	/**
	 * Processes the provided markup-free text so that it can be embedded or 
	 * included in some markup document without the worry of invalid XML characters.
	 * When applied to a large segment of text, i.e. text containing markup,
	 * the method will act like a no-op; when passed blocks of plain-text that 
	 * are to be embedded inside some markup document, the processing essentially
	 * undoes the process of the markup profer, recieving just plain-text.
	 * 
	 * For example HTML, entity encoding is aimed towards for starters the less 
	 * than < character, the greater than > character, the ampersand & character etc.
	 * A further example is the java method call WebUtils.charsToXMLEntities.
	 * 
	 * @param text The text without any markup content.
	 * @return The newly encoded text that can safely be inserted anywhere in an XML DOM.
	 * @see com.garderen.portal.util.WebUtils#charsToXMLEntities
	 */
	public String applyEncoding(String text);
	
	/**
	 * Returns the provided writer capable of filtering characters that are invalid 
	 * when the markup source's markup-profer occurs.
	 * @param writer The writer that will receive the text that is passed through
	 * the filter.
	 * @return The writer wrapped in a writer instance that will perform character filtering.
	 * @throws IOException in the case that an IO exception occurred.
	 * @see com.ixrotia.doctype.MarkupSource#applyEncoding
	 */
	public Writer applyEncoding(Writer writer) throws IOException;
}

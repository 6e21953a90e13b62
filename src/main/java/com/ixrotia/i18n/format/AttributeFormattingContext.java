/*
 * Formatting context for producing attribute values. Formattables record the locale they switch to
 * here instead of writing locale-change markup into the value, and this context's pre and post
 * methods build the markup for that switch when asked.
 */
package com.ixrotia.i18n.format;

import com.ixrotia.doctype.MarkupSource;

import java.util.Locale;

public class AttributeFormattingContext extends FormattingContext {
	/**
	 * Stays null until the first setPrimaryLocale call; later calls are ignored, so the first
	 * recorded locale wins.
	 */
	private Locale primaryLocale;

	public AttributeFormattingContext(FormattingContext innerContext) {
		super(innerContext);
	}

	public FormattingContext getFormattingContext(Locale alternateLocale) {
		return new AttributeFormattingContext(super.getFormattingContext(alternateLocale));
	}

	public Locale getPrimaryLocale() {
		if (primaryLocale == null) {
			return getLocale();
		}
		return primaryLocale;
	}

	public void setPrimaryLocale(Locale primaryLocale) {
		if (this.primaryLocale == null) {
			this.primaryLocale = primaryLocale;
		}
	}

	/**
	 * Returns the markup source's text for going from the context locale to the primary locale. It
	 * returns an empty string when the change is not significant or the markup source gives null,
	 * so the result is never null.
	 */
	public String getPreLocaleChangeText() {
		Locale outerLocale = getLocale();
		Locale innerLocale = getPrimaryLocale();
		if (FormattingContext.isSignificantLocaleChange(outerLocale, innerLocale)) {
			MarkupSource markupSource = getDocumentType().getMarkupSource();
			String txt = markupSource.getPreLocaleChangeText(outerLocale, innerLocale);
			if (txt != null) {
				return txt;
			}
			return "";
		}
		return "";
	}

	public String getPostLocaleChangeText() {
		Locale outerLocale = getLocale();
		Locale innerLocale = getPrimaryLocale();
		if (FormattingContext.isSignificantLocaleChange(outerLocale, innerLocale)) {
			MarkupSource markupSource = getDocumentType().getMarkupSource();
			String txt = markupSource.getPostLocaleChangeText(outerLocale, innerLocale);
			if (txt != null) {
				return txt;
			}
			return "";
		}
		return "";
	}
}

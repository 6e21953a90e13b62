/*
 * Renders a pattern and its parameters through MessageFormat into a Writer, using the string's own
 * locale or else the context's. The pattern and String parameters are encoded with the markup
 * source of the context's document type, and Formattable parameters are formatted recursively.
 * When the local locale differs significantly from the surrounding one, the output is bracketed
 * with the markup source's locale-switch text, and Formattable parameters get a context in the
 * local locale. Patterns containing doubled braces, or ones MessageFormat rejects, are reparsed
 * with every brace made literal.
 */
package com.ixrotia.i18n.format;

import com.ixrotia.doctype.DocumentType;
import com.ixrotia.doctype.MarkupSource;
import com.garderen.portal.util.StringUtils;

import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;

public class FormattableString extends AbstractFormattable {
    private static final long serialVersionUID = 1L;
    private String pattern;
    private Locale locale;
    private Object[] params;

    protected FormattableString() {
    }

    public FormattableString(String pattern) {
        this(pattern, null, null);
    }

    public FormattableString(String pattern, Locale locale) {
        this(pattern, locale, null);
    }

    public FormattableString(String pattern, Locale locale, Object[] params) {
        if (pattern != null) {
            this.pattern = pattern;
        } else {
            // A null pattern becomes the literal text empty, so format never sees a null pattern.
            this.pattern = "empty";
        }
        this.locale = locale;
        this.params = params;
    }

    protected String getPattern(FormattingContext formattingContext) {
        return pattern;
    }

    protected Locale getLocale(FormattingContext formattingContext) {
        // Without its own locale the string follows the context, so isSignificantLocaleChange then
        // sees equal locales and no switch text is written.
        if (locale == null) {
            return formattingContext.getLocale();
        }
        return locale;
    }

    public void format(Writer out, FormattingContext formattingContext) throws IOException {
        DocumentType documentType = formattingContext.getDocumentType();
        MarkupSource markupSource = documentType.getMarkupSource();

        MessageFormat localFormat;

        // Default formatting context is what's passed in
        FormattingContext internalFormattingContext = formattingContext;

        // Format locale text
        Locale surroundingLocale = formattingContext.getLocale();
        Locale localLocale = getLocale(formattingContext);

        boolean significantLocaleChange = FormattingContext.isSignificantLocaleChange(
            surroundingLocale, localLocale);

        if (significantLocaleChange) {
            // For an attribute context no switch text is written around the value; the locale is
            // handed to setPrimaryLocale instead, and the closing text below is skipped in the
            // same case.
            if (formattingContext instanceof AttributeFormattingContext) {
                ((AttributeFormattingContext) formattingContext).setPrimaryLocale(localLocale);
            } else {
                // Put before-locale-change text
                String txt = markupSource.getPreLocaleChangeText(surroundingLocale, localLocale);
                if (!StringUtils.isEmpty(txt)) {
                    out.write(txt);
                }
            }

            /*
            * Create a new contextual formatting context.  We want to pass it
            * into the format calls of the parameters so they will default format
            * into the specified locale. It only makes since to do this if we are
            * going to be using the formattable args.
            */
            if (params != null && params.length > 0) {
                // Only Formattable parameters read this context, so a derived context is built
                // only when parameters exist; they then format in this string's locale rather than
                // the surrounding one.
                internalFormattingContext = formattingContext.getFormattingContext(localLocale);
            }
        }

        // Find pattern and encode
        String localPattern = markupSource.applyEncoding(getPattern(formattingContext));
        // Encode each single quote
        localPattern = StringUtils.replace(localPattern, "'", "''");
        // Message formatting
        try {
            // Patterns containing {{ go straight to protectFormat; any other pattern that
            // MessageFormat rejects with IllegalArgumentException is rewritten the same way and
            // parsed again.
            if (localPattern.indexOf("{{") == -1) {
                localFormat = new MessageFormat(localPattern, localLocale);
            } else {
                localFormat = new MessageFormat(protectFormat(localPattern), localLocale);
            }
        } catch (IllegalArgumentException e) {
            localFormat = new MessageFormat(protectFormat(localPattern), localLocale);
        }
        localFormat.setLocale(localLocale);

        Object[] postParams = null;

        // Formattable parameters become Strings through the internal context, Strings get the same
        // encoding as the pattern, and other values are left for MessageFormat to format in the
        // local locale.
        if (params != null && params.length > 0) {
            postParams = new Object[params.length];
            for (int i = 0; i < params.length; i++) {
                if (params[i] instanceof Formattable) {
                    Formattable formattable = (Formattable) params[i];
                    postParams[i] = formattable.format(internalFormattingContext);
                } else if (params[i] instanceof String) {
                    postParams[i] = markupSource.applyEncoding((String) params[i]);
                } else {
                    postParams[i] = params[i];
                }
            }
        }

        StringBuffer buffer = new StringBuffer(localPattern.length() * 2);
        // With no parameters postParams is null, and MessageFormat writes each placeholder such as
        // {0} back unchanged.
        localFormat.format(postParams, buffer, null);
        out.write(buffer.toString());

        // Mirrors the opening text written before the formatted value, under the same conditions.
        if (significantLocaleChange && !(formattingContext instanceof AttributeFormattingContext)) {
            // Put after-locale-change text
            String txt = markupSource.getPostLocaleChangeText(surroundingLocale, localLocale);
            if (!StringUtils.isEmpty(txt)) {
                out.write(txt);
            }
        }
    }

    /**
     * Wraps each run of consecutive { characters in single quotes so MessageFormat prints them
     * literally: a{{b becomes a'{{'b, and a run at the very end gets its closing quote after the
     * loop. Because every { is quoted and } is left as is, no brace in the result starts an
     * argument.
     */
    private static String protectFormat(String localPattern) {
        StringBuffer newPattern = new StringBuffer(localPattern.length() + 3);
        char[] chars = localPattern.toCharArray();
        boolean inQuote = false;
        for (int i = 0; i < chars.length; i++) {
            if (inQuote) {
                if (chars[i] != '{') {
                    newPattern.append('\'');
                    inQuote = false;
                }
            } else {
                if (chars[i] == '{') {
                    newPattern.append('\'');
                    inQuote = true;
                }
            }

            newPattern.append(chars[i]);
        }
        if (inQuote) {
            newPattern.append('\'');
        }
        return newPattern.toString();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FormattableString)) return false;

        FormattableString string = (FormattableString) o;

        if (locale != null ? !locale.equals(string.locale) : string.locale != null) return false;
        // Parameters are compared element by element.
        if (!Arrays.equals(params, string.params)) return false;
        if (pattern != null ? !pattern.equals(string.pattern) : string.pattern != null) return false;

        return true;
    }

    /**
     * params is left out of the hash; this stays consistent with equals, because objects that are
     * equal there also share pattern and locale.
     */
    public int hashCode() {
        int result = pattern != null ? pattern.hashCode() : 0;
        result = 29 * result + (locale != null ? locale.hashCode() : 0);
        return result;
    }
}

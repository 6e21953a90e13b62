/*
 * Wraps another formattable in the markup source's opening and closing text for a named style. In
 * an attribute context only the inner formattable's text is written, without style markup.
 * Elsewhere the inner text goes between the pre-style and post-style text, and each of those is
 * written only when it is non-empty.
 */
package com.ixrotia.i18n.format;

import com.ixrotia.doctype.MarkupSource;
import com.garderen.portal.util.StringUtils;

import java.io.IOException;
import java.io.Writer;

public class FormattableStyle extends AbstractFormattable {
    private static final long serialVersionUID = 1L;
    private String style;
    private Formattable formattable;

    protected FormattableStyle() {
    }

    public FormattableStyle(Formattable formattable, String style) {
        this.formattable = formattable;
        this.style = style;
    }

    /**
     * The inner formattable gets the same context, so its own locale-change handling sees the
     * attribute or plain context unchanged.
     */
    public void format(Writer out, FormattingContext formattingContext) throws IOException {
        // For attribute values we just write out the formatted value
        if (formattingContext instanceof AttributeFormattingContext) {
            out.write(formattable.format(formattingContext));
        } else {
            MarkupSource markupSource = formattingContext.getDocumentType().getMarkupSource();
            String txt = markupSource.getPreStyleText(style);
            if (!StringUtils.isEmpty(txt)) {
                out.write(txt);
            }
            out.write(formattable.format(formattingContext));
            txt = markupSource.getPostStyleText(style);
            if (!StringUtils.isEmpty(txt)) {
                out.write(txt);
            }
        }
    }

    /**
     * Equality and hashCode both use the style name and the wrapped formattable.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FormattableStyle)) return false;

        FormattableStyle style1 = (FormattableStyle) o;

        if (formattable != null ? !formattable.equals(style1.formattable) : style1.formattable != null) return false;
        if (style != null ? !style.equals(style1.style) : style1.style != null) return false;

        return true;
    }

    public int hashCode() {
        int result = style != null ? style.hashCode() : 0;
        result = 29 * result + (formattable != null ? formattable.hashCode() : 0);
        return result;
    }
}

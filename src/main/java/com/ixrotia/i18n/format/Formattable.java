/*
 * Contract for serializable pieces of text that render themselves for a formatting context, either
 * into a writer or as a string.
 */
package com.ixrotia.i18n.format;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

public interface Formattable extends Serializable {
    static final long serialVersionUID = -2524507998015566598L;
    
    public void format(Writer out, FormattingContext formattingContext) throws IOException;
    public String format(FormattingContext formattingContext);
}

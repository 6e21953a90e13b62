/*
 * Shared formattable that writes nothing, for places where a Formattable is required but no text
 * should appear.
 */
package com.ixrotia.i18n.format;

import java.io.IOException;
import java.io.Writer;

public class EmptyFormattable extends AbstractFormattable {
    private static final long serialVersionUID = 1L;
    public static final Formattable EMPTY_FORMATTABLE = new EmptyFormattable();

    private EmptyFormattable() {
    }

    public void format(Writer out, FormattingContext formattingContext) throws IOException {
    }

    /**
     * Any EmptyFormattable counts as equal, and hashCode hashes a fixed string, so separate
     * instances such as deserialized copies still agree.
     */
    public boolean equals(Object o) {
        if (o != null && (o instanceof EmptyFormattable)) {
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        String className = "EMPTY_FORMATTABLE";
        return className.hashCode();
    }
}

/*
 * Formattable that concatenates several formattables, writing each one's output in array order to
 * the same writer with the same context.
 */
package com.ixrotia.i18n.format;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

public class FormattableGroup extends AbstractFormattable {
    private static final long serialVersionUID = 1L;
    private Formattable[] formattables;

    protected FormattableGroup() {
    }

    public FormattableGroup(Formattable[] formattables) {
        this.formattables = formattables;
    }

    public void format(Writer out, FormattingContext formattingContext) throws IOException {
        for (int i = 0; i < formattables.length; i++) {
            formattables[i].format(out, formattingContext);
        }
    }

    /**
     * Equal when both arrays hold equal elements in the same order; hashCode is always 0, which
     * stays consistent with that.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FormattableGroup)) return false;

        FormattableGroup group = (FormattableGroup) o;

        if (!Arrays.equals(formattables, group.formattables)) return false;

        return true;
    }

    public int hashCode() {
        return 0;
    }
}

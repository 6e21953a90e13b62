package com.ixrotia.soap.translation;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 *
 * Writes whitespace tabs for indentation.
 *
 */
public class IndentingWriter extends FilterWriter {
    private int indents = 0;
    boolean isSafe = true; // whether the preceding newline enables tab write

    /**
     * Wraps the input <code>Writer</code>.
     */
    public IndentingWriter(Writer in) {
	super(in);
    }

    /*
     * Overrides FilterWriter methods to check string for newline. Indentation is
     * disabled when writing within a line.
     */

    public void write(int c) throws IOException {
	safeCheck(c);
	super.write(c);
    }

    public void write(char[] cbuf, int off, int len) throws IOException {
	if(len > 0) {
	    // Only the last character written decides the flag, so "a\nb" leaves indentation disabled.
	    safeCheck(cbuf[off + len -1]);
	    super.write(cbuf, off, len);
	}
    }

    public void write(String str, int off, int len)
	throws IOException {
	if(len > 0) {
	    safeCheck((int) str.charAt(off + len - 1));
	    super.write(str, off, len);
	}
    }

    private void safeCheck(int c) {
	if ((c == '\n') || (c == '\r'))
	    isSafe = true;
	else
	    isSafe = false;
    }

    /**
     * Writes tab(s) whitespace, but only directly after a newline.
     * @param offset change of the indentation level. A negative offset is
     * applied before writing the tabs, a positive one after.
     */
    public void writeIndent(int offset) throws IOException {
	// With 2 levels, writeIndent(-1) writes 1 tab and writeIndent(1) writes 2 tabs and then moves
	// to 3. The level never drops below 0.
	if (offset < 0) {
	    indents += offset;
	    indents = (indents < 0 ? 0 : indents);
	}
	if (isSafe) {
	    for (int i = 0; i < indents; i++) {
		// FilterWriter.write(int) goes straight to the wrapped writer and skips safeCheck, so
		// writing tabs leaves the flag set.
		super.write('\t');
	    }
	}
	if (offset > 0) indents += offset;
    }
	
}

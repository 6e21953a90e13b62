package com.ixrotia.doctype;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A filter writer capable of applying the most essential character encoding necessary
 * to prepare a text stream so that it can be written into an XML document,
 * whether that be an HTML page or some other XML document.
 * 
 */
public class XMLEncodingFilterWriter extends FilterWriter {

	/**
	 * Constructor only needs the "socket" writer that will accept the results.
	 * @param truePickup The writer that will receive the processed characters.
	 */
	public XMLEncodingFilterWriter(Writer truePickup) {
		super(truePickup);
	}

	/**
	 * Writes a single character, escaping the XML special characters.
	 * @param cSigned The single character, cast as an integer.
	 * @throws IOException
	 */
	public void write(int cSigned) throws IOException
	{
		// Only &, <, > and the double quote get entity replacements. Every other character,
		// including the apostrophe, goes to the wrapped writer unchanged.
		switch(cSigned)
		{
			case '&':
				out.write("&amp;");
			break;
			case '<':
				out.write("&lt;");
			break;
			case '>':
				out.write("&gt;");
			break;
			case '\"':
				out.write("&quot;");
			break;
			default:
				super.write(cSigned);
		}
	}
	
	/** Write an array of characters
	 * @param input     Array of characters
	 * @param offset    Offset from which to start reading characters
	 * @param length    Number of characters to write
	 * @exception  IOException  If the wrapped writer throws an IOException
	 */
	public void write(char[] input, int offset, int length) throws IOException {
		for (int i = 0; i < length; i++) 
		{
			// Each character goes through write(int) so the escaping applies. FilterWriter's own
			// bulk writes would forward the text unescaped.
			write(input[offset+i]);
		}
	} 
	
	/**
	 * Writes a portion of a string.
	 * @param input The input string that will be parsed for characters to write.
	 * @param offset The offset from the beginning of the string that will be parsed.
	 * @param length The number of characters to parse.
	 * @throws IOException
	 */
	public void write(String input, int offset, int length) throws IOException {
		for (int i = 0; i < length; i++) 
		{
			// Same per-character routing as the array overload, so strings get the same filtering.
			write(input.charAt(offset+i));
		}
	}
}

package com.garderen.portal.website.internal;

import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * This class extends HttpServletResponseWrapper and buffers all content written to an OutPutStream or PrintWriter
 * until the content is to be written to the wrapped response.
 */
public class BufferingHttpServletResponseWrapper extends HttpServletResponseWrapper
{
	/**
	 * wrapperClass is still null while this initializer runs, so the class is looked up by name
	 * once and kept in that field.
	 */
	private static final LogWrapper LOG = new LogWrapper(
			BufferingHttpServletResponseWrapper.wrapperClass == null ? wrapperClass = classForName("com.garderen.portal.website.internal.BufferingHttpServletResponseWrapper") : BufferingHttpServletResponseWrapper.wrapperClass,
			"com.garderen.portal.website.internal");
	
    /**
     * Set by sendError and sendRedirect and never cleared. From then on getWriter,
     * getOutputStream, getContent and getBytes throw IllegalStateException.
     */
    private boolean disabled = false;
	/**
	 * Set once getWriter or getOutputStream has handed out the writer or the stream.
	 */
	private boolean writerOrStreamObtained = false;
	private BufferingServletOutputStream bufferingOutputStream;
	private BufferingPrintWriter bufferingWriter;
	private String contentType;
	private String characterEncoding;

	/**
	 * Constructs a new instance of this class
	 * @param servletResponse the HttpServletResponse that will be wrapped
	 */
	public BufferingHttpServletResponseWrapper(HttpServletResponse servletResponse)
	{
		super(servletResponse);
		
		// The stream keeps its own copy of this encoding. So getContent decodes with the wrapped
		// response's encoding from construction time, whatever reset or setContentType store here
		// later.
		this.characterEncoding = servletResponse.getCharacterEncoding();
		this.bufferingOutputStream = new BufferingServletOutputStream(this, this.characterEncoding);
		// The writer writes into the same byte buffer as the stream, so clearing the stream also
		// clears text already flushed from the writer.
		this.bufferingWriter = new BufferingPrintWriter(this, this.characterEncoding, this.bufferingOutputStream);
	}

	/**
	 * Returns a buffering print writer wrapping the body of the response.
	 * @return the buffering print writer wrapping the body of the response
	 * @throws IllegalStateException if this response is disabled
	 * 
	 * @see javax.servlet.ServletResponse#getWriter()
	 */
	public PrintWriter getWriter()
	{
		if (disabled)
		{
			throw new IllegalStateException("This response can no longer be written to");
		}

		this.writerOrStreamObtained = true;
		return this.bufferingWriter;
	}

	/**
	 * Returns a ServletOutputStream suitable for writing binary data in the response
	 * @throws IllegalStateException if this response is disabled
	 * 
	 * @see javax.servlet.ServletResponse#getOutputStream()
	 */
	public ServletOutputStream getOutputStream()
	{
		if (disabled)
		{
			throw new IllegalStateException("This response can no longer be written to");
		}

		this.writerOrStreamObtained = true;
		return this.bufferingOutputStream;
	}

	/**
	 * Returns the size of this response's buffer.
	 * @return Integer.MAX_VALUE
	 * 
	 * @see javax.servlet.ServletResponse#getBufferSize()
	 */
	public int getBufferSize()
	{
		//Return a very large number to indicate that our buffer can be really large
		return Integer.MAX_VALUE;
	}

    /**
     * Does nothing; the content stays in the buffer.
     * 
     * @see javax.servlet.ServletResponse#flushBuffer()
     */
	public void flushBuffer()
	{
   		//Do nothing.
	}

	/**
	 * Clears the content of the underlying buffer, the content type and the character encoding,
	 * then resets the wrapped response.
     * 
     * @see HttpServletResponseWrapper#reset()
     */
	public void reset()
	{
		// Clearing only rewinds the write position; the allocated buffer keeps its size.
		this.clearContentBuffer();

		this.contentType = null;
		// ISO-8859-1 is the servlet default for a response without a charset.
		this.characterEncoding = "ISO-8859-1";

		// The wrapped reset also clears headers and status, and it throws IllegalStateException
		// once that response is committed.
		getWrappedResponse().reset();
	}

	/**
	 * Clears the content of the underlying buffer in the response without clearing the response
     * headers and response status code.
     * 
     * @see HttpServletResponseWrapper#resetBuffer()
     */
	public void resetBuffer()
	{
		this.clearContentBuffer();
	}

	/**
	 * Sets the buffer size for the body of the response.  NOTE, for this implementation,
	 * this method is a NOP because buffers sizes are always set to the same size as the 
	 * value returned from {@link #getBufferSize()}
	 * 
	 * @see javax.servlet.ServletResponse#setBufferSize(int)
	 */
	public void setBufferSize(int bufferSize)
	{
		//Overriden to make this a NOP
		return;
	}

	/**
	 * Sets the content type of the response being sent to the client. 
	 * The content type may include the type of character encoding used, for example, text/html; charset=ISO-8859-1.
     * 
     * The content type is only taken over while neither the buffering output stream nor the
     * buffering writer has been obtained; otherwise this method does nothing.
     * 
     * If a character encoding is set within the content type, it replaces the current character encoding.
     * If none is set within the content type, the previous character encoding is kept.
     * @throws IllegalArgumentException if the content type is null and is taken over
     * 
     * @see HttpServletResponseWrapper#setContentType(String)
     */
	public void setContentType(String contentType)
	{
		if (this.writerOrStreamObtained)
		{
			return;
		}
		
		if (contentType == null)
		{
			throw new IllegalArgumentException("Content Type cannot be null.");
		}

		this.contentType = contentType;
		
		String characterEncoding = extractCharacterEncoding(contentType);
		
		if (characterEncoding != null)
		{
			this.characterEncoding = characterEncoding;
		}
	}
	
	/**
	 * @return the content type that has been set for this response
     * @see #getWriter()
     * @see #getOutputStream()
     */
	public String getContentType()
	{
		return this.contentType;
	}
	
	/**
	 * Helper method to extract the character encoding set within the content type
	 * @param contentType the content type to search for a charset
	 * @return the character encoding, or null if the content type has none
	 */
	private String extractCharacterEncoding(String contentType)
	{
		if (contentType == null)
		{
			throw new IllegalArgumentException("Content Type cannot be null.");
		}

		String characterSetToReturn = null;
		// Example: text/html; charset="UTF-8"; level=1 yields UTF-8. The value runs from after
		// charset= to the next ';', then spaces and quotes are removed. The match is
		// case-sensitive, and a match at index 0 is not accepted.
		int startIndex = contentType.indexOf("charset=");
			
		if (startIndex > 0)
		{
			int endIndex = contentType.indexOf(";", startIndex);
				
			if (endIndex == -1)
			{
				endIndex = contentType.length();
			}

			characterSetToReturn = contentType.substring(startIndex+"charset=".length(), endIndex);
			characterSetToReturn = characterSetToReturn.trim();

			// The length check leaves a bare pair of quotes untouched. An empty value after
			// charset= comes back as an empty string, not null.
			if (characterSetToReturn.length() > 2 && characterSetToReturn.startsWith("\"") && characterSetToReturn.endsWith("\""))
			{
				characterSetToReturn = characterSetToReturn.substring(1, characterSetToReturn.length()-1);
			}
			characterSetToReturn = characterSetToReturn.trim();
		}
		
		return characterSetToReturn;
	}
	
	/**
	 * @return the character encoding that is used to parse the contents of the
     * buffer.  Initially this is the character encoding of the wrapped response;
     * {@link #reset()} sets it to "ISO-8859-1" and {@link #setContentType(String)}
     * may replace it.
     * 
	 * @see #getContentType()
     * @see #getWriter()
     * @see #getOutputStream()
	 */
	public String getCharacterEncoding()
	{
		return this.characterEncoding;
	}
	
	/**
	 * Sends an error response to the client using the specified status code and clears
	 * the buffer.
	 * @throws IOException if an input or output exception occurred
	 * @throws IllegalStateException if the response has already been committed
     * 
     * @see HttpServletResponseWrapper#sendError(int)
     */
	public void sendError(int errorCode) throws IOException
	{
		StringBuffer warningMessage = new StringBuffer("sendError with error code, ");
		warningMessage.append(errorCode);
		warningMessage.append(", called on buffered response.");
		
		// Logged as a warning because the buffered body is about to be thrown away.
		LOG.warning(warningMessage);
		
		//Clear the contents in the buffer
		this.clearContentBuffer();

		//Don't allow the users to write to the response, send the data
		this.disabled = true;
		// disabled is set before this call, so the wrapper stays unusable even if the wrapped
		// response throws because it is already committed.
		getWrappedResponse().sendError(errorCode);
	}

	/**
	 * Sends an error response to the client using the specified status and clears
	 * the buffer.  If a message is specified, it is included as well.
	 * @throws IOException if an input or output exception occurred
	 * @throws IllegalStateException if the response has already been committed
     * 
     * @see HttpServletResponseWrapper#sendError(int, String)
     */
	public void sendError(int errorCode, String message) throws IOException
	{
		StringBuffer warningMessage = new StringBuffer("sendError with error code, ");
		warningMessage.append(errorCode);
		warningMessage.append(", called on buffered response.");
		if (message != null)
		{
			warningMessage.append("  Included mesage: ");
			warningMessage.append(message);
			warningMessage.append(".");
		}
		
		LOG.warning(warningMessage);
		
		//Clear the contents in the buffer
		this.clearContentBuffer();

		//Don't allow the users to write to the response, send the data
		this.disabled = true;
		getWrappedResponse().sendError(errorCode, message);
	}

	/**
	 * Sends a redirect response to the client using the specified redirect location URL
	 * and disables this response.  This method can accept relative URLs.
	 * @throws IOException if an input or output exception occurred
	 * @throws IllegalStateException if the response has already been committed
     * 
     * @see HttpServletResponseWrapper#sendRedirect(String)
     */
	public void sendRedirect(String url) throws IOException
	{
		//Don't allow the users to write to the response, send the data
		this.disabled = true;
		// The buffer is not cleared here, but disabled keeps getContent and getBytes from
		// returning it.
		getWrappedResponse().sendRedirect(url);
	}

	/**
	 * Sends a status code and clears the buffer.
	 * 
	 * @see javax.servlet.http.HttpServletResponseWrapper#setStatus(int)
	 */
	public void setStatus(int statusCode)
	{
		// Any status change discards the body buffered so far; the two-argument setStatus does the
		// same.
		this.clearContentBuffer();
		
		getWrappedResponse().setStatus(statusCode);
	}
	
	/**
	 * Sets the status code and message and clears the buffer.
	 * 
	 * @see javax.servlet.http.HttpServletResponseWrapper#setStatus(int, String)
	 */
	public void setStatus(int statusCode, String message)
	{
		this.clearContentBuffer();
		
		getWrappedResponse().setStatus(statusCode, message);
	}
	
	/**
	 * Returns the String content of the buffer in the current character encoding and clears the buffer.
	 * @throws IllegalStateException if this response is disabled
	 */
	public String getContent() throws UnsupportedEncodingException
	{
		String contentToReturn = "";
		
		if (this.disabled)
		{
			throw new IllegalStateException("This response can no longer be written to");
		}
		// The disabled check comes first. After it the content is consumed, so a second call
		// returns an empty string until more is written.
		if (this.bufferingWriter != null)
		{
			this.bufferingWriter.flush();
		}
		contentToReturn = this.bufferingOutputStream.getString();
		this.bufferingOutputStream.reset();
		
		return contentToReturn;
	}

	/**
	 * Returns whether the buffer is disabled and will allow no more writes to be written to it.
	 * @return whether the buffer is disabled
	 */
	public boolean isDisabled()
	{
		return this.disabled;
	}

	/**
	 * Returns the byte[] content of the buffer and clears the buffer.
	 * @throws IllegalStateException if this response is disabled
	 */
	public byte[] getBytes() throws UnsupportedEncodingException
	{
		byte[] bytesToReturn = null;
		
		if (this.disabled)
		{
			throw new IllegalStateException("This response can no longer be written to");
		}
		
		this.bufferingWriter.flush();
		// A copy sized to the written length, so later writes do not change the returned array.
		bytesToReturn = this.bufferingOutputStream.getBytes();
		this.bufferingOutputStream.reset();
		
		return bytesToReturn;
	}

    /**
     * Helper method to clear the buffers that may be associated with this object.
     */
	private void clearContentBuffer()
	{
		// Characters the writer has not yet flushed are pushed into the stream first, so the
		// reset of the stream's position discards them too.
		this.bufferingWriter.flush();
		this.bufferingOutputStream.reset();
	}
	
	private HttpServletResponse getWrappedResponse()
	{
		return (HttpServletResponse)getResponse();
	}
	
		private static class BufferingPrintWriter extends PrintWriter
		{
			/**
			 * Note, that this needs to private or else it can be accessed directly.  However we need 
			 * to have the outputstream enclosed in this object so we can reset it at the same time.
			 */
			private BufferingServletOutputStream outputStream;
			private String characterEncoding;
			
			private BufferingPrintWriter(BufferingHttpServletResponseWrapper wrapper, String characterEncoding, BufferingServletOutputStream outputStream)
			{
				// With autoflush on, println, printf and format push text into the byte buffer;
				// text from print or write reaches it when getContent flushes the writer.
				super(new OutputStreamWriter(outputStream, Charset.forName(characterEncoding)), true);
				this.wrapper = wrapper;
				this.outputStream = outputStream;
				this.characterEncoding = characterEncoding;
			}
			
			private byte[] getBytes() throws UnsupportedEncodingException
			{
				return this.outputStream.getBytes();
			}
	
			private void reset()
			{
				this.outputStream.reset();
			}
			
			public String getString() throws UnsupportedEncodingException
			{
				return this.outputStream.getString();
			}
			private final BufferingHttpServletResponseWrapper wrapper;
		}
	
		private static class BufferingServletOutputStream extends ServletOutputStream
		{
			private byte[] buffer;
			private int pointer;
			private String characterEncoding;
			
			private BufferingServletOutputStream(BufferingHttpServletResponseWrapper wrapper, String characterEncoding)
			{
				this.wrapper = wrapper;
				// Starts at 512 bytes and doubles when full; for example, writing 1500 bytes grows
				// it to 1024 and then 2048.
				this.buffer = new byte[512];
				this.pointer = 0;
				this.characterEncoding = characterEncoding;
			}
			
			public void write(int b) throws IOException
			{
				if (this.pointer == this.buffer.length)
				{
					byte[] tempBuffer = new byte[this.buffer.length*2];
					System.arraycopy(this.buffer, 0, tempBuffer, 0, this.buffer.length);
					this.buffer = tempBuffer;
				}
				// Only the low eight bits of b are stored, as OutputStream.write(int) specifies.
				this.buffer[this.pointer] = (byte)b;
				this.pointer++;
			}
			
			private byte[] getBytes()
			{
				byte[] tempBuffer = new byte[this.pointer];
				System.arraycopy(this.buffer, 0, tempBuffer, 0, this.pointer);
					
				return tempBuffer;
			}
	
			public String getString() throws UnsupportedEncodingException
			{
				// Only the first pointer bytes are decoded; bytes beyond it may be left over from
				// content written before a reset.
				return new String(this.buffer, 0, this.pointer, this.characterEncoding);
			}
			
			private void reset()
			{
				// Rewinding is enough because every read is bounded by pointer.
				this.pointer = 0;
			}
			private final BufferingHttpServletResponseWrapper wrapper;
		}
		static Class wrapperClass;

    /**
     * Turns the checked ClassNotFoundException into an error so this can be called from static
     * field initializers.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}

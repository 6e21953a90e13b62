package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Locale;

import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Response wrapper for servlets or JSPs included during render. Output and buffering go to the
 * render response. Headers, status, content type and locale set through it are dropped.
 */
class DispatchedHttpServletResponse extends HttpServletResponseWrapper {

	/**
	 * Wrapped response object works to prevent headers and cookies from being
	 * written to the response.  Calls to addCookie() or sendError() are treated
	 * as no-ops and the getWriter() and getOutputStream() methods obtain the objects
	 * from the wrapped Portlet response.
	 *
	 */

	private final HttpServletResponse wrappedResponse;

	/**
	 * Includes a reference to the render request.  This is needed because the 
	 * locale defined on the render request is used here instead of 
	 * simply delegating to the wrapped response.
	 */
	private final RenderRequest renderRequest;

	/**
	 * Reference to the render response so that the getOutputStream method can
	 * return the correct object.  The servlet output stream returned by this class
	 * wraps the stream obtained from the portlet render response object, so any
	 * content written to the stream by the servlet or JSP is written to the
	 * portlet response.
	 *
	 */

	private final RenderResponse renderResponse;

	DispatchedHttpServletResponse(
		RenderRequest renderRequest,
		RenderResponse renderResponse,
		HttpServletResponse wrappedResponse) {

		super(wrappedResponse);

		this.renderRequest = renderRequest;
		this.renderResponse = renderResponse;
		this.wrappedResponse = wrappedResponse;
	}

	/**
	 * Per the spec, this method returns null.
	 */
	public String encodeRedirectURL(String path) {

		// Redirect URLs come back as null instead of an encoded path, and the redirect itself is
		// ignored.
		return null;
	}

	/**
	 * Per the spec, this method returns null.
	 */
	public String encodeRedirectUrl(String path) {

		return null;
	}

	/**
	 * Per the spec, information from the render response is returned.
	 */
	public String getCharacterEncoding() {

		// Reports the render response's encoding, since setContentType here is ignored.
		return renderResponse.getCharacterEncoding();
	}

	/**
	 * Per the spec, the buffer size on the render response is changed.
	 */
	public void setBufferSize(int bufferSize) {

		// All buffer methods act on the render response's buffer, not the servlet response's.
		renderResponse.setBufferSize(bufferSize);
	}

	/**
	 * Per the spec, flush buffer information is delegated to the render response.
	 */
	public void flushBuffer() throws IOException {

		renderResponse.flushBuffer();
	}

	/**
	 * Per the spec, reset buffer information is delegated to the render response.
	 */
	public void resetBuffer() {

		renderResponse.resetBuffer();
	}

	/**
	 * Per the spec, reset information is delegated to the render response.
	 */
	public void reset() {

		renderResponse.reset();
	}

	/**
	 * Per the spec, buffer size information is delegated to the render response.
	 */
	public int getBufferSize() {

		return renderResponse.getBufferSize();
	}

	/**
	 * Per the spec, commit information is delegated to the render response.
	 */
	public boolean isComitted() {

		return renderResponse.isCommitted();
	}

	/**
	 * Per the spec, commit information is delegated to the render response.
	 */
	public boolean isCommitted() {

		return renderResponse.isCommitted();
	}

	/**
	 * Per the spec, information for the output stream is retrieved from the render response and
	 * passed to a wrapper instance.
	 */
	public ServletOutputStream getOutputStream() throws IOException {

		// Each call wraps the portlet output stream in a new adapter. Bytes pass straight through
		// to the render response.
		return new ServletOutputStreamImpl(this,renderResponse.getPortletOutputStream());
	}

	/**
	 * Per the spec, information for the writer is retrieved from the render response and
	 * returned.
	 */
	public PrintWriter getWriter() throws IOException {

		// The same writer the portlet uses, so included output mixes with the portlet's own output
		// in call order.
		return renderResponse.getWriter();
	}

	/**
	 * Per the spec, this method is delegated to the render response.
	 */
	public String encodeURL(String path) {

		// Both encodeURL and encodeUrl use the render response's encodeURL.
		return renderResponse.encodeURL(path);
	}

	/**
	 * Per the spec, this method is delegated to the render response.
	 */
	public String encodeUrl(String path) {

		return renderResponse.encodeURL(path);
	}

	/**
	 * Per the spec, this method is a no-op.
	 */
	public void setContentType(String type) {
	}

	/**
	 * Per the spec, this method is a no-op.
	 */
	public void setContentLength(int len) {
	}

	/**
	 * Per the spec, this method is a no-op.
	 */
	public void setLocale(Locale loc) {
	}

	/**
	 * Per the spec, this method is a no-op.
	 */
	public void addCookie(String name, String value) {
	}

	/**
	 * Per the spec, this method is a no-op.
	 */
	public void addCookie(Cookie cookie) {
	}

	/**
	 * Per the spec, this method is a no-op.
	 */
	public void sendError(int sc) {
	}

	/**
	 * Per the spec, this method is a no-op.
	 */
	public void sendRedirect(String location) {
	}

	/**
	 * Per the spec, this method is a no-op.
	 */
	public void setDateHeader(String name, Date date) {
	}

	/**
	 * Per the spec, this method is a no-op.
	 */
	public void setDateHeader(String name, long date) {
	}

	/**
	 * Per the spec, this method is a no-op.
	 */
	public void addDateHeader(String name, Date date) {
	}

	/**
	 * Per the spec, this method is a no-op.
	 */
	public void addDateHeader(String name, long date) {
	}

	/**
	 * Per the spec, this method is a no-op.
	 */
	public void setHeader(String name, String value) {
	}

	/**
	 * Per the spec, this method is a no-op.
	 */

	public void addHeader(String name, String value) {
	}

	/**
	 * Per the spec, this method is a no-op.
	 */
	public void setIntHeader(String name, String value) {
	}

	/**
	 * Per the spec, this method is a no-op.
	 */
	public void setIntHeader(String name, int value) {
	}

	/**
	 * Per the spec, this method is a no-op.
	 */
	public void addIntHeader(String name, String value) {
	}

	/**
	 * Per the spec, this method is a no-op.
	 */
	public void addIntHeader(String name, int value) {
	}

	/**
	 * Per the spec, this method is a no-op.
	 */
	public void setStatus(int sc) {
	}

	/**
	 * Per the spec, this method always returns false.
	 */
	public boolean containsHeader(String name) {

		// Always false, since no header set through this wrapper is kept.
		return false;
	}

	/**
	 * Per the spec, the locale from the render request is always returned.
	 */
	public Locale getLocale() {

		// The render request's locale is returned, and setLocale has no effect on it.
		return renderRequest.getLocale();
	}

	/**
	 * Wrapper class for the servlet output stream that is returned to the
	 * included servlet or JSP.
	 *
	 */
	private static class ServletOutputStreamImpl extends ServletOutputStream {

		private final OutputStream wrappedStream;

		private final DispatchedHttpServletResponse outer;

		private ServletOutputStreamImpl(
			DispatchedHttpServletResponse outer,
			OutputStream wrappedStream) {

			this.outer = outer;
			this.wrappedStream = wrappedStream;
		}

		/**
		 * Simply writes each byte in the stream as requested by the external servlet or JSP.
		 * The stream passed in the constructor is that which is obtained from the wrapped
		 * portlet render response object.
		 */
		public void write(int b) throws IOException {

			// Only the single-byte write is overridden, so array writes reach the portlet stream
			// one byte at a time through the inherited OutputStream methods.
			wrappedStream.write(b);
		}
	}
}

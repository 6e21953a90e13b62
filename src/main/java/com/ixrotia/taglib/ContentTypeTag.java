/*
 * Sets the response content type before the page writes any output. A client that the browser
 * sniffer reports as -1 and whose Accept header contains "wml" gets the WML type, and every other
 * request gets UTF-8 HTML. The tag body is always skipped.
 */
package com.ixrotia.taglib;

import com.ixrotia.common.website.HtmlUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ContentTypeTag extends TagSupport {

	private final static String WML_CONTENT_TYPE = "text/vnd.wap.wml";
	private final static String HTML_CONTENT_TYPE = "text/html; charset=UTF-8";

	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
		String acceptFormat = request.getHeader("Accept");
		int client = HtmlUtils.sniffBrowser(request);
		// unrecognized clients that accept WML get the WML content type
		if (client == -1 && (acceptFormat != null) && (acceptFormat.indexOf("wml") != -1)) {
			response.setContentType(WML_CONTENT_TYPE);
		} else {
			response.setContentType(HTML_CONTENT_TYPE);
		}
		return SKIP_BODY;
	}

	public void release() {
		super.release();
	}
}

/*
 * While its body is evaluated, this tag turns on context blocking in the default page-to-URL
 * mapping and sets a request attribute flag to signal the block. doEndTag turns off the blocking
 * and removes the attribute. doFinally turns off the blocking again, so that also happens when the
 * body throws.
 */
package com.ixrotia.portalbeans.taglib;

import com.ixrotia.portalbeans.viewutils.GenericPageIDToURLMapping;
import com.ixrotia.portalbeans.viewutils.MappingFactory;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

public class URLContextBlockingTag extends TagSupport implements TryCatchFinally {

	// Request attribute that flags context parameters as blocked for other tags.
	private static final String CONTENT_CONTEXT_PARAMETER_BLOCK_ATTR_NAME = "com.garderen.portal.portlet.contextparametersblock";

	public int doStartTag()
			throws JspException {
		GenericPageIDToURLMapping mapping = (GenericPageIDToURLMapping) MappingFactory
				.getDefaultPageIDToURLMapping();
		mapping.blockContext(true);

		ServletRequest servletRequest = pageContext.getRequest();
		servletRequest.setAttribute(
				CONTENT_CONTEXT_PARAMETER_BLOCK_ATTR_NAME, "true");
		// The body is written straight to the page, with no buffering.
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		GenericPageIDToURLMapping mapping = (GenericPageIDToURLMapping) MappingFactory
				.getDefaultPageIDToURLMapping();
		mapping.blockContext(false);

		ServletRequest servletRequest = pageContext.getRequest();
		servletRequest.removeAttribute(CONTENT_CONTEXT_PARAMETER_BLOCK_ATTR_NAME);
		return super.doEndTag();
	}

	public void doCatch(Throwable t) throws Throwable {
		// Rethrows so the body's exception still propagates. The tag uses this interface only for
		// doFinally.
		throw t;
	}

	public void doFinally() {
		GenericPageIDToURLMapping mapping = (GenericPageIDToURLMapping) MappingFactory
				.getDefaultPageIDToURLMapping();
		mapping.blockContext(false);
	}

}

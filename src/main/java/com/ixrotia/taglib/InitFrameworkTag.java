/*
 * Runs the InitUtils framework initialisation for the current page when the tag starts. Any
 * exception is logged and rethrown as a JspException that carries only its message, and the body
 * is always skipped.
 */
package com.ixrotia.taglib;

import com.ixrotia.common.website.InitUtils;
import com.garderen.portal.log.LogWrapper;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The InitFrameworkTag initializes the portal framework.
 */
public class InitFrameworkTag extends TagSupport {

	private final static LogWrapper LOG = new LogWrapper(InitFrameworkTag.class, "com.ixrotia.taglib");

	public int doStartTag() throws JspException {
		try {
			InitUtils.initFramework(pageContext);
		} catch (Exception e) {
			LOG.error(e);
			throw new JspException(e.getMessage());
		}
		return SKIP_BODY;
	}

}

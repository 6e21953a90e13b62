package com.ixrotia.taglib;

import com.ixrotia.common.website.InitUtils;
import com.garderen.portal.log.LogWrapper;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The InitSessionTag validates entitlements and system startup, then
 * initializes the session. The rest of the page is skipped if validation fails.
 */
public class InitSessionTag extends TagSupport {

	private final static LogWrapper LOG = new LogWrapper(InitSessionTag.class, "com.ixrotia.taglib");

	public int doStartTag() throws JspException {
		boolean isValid = false;
		try {
			// && short-circuits: the startup check is skipped when entitlements fail.
			isValid = InitUtils.validateEntitlements(pageContext) && InitUtils.verifySystemStartup(pageContext);
			// The session is initialized whether or not validation passed. Only the return value
			// reflects the result.
			InitUtils.initSession(pageContext);
		} catch (Exception e) {
			LOG.error(e);
			throw new JspException(e.getMessage());
		}
		// SKIP_PAGE on a failed validation stops the rest of the JSP.
		return isValid ? SKIP_BODY : SKIP_PAGE;
	}

}

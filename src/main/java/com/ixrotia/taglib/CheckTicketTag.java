package com.ixrotia.taglib;

import com.garderen.portal.log.LogWrapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.tagext.TagSupport;

/***
 * Ticket check tag. It currently performs no check and always lets the rest
 * of the page be evaluated.
 */

public class CheckTicketTag extends TagSupport {

	private final static LogWrapper LOG = new LogWrapper(CheckTicketTag.class, "com.ixrotia.taglib");

	/***
	 *  Constructor
	 */
	public CheckTicketTag() {
		super();
	}

	/***
	 *  Implements doEndTag() method of tag interface, always evaluates the rest of the page.
	 */
	public int doEndTag() {
		// EVAL_PAGE tells the container to go on with the rest of the JSP after this tag.
		return EVAL_PAGE;
	}

	/*
	 *  Ticket validity check; currently always reports a valid ticket.
	 */
	public boolean isValid(HttpServletRequest request, HttpServletResponse response) {
		// Neither argument is read, so null request or response is accepted.
		return true;
	}

}

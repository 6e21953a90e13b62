/*
 * Deprecated static helpers for dumping an HTTP session's attribute keys and values, either as
 * enumerations or as HTML/text strings. They are kept so that older callers still compile, while
 * the website-package class does the actual formatting.
 */
package com.ixrotia.common.internal;

import com.garderen.portal.log.LogWrapper;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

/**
 * Holds no state. Every method forwards to com.ixrotia.common.website.SessionUtils or to the
 * session itself.
 */
public class SessionUtils {

	private static final LogWrapper LOG = new LogWrapper(SessionUtils.class, "com.ixrotia.common.internal");

	/**
	 * @deprecated use com.ixrotia.common.website.SessionUtils.getSessionDump(session)
	 */
	public static String getSessionDump(HttpSession session) {
		// The output format, including what happens with a null session, is decided entirely by
		// the website SessionUtils, so a change in behaviour belongs there.
		return com.ixrotia.common.website.SessionUtils.getSessionDump(session);
	}

	/**
	 * @deprecated use com.ixrotia.common.website.SessionUtils.getSessionDumpAsHtml(session)
	 */
	public static String getSessionDumpAsHtml(HttpSession session) {
		return com.ixrotia.common.website.SessionUtils.getSessionDumpAsHtml(session);
	}

	/**
	 * @deprecated use javax.servlet.http.HttpSession.getAttributeNames()
	 */
	public static Enumeration getSessionKeys(HttpSession session) {
		// This is the only method that answers from the session directly. Per the servlet API,
		// getAttributeNames throws IllegalStateException on an invalidated session, and that
		// exception passes straight through.
		return session.getAttributeNames();
	}

	/**
	 * @deprecated use com.ixrotia.common.website.SessionUtils.getSessionKeysAsHtml(session)
	 */
	public static String getSessionKeysAsHtml(HttpSession session) {
		return com.ixrotia.common.website.SessionUtils.getSessionKeysAsHtml(session);
	}

	/**
	 * @deprecated use com.ixrotia.common.website.SessionUtils.getSessionValues(session)
	 */
	public static Enumeration getSessionValues(HttpSession session) {
		// Unlike the *AsHtml variants, this returns an Enumeration of the attribute values, not a
		// formatted string.
		return com.ixrotia.common.website.SessionUtils.getSessionValues(session);
	}

	/**
	 * @deprecated use com.ixrotia.common.website.SessionUtils.getSessionValuesAsHtml(session)
	 */
	public static String getSessionValuesAsHtml(HttpSession session) {
		return com.ixrotia.common.website.SessionUtils.getSessionValuesAsHtml(session);
	}

}

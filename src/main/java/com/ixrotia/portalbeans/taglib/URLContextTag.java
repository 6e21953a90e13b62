/*
 * Copies selected request parameters into the default page-to-URL mapping as context while the
 * body runs, and removes them afterwards. The parameter names come from a comma-separated list
 * given to setAttributes. Only parameters with non-empty values are added. The mapping is fetched
 * only when the first one is added, and a non-null mapping tells doEndTag and doFinally that
 * cleanup is due. Cleanup sets mapping to null, so whichever of doEndTag and doFinally runs second
 * does nothing.
 */
package com.ixrotia.portalbeans.taglib;

import com.ixrotia.portalbeans.viewutils.GenericPageIDToURLMapping;
import com.ixrotia.portalbeans.viewutils.MappingFactory;
import com.garderen.portal.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

public class URLContextTag extends TagSupport implements TryCatchFinally {
	/**
	 * Null when setAttributes was never called or its list held no names.
	 */
	private String[] attributes;
	/**
	 * Non-null only after at least one context was added in doStartTag.
	 */
	private GenericPageIDToURLMapping mapping;

	/***************************************************************************
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 **************************************************************************/
	public int doStartTag() throws JspException {
		if (attributes != null && attributes.length > 0) {
			for (int i = 0; i < attributes.length; i++) {
				String attr = pageContext.getRequest().getParameter(
						attributes[i]);
				// Missing or empty parameters are skipped. For example, with names "a,b" and only
				// a=1 in the request, only context a=1 is added.
				if (!StringUtils.isEmpty(attr)) {
					if (mapping == null) {
						mapping = (GenericPageIDToURLMapping) MappingFactory
								.getDefaultPageIDToURLMapping();
					}
					mapping.addContext(attributes[i], attr);
				}
			}
			// Both branches return the same value, so the body is always included.
			return EVAL_BODY_INCLUDE;
		}
		return EVAL_BODY_INCLUDE;
	}

	/***************************************************************************
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 **************************************************************************/
	public int doEndTag() throws JspException {
		if (mapping != null) {
			// Removes every configured name, including names whose parameters were skipped in
			// doStartTag.
			for (int i = 0; i < attributes.length; i++) {
				mapping.removeContext(attributes[i]);
			}
			mapping = null;
		}
		return super.doEndTag();
	}

	/***************************************************************************
	 * @param attributes
	 *            The attributes to add to the request URLs
	 **************************************************************************/
	public void setAttributes(String attributes) {
		// Names are trimmed and blanks dropped, so " a , ,b" gives {"a", "b"}. Input with no names
		// leaves any earlier attributes unchanged.
		StringTokenizer tokenizer = new StringTokenizer(attributes, ",");
		List list = new ArrayList(tokenizer.countTokens());
		while (tokenizer.hasMoreTokens()) {
			String s = tokenizer.nextToken().trim();
			if (!StringUtils.isEmpty(s)) {
				list.add(s);
			}
		}
		if (!list.isEmpty()) {
			this.attributes = (String[]) list.toArray(new String[list.size()]);
		}
	}

	/***************************************************************************
	 * @see javax.servlet.jsp.tagext.TryCatchFinally#doCatch(Throwable)
	 **************************************************************************/
	public void doCatch(Throwable t) throws Throwable {
		throw t;
	}

	/***************************************************************************
	 * @see javax.servlet.jsp.tagext.TryCatchFinally#doFinally()
	 **************************************************************************/
	public void doFinally() {
		if (mapping != null) {
			for (int i = 0; i < attributes.length; i++) {
				mapping.removeContext(attributes[i]);
			}
			mapping = null;
		}
	}

	/***************************************************************************
	 * @see javax.servlet.jsp.tagext.Tag#release()
	 **************************************************************************/
	public void release() {
		// Clears the per-use state so a reused tag instance starts fresh.
		attributes = null;
		mapping = null;
	}
}

/*
 * Page view for BlankBean that renders one fixed line of text, returned as a string by getHTML and
 * written out by serviceHTML.
 */
package com.ixrotia.portalbeans.beans.blankbean;

import com.ixrotia.portalbeans.GenericBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.garderen.portal.log.LogWrapper;

public class BlankBeanPageView extends GenericBeanView {
	private static final LogWrapper LOG = new LogWrapper(BlankBeanPageView.class, "com.ixrotia.portalbeans.beans.blankbean");

	public BlankBeanPageView(BlankBean bean, PortalPageContext context) {
		super(bean, context);
	}

	public boolean supportsHTML() {
		return true;
	}

	public String getHTML() {
		return "This is a blank test bean.";
	}

	/**
	 * Keep this text equal to the getHTML string so both rendering paths show the same output.
	 */
	public void serviceHTML() {
		println("This is a blank test bean.");
	}
}

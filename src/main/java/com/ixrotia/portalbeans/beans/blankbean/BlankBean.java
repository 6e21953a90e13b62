/*
 * Portal bean that answers only the MY_PORTAL_VIEW view ID. For that ID it hands back a
 * BlankBeanPageView; for any other ID it returns null.
 */
package com.ixrotia.portalbeans.beans.blankbean;

import com.ixrotia.portalbeans.GenericPortalBean;
import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.garderen.portal.log.LogWrapper;

public class BlankBean extends GenericPortalBean {
	private static final LogWrapper LOG = new LogWrapper(BlankBean.class, "com.ixrotia.portalbeans.beans.blankbean");
	static final long serialVersionUID = 1L;

	public PortalBeanView getView(PortalPageContext context) {
		String view = context.getViewID();

		// getView and supportsView must accept the same ID. Any other ID is logged at debug level
		// and gets no view.
		if ("MY_PORTAL_VIEW".equals(view)) {
			return new BlankBeanPageView(this, context);
		} else {
			LOG.debug("BlankBean was asked for undefined view [" + view + "]");
			return null;
		}
	}

	public boolean supportsView(String view) {
		return "MY_PORTAL_VIEW".equals(view);
	}

}

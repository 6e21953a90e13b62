package com.ixrotia.portalbeans.beans.iconmanager;

import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPView;

/**
 * Front page view of the icon manager; its form action opens the full manage screen.
 */
public class FrontPageView extends JSPView {

	/**
	 * Create an instance of this view
	 */
	public FrontPageView(PortalBean bean, PortalPageContext page_context, String jsp_page) {
		super(bean, page_context, jsp_page);
	}

	/**
	 * Returns the full URL of the manage screen.
	 */
   public String getActionURL() {
		return getBean().getFullViewURL(IconManagerBean.SCREEN_MANAGE);
	}

}

package com.nortafen.hef.portal;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A page of the portal: its id, title, link and the portlets (PortletId) placed on it.
 */
public class PortalNode implements PortalNodeI {

	private String mId;
	private String mTitle;
	private String mUrl;
	private Collection mPortlets = new ArrayList();

	public PortalNode(String id, String title, String url) {
		mId = id;
		mTitle = title;
		mUrl = url;
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getUrl() {
		return mUrl;
	}

	public Collection getPortlets() {
		return mPortlets;
	}

	public void setPortlets(Collection portlets) {
		mPortlets = portlets;
	}
}

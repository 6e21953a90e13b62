/*
 * Window bean for one portlet shown on its own, outside a page layout. It cannot be removed or
 * dragged and has no remove URL. Its title comes straight from the portlet. Each getContent call
 * asks a broker from the factory to render with the display context given at construction, then
 * returns this portlet's content from the result.
 */
package com.garderen.portal.portlet.website.internal.invocation.singleportlet;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.invocation.external.PortletDisplayRequestContext;
import com.garderen.portal.portlet.invocation.external.PortletDisplayRequestResult;
import com.garderen.portal.portlet.invocation.external.PortletRequestBroker;
import com.garderen.portal.portlet.invocation.external.PortletRequestBrokerFactory;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.website.PortletRenderException;
import com.garderen.portal.portlet.website.external.BasePortletWindowBean;

/** 
 * Portlet window bean for a single portlet displayed
 * on its own.
 */
public class SinglePortletWindowBean extends BasePortletWindowBean {
	
	private static final LogWrapper LOG = new LogWrapper(
		SinglePortletWindowBean.class,
		"com.garderen.portal.portlet.webiste.internal.invocation.singleportlet");

	
	/**
	 * Package-private; holds the same portlet that is handed to the base class, and is used for
	 * the title and for the result lookup.
	 */
	Portlet portlet;
	
	private PortletDisplayRequestContext portletDisplayRequestContext;
	
	/**
	 * Constructor.	 */
	public SinglePortletWindowBean(Portlet portlet, PortletDisplayRequestContext portletDisplayRequestContext) {
		
		// The base class gets null as its third argument.
		super(portlet, portletDisplayRequestContext, null);
		this.portletDisplayRequestContext = portletDisplayRequestContext;
		this.portlet = portlet;
	}
	
	/**
	 * @see com.garderen.portal.portlet.website.external.BasePortletWindowBean#isRemovable()
	 */
	public boolean isRemovable() {
		// Fixed to false, because a portlet shown alone has no page to be removed from.
		return false;
	}
	
	/**
	 * @see com.garderen.portal.portlet.website.external.BasePortletWindowBean#isDraggable()
	 */
	public boolean isDraggable() {
		return false;
	}
	
	/**
	 *
	 * @see com.garderen.portal.portlet.website.external.BasePortletWindowBean#getRemoveURL()
	 */
	public String getRemoveURL() {
		// Null, which matches isRemovable returning false.
		return null;
	}
	
	/**
	 * @see com.garderen.portal.portlet.website.external.BasePortletWindowBean#getTitle()
	 */
	public String getTitle() {
		return this.portlet.getTitle();
	}
	
	/**
	 * @see com.garderen.portal.portlet.website.external.BasePortletWindowBean#getContent()
	 */
	public String getContent() throws PortletRenderException {
		// Nothing is cached, so each call renders the portlet again.
		PortletRequestBrokerFactory portletRequestBrokerFactory = PortletRequestBrokerFactory.getInstance();
		PortletRequestBroker portletRequestBroker = portletRequestBrokerFactory.getPortletRequestBroker();
		PortletDisplayRequestResult portletDisplayRequestResult =
			portletRequestBroker.render(this.portletDisplayRequestContext);
		// The broker result is searched by this bean's portlet, so that portlet must be among
		// those the context asks to render.
		return portletDisplayRequestResult.getRenderResult(portlet).getContent();
	}
}

package com.ixrotia.page.website.external;

import com.ixrotia.page.website.internal.PagePortletRequestBrokerImpl;

/**
 * Factory for PagePortletRequestBroker implementation
 * 
 * 
 */
public class PagePortletRequestBrokerFactory {

	/**
	 * Built while the static singleton below is constructed, so there is only ever one broker.
	 */
	private PagePortletRequestBroker pagePortletRequestBroker = new PagePortletRequestBrokerImpl();
	/**
	 * Eager class initialization makes getInstance thread-safe without synchronization.
	 */
	private static final PagePortletRequestBrokerFactory singletonInstance =
		new PagePortletRequestBrokerFactory();
	
	/**
	 * Singleton for this instance
	 * 
	 * @return PagePortletRequestBrokerFactory
	 */
	public static PagePortletRequestBrokerFactory getInstance() {
		return singletonInstance;
	}

	/**
	 * Privatized constructor for singleton.
	 */
	private PagePortletRequestBrokerFactory() {
	}

	/**
	 * The default PagePortletRequestBroker.
	 * 
	 * @return PagePortletRequestBroker
	 */
	public PagePortletRequestBroker getPagePortletRequestBroker() {
		// Every caller gets the same broker, so it must not keep per-request state in fields.
		return pagePortletRequestBroker;
	}
	
}

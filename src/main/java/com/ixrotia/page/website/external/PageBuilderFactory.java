package com.ixrotia.page.website.external;

import com.ixrotia.page.website.internal.PageBuilderImpl;

/**
 * Factory for Page Builders
 * 
 */
public class PageBuilderFactory {

	/**
	 * Created eagerly during class initialization, which the JVM runs once, so getInstance needs
	 * no locking.
	 */
	private static final PageBuilderFactory factory = new PageBuilderFactory();
	/**
	 * Every caller shares this one builder.
	 */
	private PageBuilder builder = new PageBuilderImpl(); 
	
	/* (non-Javadoc)
	 * ensure singleton
	 */
	private PageBuilderFactory() {
	}

	/**
	 * Pagebuilder factory instance
	 * 
	 * @return PageBuilderFactory the instance of the factory for this class
	 */
	public static PageBuilderFactory getInstance() {
		return factory;
	}
	
	/**
	 * Get the page builder instance for creating page layout in Athena.
	 * 
	 * @return PageBuilder the instance of the page builder API.
	 */
	public PageBuilder getPageBuilder() {
		return builder;
	}
	

}

/*
 * Holds one parsed markup entry for MarkupCacheImpl: the static fragments, their count and the
 * dynamic section text used to decide whether stored markup can be reused.
 */
package com.garderen.portal.portlet.management.internal.implementation.cache.markup.implementation;

import java.util.List;

class MarkupFragments {
	/**
	 * While false, markupString is never kept, so getMarkupString returns null and getMarkup
	 * always rebuilds from the fragments.
	 */
	private boolean cache_string = false; //caching markupstring is somehow optional

	private String markupString;
	private List fragments;
	private int count;
	private String dynamicContent; //we need to know the dynamic content to enable object caching
	private int size;

	MarkupFragments(String markupString, List fragments, int count, String dynamic) {
		if (cache_string) {
			this.markupString  = markupString;
		}
		this.size = 0;
		if (markupString != null) {
		    markupString.length();
		}
		this.fragments = fragments;
		this.count = count;
		this.dynamicContent = dynamic;
	}

	public int getSize() {
		return size;
	}

	public String getMarkupString() {
		return markupString;
	}

	public int getCount() {
		return count;
	}

	List getFragments() {
		return fragments;
	}

	String getDynamicContent() {
		return dynamicContent;
	}

	public void setDynamicContent(String dynamicContent) {
		this.dynamicContent = dynamicContent;
	}
}

/*
 * Second element of the placement cache key: a site UID plus the site-categories and bulk flags.
 * Equality and hashing cover all three fields, so each flag combination for a site is a separate
 * cache entry.
 */
package com.garderen.portal.portlet.management.internal.implementation.cache.portletcategory;

import java.io.Serializable;

final class PortletCategoryPlacementCacheSiteKey implements Serializable {

    private static final long serialVersionUID = 1L;
	private String siteUID;
	private boolean usesSiteCategories;
	private boolean usesBulk;
	
	/**
	 * A site UID is required; null throws NullPointerException. Both flags accept either value.
	 */
	PortletCategoryPlacementCacheSiteKey(String siteUID, boolean usesSiteCategories, boolean usesBulk) {
		if (siteUID == null) {
			throw new NullPointerException("SiteKey.SiteKey(siteUID==NULL,usesBulk){}");
		}
		this.siteUID = siteUID;
		this.usesSiteCategories = usesSiteCategories;
		this.usesBulk = usesBulk;
	}
	
	public String getSiteUID() {
		return this.siteUID;
	}
	
	public boolean usesSiteCategories() {
		return this.usesSiteCategories;
	}
	
	public boolean usesBulk() {
		return this.usesBulk;
	}
	
	public boolean equals(Object objectToTest) {
		boolean equal = false;
		
		// Uses an exact class match rather than instanceof; since the class is final, only
		// instances of this class can ever be equal.
		if ((objectToTest == null) || (objectToTest.getClass() != PortletCategoryPlacementCacheSiteKey.class)) {
			equal = false;
		} else if (objectToTest == this) {
			equal = true;
		} else {
			equal = (this.siteUID.equals(((PortletCategoryPlacementCacheSiteKey)objectToTest).siteUID)) 
					&& (this.usesSiteCategories == ((PortletCategoryPlacementCacheSiteKey)objectToTest).usesSiteCategories) 
					&& (this.usesBulk == ((PortletCategoryPlacementCacheSiteKey)objectToTest).usesBulk);
		}
		return equal;
	}

	/**
	 * Sums the site UID hash with the Boolean hashes of both flags, which are 1231 for true and
	 * 1237 for false. For example, both flags true add 2462. Equal keys therefore hash equally,
	 * and overflow simply wraps.
	 */
	public int hashCode() {
		int hashCode = 0;
		hashCode += this.siteUID.hashCode();
		Boolean usesSiteCategoriesBoolean = new Boolean(this.usesSiteCategories);
		hashCode +=  usesSiteCategoriesBoolean.hashCode();
		Boolean usesBulkBoolean = new Boolean(this.usesBulk);
		hashCode += usesBulkBoolean.hashCode();
		return hashCode;
	}
}

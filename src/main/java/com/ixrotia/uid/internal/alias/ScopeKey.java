package com.ixrotia.uid.internal.alias;

import java.io.Serializable;

/**
 * Key mapping to Scope objects. The key consists of a site UID and a UID type.
 * 
 * The site UID can be <code>null</code>, in which case two keys are considered equal if the UID types are equal.
 * The UID type can be <code>null</code>, in which case two keys are considered equal if the site UIDs are equal.
 * Site UID and UID type cannot both be <code>null</code>.
 */
public class ScopeKey implements Serializable{
    private static final long serialVersionUID = 1L;

    private String site;
	private String type;

	/**
	 * At least one part must be non-null. A key with both parts null would equal every other key.
	 */
	public ScopeKey(String site, String type){
		if (site==null && type==null){
			throw new IllegalArgumentException("Cannot have both site and type as null");
		}
		this.site = site;
		this.type = type;
	}
    
	String getSite(){
		return site;
	}
	
	String getType(){
		return type;
	}
	
	public boolean equals(Object object) {
		boolean result = false;
		
		if (this == object) {
			result = true;
		} else {
			if ((null == object) || (getClass() != object.getClass())) {
				// Either object is null or is not an instance of this class
				result = false;
			} else {

				ScopeKey other = (ScopeKey)object;
				// A null part matches anything, so ["s1", *] equals ["s1", "Pages"]. Because of
				// this, equality is not transitive: ["s1", *] equals both ["s1", "Pages"] and
				// ["s1", "Sites"], which are not equal to each other.
				boolean sitesMatch = site == null || other.site == null || site.equals(other.site);
				boolean typesMatch = type == null || other.type == null || type.equals(other.type);
				result = sitesMatch && typesMatch;
			}
		}
		return result;
	}
    
    /**
     * The result is the sum of the hash codes of the non-null parts.
     */
    public int hashCode() {
	    int hash = 0;
		if (type!=null) {
			hash = type.hashCode();
		}
		if (site!=null) {
			hash += site.hashCode();
		}
		return hash;
    }
	
	/**
	 * A null part is shown as *, for example ["s1", *].
	 */
	public String toString(){
		StringBuffer result = new StringBuffer();
		result.append("[");
		if (site!=null) {
			result.append("\"").append(site).append("\"");
		} else {
			result.append("*");
		}
		result.append(", ");
		if (type!=null) {
			result.append("\"").append(type).append("\"");
		} else {
			result.append("*");
		}
		result.append("]");
		return result.toString();
	}
}

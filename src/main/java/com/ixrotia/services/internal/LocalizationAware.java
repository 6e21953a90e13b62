/*
 * Supplies an ID, archive ID and resource key for finding localized title and description text.
 */
package com.ixrotia.services.internal;

public interface LocalizationAware {

	public static final String I18N_TITLE_KEY = "title";
	public static final String I18N_DESCRIPTION_KEY = "description";
	
	public String getID();
	public String getArchiveID();
	public String getLocaleResourceKey();

}

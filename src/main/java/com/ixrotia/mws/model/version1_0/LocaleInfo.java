package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.StringSet;

import java.io.Serializable;

/**
 * Represents the default locale and all available locales. 
 *
 */
public class LocaleInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The default locale. */
	private String defaultLocale;
	
	/** The available locales. */
	private StringSet locales;

	/**
	 * Creates a new instance.
	 */	
	public LocaleInfo() {
		// The default locale does not have to appear in the available set; nothing here checks it.
		defaultLocale = null;
		// The set is always present, so the locale methods need no null check.
		locales = new StringSet();
	}
	
	/** Gets the default locale. 
	 * @return the default locale
	 */
	public String getDefaultLocale() {
		return defaultLocale;
	}
	/** Sets the default locale. 
	 * @param id the default locale
	 */
	public void setDefaultLocale(String id) {
		this.defaultLocale = id;
	}
	
	/**Gets the available locales.
	 * @return the available locales
	 */
	public String[] getLocales() {
		return locales.get();
	}
	/**Sets the available locales.
	 * @param ids the available locales
	 */
	public void setLocales(String[] ids) {
		locales.set(ids);
	}
	/** Adds a locale to the set.
	 * @param id the locale
	 */
	public void addLocale(String id) {
		locales.add(id);
	}
	/** Removes a locale from the set.
	 * @param id the locale
	 */
	public void removeLocale(String id) {
		locales.remove(id);
	}
	
}

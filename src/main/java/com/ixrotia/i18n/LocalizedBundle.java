package com.ixrotia.i18n;

import com.ixrotia.settings.LayeredSettings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.uid.UniquelyIdentifiable;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * A read-only view of the same layers the editable bundle writes. Instances come from
 * LocalizedBundleManager through getBundle.
 */
public class LocalizedBundle implements ReadOnlyResourceBundle, Serializable {

	private static final long serialVersionUID = -9167468201242499952L;

	/**
	 * The Locale this ResourceBundle represents
	 */
	private Locale locale;


	/**
	 * The locale of the most specific layer found. It is set only when contents were loaded and is
	 * otherwise null.
	 */
	private Locale actualLocale;

	/**
	 * The UID of the site under which this bundle is requested
	 */
	private String siteID;


	/**
	 * The UID of the object this bundle is localizing
	 */
	private String uid;


	/**
	 * The contents of the bundle
	 */
	public LayeredSettings contents;
	
	
	/**
	 * Do not instantiate this directly, use LocalizedBundle.getBundle
	 * @param uid The UID of the object to be localized
	 * @param siteID The UID of the site on which this bundle is being requested
	 * @param locale The locale for which this bundle is being requested
	 */
	protected LocalizedBundle(String uid, String siteID, Locale locale) {
		this.uid = uid;
		this.siteID = siteID;
		this.locale = locale;
		// load() reads uid and locale, so it runs last.
		load();
	}	

	
	/**
	 * Retrieves a resource bundle for this UID.
	 * @param uid The UID of the object to be localized
	 * @param siteID The UID of the site on which this bundle is being requested
	 * @param user The user requesting this bundle - may be null; it is not used.
	 * @param locale The locale for which this bundle is being requested
	 * @return the LocalizedBundle representing this object
	 */
	public static LocalizedBundle getBundle(String uid, String siteID, UniquelyIdentifiable user, Locale locale) {
		// The user argument is not passed on.
		return LocalizedBundleManager.getInstance().getBundle(uid, siteID, locale);
	}
	
	public static LocalizedBundle getBundle(String uid, Locale locale) {
		return LocalizedBundleManager.getInstance().getBundle(uid, locale);
	}
	
	public static LocalizedBundle getBundle(String uid) {
		return LocalizedBundleManager.getInstance().getBundle(uid);
	}


	/**
	 * Retrieves the Keys
	 * @return A non-null Enumeration containing the keys in this bundle
	 */	
	public Enumeration getKeys() {
		// When no contents were found, an empty enumeration is returned rather than an exception.
		if (contents == null) {
			return Collections.enumeration(Collections.EMPTY_SET);
		} 
		return Collections.enumeration(contents.keySet());
	}


	/**
	 * Helper method to construct a MissingResourceException.
	 * @param key The requested key.
	 * @return <strong>Never returns</strong>
	 */	
	private String throwMissingResourceException(String key) throws MissingResourceException {
		// Always throws. The String return type lets callers write return
		// throwMissingResourceException(key).
		String name = getName();
		StringBuffer buf =  new StringBuffer(128);
		buf.append("Key: ").append(key);
		buf.append(" not found in bundle ").append(name);
		throw new MissingResourceException(buf.toString(), getName(), key);
	}

	/**
	 * Helper method to handleGetObject
	 * @param key The key whose associated content should be returned
	 * @return the content associated with the key
	 */	
	public Object handleGetObject(String key) throws MissingResourceException {
		// A null key or missing contents throws MissingResourceException before contents is
		// touched.
		if (contents == null || key == null) { 
			throwMissingResourceException(key);
		} else if (contents.containsKey(key)) {
			return contents.getSetting(key);
		}
		return throwMissingResourceException(key);
	}

	public String getLocaleForObject(String key) throws MissingResourceException {
		if (contents == null || key == null) { 
			throwMissingResourceException(key);
		} else if (contents.containsKey(key)) {
			// The layer title is returned as is and may be null, whereas EditableLocalizedBundle
			// reports null as "base".
			return contents.getSettingTitle(key);
		}
		return throwMissingResourceException(key);
	}

	/**
	 * Get the string data associated with the key
	 * @param key The key whose associated content should be returned
	 * @return the string data associated with the key
	 */	
	public String getString(String key) throws MissingResourceException {
		if (contents == null || key == null) {
			throwMissingResourceException(key);
		} else if (contents.containsKey(key)) {
			return contents.getSetting(key);
		}
		throwMissingResourceException(key);
		// Never reached; the call above always throws.
		return null;
	}


	/**
	 * Get the string data associated with the key
	 * @param key The key whose associated content should be returned
	 * @param defaultValue The value to return if the key was not found
	 * @return the object associated with the key, or the defaultValue if not found
	 */	
	public String getString(String key, String defaultValue) {
		if (contents != null && key != null) {
			if (contents.containsKey(key)) {
				return contents.getSetting(key);
			}
			else {
				return defaultValue;
			}
		}
		else {
			return defaultValue;
		}
	}
	
	/**
	 * 
	 * Does this resource exist?
	 * @param key The name of the resource 
	 * @return Whether the resource exists or not
	 */
	public boolean resourceExists(String key) {
		if (contents != null && key != null) {
			if (contents.containsKey(key)) {
				return true;
			}
		}
		return false;
	}
	
	public String getLocaleForString(String key) throws MissingResourceException {
		if (contents == null || key == null) {
			throwMissingResourceException(key);
		} else if (contents.containsKey(key)) {
			return contents.getSettingTitle(key);
		}
		throwMissingResourceException(key);
		return null;
	}


	/**
	 * Returns the locale this bundle corresponds to
	 * @return the <code>Locale</code> object
	 */	
	public Locale getLocale() {
		// This is the requested locale, not actualLocale.
		return locale;
	}

	
	/** 
	 * Retrieves the name, which is the uid and the locale name extension if it is not the default.
	 * @return the name of this bundle
	 */
	public String getName() {
		// For example, uid "abc" with fr_CA gives "abc_fr_CA", and a null or empty locale gives
		// "abc".
		if (locale == null) {
			return uid;
		}
		String localeString = locale.toString();
		if (localeString.length() == 0) {
			return uid;
		}
		StringBuffer buf = new StringBuffer(50);
		buf.append(uid);
		buf.append('_').append(localeString);
		return buf.toString();
	}

	
	/**
	 * Retrieves the contents from the settings source and records
	 * the locale actually used if any contents were found
	 */	
	private void load() {
		I18NSettingsSource source = new I18NSettingsSource(this.uid,this.locale);
		try {
			contents = (LayeredSettings) source.getSettings(this.uid);
		}
		catch (SettingsException se) {}
		// A SettingsException leaves contents null, and lookups then throw or return their
		// defaults.
		if (contents != null) {
			actualLocale = source.getLocale();
		}
	}		
	
	
	public String getLocalizedObjectUID() {
		return this.uid;
	}


	public String getSiteID() {
		return this.siteID;
	}
}

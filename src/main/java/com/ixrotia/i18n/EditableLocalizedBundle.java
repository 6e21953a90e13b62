package com.ixrotia.i18n;

import com.ixrotia.i18n.locale.LocaleManager;
import com.ixrotia.settings.LayeredSettings;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * An <code>ResourceBundle</code> interface for retrieving and editing
 * content from <code>LayeredSettings</code> objects.
 *
 */
public class EditableLocalizedBundle implements EditableResourceBundle  {
	
	// logger
	private static final LogWrapper LOG = new LogWrapper(EditableLocalizedBundle.bundleClass == null ? (EditableLocalizedBundle.bundleClass = loadClass("com.ixrotia.i18n.EditableLocalizedBundle")) : EditableLocalizedBundle.bundleClass, "com.ixrotia.i18n");

	/**
	 * The Locale this ResourceBundle represents
	 */
	protected Locale locale;
	

	/**
	 * The contents of the bundle
	 */
	protected LayeredSettings contents;


	/**
	 * Holds the name of the ResourceBundle
	 */
	private String name;


	/**
	 * The UID of the object this bundle is localizing
	 */
	protected String uid;

	
	/**
	 * The UID of the current site
	 */
	private String siteID;
	
	
	/**
	 * The user who is requesting the bundle
	 */
	private UniquelyIdentifiable user;
	

	/**
	 * The I18NSettingsSource that holds the information about the settings
	 * objects that are associated with this bundle
	 */
	protected I18NSettingsSource source;
	
	
	/**
	 * Do not instantiate this directly, use EditableLocalizedBundle.getBundle
	 * @param uid The UID of the object to be localized
	 * @param siteID The UID of the site on which this bundle is being requested
	 * @param user The UniquelyIdentifiable representing the user making the request
	 * @param requestedLocale The locale for which this bundle is being requested
	 */
	protected EditableLocalizedBundle(String uid, String siteID, UniquelyIdentifiable user, Locale requestedLocale) {
		this.uid = uid;
		this.siteID = siteID;
		this.user = user;
		
		// A null requestedLocale also leaves locale null, the same as the empty locale, so the
		// bundle works on the "base" layer.
		if (requestedLocale != null) {
			// The empty Locale("", "") is treated as null
			if (requestedLocale.equals(new Locale("", ""))) {
				this.locale = null;
			}
			else {
				this.locale = requestedLocale;
			}
		}

		// The name is the uid alone when there is no locale, otherwise uid, '_' and the locale
		// string; "abc" with fr_CA gives "abc_fr_CA".
		if (this.locale == null) {
			name = uid;
		}
		else {
			name = uid + "_" + locale.toString();
		}
		
		// load() reads uid, siteID, user and locale, so it must stay after they are assigned.
		this.load();
	}
	
	
	/**
	 * Retrieves a resource bundle for this UID
	 * @param uid The UID of the object to be localized
	 * @param siteID The UID of the site on which this bundle is being requested
	 * @param user The UniquelyIdentifiable representing the user making the request
	 * @param locale The locale for which this bundle is being requested
	 * @return a new EditableLocalizedBundle representing this object
	 */	
	public static EditableLocalizedBundle getBundle(String uid, String siteID, UniquelyIdentifiable user, Locale locale) {
		// Only this branch passes siteID and user on. The plain bundle gets null for both, so its
		// sink search order leaves out the site default locale.
		if (PortalbeanEditableLocalizedBundle.isPortalBeanPortlet(uid)) {
			return new PortalbeanEditableLocalizedBundle(uid,siteID,user,locale);
		}
		return new EditableLocalizedBundle(uid,null,null,locale);
	}
	
	public static EditableLocalizedBundle getBundle(String uid, Locale locale) {
		return getBundle(uid, null, null, locale);
	}


	public static EditableLocalizedBundle getBundle(String uid) {
		LocaleManager lm = LocaleManager.getInstance();
		// Should this be the default locale for the site instead of the system default locale?
		lm.getSystemWideDefaultLocale();
		// A null locale gives a bundle named by the uid alone that searches only the "base" layer.
		return getBundle(uid, null, null, null);
	}
	

	/**
	 * Retrieves the Keys
	 * @return An Enumeration containing the keys in this bundle
	 */	
	public Enumeration getKeys() {
		return Collections.enumeration(contents.keySet());
	}
	

	/**
	 * Helper method to handleGetObject
	 * @param key The key whose associated content should be returned
	 * @return the content associated with the key
	 */	
	public Object handleGetObject(String key) throws MissingResourceException {
		if (contents.containsKey(key)) {
			return contents.getSetting(key);
		}
		else {
			throw new MissingResourceException("Key " + key + " not found in bundle " + name, name, key);
		}
	}

	public String getLocaleForObject(String key) throws MissingResourceException {
		if (contents.containsKey(key)) {
			String localeString = contents.getSettingTitle(key);
			// A key whose layer title is null is reported as "base", the title given to the
			// locale-less layer.
			return localeString == null ? "base" : localeString;
		}
		else {
			throw new MissingResourceException("Key " + key + " not found in bundle " + name, name, key);
		}
	}



	/**
	 * Get the string data associated with the key
	 * @param key The key whose associated content should be returned
	 * @return the string data associated with the key
	 */	
	public String getString(String key) throws MissingResourceException {
		if (contents.containsKey(key)) {
			return contents.getSetting(key);
		}
		else {
			throw new MissingResourceException("Key " + key + " not found in bundle " + name, name, key);
		}
	}


	/**
	 * Get the string data associated with the key
	 * @param key The key whose associated content should be returned
	 * @param defaultValue The value to return if the key was not found
	 * @return the object associated with the key, or the defaultValue if not found
	 */	
	public String getString(String key, String defaultValue) {
		// Unlike getString(key), a null key or null contents yields defaultValue rather than an
		// exception.
		if (contents != null && key != null) {
			if (contents.containsKey(key)) {
				return contents.getSetting(key);
			}
		}
		return defaultValue;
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
		if (contents.containsKey(key)) {
			String localeString = contents.getSettingTitle(key);
			return localeString == null ? "base" : localeString;
		}
		else {
			throw new MissingResourceException("Key " + key + " not found in bundle " + name, name, key);
		}
	}


	/**
	 * Returns the locale this bundle corresponds to
	 * @return the <code>Locale</code> object
	 */	
	public Locale getLocale() {
		// This is the locale of the first layer the source found, which can be more general than
		// the one requested. Asking for fr_CA when only an "fr" layer exists gives fr; with no
		// layer found it is the requested locale.
		return source.getLocale();
	}

	
	/**
	 * Add a key to the bundle
	 * @param key The non-null key 
	 * @param value The value
	 * @param comment Optional note as to the content of this key or any other relevant info
	 */	
	public void addKey(String key, String value, String comment) {
		// The value goes in slot 0 and the comment in slot 1. Either may be null, since setValue
		// and setComment pass null for the other.
		String[] values = new String[2];
		values[0] = value;
		values[1] = comment;
		contents.put(key, values);
	}
	
	
	/**
	 * Delete a key and its associated content from the bundle
	 * @param key The key to be deleted
	 */	
	public void deleteKey(String key) {
		contents.remove(key);
	}
	
	
	/* (non-Javadoc)
	 * Helper method to handleGetComment
	 * @param key The key whose associated comment should be returned
	 * @return the comment associated with the key
	 */	
	public String handleGetComment(String key) throws MissingResourceException {
		if (contents.containsKey(key)) {
			return contents.getSecondarySetting(key);
		}
		else {
			throw new MissingResourceException("Key " + key + " not found in bundle " + name, name, key);
		}
	}

	
	/**
	 * Gets the locale associated with a key's comment.
	 * @param key The key whose comment will be used.
	 * @return A String representing the locale associated with the key.
	 * @throws MissingResourceException If a key is specified which is not part of this bundle.
	 */
	public String getLocaleForComment(String key) throws MissingResourceException {
		if (contents.containsKey(key)) {
			return contents.getSecondarySettingTitle(key);
		}
		else {
			throw new MissingResourceException("Key " + key + " not found in bundle " + name, name, key);
		}
	}

	
	/**
	 * Change the value associated with the key, adding the key if it is missing.
	 * @param key The key whose value needs to be set
	 * @param value The value to be set
	 */	
	public void setValue(String key, String value) {
		// A missing key is added with a null comment, so this never throws
		// MissingResourceException even though the interface allows it.
		if (contents.containsKey(key)) {
			contents.setSetting(key, value);
		}
		else {
			this.addKey(key, value, null);
		}
	}

	
	/**
	 * Set a comment for the key, adding the key if it is missing.
	 * @param key The key whose comment needs to be set
	 * @param comment The comment
	 */	
	public void setComment(String key, String comment) {
		if (contents.containsKey(key)) {
			contents.setSecondarySetting(key, comment);
		}
		else {
			this.addKey(key, null, comment);
		}
	}
	

	/**
	 * Saves the resource bundle
	 * @throws SettingsException thrown if something is wrong with the underlying settings
	 */	
	public void save() throws SettingsException {
		// The cache is refreshed only after the save returns, so a save that throws leaves cached
		// bundles unchanged.
		I18NSettingsSink sink = new I18NSettingsSink(uid,locale);
		sink.saveSettings(this.contents);
		LocalizedBundleManager.getInstance().updateCache(this);
	}
	
	
	/** 
	 * Retrieves the name, which is the uid and the locale name extension if
	 * it is not the default.
	 * @return the name of this bundle
	 */
	public String getName() {
		return name;
	}

	
	/**
	 * Retrieves the contents from the settings source and does additional
	 * work if we are not representing the default Locale
	 */	
	private void load() {
		boolean found = false;
		source = new I18NSettingsSource(this.uid,this.locale);
		I18NSettingsSink sink = new I18NSettingsSink(this.uid, siteID, user, locale);
		try {
			contents = (LayeredSettings) source.getSettings(this.uid);
			if (contents == null) {
				contents = (LayeredSettings) sink.createSettings();
			}
			// When a locale is requested, inherited layers are not enough. Unless one layer is
			// titled exactly with this locale, a new layer for it is created and saved, so edits
			// land in the locale's own layer. The new contents then hold only that layer, and
			// inherited values are no longer visible here.
			if (locale != null) {
				Iterator i = contents.getSettingsList().iterator();
				Settings settings;
				while (i.hasNext()) {
					settings = (Settings) i.next();
					if (settings.getTitle().equals(locale.toString())) {
						found = true;
						break;
					}
				}
				if (!found) {
					contents = (LayeredSettings) sink.createSettings();
				}
			}
		}
		catch (SettingsException se) {
			// A settings failure while reading is reported to the caller as an unchecked
			// exception.
			throw new IllegalStateException("Could not read settings for bundle " + name, se);
		}
	}
	
	
	/** Clears out the contents of the underlying layeredSettings */
	public void clear() {
		this.contents.clear();
	}
	
	
	/** Deletes the settings for this bundle's locale */
	public void delete() {
		// Only the layer titled with this locale, or "base" without one, is deleted; a
		// SettingsException is ignored.
		I18NSettingsSink sink = new I18NSettingsSink(this.uid, this.locale);
		try {
			sink.deleteSettings(this.contents);
		}
		catch (SettingsException se) {}
	}
	
	
	/**
	 * Returns the UID of the object this bundle is localizing
	 * @return the UID
	 */
	public String getLocalizedObjectUID() {
		return this.uid;
	}
	
	
	/**
	 * Retrieves the UID of the site to which this bundle is associated
	 * @return the UID of the site, or null if not applicable
	 */
	public String getSiteID() {
		return this.siteID;
	}


	// -------------------------------------------------------
	// Class loading used to initialise the logger

	static Class bundleClass;
	/**
	 * bundleClass has no initializer, so the value cached while LOG is being built is not reset
	 * when the declaration is reached. A missing class surfaces as NoClassDefFoundError.
	 */
	static Class loadClass(String clazz) {
		try {
			return Class.forName(clazz);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}

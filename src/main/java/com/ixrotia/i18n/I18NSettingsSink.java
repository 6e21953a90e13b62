package com.ixrotia.i18n;

import com.ixrotia.category.Category;
import com.ixrotia.category.CategoryException;
import com.ixrotia.category.CategoryManager;
import com.ixrotia.category.CategoryNotFoundException;
import com.ixrotia.i18n.locale.LocaleManager;
import com.ixrotia.settings.LayeredSettings;
import com.ixrotia.settings.SQLSettingsSink;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.settings.SettingsSink;
import com.ixrotia.uid.UniquelyIdentifiable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Handles saving, creating, and deleting settings associated with the I18N
 * system, and organizing the hierarchy of settings under the category system.
 *
 */
public class I18NSettingsSink implements SettingsSink {

	/**
	 * Must equal the prefix in I18NSettingsSource so that layers created here are found there; the
	 * uid is appended directly.
	 */
	private final String LOCALIZED_BUNDLE_CATEGORY_URL = "epicategory://com/ixrotia/localized_bundle/";
	private String uid;
	private Locale locale;

	/**
	 * The site against which the search order will be determined
	 */
	private String siteID;

	/**
	 * The user requesting the settings
	 */
	private UniquelyIdentifiable user;
	private Locale requestedLocale;


	/**
	 * The search order for settings, beginning with the most specific
	 */
	ArrayList searchOrder;



	/**
	 * The list of locales that we actually use, in order of preference --
	 * the names of the settings objects
	 */
	ArrayList actualOrder;


	/**
	 * A map of the names of settings to their actual UIDs
	 */
	private HashMap nameToUID;

	/**
	 * Use this constructor for createSettings, which reads requestedLocale and actualOrder; only
	 * this constructor sets them.
	 */
	public I18NSettingsSink(String uid, String siteID, UniquelyIdentifiable user, Locale requestedLocale) {
		this.uid = uid;
		this.requestedLocale = requestedLocale;

		this.siteID = siteID;
		this.user = user;
		searchOrder = new ArrayList();
		actualOrder = new ArrayList();
		// setSearchOrder reads requestedLocale and siteID, so it must follow their assignment.
		setSearchOrder();
		nameToUID = new HashMap();
	}
	
	/**
	 * Sets only uid and locale, which is all saveSettings and deleteSettings use; deleteSettings
	 * matches layers on locale.
	 */
	public I18NSettingsSink(String uid, Locale locale) {
		this.uid = uid;
		this.locale = locale;
		
	}
	

	/**
	 * Creates the settings for the uid and locale, and saves them
	 * @return A LayeredSettings object holding a Settings object titled with the locale, or "base"
	 */	
	public Settings createSettings() {
		SettingsManager settingsManager = SettingsManager.getInstance();
		CategoryManager categoryManager = CategoryManager.getInstance();
		Category baseCategory = null;
		try {
			// The bundle's category is looked up, and created when missing.
			baseCategory = categoryManager.getCategoryFromURL(LOCALIZED_BUNDLE_CATEGORY_URL + this.uid);
		} 
		catch (CategoryNotFoundException cnfe) {
			try {
				baseCategory = categoryManager.createCategoryFromURL(LOCALIZED_BUNDLE_CATEGORY_URL + this.uid);
			} catch (CategoryException ce) {
				throw new RuntimeException("Could not create category for bundle " + this.uid, ce);
			}
		}
		baseCategory.setAutoSave(true);
		Settings settings = null;
		String title = null;
		List settingsList = new ArrayList();
		try {
			settings = settingsManager.createSettings();
			settingsList.add(settings);
			
			// This title is what layers are matched by later, e.g. "fr_CA", or "base" when there
			// is no locale.
			title = requestedLocale == null ? "base" : requestedLocale.toString();
			settings.setTitle(title);
			settings.save();
		} 
		catch (SettingsException se) {
			throw new RuntimeException("Could not create settings for bundle " + this.uid, se);
		}
		actualOrder.add(title);

		
		baseCategory.add(settings);
		// The returned contents hold only the new layer, with nothing inherited.
		return new LayeredSettings(settingsList);
	}
	
	/**
	 * 
	 * Save the Settings.  
	 * @param settings The LayeredSettings object from which the data should be saved
	 * @throws SettingsException thrown if the settings cannot be saved
	 */
	public void saveSettings(Settings settings) throws SettingsException {
		((LayeredSettings) settings).save();
	}
	
	/**
	 * 
	 * Delete the Settings for this sink's locale.  
	 * @param settings The settings object from which the data should be deleted
	 * @throws SettingsException thrown if the settings are not a LayeredSettings object
	 */
	public void deleteSettings(Settings settings) throws SettingsException {
		Settings uniqueSettings = null;
		try {
			LayeredSettings layeredSettings = (LayeredSettings) settings;
			Iterator i = layeredSettings.getSettingsList().iterator();
			boolean found = false;
			String title;
			while (i.hasNext()) {
				uniqueSettings = (Settings) i.next();
				// The title to match is the locale string, or "base" when no locale was given.
				title = locale == null ? "base" : locale.toString();
				if (uniqueSettings.getTitle().equals(title)) {
					found = true;
					break;
				}
			}
			if (found) {
				// The settings object is deleted before it is removed from the category.
				CategoryManager categoryManager = CategoryManager.getInstance();
				Category baseCategory = null;
				try {
					baseCategory = categoryManager.getCategoryFromURL(LOCALIZED_BUNDLE_CATEGORY_URL + this.uid);
				} 
				catch (CategoryNotFoundException cnfe) {
					try {
						baseCategory = categoryManager.createCategoryFromURL(LOCALIZED_BUNDLE_CATEGORY_URL + this.uid);
					} catch (CategoryException ce) {
						throw new SettingsException("Could not create category for bundle " + this.uid);
					}
				}
				uniqueSettings.delete();
				baseCategory.setAutoSave(true);
				baseCategory.remove(uniqueSettings);
			}
		}
		catch (ClassCastException cce) {
			throw new SettingsException("Settings must be of type LayeredSettings to be handled by I18NSettingsSink.");
		}
	}
	
	// From interface method:
	public int getMaxKeyLength() {
	    // Length limits are those of SQLSettingsSink.
	    return SQLSettingsSink.MAX_KEY_LENGTH;
	}
	
	// From interface method:
	public int getMaxSecondarySettingLength() {
	    return SQLSettingsSink.MAX_SECONDARY_SETTING_LENGTH;
	}
	
	// From interface method:
	public int getMaxSettingLength() {
	    return SQLSettingsSink.MAX_SETTING_LENGTH;
	}


	/**
	 * Computes the order in which settings objects should be consulted
	 * 
	 * First listen to the requested locale, then the site's default locale,
	 * and then the system default locale.  Work your way up the inheritance
	 * by generalizing the locale from specific to general
	 */	
	private void setSearchOrder() {
		// Without a requested locale only "base" is searched. For example, fr_CA with system
		// default en_US gives fr_CA, fr, en_US, en, base.
		if (requestedLocale != null) {
			String requestedLocaleString = requestedLocale.toString();
			parseLocaleString(requestedLocaleString);
			LocaleManager lm = LocaleManager.getInstance();
			if (siteID != null) {
				String siteDefaultLocaleString = lm.getDefaultLocale(siteID).toString();
				parseLocaleString(siteDefaultLocaleString);
			}
			String systemLocaleString = lm.getSystemWideDefaultLocale().toString();
			parseLocaleString(systemLocaleString);
		}
		searchOrder.add("base");
	}
	
	
	/**
	 * Take a String representation of a locale and parse it into its 
	 * component parts.
	 * @param localeString The string representation of the string
	 */	
	private void parseLocaleString(String localeString) {
		// Don't allow duplicate values

		if (searchOrder.contains(localeString)) {
			return;
		}
		
		searchOrder.add(localeString);
		int pos = 0;
		while (pos != -1) {
			// Each pass drops the last '_' part, so "en_US_POSIX" adds "en_US", then "en". The
			// check pos > 0 keeps a string with a leading '_', such as "_US", from adding an empty
			// entry.
			pos = localeString.lastIndexOf('_');
			if (pos > 0) {
				String part = localeString.substring(0, pos);							
				// A prefix already present had its own shorter prefixes added with it, so stopping
				// here keeps the list free of duplicates.
				if (searchOrder.contains(part)) {
					return;
				}
				searchOrder.add(part);
				localeString = part;
			}
			else {
				break;
			}
		}	
	}
}

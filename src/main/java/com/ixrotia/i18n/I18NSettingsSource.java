package com.ixrotia.i18n;

import com.ixrotia.category.Category;
import com.ixrotia.category.CategoryException;
import com.ixrotia.category.CategoryItem;
import com.ixrotia.category.CategoryManager;
import com.ixrotia.category.CategoryNotFoundException;
import com.ixrotia.i18n.locale.LocaleManager;
import com.ixrotia.settings.GenericSettingsSource;
import com.ixrotia.settings.LayeredSettings;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.settings.SettingsNotFoundException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Finds, organizes, and returns all known settings objects
 * for the given UID.
 *
 * Once it has a list of Settings objects, then the LayeredSettings
 * class can present them in a hierarchy and handle the get settings
 * methods as they are defined.
 * 
 * Primary entry point: getSettings()
 *
 *
 */
public class I18NSettingsSource extends GenericSettingsSource {

	private static final long serialVersionUID = 642565080607556976L;
	private String uid;

	/**
	 * The site against which the search order will be determined
	 */
	private String siteID;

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
	private static final String LOCALIZED_BUNDLE_CATEGORY_URL = "epicategory://com/ixrotia/localized_bundle/";

	/**
	 * siteID is never assigned in this class, so setSearchOrder here never adds a site default
	 * locale.
	 */
	public I18NSettingsSource(String uid, Locale requestedLocale) {
		this.uid = uid;
		this.requestedLocale = requestedLocale;	
				
		searchOrder = new ArrayList();
		actualOrder = new ArrayList();
		// searchOrder is fixed at construction; getSettings only reads it.
		setSearchOrder();
		nameToUID = new HashMap();
	}


	/**
	 * Returns a LayeredSettings object with the appropriate settings,
	 * layered in search order, or null if none are found
	 */	
	
	public Settings getSettings(String settingsIndex) throws SettingsException {
		// First maps each Settings title in the category to its UID, then walks searchOrder and
		// keeps the layers that exist, most specific first. When two settings share a title, the
		// later one in the category wins.
		CategoryManager categoryManager = CategoryManager.getInstance();
		SettingsManager settingsManager = SettingsManager.getInstance();
		Category baseclass = null;
		String settingsName = null;
		List settingsList = new ArrayList();
		Settings settings;
		try {
			baseclass = categoryManager.getCategoryFromURL(LOCALIZED_BUNDLE_CATEGORY_URL + settingsIndex);
			if (baseclass == null) {
				return null;
			}
			CategoryItem item;
			for (Iterator i = baseclass.iterator(); i.hasNext();) {
				item = (CategoryItem)i.next();
				if (item.getUIDType().equals("Settings")) {
					settingsName = settingsManager.getTitleFromUID(item.getUID());
					if (settingsName != null ) {
						nameToUID.put(settingsName, item.getUID());
					}
				}
			}

			String uid;
			for (Iterator searchOrderIterator = searchOrder.iterator(); searchOrderIterator.hasNext();) {
				String name = (String)searchOrderIterator.next();
				uid = (String)nameToUID.get(name);
					
				// Names in the search order with no layer of that title are skipped.
				if (uid == null) {
					continue;
				}
					
				try {
					settings = settingsManager.getSettings(uid);
					// actualOrder lists only layers that loaded; getLocale reads its first entry.
					actualOrder.add(name);
					settingsList.add(settings);
				}
				catch (SettingsNotFoundException snfe) {
										
				}
			}
		} catch (CategoryException e) {

		}

		// Also reached after a CategoryException, which ends the scan but keeps any layers already
		// collected. A null result, not an empty LayeredSettings, means nothing was found.
		if (settingsList.isEmpty()) {
			return null;
		}
		else {
			return new LayeredSettings(settingsList);
		}
	}



	/**
	 * Returns the Locale that was used in the inheritance
	 */	
	public Locale getLocale() {	
		
		// When no layer loaded, the requested locale is reported, which may be null.
		if (actualOrder.isEmpty()) {
				
			return requestedLocale;
		}
		else {
			
			// This is the most specific layer found, so a request for fr_CA served by "fr" returns
			// fr.
			return I18NSettingsSource.getLocale((String)actualOrder.get(0));
		}
	}


	/**
	 * Takes a string representation of a locale in Java format and transforms it
	 * into a Locale object
	 * @return a Locale object built from the String, or the null Locale
	 */
	private static Locale getLocale(String localeString) {
		// Expects at most three '_'-separated parts: language, country and variant. "base" and ""
		// give the empty locale; "fr_CA" gives fr, CA and an empty variant.
		String[] parts = { "", "", "" };

		String LOCALE_STRING_DELIMITER = "_";
		if (localeString.equals("base") || localeString.length() == 0) {
		}
		else {
			StringTokenizer st = new StringTokenizer(localeString, LOCALE_STRING_DELIMITER);
			int i = 0;
			while (st.hasMoreTokens()) {
				parts[i] = st.nextToken();
				i++;
			}
		}
		return new Locale(parts[0], parts[1], parts[2]);
	}

	
	/**
	 * Computes the order in which settings objects should be consulted
	 * 
	 * First listen to the requested locale, then the site's default locale,
	 * and then the system default locale.  Work your way up the inheritance
	 * by generalizing the locale from specific to general
	 */	
	private void setSearchOrder() {
		// Same order as in I18NSettingsSink: the requested locale and its prefixes, then the site
		// default, then the system default, then "base".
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
			pos = localeString.lastIndexOf('_');
			if (pos > 0) {
				String part = localeString.substring(0, pos);							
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


	/**
	 * Returns a list of locales for which data has been localized under the
	 * given uid.  
	 * @param uid The UID of the localized object
	 * @return the list of Locales found in the category, which will be empty if none are found
	 */
	public static Collection getAllKnownLocalesForUID(String uid) {
		// The "base" layer appears as the empty locale. Titles that fail to load are skipped, and
		// a missing category gives an empty list.
		CategoryManager categoryManager = CategoryManager.getInstance();
		SettingsManager settingsManager = SettingsManager.getInstance();
		List list = new LinkedList();
		try {
			Category baseclass = categoryManager.getCategoryFromURL(LOCALIZED_BUNDLE_CATEGORY_URL + uid);

			CategoryItem item;
			for (Iterator i = baseclass.iterator(); i.hasNext();) {
				item = (CategoryItem)i.next();
				if (item.getUIDType().equals("Settings")) {
					try {
						String settingsName = settingsManager.getTitleFromUID(item.getUID());
						if (settingsName != null ) {
							list.add(I18NSettingsSource.getLocale(settingsName));
						}
					}
					catch (SettingsException se) {}
				}
			}
		}
		catch (CategoryNotFoundException cnfe) {

		}
		return list;
	}
}

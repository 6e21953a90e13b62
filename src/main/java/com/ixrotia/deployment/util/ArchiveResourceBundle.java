package com.ixrotia.deployment.util;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.i18n.ReadOnlyResourceBundle;
import com.ixrotia.i18n.locale.LocaleManager;
import com.garderen.portal.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Set;

/**
 * <p>Used in determining which of the strings in a properties
 * files a formatting context should use.
 * 
 */
public class ArchiveResourceBundle implements ReadOnlyResourceBundle {

    private String uid; // bundle uid
    private String siteID; // used for looking up default locale on a site-specific search
    private Locale locale; // locale this bundle represents  
    private String archiveTitle = null;
    private String archiveDescription = null;

    // note the order of this list defines the search order
    private List searchOrder = new ArrayList(5); // the different locales that will be searched
    /**
     * Holds one Properties object per file that loaded, in search order. After construction the
     * entries of searchOrder and contents line up index for index, and getLocaleForString relies
     * on that.
     */
    private List contents = new ArrayList(5); // all the bundle contents

    /**
     * BASE is always appended last by setSearchOrder, so the file without a suffix is the final
     * fallback.
     */
    private static final String BASE = "base"; // base string to use in the lists above to designate properties file 
                                         // without localization suffix

    /**
     * Constructs a resource bundle object to fetch values in the given archive.
     * @param archive   The archive from which to fetch values.
     * @param uid       The bundle UID.
     * @param locale    The locale the resource bundle represents.
     */
    public ArchiveResourceBundle(AbstractComponentArchive archive, String uid, Locale locale) {
        this(archive, uid, locale, null);
    }

    public ArchiveResourceBundle(AbstractComponentArchive archive, String uid, Locale locale, String siteID) {
        archiveTitle = archive.getDescriptor().getDescriptorID().getTitle();
        archiveDescription = archive.getDescriptor().getDescriptorID().getDescription();
        this.locale = locale;
        this.uid = uid;
        this.siteID = siteID;
        // The search order must be complete before the loop, because each entry names one file.
        // For uid "labels", locale "fr_CA", no site and a system default of "en_US", the files
        // tried are labels_fr_CA, labels_fr, labels_en_US, labels_en, then labels.properties.
        setSearchOrder(locale.toString());

        // Resolve the resources contained in the set search order locales
        for (Iterator searchItems = searchOrder.iterator(); searchItems.hasNext();)
        {
            String locStr = (String) searchItems.next();
            if (BASE.equals(locStr))
            {
                locStr = "";
            }
            else
            {
                locStr = "_" + locStr;
            }

            AbstractComponentResource resource =
                archive.getComponentResource(uid + locStr + ".properties", AbstractComponentResource.TYPE_LOCALE_RESOURCE);
            if (resource != null)
            {
                try
                {
                    Properties props = new Properties();
                    InputStream in = resource.getContentAsStream();
                    try
                    {
                        props.load(in);
                    }
                    finally
                    {
                        in.close();
                    }
                    // The object is added before blank values are stripped. The stripping below
                    // edits this same object, so the stored entry ends up with no blank values.
                    contents.add(props);
                    Iterator iter = props.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry)iter.next();
                        String value = (String)entry.getValue();
                        // Blank values are removed so a lookup falls through to the next file in
                        // the search order instead of returning an empty string. Removal goes
                        // through the entry-set iterator, which Properties allows during
                        // iteration.
                        if (StringUtils.isEmpty(value)) {
                            iter.remove();
                        }
                    }
                }
                catch (IOException e)
                {
                    // Every file that is not added to contents also loses its search entry, which
                    // keeps the two lists aligned. If load fails partway, nothing has been added
                    // yet.
                    searchItems.remove();
                }
                catch (ArchiveException e)
                {
                    searchItems.remove();
                }
            }
            else
            {
                // With no file for this locale, the entry is removed so getLocaleForString cannot
                // report it. If even the file without a suffix is missing, both lists can end up
                // empty, and lookups then only find the archive title and description.
                searchItems.remove();
            }
        }
    }

    /**
     *  @return All the keys from the properties resolved via the bundles
     *  		search order at this point.
     */
    public Enumeration getKeys() {
    	// The set merges keys found in several files, and the enumeration order is not defined.
    	// The title and description fallbacks are not included unless a file defines them.
    	Set keys = new HashSet();
		for (Iterator iter = contents.iterator(); iter.hasNext();) {
			Map map = (Map) iter.next();
			keys.addAll(map.keySet());
		}
    	return Collections.enumeration(keys);
    }

    /**
     * Returns the value of the specified key.  The bundle is searched
     * up the chain of parent objects until an object with the key in
     * question is found. 
     *  
     * @param key The key for the desired string.
     * @return The string found in the properties object for that key.
     * @exception MissingResourceException If no value is found for key.
     */
    public String getString(String key) throws MissingResourceException
    {
        String value = null;
        // The first file in search order that has the key wins. Later files are only consulted
        // while value is still null.
        for (Iterator iter = contents.iterator(); value == null && iter.hasNext();)
        {
            Map map = (Map) iter.next();
            value = (String) map.get(key);
        }
        // title and description fall back to the archive descriptor, but only when no file defines
        // them.
        if (value == null)
        {
            if (key.equals("title"))
            {
                value = archiveTitle;
            }
            else if (key.equals("description"))
            {
                value = archiveDescription;
            }
        }
        if (value != null)
        {
            return value;
        }
        // The message is null. The bundle uid goes in the class-name slot and the key in the key
        // slot.
        throw new MissingResourceException(null, uid, key);
    }

    /**
     * Returns the value of the specified key.  The bundle is searched
     * up the chain of parent objects until an object with the key in
     * question is found. 
     *  
     * @param key The key for the desired string.
     * @param defaultValue If the value of the key is null.
     * @return The string found in the properties object for that key.
     */
    public String getString(String key, String defaultValue)
    {
        String value = null;
        for (Iterator iter = contents.iterator(); value == null && iter.hasNext();)
        {
            Map map = (Map) iter.next();
            value = (String) map.get(key);
        }
        if (value == null)
        {
            if (key.equals("title"))
            {
                value = archiveTitle;
            }
            else if (key.equals("description"))
            {
                value = archiveDescription;
            }
        }
        if (value != null)
        {
            return value;
        }
        else
        {
            // defaultValue is returned as given, even when it is null.
            return defaultValue;
        }
    }

    /**
     *	Does a resource with the particular key exist anywhere in the bundle?
     *
     *	@param key The key for the desired string.
     *	@return true if the resource is found, false if not.
     */
    public boolean resourceExists(String key)
    {
        String value = null;
        for (Iterator iter = contents.iterator(); value == null && iter.hasNext();)
        {
            Map map = (Map) iter.next();
            value = (String) map.get(key);
        }
        if (value == null)
        {
            if (key.equals("title"))
            {
                value = archiveTitle;
            }
            else if (key.equals("description"))
            {
                value = archiveDescription;
            }
        }
        if (value != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the locale that this ResourceBundle provides. 
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Returns the string stored in the resource bundle for the specified key.
     * In this case it just returns the string as seen in the method above.
     * @param key The key for the desired string.
     * @return The string found in the resource bundle.
     * @exception MissingResourceException If no value is found for key.
     */
    public Object handleGetObject(String key) throws MissingResourceException {
        // Delegates so that unknown keys throw the same MissingResourceException as getString.
        return getString(key);
    }

    /**
     * Looks through the hierarchy of resource bundles up to the top-level object for
     * the specified key.  Returns the locale of the resource bundle where the key
     * is found. Should be used only for search operations that utilize
     * formatting or messageFormatting routines.
     * 
     * @param key The key for the desired string.
     * @return The locale for the specified string.
     * @exception MissingResourceException If no value is found for key.    
     */
    public String getLocaleForObject(String key)
    throws MissingResourceException {
        return getLocaleForString(key);
    }
    
    /**
     * Returns the locale for the specified key.  Should be used only for search operations 
     * that utilize messageFormatting routines.
     * 
     * @param key The key for the desired string.
     * @return The locale for the specified string.
     * @exception MissingResourceException If no value is found for key.    
     */
    public String getLocaleForString(String key)
    throws MissingResourceException {
        String value = null;
        String locale = null;
        Iterator iter = contents.iterator();
        // iter2 walks searchOrder in step with contents. This only yields the right locale because
        // the constructor keeps both lists aligned.
        Iterator iter2 = searchOrder.iterator();
        while (value == null && iter.hasNext()) {
            Map map = (Map)iter.next();
            value = (String) map.get(key);
            // The result is the search order string itself, such as "en_US", "en", or "base" for
            // the file without a suffix.
            locale = (String)iter2.next();
        }
        if (value == null) {
            if (key.equals("title")) {
                value = archiveTitle;
                // The descriptor fallbacks always report "en_US", whatever locale the bundle
                // represents.
                locale = Locale.US.toString();
            }
            else if (key.equals("description")) {
                value = archiveDescription;
                locale = Locale.US.toString();
            }
        }
        if (value != null) {
            return locale;
        }
        else {
            throw new MissingResourceException(null, uid, key);
        }
    }

    /**
     * Sets the search order for the resource bundle.  Will be in the following order:
     * <ul><li>the given locale, followed by its shorter parent locales</li>
     * <li>the site default locale (if a site is given), followed by its shorter
     * parent locales</li>
     * <li>the system default locale for this server, followed by its shorter
     * parent locales</li>
     * <li>the bundle without any appended locale</li>
     * </ul>
     * Locales already in the search order are not added again.
     * @param localeString Locale string of the resource bundle.
     */
    private void setSearchOrder(String localeString) {
        // A null string yields a search order holding only the file without a suffix.
        if (localeString != null) {
            parseLocaleString(localeString);

            LocaleManager lm = LocaleManager.getInstance();

            // Get the site specific default if applicable
            if (siteID != null) {
                // The site default comes after the requested locale and before the system default,
                // so a site setting is found before the server-wide one.
                String siteDefaultLocaleString = lm.getDefaultLocale(siteID).toString();
                parseLocaleString(siteDefaultLocaleString);
            }

            // query the systemwide default locale string and append the appropriate suffixes
            String systemLocaleString = lm.getSystemWideDefaultLocale().toString();
            parseLocaleString(systemLocaleString);
        }

        // Added unconditionally and last, so the file without a suffix is always the final
        // fallback.
        searchOrder.add(BASE);        
    }

    /**
     * Appends parsed locale strings into the search order that should be used
     * 
     * @param localeString  The (possibly) compound locale string to parse
     */
    private void parseLocaleString(String localeString) {
        // check for the string and its parsed values
        if (!searchOrder.contains(localeString)) {
            // append the first string
            searchOrder.add(localeString);

            // Now parse for any sort of compound locale string values that can be
            // added to search order (such as en_us parsed for 'en')
            int pos = 0;    
            while (pos != -1) {
                pos = localeString.lastIndexOf('_');
                // pos > 0 leaves a leading underscore alone, so "_US" (a locale with only a
                // country) is not cut down to an empty string. Example: "ja_JP_JP" adds
                // "ja_JP_JP", "ja_JP", then "ja".
                if (pos > 0) { // grab the string up to the found _ and append if not already in there
                    String part = localeString.substring(0, pos);
                    if (!searchOrder.contains(part)) {
                        searchOrder.add(part);
                        // now parse that string for any more compound values
                        localeString = part;
                    }
                    else {
                        // A prefix that is already present had its own shorter prefixes added
                        // along with it, so the walk can stop here.
                        break;
                    }
                }
                else {
                    break;
                }
            }
        }
    }

} // archiveresourcebundle

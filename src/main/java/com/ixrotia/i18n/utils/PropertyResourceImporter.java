/*
 * Imports one properties file into a localized bundle, taking the bundle name and locale from the
 * file name. The constructor sets up the file source with _comment as its secondary-setting suffix
 * and parses the name. importResource then clears the bundle, writes each setting with its
 * secondary setting as the comment, and saves. A file with no locale in its name fills the base
 * bundle and keeps empty values. A localized file keeps only non-empty values and removes keys
 * left empty.
 */
package com.ixrotia.i18n.utils;

import com.ixrotia.i18n.EditableLocalizedBundle;
import com.ixrotia.settings.PropertyFileSettingsSource;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

public class PropertyResourceImporter
{
    /**
     * The class is looked up once and cached in classRef for the logger.
     */
    private static final LogWrapper LOG            = new LogWrapper(PropertyResourceImporter.classRef == null ? (PropertyResourceImporter.classRef = loadClass("com.ixrotia.i18n.utils.PropertyResourceImporter")) : PropertyResourceImporter.classRef, "com.ixrotia.i18n.utils");
    /**
     * baseName and locale come from the file name; locale stays null when the name carries no
     * language, country or variant.
     */
    private String                  baseName;
    private Locale                  locale;
    private EditableLocalizedBundle bundle;
    private PropertyFileSettingsSource  source;
    /**
     * Suffix passed to the source for secondary settings, which importResource reads as comments.
     */
    private final String COMMENT_INDICATOR = "_comment";

    public PropertyResourceImporter(File propertyFile)
    {
        source = new PropertyFileSettingsSource(propertyFile);
        source.setSecondarySettingSuffix(COMMENT_INDICATOR);
        // Name parsing happens in the constructor, so importResource needs no further setup.
        extractNameAndLocale(propertyFile.getName());
    }

    private void extractNameAndLocale (String in)
    {
        String languageCode = "";
        String countryCode = "";
        String variant = "";
        // Text from the last .properties onward is dropped, and underscores split the rest.
        // Example: Messages_fr_CA.properties gives baseName Messages, language fr, country CA and
        // locale fr_CA, while Messages.properties gives one part and a null locale.
        int pos = in.lastIndexOf(".properties");
        String main = pos > -1 ? in.substring (0, pos) : in;
        // StringTokenizer skips empty tokens, so a__CA gives the parts a and CA, and CA becomes
        // the language. Tokens after the fourth are ignored.
        StringTokenizer st = new StringTokenizer (main, "_");
        int parts = st.countTokens();
        ArrayList list = new ArrayList();
        while (st.hasMoreTokens())
        {
            list.add (st.nextToken());
        }
        try
        {
            if (parts >= 4)
            {
                variant = (String)list.get (3);
            }
            if (parts >= 3)
            {
                countryCode = (String)list.get (2);
            }
            if (parts >= 2)
            {
                languageCode = (String)list.get (1);
            }
            if (parts >= 1)
            {
                baseName = (String)list.get (0);
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            // ignore
        }
        // A locale is made only if some part beyond the base name is non-empty.
        if (!languageCode.equals("") || !countryCode.equals ("") || !variant.equals (""))
        {
            locale = new Locale (languageCode, countryCode, variant);
        }
    }

    public void importResource () throws Exception
    {
        // Clearing first drops entries that the file no longer has.
        bundle = EditableLocalizedBundle.getBundle (baseName, locale);
        bundle.clear();

        try
        {
            Settings settings = source.getSettings();
            Iterator i = settings.keySet().iterator();
            
            while (i.hasNext())
            {
                String key = (String)i.next();
                String langValue = settings.getSetting(key);

                // Base bundle: every key is added with its value and comment, even when the value
                // is empty.
                if (locale == null)
                {
                    bundle.addKey (key, settings.getSetting (key), settings.getSecondarySetting (key));
                }
                else
                {
                    // Localized bundle: an empty or null value deletes the key rather than storing
                    // it.
                    if (langValue != null && !langValue.equals(""))
                    {
                        bundle.setValue (key, settings.getSetting (key));
                        bundle.setComment (key, settings.getSecondarySetting (key));
                    }
                    else
                    {
                        bundle.deleteKey (key);
                    }
                }
                
            }
            // Save is not reached if reading the settings throws.
            bundle.save();
        }
        catch (SettingsException se)
        {
            // The error is logged here and rethrown to the caller.
            LOG.error("ERROR ProperyResourceImporter: Could not get resource from property file.", se);
            throw se;
        }
    }
    /**
     * Holds the class looked up for LOG; loadClass maps ClassNotFoundException to
     * NoClassDefFoundError.
     */
    static Class classRef;
    static Class loadClass(String className)
    {
        Class theClass = null;
        try
        {
            theClass = Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return theClass;
    }
}

package com.ixrotia.i18n.utils;

import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.i18n.EditableLocalizedBundle;
import com.ixrotia.i18n.LocalizedBundle;
import com.ixrotia.i18n.LocalizedBundleManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.admin.internal.component.ComponentImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;

public class PropertyResourceExporter implements Exporter
{
    /**
     * Looks this class up once by name and keeps it in classRef for the logger.
     */
    private static final LogWrapper LOG            = new LogWrapper(PropertyResourceExporter.classRef == null ? (PropertyResourceExporter.classRef = loadClass("com.ixrotia.i18n.utils.PropertyResourceExporter")) : PropertyResourceExporter.classRef, "com.ixrotia.i18n.utils");
    /**
     * Suffix that marks a comment line: the key title has its comment written under title_comment.
     */
    private static final String     COMMENT_INDICATOR = "_comment";
    /**
     * Platform line separator, written raw after each escaped line.
     */
    private static final String     CR                    = System.getProperty("line.separator");

    /**
     * Writes the bundle for the given uid and locale to the stream in
     * properties file format, with the keys sorted.
     * Each key is followed by its comment, if any, under a key made of
     * the key with "_comment" appended.
     */
    public void exportResource (OutputStream out, String uid, Locale l) throws IOException
    {
        exportResource (out, uid, l, true, null);
    }

    /**
     * When addDefaultKeys is true, missing keys are filled in before export. When valLocale is not
     * null, it names a bundle whose values replace any that come out empty. The writer wraps out,
     * so out is closed at the end.
     */
    public void exportResource (OutputStream out, String uid, Locale l, boolean addDefaultKeys, Locale valLocale) throws IOException
    {
        // ISO-8859-1 is enough because normalizeWriteln escapes every character above 127.
        Writer writer = new OutputStreamWriter(out, "ISO-8859-1");
        String key = null;
        String value = null;
        String comment = null;
        String bundleID = null;

        try
        {
            // the uid may name a component; if so, its resource bundle ID is used
            ComponentImpl c = (ComponentImpl) UIDRegistry.getInstance().getObjectFromUID(uid);
            bundleID = c.getResourceBundleID();

        }
        catch (Exception e)
        {
            // otherwise the uid is taken to be the bundle ID itself
            bundleID = uid;
        }

        // Built only when valLocale is given; a null here turns off the fallback below.
        LocalizedBundle defaultValuesBundle = (valLocale != null) ? LocalizedBundleManager.getInstance().getBundle(bundleID, valLocale) : null;
        // The bundle for l supplies keys and values. The base bundle, with no locale, supplies
        // comments and receives the default keys from the uid's type.
        EditableLocalizedBundle bundle = EditableLocalizedBundle.getBundle(bundleID, l);
        EditableLocalizedBundle baseBundle = EditableLocalizedBundle.getBundle(bundleID);
        String localeString = "";

        // With no locale, the locale check below is skipped and localeString stays empty.
        if (l != null)
        {
            localeString = l.toString();
        }

        if (addDefaultKeys)
        {
            try
            {
                // Default keys for the uid's type go into the base bundle, and those for the
                // bundle ID go into the localized one. A UIDException is logged and the export
                // goes on.
                I18nUtils.setDefaultKeys(baseBundle, UIDRegistry.getInstance().getTypeFromUID(uid), false, false);
            }
            catch (UIDException e)
            {
                LOG.error("PropertyResourceExporter.exportResource: Error adding default keys from UIDType to base bundle", e);
            }
            I18nUtils.setDefaultKeys(bundle, bundleID, false, false);
        }

        // Header lines go through the same escaping as entries.
        normalizeWriteln(writer, "#" + bundle.getName() + ".properties");
        normalizeWriteln(writer, "#" + new Date());

        Enumeration keys = bundle.getKeys();

        // make the keys a list and sort them;
        ArrayList keyList = new ArrayList();

        while (keys.hasMoreElements())
        {
            keyList.add(keys.nextElement());
        }

        // Sorting gives a fixed key order, so repeated exports of the same bundle differ only in
        // the date line.
        Collections.sort(keyList);

        Iterator i = keyList.iterator();

        while (i.hasNext())
        {
            key = (String) i.next();

            try
            {
                value = bundle.getString(key);

                if (l != null)
                {
                    // Blanks any value that the bundle reports under another locale, treating
                    // "base" and an empty locale as the same. Example: when exporting fr_CA, a key
                    // reported under fr differs, so an empty value is written. With l as base, a
                    // key reported with an empty locale keeps its value.
                    String checkLocale = bundle.getLocaleForString(key);

                    if (!checkLocale.equals(localeString) && (!("base".equals(checkLocale) && (localeString.length() == 0)) && !("base".equals(localeString) && (checkLocale.length() == 0))))
                    {
                        value = "";
                    }
                }

                if (value == null)
                {
                    value = "";
                }
            }
            catch (MissingResourceException e)
            {
                value = "";
            }

            // Only an empty or all-blank value is replaced from the fallback bundle, and a key
            // missing there is written empty.
            if (value.trim().equals("") && (defaultValuesBundle != null))
            {
                try
                {
                    value = defaultValuesBundle.getString(key);
                }
                catch (MissingResourceException e)
                {
                    value = "";
                }
            }

            try
            {
                // Comments always come from the base bundle, so every locale's export carries the
                // same comments.
                comment = baseBundle.handleGetComment(key);
            }
            catch (MissingResourceException e)
            {
                comment = "";
            }

            // Key and value are escaped together, so a line break inside a value becomes \n and
            // the entry stays on one line.
            normalizeWriteln(writer, key + "=" + value);

            // No comment line is written for a missing or empty comment.
            if (!StringUtils.isEmpty(comment))
            {
                normalizeWriteln(writer, key + COMMENT_INDICATOR + "=" + comment);
            }
        }

        // Closing the OutputStreamWriter also closes out.
        writer.close();
    }

    /**
     * Writes the content followed by a line separator, escaping tabs,
     * line breaks, quotes and backslashes, and writing characters above
     * 127 as Unicode escapes of four hex digits.
     *
     * @param writer the Writer object we are writing content into
     * @param content the String we are writing to the stream
     * @throws IOException if there was an error writing the stream
     */
    private void normalizeWriteln (Writer writer, String content) throws IOException
    {
        char [] chars = content.toCharArray();
        int i;

        for (i = 0; i < chars.length; i++)
        {
            char currentCharacter = chars[i];

            switch (currentCharacter)
            {
                case '\\':
                    writer.write("\\\\");
                    break;

                case '\t':
                    writer.write("\\t");
                    break;

                case '\n':
                    writer.write("\\n");
                    break;

                case '\r':
                    writer.write("\\r");
                    break;

                case '"':
                    writer.write("\\\"");
                    break;

                case '\'':
                    writer.write("\\'");
                    break;

                default:

                    if (((int) currentCharacter) > 127)
                    {
                        writer.write("\\u");

                        String hexValue = Integer.toHexString((int) currentCharacter);

                        for (int j = (4 - hexValue.length()); j > 0; j--)
                        {
                            writer.write('0');
                        }

                        writer.write(hexValue);
                    }
                    else
                    {
                        writer.write(currentCharacter);
                    }

                    break;
            }
        }

        // The separator is written unescaped, so it is the only real line break in each entry.
        writer.write(CR);
    }

    /**
     * Holds the class looked up for LOG.
     */
    static Class classRef;
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError.
     */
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

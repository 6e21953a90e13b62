/*
 * Replaces a bundle's contents from a properties stream, the format PropertyResourceExporter
 * writes. Plain keys become values, and keys ending in _comment become comments on the key without
 * that suffix. Empty values are kept only for the base bundle.
 */
package com.ixrotia.i18n.utils;

import com.ixrotia.i18n.EditableLocalizedBundle;
import com.garderen.portal.log.LogWrapper;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class PropertyResourceStreamImporter
{
    /**
     * The class is looked up once and cached in classRef for the logger.
     */
    private static final LogWrapper LOG = new LogWrapper(PropertyResourceStreamImporter.classRef == null ? (PropertyResourceStreamImporter.classRef = loadClass("com.ixrotia.i18n.utils.PropertyResourceStreamImporter")) : PropertyResourceStreamImporter.classRef, "com.ixrotia.i18n.utils");
    private EditableLocalizedBundle bundle;
    private final String COMMENT_INDICATOR = "_comment";

    public void importResource (String uid, Locale locale, InputStream in)
    {
        String key = "";
        String value = "";
        // A null locale or the language base marks the base bundle, where empty values are stored;
        // for any other locale they are skipped.
        boolean emptyOK = null == locale || locale.getLanguage().equals("base");
        try
        {
            bundle = EditableLocalizedBundle.getBundle (uid, locale);
            Properties props = new Properties();
            props.load(in);
            Iterator iter = props.entrySet().iterator();
            bundle.clear();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry)iter.next();
                value = (String)entry.getValue();
                if (value != null && (emptyOK || value.length() > 0))
                {
                    key = (String)entry.getKey();
                    if (key.endsWith(COMMENT_INDICATOR))
                    {
                        // Example: title_comment sets the comment of title, and lastIndexOf strips
                        // only the final suffix.
                        key = key.substring(0, key.lastIndexOf(COMMENT_INDICATOR));
                        bundle.setComment (key, value);
                    }
                    else
                    {
                        bundle.setValue (key, value);
                    }
                }
            }
            bundle.save();
        }
        catch (Exception e)
        {
            // Failures are only logged; the caller gets no exception.
            LOG.error("ERROR PropertyResourceStreamImporter.importResource failed.", e);
        }
    }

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

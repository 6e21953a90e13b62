package com.garderen.portal.website.enduser.utils;

import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattableBundle;
import com.garderen.portal.log.LogWrapper;

import java.util.Locale;

public class I18nHelper {
    private static final LogWrapper LOG = new LogWrapper(I18nHelper.i18nHelperClass == null ? (I18nHelper.i18nHelperClass = loadClass("com.garderen.portal.website.enduser.utils.I18nHelper")) : I18nHelper.i18nHelperClass, "com.garderen.portal.website.enduser.utils");
    static Class i18nHelperClass;

    private I18nHelper() {
    }

    /**
     * Prepares a FormattableBundle wrapping the string with the correct bundleID and bundleKey
     * It then sets supplied values into the formattable's value array and provides a default pattern
     * to use if the bundle entry can not be found.
     *
     * @param bundleID The ID of the bundle containing the supplied key
     * @param bundleKey The key into the supplied bundle to return a string
     * @param defaultPattern The default pattern (to be used by the Formattable.format method) to use if the string for the supplied key can not be found
     * @param values The values to format into the pattern
     * @return the prepared formattable
     */
    public static Formattable getFormattable(String bundleID, String bundleKey, String defaultPattern, Object[] values) {
        Formattable retval = new FormattableBundle(bundleID, bundleKey, values);
        if (defaultPattern != null) {
            ((FormattableBundle) retval).setDefaultPattern(
                                         defaultPattern,
                                         Locale.ENGLISH);
        }
        return retval;
    }

    static Class loadClass(String str) {
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}

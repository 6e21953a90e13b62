/*
 * Static factories for Formattable messages with an English default pattern.
 * getSystemComponentFormattable passes a fixed component ID to getComponentFormattable, which
 * returns a ComponentFormattableBundle so the bundle is resolved from the component later.
 * getFormattable instead builds a plain FormattableBundle with the bundle ID the caller names.
 */
package com.garderen.portal.website.admin.external.utils;

import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattableBundle;
import com.garderen.portal.log.LogWrapper;

import java.util.Locale;

public class I18nHelper {
    // Cached class reference, resolved lazily by name
    static Class classRef;
    private static final LogWrapper LOG =
        new LogWrapper(classRef == null ? (I18nHelper.classRef =
                                           classForName("com.garderen.portal.website.admin.external.utils.I18nHelper")) :
                       classRef, "com.garderen.portal.website.admin.external.utils");

    private I18nHelper() {
    }

    public static Formattable getSystemComponentFormattable(String key,
                                                            String defaultPattern,
                                                            Object[] parameters) {
        // The component ID is a fixed literal, so callers of this method cannot choose the
        // component.
        return getComponentFormattable("vgn_system_component", key,
                                       defaultPattern, parameters);
    }

    public static Formattable getComponentFormattable(String componentID,
                                                      String key,
                                                      String defaultPattern,
                                                      Object[] parameters) {
        return new ComponentFormattableBundle(componentID, key, defaultPattern,
                                              parameters);
    }

    public static Formattable getFormattable(String bundleID, String key,
                                             String defaultPattern,
                                             Object[] parameters) {
        Formattable formattable =
            new FormattableBundle(bundleID, key, parameters);
        // When the default pattern is null, setDefaultPattern is not called here, whereas the
        // component path always calls it with whatever value it was given.
        if (defaultPattern != null) {
            ((FormattableBundle)formattable).setDefaultPattern(defaultPattern,
                                                               Locale.ENGLISH);
        }

        return formattable;
    }
        /**
         * Converts ClassNotFoundException to NoClassDefFoundError, so a failure while creating LOG
         * surfaces as an Error during class initialization.
         */
        static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

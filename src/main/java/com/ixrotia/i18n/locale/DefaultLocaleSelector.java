package com.ixrotia.i18n.locale;

import com.ixrotia.uid.UniquelyIdentifiable;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This class returns a locale by checking the following sources in order.
<br><br><ol><li>check localizable object if it should use the system default locale.</li>
<br><li>takes the first of the user configured languages.</li>
<br><li>finally returns localizable objects default locale.</li></ol>
<br><br>
If none of the above produce a return value then the system default locale is returned.
 */
public class DefaultLocaleSelector extends GenericLocaleSelector {
    private String siteID;

    /**
     * Constructs a new DefaultLocaleSelector object with the specified localizable object
     * and user.
     *
     * @param localizableObject object to get locale for.
     * @param user user to get locale for.
     */
    public DefaultLocaleSelector(UniquelyIdentifiable localizableObject, UniquelyIdentifiable user) {
        super(localizableObject, user);
    }

    /** {@inheritDoc} */
    public Locale selectLocale() {
        LocaleManager lm = LocaleManager.getInstance();
        Locale selectedLocale = lm.getSystemWideDefaultLocale();
        Locale desiredLocale = null;
        ArrayList intersection = new ArrayList();
        ArrayList userLocales = new ArrayList();

        // Objects bound to the system-wide locale ignore user preferences and their own default
        // entirely.
        if (useSystemDefaultLocale()) {  // if localizable object can not use locales
            // set selected locale to the system wide default locale
            // because the localizable object can not have a different locale
            return lm.getSystemWideDefaultLocale();
        } else {
            // get user settings
            userLocales = (ArrayList) getUserPreferredLocales();
            if (!userLocales.isEmpty()) {
                // Only the first user preference counts. A null entry falls back to the object's
                // default locale.
                selectedLocale = (Locale) userLocales.get(0);
                if (selectedLocale == null) {
                    selectedLocale = getDefaultLocale();
                }
            } else {
                // With no user preferences, the object's default is used only when it is non-null.
                // Otherwise the system-wide default set above is kept.
                desiredLocale = getDefaultLocale();
                if (desiredLocale != null) {
                    selectedLocale = desiredLocale;
                }
            }
        }
        return selectedLocale;
    }
}

package com.ixrotia.i18n.locale;

import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.uid.UniquelyIdentifiable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The base internal abstract class for CSAF locale selectors.
 */
public abstract class GenericLocaleSelector implements LocaleSelector {
    private Locale defaultLocale;
    private List availableLocales;
    private ArrayList userPreferredLocales;
    protected boolean useSystemDefaultLocale;
    protected Entity entity;
    protected Localizable localizableObject;

    /**
     * Leaves every field unset: null references and useSystemDefaultLocale false.
     */
    protected GenericLocaleSelector() {
    }

    /**
     * Constructs a new GenericLocaleSelector object with the specified localizable object and entity.
     *
     * @param localizableObject any object that is viewable by a user.
     * @param anEntity an object that has locale specific aspects.
     */
    public GenericLocaleSelector(UniquelyIdentifiable localizableObject, UniquelyIdentifiable anEntity) {
        // A non-Localizable argument fails here with ClassCastException. A null one passes through
        // and is handled below.
        this.localizableObject = (Localizable) localizableObject;

        // User settings are read only when both arguments are given. Otherwise the preference list
        // is empty, never null.
        if ((localizableObject != null) && (anEntity != null)) {
            this.entity = (Entity) anEntity;
            getUserSettings();
        } else {
            userPreferredLocales = new ArrayList();
        }

        // With no object, the system-wide default becomes both the default and the only available
        // locale, and the system default is forced.
        if (localizableObject == null) {
            defaultLocale = LocaleManager.getInstance().getSystemWideDefaultLocale();
            availableLocales = new ArrayList();
            availableLocales.add(defaultLocale);
            useSystemDefaultLocale = true;
        } else {
            getLocalizableSettings();
        }
    }

    /**
     * fetch and set user specific locale information.
     */
    protected void getUserSettings() {
        userPreferredLocales = new ArrayList();
        // The list always holds exactly one entry, which selectors read at index 0.
        userPreferredLocales.add(I18nUtils.getUserLocale(entity));
    }

    /**
     * fetch and set locale information for the localizable object.
     */
    protected void getLocalizableSettings() {

        // Collections.EMPTY_LIST is immutable, so adding to the available locales fails unless
        // setAvailableLocales replaces it first.
        availableLocales = Collections.EMPTY_LIST;
        defaultLocale = LocaleManager.getInstance().getDefaultLocale(localizableObject.getUID());
        useSystemDefaultLocale = localizableObject.useSystemDefaultLocale();
    }

    /**
     * get the default locale.
     * @return default locale
     */
    protected Locale getDefaultLocale() {
        return defaultLocale;
    }

    /**
     * set the default locale.
     * @param newDefaultLocale new default locale.
     */
    protected void setDefaultLocale(Locale newDefaultLocale) {
        defaultLocale = newDefaultLocale;
    }

    /**
     * get the list of available locales.
     * @return list of locales
     */
    protected Collection getAvailableLocales() {
        return availableLocales;
    }

    /**
     * set the list of available locales.
     * @param availableLocales new list of locales.
     */
    protected void setAvailableLocales(Collection availableLocales) {
        // Only an ArrayList is accepted. Any other Collection throws ClassCastException.
        this.availableLocales = (ArrayList) availableLocales;
    }

    /**
     * get the list of locales configured by the end user as their preferred locales.
     * @return list of locales.
     */
    protected Collection getUserPreferredLocales() {
        return userPreferredLocales;
    }

    /**
     * check to see if the localizable object should use the system wide locale.
     * @return true if the localizable should use the system wide locale otherwise false.
     */
    protected boolean useSystemDefaultLocale() {
        return useSystemDefaultLocale;
    }

    /**
     * get the localizable object.
     * @return localizable object.
     */
    protected Localizable getLocalizableObject() {
        return localizableObject;
    }

    /**
     * return a locale.
     * @return locale.
     */
    public abstract Locale selectLocale();
}

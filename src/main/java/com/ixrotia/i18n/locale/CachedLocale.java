package com.ixrotia.i18n.locale;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

/**
 * CachedLocale is an private internal class used by the LocaleManager to
 * cache locale specific information.
 */
class CachedLocale {

    private Locale defaultLocale;
    private boolean isTrueDefaultLocale;
    /**
     * Left null by the two-argument constructor. Read it through getLocales, which turns null into
     * an empty list.
     */
    private Collection myLocales;

    /**
     * Constructs a new CachedLocale object with the specified values.
     *
     * @param defaultLocale the default locale.
     * @param isTrueDefaultLocale True according to configuration information,
     * this locale <strong>IS</strong> the default system wide locale,false otherwise.
     * @param locales collection of locales that have been registered as being afected
     * by some locale property.
     */
    CachedLocale(Locale defaultLocale, boolean isTrueDefaultLocale, Collection locales) {
        this.defaultLocale = defaultLocale;
        this.isTrueDefaultLocale = isTrueDefaultLocale;
        // The collection is stored by reference, not copied, so later changes made by the caller
        // show through this object.
        this.myLocales = locales;
    }

    /**
     * Constructs a new CachedLocale object with the specified values.
     *
     * @param defaultLocale the default locale.
     * @param isTrueDefaultLocale True according to configuration information,
     * this locale <strong>IS</strong> the default system wide locale,false otherwise.
     */
    CachedLocale(Locale defaultLocale, boolean isTrueDefaultLocale) {
        // myLocales stays null here, so getLocales returns Collections.EMPTY_LIST until setLocales
        // is called.
        this.defaultLocale = defaultLocale;
        this.isTrueDefaultLocale = isTrueDefaultLocale;
    }

    /**
     * Gets the default locale.
     * @return default locale.
     */
    Locale getDefaultLocale() {
        return defaultLocale;
    }

    /**
     * Sets the default locale.
     * @param defaultLocale new default locale.
     */
    void setDefaultLocale(Locale defaultLocale) {
        this.defaultLocale = defaultLocale;
    }

    /**
     * Gets the the isTrueDefaultLocale property.
     * @return True if this locale is the default system wide locale,false otherwise.
     */
    boolean isTrueDefault() {
        return isTrueDefaultLocale;
    }

    /**
     * Sets the the isTrueDefaultLocale property.
     * @param isTrueDefault  new isTrueDefaultLocale value.
     */
    void setTrueDefault(boolean isTrueDefault) {
        this.isTrueDefaultLocale = isTrueDefault;
    }

    /**
     * Gets the the collection of all locales that have the default locale set
     * to equal this locale.
     * @return collection of locales.
     */
    Collection getLocales() {
        return myLocales == null ? Collections.EMPTY_LIST : myLocales;
    }

    /**
     * Sets the collection of locales for this locale object.
     * @param locales collection of locales.
     */
    void setLocales(Collection locales) {
        this.myLocales = locales;
    }

}

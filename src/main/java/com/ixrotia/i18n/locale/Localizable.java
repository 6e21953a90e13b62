package com.ixrotia.i18n.locale;

import com.ixrotia.uid.UniquelyIdentifiable;

import java.util.Collection;

/**
 * Localizable is a standard interface for all CSAF objects
 * that are localizable.
 */
public interface Localizable extends UniquelyIdentifiable {

    /**
     * Gets the the boolean value that indicates whether object should use
     * the system wide default locale.
     * @return True if this object should use system wide locale,false otherwise.
     */
    boolean useSystemDefaultLocale();

    /**
     * Gets the the collection of locales that this object has been localized to
     * Should return an empty collection if there are no such locales.
     * @return collection of locales.
     */
    Collection getAvailableLocales();

}

package com.ixrotia.i18n.locale;

import java.util.Locale;

/**
 * The base interface for all CSAF locale selectors.
 */
public interface LocaleSelector {
    /**
     * method that should contain the logic necessary to return a
     * specific locale for a localizable object.
     */
    public Locale selectLocale();
}

package com.ixrotia.i18n.locale;

import com.ixrotia.common.listgenerator.filter.Filter;

import java.util.Collection;
import java.util.Locale;

/**
 * RegisteredLocaleFilter accepts locales that are registered with the LocaleManager,
 * or only the unregistered ones when filtering out.
 */
public class RegisteredLocaleFilter implements Filter {

	private Collection registeredLocales;
	private boolean filterOut;

	/**
	 * Constructs a new RegisteredLocaleFilter object.
	 * @param fo set to true if you wish to filter out all registered locales, false otherwise.
	 */
	public RegisteredLocaleFilter(boolean fo) {
		this.filterOut = fo;
		// The registered locales are fetched once here, not on every accept call.
		this.registeredLocales = LocaleManager.getInstance().getRegisteredLocales();
	}

	/**
	 * Checks whether the wrapped locale is registered, inverted when filtering out.
	 */
	public boolean accept(Object o) {
		// Every object must be a LocaleWrapper or this throws ClassCastException. Matching uses
		// Locale equality via contains.
		Locale l = ((LocaleWrapper) o).getLocale();
		if (filterOut) {
			return !registeredLocales.contains(l);
		}
		return registeredLocales.contains(l);
	}

}

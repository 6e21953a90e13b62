package com.ixrotia.common.website;

import com.ixrotia.common.internal.WriterPreferenceMap;
import com.ixrotia.entity.Entity;
import com.ixrotia.i18n.LocalizedBundle;
import com.ixrotia.i18n.LocalizedBundleManager;
import com.ixrotia.i18n.locale.DefaultLocaleSelector;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.garderen.portal.log.LogWrapper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A utility class for formatting dates, times, numbers, etc. according
 * to the user's locale.
 */
public class Localizer {

	// Cached class object used to initialize the logger
	static Class localizerClass;

	private static final LogWrapper LOG = new LogWrapper ((localizerClass == null) ? (localizerClass = classForName("com.ixrotia.common.website.Localizer")) : localizerClass, "com.ixrotia.common.website");
	/**
	 * Formatters are cached per instance and built with the locale active when each one is first
	 * used.
	 */
	private Locale locale;
    private Site site = null;
    private Entity user = null;
	/**
	 * Date slots: 0 SHORT, 1 MEDIUM, 2 LONG, 3 FULL, 4 portal standard. Time slots 0 to 3 use the
	 * same order. Number slots: 0 currency, 1 percent, 2 integer, 3 decimal.
	 */
	private DateFormat[] cachedDateFormats = new DateFormat[5];
	private DateFormat[] cachedTimeFormats = new DateFormat[4];
	private Map cachedCustomDateTimeFormats = new WriterPreferenceMap(new HashMap(), false);
	private NumberFormat[] cachedNumberFormats = new NumberFormat[4];
	private Map cachedCustomNumberFormats = new WriterPreferenceMap(new HashMap(), false);

	/**
	 * Constructs a <code>Localizer</code>, specifying the <code>HttpSession</code>.
	 * @param session	the current <code>HttpSession</code>
	 */
	Localizer(HttpSession session, HttpServletRequest request) {
		// A user is looked up only on an end-user site. A guest counts as no user, so locale
		// selection relies on the site alone.
		this.user = EndUserUtils.isEndUserSite(request)?SessionUtils.getCurrentUser(session):null;
        if (this.user != null && EntityUtils.isGuestUser(this.user)) {
            this.user = null;
        }
        this.site = SiteManager.getInstance().getSite(SessionUtils.getSiteID(session, request));
        // The locale is chosen once here. Only setLocale changes it afterwards.
        this.locale = new DefaultLocaleSelector(this.site, this.user).selectLocale();
	}


	/**
	 * Sets the active locale.
	 * 
	 * @param	newLocale	the new active <code>Locale</code>
	 */
	public void setLocale(Locale newLocale) {
		// Cached formatters are discarded here, so later calls build them with the new locale.
		locale = newLocale;
		cachedDateFormats = new DateFormat[5];
		cachedTimeFormats = new DateFormat[4];
		cachedCustomDateTimeFormats.clear();
		cachedNumberFormats = new NumberFormat[4];
		cachedCustomNumberFormats.clear();
	}


	/**
	 * Returns the active <code>Locale</code>.
	 * 
	 * @return	the active <code>Locale</code>
	 */
	public Locale getLocale() {
		return locale;
	}


	/**
	 * Returns the <code>LocalizedBundle</code> that corresponds to the specified bundle UID.
	 * 
	 * @param	uid	the bundle UID
	 * 
	 * @return
	 */
	public LocalizedBundle getBundle(String uid) {
		return LocalizedBundleManager.getInstance().getBundle(uid, locale);
	}


	/**
	 * Returns the string that corresponds to the specified bundle UID and value
	 * of <code>key</code>.
	 * 
	 * @param uid				the bundle UID
	 * @param key				the string key
	 * @param defaultValue	the value that will be returned if the key is not found
	 * 
	 * @return	the string associated with <code>key</code>, in the <code>LocalizedBundle</code>
	 * corresponding to <code>uid</code>
	 */
	public String getString(String uid, String key, String defaultValue) {
		LocalizedBundle localizedBundle = getBundle(uid);
		return localizedBundle.getString(key, defaultValue);
	}


	/**
	 * Returns the string-locale pair that corresponds to the specified bundle UID and of <code>key</code>.
	 * Both string and locale are returned as <code>String</code> objects.
	 * 
	 * @param uid				the bundle UID
	 * @param key				the string key
	 * 
	 * @return <code>String[]</code> array, where <code>[0]</code> is the string associated with <code>key</code>
	 * and where <code>[1]</code> is the locale string associated with the string returned in <code>[0]</code>.
	 * If a string was not found, this will be <code>null</code> in both cases. If a locale could not be determined,
	 * only <code>[1]</code> will be <code>null</code>.
	 */
    public String[] getStringAndLocale (String uid, String key) {
        String[] stringAndLocale = new String[2];
        LocalizedBundle localizedBundle = getBundle(uid);
        try {
            // The NullPointerException handler leaves both slots null, for example when no bundle
            // is returned.
            stringAndLocale[0] = localizedBundle.getString(key, null);
            if (stringAndLocale[0] != null)
                try {
                    // A missing locale leaves only slot 1 null. It is not looked up at all when
                    // the string is null.
                    stringAndLocale[1] = localizedBundle.getLocaleForString(key);
                } catch (MissingResourceException e) {
                    // ignore
                }
        } catch (NullPointerException e) {
            // ignore
        }
        return stringAndLocale;
    }


	/**
	 * Formats a date and time, using the portal's standard date format and
	 * <code>DateFormat.MEDIUM</code> (time) formatting.
	 * 
	 * @param	date	the date to be formatted
	 * 
	 * @return	the formatted date and time string
	 */
	public String formatDateTime(Date date) {
		// Integer.MAX_VALUE matches no DateFormat style, so formatDate falls through to the portal
		// standard format in slot 4.
		return formatDateTime(date, Integer.MAX_VALUE, DateFormat.MEDIUM);
	}


	/**
	 * Formats a date and time, using the date and time format constants defined in <code>DateFormat</code>.
	 * 
	 * @param	date			the date to be formatted
	 * @param	dateStyle	the date style
	 * @param	timeStyle	the time style
	 * 
	 * @return	the formatted date and time string
	 */
	public String formatDateTime(Date date, int dateStyle, int timeStyle) {
		StringBuffer buf = new StringBuffer(32);
		buf.append(formatDate(date, dateStyle));
		buf.append(' ');
		// The date always comes before the time, joined by one space, whatever the locale.
		buf.append(formatTime(date, timeStyle));

		return buf.toString();
	}


	/**
	 * Formats a date, using the portal's standard date format.
	 * 
	 * @param	date	the date to be formatted
	 * 
	 * @return	the formatted date string
	 */
	public String formatDate(Date date) {
		return formatDate(date, Integer.MAX_VALUE);
	}


	/**
	 * Formats a date, using one of the <code>DateFormat</code> date format constants.
	 * Any other value selects the portal's standard date format.
	 * 
	 * @param	date			the date to be formatted
	 * @param	formatType	the <code>DateFormat</code> format type
	 * 
	 * @return	the formatted date string
	 */
	public String formatDate(Date date, int formatType) {
		DateFormat format = null;
        int formatID = 0;
		switch (formatType) {
			case DateFormat.FULL:
				formatID = 3;
				break;
			case DateFormat.LONG:
                formatID = 2;
                break;
            case DateFormat.MEDIUM:
                formatID = 1;
                break;
            case DateFormat.SHORT:
                formatID = 0;
                break;
            default:
                // Every unrecognised style shares slot 4, the portal standard format.
                formatID = 4;
                break;
        }

        if (cachedDateFormats[formatID] == null)
        {
            //If default format is asked, return the one given by Portal Services
            if (formatID == 4)
                cachedDateFormats[formatID] = HtmlUtils.getStandardDateFormatInstance(locale);
            else
                cachedDateFormats[formatID] = DateFormat.getDateInstance(formatType, locale);
        }
		return cachedDateFormats[formatID].format(date);
	}


	/**
	 * Formats a time, using <code>DateFormat.MEDIUM</code> formatting.
	 * 
	 * @param	date	the time to be formatted
	 * 
	 * @return	the formatted time string
	 */
	public String formatTime(Date date) {
		return formatTime(date, DateFormat.MEDIUM);
	}


	/**
	 * Formats a time, using the date and time format constants defined in <code>DateFormat</code>.
	 * 
	 * @param	date			the time to be formatted
	 * @param	formatType	the <code>DateFormat</code> format type
	 * 
	 * @return	the formatted time string
	 */
	public String formatTime(Date date, int formatType) {
		DateFormat format = null;

        int formatID = 0;
		switch (formatType) {
			case DateFormat.FULL:
				formatID = 3;
				break;
			case DateFormat.LONG:
				formatID = 2;
				break;
			case DateFormat.MEDIUM:
				formatID = 1;
				break;
			case DateFormat.SHORT:
				formatID = 0;
				break;
			default:
				// Unknown styles re-enter with MEDIUM. That value is handled above, so the call
				// ends after one extra step.
				return formatTime(date);
		}

		if (cachedTimeFormats[formatID] == null)
			cachedTimeFormats[formatID] = DateFormat.getTimeInstance(formatType, locale);

		return cachedTimeFormats[formatID].format(date);
	}


	/**
	 * Formats a date, using a customized date pattern.
	 * 
	 * @param	date	the date to be formatted
	 * 
	 * @return	the formatted date string
	 */
	public String formatDate(Date date, String formatPattern) {
		DateFormat format = (DateFormat) cachedCustomDateTimeFormats.get(formatPattern);

		if (format == null) {
			// This uses this.locale. The cache is keyed by the pattern string only.
			format = new SimpleDateFormat(formatPattern, locale);
			cachedCustomDateTimeFormats.put(formatPattern, format);
		}

		return format.format(date);
	}


	/**
	 * Formats a number as a monetary amount.
	 * 
	 * @param	number	the number to format
	 * 
	 * @return	the formatted number string
	 */
	public String formatCurrency(double number) {
		if (cachedNumberFormats[0] == null)
			cachedNumberFormats[0] = DecimalFormat.getCurrencyInstance(locale);

		return cachedNumberFormats[0].format(number);
	}


	/**
	 * Formats a number as a percentage.
	 * 
	 * @param	number	the number to format
	 * 
	 * @return	the formatted number string
	 */
	public String formatPercent(double number) {
		if (cachedNumberFormats[1] == null)
			cachedNumberFormats[1] = DecimalFormat.getPercentInstance(locale);

		return cachedNumberFormats[1].format(number);
	}


	/**
	 * Formats a number as an integer.
	 * 
	 * @param	number	the number to format
	 * 
	 * @return	the formatted number string
	 */
	public String formatInteger(double number) {
		if (cachedNumberFormats[2] == null) {
			cachedNumberFormats[2] = DecimalFormat.getNumberInstance(locale);
			// With zero fraction digits, DecimalFormat rounds half-even, so 2.5 gives "2" and 3.5
			// gives "4".
			cachedNumberFormats[2].setMaximumFractionDigits(0);
		}

		return cachedNumberFormats[2].format(number);
	}


	/**
	 * Formats a number as a decimal.
	 * 
	 * @param	number	the number to format
	 * 
	 * @return	the formatted number string
	 */
	public String formatDecimal(double number) {
		if (cachedNumberFormats[3] == null)
			cachedNumberFormats[3] = DecimalFormat.getNumberInstance(locale);

		return cachedNumberFormats[3].format(number);
	}


	/**
	 * Formats a number, using a customized number pattern.
	 * 
	 * @param	number	the number to format
	 * 
	 * @return	the formatted number string
	 */
	public String formatNumber(double number, String formatPattern) {
		NumberFormat format = (NumberFormat) cachedCustomNumberFormats.get(formatPattern);

		if (format == null) {
			// The pattern is applied with this.locale's symbols, and the cache is keyed by the
			// pattern alone.
			format = new DecimalFormat(formatPattern, new DecimalFormatSymbols(locale));
			cachedCustomNumberFormats.put(formatPattern, format);
		}

		return format.format(number);
	}


	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}

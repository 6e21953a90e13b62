/*
 * Formattable whose pattern and locale come from a localized resource bundle, looked up by bundle
 * UID and key and then rendered with the given parameters through the FormattableString logic. The
 * bundle is fetched once per context locale and kept in the formatting context's resource cache. A
 * system property can turn lookups off, and then the default pattern and locale are used instead.
 */
package com.ixrotia.i18n.format;

import com.ixrotia.i18n.LocalizedBundleManager;
import com.ixrotia.i18n.ReadOnlyResourceBundle;
import com.ixrotia.i18n.locale.LocaleManager;
import com.garderen.portal.util.StringUtils;

import java.util.Locale;
import java.util.MissingResourceException;

public class FormattableBundle extends FormattableString {
    private static final long serialVersionUID = 1L;
    /**
     * Read once when the class loads; only the value true, in any case, disables bundle lookups.
     */
    protected static final boolean isI18nDisabled = Boolean.valueOf(System.getProperty("i18n.disabled", "false")).booleanValue();
    private String bundleUID;
    private String key;
    private String defaultPattern = "";
    private Locale defaultLocale = Locale.US;

    protected FormattableBundle() {
    }

    public FormattableBundle(String bundleUID, String key) {
        this(bundleUID, key, null);
    }

    public FormattableBundle(String bundleUID, String key, Object[] params) {
        // The superclass gets a null pattern and locale, because getPattern and getLocale are
        // overridden to resolve them from the bundle at format time.
        super((String) null, (Locale) null, params);
        this.bundleUID = bundleUID;
        this.key = key;
    }

    /**
     * Returns the bundle value for the key unless it is missing or only whitespace. In that case
     * it falls back to the default pattern, or to the key itself when the default pattern has been
     * set to null.
     */
    protected String getPattern(FormattingContext formattingContext) {
        if (isI18nDisabled) {
            return defaultPattern;
        }
        ReadOnlyResourceBundle bundle = getBundle(formattingContext);
        String defaultValue = defaultPattern;
        if (defaultValue == null) {
            defaultValue = key;
        }
        String value = bundle.getString(key, defaultValue);
        if (StringUtils.isEmptyIgnoreWhitespace(value)) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Prefers the locale the bundle reports for the key, which can differ from the context locale.
     * Otherwise it falls back to the default locale, US unless changed, and then to the context's
     * own locale.
     */
    protected Locale getLocale(FormattingContext formattingContext) {
        if (isI18nDisabled) {
            return defaultLocale;
        }
        ReadOnlyResourceBundle bundle = getBundle(formattingContext);
        if (bundle.resourceExists(key)) {
            try {
                String newLocaleString = bundle.getLocaleForString(key);
                return LocaleManager.getLocaleFromString(newLocaleString);
            } catch (MissingResourceException mre) {
                if (defaultLocale != null) {
                    return defaultLocale;
                } else {
                    return formattingContext.getLocale();
                }
            }
        } else {
            if (defaultLocale != null) {
                return defaultLocale;
            } else {
                return formattingContext.getLocale();
            }
        }
    }

    protected ReadOnlyResourceBundle getBundle(FormattingContext formattingContext) {
        // Cached under a null namespace, so the cache key is the context locale and the name is
        // the bundle UID; a second lookup in the same locale reuses the first bundle.
        ReadOnlyResourceBundle bundle = (ReadOnlyResourceBundle) formattingContext.getResource(null, getBundleUID());
        if (bundle == null) {
            bundle = LocalizedBundleManager.getInstance().getBundle(
                getBundleUID(), 
                formattingContext.getSiteID(), 
                formattingContext.getLocale());
            formattingContext.setResource(null, getBundleUID(), bundle);
        }
        return bundle;
    }

    protected String getBundleUID() {
        return bundleUID;
    }

    protected String getDefaultPattern() {
        return defaultPattern;
    }

    protected Locale getDefaultLocale() {
        return defaultLocale;
    }

    /**
     * Sets both fallbacks together; a null locale makes getLocale fall back to the context locale.
     */
    public void setDefaultPattern(String pattern, Locale locale) {
        defaultPattern = pattern;
        defaultLocale = locale;
    }

    /**
     * Equality and hashCode use the bundle UID, key, default pattern and default locale;
     * parameters are not compared.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FormattableBundle)) return false;

        FormattableBundle bundle = (FormattableBundle) o;

        if (getBundleUID() != null ? !getBundleUID().equals(bundle.getBundleUID()) : bundle.getBundleUID() != null) return false;
        if (defaultLocale != null ? !defaultLocale.equals(bundle.defaultLocale) : bundle.defaultLocale != null) return false;
        if (defaultPattern != null ? !defaultPattern.equals(bundle.defaultPattern) : bundle.defaultPattern != null) return false;
        if (key != null ? !key.equals(bundle.key) : bundle.key != null) return false;

        return true;
    }

    public int hashCode() {
        int result = getBundleUID() != null ? getBundleUID().hashCode() : 0;
        result = 29 * result + (key != null ? key.hashCode() : 0);
        result = 29 * result + (defaultPattern != null ? defaultPattern.hashCode() : 0);
        result = 29 * result + (defaultLocale != null ? defaultLocale.hashCode() : 0);
        return result;
    }

}

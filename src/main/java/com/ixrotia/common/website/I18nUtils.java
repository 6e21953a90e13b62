/*
 * Resolves localized display strings for web pages, edits and seeds editable bundles, and stores
 * each user's locale choices. String lookups go through a Localizer cached on the request, which
 * may be switched to a session locale on registration-style pages. The text is then escaped as XML
 * entities and wrapped in a SPAN with lang attributes when it came from a locale other than the
 * reference locale. Bundle seeding copies missing keys from a source bundle with empty values. The
 * user locale and the list of displayed locales are documents in the user's system folder, and the
 * list is also cached in the session.
 */
package com.ixrotia.common.website;

import com.ixrotia.entity.Entity;
import com.ixrotia.i18n.EditableLocalizedBundle;
import com.ixrotia.i18n.locale.LocaleManager;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.site.Site;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.util.WebUtils;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class I18nUtils {

    /**
     * The class object is looked up by name through loadClass only while the field is still null,
     * then kept in i18nUtilsClass.
     */
    private static final LogWrapper LOG = new LogWrapper((I18nUtils.i18nUtilsClass == null) ? (I18nUtils.i18nUtilsClass = loadClass("com.ixrotia.common.website.I18nUtils")) : I18nUtils.i18nUtilsClass, "com.ixrotia.common.website");
    public static final String USER_SITE_LOCALES = "user_site_locales";
    public static final String USER_LOCALE = "user_locale";
    public static final String LOCALES_TO_DISPLAY = "locales_to_display";
    public static final String I18N_DISABLED = "i18n.disabled";
    public static final String LOCALIZED_BUNDLE_CATEGORY_URL = "epicategory://com/ixrotia/localized_bundle/";
    /**
     * Read once when the class initializes, so changing the system property later has no effect.
     * Only a case-insensitive "true" turns localization off.
     */
    protected static final boolean isI18nDisabled = Boolean.valueOf(System.getProperty(I18N_DISABLED, "false")).booleanValue();
    static Class i18nUtilsClass;

    /**
     * All lookups in one request share this Localizer, so a locale set on it by getValue stays in
     * force for the rest of that request.
     */
    public static Localizer getLocalizer(HttpSession session, HttpServletRequest request) {
        Localizer localizer = (Localizer)request.getAttribute("epi_localizer");
        if(localizer == null) {
            localizer = new Localizer(session, request);
            request.setAttribute("epi_localizer", localizer);
        }
        return localizer;
    }

    public static boolean addKeysFromSource(EditableLocalizedBundle source, EditableLocalizedBundle dest) {
        return addKeysFromSource(source, dest, true);
    }

    /**
     * Only keys missing from dest are added, each with an empty value and the source's comment, so
     * existing dest values are never overwritten. Save failures are logged and swallowed, so true
     * can be returned even when nothing was persisted. With save false, the caller must save.
     */
    public static boolean addKeysFromSource(EditableLocalizedBundle source, EditableLocalizedBundle dest, boolean save) {
        boolean changed = false;
        for(Enumeration enumer = source.getKeys(); enumer.hasMoreElements();) {
            String key = (String)enumer.nextElement();
            if(!dest.resourceExists(key)) {
                dest.addKey(key, "", source.handleGetComment(key));
                changed = true;
            }
        }

        if(changed && save) {
            try {
                dest.save();
            }
            catch(Exception e) {
                LOG.error("I18NUtils.addKeysFromSource: Error saving resource bundle.", e);
            }
        }
        return changed;
    }

    public static boolean setDefaultKeys(String getSrcName, String srcName) {
        return setDefaultKeys(getSrcName, srcName, false);
    }

    /**
     * getSrcName names the destination bundle, which is loaded with a null locale.
     */
    public static boolean setDefaultKeys(String getSrcName, String srcName, boolean overwrite) {
        return setDefaultKeys(EditableLocalizedBundle.getBundle(getSrcName, null), srcName, overwrite);
    }

    public static boolean setDefaultKeys(EditableLocalizedBundle dest, String srcName) {
        return setDefaultKeys(dest, srcName, false);
    }

    public static boolean setDefaultKeys(EditableLocalizedBundle dest, String srcName, boolean overwrite) {
        return setDefaultKeys(dest, srcName, overwrite, true);
    }

    /**
     * Without overwrite, seeding happens only when dest has no keys at all. For example, a dest
     * holding one key is left alone even if the source has fifty. With overwrite, missing keys are
     * still the only ones added.
     */
    public static boolean setDefaultKeys(EditableLocalizedBundle dest, String srcName, boolean overwrite, boolean save) {
        boolean modified = false;
        if(overwrite || !dest.getKeys().hasMoreElements())
            modified = addKeysFromSource(EditableLocalizedBundle.getBundle(srcName, null), dest, save);
        return modified;
    }

    public static void setValue(String baseName, String key, String value, HttpServletRequest request) {
        setValue(baseName, key, value, request.getSession(), request);
    }

    public static void setValue(String baseName, String key, String value, HttpSession session, HttpServletRequest request) {
        // The edit goes to the bundle for the locale of the request's Localizer, not a fixed
        // locale.
        EditableLocalizedBundle bundle = EditableLocalizedBundle.getBundle(baseName, getLocalizer(session, request).getLocale());

        // A null or whitespace-only value deletes the key instead of storing a blank, so later
        // lookups fall back to the caller's default.
        if(value != null && (!(value instanceof String) || (!StringUtils.isEmptyIgnoreWhitespace(value)))) {
            bundle.setValue(key, value);
        } else {
            bundle.deleteKey(key);
        }

        // Save is attempted after both a set and a delete. A failure is logged and passed to the
        // caller as an unchecked exception.
        try {
            bundle.save();
        } catch(Exception e) {
            LOG.error("I18NUtils.setValue: Error saving resource bundle", e);
            throw new RuntimeException("I18NUtils.setValue: Error saving resource bundle", e);
        }
    }

    /**
     * Both shorter overloads pass empty open and close tags.
     */
    public static String getValue(String baseName, String key, String defaultValue, HttpServletRequest request) {
        return getValue(baseName, key, defaultValue, "", "", request.getSession(), request);
    }

    public static String getValue(String baseName, String key, String defaultValue, HttpSession session, HttpServletRequest request) {
        return getValue(baseName, key, defaultValue, "", "", session, request);
    }

    public static String getValue(String baseName, String key, String defaultValue, String openTag, String closeTag, HttpSession session, HttpServletRequest request) {
        StringBuffer result = new StringBuffer();

        Localizer loc = getLocalizer(session, request);

        //During registration, profile creation and realm picking, use the locale stored in the session.
        String epiContent = request.getParameter("epi-content");
        if(("REGISTER".equals(epiContent))
            || ("CREATE_PROFILE".equals(epiContent))
            || ("REALM_PICKER".equals(epiContent))) {
            // This overrides the shared Localizer's locale, so the override also applies to later
            // lookups in the same request.
            Locale locale = (Locale) session.getAttribute("epi-locale");
            if (locale != null) {
                loc.setLocale(locale);
            }
        }

        // val[0] holds the text and val[1] names the locale it was found in. A val[1] of "base"
        // never gets a language marker.
        String[] val = loc.getStringAndLocale(baseName, key);

        // When localization is disabled, every lookup is treated as empty, so the escaped default
        // is always returned between the tags.
        boolean nullOrEmpty = isI18nDisabled ? true : StringUtils.isEmptyIgnoreWhitespace(val[0]);
        result.append(openTag == null ? "" : openTag);
        // Only the text is escaped; openTag and closeTag are inserted as given.
        result.append(WebUtils.charsToXMLEntities(nullOrEmpty ? defaultValue : val[0]));
        result.append(closeTag == null ? "" : closeTag);

        if(isI18nDisabled) {
            return result.toString();
        }

        Locale currentLocale = loc.getLocale();

        // The marker is added only when real text was found in a locale other than the current
        // one. For example, with current locale en_US and text from "fr_CA", altLang becomes
        // "fr-CA" and the whole result, tags included, is wrapped in a SPAN with lang and xml:lang
        // set to "fr-CA". Text from "en_US" and default values get no SPAN.
        if (!nullOrEmpty && currentLocale != null && !currentLocale.toString().equals(val[1])
                && !"base".equals(val[1])) {

            Locale alt = LocaleManager.getInstance().getWrapperFromString(val[1]).getLocale();
            String altLang = alt.getLanguage();
            if(!StringUtils.isEmpty(alt.getCountry())) {
                altLang += "-" + alt.getCountry();
            }

            result.insert(0, "<SPAN lang=\"" + altLang + "\" xml:lang=\"" + altLang + "\">");
            result.append("</SPAN>");
        }

        return result.toString();
    }

    public static String getValue(String baseName, String key, String defaultValue, boolean keepNewlines, HttpServletRequest request) {
        return getValue(baseName, key, defaultValue, "", "", keepNewlines, request.getSession(), request);
    }

    /**
     * Unlike the overload above, this one compares the text's locale with the site's default
     * locale instead of the Localizer's. It adds the SPAN only when keepNewlines is true.
     */
    public static String getValue(String baseName, String key, String defaultValue, String openTag, String closeTag, boolean keepNewlines, HttpSession session, HttpServletRequest request) {
        StringBuffer result;
        if(isI18nDisabled) {
            result = new StringBuffer();
            result.append(openTag == null ? "" : openTag);

            String defaultValueWithoutXMLEntities = WebUtils.charsToXMLEntities(defaultValue);
            if(keepNewlines) {
                // CRLF is replaced first so that each Windows line break becomes a single tag. For
                // example, "a\r\nb" becomes "a<br/>b" rather than keeping a stray carriage return.
                defaultValueWithoutXMLEntities = StringUtils.replace(StringUtils.replace(defaultValueWithoutXMLEntities, "\r\n", "<br/>"), "\n", "<br/>");
            }
            result.append(defaultValueWithoutXMLEntities);

            result.append(closeTag == null ? "" : closeTag);
            return result.toString();
        }

        Localizer loc = getLocalizer(session, request);

        //During registration, profile creation and realm picking, use the locale stored in the session.
        String epiContent = request.getParameter("epi-content");
        if(("REGISTER".equals(epiContent))
            || ("CREATE_PROFILE".equals(epiContent))
            || ("REALM_PICKER".equals(epiContent))) {
            Locale locale = (Locale) session.getAttribute("epi-locale");
            if (locale != null) {
                loc.setLocale(locale);
            }
        }

        Locale systemLocale = null;
        try {
            // With no site ID, or an unknown one, systemLocale stays null and no SPAN is added. A
            // site without a default locale falls back to the system-wide default through
            // getCurrentLocale.
            String siteUID = SessionUtils.getSiteID(session, request);
            if(!StringUtils.isEmptyIgnoreWhitespace(siteUID)) {
                Site site = (Site)UIDRegistry.getInstance().getObjectFromUID(siteUID);
                systemLocale = I18nUtils.getCurrentLocale(site);
            }
        } catch (UIDException e) {
            //unknown site ID: leave the locale unset
        }

        String[] stringAndLocale = loc.getStringAndLocale(baseName, key);

        boolean nullOrEmpty = StringUtils.isEmptyIgnoreWhitespace(stringAndLocale[0]);

        result = new StringBuffer();
        result.append(openTag == null ? "" : openTag);
        String resultValue = WebUtils.charsToXMLEntities(nullOrEmpty ? defaultValue : stringAndLocale[0]);
        if(keepNewlines) {
            resultValue = StringUtils.replace(StringUtils.replace(resultValue, "\r\n", "<br/>"), "\n", "<br/>");
        }
        result.append(resultValue);
        result.append(closeTag == null ? "" : closeTag);

        // When keepNewlines is false, this overload never marks text from another locale.
        if (!nullOrEmpty && systemLocale != null && !systemLocale.toString().equals(stringAndLocale[1])
                && !"base".equals(stringAndLocale[1]) && keepNewlines) {

            Locale alt = LocaleManager.getInstance().getWrapperFromString(stringAndLocale[1]).getLocale();
            String altLang = alt.getLanguage();
            if(!StringUtils.isEmpty(alt.getCountry())) {
                altLang = new StringBuffer().append(altLang).append("-").append(alt.getCountry()).toString();
            }

            result.insert(0, new StringBuffer().append("<SPAN lang=\"").append(altLang).append("\" xml:lang=\"").append(altLang).append("\">").toString());
            result.append("</SPAN>");
        }

        return result.toString();
    }

    /**
     * Returns null when no document is stored or the stored object is not a Locale, so callers
     * must handle null.
     */
    public static Locale getUserLocale(Entity user) {
        Locale locale = null;
        MetaStoreFolder userFolder = EntityUtils.getUserSystemFolder(user);
        MetaStoreDocument userLocaleDocument =  userFolder.getDocument(USER_LOCALE);
        if(userLocaleDocument != null) {
            Object obj = userLocaleDocument.getObject();
            if(obj instanceof Locale) {
                locale = (Locale)obj;
            }
        }
        return locale;
    }

    /**
     * A null locale removes any stored preference; any other value replaces it.
     */
    public static void setUserLocale(Entity user, Locale locale) {
        MetaStoreFolder userFolder = EntityUtils.getUserSystemFolder(user);
        if(locale == null) {
            MetaStoreDocument userLocaleDocument = userFolder.getDocument(USER_LOCALE);
            if(userLocaleDocument != null) {
                userLocaleDocument.delete();
            }
        } else {
            userFolder.storeDocument(USER_LOCALE, locale);
        }
    }

    /**
     * A null site, or a site with no default locale, falls back to the system-wide default.
     */
    public static Locale getCurrentLocale(Site site) {
        Locale locale = null;

        if(site != null) {
            locale = site.getDefaultLocale();
        }

        if(locale == null) {
            locale = LocaleManager.getInstance().getSystemWideDefaultLocale();
        }
        return locale;
    }

    public static String getSystemResourcesUID() {
        return "SystemResources";
    }

    public static List getLocalesToDisplay(HttpSession session) {
        // The session cache is checked first, then the user's stored document. A stored object
        // that is not a List is ignored and an empty list is used instead.
        List locales = (List)SessionUtils.getNamespacedAttribute(session, "epi_locales_to_display", null);
        if(locales == null) {
            MetaStoreFolder userFolder = EntityUtils.getUserSystemFolder(((SessionInfo)session.getAttribute("ixrotia_session_info")).getUser(), true);
            MetaStoreDocument doc = userFolder.getDocument(LOCALES_TO_DISPLAY);
            if(doc != null) {
                Object obj = doc.getObject();
                if(obj instanceof List) {
                    locales = (List)obj;
                }
            }
        }
        if(locales == null) {
            locales = new LinkedList();
        }

        java.util.Collection registeredLocales = LocaleManager.getInstance().getRegisteredLocales();
        Locale locale = null;
        // The list is pruned in place, so the cached or stored list object itself loses every
        // locale that is no longer registered. Every element must be a Locale, otherwise the cast
        // throws ClassCastException.
        for(Iterator loc = locales.iterator(); loc.hasNext(); ) {
            locale = (Locale)loc.next();

            if(!registeredLocales.contains(locale)) {
              loc.remove();
            }
        }

        // The list is written back to the store and the session on each call, even when nothing
        // was removed.
        setLocalesToDisplay(session, locales);
        return locales;
    }

    public static void setLocalesToDisplay(HttpSession session, List locales) {

        MetaStoreFolder userFolder = EntityUtils.getUserSystemFolder(((SessionInfo)session.getAttribute("ixrotia_session_info")).getUser(), true);
        // The same list object goes into the user's folder and the session, so later pruning in
        // getLocalesToDisplay acts on both references.
        userFolder.storeDocument(LOCALES_TO_DISPLAY, locales);
        SessionUtils.setNamespacedAttribute(session, "epi_locales_to_display", null, locales);
    }

    public static java.util.Collection getRegisteredLocales() {
        return LocaleManager.getInstance().getRegisteredLocales();
    }

    public static Locale getSystemWideDefaultLocale() {
        return LocaleManager.getInstance().getSystemWideDefaultLocale();
    }

    /**
     * Used only by the LOG initializer. It turns ClassNotFoundException into NoClassDefFoundError,
     * so a lookup failure surfaces as an Error while the class initializes.
     */
    static Class loadClass(String className) {
        Class result;
        try {
            result = Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
        return result;
    }

}

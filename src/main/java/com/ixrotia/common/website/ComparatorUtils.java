/*
 * Picks a Comparator for a listing screen by matching a sort key, and for most keys also a UID
 * type name, then asking ComparatorFactory for the matching comparator. Some keys also hand a Site
 * or a value map to the factory. getComparator tests the sort key first and the type name second,
 * and returns null when the pair has no match, so callers must be ready for no comparator. The
 * public string constants at the bottom are the sort keys the two overloads compare against. The
 * logger's class is resolved once through loadClass and cached in a static field.
 */
package com.ixrotia.common.website;

import com.ixrotia.site.Site;
import com.ixrotia.uid.internal.UIDTypes;
import com.garderen.portal.log.LogWrapper;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds only static members, and the private constructor stops anyone creating an instance.
 */
public class ComparatorUtils {

    /**
     * When this runs, comparatorUtilsClass still holds its default null, so loadClass resolves the
     * class and stores it. That field has no initializer of its own, so nothing later overwrites
     * the stored value; adding an initializer would run after this line and reset it.
     */
    private static final LogWrapper LOG = new LogWrapper(ComparatorUtils.comparatorUtilsClass == null ? (ComparatorUtils.comparatorUtilsClass = loadClass("com.ixrotia.common.website.ComparatorUtils")) : ComparatorUtils.comparatorUtilsClass, "com.ixrotia.common.website");

    private ComparatorUtils() {
    }

    /**
     * The key is always tested as CONSTANT.equals(sort), so a null or unknown sort gives null.
     * uidType is often dereferenced directly, so it must be non-null for any key that looks at it.
     * Keys such as url mapping, site mapping, status, DNS name and the template keys ignore
     * uidType entirely. site is passed on only for category, sharing status and the __SITE
     * template keys.
     */
    public static Comparator getComparator(String sort, String uidType, Site site) {
        // Stays null when no branch matches, and that null is what the caller gets back.
        Comparator comparator = null;
        // Each type name under the title key has its own comparator. For example, "sort_by_title"
        // with "Grids" falls through to the style group and yields STYLE_BY_TITLE, while an
        // unlisted type such as "Foo" leaves the result null.
        if (SORT_BY_TITLE.equals(sort)) {
            if (uidType.equals("Modules")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.PORTALBEAN_BY_TITLE);
            } else if ("ModuleTypes".equals(uidType)) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.PBD_BY_TITLE);
            } else if (uidType.equals("DisplayCategories")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.DISPLAY_CATEGORY_BY_TITLE);
            } else if (uidType.equals("Pages")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.PAGE_BY_TITLE);
            } else if (uidType.equals("Themes")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.THEMES_BY_TITLE);
            } else if (uidType.equals("Styles") ||
                       uidType.equals("Grids") ||
                       uidType.equals("JSP Includes") ||
                       uidType.equals("Secondary Pages") ||
                       uidType.equals("System JSP Includes") ||
                       uidType.equals("System Grids") ||
                       uidType.equals("System Navigations")) {
                // All seven style-like type names share one title comparator.
                comparator = ComparatorFactory.getComparator(ComparatorFactory.STYLE_BY_TITLE);
            } else if (uidType.equals("Menus")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.MENU_BY_TITLE);
            } else if (uidType.equals("Sites")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.SITE_BY_TITLE);
            } else if ("Style Types".equals(uidType) || "Secondary Page Types".equals(uidType)) {
                // Both template type names sort as templates, not as styles.
                comparator = ComparatorFactory.getComparator(ComparatorFactory.TEMPLATE_BY_TITLE);
            } else if (uidType.equals("epi:usergroup.standard")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.ENTITY_BY_TITLE);
            } else if (uidType.equals("Languages")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.LOCALEWRAPPER_BY_TITLE);
            } else if (uidType.equals("SharingLabels")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.SHARING_LABEL_BY_TITLE);
            }
        } else if (SORT_BY_URL_MAPPING.equals(sort)) {
            // Chosen for any uidType; the type name is not consulted.
            comparator = ComparatorFactory.getComparator(ComparatorFactory.URL_MAPPING);
        } else if (SORT_BY_SITE_MAPPING.equals(sort)) {
            comparator = ComparatorFactory.getComparator(ComparatorFactory.SITE_MAPPING);
        } else if (SORT_BY_FIRST_NAME.equals(sort)) {
            // The name, email, logon and realm keys apply only to the standard user type, so any
            // other type returns null.
            if (uidType.equals("epi:user.standard")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.ENTITY_BY_FIRSTNAME);
            }
        } else if (SORT_BY_LAST_NAME.equals(sort)) {
            if (uidType.equals("epi:user.standard")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.ENTITY_BY_LASTNAME);
            }
        } else if (SORT_BY_EMAIL_ADDRESS.equals(sort)) {
            if (uidType.equals("epi:user.standard")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.ENTITY_BY_EMAIL);
            }
        } else if (SORT_BY_LOGON.equals(sort)) {
            if (uidType.equals("epi:user.standard")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.ENTITY_BY_LOGON);
            }
        } else if (SORT_BY_REALM.equals(sort)) {
            if (uidType.equals("epi:user.standard")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.ENTITY_BY_REALM);
            }
        } else if (SORT_BY_CATEGORY.equals(sort)) {
            if (uidType.equals("Modules")) {
                // Only this key and a few later ones pass the site along, which the category
                // comparator takes alongside the key.
                comparator = ComparatorFactory.getComparator(ComparatorFactory.PORTALBEAN_BY_CATEGORY, site);
            }
        } else if (SORT_BY_CREATION_DATE.equals(sort)) {
            if (uidType.equals("Modules")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.PORTALBEAN_BY_CREATION_DATE);
            } else if (uidType.equals("Pages")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.PAGE_BY_CREATION_DATE);
            } else if (uidType.equals("Styles") ||
                       uidType.equals("Grids") ||
                       uidType.equals("JSP Includes") ||
                       uidType.equals("Secondary Pages") ||
                       uidType.equals("System JSP Includes") ||
                       uidType.equals("System Grids") ||
                       uidType.equals("System Navigations")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.STYLE_BY_CREATION_DATE);
            } else if ("Style Types".equals(uidType) || "Secondary Page Types".equals(uidType)) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.TEMPLATE_BY_CREATION_DATE);
            } else if (uidType.equals("epi:user.standard")) {
                // Users and user groups share the same entity creation-date comparator.
                comparator = ComparatorFactory.getComparator(ComparatorFactory.ENTITY_BY_CREATION_DATE);
            } else if (uidType.equals("epi:usergroup.standard")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.ENTITY_BY_CREATION_DATE);
            }
        } else if (SORT_BY_SHARING_STATUS.equals(sort)) {
            // Walks the repository type names until one equals uidType. The loop's comparator ==
            // null test ends it at the first match, so a type listed third stops the walk after
            // three steps. Each element is cast to String, so the set must hold only strings.
            Iterator i = UIDTypes.REPOSITORY_TYPES.iterator();
            while (i.hasNext() && comparator == null) {
                if (uidType.equals((String) i.next())) {
                    comparator = ComparatorFactory.getComparator(ComparatorFactory.UNIQUELY_IDENTIFIABLE_BY_SHARING_STATUS, site);
                }
            }
        } else if (SORT_BY_SELECTABLE_STATUS.equals(sort)) {
            if (uidType.equals("Modules")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.PORTALBEAN_BY_SELECTABLE_STATUS);
            }
        } else if (SORT_BY_CHROME_STATUS.equals(sort)) {
            if (uidType.equals("Modules")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.PORTALBEAN_BY_CHROME_STATUS);
            }
        } else if (SORT_BY_TYPE.equals(sort)) {
            if (uidType.equals("Modules")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.PORTALBEAN_BY_TYPE);
            } else if (uidType.equals("ModuleTypes")) {
                // For module types the type key gives the same comparator as the title key does.
                comparator = ComparatorFactory.getComparator(ComparatorFactory.PBD_BY_TITLE);
            } else if (uidType.equals("Styles") || uidType.equals("Secondary Pages")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.STYLE_BY_TEMPLATE);
            }
        } else if (SORT_BY_COUNT.equals(sort)) {
            if ("Style Types".equals(uidType) || "Secondary Page Types".equals(uidType)) {
                // Both template type names count the styles that use each template.
                comparator = ComparatorFactory.getComparator(ComparatorFactory.TEMPLATE_BY_NUMBER_OF_STYLES);
            } else if (uidType.equals("Menus")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.MENU_BY_NUMBER_OF_MENUITEMS);
            } else if (uidType.equals("ModuleTypes")) {
                comparator = ComparatorFactory.getComparator(ComparatorFactory.PBD_BY_COUNT);
            }
        } else if (SORT_BY_STATUS.equals(sort)) {
            // Chosen for any uidType, so callers should send this key only for site lists.
            comparator = ComparatorFactory.getComparator(ComparatorFactory.SITE_BY_ENABLED_STATUS);
        } else if (SORT_SITE_SHARING_LIST_BY_TITLE.equals(sort)) {
            comparator = ComparatorFactory.getComparator(ComparatorFactory.SITE_SHARING_LIST_BY_TITLE);
        } else if (SORT_BY_DNS_NAME.equals(sort)) {
            comparator = ComparatorFactory.getComparator(ComparatorFactory.SITE_BY_DNS_NAME);
		} else if (SORT_BY_TEMPLATE_TITLE.equals(sort)) {
			// Unlike the title branch, this key gives the template title comparator whatever
			// uidType is.
			comparator = ComparatorFactory.getComparator(ComparatorFactory.TEMPLATE_BY_TITLE);
		} else if (SORT_BY_STYLE_TITLE__SITE.equals(sort)) {
			// The __SITE keys pass site to the factory, while the matching __SERVER keys below
			// pass nothing extra.
			comparator = ComparatorFactory.getComparator(ComparatorFactory.TEMPLATE_BY_STYLE_TITLE__SITE, site);
		} else if (SORT_BY_THEME_TITLE__SITE.equals(sort)) {
			comparator = ComparatorFactory.getComparator(ComparatorFactory.TEMPLATE_BY_THEME_TITLE__SITE, site);
		} else if (SORT_BY_GRID_TITLE__SITE.equals(sort)) {
			comparator = ComparatorFactory.getComparator(ComparatorFactory.TEMPLATE_BY_GRID_TITLE__SITE, site);
		} else if (SORT_BY_STYLE_TITLE__SERVER.equals(sort)) {
			comparator = ComparatorFactory.getComparator(ComparatorFactory.TEMPLATE_BY_STYLE_TITLE__SERVER);
		} else if (SORT_BY_THEME_TITLE__SERVER.equals(sort)) {
			comparator = ComparatorFactory.getComparator(ComparatorFactory.TEMPLATE_BY_THEME_TITLE__SERVER);
		} else if (SORT_BY_GRID_TITLE__SERVER.equals(sort)) {
			comparator = ComparatorFactory.getComparator(ComparatorFactory.TEMPLATE_BY_GRID_TITLE__SERVER);
		} else if (SORT_BY_AVAILABLE_LANGUAGES.equals(sort)) {
			comparator = ComparatorFactory.getComparator(ComparatorFactory.AVAILABLE_LANGUAGES);
		}
        // Null here means the sort and type pair is not supported.
        return comparator;
    }

    /**
     * Recognizes only SORT_UID_LIST_BY_MAP_VALUE and passes the map on to the factory, which sorts
     * by the values stored for each UID. The first overload has no branch for this key and would
     * return null for it. sort is dereferenced directly, so it must be non-null.
     */
    public static Comparator getComparator(String sort, Map uidsAndValues) {
        Comparator comparator = null;
        if (sort.equals(ComparatorUtils.SORT_UID_LIST_BY_MAP_VALUE)) {
            comparator = ComparatorFactory.getComparator(ComparatorFactory.SORT_UID_LIST_BY_MAP_VALUE, uidsAndValues);
        }
        return comparator;
    }

    // resolves the class used for the logger
    static Class loadClass(String className) {
        // Rewraps ClassNotFoundException as NoClassDefFoundError, an unchecked Error, so the LOG
        // initializer can call this without a try block. A failure would make class initialization
        // fail.
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Cache that the LOG initializer fills on first use, holding this class's Class object.
     */
    static Class comparatorUtilsClass;
    /**
     * Sort keys are matched with String.equals, so the exact lowercase text must reach
     * getComparator.
     */
    public static final String SORT_BY_TITLE = "sort_by_title";
    public static final String SORT_BY_DESCRIPTION = "sort_by_description";
    public static final String SORT_BY_URL_MAPPING = "sort_by_url_mapping";
    public static final String SORT_BY_SITE_MAPPING = "sort_by_site_mapping";
    public static final String SORT_BY_FIRST_NAME = "sort_by_first_name";
    public static final String SORT_BY_LAST_NAME = "sort_by_last_name";
    public static final String SORT_BY_EMAIL_ADDRESS = "sort_by_email_address";
    public static final String SORT_BY_LOGON = "sort_by_logon";
    public static final String SORT_BY_REALM = "sort_by_realm";
    public static final String SORT_BY_CATEGORY = "sort_by_category";
    public static final String SORT_BY_CREATION_DATE = "sort_by_creation_date";
    public static final String SORT_BY_SHARING_STATUS = "sort_by_sharing_status";
    public static final String SORT_BY_SELECTABLE_STATUS = "sort_by_selectable_status";
    public static final String SORT_BY_CHROME_STATUS = "sort_by_chrome_status";
    public static final String SORT_BY_TYPE = "sort_by_type";
    public static final String SORT_BY_COUNT = "sort_by_count";
    public static final String SORT_BY_STATUS = "sort_by_status";
    /**
     * Understood only by the two-argument overload that takes a map.
     */
    public static final String SORT_UID_LIST_BY_MAP_VALUE = "sort_uid_list_by_map_value";
    public static final String SORT_SITE_SHARING_LIST_BY_TITLE = "sort_site_sharing_list_by_title";
    public static final String SORT_BY_DNS_NAME = "sort_by_dns_name";
	/**
	 * The __SITE and __SERVER suffixes decide whether getComparator passes the site to the
	 * factory.
	 */
	public static final String SORT_BY_TEMPLATE_TITLE = "sort_by_template_title";
	public static final String SORT_BY_STYLE_TITLE__SITE = "sort_by_style_title__site";
	public static final String SORT_BY_THEME_TITLE__SITE = "sort_by_theme_title__site";
	public static final String SORT_BY_GRID_TITLE__SITE = "sort_by_grid_title__site";
	public static final String SORT_BY_STYLE_TITLE__SERVER = "sort_by_style_title__server";
	public static final String SORT_BY_THEME_TITLE__SERVER = "sort_by_theme_title__server";
	public static final String SORT_BY_GRID_TITLE__SERVER = "sort_by_grid_title__server";
	public static final String SORT_BY_AVAILABLE_LANGUAGES = "sort_by_available_languages";
    public static final String SORT_ASCENDING = "sort_ascending";
    public static final String SORT_DESCENDING = "sort_descending";
}

/*
 * Builds java.util.Comparator instances for sorting portal objects such as pages, portal beans,
 * descriptors, styles, templates, entities, menus, sites and locales, selected by an int type
 * code. Each getComparator overload switches on the code and returns a new nested comparator;
 * codes outside an overload's own subset throw IllegalArgumentException. Most comparators pull one
 * string or date from each argument and hand the pair to StringComparator or DateComparator, which
 * hold the shared null handling and collation. Some resolve extra data through singleton managers
 * (display categories, templates, branding, locales, realms, the UID registry), so they depend on
 * those managers being available when compare runs. The only state shared across comparators is
 * the static COLLATOR and LOG.
 */
package com.ixrotia.common.website;

import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authentication.Realm;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.category.Category;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.i18n.locale.LocaleManager;
import com.ixrotia.i18n.locale.LocaleWrapper;
import com.ixrotia.i18n.permissions.PermissionableWrapper;
import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.display.MenuElement;
import com.ixrotia.page.Page;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.portalbeans.categories.DisplayCategory;
import com.ixrotia.portalbeans.categories.DisplayCategoryManager;
import com.ixrotia.repository.RepositoryException;
import com.ixrotia.settings.Settings;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.template.BrandingManager;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateManager;
import com.ixrotia.template.Theme;
import com.ixrotia.template.sqltemplatemanager.SQLTemplate;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.text.Collator;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A factory for getting instances of Comparators for the specified type. 
 * {@link Site} is used for supporting comparators that need site information.
 * {@link Locale} is used for supporting comparators that need Locale information.
 * {@link Map} is used for supporting comparator that need to sort based on a UID->value map
 */
public class ComparatorFactory {

  /**
   * The logger's class argument comes from comparatorFactoryClass, which is filled on first use by
   * classForName and reused after that; the field has no initializer, so it is still null when
   * this line runs.
   */
  private static final LogWrapper LOG = new LogWrapper(
      (ComparatorFactory.comparatorFactoryClass == null) ? ComparatorFactory.comparatorFactoryClass = classForName("com.ixrotia.common.website.ComparatorFactory") : ComparatorFactory.comparatorFactoryClass,
      "com.ixrotia.common.website");

  /**
   * Type codes are plain switch keys. Each one is accepted by exactly one getComparator overload:
   * the SITE-context template codes, PORTALBEAN_BY_CATEGORY and
   * UNIQUELY_IDENTIFIABLE_BY_SHARING_STATUS need the Site overload,
   * LOCALE_BY_DISPLAY_NAME_IN_LOCALE needs the Locale overload, and SORT_UID_LIST_BY_MAP_VALUE
   * needs the Map overload.
   */
  public static final int DATE                                     = 1;
  public static final int STRING                                   = 2;
  public static final int PAGE_BY_TITLE                            = 100;
  public static final int PAGE_BY_CREATION_DATE                    = 101;
  public static final int PORTALBEAN_BY_TITLE                      = 200;
  public static final int PORTALBEAN_BY_NAME                       = 201;
  public static final int PORTALBEAN_BY_CREATION_DATE              = 202;
  public static final int PORTALBEAN_BY_CATEGORY                   = 203;
  public static final int PORTALBEAN_BY_TYPE                       = 204;
  public static final int PORTALBEAN_BY_CHROME_STATUS              = 206;
  public static final int PORTALBEAN_BY_SELECTABLE_STATUS          = 207;
  public static final int PBD_BY_TITLE                             = 300;
  public static final int PBD_BY_NAME                              = 301;
  public static final int PBD_BY_COUNT                             = 303;
  public static final int STYLE_BY_TITLE                           = 400;
  public static final int STYLE_BY_CREATION_DATE                   = 401;
  public static final int STYLE_BY_TEMPLATE                        = 402;
  public static final int TEMPLATE_BY_TITLE                        = 500;
  public static final int TEMPLATE_BY_CREATION_DATE                = 501;
  public static final int TEMPLATE_BY_NUMBER_OF_STYLES             = 502;
  public static final int TEMPLATE_BY_STYLE_TITLE__SITE            = 503;
  public static final int TEMPLATE_BY_THEME_TITLE__SITE            = 504;
  public static final int TEMPLATE_BY_GRID_TITLE__SITE             = 505;
  public static final int TEMPLATE_BY_STYLE_TITLE__SERVER          = 506;
  public static final int TEMPLATE_BY_THEME_TITLE__SERVER          = 507;
  public static final int TEMPLATE_BY_GRID_TITLE__SERVER           = 508;
  public static final int ENTITY_BY_FIRSTNAME                      = 600;
  public static final int ENTITY_BY_LASTNAME                       = 601;
  public static final int ENTITY_BY_EMAIL                          = 602;
  public static final int ENTITY_BY_CREATION_DATE                  = 603;
  public static final int ENTITY_BY_TITLE                          = 604;
  public static final int ENTITY_BY_LOGON                          = 605;
  public static final int ENTITY_BY_REALM                          = 606;
  public static final int MENU_BY_NUMBER_OF_MENUITEMS              = 800;
  public static final int MENU_BY_TITLE                            = 805;
  public static final int MENU_ELEMENT_BY_TITLE                    = 810;
  public static final int UNIQUELY_IDENTIFIABLE_BY_SHARING_STATUS  = 900;
  public static final int REALM_BY_TITLE                           = 1000;
  public static final int LOCALEWRAPPER_BY_TITLE                   = 1100;
  public static final int PERMISSIONABLE_WRAPPER_BY_TITLE          = 1150;
  public static final int DISPLAY_CATEGORY_BY_TITLE                = 1200;
  public static final int DISPLAY_CATEGORY_BY_CREATED_DATE         = 1210;
  public static final int SITE_BY_TITLE                            = 1300;
  public static final int SITE_BY_ENABLED_STATUS                   = 1310;
  public static final int SITE_BY_DNS_NAME                         = 1320;
  public static final int LOCALE_BY_DISPLAY_NAME                   = 1400;
  public static final int LOCALE_BY_DISPLAY_NAME_IN_LOCALE         = 1410;
  public static final int SORT_UID_LIST_BY_MAP_VALUE               = 1500;
  public static final int SHARING_LABEL_BY_TITLE                   = 1600;
  public static final int SITE_SHARING_LIST_BY_TITLE               = 1700;
  public static final int URL_MAPPING                              = 1800;
  public static final int SITE_MAPPING                             = 1900;
  public static final int AVAILABLE_LANGUAGES                      = 2000;
  public static final int THEMES_BY_TITLE                          = 2100;

  /**
   * Property names read through the Entity API by EntityPropertyComparator. The realm comparator
   * reads the "domain" property, and EntityPropertyComparator maps that value to a realm title
   * before comparing.
   */
  private static final String ENTITY_FIRSTNAME_PROPERTY       = "firstname";
  private static final String ENTITY_LASTNAME_PROPERTY        = "lastname";
  private static final String ENTITY_EMAIL_PROPERTY           = "email";
  private static final String ENTITY_CREATION_DATE_PROPERTY   = "created_date";
  private static final String ENTITY_TITLE_PROPERTY           = "title";
  private static final String ENTITY_LOGON_PROPERTY           = "logon";
  private static final String ENTITY_REALM_PROPERTY           = "domain";
  /**
   * TEMPLATE_PROPERTY selects the template's own title; the style, theme and grid names select a
   * branding lookup, and the two context values choose between the site-level and system-level
   * lookup in TemplateTitleComparator.
   */
  private static final String TEMPLATE_PROPERTY               = "template";
  private static final String TEMPLATE_STYLE_PROPERTY         = "style";
  private static final String TEMPLATE_THEME_PROPERTY         = "theme";
  private static final String TEMPLATE_GRID_PROPERTY          = "grid";
  private static final String TEMPLATE_CONTEXT_SERVER         = "context_server";
  private static final String TEMPLATE_CONTEXT_SITE           = "context_site";
  /**
   * One collator is shared by every StringComparator subclass. Collator.getInstance() uses the JVM
   * default locale at class load, so string order follows that locale's rules, even in
   * LocaleDisplayNameComparator when it is given a different display locale.
   */
  private static final Collator COLLATOR                      = Collator.getInstance();
  
  /**
   * Get an instance of a Comparator for the specified type.
   * 
   * @param type the type of Comparator to be instantiated.  Should be one of:
   *     
   *     <li>{@link #DATE}
   *     <li>{@link #STRING}
   *     <li>{@link #PAGE_BY_TITLE}
   *     <li>{@link #PAGE_BY_CREATION_DATE}
   *     <li>{@link #PORTALBEAN_BY_TITLE}
   *     <li>{@link #PORTALBEAN_BY_NAME}
   *     <li>{@link #PORTALBEAN_BY_CREATION_DATE}
   *     <li>{@link #PORTALBEAN_BY_TYPE}
   *     <li>{@link #PORTALBEAN_BY_CHROME_STATUS}
   *     <li>{@link #PORTALBEAN_BY_SELECTABLE_STATUS}
   *     <li>{@link #PBD_BY_TITLE}
   *     <li>{@link #PBD_BY_NAME}
   *     <li>{@link #PBD_BY_COUNT}
   *     <li>{@link #STYLE_BY_TITLE}
   *     <li>{@link #STYLE_BY_CREATION_DATE}
   *     <li>{@link #STYLE_BY_TEMPLATE}
   *     <li>{@link #TEMPLATE_BY_TITLE}
   *     <li>{@link #TEMPLATE_BY_CREATION_DATE}
   *     <li>{@link #TEMPLATE_BY_NUMBER_OF_STYLES}
   *     <li>{@link #TEMPLATE_BY_STYLE_TITLE__SERVER}
   *     <li>{@link #TEMPLATE_BY_THEME_TITLE__SERVER}
   *     <li>{@link #TEMPLATE_BY_GRID_TITLE__SERVER}
   *     <li>{@link #ENTITY_BY_FIRSTNAME}
   *     <li>{@link #ENTITY_BY_LASTNAME}
   *     <li>{@link #ENTITY_BY_EMAIL}
   *     <li>{@link #ENTITY_BY_CREATION_DATE}
   *     <li>{@link #ENTITY_BY_TITLE}
   *     <li>{@link #ENTITY_BY_LOGON}
   *     <li>{@link #ENTITY_BY_REALM}
   *     <li>{@link #MENU_BY_NUMBER_OF_MENUITEMS}
   *     <li>{@link #MENU_BY_TITLE}
   *     <li>{@link #MENU_ELEMENT_BY_TITLE}
   *     <li>{@link #REALM_BY_TITLE}
   *     <li>{@link #LOCALEWRAPPER_BY_TITLE}
   *     <li>{@link #PERMISSIONABLE_WRAPPER_BY_TITLE}
   *     <li>{@link #DISPLAY_CATEGORY_BY_TITLE}
   *     <li>{@link #DISPLAY_CATEGORY_BY_CREATED_DATE}
   *     <li>{@link #SITE_BY_TITLE}
   *     <li>{@link #SITE_BY_ENABLED_STATUS}
   *     <li>{@link #SITE_BY_DNS_NAME}
   *     <li>{@link #LOCALE_BY_DISPLAY_NAME}
   *     <li>{@link #SHARING_LABEL_BY_TITLE}
   *     <li>{@link #SITE_SHARING_LIST_BY_TITLE}
   *     <li>{@link #URL_MAPPING}
   *     <li>{@link #SITE_MAPPING}
   *     <li>{@link #AVAILABLE_LANGUAGES}
   *     <li>{@link #THEMES_BY_TITLE}
   * @return a Comparator suitable for sorting the desired type
   */
  public static Comparator getComparator(int type) {
    // Every call creates a new comparator, so callers may keep or drop the instance freely. Codes
    // meant for the other overloads, such as TEMPLATE_BY_STYLE_TITLE__SITE, reach the default
    // branch here and throw.
    Comparator c;
    switch (type) {
      case DATE:
        c = new DateComparator();
        break;
      case STRING:
        c = new StringComparator();
        break;
      case PAGE_BY_TITLE:
        c = new PageTitleComparator();
        break;
      case PAGE_BY_CREATION_DATE:
        c = new PageCreationDateComparator();
        break;
      case PORTALBEAN_BY_TITLE:
        c = new PortalBeanTitleComparator();
        break;
      case PORTALBEAN_BY_NAME:
        c = new PortalBeanNameComparator();
        break;
      case PORTALBEAN_BY_CREATION_DATE:
        c = new PortalBeanCreationDateComparator();
        break;
      case PORTALBEAN_BY_TYPE:
        c = new PortalBeanTypeComparator();
        break;
      case PORTALBEAN_BY_CHROME_STATUS:
        c = new PortalBeanChromeStatusComparator();
        break;
      case PORTALBEAN_BY_SELECTABLE_STATUS:
        c = new PortalBeanSelectableStatusComparator();
        break;
      case PBD_BY_TITLE:
        c = new PBDTitleComparator();
        break;
      case PBD_BY_NAME:
        c = new PBDNameComparator();
        break;
      case PBD_BY_COUNT:
        c = new PBDCountComparator();
        break;
      case STYLE_BY_TITLE:
        c = new StyleTitleComparator();
        break;
      case STYLE_BY_CREATION_DATE:
        c = new StyleCreationDateComparator();
        break;
      case STYLE_BY_TEMPLATE:
        c = new StyleTemplateComparator();
        break;
      case TEMPLATE_BY_TITLE:
        // Passing TEMPLATE_PROPERTY with a null site and context is allowed, because the
        // TemplateTitleComparator constructor only checks context for the style, theme and grid
        // properties.
        c = new TemplateTitleComparator(TEMPLATE_PROPERTY, null, null);
        break;
      case TEMPLATE_BY_CREATION_DATE:
        c = new TemplateCreationDateComparator();
        break;
      case TEMPLATE_BY_NUMBER_OF_STYLES:
        c = new TemplateStyleCountComparator();
        break;
      case TEMPLATE_BY_STYLE_TITLE__SERVER:
        // Server-context template comparators need no Site, because they use the system-level
        // branding lookups.
        c = new TemplateTitleComparator(TEMPLATE_STYLE_PROPERTY, null, TEMPLATE_CONTEXT_SERVER);
        break;
      case TEMPLATE_BY_THEME_TITLE__SERVER:
        c = new TemplateTitleComparator(TEMPLATE_THEME_PROPERTY, null, TEMPLATE_CONTEXT_SERVER);
        break;
      case TEMPLATE_BY_GRID_TITLE__SERVER:
        c = new TemplateTitleComparator(TEMPLATE_GRID_PROPERTY, null, TEMPLATE_CONTEXT_SERVER);
        break;
      case ENTITY_BY_FIRSTNAME:
        c = new EntityPropertyComparator(ENTITY_FIRSTNAME_PROPERTY);
        break;
      case ENTITY_BY_LASTNAME:
        c = new EntityPropertyComparator(ENTITY_LASTNAME_PROPERTY);
        break;
      case ENTITY_BY_EMAIL:
        c = new EntityPropertyComparator(ENTITY_EMAIL_PROPERTY);
        break;
      case ENTITY_BY_CREATION_DATE:
        c = new EntityPropertyComparator(ENTITY_CREATION_DATE_PROPERTY);
        break;
      case ENTITY_BY_TITLE:
        c = new EntityPropertyComparator(ENTITY_TITLE_PROPERTY);
        break;
      case ENTITY_BY_LOGON:
        c = new EntityPropertyComparator(ENTITY_LOGON_PROPERTY);
        break;
      case ENTITY_BY_REALM:
        c = new EntityPropertyComparator(ENTITY_REALM_PROPERTY);
        break;
      case MENU_BY_NUMBER_OF_MENUITEMS:
        c = new MenuMenuItemCountComparator();
        break;
      case MENU_BY_TITLE:
        c = new MenuTitleComparator();
        break;
      case MENU_ELEMENT_BY_TITLE:
        c = new MenuElementTitleComparator();
        break;
      case REALM_BY_TITLE:
        c = new RealmTitleComparator();
        break;
      case LOCALEWRAPPER_BY_TITLE:
        c = new LocaleWrapperTitleComparator();
        break;
      case PERMISSIONABLE_WRAPPER_BY_TITLE:
        c = new PermissionableWrapperTitleComparator();
        break;
      case DISPLAY_CATEGORY_BY_TITLE:
        c = new DisplayCategoryTitleComparator();
        break;
      case DISPLAY_CATEGORY_BY_CREATED_DATE:
        c = new DisplayCategoryCreatedDateComparator();
        break;
      case SITE_BY_TITLE:
        c = new SiteTitleComparator();
        break;
      case SITE_BY_ENABLED_STATUS:
        c = new SiteEnabledStatusComparator();
        break;
      case SITE_BY_DNS_NAME:
        c = new SiteDNSNameComparator();
        break;
      case LOCALE_BY_DISPLAY_NAME:
        c = new LocaleDisplayNameComparator();
        break;
      case SHARING_LABEL_BY_TITLE:
        c = new SharingLabelTitleComparator();
        break;
      case SITE_SHARING_LIST_BY_TITLE:
        c = new SiteSharingListByTitleComparator();
        break;
      case URL_MAPPING:
        c = new URLMappingComparator();
        break;
      case SITE_MAPPING:
        c = new SiteMappingComparator();
        break;
      case AVAILABLE_LANGUAGES:
        c = new AvailableLanguagesComparator();
        break;
      case THEMES_BY_TITLE:
        c = new ThemeTitleComparator();
        break;
      // An unknown code is rejected instead of falling back to a default order; the message
      // includes the code, for example "invalid type parameter: 205!".
      default:
        throw new IllegalArgumentException("ComparatorFactory.getComparator(int): invalid type parameter: " + type + "!");
    }
    return c;
  }

  /**
   * Get an instance of a Comparator for the specified type.
   * 
   * @param type the type of Comparator to be instantiated.  Should be one of:
   *     
   *     <li>{@link #TEMPLATE_BY_STYLE_TITLE__SITE}
   *     <li>{@link #TEMPLATE_BY_THEME_TITLE__SITE}
   *     <li>{@link #TEMPLATE_BY_GRID_TITLE__SITE}
   *     <li>{@link #PORTALBEAN_BY_CATEGORY}
   *     <li>{@link #UNIQUELY_IDENTIFIABLE_BY_SHARING_STATUS}
   * @param site a Site instance
   * @return a Comparator suitable for sorting the desired type
   */
  public static Comparator getComparator(int type, Site site) {
    // A null site behaves differently per type: the site-context template comparators throw
    // IllegalArgumentException from their constructor, PortalBeanCategoryComparator falls back to
    // the system admin site UID, and SharingStatusComparator gives every object rank 0, so all
    // objects compare equal.
    Comparator c;
    switch (type) {
      case TEMPLATE_BY_STYLE_TITLE__SITE:
        c = new TemplateTitleComparator(TEMPLATE_STYLE_PROPERTY, site, TEMPLATE_CONTEXT_SITE);
        break;
      case TEMPLATE_BY_THEME_TITLE__SITE:
        c = new TemplateTitleComparator(TEMPLATE_THEME_PROPERTY, site, TEMPLATE_CONTEXT_SITE);
        break;
      case TEMPLATE_BY_GRID_TITLE__SITE:
        c = new TemplateTitleComparator(TEMPLATE_GRID_PROPERTY, site, TEMPLATE_CONTEXT_SITE);
        break;
      case PORTALBEAN_BY_CATEGORY:
        c = new PortalBeanCategoryComparator(site);
        break;
      case UNIQUELY_IDENTIFIABLE_BY_SHARING_STATUS:
        c = new SharingStatusComparator(site);
        break;
      default:
        throw new IllegalArgumentException("ComparatorFactory.getComparator(int, Site): invalid type parameter: " + type + "!");
    }
    return c;
  }

  /**
   * Get an instance of a Comparator for the specified type.
   * 
   * @param type the type of Comparator to be instantiated.  Should be:
   *     
   *     <li>{@link #LOCALE_BY_DISPLAY_NAME_IN_LOCALE}
   * @param locale a Locale instance
   * @return a Comparator suitable for sorting the desired type
   */
  public static Comparator getComparator(int type, Locale locale) {
    // A null locale gives the same behaviour as LOCALE_BY_DISPLAY_NAME, because
    // LocaleDisplayNameComparator then uses the default-locale display name.
    Comparator c;
    switch (type) {
      case LOCALE_BY_DISPLAY_NAME_IN_LOCALE:
        c = new LocaleDisplayNameComparator(locale);
        break;
      default:
        throw new IllegalArgumentException("ComparatorFactory.getComparator(int, Locale): invalid type parameter: " + type + "!");
    }
    return c;
  }

  /**
   * Get an instance of a Comparator for the specified type.
   * 
   * @param type the type of Comparator to be instantiated.  Should be:
   *     
   *     <li>{@link #SORT_UID_LIST_BY_MAP_VALUE}
   * @param uidsAndValues a Map instance in which the keys are UIDs and the values Strings with the UIDs
   * being sorted (additional/external information)
   * @return a Comparator suitable for sorting the desired type
   */
  public static Comparator getComparator(int type, Map uidsAndValues) {
    // The map is checked for null by the UIDListComparator constructor, so a null map throws
    // IllegalArgumentException here before any sorting starts.
    Comparator c;
    switch (type) {
      case SORT_UID_LIST_BY_MAP_VALUE:
        c = new UIDListComparator(uidsAndValues);
        break;
      default:
        throw new IllegalArgumentException("ComparatorFactory.getComparator(type, uidsAndValues): invalid type parameter: " + type + "!");
    }
    return c;
  }
  
  
  /**
   * Compares DisplayCategory objects using creation date, then UID
   */
  static class DisplayCategoryCreatedDateComparator extends DateComparator {
    /**
     * Arguments may be either Category or DisplayCategory. A Category is converted by looking up
     * its UID in DisplayCategoryManager, and that lookup may return null.
     */
    public int compare(Object a, Object b) {
      DisplayCategoryManager man = DisplayCategoryManager.getInstance();
      
      DisplayCategory catA, catB;
      
      // handle possibility of either Category or DisplayCategory
      if (a instanceof Category) {
        // Only the UID of the Category is used; the matching DisplayCategory comes from the
        // manager. Any other non-DisplayCategory argument fails the cast below.
        catA = man.getCategoryByUID(((Category)a).getUID());
      } else {
        catA = (DisplayCategory) a;
      }

      // handle possibility of either Category or DisplayCategory 
      if (b instanceof Category) {
        catB = man.getCategoryByUID(((Category)b).getUID());
      } else {
        catB = (DisplayCategory) b;
      }

      // A missing category counts as having no date, and DateComparator then sorts it after any
      // dated category.
      Date createdA = (catA == null) ? null : catA.getCreatedDate();
      Date createdB = (catB == null) ? null : catB.getCreatedDate();
      int comparison = super.compare(createdA, createdB);
      // Ties on date fall through to a second key, so categories created at the same instant still
      // get a stable order.
      if (comparison == 0) {
        if (catA == null || catB == null) {
          // When dates tie and one side is missing, the missing category sorts last. Example: catA
          // null and catB with a null date gives a date comparison of 0, then (1 - 0) = 1, so A
          // goes after B. Both missing gives 0.
          return (catA == null ? 1 : 0) - (catB == null ? 1 : 0);
        }
        // UID order is the final tie-breaker; this needs getUID to return a non-null comparable
        // value for each resolved category.
        return catA.getUID().compareTo(catB.getUID());
      } else {
        return comparison;
      }
    }
  }

  /**
   * Compares DisplayCategory objects using title
   */
  static class DisplayCategoryTitleComparator extends StringComparator {
    /**
     * Resolves Category arguments through DisplayCategoryManager, the same way as the created-date
     * comparator, then compares titles.
     */
    public int compare(Object a, Object b) {
      DisplayCategoryManager man = DisplayCategoryManager.getInstance();
      
      DisplayCategory catA, catB;
      
      // handle possibility of either Category or DisplayCategory
      if (a instanceof Category) {
        catA = man.getCategoryByUID(((Category)a).getUID());
      } else {
        catA = (DisplayCategory) a;
      }
      // handle possibility of either Category or DisplayCategory 
      if (b instanceof Category) {
        catB = man.getCategoryByUID(((Category)b).getUID());
      } else {
        catB = (DisplayCategory) b;
      }
      // A missing category becomes a null title, which StringComparator treats as an empty string.
      String titleA = (catA == null) ? null : catA.getTitle();
      String titleB = (catB == null) ? null : catB.getTitle();
      
      return super.compare(titleA, titleB);
    }
  }

  /**
   * Compares PermissionableWrapper objects using help of LocaleManager and 
   * Locale display name
   */
  static class PermissionableWrapperTitleComparator extends LocaleDisplayNameComparator {
    /**
     * Passing null selects the default-locale display name in LocaleDisplayNameComparator.compare.
     */
    public PermissionableWrapperTitleComparator() {
      super(null);
    }
    
    /**
     * Each PermissionableWrapper is reduced to its locale: the locale UID goes through
     * LocaleManager to a LocaleWrapper, and that wrapper's Locale is handed to the parent.
     */
    public int compare(Object a, Object b) {
      LocaleManager locMgr = LocaleManager.getInstance();
      
      PermissionableWrapper pwa = (PermissionableWrapper)a;
      PermissionableWrapper pwb = (PermissionableWrapper)b;
      
      // A null wrapper, or a UID that LocaleManager cannot resolve, leaves a null Locale, which
      // the parent turns into a null title, so it sorts with empty names.
      LocaleWrapper lwa=null;
      if (pwa != null)
        lwa = locMgr.getWrapperFromUID(pwa.getLocaleUID());
      LocaleWrapper lwb=null;
      if (pwb != null)
        lwb = locMgr.getWrapperFromUID(pwb.getLocaleUID());
      
      // The parent casts its arguments to Locale, which is why the Locale is passed rather than
      // the wrapper.
      return super.compare((lwa == null) ? null : lwa.getLocale(), (lwb == null) ? null : lwb.getLocale());
    }
  }

  /**
   * Compares LocaleWrapper objects using display name
   */
  static class LocaleWrapperTitleComparator extends StringComparator {
    /**
     * Accepts four argument shapes: null, a HashMap holding a LocaleWrapper under the key
     * "localeWrapper", a bare Locale, or a LocaleWrapper. Any other type fails the final cast.
     */
    public int compare(Object a, Object b) {

      String titleA;
      if (a == null) {
        titleA = null;
      } else if (a instanceof HashMap) {
        // The key is a fixed string; a map without it, or with a null value there, is treated like
        // a null argument.
        LocaleWrapper lw = (LocaleWrapper) ((HashMap)a).get("localeWrapper");
        if (lw == null) {
          titleA = null;
        } else {
          // Display names are rendered in the JVM default locale, so the same list can sort
          // differently on servers with different defaults.
          titleA = lw.getLocale().getDisplayName();
        }
      } else if (a instanceof Locale) {
        titleA = ((Locale) a).getDisplayName();
      } else {
        // The fallback branch assumes a LocaleWrapper with a non-null Locale.
        titleA = ((LocaleWrapper) a).getLocale().getDisplayName();
      }

      String titleB;
      if (b == null) {
        titleB = null;
      } else if (b instanceof HashMap) {
        LocaleWrapper lw = (LocaleWrapper) ((HashMap)b).get("localeWrapper");
        if (lw == null) {
          titleB = null;
        } else {
          titleB = lw.getLocale().getDisplayName();
        }
      } else if (b instanceof Locale) {
        titleB = ((Locale) b).getDisplayName();
      } else {
        titleB = ((LocaleWrapper) b).getLocale().getDisplayName();
      }

      // Both sides go through the same rules, so a HashMap entry and a bare Locale with the same
      // display name compare equal.
      return super.compare(titleA, titleB);
    }
  }
  
  /**
   * Compares Realm objects using Realm title
   */
  static class RealmTitleComparator extends StringComparator {
    /**
     * A null Realm and a realm with a null title both become empty strings in StringComparator.
     */
    public int compare(Object a, Object b) {
      String titleA = (a == null) ? null : ((Realm) a).getTitle();
      String titleB = (b == null) ? null : ((Realm) b).getTitle();
      return super.compare(titleA, titleB);
    }
  }
  
  
  /**
   * Compares Menu objects using number of menu items
   *
   */
  static class MenuMenuItemCountComparator implements Comparator {
    /**
     * Null menus sort after real menus: a null first argument returns 1 and a null second returns
     * -1.
     */
    public int compare(Object a, Object b) {
      Menu menuA = (Menu) a;
      Menu menuB = (Menu) b;
    
      if (menuA == null && menuB != null) {
        return 1;
      } else if (menuA != null && menuB == null) {
        return -1;
      } else if (menuA == null && menuB == null) {
        return 0;
      }
    
      // Items are counted by walking the enumeration, which getMenuItems returns fresh on each
      // call, so the cost of each comparison grows with menu size. The counts are not cached
      // between comparisons.
      int countA = 0;
      Enumeration e = menuA.getMenuItems();
      while (e.hasMoreElements()) {
        e.nextElement();
        countA++;
      }

      int countB = 0;
      Enumeration e1 = menuB.getMenuItems();
      while (e1.hasMoreElements()) {
        e1.nextElement();
        countB++;
      }

      // Ascending by item count: a menu with 2 items sorts before one with 5.
      if (countA < countB) {
        return -1;
      } else if (countA == countB) {
        return 0;
      } else {
        return 1;
      }
    }    
  }

  /* 
   * Compares sharing label (Category) objects using title
   */
  static class SharingLabelTitleComparator extends StringComparator {
    /**
     * Sharing labels are plain Category objects compared by title; a null label sorts with empty
     * titles.
     */
    public int compare(Object a, Object b) {
      String titleA = (a == null) ? null : ((Category) a).getTitle();
      String titleB = (b == null) ? null : ((Category) b).getTitle();
      return super.compare(titleA, titleB);
    }
  }

  
  /**
   * Compares PortalBean objects using PortalBeanDescriptor title.
   */
  static class PortalBeanTypeComparator extends PBDTitleComparator {
    /**
     * Arguments must be non-null PortalBeans, because getDescriptor is called without a null
     * check. Beans with no descriptor reach the parent as null and sort as empty titles.
     */
    public int compare(Object a, Object b) {
      
      // Sorting by type means sorting by the descriptor title, so beans that share a descriptor
      // compare equal.
      PortalBeanDescriptor pbdA = ((PortalBean) a).getDescriptor();
      PortalBeanDescriptor pbdB = ((PortalBean) b).getDescriptor();
       
      return super.compare(pbdA, pbdB);
    }
  }

  /**
   * Compares MenuElements using title
   */
  static class MenuElementTitleComparator extends StringComparator {
    /**
     * Uses getItemTitle rather than a generic title accessor; null elements sort with empty
     * titles.
     */
    public int compare(Object a, Object b) {
      String titleA = (a == null) ? null : ((MenuElement) a).getItemTitle();
      String titleB = (b == null) ? null : ((MenuElement) b).getItemTitle();
      return super.compare(titleA, titleB);
    }
  }
  
  /**
   * Compares Menu objects using title
   */
  static class MenuTitleComparator extends StringComparator {
    public int compare(Object a, Object b) {
    	String titleA = (a == null) ? null : ((Menu) a).getTitle();
    	String titleB = (b == null) ? null : ((Menu) b).getTitle();
    	return super.compare(titleA, titleB);
    }
  }
    
  /**
   * Compares Page objects using title
   */
  static class PageTitleComparator extends StringComparator {
    public int compare(Object a, Object b) {
    	// Pages with a null title, and null pages, both tie with pages titled with an empty
    	// string.
    	String titleA = (a == null) ? null : ((Page) a).getTitle();
    	String titleB = (b == null) ? null : ((Page) b).getTitle();
    	return super.compare(titleA, titleB);
    }
  }
  
  /**
   * Compares Page objects using creation date
   */
  static class PageCreationDateComparator extends DateComparator {
    /**
     * Null pages and pages without a creation date both sort after dated pages, because
     * DateComparator sorts nulls high.
     */
    public int compare(Object a, Object b) {
    	Date createdA = (a == null) ? null : ((Page) a).getCreatedDate();
    	Date createdB = (b == null) ? null : ((Page) b).getCreatedDate();
    	return super.compare(createdA, createdB);
    }
  }
  
  /**
   * Compares objects using String ordinality
   */
  static class StringComparator implements Comparator {
    /**
     * Base class for the title and name comparators. Subclasses extract a string and call
     * super.compare, so they all share this null handling and collation.
     */
    public int compare(Object a, Object b) {
      // Null is mapped to an empty string rather than sorted separately, so nulls tie with empty
      // strings, unlike DateComparator where nulls sort high. Any non-String argument fails this
      // cast.
      String s1 = (a != null) ? (String)a : "";
      String s2 = (b != null) ? (String)b : "";
      // The collator applies locale-aware rules rather than raw char order, so for example letter
      // case does not decide the order the way String.compareTo does.
      return COLLATOR.compare(s1, s2);
    }
  }
  
  /**
   * Compares objects using date using epoch.
   * Nulls sort high
   */
  static class DateComparator implements Comparator {

    /**
     * Ascending by date with nulls last. The null checks require the other side to be a Date;
     * anything else falls to the cast branch and fails there.
     */
    public int compare(Object a, Object b) {
    
      // Example: compare(null, someDate) returns 1, so the null goes after the date;
      // compare(someDate, null) returns -1.
      if ( (a == null) && (b != null) && (b instanceof Date) ) {
        return 1;
      } else if ((b == null) && (a != null) && (a instanceof Date)) {
        return -1;
      } else if ((a == null) && (b == null)) {
        return 0;
      } else {
      	// compare using epoch
        if (((Date)a).equals(((Date)b))) {
          // equals and before compare the millisecond instant, so two Date objects at the same
          // time tie even if they are different instances.
          return 0;
        } else if (((Date)a).before(((Date)b))) {
          return -1;
        } else {
          return 1;
        }
      }
    }
  }


  /* 
   * Compares themes using title
   */
  static class ThemeTitleComparator extends StringComparator {
    public int compare(Object a, Object b) {
      // A null theme and a theme with a null title both tie with empty titles.
      String titleA = (a == null) ? null : ((Theme) a).getTitle();
      String titleB = (b == null) ? null : ((Theme) b).getTitle();
      return super.compare(titleA, titleB);
    }
  }
  

  /**
   * Compares PortalBeanDescriptor objects using count.
   */
  static class PBDCountComparator implements Comparator {
    /**
     * Both arguments must be non-null PortalBeanDescriptors; there is no null handling. Order is
     * ascending by getCurrentInstanceCount.
     */
    public int compare(Object a, Object b) {
      
      int countA = ((PortalBeanDescriptor) a).getCurrentInstanceCount();
      int countB = ((PortalBeanDescriptor) b).getCurrentInstanceCount();
       
      if (countA < countB) {
        return -1;
      } else if (countA == countB) {
        return 0;
      } else {
        return 1;
      }
    }
  }
  
  /**
   * Compares PortalBeanDescriptor objects using title.
   */
  static class PBDTitleComparator extends StringComparator {
    public int compare(Object a, Object b) {
    	// Also the parent of PortalBeanTypeComparator, which passes descriptors taken from beans.
    	String titleA = (a == null) ? null : ((PortalBeanDescriptor) a).getTitle();
    	String titleB = (b == null) ? null : ((PortalBeanDescriptor) b).getTitle();
    	return super.compare(titleA, titleB);
    }
  }
  
  /**
   * Compares PortalBeanDescriptor objects using name.
   */
  static class PBDNameComparator extends StringComparator {
    public int compare(Object a, Object b) {
    	// Compares the descriptor name rather than the title; nulls become empty strings.
    	String nameA = (a == null) ? null : ((PortalBeanDescriptor) a).getName();
    	String nameB = (b == null) ? null : ((PortalBeanDescriptor) b).getName();
    	return super.compare(nameA, nameB);
    }
  }

  /**
   * Compares PortalBean objects using title
   */
  static class PortalBeanTitleComparator extends StringComparator {
    public int compare(Object a, Object b) {
    	// Compares the bean's own title, not its descriptor's title as PortalBeanTypeComparator
    	// does.
    	String titleA = (a == null) ? null : ((PortalBean) a).getTitle();
    	String titleB = (b == null) ? null : ((PortalBean) b).getTitle();
    	return super.compare(titleA, titleB);
    }
  }
  
  /**
   * Compares PortalBean objects using isSelectable property
   */
  static class PortalBeanSelectableStatusComparator implements Comparator {
    /**
     * Null beans sort last. Among non-null beans, non-selectable sorts before selectable: false
     * versus true returns -1 and true versus false returns 1.
     */
    public int compare(Object a, Object b) {
      
      int comparisonValue = 0;
      
      PortalBean beanA = (PortalBean) a;
      PortalBean beanB = (PortalBean) b;
      
      if (beanA == null && beanB == null) {
        comparisonValue = 0;
      } else if ( (beanA == null) && (beanB !=null) ) {
        comparisonValue = 1;
      } else if ( (beanA != null) && (beanB == null) ) {
        comparisonValue = -1;
      } else if ( (beanA.isSelectable() && beanB.isSelectable())   ||        
           ( !beanA.isSelectable() && !beanB.isSelectable()) ) { 
        // Beans with the same flag compare equal, so their relative order is left to the sort
        // algorithm.
        comparisonValue = 0;
      } else if ((beanA.isSelectable()) && (!beanB.isSelectable()) ) {
        comparisonValue = 1;
      } else if ( (!beanA.isSelectable()) && (beanB.isSelectable())) {
        comparisonValue = -1;
      }
      
      return comparisonValue;
    }
  }

  /**
   * Compares PortalBean objects using isChromeDisplayed property
   */
  static class PortalBeanChromeStatusComparator implements Comparator {
    /**
     * Same scheme as the selectable comparator, applied to isChromeDisplayed: nulls last, beans
     * without chrome before beans with chrome.
     */
    public int compare(Object a, Object b) {
      
      int comparisonValue = 0;
      
      PortalBean beanA = (PortalBean) a;
      PortalBean beanB = (PortalBean) b;
      
      if (beanA == null && beanB == null) {
        comparisonValue = 0;
      } else if ( (beanA == null) && (beanB !=null) ) {
        comparisonValue = 1;
      } else if ( (beanA != null) && (beanB == null) ) {
        comparisonValue = -1;
      } else if ( (beanA.isChromeDisplayed() && beanB.isChromeDisplayed())   ||        
           ( !beanA.isChromeDisplayed() && !beanB.isChromeDisplayed()) ) { 
        comparisonValue = 0;
      } else if ((beanA.isChromeDisplayed()) && (!beanB.isChromeDisplayed()) ) {
        comparisonValue = 1;
      } else if ( (!beanA.isChromeDisplayed()) && (beanB.isChromeDisplayed())) {
        comparisonValue = -1;
      }
      
      return comparisonValue;
    }
  }

  
  /**
   * Compares UniquelyIdentifiable objects using sharing status
   *
   * Objects shared with or used by other sites get a higher rank
   * than objects that are not.
   */
  static class SharingStatusComparator implements Comparator {
    /**
     * May be null; calculateRank then gives every object rank 0.
     */
    Site site;

    SharingStatusComparator(Site site) {
      this.site = site;
    }

    /**
     * Null objects sort last; non-null objects are ordered by ascending rank, so the most widely
     * shared objects come at the end.
     */
    public int compare(Object a, Object b) {
      
      int comparisonValue = 0;
      
      UniquelyIdentifiable uiA = (UniquelyIdentifiable) a;
      UniquelyIdentifiable uiB = (UniquelyIdentifiable) b;
      
      if (uiA == null && uiB == null) {
        comparisonValue = 0;
      } else if ( (uiA == null) && (uiB !=null) ) {
        comparisonValue = 1;
      } else if ( (uiA != null) && (uiB == null) ) {
        comparisonValue = -1;
      } else {

        // compute the rank for A
        int rankA = calculateRank(uiA);

        // compute the rank for B
        int rankB = calculateRank(uiB);

        // Ranks are computed again on every comparison, so each compare call makes several
        // RepositoryUtils queries for both objects.
        if (rankA > rankB) {
          // A sorts higher than B
          comparisonValue = 1;
        } else if (rankA == rankB) {
          // A,B sort equal
          comparisonValue = 0;
        } else {
          // A sorts lower than B
          comparisonValue = -1;
        }
      }
      
      return comparisonValue;
    }

    /**
     * Rank scale, built by the checks below: 0 none, 1 used in other sites only, 2 shared in, 3
     * shared out but not shared in, 4 both shared in and shared out. Example: an object that is
     * shared in and shared out goes 1 or 0, then 2, then 4.
     */
    int calculateRank(UniquelyIdentifiable ui) {
      int rank = 0;
      try {
        if (site != null) {
          // Later checks overwrite this value, so being used in other sites only counts when
          // neither sharing flag holds.
          if (RepositoryUtils.isUsedInOtherSites(ui.getUID(), site)) {
            rank = 1;
          }
          if (RepositoryUtils.isSharedIn(ui.getUID(), site)) {
            rank = 2;
          }
          // isSharedOut is evaluated here and, when the first test fails, again in the else-if
          // branch.
          if (RepositoryUtils.isSharedOut(ui.getUID(), site) && (rank == 2)) {
            rank = 4;
          }
          else if (RepositoryUtils.isSharedOut(ui.getUID(), site)) {
            rank = 3;
          }
        }
      } catch (RepositoryException e) {
        // On a repository error the rank built so far is kept, so a failure part-way through can
        // give a partial rank rather than 0.
        LOG.error("ComparatorFactory.PortalBeanSharingStatusComparator.calculateRank: unable to determine rank for module: " +e);
      }

      return rank;
    }
  }

  /**
   * Compares PortalBean objects using creation date
   */
  static class PortalBeanCreationDateComparator extends DateComparator {
    public int compare(Object a, Object b) {
    	// Null beans and beans without a creation date sort after dated beans.
    	Date createdA = (a == null) ? null : ((PortalBean) a).getCreatedDate();
    	Date createdB = (b == null) ? null : ((PortalBean) b).getCreatedDate();
    	return super.compare(createdA, createdB);
    }
  }
  
  /**
   * Compares PortalBean objects using the title of their display category
   */
  static class PortalBeanCategoryComparator extends StringComparator {
    /**
     * Site UID used for every category lookup in compare; it is fixed when the comparator is
     * built.
     */
    String  _siteID;
    
    /**
     * With no site, categories are resolved in the system admin site, taken from SiteManager.
     */
    public PortalBeanCategoryComparator(Site site) {
      if (site!=null){
        _siteID = site.getUID();
      }
      else {
        _siteID = SiteManager.getInstance().getSystemAdminSiteUID();        }
    }

    public int compare(Object a, Object b) {
      
      DisplayCategoryManager dcMgr = DisplayCategoryManager.getInstance();
    	// getTitle is called directly on the lookup result, so each non-null bean needs a display
    	// category in the chosen site. A null bean becomes a null title and sorts with empty
    	// titles.
    	String categoryA = (a == null) ? null : dcMgr.getCategoryByModuleID(((PortalBean) a).getUID(), _siteID).getTitle();
    	String categoryB = (b == null) ? null : dcMgr.getCategoryByModuleID(((PortalBean) b).getUID(), _siteID).getTitle();
      
    	return super.compare(categoryA, categoryB);
    }
  }

  /**
   * Compares PortalBean objects using name
   */
  static class PortalBeanNameComparator extends StringComparator {
    public int compare(Object a, Object b) {
      // Compares getName rather than getTitle; nulls become empty strings.
      String nameA = (a == null) ? null : ((PortalBean) a).getName();
      String nameB = (b == null) ? null : ((PortalBean) b).getName();
      return super.compare(nameA, nameB);
    }
  }

  /**
   * Compares Style objects using title
   */
  static class StyleTitleComparator extends StringComparator {
    public int compare(Object a, Object b) {
      // Null styles and untitled styles tie with empty titles.
      String titleA = (a == null) ? null : ((Style) a).getTitle();
      String titleB = (b == null) ? null : ((Style) b).getTitle();
      return super.compare(titleA, titleB);
    }
  }
  
  /**
   * Compares Style objects using creation date
   */
  static class StyleCreationDateComparator extends DateComparator {
    public int compare(Object a, Object b) {
      // Null styles and styles without a creation date sort after dated ones.
      Date createdA = (a == null) ? null : ((Style) a).getCreatedDate();
      Date createdB = (b == null) ? null : ((Style) b).getCreatedDate();
      return super.compare(createdA, createdB);
    }
  }
  
  /**
   * Compares Style objects using template title
   */
  static class StyleTemplateComparator extends TemplateTitleComparator {
    /**
     * Configured with TEMPLATE_PROPERTY, so the parent compares plain template titles and needs no
     * site or context.
     */
    public StyleTemplateComparator() {
      super(TEMPLATE_PROPERTY, null, null);
    }

    public int compare(Object a, Object b) {
      
      TemplateManager tempMgr = TemplateManager.getInstance();
      
      // Each Style is replaced by its template, looked up by getTemplateUID through
      // TemplateManager. A missing style or unresolved template reaches the parent as null and
      // sorts as an empty title.
      Template tempA = (a == null) ? null : tempMgr.getTemplateByID(((Style) a).getTemplateUID());
      Template tempB = (b == null) ? null : tempMgr.getTemplateByID(((Style) b).getTemplateUID());
      return super.compare(tempA, tempB);
    }
  }

  /**
   * Compares Template objects using the title of the template or of its
   * style, theme or grid
   */
  static class TemplateTitleComparator extends StringComparator {
    
    /**
     * propertyName chooses what is compared: the template title, or the title of its style, theme
     * or grid style.
     */
    private String  propertyName = null;
    private Site    site = null;
    private String  context = null;
    /**
     * fromSite selects the site-level BrandingManager lookups in compare; when it is false the
     * system-level lookups are used.
     */
    private boolean fromSite = false;
    private boolean fromServer = false;

    /**
     * The checks run in order: propertyName must be non-null, any property other than
     * TEMPLATE_PROPERTY needs a context, and the site context needs a site. Example: ("style",
     * null, "context_site") fails the third check.
     */
    public TemplateTitleComparator(String propertyName, Site site, String context) {
      if (propertyName == null) {
        throw new IllegalArgumentException("TemplateTitleComparator (constructor): propertyName parameter was null!");
      }
      if (! TEMPLATE_PROPERTY.equals(propertyName) && (context == null)) {
        throw new IllegalArgumentException("TemplateTitleComparator (constructor): context parameter was null!");
      }
      if (TEMPLATE_CONTEXT_SITE.equals(context) && (site == null)) {
        throw new IllegalArgumentException("TemplateTitleComparator (constructor): site parameter was null, in site context!");
      }
      this.propertyName = propertyName;
      this.site = site;
      this.context = context;

      // For non-template properties the context must be exactly one of the two context constants.
      // With TEMPLATE_PROPERTY both flags stay false and context is stored but not used.
      if (! TEMPLATE_PROPERTY.equals(propertyName)) {
        if (TEMPLATE_CONTEXT_SITE.equals(context)) {
          fromSite = true;
        } else if (TEMPLATE_CONTEXT_SERVER.equals(context)) {
          fromServer = true; 
        } else {
          throw new IllegalArgumentException("TemplateTitleComparator (constructor): invalid context parameter!");          
        }
      }
    }
    
    /**
     * Both arguments go through the same branches. Null templates become null titles, which
     * StringComparator treats as empty strings.
     */
    public int compare(Object a, Object b) {

      BrandingManager bm = BrandingManager.getInstance();
      
      String titleA, titleB;
      Style style;
      Theme theme;

      if (a == null) {
        titleA = null;
      } else {
        Template templateA = (Template) a;
        // The property tests use equals on the constant, so a propertyName that passed the
        // constructor but matches none of these reaches the final else and throws, but only for a
        // non-null argument.
        if (TEMPLATE_PROPERTY.equals(propertyName)) {
          titleA = templateA.getTitle();
        } else if (TEMPLATE_STYLE_PROPERTY.equals(propertyName)) {
          style = null;
          if (fromSite) {
            // Site-level lookup, chosen only when the constructor set fromSite; every other case
            // uses the system lookup in the else branch.
            style = bm.getSitePageContentStyle(site, templateA, false);
          } else {
            style = bm.getSystemPageContentStyle(templateA, false);
          }
          // When no style is found, the literal word "Inherit" is compared, so such templates are
          // sorted among real titles at that word's position rather than grouped with nulls.
          titleA = (style == null) ? "Inherit" : style.getTitle();
        } else if (TEMPLATE_THEME_PROPERTY.equals(propertyName)) {
          theme = null;
          if (fromSite) {
            theme = bm.getSitePageContentTheme(site, templateA, false);
          } else {
            theme = bm.getSystemPageContentTheme(templateA, false);
          }
          titleA = (theme == null) ? "Inherit" : theme.getTitle();
        } else if (TEMPLATE_GRID_PROPERTY.equals(propertyName)) {
          style = null;
          if (fromSite) {
            style = bm.getSitePageContentGridStyle(site, templateA, false);
          } else {
            style = bm.getSystemPageContentGridStyle(templateA, false);
          }
          titleA = (style == null) ? "Inherit" : style.getTitle();
        } else {
          // ComparatorFactoryException is thrown from inside compare, so a sort using this
          // comparator ends with that exception as soon as it compares a non-null template.
          throw new ComparatorFactoryException("TemplateTitleComparator.compare: first parameter does not support ["+propertyName+"] property!");
        }
      }

      if (b == null) {
        titleB = null;
      } else {
        Template templateB = (Template) b ;
        if (TEMPLATE_PROPERTY.equals(propertyName)) {
          titleB = templateB.getTitle();
        } else if (TEMPLATE_STYLE_PROPERTY.equals(propertyName)) {
          style = null;
          if (fromSite) {
            style = bm.getSitePageContentStyle(site, templateB, false);
          } else {
            style = bm.getSystemPageContentStyle(templateB, false);
          }
          titleB = (style == null) ? "Inherit" : style.getTitle();
        } else if (TEMPLATE_THEME_PROPERTY.equals(propertyName)) {
          theme = null;
          if (fromSite) {
            theme = bm.getSitePageContentTheme(site, templateB, false);
          } else {
            theme = bm.getSystemPageContentTheme(templateB, false);
          }
          titleB = (theme == null) ? "Inherit" : theme.getTitle();
        } else if (TEMPLATE_GRID_PROPERTY.equals(propertyName)) {
          style = null;
          if (fromSite) {
            style = bm.getSitePageContentGridStyle(site, templateB, false);
          } else {
            style = bm.getSystemPageContentGridStyle(templateB, false);
          }
          titleB = (style == null) ? "Inherit" : style.getTitle();
        } else {
          throw new ComparatorFactoryException("TemplateTitleComparator.compare: second parameter does not support ["+propertyName+"] property!");
        }
      }

      // Once both titles are resolved, the ordering is the shared collator order from
      // StringComparator.
      return super.compare(titleA, titleB);
    }
  }
  
  /**
   * Compares Template objects using creation date
   */
  static class TemplateCreationDateComparator extends DateComparator {
    public int compare(Object a, Object b) {
    	// Null templates and templates without a creation date sort after dated ones.
    	Date createdA = (a == null) ? null : ((Template) a).getCreatedDate();
    	Date createdB = (b == null) ? null : ((Template) b).getCreatedDate();
    	return super.compare(createdA, createdB);
    }
  }
  
  /**
   * Compares Template objects using the total number of styles in the template
   */
  static class TemplateStyleCountComparator implements Comparator {
    /**
     * Null templates sort last. Only SQLTemplate exposes getNumStyles, so any other Template
     * counts as 0 styles and sorts with empty templates.
     */
    public int compare(Object a, Object b) {
      
      Template tempA = (Template) a;
      Template tempB = (Template) b;
    
      if (tempA == null && tempB != null) {
        return 1;
      } else if (tempA != null && tempB == null) {
        return -1;
      } else if (tempA == null && tempB == null) {
        return 0;
      }
    
      int countA = 0;
      int countB = 0;
      
      // Example: an SQLTemplate with 3 styles against a non-SQL template gives counts 3 and 0, so
      // it returns 1 and the SQLTemplate goes after the other one.
      if (tempA instanceof SQLTemplate) {
        countA = ((SQLTemplate)tempA).getNumStyles();
      }
      if (tempB instanceof SQLTemplate) {
        countB = ((SQLTemplate)tempB).getNumStyles();
      }
      
      // compare total number of styles
      if (countA < countB) {
        return -1;
      } else if (countA == countB) {
        return 0;
      } else {
        return 1;
      }
    }    
  }
  
  /**
   * Compares unique identifiable (site) objects using Site title
   */
  static class SiteSharingListByTitleComparator extends StringComparator {
    /**
     * Unlike most comparators here, nulls sort first: a null first argument returns -1 and a null
     * second argument returns 1.
     */
    public int compare(Object a, Object b) {
      if (a == null && b == null) {
        return 0;
      }
      if (a != null && b == null) {
        return 1;
      }
      if (a == null && b != null) {
        return -1;

      }
      // the system permissionable (server console) always sorts first
      Permissionable permissionableA = (Permissionable) a;
      Permissionable permissionableB = (Permissionable) b;
      // The server console is recognised by UID equality with
      // AuthorizationDictionary.SYSTEM_PERMISSIONABLE; every other permissionable is cast to Site
      // below, so the list may only hold Sites and the system permissionable.
      boolean isServerConsole1 = permissionableA.getUID().equals(AuthorizationDictionary.SYSTEM_PERMISSIONABLE.getUID());
      boolean isServerConsole2 = permissionableB.getUID().equals(AuthorizationDictionary.SYSTEM_PERMISSIONABLE.getUID());
      // The console gets an empty title so that the null-title checks below do not catch it; its
      // position is then forced by the isServerConsole flags.
      String titleA = isServerConsole1 ? new String() : ((Site) permissionableA).getTitle();
      String titleB = isServerConsole2  ? new String() : ((Site) permissionableB).getTitle();

      if (titleA == null && titleB == null) {
        return 0;
      }
      // The console check on B comes before the check on A, and returning 1 puts A after B, so the
      // console moves to the front. A site with a title also goes after one whose title is null.
      if (titleA != null && titleB == null || isServerConsole2) {
        return 1;
      }
      if (titleA == null && titleB != null || isServerConsole1) {
        return -1;
      }
      // Only two ordinary sites with non-null titles reach the collator comparison.
      return super.compare(titleA, titleB);
    }
  }

  /**
   * Compares Site objects using Site DNS Name
   */
  static class SiteDNSNameComparator extends StringComparator {
    public int compare(Object a, Object b) {
      // Sorted by getDNSName; a null site or missing DNS name ties with an empty name.
      String dnsNameA = (a == null) ? null : ((Site) a).getDNSName();
      String dnsNameB = (b == null) ? null : ((Site) b).getDNSName();
      return super.compare(dnsNameA, dnsNameB);
    }
  }
  
  /**
   * Compares Site objects using Site Title
   */
  static class SiteTitleComparator extends StringComparator {
    public int compare(Object a, Object b) {
      // Null sites and untitled sites tie with empty titles.
      String titleA = (a == null) ? null : ((Site) a).getTitle();
      String titleB = (b == null) ? null : ((Site) b).getTitle();
      return super.compare(titleA, titleB);
    }
  }

  /**
   * Compares Site objects using isEnabled property
   */
  static class SiteEnabledStatusComparator implements Comparator {
    /**
     * Null sites sort last. Among non-null sites, disabled sorts before enabled, based on the
     * "Enabled" setting.
     */
    public int compare(Object a, Object b) {
      int comparisonValue = 0;
      
      Site siteA = (Site) a;
      Site siteB = (Site) b;
      
      if (siteA == null && siteB == null) {
        comparisonValue = 0;
      } else if ( (siteA == null) && (siteB !=null) ) {
        comparisonValue = 1;
      } else if ( (siteA != null) && (siteB == null) ) {
        comparisonValue = -1;
      } else {
        try {
          Settings siteSettings = siteA.getSettings();
          // Boolean.valueOf(String) is true only for "true", ignoring case, so a missing (null) or
          // differently spelled setting counts as disabled.
          boolean enabledA = Boolean.valueOf(siteSettings.getSetting("Enabled"));
          siteSettings = siteB.getSettings();
          boolean enabledB = Boolean.valueOf(siteSettings.getSetting("Enabled"));
          // Example: siteA "false" and siteB "TRUE" gives enabledA false and enabledB true, so the
          // result is -1 and siteA goes first.
          if ( !enabledA && enabledB ) {
            comparisonValue = -1;
          } else if ( (enabledA && enabledB) || (!enabledA && !enabledB) ) {
            comparisonValue = 0;
          } else if ( enabledA && !enabledB ) {
            comparisonValue = 1;
          } 
        } catch (Exception e) {
          // Any failure while reading settings is logged and the pair is treated as equal, so the
          // sort continues instead of aborting.
          LOG.error("ComparatorFactory.SiteEnabledStatusComparator.compare: Unable to compare Sites; assuming they are equal.", e);
          return 0;
        }
      }
      
      return comparisonValue;
    }
  }
  
  /**
   * Compares Locale objects by display name. Without a locale, names are rendered in the JVM
   * default locale; with one, in that locale's language.
   */
  static class LocaleDisplayNameComparator extends StringComparator {
    private Locale locale = null;
    
    /**
     * Used by LOCALE_BY_DISPLAY_NAME; locale stays null.
     */
    public LocaleDisplayNameComparator() {
    }
    
    /**
     * A null argument is allowed and acts the same as the no-argument constructor.
     */
    public LocaleDisplayNameComparator(Locale locale) {
      this.locale = locale;
    }
    
    public int compare(Object a, Object b) {
      String titleA, titleB;
      // Arguments must be Locale instances; null arguments become null names and sort with empty
      // names.
      if (locale == null) {
        titleA = (a == null) ? null : ((Locale) a).getDisplayName();
        titleB = (b == null) ? null : ((Locale) b).getDisplayName();
      } else {
        // Names are translated into the given locale, but they are still ordered by the shared
        // default-locale COLLATOR.
        titleA = (a == null) ? null : ((Locale) a).getDisplayName(locale);
        titleB = (b == null) ? null : ((Locale) b).getDisplayName(locale);
      }
      return super.compare(titleA, titleB);
    }
  }

  /**
   * Compares Map.Entry objects using their String key.
   */
  static class URLMappingComparator extends StringComparator {
    public int compare(Object a, Object b) {
      // Entries must have String keys; the value is ignored, and a null entry sorts with empty
      // keys.
      String x = (a == null) ? null : (String)((Map.Entry)a).getKey();
      String y = (b == null) ? null : (String)((Map.Entry)b).getKey();
      return super.compare(x, y);
    }
  }

  /**
   * Compares Map.Entry objects using the title of the site whose UID is the
   * first element of the entry's String[] value.
   */
  static class SiteMappingComparator extends StringComparator {
    public int compare(Object a, Object b) {
      // The first element of each entry's String[] value is taken as a site UID; an entry whose
      // value is an empty array fails here with an index error.
      String x = (a == null) ? null : ((String[])((Map.Entry)a).getValue())[0];
      String y = (b == null) ? null : ((String[])((Map.Entry)b).getValue())[0];

      // UIDs are resolved through UIDRegistry, and the resolved object is cast to Site to read its
      // title.
      UIDRegistry registry = UIDRegistry.getInstance();
      Object p = null;
      Object q = null;
      try {
        // A UIDException leaves the title null, so unresolvable sites sort with empty titles
        // instead of stopping the sort.
        p = ((Site)registry.getObjectFromUID(x)).getTitle();
      } catch (UIDException uidex) {
        // site not resolvable; p stays null
      }
      try {
        q = ((Site)registry.getObjectFromUID(y)).getTitle();
      } catch (UIDException uidex) {
        // site not resolvable; q stays null
      }      

      // p and q are typed Object but only ever hold String titles or null, which is what
      // StringComparator expects.
      return super.compare(p, q);
    }
  }

  
  /**
   * Comparator that takes a Map of UIDs and some associated values,
   * and then sorts the keys of that Map by the provided values.
   */
  static class UIDListComparator implements Comparator {

    /**
     * The arguments to compare are keys into this map, and the map values are numeric strings used
     * as sort keys.
     */
    private Map uidsAndValues;
    
    /**
     * Stores the caller's map reference, so later changes to the map affect comparisons made after
     * them.
     */
    public UIDListComparator(Map uidsAndValues) {
      if (uidsAndValues == null) {
        throw new IllegalArgumentException("UIDListComparator (constructor): uidsAndValues parameter was null!");
      } 
      this.uidsAndValues = uidsAndValues;
    }
    
    public int compare(Object a, Object b) {
      // Despite their names, uidA and uidB hold the map values for a and b, not UIDs.
      String uidA = (String) uidsAndValues.get(a);
      String uidB = (String) uidsAndValues.get(b);
      
      int returnValue;
      // A key that is missing from the map, or mapped to null, sorts before keys that have values:
      // a missing A returns -1.
      if (uidA == null && uidB == null) {
        returnValue = 0;
      } else if ((uidA != null) && (uidB == null)) {
        returnValue = 1;
      } else if ((uidA == null) && (uidB != null)) {
        returnValue = -1;
      } else {
        // Values are compared as integers, not as text. Example: {u1:"10", u2:"9"} puts u2 first,
        // where string order would put u1 first. A value that is not a valid int throws
        // NumberFormatException.
        int intA = Integer.parseInt(uidA);
        int intB = Integer.parseInt(uidB);
        if (intA < intB) {
          returnValue = -1;
        } else if (intA == intB) {
          returnValue = 0;
        } else {
          returnValue = 1;
        }
      }
      return returnValue;
    }
  }

	/**
	 * Sorts maps that describe languages, each with a String "title" and an optional Boolean
	 * "isDefault"; the default entry is placed first and the rest follow by collated title.
	 */
	static class AvailableLanguagesComparator implements Comparator {
	  public int compare(Object obj1, Object obj2) {
			// Null maps sort first here: a null first argument returns -1.
			if ((obj1 == null) && (obj2 == null)) {
			  return 0;
			} else if ((obj1 != null) && (obj2 == null)) {
			  return 1;
			} else if ((obj1 == null) && (obj2 != null)) {
			  return -1;
			}

			Map m1 = (Map) obj1;
			Map m2 = (Map) obj2;

			String title1 = (String) m1.get("title");
			String title2 = (String) m2.get("title");

			// A missing "isDefault" key means not default. When present, the value must be a
			// Boolean, or the cast fails.
			boolean isDefault1 = (m1.containsKey("isDefault")) ? ((Boolean) (m1.get("isDefault"))).booleanValue() : false;
			boolean isDefault2 = (m2.containsKey("isDefault")) ? ((Boolean) (m2.get("isDefault"))).booleanValue() : false;

			// The null-title check runs before the default checks, so two untitled maps compare
			// equal even when one of them is marked default.
			if ((title1 == null) && (title2 == null)) {
				return 0;
			} else if ((title1 != null) && (title2 == null)
					|| (isDefault2 == true)) {
				// A default B puts A after B; this is checked before isDefault1, so the default
				// entry rises to the front. A titled A also goes after an untitled B.
				return 1;
			} else if ((title1 == null) && (title2 != null)
					|| (isDefault1 == true)) {
				return -1;
			} else {
				// A new STRING comparator is created on each call; it applies the shared COLLATOR
				// with null handled as an empty string.
				Comparator stringComparator = ComparatorFactory
						.getComparator(ComparatorFactory.STRING);
				return stringComparator.compare(title1, title2);
			}
		}
	}
	  
  /**
   * Comparator for object attributes (fields/properties/etc.) that are accessed
   * via the Entity API.
   */
  public static class EntityPropertyComparator implements Comparator {
  
    /**
     * Name of the Entity property compared; it is fixed per instance and must be non-null.
     */
    private String propertyName = null;
    
    public EntityPropertyComparator(String propertyName) {
      if (propertyName == null) {
        throw new IllegalArgumentException("EntityPropertyComparator (constructor): propertyName parameter was null!");
      } 
      this.propertyName = propertyName;
    }
    
    /**
     * Both non-null entities must have an entity type that declares the property, otherwise
     * ComparatorFactoryException is thrown before any value is read.
     */
    public int compare(Object a, Object b) {
      
      Entity entityA = (Entity) a;
      Entity entityB = (Entity) b;
      
      if ((entityA != null) && (!entityA.getEntityType().containsProperty(propertyName))) {
        throw new ComparatorFactoryException("EntityPropertyComaprator.compare: first parameter does not support [" + propertyName + "] property!");
      }
      if ((entityB != null) && (!entityB.getEntityType().containsProperty(propertyName))) {
        throw new ComparatorFactoryException("EntityPropertyComaprator.compare: second parameter does not support [" + propertyName + "] property!");
      }
      
      Object propertyA = null;
      Object propertyB = null;
      
      if (entityA != null) {
        try {
          // A PropertyNotFoundException leaves the value null, so entities whose value cannot be
          // read sort with entities that have no value.
          propertyA = entityA.getProperty(propertyName);
        } catch (PropertyNotFoundException pnfe) {
          // let fall through -- will be handled below during null check
        }
      }
      if (entityB != null) {
        try {
          propertyB = entityB.getProperty(propertyName);
        } catch (PropertyNotFoundException pnfe) {
          // let fall through -- will be handled below during null check
        }
      }

      // the realm property holds a realm ID; sort by the realm title instead
      if (propertyName.equals(ENTITY_REALM_PROPERTY)) {
        // The realm property value is cast to a String realm ID and replaced by that realm's title
        // from the default AuthenticationManager; an unknown ID becomes null.
        AuthenticationManager authMgr = AuthenticationManager.getDefaultAuthenticationManager();
        Realm realmA = authMgr.getRealmByID((String) propertyA);
        propertyA = (realmA == null) ? null : realmA.getTitle();
        Realm realmB = authMgr.getRealmByID((String) propertyB);
        propertyB = (realmB == null) ? null : realmB.getTitle();
      }

      // Null values sort last: a null propertyA with a non-null propertyB returns 1.
      int returnValue;
      if (propertyA == null && propertyB != null) {
        returnValue = 1;
      } else if (propertyA != null && propertyB == null) {
        returnValue = -1;
      } else if (propertyA == null && propertyB == null) {
        returnValue = 0;
      } else {
        // Booleans are ordered false before true, mirroring the PortalBean flag comparators.
        if (propertyA instanceof Boolean && propertyB instanceof Boolean) {
          boolean boolA = ((Boolean) propertyA).booleanValue();
          boolean boolB = ((Boolean) propertyB).booleanValue();
          if (  !boolA  &&  boolB ) {
            returnValue = -1;
          } else if (boolA == boolB) {
            returnValue = 0;
          } else {
            returnValue = 1;
          }
        } else {
          // Other values use their natural compareTo, not the COLLATOR, so string properties sort
          // by raw character order. Example: "Zoe" sorts before "adam" because uppercase letters
          // have lower char codes. The two values must be mutually comparable, or a
          // ClassCastException is thrown.
          returnValue = ((Comparable) propertyA).compareTo(propertyB);
        }
      }      
      return returnValue;
    }
  }

  /**
   * Used only by the LOG initializer. A missing class is rethrown as NoClassDefFoundError, an
   * Error, so it fails class initialization rather than being a checked exception.
   */
  static Class classForName(String clazzName) {
    try {
      return Class.forName(clazzName);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Holds the class object for the LOG initializer, which fills it on first use; it has no
   * initializer of its own, so it is null before that.
   */
  static Class comparatorFactoryClass;
}

package com.garderen.portal.website.admin.util.display;

import com.ixrotia.common.website.ComparatorUtils;
import com.ixrotia.common.website.RepositoryUtils;
import com.ixrotia.settings.Settings;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.template.BrandingManager;
import com.ixrotia.template.Theme;
import com.ixrotia.template.ThemePropertyManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.external.control.AdminContext;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.Console;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * <p>Utility class for general VAM functionality.</p>
 */
public class AdminDisplayUtils {

	  //*************************************
	  //Log4J logger
	  //*************************************

	   private static final LogWrapper LOG = new LogWrapper(AdminDisplayUtils.class, "com.garderen.portal.website.admin.util.display");

   /**
    * Only static methods are provided, so no instances are created.
    */
   private AdminDisplayUtils() {
   }

   /**
    * <p>Constants for theme properties specific to admin console appearance.</p>
    */
   public static final String ADMIN_CONSOLE_TABLE_HEADER_COLOR = "admin_console_table_header_color";
   public static final String ADMIN_CONSOLE_ACCENT_COLOR_ONE = "admin_console_accent_color_one";
   public static final String ADMIN_CONSOLE_ACCENT_COLOR_TWO = "admin_console_accent_color_two";
   public static final String ADMIN_CONSOLE_TRAIL_BACKGROUND = "admin_console_trail_background";
   public static final String ADMIN_CONSOLE_SHADOW_LINE = "admin_console_shadow_line";
   public static final String ADMIN_CONSOLE_LINK_COLOR = "admin_console_link_color";
   public static final String ADMIN_CONSOLE_KEY_COLOR = "admin_console_key_color";

   /**
    * Constant for site setting that controls whether the admin console should use
    * the site or system-specific admin console appearance. The possible values for this setting
    * are the constants INHERIT_ADMIN_CONSOLE_APPEARANCE and USE_CUSTOM_ADMIN_CONSOLE_APPEARANCE.
    */
   protected static final String ADMIN_CONSOLE_APPEARANCE_SETTING = "admin_console_appearance_setting";
   
   /**
    * Constant for a possible value for the setting keyed by ADMIN_CONSOLE_APPEARANCE_SETTING.
    * If this is the value, it means that the admin console should use the system admin console appearance.
    */
   public static final String INHERIT_ADMIN_CONSOLE_APPEARANCE = "inherit_admin_console_appearance";
   
   /**
    * Constant for a possible value for the setting keyed by ADMIN_CONSOLE_APPEARANCE_SETTING.
    * If this is the value, it means that the admin console should use the site admin console appearance
    * which at current is set via the theme.
    */
   public static final String USE_CUSTOM_ADMIN_CONSOLE_APPEARANCE = "use_custom_admin_console_appearance";
   

   /**
    * <p>Retrieves the correct theme and admin console CSS for the user's current
    * console. If the user is not in a site's console, this returns an empty string.
    * If the user is in a specific site's console, this method will test whether or not
    * the current site's admin console appearance is set to use a custom appearance or
    * to inherit the appearance defined in the system console.
    * If the site console appearance is set to use a custom appearance, the theme and admin
    * console CSS configured on that site will be returned; if the site console appearance is set
    * to inherit the system console appearance, the system theme and CSS will be retrieved.</p>
    *
    * @param adminContext the AdminContext
    *
    * @return the HTML &lt;style&gt; block, or an empty string.
    */
   public static String getSiteConsoleCss(AdminContext adminContext) {
      // With a server console or no theme, nothing is appended and the result is an empty string.
      // 500 is only the initial capacity.
      StringBuffer css = new StringBuffer(500);
	  Console console = adminContext.getConsole();
      if (console.isSiteConsole()) {
         BrandingManager bm = BrandingManager.getInstance();
         ThemePropertyManager tpm = ThemePropertyManager.getInstance();
         Theme theme = null;
         // usesCustomAdminConsoleAppearance returns false when the setting cannot be read, so in
         // that case the system console theme is used.
         if (usesCustomAdminConsoleAppearance(console.getSiteForConsole())) {
            theme = bm.getSiteConsoleTheme(console.getSiteForConsole());
         } else {
            theme = bm.getSystemConsoleTheme();
         }
         
         // the console theme may not exist
         if (theme != null) {
            // These property names repeat the ADMIN_CONSOLE_* constants as literals, so renaming a
            // property means changing both places. Each value is written right after a '#', so
            // colors must be bare hex digits: 336699 becomes color:#336699.
            String tableHeaderColor = theme.getColorValue(tpm.getColor("admin_console_table_header_color"));
            String accentColorOne = theme.getColorValue(tpm.getColor("admin_console_accent_color_one"));
            String accentColorTwo = theme.getColorValue(tpm.getColor("admin_console_accent_color_two"));
            String breadcrumbBG = theme.getColorValue(tpm.getColor("admin_console_trail_background"));
            String breadcrumbBorder = theme.getColorValue(tpm.getColor("admin_console_shadow_line"));
            String linkColor = theme.getColorValue(tpm.getColor("admin_console_link_color"));
            String keyColor = theme.getColorValue(tpm.getColor("admin_console_key_color"));

            // add the dynamic foreground css

            //*****************************
            //Link color
            //*****************************

            css.append("<style type=\"text/css\">\n");

            // Each selector but the last ends with a comma, and the last opens the rule. A
            // selector added here has to keep that shape.
            css.append("a,\n");
            css.append("a:link,\n");
            css.append("a:visited,\n");
            css.append("a:active,\n");
            css.append("a.epi-link:link,\n");
            css.append("a.epi-link:visited,\n");
            css.append("a.epi-link:active,\n");
            css.append(".epi-nextPrev:link,\n");
            css.append(".epi-nextPrev:visited,\n");
            css.append(".epi-nextPrev:active,\n");
            css.append(".epi-buttonLink:link,\n");
            css.append(".epi-buttonLink:visited,\n");
            css.append(".epi-buttonLink:active,\n");
            css.append(".epi-buttonLinkSm:link,\n");
            css.append(".epi-buttonLinkSm:visited,\n");
            css.append(".epi-buttonLinkSm:active {");
            // !important lets the theme link color win over non-important link rules in other
            // stylesheets.
            css.append("color:#").append(linkColor).append(" !important;}\n");

            //*****************************
            //Breadcrumb area/trail color/shadow-line color
            //*****************************

            css.append(".epi-adminTrail-level1 {\n");
            css.append("background-color:#").append(breadcrumbBG).append(";\n");
            css.append("border-bottom:1px #").append(breadcrumbBorder).append(" solid;}\n");

            //*****************************
            //Table header color
            //*****************************

            css.append(".epi-delAdminColor {background-color:#").append(tableHeaderColor).append(";}\n");

            // add the foreground css
            css.append(".epi-dataTable TH,\n");
            css.append(".portlet-table-header TH,\n");
            css.append(".portlet-table-header TD,\n");
            css.append(".epi-dataTable TH.epi-rowHeadSorted,\n");
            css.append(".epi-dataTable TH.epi-rowHeadSorted a,\n");
            css.append(".epi-dataTree TH,\n");
            css.append(".epi-rowHead {background-color:#").append(tableHeaderColor).append(";}\n");

            //*****************************
            //Accent colors
            //*****************************

            css.append(".epi-rowSpecial3 {background-color:#").append(accentColorOne).append(";}\n");

            css.append(".epi-key {background-color:#").append(keyColor).append(";}\n");

            css.append(".epi-rowFooter,\n");
            css.append(".epi-accentColor2 {background-color:#").append(accentColorTwo).append(";}\n");

            // Fixed text colors for the nav menu and the breadcrumb trail links
            css.append(".epi-menu,\n");
            css.append(".epi-menuOn,\n");
            css.append("a.epi-menu:link,\n");
            css.append("a.epi-menu:visited,\n");
            css.append("a.epi-menu:active,\n");
            css.append("a.epi-menu:hover,\n");
            css.append("a.epi-menuOn:link,\n");
            css.append("a.epi-menuOn:visited,\n");
            css.append("a.epi-menuOn:active,\n");
            css.append("a.epi-menuOn:hover,\n");
            css.append(".wsui-menu-current,\n");
            css.append(".wsui-menu {color: #000000 !important;}\n");
            css.append(".epi-adminTrail a,\n");
            css.append(".epi-adminTrail a:link,\n");
            css.append(".epi-adminTrail a:visited,\n");
            css.append(".epi-adminTrail a:active {color:#333333;}\n");

            css.append("</style>\n");
         }
      }
      return css.toString();
   }
   
   /**
    * Tests whether the supplied <code>site</code>'s admin console is configured to use a
    * custom admin console appearance or to inherit the appearance from the system
    * admin console appearance.
    *
    * @return <code>true</code> if the supplied <code>site</code> uses a custom admin
    * console appearance, <code>false</code> if the supplied <code>site</code> inherits
    * the admin console appearance from the system admin console appearance.
    */
   public static boolean usesCustomAdminConsoleAppearance(Site site) {
      if (site == null) {
         throw new IllegalArgumentException("SiteUtils.usesCustomAdminConsoleAppearance: site parameter was null");
      }
      
      boolean useCustomAppearance = false;
      try {
         Settings settings = site.getSettings();
         String customAppearanceSetting = settings.getSetting(ADMIN_CONSOLE_APPEARANCE_SETTING);
         // Only the exact custom value counts. A missing setting (null) or any other string means
         // the system appearance is inherited.
         useCustomAppearance = USE_CUSTOM_ADMIN_CONSOLE_APPEARANCE.equals(customAppearanceSetting);
      } catch (Exception e) {
         // A read failure is logged and the method returns false, so such a site is treated as
         // inheriting.
         LOG.error("AdminDisplayUtils.usesCustomAdminConsoleAppearance: unable to get ADMIN_CONSOLE_APPEARANCE_SETTING setting for site [" + site.getUID() + "].", e);
      }
      return useCustomAppearance;
   }
   
   /**
    * Sets the admin console appearance for the supplied <code>site</code>.
    *
    * @param site the Site to modify
    * @param appearance the value to set - either INHERIT_ADMIN_CONSOLE_APPEARANCE for
    * the <code>site</code> to inherit the admin console appearance from the system
    * admin console, or USE_CUSTOM_ADMIN_CONSOLE_APPEARANCE to use a custom admin
    * console appearance.
    *
    * @throws IllegalArgumentException if the <code>site</code> or <code>appearance</code>
    * parameters are invalid
    */
   public static void setAdminConsoleAppearance(Site site, String appearance) {
      if (site == null) {
         throw new IllegalArgumentException("SiteUtils.setAdminConsoleAppearance: site parameter was null");
      }
      
      // Only the two appearance constants are accepted, and null is rejected.
      if (!INHERIT_ADMIN_CONSOLE_APPEARANCE.equals(appearance) &&
         !USE_CUSTOM_ADMIN_CONSOLE_APPEARANCE.equals(appearance)) {
         
         throw new IllegalArgumentException("SiteUtils.setAdminConsoleAppearance: appearance parameter was invalid");
      } else {
         try {
            Settings settings = site.getSettings();
            settings.setSetting(ADMIN_CONSOLE_APPEARANCE_SETTING, appearance);
            settings.save();
         } catch (Exception e) {
            // A failed save is only logged and not rethrown, so callers get no exception.
            LOG.error("AdminDisplayUtils.setCustomAdminConsoleAppearance: unable to save ADMIN_CONSOLE_APPEARANCE_SETTING setting for site [" + site.getUID() + "].", e);
         }
      }
   }

   /**
    * This simply returns an HTML script tag with a src attribute
    * pointing to the js file specified in the jsLocation variable.
    * Used within the pages to help obtain cleaner code.
    * The boolean isComponent is used to help decide whether the external
    * js file should be imported from the component's file-asset
    * directory or the system file-asset directory.
    *
    */
   public static String getJavaScriptImport(AdminRequest request, String jsLocation, boolean isComponent) {
      String src;
      if (isComponent) {
         // Component assets use jsLocation as given, while system assets are looked up under js/.
         // For example, "util.js" becomes the system file asset "js/util.js".
         src = request.getPathToFileAsset(jsLocation);
      } else {
         src = request.getPathToSystemFileAsset("js/" + jsLocation);
      }
      String scriptTag = "<script language=\"JavaScript\" src=\"";
      scriptTag += (src + "\" type=\"text/javascript\"></script>");
      return scriptTag;
   }

   /**
    * Returns a default-style short SimpleDateFormat object for the supplied locale.
    * English and US locales always use a two-digit year pattern.
    *
    * @param locale
    *
    * @return the java.text.SimpleDateFormat for the supplied locale
    */
   public static SimpleDateFormat getSimpleDateFormat(Locale locale) {
      SimpleDateFormat sdf = null;
      try {
         // The cast fails when the locale's short DateFormat is not a SimpleDateFormat, and the
         // catch then supplies a fixed pattern.
         sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, locale);
         // force a two-digit year in the English locales
         if (Locale.ENGLISH.equals(locale) || Locale.US.equals(locale)) {
            sdf.applyPattern("MM/dd/yy");
         }
      } catch (ClassCastException cce) {
         // This fallback uses the month/day/two-digit-year order for every locale.
         sdf = new SimpleDateFormat("MM/dd/yy", locale);
      }
      return sdf;
   }

   /**
    * Returns <tt>true</tt> if the item is used in other sites.
    *
    * @param request the AdminRequest
    * @param itemUID the item UID
    */
   public static boolean isUsedInOtherSites(AdminRequest request, String itemUID) {
      boolean isItemUsedInOtherSites = false;

	  try {
         AdminContext adminContext = request.getAdminContext();
		 // The server console checks whether the item is used in any site. A site console checks
		 // only sites other than its own.
		 if(adminContext.getConsole().isServerConsole()) {
            isItemUsedInOtherSites = SiteManager.getInstance().isUsedInAnySite(itemUID);
		 } else {
            Site site = adminContext.getConsole().getSiteForConsole();
            isItemUsedInOtherSites = RepositoryUtils.isUsedInOtherSites(itemUID, site);
		 }
      } catch (Exception e) {
         // Errors are logged; the item is then reported as used in other sites.
         LOG.error("AdminDisplayUtils.isUsedInOtherSites: unable to determine usage for item [" + itemUID + "].", e);
         isItemUsedInOtherSites = true;
      }
      return isItemUsedInOtherSites;
   }

   /**
    * Supports the sorting of UniquelyIdentifiable objects.
    *
    * @param keyFields List containing the key fields
    * @param sortField the sort field.
    * @param sortAscending setting for the sort.
    * @param uidType the uidType.
    */
   public static void sortUniquelyIdentifiables(List keyFields, String sortField, boolean sortAscending, String uidType) {
      // With a null comparator the list keeps its current order, yet it is still reversed when
      // sortAscending is false.
      Comparator sortComp = ComparatorUtils.getComparator(sortField, uidType, null);
      if (sortComp != null) {
         // The sort happens in place, so keyFields must be modifiable.
         Collections.sort(keyFields, sortComp);
      }
      if (!sortAscending) {
         // Descending order comes from reversing the ascending result. Because Collections.sort is
         // stable, elements that compare equal also end up in reverse of their original order.
         Collections.reverse(keyFields);
      }
   }
}

/*
 * Picks the styles and the font, color and time stamp values for one rendered page by asking
 * BrandingManager for a series of site and system themes in a fixed order and taking the first
 * non-null answer. The public constructor decides once whether the site default grid style applies
 * and whether the menu item may supply theme values, and every lookup then reads those decisions
 * from fields. Font and color results are cached per instance. getBrandingSessionIdentifier
 * packages the resolved state so the protected constructor can rebuild an equivalent instance
 * without redoing those decisions.
 */
package com.ixrotia.template;

import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.mypage.MyPageList;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.page.Page;
import com.ixrotia.site.Site;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Resolves grid, content, chrome and template styles as well as font and color values
 * by checking the menu item, site and system themes in order of precedence.
 */
public class CascadingPrecedenceBranding implements Branding 
{
   /**
    * The class object is resolved once through classForName and kept in the static field, and the
    * logger is built from it with the package name as its second argument.
    */
   private static final LogWrapper LOG = new LogWrapper(CascadingPrecedenceBranding.cascadingPrecedenceBrandingClass == null ? (CascadingPrecedenceBranding.cascadingPrecedenceBrandingClass = classForName("com.ixrotia.template.CascadingPrecedenceBranding")) : CascadingPrecedenceBranding.cascadingPrecedenceBrandingClass, "com.ixrotia.template");
   
   /**
    * Type codes passed to getFontColorPrecedenceValue to choose between the color branch and the
    * font branch; any other value makes it throw.
    */
   private static final byte TYPE_COLOR = 1;
   private static final byte TYPE_FONT = 2;
   
   /**
    * Page content template friendly IDs for which the site default grid style takes part in
    * getGridStyle.
    */
   protected static final Collection PAGES_GET_SITE_GRID_PRECEDENCE;
   /**
    * Friendly IDs that also enable the site default grid style, but only when MyPageList reports
    * that My Pages are shown in the navigation.
    */
   protected static final Collection MYPAGES_GET_SITE_GRID_PRECEDENCE;
   /**
    * Friendly IDs whose pages keep the menu item as a theme source.
    */
   protected static final Collection PAGES_GET_MENU_ITEM_PRECEDENCE;
   
   static
   {
      PAGES_GET_SITE_GRID_PRECEDENCE = Collections.unmodifiableCollection(Arrays.asList(new String[] { "PAGE", "ADD_CONTENT", "MOVE_CONTENT", "GENERIC", "MAXIMIZE", "JSP_INCLUDE_PAGE" }));
      MYPAGES_GET_SITE_GRID_PRECEDENCE = Collections.unmodifiableCollection(Arrays.asList(new String[] { "MY_PAGES_DISPLAY", "MY_PAGES_MANAGE", "MY_PAGES_CHOOSE", "MY_PAGES_MOVE", "MY_PAGES_MAXIMIZE" }));
      PAGES_GET_MENU_ITEM_PRECEDENCE = Collections.unmodifiableCollection(Arrays.asList(new String[] { "PAGE", "GENERIC", "MAXIMIZE", "JSP_INCLUDE_PAGE" }));
   }
   
   protected Site site;
   protected Page page;
   /**
    * Set to null by the public constructor when the template's friendly ID is non-null and not in
    * PAGES_GET_MENU_ITEM_PRECEDENCE, which takes the menu item theme out of every lookup.
    */
   protected MenuItem menuItem;
   protected Template pageContentTemplate;
   /**
    * Stays false unless the public constructor sees a null or guest user, or a session identifier
    * carries true.
    */
   protected boolean userIsGuest;
   protected User user;
   /**
    * When true, customUserValues holds per-user font and color overrides keyed by property name,
    * and a stored value of "default" asks for the full theme cascade.
    */
   protected boolean useCustomUserValues;
   protected Hashtable customUserValues;
   /**
    * Shared BrandingManager instance that performs the site and system theme and style lookups.
    */
   protected BrandingManager bm;
   
   private HashMap cachedFontValues;  // Cache of font values keyed by font name.
   private HashMap cachedColorValues;  // Cache of color values keyed by color name.
   
   protected boolean useSiteDefaultGridStyle;  // Whether the site default grid style takes part in the grid style lookup.
   
   static Class cascadingPrecedenceBrandingClass;
   
   /**
    * Leaves site, page, menu item, template and user unset and the site default grid style off.
    */
   protected CascadingPrecedenceBranding()
   {
      // Each constructor starts with empty caches; this class never removes entries, so each font
      // or color value is computed at most once per instance.
      cachedFontValues = new HashMap();
      cachedColorValues = new HashMap();
      
      useSiteDefaultGridStyle = false;
      bm = BrandingManager.getInstance();
   }
   
   
   /**
    * Copies the flags the identifier carries instead of recomputing them, so the menu item
    * clearing and grid decision made by the original instance come back exactly as stored.
    */
   protected CascadingPrecedenceBranding(BrandingSessionIdentifier brandingIdentifier)
   {
      cachedFontValues = new HashMap();
      cachedColorValues = new HashMap();
      
      site = brandingIdentifier.getSite();
      page = brandingIdentifier.getPage();
      menuItem = brandingIdentifier.getMenuItem();
      pageContentTemplate = brandingIdentifier.getPageContentTemplate();
      user = brandingIdentifier.getUser();
      userIsGuest = brandingIdentifier.userIsGuest();
      useCustomUserValues = brandingIdentifier.useCustomUserValues();
      customUserValues = brandingIdentifier.getCustomeUserValues();
      useSiteDefaultGridStyle = brandingIdentifier.useSiteDefaultGridStyle();
      bm = BrandingManager.getInstance();
   }
   
   
   public CascadingPrecedenceBranding(Site site, MenuItem menuItem, Template pageContentTemplate, User user)
   {
      this(site, menuItem, pageContentTemplate, null, user);
   }
   
   
   /**
    * @param site User's current site.
    * @param menuItem The MenuItem they clicked on to get to the Content/page. Optional.
    * @param pageContentTemplate The structural template for the page.
    * @param page The page that we are generating. Optional.
    * @param user Current User. Optional.
    */
   public CascadingPrecedenceBranding(Site site, MenuItem menuItem, Template pageContentTemplate, Page page, User user)
   {
      cachedFontValues = new HashMap();
      cachedColorValues = new HashMap();
      
      this.site = site;
      this.menuItem = menuItem;
      this.page = page;
      this.pageContentTemplate = pageContentTemplate;
      this.user = user;
      
      // userIsGuest is only ever set to true here; a null user counts as a guest, which also skips
      // the custom value lookup below.
      if (user == null || user.isGuestUser())
         userIsGuest = true;
      
      if (!userIsGuest && EntityUtils.useCustomSiteFontsAndColors(site, user))
      {
         useCustomUserValues = true;
         customUserValues = EntityUtils.getCustomSiteFontsAndColors(site, user);
         // An empty table replaces null so later get calls in getFontValue and getColorValue find
         // no overrides instead of failing.
         if (customUserValues == null)
            customUserValues = new Hashtable();
      }
      
      bm = BrandingManager.getInstance();
      
      // If the default grid template cannot be read, the error is logged and null stays, so the
      // identity comparison below only matches a null pageContentTemplate, which the first test
      // already covers.
      Template defaultGridTemplate = null;
      try
      {
         defaultGridTemplate = TemplateUtils.getDefaultGridTemplate();
      }
      catch (TemplateStoreException e)
      {
         LOG.error("CascadingPrecedenceBranding: could not get default Grid Template", e);
      }
      
      boolean displayMyPagesOnFrontPage = MyPageList.showMyPagesInTheNavigation();
      // Example: friendly ID "ADD_CONTENT" turns the site default grid style on but is not in
      // PAGES_GET_MENU_ITEM_PRECEDENCE, so menuItem is cleared; "MY_PAGES_DISPLAY" enables the
      // site grid only when displayMyPagesOnFrontPage is true; a null template enables it and
      // keeps the menu item. The default grid template is matched by identity, not by ID.
      String friendlyID = pageContentTemplate == null ? null : pageContentTemplate.getFriendlyID();
      
      // Determine if we are using the site default grid style.
      useSiteDefaultGridStyle = (pageContentTemplate == null || pageContentTemplate == defaultGridTemplate || PAGES_GET_SITE_GRID_PRECEDENCE.contains(friendlyID) || (displayMyPagesOnFrontPage && MYPAGES_GET_SITE_GRID_PRECEDENCE.contains(friendlyID)));
      
      // Determine if we will use menuItem for theme values.
      if (friendlyID != null && PAGES_GET_MENU_ITEM_PRECEDENCE.contains(friendlyID) == false)
         this.menuItem = null;
   }
   
   
   // Grid
   
   public Style getGridStyle()
   {
      // Takes the first non-null of the page's own grid style, the menu item's, the site page
      // content template's, the site default (only when useSiteDefaultGridStyle is set), the
      // system page content template's, and finally the system default grid style, which is
      // returned even if null.
      Style style = null;
      
      // Do Page's chosen Style first.
      style = bm.getSitePageGridStyle(site, page);
      if (style != null)
         return style;
      
      // Check the MenuItem grid Style.
      style = bm.getSiteMenuItemGridStyle(site, menuItem, false);
      if (style != null)
         return style;
      
      
      // Do the Page Content Theme next.
      style = bm.getSitePageContentGridStyle(site, pageContentTemplate, false);
      if (style != null)
         return style;
      
      if (useSiteDefaultGridStyle)
      {
         // Site default grid style
         style = bm.getSiteDefaultGridStyle(site, userIsGuest);
         if (style != null)
            return style;
      }
      
      // Get System Themes for Secondary Page Content Template
         style = bm.getSystemPageContentGridStyle(pageContentTemplate, false);
         if (style != null)  // system secondary page content grid
            return style;
      
      return bm.getSystemDefaultGridStyle(false);
   }
   
   
   
   
   
   // Content Page Style
   
   public Style getPageContentStyle(Template pageContentTemplate)
   {
      // Only the site style for the given template and then the system one are checked; unlike
      // getStyle, no menu item or default theme is consulted, and when both are null an error is
      // logged for a non-null template and null is returned.
      Style style = null;
      
      // Get Site Themes for Secondary Page Content Template
         style = bm.getSitePageContentStyle(site, pageContentTemplate, false);
         if (style != null)
            return style;
         
         style = bm.getSystemPageContentStyle(pageContentTemplate, false);
         if (style != null)
            return style;
      
      if (pageContentTemplate != null)
         LOG.error(new StringBuffer().append("CascadingPrecedenceBranding.getPageContentStyle: There is no default secondary page set to the page type[").append(pageContentTemplate.getFriendlyID()).append("].").toString());
      
      return null;
   }
   
   public Style getPageContentStyle()
   {
      return getPageContentStyle(this.pageContentTemplate);
   }
   
   // Css
   
   public Style getStyle(Template template)
   {
      // Themes are chosen from the menu item and this instance's pageContentTemplate, while the
      // template argument only selects which style each theme supplies. Order: menu item, site
      // page content, site default, system page content, system default, then the template's own
      // default style and finally its first style. A null template skips the last two steps and
      // yields null when no theme matched.
      Theme theme = null;
      Style style = null;
      
      theme = bm.getSiteMenuItemTheme(site, menuItem, false);
      if (theme != null)
      {
         style = theme.getStyle(template);
         if (style != null)  // menu item theme
            return style;
      }
      
      theme = bm.getSitePageContentTheme(site, pageContentTemplate, false);
      if (theme != null)
      {
         style = theme.getStyle(template);
         if (style != null)  // site page content theme
            return style;
      }
      
      theme = bm.getSiteDefaultTheme(site, userIsGuest);
      if (theme != null)
      {
         style = theme.getStyle(template);
         if (style != null)  // site default theme
            return style;
      }
      
      theme = bm.getSystemPageContentTheme(pageContentTemplate, false);
      if (theme != null)
      {
         style = theme.getStyle(template);
         if (style != null)  // system secondary page content theme
            return style;
      }
      
      theme = bm.getSystemDefaultTheme(false);
      if (theme != null)
      {
         style = theme.getStyle(template);
         if (style != null)  // system default theme
            return style;
      }
      
      if (template != null)
      {
         style = template.getDefaultStyle();  // get the template default style set
         if (style != null)
            return style;
      }
      
      return getTemplateFirstStyle(template);
   }
   
   
   private Style getTemplateFirstStyle(Template template)
   {
      if (template == null)
         return null;
      
      // The warning is logged every time this fallback is reached, even when the template has no
      // styles and null is returned.
      LOG.warning(new StringBuffer().append("CascadingPrecedenceBranding.getTemplateFirstStyle: There is no template-default style set to this template[").append(template.getFriendlyID()).append("], please re-import one of the style with template-default set.").toString());
      Enumeration e = template.getAllStyles();
      if (e.hasMoreElements())
      {
         // Only the first enumerated element is tried; a null first element gives null even if
         // later styles exist.
         Style s = (Style) e.nextElement();
         if (s != null)
            return s;
      }
      return null;
      
   }
   
   
   // Panel Chrome
   
   public Style getPanelChromeStyle(String cellID)
   {
      // A style set for this cell on the site wins; otherwise the default chrome template goes
      // through the full getStyle cascade.
      Style style = null;
      
      // Get Themes for the Panel Chrome On a per panel/cell basis.
      style = bm.getSitePanelChromeStyle(site, cellID, false);
      if (style != null)
         return style;
      
      // Now get the default chrome template.
      Template chromeTemplate = null;
      try
      {
         chromeTemplate = TemplateUtils.getDefaultChromeTemplate();
      }
      catch (TemplateStoreException e)
      {
         LOG.error("CascadingPrecedenceBranding.getPanelChromeStyle: Unable to retreive default Chrome template.", e);
         // A failed chrome template lookup returns null rather than passing a null template on to
         // getStyle.
         return null;
      }
      return getStyle(chromeTemplate);
   }
   
   
   
   // Font and color
   
   public String getFontValue(String fontName)
   {
      // A null name yields an empty string and is not cached.
      if (fontName == null)
         return "";
        
      String fontValue = null;
      
      // Check Cache
      fontValue = (String) cachedFontValues.get(fontName);
      // Cached values are never null, since every branch below produces a string, so a cached
      // empty string also returns here.
      if (fontValue != null)
        return fontValue;
      
      
      // A missing font is only logged; the null then makes getFontColorPrecedenceValue return an
      // empty string, unless a stored custom value is returned first.
      Font font = ThemePropertyManager.getInstance().getFont(fontName);
      if (font == null)
         LOG.error(new StringBuffer().append("ThemePropertyManager.getFont could not find ").append(fontName).toString());
      
      // Three custom cases: a stored override is returned as is; no entry consults only the site
      // default and system default themes; the literal "default" runs the full cascade, as does
      // any user without custom values.
      if (useCustomUserValues)
      {
         fontValue = (String)customUserValues.get(fontName);
         if (fontValue == null)
         {
            fontValue = getFontColorPrecedenceValue(true, true, false, true, false, font, null, TYPE_FONT);
         }
         else if ("default".equals(fontValue))  // Check for default value
         {
            fontValue = getFontColorPrecedenceValue(false, false, false, false, false, font, null, TYPE_FONT);
         }
      }
      else
      {
         fontValue = getFontColorPrecedenceValue(false, false, false, false, false, font, null, TYPE_FONT);
      }
      
      // Cache the font for later queries.
      cachedFontValues.put(fontName, fontValue);
      
      return fontValue;
   }
   
   
   /**
    * Mirrors getFontValue, using the color cache, ThemePropertyManager.getColor and TYPE_COLOR,
    * with the same null name handling and the same three custom value cases.
    */
   public String getColorValue(String colorName)
   {
      if (colorName == null)
         return "";
      
      String colorValue = null;
      
      // Check Cache
      colorValue = (String) cachedColorValues.get(colorName);
      if (colorValue != null)
         return colorValue;
      
      
      
      Color color = ThemePropertyManager.getInstance().getColor(colorName);
      if (color == null)
         LOG.error(new StringBuffer().append("ThemePropertyManager.getColor could not find ").append(colorName).toString());
      
      if (useCustomUserValues)
      {
         colorValue = (String)customUserValues.get(colorName);
         if (colorValue == null)
         {
            colorValue = getFontColorPrecedenceValue(true, true, false, true, false, null, color, TYPE_COLOR);
         }
         else if ("default".equals(colorValue))  // Check for default value
         {
            colorValue = getFontColorPrecedenceValue(false, false, false, false, false, null, color, TYPE_COLOR);
         }
      }
      else
      {
         colorValue = getFontColorPrecedenceValue(false, false, false, false, false, null, color, TYPE_COLOR);
      }
      
      
      // Cache the color for later queries.
      cachedColorValues.put(colorName, colorValue);
      
      return colorValue;
   }
   
   
   /**
    * Walks up to five themes in order (menu item, site page content, site default, system page
    * content, system default), skipping any whose flag is true and returning the first non-null
    * value a theme holds for the property. Example: flags true, true, false, true, false ask only
    * the site default and then the system default.
    */
   private String getFontColorPrecedenceValue(boolean skipMenuItem, boolean skipSiteSecondaryPage, boolean skipSiteDefault, boolean skipSysSecondaryPage, boolean skipSysDefault, Font font, Color color, byte type)
   {
      // Any type other than the two codes throws IllegalArgumentException before a theme is
      // consulted.
      if (type != TYPE_COLOR && type != TYPE_FONT)
         throw new IllegalArgumentException("CascadingPrecedenceBranding.getFontColorPrecedenceValue: unrecognized type (NOT TYPE_COLOR and TYPE_FONT) parameter.");
      
      // A property that could not be found yields an empty string, so callers never receive null.
      if ((type == TYPE_COLOR && color == null) || (type == TYPE_FONT && font == null))
         return "";
      
      
      Theme theme = null;
      String value = null;
      
      if (!skipMenuItem)
      {
         theme = bm.getSiteMenuItemTheme(site, menuItem, false);
         if (theme != null)
         {
            if (type == TYPE_COLOR)
               value = theme.getColorValue(color);
            else
               value = theme.getFontValue(font);
            
            if (value != null)
               return value;
         }
      }
      if (!skipSiteSecondaryPage)
      {
         theme = bm.getSitePageContentTheme(site, pageContentTemplate, false);
         if (theme != null)
         {
            if (type == TYPE_COLOR)
               value = theme.getColorValue(color);
            else
               value = theme.getFontValue(font);
   
            if (value != null)
               return value;
         }
      }
      if (!skipSiteDefault)
      {
         theme = bm.getSiteDefaultTheme(site, userIsGuest);
         if (theme != null)
         {
            if (type == TYPE_COLOR)
               value = theme.getColorValue(color);
            else
               value = theme.getFontValue(font);

            if (value != null)
               return value;
         }
      }
      if (!skipSysSecondaryPage)
      {
         theme = bm.getSystemPageContentTheme(pageContentTemplate, false);
         if (theme != null)
         {
            if (type == TYPE_COLOR)
               value = theme.getColorValue(color);
            else
               value = theme.getFontValue(font);

            if (value != null)
               return value;
         }
      }
      if (!skipSysDefault)
      {
         theme = bm.getSystemDefaultTheme(false);
         if (theme != null)
         {
            if (type == TYPE_COLOR)
               value = theme.getColorValue(color);
            else
               value = theme.getFontValue(font);

            if (value != null)
               return value;
         }
      }
      
      // If no theme supplied a value, fall back to the property's default value.
      if (type == TYPE_COLOR)
         value = color.getDefaultValue();
      else
         value = font.getDefaultValue();
      
      // A property without a default value also gives an empty string, keeping the result non-null
      // on every path.
      if (value == null)
         return "";
      return value;
   }
   
   
   
   
   // Time Stamp
   
   /**
    * Returns a string built from the time stamps of the custom values and themes that apply,
    * to be used in differentiating items downloaded to users' browsers.
    */
   public String getTimeStampValue()
   {
      String timeStampValue = null;
      // The buffer starts with "0", so the result is never empty; each stamp found is appended
      // with no separator. Example: a custom stamp "17" and a system default stamp "42" give
      // "01742".
      StringBuffer sb = new StringBuffer("0");
      
      // Check for custom values.
      boolean usesCustomSiteFontsAndColors = EntityUtils.useCustomSiteFontsAndColors(site, user);
      if (usesCustomSiteFontsAndColors)
      {
         Hashtable t = EntityUtils.getCustomSiteFontsAndColors(site, user);
         // The custom table may be null or lack a "time.stamp" entry; either way nothing is
         // appended.
         timeStampValue = (t == null ? null : (String)t.get("time.stamp"));
         
         if (timeStampValue != null)
         {
            sb.append(timeStampValue);
            timeStampValue = null;
         }
      }
      
      // Do Themes
      Theme theme = null;
      
      // Stamps are appended from the site page content, menu item, site default, system page
      // content and system default themes, in that order.
      theme = bm.getSitePageContentTheme(site, pageContentTemplate, false);
      if (theme != null)
      {
         timeStampValue = theme.getTimeStampValue();
         if (timeStampValue != null)
         {
            sb.append(timeStampValue);
            timeStampValue = null;
         }
      }
      
      theme = bm.getSiteMenuItemTheme(site, menuItem, false);
      if (theme != null)
      {
         timeStampValue = theme.getTimeStampValue();
         if (timeStampValue != null)
         {
            sb.append(timeStampValue);
            timeStampValue = null;
         }
      }
      
      theme = bm.getSiteDefaultTheme(site, userIsGuest);
      if (theme != null)
      {
         timeStampValue = theme.getTimeStampValue();
         if (timeStampValue != null)
         {
            sb.append(timeStampValue);
            timeStampValue = null;
         }
      }
      
      theme = bm.getSystemPageContentTheme(pageContentTemplate, false);
      if (theme != null)
      {
         timeStampValue = theme.getTimeStampValue();
         if (timeStampValue != null)
         {
            sb.append(timeStampValue);
            timeStampValue = null;
         }
      }
      
      theme = bm.getSystemDefaultTheme(false);
      if (theme != null)
      {
         timeStampValue = theme.getTimeStampValue();
         if (timeStampValue != null)
         {
            sb.append(timeStampValue);
            timeStampValue = null;
         }
      }
      
      return sb.toString();
   }
   

   
   // Session Identifier
   
   /**
    * Returns an object that identifies the session specific values of this branding.
    */
   public BrandingSessionIdentifier getBrandingSessionIdentifier()
   {
      // IDs come from the fields as they are now, so a menu item cleared by the constructor is
      // stored as null IDs; the menu ID is the menu item's parent ID.
      String pageID = (page == null ? null : page.getUID());
      String menuID = (menuItem == null ? null : menuItem.getParentID());
      String menuItemID = (menuItem == null ? null : menuItem.getUID());
      String pageContentTemplateID = (pageContentTemplate == null ? null : pageContentTemplate.getUID());
      
      // The flags are passed along so the protected constructor can restore them without redoing
      // the guest, custom value and grid checks.
      return new BrandingSessionIdentifier(site, user, menuID, menuItemID, pageContentTemplateID, pageID, userIsGuest, useCustomUserValues, useSiteDefaultGridStyle);
   }
   
   
   /**
    * Turns a missing class into NoClassDefFoundError with the same message, so a failure during
    * static logger setup surfaces as an Error.
    */
   static Class classForName(String className)
    {
       try
       {
          return Class.forName(className);
       }
       catch (ClassNotFoundException e)
       {
          throw new NoClassDefFoundError(e.getMessage());
       }
    }
}

/*
 * Stores and reads branding choices (themes, page-content styles, panel chrome styles and grid
 * styles) as values in named association groups, at system, site, template, menu item, cell and
 * page scope. One shared instance is built through getInstance, and its constructor fills
 * allAssociationGroups from associationGroupSchema, creating any group that does not exist yet.
 * The public setters put the scope keys into an AssociationQuery and hand it to genericSet, which
 * creates, updates or deletes the single matching association. The getters query through
 * genericGet and turn the stored UID back into a Theme or Style. Failures are logged and
 * swallowed, so a failed setter stores nothing and a failed getter works from a null ID or returns
 * null.
 */
package com.ixrotia.template;

import com.ixrotia.association.Association;
import com.ixrotia.association.AssociationException;
import com.ixrotia.association.AssociationGroup;
import com.ixrotia.association.AssociationGroupManager;
import com.ixrotia.association.AssociationGroupQuery;
import com.ixrotia.association.AssociationQuery;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.page.Page;
import com.ixrotia.site.Site;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;

import java.util.HashMap;

public class BrandingManager
{
  /**
   * The logger is bound to this class under the com.ixrotia.template category.
   */
  private static final LogWrapper LOG = new LogWrapper(BrandingManager.brandingManagerClass == null ? BrandingManager.brandingManagerClass = classForName("com.ixrotia.template.BrandingManager") : BrandingManager.brandingManagerClass, "com.ixrotia.template");

  /**
   * Turns the theme UIDs read by the theme getters back into Theme objects; it is taken once, when
   * the instance is built.
   */
  ThemeManager themeManager = ThemeManager.getInstance();

  TemplateManager templateManager = TemplateManager.getInstance();

  /**
   * Volatile so that a thread taking the unlocked fast path in getInstance sees a fully
   * constructed instance, as double-checked locking requires.
   */
  static volatile BrandingManager manager = null;

  /**
   * Maps each schema friendly ID to its AssociationGroup. It is filled only in the constructor,
   * and genericSet and genericGet only read it afterwards. A group that could not be found or
   * created is absent, so the lookup in those methods yields null for it.
   */
  protected HashMap allAssociationGroups = new HashMap();

  /**
   * Key type names. Each matches a key type column in associationGroupSchema and is used as the
   * key in AssociationQuery.setValue and as the value column read or written by genericSet and
   * genericGet.
   */
  protected static final String KEY_THEME = "com.ixrotia.template.Theme";

  protected static final String KEY_MENUITEM = "com.ixrotia.navigation.MenuItem";

  protected static final String KEY_SITE = "com.ixrotia.site.Site";

  protected static final String KEY_CHROME = "com.ixrotia.template.Style.Chrome";

  protected static final String KEY_CELL = "com.ixrotia.page.Cell";

  protected static final String KEY_GRID = "com.ixrotia.template.Style.Grid";

  protected static final String KEY_TEMPLATE = "com.ixrotia.template.Template";

  protected static final String KEY_PAGECONTENT = "com.ixrotia.template.Style.PageContent";

  protected static final String KEY_PAGE = "com.ixrotia.page.Page";

  /**
   * Group friendly IDs, equal to the first column of the schema rows. The methods choose a .guest
   * or .standard ID from forGuestUsers; the console, team-space and site-page groups exist only as
   * .standard.
   */
  protected static final String GUEST_SYSTEM_DEFAULT_THEME = "SystemDefaultTheme.guest";

  protected static final String STANDARD_SYSTEM_DEFAULT_THEME = "SystemDefaultTheme.standard";
  
  protected static final String TEAMSPACE_SYSTEM_DEFAULT_THEME = "TeamSpaceSystemDefaultTheme.standard";

  protected static final String GUEST_SYSTEM_PAGECONTENT_THEMES = "SystemPageContentThemes.guest";

  protected static final String STANDARD_SYSTEM_PAGECONTENT_THEMES = "SystemPageContentThemes.standard";

  protected static final String GUEST_SYSTEM_PAGECONTENT_STYLES = "SystemPageContentStyles.guest";

  protected static final String STANDARD_SYSTEM_PAGECONTENT_STYLES = "SystemPageContentStyles.standard";

  protected static final String STANDARD_SYSTEM_CONSOLE_THEME = "SystemConsoleTheme.standard";

  protected static final String STANDARD_SITE_CONSOLE_THEMES = "SiteConsoleThemes.standard";

  protected static final String GUEST_SITE_DEFAULT_THEMES = "SiteDefaultThemes.guest";

  protected static final String STANDARD_SITE_DEFAULT_THEMES = "SiteDefaultThemes.standard";

  protected static final String GUEST_SITE_PAGECONTENT_THEMES = "SitePageContentThemes.guest";

  protected static final String STANDARD_SITE_PAGECONTENT_THEMES = "SitePageContentThemes.standard";

  protected static final String GUEST_SITE_PAGECONTENT_STYLES = "SitePageContentStyles.guest";

  protected static final String STANDARD_SITE_PAGECONTENT_STYLES = "SitePageContentStyles.standard";

  protected static final String GUEST_SITE_MENUITEM_THEMES = "SiteMenuItemThemes.guest";

  protected static final String STANDARD_SITE_MENUITEM_THEMES = "SiteMenuItemThemes.standard";

  protected static final String GUEST_SITE_PANEL_CHROMESTYLES = "SitePanelChromeStyles.guest";

  protected static final String STANDARD_SITE_PANEL_CHROMESTYLES = "SitePanelChromeStyles.standard";

  protected static final String GUEST_SYSTEM_DEFAULT_GRIDSTYLE = "SystemDefaultGridStyle.guest";

  protected static final String STANDARD_SYSTEM_DEFAULT_GRIDSTYLE = "SystemDefaultGridStyle.standard";
  
  protected static final String TEAMSPACE_SYSTEM_DEFAULT_GRIDSTYLE = "TeamSpaceSystemDefaultGridStyle.standard";

  protected static final String GUEST_SYSTEM_PAGECONTENT_GRIDSTYLES = "SystemPageContentGridStyles.guest";

  protected static final String STANDARD_SYSTEM_PAGECONTENT_GRIDSTYLES = "SystemPageContentGridStyles.standard";

  protected static final String GUEST_SITE_DEFAULT_GRIDSTYLES = "SiteDefaultGridStyles.guest";

  protected static final String STANDARD_SITE_DEFAULT_GRIDSTYLES = "SiteDefaultGridStyles.standard";

  protected static final String GUEST_SITE_PAGECONTENT_GRIDSTYLES = "SitePageContentGridStyles.guest";

  protected static final String STANDARD_SITE_PAGECONTENT_GRIDSTYLES = "SitePageContentGridStyles.standard";

  protected static final String GUEST_SITE_MENUITEM_GRIDSTYLES = "SiteMenuItemGridStyles.guest";

  protected static final String STANDARD_SITE_MENUITEM_GRIDSTYLES = "SiteMenuItemGridStyles.standard";

  /**
   * This group has no guest variant, so setSitePageGridStyle and getSitePageGridStyle take no
   * forGuestUsers flag.
   */
  protected static final String STANDARD_SITE_PAGE_GRIDSTYLES = "SitePageGridStyles.standard";

  // Each row: the group's friendly ID followed by its key types.
  protected String[][] associationGroupSchema = {
    { "SystemDefaultTheme.guest", "com.ixrotia.template.Theme" },
    { "SystemDefaultTheme.standard", "com.ixrotia.template.Theme" },

    { "SystemPageContentThemes.guest", "com.ixrotia.template.Theme", "com.ixrotia.template.Template" },
    { "SystemPageContentThemes.standard", "com.ixrotia.template.Theme", "com.ixrotia.template.Template" },

    { "SystemPageContentStyles.guest", "com.ixrotia.template.Style.PageContent", "com.ixrotia.template.Template" },
    { "SystemPageContentStyles.standard", "com.ixrotia.template.Style.PageContent", "com.ixrotia.template.Template" },

    { "SystemConsoleTheme.standard", "com.ixrotia.template.Theme" },

    { "SiteConsoleThemes.standard", "com.ixrotia.template.Theme", "com.ixrotia.site.Site" },

    { "SiteDefaultThemes.guest", "com.ixrotia.template.Theme", "com.ixrotia.site.Site" },
    { "SiteDefaultThemes.standard", "com.ixrotia.template.Theme", "com.ixrotia.site.Site" },

    { "SitePageContentThemes.guest", "com.ixrotia.template.Theme", "com.ixrotia.site.Site", "com.ixrotia.template.Template" },
    { "SitePageContentThemes.standard", "com.ixrotia.template.Theme", "com.ixrotia.site.Site", "com.ixrotia.template.Template" },

    { "SitePageContentStyles.guest", "com.ixrotia.template.Style.PageContent", "com.ixrotia.site.Site", "com.ixrotia.template.Template" },
    { "SitePageContentStyles.standard", "com.ixrotia.template.Style.PageContent", "com.ixrotia.site.Site", "com.ixrotia.template.Template" },

    { "SiteMenuItemThemes.guest", "com.ixrotia.template.Theme", "com.ixrotia.site.Site", "com.ixrotia.navigation.MenuItem" },
    { "SiteMenuItemThemes.standard", "com.ixrotia.template.Theme", "com.ixrotia.site.Site", "com.ixrotia.navigation.MenuItem" },

    { "SitePanelChromeStyles.guest", "com.ixrotia.template.Style.Chrome", "com.ixrotia.site.Site", "com.ixrotia.page.Cell" },
    { "SitePanelChromeStyles.standard", "com.ixrotia.template.Style.Chrome", "com.ixrotia.site.Site", "com.ixrotia.page.Cell" },

    { "SystemDefaultGridStyle.guest", "com.ixrotia.template.Style.Grid" },
    { "SystemDefaultGridStyle.standard", "com.ixrotia.template.Style.Grid" },

    { "SystemPageContentGridStyles.guest", "com.ixrotia.template.Style.Grid", "com.ixrotia.template.Template" },
    { "SystemPageContentGridStyles.standard", "com.ixrotia.template.Style.Grid", "com.ixrotia.template.Template" },

    { "SiteDefaultGridStyles.guest", "com.ixrotia.template.Style.Grid", "com.ixrotia.site.Site" },
    { "SiteDefaultGridStyles.standard", "com.ixrotia.template.Style.Grid", "com.ixrotia.site.Site" },

    { "SitePageContentGridStyles.guest", "com.ixrotia.template.Style.Grid", "com.ixrotia.site.Site", "com.ixrotia.template.Template" },
    { "SitePageContentGridStyles.standard", "com.ixrotia.template.Style.Grid", "com.ixrotia.site.Site", "com.ixrotia.template.Template" },

    { "SiteMenuItemGridStyles.guest", "com.ixrotia.template.Style.Grid", "com.ixrotia.site.Site", "com.ixrotia.navigation.MenuItem" },
    { "SiteMenuItemGridStyles.standard", "com.ixrotia.template.Style.Grid", "com.ixrotia.site.Site", "com.ixrotia.navigation.MenuItem" },
    
    { "TeamSpaceSystemDefaultTheme.standard", "com.ixrotia.template.Theme" }, 
    { "TeamSpaceSystemDefaultGridStyle.standard", "com.ixrotia.template.Style.Grid" },
    
    { "SitePageGridStyles.standard", "com.ixrotia.template.Style.Grid", "com.ixrotia.site.Site", "com.ixrotia.page.Page" },
  };

  /**
   * Caches this class's Class object. It has no initializer, so static initialization does not
   * overwrite the value set while LOG is initialized. It is set before getInstance can run and
   * then serves as that method's lock.
   */
  static Class brandingManagerClass;

  /**
   * Double-checked lazy singleton: the instance is created at most once, and the lock is taken
   * only while it is still null.
   */
  public static BrandingManager getInstance()
  {
    // Fast path without locking, taken on every call after the first construction.
    if (manager == null)
      synchronized (brandingManagerClass == null ? brandingManagerClass = classForName("com.ixrotia.template.BrandingManager") : brandingManagerClass)
      {
        // Checked again under the lock because another thread may have built the instance between
        // the first check and acquiring the lock.
        if (manager == null)
          manager = new BrandingManager();
      }

    return manager;
  }

  /**
   * Protected so that other classes in the package, or subclasses, can construct it. Building the
   * instance talks to AssociationGroupManager, so the first getInstance call does that work.
   */
  protected BrandingManager()
  {
    initializeAssociationGroups();
  }

  /**
   * For every schema row, finds the group by friendly ID or creates it with the row's key types,
   * then records it in allAssociationGroups. A row whose group cannot be obtained is logged and
   * skipped instead of stopping the loop, so later rows still load.
   */
  protected void initializeAssociationGroups()
  {
    AssociationGroupManager agm = AssociationGroupManager.getInstance();

    for (int i = 0; i < this.associationGroupSchema.length; ++i)
    {
      String uniqueID = this.associationGroupSchema[i][0];

      // An existing group is reused as it is; its key types are not compared with the schema row.
      AssociationGroup associationGroup = agm.getAssociationGroupByFriendlyID(uniqueID);

      if (associationGroup == null)
      {
        AssociationGroupQuery agq = new AssociationGroupQuery();

        try
        {
          agq.setFriendlyID(uniqueID);

          // Starts at index 1 because index 0 holds the friendly ID. For the row
          // {"SiteDefaultThemes.guest", Theme, Site}, setKeyType is called first with the Theme
          // type and then with the Site type.
          for (int j = 1; j < this.associationGroupSchema[i].length; ++j)
            agq.setKeyType(this.associationGroupSchema[i][j]);

          associationGroup = agm.createAssociationGroup(agq);
        }
        catch (AssociationException ae)
        {
          // The exception is only logged, so associationGroup stays null and the lookup that
          // follows gets one more chance to find the group.
          LOG.error("BrandingManager.initializeAssociationGroups() failed to create group: [" + uniqueID + "].", ae);
        }

        // This runs when creation threw or returned null. If a group with this friendly ID exists
        // by then, it is picked up here.
        if (associationGroup == null)
        {
          associationGroup = agm.getAssociationGroupByFriendlyID(uniqueID);
        }

      }

      // Only non-null groups go into the map. A group that stays missing is noted at info level,
      // and later set or get calls for it fail inside genericSet or genericGet.
      if (associationGroup != null)
        this.allAssociationGroups.put(uniqueID, associationGroup);
      else
        LOG.info("BrandingManager.initializeAssociationGroups() could  not initialize: [" + uniqueID + "].");

    }

  }

  // A null value removes an existing association.
  protected void genericSet(String friendlyID, AssociationQuery query, String keyType, String value)
    throws AssociationException
  {
    // A friendly ID missing from the map gives a null group, and the next call then throws a
    // NullPointerException. Every public caller catches that as Exception and logs it.
    AssociationGroup group = (AssociationGroup)this.allAssociationGroups.get(friendlyID);

    // At this point the query holds only the scope keys set by the caller, so it matches the one
    // association for that scope, if there is one.
    Association association = group.getAssociationByQuery(query);

    // Four cases. A null value with an existing association deletes it. A null value with none
    // does nothing. A value with no association creates one. A value with an existing association
    // overwrites it. Example: calling setSiteDefaultTheme(null, site, false) twice deletes on the
    // first call and does nothing on the second.
    if ((value == null) && (association != null))
      group.deleteAssociation(association);
    else if (value != null)
      if (association == null)
      {
        // The caller's query is changed here. The value column is added beside its scope keys, and
        // the same object is then used as the content of the new association.
        query.setValue(keyType, value);
        group.createAssociation(query);
      }
      else
      {
        // Updates the existing association in place and persists it with save(), so no duplicate
        // association is created for the same scope.
        association.setValue(keyType, value);
        association.save();
      }
  }

  /**
   * Returns the keyType value of the association matching the query's scope keys, or null when
   * there is none. A friendly ID missing from allAssociationGroups makes this throw, as in
   * genericSet.
   */
  protected String genericGet(String friendlyID, AssociationQuery query, String keyType)
    throws AssociationException
  {
    AssociationGroup group = (AssociationGroup)this.allAssociationGroups.get(friendlyID);

    Association association = group.getAssociationByQuery(query);

    return (association != null) ? association.getValue(keyType) : null;
  }

  /**
   * The console theme group has only the Theme key, so an empty query matches its single
   * association. A null theme clears it, and there is no guest variant.
   */
  public void setSystemConsoleTheme(Theme theme)
  {
    try
    {
      genericSet("SystemConsoleTheme.standard", new AssociationQuery(), "com.ixrotia.template.Theme", 
    		  (theme != null) ? theme.getUID() : null);
    } catch (Exception e) {
      LOG.error("BrandingManager.setSystemConsoleTheme() failed", e);
    }
  }

  /**
   * Errors are logged and returnID stays null; whatever getThemeByUID returns for that ID is what
   * the caller gets.
   */
  public Theme getSystemConsoleTheme()
  {
    String returnID = null;

    try
    {
      returnID = genericGet("SystemConsoleTheme.standard", new AssociationQuery(), "com.ixrotia.template.Theme");
    }
    catch (Exception e)
    {
      LOG.error("BrandingManager.getSystemConsoleTheme() failed", e);
    }

    // This is reached both when nothing is stored and after a failed lookup; in both cases
    // returnID is null.
    return this.themeManager.getThemeByUID(returnID);
  }

  /**
   * forGuestUsers selects between the guest and standard groups, which are stored independently. A
   * null theme removes the current default.
   */
  public void setSystemDefaultTheme(Theme theme, boolean forGuestUsers)
  {
    try
    {
      genericSet((forGuestUsers) ? "SystemDefaultTheme.guest" : "SystemDefaultTheme.standard", new AssociationQuery(), "com.ixrotia.template.Theme", (theme != null) ? theme.getUID() : null);
    } catch (Exception e) {
      LOG.error("BrandingManager.setSystemDefaultTheme() failed", e);
    }
  }

  /**
   * Reads from the same group that setSystemDefaultTheme wrote for the same forGuestUsers value.
   */
  public Theme getSystemDefaultTheme(boolean forGuestUsers)
  {
    String returnID = null;

    try
    {
      returnID = genericGet((forGuestUsers) ? "SystemDefaultTheme.guest" : "SystemDefaultTheme.standard", new AssociationQuery(), "com.ixrotia.template.Theme");
    }
    catch (Exception e)
    {
      LOG.error("BrandingManager.getSystemDefaultTheme() failed", e);
    }

    return this.themeManager.getThemeByUID(returnID);
  }

  /**
   * Keyed by template UID. A null template makes template.getUID() throw; the catch logs it and
   * nothing is stored.
   */
  public void setSystemPageContentTheme(Theme theme, Template template, boolean forGuestUsers)
  {
    try
    {
      AssociationQuery query = new AssociationQuery();

      query.setValue("com.ixrotia.template.Template", template.getUID());

      genericSet((forGuestUsers) ? "SystemPageContentThemes.guest" : "SystemPageContentThemes.standard", query, "com.ixrotia.template.Theme", (theme != null) ? theme.getUID() : null);
    }
    catch (Exception e)
    {
      LOG.error("BrandingManager.setSystemPageContentTheme() failed", e);
    }
  }

  /**
   * Unlike the setter, this checks for a null template first and then skips the lookup, so
   * getThemeByUID receives null.
   */
  public Theme getSystemPageContentTheme(Template template, boolean forGuestUsers)
  {
    String returnID = null;

    if (template != null)
      try
      {
        AssociationQuery query = new AssociationQuery();

        query.setValue("com.ixrotia.template.Template", template.getUID());

        returnID = genericGet((forGuestUsers) ? "SystemPageContentThemes.guest" : "SystemPageContentThemes.standard", query, "com.ixrotia.template.Theme");
      }
      catch (Exception e)
      {
        LOG.error("BrandingManager.getSystemPageContentTheme() failed", e);
      }

    return this.themeManager.getThemeByUID(returnID);
  }

  public void setSystemPageContentStyle(Style style, Template template, boolean forGuestUsers)
  {
    try
    {
      AssociationQuery query = new AssociationQuery();

      query.setValue("com.ixrotia.template.Template", template.getUID());

      genericSet((forGuestUsers) ? "SystemPageContentStyles.guest" : "SystemPageContentStyles.standard", query, "com.ixrotia.template.Style.PageContent", (style != null) ? style.getUID() : null);
    }
    catch (Exception e)
    {
      LOG.error("BrandingManager.setSystemPageContentStyle() failed", e);
    }
  }

  /**
   * Returns null for a null template. Otherwise the stored style ID is resolved against the
   * template passed in, not against a default template.
   */
  public Style getSystemPageContentStyle(Template template, boolean forGuestUsers)
  {
    String returnID = null;
    Style returnStyle = null;

    if (template != null)
    {
      try
      {
        AssociationQuery query = new AssociationQuery();

        query.setValue("com.ixrotia.template.Template", template.getUID());

        returnID = genericGet((forGuestUsers) ? "SystemPageContentStyles.guest" : "SystemPageContentStyles.standard", query, "com.ixrotia.template.Style.PageContent");
      }
      catch (Exception e)
      {
        LOG.error("BrandingManager.getSystemPageContentStyle() failed", e);
      }

      // This runs even when the lookup failed or found nothing, so getStyleByID is then called
      // with a null ID.
      returnStyle = template.getStyleByID(returnID);
    }

    return returnStyle;
  }

  /**
   * Keyed by site UID, standard group only. A null site throws inside the try and is logged, so
   * nothing is stored.
   */
  public void setSiteConsoleTheme(Theme theme, Site site)
  {
    try
    {
      AssociationQuery query = new AssociationQuery();

      query.setValue("com.ixrotia.site.Site", site.getUID());

      genericSet("SiteConsoleThemes.standard", query, "com.ixrotia.template.Theme",
    		  (theme != null) ? theme.getUID() : null);
    } catch (Exception e) {
      LOG.error("BrandingManager.setSiteConsoleTheme() failed", e);
    }
  }

  /**
   * A null site skips the lookup, so getThemeByUID receives null.
   */
  public Theme getSiteConsoleTheme(Site site)
  {
    String returnID = null;

    if (site != null)
    {
      try
      {
        AssociationQuery query = new AssociationQuery();

        query.setValue("com.ixrotia.site.Site", site.getUID());

        returnID = genericGet("SiteConsoleThemes.standard", query, "com.ixrotia.template.Theme");
      }
      catch (Exception e)
      {
        LOG.error("BrandingManager.getSiteConsoleTheme() failed", e);
      }

    }

    return this.themeManager.getThemeByUID(returnID);
  }

  /**
   * One association per site in each of the guest and standard groups. A null site is logged and
   * nothing is stored.
   */
  public void setSiteDefaultTheme(Theme theme, Site site, boolean forGuestUsers)
  {
    try
    {
      AssociationQuery query = new AssociationQuery();

      query.setValue("com.ixrotia.site.Site", site.getUID());

      genericSet((forGuestUsers) ? "SiteDefaultThemes.guest" : "SiteDefaultThemes.standard", query, "com.ixrotia.template.Theme", (theme != null) ? theme.getUID() : null);
    }
    catch (Exception e)
    {
      LOG.error("BrandingManager.setSiteDefaultTheme() failed", e);
    }
  }

  /**
   * Mirrors setSiteDefaultTheme: same group choice and the same Site key.
   */
  public Theme getSiteDefaultTheme(Site site, boolean forGuestUsers)
  {
    String returnID = null;

    if (site != null)
    {
      try
      {
        AssociationQuery query = new AssociationQuery();

        query.setValue("com.ixrotia.site.Site", site.getUID());

        returnID = genericGet((forGuestUsers) ? "SiteDefaultThemes.guest" : "SiteDefaultThemes.standard", query, "com.ixrotia.template.Theme");
      }
      catch (Exception e)
      {
        LOG.error("BrandingManager.getSiteDefaultTheme() failed", e);
      }

    }

    return this.themeManager.getThemeByUID(returnID);
  }

  /**
   * Both the site UID and the template UID go into the query, so each site and template pair holds
   * its own theme. A null site or template throws inside the try and is logged.
   */
  public void setSitePageContentTheme(Theme theme, Site site, Template template, boolean forGuestUsers)
  {
    try
    {
      AssociationQuery query = new AssociationQuery();

      query.setValue("com.ixrotia.site.Site", site.getUID());
      query.setValue("com.ixrotia.template.Template", template.getUID());

      genericSet((forGuestUsers) ? "SitePageContentThemes.guest" : "SitePageContentThemes.standard", query, "com.ixrotia.template.Theme", (theme != null) ? theme.getUID() : null);
    }
    catch (Exception e)
    {
      LOG.error("BrandingManager.setSitePageContentTheme() failed", e);
    }
  }

  /**
   * Both keys must be non-null. If either is null, the lookup is skipped and a null UID is
   * resolved.
   */
  public Theme getSitePageContentTheme(Site site, Template template, boolean forGuestUsers)
  {
    String returnID = null;

    if ((site != null) && (template != null))
    {
      try
      {
        AssociationQuery query = new AssociationQuery();

        query.setValue("com.ixrotia.site.Site", site.getUID());
        query.setValue("com.ixrotia.template.Template", template.getUID());

        returnID = genericGet((forGuestUsers) ? "SitePageContentThemes.guest" : "SitePageContentThemes.standard", query, "com.ixrotia.template.Theme");
      }
      catch (Exception e)
      {
        LOG.error("BrandingManager.getSitePageContentTheme() failed", e);
      }

    }

    return this.themeManager.getThemeByUID(returnID);
  }

  /**
   * Stores a page-content style ID for a site and template pair. Nothing checks that the style
   * belongs to that template.
   */
  public void setSitePageContentStyle(Style style, Site site, Template template, boolean forGuestUsers)
  {
    try
    {
      AssociationQuery query = new AssociationQuery();

      query.setValue("com.ixrotia.site.Site", site.getUID());
      query.setValue("com.ixrotia.template.Template", template.getUID());

      genericSet((forGuestUsers) ? "SitePageContentStyles.guest" : "SitePageContentStyles.standard", query, "com.ixrotia.template.Style.PageContent", (style != null) ? style.getUID() : null);
    }
    catch (Exception e)
    {
      LOG.error("BrandingManager.setSitePageContentStyle() failed", e);
    }
  }

  /**
   * The stored ID is resolved through the given template's getStyleByID, which is also called when
   * no ID was found.
   */
  public Style getSitePageContentStyle(Site site, Template template, boolean forGuestUsers)
  {
    String returnID = null;
    Style returnStyle = null;

    if ((site != null) && (template != null))
    {
      try
      {
        AssociationQuery query = new AssociationQuery();

        query.setValue("com.ixrotia.site.Site", site.getUID());
        query.setValue("com.ixrotia.template.Template", template.getUID());

        returnID = genericGet((forGuestUsers) ? "SitePageContentStyles.guest" : "SitePageContentStyles.standard", query, "com.ixrotia.template.Style.PageContent");
      }
      catch (Exception e)
      {
        LOG.error("BrandingManager.getSitePageContentStyle() failed", e);
      }

      returnStyle = template.getStyleByID(returnID);
    }

    return returnStyle;
  }

  /**
   * Keyed by site UID and menu item UID, so the same menu item can carry different themes on
   * different sites.
   */
  public void setSiteMenuItemTheme(Theme theme, Site site, MenuItem menuItem, boolean forGuestUsers)
  {
    try
    {
      AssociationQuery query = new AssociationQuery();

      query.setValue("com.ixrotia.site.Site", site.getUID());
      query.setValue("com.ixrotia.navigation.MenuItem", menuItem.getUID());

      genericSet((forGuestUsers) ? "SiteMenuItemThemes.guest" : "SiteMenuItemThemes.standard", query, "com.ixrotia.template.Theme", (theme != null) ? theme.getUID() : null);
    }
    catch (Exception e)
    {
      LOG.error("BrandingManager.setSiteMenuItemTheme() failed", e);
    }
  }

  /**
   * Requires both site and menuItem. Otherwise it resolves a null UID without querying.
   */
  public Theme getSiteMenuItemTheme(Site site, MenuItem menuItem, boolean forGuestUsers)
  {
    String returnID = null;

    if ((site != null) && (menuItem != null))
    {
      try
      {
        AssociationQuery query = new AssociationQuery();

        query.setValue("com.ixrotia.site.Site", site.getUID());
        query.setValue("com.ixrotia.navigation.MenuItem", menuItem.getUID());

        returnID = genericGet((forGuestUsers) ? "SiteMenuItemThemes.guest" : "SiteMenuItemThemes.standard", query, "com.ixrotia.template.Theme");
      }
      catch (Exception e)
      {
        LOG.error("BrandingManager.getSiteMenuItemTheme() failed", e);
      }

    }

    return this.themeManager.getThemeByUID(returnID);
  }

  /**
   * Convenience overload: unwraps the site UID, or logs at info level and stores nothing when site
   * is null.
   */
  public void setSitePanelChromeStyle(Style style, Site site, String cellID, boolean forGuestUsers)
  {
    if (site != null)
      setSitePanelChromeStyle(style, site.getUID(), cellID, forGuestUsers);
    else
      LOG.info("BrandingManager.setSitePanelChromeStyle() failed");
  }

  /**
   * Keyed by a raw site UID and cell ID string; neither is checked for null here.
   */
  public void setSitePanelChromeStyle(Style style, String siteUID, String cellID, boolean forGuestUsers)
  {
    try
    {
      // Only styles that belong to the default chrome template are stored; null is also allowed
      // and clears the entry. A style from any other template is ignored without a log entry.
      if ((style == null) || (style.getTemplateUID().equals(TemplateUtils.getDefaultChromeTemplate().getUID())))
      {
        AssociationQuery query = new AssociationQuery();

        query.setValue("com.ixrotia.site.Site", siteUID);
        query.setValue("com.ixrotia.page.Cell", cellID);

        genericSet((forGuestUsers) ? "SitePanelChromeStyles.guest" : "SitePanelChromeStyles.standard", query, "com.ixrotia.template.Style.Chrome", (style != null) ? style.getUID() : null);
      }
    }
    catch (Exception e)
    {
      LOG.error("BrandingManager.setSitePanelChromeStyle() failed", e);
    }
  }

  /**
   * A null site returns null directly instead of querying with a null UID.
   */
  public Style getSitePanelChromeStyle(Site site, String cellID, boolean forGuestUsers)
  {
    return ((site != null) ? getSitePanelChromeStyle(site.getUID(), cellID, forGuestUsers) : null);
  }

  /**
   * Reads the chrome style ID for the site and cell, then resolves it against the default chrome
   * template, the same template the setter requires.
   */
  public Style getSitePanelChromeStyle(String siteUID, String cellID, boolean forGuestUsers)
  {
    String returnID = null;
    Template chromeTemplate = null;

    try
    {
      AssociationQuery query = new AssociationQuery();

      query.setValue("com.ixrotia.site.Site", siteUID);
      query.setValue("com.ixrotia.page.Cell", cellID);

      returnID = genericGet((forGuestUsers) ? "SitePanelChromeStyles.guest" : "SitePanelChromeStyles.standard", query, "com.ixrotia.template.Style.Chrome");

      // Fetched only after genericGet succeeds. If the lookup throws, chromeTemplate stays null
      // and the method returns null instead of resolving an ID.
      chromeTemplate = TemplateUtils.getDefaultChromeTemplate();
    }
    catch (Exception e)
    {
      LOG.error("BrandingManager.getSitePanelChromeStyle() failed", e);
    }

    // When the lookup succeeded but nothing was stored, getStyleByID is called with a null ID.
    return ((chromeTemplate != null) ? chromeTemplate.getStyleByID(returnID) : null);
  }

  /**
   * Only a null style or one from the default grid template is stored; any other style is skipped
   * without a log entry. The query is empty because this group has only the Grid key.
   */
  public void setSystemDefaultGridStyle(Style style, boolean forGuestUsers)
  {
    try
    {
      if ((style == null) || (style.getTemplateUID().equals(TemplateUtils.getDefaultGridTemplate().getUID())))
        genericSet((forGuestUsers) ? "SystemDefaultGridStyle.guest" : "SystemDefaultGridStyle.standard", new AssociationQuery(), "com.ixrotia.template.Style.Grid", (style != null) ? style.getUID() : null);
    }
    catch (Exception e)
    {
      LOG.error("BrandingManager.setSystemDefaultGridStyle() failed", e);
    }
  }

  /**
   * The ID is resolved against the default grid template, which matches the setter's rule that
   * stored grid styles come from that template.
   */
  public Style getSystemDefaultGridStyle(boolean forGuestUsers)
  {
    String returnID = null;
    Template gridTemplate = null;

    try
    {
      returnID = genericGet((forGuestUsers) ? "SystemDefaultGridStyle.guest" : "SystemDefaultGridStyle.standard", new AssociationQuery(), "com.ixrotia.template.Style.Grid");

      gridTemplate = TemplateUtils.getDefaultGridTemplate();
    }
    catch (Exception e)
    {
      LOG.error("BrandingManager.getSystemDefaultGridStyle() failed", e);
    }

    // Null when the lookup threw, because gridTemplate is assigned only after genericGet returns.
    return ((gridTemplate != null) ? gridTemplate.getStyleByID(returnID) : null);
  }

  /**
   * Same default-grid-template rule as the other grid setters, keyed by template UID. A null
   * template is logged through the catch.
   */
  public void setSystemPageContentGridStyle(Style style, Template template, boolean forGuestUsers)
  {
    try
    {
      if ((style == null) || (style.getTemplateUID().equals(TemplateUtils.getDefaultGridTemplate().getUID())))
      {
        AssociationQuery query = new AssociationQuery();

        query.setValue("com.ixrotia.template.Template", template.getUID());

        genericSet((forGuestUsers) ? "SystemPageContentGridStyles.guest" : "SystemPageContentGridStyles.standard", query, "com.ixrotia.template.Style.Grid", (style != null) ? style.getUID() : null);
      }
    }
    catch (Exception e)
    {
      LOG.error("BrandingManager.setSystemPageContentGridStyle() failed", e);
    }
  }

  /**
   * The if has no braces, so the whole try/catch is its body. With a null template, gridTemplate
   * stays null and the method returns null.
   */
  public Style getSystemPageContentGridStyle(Template template, boolean forGuestUsers)
  {
    String returnID = null;
    Template gridTemplate = null;

    if (template != null)
      try
      {
        AssociationQuery query = new AssociationQuery();

        query.setValue("com.ixrotia.template.Template", template.getUID());

        returnID = genericGet((forGuestUsers) ? "SystemPageContentGridStyles.guest" : "SystemPageContentGridStyles.standard", query, "com.ixrotia.template.Style.Grid");

        gridTemplate = TemplateUtils.getDefaultGridTemplate();
      }
      catch (Exception e)
      {
        LOG.error("BrandingManager.getSystemPageContentGridStyle() failed", e);
      }

    return ((gridTemplate != null) ? gridTemplate.getStyleByID(returnID) : null);
  }

  /**
   * Keyed by site UID. A style from a non-default grid template is dropped without a log entry.
   */
  public void setSiteDefaultGridStyle(Style style, Site site, boolean forGuestUsers)
  {
    try
    {
      if ((style == null) || (style.getTemplateUID().equals(TemplateUtils.getDefaultGridTemplate().getUID())))
      {
        AssociationQuery query = new AssociationQuery();

        query.setValue("com.ixrotia.site.Site", site.getUID());

        genericSet((forGuestUsers) ? "SiteDefaultGridStyles.guest" : "SiteDefaultGridStyles.standard", query, "com.ixrotia.template.Style.Grid", (style != null) ? style.getUID() : null);
      }
    }
    catch (Exception e)
    {
      LOG.error("BrandingManager.setSiteDefaultGridStyle() failed", e);
    }
  }

  /**
   * Returns null for a null site or a failed lookup; otherwise it resolves the stored ID through
   * the default grid template.
   */
  public Style getSiteDefaultGridStyle(Site site, boolean forGuestUsers)
  {
    String returnID = null;
    Template gridTemplate = null;

    if (site != null)
    {
      try
      {
        AssociationQuery query = new AssociationQuery();

        query.setValue("com.ixrotia.site.Site", site.getUID());

        returnID = genericGet((forGuestUsers) ? "SiteDefaultGridStyles.guest" : "SiteDefaultGridStyles.standard", query, "com.ixrotia.template.Style.Grid");

        gridTemplate = TemplateUtils.getDefaultGridTemplate();
      }
      catch (Exception e)
      {
        LOG.error("BrandingManager.getSiteDefaultGridStyle() failed", e);
      }

    }
    return ((gridTemplate != null) ? gridTemplate.getStyleByID(returnID) : null);
  }

  /**
   * Keyed by site and template UIDs. Both are dereferenced only after the style check passes, so a
   * rejected style returns before a null key can throw.
   */
  public void setSitePageContentGridStyle(Style style, Site site, Template template, boolean forGuestUsers)
  {
    try
    {
      if ((style == null) || (style.getTemplateUID().equals(TemplateUtils.getDefaultGridTemplate().getUID())))
      {
        AssociationQuery query = new AssociationQuery();

        query.setValue("com.ixrotia.site.Site", site.getUID());
        query.setValue("com.ixrotia.template.Template", template.getUID());

        genericSet((forGuestUsers) ? "SitePageContentGridStyles.guest" : "SitePageContentGridStyles.standard", query, "com.ixrotia.template.Style.Grid", (style != null) ? style.getUID() : null);
      }
    }
    catch (Exception e)
    {
      LOG.error("BrandingManager.setSitePageContentGridStyle() failed", e);
    }
  }

  /**
   * Requires both site and template; otherwise it returns null without a query.
   */
  public Style getSitePageContentGridStyle(Site site, Template template, boolean forGuestUsers)
  {
    String returnID = null;
    Template gridTemplate = null;

    if ((site != null) && (template != null))
    {
      try
      {
        AssociationQuery query = new AssociationQuery();

        query.setValue("com.ixrotia.site.Site", site.getUID());
        query.setValue("com.ixrotia.template.Template", template.getUID());

        returnID = genericGet((forGuestUsers) ? "SitePageContentGridStyles.guest" : "SitePageContentGridStyles.standard", query, "com.ixrotia.template.Style.Grid");

        gridTemplate = TemplateUtils.getDefaultGridTemplate();
      }
      catch (Exception e)
      {
        LOG.error("BrandingManager.getSitePageContentGridStyle() failed", e);
      }

    }

    return ((gridTemplate != null) ? gridTemplate.getStyleByID(returnID) : null);
  }

  /**
   * Keyed by site UID and menu item UID, with the same rule that the style comes from the default
   * grid template.
   */
  public void setSiteMenuItemGridStyle(Style style, Site site, MenuItem menuItem, boolean forGuestUsers)
  {
    try
    {
      if ((style == null) || (style.getTemplateUID().equals(TemplateUtils.getDefaultGridTemplate().getUID())))
      {
        AssociationQuery query = new AssociationQuery();

        query.setValue("com.ixrotia.site.Site", site.getUID());
        query.setValue("com.ixrotia.navigation.MenuItem", menuItem.getUID());

        genericSet((forGuestUsers) ? "SiteMenuItemGridStyles.guest" : "SiteMenuItemGridStyles.standard", query, "com.ixrotia.template.Style.Grid", (style != null) ? style.getUID() : null);
      }
    }
    catch (Exception e)
    {
      LOG.error("BrandingManager.setSiteMenuItemGridStyle() failed", e);
    }
  }

  /**
   * Returns null unless both keys are non-null and the lookup completes.
   */
  public Style getSiteMenuItemGridStyle(Site site, MenuItem menuItem, boolean forGuestUsers)
  {
    String returnID = null;
    Template gridTemplate = null;

    if ((site != null) && (menuItem != null))
    {
      try
      {
        AssociationQuery query = new AssociationQuery();

        query.setValue("com.ixrotia.site.Site", site.getUID());
        query.setValue("com.ixrotia.navigation.MenuItem", menuItem.getUID());

        returnID = genericGet((forGuestUsers) ? "SiteMenuItemGridStyles.guest" : "SiteMenuItemGridStyles.standard", query, "com.ixrotia.template.Style.Grid");

        gridTemplate = TemplateUtils.getDefaultGridTemplate();
      }
      catch (Exception e)
      {
        LOG.error("BrandingManager.getSiteMenuItemGridStyle() failed", e);
      }

    }

    return ((gridTemplate != null) ? gridTemplate.getStyleByID(returnID) : null);
  }

  /**
   * Same pattern as setSystemDefaultTheme, with the named constants instead of literals. There is
   * no guest variant.
   */
  public void setTeamSpaceSystemDefaultTheme(Theme theme)
  {
    try
    {
      genericSet(TEAMSPACE_SYSTEM_DEFAULT_THEME, new AssociationQuery(), KEY_THEME, (theme != null) ? theme.getUID() : null);
    } catch (Exception e) {
      LOG.error("BrandingManager.setTeamSpaceSystemDefaultTheme() failed", e);
    }
  }

  /**
   * Reads the single association of the team-space theme group with an empty query.
   */
  public Theme getTeamSpaceSystemDefaultTheme()
  {
    String returnID = null;

    try
    {
      returnID = genericGet(TEAMSPACE_SYSTEM_DEFAULT_THEME, new AssociationQuery(), KEY_THEME);
    }
    catch (Exception e)
    {
      LOG.error("BrandingManager.getTeamSpaceSystemDefaultTheme() failed", e);
    }

    return this.themeManager.getThemeByUID(returnID);
  }

  /**
   * Empty query, standard group only, and the style must come from the default grid template or be
   * null.
   */
  public void setTeamSpaceSystemDefaultGridStyle(Style style)
  {
    try
    {
      if ((style == null) || (style.getTemplateUID().equals(TemplateUtils.getDefaultGridTemplate().getUID())))
        genericSet(TEAMSPACE_SYSTEM_DEFAULT_GRIDSTYLE, new AssociationQuery(), KEY_GRID, (style != null) ? style.getUID() : null);
    }
    catch (Exception e)
    {
      LOG.error("BrandingManager.setTeamSpaceSystemDefaultGridStyle() failed", e);
    }
  }

  /**
   * Null if the lookup throws; otherwise the ID is resolved against the default grid template.
   */
  public Style getTeamSpaceSystemDefaultGridStyle()
  {
    String returnID = null;
    Template gridTemplate = null;

    try
    {
      returnID = genericGet(TEAMSPACE_SYSTEM_DEFAULT_GRIDSTYLE, new AssociationQuery(), KEY_GRID);

      gridTemplate = TemplateUtils.getDefaultGridTemplate();
    }
    catch (Exception e)
    {
      LOG.error("BrandingManager.getTeamSpaceSystemDefaultGridStyle() failed", e);
    }

    return ((gridTemplate != null) ? gridTemplate.getStyleByID(returnID) : null);
  }

  /**
   * Parameter order differs from the other setters: the value comes last. Only the standard group
   * is written.
   */
  public void setSitePageGridStyle(Site site, Page page, Style grid)
  {
    try
    {
      // Returns without a log entry when site or page is null, or when a non-null grid's template
      // friendly ID differs from the expected one. This test compares friendly IDs, whereas the
      // other grid setters compare template UIDs.
      if ((site == null) || (page == null) || 
          ((grid != null) && (!grid.getTemplateFriendlyID().equals("epi:template:default_grid_friendly_id")))) {
        return;
      }
      
      AssociationQuery query = new AssociationQuery();

      query.setValue(KEY_SITE, site.getUID());
      query.setValue(KEY_PAGE, page.getUID());

      // A null grid deletes the association for this site and page, the same as in the other
      // setters.
      genericSet(STANDARD_SITE_PAGE_GRIDSTYLES, query, KEY_GRID, (grid != null) ? grid.getUID() : null);
    }
    catch (Exception e)
    {
      LOG.error("BrandingManager.setSitePageGridStyle() failed", e);
    }
  }

  /**
   * Requires both site and page. The ID is resolved through the default grid template, and the
   * result is null when the lookup throws.
   */
  public Style getSitePageGridStyle(Site site, Page page)
  {
	String returnID = null;
	Template gridTemplate = null;
	
	if ((site != null) && (page != null)) {
	    try {
	    	AssociationQuery query = new AssociationQuery();
	    	
			query.setValue(KEY_SITE, site.getUID());
			query.setValue(KEY_PAGE, page.getUID());
			
			returnID = genericGet(STANDARD_SITE_PAGE_GRIDSTYLES, query, KEY_GRID);
			
			// Assigned only after genericGet returns, so a failed lookup leaves it null.
			gridTemplate = TemplateUtils.getDefaultGridTemplate();
		} catch (Exception e) {
			LOG.error("BrandingManager.getSitePageGridStyle() failed", e);
		}
	}
	
    return ((gridTemplate != null) ? gridTemplate.getStyleByID(returnID) : null);
  }

  /**
   * Returns a new CascadingPrecedenceBranding on every call with all five arguments; nothing is
   * cached here.
   */
  public Branding getBrandingByCascadingPrecedence(Site site, MenuItem menuItem, Template pageContentTemplate, Page page, User user)
  {
    return new CascadingPrecedenceBranding(site, menuItem, pageContentTemplate, page, user);
  }

  /**
   * Loads a class by name and turns the checked ClassNotFoundException into a
   * NoClassDefFoundError, so it can be used in field initializers and in getInstance's
   * synchronized expression.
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

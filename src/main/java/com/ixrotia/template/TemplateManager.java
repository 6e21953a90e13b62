/*
 * Keeps one process-wide template manager whose concrete class comes from the
 * "TemplateManager.type" system property and is created lazily under a lock. The constructor calls
 * the subclass's loadAllTemplates to fill two DipolarMap lookups, one keyed by template ID and one
 * by friendly ID, then sets up a deployment UID listener and registers with the UID registry.
 * Lookups read those maps directly, and updateFriendlyID rekeys the friendly-ID map after a
 * rename. The nested filter matches a search term case-insensitively against title or description.
 */
package com.ixrotia.template;

import com.ixrotia.common.internal.DipolarMap;
import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.SortSpecificationGenerator;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilterGenerator;
import com.ixrotia.common.listgenerator.implementations.sql.SQLSortSpecification;
import com.ixrotia.deployment.ComponentTypes;
import com.ixrotia.deployment.DeploymentUIDListener;
import com.ixrotia.uid.internal.DuplicationManager;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class TemplateManager implements DuplicationManager, ListGenerator, SearchFilterGenerator, SortSpecificationGenerator
{
  /**
   * The logger is keyed to this class and the "com.ixrotia.template" category, and is shared
   * with the nested search filter.
   */
  private static final LogWrapper LOG = new LogWrapper(TemplateManager.templateManagerClass == null ? (TemplateManager.templateManagerClass = classForName("com.ixrotia.template.TemplateManager")) : TemplateManager.templateManagerClass, "com.ixrotia.template");
  private static final String DEFAULT_MANAGER = "com.ixrotia.template.sqltemplatemanager.SQLTemplateManager";
  protected static final String TEMPLATE_CHANGED = "template_changed";
  private static TemplateManager manager;
  /**
   * Volatile so the unlocked first check in getInstance sees a manager only after it is fully
   * constructed; it is set true only when creation succeeds.
   */
  private static volatile boolean managerAvailable = false;
  /**
   * Static, so each manager constructed replaces the listener left by any earlier one.
   */
  static DeploymentUIDListener uidListener;
  public static final String TEMPLATETYPE_UI_ELEMENT = "templatetype_ui_element";
  public static final String TEMPLATETYPE_UI_GRID_ELEMENT = "templatetype_ui_grid_element";
  public static final String TEMPLATETYPE_STANDARD_JSP_INCLUDE = "templatetype_standard_jsp_include";
  public static final String TEMPLATETYPE_PAGE_CONTENT_INCLUDE = "templatetype_page_content_include";
  public static final String TEMPLATETYPE_SYSTEM_JSP_INCLUDE = "templatetype_system_jsp_include";
  public static final String TEMPLATETYPE_SYSTEM_GRID_ELEMENT = "templatetype_system_grid_element";
  public static final String TEMPLATETYPE_SYSTEM_MENU = "templatetype_system_menu";
  public static final int MAX_TITLE_LENGTH = 80;
  public static final int MAX_DESCRIPTION_LENGTH = 255;
  /**
   * Filled by loadAllTemplates alongside friendlyIDTemplates; getAllTemplates and getTemplateByID
   * read only this map.
   */
  protected Map idTemplates = new DipolarMap(new HashMap(), new HashMap());
  protected Map friendlyIDTemplates = new DipolarMap(new HashMap(), new HashMap());
  protected static final String[] SUPPORTED_UID_TYPES = { "Style Types", "Secondary Page Types" };
  /**
   * Cached lazily by classForName and used both as the getInstance lock and as the logger's class.
   */
  static Class templateManagerClass;

  protected TemplateManager()
  {
    // Runs before the subclass's own field initializers, so implementations cannot rely on them,
    // but this class's maps are already created.
    loadAllTemplates();
    Set uidTypes = new HashSet();
    uidTypes.addAll(ComponentTypes.ALL_TEMPLATES);
    uidTypes.addAll(ComponentTypes.ALL_STYLES);
    uidListener = new DeploymentUIDListener(uidTypes);
    UIDRegistry.getInstance().registerUIDManager(this);
  }

  public static TemplateManager getInstance()
  {
    if (!managerAvailable) {
      Class c = templateManagerClass == null ? (templateManagerClass = classForName("com.ixrotia.template.TemplateManager")) : templateManagerClass; 
     // The second check inside the lock stops two threads that both passed the first check from
     // each creating a manager.
     synchronized (c) {  if (!managerAvailable) {
        try {
          String name = System.getProperty("TemplateManager.type", "com.ixrotia.template.sqltemplatemanager.SQLTemplateManager");
          manager = (TemplateManager)Class.forName(name).newInstance();
          managerAvailable = true;
        } catch (Exception e) {
          // On failure managerAvailable stays false, so this call returns the current manager
          // (null if none was ever set) and the next call tries again.
          LOG.error("ERROR getting default template manager.", e);
        }
      }
     }
    }
    return manager;
  }

  protected abstract void loadAllTemplates();

  public Enumeration getAllTemplates()
  {
    return Collections.enumeration(this.idTemplates.values());
  }

  public abstract Enumeration getTemplatesByType(int from, int to, String type);

  public abstract Enumeration getTemplates(int from, int to);

  public Template getTemplate(String id)
  {
    LOG.warning("Deprecated and to be removed method is being used.");
    return getTemplateByID(id);
  }

  public Template getTemplateByID(String id)
  {
    return (Template)this.idTemplates.get(id);
  }

  public Template getTemplateByFriendlyID(String friendlyID) {
    return (Template)this.friendlyIDTemplates.get(friendlyID);
  }

  public void updateFriendlyID(Template template, String oldFriendlyID)
  {
    // A null template or a null or blank old friendly ID leaves the map untouched, as does an
    // unchanged friendly ID.
    if ((template != null) && (oldFriendlyID != null) && (!oldFriendlyID.trim().equals("")))
      if (!template.getFriendlyID().equals(oldFriendlyID)) {
        // For a rename from "home" to "landing", the "home" key is dropped and the template is
        // stored under "landing".
        this.friendlyIDTemplates.remove(oldFriendlyID);
        this.friendlyIDTemplates.put(template.getFriendlyID(), template);
      }
  }

  public SortSpecification getSortSpecification(String sortField, boolean isAscending)
  {
    return new SQLSortSpecification(sortField, isAscending, 1);
  }

  public SearchFilter getSearchFilter(String searchTerm, String searchProperty)
  {
    return new TemplateSearchFilter(searchTerm, searchProperty);
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Turns the checked exception into an error so the lookup can be used in a static
      // initializer without a try block.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public static class TemplateSearchFilter
    implements SearchFilter
  {
    String searchTerm;
    String searchProperty;

    public TemplateSearchFilter(String searchTerm, String searchProperty)
    {
      this.searchTerm = searchTerm;
      this.searchProperty = searchProperty;
    }

    public String getSearchTerm()
    {
      return this.searchTerm;
    }

    public String getSearchProperty()
    {
      return this.searchProperty;
    }

    public boolean accept(Object obj)
    {
      boolean accept = false;
      try {
        Template template = (Template)obj;
        // An empty term accepts every template.
        if (!StringUtils.isEmpty(this.searchTerm)) {
          String title = template.getTitle() != null ? template.getTitle().toLowerCase() : "";
          String description = template.getDescription() != null ? template.getDescription().toLowerCase() : "";
          String caseInsensitiveSearchTerm = this.searchTerm.toLowerCase();
          // For the term "Nav" and the title "Main navigation", both are lowercased and "nav" is
          // found at index 5, so the template is accepted.
          accept = (title.indexOf(caseInsensitiveSearchTerm) >= 0) || (description.indexOf(caseInsensitiveSearchTerm) >= 0);
        }
        else {
          accept = true;
        }
      } catch (ClassCastException e) {
        // Any object that is not a Template is logged and rejected, because accept is still false.
        TemplateManager.LOG.error("TemplateManager$TemplateSearchFilter.accept: Unable to cast Object, " + obj + ", to a Template instance.", e);
      }
      return accept;
    }
  }
}

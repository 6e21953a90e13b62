/*
 * Gathers menu items for a deployment export. exportObject records each top-level item once and
 * walks it through visitMenuItem, which exports its include-link style, settings and site
 * grid-style and theme branding through the master exporter, notes items that use images, and
 * recurses into child menus, recording them separately. After the export calls, getNode renders
 * the recorded top-level items as DOM under a "menu-list" element and getComponentArchiveCarrier
 * bundles archives for the image-using items. Both rely on the two sets filled during the walk.
 */
package com.ixrotia.navigation;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.ComponentArchiveCarrier;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.GenericComponentArchiveCarrier;
import com.ixrotia.deployment.XMLExporterBase;
import com.ixrotia.deployment.XMLMasterExporter;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.settings.Settings;
import com.ixrotia.site.Site;
import com.ixrotia.template.BrandingManager;
import com.ixrotia.template.BrandingValue;
import com.ixrotia.template.Style;
import com.ixrotia.template.Theme;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An XMLNavigationExporter is used to collect up information about exportable
 * navigational components
 */

public class XMLNavigationExporter extends XMLExporterBase {
   
    private final static LogWrapper LOG;
    static {
        LOG = new LogWrapper (XMLNavigationExporter.xmlNavigationExporterClass == null ?
                              XMLNavigationExporter.xmlNavigationExporterClass = classForName("com.ixrotia.navigation.XMLNavigationExporter") :
                              XMLNavigationExporter.xmlNavigationExporterClass, "com.ixrotia.navigation");
    }
    static Class xmlNavigationExporterClass;
    static Class menuClass;
    static final Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

  /** The child menus that have been exported */
  private HashSet childMenus;

  /** The menu items that refer to asset files */
  private HashSet menuItemsWithFileAssets;
  
  /**
   * Both sets start empty and are only filled by exportObject and the recursive walk it starts.
   */
  public XMLNavigationExporter(XMLMasterExporter masterExporter) {
    super(masterExporter);
    childMenus = new HashSet();
    menuItemsWithFileAssets = new HashSet();
  }

  public Collection getExportableClasses() {
     // Only the Menu class is advertised, resolved lazily and cached in menuClass.
     return Collections.singleton(menuClass==null?menuClass=classForName("com.ixrotia.navigation.Menu"):menuClass);
  }

  public void exportObject(Object object) {
    if (object instanceof MenuItem) {
      // This calls the overriding getExportedObjects, so any item already exported at top level or
      // already reached as a child is skipped and not walked twice.
      if (!getExportedObjects().contains(object) && !childMenus.contains(object)) {
        addExportedObject(object);
        visitMenuItem((MenuItem) object);
      }
    }
  }

  public ComponentArchiveCarrier getComponentArchiveCarrier() {
    GenericComponentArchiveCarrier carrier = new GenericComponentArchiveCarrier("navigation");
    
    // Each image-using item gets its own archive; a DeploymentException is logged for that item
    // only and the carrier is still returned with the rest.
    for (Iterator i = menuItemsWithFileAssets.iterator(); i.hasNext(); ) {
            UniquelyIdentifiable uniqueObj = (UniquelyIdentifiable)i.next();
            try {
                AbstractComponentArchive archive =
                    ComponentDeploymentManager.getInstance().getComponentArchive(uniqueObj);
                carrier.add(archive);
            } 
            catch (DeploymentException ex) {
                getLogger().logFailure(ex, uniqueObj.getUIDType(), uniqueObj.getUID(), new FormattableString(uniqueObj.getUID(), Locale.US), new FormattableString("cannot create template archive"));
            }
    }
    
   
    return carrier;
  }

  private void visitMenuItem(MenuItem menuItem) {
      try {
          //visit the style only if it is an include link
          if(menuItem.getLinkType().equals("linktype_include"))
          {
             Style style = (Style)UIDRegistry.getInstance().getObjectFromUID(menuItem.getLinkReference());
             getMasterExporter().exportObject(style);
          }
      } catch (UIDException ex) {
         getLogger().log(DeploymentLogger.WARNING, "MenuItems", menuItem.getTitle(), new FormattableString("Unable to resolve linkReference", Locale.US), new FormattableString("Unable to resolve uid " + menuItem.getLinkReference() + " for " + menuItem.getTitle(), Locale.US));
      }

      //visit the menuItem images
      if(menuItem.usesImages()) { 
       menuItemsWithFileAssets.add(menuItem);
      }
     
      visitSettings(menuItem);

      visitStyles(menuItem);

      visitThemes(menuItem);

      if (MenuUtils.isMenu(menuItem)) {

        // Check children
        Menu menu = (Menu) menuItem;
        // Each child is put in childMenus before being handed to the master exporter, so if it is
        // routed back to this exporter's exportObject it is skipped there; the walk into the child
        // happens through the direct visitMenuItem call instead.
        for (Enumeration menuItems = menu.getMenuItems(); menuItems.hasMoreElements();) {
          MenuItem childMenu = (MenuItem) menuItems.nextElement();
          childMenus.add(childMenu);
          getMasterExporter().exportObject(childMenu);
          visitMenuItem(childMenu);
        }
      }
  }

  private void visitSettings(MenuItem menuItem) {
    Settings uniqueSettings = menuItem.getSettings();
    if (uniqueSettings != null) {
      getMasterExporter().exportObject(uniqueSettings);
    }
  }

  private void visitStyles(MenuItem menuItem) {
      // Without a site UID there is no site to read branding from, so no style branding is
      // exported.
      if(getMasterExporter().getSiteUID() == null) {
          return;
      }
      try {          
          Site site = (Site) UIDRegistry.getInstance().getObjectFromUID(getMasterExporter().getSiteUID());
          BrandingManager bm = BrandingManager.getInstance();

          // The grid style is queried once with the flag true and once with false; each non-null
          // result is exported as a BrandingValue carrying the same flag.
          Style style = bm.getSiteMenuItemGridStyle(site, menuItem, true);
          BrandingValue branding;
          if (style != null) {
            branding = new BrandingValue("site-menuitem-grid-style", style, site, null, menuItem, null, true);
            getMasterExporter().exportObject(branding);
          }
          style = bm.getSiteMenuItemGridStyle(site, menuItem, false);
          if (style != null) {
            branding = new BrandingValue("site-menuitem-grid-style", style, site, null, menuItem, null, false);
            getMasterExporter().exportObject(branding);
          }
          
      } catch (UIDException ex) {
          // A site UID that cannot be resolved is logged as a warning and the item simply gets no
          // style branding.
          getLogger().log(DeploymentLogger.WARNING, "MenuItems", menuItem.getTitle(), new FormattableString(menuItem.getTitle(), Locale.US), 
              new FormattableString("Unable to resolve site with uid " + getMasterExporter().getSiteUID(), Locale.US));        
      }
  }

  private void visitThemes(MenuItem menuItem) {
      // Same guard as visitStyles: no site UID means no theme branding.
      if(getMasterExporter().getSiteUID() == null) {
          return;
      }
      try {          
          Site site = (Site) UIDRegistry.getInstance().getObjectFromUID(getMasterExporter().getSiteUID());
          BrandingManager bm = BrandingManager.getInstance();
                    
          // Mirrors visitStyles for themes: both flag values are queried and each non-null theme
          // is exported with its flag.
          Theme theme = bm.getSiteMenuItemTheme(site, menuItem, true);
          BrandingValue branding;
          if (theme != null) {
            branding = new BrandingValue("site-menuitem-theme", theme, site, null, menuItem, null, true);
            getMasterExporter().exportObject(branding);
          }
          theme = bm.getSiteMenuItemTheme(site, menuItem, false);
          if (theme != null) {
            branding = new BrandingValue("site-menuitem-theme", theme, site, null, menuItem, null, false);
            getMasterExporter().exportObject(branding);
          }
          
      } catch (UIDException ex) {
          getLogger().log(DeploymentLogger.WARNING, "MenuItems", menuItem.getTitle(), new FormattableString(menuItem.getTitle(), Locale.US), 
              new FormattableString("Unable to resolve site with uid " + getMasterExporter().getSiteUID(), Locale.US));        
      }

  }
  
   public Node getNode() {
     // Uses the master exporter's document and site UID so the fragment can be appended into the
     // same document.
     Element result = getMasterExporter().getDocument().createElement("menu-list");
     DOMGenerator generator = new DOMGenerator(getMasterExporter().getDocument(), getMasterExporter().getSiteUID(), getLogger());
    getLogger().log(DeploymentLogger.INFORMATION, "MenuItems", "menu-item", new FormattableString("menu-item", Locale.US), new FormattableString("Starting ...", Locale.US));
     // Only top-level items from the base class are passed to the generator; child menus are not
     // passed separately here.
     for (Iterator i = super.getExportedObjects().iterator(); i.hasNext();) {
       generator.visitMenuItem((MenuItem) i.next());
     }
     result.appendChild(generator.getDocumentFragment());
     return result;
   }

   public Collection getExportedObjects() {
       // Returns a new set joining top-level items and child menus, so callers changing it do not
       // alter this exporter's own sets.
       Collection result = new HashSet();
       result.addAll(super.getExportedObjects());
       result.addAll((Collection)childMenus.clone());
       return result;
   }
   
}

/*
 * Imports navigation menus and menu items from the "menu-list" element of a deployment XML
 * document. importObject walks the top-level menu and menu-item nodes. importMenu finds each menu
 * by uid, or creates it under its parent or at manager level, then applies settings and colour,
 * recurses into its child-list and orders the children with populateChildren before saving.
 * importMenuItem does the same for leaf items, which can only be created under a parent menu.
 * Results go to the base class's deployment logger and imported-objects collection.
 */
package com.ixrotia.navigation;

import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.ImportException;
import com.ixrotia.deployment.XMLImporterBase;
import com.ixrotia.deployment.XMLMasterImporter;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.settings.TransientSettings;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XMLImporter implementation used to import Vignette Portal navigation data (Menu objects)
 * from a valid Vignette Portal deployment XML document.
 */
public class XMLNavigationImporter extends XMLImporterBase {
	
  /**
   * Used only by mungeStringID; import progress and errors are reported through getLogger()
   * instead.
   */
  private final static LogWrapper LOG = new LogWrapper(XMLNavigationImporter.class, "com.ixrotia.navigation");

  /**
   * Creates the importer.
   * @param masterImporter the master importer.
   */
  public XMLNavigationImporter(XMLMasterImporter masterImporter) {
    super(masterImporter);
  }

  /* (non-Javadoc)
   * @see com.ixrotia.deployment.XMLImporter#getResponsibilities()
   */
  public Collection getResponsibilities() {
    // Declares the single element name this importer handles.
    return Collections.singleton("menu-list");
  }

  /* (non-Javadoc)
   * @see com.ixrotia.deployment.XMLImporter#getDependencies()
   */
  public Collection getDependencies() {
    // Names the sections this importer declares it depends on, pages and preferences, in addition
    // to the settings referenced by each node's settings-uid.
    List dependencies = new ArrayList();
    dependencies.add("page-list");
    dependencies.add("preferences");
    return dependencies;
  }

  /* (non-Javadoc)
   * @see com.ixrotia.deployment.XMLImporter#importObject(org.w3c.dom.Node)
   */
  public void importObject(Node menuList) throws ImportException {
    // Any node not named menu-list is ignored without logging.
    if ("menu-list".equals(menuList.getNodeName())) {
      getLogger().log(DeploymentLogger.INFORMATION, "Menus", "menu-list",
                       new FormattableString("menu-list", Locale.US), new FormattableString("Starting ...", Locale.US));
      NodeList nodeList = menuList.getChildNodes();
      for (int i = 0; i < nodeList.getLength(); i++) {
        try {
          // Other child node types, such as whitespace text, match neither test and are skipped.
          if("menu".equals(nodeList.item(i).getNodeName())){
            importMenu(nodeList.item(i));
          }
          if("menu-item".equals(nodeList.item(i).getNodeName())){
            importMenuItem(nodeList.item(i));
          }
        } catch (ImportException ex) {
          // Each top-level child fails on its own: the error is logged and the loop continues with
          // the next sibling.
          getLogger().log(DeploymentLogger.ERROR, ex, "Menus", "menu", new FormattableString("menu", Locale.US),
                          new FormattableString("failed importing menu", Locale.US));
        }
      }
    }
  }

  /**
   * Creates or updates one menu, then its whole child-list subtree; a later import of the same uid
   * updates the existing menu rather than creating another.
   */
  private void importMenu(Node menuNode) throws ImportException {
    String type = DOMUtils.getChildValue(menuNode, "type");
    String uid = DOMUtils.getChildValue(menuNode, "uid");
    String stringID = DOMUtils.getChildValue(menuNode, "string-id");
    String settingsUID = DOMUtils.getChildValue(menuNode, "settings-uid");
    String siteUID = DOMUtils.getChildValue(menuNode, "site-uid");
    String color = DOMUtils.getChildValue(menuNode, "color");
    Menu menu = null;
    Settings settings = null;
    try {
      // A missing or unreadable settings object aborts this menu before any lookup or creation
      // happens.
      settings = SettingsManager.getInstance().getSettings(settingsUID);
      try {
        menu = (Menu)MenuManager.getInstance().getObjectFromUID(uid);
      } catch ( ClassCastException cce ) {
        // An object that has this uid but is not a Menu is deleted, and a UIDException is thrown
        // so the creation path below rebuilds it under the same uid.
        MenuManager.getInstance().deleteObjectFromUID( uid );
        throw new UIDException();
      }
    } catch (SettingsException ex) {
      throw new ImportException(ex);
    } catch (UIDException ex) {
      try {
        String parentUID = null;
        Menu parent = null;
        // parent-uid is optional, but if present it must resolve to a Menu; a failed lookup ends
        // up as an ImportException.
        if(DOMUtils.getChildValue(menuNode, "parent-uid") != null) {
          parentUID = DOMUtils.getChildValue(menuNode, "parent-uid");
          parent = (Menu)UIDRegistry.getInstance().getObjectFromUID(parentUID);
        }
        if ("menuitem_type_menu".equals(type)) { 
          // If the parent menu was defined, use it. The actual root-level menu is created
          // in MenuManager.
          if (parent != null) {
            menu = parent.createMenu(uid,
                                     stringID, 
                                     settings.getSetting("menuitem_setting_title"),
                                     settings.getSetting("menuitem_setting_description"),
                                     settings.getSetting("menuitem_setting_link_type"),
                                     settings.getSetting("menuitem_setting_link_reference"));
          } else { // If no explicit parent exists, create in the manager, essentially at the "root" level.
            menu = MenuManager.getInstance().createMenu(uid,
                                     stringID, 
                                     settings.getSetting("menuitem_setting_title"),
                                     settings.getSetting("menuitem_setting_description"),
                                     settings.getSetting("menuitem_setting_link_type"),
                                     settings.getSetting("menuitem_setting_link_reference"),
                                     null );
          }
        } else if ("menuitem_type_shared_menu".equals(type)) { 
          // Shared menus are always created in the manager and then, if a parent is given,
          // attached to it rather than created inside it.
          menu = MenuManager.getInstance().createSharedMenu(uid, stringID, settings.getSetting("menuitem_setting_title"), 
                                                            settings.getSetting("menuitem_setting_description"), settings.getSetting("menuitem_setting_link_type"), 
                                                            settings.getSetting("menuitem_setting_link_reference"));
          if (parent != null) {
            parent.addSharedMenu((SharedMenu) menu);
          }
        } else {
          // Any other type value, including a missing type, stops this menu with the original
          // lookup exception as its cause.
          throw new ImportException(ex);
        }
        try {
          // The new menu is used even if registering its uid fails.
          UIDRegistry.getInstance().registerUID(menu);
        } catch (UIDException ex3) {
          // registration failures are ignored
        }
      } catch (MenuException ex2) {
        throw new ImportException(ex2);
      } catch (UIDException ex2) {
        throw new ImportException(ex2);
      }
      
    }
    // These setters run for both found and newly created menus, so a re-import overwrites type,
    // string ID, settings and colour.
    menu.setType(type);
    menu.setStringID(stringID);
    menu.setSettings(settings);
    // A missing or whitespace-only colour removes the colour for this site instead of storing a
    // blank one.
    if (StringUtils.isEmptyIgnoreWhitespace(color)) {
      menu.deleteColor(siteUID);
    } else {  
      menu.setColor(siteUID, color);
    }
    // <child-list>'s are optional
    NodeList menuList = menuNode.getChildNodes();
    // Children are imported recursively before this menu is saved; an ImportException from any
    // child propagates, so this menu is neither positioned nor saved and importObject logs the
    // whole top-level entry as failed.
    for (int i = 0; i < menuList.getLength(); i++) {
      if ("child-list".equals(menuList.item(i).getNodeName())) {
        NodeList childList = menuList.item(i).getChildNodes();
        for (int j = 0; j < childList.getLength(); j++) {
          if ("menu-item".equals(childList.item(j).getNodeName())){
            importMenuItem(childList.item(j));
          }
          if ("menu".equals(childList.item(j).getNodeName())){
            importMenu(childList.item(j));
          }
        }
      } 
    }
    // positions are set only after all children have been imported
    populateChildren(menuNode, menu);
    try {
      menu.save();
    } catch (MenuException ex) {
      throw new ImportException(ex);
    }
    // Falls back to the string ID when the menu has no title, so the success log always names
    // something.
    String title = (menu.getTitle() != null ? menu.getTitle() : menu.getStringID());
    getLogger().logSuccess("Menus", uid, new FormattableString(title, Locale.US));
    getImportedObjects().add(menu);
  }

  /**
   * Mirrors importMenu for leaf items, with no type handling and no child-list, but an item that
   * does not exist yet can only be created under a parent menu.
   */
  private void importMenuItem(Node menuItemNode) throws ImportException {
    String uid = DOMUtils.getChildValue(menuItemNode, "uid");
    String stringID = DOMUtils.getChildValue(menuItemNode, "string-id");
    String settingsUID = DOMUtils.getChildValue(menuItemNode, "settings-uid");
    String siteUID = DOMUtils.getChildValue(menuItemNode, "site-uid");
    String color = DOMUtils.getChildValue(menuItemNode, "color");
    MenuItem menuItem = null;
    Settings settings = null;
    try {
      settings = SettingsManager.getInstance().getSettings(settingsUID);
      menuItem = (MenuItem)UIDRegistry.getInstance().getObjectFromUID(uid);
      // Munge the string ID if it differs from the existing item's.
      String oldStringID = menuItem.getStringID();
      // For an existing item, the imported string ID is kept if it matches the stored one and is
      // made unique only when it differs.
      if ( !oldStringID.equals( stringID ) ) {
        stringID = mungeStringID( stringID );
      }
    } catch (SettingsException ex) {
      throw new ImportException(ex);
    } catch (UIDException ex) {
      try {
        if(DOMUtils.getChildValue(menuItemNode, "parent-uid") != null) {
          String parentUID = DOMUtils.getChildValue(menuItemNode, "parent-uid");
          Menu parent = (Menu)UIDRegistry.getInstance().getObjectFromUID(parentUID);
          // A newly created item always gets its string ID passed through mungeStringID, even when
          // no other item uses it.
          stringID = mungeStringID( stringID );
          menuItem = parent.createMenuItem(uid,
                                           stringID,
                                           settings.getSetting("menuitem_setting_title"),
                                           settings.getSetting("menuitem_setting_description"),
                                           settings.getSetting("menuitem_setting_link_type"),
                                           settings.getSetting("menuitem_setting_link_reference"));
        }
        else {
          // Without a parent the item is not created; the error is logged here and the method
          // returns normally, so importObject records no failure for it.
          getLogger().log(DeploymentLogger.ERROR, "MenuItems", uid, 
                          new FormattableString("parent-uid", Locale.US), 
                          new FormattableString("child menu must have a parent", Locale.US));
          return;
        }
      } catch (MenuException ex3) {
        throw new ImportException(ex3);
      } catch (UIDException ex4) {
        throw new ImportException(ex4);
      }
    }
    // Applied to both found and new items, overwriting string ID, settings and colour on
    // re-import.
    menuItem.setStringID(stringID);  
    menuItem.setSettings(settings);
    if (StringUtils.isEmptyIgnoreWhitespace(color)) {
      menuItem.deleteColor(siteUID);
    } else {
      menuItem.setColor(siteUID, color);
    }
    try {
      menuItem.save();
    } catch (MenuException ex) {
      throw new ImportException(ex);
    }
    // Same title fallback as for menus.
    String title = (menuItem.getTitle() != null ? menuItem.getTitle() : menuItem.getStringID());
    getLogger().logSuccess("MenuItems", uid,  new FormattableString(title, Locale.US));
    getImportedObjects().add(menuItem); 
  }

  /**
   * Reads position, uid and type from each child of the menu's child-list nodes and applies the
   * positions to the parent in ascending numeric order; it is called after the children exist.
   */
  private void populateChildren(Node menuNode, Menu parent){
    // Used as a scratch map keyed by the position string, with the child uid as primary value and
    // its type as secondary value; a second child with the same position sets the same key again.
    Settings settings = new TransientSettings();
    NodeList menuList = menuNode.getChildNodes();
    for (int i = 0; i < menuList.getLength(); i++) {
      if ("child-list".equals(menuList.item(i).getNodeName())) {
        NodeList childList = menuList.item(i).getChildNodes();
        for (int j = 0; j < childList.getLength(); j++) {
          if ("menu-item".equals(childList.item(j).getNodeName()) || 
              "menu".equals(childList.item(j).getNodeName())) {
            String uid = DOMUtils.getChildValue(childList.item(j), "uid");
            String position = DOMUtils.getChildValue(childList.item(j), "position");
            String type = DOMUtils.getChildValue(childList.item(j), "type");
            // Menu items often carry no type element, so they default to the plain item type; a
            // menu child without a type keeps a null type and is skipped by the null check below.
            if(type == null && "menu-item".equals(childList.item(j).getNodeName()))
              type = "menuitem_type_menuitem";
            // Children without a position are left where they are and are not reordered.
            if (position != null){
              settings.setSetting(position, uid) ;
              settings.setSecondarySetting(position, type);
            }
          }
        }
      }
    }

    // Position strings are turned into Integers so the TreeSet sorts them numerically: "10", "2",
    // "1" are applied as 1, 2, 10, where string order would give 1, 10, 2. A non-numeric position
    // throws NumberFormatException, which this method does not catch.
    TreeSet treeSet = new TreeSet();
    for (Iterator i = settings.keySet().iterator(); i.hasNext();) {
      treeSet.add(new Integer((String)i.next()));
    }
    for (Iterator i = treeSet.iterator(); i.hasNext();) {
      Integer key = (Integer)i.next();
      String childUID = settings.getSetting(key.toString());
      String type = settings.getSecondarySetting(key.toString());
      try {
        if (key != null && childUID != null && type != null) {
          // Shared menus are inserted at the position as objects fetched from the registry; every
          // other type is repositioned by uid on the parent.
          if (type.equals("menuitem_type_shared_menu")) { // if the menuitem is of type sharedmenu
            SharedMenu sharedMenu = (SharedMenu) UIDRegistry.getInstance().getObjectFromUID(childUID);
            parent.addSharedMenuAtPosition(sharedMenu, key);
          } else {
            parent.setPosition(childUID, key);
          }
        }
      } catch (UIDException ex) {
        // A failure for one child is logged as a warning, and the remaining positions are still
        // applied.
        getLogger().log(DeploymentLogger.WARNING, "MenuItems", parent.getTitle(), 
                        new FormattableString("child-list", Locale.US), 
                        new FormattableString("cannot retrieve child menu "+childUID+" from UIDRegistry", Locale.US));
      } catch (MenuException ex) {
        getLogger().log(DeploymentLogger.WARNING, "MenuItems", parent.getTitle(), 
                        new FormattableString("child-list", Locale.US), 
                        new FormattableString("cannot set child menu "+childUID+" for parent "+parent.getTitle(), Locale.US));
      }
    }
  }  

  /**
   * Munge a string ID to be unique. Falls back to the given ID if no unique one can be generated.
   */
  private String mungeStringID( String friendlyID ) {
    // Starts with the given ID, so that is what is returned if unique generation fails.
    String mungedID = friendlyID;
    try {
      mungedID = MenuUtils.generateUniqueStringID( friendlyID );
    } catch ( MenuException me ) {
      LOG.warning( "Couldn't generate unique menu item string ID. Import ID clash may occur.", me );
    }
    // Logs the input and the result together, so a debug log shows when an ID was left unchanged.
    LOG.debug( "XMLNavigationImporter.mungeStringID called with [" + friendlyID + "], returning [" + mungedID + "]" );
    return mungedID;
  }
	
}

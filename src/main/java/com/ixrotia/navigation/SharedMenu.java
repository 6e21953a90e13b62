/*
 * A menu kind that reports the shareable repository elements it depends on: the pages and styles
 * referenced by its own link and by its items' links, plus any nested shared menus. The public
 * getChildShareableRepositoryElements checks its own link, then passes each item to a private
 * static helper. That helper recurses into ordinary menus but stops at a shared menu, adding the
 * menu itself instead of its contents. References that fail to resolve are logged and skipped.
 * cloneAndAddMenuItem copies an existing item under this menu, saving the copy before it is
 * placed.
 */
package com.ixrotia.navigation;

import com.ixrotia.page.Page;
import com.ixrotia.repository.DeeplyRecursivelyShareableRepositoryElement;
import com.ixrotia.template.Style;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;

/**
 * The SharedMenu type represents a menu whose content is shared by structural
 * branchs in different navigation trees.
 */

public class SharedMenu extends Menu implements DeeplyRecursivelyShareableRepositoryElement {

  private final static LogWrapper LOG;
  static {
    LOG = new LogWrapper  (SharedMenu.sharedMenuClass==null
                          ? SharedMenu.sharedMenuClass=classForName("com.ixrotia.navigation.SharedMenu")
                          : SharedMenu.sharedMenuClass, "com.ixrotia.navigation");
  }

  static final Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  static Class sharedMenuClass;

  /**
   * Protected no-argument constructor, so only the package and subclasses can create an empty
   * instance.
   */
  protected SharedMenu() {}

  /**
   * Constructor for the SharedMenu object
   */
  protected SharedMenu(String stringID, String title, String description, String type, String linkType, String linkReference, String parentID) throws MenuException {
    super(stringID, title, description, type, linkType, linkReference, parentID);
  }

  /**
   * Constructor for the SharedMenu object with a given uid
   */
  protected SharedMenu(String uid, String stringID, String title, String description, String type, String linkType, String linkReference, String parentID) throws MenuException {
    super(uid, stringID, title, description, type, linkType, linkReference, parentID);
  }

  /**
   * Returns a Collection containing the directly referenced, child
   * ShareableRepositoryElements of this ShareableRepositoryElement.
   * 
   * @return The ChildShareableRepositoryElements value
   */
  public Collection getChildShareableRepositoryElements() {

    //store the children shareableRepositoryElement
    Collection result = new LinkedList();

    // A page link resolves its reference through the UID registry; a UIDException is logged and
    // the page is left out, and the rest of the collection is still built.
    if (getLinkType().equals("linktype_page")) {
       try { 
          Page p = (Page)UIDRegistry.getInstance().getObjectFromUID(getLinkReference());
          result.add(p);
       } catch (UIDException ex) {
          LOG.error("SharedMenu:getChildShareableRepositoryElements:e = " + ex.getMessage());
       }
    }
    // Include links refer to a Style; a link type matches only one of the two strings, so at most
    // one of these blocks adds an element.
    if (getLinkType().equals("linktype_include")) {
       try {
          Style s = (Style)UIDRegistry.getInstance().getObjectFromUID(getLinkReference());
          result.add(s);
       } catch (UIDException ex) {
          LOG.error("SharedMenu:getChildShareableRepositoryElements:e = " + ex.getMessage());
       }
    }
    //process the menuItems of this sharedMenu
    Enumeration e = this.getMenuItems();
    // Each item goes through the recursive helper, and the subtree results are appended in menu
    // order; the result is a list, so the same element reached twice appears twice.
    while (e.hasMoreElements())
    {
       MenuItem menuItem = (MenuItem)e.nextElement();
       result.addAll(getChildShareableRepositoryElements(menuItem));
    }
    return result;
  }

  /**
   * Collects the page or style linked from one item, then either stops at a shared menu, adding
   * the menu itself, or descends into an ordinary menu's items. Example: item A is a menu holding
   * a page link to P and a shared menu S; the result is [P, S], and nothing inside S is included.
   */
  private static Collection getChildShareableRepositoryElements(MenuItem menuItem) {

    //store the children shareableRepositoryElement
    Collection result = new LinkedList();

    if (menuItem.getLinkType().equals("linktype_page")) {
       try {
          Page p = (Page)UIDRegistry.getInstance().getObjectFromUID(menuItem.getLinkReference());
          result.add(p);
       } catch (UIDException ex) {
          LOG.error("SharedMenu:getChildShareableRepositoryElements:e = " + ex.getMessage());
       }
    }

    if (menuItem.getLinkType().equals("linktype_include")) {
       try {
          Style s = (Style)UIDRegistry.getInstance().getObjectFromUID(menuItem.getLinkReference());
          result.add(s);
       } catch (UIDException ex) {
          LOG.error("SharedMenu:getChildShareableRepositoryElements:e = " + ex.getMessage());
       }
    }

    if (MenuUtils.isSharedMenu(menuItem))
    {
      result.add(menuItem);
    }
    // if it's not a sharedMenu, we will continue drill down until
    // we found the sharedMenu.
    else
    {
      if (MenuUtils.isMenu(menuItem))
      {
        Enumeration e = ((Menu)menuItem).getMenuItems();
        while (e.hasMoreElements())
        {
           MenuItem child = (MenuItem)e.nextElement();
           result.addAll(getChildShareableRepositoryElements(child));
        }
      }
    }

    return result;


  }


  public void cloneAndAddMenuItem(MenuItem menuItem) throws MenuException
  {
     try
     {
        // The clone gets this menu as its parent and is saved before placeNewlyCreatedMenuItem
        // runs; a MenuException from either step is rethrown with this method's prefix.
        MenuItem newItem = (MenuItem)menuItem.clone();
        newItem.setParentID(this.getUID());
        newItem.save();
        this.placeNewlyCreatedMenuItem(newItem);

     } catch (MenuException e){
         throw new MenuException("SharedMenu:cloneAndAddMenuItem:e=" + e.getMessage());
     }
  }

}

package com.garderen.portal.website.admin.internal.trail;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.control.WindowState;
import com.garderen.portal.website.admin.external.trail.TrailMenu;
import com.garderen.portal.website.admin.external.trail.TrailMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A collection of TrailMenuItemImpl objects that will be associated with a particular TrailElement.
 *
 */
public class TrailMenuImpl implements TrailMenu
{
  private static final long serialVersionUID = 1L;

  /**
   * Add a menu item that points to a display in a console component. Be sure to call the setSelectedMenuItem() method
   * to specify that a menu item should be selected.
   * 
   * @param position Specifies the position of the menu item in the menu. Use the size() method of the List object
   *        returned by getTrailMenuItems() to determine how many menu items exist. Valid values are 0 for the first
   *        position (to 'prepend' the menu item) through size() of the List (to insert the item after all
   *        the others.
   * @param title Specifies the title of the menu item.
   * @param id Specifies the unique identifier that will be used to reference the menu item later to set it to the
   *        selected state.
   * @param componentID Specifies the ID of the component that contains the display to point to.
   * @param displayID Specifies the ID of the display that will be pointed to by the menu item.
   * @param extraParameters Specifies a Map of extra parameters that will be included in the display URL for this menu item.
   * @param css Not used - retained to support backwards compatibility.
   * @param resetListState Specifies a boolean flag indicating whether or not a list state reset indicator should be included.
   */
  public void addTrailMenuItem(int position, String id, Formattable title, String componentID, String displayID, Map extraParameters, String css, boolean resetListState)
  {
    addTrailMenuItem(position, id, title, componentID, displayID, extraParameters, resetListState);
  }

  /**
   * Only a display item honours resetListState. The flag affects only a non-null link, and help
   * links also count.
   */
  public void addTrailMenuItem(int position, String id, Formattable title, String componentID, String displayID, Map extraParameters, boolean resetListState)
  {
    if ((id == null) || (title == null))
    {
      throw new IllegalArgumentException("id and title parameters cannot be null");
    }
    // Position may equal size() to append. For example, with 3 items the valid positions are 0 to
    // 3.
    if ((position < 0) || (position > menuItems.size()))
    {
      throw new IllegalArgumentException("position must be a value between 0 and the number of menu items currently in the menu");
    }

    TrailMenuItem menuItem = new TrailMenuItemImpl(id, title);
    // Without componentID the item gets no URL, and getLink returns null. A componentID with a
    // null displayID also gives no link, because getLink needs both.
    if (componentID != null)
    {
      ((TrailMenuItemImpl)menuItem).setInternalDisplayURL(componentID, displayID, extraParameters);
    }
    ((TrailMenuItemImpl)menuItem).setResetListState(resetListState);

    // Inserting shifts the items at and after position one place right. Ids are not checked for
    // duplicates.
    menuItems.add(position, menuItem);
  }

  /**
   * Add a menu item that executes an action in a console component. Be sure to call the setSelectedMenuItem() method
   * to specify that a menu item should be selected.
   * 
   * @param position Specifies the position of the menu item in the menu. Use the size() method of the List object
   *        returned by getTrailMenuItems() to determine how many menu items exist. Valid values are 0 for the first
   *        position (to 'prepend' the menu item) through size() of the List (to insert the item after all
   *        the others.
   * @param title Specifies the title of the menu item.
   * @param id Specifies the unique identifier that will be used to reference the menu item later to set it to the
   *        selected state.
   * @param componentID Specifies the ID of the component that contains the action to execute.
   * @param actionID Specifies the ID of the action to execute.
   * @param extraParameters Specifies a Map of extra parameters that will be included in the action's URL.
   * @param css Not used - retained to support backwards compatibility.
   */
  public void addActionTrailMenuItem(int position, String id, Formattable title, String componentID, String actionID, Map extraParameters, String css)
  {
    addActionTrailMenuItem(position, id, title, componentID, actionID, extraParameters);
  }

  /**
   * Action items never set resetListState, so it stays false for them.
   */
  public void addActionTrailMenuItem(int position, String id, Formattable title, String componentID, String actionID, Map extraParameters)
  {
    if ((id == null) || (title == null))
    {
      throw new IllegalArgumentException("id and title parameters cannot be null");
    }
    if ((position < 0) || (position > menuItems.size()))
    {
      throw new IllegalArgumentException("position must be a value between 0 and the number of menu items currently in the menu");
    }

    TrailMenuItem menuItem = new TrailMenuItemImpl(id, title);
    // Without componentID the item has no link; a null actionID also gives no link.
    if (componentID != null)
    {
      ((TrailMenuItemImpl)menuItem).setInternalActionURL(componentID, actionID, extraParameters);
    }

    menuItems.add(position, menuItem);
  }

  /**
   * Add a menu item that points to an external URL. Be sure to call the setSelectedMenuItem() method
   * to specify that a menu item should be selected.
   *
   * @param position Specifies the position of the menu item in the menu. Use the size() method of the List object
   *        returned by getTrailMenuItems() to determine how many menu items exist. Valid values are 0 for the first
   *        position (to 'prepend' the menu item) through size() of the List (to insert the item after all
   *        the others.
   * @param title Specifies the title of the menu item.
   * @param id Specifies the unique identifier that will be used to reference the menu item later to set it to the
   *        selected state.
   * @param externalURL Specifies the external URL of the menu item.
   * @param ws Specifies the window state for the external URL.
   * @param css Not used - retained to support backwards compatibility.
   */
  public void addExternalTrailMenuItem(int position, String id, Formattable title, String externalURL, WindowState ws, String css)
  {
    addExternalTrailMenuItem(position, id, title, externalURL, ws);
  }

  
  public void addExternalTrailMenuItem(int position, String id, Formattable title, String externalURL, WindowState ws)
  {
    if ((id == null) || (title == null) || (externalURL == null))
    {
      throw new IllegalArgumentException("id, title, and externalURL parameters cannot be null");
    }
    if ((position < 0) || (position > menuItems.size()))
    {
      throw new IllegalArgumentException("position must be a value between 0 and the number of menu items currently in the menu");
    }

    // setExternalURL must run before setWindowState, because setWindowState throws while no
    // external URL is set. A null ws leaves the window state unset.
    TrailMenuItem menuItem = new TrailMenuItemImpl(id, title);
    ((TrailMenuItemImpl)menuItem).setExternalURL(externalURL);
    ((TrailMenuItemImpl)menuItem).setWindowState(ws);

    menuItems.add(position, menuItem);
  }

  /**
   * Add a help menu item that is not tied to a component.
   */
  public void addHelpTrailMenuItem(int position, String id, Formattable title, String helpContext)
  {
    // A null componentID makes getLink use the one-argument help URL.
    addHelpTrailMenuItem(position, id, title, helpContext, null);
  }

  /**
   * Address a menu item to point to a particlar help context. Be sure to call the setSelectedMenuItem() method
   * if this menu item should be in the selected state.
   *
   * @param position Specifies the position of the menu item in the menu. Use the size() method of the List object
   *        returned by getTrailMenuItems() to determine how many menu items exist. Valid values are 0 for the first
   *        position (to 'prepend' the menu item) through size() of the List (to insert the item after all
   *        the others.
   * @param id Specifies the unique identifier that will be used to reference the menu item later to set it to the
   *        selected state.
   * @param title Specifies the title of the menu item.
   * @param helpContext Specifies the help context that is accessed when the menu item is selected.
   * @param css Not used - retained to support backwards compatibility.
   */
  public void addHelpTrailMenuItem(int position, String id, Formattable title, String helpContext, String componentID, String css)
  {
    addHelpTrailMenuItem(position, id, title, helpContext, componentID);
  }

  public void addHelpTrailMenuItem(int position, String id, Formattable title, String helpContext, String componentID)
  {
    if ((id == null) || (title == null))
    {
      throw new IllegalArgumentException("id and title parameters cannot be null");
    }
    if ((position < 0) || (position > menuItems.size()))
    {
      throw new IllegalArgumentException("position must be a value between 0 and the number of menu items currently in the menu");
    }

    // setHelpContext rejects null, so a missing context falls back to "gettingstarted".
    if (helpContext == null)
    {
      helpContext = "gettingstarted";
    }
    TrailMenuItem menuItem = new TrailMenuItemImpl(id, title);
    ((TrailMenuItemImpl)menuItem).setHelpContext(helpContext, componentID);

    menuItems.add(position, menuItem);
  }

  /**
   * Specify that a menu item be set to the 'selected' state. Iterate through the list returned by
   * getTrailMenuItems() to isSelected() if a menu item is set to the selected state.
   */
  public void setSelectedMenuItem(String menuItemID)
  {
    // Every other item is deselected. An unknown or null id leaves none selected, and duplicate
    // ids select every match.
    Iterator i = menuItems.iterator();
    while (i.hasNext())
    {
      // Every item added by this class is a TrailMenuItemImpl. An item of another type placed in
      // menuItems would make this cast fail.
      TrailMenuItemImpl menuItem = (TrailMenuItemImpl)i.next();
      if (menuItem.getID().equals(menuItemID))
      {
        menuItem.setSelected(true);
      }
      else
      {
        menuItem.setSelected(false);
      }
    }
  }

  /**
   * Return an unmodifiable view of the menu items in the menu.
   */
  public List getTrailMenuItems()
  {
    // The view follows later additions, but callers cannot add or remove through it. The items
    // themselves stay mutable.
    return Collections.unmodifiableList(menuItems);
  }

  protected List menuItems = new ArrayList(10);
}

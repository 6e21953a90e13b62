/*
 * Declares a serializable menu that gathers entries of three kinds: admin actions with a forward
 * ID and a parameter map, external URLs opened in a given window state, and help pages. Each add
 * method takes an integer priority and a menu item ID. setSelectedMenuItem picks one entry by that
 * ID, and getTrailMenuItems returns the gathered entries as a raw List.
 */
package com.garderen.portal.website.admin.external.trail;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.control.WindowState;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface TrailMenu extends Serializable {
   public abstract List getTrailMenuItems();

   public abstract void addTrailMenuItem(int priority, String menuItemID, Formattable title, String actionID, String fwdID, Map paramMap, String target, boolean isEnabled);
   public abstract void addTrailMenuItem(int priority, String menuItemID, Formattable title, String actionID, String fwdID, Map paramMap, boolean isEnabled);
   /**
    * The action variants take no enabled flag, unlike the two addTrailMenuItem overloads above,
    * and the shorter action form also drops the target.
    */
   public abstract void addActionTrailMenuItem(int priority, String menuItemID, Formattable title, String actionID, String fwdID, Map paramMap, String target);
   public abstract void addActionTrailMenuItem(int priority, String menuItemID, Formattable title, String actionID, String fwdID, Map paramMap);
   public abstract void addExternalTrailMenuItem(int priority, String menuItemID, Formattable title, String externalURL, WindowState windowState, String target);
   public abstract void addExternalTrailMenuItem(int priority, String menuItemID, Formattable title, String externalURL, WindowState windowState);
   public abstract void addHelpTrailMenuItem(int priority, String menuItemID, Formattable title, String helpId);
   public abstract void addHelpTrailMenuItem(int priority, String menuItemID, Formattable title, String helpId, String baseHelpBookID, String docID);
   public abstract void addHelpTrailMenuItem(int priority, String menuItemID, Formattable title, String helpId, String docID);
   public abstract void setSelectedMenuItem(String menuItemId);
}

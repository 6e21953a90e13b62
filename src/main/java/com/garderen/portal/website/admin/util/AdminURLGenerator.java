package com.garderen.portal.website.admin.util;

import com.garderen.portal.website.admin.external.control.AdminResponse;
import com.garderen.portal.website.admin.external.control.AdminURL;
import com.garderen.portal.website.admin.external.control.WindowState;

import java.util.Map;

/**
 * Builds an admin URL for one component as either an action URL or a display URL. The two setters
 * keep action ID and display ID from both being non-null.
 */
public class AdminURLGenerator {
   
   // caller-provided members
   private String componentID;
   private String displayID;
   private String actionID;
   private Map parameterMap;
   private WindowState windowState;
   
   /**
    * Constructs a new <code>AdminURLGenerator</code> with the supplied <code>componentID</code>.
    * 
    * @param componentID The <code>componentID</code> to use when creating URLs. Cannot be <code>null</code>.
    */
   public AdminURLGenerator(String componentID) {
      if (componentID == null) {
         throw new IllegalArgumentException("componentID cannot be null");
      }
      this.componentID = componentID;
   }
   
   /**
    * Sets the display ID to use when creating URLs. May be <code>null</code>.
    * 
    * @throws IllegalArgumentException if <code>actionID</code> is currently set to a non-<code>null</code> value.
    */
   public void setDisplayID(String displayID) {
      // Only a non-null action ID blocks this, so setActionID(null) followed by setDisplayID(...)
      // is accepted.
      if (this.actionID != null) {
         throw new IllegalArgumentException("actionID has already been set for this " +
            "generator; either actionID or displayID may be set, but not both.");
      }
      this.displayID = displayID;
   }
   
   /**
    * Sets the action ID to use when creating URLs. May be <code>null</code>.
    * 
    * @throws IllegalArgumentException if <code>displayID</code> is currently set to a non-<code>null</code> value.
    */
   public void setActionID(String actionID) {
      // Only a non-null display ID blocks this, so a display ID can be cleared with null before an
      // action ID is set.
      if (this.displayID != null) {
         throw new IllegalArgumentException("displayID has already been set for this " +
            "generator; either actionID or displayID may be set, but not both.");
      }
      this.actionID = actionID;
   }
   
   /**
    * Sets the parameter Map to use when creating URLs. May be <code>null</code>.
    */
   public void setParameterMap(Map parameterMap) {
      // The map is kept by reference, so later changes the caller makes to it show up in URLs
      // built afterwards.
      this.parameterMap = parameterMap;      
   }
   
   /**
    * Sets the window state to use when creating URLs. May be <code>null</code>. If <code>null</code>,
    * the <code>WindowState</code> will be whatever is default for the <code>AdminResponse.createDisplayAdminURL()</code>
    * or <code>AdminResponse.createActionAdminURL()</code> methods.
    */
   public void setWindowState(WindowState windowState) {
      this.windowState = windowState;
   }
   
   /**
    * Returns an <code>AdminURL</code> via the supplied <code>AdminResponse</code>.
    */
   public AdminURL getURL(AdminResponse response) {
      AdminURL adminURL = null;
      
      // set parameters pursuant to above documentation
      if (this.actionID != null) {
         // An action ID takes precedence. With neither ID set, a display URL with a null display
         // ID is built.
         adminURL = response.createActionAdminURL(this.componentID, this.actionID, this.parameterMap);
      } else {
         adminURL = response.createDisplayAdminURL(this.componentID, this.displayID, this.parameterMap);
      }
      // A null state leaves the window state the response chose when it created the URL.
      if (this.windowState != null) {
         adminURL.setWindowState(this.windowState);
      }
      
      return adminURL;
   }
   
}

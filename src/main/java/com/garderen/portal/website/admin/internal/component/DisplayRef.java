/*
 * Immutable pair naming the component and display that a display reference points to.
 */
package com.garderen.portal.website.admin.internal.component;

public class DisplayRef
{
  private String componentID;
  private String displayID;
  
  public DisplayRef(String componentID, String displayID)
  {
    this.componentID = componentID;
    this.displayID = displayID;
  }
  
  public String getComponentID()
  {
    return this.componentID;
  }
  
  public String getDisplayID()
  {
    return this.displayID;
  }
}

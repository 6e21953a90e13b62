/*
 * Pairs an authorization Permission with a display title and description, and offers the standard
 * portlet permissions as constants. Each constant is looked up by ID in the "module" authorization
 * space while the class initializes. If that lookup fails, the error is logged and the constant
 * stays null. The public constructor accepts any permission and reads its title from the space
 * named in its fully qualified ID. Equality uses title, description and permission, but ordering
 * uses title only.
 */
package com.garderen.portal.portlet.management.external;

import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permission;
import com.garderen.portal.log.LogWrapper;

/**
 * LOG is declared before the constants because static initializers run in textual order, and
 * initialize logs through LOG when a lookup fails.
 */
public final class PortletPermission implements Comparable { private static final LogWrapper LOG = new LogWrapper(PortletPermission.portletPermissionClass == null ? (PortletPermission.portletPermissionClass = classForName("com.garderen.portal.portlet.management.external.PortletPermission")) : PortletPermission.portletPermissionClass, "com.garderen.portal.portlet.management.external");
  

  /**
   * Any of these constants is null if its permission could not be found when the class loaded.
   */
  public static final PortletPermission VISIBLE = initialize("visible");
  public static final PortletPermission CAN_TRANSLATE = initialize("can_translate");
  public static final PortletPermission CAN_EDIT_DETAILS = initialize("can_edit_details");
  public static final PortletPermission CAN_EDIT_DELETE = initialize("can_edit_delete");
  public static final PortletPermission CAN_EDIT_END_USER_PERMISSION = initialize("can_edit_end_user_permissions");
  public static final PortletPermission ENABLED = initialize("enabled");
  public static final PortletPermission EDITABLE = initialize("editable");
  
  private Permission permission;
  
  private String title;
  
  private String description;
  
  static Class portletPermissionClass;
  

  /**
   * Reads both the permission and its title from the "module" space. The description is left null
   * by this constructor.
   */
  private PortletPermission(String standardPermissionID)
    throws AuthorizationSpaceException
  {
    if (standardPermissionID == null) {
      throw new NullPointerException("PortletPermission.PortletPermission(standardPermissionID=NULL){}");
    }
    


    this.permission = AuthorizationManager.getAuthorizationManager().getAuthorizationSpace("module").getPermissionByID(standardPermissionID);
    
    this.title = AuthorizationManager.getAuthorizationManager().getAuthorizationSpace("module").getDefinitionByID(standardPermissionID).getTitle();
  }
  

  public PortletPermission(Permission standardOrCustomPermission, String description)
  {
    this.permission = standardOrCustomPermission;
    try
    {
      String fullyQualifiedID = standardOrCustomPermission.getFullyQualifiedID();
      String spaceID = Permission.getSpaceID(fullyQualifiedID);
      
      // The title comes from the space encoded in the permission's fully qualified ID. A failed
      // lookup is logged and turned into IllegalStateException, so no half-built object is
      // returned.
      this.title = AuthorizationManager.getAuthorizationManager().getAuthorizationSpace(spaceID).getDefinitionByID(standardOrCustomPermission.getID()).getTitle();
      

      // A null description becomes an empty string, so objects made by this constructor always
      // have a non-null description.
      if (description == null) {
        description = "";
      }
    }
    catch (AuthorizationSpaceException authspex)
    {
      LOG.error(authspex);
      throw new IllegalStateException("The Portlet Permission system is in an invalid state. What led to this state is unknown.");
    }
    

    this.description = description;
  }
  

  public String getTitle()
  {
    return this.title;
  }
  

  public String getDescription()
  {
    return this.description;
  }
  

  public Permission getPermission()
  {
    return this.permission;
  }
  
  private static PortletPermission initialize(String ID) {
    PortletPermission pP = null;
    try {
      pP = new PortletPermission(ID);
    } catch (AuthorizationSpaceException aspex) {
      LOG.error(aspex);
    }
    return pP;
  }
  
  public boolean equals(Object objectToTest)
  {
    boolean equal = false;
    

    // Requires exactly this class, then compares title, description and permission unless both
    // references are the same object.
    if ((objectToTest != null) && (objectToTest.getClass() == (portletPermissionClass == null ? (portletPermissionClass = classForName("com.garderen.portal.portlet.management.external.PortletPermission")) : portletPermissionClass)))
    {

      if (objectToTest == this) {
        equal = true;
      } else {
        equal = (this.title.equals(((PortletPermission)objectToTest).title)) && (this.description.equals(((PortletPermission)objectToTest).description)) && (this.permission.equals(((PortletPermission)objectToTest).permission));
      }
    }
    else
    {
      equal = false;
    }
    
    return equal;
  }
  
  /**
   * Adds the three hash codes together, counting a null description as 0.
   */
  public int hashCode() {
    return this.title.hashCode() + (this.description == null ? 0 : this.description.hashCode()) + this.permission.hashCode();
  }
  
  /**
   * Compares titles only, so two permissions with the same title compare as 0. A null or
   * non-PortletPermission argument yields 1, which places this object after it.
   */
  public int compareTo(Object o) {
    int value = 0;
    if ((o == null) || (!(o instanceof PortletPermission))) {
      value = 1;
    } else {
      value = this.title.compareTo(((PortletPermission)o).title);
    }
    return value;
  }
  
  // Resolves the class object cached in the static class field.
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}

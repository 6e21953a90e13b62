package com.ixrotia.portalbeans;

/**
 * Holds the current key for the add permission and the legacy key for the same permission.
 */
public interface BeanCategoryPermission
{
	/**
	 * The BeanCategory's permission.
	 */	
  public static final String CAN_ADD = "sys.admn.can_add";
	
	/**
	 * Legacy or old permission syntax for CAN_ADD
	 */
	public static final String OLD_CAN_ADD = "sys.beancategory.can_add";
}

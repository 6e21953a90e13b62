package com.nortafen.hef.portlet.billingnotes;

/** This is a subclass of Owner that also contains what right the user should have. */

public class UserPermission extends com.nortafen.hef.portal.Owner
{

	/**
	 * Edit rights need exactly "Yes" here; null or any other value denies edit.
	 */
	private String allowEdit;

	public String getAllowEdit()
	{
		return allowEdit;
	}
	public void setAllowEdit(String p)
	{
		allowEdit = p;
	}
}

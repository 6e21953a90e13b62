/*
 * Folder entry that also records ownership and, for owners, a permissions URL; ContentManagerTool
 * fills both.
 */
package com.ixrotia.content.presentation;

public class EditableFolder extends Folder {
	private String permissionsurl;
	private boolean isOwner;

	public String getPermissionsURL() {
		return permissionsurl;
	}

	public void setPermissionsURL(String permissionsurl) {
		this.permissionsurl = permissionsurl;
	}

	public boolean isOwner() {
		return isOwner;
	}

	public void setOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

}

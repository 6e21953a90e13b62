/*
 * Read-only contract for a portal node: id, title and URL.
 */
package com.nortafen.hef.portal;

public interface PortalNodeI {

	public String getId();
	public String getTitle();
	public String getUrl();
	
}

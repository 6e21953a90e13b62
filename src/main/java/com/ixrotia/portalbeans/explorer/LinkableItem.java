/*
 * Contract for items that supply a link URL and a target.
 */
package com.ixrotia.portalbeans.explorer;

public interface LinkableItem {

	public String getURL();
	public String getTarget();

}

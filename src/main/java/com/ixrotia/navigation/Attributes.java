/*
 * Plain holder of menu item attribute strings; every field is package-visible and null until code
 * in this package assigns it.
 */
package com.ixrotia.navigation;

class Attributes
{
	String uid = null;
	String stringID = null;
	String type = null;
	String title = null;
	String description = null;
	String linkType = null;
	String linkReference = null;
	String linkScope = null;
	String position = null;
	String submenu = null;
	String iconPath = null;
	String displayContent = null;
	String queryString = null;
	String isPopup = null;
}

/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

class PortletApplication$1
{

}

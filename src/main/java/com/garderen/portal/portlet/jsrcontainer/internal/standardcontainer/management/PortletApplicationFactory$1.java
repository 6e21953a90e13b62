/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

class PortletApplicationFactory$1 {}

/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.garderen.portal.portlet.management.external;

class PortletCategoryManager$1
{
}

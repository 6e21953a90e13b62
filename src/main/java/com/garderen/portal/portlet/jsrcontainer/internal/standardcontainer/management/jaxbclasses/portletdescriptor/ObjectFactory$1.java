/*
 * Empty package-private class with no fields, methods or behavior.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

class ObjectFactory$1 {
}

/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

class ObjectFactory$1
{
}

/*
 * Carries only an id string, read and written through a getter and setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface Distributable {
   String getId();

   void setId(String value);
}

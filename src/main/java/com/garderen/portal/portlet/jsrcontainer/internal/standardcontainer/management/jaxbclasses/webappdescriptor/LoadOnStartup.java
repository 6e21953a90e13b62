/*
 * Holds load-on-startup content as a string plus an id string, each with a getter and setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface LoadOnStartup {
   String getContent();

   void setContent(String value);

   String getId();

   void setId(String value);
}

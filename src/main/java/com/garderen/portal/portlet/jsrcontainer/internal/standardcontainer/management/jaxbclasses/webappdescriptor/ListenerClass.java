/*
 * Holds a listener class's text content and its id string, each with a getter and setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface ListenerClass {
   String getContent();

   void setContent(String value);

   String getId();

   void setId(String value);
}

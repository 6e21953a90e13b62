/*
 * Holds an exception type's text content and its id string, each with a getter and setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface ExceptionType {
   String getContent();

   void setContent(String value);

   String getId();

   void setId(String value);
}

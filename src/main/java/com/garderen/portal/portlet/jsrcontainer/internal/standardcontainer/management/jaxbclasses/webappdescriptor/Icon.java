/*
 * Pairs a large icon with a small icon and adds an id string, each part read and written through a
 * getter and setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface Icon {
   LargeIcon getLargeIcon();

   void setLargeIcon(LargeIcon value);

   SmallIcon getSmallIcon();

   void setSmallIcon(SmallIcon value);

   String getId();

   void setId(String value);
}

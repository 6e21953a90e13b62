/*
 * Holds a listener's id string and its listener class object, each with a getter and setter.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface Listener {
   String getId();

   void setId(String value);

   ListenerClass getListenerClass();

   void setListenerClass(ListenerClass value);
}

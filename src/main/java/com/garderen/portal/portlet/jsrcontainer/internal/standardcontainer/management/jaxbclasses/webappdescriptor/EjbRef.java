/*
 * Groups the parts of a remote EJB reference: the home and remote interfaces, the link, a
 * description, the reference type and name, and an id string. Every part has its own getter and
 * setter pair.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface EjbRef {
   Home getHome();

   void setHome(Home value);

   Remote getRemote();

   void setRemote(Remote value);

   EjbLink getEjbLink();

   void setEjbLink(EjbLink value);

   Description getDescription();

   void setDescription(Description value);

   EjbRefType getEjbRefType();

   void setEjbRefType(EjbRefType value);

   EjbRefName getEjbRefName();

   void setEjbRefName(EjbRefName value);

   String getId();

   void setId(String value);
}

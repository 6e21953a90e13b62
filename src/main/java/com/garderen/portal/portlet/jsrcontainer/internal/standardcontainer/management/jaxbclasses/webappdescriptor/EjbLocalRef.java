/*
 * Groups the parts of a local EJB reference: the link, the local and local-home interfaces, a
 * description, the reference type and name, and an id string. Every part is read and written
 * through its own getter and setter pair.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

public interface EjbLocalRef {
   EjbLink getEjbLink();

   void setEjbLink(EjbLink value);

   Local getLocal();

   void setLocal(Local value);

   Description getDescription();

   void setDescription(Description value);

   LocalHome getLocalHome();

   void setLocalHome(LocalHome value);

   EjbRefType getEjbRefType();

   void setEjbRefType(EjbRefType value);

   EjbRefName getEjbRefName();

   void setEjbRefName(EjbRefName value);

   String getId();

   void setId(String value);
}

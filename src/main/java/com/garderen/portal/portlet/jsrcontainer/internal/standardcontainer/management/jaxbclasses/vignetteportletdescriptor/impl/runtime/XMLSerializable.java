package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime;

import org.xml.sax.SAXException;

/**
 * Namespace URIs, attributes and body are written by separate callbacks on the same serializer.
 */
public interface XMLSerializable {
   default void serializeBody(XMLSerializer serializer) throws SAXException {
      serializeElementBody(serializer);
   }

   void serializeAttributes(XMLSerializer serializer) throws SAXException;

   void serializeURIs(XMLSerializer serializer) throws SAXException;

   /**
    * The generated classes of some packages write their body under this name; each class
    * implements one of the two body methods, and each stands for the other.
    */
   default void serializeElementBody(XMLSerializer serializer) throws SAXException {
      serializeBody(serializer);
   }

   default void serializeAttributeBody(XMLSerializer serializer) throws SAXException {
   }
}

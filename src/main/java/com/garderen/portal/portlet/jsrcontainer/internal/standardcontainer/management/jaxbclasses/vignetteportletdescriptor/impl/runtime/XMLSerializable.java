package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime;

import org.xml.sax.SAXException;

/**
 * Namespace URIs, attributes and body are written by separate callbacks on the same serializer.
 */
public interface XMLSerializable {
   void serializeBody(XMLSerializer serializer) throws SAXException;

   void serializeAttributes(XMLSerializer serializer) throws SAXException;

   void serializeURIs(XMLSerializer serializer) throws SAXException;
}

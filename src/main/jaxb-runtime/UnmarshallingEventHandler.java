package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Receives the unmarshalling events of one content object; the names it is given are interned.
 */
public interface UnmarshallingEventHandler {
   Object owner();

   void enterElement(String uri, String local, String qname, Attributes atts) throws SAXException;

   void leaveElement(String uri, String local, String qname) throws SAXException;

   void enterAttribute(String uri, String local, String qname) throws SAXException;

   void leaveAttribute(String uri, String local, String qname) throws SAXException;

   void text(String text) throws SAXException;

   /**
    * Called when a child handler that this handler spawned is done; nextState is the state given
    * when the child was spawned.
    */
   void leaveChild(int nextState) throws SAXException;
}

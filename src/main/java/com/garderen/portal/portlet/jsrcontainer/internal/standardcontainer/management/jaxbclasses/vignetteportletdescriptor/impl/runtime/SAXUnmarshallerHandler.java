/*
 * Extends the JAXB UnmarshallerHandler, a SAX content handler, with a method that receives a
 * validation event plus a flag saying whether recovery is possible.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime;

import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.ValidationEvent;

import org.xml.sax.SAXException;

public interface SAXUnmarshallerHandler extends UnmarshallerHandler {
   void handleEvent(ValidationEvent event, boolean canRecover) throws SAXException;
}

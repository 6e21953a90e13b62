/*
 * Turns an exception raised while printing a value into a reported print-conversion event, unless
 * it is already a SAXException.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.helpers.PrintConversionEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;

import org.xml.sax.SAXException;

public class Util {
   public static void handlePrintConversionException(Object caller, Exception e, XMLSerializer serializer) throws SAXException {
      // A SAXException is rethrown unchanged so serialization stops; any other exception is only
      // reported, and the method then returns normally.
      if(e instanceof SAXException) {
         throw (SAXException)e;
      } else {
         // Severity 1 is ValidationEvent.ERROR; the locator points at the caller object, not at a
         // document position.
         ValidationEvent ve = new PrintConversionEventImpl(1, e.getMessage(), new ValidationEventLocatorImpl(caller));
         serializer.reportError(ve);
      }
   }
}

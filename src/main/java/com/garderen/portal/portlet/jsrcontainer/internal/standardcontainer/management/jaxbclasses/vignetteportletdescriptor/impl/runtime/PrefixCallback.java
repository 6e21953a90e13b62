/*
 * A single-method callback that is told of each prefix-to-URI mapping and may abort with a
 * SAXException.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime;

import org.xml.sax.SAXException;

public interface PrefixCallback {
   void onPrefixMapping(String prefix, String uri) throws SAXException;
}

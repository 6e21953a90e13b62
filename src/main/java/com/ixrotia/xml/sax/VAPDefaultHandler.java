package com.ixrotia.xml.sax;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Base SAX handler for the portal's configuration files; subclasses override the content and
 * error callbacks they need.
 */
public class VAPDefaultHandler extends DefaultHandler {
}

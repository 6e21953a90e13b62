/*
 * Handles FILE elements within a stack of SAX handlers. It registers with its parent under the
 * FILE tag, keeps no state and ignores the element's attributes.
 */
package com.ixrotia.portalbeans;

import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Implementation of a file under the FILE tag
 */

public class PortalBeanFileItem extends StackableHandlerBase
{
    private static final String FILE_TAG = "FILE";
    
    PortalBeanFileItem(StackableHandlerBase parent) {
        super(parent, FILE_TAG);
    }


    public String toString() {
        return "PortalBeanFileItem should never be usable...";
    }
    
    protected void startElement0(Map attributes) throws SAXException {
    }

    
}

/*
 * Holds constants for MWS marshalling: the MWS namespace URI and the qualified name of the
 * protocol element.
 */
package com.ixrotia.mws.model;

import com.ixrotia.soap.QName;

/**
 * Constants used in MWS marshalling/unmarshalling
 *  
 */
public class MWSConstants {

    /**
     * Private, so no instances can be created.
     */
    private MWSConstants() {
    }

    public static final String URI_VIGNETTE_MWS = "http://www.portal-vendor.example/soap/mws";

    public static final QName QNAME_PROTOCOL = new QName(URI_VIGNETTE_MWS,
            "Protocol");
}

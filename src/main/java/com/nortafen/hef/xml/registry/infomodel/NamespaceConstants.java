package com.nortafen.hef.xml.registry.infomodel;

/**
 * Namespace definitions used for parsing and creating
 * ebXML Registry Service Interface and RIM protocol messages
 */

public interface NamespaceConstants
{
    /**
     * Elements are found by these URIs. The prefixes matter only where names are compared as
     * written, as in ExtrinsicObjectImpl.getQname.
     */
    static final String NSPREFIX_RIM  = "rim";
    static final String NSURI_RIM     = "urn:oasis:names:tc:ebxml-regrep:rim:xsd:2.1";
    static final String NSPREFIX_QUERY = "query";
    static final String NSURI_QUERY   = "urn:oasis:names:tc:ebxml-regrep:query:xsd:2.1";
    static final String NSPREFIX_RS   = "rs";
    static final String NSURI_RS      = "urn:oasis:names:tc:ebxml-regrep:registry:xsd:2.1";
}

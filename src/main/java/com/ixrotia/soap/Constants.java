/*
 * Shared names for SOAP 1.1 messages: namespace URIs, qualified element and type names, HTTP
 * header names and values, and fault codes used when reporting errors. All are static and final,
 * built once when the class loads.
 */
package com.ixrotia.soap;

public final class Constants {
    private Constants() {}

    public static final String URI_SOAP_ENVELOPE = 
            "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String URI_SOAP_ENCODING = 
            "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String URI_TYPE_SCHEMA = 
            "http://www.w3.org/1999/XMLSchema";
    public static final String URI_XSI_TYPE_SCHEMA = 
            "http://www.w3.org/1999/XMLSchema-instance";
    
    /**
     * Envelope-level element names all live in the SOAP envelope namespace; QNAME_DETAIL and
     * QNAME_FAULT_DETAIL hold the same namespace and local name.
     */
    public static final QName QNAME_ENVELOPE = 
            new QName(URI_SOAP_ENVELOPE, "Envelope");
    public static final QName QNAME_HEADER = 
            new QName(URI_SOAP_ENVELOPE, "Header");
    public static final QName QNAME_BODY = 
            new QName(URI_SOAP_ENVELOPE, "Body");
    public static final QName QNAME_FAULT = 
            new QName(URI_SOAP_ENVELOPE, "Fault");
    public static final QName QNAME_DETAIL = 
            new QName(URI_SOAP_ENVELOPE, "detail");

    public static final QName QNAME_FAULT_CODE = 
            new QName(URI_SOAP_ENVELOPE, "faultcode");
    public static final QName QNAME_FAULT_STRING = 
            new QName(URI_SOAP_ENVELOPE, "faultstring");
    public static final QName QNAME_FAULT_DETAIL = 
            new QName(URI_SOAP_ENVELOPE, "detail");
    public static final QName QNAME_FAULT_ACTOR = 
            new QName(URI_SOAP_ENVELOPE, "faultactor");
    
    public static final QName QNAME_MUST_UNDERSTAND = 
            new QName(URI_SOAP_ENVELOPE, "mustUnderstand");

    /**
     * Type names use the 1999 XML Schema namespace, while the xsi:type attribute uses the matching
     * schema-instance namespace.
     */
    public static final QName QNAME_XSI_TYPE = 
            new QName(URI_XSI_TYPE_SCHEMA, "type"); 
    public static final QName QNAME_STRING = 
            new QName(URI_TYPE_SCHEMA, "string");
    public static final QName QNAME_INT = 
            new QName(URI_TYPE_SCHEMA, "int");
    public static final QName QNAME_LONG = 
            new QName(URI_TYPE_SCHEMA, "long");
    public static final QName QNAME_BOOLEAN = 
            new QName(URI_TYPE_SCHEMA, "boolean");
    public static final QName QNAME_QNAME = 
            new QName(URI_TYPE_SCHEMA, "QName");

    /**
     * Array and base64 names live in the SOAP encoding namespace.
     */
    public static final QName QNAME_ARRAY = 
            new QName(URI_SOAP_ENCODING, "Array");
    public static final QName QNAME_ARRAY_ITEM = 
            new QName(URI_SOAP_ENCODING, "item");
    public static final QName QNAME_ARRAY_TYPE = 
            new QName(URI_SOAP_ENCODING, "arrayType");
    public static final QName QNAME_BINARY = 
            new QName(URI_SOAP_ENCODING, "base64");
    
    /**
     * The empty namespace string marks a name with no namespace, so
     * NamespaceRegistry.convertToName renders this QName without a prefix.
     */
    public static final QName QNAME_CONTAINER = new QName("", "Container");
    
    public static final String HEADER_POST = "POST";
    public static final String HEADER_HOST = "Host";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";
    public static final String HEADER_SOAP_ACTION = "SOAPAction";
    public static final String HEADERVAL_CONTENT_TYPE = "text/xml";
    /**
     * Concatenation of constants, giving the value text/xml; charset=UTF-8.
     */
    public static final String HEADERVAL_CONTENT_TYPE_WITH_CHARSET = 
            HEADERVAL_CONTENT_TYPE + "; charset=UTF-8";

    /**
     * Fault codes are QNames in the envelope namespace; the dotted local names carry a more
     * specific subcode after the general Client or Server class.
     */
    public static final QName FAULT_CODE_VERSION_MISMATCH = 
            new QName(URI_SOAP_ENVELOPE, "VersionMismatch");
    public static final QName FAULT_CODE_MUST_UNDERSTAND = 
            new QName(URI_SOAP_ENVELOPE, "MustUnderstand");
    public static final QName FAULT_CODE_CLIENT = 
            new QName(URI_SOAP_ENVELOPE, "Client");
    public static final QName FAULT_CODE_SERVER = 
            new QName(URI_SOAP_ENVELOPE, "Server");
    public static final QName FAULT_CODE_PROTOCOL = 
            new QName(URI_SOAP_ENVELOPE, "Protocol");
    public static final QName FAULT_CODE_CLIENT_UNSUPPORTED_PROTOCOL =
            new QName(URI_SOAP_ENVELOPE, "Client.UnsupportedProtocol");
    public static final QName FAULT_CODE_SERVER_NO_SERVICE_FOUND =
            new QName(URI_SOAP_ENVELOPE, "Server.BadOrInvalidServiceName"); 
 
    /**
     * Built at class initialization with StringBuffer.append, which renders the QName through its
     * toString. Static fields initialize in source order, so FAULT_CODE_VERSION_MISMATCH must stay
     * declared above this field, or the text null would be appended in its place.
     */
    public static final String ERR_MSG_VERSION_MISMATCH = 
        new StringBuffer().append(FAULT_CODE_VERSION_MISMATCH).
            append(": Envelope element must ").append("be associated with ").
            append("the '").append(URI_SOAP_ENVELOPE).append("' namespace.").
            toString();
}

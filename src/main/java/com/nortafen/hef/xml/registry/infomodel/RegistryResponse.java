package com.nortafen.hef.xml.registry.infomodel;

import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Wraps a registry response element that holds a
 * query:AdhocQueryResponse child.
 */    

public class RegistryResponse 
{
    protected                Logger  mLogger = Logger.getLogger (RegistryResponse.class.getName());
    public    static final   String  ADHOC_QUERY_RESPONSE_ELEMENT_NAME = "AdhocQueryResponse";
    public    static final   String  STATUS_ATTR_NAME                  = "status";
    private                  Element mElement;
    private                  String  mQueryNsUri = NamespaceConstants.NSURI_QUERY;

    /**
     * Create a Registry Response.
     */

    public RegistryResponse(Element xmlElem)
    {
        mElement = xmlElem;
    }
    
 
    /**
     * Return the status attribute of this response.
     */
    
    public String getStatus()
    {
        // The value is returned as raw text, with no mapping, and is an empty string when the
        // attribute is absent.
        return mElement.getAttribute (STATUS_ATTR_NAME);
    }
    
    /***
     *  Return the AdhocQueryResponse of this response.
     */
   
    public AdhocQueryResponse  getAdhocQueryResponse()
    {
        // This takes the first AdhocQueryResponse among all descendants in the query namespace,
        // whatever prefix it uses.
        NodeList rrNodeList = mElement.getElementsByTagNameNS (mQueryNsUri, ADHOC_QUERY_RESPONSE_ELEMENT_NAME);
        // If none is present the element is null, and AdhocQueryResponse.getSQLQueryResult then
        // fails on it.
        return new AdhocQueryResponse ((Element)rrNodeList.item (0));
    }    
    
}

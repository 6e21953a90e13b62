/*
 * Wraps an ad hoc query response element and hands out its SQLQueryResult element, found by the
 * query namespace URI and local name.
 */
package com.nortafen.hef.xml.registry.infomodel;

import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML Document is in the form:
    <query:AdhocQueryResponse>

        <query:SQLQueryResult>
            <rim:ExtrinsicObject/>
            .
            .
            .
            <rim:ExtrinsicObject/>
        </query:SQLQueryResult>   

    </query:AdhocQueryResponse>
 */    

public class AdhocQueryResponse  implements NamespaceConstants
{
    
    protected     Logger  mLogger = Logger.getLogger (AdhocQueryResponse.class.getName());
    public static final String SQL_QUERY_RESULT_ELEMENT_NAME  = "SQLQueryResult";
    private             Element mElement;
    private             String  mQueryNsUri = NSURI_QUERY;

    /**
     * Create an AdHoc Response.
     */

    public AdhocQueryResponse (Element xmlElem)
    {
        mElement = xmlElem;
    }

    /***
     *  Return the SQLQueryResult of this response.
     */
   
    public SQLQueryResult  getSQLQueryResult()
    {
        // The search covers all descendants, not only direct children, and matches on namespace
        // URI plus local name, whatever prefix is used.
        NodeList sqrNodeList = mElement.getElementsByTagNameNS (mQueryNsUri, SQL_QUERY_RESULT_ELEMENT_NAME);
        // Only the first match in document order is used; if none exists, item(0) is null and the
        // new wrapper holds a null element.
        return new SQLQueryResult ((Element)sqrNodeList.item (0));
    }            
}

/*
 * Wraps an SQLQueryResult element and turns each rim ExtrinsicObject element beneath it into an
 * XDSDocumentEntry. The document entries come back as an untyped collection in document order.
 */
package com.nortafen.hef.xml.registry.infomodel;

import com.nortafen.hef.ihe.xds.XDSDocumentEntry;
import com.nortafen.hef.ihe.xds.XDSDocumentEntryI;

import java.util.ArrayList;
import java.util.Collection;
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

public class SQLQueryResult 
{
    protected                Logger  mLogger          = Logger.getLogger (SQLQueryResult.class.getName());
    public    static final   String  EXTRINSIC_OBJECT_RESULT_ELEMENT_NAME  
                                                      = "ExtrinsicObject";
    private                  Element mElement;
    private                  String  mRimNsUri        = NamespaceConstants.NSURI_RIM;

    /**
     * Create an SQL Query Result.
     */

    public SQLQueryResult(Element xmlElem)
    {
        mElement = xmlElem;
    }

    /***
     *  Return the XDS Document Entries from this response.
     */
   
    public Collection getExtrinsicObjects ()
    {
        // The search covers all descendants in the rim namespace, so an ExtrinsicObject nested
        // deeper than a direct child is also returned.
        NodeList eoNodeList          = mElement.getElementsByTagNameNS (mRimNsUri, EXTRINSIC_OBJECT_RESULT_ELEMENT_NAME);
        // Sized to the match count; with no matches the method returns an empty list, not null.
        Collection eos               = new ArrayList (eoNodeList.getLength());
        for (int i = 0; i < eoNodeList.getLength(); i++) {
            Element                 eoElement = (Element)eoNodeList.item (i);
            // The fixed rim prefix and URI are passed to every entry, not the prefix actually used
            // in the document.
            eos.add (new XDSDocumentEntry (NamespaceConstants.NSPREFIX_RIM, NamespaceConstants.NSURI_RIM, eoElement));
        }
        return eos;
    }            
}

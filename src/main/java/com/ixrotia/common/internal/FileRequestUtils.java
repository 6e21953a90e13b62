package com.ixrotia.common.internal;

import com.ixrotia.dom.DOMUtils;
import com.garderen.portal.log.LogWrapper;

import org.w3c.dom.Document;

public class FileRequestUtils
{
	private static final LogWrapper LOG = new LogWrapper( FileRequestUtils.class, "com.ixrotia.common.internal" ); 
	/* FILE ALIASES */

	public static final String FILE_ALIAS_WSUI = "wsui";
	public static final String FILE_ALIAS_METRICS = "metrics";
	public static final String FILE_ALIAS_BILLING = "billing";
	public static final String FILE_ALIAS_MINDBRANCH = "mindbranch";



	//Fetches an XML document from the FileRequest Servlet; null if it can't be retrieved
	public static Document getXMLDocument(String file_alias)
	{
		Document doc = null;
		try {
			// Any exception, including one from reading the property, is logged and turns into a
			// null result.
			String base = SignedObjectUtils.getDefaultSignedProperties().getProperty("filerequest.servlet.url");
			// The alias is appended to the query as given, with no URL encoding.
			doc = DOMUtils.getXMLDocumentFromURL( base + "?file=" + file_alias );
		} catch (Exception e) {
			LOG.error("[FileRequestUtils] getXMLDocument() failed to retrieve: [" +  file_alias +"]", e);
		}
		return doc;
	}

	
	//Returns the URL to a file on the FileRequest Servlet 
	public static String getFileURL(String file_alias)
	{
		// Unlike getXMLDocument, exceptions here reach the caller.
		String base = SignedObjectUtils.getDefaultSignedProperties().getProperty("filerequest.servlet.url");
		return base + "?file=" + file_alias;
	}


}

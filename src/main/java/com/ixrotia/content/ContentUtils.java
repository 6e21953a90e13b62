package com.ixrotia.content;

import com.ixrotia.common.WebUtils;
import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.indexing.SearchResult;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.net.URL;

/**
 *
 * ContentUtils is a class that provides useful utilities related to the content api.
 * 
 */
public class ContentUtils {

  private static final LogWrapper LOG = new LogWrapper(ContentUtils.class, "com.ixrotia.content");

    /**
     *
     * This method gets the mime type of a file
     *
     * @param path path to the file (can be in URL-format)
     * @return the MIME-type
     */
    public static String getMimeType( String path ) { return WebUtils.getMimeType( path ); }

    /**
     *
     * This method gets the mime type of a document
     *
     * @param url URL of the file
     * @return the MIME-type
     */
    public static String getMimeType( URL url ) 
    { 
        return WebUtils.getMimeType( url ); 
    }
    
    
    /**
     * Get a document name from a search result
     * */
    public static String getDocumentName (SearchResult sr) {
    	
    	// The title wins only when it holds something other than whitespace.
    	String docName = sr.getTitle ();
    	if (docName!=null && docName.trim ().length ()>0)
    		return docName;
    	
    	URL url = sr.getLink ();
    	
    	if (url!=null) {
    		String urlString = url.toExternalForm ();
    		docName = getDocumentTitleFromURL (urlString);
    	}
    	
    	// The derived name is written back into an IndexEntry, so its title is filled the next
    	// time. When there is no link, this writes back the original blank title.
    	if (sr instanceof IndexEntry)
    		((IndexEntry)sr).setTitle (docName);
    	
    	return docName;
    	
    }
    
    public static String getDocumentTitleFromURL (String urlStr) {
		
		String docTitle="";
		
		if (urlStr!=null) {

			int lastQM = urlStr.lastIndexOf('?');
			int lastDot = urlStr.lastIndexOf('.');
			int lastSlash = urlStr.lastIndexOf('/');
			
			int offsetend = lastQM;
			int offsetbegin = lastSlash+1;

			// no query string after the last dot: take everything up to the end
			if (lastQM < lastDot || lastQM < 0) 
				offsetend = urlStr.length ();
			
			// With no dot after the last slash, the whole string up to the end offset is used.
			if ( (lastSlash < 0) || (lastDot < 0) || (lastSlash > lastDot) )
					offsetbegin = 0;
			
			docTitle = WebUtils.decodeURL (urlStr.substring (offsetbegin,offsetend));

		}
		
		// An empty result falls back to a fixed name.
		if (StringUtils.isEmpty (docTitle))
			docTitle = "new document";
		
		return docTitle;
		
	}
}

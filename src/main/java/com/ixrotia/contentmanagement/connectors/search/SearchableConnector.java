package com.ixrotia.contentmanagement.connectors.search;

import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorDocument;
import com.ixrotia.contentmanagement.connectors.ContextAwareConnector;
import com.ixrotia.indexing.SearchEngine;

import java.util.Collection;

/**
 * The <code>SearchableConnector</code> interface is used by a <code>ContentConnector</code> that participates in full text
 * indexing and searching with the search engine.  By adding this interface, the content connector behavior is expanded
 * to accomodate search and permission for search.
 * <p>
 * This interface is defined in the com.ixrotia.contentmanagement.connectors.search package.
 * 
 * <p/>
 * <blockquote>
 * The default search manager for a given content connector assumes that there is only one search collection
 * associated with each content connector.  If there is more than one search collection, the connector
 * retriever method of searching needs to return the appropriate <code>SearchEngine</code>.
 * </blockquote>
 *
 */

public interface SearchableConnector extends ContextAwareConnector {
    /**
     * Use this constant with the getInitParameter() method of your <code>ServiceConfig</code> object to get the value of the 
     * initialization parameter defining the indexing engine's ID.
     */
    public static final String PROPERTY_SEARCH_ENGINE = "search_engine";

     /**
     * Use this constant with the getInitParameter() method of your <code>ServiceConfig</code> object to get the value of the 
     * initialization parameter defining the search collection's ID.
     */

    public static final String PROPERTY_SEARCH_COLLECTION = "search_collection";

    /**
     * Use this constant with the getInitParameter() method of your <code>ServiceConfig</code> object to get the value of the 
     * initialization parameter defining the search asynch flag.
     */

    public static final String PROPERTY_SEARCH_ASYNCH = "search_asynch";
         
    /**
     * Key for the CAM file info file name.
     */
    public static final String CAM_FILE_INFO_FILENAME = "vign_cam_file_info_filename";
    
    /**
     * Key for the CAM file info MIME type, the companion of CAM_FILE_INFO_FILENAME.
     */
    public static final String CAM_FILE_INFO_MIMETYPE = "vign_cam_file_info_mimetype";


/**
 * Return the search engine used by this connector.
  */

 SearchEngine getSearchEngine ();

/**
 * Returns a list of group IDs who have permissions to view this connector document
 * <p>
 * This information can be obtained by walking up the virtual hierarchy, mapping any auth level to the appropriate groups,
 * and returning the union of groups.
 * <p>
 * @param	context  	the <code>ConnectorContext</code> object, can be used to obtain information about the current user.
 * @param 	doc 		the <code>ConnectorDocument</code> object.
 * @return             	a collection of strings, each representing a group ID.
 */

 public Collection getPermittedGroups(ConnectorContext context, ConnectorDocument doc);
}

/*
 * Presents a single file on disk as a connector document, combining file-system facts, property
 * management, indexing and content URLs. Name, size, date, readability and content come directly
 * from the wrapped File, while property calls go to the connector's PropertiesManager and indexing
 * calls to the connector itself. getIndexEntry and updateFromIndex are two directions of one
 * mapping: the first turns file facts and properties into an index entry, the second rebuilds a
 * property map from a search result using the same key names. The constructor expects a
 * FileContext, from which it takes the connector and the properties manager.
 */
package com.ixrotia.contentmanagement.connectors.file;

import com.ixrotia.common.WebUtils;
import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentFeatureNotSupportedException;
import com.ixrotia.contentmanagement.ContentInaccessibleSecurityException;
import com.ixrotia.contentmanagement.ContentNotFoundException;
import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorDocument;
import com.ixrotia.contentmanagement.connectors.ConnectorHelper;
import com.ixrotia.contentmanagement.connectors.ConnectorPropertyDefinition;
import com.ixrotia.contentmanagement.connectors.ContentURLAwareDocument;
import com.ixrotia.contentmanagement.connectors.PropertyAware;
import com.ixrotia.contentmanagement.connectors.search.Indexable;
import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchResult;
import com.ixrotia.indexing.factory.IndexingFactory;
import com.ixrotia.indexing.generic.GenericIndexEntry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * A Document object backed by an actual File in the filesystem.
 *
 */
public class FileDocument implements ConnectorDocument, PropertyAware, ContentURLAwareDocument, Indexable {
    /**
     * Logger for this class, used for the index-entry debug and error messages.
     */
    private static final LogWrapper LOG = new LogWrapper(FileDocument.class, "com.ixrotia.contentmanagement.connectors.file");
    
    /**
     * The file on disk that supplies name, content, size, date and access flags.
     */
    protected File                  document;
    /**
     * The relative path given at construction; used to build content URLs and to create a writable
     * copy.
     */
    protected String                fullPathName;
    private FileContext             context;
    private PropertiesManager       propMgr;
    /**
     * The owning connector, taken from the context; it performs indexing and provides the
     * connector helper.
     */
    private FileSystemConnector		connector;
    /**
     * Parent part of the relative path, computed once and returned by getPath.
     */
    private String                  folderPath;

    /**
     * Constructor
     *
     * @param context
     * @param document
     * @param relativePath
     */
    FileDocument(ConnectorContext context, File document, String relativePath) {
    	// If the context is not a FileContext the cast fails, the error is logged, and context,
    	// connector and propMgr stay null.
    	try {
            this.context = (FileContext) context;
            this.connector = this.context.getConnector();
            this.propMgr = this.connector.getPropertiesManager();
    	} catch (ClassCastException ex) {
            LOG.error("Only accept FileContext in creating FileDocument object", ex);    		
    	}
        this.document = document;
        this.fullPathName = relativePath;
        this.folderPath = ContentUtils.getParentPath(relativePath);
    }

    // ConnectorDocument core methods

    public String getName() {
        return document.getName();
    }

    public String getPath() {
        return this.folderPath;
    }

    /**
     * Readability is checked before opening, so an unreadable file gives
     * ContentInaccessibleSecurityException and a vanished file gives ContentNotFoundException; the
     * caller must close the returned stream.
     */
    public InputStream getContent(ConnectorContext context) throws ContentException {
        InputStream is;
        try {
    		if (!canRead(context)) {
                Object[] args = { getName() };
                throw new ContentInaccessibleSecurityException("ERROR_CANT_READ", args);
    		}
            is = new FileInputStream(document);
        } catch (FileNotFoundException e) {
            Object[] args = { getName() };
            throw new ContentNotFoundException("ERROR_CANT_GET_DOCUMENT", args);
        }
        return is;
    }

    
    /**
     * The context is ignored; the answer is the file-system read permission of the current
     * process.
     */
    public boolean canRead(ConnectorContext context) {
        return document.canRead();
    }

    /**
     * In current implementation, no documents support writing.
     *
     * @return boolean
     */
    public boolean supportsWritable() {
        // Because this is false, getWritable always takes its exception branch.
        return false;
    }

    public ConnectorDocument getWritable(ConnectorContext context) throws ContentException {
        if (supportsWritable()) {
            return new WritableFileDocument(context, document, this.fullPathName);
        } else {
            Object[] args = { getName() };
            throw new ContentFeatureNotSupportedException("ERROR_CANT_GET_WRITABLE", args);
        }
    }

    public String getMimeType(ConnectorContext context) {
        // The MIME type is worked out from the file name alone, not from the content.
        return WebUtils.getMimeType(getName());
    }

    public int getSize(ConnectorContext context) {
        // The byte length of the file, narrowed to int.
        return (int) document.length();
    }

    public Date getDateModified(ConnectorContext context) {
        // File.lastModified returns 0 for a file that does not exist, which gives a Date at the
        // epoch.
        return new Date(document.lastModified());
    }

    public URL getContentURL(ConnectorContext context, HttpServletRequest request) {
        // Uses URL_TYPE_VIEW, while the index entry link uses URL_TYPE_INDEXING.
        return getContentURL(context, request, URL_TYPE_VIEW);
    }

    /**
     * Deleting and renaming are never offered, whatever the file permissions.
     */
    public boolean canDelete(ConnectorContext context) {
        return false;
    }

    public boolean canRename(ConnectorContext context) {
        return false;
    }

    /**
     * Reports the file's OS write permission, even though supportsWritable is false.
     */
    public boolean canEditContent(ConnectorContext context) {
        return document.canWrite();
    }

    public URL getSourceURL() {
        return null;
    }

    public boolean isDocumentAlias(ConnectorContext context) {
        return false;
    }

    // PropertyAware methods

    public Collection getPropertyDefinitions(ConnectorContext context) throws ContentException {
        // Every property call passes this document to the connector's PropertiesManager, which
        // holds the actual logic.
        return propMgr.getDefinitions(context, this);
    }

    public Object getProperty(ConnectorContext context, String propertyID) throws ContentException {
        return propMgr.getProperty(context, this, propertyID);
    }

    public Map getProperties(ConnectorContext context) throws ContentException {
        return propMgr.getProperties(context, this);
    }
    
    /**
     * Property reading is allowed for any context; writing and deleting custom properties never
     * are.
     */
    public boolean canReadProperties(ConnectorContext context) {
        return true;
    }

    public boolean canWriteProperties(ConnectorContext context) {
        return false;
    }

    public boolean canDeleteCustomProperties(ConnectorContext context) {
        return false;
    }

	public Map getCustomProperties(ConnectorContext context) throws ContentException {
		return this.propMgr.getCustomProperties(context, this);
	}
	public Set getCustomPropertyNames(ConnectorContext context) throws ContentException {
		return this.propMgr.getCustomPropertyNames(context, this);
	}
    /**
     * No supported custom property types are reported.
     */
    public Collection getSupportedCustomPropertyTypes(ConnectorContext context) throws ContentException {
    	return null;
    }
 	public Object getCustomProperty(ConnectorContext context, String name) throws ContentException {
		return this.propMgr.getCustomProperty(context, this, name);
	}

    public boolean supportsWritablePropertyAware() {
        return false;
    }

    // Indexable

    public void index(ConnectorContext context) throws IndexingException {
        // Indexes without content parsing; the overload below lets the caller choose the parse
        // behavior.
        this.connector.index(context, this, IndexingFactory.INDEX_PARSE_NONE);
    }

    public void index(ConnectorContext context, int parseBehavior) throws IndexingException {
        this.connector.index(context, this, parseBehavior);
    }

    public void deleteIndex(ConnectorContext context) throws IndexingException {
        this.connector.deleteIndex(context, this);
    }
    
    /**
     * Builds the index entry from file facts and the properties manager's indexing map, using the
     * same keys that updateFromIndex reads back.
     */
    public IndexEntry getIndexEntry(ConnectorContext context) {
    	// Path plus name, used only in the log messages.
    	String name = new StringBuffer().append(getPath()).append(getName()).toString();
        LOG.debug( new StringBuffer().append("FileDocument.getIndexEntry: document(").append(name).append(")").toString());
        GenericIndexEntry entry = new GenericIndexEntry();
        // The indexing URL is built without a request; it is null when the connector has no
        // helper.
        URL url = getContentURL(context, null, URL_TYPE_INDEXING);
        entry.setLink( url );

        if( entry != null ) 
        {
        	// put filename and mimetype into extra fields
        	entry.setExtraField("vign_cam_file_info_filename", getName());
        	entry.setExtraField("vign_cam_file_info_mimetype", getMimeType(context));
        	entry.setDocumentSize(getSize(context));
        	entry.setDateLastModified(getDateModified(context));

        	// get indexing properties
        	Map properties = this.propMgr.getPropertiesForIndexing(context, this);
        	// Each standard field is copied only when its value is a String; other types or a
        	// missing key leave the entry field unset.
        	if( String.class.isInstance(properties.get("title")) )
        	{
        		entry.setTitle( (String)properties.get("title") );
        	}
        	// Fallback title: a file "report.pdf" with no String title, or an empty one, gets the
        	// title "report.pdf".
        	if( StringUtils.isEmpty( entry.getTitle() ) ) {
        		entry.setTitle(getName());
        	}
        	if( String.class.isInstance(properties.get("author")) )
        	{
           		entry.setAuthor( (String)properties.get("author") );
        	}
        	if( String.class.isInstance(properties.get("description")) )
        	{
           		entry.setSummary( (String)properties.get("description") );
        	}
        	if( String.class.isInstance(properties.get("keywords")) )
        	{
        		String keywordString = (String)properties.get("keywords");
        		// The keyword string is turned into a list by ContentUtils before being set.
        		entry.setKeywords( ContentUtils.convertKeywordsStringToList(keywordString) );
        	}
        	// The four standard keys are removed from the map returned by the properties manager
        	// so they are not stored again as extra fields.
        	properties.remove("title");
        	properties.remove("author");
        	properties.remove("description");
        	properties.remove("keywords");

        	// put the remaining properties into extra fields
        	
        	Iterator prIt = properties.keySet().iterator(); 
    		// Every remaining property becomes an extra field under its own key; keys are cast to
    		// String, so a non-String key would throw.
    		while( prIt.hasNext() )
    		{
    			String key = (String)prIt.next();
    			entry.setExtraField(key, properties.get(key));
    		}
        	
        	
        } else 
        {
    		LOG.error( new StringBuffer().append("FileDocument.getIndexEntry: document(").append(name).append("), failed to get IndexEntry").toString());
        	
        }

    	return entry;    	
    }
    
    /** 
     * Collects the title, author, description, keywords and extra field values of the search result
     * and updates the document's properties with them.
     * @param searchResult the search result for this document.
     * @param context the context containing the user with proper permissions.
     */
    public void updateFromIndex(SearchResult searchResult, ConnectorContext context) {
    	// Path plus name, used only in the debug message.
    	String name = new StringBuffer().append(getPath()).append(getName()).toString();
        LOG.debug( new StringBuffer().append("MetaStoreCMDocument.updateFromIndex: document(").append(name).append(")").toString());
        
        // The four standard keys match the ones getIndexEntry reads, so title, author, description
        // and keywords round-trip through the index.
        Map fields = new HashMap();
        fields.put("title", searchResult.getTitle());
        fields.put("author", searchResult.getAuthor());
        fields.put("description", searchResult.getSummary() );
        fields.put("keywords", ContentUtils.convertKeywordsListToString(searchResult.getKeywords()) );

        // put extraField values into properties
        String extraIDs[] = searchResult.getExtraFieldIDs();
        // Without extra-field IDs, only the four standard fields are passed on.
        if( extraIDs != null )
        {
        	// Definitions for all extra IDs are fetched in one call, keyed by ID, to decide how
        	// each value is read.
        	Map defs = propMgr.getDefinitionsFromIDs(context, this, Arrays.asList(extraIDs) );
        	
			for( int i=0; extraIDs != null && (i < extraIDs.length); i++ )
			{
	        	// skip the file info extra fields as these are only for indexing purpose
				// skip indexID, system, subsystem & permissions filter fields
				if( extraIDs[i].equals("vign_cam_file_info_filename") 
					|| extraIDs[i].equals("vign_cam_file_info_mimetype")
					|| extraIDs[i].equals("filter.indexID")
					|| extraIDs[i].equals("filter.system")
					|| extraIDs[i].equals("filter.subsystem")
					|| extraIDs[i].equals("filter.permissions") )
				{
			    	LOG.debug( new StringBuffer().append("FileDocument.updateFromIndex: document(").append(getPath()).append(getName()).append(") skip property(").append(extraIDs[i]).append(")").toString()); 
					continue;
				}
				
				// The value type defaults to String when no definition exists or the definition
				// has no type.
				ConnectorPropertyDefinition def = (ConnectorPropertyDefinition)defs.get( extraIDs[i]);
				Class type = String.class;
				if( def != null )
				{
					type = def.getType();
					if( type == null ) 
					{	
						type = String.class;
					}
				}
				
				// Dates and Integers use typed getters; a SearchException leaves the value null,
				// and the null is still put into the map.
				if( Date.class.isAssignableFrom( type ))
				{
					Date dval = null;
					try {
						dval = searchResult.getExtraFieldDateValue( extraIDs[i] );
					} catch( SearchException ex) { /* Do nothing */ }					
					fields.put( extraIDs[i], dval );
					System.out.println( new StringBuffer().append("FileDocument ").append(extraIDs[i]).append(" = ").append(dval).append(" is date").toString());

				} else if( Integer.class.isAssignableFrom( type ))
				{
					Integer ival = null;
					try {						
						ival = new Integer(searchResult.getExtraFieldIntValue( extraIDs[i] ));
					} catch( SearchException ex) { /* Do nothing */ }
					fields.put( extraIDs[i], ival );
				} else 
				{
					// Every other type, including custom ones, is read back as a string.
					String sval = searchResult.getExtraFieldStringValue( extraIDs[i] );
					fields.put( extraIDs[i], sval );
					System.out.println( new StringBuffer().append("FileDocument ").append(extraIDs[i]).append(" = ").append(sval).toString());
				}
			}			        
        }	
        
        // The properties manager decides how the collected fields are stored.
        this.propMgr.updatePropertiesFromIndexing(context, this, fields );        
    }


    // Content URL support

    public URL getContentURL(ConnectorContext context, HttpServletRequest request, int urlType) {
        ConnectorHelper helper = this.connector.getConnectorHelper();
        if (helper != null) {
            return helper.getContentURL(this.fullPathName, request, urlType);
        } else {
            return null;
        }
    }

}

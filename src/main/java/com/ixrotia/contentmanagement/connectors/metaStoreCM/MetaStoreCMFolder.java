/*
 * Adapts a MetaStore folder to the connector folder interfaces. The constructor refuses to build a
 * wrapper the current user cannot see. Listing and lookup calls go through MetaStoreCMTools with
 * the context's user. Documents and subfolders are wrapped with paths built from fullPathName, and
 * rootPath is passed down to each of them. Permission checks resolve to MetaStoreCMTools
 * visibility, write and ownership tests. Custom properties are copied once from the folder into a
 * cached map, and indexing hands the folder's full name to the context's connector to crawl.
 */
package com.ixrotia.contentmanagement.connectors.metaStoreCM;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentInaccessibleSecurityException;
import com.ixrotia.contentmanagement.ContentSecurityException;
import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.contentmanagement.PropertyNotSupportedException;
import com.ixrotia.contentmanagement.WorkflowStage;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorDocument;
import com.ixrotia.contentmanagement.connectors.ConnectorFolder;
import com.ixrotia.contentmanagement.connectors.Movable;
import com.ixrotia.contentmanagement.connectors.PropertyAware;
import com.ixrotia.contentmanagement.connectors.PublicationAwareFolder;
import com.ixrotia.contentmanagement.connectors.WorkflowAwareFolder;
import com.ixrotia.contentmanagement.connectors.WritableConnectorFolder;
import com.ixrotia.contentmanagement.connectors.search.Indexable;
import com.ixrotia.contentmanagement.connectors.search.IndexableConnector;
import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchResult;
import com.ixrotia.indexing.factory.IndexingFactory;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.extended.ExtendedMetaStoreFolder;
import com.garderen.portal.log.LogWrapper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A folder for the MetaStore.
 */
public class MetaStoreCMFolder implements ConnectorFolder, Movable, PropertyAware, WorkflowAwareFolder, PublicationAwareFolder, Indexable {

	private static final LogWrapper LOG = new LogWrapper(MetaStoreCMFolder.class, "com.ixrotia.contentmanagement.connectors.metaStoreCM");

    /**
     * Shared by every instance and returned as is by getSupportedCustomPropertyTypes;
     * Arrays.asList gives a fixed-size list, so callers cannot add or remove types through it.
     */
    protected static Collection SUPPORTED_CUSTOM_PROPERTY_TYPES = Arrays.asList(new Class[] {
            String.class,
            Integer.class,
            URL.class,
            Date.class}
    );  

	/**
	 * Parent part of the full name, as produced by ContentUtils.getParentPath; returned by
	 * getPath.
	 */
	protected String folderRelativePath;
	/**
	 * Full path exactly as given to the constructor; child paths are built from it, and
	 * getDocument prepends rootPath to it for the store lookup.
	 */
	protected String fullPathName;
	protected MetaStoreFolder folder;
	protected String folderName;
	protected MetaStoreCMContext context;
	/**
	 * Passed unchanged to every wrapped subfolder, document and writable folder so they resolve
	 * against the same root.
	 */
	protected String rootPath;
	/**
	 * Stays null until initProperties first runs, then holds this instance's copy of the folder's
	 * properties.
	 */
	protected Map customProperties;		
	
	/**
	 * All fields are set before the read check because canRead needs the folder and the error
	 * message needs name and path; a folder the user cannot see therefore never yields an
	 * instance, only a ContentInaccessibleSecurityException.
	 */
	MetaStoreCMFolder(final ConnectorContext context, final String rootPath, final MetaStoreFolder metaStoreFolder, final String fullName) throws ContentException {
		// The cast requires a MetaStoreCMContext; any other context type fails here with a
		// ClassCastException.
		this.context = (MetaStoreCMContext)context;
		this.rootPath = rootPath;
		this.folder = metaStoreFolder;
		this.folderName = ContentUtils.getNameFromPath(fullName);
		this.fullPathName = fullName;
		this.folderRelativePath = ContentUtils.getParentPath(fullName);
		if (!this.canRead(context)) {
			Object errorMsg[] = { getFullName() };
			throw new ContentInaccessibleSecurityException("ERROR_CANT_READ", errorMsg);
		}
	}

	/**
	 * Package-level accessor; canMoveInto uses it to reach the target's underlying store folder.
	 */
	MetaStoreFolder getMetaStoreFolder() {
		return this.folder;
	}

	//get basic props
	public String getName() {
		return folderName;
	}
	
	public String getPath() {
		return folderRelativePath;
	}
	
	/**
	 * Joins parent path and name with no separator added here, so the result depends on the form
	 * getParentPath returns.
	 */
	protected String getFullName() {
		return this.getPath() + this.getName();
	}
	
	//get sub folders
	public Collection getSubFolderNames(final ConnectorContext context) {
		// Returns the names in the order the store returns them; a null or empty child array gives
		// an empty list, never null.
		final MetaStoreFolder[] children = MetaStoreCMTools.getFolders(MetaStoreCMTools.cast(context), MetaStoreCMTools.getUser(context), this.folder);
		final List list = new ArrayList();
		if (children != null && children.length > 0) {
			for (int i = 0; i < children.length; i++) {
				list.add(children[i].getName());
			}
			return list;
		}
		return list;
	}
	
	public ConnectorFolder getSubFolder(final ConnectorContext context, final String folderName) throws ContentException {

		if (context == null) {
			throw new IllegalArgumentException("context may not be null");
		}
		if (folderName == null) {
			throw new IllegalArgumentException("folderName may not be null");
		}
		
		// Built before the search so that the not-found error below can report the path that was
		// asked for.
		final String subFolderPath = ContentUtils.concatenatePaths(this.fullPathName, folderName, true);
		final MetaStoreFolder[] children = MetaStoreCMTools.getFolders(MetaStoreCMTools.cast(context), MetaStoreCMTools.getUser(context), this.folder);
		// Linear scan by exact, case-sensitive name; if two children share a name, the first one
		// wins.
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i] != null && folderName.equals(children[i].getName())) {
					// The new wrapper repeats the read check, so a visible name can still end in a
					// security exception.
					return new MetaStoreCMFolder(context, rootPath, children[i], subFolderPath);
				}
			}
		}
		// A name that does not exist is reported with the same read error as one the user may not
		// see, so callers cannot tell the two apart.
		final Object errorMsg[] = { subFolderPath };
		throw new ContentInaccessibleSecurityException("ERROR_CANT_READ", errorMsg);

	}
	
	//get document
	public ConnectorDocument getDocument(final ConnectorContext context, final String documentName) throws ContentException {

		if (context == null) {
			throw new IllegalArgumentException("context may not be null");
		}
		if (documentName == null) {
			throw new IllegalArgumentException("documentName may not be null");
		}
		
		// The trailing separator is dropped so the document path ends with the document name.
		final String documentPath = ContentUtils.removeLastSeparator(ContentUtils.concatenatePaths(this.fullPathName, documentName, true));
		// Looked up by name under rootPath plus fullPathName rather than through the wrapped
		// folder object.
		final MetaStoreDocument document = MetaStoreCMTools.getDocument(documentName, this.rootPath +  this.fullPathName);
		// Uses context.getUser() directly, unlike the listing methods, which go through
		// MetaStoreCMTools.getUser.
		if (!MetaStoreCMTools.canSee(MetaStoreCMTools.cast(context), document, context.getUser())) {
			final Object errorMsg[] = { documentPath };
			throw new ContentInaccessibleSecurityException("ERROR_CANT_GET_DOCUMENT", errorMsg);			
		}		
		return new MetaStoreCMDocument(context, this.rootPath, document, documentPath);

	}
	
	//get document names
	public Collection getDocumentNames(final ConnectorContext context) {
		// Lists every document the user is given by getDocuments, with no publication filter;
		// compare getPublishedDocumentNames.
		final MetaStoreDocument[] documents = MetaStoreCMTools.getDocuments(MetaStoreCMTools.cast(context), MetaStoreCMTools.getUser(context), this.folder);
		final List list = new ArrayList();
		if (documents != null && documents.length > 0) {
			for (int i = 0; i < documents.length; i++) {
				list.add(documents[i].getName());
			}
			return list;
		}
		return list;
	}

    /**
     * Returns names of published documents.
     * @param context
     * @return
     */
    public Collection getPublishedDocumentNames(final ConnectorContext context) {
		// Each entry is wrapped as a MetaStoreCMDocument only so that isPublished can be asked,
		// which costs one wrapper per document.
		final MetaStoreDocument[] documents = MetaStoreCMTools.getDocuments(MetaStoreCMTools.cast(context), MetaStoreCMTools.getUser(context), this.folder);
		final ArrayList list = new ArrayList();
		if (documents != null) {
			for (int i = 0; i < documents.length; i++){
			    if(documents[i] != null){
			        // A document whose wrapper cannot be built or whose status check throws is
			        // left out and logged at debug level, so the list may be shorter than the
			        // folder.
			        try{
						final String name = ContentUtils.concatenatePaths(this.fullPathName, documents[i].getName(), false);
						MetaStoreCMDocument cmDoc = new MetaStoreCMDocument(context, this.rootPath, documents[i], name);
			            if(cmDoc.isPublished(context))
			                list.add(cmDoc.getName());
			        }catch (Exception e){
			            // something bad with document -- skip this one
			            LOG.debug("Skipping one document name for " + this.fullPathName + " due to " + e.getMessage());
			        }
			    }
			}
		}
		return list;
    }

    /**
     * Returns collection of all documents that are in this folder.
     * @param context
     * @return  Collection of MetaStoreCMDocument objects.
     */
    public Collection getAllDocuments(ConnectorContext context) {
        return getAllDocumentsInternal(context, false);
    }

    /**
     * Returns collection of published documents.
     * @param context
     * @return Collection of MetaStoreCMDocument objects.
     */
    public Collection getAllPublishedDocuments(ConnectorContext context) {
        return getAllDocumentsInternal(context, true);
    }

    /**
     * Shared body of getAllDocuments and getAllPublishedDocuments; with checkPublished false,
     * every document whose wrapper builds without an exception is returned.
     */
    private Collection getAllDocumentsInternal(ConnectorContext context, boolean checkPublished){
		final MetaStoreDocument[] documents = MetaStoreCMTools.getDocuments(MetaStoreCMTools.cast(context), MetaStoreCMTools.getUser(context), this.folder);
		final ArrayList list = new ArrayList();
		if (documents != null) {
			for (int i = 0; i < documents.length; i++) {
			    if (documents[i] != null) {
				    // Unlike the name listing, failures here are logged at warning level; the loop
				    // carries on with the next document.
				    try {
						final String name = ContentUtils.concatenatePaths(
							this.fullPathName, documents[i].getName(), false);
						MetaStoreCMDocument cmDoc = new MetaStoreCMDocument(
							context, this.rootPath, documents[i], name);
			            boolean addDoc = true;
			            if(checkPublished) addDoc = cmDoc.isPublished(context);
			            if(addDoc) list.add(cmDoc);
				    } catch (Exception e) {
						/* a problem in a single document is not catastrophic:
						 * skip it and go on */
						LOG.warning("Skipping one document for " +
							fullPathName + " due to " + e.getMessage());
				    }
		        }
		    }
	    }
		return list;        
    }
	
	//writable folder
	public boolean supportsWritable() {
		return true;
	}
	
	/**
	 * The throw branch is reached only when supportsWritable returns false, which this class never
	 * does; a subclass override could change that.
	 */
	public WritableConnectorFolder getWritable(final ConnectorContext context) throws ContentException {
		if (supportsWritable()) {
			return new WritableMetaStoreCMFolder(context, this.rootPath, this.folder, fullPathName);
		}
		final Object errorMsg[] = { getFullName() };
		throw new ContentSecurityException("ERROR_CANT_GET_WRITABLE", errorMsg);
	}
	
	/**
	 * True when at least one initial workflow stage is writable for the user; any ContentException
	 * while reading the stages is treated as false.
	 */
	public boolean canCreateDocument(final ConnectorContext context) {
            boolean result = false;
            try{
              result = getInitialWorkflowStages(context).size() > 0;
            }catch (ContentException ignore){
            }
            return result;
	}

    public boolean canCreateAtWorkflowStage(ConnectorContext conCon, WorkflowStage stage) throws ContentException {
        // A null stage means no permission instead of an exception.
        if (stage == null) return false;
        return canCreateAtWorkflowStage(conCon, stage.getID());
    }

    public boolean canCreateAtWorkflowStage(ConnectorContext conCon, String stageID) throws ContentException {
        // Checks write rights for this one stage against the folder and the context's user.
        if (stageID == null) return false;
        return MetaStoreCMTools.canWrite(MetaStoreCMTools.cast(conCon), this.folder, stageID, conCon.getUser());
    }
	
	public boolean canCreateSubFolders(ConnectorContext context) {
		return MetaStoreCMTools.canWrite(MetaStoreCMTools.cast(context), this.folder, MetaStoreCMTools.getUser(context));
	}
	
	public boolean canRead(final ConnectorContext context) {
    	return MetaStoreCMTools.canSee(MetaStoreCMTools.cast(context), folder, MetaStoreCMTools.getUser(context));
	}
	
	public boolean canDelete(final ConnectorContext context) {
		return MetaStoreCMTools.isOwner(MetaStoreCMTools.cast(context), this.folder, MetaStoreCMTools.getUser(context));
	}
	
	/**
	 * Requires the store folder to be an ExtendedMetaStoreFolder; &= evaluates the ownership test
	 * even when the store already refused the rename.
	 */
	public boolean canRename(final ConnectorContext context) {
		boolean result = ((ExtendedMetaStoreFolder)this.folder).canRename();
		result &= MetaStoreCMTools.isOwner(MetaStoreCMTools.cast(context), this.folder, MetaStoreCMTools.getUser(context));
		return result;
	}
	
	public boolean canCreateVersionedDocument(final ConnectorContext context) {
		return false;
	}
		
	public boolean canAdminister(final ConnectorContext context) {
		return MetaStoreCMTools.isOwner(MetaStoreCMTools.cast(context), this.folder, MetaStoreCMTools.getUser(context));
	}
	
	//PropertyAware methods
	
	 public Collection getPropertyDefinitions(ConnectorContext context) throws ContentException {
		 // Returns null rather than an empty collection; callers must check for it.
		 return null;
	 }
	 
	 /**
	  * No standard property is supported, so every ID ends in PropertyNotSupportedException.
	  */
	 public Object getProperty(ConnectorContext context, String propertyID) throws ContentException {
		Object errorMsg[] = {propertyID};
		throw new PropertyNotSupportedException("ERROR_PROPERTY_NOT_SUPPORTED", errorMsg);
	 }
	 
	 public Map getProperties(ConnectorContext context) throws ContentException {
		 return null;
	 }
	 
	 public boolean canDeleteCustomProperties(final ConnectorContext context) {
	 	return true;
	 }
	 
	 /**
	  * The key set is a view of the cached map, so later changes to that map show through it.
	  */
	 public Set getCustomPropertyNames(final ConnectorContext context) throws ContentException {
	 	initProperties(context);
		return customProperties.keySet();
	}

    public Collection getSupportedCustomPropertyTypes(ConnectorContext context)
            throws ContentException {
        return SUPPORTED_CUSTOM_PROPERTY_TYPES;
    }

	public Object getCustomProperty(final ConnectorContext context, final String name) throws ContentException {
		initProperties(context);
		return customProperties.get(name);
	}
	
	public boolean supportsWritablePropertyAware() {
		return true;
	}

	public boolean canReadProperties(final ConnectorContext context) {
		return canRead(context);
	}

	/**
	 * Hands out the cached map itself, so changes the caller makes are seen by later
	 * getCustomProperty calls on this instance.
	 */
	public Map getCustomProperties(final ConnectorContext context) throws ContentException {
		
		if (customProperties == null) {
			initProperties(context);
		}
		return customProperties;

	}
	
	/**
	 * The copy is made once per instance; later changes to the store folder's properties are not
	 * picked up by this object.
	 */
	protected void initProperties(final ConnectorContext context) throws ContentException {
		
		if (this.customProperties == null) {
			this.customProperties = new HashMap();
			this.customProperties.putAll(this.folder.getPropertiesHash());
		}

	}
		 
	public boolean canWriteProperties(final ConnectorContext context) {
    	// Write rights for properties follow document-creation rights, that is, at least one
    	// writable initial workflow stage.
    	return canCreateDocument(context);
	}
	
	public boolean canDeleteProperties(ConnectorContext context) {
		return canDelete(context);
	}
	
	//WorkflowAware methods

	public Set getInitialWorkflowStages(final ConnectorContext context) throws ContentException {
    	final Set retSet = new HashSet();
    	final Set wStages = MetaStoreCMTools.getWorkflowStages(MetaStoreCMTools.cast(context), this.folder);
    	final Iterator itr = wStages.iterator();
    	while (itr.hasNext()) {
            final String stageID = (String)itr.next();
            if (MetaStoreCMTools.canWrite(MetaStoreCMTools.cast(context), this.folder, stageID, context.getUser())) {
            	retSet.add(new MetaStoreCMWorkflowStage(context, null, MetaStoreCMTools.getUser(context), stageID, stageID));
            }
    	}
    	return retSet;
	}

	public boolean isValidContentItemName(final String name) {
		return MetaStoreCMTools.isValidContentItemName(name);
	}

	// Movable

    public boolean canMove(final ConnectorContext context) {
		// Moving is allowed exactly when deleting is, that is, for the folder's owner.
		return this.canDelete(context);
	}
	
	/**
	 * Only another MetaStore folder can be a target; a null or foreign target returns false.
	 */
	public boolean canMoveInto(ConnectorContext context, ConnectorFolder targetFolder) {
		if (targetFolder == null || !(targetFolder instanceof MetaStoreCMFolder)) {
			return false;
		}
		else {
	        boolean result = ((ExtendedMetaStoreFolder)this.folder).canMoveInto(((MetaStoreCMFolder)targetFolder).getMetaStoreFolder());
			// Needs three things at once: the store allows the move, the user can delete this
			// folder, and the user can create subfolders in the target.
			result &= this.canDelete(context) && targetFolder.canCreateSubFolders(context);
			return result;
		}
	}

	//Indexable Methods
  
	public void index(final ConnectorContext context) throws IndexingException {
		// Defaults to INDEX_PARSE_NONE.
		this.index(context, IndexingFactory.INDEX_PARSE_NONE);
	}


    /**
     * Crawls a single folder, named by getFullName; the options are set on the context's connector
     * before the crawl starts and stay set on it afterwards.
     */
    public void index(final ConnectorContext context, final int parseBehavior) throws IndexingException {
		final ArrayList folders = new ArrayList();
		folders.add(this.getFullName());
		IndexableConnector connector = ((MetaStoreCMContext)context).getConnector();
		connector.setOptions(false, false, false, true, parseBehavior);
		connector.crawlFolders(context, folders);
    }


    /**
     * Passes this folder itself to the connector, which decides which index entries to remove.
     */
    public void deleteIndex(final ConnectorContext context) throws IndexingException {
		IndexableConnector connector = ((MetaStoreCMContext)context).getConnector();
		connector.deleteIndexes(context, this);
    }

    /**
     * Folders produce no index entry; callers get null.
     */
    public IndexEntry getIndexEntry(final ConnectorContext context) throws IndexingException {
        return null;
    }

    /**
     * Does nothing; a search hit does not change this folder.
     */
    public void updateFromIndex(SearchResult hit, ConnectorContext context) throws IndexingException {
    }

}

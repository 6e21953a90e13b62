package com.ixrotia.metastore.cache;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.MultiArgEvent;
import com.ixrotia.services.ServiceManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Hashtable;

/**
 * 	This class will broadcast events and listen for events from other java process so you
 * can keep the cache of each java process in synch. This class is the listener for broadcasted
 * metastore events and takes appropriate action.
 *
 */
public class MetaStoreBroadcastHandler implements BroadcastListener {
    private static final LogWrapper LOG = new LogWrapper(MetaStoreBroadcastHandler.class, "com.ixrotia.metastore.cache");
    
    /**
     * This field is static but set by every constructor, so all handlers share whichever
     * broadcaster was fetched last.
     */
    private static Broadcaster broadcaster;    
    private String listenerType;
    private MetaStoreCacheImpl cache;
    
    /**
     * These keys and codes travel inside events between processes, and broadcastReceived reads
     * them back. Every process must therefore agree on the same names and numbers.
     */
    static String EVENT_TYPE = "EVENT_TYPE";
    /**
     * Also sent in place of DELETE_FOLDER or FOLDER_PATH_CHANGE when there are too many change
     * records.
     */
    static final int 	FLUSH_CACHE								= -1;
    static final int 	ADD_FOLDER  							= 0;
    static final int 	ADD_DOCUMENT 							= 1;
    static final int 	DELETE_FOLDER 	 						= 2;
    static final int 	DELETE_DOCUMENT 						= 3;
    static final int 	MODIFY_FOLDER_PROPERTY 					= 4;
    static final int 	MODIFY_DOCUMENT_PROPERTY 				= 5;
    static final int 	RENAME_DOCUMENT							= 6;
    static final int 	FOLDER_PATH_CHANGE						= 7;
    static final int	UPDATE_DOCUMENT_CONTENTS				= 8;    
    static final int 	UPDATE_DOCUMENT_EXPIRATION_TIME	        = 9;    
    static final int 	REMOVE_NULL_DOCUMENT	        		= 10;    
          
    // If delete folder brodcast event is too large, we should flush the cache. 
    private static final int DELETE_FOLDER_BROADCAST_SIZE_LIMIT		= 500;
    
    static String FOLDER_UID  = "FOLDER_UID";
    static String DOCUMENT_UID = "DOCUMENT_UID";
    static String FOLDER_PATH = "FOLDER_PATH";
    static String DOCUMENT_PATH = "DOCUMENT_PATH";    
    static String DOCUMENT_NAME = "DOCUMENT_NAME";
    static String CHANGE_RECORDS = "CHANGE_RECORDS";
    
    /**
     * Registers this handler with the broadcaster, listening under the cache's name.
     */    
    MetaStoreBroadcastHandler(MetaStoreCacheImpl cache) {
        // cache and listenerType are assigned before addListener because broadcastReceived uses
        // both. After registration, events can arrive as soon as this constructor finishes.
        ServiceManager manager = ServiceManager.getServiceManager("broadcaster");
        broadcaster = (Broadcaster)manager.getDefaultService();
        this.cache = cache;
        listenerType = cache.getCacheName();
        broadcaster.addListener(listenerType, this);                
    }
    
    /**
     * Sends a broadcast event that a new folder has been added.
     * @param parentFolderUID the parent of the new folder.
     */    
    public void broadcastAddNewFolder(String parentFolderUID) {
        Hashtable table = new Hashtable();
        try {                      
            table.put(EVENT_TYPE, new Integer(ADD_FOLDER));
            table.put(FOLDER_UID, parentFolderUID);
            // The event type is the cache name, so only handlers registered under the same name
            // act on it.
            broadcaster.send(new MultiArgEvent(listenerType, table));
        }
        catch (BroadcasterException e) {
            // Send failures are logged and swallowed. The caller is not told, and other processes
            // then keep their cached entries.
            LOG.error(e);
        }
    }
        
    /**
     * Sends a broadcast event that a new document has been added.
     * @param folderUID the UID of the folder the the document was added to.
     */ 
    public void broadcastAddNewDocument(String folderUID) {
        Hashtable table = new Hashtable();
        try {
            table.put(EVENT_TYPE, new Integer(ADD_DOCUMENT));
            table.put(FOLDER_UID, folderUID);
            broadcaster.send(new MultiArgEvent(listenerType, table));
        }
        catch (BroadcasterException e) {
            LOG.error(e);
        }
    }
    
    /**
     * Sends a broadcast event that a folder has been deleted.
	 * @param parentFolderUID the parent of deleted folder
	 * @param changeRecordCollection the collection of all the changes to the folders 
     * that were deleted.
     */ 
    public void broadcastDeleteFolder(String parentFolderUID, Collection changeRecordCollection) {
        Hashtable table = new Hashtable();
        try {
            // The test is strictly greater: 500 records still go out as DELETE_FOLDER with the
            // records attached, while 501 sends FLUSH_CACHE with no records. A null collection
            // throws here, and only BroadcasterException is caught.
            if (DELETE_FOLDER_BROADCAST_SIZE_LIMIT < changeRecordCollection.size()) {
            	// delete a folder with too many children, send a broadcast event to flush cache
            	table.put(EVENT_TYPE, new Integer(FLUSH_CACHE));
            }
            else {
            	// delete a parent folder of deleted folders, send a broadcast event to update
            	// cache. Pass changeRecordCollection info to receviers                
            	table.put(EVENT_TYPE, new Integer(DELETE_FOLDER));
            	// The collection goes into the event as is. Receivers cast it back to Collection
            	// and hand it to clearFolder.
            	table.put(CHANGE_RECORDS, changeRecordCollection);
            }
            // This key is set on both branches, but receivers ignore it for FLUSH_CACHE.
            table.put(FOLDER_UID, parentFolderUID);
            broadcaster.send(new MultiArgEvent(listenerType, table)); 
        }
        catch (BroadcasterException e) {
            LOG.error(e);
        }
    }
    
    /**
     * Sends a broadcast event that a document has been deleted.
     * @param folderUID the UID of the folder the document was deleted from,
     */ 
    public void broadcastDeleteDocument(String folderUID, String documentUID, String documentPath, String documentName) {
        Hashtable table = new Hashtable();
        try {
            table.put(EVENT_TYPE, new Integer(DELETE_DOCUMENT));
            table.put(FOLDER_UID, folderUID);
            table.put(DOCUMENT_UID, documentUID); 
            table.put(DOCUMENT_PATH, documentPath);
            table.put(DOCUMENT_NAME, documentName); 
            broadcaster.send(new MultiArgEvent(listenerType, table)); 
        }
        catch (BroadcasterException e) {
            LOG.error(e);
        }
    }
    
    /**
     * Sends a broadcast event that a folder's properties have been modified.
     * @param folderUID the UID of the folder that was modified.
     */ 
    public void broadcastModifyFolderProperties(String folderUID) {
        Hashtable table = new Hashtable();
        try {
            table.put(EVENT_TYPE, new Integer(MODIFY_FOLDER_PROPERTY));
            table.put(FOLDER_UID, folderUID);
            broadcaster.send(new MultiArgEvent(listenerType, table)); 
        }
        catch (BroadcasterException e) {
            LOG.error(e);
        }
    }
    
    /**
     * Sends a broadcast event that a document's properties have been modified.
     * @param documentUID the UID of the document that was modified.
     */ 
    public void broadcastModifyDocumentProperties(String documentUID) {
        Hashtable table = new Hashtable();
        try {        
            table.put(EVENT_TYPE, new Integer(MODIFY_DOCUMENT_PROPERTY));
            table.put(DOCUMENT_UID, documentUID);
            broadcaster.send(new MultiArgEvent(listenerType, table));
        }
        catch (BroadcasterException e) {
            LOG.error(e);
        }
    }
  
    /**
     * Sends a broadcast event that a document's contents has been updated.
     * @param documentUID the UID of the document that was modified.
     */ 
    public void broadcastUpdateDocumentContents(String documentUID) {
        Hashtable table = new Hashtable();
        try {        
            table.put(EVENT_TYPE, new Integer(UPDATE_DOCUMENT_CONTENTS));
            table.put(DOCUMENT_UID, documentUID);
            broadcaster.send(new MultiArgEvent(listenerType, table));
        }
        catch (BroadcasterException e) {
            LOG.error(e);
        }
    }
    
    /**
     * Receivers drop the document from memory by folder UID, document UID, path and name, then
     * clear its time record.
     */
    public void broadcastUpdateDocumentExpirationTime(String folderUID, 
            String documentUID,
            String documentPath,
            String documentName) {
        Hashtable table = new Hashtable();
        try {        
            table.put(EVENT_TYPE, new Integer(UPDATE_DOCUMENT_EXPIRATION_TIME));
            table.put(FOLDER_UID, folderUID);
            table.put(DOCUMENT_UID, documentUID);
            table.put(DOCUMENT_PATH, documentPath);
            table.put(DOCUMENT_NAME, documentName); 
            broadcaster.send(new MultiArgEvent(listenerType, table));
        }
        catch (BroadcasterException e) {
            LOG.error(e);
        }        
    }
       
    /**
     * Receivers drop the document from memory using the folder UID, document UID, path and name
     * passed here.
     */
    public void broadcastRenameDocument(String folderUID, 
            String documentUID,
            String documentPath,
            String documentName) {
        Hashtable table = new Hashtable();
        try {        
            table.put(EVENT_TYPE, new Integer(RENAME_DOCUMENT));
            table.put(FOLDER_UID, folderUID);
            table.put(DOCUMENT_UID, documentUID);
            table.put(DOCUMENT_PATH, documentPath);
            table.put(DOCUMENT_NAME, documentName); 
            broadcaster.send(new MultiArgEvent(listenerType, table));
        }
        catch (BroadcasterException e) {
            LOG.error(e);
        }        
    }
   
    /**
     * Sends a broadcast event that a folder's path has changed.
	 * @param parentFolderUID the parent of the changed folder
	 * @param changeRecordCollection the collection of all the changes to the folders 
     * whose paths changed.
     */ 
    public void broadcastFolderPathChange(String parentFolderUID, Collection changeRecordCollection) {
        Hashtable table = new Hashtable();
        try {
            // This uses the same 500-record limit as folder deletion. Past it, receivers flush
            // instead of applying each path change.
            if (DELETE_FOLDER_BROADCAST_SIZE_LIMIT < changeRecordCollection.size()) {
            	// too many changed children, send a broadcast event to flush cache
            	table.put(EVENT_TYPE, new Integer(FLUSH_CACHE));
            }
            else {
            	// send a broadcast event to update cache.
            	// Pass changeRecordCollection info to receviers                
            	table.put(EVENT_TYPE, new Integer(FOLDER_PATH_CHANGE));
            	table.put(CHANGE_RECORDS, changeRecordCollection);
            }
            table.put(FOLDER_UID, parentFolderUID);
            broadcaster.send(new MultiArgEvent(listenerType, table)); 
        }
        catch (BroadcasterException e) {
            LOG.error(e);
        }
    }
    
    /**
     * Sends a broadcast event to remove a null document entry from the cache.    
     * @param documentPath path of the parent folder of the document
     * @param documentName name of the document
     */ 
    public void broadcastRemoveNullDocument(String documentPath, String documentName) {
        Hashtable table = new Hashtable();
        try {        
            // This event carries only the path and the name, with no UID, because the entry to
            // remove is a null document.
            table.put(EVENT_TYPE, new Integer(REMOVE_NULL_DOCUMENT));
            table.put(DOCUMENT_PATH, documentPath);
            table.put(DOCUMENT_NAME, documentName);
            broadcaster.send(new MultiArgEvent(listenerType, table));
        }
        catch (BroadcasterException e) {
            LOG.error(e);
        }
    }
   
    /**
     * Applies an event from another process to the local cache. The cast sits before the try, so
     * an event that is not a MultiArgEvent is not caught here and does not trigger a flush.
     */
    public void broadcastReceived(BroadcastEvent eventReceived) {
        MultiArgEvent event = (MultiArgEvent)eventReceived;
        String eventType = event.getEventType();
        if (!listenerType.equals(eventType))
            return;
        try {                       
            Hashtable table = event.getArgs();
            // A missing EVENT_TYPE throws here and is caught below, which flushes the whole cache.
            int eventKey = ((Integer)table.get(EVENT_TYPE)).intValue();
            String folderUID = "";
            String documentUID = "";
            String parentFolderUID = "";
            
            String documentPath = "";
            String documentName = "";
            
            // An unknown code matches no case and changes nothing. A missing argument is read as
            // null and passed on as it is.
            switch (eventKey) {
	            case (FLUSH_CACHE):	
	                cache.flush();
	                break;
	                
	            case (ADD_FOLDER):
	                parentFolderUID = (String)table.get(FOLDER_UID);
	                cache.clearFolderFolderRelation(parentFolderUID);
	                break;
	                
	            case (ADD_DOCUMENT):
	                folderUID = (String)table.get(FOLDER_UID);
	                cache.clearFolderDocumentRelation(folderUID);
	                break;
	                
	            case (DELETE_FOLDER):
	                parentFolderUID = (String)table.get(FOLDER_UID); 
	                // folder and document tables are updated at the time changeRecors info are checked                        
	                cache.clearFolder(parentFolderUID, (Collection)table.get(CHANGE_RECORDS));                                        
	                break;
	                
	            case (DELETE_DOCUMENT):                    
	                folderUID = (String)table.get(FOLDER_UID);
	                documentUID = (String)table.get(DOCUMENT_UID);
	                documentPath = (String)table.get(DOCUMENT_PATH);
	                documentName = (String)table.get(DOCUMENT_NAME);
	                cache.clearDocument(folderUID, documentUID, documentPath, documentName);
	                break;
	                
	            case (MODIFY_FOLDER_PROPERTY):
	                folderUID = (String)table.get(FOLDER_UID);
	                cache.clearFolderProperties(folderUID);
	                break;
	                
	            case (MODIFY_DOCUMENT_PROPERTY):
	                documentUID = (String)table.get(DOCUMENT_UID);
	                cache.clearDocumentProperties(documentUID);
	                break;
	                
	            case (RENAME_DOCUMENT):
	                folderUID = (String)table.get(FOLDER_UID);
	                documentUID = (String)table.get(DOCUMENT_UID);
	                documentPath = (String)table.get(DOCUMENT_PATH);
	                documentName = (String)table.get(DOCUMENT_NAME);
	                cache.clearDocumentFromMemory(folderUID, documentUID, documentPath, documentName);
	                break;
	                
	            case (FOLDER_PATH_CHANGE):
	                parentFolderUID = (String)table.get(FOLDER_UID);                                 
	                // folder and document tables are updated at the time changeRecors info are checked                        
	                cache.clearFolderForPathChange(parentFolderUID, (Collection)table.get(CHANGE_RECORDS));                        
	                break;
                    
	            case (UPDATE_DOCUMENT_CONTENTS):                    
	                documentUID = (String)table.get(DOCUMENT_UID);
	                cache.clearDocumentContents(documentUID);
	                break;
		                
	            case (UPDATE_DOCUMENT_EXPIRATION_TIME):
	                folderUID = (String)table.get(FOLDER_UID);
	                documentUID = (String)table.get(DOCUMENT_UID);
	                documentPath = (String)table.get(DOCUMENT_PATH);
	                documentName = (String)table.get(DOCUMENT_NAME);
	                cache.clearDocumentFromMemory(folderUID, documentUID, documentPath, documentName);
	                // An expiration change needs both steps: drop the cached document, then clear
	                // its time record.
	                cache.clearDocumentTimeRecord(documentUID);
	                break;
		                
	            case (REMOVE_NULL_DOCUMENT):
	                documentPath = (String)table.get(DOCUMENT_PATH);
	                documentName = (String)table.get(DOCUMENT_NAME);
	                cache.clearNullDocument(documentPath, documentName);
	                break;                                                                    
            }
        }
        catch (Exception e) {
            // Any failure while applying an event falls back to a full flush. A half-applied
            // invalidation therefore cannot leave entries that may be stale.
            LOG.error(" Exception while handling broadcast event in Metastore", e);
            cache.flush();
        }
    }
}

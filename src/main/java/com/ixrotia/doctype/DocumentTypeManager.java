package com.ixrotia.doctype;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.NoArgEvent;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.services.ServiceManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Class for managing document types clusterwide
 * 
 */
public class DocumentTypeManager {

    /**
     * Get the singleton instance of the DocumentTypeManager, including
     * automatic loading of all configured document types on initial
     * invocation.
     * @return an instance of DocTypeManager.
     */
    public static DocumentTypeManager getInstance() {

        // The volatile flag is set only after loading and listener install finish, so threads
        // skipping the lock never see a half-built manager. If loading throws, the flag stays
        // false and the next call retries.
        if (!initialized) {
            synchronized (mgrCreationMutex) {
                if (!initialized) {
                    instance = new DocumentTypeManager();
                    // Passing true means the first start against an empty store seeds and saves
                    // the HTML and MOBILE defaults.
                    instance
                            .loadDocumentTypes(true);
                    // The listener is installed after the map exists. A failure here is logged,
                    // not thrown, leaving a working manager that misses remote updates.
                    instance.installListener();
                    initialized = true;
                }
            }
        }
        return instance;
    }

    /**
     * Returns the <CODE>DocumentType</CODE> object for the specified
     * document type ID.
     *
     * @param documentTypeID  the ID of an existing document type, taken in a case-insensitive way
     *
     * @return  the named <CODE>DocumentType</CODE> object, or <CODE>null</CODE>
     *          if no such document type exists
     */
    public DocumentType getDocumentType(String documentTypeID) {
        DocumentType requestedDocumentType = null;
        // A null ID returns null. Keys are stored lowercased, so the first lookup normally hits,
        // e.g. " Html " finds "html". The later lookups only matter for keys stored in another
        // case in a loaded map.
        if (documentTypeID != null) {
          synchronized (docModificationMutex) {
            // First check if value exists in lowercase mode
            requestedDocumentType = (DocumentType) documentTypes
                    .get(documentTypeID.trim().toLowerCase());
            // then check original form
            if (requestedDocumentType == null)
                requestedDocumentType = (DocumentType) documentTypes
                        .get(documentTypeID.trim());
            // then check original form without trimming whitespace
            if (requestedDocumentType == null)
                requestedDocumentType = (DocumentType) documentTypes
                        .get(documentTypeID);
          }
        }
        return requestedDocumentType;
    }

    /**
     * Returns an immutable <CODE>SortedSet</CODE> of <CODE>DocumentType</CODE>
     * objects that contains each document type ever set via
     * <CODE>setDocumentType(<it>id</it>, <it>title</it>, <it>mime-type</it>)</CODE>
     * anywhere in the cluster and not removed via <CODE>removeDocumentType(<it>id</it>)</CODE>.
     *
     * @return  an immutable <CODE>SortedSet</CODE> of document types
     */
    public SortedSet getDocumentTypes() {
        // Each call builds a fresh sorted copy, so later changes to the map do not show in a set
        // already returned.
        TreeSet treeSet = new TreeSet(new DocumentTypeComparator());
        synchronized (docModificationMutex) {
            treeSet.addAll(documentTypes.values());
        }
        return Collections.unmodifiableSortedSet(treeSet);
    }

    /**
     * Sets the <CODE>DocumentType</CODE> to use for a given ID string.
     *
     * @param docTypeID     the name of the document type
     * @param docTypeTitle  the title of the document type
     * @param docTypeMime   the MIME type of the document type
     *
     * @return the set document type, for convenience
     *
     * @throws InvalidDocumentTypeException if the document type information cannot be used to create a <CODE>DocumentType</CODE> object --
     *         probably becuase of a null or empty ID or title
     * @throws DocumentTypePersistificationException if the modified document types cannot be saved to the DB
     */
    public DocumentType setDocumentType(String docTypeID, String docTypeTitle, String docTypeMime) throws InvalidDocumentTypeException,
            DocumentTypePersistificationException {

        // Built outside the lock so a blank or malformed ID or title throws before the map is
        // touched.
        DocumentType newDocumentType = new GenericDocumentType(docTypeID,
                docTypeTitle, docTypeMime);
        synchronized (docModificationMutex) {

            // The key is the lowercased trimmed ID, so the same ID in any case replaces the
            // existing entry. The map changes before saving, so if the save throws, the new entry
            // still stays in memory.
            documentTypes.put(newDocumentType.getID().toLowerCase(),
                    newDocumentType);
            saveDocumentTypes();
        }
        return newDocumentType;
    }

    /**
     * Removes the named <CODE>DocumentType</CODE> -- does nothing if no document type with the given ID exists.
     *
     * @param docTypeID  the name of an existing document type to remove
     *
     * @return <CODE>DocumentType</CODE> that was removed, or <CODE>null</CODE> if none existed
     *
     * @throws DocumentTypePersistificationException
     */
    public DocumentType removeDocumentType(String docTypeID) throws DocumentTypePersistificationException {

        DocumentType removedDocType = null;

        if (docTypeID != null) {
            String trimmedID = docTypeID.trim();
            // The two defaults cannot be removed. The ID is trimmed before comparing.
            if (HTML_DOCTYPE_ID.equalsIgnoreCase(trimmedID)) {
                throw new DocumentTypePersistificationException("The ["
                        + HTML_DOCTYPE_ID
                        + "] document type is a system default and cannot be removed.");
            } else if (MOBILE_DOCTYPE_ID.equalsIgnoreCase(trimmedID)) {
                throw new DocumentTypePersistificationException("The ["
                        + MOBILE_DOCTYPE_ID
                        + "] document type is a system default and cannot be removed.");
            } else {
                synchronized (docModificationMutex) {
                    // Saving and broadcasting happen only when an entry was actually removed. A
                    // missing ID is just logged and returns null.
                    removedDocType = (DocumentType) documentTypes.remove(trimmedID.toLowerCase());
                    if (removedDocType != null)
                        saveDocumentTypes();
                    else
                        LOG.debug("Attempted to remove nonexistent DocumentType ["
                                + trimmedID + "]");
                }
            }
        }
        return removedDocType;
    }

    /**
     * Writes the current in-memory map of document types to the database and sends a broadcast event to let other machines in the cluster
     * know about the change.
     *
     * @throws DocumentTypePersistificationException
     */
    private void saveDocumentTypes()
    		throws DocumentTypePersistificationException {

        try {

            // The whole map is written each time. The broadcast follows the store so receivers
            // reload saved content. Any failure in either step is rethrown keeping only its
            // message.
            MetaStoreDocument docTypeDoc = getDocumentTypeDocument();
            // store the map in the metastore document
            docTypeDoc.setContents(documentTypes);

            // broadcast notification of the save
            BroadcastEvent event = new NoArgEvent(
                    DOCTYPES_CHANGED_EVENT);
            Broadcaster broadcaster = getBroadcaster();
            broadcaster.send(event);

            LOG.debug("DocumentTypeManager:  saved DocumentType document and sent broadcast event.");
        } catch (Exception e) {
            throw new DocumentTypePersistificationException(e.getMessage());
        }
    }

    /**
     * Loads the <CODE>DocumentType</CODE>s from the database, or
     * creates the default set of document types if none currently exist
     * and creation is requested.
     */
    private void loadDocumentTypes(boolean createDefaultDocTypesIfNoneExist) {
        // loads the metastore document from the database
        MetaStoreDocument docTypeDoc = getDocumentTypeDocument();
        // Reloaded first so the object read next reflects what is stored.
        docTypeDoc.reload();

        // read the document from the database as an object and assign the
        // result to in-memory map of all document types. If no results returned,
        // create the default in-memory map
        Object docTypeObj = docTypeDoc.getObject();
        // Anything that is not a HashMap, including null, counts as no stored types. On the
        // broadcast path (false), the current in-memory map is kept.
        if (docTypeObj != null && docTypeObj instanceof HashMap) {
            this.documentTypes = (HashMap) docTypeObj;
            LOG.debug("DocumentTypeManager:  document types successfully reloaded.");
        } else if (createDefaultDocTypesIfNoneExist) {
            // create defaults in memory and persist them
            this.documentTypes = createDefaultDocumentTypes();

            // now persist the default values
            try {
                // If this save fails, this JVM runs on unsaved defaults and no broadcast reaches
                // the others.
                saveDocumentTypes();
            } catch (DocumentTypePersistificationException e) {
                LOG
                        .error(
                                "Error saving new default DocumentTypes -- continuing with unsaved default DocumentTypes.",
                                e);
            }
        } else {
            // log that defaults do not exist on the server
            LOG
                    .info("Error:  DocumentTypeManager:  attempted to load DocumentTypes, but none found.");
        }
    }

    /**
     * Gets the single metastore document that contains the map of all document types.
     * @return metastore document that contains the map of all document types
     */
    private MetaStoreDocument getDocumentTypeDocument() {

        // Every JVM resolves the same path, documentType/documentTypes in the system folder, so
        // all read and write one shared document.
        MetaStore metaStore = MetaStore.getDefaultMetaStore();
        MetaStoreFolder systemFolder = metaStore.getSystemFolder();
        MetaStoreFolder docTypeFolder = systemFolder.getFolder("documentType",
                true);
        MetaStoreDocument docTypeDoc = docTypeFolder.getDocument("documentTypes",
                true);
        return docTypeDoc;
    }

    /**
     * Creates an initial set of default <CODE>DocumentType</CODE>s.
     * @return map of default document types
     */
    private HashMap createDefaultDocumentTypes() {
        HashMap defaultDocTypes = new HashMap();
        DocumentType htmlDocType = createHTMLDocumentType(); // creates the default HTML doctype
        // Lowercased keys match the convention used by setDocumentType and the lookups.
        defaultDocTypes.put(htmlDocType.getID().toLowerCase(), htmlDocType);
        DocumentType mobileDocType = createMobileDocumentType();
        defaultDocTypes.put(mobileDocType.getID().toLowerCase(), mobileDocType);
        return defaultDocTypes;
    }

    private static DocumentType createHTMLDocumentType() {
    	
        try {
            GenericDocumentType htmlDocType = new GenericDocumentType(
                    HTML_DOCTYPE_ID, HTML_DOCTYPE_TITLE, HTML_DOCTYPE_MIME);
            // The class is looked up once and cached in a static field. Setting it instantiates
            // the markup source right away. A missing class surfaces as NoClassDefFoundError,
            // which the catch below does not handle.
            htmlDocType
                    .setMarkupSourceClass((htmlMarkupSourceClass == null ?
                    	htmlMarkupSourceClass = classForName("com.ixrotia.doctype.HtmlMarkupSource")
                    	:  htmlMarkupSourceClass).getName());
            return htmlDocType;
        } catch (InvalidDocumentTypeException e) {
            // Only InvalidDocumentTypeException is caught here, and it is rethrown without its
            // cause.
            throw new RuntimeException(
                    "Unrecoverable error:  cannot create default HTML document type");
        }
    }
    
    /**
     * Returns the ID of the default HTML document type.
     * @return the html id constant
     */
    public static String getHTMLDocumentTypeID() {
        return HTML_DOCTYPE_ID;
    }


    /**
     * Creates the default mobile <CODE>DocumentType</CODE>.
     * @return the default mobile document type
     */
    private static DocumentType createMobileDocumentType() {
        try {
            GenericDocumentType mobileDocType = new GenericDocumentType(
                    MOBILE_DOCTYPE_ID, MOBILE_DOCTYPE_TITLE, MOBILE_DOCTYPE_MIME);
            // Same lazy, cached class lookup as the HTML default.
            mobileDocType
                    .setMarkupSourceClass((mobileMarkupSourceClass == null ?
                    	mobileMarkupSourceClass = classForName("com.ixrotia.doctype.MobileMarkupSource")
                    	:  mobileMarkupSourceClass).getName());
            return mobileDocType;
        } catch (InvalidDocumentTypeException e) {
            throw new RuntimeException(
                    "Unrecoverable error:  cannot create default MOBILE document type");
        }
    }

    /**
     * Returns the ID of the default mobile document type.
     * @return the mobile id constant
     */    
    public static String getMobileDocumentTypeID() {
        return MOBILE_DOCTYPE_ID;
    }

    private Broadcaster getBroadcaster() {
        // The broadcaster is looked up on each call rather than kept.
        ServiceManager broadcastServiceManager = ServiceManager.getServiceManager("broadcaster");
        return (Broadcaster) broadcastServiceManager.getDefaultService();
    }

    /**
     * Installs broadcast listener for document type updates.  This allows this JVM to receive and process
     * remote updates to doctypes from all JVM's in the cluster. 
     */
    private void installListener() {

        try {
            Broadcaster broadcaster = getBroadcaster();
            broadcastListener = new DoctypeBroadcastListener();
            broadcaster.addListener(DOCTYPES_CHANGED_EVENT, broadcastListener);
            LOG.debug("DocumentTypeManager:  successfully installed broadcast listener");
        } catch (Exception e) {
            LOG
                    .error(
                            "Broadcast listener for DocumentTypeManager not installed due to exception:  updates to DocumentTypes from other JVMs in the cluster will not be received by this JVM.",
                            e);
        }
    }

    private class DoctypeBroadcastListener implements BroadcastListener {
        /**
         * Receive an incoming broadcast notification that the document types have been updated -- if it is a doctype update,
         * then reload all doctypes
         */
        public void broadcastReceived(BroadcastEvent evt) {
            try {
                // A non-NoArgEvent fails this cast inside the try, so it is logged and ignored.
                NoArgEvent event = (NoArgEvent) evt;
                String eventType = event.getEventType();
                LOG.debug("DocumentTypeManager: got event: [" + eventType
                        + "]");
                if (DOCTYPES_CHANGED_EVENT.equals(eventType)) {
                    // False means a broadcast never creates or saves defaults, so handling one
                    // cannot send another.
                    synchronized (docModificationMutex) {
                        loadDocumentTypes(false);
                    }
                } else
                    LOG
                            .info("Warning:  DocumentTypeManager expected event type ["
                                    + DOCTYPES_CHANGED_EVENT
                                    + "] but got type ["
                                    + eventType
                                    + "]");
            } catch (Exception e) {
                LOG.error("Exception while receiving a DocumentType update broadcast event", e);
            }
        }
    }

    /**
     * The class comes from the lazily filled static field. That field has no initializer, so the
     * value set here is not reset later in static initialization.
     */
    private static final LogWrapper LOG = new LogWrapper(DocumentTypeManager.docTypeManagerClass == null ?
    		DocumentTypeManager.docTypeManagerClass = classForName("com.ixrotia.doctype.DocumentTypeManager")
    		: DocumentTypeManager.docTypeManagerClass, "com.ixrotia.doctype");

    /**
     * Volatile so setting it after construction publishes the instance to threads that skip the
     * lock.
     */
    private static volatile boolean initialized = false;

    private static DocumentTypeManager instance;
    private static Object mgrCreationMutex = new Object();
    /**
     * Static, so all writers in this JVM are serialized. Readers take it too.
     */
    private static Object docModificationMutex = new Object();
    private BroadcastListener broadcastListener;
    // broadcast event type
    private static final String DOCTYPES_CHANGED_EVENT = "com.ixrotia.doctype.DOCTYPES_CHANGED";
    // mapping of lowercase document type ID to document type
    private HashMap documentTypes;
    // default document type constants
    private static final String HTML_DOCTYPE_ID = "HTML";
    private static final String HTML_DOCTYPE_TITLE = "HTML";
    private static final String HTML_DOCTYPE_MIME = "text/html";
    private static final String MOBILE_DOCTYPE_ID = "MOBILE";
    private static final String MOBILE_DOCTYPE_TITLE = "MOBILE";
    private static final String MOBILE_DOCTYPE_MIME = "text/mobile";
    
    //classes for lazy loading
    static Class docTypeManagerClass;
    /**
     * Filled on first use without locking. A race only repeats the class lookup.
     */
    static Class htmlMarkupSourceClass;
    static Class mobileMarkupSourceClass;
    
    /**
     * Returns the class
     * for the given string name.
     * 
     * @param name
     *            The name of the class.
     * @return Class
     */
    static Class classForName(String name) {
        // The checked ClassNotFoundException becomes an Error, so callers need no catch and
        // RuntimeException handlers do not see it.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}

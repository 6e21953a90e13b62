package com.ixrotia.metastore.extended;

import com.ixrotia.metastore.MetaStoreException;
import com.ixrotia.metastore.MetaStoreFolder;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Folder counterpart of ExtendedMetaStoreDocument. Each mutating call throws its own
 * MetaStoreException subclass. createFolder and createDocument declare only the base type, which
 * also covers CannotCreateFolderException and FolderAlreadyExistsException.
 */
public interface ExtendedMetaStoreFolder extends MetaStoreFolder
{
    /**
     * Returns a Collection. ChangeSet is a Collection, so an implementation may return one,
     * carrying a session ID and expiration.
     */
    public Collection rename(String name)
        throws CannotRenameFolderException;

    /**
     * parentFolder is typed MetaStoreFolder rather than the extended interface, so plain folders
     * are accepted as targets.
     */
    public Collection moveInto(MetaStoreFolder parentFolder)
        throws CannotMoveFolderException;

    /**
     * Failure surfaces as CannotDeleteFolderException, which callers can catch apart from the
     * document variant.
     */
    public Collection deleteWithChangeSet()
        throws CannotDeleteFolderException;

    public boolean canRename();

    /**
     * Takes the same parameter type as moveInto, so the check and the following move can use one
     * folder reference.
     */
    public boolean canMoveInto(MetaStoreFolder parentFolder);

    /** 
     *  Convinience method to retrieve folders by any date property
     *  @param propertyName search for folders with this date property
     *  @param startDate start of time range to search for property in
     *  @param endDate end of time range to search for property in 
     *  @param sortDescending sort in descending order
     *  @param subFolders should subfolders be included in this search
     */

    public List retrieveFoldersByDateProperty(String propertyName,
                                              Date startDate,
                                              Date endDate,
                                              boolean sortDescending,
                                              boolean subFolders)
        throws CannotFindFoldersException;

    /** 
     *  Convinience method to retrieve folders by integer property with a range
     *  @param propertyName search for folders with this integer property
     *  @param minValue start of range
     *  @param maxValue end of value range
     *  @param sortDescending sort in descending order
     *  @param subFolders should subfolders be included in this search
     */

    public List retrieveFoldersByIntegerProperty(String propertyName,
                                                 int minValue,
                                                 int maxValue,
                                                 boolean sortDescending,
                                                 boolean subFolders)
        throws CannotFindFoldersException;

    /**
     *  Convinience method to retrieve folders with property
     *  @param propertyName name of property
     *  @param propertyValue value of property
     *  @param subFolders should subfolders be included in this search
     */

    public List retrieveFoldersByIntegerProperty(String propertyName,
                                                 int propertyValue,
                                                 boolean subFolders)
        throws CannotFindFoldersException;

    /**
     * Retrieve folders by string property.
     * @param propertyName name of property
     * @param propertyValue value of property
     */

    public List retrieveFoldersByStringProperty(String propertyName, String propertyValue, boolean subFolders)
        throws CannotFindFoldersException;

    /** 
     *  Convinience method to retrieve folders by any date property
     *  @param propertyName search for folders with this date property
     *  @param startDate start of time range to search for property in
     *  @param endDate end of time range to search for property in 
     *  @param sortDescending sort in descending order
     *  @param subFolders should subfolders be included in this search
     */

    public List retrieveDocumentsByDateProperty(String propertyName,
                                                Date startDate,
                                                Date endDate,
                                                boolean sortDescending,
                                                boolean subFolders)
        throws CannotFindDocumentsException;

    /** 
     *  Convinience method to retrieve documents by integer property with a range
     *  @param propertyName search for documents with this integer property
     *  @param minValue start of range
     *  @param maxValue end of value range
     *  @param sortDescending sort in descending order
     *  @param subFolders should subfolders be included in this search
     */

    public List retrieveDocumentsByIntegerProperty(String propertyName,
                                                   int minValue,
                                                   int maxValue,
                                                   boolean sortDescending,
                                                   boolean subFolders)
        throws CannotFindDocumentsException;

    /**
     *  Convinience method to retrieve documents with property
     *  @param propertyName name of property
     *  @param propertyValue value of property
     *  @param subFolders should subfolders be included in this search
     */

    public List retrieveDocumentsByIntegerProperty(String propertyName,
                                                   int propertyValue,
                                                   boolean subFolders)
        throws CannotFindDocumentsException;

    /**
     * Retrieve documents by string property.
     * @param propertyName name of property
     * @param propertyValue value of property
     */

    public List retrieveDocumentsByStringProperty(String propertyName, String propertyValue, boolean subFolders)
        throws CannotFindDocumentsException;

    /**
     * Retrieve documents by date modified.
     * @param beginningDate The beginning date
     * @param endingDate the ending date
     */

    public List retrieveDocumentsByDateModified(Date beginningDate, Date endingDate, boolean sortDescending, boolean subFolders)
        throws CannotFindDocumentsException;

    /*
     * returns true if folder successfully created with a given folderName
     */
    boolean createFolder(String folderName, String folderTitle) throws MetaStoreException;

    /*
     * returns true if document successfully created with a given documentName
     */
    boolean createDocument(String docName, String dataID, Date created, Date modified, int size) throws MetaStoreException;
}

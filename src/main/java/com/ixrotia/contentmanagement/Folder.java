/*
 * Read side of a folder, extending ContentItem. Documents, published documents and sub folders are
 * each offered three ways: a locale-filtered collection, everything, or just the names. Permission
 * and capability checks for creating documents, sub folders and workflow stages follow.
 */
package com.ixrotia.contentmanagement;

import java.util.Collection;
import java.util.Set;

public interface Folder extends ContentItem 
{
    // M E T H O D S ------------------------------------------------------------------

    public Document getDocument( String docName ) throws ContentException;

    /**
     * The locale-filtered forms take a Collection of locales, while the getAll forms take no
     * argument.
     */
    public Collection getDocuments( Collection locales );

    public Collection getAllDocuments();

    public Collection getDocumentNames();

    // published versions of documents

    public Collection getPublishedDocuments( Collection locales );

    public Collection getAllPublishedDocuments();

    public Collection getPublishedDocumentNames();

    // sub folders

    public Folder getSubFolder( String subFolderName ) throws ContentException;

    public Collection getSubFolders( Collection locales );

    public Collection getSubFolderNames();

    // misc

    public String getName();

    public String getPath();

    public String getFullPath();

    public boolean canCreateDocument();

    /**
     * Two overloads of the same check, one taking a WorkflowStage and one a stage ID String such
     * as WorkflowStage.getID returns.
     */
    public boolean canCreateAtWorkflowStage( WorkflowStage stage ) throws ContentException;

    public boolean canCreateAtWorkflowStage( String workflowStageID ) throws ContentException;

    public boolean canCreateVersionedDocument();

    public boolean canCreateSubFolders();

    public boolean canAdminister();

    public boolean supportsWorkflowControl();

    public Set getInitialWorkflowStages() throws ContentException;

    public boolean isValidContentItemName( String itemName );

    public boolean supportsDocumentLocking();

    public Collection getSupportedDocumentPropertyDefinitions() throws ContentException;
}

/*
 * Exposes a directory on the local file system as a read-only connector folder that can also be
 * indexed. The constructor splits the repository path it is given into a parent path, a last name
 * and the full path. Child folders and documents are built by joining the full path with a child
 * name and wrapping a java.io.File under this directory, without checking that the child exists.
 * Listings come from File.listFiles, filtered by FileSystemConnector's folder and document
 * filters. Every write, delete, rename, administration and workflow capability reports false or
 * throws ContentFeatureNotSupportedException, and indexing is handed to the connector reached
 * through a FileContext.
 */
package com.ixrotia.contentmanagement.connectors.file;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentFeatureNotSupportedException;
import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.contentmanagement.WorkflowStage;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorDocument;
import com.ixrotia.contentmanagement.connectors.ConnectorFolder;
import com.ixrotia.contentmanagement.connectors.WritableConnectorFolder;
import com.ixrotia.contentmanagement.connectors.search.Indexable;
import com.ixrotia.contentmanagement.connectors.search.IndexableConnector;
import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchResult;
import com.ixrotia.indexing.factory.IndexingFactory;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Represents a folder implemented as a java.io.File folder on the operating system's file system.
 */
public class FileFolder implements ConnectorFolder, Indexable
{

	/**
	 * The {@link File} folder represented by this object.
	 */
	protected File file;

	/**
	 * Relative path of this folder under the repository root
	 */
	protected String relativePath;

	/**
	 * Folder name
	 */
	protected String folderName;

	/**
	 * Full path of this folder under the root folder
	 */
	protected String fullPath;

	/**
	 * Package private, constructor used internally. Recommended to use {@link FileSystemConnector#getFolder(ConnectorContext, String)} to
	 * get a FileFolder instance.
	 * 
	 * @param context
	 * @param aFile
	 * @param relativePath
	 *            The relative path under the root of the repository
	 */
	FileFolder(ConnectorContext context, File aFile, String relativePath)
	{
		file = aFile;

		// relativePath holds the parent of the path passed in, not the path itself, and folderName
		// holds its last segment; the whole path survives only in fullPath, which is what child
		// paths are built from.
		this.relativePath = ContentUtils.getParentPath(relativePath);

		this.folderName = ContentUtils.getNameFromPath(relativePath);

		this.fullPath = relativePath;

	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.ConnectorFolder#getName()
	 */
	public String getName()
	{
		return this.folderName;
	}

	public String getPath()
	{
		// Returns the parent path, not this folder's own path, so getPath() + getName() is how
		// index rebuilds the folder's full path.
		return this.relativePath;
	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.ConnectorFolder#getSubFolderNames(com.ixrotia.contentmanagement.connectors.ConnectorContext)
	 */
	public Collection getSubFolderNames(ConnectorContext context)
	{
		// listFiles returns null when the directory is missing, is not a directory or cannot be
		// read; both branches then return the same fresh list, empty in that case, so callers
		// never receive null.
		File[] files = file.listFiles(FileSystemConnector.FILTER_FOLDER);

		List list = new ArrayList();
		if (files != null && files.length > 0)
		{
			for (int i = 0; i < files.length; i++)
			{
				list.add(files[i].getName());
			}

			return list;

		}
		else
			return list;

	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.ConnectorFolder#getSubFolder(com.ixrotia.contentmanagement.connectors.ConnectorContext,
	 *      java.lang.String)
	 */
	public ConnectorFolder getSubFolder(ConnectorContext context, String folderName)
	{
		if (context == null)
		{
			throw new IllegalArgumentException("context may not be null");
		}
		if (folderName == null)
		{
			throw new IllegalArgumentException("folderName may not be null");
		}
		// The child path extends fullPath, so the new folder's getPath() equals this folder's full
		// path. The child File is not checked for existence or type here.
		String subFolderPath = ContentUtils.concatenatePaths(fullPath, folderName, true);

		return new FileFolder(context, new File(file, folderName), subFolderPath);

	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.ConnectorFolder#getDocument(com.ixrotia.contentmanagement.connectors.ConnectorContext,
	 *      java.lang.String)
	 */
	public ConnectorDocument getDocument(ConnectorContext context, String documentName)
	{
		if (context == null)
		{
			throw new IllegalArgumentException("context may not be null");
		}
		if (documentName == null)
		{
			throw new IllegalArgumentException("documentName may not be null");
		}

		// Same join as getSubFolder, but the trailing separator is stripped so that a document
		// path does not end like a folder path.
		String documentPath = ContentUtils.removeLastSeparator(ContentUtils.concatenatePaths(fullPath, documentName, true));

		return new FileDocument(context, new File(file, documentName), documentPath);

	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.ConnectorFolder#getDocumentNames(com.ixrotia.contentmanagement.connectors.ConnectorContext)
	 */
	public Collection getDocumentNames(ConnectorContext context)
	{
		// Same listing as getSubFolderNames, but with the document filter; a null listing again
		// yields an empty list.
		File[] files = file.listFiles(FileSystemConnector.FILTER_DOCUMENT);

		List list = new ArrayList();

		if (files != null && files.length > 0)
		{
			for (int i = 0; i < files.length; i++)
			{
				list.add(files[i].getName());

			}

			return list;

		}
		else
			return list;

	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.ConnectorFolder#getAllDocuments(com.ixrotia.contentmanagement.connectors.ConnectorContext)
	 */
	public Collection getAllDocuments(ConnectorContext context)
	{
		File[] files = file.listFiles(FileSystemConnector.FILTER_DOCUMENT);
		ArrayList list = new ArrayList();
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				// Each listed file becomes a FileDocument whose path is built by the same rule as
				// getDocument, reusing the listed File instead of creating a new one.
				if (files[i] != null)
				{
					String name = files[i].getName();
					String documentPath = ContentUtils.removeLastSeparator(ContentUtils.concatenatePaths(fullPath, name, true));
					FileDocument doc = new FileDocument(context, files[i], documentPath);
					list.add(doc);
				}
			}
			return list;
		}
		else
			return list;
	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.ConnectorFolder#supportsWritable()
	 */
	public boolean supportsWritable()
	{
		return false;

	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.ConnectorFolder#getWritable(com.ixrotia.contentmanagement.connectors.ConnectorContext)
	 */
	public WritableConnectorFolder getWritable(ConnectorContext context) throws ContentException
	{
		// supportsWritable always returns false, so every call ends in the
		// ContentFeatureNotSupportedException below, with the folder name as its message argument.
		if (supportsWritable())
		{
			return new WritableFileFolder(context, file, relativePath);
		}
		Object[] args = { getName() };
		throw new ContentFeatureNotSupportedException("ERROR_CANT_GET_WRITABLE", args);
	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.ConnectorFolder#canCreateDocument(com.ixrotia.contentmanagement.connectors.ConnectorContext)
	 */
	public boolean canCreateDocument(ConnectorContext context)
	{
		return false;

	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.ConnectorFolder#canCreateAtWorkflowStage(com.ixrotia.contentmanagement.connectors.ConnectorContext,
	 *      com.ixrotia.contentmanagement.WorkflowStage)
	 */
	public boolean canCreateAtWorkflowStage(ConnectorContext context, WorkflowStage stage) throws ContentException
	{
		// Both overloads throw for every stage, whatever is passed, instead of returning false.
		Object[] args = { getName() };
		throw new ContentFeatureNotSupportedException("ERROR_WORKFLOW_NOT_SUPPORTED", args);
	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.ConnectorFolder#canCreateAtWorkflowStage(com.ixrotia.contentmanagement.connectors.ConnectorContext,
	 *      java.lang.String)
	 */
	public boolean canCreateAtWorkflowStage(ConnectorContext context, String stageID) throws ContentException
	{
		Object[] args = { getName() };
		throw new ContentFeatureNotSupportedException("ERROR_WORKFLOW_NOT_SUPPORTED", args);
	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.ConnectorFolder#canDelete(com.ixrotia.contentmanagement.connectors.ConnectorContext)
	 */
	public boolean canDelete(ConnectorContext context)
	{
		return false;

	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.ConnectorFolder#canCreateSubFolders(com.ixrotia.contentmanagement.connectors.ConnectorContext)
	 */
	public boolean canCreateSubFolders(ConnectorContext context)
	{
		return false;

	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.ConnectorFolder#canRename(com.ixrotia.contentmanagement.connectors.ConnectorContext)
	 */
	public boolean canRename(ConnectorContext context)
	{
		return false;

	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.ConnectorFolder#canCreateVersionedDocument(com.ixrotia.contentmanagement.connectors.ConnectorContext)
	 */
	public boolean canCreateVersionedDocument(ConnectorContext context)
	{
		return false;

	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.ConnectorFolder#canAdminister(com.ixrotia.contentmanagement.connectors.ConnectorContext)
	 */
	public boolean canAdminister(ConnectorContext context)
	{
		return false;

	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.ConnectorFolder#supportsWorkflowControl(com.ixrotia.contentmanagement.connectors.ConnectorContext)
	 */
	public boolean supportsWorkflowControl(ConnectorContext context)
	{
		return false;

	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.ConnectorFolder#getInitialWorkflowStages(com.ixrotia.contentmanagement.connectors.ConnectorContext)
	 */
	public Set getInitialWorkflowStages(ConnectorContext context) throws ContentException
	{

		// supportsWorkflowControl returns false, so this always throws and the null return is not
		// reached.
		if (!supportsWorkflowControl(context))
		{
			Object[] args = { getName() };
			throw new ContentFeatureNotSupportedException("ERROR_WORKFLOW_NOT_SUPPORTED", args);
		}

		return null;

	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.ConnectorFolder#supportsDocumentAlias(com.ixrotia.contentmanagement.connectors.ConnectorContext)
	 */
	public boolean supportsDocumentAlias(ConnectorContext context)
	{
		return false;

	}

	/**
	 * A String is not a valid contentItemName if it:
	 * <ul>
	 * <li>is empty
	 * <li>contains the characters <code>'/'</code> or <code>'\'</code>
	 * </ul>
	 * 
	 * @param name
	 * @return boolean
	 */
	public boolean isValidContentItemName(String name)
	{
		if (StringUtils.isEmpty(name))
		{
			return false;
		}

		// Cannot contain / and \
		if ((name.indexOf('/') != -1) || (name.indexOf('\\') != -1))
		{
			return false;
		}

		return true;
	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.search.Indexable#index(ConnectorContext)
	 */
	public void index(ConnectorContext context) throws IndexingException
	{
		// Indexing without a parse behavior uses IndexingFactory.INDEX_PARSE_NONE.
		index(context, IndexingFactory.INDEX_PARSE_NONE);
	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.search.Indexable#index(ConnectorContext, int)
	 */
	public void index(ConnectorContext context, int parseBehavior) throws IndexingException
	{

		ArrayList folders = new ArrayList();
		// Only this one folder path is handed to the crawler, rebuilt from the parent path and
		// name that the constructor split apart.
		folders.add(getPath() + getName());

		// The context must be a FileContext, otherwise the cast throws ClassCastException. The
		// options are set on the connector itself before every crawl, so they belong to the shared
		// connector, not to this folder.
		IndexableConnector connector = ((FileContext) context).getConnector();

		connector.setOptions(false, false, false, true, parseBehavior);

		connector.crawlFolders(context, folders);

	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.search.Indexable#deleteIndex(ConnectorContext)
	 */
	public void deleteIndex(ConnectorContext context) throws IndexingException
	{

		IndexableConnector connector = ((FileContext) context).getConnector();
		// The folder object itself is passed, and the connector decides which index entries belong
		// to it.
		connector.deleteIndexes(context, this);

	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.search.Indexable#getIndexEntry(ConnectorContext)
	 */
	public IndexEntry getIndexEntry(ConnectorContext context) throws IndexingException
	{

		// A folder produces no index entry of its own, and updateFromIndex below ignores the
		// search result it is given.
		return null;
	}

	/**
	 * @see com.ixrotia.contentmanagement.connectors.search.Indexable#updateFromIndex(SearchResult, ConnectorContext)
	 */
	public void updateFromIndex(SearchResult searchResult, ConnectorContext context) throws IndexingException
	{

	}

}

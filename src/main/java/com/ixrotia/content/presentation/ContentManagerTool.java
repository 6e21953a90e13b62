/*
 * Builds the presentation beans that list folders and documents for one user. Each builder asks
 * ContentManager whether the user may see an item and drops items that fail. It fills names and
 * URLs from the DirectoryView or EditView, then copies the kept entries into a right-sized array
 * and sorts it. Access checks step up from visibility to read, edit and delete, and the editable
 * builders record the highest level reached plus the stages each document may move to. Single-item
 * builders return null when the user is not authorized.
 */
package com.ixrotia.content.presentation;

import com.ixrotia.common.Icons;
import com.ixrotia.common.StringUtils;
import com.ixrotia.content.ContentManager;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.users.User;

import java.util.Arrays;

public class ContentManagerTool
{
	/**
	 * Private constructor; every member is static.
	 */
	private ContentManagerTool()
	{
	
	}
	
	/**
	 * Builds a breadcrumb trail. Entry 0 is always a root icon linking to "/", and entry i (for i
	 * ≥ 1) links to the path made of names 1 to i. For names {x, "a", "b"} the URLs are "/", "/a/"
	 * and "/a/b/"; the name at index 0 is never shown.
	 */
	public static Folder[] getParents(DirectoryView view, MetaStoreFolder directory)
	{
		Folder[] parents = null;
		String[] items = directory.getPathFolderNames();
		if (items.length < 1)
		{
			
			// An empty path still yields the single root entry, so callers get at least one
			// element.
			parents = new Folder[1];
			parents[0] = new Folder();
			parents[0].setName("<img src=\"" + Icons.getSmallIcon("folder") + "\" border=0 align=\"absmiddle\">");
			parents[0].setURL(view.getExplorerURL("/"));
			
		}
		else
		{
			parents = new Folder[items.length];
			parents[0] = new Folder();
			parents[0].setName("<img src=\"" + Icons.getSmallIcon("folder") + "\" border=0 align=\"absmiddle\">");
			parents[0].setURL(view.getExplorerURL("/"));
			
			// Ten characters per name is only the starting capacity; the buffer grows as needed.
			StringBuffer strBuf = new StringBuffer(10 * items.length);
			strBuf.append('/');
			for (int i = 1; i < items.length; i++)
			{
				parents[i] = new Folder();
				parents[i].setName(items[i]);
				strBuf.append(items[i]).append('/');
				parents[i].setURL(view.getExplorerURL(strBuf.toString()));
			}
		}
		
		return parents;
	}
	
	/**
	 * A folder is open to the user when ContentManager reports it visible or the user is an admin.
	 */
	public static boolean isAuthorized(ContentManager contentManager, MetaStoreFolder directory, User user)
	{
		return (contentManager.isVisible(directory, user) || user.isAdmin());
	}
	
	/**
	 * A document also counts as authorized when the user owns its folder, so folder owners reach
	 * documents not otherwise visible to them.
	 */
	public static boolean isAuthorized(ContentManager contentManager, MetaStoreDocument document, User user)
	{
		return (contentManager.isVisible(document, user) || contentManager.isOwner(document.getFolder(), user) || user.isAdmin());
	}
	
	public static boolean isOwner(ContentManager contentManager, MetaStoreFolder directory, User user)
	{
		// Admins can edit all folders.
		return (contentManager.isOwner(directory, user) || user.isAdmin());
	}
	
	/**
	 * URLs are formed as folderName + child + "/", so folderName should end with "/". For example,
	 * "/docs/" and "a" give "/docs/a/".
	 */
	public static Folder[] getFolders(DirectoryView view, ContentManager contentManager, User user, MetaStoreFolder directory, String folderName)
	{
		int foldersLength = 0;
		MetaStoreFolder childFolder;
		String[] items = directory.getChildFolderNames();
		Folder[] folders = new Folder[items.length];
		for (int i = 0; i < items.length; i++)
		{
			childFolder = directory.getFolder(items[i]);
			if (ContentManagerTool.isAuthorized(contentManager, childFolder, user))
			{
				folders[foldersLength] = new Folder();
				folders[foldersLength].setName(items[i]);
				folders[foldersLength].setURL(view.getExplorerURL(folderName + items[i] + '/'));
				foldersLength++;
			}
		}
		
		// Trim the array to the entries actually filled
		System.arraycopy(folders, 0, folders = new Folder[foldersLength], 0, foldersLength);
		Arrays.sort(folders);
		
		return folders;
	}
	
	/**
	 * The returned entry's name is the full path, not the last segment.
	 */
	public static Folder getFolder(DirectoryView view, ContentManager contentManager, User user, String folderPath)
	{
		Folder folder = null;
		MetaStoreFolder directory = contentManager.getFolder(folderPath);
		if (ContentManagerTool.isAuthorized(contentManager, directory, user))
		{
			folder = new Folder();
			folder.setName(folderPath);
			folder.setURL(view.getExplorerURL(folderPath));
		}
		return folder;
	}
	
	/**
	 * Example: for "/docs/" with children a and b, where only a is authorized, the hints end as
	 * one entry named "a" whose URL points to "/docs/a/".
	 */
	public static HintedFolder getHintedFolder(DirectoryView view, ContentManager contentManager, User user, String folderPath)
	{
		HintedFolder folder = null;
		MetaStoreFolder directory = contentManager.getFolder(folderPath);
		if (ContentManagerTool.isAuthorized(contentManager, directory, user))
		{
			folder = new HintedFolder();
			folder.setName(folderPath);
			folder.setURL(view.getExplorerURL(folderPath));
			
			String[] names = directory.getChildFolderNames();
			Folder[] hints = new Folder[names.length];
			
			for (int i = 0; i < hints.length; i++)
				hints[i] = ContentManagerTool.getFolder(view, contentManager, user, folderPath + names[i] + "/");
			
			int j = 0;
			for (int i = 0; i < hints.length; i++)
			{
				if (hints[i] != null)
				{
					hints[i].setName(names[i]);
					// j never exceeds i, so moving entries down in place cannot overwrite an entry
					// the loop has not yet read.
					hints[j++] = hints[i];
				}				
			}
			
			// Trim the array to the entries actually filled
			System.arraycopy(hints, 0, hints = new Folder[j], 0, j);
			
			folder.setHint(hints);
		}
		
		return folder;
	}
	
	/**
	 * The documents come from getDocuments for the same folder and path.
	 */
	public static FolderSet getFolderSet(DirectoryView view, ContentManager contentManager, User user, String user_key, String folderPath)
	{
		FolderSet folder = null;
		MetaStoreFolder directory = contentManager.getFolder(folderPath);
		if (ContentManagerTool.isAuthorized(contentManager, directory, user))
		{
			folder = new FolderSet();
			folder.setName(folderPath);
			folder.setURL(view.getExplorerURL(folderPath));
			folder.setDocuments(ContentManagerTool.getDocuments(view, contentManager, user, user_key, directory, folderPath));
		}
		
		return folder;
	}
	
	/**
	 * Keeps only documents that exist, are authorized and are readable. A document the user may
	 * only see is left out here, unlike getEditableDocuments.
	 */
	public static Document[] getDocuments(DirectoryView view, ContentManager contentManager, User user, String user_key, MetaStoreFolder directory, String folderPath)
	{
		int documentsLength = 0;
		MetaStoreDocument childDocument;
		String[] items = directory.getDocumentNames();
		Document[] documents = new Document[items.length];
		for (int i = 0; i < items.length; i++)
		{
			// Skip hidden dot files
			if (items[i].startsWith("."))
				continue;
			childDocument = directory.getDocument(items[i]);
			if (childDocument != null && ContentManagerTool.isAuthorized(contentManager, childDocument, user))
			{
				if (contentManager.canRead(childDocument, user))
				{
					documents[documentsLength] = new Document(childDocument);
					// The export URL is passed through StringUtils.getString before it is stored.
					documents[documentsLength].setURL(StringUtils.getString(contentManager.exportURLWithUserKey(childDocument, user_key)));
					documents[documentsLength].setPropertyURL(view.getPropertiesURL(folderPath, items[i]));
					documentsLength++;
				}
			}
		}
		
		// Trim the array to the entries actually filled
		System.arraycopy(documents, 0, documents = new Document[documentsLength], 0, documentsLength);
		Arrays.sort(documents);
		
		return documents;
	}
	
	/**
	 * Every kept folder gets its explorer URL. Only folders owned by the user, or any folder for
	 * an admin, also get a permissions URL, and setOwner records which case applied.
	 */
	public static EditableFolder[] getEditableFolders(EditView view, ContentManager contentManager, User user, MetaStoreFolder directory, String folderName)
	{
		int foldersLength = 0;
		MetaStoreFolder childFolder;
		String[] items = directory.getChildFolderNames();
		EditableFolder[] folders = new EditableFolder[items.length];
		for (int i = 0; i < items.length; i++)
		{
			childFolder = directory.getFolder(items[i]);
			
			contentManager.isOwner(childFolder, user);
			if (ContentManagerTool.isAuthorized(contentManager, childFolder, user))
			{
				folders[foldersLength] = new EditableFolder();
				folders[foldersLength].setName(items[i]);
				folders[foldersLength].setURL(view.getExplorerURL(folderName + items[i] + '/'));
				if (isOwner(contentManager, childFolder, user))
				{
					folders[foldersLength].setPermissionsURL(view.getPermissionsURL(folderName + items[i] + '/'));
					folders[foldersLength].setOwner(true);
				}
				else
				{
					folders[foldersLength].setOwner(false);
				}
				foldersLength++;
			}
		}
		
		// Trim the array to the entries actually filled
		System.arraycopy(folders, 0, folders = new EditableFolder[foldersLength], 0, foldersLength);
		Arrays.sort(folders);
		
		return folders;
	}
	
	/**
	 * Unlike getDocuments, authorized documents that cannot be read are kept with ACCESS_SEE. The
	 * level is the highest check passed in turn: read, edit, delete. A user who can read and edit
	 * but not delete gets ACCESS_EDIT, with property and edit URLs.
	 */
	public static EditableDocument[] getEditableDocuments(EditView view, ContentManager contentManager, User user, String user_key, MetaStoreFolder directory, String folderPath)
	{
		int documentsLength = 0;
		MetaStoreDocument childDocument;
		// Fetched once before the loop and reused for each document's stage lookup.
		int[] groupIDs = user.getGroupIDs();
		String[] items = directory.getDocumentNames();
		EditableDocument[] documents = new EditableDocument[items.length];
		for (int i = 0; i < items.length; i++)
		{
			// Skip hidden dot files
			if (items[i].startsWith("."))
				continue;
			childDocument = directory.getDocument(items[i]);
			if (childDocument != null && ContentManagerTool.isAuthorized(contentManager, childDocument, user))
			{
				String stage = contentManager.getStage(childDocument);
				if (contentManager.canRead(childDocument, user))
				{
					if (contentManager.canEdit(childDocument, user))
					{
						if (contentManager.canDelete(childDocument, user))
							documents[documentsLength] = new EditableDocument(childDocument, stage, EditableDocument.ACCESS_DELETE);
						else
							documents[documentsLength] = new EditableDocument(childDocument, stage, EditableDocument.ACCESS_EDIT);
						documents[documentsLength].setPropertyURL(view.getPropertiesURL(folderPath, items[i]));
						documents[documentsLength].setEditURL(view.getEditURL(folderPath, items[i], childDocument.getType()));
					}
					else
						documents[documentsLength] = new EditableDocument(childDocument, stage, EditableDocument.ACCESS_READ);
					
					// Each readable document, at READ or above, gets the export URL; ACCESS_SEE
					// entries get none.
					documents[documentsLength].setURL(StringUtils.getString(contentManager.exportURLWithUserKey(childDocument, user_key)));
				}
				else
					documents[documentsLength] = new EditableDocument(childDocument, stage, EditableDocument.ACCESS_SEE);
				
				// Set on every kept entry, including ACCESS_SEE, because
				// EditableDocument.canChangeStage and getAvailableStages read it.
				documents[documentsLength].setAvailableStages(contentManager.getAvailableStages(directory, childDocument, groupIDs));
				documentsLength++;
			}
		}
		
		// Trim the array to the entries actually filled
		System.arraycopy(documents, 0, documents = new EditableDocument[documentsLength], 0, documentsLength);
		Arrays.sort(documents);
		
		return documents;
	}
	
	/**
	 * Single-document form of getEditableDocuments. Stages are looked up against the document's
	 * own folder.
	 */
	public static EditableDocument getEditableDocument(EditView view, ContentManager contentManager, User user, String user_key, MetaStoreDocument childDocument, String folderPath)
	{
		int[] groupIDs = user.getGroupIDs();
		EditableDocument document = null;
		if (ContentManagerTool.isAuthorized(contentManager, childDocument, user))
		{
			String stage = contentManager.getStage(childDocument);
			if (contentManager.canRead(childDocument, user))
			{
				if (contentManager.canEdit(childDocument, user))
				{
					if (contentManager.canDelete(childDocument, user))
						document = new EditableDocument(childDocument, stage, EditableDocument.ACCESS_DELETE);
					else
						document = new EditableDocument(childDocument, stage, EditableDocument.ACCESS_EDIT);
					
					document.setPropertyURL(view.getPropertiesURL(folderPath, childDocument.getName()));
					document.setEditURL(view.getEditURL(folderPath, childDocument.getName(), childDocument.getType()));
				}
				else
					document = new EditableDocument(childDocument, stage, EditableDocument.ACCESS_READ);
				
				document.setURL(StringUtils.getString(contentManager.exportURLWithUserKey(childDocument, user_key)));
			}
			else
			{
				document = new EditableDocument(childDocument, stage, EditableDocument.ACCESS_SEE);
			}
			
			document.setAvailableStages(contentManager.getAvailableStages(childDocument.getFolder(), childDocument, groupIDs));
		}
		
		return document;
	}
	
	/**
	 * Unlike getDocuments, an authorized document that cannot be read is still returned, with its
	 * URL left null.
	 */
	public static Document getDocument(DirectoryView view, ContentManager contentManager, User user, String user_key, MetaStoreDocument childDocument, String folderPath)
	{
		Document document = null;

		if (ContentManagerTool.isAuthorized(contentManager, childDocument, user))
		{
			document = new Document(childDocument);
			if (contentManager.canRead(childDocument, user))
			{
				document.setURL(StringUtils.getString(contentManager.exportURLWithUserKey(childDocument, user_key)));
			}
		}
		
		return document;
	}
}

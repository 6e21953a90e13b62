/*
 * Static helpers that let the connector answer permission, folder, document and workflow
 * questions. They delegate to one shared legacy content manager and to the context's folder and
 * stage permission tables. Folder checks cascade: seeing falls back to creating items, creating
 * falls back to writing, and writing falls back to ownership, which admins always have, so a
 * stronger right implies every weaker one. Document checks instead consult the permission context
 * of the document's current workflow stage. getPermittedGroups intersects folder visibility with
 * stage read rights and converts the surviving legacy group IDs into new group UIDs.
 */
package com.ixrotia.contentmanagement.connectors.metaStoreCM;

import com.ixrotia.common.OrderedHashtable;
import com.ixrotia.content.ContentManager;
import com.ixrotia.content.DocumentAlias;
import com.ixrotia.content.WorkflowStage;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.permission.Permission;
import com.ixrotia.user.SystemUserGroupManager;
import com.ixrotia.user.UserGroup;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroupManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds no instance state; every member is static and shares the legacyContentManager field.
 */
class MetaStoreCMTools
{

	// ------------------------ Permissions -------------------------------

	private static boolean hasPermission(MetaStoreCMContext context, MetaStoreFolder folder, User user, String permission)
	{
		// Folder rights come from the context's folder permission table and do not depend on any
		// workflow stage.
		return (context.getFolderPermissions(folder).getPermission(permission).isPermitted(user));
	}

	private static boolean hasPermission(MetaStoreCMContext context, MetaStoreDocument document, User user, String permission)
	{
	
		boolean bPermissionExists = false;
		// Document rights are per stage: the document's current stage name is looked up in its
		// folder's stage table, and that stage's own permission context decides.
		String currentStage = legacyContentManager.getStage(document);
		OrderedHashtable wfStages = context.getWorkflowStages(document.getFolder());
		WorkflowStage stage = (WorkflowStage) wfStages.get(currentStage);
		
		// An unknown stage is logged and counts as no permission, so callers fall back to their
		// other checks such as admin status.
		if (stage == null)
		{
			LOG.error("[MetaStoreCMTools].[hasPermission]: WorkflowStage" + currentStage + "does not exist.");
		}
		else
		{
			bPermissionExists = stage.getPermissionContext().getPermission(permission).isPermitted(user);
		}
		
		
		return bPermissionExists; 
	}

	private static boolean hasPermission(MetaStoreCMContext context, MetaStoreFolder folder, String workflowStage, User user, String permission)
	{
		// Used before a document has a stage: the legacy manager supplies the permission context
		// for the named stage of the folder.
		return (legacyContentManager.getStagePermissionContext(folder, workflowStage).getPermission(permission).isPermitted(user));
	}

	public static boolean canSee(MetaStoreCMContext context, MetaStoreFolder folder, User user)
	{
		// Visibility also holds for anyone who can create items, which in turn holds for writers
		// and owners.
		return hasPermission(context, folder, user, "folder.visible") || canCreateItem(context, folder, user);
	}

	public static boolean canCreateItem(MetaStoreCMContext context, MetaStoreFolder folder, User user)
	{
		return hasPermission(context, folder, user, "folder.create_items") || canWrite(context, folder, user);
	}

	public static boolean canWrite(MetaStoreCMContext context, MetaStoreFolder folder, User user)
	{
		// Writing a folder means holding the create-folders right, or being an owner or admin
		// through isOwner.
		return hasPermission(context, folder, user, "folder.create_folders") || isOwner(context, folder, user);
	}

	/**
	 * When creating a document, workflowStage is not initially set. This
	 * utility will give us a best estimate if the current user can write to
	 * folder with the specified workflow stage.
	 *
	 * @param context
	 * @param folder
	 * @param workflowStage
	 * @param user
	 * @return
	 */
	public static boolean canWrite(MetaStoreCMContext context, MetaStoreFolder folder, String workflowStage, User user)
	{
		// && binds tighter than ||, so this reads as admin, or owner, or (can create items and the
		// stage grants edit_items); a non-owner with create_items but without the stage's
		// edit_items gets false.
		return user.isAdmin() || isOwner(context, folder, user) || canCreateItem(context, folder, user) && hasPermission(context, folder, workflowStage, user, "stage.edit_items");
	}

	public static boolean isOwner(MetaStoreCMContext context, MetaStoreFolder folder, User user)
	{
		// Admins count as owners, which extends every folder check above to admins.
		return hasPermission(context, folder, user, "folder.owner") || user.isAdmin();
	}

	public static boolean canDelete(MetaStoreCMContext context, MetaStoreFolder folder, User user)
	{
	    // Only owners may delete a folder, with admins included through isOwner.
	    return isOwner(context, folder, user) || user.isAdmin();
	}

	public static boolean canSee(MetaStoreCMContext context, MetaStoreDocument document, User user)
	{
		// A document is visible through its stage, through ownership of its folder, or to admins;
		// read, write and delete below consult only the stage and admin status.
		return hasPermission(context, document, user, "stage.items_visible") || isOwner(context, document.getFolder(), user) || user.isAdmin();
	}

	public static boolean canRead(MetaStoreCMContext context, MetaStoreDocument document, User user)
	{
		return hasPermission(context, document, user, "stage.read_items") || user.isAdmin();
	}

	public static boolean canWrite(MetaStoreCMContext context, MetaStoreDocument document, User user)
	{
		return hasPermission(context, document, user, "stage.edit_items") || user.isAdmin();
	}

	public static boolean canDelete(MetaStoreCMContext context, MetaStoreDocument document, User user)
	{
		return hasPermission(context, document, user, "stage.delete_items") || user.isAdmin();
	}

	// ------------------------ Folder stuff -------------------------------

	public static MetaStoreFolder getFolder(String folderPath)
	{
		// Returns null for an unknown path instead of asking the manager for a folder that does
		// not exist.
		if (legacyContentManager.folderExists(folderPath))
			return legacyContentManager.getFolder(folderPath);
		else
			return null;
	}

	public static String getFolderPath(MetaStoreFolder folder)
	{
		return legacyContentManager.getContentFolderPath(folder.getPath());
	}

	public static MetaStoreFolder[] getFolders(MetaStoreCMContext context, User user, MetaStoreFolder parentFolder)
	{
		MetaStoreFolder[] childFolders = parentFolder.getChildFolders();
		// Kept folders fill an input-sized array, then the first n are copied into an exact-size
		// one; 5 children with 2 visible give a 2-element array in the original order.
		MetaStoreFolder[] folders = new MetaStoreFolder[childFolders.length];
		int n = 0;
		for (int i = 0; i < childFolders.length; i++)
		{
			if (canSee(context, childFolders[i], user))
			{
				folders[n] = childFolders[i];
				n++;
			}
		}
		MetaStoreFolder[] foldersSized = new MetaStoreFolder[n];
		System.arraycopy(folders, 0, foldersSized, 0, n);
		return foldersSized;
	}

	// ------------------------ Document stuff -------------------------------

	public static MetaStoreDocument getDocument(String name, String folderPath)
	{
		MetaStoreDocument doc;
		// Null comes back if either the folder path or the document name is unknown.
		if (legacyContentManager.folderExists(folderPath))
		{
			MetaStoreFolder folder = legacyContentManager.getFolder(folderPath);
			doc = folder.getDocument(name);
			if (doc != null)
				return doc;
		}
		return null;
	}

	public static MetaStoreDocument[] getDocuments(MetaStoreCMContext context, User user, MetaStoreFolder parentFolder)
	{
		MetaStoreDocument[] allDocuments = parentFolder.getDocuments();
		MetaStoreDocument[] documents = new MetaStoreDocument[allDocuments.length];
		int n = 0;
		for (int i = 0; i < allDocuments.length; i++)
		{			
			// Names starting with a dot are hidden from listings, matching
			// isValidContentItemName's refusal of such names.
			if (allDocuments[i].getName().startsWith("."))
				continue;
			MetaStoreDocument doc = allDocuments[i];
			if (doc == null)
				continue;
			// Only documents visible to this user are kept, in folder order, and then trimmed to
			// size as in getFolders.
			if (canSee(context, doc, user))
			{
				documents[n] = doc;
				n++;
			}			
		}
		MetaStoreDocument[] returnedDocuments = new MetaStoreDocument[n];
		System.arraycopy(documents, 0, returnedDocuments, 0, n);

		return returnedDocuments;
	}

	public static MetaStoreFolder createFolder(MetaStoreFolder folder, String name)
	{
		// An existing child with that name yields null rather than a second folder; otherwise the
		// folder is created and then re-read from the parent.
		if (folder.getFolder(name) != null)
			return null;
		legacyContentManager.createFolder(folder, name, true);
		return folder.getFolder(name);
	}

	public static void moveDocumentInto(MetaStoreFolder doc, String name, MetaStoreFolder folder)
	{
		legacyContentManager.move(doc, name, folder);
	}

	public static void copyDocumentInto(MetaStoreFolder doc, String name, MetaStoreFolder folder)
	{
		
		legacyContentManager.copy(doc, name, folder);
	}

	public static URL getURL(MetaStoreDocument doc, User user)
	{
		try
		{
			// Document aliases carry their own URL
			if ("java/com.ixrotia.content.DocumentAlias".equals(doc.getType()))
			{
				// An alias supplies its own stored URL string; a missing alias object gives null.
				DocumentAlias documentAlias = (DocumentAlias) doc.getObject();
				return documentAlias == null ? null : new URL(documentAlias.getURL());
			}

			// Other documents get a per-user export URL from the legacy manager.
			return new URL(legacyContentManager.exportURLforUser(doc, user));
		}
		catch (Exception ex)
		{
			// Any failure, including a malformed URL string, is reported as null, so callers must
			// handle a null URL.
			return null;
		}
	}

	// ------------------------ Workflow stuff -------------------------------

	public static Set getWorkflowStages(MetaStoreCMContext context, MetaStoreFolder folder)
	{
		// Collects each stage's name into an unordered set, so the table's ordering is lost.
		Enumeration stages = context.getWorkflowStages(folder).elements();
		Set stageIDs = new HashSet();
		while (stages.hasMoreElements())
		{
			stageIDs.add(((WorkflowStage) stages.nextElement()).getName());
		}
		return stageIDs;
	}

	public static String getWorkflowStage(MetaStoreDocument doc)
	{
		return legacyContentManager.getStage(doc);
	}

	public static Set getAvailableTasks(MetaStoreCMContext context, MetaStoreDocument doc, User user)
	{
		Set taskIDs = new HashSet();

		// Group ID 0 is prepended to the user's own group IDs
		final int[] groupIDs = user.getAllGroupIDs();
		// The copy is shifted one place so index 0 can hold group 0; groups {4, 7} become {0, 4,
		// 7}.
		final int[] groupIDs2 = new int[groupIDs.length + 1];
		System.arraycopy(groupIDs, 0, groupIDs2, 1, groupIDs.length);
		groupIDs2[0] = 0;

		final OrderedHashtable stages = context.getWorkflowStages(doc.getFolder());
		final OrderedHashtable rules = context.getWorkflowRules(doc.getFolder());
		// From the folder's stages and rules and these group IDs, the legacy manager picks the
		// stages the document may move to, and the ID of each is collected.
		final Enumeration enumAvailTasks = legacyContentManager.getAvailableStages(stages, rules, doc, groupIDs2).elements();
		while (enumAvailTasks.hasMoreElements())
		{
			taskIDs.add(((WorkflowStage) enumAvailTasks.nextElement()).getID());
		}

		return taskIDs;
	}

	public static String getAvailableTask(MetaStoreCMContext context, MetaStoreDocument doc, User user, String workflowTaskID)
	{
		// Recomputes the whole task set and returns the matching ID, or null when the requested
		// task is not reachable for this user.
		Iterator iterator = getAvailableTasks(context, doc, user).iterator();
		while (iterator.hasNext())
		{
			String task = (String) iterator.next();
			if (task.equals(workflowTaskID))
				return task;
		}
		return null;
	}

	public static void executeWorkflowTask(MetaStoreDocument doc, String workflowTaskID) throws Exception
	{
		// performStageAction receives only the folder and the document name, so the new stage is
		// stored before it runs.
		legacyContentManager.setStage(doc, workflowTaskID);
		legacyContentManager.performStageAction(doc.getFolder(), doc.getName());

	}

	public static void setInitialWorkflowStage(MetaStoreDocument doc, String workflowStageID)
	{
		// Sets the stage without running any stage action, unlike executeWorkflowTask.
		legacyContentManager.setStage(doc, workflowStageID);
	}

	// ------------------------ Various utils -------------------------------

	public static User getUser(ConnectorContext context)
	{
		// Both helpers assume the connector context is a MetaStoreCMContext; any other type throws
		// ClassCastException.
		return ((MetaStoreCMContext) context).getUser();
	}

	public static MetaStoreCMContext cast(ConnectorContext context)
	{
		return (MetaStoreCMContext) context;
	}

	public static boolean isValidContentItemName(String name)
	{
		// check not null/empty
		if (StringUtils.isEmpty(name))
			return false;

		// check name is not longer than 250 characters
		if (name.length() > 250)
			return false;

		// check name does not contain: / \ 0x9 0xA 0xD
		final char[] disallowed = new char[] { (char) 47, (char) 92, (char) 9, (char) 10, (char) 13 };
		// The checks run in order and the first failure returns false, so a null or empty name
		// never reaches charAt below.
		for (int i = 0; i < disallowed.length; i++)
		{
			if (name.indexOf(disallowed[i]) != -1)
			{
				return false;
			}
		}

		// check name does not start or end with a space character
		if (name.startsWith(" ") || name.endsWith(" "))
			return false;

		// check name does not start with a dot (".")
		if (name.charAt(0) == '.')
			return false;

		// A name that passes every check, such as "report 1.txt", is valid.
		return true;
	}

	public static boolean isInstanceOf(Collection c, Object obj)
	{
		// The collection must hold only Class objects; the result is true as soon as obj is an
		// instance of one of them, and false for an empty collection.
		Iterator iter = c.iterator();
		while (iter.hasNext())
		{
			if (((Class) iter.next()).isInstance(obj))
				return true;
		}
		return false;
	}

	public static Collection getPermittedGroups(MetaStoreCMContext context, MetaStoreDocument doc)
	{
		// combinedGroupIDs holds Integer legacy IDs, while groups collects the UIDs handed back
		// and is returned empty on every early exit.
		Collection combinedGroupIDs = new HashSet();
		Collection groups = new HashSet();

		// Check permissions on the folder
		Permission folderView = context.getFolderPermissions(doc.getFolder()).getPermission("folder.visible");
		int[] groupIDs;
		// An everyone grant becomes the sentinel -1, so it passes through the same intersection
		// and conversion steps as real groups.
		if (folderView.isEveryonePermitted())
		{
			groupIDs = new int[] { SYSTEM_EVERYBODY_GROUP_ID };
		}
		else
		{
			groupIDs = folderView.getGroupIDs();
		}
		// Null group IDs mean no readers, which gives an empty result.
		if (groupIDs == null)
			return groups;

		// Check permissions on the workflow stage
		OrderedHashtable wfStages = context.getWorkflowStages(doc.getFolder());
		String currentStage = MetaStoreCMTools.getWorkflowStage(doc);
		WorkflowStage stage = (WorkflowStage) wfStages.get(currentStage);
		// A document whose stage is missing from the folder's table has no permitted groups.
		if(stage == null)										
		{
			LOG.error("[MetaStoreCMTools].[getPermittedGroups]: WorkflowStage" + currentStage + "does not exist.");
			return groups;
		}
		Permission stagePermissions = stage.getPermissionContext().getPermission("stage.read_items");
		int[] groupIDsForStage;
		
		if (stagePermissions.isEveryonePermitted())
		{
			groupIDsForStage = new int[] { SYSTEM_EVERYBODY_GROUP_ID };
		}
		else
		{
			groupIDsForStage = stagePermissions.getGroupIDs();
		}

		if (groupIDsForStage == null)
			return groups;

		// get the intersection of the two
		if (folderView.isEveryonePermitted())
		{
			// When the folder is open to everyone, the stage's readers decide alone and are used
			// without descendant expansion.
			for (int i = 0; i < groupIDsForStage.length; i++)
			{
				combinedGroupIDs.add(new Integer(groupIDsForStage[i]));
			}
		}
		else if (stagePermissions.isEveryonePermitted())
		{
			// When the folder is restricted but the stage is open to everyone, the folder's groups
			// are used as given.
			for (int i = 0; i < groupIDs.length; i++)
			{
				combinedGroupIDs.add(new Integer(groupIDs[i]));
			}
		}
		else
		{
			// Both sides are expanded with descendant groups before intersecting, so a parent on
			// one side still matches a child on the other: folder {2} with child 5 and stage {5}
			// (no descendants) gives {2, 5} ∩ {5} = {5}.
			Set groupIDs1 = getExpandedGroupIDs(groupIDs);
			groupIDs1.retainAll(getExpandedGroupIDs(groupIDsForStage));
			combinedGroupIDs.addAll(groupIDs1);
		}

		// Convert the legacy group IDs to new groups
		Integer groupID;
		UserGroup group;
		com.ixrotia.users.UserGroup legacyGroup;

		for (Iterator iter = combinedGroupIDs.iterator(); iter.hasNext();)
		{
			group = null;
			groupID = (Integer) iter.next();
			try
			{
				// The sentinel maps to the system Everyone group; other IDs are resolved as legacy
				// groups and then fetched by id from the new group manager.
				if (groupID.intValue() == SYSTEM_EVERYBODY_GROUP_ID)
				{
					group = SystemUserGroupManager.getInstance().getEveryoneSystemUserGroup();
				}
				else
				{
					legacyGroup = com.ixrotia.users.UserGroupManager.getInstance().getGroup(groupID.intValue());
					if (legacyGroup != null)
						group = com.ixrotia.user.UserGroupManager.getInstance().getUserGroup("id", new Integer(legacyGroup.getID()));
				}
				// Unknown groups are skipped silently, and conversion failures are logged and
				// skipped, so one bad group does not stop the rest.
				if (group != null)
					groups.add(group.getUID());
			}
			catch (EntityManagementException e)
			{
				LOG.error("[MetaStoreCMTools].[getPermittedGroups]: Unable to convert legacy group with ID " + groupID + " to new group");
			}
		}

		return groups;
	}

	private static Set getExpandedGroupIDs(final int[] groupIDs)
	{
		// Each known group contributes itself and all its descendants; unknown IDs are logged and
		// left out entirely.
		final Set expandedGroupIDs = new HashSet(groupIDs.length * 2);
		for (int i = 0; i < groupIDs.length; i++)
		{
			com.ixrotia.users.UserGroup userGroup = com.ixrotia.users.UserGroupManager.getInstance().getGroup(groupIDs[i]);
			if (userGroup == null)
			{
			    LOG.warning("UserGroupmanager returned null for Group id : ["+groupIDs[i]+"]");
				continue;
			}
			expandedGroupIDs.add(new Integer(groupIDs[i]));
			expandedGroupIDs.addAll(com.ixrotia.users.UserGroupManager.getInstance().getDescendantGroupIDs(userGroup));

		}

		return expandedGroupIDs;
	}

	// ------------------------ Static members -------------------------------

	private final static int SYSTEM_EVERYBODY_GROUP_ID = -1;

	/**
	 * Created when the class loads and used by every helper here; it has package rather than
	 * private visibility.
	 */
	static ContentManager legacyContentManager = ContentManager.getDefaultContentManager();
	private static final LogWrapper LOG = new LogWrapper(MetaStoreCMTools.class, "com.ixrotia.contentmanagement.connectors.metaStoreCM");

}

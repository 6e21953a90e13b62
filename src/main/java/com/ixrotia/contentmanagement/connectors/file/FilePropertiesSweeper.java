/*
 * Removes metastore entries left under /contentmanagement/fileconnector when the files or folders
 * they describe no longer exist in a file system connector. That base folder holds one child
 * folder per connector ID. sweep either walks every such child or one connector subtree, looks the
 * connector up through the "contentmanagementconnector" service manager and opens a context as the
 * guest user. The inner FolderSweeper compares metastore child folders and documents with the
 * connector's listings by name, deletes the ones that do not match and recurses into folders that
 * do. main parses the command line, starts and waits for the system, runs one sweep and shuts the
 * system down.
 */
package com.ixrotia.contentmanagement.connectors.file;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorFolder;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;
import com.garderen.portal.log.Log;
import com.garderen.portal.log.LogConfiguration;
import com.garderen.portal.util.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;

/**
 * This class sweeps through the ConnectorContext of a specified connector ID for existing paths. This is useful, for instance, when files
 * have been moved or deleted. Since orphan ContentItemProperties residue in the underlying Metastore, this class traverse through each
 * ConnectorFolder and blindly attempt to delete MetastoreFolder paths. The deletion always happens if the MetastoreFolder does not match
 * any of the ConnectorFolder path.
 */
public class FilePropertiesSweeper
{
	/**
	 * Created lazily in getInstance under the class lock; the guest user is looked up once, when
	 * the instance is created.
	 */
	private static FilePropertiesSweeper ourInstance;

	private MetaStoreFolder rootFolder;
	private User guestUser = null;

	/**
	 * Singleton instance of this class
	 * 
	 * @return
	 */
	public static synchronized FilePropertiesSweeper getInstance()
	{
		if (ourInstance == null)
		{
			ourInstance = new FilePropertiesSweeper();
		}

		return ourInstance;
	}

	private FilePropertiesSweeper()
	{
		try
		{
			// If the lookup throws, guestUser stays null and every later sweep logs an error and
			// returns without touching the metastore.
			guestUser = UserManager.getInstance().getGuestUser();
		}
		catch (EntityPersistenceException e)
		{
			// Ignore it
		}
	}

	/**
	 * Synchronized so that only one sweep runs at a time on the shared instance, because
	 * rootFolder is instance state reassigned on every call.
	 */
	private synchronized void sweep(String connectorID, String rootPath, boolean purge)
	{
		// The child folders of this base folder are named by connector ID, and the folders below
		// them mirror each connector's folder tree.
		rootFolder = MetaStore.getDefaultMetaStore().getRootFolder().getFolder("/contentmanagement/fileconnector", true);
		ServiceManager smgr = ServiceManager.getServiceManager("contentmanagementconnector");
		FileSystemConnector connector = null;
		ConnectorContext context = null;

		if (guestUser == null)
		{
			Log.error(FilePropertiesSweeper.class, "FileSystemConnector",
					"System failed to create admin user. System cannot continue. Please check properties file to make sure system can be started correctly.");
			return;
		}

		// A null connectorID means all connectors: purge deletes the whole base tree, otherwise
		// each child folder is swept as one connector's tree.
		if (connectorID == null)
		{

			if (purge)
			{
				Log.info(this.getClass(), "FileSystemConnector", "FilePropertiesSweeper is purging tree : " + rootFolder.getPath());
				rootFolder.delete();
				return;
			}

			String[] foldernames = rootFolder.getChildFolderNames();

			if (foldernames.length == 0)
				Log.info(this.getClass(), "FileSystemConnector", "There are no directories in metastore currently. Exiting.");

			for (int i = 0; i < foldernames.length; i++)
			{
				String foldername = foldernames[i];
				MetaStoreFolder msfolder = rootFolder.getFolder(foldername);
				try
				{
					// Any failure here removes that connector's whole metastore tree: a null
					// service (createContext then throws), a service that is not a
					// FileSystemConnector (the cast throws) or a failing createContext.
					connector = (FileSystemConnector) smgr.getServiceByID(foldername);
					context = connector.createContext(guestUser);

				}
				catch (Exception e)
				{

					Log.info(this.getClass(), "FileSystemConnector", "Connector ID " + foldername
							+ " not found. FilePropertiesSweeper is deleting tree : " + msfolder.getPath());

					msfolder.delete();
					continue;
				}

				// The else branch is reached when createContext returned null without throwing;
				// that case also deletes the tree.
				if (connector != null && context != null)
				{
					ConnectorFolder folder = null;
					try
					{
						// A connector's sweep starts at its root folder "/".
						folder = connector.getFolder(context, "/");
					}
					catch (ContentException e)
					{

						Log.info(this.getClass(), "FileSystemConnector", "Cannot get root folder of Connector : " + foldername
								+ ". FilePropertiesSweeper is deleting tree : " + msfolder.getPath());
						msfolder.delete();
						continue;
					}
					FolderSweeper sweeper = new FolderSweeper(msfolder, folder, context);
					sweeper.sweep();
				}
				else
				{

					Log.info(this.getClass(), "FileSystemConnector", "Connector ID " + foldername
							+ " not found. FilePropertiesSweeper is deleting tree : " + msfolder.getPath());
					msfolder.delete();
					;
				}
			}

		}
		else
		{

			// For a single connector, the metastore subtree is looked up at the connector ID
			// followed by the normalized rootPath.
			rootPath = ContentUtils.normalizePath(rootPath, true);

			MetaStoreFolder msfolder = rootFolder.getFolder(connectorID + rootPath);

			// A null result means nothing is stored for that path, so nothing is deleted.
			if (msfolder == null)
			{

				Log.info(this.getClass(), "FileSystemConnector", "MetaStore does not have path : " + rootPath
						+ " under connectorID : " + connectorID + ". Finished cleaning.");

				return;
			}

			// Purge here deletes only this subtree, leaving other connectors' data, and does so
			// without looking the connector up.
			if (purge)
			{

				Log.info(this.getClass(), "FileSystemConnector", "FilePropertiesSweeper is purging tree : " + msfolder.getPath());

				msfolder.delete();
				return;
			}

			try
			{
				connector = (FileSystemConnector) smgr.getServiceByID(connectorID);
				context = connector.createContext(guestUser);

			}
			catch (Exception e)
			{
				Log.info(this.getClass(), "FileSystemConnector", "Connector ID " + connectorID
						+ " not found. FilePropertiesSweeper is deleting tree : " + msfolder.getPath());

				msfolder.delete();
				return;
			}

			if (connector == null || context == null)
			{

				Log.info(this.getClass(), "FileSystemConnector", "Connector ID " + connectorID
						+ " not found. FilePropertiesSweeper is deleting tree : " + msfolder.getPath());

				msfolder.delete();
				return;
			}

			// An empty rootPath maps to the connector root "/".
			String relativepath = StringUtils.isEmpty(rootPath) ? "/" : ContentUtils.normalizePath(rootPath, true);
			ConnectorFolder folder = null;
			try
			{
				folder = connector.getFolder(context, relativepath);
			}
			catch (ContentException e)
			{

				Log.info(this.getClass(), "FileSystemConnector", "Cannot get folder : " + relativepath + " for Connector : "
						+ connectorID + ". FilePropertiesSweeper is deleting tree : " + msfolder.getPath());
				msfolder.delete();
				return;
			}
			FolderSweeper sweeper = new FolderSweeper(msfolder, folder, context);
			sweeper.sweep();
		}
	}

	/**
	 * Pairs one metastore folder with the connector folder at the same path; the same context is
	 * handed on to every child sweeper.
	 */
	private class FolderSweeper
	{
		MetaStoreFolder msfolder;
		ConnectorFolder folder;
		ConnectorContext context;

		public FolderSweeper(MetaStoreFolder msfolder, ConnectorFolder folder, ConnectorContext context)
		{
			this.msfolder = msfolder;
			this.folder = folder;
			this.context = context;
		}

		public void sweep()
		{
			sweep(true);
		}

		/**
		 * With recursive false only this folder's documents are checked; sweep() always passes
		 * true.
		 */
		public void sweep(boolean recursive)
		{
			if (recursive)
			{
				// iterate through each msfolder and check if it is a child of ConnectorFolder
				MetaStoreFolder[] children = msfolder.getChildFolders();
				// Names are matched with Collection.contains, so a metastore folder survives only
				// if its name equals, exactly and case-sensitively, a name the connector lists.
				Collection foldernames = folder.getSubFolderNames(context);

				for (int i = 0; i < children.length; i++)
				{

					MetaStoreFolder tmpmsfolder = children[i];
					ConnectorFolder tmpfolder = null;
					if (!foldernames.contains(tmpmsfolder.getName()))
					{
						Log.info(this.getClass(), "FileSystemConnector", tmpmsfolder.getPath()
								+ " not found in connector. FilePropertiesSweeper is deleting tree : " + tmpmsfolder.getPath());

						// Folder does not match delete it.
						tmpmsfolder.delete();
					}
					else
					{

						// folder matches, we recursively check the tree below this folder.
						try
						{
							// The name already appeared in the connector's listing; a
							// ContentException is still treated as a missing folder and deletes
							// the subtree.
							tmpfolder = folder.getSubFolder(context, tmpmsfolder.getName());
						}
						catch (ContentException e)
						{

							Log.info(this.getClass(), "FileSystemConnector", tmpmsfolder.getPath()
									+ " not found in connector. FilePropertiesSweeper is deleting tree : " + tmpmsfolder.getPath());
							// Folder does not match delete it.
							tmpmsfolder.delete();
							continue;
						}

						FolderSweeper sweeper = new FolderSweeper(tmpmsfolder, tmpfolder, context);
						sweeper.sweep();
					}

				}
			}

			// start crawling through documents
			MetaStoreDocument[] documents = msfolder.getDocuments();
			// Example: metastore documents a.txt and b.txt with only a.txt on disk, so the b.txt
			// entry is deleted and a.txt is kept. Files on disk that have no metastore entry are
			// left alone.
			Collection docnames = folder.getDocumentNames(context);

			for (int i = 0; i < documents.length; i++)
			{

				MetaStoreDocument tmpmsdocument = documents[i];
				if (!docnames.contains(tmpmsdocument.getName()))
				{
					Log.info(this.getClass(), "FileSystemConnector", "Document " + tmpmsdocument.getPath() + tmpmsdocument.getName()
							+ " not found in connector. FilePropertiesSweeper is deleting document : " + tmpmsdocument.getPath() + tmpmsdocument.getName());

					// Document does not match delete it.
					tmpmsdocument.delete();
				}

			}

			Log.debug(this.getClass(), "FileSystemConnector", "Finished sweeping " + folder.getPath() + folder.getName());
		}
	}

	public static void main(String[] args)
	{
		Map properties = new HashMap();
		String connectorID = null;
		String rootPath = "";

		boolean purge = false;
		// Log level for the FileSystemConnector category: 4 by default, 5 with -verbose, 2 with
		// -error; whichever of these flags comes last wins.
		int verbose = 4;

		boolean err = false;

		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i];
			// Options are matched with startsWith, so longer words with the same prefix also
			// match, and unknown arguments are ignored. displayHelp exits the process, so -help
			// ends the run before any sweep.
			if (arg.startsWith("-help"))
				displayHelp();

			if (arg.startsWith("-ID"))
			{
				// -ID needs a following value that does not start with "-", otherwise help is
				// shown and the process exits. An optional path may follow, e.g. -ID file1
				// /catalog/ -purge sets connectorID to file1, rootPath to /catalog/ and purge to
				// true.
				if (i + 1 < args.length)
				{
					if (args[i + 1].startsWith("-"))
					{
						displayHelp();
					}
					connectorID = args[i + 1];
					i++;

					if (i + 1 < args.length)
					{
						// rootPath is optional
						if (!args[i + 1].startsWith("-"))
						{
							rootPath = args[i + 1];
							i++;
						}
					}
				}
				else
					displayHelp();
			}

			if (arg.startsWith("-purge"))
			{
				purge = true;
			}

			if (arg.startsWith("-verbose"))
			{
				verbose = 5; // debug
			}

			if (arg.startsWith("-error"))
			{
				verbose = 2; // errors only
			}

		}

		// The system must be initialized before the metastore and service manager are used. A
		// NamingException is logged and ends the run, while an interruption is ignored and the
		// sweep still runs.
		SystemManager.startSystemInitialization();
		try
		{
			SystemManager.getSystemManager().waitForInitialization();
		}
		catch (NamingException e)
		{
			Log
					.error(null, "FileSystemConnector", "Error in startup. " + e.getMessage() + " Exit.");
			return;

		}
		catch (InterruptedException e)
		{
		}

		// Logging is configured only after initialization has finished, and its output is sent to
		// standard out.
		LogConfiguration logconfig = LogConfiguration.getInstance();

		logconfig.setLevel(verbose, "FileSystemConnector");

		logconfig.useStdOut();

		Log.info(FilePropertiesSweeper.class, "FileSystemConnector", "Starting to sweeping properties...");

		FilePropertiesSweeper sweeper = FilePropertiesSweeper.getInstance();
		// Without -ID, connectorID stays null and every connector tree is swept, or with -purge
		// the whole base tree is deleted.
		sweeper.sweep(connectorID, rootPath, purge);

		Log.info(FilePropertiesSweeper.class, "FileSystemConnector", "Finished sweeping properties.");

		// The system started above is shut down, so that the tool ends.
		try
		{
			SystemManager.getSystemManager().shutdownSystem();
		}
		catch (Exception e)
		{
			Log.error(null, "FileSystemConnector", "Error in shutdown. " + e.getMessage());
		}
	}

	/**
	 * Prints the usage text and always ends the JVM with status 0, including when it is called for
	 * a malformed -ID.
	 */
	private static void displayHelp()
	{
		System.out.println("Sweeps the metastore to clean up any residue properties");
		System.out.println("where the files may have been moved or deleted.");
		System.out.println("Usage: FilePropertiesSweeper [-ID connectorID [path]] [-purge] [-verbose] [-help]");
		System.out.println("-ID                 Sweeps a particular connector instance.");
		System.out.println("connectorID           The ID of the connector as specified in properties.txt file.");
		System.out.println("path                  The path (relative to connector root) where sweeper starts.");
		System.out.println("-purge              Purge all CAM document properties in metastore.");
		System.out.println("-verbose            Display all debug information.");
		System.out.println("-error              Display only critical error message.");
		System.out.println("-help               Display this message.");
		System.out.println("");
		System.out.println("e.g. FilePropertiesSweeper -ID file1 /catalog/ -purge -verbose");
		System.exit(0);
	}

}

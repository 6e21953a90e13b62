/*
 * Deletes empty user settings folders from the default MetaStore under "/users/", walking the tree
 * depth-first so each folder is judged only after its own children have been cleaned. main parses
 * the optional flag and starts the walk; cleanFolder keeps a folder that has properties, documents
 * or remaining child folders, and otherwise passes it to delete. The static debug flag only turns
 * on logging, and folders are deleted in both modes.
 */
package com.ixrotia.portalbeans.internal;

import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;

import java.util.Hashtable;

/**
 * This class is used to clean the MetaStore of empty user settings.
 * 
 * The criteria used is as follows:
 * 	1. has properties
 * 	2. has documents
 * 	3. has non-empty child folders
 * The user settings folder is deleted if it matches none of the above.
 * 
 * You can run this class with -debug to print debug messages.
 */

public class MetaStoreUserSettingsCleaner
{
	/**
	 * Set once by main before any cleaning starts; keep and delete read it to decide whether to
	 * print.
	 */
	private static boolean debug = false;

	public static void main(String[] args)
	{
		// Only "-debug" on its own is accepted. "-help", any other word, or a second argument
		// prints usage and exits with status 1; e.g. "-debug -x" fails on the length check even
		// though debug was set.
		if (args.length > 0) {
			if (args[0].equals("-debug")) debug = true;
			if (args.length > 1 || !debug) {
				System.out.println("Usage: ...MetaStoreUserSettingsCleaner [-debug|-help]");
				System.out.println("Options:");
				System.out.println("-debug	Print debug messages");
				System.out.println("-help	Print this message");
				System.exit(1);
			}
		}
		MetaStore store = MetaStore.getDefaultMetaStore();
		MetaStoreFolder folder = store.getFolder("/users/");
		if (debug) {
			System.out.println("MetaStore User Settings Cleaning starting in debug mode...");
		}
		else {
			System.out.println("MetaStore User Settings Cleaning starting...");
		}
		// If there is no "/users/" folder, nothing is cleaned, but the completion message still
		// prints.
		if (folder != null) {
			cleanFolder(folder);
		}
		System.out.println("MetaStore User Settings Cleaning complete.");
	}

	private static void cleanFolder(MetaStoreFolder target)
	{
		// Children are cleaned first, so a subtree of empty folders is removed from the bottom up.
		MetaStoreFolder[] children = target.getChildFolders();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				cleanFolder(children[i]);
			}
		}
		Hashtable properties = target.getPropertiesHash();
		if (properties != null && !properties.isEmpty()) {
			if (debug) {
				if (properties.size() > 1) {
					keep(target,"it has " + properties.size() + " properties");
				}
				else {
					keep(target, "it has a property");
				}
			}
			return;
		}
		String[] childDocumentNames = target.getDocumentNames();
		if (childDocumentNames != null && childDocumentNames.length > 0) {
			if (debug) {
				if (childDocumentNames.length > 1) {
					keep(target, "it contains " + childDocumentNames.length + " documents");
				}
				else {
					keep(target, "it contains a document");
				}
			}
			return;
		}
		// Read again after the recursive pass so the count covers only the children still present
		// after cleaning, which the messages call non-empty.
		children = target.getChildFolders();
		if (children != null && children.length > 0) {
			if (debug) {
				if (children.length > 1) {
					keep(target, "it contains " + children.length + " non-empty child folders");
				}
				else {
					keep(target, "it contains a non-empty child folder");
				}
			}
			return;
		}
		delete(target);
	}

	private static void keep(MetaStoreFolder target, String reason)
	{
		if (debug) {
			System.out.println("[MetaStoreUserSettingsCleaner] " +
							   "User settings folder \"" + target.getPath() + "\" will not be deleted as " + reason + ".");

		}
	}

	/**
	 * The same delete runs whatever the debug setting; debug adds only the log line.
	 */
	private static void delete(MetaStoreFolder target)
	{
		if (debug) {
			System.out.println("[MetaStoreUserSettingsCleaner] " +
							   "Deleting empty user settings folder \"" + target.getPath() + "\"");
		}
		target.delete();
	}
}

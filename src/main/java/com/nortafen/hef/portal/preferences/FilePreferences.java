/*
 * Stores the admin and user preference maps as Java-serialized HashMaps, one per file. The
 * constructor loads the admin file, and the user file only outside admin mode. A missing file
 * gives an empty map. store writes back only the current mode's map and deletes its file when that
 * map is empty.
 */
package com.nortafen.hef.portal.preferences;

import com.nortafen.hef.portal.PortalModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class FilePreferences extends AbstractPreferences {

	private File mAdminPrefsFile;
	private File mUserPrefsFile;

	/**
	 * @param mode
	 */
	public FilePreferences(int mode, File adminPrefsFile, File userPrefsFile)
			throws PreferencesException {
		super(mode);
		try {
			mAdminPrefsFile = adminPrefsFile;
			mUserPrefsFile = userPrefsFile;
			if (mAdminPrefsFile.exists()) {
				FileInputStream fis = new FileInputStream(mAdminPrefsFile);
				try {
					ObjectInputStream is = new ObjectInputStream(fis);
					setAdminValues((HashMap) is.readObject());
					is.close();
				} finally {
					fis.close();
				}
			} else {
				setAdminValues(new HashMap());
			}
			if (getMode() != PortalModule.ADMIN_MODE) {
				if (mUserPrefsFile.exists()) {
					FileInputStream fis = new FileInputStream(mUserPrefsFile);
					try {
						ObjectInputStream is = new ObjectInputStream(fis);
						setUserValues((HashMap) is.readObject());
						is.close();
					} finally {
						fis.close();
					}
				} else {
					setUserValues(new HashMap());
				}
			}
		} catch (Exception e) {
			String msg = "Failed to instantiate FilePreferences";
			// Adds both canonical paths to the message if possible; if resolving a path fails, the
			// plain message is kept and the original cause is still wrapped.
			try {
				msg = new StringBuffer().append(msg).append(" with files '")
						.append(userPrefsFile.getCanonicalPath()).append(
								"' and '").append(
								adminPrefsFile.getCanonicalPath()).append("'.")
						.toString();
			} catch (Exception e2) {
			}
			throw new PreferencesException(msg, e);
		}
	}

	/**
	 * @see PreferencesI#store()
	 */
	public void store() throws IOException {
		if (getMode() == PortalModule.ADMIN_MODE) {
			// An empty map deletes the file instead of writing it, so the next load finds no file
			// and starts with an empty map.
			if (getAdminValues().isEmpty()) {
				mAdminPrefsFile.delete();
			} else {
				FileOutputStream fos = new FileOutputStream(mAdminPrefsFile);
				try {
					ObjectOutputStream os = new ObjectOutputStream(fos);
					os.writeObject(getAdminValues());
					// Closing the object stream flushes the serialized data; the finally block
					// also closes the file stream if writeObject fails.
					os.close();
				} finally {
					fos.close();
				}
			}
		} else {
			if (getUserValues().isEmpty()) {
				mUserPrefsFile.delete();
			} else {
				FileOutputStream fos = new FileOutputStream(mUserPrefsFile);
				try {
					ObjectOutputStream os = new ObjectOutputStream(fos);
					os.writeObject(getUserValues());
					os.close();
				} finally {
					fos.close();
				}
			}
		}
	}

	/**
	 * Delete the appropriate backing file or files.
	 */
	public void clean() throws IOException {
		// Only the files are deleted: the loaded maps stay in memory, so a later store with values
		// writes the file again.
		deleteFiles();
	}

	/**
	 * Deletes the current mode's preferences file: the admin file in admin mode, the user file
	 * otherwise.
	 */
	protected void deleteFiles() {
		// The loaded maps are left as they are.
		if (getMode() == PortalModule.ADMIN_MODE) {
			mAdminPrefsFile.delete();
		} else {
			mUserPrefsFile.delete();
		}
	}

}

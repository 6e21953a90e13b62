package com.nortafen.hef.portal.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.nortafen.hef.portal.PortalModule;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A module's preferences as its store keeps them: the admin values that all users share, and each
 * user's own values over them.
 */
public class PreferencesStoreTest {

	/** A user's clean() drops that user's file and leaves the admin values of every other user. */
	@Test
	public void userCleanKeepsTheAdminFile() throws Exception {
		File folder = Files.createTempDirectory("prefs").toFile();
		File admin = new File(folder, "admin"), user = new File(folder, "user");
		PreferencesI prefs = new FilePreferences(PortalModule.ADMIN_MODE, admin, user);
		prefs.setValue("suspendTimeout", "10");
		prefs.store();
		FilePreferences userPrefs = new FilePreferences(PortalModule.EDIT_MODE, admin, user);
		userPrefs.setValue("suspendTimeout", "25");
		userPrefs.store();

		userPrefs.clean();
		assertFalse(user.exists());
		assertEquals("10", new FilePreferences(PortalModule.EDIT_MODE, admin, user).getValue("suspendTimeout", null));
		admin.delete();
		folder.delete();
	}
}

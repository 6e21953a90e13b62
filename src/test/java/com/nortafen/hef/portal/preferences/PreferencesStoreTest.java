package com.nortafen.hef.portal.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.nortafen.hef.portal.PortalModule;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;

import org.hsqldb.jdbc.JDBCDataSource;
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

	/** A value that the database refuses, one longer than its column, fails the save instead of passing for saved. */
	@Test(expected = IOException.class)
	public void databaseErrorFailsTheSave() throws Exception {
		JDBCDataSource db = new JDBCDataSource();
		db.setUrl("jdbc:hsqldb:mem:preferences");
		Connection c = db.getConnection();
		c.createStatement().execute("create table AdminPreferences (moduleid varchar(255), pref_name varchar(255), pref_value varchar(255))");
		c.close();
		DBPreferences.dataSource = db;
		PreferencesI prefs = new DBPreferences(PortalModule.ADMIN_MODE, null, "hefadmin.example.org");
		prefs.setValue("hmi_web_server_URL", "http://hmi.example.org/" + new String(new char[300]).replace('\0', 'x'));
		prefs.store();
	}
}

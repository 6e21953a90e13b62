/*
 * Calls upgradeTo4_0 on every user of the default user manager, sets a fixed unique ID on the
 * guest user, and then runs UpgradeUtils.userCleanUp. Users are read in pages of 1000. Each pass
 * positions the user set at the page offset, copies up to 1000 users out, closes the set, converts
 * the copies, and re-runs the query for the next pass. Failures are logged and flagged but never
 * stop the run.
 */
package com.ixrotia.conversion;

import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.User;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.UserQuery;
import com.ixrotia.users.UserSet;
import com.ixrotia.users.jndiusermanager.JNDIDictionary;
import com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUserQuery;
import com.ixrotia.users.sqlusermanager.SQLUser;
import com.garderen.portal.log.LogConfiguration;
import com.garderen.portal.log.LogWrapper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** 
 * Conversion Utility for creation of new GUIDs for existing users
 */
public class PostUserConversion implements Upgradable {

	private static final LogWrapper LOG = new LogWrapper(PostUserConversion.class, "com.ixrotia.conversion");

	public boolean upgrade(String toVersion, String fromVersion)
	throws UpgradeException 
	{
		// The result is false if any user or the guest user failed.
		boolean isSuccess = populateUniqueIDs();
		if (isSuccess) {
			LOG.info("PostUserConversion.upgrade Conversion completed successfully.");
		} else {
			LOG.info("PostUserConversion.upgrade Conversion failed for One or more than one User.");
		}
		// Cleanup runs whether or not the conversion succeeded.
		UpgradeUtils.userCleanUp();
		return isSuccess;
	}

	/**
	 * This method is used to populate uniqueID's for all the existing users.
	 * Guest user is updated separately.
	 **/
	public boolean populateUniqueIDs()
	{
		boolean isSuccess = true;

		//Use the default user manager
		UserManager manager = UserManager.getDefaultUserManager();

		//Create a query to list all the users
		UserQuery query = manager.createQuery();

		//Try to populate uniqueIDs of all the existing users
		UserSet allUsers;
		// In mapped mode the query is cast to JNDIMappedUserQuery. If the default manager returns
		// another query type, this throws ClassCastException.
		if (JNDIDictionary.isMappedMode()) {
			//In mapped mode, use method getAllSqlUsers() to get the user set
			allUsers = ((JNDIMappedUserQuery)query).getAllSqlUsers();
		} else {
			allUsers = query.getAllUsers();
		}

		User tempUser = null;
		int i = 0;
		int chunkSize = 1000;
		LOG.info("PostUserConversion - retrieving users in chunks of " + chunkSize + " for conversion...");
		// The offsets passed are 0, 1000, 2000 and so on, one per pass. For example, pass i=2 asks
		// for offset 2000, and the loop stops once next returns false for an offset.
		for (; allUsers.next(i * chunkSize); i++) {
			Set userSet = new HashSet(chunkSize);
			// Reads up to chunkSize users after the offset. Null users are dropped, and the
			// HashSet collapses users that are equal.
			for (int j = 0; j < chunkSize && allUsers.next(); j++) {
				User user = allUsers.getUser();
				if (user != null)
					userSet.add(user);
			}
			// The users are copied out before the set is closed, so the conversion runs on the
			// copies, not on an open set.
			allUsers.close();
			Iterator userIterator = userSet.iterator();
			while (userIterator.hasNext())
			{
				try {
					tempUser = (User) userIterator.next();
					tempUser.upgradeTo4_0();
				} catch (Exception e) {
					// The failure is logged with the user's ID and flagged, and the loop carries
					// on with the next user.
					LOG.info("PostUserConversion.populateUniqueIDs Conversion failed for User[" + tempUser.getID() + "].");
					isSuccess = false;
				}
			}
			if (JNDIDictionary.isMappedMode()) {
				// The query is re-run so the next pass starts from a fresh user set.
				allUsers = ((JNDIMappedUserQuery)query).getAllSqlUsers();
			} else {
				allUsers = query.getAllUsers();
			}
		}
		// Closes the last user set, whose offset check ended the loop.
		allUsers.close();

		try {

			//Update the Guest user separately
			SQLUser tempSqlUser = (SQLUser) manager.getGuestUser();
			// A null guest is skipped and not counted as a failure. A guest that is not an SQLUser
			// throws ClassCastException from the cast and is counted as a failure by the catch.
			if (tempSqlUser != null){
				String uid = "epi:user.guest";
				tempSqlUser.setUniqueID(uid);
				boolean isSaved = tempSqlUser.save();
				if (!isSaved) {
					// An unsaved guest is turned into an exception so that the catch below flags
					// it.
					throw new PersistificationException("PostUserConversion.populateUniqueIDs Failed to save the UID for GUEST USER");
				}
			}
		} catch (Exception e) {
			LOG.info("PostUserConversion.populateUniqueIDs Conversion failed for GUEST USER");
			isSuccess = false;
		}
		return isSuccess;
	}


	/** For standalone command-line operation */
	public static void main(String[] args) throws Exception {
		PostUserConversion converter = new PostUserConversion();
		LogConfiguration.getInstance().setEcho(true);
		
		if(converter.upgrade("4.0", "3.5")) {
			LOG.info("PostUserConversion.main Conversion completed successfully.");
		} else {
			LOG.info("PostUserConversion.main Conversion failed.");	
		}
		
		LOG.info("PostUserConversion.main Waiting for database threads to terminate...");
		try {
			Thread.currentThread();
			Thread.sleep(5000);
		} catch (InterruptedException ex) {}
		LOG.info("PostUserConversion.main Exiting.");
	}	

	public void setParameter(String name, String value)
	{}
}

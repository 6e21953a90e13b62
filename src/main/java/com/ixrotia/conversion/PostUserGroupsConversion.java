/*
 * Calls upgradeTo4_0 on each user group from the default group manager. It then looks up that
 * group's entity of type "epi:usergroup.standard" by the group's numeric ID and adds the entity to
 * the system admin site. A group whose entity lookup fails is logged and skipped. main runs the
 * same upgrade from the command line.
 */
package com.ixrotia.conversion;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityType;
import com.ixrotia.repository.RepositoryElement;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.garderen.portal.log.LogConfiguration;
import com.garderen.portal.log.LogWrapper;

import java.util.Enumeration;

public class PostUserGroupsConversion implements Upgradable {
	private static final LogWrapper LOG = new LogWrapper(PostUserGroupsConversion.class, "com.ixrotia.conversion");

	/**
	 * The false branch logs a failure message before returning false.
	 */
	public boolean upgrade(String toVersion, String fromVersion) throws UpgradeException {
		if (upgradeUserGroupPermissions()){
			return true;
		}
		else {
			LOG.info("[Conversion] PostUserGroupsConversion.upgradeTo4_0: failed upgrading UserGroups permissions.");
			return false;
		}
	}
	
	/** For standalone command-line operation */
	public static void main(String[] args) throws Exception {
		PostUserGroupsConversion converter = new PostUserGroupsConversion();
		LogConfiguration.getInstance().setEcho(true);
		
		if(converter.upgrade("4.0", "3.5")) {
			LOG.info("PostUserGroupsConversion.main Conversion completed successfully.");
		} else {
			LOG.info("PostUserGroupsConversion.main Conversion failed.");	
		}
		
		LOG.info("PostUserGroupsConversion.main Waiting for database threads to terminate...");
		try {
			Thread.currentThread();
			// The five-second pause before exit gives database threads time to finish, as the log
			// message says.
			Thread.sleep(5000);
		} catch (InterruptedException ex) {}
		LOG.info("PostUserGroupsConversion.main Exiting.");
	}	
	
	/**
	 * This conversion takes no parameters.
	 */
	public void setParameter(String name, String value){}

	/**
	 * Returns true after visiting every group. Entity lookup failures are logged but do not change
	 * the result.
	 */
	private boolean upgradeUserGroupPermissions() {
		LOG.info("[Conversion] PostUserGroupsConversion.upgradeTo4_0:PostUserGroupsConversion starting to upgrade Permissions.");
		Entity entity = null;
		UserGroupManager manager = UserGroupManager.getDefaultUserGroupManager();
		Enumeration allGroups = manager.getAllGroups();
		while (allGroups.hasMoreElements()) {
			UserGroup group = (UserGroup) allGroups.nextElement();
			// The group is upgraded before the lookup, so a group whose entity is not found stays
			// upgraded but is not added to the site.
			group.upgradeTo4_0();
			try{
				EntityManager mgr = EntityManager.getEntityManager("epi:usergroup.standard");
				EntityType type = mgr.getEntityType("epi:usergroup.standard");
				// The entity is matched on its "id" attribute, using the group's ID boxed as an
				// Integer.
				entity = mgr.getEntity(type, "id", new Integer(group.getID()));
			 }
			catch (EntityManagementException eme){
				LOG.error(eme.getMessage(), eme);
				// continue skips the site step for this group only, and the loop moves on to the
				// next one.
				continue;
			}
			LOG.info("[Conversion] PostUserGroupsConversion.upgrade:Adding ["+ entity.getUID() + "] to System Admin Site.");
			// addObjectToSystemAdminSite takes a RepositoryElement, so an entity of another type
			// would throw ClassCastException here.
			UpgradeUtils.addObjectToSystemAdminSite((RepositoryElement) entity);
			LOG.info("[Conversion] PostUserGroupsConversion.upgrade:Added ["+ entity.getUID() + "] to System Admin Site.");
			}
		return true;
	}
}

/*
 * Loads entries for the team space roles cache from the database manager given at construction.
 */
package com.ixrotia.site.teamspace.internal;

import com.ixrotia.site.teamspace.TeamSpaceException;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

class TeamSpaceRolesCacheDataSource extends CacheDataSource {

	/**
	 * Constructor for TeamSpaceRolesCacheDataSource.
	 */
	public TeamSpaceRolesCacheDataSource(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	private DBManager dbManager;

	private static final LogWrapper LOG = new LogWrapper(TeamSpaceRolesCacheDataSource.class, "com.ixrotia.site.teamspace.internal");

	protected DBManager getDBManager() {
		return dbManager;
	}

	/**
	 * @see com.garderen.portal.cache.CacheDataSource#load(Object, Map)
	 */
	public Object load(Object key, Map stats) {
		Object data = null;

		try {
			// The key's string form is passed to loadRoles; on a TeamSpaceException the error is
			// logged and null is returned as the loaded data.
			data = getDBManager().loadRoles(key.toString());
		} catch (TeamSpaceException e) {
			LOG.error("cannot load teamspace roles " + key, e);
		}
		return data;
	}

}

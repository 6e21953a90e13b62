/*
 * Delegates page conversion to the MyPageManager singleton, logs the outcome at info level, and
 * returns its boolean unchanged; the version arguments and parameters are ignored.
 */
package com.ixrotia.conversion;

import com.ixrotia.mypage.internal.MyPageManager;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.garderen.portal.log.LogWrapper;

/**
 * Upgrades the stored MyPages to the 7.0 format.
 */
public class MyPageConversion implements Upgradable {
	private static LogWrapper LOG = new LogWrapper(MyPageConversion.class, "com.ixrotia.conversion");

	public boolean upgrade(String toVersion, String fromVersion) {
		LOG.info("[MyPageConversion] Starting MyPageConversion....");
		boolean valueToReturn =  MyPageManager.getInstance().upgradeMyPagesTo70();
		if (valueToReturn)
			LOG.info("[MyPageConversion] SUCCESSFULLY upgraded MyPages");
		else
			LOG.info("[MyPageConversion] FAILED to upgrade MyPages");

		// A failure shows up only as this false result and an info log line, not as an exception.
		return valueToReturn;
	}

	public void setParameter(String name, String value) {
	}
}

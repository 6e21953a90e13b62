/*
 * Upgrade task contract: takes parameters, then upgrades and returns success.
 */
package com.ixrotia.sql.schema.conversions;

public interface Upgradable {

	public boolean upgrade(String toVersion, String fromVersion) throws UpgradeException;

	public void setParameter(String paramKey, String paramValue);

}

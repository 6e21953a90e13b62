/*
 * Renames the portlet category with friendly ID "vap" to "Builder" and saves it, turning a lookup
 * or save failure into an UpgradeException that carries the original message.
 */
package com.ixrotia.conversion;

import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.PortletCategoryManager;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;

public class PortletCategoryConversion implements Upgradable
{
	public boolean upgrade(final String toVersion, final String fromVersion) throws UpgradeException
	{
		final PortletCategoryManager portletCategoryManager = PortletCategoryManager.getInstance();
		Exception e = null;
		boolean upgraded = false;
		try
		{
			final PortletCategory portletCategory = portletCategoryManager.getPortletCategoryByFriendlyID("vap");
			portletCategory.setTitle("Builder");
			portletCategory.save();
			upgraded = true;
		}
		catch (PortletResourceNotFoundException prnfex)
		{
			e = prnfex;
		}
		catch (PortletPersistenceException ppex)
		{
			e = ppex;
		}
		finally
		{
			// Only the two caught types are recorded in e. Any other exception passes through
			// unchanged, because e stays null. On the normal path the method returns true.
			if (e != null)
			{
				throw new UpgradeException(e.getMessage());
			}
		}
		return upgraded;
	}
	
	/**
	 * This conversion takes no parameters.
	 */
	public void setParameter(final String name, final String value)
	{
	}
}

/*
 * Holds one process-wide flag that starts false when ConversionManager reports startup during an
 * upgrade, and true otherwise.
 */
package com.ixrotia.authorization.internal;

import com.ixrotia.sql.schema.conversions.ConversionManager;

public class AuthorizationMode
{
	private static boolean PB_PORTLET_SWAP_MODE = true;
	
	static
	{
		PB_PORTLET_SWAP_MODE = !(ConversionManager.isStartingDuringUpgrade());
	}
	
	public static void setPBPortletSwapMode(boolean pbPortletSwapMode)
	{
		// Calls made after class loading override the value chosen in the static block.
		PB_PORTLET_SWAP_MODE = pbPortletSwapMode;
	}
	
	public static boolean isPBPortletSwapMode()
	{
		return( PB_PORTLET_SWAP_MODE );
	}

}

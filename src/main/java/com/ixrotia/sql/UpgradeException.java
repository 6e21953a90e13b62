/*
 * An SQLException holding only a reason; makeCopyAllRowsStatement declares it.
 */
package com.ixrotia.sql;

import java.sql.SQLException;

public class UpgradeException extends SQLException
{
	public UpgradeException (String reason)
	{
		super(reason);
	}
}

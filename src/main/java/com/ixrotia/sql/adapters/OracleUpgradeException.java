/*
 * Signals a failed Oracle table upgrade and carries only a message.
 */
package com.ixrotia.sql.adapters;

import com.ixrotia.sql.UpgradeException;

public class OracleUpgradeException extends UpgradeException {
	
    public OracleUpgradeException(String message) {
		super(message);
	}
	
}

package com.ixrotia.sql.adapters;

import com.ixrotia.sql.UpgradeException;

// Thrown when an MS SQL Server upgrade cannot be completed.
public class MSSQLServerUpgradeException extends UpgradeException{

    /**
     * Carries only a message; makeCopyAllRowsStatement declares it in its throws clause.
     */
    public MSSQLServerUpgradeException(String err) {
        super( err );
    }

}

package com.garderen.portal.connectionpool;

import java.sql.SQLException;
import java.util.List;

/**
 * The settings of a data source are invalid; each problem is one message of getErrorMsgs.
 */
public class DataSourceSettingsException extends SQLException {

    private final List errorMsgs;

    public DataSourceSettingsException(List errorMsgs) {
        super(String.valueOf(errorMsgs));
        this.errorMsgs = errorMsgs;
    }

    public List getErrorMsgs() {
        return errorMsgs;
    }
}

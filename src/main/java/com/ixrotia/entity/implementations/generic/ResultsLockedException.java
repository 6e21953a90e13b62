package com.ixrotia.entity.implementations.generic;

import com.ixrotia.entity.EntityManagementRuntimeException;

/**
 * <p> 
 * Thrown to indicate that iteration over the query results has already started. No filter modification is allowed once iteration has started.
 * </p>
 */
public class ResultsLockedException extends EntityManagementRuntimeException {

    /**
     * Constructs a ResultsLockedException object.
     */
    public ResultsLockedException () {}

    /**
     * Constructs a ResultsLockedException object with a detailed message.
     * 
     * @param detailMessage the detailed message.
     */
    public ResultsLockedException (String detailMessage) {
        // UIDFilteredQueryResults.setFilterType throws this once hasNext or next has run on those
        // results.
        super(detailMessage);
    }

}

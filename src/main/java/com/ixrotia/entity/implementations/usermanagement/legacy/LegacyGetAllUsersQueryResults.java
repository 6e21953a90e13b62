/*
 * Query results over a legacy UserSet returned by a get-all-users query, keeping that query so the
 * full user list can be fetched again.
 */
package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.users.UserSet;

class LegacyGetAllUsersQueryResults extends LegacyUserQueryResults {
    
    private LegacyUserEntityQuery legacyUserQuery;

    private LegacyGetAllUsersQueryResults () {
        this(null, null);
    }

    public LegacyGetAllUsersQueryResults (LegacyUserEntityQuery userQuery, UserSet legacyQueryResults) {
        // The third argument is three times the formatter's page size, capped at 750: a page size
        // of 100 gives 300, and a page size of 400 gives 750.
        super(userQuery.getEntityTypeToQuery(), legacyQueryResults, Math.min(3 * userQuery.getResultsFormatter().getPageSize(), 750));
        this.legacyUserQuery = userQuery;
    }
    

    UserSet rerunUserQuery() {
        return this.legacyUserQuery.getAllUsers();
    }

}

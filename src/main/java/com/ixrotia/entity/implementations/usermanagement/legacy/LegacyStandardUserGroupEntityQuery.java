/*
 * Query for standard user groups that passes the default legacy UserGroupManager to its superclass
 * and supplies the hooks that turn legacy results into entity query results. An enumeration of
 * groups becomes LegacyStandardUserGroupEnumerationQueryResults. A single group becomes a
 * one-entity result, and createSingleGroupEntity builds the LegacyStandardUserGroupEntity wrapper.
 */
package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.implementations.generic.EmptyQueryResults;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;

import java.util.Enumeration;
import java.util.Map;

public class LegacyStandardUserGroupEntityQuery extends LegacyUserGroupEntityQuery {

    //--------------------------------------------------------------------------------//
    //
    // Constructors follow
    //
    //--------------------------------------------------------------------------------//

    /* prevent use of the default constructor */
    private LegacyStandardUserGroupEntityQuery () {
        this(null, null);
    }

    public LegacyStandardUserGroupEntityQuery (EntityType entityTypeToQuery, QueryResultsFormatter resultsFormatter) {
        super(entityTypeToQuery, resultsFormatter, UserGroupManager.getDefaultUserGroupManager());
    }

    //--------------------------------------------------------------------------------//
    //
    // Abstract method implementation follows
    //
    //--------------------------------------------------------------------------------//

    protected EntityQueryResults wrapUserGroupEnumerationInQueryResults (Enumeration userGroupEnumeration) {
        // The queried entity type is passed along, so the enumeration results tag each wrapped
        // group with that type.
        return new LegacyStandardUserGroupEnumerationQueryResults(userGroupEnumeration, super.getEntityTypeToQuery());
    }

    protected EntityQueryResults wrapSingleUserGroupInQueryResults (UserGroup userGroupFound) {

        EntityQueryResults resultsToReturn = null;
        // A null group gives empty results rather than null. Null comes back only when building
        // the wrapper fails.
        if (userGroupFound != null) {
            try {
                // Null initial settings wrap the found group as it is, without applying any
                // property values.
                Entity legacyUserGroupEntity = new LegacyStandardUserGroupEntity(super.getEntityTypeToQuery(), userGroupFound,
                        null);
                resultsToReturn = wrapSingleResultInQueryResults(legacyUserGroupEntity);
            } catch (EntityManagementException emErr) {
                // The entity could not be created; null is returned
            }
        } else {
            resultsToReturn = new EmptyQueryResults();
        }

        return resultsToReturn;
    }

    /**
     * Unlike wrapSingleUserGroupInQueryResults, this method lets entity creation errors propagate
     * to the caller.
     */
    protected Entity createSingleGroupEntity (EntityType entityType, UserGroup legacyUserGroup, Map initialProperties)
            throws EntityManagementException {
        return new LegacyStandardUserGroupEntity(entityType, legacyUserGroup, initialProperties);
    }
}

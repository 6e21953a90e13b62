/*
 * Runs entity queries for system user groups by binding the query base class to the default system
 * user group manager and converting the legacy UserGroup objects it returns into
 * LegacySystemUserGroupEntity results. A multi-group Enumeration is wrapped in
 * LegacySystemUserGroupEnumerationQueryResults, which builds its entities lazily. A single group
 * is wrapped at once. In both wrappers a failed construction gives null rather than an exception,
 * but createSingleGroupEntity lets EntityManagementException reach its caller.
 */
package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.implementations.generic.EmptyQueryResults;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.system.SystemUserGroupManager;

import java.util.Enumeration;
import java.util.Map;

/**
 * <P>Title: LegacySystemUserGroupEntityQuery</P>
 *
 * <P>Description: Entity query implementation for system user groups backed
 * by the legacy implementation
 * </P>
 *
 */
public class LegacySystemUserGroupEntityQuery
     extends LegacyUserGroupEntityQuery {

    /**
     * Private, so outside code must supply a type and formatter; it passes null for both.
     */
    private LegacySystemUserGroupEntityQuery() {
        this(null, null);
    }


    public LegacySystemUserGroupEntityQuery(
                          EntityType entityType,
                          QueryResultsFormatter resultsFormatter) {

        // The backend is always the default system user group manager, so callers pick only the
        // entity type and the formatter.
        super(
           entityType,
           resultsFormatter,
           SystemUserGroupManager.getDefaultSystemUserGroupManager()
        );
    }


    /* (non-Javadoc)
     * @see com.ixrotia.entity.implementations.usermanagement.legacy
     *                   .LegacyUserGroupEntityQuery
     *                   #wrapUserGroupEnumerationInQueryResults(
     *                        java.util.Enumeration)
     */
    protected EntityQueryResults wrapUserGroupEnumerationInQueryResults(
                                     Enumeration userGroupEnumeration) {

        // Passes the queried type through; if getEntityTypeToQuery() returns null, the results
        // constructor throws NullPointerException.
        return new LegacySystemUserGroupEnumerationQueryResults(
                       userGroupEnumeration,
                       super.getEntityTypeToQuery()
                   );
    }


    /* (non-Javadoc)
     * @see com.ixrotia.entity.implementations.usermanagement.legacy
     *                   .LegacyUserGroupEntityQuery
     *                   #wrapSingleUserGroupInQueryResults(
     *                        com.ixrotia.users.UserGroup)
     */
    protected EntityQueryResults wrapSingleUserGroupInQueryResults(
                                     UserGroup userGroupFound) {

        // There are three outcomes: a one-entry result, EmptyQueryResults when no group was found,
        // or null when the entity cannot be built.
        EntityQueryResults resultsToReturn = null;

        if (userGroupFound != null) {
            // Construct entity represented the group found
            Entity legacyUserGroupEntity;
            try {
                // A null third argument means no initial property settings; the entity wraps the
                // group as found.
                legacyUserGroupEntity =
                    new LegacySystemUserGroupEntity(
                            super.getEntityTypeToQuery(),
                            userGroupFound,
                            null
                        );
                resultsToReturn =
                   wrapSingleResultInQueryResults(
                            legacyUserGroupEntity);
            } catch (EntityManagementException exception) {
                // Ignored; null results are returned
            }
        } else {
            // No match gives an empty result set rather than null, so a caller can tell "nothing
            // found" apart from "could not wrap".
            resultsToReturn = new EmptyQueryResults();
        }

        return resultsToReturn;
    }

    /*
     * @see com.ixrotia.entity.implementations.usermanagement
     *                .legacy
     *                .LegacyUserGroupEntityQuery
     *                #createSingleGroupEntity(
     *                           com.ixrotia.entity.EntityType,
     *                           com.ixrotia.users.UserGroup,
     *                           java.util.Map)
     */
    protected Entity createSingleGroupEntity(
       EntityType entityType, 
       UserGroup legacyUserGroup,
       Map initialProperties)
       throws EntityManagementException {

     // Exceptions from the constructor propagate here, unlike the swallowing in the two wrapping
     // methods.
     return new LegacySystemUserGroupEntity(
             entityType,
             legacyUserGroup,
             initialProperties);
    }

}

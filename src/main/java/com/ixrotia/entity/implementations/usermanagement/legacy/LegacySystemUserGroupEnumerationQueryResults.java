/*
 * Lazily turns an Enumeration of legacy user groups into query results, wrapping each as a
 * LegacySystemUserGroupEntity of one fixed entity type. The superclass receives the enumeration,
 * and createSingleGroupEntity converts one group at a time. A null type is rejected at
 * construction. A group whose entity cannot be built becomes null instead of throwing.
 */
package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.users.UserGroup;
import com.garderen.portal.log.LogWrapper;

import java.util.Enumeration;

/**
 * <P>Title: LegacySystemUserGroupEnumerationQueryResults</P>
 *
 * <P>Description: Provides custom QueryResults implementation (in an iterative
 * method) for LegacySystemUserGroupEntities resulting from a entity query
 * </P>
 *
 */
class LegacySystemUserGroupEnumerationQueryResults 
     extends LegacyUserGroupEnumerationQueryResults {

  /** Log for logging */
  private static final LogWrapper LOG = new LogWrapper(LegacySystemUserGroupEnumerationQueryResults.class,
          "com.ixrotia.entity.implementations.usermanagement.legacy");

    /**
     * Entity type given to every entity built here; it is assigned only in the constructor.
     */
    private EntityType entityTypeQueried;

    LegacySystemUserGroupEnumerationQueryResults(
                                Enumeration userGroupEnumeration,
                                EntityType entityTypeQueried) {

        // super must run first, so the enumeration is stored before the type is validated.
        super(userGroupEnumeration);

        // A null type is refused immediately with a NullPointerException naming this constructor
        // and argument.
        if (entityTypeQueried == null) {

            StringBuffer exceptionMessage = new StringBuffer();
            exceptionMessage.append("\nLegacySystemUserGroupEnumerationQueryResults Constructor: ");
            exceptionMessage.append("\n\t entityTypeQueried is null");
            throw new NullPointerException(exceptionMessage.toString());

        }

        this.entityTypeQueried = entityTypeQueried;
    }


    /* (non-Javadoc)
     * @see com.ixrotia.entity.implementations.usermanagement.legacy
     *                   .LegacyUserGroupEnumerationQueryResults
     *                   #createSingleGroupEntity(
     *                        com.ixrotia.users.UserGroup)
     */
    Entity createSingleGroupEntity(UserGroup legacyUserGroup) {

        // Remains null when either exception below is caught, and that null is what the caller
        // gets.
        Entity entityToReturn = null;
        try {
            // No initial property settings are supplied; the entity wraps the existing legacy
            // group only.
            entityToReturn = 
                 new LegacySystemUserGroupEntity(
                          this.entityTypeQueried,
                          legacyUserGroup,
                          null);
        } catch (EntityPersistenceException exception) {
            // Persistence errors are logged with their cause and then swallowed, so iteration can
            // continue with a null entry.
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("[Legacy UM Entity Management]");
            errorMessage.append("LegacySystemUserGroupEnumerationQueryResults.next():");
            errorMessage.append("  Persistence error while creating standard user group entity.");
            LOG.error(errorMessage.toString(), exception);
        } catch (UniquePropertyValueConflictException exception) {
            // Ignored; null is returned
        }

        // Null is returned for a persistence failure or a unique-value conflict.
        return entityToReturn;
    }

}

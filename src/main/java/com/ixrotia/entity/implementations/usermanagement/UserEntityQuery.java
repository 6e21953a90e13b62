package com.ixrotia.entity.implementations.usermanagement;

import java.util.Collection;

/**
 * <p>
 * An interface that defines methods specific to the query object representing query for
 * {@link com.ixrotia.entity.Entity}s of <b>EntityType</b>
 * "{@value com.ixrotia.entity.implementations.usermanagement.UMEntityTypeIDs#STANDARD_USER}".
 * </p>
 *  
 */
public interface UserEntityQuery {

    /**
     * Determines if this query is filtered by users that are not in any group.
     * 
     * @return <b>true</b> if this query is filtered by ungrouped users.
     */
    public boolean isFilteredByUngrouped();

    /**
     * Returns group UIDs filter.
     * 
     * @return A <b>Collection</b> contains String of UIDs.
     */
    public Collection filterGroupUIDs();

    /**
     * Removes all filters from this query.
     */
    public void removeAllFilters();

}

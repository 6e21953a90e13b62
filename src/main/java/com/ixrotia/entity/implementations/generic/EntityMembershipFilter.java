/*
 * Decides whether a child entity passes, based on its membership in a fixed collection of parent
 * entities. The constructor stores the collection and its size once. accept then asks each parent
 * in turn whether it holds the child, and stops at the first parent that gives an accepting
 * answer. An empty collection accepts every entity, and a persistence error rejects the entity.
 */
package com.ixrotia.entity.implementations.generic;

import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.ParentEntity;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class EntityMembershipFilter implements Filter {

    // logging
    private static final LogWrapper LOG = new LogWrapper(EntityMembershipFilter.class,
            "com.ixrotia.entity.implementations.generic");

    /**
     * Held by reference, not copied, so later changes by the caller are seen by accept and by
     * groupsToFilterBy.
     */
    private Collection parentEntitiesToFilterBy;
    private boolean invert;
    /**
     * Taken once in the constructor, so it does not follow later changes to the collection's size.
     */
    private int size;

    public EntityMembershipFilter(Collection parentEntities) {
        this(parentEntities, false);
    }

    public EntityMembershipFilter(Collection parentEntities, boolean invert) {
        // Fails at once, so accept never has to deal with a null collection.
        if (parentEntities == null) {
            throw new NullPointerException("parentEntities parameter is null");
        }
        parentEntitiesToFilterBy = parentEntities;
        this.invert = invert;
        size = parentEntitiesToFilterBy.size();

        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer msg = new StringBuffer();
            msg.append("EntityMembershipFilter(): will filter entities that are");
            if (invert) {
                msg.append(" not");
            }
            msg.append(" members, with ");
            msg.append(size);
            msg.append(" parent entities");
            LOG.debug(msg.toString());
        }
    }

    public boolean accept(Object objectToTest) {

        boolean accept = false;
        // Throws ClassCastException when given anything other than a ChildEntity.
        ChildEntity childEntity = (ChildEntity) objectToTest;
        int count = 0;
        String uid = childEntity.getUID();

        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer msg = new StringBuffer();
            msg.append("EntityMembershipFilter.accept(): will filter entity with uid ");
            msg.append(uid);
            msg.append(", with ");
            msg.append(size);
            msg.append(" parent entities");
            LOG.debug(msg.toString());
        }

        // if there are no parents to check
        if (size == 0) {
            // then everything is accepted
            accept = true;

        } else {
            Iterator parentEntitiesIterator = parentEntitiesToFilterBy.iterator();

            // we have parents to check, so check each until one is accepted
            try {
                // Returns true on the first match. When inverted, it returns true as soon as any
                // one parent lacks the child. Example with parents A (has the child) and B (lacks
                // it): normal mode accepts after A with count 1; inverted mode rejects at A, then
                // accepts at B with count 2.
                while (parentEntitiesIterator.hasNext() && !accept) {
                    ParentEntity parentEntity = (ParentEntity) parentEntitiesIterator.next();
                    // The false argument is passed through unchanged; its meaning is defined by
                    // ParentEntity.
                    boolean hasChild = parentEntity.hasChild(childEntity, false);
                    accept = invert ? !hasChild : hasChild;
                    ++count;
                }
                
            } catch (EntityPersistenceException exception) {
            	StringBuffer errorMessage = new StringBuffer();
                errorMessage.append("EntityMembershipFilter.accept(): ");
                errorMessage.append("Persistence error while filtering by membership.");
                LOG.error(errorMessage.toString(), exception);
                // An error rejects the entity, even part way through the loop. The count logged
                // below shows how many parents were checked before the failure.
                accept = false;
            }

        }

        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer msg = new StringBuffer();
            msg.append("EntityMembershipFilter.accept(): done filtering entity with uid ");
            msg.append(uid);
            msg.append(", processed ");
            msg.append(count);
            msg.append(" parent entities, will return ");
            msg.append(accept);
            LOG.debug(msg.toString());
        }

        return accept;
    }

    /**
     * Returns a collection of parent entities which this filter is filtering members by,
     * this collection is unmodifiable.  Useful for checking the groups that this filter is
     * filtering by
     *
     * @return collection of parents by which this filter is filtering members by
     */
    public Collection groupsToFilterBy() {

        // return an unmodifiable version
        return Collections.unmodifiableCollection(parentEntitiesToFilterBy);
    }

}

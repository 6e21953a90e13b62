/*
 * Serves a ready list of aggregate entities as query results, walking it once through an iterator
 * made in the constructor.
 */
package com.ixrotia.entity.datasource.internal.aggregate;

import com.ixrotia.entity.EntityQueryResults;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InMemoryAggregateEntityQueryResults implements EntityQueryResults
{
    protected List aggregateEntities;
    protected Iterator aggregateEntityIterator;

    public InMemoryAggregateEntityQueryResults(List aggregateEntities)
    {
        this.aggregateEntities = aggregateEntities;
        // A null list acts as an empty result: size is 0 and hasNext is false.
        aggregateEntityIterator = (aggregateEntities != null) ? aggregateEntities.iterator() : new ArrayList().iterator();
    }

	public int size() throws UnsupportedOperationException
    {
        return (aggregateEntities != null) ? aggregateEntities.size() : 0;
    }

	/**
	 * Nothing to release, since the entities are already held in the list.
	 */
	public void close()
    {
        //NOP - nothing to do
    }

	public boolean hasNext()
    {
        return aggregateEntityIterator.hasNext();
    }

	public Object next()
    {
        return aggregateEntityIterator.next();
    }

	/**
	 * Removes the last returned entity from the list passed in, which the caller shares, if that
	 * list's iterator supports removal.
	 */
	public void remove()
    {
        aggregateEntityIterator.remove();
    }
}

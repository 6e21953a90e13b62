package com.ixrotia.entity.implementations.generic;

/**
 * Query results that hold no entity.
 */
public class EmptyQueryResults extends CollectionQueryResults {
    public EmptyQueryResults() {
        super(null);
    }
}

package com.ixrotia.indexing;

/**
 * Search engine abstraction. May be used for accessing a collection of documents for searching
 * or indexing, or both.
 */
public interface SearchCollection
{
    /**
    * Obtain the ID of this collection. This ID can be used
    * to identify this collection when performing a query.
    * @return ID of collection
    */
    public String getID();

    /**
    * Obtain the name of this collection.
    * @return name of collection
    */
    public String getName();

    /**
    * Obtain a description of this collection.
    * @return description of collection
    */
    public String getDescription();

    /**
    * Obtain the engine from which this collection was obtained. Since this is shared across instances,
    * the same reference will be returned for all collections obtained from the same engine.
    * @return engine from which this collection resides
    */
    public SearchEngine getEngine();
}

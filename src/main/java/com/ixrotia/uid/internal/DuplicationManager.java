/*
 * Extends UniquelyIdentifiableManager with two duplicate operations, each declared to throw
 * DuplicationNotSupportedException.
 */
package com.ixrotia.uid.internal;

import com.ixrotia.uid.UniquelyIdentifiable;

public interface DuplicationManager extends UniquelyIdentifiableManager {

    UniquelyIdentifiable duplicate(UniquelyIdentifiable originalObject) throws DuplicationNotSupportedException;

    /**
     * Overload that also receives a newUID string alongside the original object.
     */
    UniquelyIdentifiable duplicate(UniquelyIdentifiable originalObject, String newUID) throws DuplicationNotSupportedException;


}

package com.ixrotia.uid;

/**
 * Interface which defines an object which has a universally unique identifier and
 * a type which is unique within a given namespace.
 * @see UIDRegistry
 * @see UniqueIDFactory
 */
public interface UniquelyIdentifiable {

/**
 * Returns the unique identifier of this object
 * @return the unique identifier of this object
 */
public String getUID()
	;	

/**
 * Returns the unique type string of this object
 * @return the unique type string of this object
 */
public String getUIDType()
	;

/**
 * The interface declares only getUID and getUIDType, and implementers must provide both.
 */
; // end UniquelyIdentifiable
} // end UniquelyIdentifiable

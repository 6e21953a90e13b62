package com.ixrotia.uid.internal;

import com.ixrotia.uid.UniquelyIdentifiable;

/**
 * Wrapper class used to provide state information to {@link UIDRegistrationBatch}
 * objects.
 */
public class UIDRegistrationBatchItem implements UniquelyIdentifiable {

	/**
	 * Flag used to indicate success or failure of a persistence
	 * operation involving this object.
	 */
	private boolean successfulOperation;

	/**
	 * Flag used to indicate re registration of a UID in the persistence
	 * media.
	 */
	private boolean reregistered;

	/**
	 * The uniquely-identifiable object being wrapped by the batch item.
	 */
	private UniquelyIdentifiable o;

	/**
	 * Constructs a new UIDRegistrationBatchItem instance wrapping <code>u</code>
	 * @param u A UniquelyIdentifiable object
	 */
	UIDRegistrationBatchItem(UniquelyIdentifiable u) {
		// The parameter is already typed UniquelyIdentifiable, so this only rejects null. With
		// null, o stays null and getUID and getUIDType throw NullPointerException.
		if (u instanceof UniquelyIdentifiable) {
			this.o = u;
		}
	}

	/**
	 * Tells whether a persistence operation involving this object was successful or not.
	 */
	boolean isSuccessfulOperation() {
		// False until a batch operation in SQLDBManager sets it.
		return successfulOperation;
	}

	/**
	 * Sets whether a persistence operation involving this object was successful or not.
	 * @param successfulOperation <code>true</code> if a persistence operation involving
	 * this object was successful.
	 */
	void setSuccessfulOperation(boolean successfulOperation) {
		this.successfulOperation = successfulOperation;
	}

	/**
	 * Tells whether the persistence operation invoked for this object resulted in
	 * a re registration of a UID in the persistence store
	 */
	boolean isReregistered() {
		// Set only by a batch save that found the UID already registered.
		return this.reregistered;
	}

	/**
	 * Sets whether a persistence operation for this object resulted in a re registration
	 * @param reregistered
	 */
	void setReregistered(boolean reregistered) {
		this.reregistered = reregistered;
	}

	public String getUID() {
		// Delegates to the wrapped object; nothing is copied at construction.
		return o.getUID();
	}

	public String getUIDType() {
		return o.getUIDType();
	}

	/**
	 *
	 * @return The instance of the wrapped object.
	 */
	public UniquelyIdentifiable getUniquelyIdentifiable() {
		return o;
	}

}

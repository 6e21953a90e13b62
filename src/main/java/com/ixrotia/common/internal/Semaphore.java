package com.ixrotia.common.internal;

/**
 * Adds nothing to the superclass; both constructors pass straight through.
 */
public class Semaphore extends com.garderen.portal.util.concurrent.Semaphore {

	/**
	 * @deprecated Use empty constructor (non-reentrant) or WriterPreferenceSemaphore
	 */
	public Semaphore(Object mutex) {
		super(mutex);
	}

	public Semaphore() {
		super();
	}
}

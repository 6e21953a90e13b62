package com.ixrotia.mws.model;

import java.io.Serializable;

/**
 * Provides a base class for all response messages.
 */
public abstract class ViewResponse implements Serializable {

	/**
	 * Kept fixed so serialized responses stay readable across recompiles.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance.
	 */
	public ViewResponse() {
	}

}

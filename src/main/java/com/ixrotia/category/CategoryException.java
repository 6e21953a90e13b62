/*
 * Base type for the category exceptions. Each constructor passes its message, nested cause, or
 * text with objects and cause straight to the WrapperException constructor of the same shape,
 * adding nothing of its own.
 */
package com.ixrotia.category;

import com.ixrotia.common.internal.WrapperException;

/**
 * <code>CategoryException</code> is a wrapper for other exceptions.
 * @exclude
 */

public class CategoryException extends WrapperException {

    public CategoryException() {
        super();
    }

    public CategoryException(String msg) {
        super(msg);
    }

	public CategoryException(Throwable nestedException) {
		super(nestedException);
	}
	
	public CategoryException(String s, Throwable nestedException) {
		super(s, nestedException);
	}
	
	public CategoryException(String text, Object[] objects, Throwable nestedException) {
		super(text, objects, nestedException);
	}
    
    
}

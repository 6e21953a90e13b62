/*
 * Subtype of CategoryException offering only no-argument and message constructors.
 */
package com.ixrotia.category;

public class CategoryAccessException extends CategoryException {
    public CategoryAccessException() {
        super();
    }

    public CategoryAccessException(String msg) {
        super(msg);
    }
}

/*
 * CategoryException subtype declared by Category.getParent and Category.save.
 */
package com.ixrotia.category;

public class CategoryNotFoundException extends CategoryException {

    public CategoryNotFoundException() {
        super();
    }

    public CategoryNotFoundException(String msg) {
        super(msg);
    }
}

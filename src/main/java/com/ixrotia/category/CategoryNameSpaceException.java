/*
 * CategoryException subtype that Category.setTitle and setDescription throw on an illegal value,
 * such as an empty title, a title containing "/", or text over 255 characters.
 */
package com.ixrotia.category;

public class CategoryNameSpaceException extends CategoryException {

    public CategoryNameSpaceException() {
        super();
    }

    public CategoryNameSpaceException(String msg) {
        super(msg);
    }

	public CategoryNameSpaceException(Throwable nestedException) {
		super(nestedException);
	}

	public CategoryNameSpaceException(String s, Throwable nestedException) {
		super(s, nestedException);
	}

	public CategoryNameSpaceException(
		String text,
		Object[] objects,
		Throwable nestedException) {
		super(text, objects, nestedException);
	}
}

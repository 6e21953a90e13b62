package com.ixrotia.portalbeans.categories;

/**
 * Thrown when there is a problem dealing with a CategoryDescriptor.
 */
public class CategoryDescriptorException extends DisplayCategoryException {
	public CategoryDescriptorException() {
		super();
	}

	public CategoryDescriptorException(String message) {
		super(message);
	}

	/**
	 * Lets an underlying cause be attached through DisplayCategoryException.
	 */
	public CategoryDescriptorException(Throwable t) {
		super(t);
	}
}

package com.ixrotia.template;

/**
 * Thrown when a file of an invalid type is encountered.
 */
public class InvalidFileTypeException extends TemplateStoreException
{
	/**
	 * Callers catching TemplateStoreException also catch this type.
	 */
	public InvalidFileTypeException()
	{
		super();
	}
	public InvalidFileTypeException(String msg)
	{
		super(msg);
	}
}

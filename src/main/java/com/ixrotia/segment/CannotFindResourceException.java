package com.ixrotia.segment;

/**
 * This exception is thrown when a resource, such as a segment,
 * cannot be located or has been determined to no longer exist.
 * <br><br>
 * Required Parameters: the name of the resource.
 */
public final class CannotFindResourceException extends Exception
{
/**
 * Instantiate a CannotFindResourceException with the name of the resource.
 * <br></br>
 * @param resourceName the name of the resource that cannot be found.
 */
public CannotFindResourceException(final String resourceName)
  {
  // Java requires the super call to come first, so a null name reaches the superclass before the
  // check below rejects it.
  super(resourceName);

  //Validate the values.
  if (resourceName == null)
    throw new IllegalArgumentException
      ("no null arguments allowed in CannotFindResourceException:"+
       "CannotFindResourceException(String)");
  }
}

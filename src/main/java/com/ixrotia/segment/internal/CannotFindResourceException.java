package com.ixrotia.segment.internal;

/**
 * This exception is thrown when a resource, such as a criteria, segment, or
 * resource descriptor, cannot be located or has been determined
 * to no longer exist.
 * <br><br>
 * Required Parameters: the name of the resource.
 */
public class CannotFindResourceException extends SegmentException
{

/**
 * Instantiate a CannotFindResourceException with the name of the resource.
 * <br></br>
 * @param resourceName the name of the resource that cannot be found.
 */
public CannotFindResourceException(final String resourceName)
  {
  // Java requires the super call to come first, so a null name reaches the superclass before this
  // check rejects it.
  super(resourceName);

  //Validate the values.
  if (resourceName == null)
    throw new IllegalArgumentException
      ("no null arguments allowed in CannotFindResourceException:"+
       "CannotFindResourceException(String)");
  }

/**
 * Instantiate a CannotFindResourceException with a message and nestingLevel. Use this
 * context when rethrowing this exception to preserve information about the
 * origin of the exception.
 * <br></br>
 * @param message the message explaining the exception.
 * @param nestingLevel the level to which this exception has been nested,
 *        normally 0 unless this exception is being rethrown in a tower
 *        of exceptions.
 */
public CannotFindResourceException(final String message, final int nestingLevel)
  {
  // nestingLevel is forwarded without a range check; only the message is tested for null.
  super(message, nestingLevel);

  //Validate the values.
  if (message == null)
    throw new IllegalArgumentException
      ("no null arguments allowed in CannotFindResourceException:"+
       "CannotFindResourceException(String,int)");
  }

/**
 * Create a CannotFindResourceException with a nested exception that caused this exception to
 * be thrown.
 * <br></br>
 * @param prevException the exception that caused this exception to be thrown.
 */
public CannotFindResourceException(final Exception prevException)
  {
  // A null cause is handed to the superclass constructor before this check throws
  // IllegalArgumentException.
  super(prevException);

  //Validate the values.
  if (prevException == null)
    throw new IllegalArgumentException
      ("no null arguments allowed in CannotFindResourceException:"+
       "CannotFindResourceException(Exception)");
  }
}

package com.ixrotia.segment.internal;

/**
 * This exception is thrown when an exception occurs while attempting to persist a
 * segment or an out of date reference to a segment is used for an operation that
 * would result in changing the persistent attributes of the segment underlying the
 * reference.
 * <br><br>
 * Required Parameters: a string explaining the failure.
 */
public class CannotPersistException extends SegmentException
{
/**
 * Create a CannotPersistException.
 * <br></br>
 * @param message the message explaining the exception.
 */
public CannotPersistException(final String message)
  {
  // Java requires the super call to come first, so a null message reaches the superclass before
  // this check rejects it.
  super(message);

  //Validate the values.
  if (message == null)
    throw new IllegalArgumentException
      ("no null arguments allowed in CannotPersistException:"+
       "CannotPersistException(String)");
  }

/**
 * Instantiate a CannotPersistException with a message and nestingLevel. Use this
 * context when rethrowing this exception to preserve information about the
 * origin of the exception.
 * <br></br>
 * @param message the message explaining the exception.
 * @param nestingLevel the level to which this exception has been nested,
 *        normally 0 unless this exception is being rethrown in a tower
 *        of exceptions.
 */
public CannotPersistException(final String message, final int nestingLevel)
  {
  // nestingLevel is forwarded without a range check; only the message is tested for null.
  super(message, nestingLevel);

  //Validate the values.
  if (message == null)
    throw new IllegalArgumentException
      ("no null arguments allowed in CannotPersistException:"+
       "CannotPersistException(String,int)");
  }


/**
 * Create a CannotPersistException with a nested exception that caused this exception to
 * be thrown.
 * <br></br>
 * @param prevException the exception that caused this exception to be thrown.
 */
public CannotPersistException(final Exception prevException)
  {
  // A null cause is handed to the superclass constructor before this check throws
  // IllegalArgumentException.
  super(prevException);

  //Validate the values.
  if (prevException == null)
    throw new IllegalArgumentException
      ("no null arguments allowed in CannotPersistException:"+
       "CannotPersistException(Exception)");
  }
}

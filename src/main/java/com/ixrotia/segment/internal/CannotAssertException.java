package com.ixrotia.segment.internal;

/**
 * This exception is thrown when an attempt to assert a condition into
 * the system fails.
 * <br><br>
 * Required Parameters: String message explaining the exception.
 */
public class CannotAssertException extends SegmentException
{

/**
 * Instantiate a CannotAssertException with a message.
 * <br></br>
 * @param message the message explaining the exception.
 */
public CannotAssertException(final String message)
  {
  // Java requires the super call to come first, so the null check can only run after the
  // superclass has received the message.
  super(message);

  //Validate the values.
  if (message == null)
    throw new IllegalArgumentException
      ("no null arguments allowed in CannotAssertException:"+
       "CannotAssertException(String)");
  }

/**
 * Instantiate a CannotAssertException with a message and nestingLevel. Use this
 * context when rethrowing this exception to preserve information about the
 * origin of the exception.
 * <br></br>
 * @param message the message explaining the exception.
 * @param nestingLevel the level to which this exception has been nested,
 *        normally 0 unless this exception is being rethrown in a tower
 *        of exceptions.
 */
public CannotAssertException(final String message,final int nestingLevel)
  {
  // nestingLevel is passed through without any range check; only the message is validated.
  super(message, nestingLevel);

  //Validate the values.
  if (message == null)
    throw new IllegalArgumentException
      ("no null arguments allowed in CannotAssertException:"+
       "CannotAssertException(String,int)");
  }


/**
 * Create a CannotAssertException with a nested exception that caused this exception to
 * be thrown.
 * <br></br>
 * @param prevException the exception that caused this exception to be thrown.
 */
public CannotAssertException(final Exception prevException)
  {
  // A null cause reaches the superclass constructor before this check throws
  // IllegalArgumentException.
  super(prevException);

  //Validate the values.
  if (prevException == null)
    throw new IllegalArgumentException
      ("no null arguments allowed in CannotAssertException:"+
       "CannotAssertException(Exception)");
  }
}

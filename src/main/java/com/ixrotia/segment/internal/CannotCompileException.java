package com.ixrotia.segment.internal;

/**
 * This exception is thrown when an attempt to compile a Criteria or Condition
 * fails.
 * <br><br>
 * Required Parameters: Exception that caused an exception to be thrown
 * to compile.
 * <br></br>
 * Optional Parameters: enumerated value describing the cause of the failure
 * to compile.
 */
public class CannotCompileException extends SegmentException
{
/**
 * Invalid lengths were provided to Criteria or Condition.
 */
public static final int INVALID_LENGTHS_ERR = 0;

/**
 * An invalid length was provided to compile.
 */
public static final int INVALID_LENGTH_ERR = 1;

/**
 * An invalid OPERAND_PARAM was provided to compile.
 */
public static final int INVALID_OPERAND_ERR = 2;

/**
 * An invalid range was provided to compile.
 */
public static final int INVALID_RANGE_ERR = 3;

/**
 * An invalid type was provided to compile.
 */
public static final int INVALID_TYPE_ERR = 4;

/**
 * An invalid value was provided to compile.
 */
public static final int INVALID_VALUE_ERR = 5;

/**
 * A null value was provided to compile.
 */
public static final int NULL_VALUE_ERR = 7;

/**
 * Reason for the failure to compile.
 */
private int failure = -1;

/**
 * Instantiate a CannotCompileException with a message.
 * <br></br>
 * @param message the message explaining the exception.
 */
public CannotCompileException(final String message)
  {
  // Java requires the super call to come first, so the null check runs after the superclass has
  // received the message.
  super(message);

  //Validate the values.
  if (message == null)
    throw new IllegalArgumentException
      ("no null arguments allowed in CannotCompileException:"+
       "CannotCompileException(String)");
  }

/**
 * Instantiate a CannotCompileException with a message and nestingLevel. Use this
 * context when rethrowing this exception to preserve information about the
 * origin of the exception.
 * <br></br>
 * @param message the message explaining the exception.
 * @param nestingLevel the level to which this exception has been nested,
 *        normally 0 unless this exception is being rethrown in a tower
 *        of exceptions.
 */
public CannotCompileException(final String message, final int nestingLevel)
  {
  // nestingLevel is forwarded unchecked; only the message is validated.
  super(message, nestingLevel);

  //Validate the values.
  if (message == null)
    throw new IllegalArgumentException
      ("no null arguments allowed in CannotCompileException:"+
       "CannotCompileException(String,int)");
  }

/**
 * Create a CannotCompileException with a nested exception that caused this exception to
 * be thrown.
 * <br></br>
 * @param prevException the exception that caused this exception to be thrown.
 */
public CannotCompileException(final Exception prevException)
  {
  // The cause is handed to the superclass before it is checked for null.
  super(prevException);

  //Validate the values.
  if (prevException == null)
    throw new IllegalArgumentException
      ("no null arguments allowed in CannotCompileException:"+
       "CannotCompileException(Exception)");
  }

/**
 * Sets the internal failure enumeration. See the declaration of this class.
 * Values outside the known range are ignored.
 * <br></br>
 * @param tFailure the failure enumeration this is to have.
 */
public void setFailure(final int tFailure)
  {
  // The range test is inclusive, from INVALID_LENGTHS_ERR (0) to NULL_VALUE_ERR (7). A value
  // outside it leaves the current value as it is. For example, setFailure(8) after setFailure(3)
  // keeps 3.
  if (tFailure >= INVALID_LENGTHS_ERR && tFailure <= NULL_VALUE_ERR)
    failure = tFailure;
  }

/**
 * Obtain the reason for failure.
 * <br></br>
 * @return the reason for failure.
 */
public int getFailure() {
  // -1 means no reason was set: either setFailure was never called, or it was called only with
  // out-of-range values.
  return failure;
  }      
}

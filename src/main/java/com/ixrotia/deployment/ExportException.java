package com.ixrotia.deployment;

import com.ixrotia.common.internal.WrapperException;

/**
 * exception which will be thrown when the exporting fails. It typically 
 * wraps a nested exception
 * 
 * <b>Application code should not depend upon this class</b>
 */
public class ExportException extends WrapperException
{
  /**
   * constructor which default other behaviors of wrapperexception.
   */
  public ExportException()
  {
    // Every constructor only forwards its arguments to the matching WrapperException constructor;
    // this class adds no state of its own.
    super();
  }

  /**
   * constructor for accepting a nested exception with description.
   */
  public ExportException(String description, Exception nestedException)
  {
    super(description, nestedException);
  }

  /**
   * constructor for accepting a nested exception.
   */
  public ExportException(Exception nestedException)
  {
    super(nestedException);
  }

  /**
   * constructor for accepting description.
   */
  public ExportException(String description)
  {
    super(description);
  }
}

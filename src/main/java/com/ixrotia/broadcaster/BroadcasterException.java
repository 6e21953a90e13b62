/*
 * Exception that broadcasters raise when sending or starting fails; each constructor only passes
 * its arguments on to ServiceException.
 */
package com.ixrotia.broadcaster;

import com.ixrotia.services.ServiceException;

public class BroadcasterException extends ServiceException
{
  public BroadcasterException()
  {
    super();
  }

  public BroadcasterException(String msg)
  {
    super(msg);
  }

  public BroadcasterException(String msg, Exception e)
  {
    super(msg, e);
  }

  public BroadcasterException(Throwable e)
  {
    super(e);
  }

}

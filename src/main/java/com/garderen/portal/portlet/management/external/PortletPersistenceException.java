/*
 * Signals failed portlet storage, optionally wrapping the underlying exception, and can report
 * whether that cause was a database integrity-constraint violation.
 */
package com.garderen.portal.portlet.management.external;

import com.ixrotia.common.DBManagerUtils;

import java.sql.SQLException;

public final class PortletPersistenceException
  extends PortletException
{
  public PortletPersistenceException(Exception prevException)
  {
    super(prevException);
  }
  

  public PortletPersistenceException(String message)
  {
    super(message);
  }
  

  public PortletPersistenceException(String message, Exception prevException)
  {
    super(message, prevException);
  }
  

  /**
   * True only when the direct cause is an SQLException whose SQL state DBManagerUtils classifies
   * as an integrity violation. No cause, or a cause nested deeper, gives false.
   */
  public boolean isCausedByIntegrityConstraintViolation()
  {
    Throwable cause = getCause();
    
    boolean valueToReturn = false;
    if ((cause instanceof SQLException)) {
      SQLException sqlException = (SQLException)cause;
      valueToReturn = DBManagerUtils.isIntegrityConstraintViolation(sqlException.getSQLState());
    }
    

    return valueToReturn;
  }
}

/*
 * Signals a failure to fetch an aggregate's delegate entity by foreign keys. Its message is fixed
 * text passed through the parent's addClientMessage.
 */
package com.ixrotia.entity.datasource.internal.aggregate;

import com.ixrotia.entity.EntityManagementException;

public class AggregateForeignKeyException extends EntityManagementException 
{

  public AggregateForeignKeyException(){}

	public AggregateForeignKeyException(String message)
	{
		super(message);
	}
  
  public String getMessage()
  {
  	StringBuffer exceptionMessage = new StringBuffer();
  	
    exceptionMessage.append("An error occured while retrieving an aggregate's delegate entity by foreign keys");
    super.addClientMessage(exceptionMessage);

    return exceptionMessage.toString();
  }
}

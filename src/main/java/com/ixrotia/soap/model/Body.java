/*
 * Holds a SOAP body as a parameter Container plus a Fault; either, both or neither may be set.
 */
package com.ixrotia.soap.model;

public class Body
{
	private Container container;
	private Fault fault;
	
	public Container getContents()
	{
		return container;
	}
	
	public void setContents( Container container )
	{
		this.container = container;
	}
	
	public Fault getFault()
	{
		return fault;
	}
	
	public void setFault( Fault fault )
	{
		this.fault = fault;
	}
}

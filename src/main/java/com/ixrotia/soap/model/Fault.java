/*
 * Collects the parts of a SOAP fault through setters, and keeps any number of detail containers
 * alongside the code, text and actor.
 */
package com.ixrotia.soap.model;

import com.ixrotia.soap.QName;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A SOAP fault: code, text, optional actor and detail entries.
 */
public class Fault
{
	private QName faultCode;
	private String faultString;
	private String faultActor;
	/**
	 * Details keep the order they were added in; getDetails iterates this live list, so adding a
	 * detail during that iteration makes the iterator fail fast.
	 */
	private ArrayList details = new ArrayList();

	public QName getFaultCode()
	{
		return faultCode;
	}

	public void setFaultCode( QName faultCode )
	{
		this.faultCode = faultCode;
	}

	public String getFaultString()
	{
		return faultString;
	}

	public void setFaultString( String faultString )
	{
		this.faultString = faultString;
	}

	public String getFaultActor()
	{
		return faultActor;
	}

	public void setFaultActor( String faultActor )
	{
		this.faultActor = faultActor;
	}

	public void addDetail( Container detail )
	{
		details.add( detail );
	}

	public Iterator getDetails()
	{
		return details.iterator();
	}
}

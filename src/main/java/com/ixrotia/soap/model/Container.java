/*
 * Groups a qualified name and an optional domain URI with a map of named parameters, which callers
 * add by name and read back by name or by iterating the names.
 */
package com.ixrotia.soap.model;

import com.ixrotia.soap.QName;

import java.util.HashMap;
import java.util.Iterator;

public class Container
{
	private QName qname;
	private String domainURI;
	private HashMap params;
	
	public Container( QName qname, String domainURI )
	{
		params = new HashMap();
		this.qname = qname;
		this.domainURI = domainURI;
	}
	
	public Container( QName qname )
	{
		this( qname, null );
	}

	public void addParameter( String name, Object param )
	{
		// A repeated name replaces the earlier value, and the names come back in no fixed order.
		params.put( name, param );
	}
	
	public Iterator getParameterNames()
	{
		return params.keySet().iterator();
	}
	
	public Object getParameter( String name )
	{
		return params.get( name );
	}
	
	public QName getQName()
	{
		return qname;
	}
	
	public String getDomainURI()
	{
		return domainURI;
	}
}

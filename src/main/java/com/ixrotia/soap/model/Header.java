/*
 * Stores header entries keyed by QName, pairing each value with its mustUnderstand flag in a
 * private holder, and gives them back by name, as an iterator of names or as a QName array.
 */
package com.ixrotia.soap.model;

import com.ixrotia.soap.QName;

import java.util.HashMap;
import java.util.Iterator;

public class Header
{
	private HashMap params;
	
	public Header()
	{
		params = new HashMap();
	}

	public void addParameter( QName name, Object param, boolean mustUnderstand )
	{
		// Adding the same QName again replaces both the value and its flag.
		params.put( name, new ParamHolder( param, mustUnderstand ) );
	}
	
	public Iterator getParameterNames()
	{
		return params.keySet().iterator();
	}
	
	public Object getParameter( QName name )
	{
		// A name that was never added makes the map return null, so this call throws
		// NullPointerException; mustUnderstand behaves the same way.
		return ((ParamHolder)params.get( name )).getParameter();
	}
	
	public boolean mustUnderstand( QName name )
	{
		return ((ParamHolder)params.get( name )).isMustUnderstand();
	}


	public QName[] getAllQNames()
	{
		return (QName[])params.keySet().toArray(
			new QName[params.size()]);
	}


	private class ParamHolder
	{
		private Object param;
		private boolean mustUnderstand;
	
		public ParamHolder( Object param, boolean mustUnderstand )
		{
			this.param = param;
			this.mustUnderstand = mustUnderstand;
		}
	
		public Object getParameter()
		{
			return param;
		}
	
		public boolean isMustUnderstand()
		{
			return mustUnderstand;
		}
	}
}

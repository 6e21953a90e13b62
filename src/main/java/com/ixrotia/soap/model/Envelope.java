package com.ixrotia.soap.model;

/**
 * A SOAP envelope: an optional Header and a Body.
 */
public class Envelope
{
	private Header header;
	private Body body;

	public Header getHeader()
	{
		return header;
	}

	public void setHeader( Header header )
	{
		this.header = header;
	}

	public Body getBody()
	{
		return body;
	}

	public void setBody( Body body )
	{
		this.body = body;
	}
}

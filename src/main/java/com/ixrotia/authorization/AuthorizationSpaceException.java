/*
 * Authorization exception for space errors, with constructors for a message, a message plus a
 * level, or a wrapped exception, and a static logger bound to this class.
 */
package com.ixrotia.authorization;

import com.garderen.portal.log.LogWrapper;

public class AuthorizationSpaceException extends AuthorizationException
{
	static Class authorizationSpaceExceptionClass;
	/**
	 * Looks the class up by name once, caches it in authorizationSpaceExceptionClass, and passes
	 * it with the package name to LogWrapper.
	 */
	private static final LogWrapper LOG = new LogWrapper( ( authorizationSpaceExceptionClass == null ) ? ( authorizationSpaceExceptionClass = classForName( "com.ixrotia.authorization.AuthorizationSpaceException" ) ) : authorizationSpaceExceptionClass, "com.ixrotia.authorization" );
	public AuthorizationSpaceException( String message )
	{
		super( message );
	}

	public AuthorizationSpaceException( String message, int level )
	{
		super( message, level );
	}
	
	public AuthorizationSpaceException( Exception prevException )
	{
		super( prevException );
	}
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, so the static field initializer can
	 * call it without handling a checked exception.
	 */
	static Class classForName (String className) {
		try {
			return Class.forName( className );
		} catch ( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );
		}	
	}
}

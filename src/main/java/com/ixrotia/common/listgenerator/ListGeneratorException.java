package com.ixrotia.common.listgenerator;

import com.ixrotia.common.internal.WrapperException;
import com.garderen.portal.log.LogWrapper;

/**
 * Exception to be thrown when a <code>ListGenerator</code> fails to perform a requested operation.
 * 
 *
 */
public class ListGeneratorException extends WrapperException 
{
	private static final LogWrapper LOG;
	
	static
	{
		// The Class lookup is stored in listGeneratorExceptionClass, so Class.forName runs only
		// while that field is still null. A missing class shows up as NoClassDefFoundError during
		// static initialization.
		LOG = new LogWrapper(
				( (ListGeneratorException.listGeneratorExceptionClass == null) 
						? (listGeneratorExceptionClass = 
								loadClass("com.ixrotia.common.listgenerator.ListGeneratorException"))
						: ListGeneratorException.listGeneratorExceptionClass  ), 
				"com.ixrotia.common.listgenerator") ;
	}

	public ListGeneratorException ()
	{
		super () ;
	}
	
	public ListGeneratorException (String message)
	{
		super (message) ;
	}
    
	public ListGeneratorException (Exception nestedException)
	{
		super (nestedException) ;
	}
	
	public ListGeneratorException (String message, Exception nestedException)
	{
		super (message , nestedException) ;
	}
	/**
	 * Cached class reference used by the logger.
	 */
	static java.lang.Class listGeneratorExceptionClass;
    /**
     * Loads a class by name, rethrowing a missing class as <code>NoClassDefFoundError</code>.
     */
    static Class loadClass(String className) 
    {
	        try {
	            return Class.forName(className);
	        } catch (ClassNotFoundException e) {
	            // A static initializer cannot throw the checked ClassNotFoundException, so it is
	            // converted to an Error.
	            throw new NoClassDefFoundError(e.getMessage());
	        }
    }
}

/*
 * Provides the UID registry by JNDI lookup: each getInstance call opens a portal naming context,
 * looks up the name of this class and closes the context. Lookup failures become an
 * IllegalStateException with the NamingException as its cause.
 */
package com.ixrotia.uid;

import com.garderen.portal.naming.PortalInitialContext;

import javax.naming.NamingException;

public abstract class UIDRegistry 
{
	protected UIDRegistry() {} 
	
	public static com.ixrotia.uid.internal.UIDRegistry getInstance()
	{
		javax.naming.Context naming = null;
		try
		{	
			naming = new PortalInitialContext();	
			// registryClass caches the loaded class, so only the first call uses loadClass.
			Class registryClass = (UIDRegistry.registryClass == null ? (UIDRegistry.registryClass = loadClass("com.ixrotia.uid.UIDRegistry" )) : UIDRegistry.registryClass);			
			return (com.ixrotia.uid.internal.UIDRegistry)naming.lookup(registryClass.getName());
		}
		catch(NamingException e)
		{
			IllegalStateException ex = new IllegalStateException( "Underlying UID registry unavailable.");
			ex.initCause(e);
			throw ex;
		}
		finally
		{
			if (naming != null)
			{
				// Close errors are ignored so they cannot replace the returned registry or the
				// thrown exception.
				try { naming.close(); } catch (NamingException ignore) {}
			}
		}
	} // end getInstance  
	
	public abstract UniquelyIdentifiable getObjectFromUID( String anUid ) throws UIDException ;   
	static Class registryClass;
	
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
} // end UIDRegistry

/*
 * Takes the single pending user logon item, looks up that user's mapping through the shared
 * internal user data manager, and proposes a logon item, plus a password item when one is stored,
 * for each mapped application other than the one that set the logon. Any failure is rethrown as a
 * ContextException.
 */
package com.nortafen.hef.context;

import com.nortafen.hef.context.users.InternalUserManagerDataManager;
import com.nortafen.hef.context.users.InternalUserManagerUser;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Sets internal user authentication information based on the currently logged on suer.
 */
public class UserMappingAgent
implements ContextAgentI
{
	private final String userPrefix = "user.id.logon.";
	private final String passPrefix = "user.id.[mckhboc.com]password.";

	/**
	 * Default ctor.
	 */
	public UserMappingAgent()
	{
	}

	/**
	 * Add any new items to authenticate as well.
	 *
	 */
	public void contextChangesPending
	(
		ContextDataI pendingItems, 
		ContextDataI newItems
	)
	throws ContextException
	{
		
		mLogger.fine("");
		
		try
		{
			// we expect one and only one item in the pending context.
			String[] pendingItemNames = pendingItems.getItemNames();
			// Zero or several pending items are rejected. The exception raised here is caught
			// below and wrapped again.
			if ( pendingItemNames.length != 1 )
			{
				String msg = "There are " + pendingItemNames.length + 
					" items in the pending context.  There should be exactly one.";
				throw new ContextException(msg);
			}
			String pendingName = pendingItemNames[0];
			String pendingValue = pendingItems.getItemValue(pendingName);
			// The suffix names the application that set the logon. It is the first key for the
			// mapping lookup.
			String pendingSuffix = ContextData.getSuffix(pendingName);
			
			mLogger.fine("Pending user context: " + pendingName + " = " + pendingValue);
						
			InternalUserManagerDataManager dataManager = 
				InternalUserManagerDataManager.getInstance();
			ArrayList userMap = dataManager.getUserMapping(pendingSuffix, pendingValue);
			// A null mapping leaves newItems unchanged.
			if (userMap == null) {
			  //Do nothing.
			}
			else
			  {
			    
			    for (int i=0; i<userMap.size(); i++) {
			    	
			    	InternalUserManagerUser user = (InternalUserManagerUser)userMap.get(i);
			    	String suffix = user.getApplication();
			    	// The pending application's own entry is skipped, since its logon is already
			    	// pending. For example, pending "user.id.logon.appA" = "u1" with a mapping
			    	// entry for appB adds "user.id.logon.appB".
			    	if (!suffix.equals(pendingSuffix)) {
			    		String itemName = "user.id.logon." + suffix;
			        	newItems.setItem(itemName, user.getValue());
			        	mLogger.fine("Added item: " + itemName + " = " + user.getValue());
			        	// The password item is only proposed when the mapped user has a password.
			        	if (user.getPassword() != null) {
			        		String passwordItemName = "user.id.[mckhboc.com]password." + suffix;
			        		newItems.setItem(passwordItemName, user.getPassword());
			        		mLogger.fine("Added item: " + passwordItemName);
			        	}
			    	}
		    	
			    }
			    
			  }
			
		}
		catch ( Exception e )
		{
			// Every failure is wrapped here, including the item-count check above.
			throw new ContextException("",e);
		}
	}

	protected Logger mLogger = Logger.getLogger(
		(userMappingAgentClass == null ? userMappingAgentClass=loadClass("com.nortafen.hef.context.UserMappingAgent") : userMappingAgentClass).getName());
		
	static Class userMappingAgentClass;
    
	/**
	 * A missing class becomes a NoClassDefFoundError instead of a checked exception.
	 */
	static Class loadClass(String className)
	{
	try
     {
		return Class.forName(className);
	  } 
	catch (ClassNotFoundException e)
	  {
		throw new NoClassDefFoundError(e.getMessage());
	  }
	}
	
}

/*
 * Maps a submitted shared-session property list through UserMappingAgent. The list is wrapped as
 * context data and its items under the "user.id.logon." prefix are pulled out. When there are any,
 * the agent writes its mapped result into a fresh ContextData, which is written back before the
 * list is rebuilt and returned. The Properties argument is not read.
 */
package com.nortafen.hef.context.ss;

import com.nortafen.hef.context.ContextData;
import com.nortafen.hef.context.ContextDataI;
import com.nortafen.hef.context.ContextException;
import com.nortafen.hef.context.PropertyListContextData;
import com.nortafen.hef.context.UserMappingAgent;
import com.nortafen.sharedSession.SharedSessionException;
import com.nortafen.sharedSession.UserMapper;

import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class HFNUserMapper implements UserMapper
{
    private static Logger mLogger = Logger.getLogger(HFNUserMapper.class.getName());

    /**
     * Runs the UserMappingAgent on the submitted user logon items and merges its result.
     */
    public List mapUser(List submittedProperties , Properties context) throws SharedSessionException
    {
       PropertyListContextData plcd = new PropertyListContextData(submittedProperties);
       mLogger.fine( "Enter mapUser() ");
       mLogger.fine( "submittedProperties:\n" + plcd.toString() );
       // Only items whose names start with "user.id.logon." take part in the mapping.
       ContextDataI pendingUserContext = plcd.getItems("user.id.logon.");  
       mLogger.fine( "pendingUserContext:\n" + pendingUserContext.toString() );

       // fire the UserMappingAgent
       
       if( pendingUserContext.getItemNames().length > 0) {
           mLogger.fine( "Firing User Mapping Agent from SSS");
           ContextData newUserContext = new ContextData();
           try {
            UserMappingAgent uma = new UserMappingAgent();
            uma.contextChangesPending(pendingUserContext, newUserContext);
           } catch (ContextException e) {
            // The stack trace is printed here because the SharedSessionException that follows is
            // built without arguments.
            e.printStackTrace();
            throw new SharedSessionException();
           }
           mLogger.fine( "newUserContext:\n" + newUserContext.toString() );
           // The agent's output is written into plcd so the returned property list carries the
           // mapped logon items.
           plcd.setItems(newUserContext);
           mLogger.fine( "merged newUserContext:\n" + plcd.toString() );
       }
       mLogger.fine( "Leave mapUser() ");
       return plcd.toPropertyList();
 }

}

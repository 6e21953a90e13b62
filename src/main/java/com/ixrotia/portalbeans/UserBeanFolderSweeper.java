package com.ixrotia.portalbeans;

import com.garderen.portal.log.LogWrapper;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is an object designed to be used for removing the bean-specific preference settings
 * for beans that no longer exist but are still having preferences kept in MetaStore. It is
 * designed to be used as a thread.
 */
public class UserBeanFolderSweeper implements Runnable {
    
    /**
     * Used as a set of user IDs. The empty-string value is only a placeholder, and adding an ID
     * twice keeps one entry.
     */
    private Hashtable 					users = new Hashtable();
    
    private static final LogWrapper    LOG                      =
    new LogWrapper(
      UserBeanFolderSweeper.userBeanFolderSweeperClass == null
        ? (UserBeanFolderSweeper.userBeanFolderSweeperClass = loadClass("com.ixrotia.portalbeans.UserBeanFolderSweeper"))
        : UserBeanFolderSweeper.userBeanFolderSweeperClass,
      "com.ixrotia.portalbeans");

    public void addUser(int userID) {
        users.put(new Integer(userID), "");
    }
    
    public void removeUser(int userID) {
        users.remove(new Integer(userID));
    }

    /**
     * Removes all preferences for beans which no longer exist (if, for some reason, they are
     * orphaned)
     */
    public void run() {
        
        // Lowers the priority of whatever thread calls run, including a caller that invokes it
        // directly.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    
        Enumeration userEnum = users.keys();
        while (userEnum.hasMoreElements()) {
            int userID = ((Integer) userEnum.nextElement()).intValue();
            // Users are swept one after another; an unchecked exception from one user ends the
            // whole run.
            PortalBeanUtils.deletePrefsOfObsoleteBeans(userID);
        }
    }
    
    static Class loadClass(String pClassName){
    	try {
    		return Class.forName(pClassName);
    	} catch(ClassNotFoundException e){
    		throw new NoClassDefFoundError(e.getMessage());	
    	}
    }
    
    static Class userBeanFolderSweeperClass;

}

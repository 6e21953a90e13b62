package com.ixrotia.site.teamspace.external;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.repository.Repository;
import com.ixrotia.repository.RepositoryElement;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.teamspace.TeamSpaceException;
import com.ixrotia.uid.UIDException;
import com.ixrotia.user.User;
import com.garderen.portal.portlet.management.external.Portlet;

import java.util.Collection;

/**
 * This interface defines methods applied to objects representing teamspaces.
 * 
 */
public interface TeamSpace extends com.ixrotia.site.teamspace.TeamSpace, Permissionable, AuthorizationContext {

    // constants

	public final static String TEAM_SPACES_FOLDER_NAME = "teamspaces/";
	
	/**
	 * Event names for creating, deleting and changing a team space, shared as constants so that
	 * the code firing an event and the code listening for it use the same string.
	 */
	public final static String TEAMSPACE_CREATED_EVENT = "vgn.teamspace.created";
	
	public final static String TEAMSPACE_DELETED_EVENT = "vgn.teamspace.deleted";
	
	public final static String TEAMSPACE_CHANGED_EVENT = "vgn.teamspace.changed";
	
    /**
     * Retrieves the teamspaces unique id.
     * @return String
     */
    public String getUID() ;
	
    /**
     * Retrieves the menu of this teamspace.
     * @return Menu
     */
    public Menu getMenu() throws UIDException;
	
    /**
     * Retrieves the settings object for this teamspace.
     * @return com.ixrotia.settings.Settings
     */
    public Settings getSettings()  throws SettingsException, UIDException;
	
    /**
     * Adds a RepositoryElement to this teamspace.
     * @param element  The RepositoryElement to be added
     */
    public void add (RepositoryElement element) throws SiteException;
    
    /**
     * The main repository is resolved by UID, so a missing one surfaces as UIDException.
     */
    public Repository getMainRepository() throws UIDException;
    
	/**
	 * These setters declare SiteException rather than TeamSpaceException. TeamSpaceException is a
	 * subclass, so it is covered too.
	 */
	public void setTitle(String title) throws SiteException;
	

	public void setDescription(String description) throws SiteException;

    /**
     * Sets whether this TeamSpace is enabled.
     * @param enabled boolean
     *
     */
    public void enable(boolean enabled) throws TeamSpaceException ;	
    
    /**
     * Add user to the given role.
     * Depending upon the role user would be added to the corresponding 
     * teamspace system user group.
     * 
     * @param role   
     * @param user
     * 
     * @throws TeamSpaceException
     */
    public void addUserToRole(String role, ChildEntity user)
    throws TeamSpaceException;

    /**
     * Remove user from the given role. 
     * Depending upon the role user would be removed from corresponding 
     * teamspace system user group
     * 
     * @param role
     * @param user
     * @throws TeamSpaceException
     */
    public void removeUserFromRole(String role, ChildEntity user)
        throws TeamSpaceException;

    /**
     * Switches the role of the user from current to the new given one.
     * 
     * @param user      The User whose role is being changed
     * @param newRole   New role to which the user is being assigned
     * @throws TeamSpaceException
     */
    public void switchRole(User user, String newRole) throws TeamSpaceException;
    
    
   /**
     * Creates a menu item together with its page.
     * 
     * @param menuTitle = Title for the menu.
     * @param menuDescription = Description for the menu.
     * @param menuType = Type of the menu.
     * @param menuPosition =  Position within the parent menu.
     * @param inSplitDisplay = Flag to indicate if the menu item is to be shown in a split display.
     * @return MenuItem newly created MenuItem
     * @throws TeamSpaceException
     */
    public MenuItem createMenuAndPage (String menuTitle, String menuDescription, int menuType, int menuPosition, 
    									boolean inSplitDisplay)
    	throws TeamSpaceException;

    /**
     * Short form of createMenuAndPage that takes only the title and description.
     */
    public MenuItem createMenuAndPage (String menuTitle, String menuDescription) throws TeamSpaceException;

    
    
    /**
     * Counterpart of createMenuAndPage: it takes the MenuItem that method returned.
     */
    public void deleteMenuAndPage(MenuItem menuItem) throws TeamSpaceException ;
    
    /**
     * The returned Portlet is the one callers should keep using.
     */
    public Portlet addPortlet (Portlet portlet) throws TeamSpaceException;

    /**
     * Removes the given portlet from the menus.
     * @param portlet
     * @throws TeamSpaceException
     */
    public void deletePortlet(Portlet portlet) throws TeamSpaceException ;
    
    /**
     * The subject and body stored here are separate from the subject and body passed to the send
     * methods below.
     */
    public String getEmailSubject() ;
    
    public void setEmailSubject(String emailSubject) ;
    
    public String getEmailBody() ;
    
    public void setEmailBody(String emailBody) ;
    
    /**
     * Sends email notifications to recipients.
     * @param sender The sender of the message
     * @param recipients The recipients to e-mail
     * @param subject The subject message
     * @param body The body message
     * @throws TeamSpaceException
     */
    public void sendEmailNotification (User sender, Collection/*String*/ recipients, String subject, String body) throws TeamSpaceException ;
    
    /**
     * Unlike sendEmailNotification, this takes no recipient list.
     */
    public void emailNotificationToAll(User sender, String subject, String body) throws TeamSpaceException ;
    
}

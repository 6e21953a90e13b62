package com.garderen.portal.portlet.management.external;

import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.lock.LockException;
import com.ixrotia.repository.RecursivelyShareableRepositoryElement;
import com.ixrotia.site.Site;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.user.User;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.management.external.invocationspi.PortletActionRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletActionResponse;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;

import java.util.Date;

/**
* The Portlet interface defines the methods that the portal runtime expects
* to have available on Portlet instances in order to invoke a particular portlet.
* 
* Portlet instances are owned on a one-to-one basis with a particular Portlet Type
* instance. Portlet and Portlet Type are another name-parallel implementation of 
* the WSRP Portlet/Portlet Type architecture.
*/
public interface Portlet extends UniquelyIdentifiable, Permissionable,
        RecursivelyShareableRepositoryElement {

    /** A timeoutInSeconds value of java.lang.Integer.MAX_VALUE, which means
     * requests for a portlet will never time out.
     */
    public static final int NEVER_TIMEOUT = java.lang.Integer.MAX_VALUE;

    // Portlet Information Operations
    
    /**
    * Portlet instances have a durable unique identifier that is used for persistence.
    *
    * @return
    *       The Portlet's unique identifier.
    */
    public String getFriendlyID();

    /**
    * Portlet instances have a durable unique identifier that is used for persistence.
    *
    * @param friendlyId
    *       The Portlet's unique identifier.
    */
    public void setFriendlyID(String friendlyId);

    /**
     * The portlet's title.
     * 
     * @return
     *      The Portlet's title.
     */
    public String getTitle();
  
    /** Allows the portlet title to be set.
     * 
     * @param title
     *      The Portlet's title.
     */
    public void setTitle(String title);  
        
    /**
     * The portlet's description.
     * 
     * @return
     *        The Portlet's description.
     */
    public String getDescription();
  
    /**
     * The portlet description can be specified by the portlet category manager.
     * 
     * @param description
     *        Sets the Portlet's description.
     */
    public void setDescription(String description);

    /**
     * The portlet's creation date.
     * 
     * @return
     *        The Portlet's creation date
     */
    public Date getCreatedDate();

    /** Returns whether or not the portlet is available to be used in the portlet category manager 
     *  selection pages. If the portlet is enabled, than the selectable flag will return the
     *  value <code>true</code>,  which means that the portlet used by the portlet category system, 
     *  e.g. when adding a portlet to a portlet category. Otherwise if the portlet is disabled, 
     *  <code>false</code> is returned.
     * 
     * @return
     *      Whether or not the portlet is selectable.
     */
    public boolean isSelectable();
    
    /**
     * The portlet can be enabled/disabled from a UI. If the portlet is enabled, than the selectable
     * flag may be set to <code>true</code>,  which means that the portlet used by the portlet category
     * system, e.g. when adding a portlet to a portlet category. Otherwise if the portlet is disabled, 
     * <code>false</code> may be set. The Portlet Type determines the default selectable behaviour.
     * 
     * @param selectable
     *      Sets the selectable flag.
     */
    public void setSelectable(boolean selectable);
    
    /**
     * The portlet can be either be shown or hidden on the page.
     * 
     * @return
     *      Returns whether or not the portlet is shown on the page.
     */  
    public boolean isChromeDisplayed();
      
    /**
     * The portlet can be either be shown or hidden on the page.
     * 
     * @param chromeDisplayed
     *      The Portlet's Decorator can be shown or hidden.
     */  
    public void setChromeDisplayed(boolean chromeDisplayed);
    
    /**
     * Retrieves the width of the portlet. Either the default, if set, or an explicitly set value.
     * Values above or below zero are possible, while zero means to have it ignored.
     * 
     * @return
     *      The default portlet width.
     */
    public int getWidth();
  
    /** 
     * Allows the default portlet width to be set.
     * 
     * @param width
     *        Column width.. Values above or below zero are possible, while zero means to have it ignored.
     */
    public void setWidth(int width);

    /**
     * Retrieves the portlets timeout, given in seconds. Either the default, if set, or an explicitly 
     * set value. Values above zero are possible, while zero means to have it ignored.
     * 
     * @return
     *      The portlet's timeout, in seconds.
     */
    public int getTimeoutInSeconds();
  
    /** 
     * Allows the portlet timeout, in seconds, to be set.
     * 
     * @param timeoutInSeconds
     *        Number of seconds until the portlet is considered to be timed out. Values above zero
     *        are possible, while zero means to have it ignored.
     */    
    public void setTimeoutInSeconds(int timeoutInSeconds);
    
    /** 
     * Returns and instance of the PortletCategory that represents the Portlet's default PortletCategory. Each 
     * portlet should have it's default portlet category. However, it is possible, that a portlet could not have
     * it's PortletCategory.
     * 
     * @throws PortletPersistenceException
     * @throws PortletResourceNotFoundException 
     * @param site
     *      The site where the PortletCatory instance is valid.
     * @return
     *      Returns the Portlet's PortletCategory, or <code>null</code> if the portlet does not have the Portlet category.
     */
    public PortletCategory getPortletCategory(Site site)
        throws PortletPersistenceException, PortletResourceNotFoundException;

    /** 
     * Allows the portlet's category to be set. The portlet category is used in the portlet category selection 
     * pages.
     * 
     * @param portletCategory
     *      The Portlet category that the portlet belongs to.
     */
    public void setPortletCategory(PortletCategory portletCategory);

    // Portlet Component Operations
    
    /**
    * Returns the portlet's implementation type.
    * 
    * @return 
    *       The portlet's type.
    */
    public PortletType getPortletType() throws PortletPersistenceException;

    /** 
    * Returns the portlet's behaviour species.
    * 
    * @return
    *       The portlet's behaviour species.
    */    
    public PortletSpecies getPortletSpecies();
    
    /**
     * Custom Permissions are associated with Portlet Types. Custom portlet permissions are
     * also not persistent and need to be loaded from Portlet Type-specific storage on a 
     * Portlet-by-Portlet basis.
     * 
     * @return 
     *      Returns the portlet's custom permissions.
     * @throws AuthorizationSpaceException
     */
    public CustomPermissions getCustomPermissions() throws AuthorizationSpaceException;

    /**
     * Provides access to the set of portlet properties that can be modified
     * by the administrative editor.
     * 
     * @return
     *      Returns the portlet's properties that can  be edited by the administrative portlet editor.
     */
    public PortletProperties getProperties();

    /** 
     * Returns the portlet's availability.
     * 
     * @return 
     *        Returns the portlet's availability.
     * @throws PortletPersistenceException
     */
    public PortletAvailability getPortletAvailability() throws PortletPersistenceException;

    /**
     * Returns a boolean value representing whether or not this portlet
     * supports the specified portlet mode.
     * 
     * @param shortformMode
     *      The short form of the Portlet mode to be tested.
     * @param cmsMode
     *      The Portlet mode to be tested.
     *   
     * @return
     *      Returns whether or not the portlet supports the specified portlet mode
     * @throws PortletPersistenceException
     */
    public boolean isSupported(String shortformMode, PortletMode cmsMode) throws PortletPersistenceException;

    // Portlet Invocation Operations

    /** 
     * Returns the provider implementation for this portlet. This method will be needed by 
     * Portlet Type and Portlet Application facades.
     * 
     * @return
     *      The portlet's provider.
     */
    public PortletServiceProvider getPortletServiceProvider();

    /** Returns a boolean that indicates whether this Portlet is a WSRP Consumer Portlet.
     *   <p>If the Protlet is a remote Portlet it is instantiated from a Remote Portlet implementation
     * and not the local implementation.  
     * 
     *   @return a boolean that indicates whether this Portlet is a WSRP Consumer Portlet
     */
    public boolean isRemote();
    
    /** Returns a boolean that indicates whether this Portlet is either published or not deleted.
     * 
     * @return a boolean that indicates whether this Portlet is published
     */
    public boolean isPublished();
    
    /**
     * Invokes a particular portlet.
     * 
     * @param portletActionRequest
     *      The PortletRequest instance containing the request to the <code>doAction()</code> operation.
     * @param portletActionResponse
     *      The Portlet response that can recieved data from the <code>doAction()</code> operation.
     * @throws PortletUnavailableException
     * @throws PortletInvocationException
     * @throws PortletPersistenceException
     */
    public void doAction(PortletActionRequest portletActionRequest, PortletActionResponse portletActionResponse)
        throws PortletUnavailableException, PortletInvocationException, PortletPersistenceException;

    /** 
     * @param portletRenderRequest
     * @param portletRenderResponse
     * @throws PortletUnavailableException
     * @throws PortletInvocationException
     * @throws PortletResourceNotFoundException
     * @throws PortletPersistenceException
     * @throws PortletTimedOutException
     */
    public void doRender(PortletRenderRequest portletRenderRequest, PortletRenderResponse portletRenderResponse)
        throws PortletUnavailableException, PortletInvocationException,  
            PortletResourceNotFoundException, PortletPersistenceException, PortletTimedOutException;

    /** 
     * @param portletRenderRequest
     * @param portletRenderResponse
     * @throws PortletUnavailableException
     * @throws PortletInvocationException
     * @throws PortletResourceNotFoundException
     * @throws PortletPersistenceException
     * @throws PortletTimedOutException
     */
    public void doPreRender(PortletRenderRequest portletRenderRequest, PortletRenderResponse portletRenderResponse)
        throws PortletUnavailableException, PortletInvocationException,  PortletResourceNotFoundException, 
            PortletPersistenceException, PortletTimedOutException;

    /** Returns a boolean indicating if a given user is allowed to perform the specified permission
     *  operation on the Portlet.
    * @param user
    *   The user to be verified against the permissions of the calling object (the current logged in user).
    * @param operation
    *   The necessary permission required to access this resource.
    * @param site
    *   The site to check against.
    * @return A boolean indicating if the permission is allowed or not.
    */
    public boolean isAuthorized(User user, PortletPermission operation, Site site);

    /** Returns a boolean indicating if a given user is allowed to perform the specified permission
     *  operation on the Portlet.
     * @param user
     *   The user to be verified against the permissions of the calling object (the current logged in user).
     * @param portletMode
     *   The necessary portlet mode required to access this resource.
     * @param site
     *   The site to check against.
     * @return A boolean indicating if the permission is allowed or not.
     */
    public boolean isAuthorized(User user, PortletMode portletMode, Site site);
  
    
    // Portlet Interface Locking Operations

    /** Locks a repository element so no other user may edit or save changes that they have made
    * and freeze the state of the repository element so any edits
    * that the user might make are recorded to be saved when the resource is unlocked/released.
    * @throws LockException When the portlet could not be locked.
    */
    public void lock() throws LockException;

    /** Saves changes made to the Portlet. If a user has locked this Portlet, it
    * will save the Portlet's unsaved changes but the Portlet will still be locked.
    *
    * You should save frequently to ensure changes made to the Portlet are not lost
    * in the event of a power failure or system crash. If the method is called when
    * the user does not have the Portlet locked, it will throw a PortletLockException.
    * @throws PortletPersistenceException When the portlet could not be saved.
    */
    public void save() throws PortletPersistenceException;

    /** Removes a Portlet from the repository.
    * @throws PortletPersistenceException When the portlet cannot be deleted.
    */
    public void delete() throws PortletPersistenceException;

    /**
     * @return
     *      The portlet's communication context.
     * @throws PortletPersistenceException
     */
    public PortletCommunicationContext getPortletCommunicationContext() throws PortletPersistenceException;

}

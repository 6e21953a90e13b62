package com.ixrotia.conversion;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.PermissionList;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

/**
 * PortalBean authorizations are moved to the matching portlet instances.
 * This Upgradable conversion swaps the authorizations on 
 * all Portalbeans to all matching portlets instances.
*/
public class PortalBeanAuthorizationConversion implements Upgradable {

    private static final LogWrapper LOG = new LogWrapper (com.ixrotia.conversion.PortalBeanAuthorizationConversion.class, "com.ixrotia.conversion.PortalBeanAuthorizationConversion");

    /**
    * @see com.ixrotia.sql.schema.conversions.Upgradable#upgrade(java.lang.String, java.lang.String)
    */
    public boolean upgrade(String toVersion, String fromVersion) throws UpgradeException
    {
        LOG.info("Starting PortalBeanAuthorizationConversion...");

        // Swap mode is set to false before any bean is touched. It is reset once the conversion
        // ends, whether or not it succeeds.
        AuthorizationManager.getAuthorizationManager().setPortalBeanPortletSwapMode(false);

        boolean success = false;
        try
        {
            success = swapPortalBeansByPortlets();
        }
        finally
        {
            AuthorizationManager.getAuthorizationManager().resetPortalBeanPortletSwapMode();
        }

        if (success)
            LOG.info("Finished PortalBeanAuthorizationConversion...SUCCESSFULLY");
        else 
            LOG.info("Finished PortalBeanAuthorizationConversion...FAILED");

        return success;
    }

    private boolean swapPortalBeansByPortlets() throws UpgradeException
    {
        boolean success = true;
        // Contexts are gathered once and reused for every bean. If the site lookup fails, the
        // run ends before any bean is touched.
        Collection contexts = getAllAuthorizationContexts();
        if (contexts == null)
            throw new UpgradeException("FAILED TO GET ALL AUTHORIZATIONCONTEXTS");
        Collection portalBeans = getAllPortalBeans();
        
        // A failure in any context throws and ends the whole run. A bean with no matching portlet,
        // or whose lookup throws, is skipped without failing it.
        for (Iterator i = portalBeans.iterator(); i.hasNext() && success;)
        {
            PortalBean portalBean = (PortalBean) i.next();
            Portlet portlet = null;
            
            try
            {
                // A PortletException leaves portlet null, so this bean is only logged.
                portlet = PortalBeanRegistry.getInstance().getPortletFromPortalBean(portalBean);
            } 
            catch (PortletException e)
            {
                LOG.error("FAILED TO GET PORTLET FROM PORTALBEAN[" +portalBean.getUID()+ "]");
            }
            
            if (portlet != null)
            {
                for (Iterator j = contexts.iterator(); j.hasNext();)
                {
                    boolean changed = updateAllPermissions((AuthorizationContext) j.next(), portalBean, portlet);
                    // Remaining beans are not attempted once this throws. Permissions already
                    // moved for earlier beans and contexts stay moved.
                    if (!changed)
                        throw new UpgradeException("FAILED TO UPGRADE AUTHORIZATIONS FOR PORTALBEAN["+portalBean.getUID()+"]");
                }
            }
        }
        return success;
    }


    /**
    * Gets all of the contexts for the Portal's authorization manager space
    * 
    * @return a collection of the contexts of the system, or null if the sites cannot be listed
    */
    private Collection getAllAuthorizationContexts()
    {
        // The set drops a site that is returned by both type lookups.
        Collection acl = new HashSet();
        acl.add(AuthorizationDictionary.SYSTEM_CONTEXT);
        
        try
        {
            // Both lookups share one try, so if the "system" lookup throws, "enduser" sites are
            // not added either.
            acl.addAll(SiteManager.getInstance().getAllSitesByType("system"));
            acl.addAll(SiteManager.getInstance().getAllSitesByType("enduser"));
        }
        catch (SiteException e2)
        {
            LOG.error("FAILED TO GET ALL AUTHORIZATIONCONTEXTS");
            return null;
        }
        return acl;
    }


    /**
    * 
    * @return all portalbeans in the portal
    */
    private Collection getAllPortalBeans()
    {
        Collection beans = new ArrayList();
        // Beans are copied into a list first, so the loop works on a fixed snapshot.
        Enumeration e = PortalBeanManager.getBeans();
        while (e.hasMoreElements())
            beans.add(e.nextElement());
        return beans;
    }

    
    /**
    * Calls getAuthorizationSpaces on the portalBean
    * for each authorizationSpace:
    * 		we list the principals permitted any permission of that authorizationSpace in the context
    * 			for each principal we grant its permissions to the corresponding portlet
    * 			and revoke them from the Portalbean
    * 			
    * Returns false if the principals cannot be listed or
    * a principal's permissions cannot be moved
    * 
    * @param currentContext AuthorizationContext
    * @param oldPortalBean PortalBean
    * @param newPortlet Portlet
    * @return a boolean value
    */
    private boolean updateAllPermissions(AuthorizationContext currentContext, PortalBean oldPortalBean, Portlet newPortlet)
    {
        boolean success = true;
        // If neither space can be read, the set is empty, nothing is moved, and true is returned.
        Iterator authSpaces = getAuthorizationSpaces(oldPortalBean).iterator();
        
        while (authSpaces.hasNext() && success)
        {
            AuthorizationSpace authSpace = (AuthorizationSpace)authSpaces.next();			
            try
            {
                // Principals are listed against every permission of this space, so anyone holding
                // at least one is included.
                PrincipalSet principals = AuthorizationManager.getAuthorizationManager().listPermittedPrincipals(oldPortalBean, authSpace.getAllPermissions(), currentContext);
                Iterator principalIterator = principals.iterator();
                
                while (principalIterator.hasNext() && success)
                {
                    Principal principal = (Principal) principalIterator.next();
                    try
                    {
                        // A one-member set means permissions are listed, granted and revoked one
                        // principal at a time.
                        PrincipalSet principals2 = new PrincipalSet();
                        principals2.add(principal);

                        PermissionList permissionList = AuthorizationManager.getAuthorizationManager().listPermissions(oldPortalBean,principals2, currentContext);
                        
                        // Grant comes before revoke. If the grant throws, the revoke is skipped
                        // and the bean keeps its permissions rather than losing them.
                        AuthorizationManager.getAuthorizationManager().grant(newPortlet, principal, permissionList, currentContext);						
                        AuthorizationManager.getAuthorizationManager().revoke(oldPortalBean, principal, permissionList, currentContext);
                        
                        LOG.info("SUCCESSFULLY UPGRADED [" + permissionList.toString() + "] PERMISSIONS FROM PORTALBEAN[" + oldPortalBean.getUID() + "], ["  + oldPortalBean.getTitle() + "] TO PORTLET[" + newPortlet.getUID() + "] in SPACE[" + authSpace.getID() + "]");
                    }
                    catch (AuthorizationException e)
                    {
                        // The first failure stops the remaining principals and spaces for this
                        // bean and context.
                        success = false;
                        LOG.error("CAN NOT UPGRADE PERMISSIONS FROM PORTALBEAN[" + oldPortalBean.getUID() + "] TO PORTLET[" + newPortlet.getUID() + "]in SPACE[" + authSpace.getID() + "]");
                    }
                }
            }
            catch (AuthorizationException e1)
            {
                success = false;
                LOG.error("FAILED TO GET PRINCIPALS FOR PORTALBEAN[" + oldPortalBean.getUID() + "] in SPACE[" + authSpace.getID() + "]");
            }
        }
        
        if (success)
            LOG.info("[PortalBeanAuthorizationConversion] SUCCESSFULLY Upgraded All permissions for ...[" + oldPortalBean.getUID() + "], [" + oldPortalBean.getTitle() + "] in Context [" +currentContext.getUID()+ "]");
        else 
            LOG.info("[PortalBeanAuthorizationConversion] FAILED to upgrade one or more permissions for ...[" + oldPortalBean.getUID() + "], [" + oldPortalBean.getTitle() + "] in Context [" +currentContext.getUID()+ "]");
        
        return success;
    }

    /**
    * Gets the custom ("cst") and standard ("std") AuthorizationSpaces
    * for the given Permissionable, and returns them in a Collection.
    * 
    * we will not use the space:"opt"
    *
    * @param permissionable Permissionable
    * @return a Collection comprised of AuthorizationSpace objects
    */
    private Collection getAuthorizationSpaces(Permissionable permissionable)
    {
        // "opt" is never read here, so permissions held only through that space are not moved.
        Collection authSpaces = new HashSet();

        try
        {
            AuthorizationSpace authSpace = permissionable.getAuthorizationSpace("cst");

            if (authSpace != null)
            {
                authSpaces.add(authSpace);
            }
        }
        catch (AuthorizationSpaceException ase)
        {
            // no custom space for this portal bean
            LOG.warning("NO CUSTOM AUTHORIZATIONSPACE FOR PORTALBEAN[" + permissionable.getUID() + "]");
        }

        
        try
        {
            AuthorizationSpace authSpace = permissionable.getAuthorizationSpace("std");
            if (authSpace != null)
            {
                authSpaces.add(authSpace);
            }
        }
        catch (AuthorizationSpaceException ase)
        {
            // Either failure leaves the collection without that space; the caller is not told.
            LOG.error("FAILED TO GET AUTHORIZATIONSPACE FOR PORTALBEAN[" + permissionable.getUID() + "]");
        }
        
        
        return authSpaces;
    }

    public void setParameter(String key, String value)
    {
        // unused
    }

}

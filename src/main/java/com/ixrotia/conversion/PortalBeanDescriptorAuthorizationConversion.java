/*
 * Moves authorization grants off each visible portal bean descriptor and onto the portlet type it
 * maps to, as one schema upgrade step. The upgrade first gathers every authorization context: the
 * system context plus all sites of types "system" and "enduser". It then walks the descriptors and
 * asks the registry for each one's portlet type. For every context it calls updateAllPermissions,
 * which goes through the descriptor's "cst" and "std" spaces and, for each grantee, grants on the
 * portlet type before revoking on the descriptor.
 */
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
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanTypeRegistry;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class PortalBeanDescriptorAuthorizationConversion implements Upgradable
{
	private static final LogWrapper LOG = new LogWrapper(PortalBeanDescriptorAuthorizationConversion.class, "com.ixrotia.conversion.PortalBeanDescriptorAuthorizationConversion");

	/**
	 * The version arguments are ignored, so the same conversion runs whatever versions are passed
	 * in.
	 */
	public boolean upgrade(final String to, final String from) throws UpgradeException
	{
		return this.swapPBDsByPortletTypes();
	}
	
	private boolean swapPBDsByPortletTypes() throws UpgradeException
	{
		boolean result = true;
		// Contexts are fetched once, before any descriptor is touched, so a site lookup failure
		// aborts the upgrade before any permission has moved.
		Collection allContexts = this.getAllAuthorizationContexts();
		if (allContexts == null)
		{
			throw new UpgradeException("FAILED TO GET ALL AUTHORIZATIONCONTEXTS");
		}
		Iterator i = this.getAllPBDs().iterator();
		while (i.hasNext() && result)
		{
			final PortalBeanDescriptor pbd = (PortalBeanDescriptor)i.next();
			PortletType portletType = null;
			try
			{
				// When the registry throws, the failure is logged and portletType stays null, so
				// that descriptor is skipped instead of failing the upgrade.
				portletType = PortalBeanTypeRegistry.getInstance().getPortletTypeFromPortalBeanType(pbd);
			}
			catch (PortletException e)
			{
				PortalBeanDescriptorAuthorizationConversion.LOG.error(new StringBuffer().append("FAILED TO GET PORTLETTYPE FROM PBD[").append(pbd.getUID()).append("]").toString());
			}
			if (portletType != null)
			{
				Iterator j = allContexts.iterator();
				while (j.hasNext())
				{
					// One failed context aborts the whole upgrade with an exception, and moves
					// already made for earlier descriptors or contexts are not undone here.
					if (!this.updateAllPermissions((AuthorizationContext)j.next(), pbd, portletType))
					{
						throw new UpgradeException(new StringBuffer().append("FAILED TO UPGRADE AUTHORIZATIONS FOR PBD[").append(pbd.getUID()).append("]").toString());
					}
				}
			}
		}
		return true;
	}
	
	private Collection getAllAuthorizationContexts()
	{
		// A HashSet keeps equal entries once, so a context returned by both type lookups is
		// processed only once per descriptor.
		final Collection contextCollection = new HashSet();
		// The system context is always included. When the site lookup below fails, it is logged
		// and null is returned.
		contextCollection.add(AuthorizationDictionary.SYSTEM_CONTEXT);
		try
		{
			contextCollection.addAll(SiteManager.getInstance().getAllSitesByType("system"));
			contextCollection.addAll(SiteManager.getInstance().getAllSitesByType("enduser"));
		}
		catch (SiteException e)
		{
			PortalBeanDescriptorAuthorizationConversion.LOG.error("FAILED TO GET ALL AUTHORIZATIONCONTEXTS");
			return null;
		}
		return contextCollection;
	}
	
	private List getAllPBDs()
	{
		return UpgradeUtils.getVisiblePortalBeanDescriptors();
	}
	
	private boolean updateAllPermissions(final AuthorizationContext context, final PortalBeanDescriptor pbd, final PortletType portletType)
	{
		boolean result = true;
		// An empty space set makes the loop body never run, so the method returns true without
		// changing anything.
		final Iterator iSpaces = this.getAuthorizationSpaces(pbd).iterator();
		while (iSpaces.hasNext() && result)
		{
			final AuthorizationSpace space = (AuthorizationSpace)iSpaces.next();
			try
			{
				// Principals holding any permission defined in the space are collected, and each
				// is then moved with all of its permissions on the descriptor in this context.
				final Iterator i = AuthorizationManager.getAuthorizationManager().listPermittedPrincipals(pbd, space.getAllPermissions(), context).iterator();
				while (i.hasNext() && result)
				{
					final Principal grantee = (Principal)i.next();
					try
					{
						// Move this grantee's permissions from the bean descriptor to the portlet type
						final PrincipalSet oneGrantee = new PrincipalSet();
						oneGrantee.add(grantee);
						final PermissionList permissionList = AuthorizationManager.getAuthorizationManager().listPermissions(pbd, oneGrantee, context);
						// Granting before revoking means an exception from grant skips the revoke,
						// so the grantee keeps access on the descriptor instead of losing it.
						AuthorizationManager.getAuthorizationManager().grant(portletType, grantee, permissionList, context);
						AuthorizationManager.getAuthorizationManager().revoke(pbd, grantee, permissionList, context);
						PortalBeanDescriptorAuthorizationConversion.LOG.info(new StringBuffer().append("SUCCESSFULLY UPGRADED [").append(permissionList.toString()).append("] PERMISSIONS FROM PORTALBEANTYPE[").append(pbd.getUID()).append("], [").append(pbd.getTitle()).append("] TO PORTLETTYPE[").append(portletType.getUID()).append("] in SPACE[").append(space.getID()).append("]").toString());
					}
					catch (AuthorizationException e)
					{
						PortalBeanDescriptorAuthorizationConversion.LOG.error(new StringBuffer().append("CAN NOT UPGRADE PERMISSIONS FROM PBD[").append(pbd.getUID()).append("] TO PORTLETTYPE[").append(portletType.getUID()).append("]in SPACE[").append(space.getID()).append("]").toString(), e);
						// Clearing result stops both loops after the first failing grantee, and
						// the caller turns the false return into an UpgradeException.
						result = false;
					}
				}
				// This summary is logged once per space. After a failure the outer loop ends, so
				// no later space is attempted.
				if (result)
				{
					PortalBeanDescriptorAuthorizationConversion.LOG.info(new StringBuffer().append("SUCCESSFULLY Upgraded All permissions for ...[").append(pbd.getUID()).append("], [").append(pbd.getTitle()).append("] in Context [").append(context.getUID()).append("]").toString());
				}
				else
				{
					PortalBeanDescriptorAuthorizationConversion.LOG.info(new StringBuffer().append("FAILED to upgrade one or more permissions for ...[").append(pbd.getUID()).append("], [").append(pbd.getTitle()).append("] in Context [").append(context.getUID()).append("]").toString());
				}
			}
			catch (AuthorizationException e)
			{
				PortalBeanDescriptorAuthorizationConversion.LOG.error(new StringBuffer().append("FAILED TO GET PRINCIPALS FOR PBD[").append(pbd.getUID()).append("] in SPACE[").append(space.getID()).append("]").toString(), e);
				// A failure to list principals counts like a failed move and stops processing of
				// the remaining spaces.
				result = false;
			}
		}
		return result;
	}
	
	private Collection getAuthorizationSpaces(final Permissionable pbd)
	{
		final Collection spaceSet = new HashSet();
		try
		{
			// A missing custom space is expected for some descriptors, so it is only a warning,
			// while a failure on the standard space below is logged as an error. Neither case
			// throws.
			final AuthorizationSpace space = pbd.getAuthorizationSpace("cst");
			if (space != null)
			{
				spaceSet.add(space);
			}
		}
		catch (AuthorizationSpaceException e)
		{
			PortalBeanDescriptorAuthorizationConversion.LOG.warning(new StringBuffer().append("NO CUSTOM AUTHORIZATIONSPACE FOR PBD[").append(pbd.getUID()).append("]").toString());
		}
		try
		{
			final AuthorizationSpace space = pbd.getAuthorizationSpace("std");
			if (space != null)
			{
				spaceSet.add(space);
			}
		}
		catch (AuthorizationSpaceException e)
		{
			PortalBeanDescriptorAuthorizationConversion.LOG.error(new StringBuffer().append("FAILED TO GET AUTHORIZATIONSPACE FOR PBD[").append(pbd.getUID()).append("]").toString(), e);
		}
		return spaceSet;
	}
	
	/**
	 * Parameters are accepted and ignored, since this conversion takes no configuration.
	 */
	public void setParameter(final String name, final String value)
	{
	}
}

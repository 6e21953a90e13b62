/*
 * Binds a user to an authorization context, either the system context for a server console or a
 * site for a site console. The context's UID is kept alongside it so the context can be looked up
 * again through the UID registry when the transient field is empty. Every query first resolves the
 * context and compares it with the system context to choose server or site behaviour. Site lookup,
 * locale and console-admin checks all follow from that choice.
 */
package com.garderen.portal.website.admin.internal.control;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.i18n.locale.LocaleManager;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.external.control.Console;

import java.io.Serializable;
import java.util.Locale;

public class ConsoleImpl implements Console, Serializable {

	/**
	 * Transient, so it is not serialized and comes back null after deserialization. It is rebuilt
	 * from ctxUID on first use.
	 */
	private transient AuthorizationContext ctx;
	private String ctxUID;
	private User user;

    private static final LogWrapper LOG =
            new LogWrapper(
                ConsoleImpl.class,
                "com.garderen.portal.website.admin.internal.control");

	
	/**
	 * Constructor used to create a Console instance.
	 * @param user The current logged-in user.
	 * @param ctx The AuthorizationContext (Site or SystemContext) the user is editing.
	 */
	public ConsoleImpl(final User user, final AuthorizationContext ctx) {
		// Both arguments are required because every later method relies on them. The message names
		// the user first when both are null.
		if ((user == null) || (ctx == null)) {
			throw new IllegalArgumentException("can't create a ConsoleImpl instance with a null " + (user == null ? "user" : "ctx") + " parameter.");
		}
		this.ctx = ctx;
		this.user = user;
		ctxUID = ctx.getUID();
	}
	

	public AuthorizationContext getAuthorizationContext() {
		// The constructor always sets ctx, so this lookup only happens once the field has been
		// emptied, as after deserialization.
		if (ctx == null) {
			try {
				ctx = (AuthorizationContext) UIDRegistry.getInstance().getObjectFromUID(ctxUID);
			}
			catch (UIDException uide) {
				// the console can't be used if the UID can't be resolved
				LOG.error(
						"ConsoleImpl.getAuthorizationContext: unable to resolve context UID " + ctxUID,
						uide);
				// Rethrown unchecked, so callers of isServerConsole, getLocale and the others see
				// this failure instead of a null context.
				throw new IllegalStateException("unable to resolve console context UID " + ctxUID, uide);
			}
		}
		
		return ctx;
	}

	
	public boolean isServerConsole() {
		return (AuthorizationDictionary.SYSTEM_CONTEXT.equals(getAuthorizationContext()));
	}


	public boolean isSiteConsole() {
		return (!isServerConsole());
	}

	
	/**
	 * A site console casts its context to Site. A server console returns the system admin site, or
	 * null if that lookup throws SiteException.
	 */
	public Site getSiteForConsole() {
		Site s = null;
		if (isSiteConsole()) {
			s = (Site) getAuthorizationContext();
		} else {
			try {
				s = SiteManager.getInstance().getSystemAdminSite();
			} catch (SiteException e) {
				LOG.error(
						"ConsoleImpl.getSiteForConsole: unable to retrieve system admin site.",
						e);
			}			
		}
		return s;
	}


	/**
	 * On a server console only the system-admin flag counts. On a site console the user also
	 * qualifies as a member of the site admin group's children of the user's entity type. Any
	 * exception, such as a null site, leaves the result false.
	 */
	public boolean isUserConsoleAdmin() {
		boolean isConsoleAdmin = false;
		if (isServerConsole()) {
			try {
				isConsoleAdmin = user.isSystemAdminUser();
			} catch (EntityPersistenceException e) {
				LOG.warning(
					"ConsoleImpl.isUserConsoleAdmin: unable to determine if user is a server admin.",
					e);
			}
		} else {
			try {
				Site site = getSiteForConsole();
				isConsoleAdmin =
						user.isSystemAdminUser()
							|| site.getAdminGroup().getChildren(
									user.getEntityType(),
									true).contains(user);
			} catch (Exception e) {
				LOG.warning(
						"ConsoleImpl.isUserConsoleAdmin: unable to determine if user is a site admin.",
						e);
			}
		}
		return isConsoleAdmin;
	}
	
	
	/**
	 * Unlike isUserConsoleAdmin, this ignores which console is in use and returns false when the
	 * lookup fails.
	 */
	public boolean isUserServerAdmin() {
		boolean isServerAdmin = false;
		try {
			isServerAdmin = user.isSystemAdminUser();
		} catch (EntityPersistenceException e) {
          LOG.warning(
            "ConsoleImpl.isUserServerAdmin: unable to determine if user is a server admin.",
             e);
		}
		return isServerAdmin;
	}
	
	public Locale getLocale()
	{
		// Server consoles use the server locale; site consoles use the locale configured for their
		// site.
		return (isServerConsole())
					? LocaleManager.getInstance().getServerConsoleLocale()
					: LocaleManager.getInstance().getSiteConsoleLocale(getSiteForConsole());
	}
	
    protected static String getServerConsoleContextID() { 
        return AuthorizationDictionary.SYSTEM_CONTEXT.getUID();
    }
}

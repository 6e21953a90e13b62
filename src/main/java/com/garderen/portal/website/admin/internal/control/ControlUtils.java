/*
 * Static helpers that keep the admin objects for one request (URL, request, response) as request
 * attributes and the admin context as a session attribute, under fixed keys. Each getter returns
 * null for a null request or an unset attribute. getAdminContext creates the context lazily from
 * the session's user and the current URL's context ID, so the session info and the current admin
 * URL must be in place before its first call.
 */
package com.garderen.portal.website.admin.internal.control;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.website.SessionInfo;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.user.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ControlUtils {

    /**
     * Attribute keys: the URL, request and response live in request scope, and the admin context
     * in session scope.
     */
    protected static final String ADMIN_URL = "EPI-ADMIN_URL";
    protected static final String ADMIN_CONTEXT = "EPI-ADMIN_CONTEXT";
    protected static final String ADMIN_REQUEST = "EPI-ADMIN-REQUEST";
    protected static final String ADMIN_RESPONSE = "EPI-ADMIN-RESPONSE";

    private ControlUtils() {}

    public static User getUser(final HttpSession session) {
        User user = null;
        if (session != null) {
            // Returns null when there is no session or no session info stored under this key.
            SessionInfo sessionInfo = (SessionInfo) session
                    .getAttribute("ixrotia_session_info");
            if (sessionInfo != null) {
                user = sessionInfo.getUser();
            }
        }
        return user;
    }

    public static void setCurrentAdminURL(final HttpServletRequest request,
            final AdminURLImpl adminURL) {
        // Unlike the other setters a null adminURL is passed through, and the Servlet API treats
        // setAttribute with null as removing the attribute.
        if (request != null) {
            request.setAttribute(ADMIN_URL, adminURL);
        }
    }

    public static void setCurrentAdminURL(final AdminRequestImpl request,
            final AdminURLImpl adminURL) {
        if (request != null && adminURL != null) {
            setCurrentAdminURL(request.getRequest(), adminURL);
        }
    }

    public static AdminURLImpl getCurrentAdminURL(
            final HttpServletRequest request) {
        AdminURLImpl url = null;
        if (request != null) {
            url = (AdminURLImpl) request.getAttribute(ADMIN_URL);
        }
        return url;
    }

    public static AdminURLImpl getCurrentAdminURL(
            final AdminRequestImpl request) {
        AdminURLImpl url = null;
        if (request != null) {
            url = getCurrentAdminURL(request.getRequest());
        }
        return url;
    }

    public static void clearAdminContext(final HttpServletRequest request) {
        if (request != null) {
            // getSession() creates a session if none exists; removing the context makes the next
            // getAdminContext build a new one.
            request.getSession().removeAttribute(ADMIN_CONTEXT);
        }
    }

    public static AdminContextImpl getAdminContext(
            final AdminRequestImpl request) {
        AdminContextImpl adminContext = null;
        if (request != null) {
            adminContext = getAdminContext(request.getRequest());
        }
        return adminContext;
    }
    
    /**
     * Returns the session's admin context, creating and storing one if the session has none yet.
     */
	public static AdminContextImpl getAdminContext(
			final HttpServletRequest request) {
		AdminContextImpl ctx = null;
		if (request != null) {
			HttpSession session = request.getSession();
			// The first read is unlocked; the lock and second read are only taken when the context
			// is missing, so two concurrent requests on one session do not both create one.
			ctx = (AdminContextImpl) session.getAttribute(ADMIN_CONTEXT);
			if (ctx == null) {
				synchronized (session) {
					ctx = (AdminContextImpl) session.getAttribute(ADMIN_CONTEXT);
					if (ctx == null) {
						// Without a logged-in user nothing is created or stored, and the call
						// throws.
						User user = getUser(request.getSession());
						if (user == null) {
							throw new IllegalStateException(
								"ControlUtils.getAdminContext: can't create AdminContext with a null user");
						}
						AuthorizationContext authCtx = null;
						try
						{
							// Only UIDException falls back to the system context, e.g. an
							// unresolvable ctx_id gives a server console; the current admin URL
							// must already be set, since a missing one is not handled here.
							AdminURLImpl adminURL = getCurrentAdminURL(request);
							String authCtxUID = adminURL.getContextID();
							authCtx = (AuthorizationContext) UIDRegistry
									.getInstance().getObjectFromUID(authCtxUID);
						} 
						catch (UIDException uide) {
							authCtx = AuthorizationDictionary.SYSTEM_CONTEXT;
						}
						ctx = new AdminContextImpl(user, authCtx);
						// Stored in the session so later calls, and later requests in the same
						// session, get this same context.
						request.getSession().setAttribute(ADMIN_CONTEXT, ctx);
					}
				}
			}
		}
		return ctx;
	}

	public static void setCurrentAdminRequest(
			final HttpServletRequest request,
			final AdminRequestImpl adminRequest) {
		// A null adminRequest is ignored, so it cannot be used to clear the attribute.
		if (request != null && adminRequest != null) {
			request.setAttribute(ADMIN_REQUEST, adminRequest);
		}
	}

	public static AdminRequestImpl getCurrentAdminRequest(
			final HttpServletRequest request) {
		AdminRequestImpl adminRequest = null;
		if (request != null) {
			adminRequest = (AdminRequestImpl) request.getAttribute(ADMIN_REQUEST);
		}
		return adminRequest;
	}

	public static void setCurrentAdminResponse(
			final HttpServletRequest request,
			final AdminResponseImpl adminResponse) {
		if (request != null && adminResponse != null) {
			request.setAttribute(ADMIN_RESPONSE, adminResponse);
		}
	}

	public static AdminResponseImpl getCurrentAdminResponse(
			final HttpServletRequest request) {
		AdminResponseImpl adminResponse = null;
		if (request != null) {
			adminResponse = (AdminResponseImpl) request.getAttribute(ADMIN_RESPONSE);
		}
		return adminResponse;
	}
	
}

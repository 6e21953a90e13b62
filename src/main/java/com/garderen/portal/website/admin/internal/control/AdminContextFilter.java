package com.garderen.portal.website.admin.internal.control;

import com.ixrotia.user.User;
import com.garderen.portal.website.admin.external.control.Console;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This <code>Filter</code> is responsible for validating the <code>AdminContext</code> associated with the
 * current request.  Upon receiving the request it checks to see if the <code>AdminContext</code> is still valid.  If
 * it is not bound to the current user or it has become out-of-sync with the <code>AdminURL</code> (as indicated by
 * the context ID in the <code>AdminURL</code>), a new <code>AdminContext</code> must be created.
 * 
 */
public class AdminContextFilter extends AbstractHttpFilter {
	
	/*
	 * @see AbstractHttpFilter#httpDoFilter(HttpServletRequest, HttpServletResponse, FilterChain)
	 */
	protected void httpDoFilter(HttpServletRequest request, HttpServletResponse response, 
							    	FilterChain chain) throws IOException, ServletException {
		AdminURLImpl adminURL = ControlUtils.getCurrentAdminURL(request);
		boolean clearContext = false;
		
		// Check the AdminContext for changes; if there are any changes, clear the context
		AdminContextImpl currentAdminContext = ControlUtils.getAdminContext(request);
		User userInContext = currentAdminContext.getUser();
		User userInSession = ControlUtils.getUser(request.getSession());
		// A missing session user counts as a mismatch. The context user's UID is read directly,
		// which relies on AdminContextImpl always holding a non-null user.
		boolean userMismatch = (userInSession == null || !userInSession.getUID().equals(userInContext.getUID()));
		if (adminURL.isClearContextFlagSet() || userMismatch) {
			// The current AdminContext is invalid - a new AdminContext must be
			// created to support the incoming request.
			clearContext = true;
		} else {
			String newCtxUID = adminURL.getContextID();
			// A null context ID in the URL skips this check. Only an ID that is present and
			// different forces a new context.
			if (newCtxUID != null) {
				Console console = currentAdminContext.getConsole();
				if (!newCtxUID.equals(console.getAuthorizationContext().getUID())) {
					// Context IDs don't match - a new AdminContext must be
					// created to support the incoming request.
					clearContext = true;
				}
			}	
		}
		
		if (clearContext) {
			// The context is cleared before the chain continues, so everything downstream sees the
			// replacement.
			ControlUtils.clearAdminContext(request);
			
			// In order to guarantee a new AdminContext for the
			// current request, make a call to getAdminContext
			// here.
			currentAdminContext = ControlUtils.getAdminContext(request);
		}

		chain.doFilter(request, response);
	}
	
    /**
     * The class name makes the token attribute distinct for each subclass.
     */
    protected String getFilterTokenID() {
        return getClass().getName();
    }
    
    /**
     * The token is never null, so the "already applied" mark is always set.
     */
    protected Object getFilterToken() {
        return new StringBuffer().append(getFilterTokenID()).append(" applied").toString();        
    }
		
}

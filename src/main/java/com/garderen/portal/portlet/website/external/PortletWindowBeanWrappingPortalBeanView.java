/*
 * Adapts a PortletWindowBean to the PortalBeanView interface so that code written against portal
 * bean views can drive a portlet window. The constructor finds the Portlet by the window's UID
 * through PortletManager and checks whether its service provider is the portal bean provider. If
 * it is, the constructor asks the matching PortalBean from PortalBeanRegistry to create an inner
 * view from the request's "portalPageContext" attribute. Most view methods forward to that inner
 * view when it exists and otherwise return fixed fallbacks such as empty strings, empty
 * collections, false or null. Rendering in serviceHTML skips the inner view and writes the window
 * bean's own content. The portlet, the provider check and the underlying bean are cached lazily in
 * fields after their first lookup.
 */
package com.garderen.portal.portlet.website.external;

import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.common.website.EndUserUtils;
import com.ixrotia.doctype.DocumentType;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanException;
import com.ixrotia.portalbeans.PortalBeanSecurityException;
import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.site.Site;
import com.ixrotia.uid.UIDException;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.PortletPermission;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;
import com.garderen.portal.portlet.management.external.extension.portalbean.PortalBeanPortletManager;
import com.garderen.portal.portlet.website.PortletRenderException;
import com.garderen.portal.portlet.website.PortletWindowBean;
import com.garderen.portal.website.enduser.PortalContext;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * <code>PortletWindowBeanWrappingPortalBeanView</code> is a implementation of <code>PortalBeanView</code> used by
 * the API to provide support for portal bean portlets.
 *
 * @see com.garderen.portal.portlet.management.external.extension.portalbean.PortalBeanPortletManager
 */
public class PortletWindowBeanWrappingPortalBeanView implements PortalBeanView {

    /**
     * Log category shared with the rest of the portlet website package; every failure below is
     * logged here rather than thrown to the caller.
     */
    private static final LogWrapper LOG = new LogWrapper(PortletWindowBeanWrappingPortalBeanView.class, "com.garderen.portal.portlet.website");
    /**
     * Text written to the page in place of portlet content when the window bean reports a render
     * failure, so the user sees a message instead of an empty area.
     */
    private static final String PORTLET_RENDER_ERROR_MESSAGE = "Sorry, an error has occurred. This portlet's content is not available at this time.";

    private final PortletWindowBean portletWindowBean;
    private final PageContext pageContext;
    private final PortletWindowBeanWrappingPortalBean wrappedBean;
    /**
     * Inner view built by the constructor; it stays null when the portlet is not a portal bean
     * portlet, when the lookups fail or when view creation throws, which is why each delegating
     * method checks it for null first.
     */
    private PortalBeanView portalBeanView;
    /**
     * Filled on first call to getPortletBeingRendered; a failed lookup leaves it null, so a later
     * call tries again.
     */
    private Portlet portletBeingRendered;
    /**
     * A Boolean rather than a boolean so that null can mean "not yet computed"; once set it is
     * never recomputed.
     */
    private Boolean isPortalBeanPortlet;
    /**
     * Filled on first successful registry lookup; it stays null after a
     * PortletResourceNotFoundException, so the next call retries.
     */
    private PortalBean underlyingPortalbean;

    /**
     * Construct new <code>PortletWindowBeanWrappingPortalBeanView</code>.
     *
     * @param pageContext jsp page context.
     * @param portletWindowBean <code>PortletWindowBean</code> that reponds to the portal bean view method calls.
     * @param wrappedBean portal bean returned by <code>getBean()</code>.
     */
    public PortletWindowBeanWrappingPortalBeanView(PageContext pageContext,
                                                   PortletWindowBean portletWindowBean,
                                                   PortletWindowBeanWrappingPortalBean wrappedBean) {
        this.portletWindowBean = portletWindowBean;
        this.pageContext = pageContext;
        this.wrappedBean = wrappedBean;

        // This call performs the UID lookup of the portlet, so the constructor itself may log a
        // UID error; a missing portlet counts as not a portal bean portlet.
        if (isPortalBeanPortlet()) {

            // get underlying portal bean view from underlying portal bean
            PortalPageContext portalPageContext = (PortalPageContext) pageContext.getRequest().getAttribute("portalPageContext");
            PortalBean portalBean = getUnderlyingPortalbean();
            // Both the page context and the bean are needed to build the inner view; if either is
            // missing, only a warning is logged and the view stays null.
            if ((portalPageContext != null) && (portalBean != null)) {
                try {
                    // A PortalBeanException is caught here so that construction always succeeds;
                    // callers then get the fallback values of the delegating methods.
                    portalBeanView = portalBean.createView(portalPageContext);
                } catch (PortalBeanException portalBeanException) {
                    LOG.warning("Could not create portal bean view.", portalBeanException);
                    portalBeanView = null;
                }
            } else {
                StringBuffer warningMessage = new StringBuffer();
                warningMessage.append("Underlying portalbean or portal page context was null.");
                warningMessage.append("  Could not create portal bea view.");
                LOG.warning(warningMessage.toString());
                portalBeanView = null;
            }
        } else {
            portalBeanView = null;
        }
    }

    /**
     * Checks to see that the portlet being rendered is of <code>PortalBeanPortletProvider</code> type.
     *
     * @return <code>true</code> if portlet being rendered is a portal bean provided portlet and <code>false</code> otherwise.
     */
    private boolean isPortalBeanPortlet() {
        // The provider check runs at most once per instance, because both the true and the false
        // result are cached.
        if (isPortalBeanPortlet == null) {
            Portlet portlet = getPortletBeingRendered();
            // The portlet is null when its UID lookup failed; caching FALSE here means this method
            // will not retry that lookup on later calls.
            if (portlet == null) {
                isPortalBeanPortlet = Boolean.FALSE;
            } else {
                // A portlet counts as a portal bean portlet only when its service provider equals
                // the provider constant of PortalBeanPortletManager.
                boolean answer = portlet.getPortletServiceProvider().equals(PortalBeanPortletManager.PROVIDER);
                isPortalBeanPortlet = new Boolean(answer);
            }
        }
        return isPortalBeanPortlet.booleanValue();
    }

    /** 
     * Gets underlying portal bean for the portlet being rendered.
     *
     * @return underlying portlet bean.
     */
    private PortalBean getUnderlyingPortalbean() {
        // Precondition: only portal bean portlets have an underlying bean, so calling this for any
        // other portlet throws IllegalStateException.
        if (!isPortalBeanPortlet()) {
            throw new IllegalStateException("Portlet is not a Portalbean portlet.");
        }
        if (underlyingPortalbean == null) {
            try {
                // Uses the field directly; it is non-null here because isPortalBeanPortlet returns
                // true only after getPortletBeingRendered has stored a portlet.
                underlyingPortalbean = PortalBeanRegistry.getInstance().getPortalBeanFromPortlet(portletBeingRendered);
            } catch (PortletResourceNotFoundException portletResourceNotFound) {
                StringBuffer errorMessage = new StringBuffer();
                errorMessage.append("Failed to retrieve underlying portal bean for portlet with UID, ");
                errorMessage.append(portletWindowBean.getPortletUID());
                LOG.error(errorMessage.toString(), portletResourceNotFound);
            }
        }
        return underlyingPortalbean;
    }

    /**
     * Gets portlet object from <code>PortletManager</code>.
     *
     * @return portlet object.
     */
    private Portlet getPortletBeingRendered() {
        // Only successful lookups are cached; after a UIDException the field stays null and each
        // later call asks PortletManager again.
        if (portletBeingRendered == null) {
            try {
                // The object found for the window's portlet UID is cast to Portlet, so a UID that
                // resolves to another type fails with a ClassCastException rather than being
                // logged.
                portletBeingRendered = (Portlet) PortletManager.getInstance().getObjectFromUID(portletWindowBean.getPortletUID());
            } catch (UIDException uidException) {
                StringBuffer errorMessage = new StringBuffer();
                errorMessage.append("Failed to retrieve portlet with UID, ");
                errorMessage.append(portletWindowBean.getPortletUID());
                LOG.error(errorMessage.toString(), uidException);
            }
        }
        return portletBeingRendered;
    }

    /*
     * (non-Javadoc) Delegates to <code>PortalBeanView</code>.
     * @see com.ixrotia.portalbeans.PortalBeanView#getSupportedDocumentTypes()
     */
    public Set getSupportedDocumentTypes() {
        Set valueToReturn;
        if (portalBeanView != null) {
            valueToReturn = portalBeanView.getSupportedDocumentTypes();
        } else {
            // With no inner view a new empty set is returned on each call, so no document types
            // are reported as supported.
            valueToReturn = new HashSet();
        }
        return valueToReturn;
    }

    /*
     * (non-Javadoc) Delegates to <code>PortalBeanView</code>.
     * @see com.ixrotia.portalbeans.PortalBeanView#supportsDocumentType(com.ixrotia.doctype.DocumentType)
     */
    public boolean supportsDocumentType(DocumentType documentType) {
        boolean valueToReturn;
        if (portalBeanView != null) {
            valueToReturn = portalBeanView.supportsDocumentType(documentType);
        } else {
            valueToReturn = false;
        }
        return valueToReturn;
    }

    /*
     * (non-Javadoc) Checks the portlet's custom permission for the current user and site.
     * @see com.ixrotia.portalbeans.PortalBeanView#isAuthorized(java.lang.String)
     */
    public boolean isAuthorized(String permissionID) {
        // Defaults to false, so a missing portlet or a failed permission lookup both deny the
        // request.
        boolean valueToReturn = false;
        // get current user and site
        PortalContext portalContext = EndUserUtils.getPortalContext(pageContext);
        User currentUser = portalContext.getCurrentUser();
        Site currentSite = portalContext.getCurrentSite();
        // get current portlet
        Portlet portletBeingRendered = getPortletBeingRendered();
        if (portletBeingRendered == null) {
            return valueToReturn;
        }
        try {
            // The permission ID is used as the name of one of the portlet's custom permissions,
            // and the check is made for the current user on the current site.
            PortletPermission portletPermission = portletBeingRendered.getCustomPermissions().getCustomPermissionByName(permissionID);
            valueToReturn = portletBeingRendered.isAuthorized(currentUser, portletPermission, currentSite);
        } catch (AuthorizationSpaceException authorizationSpaceException) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("Customer permissions for portlet with UID, ");
            errorMessage.append(portletBeingRendered.getUID());
            errorMessage.append(", could not be retreieved.");
            LOG.error(errorMessage.toString(), authorizationSpaceException);
        }
        return valueToReturn;
    }

    /*
     * (non-Javadoc) Delegates to <code>PortalBeanView</code>.
     * @see com.ixrotia.portalbeans.PortalBeanView#checkSecurity()
     */
    public void checkSecurity() throws PortalBeanSecurityException {
        // With no inner view no security check is done and no PortalBeanSecurityException can be
        // thrown.
        if (portalBeanView != null) {
            portalBeanView.checkSecurity();
        }
    }

    /*
     * (non-Javadoc) Delegates to <code>PortalBeanView</code>.
     * @see com.ixrotia.portalbeans.PortalBeanView#isNavigationRoot()
     */
    public boolean isNavigationRoot() {
        boolean valueToReturn;
        if (portalBeanView != null) {
            valueToReturn = portalBeanView.isNavigationRoot();
        } else {
            // Unlike the other fallbacks, a missing inner view makes the portlet report itself as
            // a navigation root.
            valueToReturn = true;
        }
        return valueToReturn;
    }

    /*
     * (non-Javadoc) Delegates to <code>PortalBeanView</code>.
     * @see com.ixrotia.portalbeans.PortalBeanView#isGuest()
     */
    public boolean isGuest() {
        boolean valueToReturn;
        if (portalBeanView != null) {
            valueToReturn = portalBeanView.isGuest();
        } else {
            valueToReturn = false;
        }
        return valueToReturn;
    }

    /*
     * (non-Javadoc) Delegates to <code>PortalBeanView</code>.
     * @see com.ixrotia.portalbeans.PortalBeanView#isAdmin()
     */
    public boolean isAdmin() {
        boolean valueToReturn;
        if (portalBeanView != null) {
            valueToReturn = portalBeanView.isAdmin();
        } else {
            valueToReturn = false;
        }
        return valueToReturn;
    }

    /*
     * (non-Javadoc) Delegates to <code>PortalBeanView</code>.
     * @see com.ixrotia.portalbeans.PortalBeanView#getPreferredPageID()
     */
    public String getPreferredPageID() {
        String valueToReturn;
        if (portalBeanView != null) {
            valueToReturn = portalBeanView.getPreferredPageID();
        } else {
            // Empty string rather than null, so callers that concatenate or compare the page ID do
            // not need a null check.
            valueToReturn = "";
        }
        return valueToReturn;
    }

    /*
     * (non-Javadoc) Delegates to <code>PortalBeanView</code>.
     * @see com.ixrotia.portalbeans.PortalBeanView#getTitle()
     */
    public String getTitle() {
        String valueToReturn;
        if (portalBeanView != null) {
            valueToReturn = portalBeanView.getTitle();
        } else {
            valueToReturn = "";
        }
        return valueToReturn;
    }

    /*
     * (non-Javadoc) Delegates to <code>PortalBeanView</code>.
     * @see com.ixrotia.portalbeans.PortalBeanView#getID()
     */
    public String getID() {
        String valueToReturn;
        if (portalBeanView != null) {
            valueToReturn = portalBeanView.getID();
        } else {
            valueToReturn = "";
        }
        return valueToReturn;
    }

    /*
     * (non-Javadoc) Delegates to <code>PortalBeanView</code>.
     * @see com.ixrotia.portalbeans.PortalBeanView#removeAllSessionValues()
     */
    public void removeAllSessionValues() {
        if (portalBeanView != null) {
            portalBeanView.removeAllSessionValues();
        }
    }

    /*
     * (non-Javadoc) Delegates to <code>PortalBeanView</code>.
     * @see com.ixrotia.portalbeans.PortalBeanView#getSessionValueNames()
     */
    public String[] getSessionValueNames() {
        String[] valueToReturn;
        if (portalBeanView != null) {
            valueToReturn = portalBeanView.getSessionValueNames();
        } else {
            // A zero-length array tells callers that there are no session values, without
            // returning null.
            valueToReturn = new String[0];
        }
        return valueToReturn;
    }

    /*
     * (non-Javadoc) Delegates to <code>PortalBeanView</code>.
     * @see com.ixrotia.portalbeans.PortalBeanView#removeSessionValue(java.lang.String)
     */
    public void removeSessionValue(String name) {
        if (portalBeanView != null) {
            portalBeanView.removeSessionValue(name);
        }
    }

    /*
     * (non-Javadoc) Delegates to <code>PortalBeanView</code>.
     * @see com.ixrotia.portalbeans.PortalBeanView#putSessionValue(java.lang.String, java.lang.Object)
     */
    public void putSessionValue(String name, Object value) {
        // Without an inner view the value is silently dropped, so a later getSessionValue for the
        // same name returns null.
        if (portalBeanView != null) {
            portalBeanView.putSessionValue(name, value);
        }
    }

    /*
     * (non-Javadoc) Delegates to <code>PortalBeanView</code>.
     * @see com.ixrotia.portalbeans.PortalBeanView#getSessionValue(java.lang.String)
     */
    public Object getSessionValue(String name) {
        Object valueToReturn;
        if (portalBeanView != null) {
            valueToReturn = portalBeanView.getSessionValue(name);
        } else {
            valueToReturn = null;
        }
        return valueToReturn;
    }

    /*
     * (non-Javadoc) Delegates to <code>PortalBeanView</code>.
     * @see com.ixrotia.portalbeans.PortalBeanView#getFolder()
     */
    public MetaStoreFolder getFolder() {
        MetaStoreFolder valueToReturn;
        if (portalBeanView != null) {
            valueToReturn = portalBeanView.getFolder();
        } else {
            valueToReturn = null;
        }
        return valueToReturn;
    }

    /*
     * (non-Javadoc) Delegates to <code>PortalBeanView</code>.
     * @see com.ixrotia.portalbeans.PortalBeanView#setAttribute(java.lang.String, java.lang.Object)
     */
    public void setAttribute(String name, Object value) {
        // As with session values, attributes set while there is no inner view are not stored
        // anywhere.
        if (portalBeanView != null) {
            portalBeanView.setAttribute(name, value);
        }
    }

    /*
     * (non-Javadoc) Delegates to <code>PortalBeanView</code>.
     * @see com.ixrotia.portalbeans.PortalBeanView#getAttribute(java.lang.String)
     */
    public Object getAttribute(String name) {
        Object valueToReturn;
        if (portalBeanView != null) {
            valueToReturn = portalBeanView.getAttribute(name);
        } else {
            valueToReturn = null;
        }
        return valueToReturn;
    }

    /*
     * (non-Javadoc) Delegates to writer. 
     * @see com.ixrotia.portalbeans.PortalBeanView#println(java.lang.Object)
     */
    public void println(Object object) {
        try {
            // Writes to this wrapper's own JSP page context, while serviceHTML writes to the true
            // page context taken from the PortalPageContext.
            JspWriter writer = pageContext.getOut();
            writer.println(object);
        } catch (IOException ioexception) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("Failed to write to JspWriter in portal bean view for portlet with UID, ");
            errorMessage.append(getPortletBeingRendered().getUID());
            LOG.error(errorMessage.toString(), ioexception);
        }
    }

    /**
     * (non-Javadoc) Writes portlet content to writer.
     * @see com.ixrotia.portalbeans.PortalBeanView#serviceHTML()
     */
    public void serviceHTML() {
        // The portal page context is read from the request again on each call rather than taken
        // from the inner view, so serviceHTML does not depend on the inner view existing.
        PortalPageContext portalPageContext = (PortalPageContext) pageContext.getRequest().getAttribute("portalPageContext");
        // Content goes to the true page context's writer, which may differ from the writer of the
        // page context given to the constructor.
        PageContext truePageContext = portalPageContext.getTruePageContext();
        try {
            // getContent may throw PortletRenderException; because it is evaluated before println,
            // nothing from a failed render reaches the writer.
            truePageContext.getOut().println(portletWindowBean.getContent());
        } catch (IOException ioexception) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("Failed to write portlet content for portlet with UID, ");
            errorMessage.append(getPortletBeingRendered().getUID());
            LOG.error(errorMessage.toString(), ioexception);
        } catch (PortletRenderException portletRenderException) {
            // try to let the user know that an error has occurred.
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("Failed to write portlet content for portlet with UID, ");
            errorMessage.append(getPortletBeingRendered().getUID());
            LOG.error(errorMessage.toString(), portletRenderException);
            // A nested try is needed because writing the fallback message can fail in the same way
            // as writing the content; that second failure is only logged.
            try {
                truePageContext.getOut().println(PORTLET_RENDER_ERROR_MESSAGE);
            } catch (IOException ioexception) {
                StringBuffer ioErrorMessage = new StringBuffer();
                ioErrorMessage.append("Failed to write portlet render error message for portlet with UID, ");
                ioErrorMessage.append(getPortletBeingRendered().getUID());
                LOG.error(ioErrorMessage.toString(), ioexception);
            }
        }
    }

    /*
     * (non-Javadoc) This is a no-op.
     * @see com.ixrotia.portalbeans.PortalBeanView#pageStart()
     */
    public void pageStart() {
    }

    /*
     * (non-Javadoc) Get portal page context.
     * @see com.ixrotia.portalbeans.PortalBeanView#getPortalPageContext()
     */
    public PortalPageContext getPortalPageContext() {
        // Looked up from the request on each call, so it reflects whatever is stored under
        // "portalPageContext" at the time of the call.
        return (PortalPageContext) pageContext.getRequest().getAttribute("portalPageContext");
    }

    /*
     * (non-Javadoc) 
     * @see com.ixrotia.portalbeans.PortalBeanView#getBean()
     */
    public PortalBean getBean() {
        // Returns the wrapping bean given to the constructor, not the underlying portal bean held
        // in underlyingPortalbean.
        return wrappedBean;
    }
}

package com.ixrotia.portalbeans.adminbean;

import com.ixrotia.common.website.RequestUtils;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPBean;
import com.garderen.portal.util.StringUtils;

import java.util.Map;

/**
 * Base class that provides default implementations of the {@link AdminBean} methods. The default implementations of
 * all methods in this class can be overridden as necessary. This class also provides a helper method for reading
 * request parameters.
 */
public abstract class AbstractAdminBean extends JSPBean implements AdminBean {
    /**
     * Generated serial version id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new AbstractAdminBean.
     */
    protected AbstractAdminBean() {
    }

    /**
     * By default, module trail support is disabled and this method returns <code>null</code>.
     * 
     * @param pageContext
     * @param pageState
     * @return the module trail state to display to end users when the module is in context, <code>null</code> otherwise
     */
    public AdminTrailState getTrailState(PortalPageContext pageContext, PageState pageState) {
        // Null means the module has no trail state to show; callers of getTrailState must expect
        // null from every bean that keeps this default.
        return null;
    }

    /**
     * Returns the current location within the module. The default implementation of this method returns
     * <code>null</code>.
     * 
     * @param pageContext
     * @param pageState
     * @return the current location within the module
     */
    public AdminLocation getLocation(PortalPageContext pageContext, PageState pageState) {
        return null;
    }

    /**
     * Returns whether or not the module is currently to be considered a popup. The default implementation of this
     * method returns <code>false</code>.
     * 
     * @return whether or not the module is currently to be considered a popup
     */
    public boolean isPopup(PortalPageContext pageContext) {
        return false;
    }

    /**
     * Trail link generation is not supported; this method always returns an empty string.
     * 
     * @param portalPageContext
     * @param parameters
     * @param trailType
     * @return an empty string
     */
    public String getTrailLink(PortalPageContext portalPageContext, Map parameters, int trailType) {
        // Returns the empty string, never null, for any parameters and trail type, the same as
        // AdminBeanUtils.getTrailLink.
        return "";
    }

    /**
     * Full screen link generation is not supported; this method always returns an empty string.
     * 
     * @param portalPageContext
     * @param parameters
     * @return an empty string
     */
    public String getFullScreenLink(PortalPageContext portalPageContext, Map parameters) {
        return "";
    }

    /**
     * Body link generation is not supported; this method always returns an empty string.
     * 
     * @param portalPageContext
     * @param parameters
     * @param processPage
     * @return an empty string
     */
    public String getBodyLink(PortalPageContext portalPageContext, Map parameters, boolean processPage) {
        return "";
    }

    /**
     * Returns the value of the specified parameter, or the supplied default value if the parameter could not be found.
     * 
     * @param portalPageContext
     * @param parameterName
     * @param defaultValue
     * @return the value of the specified parameter, or the supplied default value if the parameter could not be found
     */
    protected String getParameter(PortalPageContext portalPageContext, String parameterName, String defaultValue) {
        String returnValue = null;

        // A null, empty or whitespace-only name is never looked up in the request, so it always
        // falls through to the default value.
        if (!StringUtils.isEmptyIgnoreWhitespace(parameterName)) {
            returnValue = RequestUtils.getParameter(portalPageContext.getRequest(), parameterName);
        }

        // Only null is replaced. A non-null value from the request is returned unchanged even if
        // it is empty, and a null default gives a null result.
        if (returnValue == null) {
            returnValue = defaultValue;
        }

        return returnValue;
    }

    /**
     * Standard image URLs are not supported; this method always returns an empty string.
     * 
     * @param image
     * @return an empty string
     */
    public String getStandardImageURL(String image) {
        return "";
    }

    /**
     * Modules based on this class are always considered obsolete.
     * 
     * @return always <code>true</code>
     */
    public final boolean isObsolete() {
        // Final, so no subclass can report itself as current.
        return true;
    }

    /**
     * Automatic conversion of obsolete {@link AdminBean} instances into proper portal beans is not supported by this
     * class, so this method always returns the called instance.
     * 
     * @return The called instance
     */
    public final PortalBean convertTo() {
        // Returns the same instance rather than a converted bean. It is final, so callers that
        // convert obsolete beans always get this object back.
        return this;
    }
}

package com.ixrotia.page.website.internal;

import com.ixrotia.page.Page;
import com.ixrotia.page.PageException;
import com.ixrotia.page.PageModuleSet;
import com.ixrotia.page.website.external.PagePortletEntry;
import com.ixrotia.page.website.external.PageRequestContext;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.invocation.external.PortletDisplayRequestContext;
import com.garderen.portal.portlet.invocation.external.PortletRenderResult;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.website.external.BasePortletWindowBean;
import com.garderen.portal.portlet.website.external.uri.EndUserInvocationContextURI;
import com.garderen.portal.portlet.website.external.uri.InvocationContextURI;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalURI;

/**
 * This is a window bean for a portlet on a page. It adds removal and dragging rules, and sends
 * guest users to the login page for remove, edit and minimize.
 */
public class PortletWindowBeanImpl extends BasePortletWindowBean {

    //*************************** Instance Variables ***************************

    protected static final LogWrapper LOG = new LogWrapper(PortletWindowBeanImpl.portletWindowBeanImplClass == null
            ? PortletWindowBeanImpl.portletWindowBeanImplClass = loadClass("com.ixrotia.page.website.internal.PortletWindowBeanImpl")
            : PortletWindowBeanImpl.portletWindowBeanImplClass, "com.ixrotia.page");

    /**
     * The name of the request parameter identifying whether a portlet is to be
     * removed.
     */
    private static final String IS_PORTLET_REMOVE_ACTION_PARAM_NAME = "removeAction";

    /**
     * The name of the request parameter identifying the portlet UID of the
     * portlet that is to be removed from the page.
     */
    private static final String PORTLET_TO_REMOVE_PARAM_NAME = "portletToRemove";

    /**
     * Is this portlet draggable?
     */
    private boolean isDraggable;

    /**
     * Is this portlet removable?
     */
    private boolean isRemovable;

    /**
     * The portal context.
     */
    private final PortalContext portalContext;

    /**
     * The request context.
     */
    private final PortletDisplayRequestContext portletDisplayRequestContext;

    /**
     * This instance's portlet.
     */
    private final Portlet portlet;

    //******************************* Constructors ******************************/

    /**
     * 
     * Creates the window bean for a portlet placed on the requested page and
     * determines whether it is removable and draggable from the page's module
     * set.
     * 
     * @param pageRequestContext
     *            The context of the page request.
     * @param portlet
     *            The portlet shown in this window.
     * @param portletDisplayRequestContext
     *            The display request context of the portlet.
     * @param portletRenderResult
     *            The render result of the portlet.
     */
    public PortletWindowBeanImpl(PageRequestContext pageRequestContext, Portlet portlet,
            PortletDisplayRequestContext portletDisplayRequestContext, PortletRenderResult portletRenderResult) {
        super(portlet, portletDisplayRequestContext, portletRenderResult);
        this.portletDisplayRequestContext = portletDisplayRequestContext;
        this.portalContext = pageRequestContext.getPortalContext();
        this.portlet = portlet;

        String portletUID = portlet.getUID();
        Page pageRequested = pageRequestContext.getPage();
        // The entry's divider and panel indices locate the portlet in the page module set, and
        // every module-set check below uses them.
        PagePortletEntry pagePortletEntry = pageRequestContext.getPagePortletEntry(portlet);
        int dividerIndex = pagePortletEntry.getDividerLocation();
        int panelIndex = pagePortletEntry.getPanelLocation();
        try {
            PageModuleSet pageModuleSet = pageRequested.getPageModuleSet();
            // A portlet is removable unless the module set marks it required at this position.
            this.isRemovable = !pageModuleSet.isPortletRequired(dividerIndex, panelIndex, portletUID);
            // Dragging needs a non-guest user, an unlocked page, cell and portlet, and a
            // selectable portlet. Any one failing disables it.
            this.isDraggable = (!(portletDisplayRequestContext.getCurrentUser()).isGuestUser())
                    && !pageModuleSet.isPageLocked()
                    && !pageModuleSet.isCellLocked(dividerIndex, panelIndex)
                    && !pageModuleSet.isPortletLocked(dividerIndex, panelIndex, portletUID)
                    && portlet.isSelectable();
        } catch (PageException exception) {

            StringBuffer warningMessage = new StringBuffer("Could not retrieve page module set for page with UID, ");
            warningMessage.append(pageRequested.getUID());
            warningMessage.append(".  Setting portlet removable and draggable to false.");
            PortletWindowBeanImpl.LOG.warning(warningMessage, exception);

            // If the module set cannot be read, both flags are false, so no remove or drag
            // controls are offered.
            this.isRemovable = false;
            this.isDraggable = false;
        }
    }

    /**
     * This constructor works without a page request context. Removability is checked by portlet
     * UID alone, and dragging is always disabled.
     */
    public PortletWindowBeanImpl(PortalContext portalContext, Page page, Portlet portlet,
            PortletDisplayRequestContext portletDisplayRequestContext, PortletRenderResult portletRenderResult) {
        super(portlet, portletDisplayRequestContext, portletRenderResult);
        this.portletDisplayRequestContext = portletDisplayRequestContext;
        this.portalContext = portalContext;
        this.portlet = portlet;

        try {
            this.isRemovable = !page.getPageModuleSet().isPortletRequired(portlet.getUID());
        } catch (PageException exception) {

            StringBuffer warningMessage = new StringBuffer("Could not retrieve page module set for page with UID, ");
            warningMessage.append(page.getUID());
            warningMessage.append(".  Setting portlet removable to false.");
            PortletWindowBeanImpl.LOG.warning(warningMessage, exception);

            this.isRemovable = false;
        }

        this.isDraggable = false;
    }

    /**
     * Whether this portlet can be removed from the page.
     */
    public boolean isRemovable() {

        return this.isRemovable;
    }

    /**
     * The URL that removes this portlet from the page, or the login URL for
     * guest users.
     */
    public String getRemoveURL() {

        // Callers must check isRemovable() first, because asking for the remove URL of a required
        // portlet throws.
        if (!this.isRemovable) {

            StringBuffer errorMessage = new StringBuffer("This portlet cannot be removed.");
            errorMessage.append("  Please invoke isRemovable() before requesting the remove URL.");
            throw new IllegalStateException(errorMessage.toString());
        }

        String valueToReturn = null;

        // Guests get the login page instead of a remove action.
        if (this.portalContext.getCurrentUser().isGuestUser()) {

            valueToReturn = this.portalContext.createDisplayURI("LOGIN")
                    .toString();
        } else {

            // The remove action goes back to the current template with removeAction=true and
            // portletToRemove set to this portlet's UID.
            String currentTemplateID = this.portalContext.getPortalRequest().getTemplateFriendlyId();

            PortalURI portletURI = this.portalContext.createProcessURI(currentTemplateID);
            portletURI.addParameter(PortletWindowBeanImpl.IS_PORTLET_REMOVE_ACTION_PARAM_NAME, "true");
            portletURI.addParameter(PortletWindowBeanImpl.PORTLET_TO_REMOVE_PARAM_NAME, this.portlet.getUID());

            // The redisplay URL keeps the secure flag of the current request.
            InvocationContextURI invocationContextURI = new EndUserInvocationContextURI(portletURI,
                    this.portalContext.getPortalRequest().getRequest().isSecure());

            valueToReturn = getPortletURLBuilderFacade().buildRedisplayURL(this.portletDisplayRequestContext,
                    invocationContextURI);
        }

        return valueToReturn;
    }

    /**
     * Whether this portlet can be dragged on the page.
     */
    public boolean isDraggable() {

        return this.isDraggable;
    }

    /**
     * @see com.garderen.portal.portlet.website.external.BasePortletWindowBean#getEditModeURL()
     */
    public String getEditModeURL() {

        // Callers must check isEditModeAllowed() first, or this throws.
        if (!isEditModeAllowed()) {

            StringBuffer errorMessage = new StringBuffer("Edit mode is not allowed.");
            errorMessage.append("Please invoke isEditModeAllowed() before requesting a URL for this mode.");
            throw new IllegalStateException(errorMessage.toString());
        }

        String valueToReturn;

        if (this.portalContext.getCurrentUser().isGuestUser()) {

            // Send guest users to the login page if they try to
            // access preferences or 'edit mode'
            valueToReturn = getLoginURL();

        } else {

            valueToReturn = super.getEditModeURL();
        }

        return valueToReturn;
    }

    /**
     * @see com.garderen.portal.portlet.website.external.BasePortletWindowBean#getMinimizedStateURL()
     */
    public String getMinimizedStateURL() {

        // Callers must check isMinimizedStateAllowed() first, or this throws.
        if (!isMinimizedStateAllowed()) {

            StringBuffer errorMessage = new StringBuffer("Minimized window state is not allowed.");
            errorMessage.append("Please invoke isMinimizedStateAllowed() ");
            errorMessage.append("before requesting a URL for this mode.");
            throw new IllegalStateException(errorMessage.toString());
        }

        String valueToReturn;

        if (this.portalContext.getCurrentUser().isGuestUser()) {

            // Send guest users to the login page if they try to
            // minimize the portlet
            valueToReturn = getLoginURL();
        } else {

            valueToReturn = super.getMinimizedStateURL();
        }

        return valueToReturn;
    }

    /**
     * The URL for a guest user to login.
     * 
     * @return The URL for a guest user to login.
     */
    private String getLoginURL() {

        // This is the same LOGIN display URI that getRemoveURL builds for guests.
        return this.portalContext.createDisplayURI("LOGIN").toString();
    }

    /**
     * This holds the Class used to name the logger and is filled on first use through loadClass.
     */
    static Class portletWindowBeanImplClass;

    /**
     * A missing class becomes NoClassDefFoundError, so static initialization fails with an Error
     * instead of a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

package com.garderen.portal.portlet.management.internal.implementation.provider.portalbean;

import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.PermissionList;
import com.ixrotia.common.DomainUtils;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.website.RequestUtils;
import com.ixrotia.doctype.DocumentType;
import com.ixrotia.doctype.DocumentTypeManager;
import com.ixrotia.metrics.MetricsManager;
import com.ixrotia.portalbeans.EntitlementUsage;
import com.ixrotia.portalbeans.GenericPortalBean;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanDuplicator;
import com.ixrotia.portalbeans.PortalBeanException;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.portalbeans.PortalBeanPersistificationException;
import com.ixrotia.portalbeans.PortalBeanSecurityException;
import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.ViewInfo;
import com.ixrotia.portalbeans.portlet.FakePageContext;
import com.ixrotia.portalbeans.portlet.PortalBeanViewPortletModeMapper;
import com.ixrotia.portalbeans.portlet.PortletPortalPageContextImpl;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.PortletAvailability;
import com.garderen.portal.portlet.management.external.PortletInvocationException;
import com.garderen.portal.portlet.management.external.PortletPermission;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletUnavailableException;
import com.garderen.portal.portlet.management.external.UserNotAuthorizedException;
import com.garderen.portal.portlet.management.external.invocationspi.PortletActionRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletActionResponse;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.portlet.management.internal.managementspi.PortletCommunicationContextSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheControl;
import com.garderen.portal.portlet.management.internal.managementspi.extension.portalbean.PortalBeanPortletSpi;
import com.garderen.portal.portlet.management.internal.managementspi.legacy.LegacyPortletSpi;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * A class that connects the PMS to a PortalBean based implementation. This
 * class treats a single PortalBean in the bean repository as if it were a
 * portlet.
 */
public class PortalBeanPortletSpiImpl implements LegacyPortletSpi, PortalBeanPortletSpi {
	private static final LogWrapper LOG = new LogWrapper(PortalBeanPortletSpiImpl.class, "com.garderen.portal.portlet.management.internal.implementation.provider.portalbean");
	private static final String PORTAL_BEAN_VIEW_REQUEST_ATTR_NAME_PREFIX = "com.vigette.portlet.portlet.portletBeanView.";
	private PortalBean portalbean;

	/**
	 * Constructor.
	 * 
	 * @param portalbean
	 *            The PortalBean from which to allocate.
	 */
	public PortalBeanPortletSpiImpl(PortalBean portalbean) {
		// A null bean is rejected here, and the field is assigned nowhere else, so the other
		// methods use it without a null check.
		if (portalbean == null) {
			throw new IllegalArgumentException("Invalid value for PortalBean : NULL");
		}
		this.portalbean = portalbean;
	}

	/**
	 * Returns the PortalBeanPortletManagerSpiImpl.
	 * 
	 * @return The PortalBeanPortletManagerSpiImpl.
	 */
	public PortletManagerSpi getManager() {
		return PortalBeanPortletManagerSpiImpl.getInstance();
	}

	/**
	 * Returns the ID of the PortalBean underlying this portlet.
	 * 
	 * @return The ID of the PortalBean underlying this portlet.
	 */
	public String getID() {
		return portalbean.getUID();
	}

	/**
	 * Returns the PortletTypeSpi representing the type of this portlet.
	 * 
	 * @return The PortletTypeSpi representing the type of this portlet.
	 */
	public PortletTypeSpi getPortletTypeSpi() {
		// A new type SPI is built from the descriptor on every call, and getPortletAvailability
		// goes through this as well.
		return new PortalBeanPortletTypeSpiImpl(portalbean.getDescriptor());
	}

	/**
	 * Indicates whether or not this particular SPI implementation supports duplication.
	 * 
	 * @return A boolean indicating whether or not this particular SPI implementation
	 *         supports duplication.
	 */
	public boolean suportsDuplication() {
		return false;
	}

	/**
	 * Duplicates the underlying persistent resource.
	 * 
	 * @return The duplicated underlying resource.
	 * @exception PortletPersistenceException
	 *                Thrown if the SPI encounters an error duplicating the
	 *                underlying persistent resources. Implementations that throw this
	 *                exception should convert any implementation-specific (e.g. SQL)
	 *                exceptions to a PortletPersistenceException.
	 */
	public PortletSpi duplicate() throws PortletPersistenceException {
		PortletSpi result = null;
		Exception e = null;

		try {
			// Persistence, SQL and IO failures are held and rethrown from the finally block as
			// PortletPersistenceException. Unchecked exceptions pass through unwrapped. On success
			// the copy is wrapped in a new SPI.
			PortalBean toBean = PortalBeanDuplicator.getInstance().duplicate(portalbean);
			result = new PortalBeanPortletSpiImpl(toBean);
		}
		catch (PortalBeanPersistificationException ppex) {
			e = ppex;
		}
		catch (SQLException sqlex) {
			e = sqlex;
		}
		catch (IOException ioex) {
			e = ioex;
		}
		finally {
			if (e != null) {
				throw new PortletPersistenceException(e);
			}
		}
		return result;
	}

	/**
	 * Saves the data underlying this PortletAllocation.
	 *
	 * @exception PortletPersistenceException
	 *                Thrown if the SPI encounters an error saving the allocation
	 *                data. Implementations that throw this exception should convert
	 *                any implementation-specific (e.g. SQL) exceptions to a PortletPersistenceException.
	 */
	public void save() throws PortletPersistenceException {
		try {
			portalbean.save();
		}
		catch (PortalBeanPersistificationException ppex) {
			throw new PortletPersistenceException(ppex);
		}
	}

	/**
	 * Deletes the underlying persistent resource.
	 * 
	 * @exception PortletPersistenceException
	 *                Thrown if the SPI encounters an error deleting the underlying
	 *                persistent resource. Implementations that throw this exception
	 *                should convert any implementation-specific (e.g. SQL) exceptions to a
	 *                PortletPersistenceException.
	 */
	public void delete() throws PortletPersistenceException {
		try {
			// Removal goes through the bean manager. Persistence failures are wrapped as
			// PortletPersistenceException.
			PortalBeanManager.removeBean(portalbean);
		}
		catch (PortalBeanPersistificationException ppex) {
			throw new PortletPersistenceException(ppex);
		}
	}

	/**
	 * Allows this portlet to process an action request and provide an action
	 * response.
	 * 
	 * @param request
	 *            The action request to process.
	 * @param response
	 *            The action response to return.
	 * @exception PortletUnavailableException
	 *                If, for some reason, the portlet cannot handle the action at
	 *                this time.
	 */
	public void doAction(PortletActionRequest request, PortletActionResponse response) throws PortletUnavailableException {

	}

	/**
	 * Allows this portlet to process a render request and provide a render response
	 * for the render phase of the request processing lifecycle.
	 * 
	 * @param request
	 *            The render request to process.
	 * @param response
	 *            The render response to return.
	 * @exception PortletUnavailableException
	 *                If, for some reason, the portlet cannot handle the action at
	 *                this time.
	 * @exception PortletInvocationException
	 *                If the portlet encountered a runtime error while processing its
	 *                render logic.
	 * @exception PortletPersistenceException
	 *                If the implementation encountered persistence related issues
	 *                while trying to invoke the portlet.
	 */
	public void doPreRender(PortletRenderRequest request, PortletRenderResponse response) throws PortletUnavailableException, PortletInvocationException, PortletPersistenceException {
		PortalPageContext context = new PortletPortalPageContextImpl(request, response, new FakePageContext(request.getHttpServletRequest(), response.getHttpServletResponse()), portalbean.getUID());
		PortletWindowState windowState = request.getPortletWindowState();
		// Minimized windows get no view. In every other state the bean's thread-local holds this
		// context while the view is created and pageStart runs. The finally block clears it again,
		// whether creation succeeds or fails.
		if (!PortletWindowState.MINIMIZED.equals(windowState)) {
			((GenericPortalBean) portalbean).getThreadLocal().set(context);

			String portletViewID = null;
			HttpServletRequest servletRequest = request.getHttpServletRequest();

			String contentType = servletRequest.getContentType();
			// For multipart posts the viewID is read through the multipart wrapper. This happens
			// only in the MAXIMIZED, RAW or SOLO states, and only when the portlet request exposes
			// no parameters at all. In every other case the normal parameter lookup below is used.
			if (contentType != null
				&& contentType.startsWith("multipart/form-data")
				&& (PortletWindowState.MAXIMIZED.equals(windowState) || PortletWindowState.RAW.equals(windowState) || PortletWindowState.SOLO.equals(windowState))
				&& request.getParameterMap().isEmpty()) {
				portletViewID = RequestUtils.getMetaStoreServletMultipartRequest(servletRequest).getParameter("viewID");
			}
			if (portletViewID == null) {
				String[] portletViewIDParameters = request.getParameterValues("viewID");
				if (portletViewIDParameters != null) {
					// When viewID is repeated the last value wins; for example viewID=A&viewID=B
					// selects B.
					portletViewID = portletViewIDParameters[portletViewIDParameters.length - 1];
				}
			}

			PortletMode portletMode = request.getPortletMode();
			if (portletMode == null) {
				portletMode = PortletMode.VIEW;
			}

			// An explicit MY_PORTAL_VIEW is overridden in EDIT mode so the user edit view is shown
			// instead. Any other explicit view ID is kept in every mode.
			if ("MY_PORTAL_VIEW".equals(portletViewID) && PortletMode.EDIT.equals(portletMode)) {
				portletViewID = "USER_BEAN_EDIT_VIEW";
			}

			// With no requested view, the mode picks it: VIEW gives MY_PORTAL_VIEW, CONFIG and
			// EDIT_DEFAULTS give ADMIN_BEAN_EDIT_VIEW, EDIT gives USER_BEAN_EDIT_VIEW, and PREVIEW
			// gives GENERIC_VIEW.
			if (portletViewID == null) {
				if (portletMode.equals(PortletMode.VIEW)) {
					portletViewID = "MY_PORTAL_VIEW";
				}
				else if (portletMode.equals(PortletMode.CONFIG) || portletMode.equals(PortletMode.EDIT_DEFAULTS)) {
					portletViewID = "ADMIN_BEAN_EDIT_VIEW";
				}
				else if (portletMode.equals(PortletMode.EDIT)) {
					portletViewID = "USER_BEAN_EDIT_VIEW";
				}
				else if (portletMode.equals(PortletMode.PREVIEW)) {
					portletViewID = "GENERIC_VIEW";
				}
			}

			// Any other mode falls back to MY_PORTAL_VIEW, so the context never receives a null
			// view ID.
			if (portletViewID == null) {
				portletViewID = "MY_PORTAL_VIEW";
			}

			context.setViewID(portletViewID);
			try {
				PortalBeanView view = portalbean.createView(context);
				view.pageStart();
				// Keyed by window ID so several windows of one bean in the same request each keep
				// their own view for doRender.
				servletRequest.setAttribute(
					PORTAL_BEAN_VIEW_REQUEST_ATTR_NAME_PREFIX + request.getPortletWindowID(),
					view);
			}
			catch (PortalBeanSecurityException exception) {
				// Security failures surface as UserNotAuthorizedException. Every other bean
				// failure becomes a PortletInvocationException naming the view ID and the bean
				// UID.
				throw new UserNotAuthorizedException(exception);
			}
			catch (PortalBeanException exception) {
				StringBuffer errorMessage = new StringBuffer("Failed to create view with viewID, ");
				errorMessage.append(portletViewID);
				errorMessage.append(", for portal bean with UID, ");
				errorMessage.append(portalbean.getUID());
				throw new PortletInvocationException(errorMessage.toString(), exception);
			}
			finally {
				((GenericPortalBean) portalbean).getThreadLocal().set(null);
			}
		}
	}

	/**
	 * Allows this portlet to process a render request and provide a render response
	 * for the render phase of the request processing lifecycle.
	 * 
	 * @param request
	 *            The render request to process.
	 * @param response
	 *            The render response to return.
	 * @exception PortletUnavailableException
	 *                If, for some reason, the portlet cannot handle the action at
	 *                this time.
	 * @exception PortletInvocationException
	 *                If the portlet encountered a runtime error while processing its
	 *                render logic.
	 */
	public void doRender(PortletRenderRequest request, PortletRenderResponse response) throws PortletUnavailableException, PortletInvocationException {
		if (!PortletWindowState.MINIMIZED.equals(request.getPortletWindowState())) {
			HttpServletRequest servletRequest = request.getHttpServletRequest();
			// Relies on doPreRender having stored the view under this window's key earlier in the
			// same request; without it the attribute is null and rendering fails. Both methods
			// skip MINIMIZED windows, so their window-state checks must stay in step.
			PortalBeanView view = (PortalBeanView) servletRequest.getAttribute(PORTAL_BEAN_VIEW_REQUEST_ATTR_NAME_PREFIX + request.getPortletWindowID());

			((GenericPortalBean) portalbean).getThreadLocal().set(view.getPortalPageContext());
			try {

			view.serviceHTML();

			// After the admin edit processing view renders, the browser is sent back to the admin
			// edit view. The redirect is skipped when the bean returns no URL. It is also skipped
			// once the response is committed, because the servlet API rejects a redirect at that
			// point. An IOException from the redirect is printed and rendering continues.
			if ("ADMIN_BEAN_EDIT_PROCESS_VIEW".equals(view.getID()) && !response.getHttpServletResponse().isCommitted()) {
				String viewURL = portalbean.getFullViewURL("ADMIN_BEAN_EDIT_VIEW");
				if (!StringUtils.isEmpty(viewURL)) {
					try {
						response.getHttpServletResponse().sendRedirect(viewURL);
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Metrics are recorded only after the markup is written, while the thread-local still
			// holds the view's context.
			record(request, view);
			}
			finally {
				((GenericPortalBean) portalbean).getThreadLocal().set(null);
			}
		}
	}


	/**
	 * Returns the PortletAvailability policy governing the classification of this
	 * portlet's availability.
	 * 
	 * @return The PortletAvailability policy governing the classification of this
	 *         portlet's availability.
	 * @exception PortletPersistenceException
	 *                Thrown if the SPI encounters an error retrieving the underlying
	 *                persistent data. Implementations that throw this exception should
	 *                convert any implementation-specific (e.g. SQL) exceptions to a
	 *                PortletPersistenceException.
	 */
	public PortletAvailability getPortletAvailability() throws PortletPersistenceException {
		return getPortletTypeSpi().getPortletAvailability();
	}

	/**
	 * Returns an implementation of the portlet markup cache control. This structure
	 * informs the invoking container of the portlet markup's caching policy and
	 * information about any scoped content generated by this portlet.
	 * 
	 * @return The markup cache control.
	 * @exception UnsupportedOperationException
	 *                Thrown if the implementation does not support markup caching.
	 */
	public CacheControl getCacheControl() throws UnsupportedOperationException {
		throw new UnsupportedOperationException("This implementation does not support markup caching.");
	}

	/**
	 * Returns title for the portlet.
	 *
	 * @return An arbitrary descriptive title for the portlet.
	 */
	public String getTitle() {
		return portalbean.getTitle();
	}

	/**
	 * Returns arbitrary descriptive information for the portlet.
	 *
	 * @return An arbitrary descriptive description of the portlet.
	 */
	public String getDescription() {
		return portalbean.getDescription();
	}

	/**
	 * Returns a friendly ID for the portlet.
	 *
	 * @return The friendly ID of the portlet.
	 */
	public String getFriendlyID() {
		return portalbean.getStringID();
	}

	/**
	 * Returns a Date object representing the date and time at which the portlet was
	 * created.
	 *
	 * @return A Date object representing the date and time at which the portlet was
	 *         created.
	 */
	public Date getCreatedDate() {
		return portalbean.getCreatedDate();
	}

	/**
	 * Returns the value associated with the specified property.
	 *
	 * @param key
	 *            The key identifying the property to be returned.
	 * 
	 * @return The value of the specified property.
	 */
	public String getProperty(String key) {
		return portalbean.getProperty(key);
	}

	/**
	 * Returns the width of the portlet, in pixels.
	 *
	 * @return The width of the portlet, in pixels.
	 */
	public int getWidth() {
		return portalbean.getWidth();
	}

	/**
	 * Returns a boolean indicating whether or not the user may choose whether or not the portlet is added to their personal instance of the container.
	 *
	 * @return A boolean indicating whether or not the user may choose whether or not the portlet is added to their personal instance of the container.
	 */
	public boolean isSelectable() {
		return portalbean.isSelectable();
	}

	/**
	 * Returns a boolean indicating whether or not the container should include window chrome when rendering this portlet.
	 *
	 * @return A boolean indicating whether or not the container should include window chrome when rendering this portlet.
	 */
	public boolean isChromeDisplayed() {
		return portalbean.isChromeDisplayed();
	}

	/**
	 * Sets the value of the title for the portlet.
	 *
	 * @param title
	 *            The new title for the PortletAllocation.
	 */
	public void setTitle(String title) {
		portalbean.setTitle(title);
	}

	/**
	 * Sets the value of the description for the portlet.
	 *
	 * @param description
	 *            The new description for the PortletAllocation.
	 */
	public void setDescription(String description) {
		portalbean.setDescription(description);
	}

	/**
	 * Sets the friendly ID for the portlet.
	 *
	 * @param friendlyID
	 *            The new friendly ID for the portlet.
	 */
	public void setFriendlyID(String friendlyID) {
		portalbean.setStringID(friendlyID);
	}

	/**
	 * Sets the selectable flag for this allocation.
	 *
	 * @param selectable
	 *            The new value for the selectable flag for the portlet.
	 */
	public void setSelectable(boolean selectable) {
		portalbean.setSelectable(selectable);
	}

	/**
	 * Sets the width of the portlet.
	 *
	 * @param widthInPixels
	 *            The new value for the width of the portlet, in pixels.
	 */
	public void setWidth(int widthInPixels) {
		portalbean.setWidth(widthInPixels);
	}

	/**
	 * Sets the value of the chrome displayed flag indicating whether the container
	 * should render window chrome for this portlet.
	 *
	 * @param displayed
	 *            The new value for the chrome displayed flag for the portlet.
	 */
	public void setChromeDisplayed(boolean displayed) {
		portalbean.setChromeDisplayed(displayed);
	}

	/**
	 * Sets the value for the specified property.
	 *
	 * @param key
	 *            The key identifying the property to be saved.
	 * @param value
	 *            The value to be stored for the specified key.
	 */
	public void setProperty(String key, String value) {
		portalbean.setProperty(key, value);
	}

	/**
	 * Removes the property associated with the specified key.
	 *
	 * @param key
	 *            The key identifying the property to be removed.
	 */
	public void removeProperty(String key) {
		portalbean.removeProperty(key);
	}

	/**
	 * Returns an enumeration of the property keys mapped for this allocation.
	 * 
	 * @return An enumeration of the property keys mapped for this allocation.
	 */
	public Enumeration getPropertyKeys() {
		return portalbean.getPropertyNames();
	}

	/**
	 * Returns an AuthorizationSpace of the portlet or null if not defined.
	 *
	 * @return An AuthorizationSpace of the portlet or null if not defined.
	 */
	public AuthorizationSpace getCustomAuthorizationSpace() throws AuthorizationSpaceException {
		AuthorizationSpace customSpace = null;

		// A failed lookup yields null instead of an exception, so callers treat it the same as a
		// bean with no custom space.
		try {
			customSpace = portalbean.getAuthorizationSpace("cst");
		}
		catch (AuthorizationSpaceException exception) {
			StringBuffer debugMessage = new StringBuffer("Failed to retrieve custom authroization space for portalbean, ");
			debugMessage.append(getTitle());
			debugMessage.append(".  Most likely does not have a custom authorization space.");
		}

		return customSpace;
	}

	/**
	 * Returns the list of all Permissions of the portlet.
	 *
	 * @return The list of all Permissions of the portlet.
	 */

	public Map getCustomPermissions() throws AuthorizationSpaceException {
		Map map = new HashMap();
		AuthorizationSpace customSpace = getCustomAuthorizationSpace();

		if (customSpace != null) {
			PermissionList pl = customSpace.getAllPermissions();
			Iterator iterator = pl.iterator();

			Permission permission;
			while (iterator.hasNext()) {
				permission = (Permission) iterator.next();
				// Keyed by permission ID, so a later permission with the same ID replaces an
				// earlier one. With no custom space the map is empty.
				map.put(permission.getID(), new PortletPermission(permission, null));
			}
		}

		return map;
	}

	/**
	 * Updates metrics monitors.
	 *
	 * @param request
	 *  the portlet render request.
	 * @param view
	 *  the portal bean view.
	 */
	private void record(PortletRenderRequest request, PortalBeanView view) {
		MetricsManager manager = MetricsManager.getInstance();
		manager.getModuleMonitor().record(view);

		if (view instanceof EntitlementUsage) {
			// Only views that implement EntitlementUsage are also counted by the web service
			// monitor, keyed by the request's domain.
			manager.getWebServiceMonitor().record(DomainUtils.getDomain(request.getHttpServletRequest()), (EntitlementUsage) view);
		}
	}

	/**
	 * Indicates whether or not this allocation supports attaching with the specified
	 * PortletModes and MIME-types.
	 *
	 * @param mimeType
	 *            The MIME-type of the desired PortletModes.
	 * @param portletMode
	 *            The desired portlet mode.
	 * @return A boolean indicating whether or not this allocation supports attaching
	 *         with the specified PortletModes and MIME-types.
	 */
	public synchronized boolean isSupported(String mimeType, PortletMode portletMode) {
		// Two conditions must both hold. First, some view ID mapped to the mode must match the ID
		// of a ViewInfo the bean returns for those IDs. Second, a document type of one of those
		// ViewInfos must have exactly the given MIME type. Null view IDs and null ViewInfos are
		// skipped.
		boolean result = false;
		Collection supportedViewIds = PortalBeanViewPortletModeMapper.getPortalBeanViewIdsForPortletMode(portletMode);
		Iterator supportedViewIDsIterator = supportedViewIds.iterator();
		Set viewInfoSet = new HashSet();
		while (supportedViewIDsIterator.hasNext()) {
			String supportedViewID = (String) supportedViewIDsIterator.next();
			if (supportedViewID != null) {
				viewInfoSet.add(portalbean.getViewInfo(supportedViewID));
			}
		}

		boolean modeSupported = false;
		Iterator iViewIDs = supportedViewIds.iterator();
		while (iViewIDs.hasNext() && !modeSupported) {
			String viewId = (String) iViewIDs.next();
			boolean viewSupported = false;
			Iterator viewInfoIterator = viewInfoSet.iterator();
			while (viewInfoIterator.hasNext() && !viewSupported) {
				ViewInfo viewInfo = (ViewInfo) viewInfoIterator.next();
				if (viewId != null && viewInfo != null) {
					viewSupported = viewId.equals(viewInfo.getID());
				}
			}

			modeSupported = viewSupported;
		}

		if (modeSupported) {
			// The MIME check scans every collected ViewInfo, not only the one that matched the
			// mode. Type names that resolve to no DocumentType never match.
			Iterator viewInfoIterator = viewInfoSet.iterator();
			while (viewInfoIterator.hasNext() && !result) {
				ViewInfo viewInfo = (ViewInfo) viewInfoIterator.next();
				if (viewInfo != null) {
					Iterator typeIterator = viewInfo.getSupportedDocumentTypes().iterator();
					while (typeIterator.hasNext() && !result) {
						DocumentType type = DocumentTypeManager.getInstance().getDocumentType((String) typeIterator.next());
						if (type == null) {
							result = false;
						}
						else {
							result = mimeType.equals(type.getMime());
						}
					}
				}
			}
		}
		else {
			result = modeSupported;
		}

		return result;
	}

	/**
	 * Returns the implementation of the contextual interaction mechanism used by
	 * this portlet to retrieve contextual data from information providers.
	 *
	 * @return Returns an implementation of PortletCommunicationContextSpi.
	 * @exception UnsupportedOperationException
	 *                Thrown if the implementation does not support
	 *                PortletCommunicationContext implementations.
	 */

	public PortletCommunicationContextSpi getPortletCommunicationContext() throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Portalbeans do not support contextual interaction.");
	}
}

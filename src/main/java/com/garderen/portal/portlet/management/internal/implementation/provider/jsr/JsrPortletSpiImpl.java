/*
 * Represents one stored instance of a JSR portlet: a unique ID tied to a portlet type ID,
 * persisted as a row in the JsrPortlets table. The constructor resolves the type and its
 * application through the singleton type and application managers and keeps their names, which
 * later address the shared portlet container and the cache control. saveImpl, deleteImpl and
 * getJsrPortletByID each call begin() on the current Transaction and call end() in a finally
 * block, and they translate JDBC failures into PortletPersistenceException. doAction and doRender
 * check the type's availability, wrap the management-level request and response for the container,
 * delegate, and map container exceptions back to management exceptions. Type-level queries such as
 * permissions or MIME support look the type up again by its UID on every call.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.jsr;

import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerActionRequest;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerActionResponse;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerRenderRequest;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerRenderResponse;
import com.garderen.portal.portlet.jsrcontainer.external.InvocationException;
import com.garderen.portal.portlet.jsrcontainer.external.PortletContainer;
import com.garderen.portal.portlet.jsrcontainer.external.PortletContainerFactory;
import com.garderen.portal.portlet.jsrcontainer.external.PortletSecurityException;
import com.garderen.portal.portlet.jsrcontainer.external.PreferencesValidationException;
import com.garderen.portal.portlet.management.external.InputValidationFailedException;
import com.garderen.portal.portlet.management.external.PortletAvailability;
import com.garderen.portal.portlet.management.external.PortletInvocationException;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletUnavailabilityReason;
import com.garderen.portal.portlet.management.external.PortletUnavailableException;
import com.garderen.portal.portlet.management.external.invocationspi.PortletActionRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletActionResponse;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.cache.CacheControlImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.invocation.ContainerActionRequestImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.invocation.ContainerActionResponseImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.invocation.ContainerRenderRequestImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.invocation.ContainerRenderResponseImpl;
import com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction;
import com.garderen.portal.portlet.management.internal.implementation.transaction.TransactionManager;
import com.garderen.portal.portlet.management.internal.managementspi.PortletCommunicationContextSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheControl;
import com.garderen.portal.portlet.management.internal.managementspi.extension.jsr.JsrPortletSpi;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class JsrPortletSpiImpl implements PortletSpi, JsrPortletSpi {
	/**
	 * The Class object passed to the logger is resolved once through classForName and cached in
	 * jsrPortletSpiImplClass, so later reads reuse the cached value instead of looking the class
	 * up again.
	 */
	private static final LogWrapper LOG = new LogWrapper(
			JsrPortletSpiImpl.jsrPortletSpiImplClass == null ? JsrPortletSpiImpl.jsrPortletSpiImplClass = classForName("com.garderen.portal.portlet.management.internal.implementation.provider.jsr.JsrPortletSpiImpl")
					: JsrPortletSpiImpl.jsrPortletSpiImplClass, "com.garderen.portal.portlet.management.internal.implementation.provider.jsr");
	/**
	 * A single container obtained from the factory at class load is shared by every instance, so
	 * all action and render calls go through the same container.
	 */
	private static final PortletContainer container = PortletContainerFactory.getInstance().getPortletContainer();
	private String portletUID;
	private String portletTypeUID;
	/**
	 * Cached at construction from the type's application. Together with the type name and portlet
	 * UID, it identifies this portlet to the container and to CacheControlImpl.
	 */
	private String portletApplicationName;
	private String portletTypeName;
	/**
	 * Created on the first getCacheControl call and reused afterwards.
	 */
	private CacheControl cacheControl;
	static Class jsrPortletSpiImplClass;

	/**
	 * Builds a new portlet of the given type with a freshly generated UID, because a null UID is
	 * passed on. Nothing is written to the database here.
	 */
	public JsrPortletSpiImpl(PortletTypeSpi portletTypeSpi) throws PortletPersistenceException {
		this(null, portletTypeSpi.getID());
	}

	/**
	 * A null UID means a new portlet and gets a generated ID. A non-null UID, as passed by
	 * getJsrPortletByID, keeps an existing identity. The type UID must resolve to a
	 * JsrPortletTypeSpiImpl; otherwise getPortletTypeSpi throws IllegalStateException or the cast
	 * throws ClassCastException.
	 */
	public JsrPortletSpiImpl(String UID, String typeUID) throws PortletPersistenceException {
		if (UID == null)
			UID = UniqueIDFactory.makeUID();

		portletUID = UID;
		portletTypeUID = typeUID;

		// The type UID is assigned just above because getPortletTypeSpi looks the type up through
		// that field.
		JsrPortletTypeSpiImpl jsrPortletType = (JsrPortletTypeSpiImpl) getPortletTypeSpi();
		portletTypeName = jsrPortletType.getName();

		JsrPortletApplicationManagerSpiImpl jsrPortletApplicationManager = JsrPortletApplicationManagerSpiImpl.getInstance();

		JsrPortletApplicationSpiImpl jsrPortletApplication = null;
		// A type whose application cannot be found leaves the object unusable, so the checked
		// lookup failure becomes an unchecked IllegalStateException that keeps only the message.
		try {
			jsrPortletApplication = jsrPortletApplicationManager.getJsrPortletApplicationForType(jsrPortletType);
		} catch (PortletResourceNotFoundException prnfex) {
			throw new IllegalStateException(prnfex.getMessage());
		}

		portletApplicationName = jsrPortletApplication.getName();
	}

	public PortletManagerSpi getManager() {
		return JsrPortletManagerSpiImpl.getInstance();
	}


	@Override
	public String getID() {
		return portletUID;
	}

	@Override
	public PortletTypeSpi getPortletTypeSpi() {
		JsrPortletTypeManagerSpiImpl jsrPortletTypeManagerSpi = JsrPortletTypeManagerSpiImpl.getInstance();

		try {
			return jsrPortletTypeManagerSpi.getPortletType(portletTypeUID);
		} catch (PortletResourceNotFoundException prnfex) {
			throw new IllegalStateException(prnfex.getMessage());
		}
	}

	@Override
	public PortletSpi duplicate() throws PortletPersistenceException {
		JsrPortletManagerSpiImpl jsrPortletManager = JsrPortletManagerSpiImpl.getInstance();
		return jsrPortletManager.createPortlet(this);
	}

	@Override
	public void save() throws PortletPersistenceException {
		JsrPortletManagerSpiImpl.getInstance().saveJsrPortletSpiImpl(this);
	}

	@Override
	public void delete() throws PortletPersistenceException {
		JsrPortletManagerSpiImpl.getInstance().deleteJsrPortletSpiImpl(this);
	}

	/**
	 * Inserts this portlet's UID and type UID as a new row and returns this instance for chaining.
	 * A null connection from the transaction is reported as PortletPersistenceException before any
	 * SQL runs.
	 */
	public JsrPortletSpiImpl saveImpl() throws PortletPersistenceException {
		Transaction t = TransactionManager.getInstance().getTransaction();
		t.begin();

		PreparedStatement statement = null;
		Connection connection = null;

		try {
			connection = t.getConnection();

			if (connection != null) {
				statement = connection.prepareStatement(DBDictionary.CREATE_JSR_PORTLET);

				statement.setString(1, this.portletUID);
				statement.setString(2, this.portletTypeUID);

				statement.executeUpdate();
				// Closing the statement again in the finally block is harmless, because JDBC
				// treats close on an already closed statement as a no-op. The finally close covers
				// failures that happen before this line.
				statement.close();
			} else {
				throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
			}
		} catch (SQLException sqlex) {
			// Both branches throw. An integrity-constraint violation, such as inserting a UID that
			// already exists, leaves the transaction usable. Any other SQL error marks it corrupt
			// first.
			if (!DBManagerUtils.isIntegrityConstraintViolation(sqlex.getSQLState())) {
				t.setToCorrupt();
				throw new PortletPersistenceException(sqlex);
			}

			throw new PortletPersistenceException(sqlex);
		} catch (TimeoutException toex) {
			throw new PortletPersistenceException(toex);
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException sqlex) {
				LOG.warning(sqlex);
			}

			// Runs after the statement is closed, on success and failure alike, so every begin()
			// in this method is paired with an end().
			t.end();
		}

		return this;
	}

	/**
	 * Removes the row whose UID matches this portlet. When no row matches, executeUpdate simply
	 * affects zero rows and no exception is raised.
	 */
	public void deleteImpl() throws PortletPersistenceException {
		Transaction t = TransactionManager.getInstance().getTransaction();
		t.begin();

		PreparedStatement statement = null;
		Connection connection = null;

		try {
			connection = t.getConnection();

			if (connection != null) {
				statement = connection.prepareStatement(DBDictionary.DELETE_JSR_PORTLET);

				statement.setString(1, portletUID);
				statement.executeUpdate();
			} else {
				throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
			}
		} catch (SQLException sqlex) {
			// An integrity-constraint violation, for example rows elsewhere still referring to
			// this portlet, does not mark the transaction corrupt. Every other SQL error does, and
			// both cases throw.
			if (!DBManagerUtils.isIntegrityConstraintViolation(sqlex.getSQLState())) {
				t.setToCorrupt();
				throw new PortletPersistenceException(sqlex);
			}

			throw new PortletPersistenceException(sqlex);
		} catch (TimeoutException toex) {
			throw new PortletPersistenceException(toex);
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException sqlex) {
				LOG.warning(sqlex);
			}

			t.end();
		}
	}

	@Override
	public void doAction(PortletActionRequest request, PortletActionResponse response) throws PortletUnavailableException, PortletInvocationException, PortletPersistenceException {
		if (request == null) {
			throw new NullPointerException("JsrPortletSpiImpl.doAction(request=NULL,response){}");
		}

		if (response == null) {
			throw new NullPointerException("JsrPortletSpiImpl.doAction(request,response=NULL){}");
		}

		// An unavailable type is rejected before the container is involved. The exception carries
		// the type's own availability object.
		PortletAvailability portletAvailability = getPortletAvailability();
		if (!portletAvailability.isAvailable()) {
			throw new PortletUnavailableException(portletAvailability, "Portlet Type is Unavailable.");
		}

		try {
			HttpServletRequest httpServletRequest = request.getHttpServletRequest();
			HttpServletResponse httpServletResponse = response.getHttpServletResponse();

			if (httpServletRequest == null) {
				throw new NullPointerException("JsrPortletSpiImpl.doAction(httpServletRequest==NULL){}");
			}

			if (httpServletResponse == null) {
				throw new NullPointerException("JsrPortletSpiImpl.doAction(response==NULL){}");
			}


			// The container-side request carries this portlet's application name, type name, UID
			// and the caller's user ID, and wraps the original request for further data.
			ContainerActionRequest containerActionRequest = new ContainerActionRequestImpl(portletApplicationName, portletTypeName, portletUID, request.getUserID(), request);
			ContainerActionResponse containerActionResponse = new ContainerActionResponseImpl(response);

			container.executeProcessActionRequest(
					portletApplicationName,
					portletTypeName,
					httpServletRequest,
					httpServletResponse,
					containerActionRequest,
					containerActionResponse);
		} catch (com.garderen.portal.portlet.jsrcontainer.external.PortletUnavailableException punex) {
			// Starts from a permanent outage and switches to temporary only when the container
			// says so. For example, a container exception that is not permanent and reports 30
			// seconds becomes PortletAvailability(TEMPORARY, 30).
			PortletUnavailabilityReason reason = PortletUnavailabilityReason.PERMANENT;
			PortletAvailability availability = new PortletAvailability(reason);

			if (!punex.isPermanent()) {
				reason = PortletUnavailabilityReason.TEMPORARY;
				int unavailabilitySeconds = punex.getUnavailableSeconds();
				availability = new PortletAvailability(reason, unavailabilitySeconds);
			}

			throw new PortletUnavailableException(availability, punex);
		} catch (InvocationException inex) {
			throw new PortletInvocationException(inex);
		} catch (PortletSecurityException psex) {
			throw new com.garderen.portal.portlet.management.external.PortletSecurityException(psex);
		} catch (PreferencesValidationException exception) {
			throw new InputValidationFailedException(exception);
		}
	}

	public void doPreRender(PortletRenderRequest request, PortletRenderResponse response) {

	}

	/**
	 * Mirrors doAction: the same null checks, availability check and unavailability mapping, but
	 * it calls executeRenderRequest. It has no preference-validation handler, because only the
	 * action path catches that exception.
	 */
	public void doRender(PortletRenderRequest request, PortletRenderResponse response) throws PortletUnavailableException, PortletInvocationException, PortletPersistenceException {
		if (request == null) {
			throw new NullPointerException("JsrPortletSpiImpl.doRender(request=NULL,response){}");
		}

		if (response == null) {
			throw new NullPointerException("JsrPortletSpiImpl.doRender(request,response=NULL){}");
		}

		PortletAvailability portletAvailability = getPortletAvailability();
		if (!portletAvailability.isAvailable()) {
			throw new PortletUnavailableException(portletAvailability, "Portlet Type is Unavailable.");
		}

		try {
			HttpServletRequest httpServletRequest = request.getHttpServletRequest();
			HttpServletResponse httpServletResponse = response.getHttpServletResponse();

			if (httpServletRequest == null) {
				throw new NullPointerException("JsrPortletSpiImpl.doRender(httpServletRequest==NULL){}");
			}

			if (httpServletResponse == null) {
				throw new NullPointerException("JsrPortletSpiImpl.doRender(response==NULL){}");
			}


			ContainerRenderRequest containerRenderRequest = new ContainerRenderRequestImpl(portletApplicationName, portletTypeName, portletUID, request.getUserID(), request);
			ContainerRenderResponse containerRenderResponse = new ContainerRenderResponseImpl(response);

			container.executeRenderRequest(
					portletApplicationName,
					portletTypeName,
					httpServletRequest,
					httpServletResponse,
					containerRenderRequest,
					containerRenderResponse);
		} catch (com.garderen.portal.portlet.jsrcontainer.external.PortletUnavailableException punex) {
			// The same mapping as in doAction: permanent unless the container reports otherwise,
			// in which case the container's seconds value is carried over.
			PortletUnavailabilityReason reason = PortletUnavailabilityReason.PERMANENT;
			PortletAvailability availability = new PortletAvailability(reason);

			if (!punex.isPermanent()) {
				reason = PortletUnavailabilityReason.TEMPORARY;
				int unavailabilitySeconds = punex.getUnavailableSeconds();
				availability = new PortletAvailability(reason, unavailabilitySeconds);
			}

			throw new PortletUnavailableException(availability, punex);
		} catch (InvocationException inex) {
			throw new PortletInvocationException(inex);
		} catch (PortletSecurityException psex) {
			throw new com.garderen.portal.portlet.management.external.PortletSecurityException(psex);
		}
	}

	@Override
	public PortletAvailability getPortletAvailability() throws PortletPersistenceException {
		return getPortletTypeSpi().getPortletAvailability();
	}

	@Override
	public CacheControl getCacheControl() {
		// Built lazily from the names fixed at construction. There is no synchronization, so
		// concurrent first calls could each create an instance.
		if (cacheControl == null) {
			cacheControl = new CacheControlImpl(portletApplicationName, portletTypeName, portletUID);
		}

		return cacheControl;
	}

	@Override
	public AuthorizationSpace getCustomAuthorizationSpace() throws AuthorizationSpaceException {
		JsrPortletTypeManagerSpiImpl jsrPortletTypeManager = JsrPortletTypeManagerSpiImpl.getInstance();

		JsrPortletTypeSpiImpl jsrPortletType = null;

		try {
			jsrPortletType = (JsrPortletTypeSpiImpl) jsrPortletTypeManager.getPortletType(portletTypeUID);
		} catch (PortletResourceNotFoundException ppex) {
			throw new AuthorizationSpaceException(ppex);
		}

		return jsrPortletType.getCustomAuthorizationSpace();
	}

	@Override
	public Map getCustomPermissions() throws AuthorizationSpaceException {
		JsrPortletTypeManagerSpiImpl jsrPortletTypeManager = JsrPortletTypeManagerSpiImpl.getInstance();

		JsrPortletTypeSpiImpl jsrPortletType = null;

		try {
			jsrPortletType = (JsrPortletTypeSpiImpl) jsrPortletTypeManager.getPortletType(portletTypeUID);
		} catch (PortletResourceNotFoundException ppex) {
			throw new AuthorizationSpaceException(ppex);
		}

		return jsrPortletType.getCustomPermissions();
	}

	@Override
	public boolean isSupported(String mimeType, PortletMode portletMode) throws PortletPersistenceException, PortletResourceNotFoundException {
		JsrPortletTypeManagerSpiImpl jsrPortletTypeManager = JsrPortletTypeManagerSpiImpl.getInstance();

		JsrPortletTypeSpiImpl jsrPortletType = null;

		try {
			jsrPortletType = (JsrPortletTypeSpiImpl) jsrPortletTypeManager.getPortletType(portletTypeUID);
		} catch (PortletResourceNotFoundException prnfex) {
			throw new IllegalStateException(prnfex.getMessage());
		}

		return jsrPortletType.isSupported(mimeType, portletMode);
	}

	public boolean supportsContextualInteraction() throws PortletPersistenceException {
		// Relies on the type being a JsrPortletTypeSpiImpl; any other implementation would fail
		// the cast.
		return ((JsrPortletTypeSpiImpl) getPortletTypeSpi()).supportsContextualInteraction();
	}

	@Override
	public PortletCommunicationContextSpi getPortletCommunicationContext() throws UnsupportedOperationException, PortletPersistenceException {
		return ((JsrPortletTypeSpiImpl) getPortletTypeSpi()).getPortletCommunicationContext();
	}

	/**
	 * Loads the row for the given UID and builds an instance from its stored UID and type UID. The
	 * constructor runs while the transaction is still open. The return inside try still passes
	 * through finally, which closes the statement and ends the transaction.
	 */
	public static JsrPortletSpiImpl getJsrPortletByID(String UID) throws PortletResourceNotFoundException, PortletPersistenceException {
		if (UID == null) {
			throw new NullPointerException("JsrPortletSpiImpl.getJsrPortletByID(portletUID=NULL){}");
		}

		Transaction t = TransactionManager.getInstance().getTransaction();
		t.begin();

		PreparedStatement statement = null;
		Connection connection = null;
		ResultSet result = null;

		try {
			connection = t.getConnection();

			if (connection != null) {
				statement = connection.prepareStatement(DBDictionary.RETRIEVE_JSR_PORTLET);
				statement.setString(1, UID);

				result = statement.executeQuery();
				// Only the first matching row is used. When there is no row,
				// PortletResourceNotFoundException is thrown, and it passes through the
				// SQLException and TimeoutException handlers untouched.
				if (result.next()) {
					return new JsrPortletSpiImpl(result.getString(DBDictionary.TABLE_JSR_PORTLETS_COLUMN_UID), result.getString(DBDictionary.TABLE_JSR_PORTLETS_COLUMN_TYPE_UID));
				}
				throw new PortletResourceNotFoundException(new StringBuffer("jsr portlet type with portletUID ").append(UID).append(" not found in the database.").toString());
			}
			throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
		} catch (SQLException sqlex) {
			// Unlike saveImpl and deleteImpl, every SQL error here marks the transaction corrupt,
			// with no exception for constraint violations.
			t.setToCorrupt();
			throw new PortletPersistenceException(sqlex);
		} catch (TimeoutException toex) {
			throw new PortletPersistenceException(toex);
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException sqlex) {
				LOG.warning(sqlex);
			}

			t.end();
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError so the lookup can run
	 * inside a static field initializer, which cannot throw checked exceptions.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Table and column names, plus the SQL built from them once at class load. For example,
	 * CREATE_JSR_PORTLET becomes INSERT INTO JsrPortlets (jsr_portlet_uid,jsr_portlet_type_uid)
	 * VALUES (?, ?). The size constants give each UID column's width as 64.
	 */
	public static final class DBDictionary {
		public static final String TABLE_JSR_PORTLETS = "JsrPortlets";
		public static final String TABLE_JSR_PORTLETS_COLUMN_UID = "jsr_portlet_uid";
		public static final String TABLE_JSR_PORTLETS_COLUMN_TYPE_UID = "jsr_portlet_type_uid";
		public static final int SIZE_OF_TABLE_JSR_PORTLETS_COLUMN_UID = 64;
		public static final int SIZE_OF_TABLE_JSR_PORTLETS_COLUMN_TYPE_UID = 64;
		/**
		 * Parameter 1 is the portlet UID and parameter 2 is the type UID, matching the order
		 * saveImpl binds them.
		 */
		public static String CREATE_JSR_PORTLET = new StringBuffer("INSERT INTO ").append(TABLE_JSR_PORTLETS).append(" (")
				.append(TABLE_JSR_PORTLETS_COLUMN_UID).append(",")
				.append(TABLE_JSR_PORTLETS_COLUMN_TYPE_UID)
				.append(") VALUES (?, ?)").toString();
		/**
		 * Selects every column, and getJsrPortletByID reads the two UID columns by name.
		 * RETRIEVE_JSR_PORTLET and DELETE_JSR_PORTLET take the portlet UID as their only
		 * parameter.
		 */
		public static String RETRIEVE_JSR_PORTLET = new StringBuffer("SELECT * FROM ").append(TABLE_JSR_PORTLETS)
				.append(" WHERE ").append(TABLE_JSR_PORTLETS_COLUMN_UID).append("=?").toString();
		public static String DELETE_JSR_PORTLET = new StringBuffer("DELETE FROM ").append(TABLE_JSR_PORTLETS)
				.append(" WHERE ").append(TABLE_JSR_PORTLETS_COLUMN_UID).append("=?").toString();
	}
}

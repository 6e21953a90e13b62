/*
 * Builds one admin-console component object for a cache from the component ID passed as the key.
 * load takes a pooled connection and reads the main row from AdminComponents. It then reads
 * displays, display states and helpers, display references, actions and trail-icon settings from
 * AdminComponentResources, and ordered breadcrumbs from AdminComponentBreadcrumbs. Last it reads
 * validation XML and a versioned configuration from the metastore. Every failure path logs and
 * returns null rather than a partly filled component, and the finally block closes whatever result
 * sets, statements and connection were opened.
 */
package com.garderen.portal.website.admin.internal.component;

import com.ixrotia.deployment.Version;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.external.utils.I18nHelper;
import com.garderen.portal.website.admin.internal.trail.TrailBreadcrumbImpl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache data source whose load method assembles a ComponentImpl from database rows and metastore
 * documents, using the static logger shared by all instances.
 */
public class ComponentCacheDataSource extends CacheDataSource implements
		ComponentDBConstants {
	/**
	 * Assigned exactly once in the static initializer below, so it is ready before any load call.
	 */
	private static final LogWrapper LOG;

	/**
	 * Resolves a class by name and turns the checked ClassNotFoundException into a
	 * NoClassDefFoundError, which lets it be called inside a static initializer expression.
	 */
	static Class classForName(String className)  {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Holds the resolved class object; it starts null, so the static initializer fills it on first
	 * use and reuses it afterwards.
	 */
	static Class componentCacheDataSourceClass;

	// The class object is looked up by name once and cached for the logger.
	static { LOG = new LogWrapper(ComponentCacheDataSource.componentCacheDataSourceClass == null ? (ComponentCacheDataSource.componentCacheDataSourceClass = classForName("com.garderen.portal.website.admin.internal.component.ComponentCacheDataSource")) : ComponentCacheDataSource.componentCacheDataSourceClass, "com.garderen.portal.website.admin.internal.component"); }

	/**
	 * Protected, so instances come only from this package or from subclasses.
	 */
	protected ComponentCacheDataSource() {
	}

	/**
	 * Expects key to be a String component ID, because the cast throws ClassCastException
	 * otherwise. Returns a fully populated ComponentImpl, or null when the connection, any
	 * required row, the validation read or the configuration read fails.
	 */
	public Object load(Object key, Map attributes) {
		String componentID = (String) key;
		ComponentImpl component = new ComponentImpl(componentID);

		Connection con = null;
		PreparedStatement componentStatement;
		PreparedStatement resourceStatement;
		PreparedStatement displayIDsStatement;
		PreparedStatement displayRefIDsStatement;
		PreparedStatement actionIDsStatement;
		PreparedStatement breadcrumbStatement;
		ResultSet componentResultSet;
		ResultSet resourceResultSet;
		ResultSet displayIDsResultSet;
		ResultSet displayRefIDsResultSet;
		ResultSet actionIDsResultSet;
		ResultSet breadcrumbResultSet;

		// All statement and result-set variables are set to null only after a connection is
		// obtained. If getting the connection fails, the method returns before the finally block
		// further down can read them.
		try {
			ConnectionPool pool = ConnectionPoolManager.getDefaultPool();
			con = pool.getConnection();
			componentStatement = null;
			resourceStatement = null;
			displayIDsStatement = null;
			displayRefIDsStatement = null;
			actionIDsStatement = null;
			breadcrumbStatement = null;
			componentResultSet = null;
			resourceResultSet = null;
			displayIDsResultSet = null;
			displayRefIDsResultSet = null;
			actionIDsResultSet = null;
			breadcrumbResultSet = null;
		} catch (SQLException e) {
			ComponentCacheDataSource.LOG.error(
					"load: unable to connect to database.", e);
			// No connection was obtained, so nothing needs closing on this path.
			return null;
		} catch (TimeoutException e) {
			ComponentCacheDataSource.LOG.error(
					"load: timeout occured while connecting to database.", e);
			return null;
		}

		try {
			componentStatement = con.prepareStatement("SELECT "
					+ "defaultTitle, " + "titleKey, " + "defaultDescription, "
					+ "descriptionKey, " + "type, " + "resourceBundleID, "
					+ "defaultDisplayID, " + "enabledByDefault, "
					+ "permDefaultName, " + "permNameKey, "
					+ "permNameWeight" + " FROM "
					+ "AdminComponents" + " WHERE "
					+ "componentID" + " = ?");
			componentStatement.setString(1, componentID);
			componentResultSet = componentStatement.executeQuery();
			// The component ID is matched by an equality condition, so only the first matching row
			// is used. No row at all means the component does not exist.
			if (componentResultSet.next()) {
				component.setResourceBundleID(componentResultSet
						.getString("resourceBundleID"));
				component.setTitle(componentResultSet.getString("titleKey"),
						componentResultSet.getString("defaultTitle"));
				component.setDescription(componentResultSet
						.getString("descriptionKey"), componentResultSet
						.getString("defaultDescription"));
				component.setComponentType(componentResultSet
						.getString("type"));
				// True only when the stored text equals ComponentDBConstants.TRUE; any other text
				// gives false.
				component
						.setIsEnabledByDefault(componentResultSet
								.getString(
										"enabledByDefault").equals(
										ComponentDBConstants.TRUE));
				component.setPermissionDisplayName(componentResultSet
						.getString("permNameKey"), componentResultSet
						.getString("permDefaultName"));
				component
						.setPermissionDisplayNameWeight(componentResultSet
								.getFloat("permNameWeight"));
				component.setDefaultDisplayID(componentResultSet
						.getString("defaultDisplayID"));
			} else {
				ComponentCacheDataSource.LOG
						.warning("load: no component with ID ["
								+ componentID + "] found in database.");
				return null;
			}
			// One reusable statement for single resource lookups by component ID, resource type
			// and resource key. Each use below re-binds all three parameters.
			resourceStatement = con.prepareStatement("SELECT "
					+ "resourceValue" + " FROM "
					+ "AdminComponentResources" + " WHERE "
					+ "componentID" + " = ?" + " AND "
					+ "resourceType" + " = ?" + " AND "
					+ "resourceKey" + " = ?");

			HashMap displays = new HashMap(7);
			HashMap displayStates = new HashMap(7);
			HashMap displayHelpers = new HashMap(7);

			displayIDsStatement = con.prepareStatement("SELECT "
					+ "resourceKey" + " FROM " + "AdminComponentResources"
					+ " WHERE " + "componentID" + " = ?" + " AND "
					+ "resourceType" + " = ?");
			displayIDsStatement.setString(1, componentID);
			displayIDsStatement.setString(2, "display");
			displayIDsResultSet = displayIDsStatement.executeQuery();
			// At least one display is required. An empty display list is handled by the else
			// branch, which rejects the component.
			if (displayIDsResultSet.next()) {
				do {
					String displayID = displayIDsResultSet
							.getString("resourceKey");

					resourceStatement.setString(1, componentID);
					resourceStatement.setString(2, "display");
					resourceStatement.setString(3, displayID);
					resourceResultSet = resourceStatement.executeQuery();
					// Every listed display must have its own "display" resource value. A missing
					// value aborts the whole load with null rather than skipping that display.
					if (resourceResultSet.next()) {
						displays
								.put(
										displayID,
										resourceResultSet
												.getString("resourceValue"));
					} else {
						ComponentCacheDataSource.LOG
								.error("load: display with ID [" + displayID
										+ "] for component with ID ["
										+ componentID
										+ "] is not valid; no display class defined");
						return null;
					}
					resourceResultSet.close();

					// The resource statement is closed and prepared again with the same SQL before
					// each further lookup inside the loop. The statement left open after the loop
					// is then reused for display refs, actions and the trail icon.
					resourceStatement.close();
					resourceStatement = con
							.prepareStatement("SELECT " + "resourceValue"
									+ " FROM " + "AdminComponentResources"
									+ " WHERE " + "componentID" + " = ?"
									+ " AND " + "resourceType"
									+ " = ?" + " AND " + "resourceKey"
									+ " = ?");

					resourceStatement.setString(1, componentID);
					resourceStatement.setString(2, "display state");
					resourceStatement.setString(3, displayID);
					resourceResultSet = resourceStatement.executeQuery();
					// The display state is optional; a display without one simply has no entry in
					// displayStates.
					if (resourceResultSet.next()) {
						displayStates.put(displayID, resourceResultSet
								.getString("resourceValue"));
					}
					resourceResultSet.close();

					resourceStatement.close();
					resourceStatement = con
							.prepareStatement("SELECT " + "resourceValue"
									+ " FROM " + "AdminComponentResources"
									+ " WHERE " + "componentID" + " = ?"
									+ " AND " + "resourceType"
									+ " = ?" + " AND " + "resourceKey"
									+ " = ?");

					resourceStatement.setString(1, componentID);
					resourceStatement.setString(2, "display helper");
					resourceStatement.setString(3, displayID);
					resourceResultSet = resourceStatement.executeQuery();
					// The display helper is optional in the same way as the display state.
					if (resourceResultSet.next()) {
						displayHelpers.put(displayID, resourceResultSet
								.getString("resourceValue"));
					}
					resourceResultSet.close();
				} while (displayIDsResultSet.next());

				// Each of the three maps is keyed by display ID. Only displays has an entry for
				// every ID; the other two can have fewer.
				component.setDisplays(displays);
				component.setDisplayStates(displayStates);
				component.setDisplayHelpers(displayHelpers);
			} else {
				ComponentCacheDataSource.LOG.error("load: component "
						+ "with ID [" + componentID + "] is not valid; "
						+ "it has no displays defined!");
				return null;
			}

			HashMap displayRefs = new HashMap(3);
			String dispID;
			String compID;

			displayRefIDsStatement = con.prepareStatement("SELECT "
					+ "resourceKey" + " FROM " + "AdminComponentResources"
					+ " WHERE " + "componentID" + " = ?" + " AND "
					+ "resourceType" + " = ?");
			displayRefIDsStatement.setString(1, componentID);
			displayRefIDsStatement.setString(2,
					"display-ref component ID");
			displayRefIDsResultSet = displayRefIDsStatement.executeQuery();
			// Display refs are optional. With no rows, setDisplayRefs is never called, so the
			// component keeps whatever default it had.
			if (displayRefIDsResultSet.next()) {
				do {
					// These are reset on each pass so a value left from the previous ref cannot be
					// paired with the current one.
					compID = null;
					dispID = null;
					String displayRefID = displayRefIDsResultSet
							.getString("resourceKey");

					resourceStatement.setString(1, componentID);
					resourceStatement.setString(2,
							"display-ref component ID");
					resourceStatement.setString(3, displayRefID);
					resourceResultSet = resourceStatement.executeQuery();
					if (resourceResultSet.next()) {
						compID = resourceResultSet.getString("resourceValue");
					}
					resourceResultSet.close();

					resourceStatement.setString(1, componentID);
					resourceStatement.setString(2,
							"display-ref display ID");
					resourceStatement.setString(3, displayRefID);
					resourceResultSet = resourceStatement.executeQuery();
					if (resourceResultSet.next()) {
						dispID = resourceResultSet.getString("resourceValue");
					}

					// A ref is stored only when both its component ID and display ID resolved. An
					// incomplete ref is logged and skipped, and loading continues, unlike a
					// display without a class.
					if ((compID != null) && (dispID != null)) {
						displayRefs.put(displayRefID, new DisplayRef(compID,
								dispID));
					} else {
						ComponentCacheDataSource.LOG
								.error(new StringBuffer()
										.append(
												"load: Inconsistent data "
														+ "detected in AdminComponentResources table. The display-ref [")
										.append(displayRefID).append(
												"] of component [").append(
												componentID).append(
												"] has a missing "
														+ "display-ref component ID")
										.append(" or ").append(
												"display-ref display ID")
										.append(" resource value.")
										.toString());
					}

					resourceResultSet.close();
				} while (displayRefIDsResultSet.next());

				component.setDisplayRefs(displayRefs);
			}

			HashMap actions = new HashMap(7);

			actionIDsStatement = con.prepareStatement("SELECT "
					+ "resourceKey" + " FROM " + "AdminComponentResources"
					+ " WHERE " + "componentID" + " = ?" + " AND "
					+ "resourceType" + " = ?");
			actionIDsStatement.setString(1, componentID);
			actionIDsStatement.setString(2, "action");
			actionIDsResultSet = actionIDsStatement.executeQuery();
			// Actions are optional. Action IDs without a resource value are left out of the map,
			// and with no action rows at all setActions is never called.
			if (actionIDsResultSet.next()) {
				do {
					String actionID = actionIDsResultSet
							.getString("resourceKey");

					resourceStatement.setString(1, componentID);
					resourceStatement.setString(2, "action");
					resourceStatement.setString(3, actionID);
					resourceResultSet = resourceStatement.executeQuery();
					if (resourceResultSet.next()) {
						actions.put(actionID, resourceResultSet
								.getString("resourceValue"));
					}
					resourceResultSet.close();
				} while (actionIDsResultSet.next());

				component.setActions(actions);
			}

			// Each trail-icon field stays null or false when its resource row is missing, so every
			// trail-icon setting is optional.
			String iconPath = null;
			String iconDefaultTitle = null;
			String iconI18nKey = null;
			boolean iconIsSystemFileAsset = false;

			resourceStatement.setString(1, componentID);
			resourceStatement.setString(2, "trail icon");
			resourceStatement.setString(3, "trail_icon_path");
			resourceResultSet = resourceStatement.executeQuery();
			if (resourceResultSet.next()) {
				iconPath = resourceResultSet.getString("resourceValue");
			}
			resourceStatement.setString(1, componentID);
			resourceStatement.setString(2, "trail icon");
			resourceStatement.setString(3, "trail_icon_title");
			resourceResultSet = resourceStatement.executeQuery();
			if (resourceResultSet.next()) {
				iconDefaultTitle = resourceResultSet.getString("resourceValue");
			}
			resourceStatement.setString(1, componentID);
			resourceStatement.setString(2, "trail icon");
			resourceStatement.setString(3, "trail_icon_i18n_key");
			resourceResultSet = resourceStatement.executeQuery();
			if (resourceResultSet.next()) {
				iconI18nKey = resourceResultSet.getString("resourceValue");
			}
			resourceStatement.setString(1, componentID);
			resourceStatement.setString(2, "trail icon");
			resourceStatement.setString(3, "trail_icon_file_asset_type");
			resourceResultSet = resourceStatement.executeQuery();
			// Only the exact value "trail_icon_system_file_asset" sets the flag. For example, a
			// stored "trail_icon_system_file_asset" gives true, while any other value or no row
			// gives false.
			if (resourceResultSet.next()) {
				iconIsSystemFileAsset = "trail_icon_system_file_asset"
						.equals(resourceResultSet.getString("resourceValue"));
			}

			component.setTrailIconPath(iconPath);
			component.setTrailIconIsSystemFileAsset(iconIsSystemFileAsset);
			// The i18n key and the default title are passed together, so the title can come from
			// the resource bundle with the stored text as its default.
			component.setTrailIconTitle(iconI18nKey, iconDefaultTitle);

			ArrayList breadcrumbs = new ArrayList(5);

			// ORDER BY seq keeps the breadcrumbs in their stored sequence, which is the order in
			// which they are added to the list.
			breadcrumbStatement = con.prepareStatement("SELECT "
					+ "defaultTitle, " + "titleKey, " + "linkComponentID, "
					+ "linkDisplayID" + " FROM "
					+ "AdminComponentBreadcrumbs" + " WHERE "
					+ "componentID" + " = ?" + " ORDER BY " + "seq");
			breadcrumbStatement.setString(1, componentID);
			breadcrumbResultSet = breadcrumbStatement.executeQuery();
			while (breadcrumbResultSet.next()) {
				// The title lookup uses the component's resource bundle ID, which is why the main
				// row has to be read before the breadcrumbs.
				TrailBreadcrumbImpl breadcrumb = new TrailBreadcrumbImpl(
						I18nHelper.getFormattable(component
								.getResourceBundleID(),
								breadcrumbResultSet.getString("titleKey"),
								breadcrumbResultSet
										.getString("defaultTitle"), null),
						breadcrumbResultSet
								.getString("linkComponentID"),
						breadcrumbResultSet.getString("linkDisplayID"),
						null, null);
				breadcrumbs.add(breadcrumb);
			}
			component.setTrailBreadcrumbs(breadcrumbs);

			// Validation XML is optional. A missing folder or document leaves it unset, but any
			// exception thrown while reading it rejects the whole component.
			try {
				MetaStoreFolder folder = MetaStore.getDefaultMetaStore()
						.getFolder(
								"/system/adminconsole/components/validation/",
								false);
				if (folder != null) {
					MetaStoreDocument document = folder.getDocument(
							componentID, false);
					if (document != null) {
						component.setValidationXMLBytes(document.getData());
					}
				}
			} catch (Exception e) {
				ComponentCacheDataSource.LOG.error(
						"load: unable to read validation xml from metastore", e);
				return null;
			}

			// Unlike validation, the configuration is required. A null folder or document makes
			// the next dereference throw, and the catch below then returns null.
			try {
				MetaStoreFolder folder = MetaStore
						.getDefaultMetaStore()
						.getFolder(
								"/system/adminconsole/components/config/",
								false);
				MetaStoreDocument document = folder.getDocument(componentID,
						false);

				// The version is rebuilt from five properties on the config document: major,
				// minor, build, portal version and portal build.
				Version version = new Version(document
						.getIntegerProperty("version_major"), document
						.getIntegerProperty("version_minor"), document
						.getStringProperty("version_build"), document
						.getStringProperty("version_portalversion"), document
						.getIntegerProperty("version_portalbuild"));

				component.setVersion(version);

				// The cast fails if the stored object is not Serializable, and that failure is
				// caught below like any other configuration error.
				Serializable configuration = (Serializable) document.getObject();

				component.setConfiguration(configuration);
				// The only successful exit. It is reached only after every database and metastore
				// step has completed.
				return component;
			} catch (Exception e) {
				ComponentCacheDataSource.LOG
						.error(
								"load: unable to read configuration data from metastore",
								e);
				return null;
			}
		} catch (SQLException e) {
			ComponentCacheDataSource.LOG.error(
					"load: unable to load component with ID [" + componentID
							+ "] from database.", e);
			return null;
		} finally {
			// Each resource is closed in its own try block, so one failed close is logged and does
			// not stop the rest from being closed. The null checks cover objects that were never
			// created because the method returned early.
			try {
				if (componentResultSet != null)
					componentResultSet.close();
			} catch (SQLException e1) {
				ComponentCacheDataSource.LOG.error(
						"load: unable to close component result set.", e1);
			}
			try {
				if (resourceResultSet != null)
					resourceResultSet.close();
			} catch (SQLException e2) {
				ComponentCacheDataSource.LOG.error(
						"load: unable to close resource result set.", e2);
			}
			try {
				if (displayIDsResultSet != null)
					displayIDsResultSet.close();
			} catch (SQLException e3) {
				ComponentCacheDataSource.LOG.error(
						"load: unable to close display IDs result set.", e3);
			}
			try {
				if (displayRefIDsResultSet != null)
					displayRefIDsResultSet.close();
			} catch (SQLException e4) {
				ComponentCacheDataSource
						.LOG
						.error(
								"load: unable to close display-ref IDs result set.",
								e4);
			}
			try {
				if (actionIDsResultSet != null)
					actionIDsResultSet.close();
			} catch (SQLException e5) {
				ComponentCacheDataSource.LOG.error(
						"load: unable to close action IDs result set.", e5);
			}
			try {
				if (breadcrumbResultSet != null)
					breadcrumbResultSet.close();
			} catch (SQLException e6) {
				ComponentCacheDataSource.LOG.error(
						"load: unable to close breadcrumbs result set.", e6);
			}
			try {
				if (componentStatement != null)
					componentStatement.close();
			} catch (SQLException e7) {
				ComponentCacheDataSource.LOG.error(
						"load: unable to close component statement.", e7);
			}
			try {
				if (resourceStatement != null)
					resourceStatement.close();
			} catch (SQLException e8) {
				ComponentCacheDataSource.LOG.error(
						"load: unable to close resource statement.", e8);
			}
			try {
				if (displayIDsStatement != null)
					displayIDsStatement.close();
			} catch (SQLException e9) {
				ComponentCacheDataSource.LOG.error(
						"load: unable to close display IDs statement.", e9);
			}
			try {
				if (displayRefIDsStatement != null)
					displayRefIDsStatement.close();
			} catch (SQLException e10) {
				ComponentCacheDataSource.LOG.error(
						"load: unable to close display-ref IDs statement.", e10);
			}
			try {
				if (actionIDsStatement != null)
					actionIDsStatement.close();
			} catch (SQLException e11) {
				ComponentCacheDataSource.LOG.error(
						"load: unable to close action IDs statement.", e11);
			}
			try {
				if (breadcrumbStatement != null)
					breadcrumbStatement.close();
			} catch (SQLException e12) {
				ComponentCacheDataSource.LOG.error(
						"load: unable to close breadcrumbs statement.", e12);
			}
			// The connection is closed last, after all its statements and result sets, and this is
			// also the path on which it is given back to the pool.
			try {
				if (con != null)
					con.close();
			} catch (SQLException e13) {
				ComponentCacheDataSource.LOG.error(
						"load: unable to close database connection.", e13);
			}
		}
	}
}

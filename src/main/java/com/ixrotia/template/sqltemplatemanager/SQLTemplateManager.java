/*
 * Caches every row of the Templates table in the inherited idTemplates and friendlyIDTemplates
 * maps, keyed by UID and by friendly ID, and creates, upgrades, duplicates and deletes templates
 * over JDBC connections from a lazily chosen pool. loadAllTemplates fills the cache once and moves
 * the template with a fixed friendly ID onto a fixed UID, carrying its styles, registry entries
 * and repository references along. Create paths deploy a component archive, register the UID and
 * seed a localized bundle. Deletes broadcast template_changed, and the listener installed by the
 * constructor reloads or drops the named template so both maps stay in step.
 */
package com.ixrotia.template.sqltemplatemanager;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.StringEvent;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilteredIterator;
import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentDBAgent;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DescriptorID;
import com.ixrotia.i18n.EditableLocalizedBundle;
import com.ixrotia.i18n.utils.DuplicationUtil;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.repository.RepositoryElementReference;
import com.ixrotia.repository.RepositoryManager;
import com.ixrotia.repository.RepositoryTransaction;
import com.ixrotia.repository.RepositoryTransactionException;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateArchiveUtils;
import com.ixrotia.template.TemplateManager;
import com.ixrotia.template.TemplateStoreException;
import com.ixrotia.template.UIDFixer;
import com.ixrotia.template.internal.TemplateConfiguration;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.DuplicationNotSupportedException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Templates are looked up through two maps that the create, upgrade, delete and event-handling
 * paths update together, so a template found by UID can also be found by its current friendly ID.
 */
public class SQLTemplateManager extends TemplateManager {

	private static final LogWrapper LOG = new LogWrapper(
			SQLTemplateManager.class,
			"com.ixrotia.template.sqltemplatemanager");

	/**
	 * Set at the end of loadAllSQLTemplates0 whether or not the query succeeded, so the table is
	 * read at most once per manager instance.
	 */
	boolean loaded = false;

	/**
	 * Chosen on the first getConnection call from the sqltemplate.connectionpool system property;
	 * while it is still null, closeConnection does nothing.
	 */
	private ConnectionPool connectionPool;

	/**
	 * Non-null once installListener has registered with the broadcaster; a later installListener
	 * call then returns at once, so one instance registers at most one listener.
	 */
	private BroadcastListener listener = null;

	// return false if the value of the property is not true, or is undefined
	final static String TEMPLATE_ALLOW_DELEGATED_JSP_UPLOAD_PROPERTY = "template.allowDelegatedJSPUpload";

	/**
	 * Cached answer of allowDelegatedJSPUpload, meaningful only once the flag below is true.
	 */
	private boolean allowDelegatedJSPUpload = false;

	/**
	 * Guards the one-time read of the system property, so later changes to the property are not
	 * seen by this instance.
	 */
	private boolean alreadyLoadedAllowDelegatedJPSUPloadProperty = false;

	/**
	 * Subscribes to template_changed events at construction; if no broadcaster service is
	 * available the failure is only logged and the manager still works, without reacting to those
	 * events.
	 */
	public SQLTemplateManager() {
		installListener();
	}

	/**
	 * Goes through getObjectFromUID, so an unknown UID throws UIDNotFoundException before anything
	 * is deleted; deleteTemplate then rejects Template objects that are not SQLTemplate instances.
	 */
	public void deleteObjectFromUID(String uid) throws UIDException {
		UniquelyIdentifiable ui = getObjectFromUID(uid);
		deleteTemplate((Template) ui);
	}

	/**
	 * Turns a miss from getTemplateByID into UIDNotFoundException, so callers never receive null
	 * from this method.
	 */
	public UniquelyIdentifiable getObjectFromUID(String uid)
			throws UIDException {
		UniquelyIdentifiable ui = getTemplateByID(uid);
		if (ui == null) {
			throw new UIDNotFoundException(
					(new StringBuffer())
							.append("Cannot find template object with id = ")
							.append(uid).append("").toString());
		} else {
			return ui;
		}
	}

	/**
	 * The UID types declared by TemplateManager; duplicate uses this list to reject sources of any
	 * other type.
	 */
	public Collection getSupportedUIDTypes() {
		return Arrays.asList(TemplateManager.SUPPORTED_UID_TYPES);
	}

	protected void loadAllTemplates() {
		// The maps must be filled first, because the fixed-UID move below finds the template by
		// friendly ID.
		loadAllSQLTemplates0();
		final String uid = "template0007";
		SQLTemplate template = getSQLTemplateByFriendlyID("epi:template:default_jsp_include_template_friendly_id");
		// Runs only when the template exists and still sits on another UID, so once a move has
		// succeeded later loads skip this block.
		if (template != null && !template.getUID().equals(uid)) {
			String oldUID = template.getUID();
			template.setUID(uid);
			try {
				// The new UID is persisted first; if that throws, the catch restores the old UID
				// on the object and no map, style or reference has been touched yet.
				template.saveByFriendlyID();
				// Only the UID map is re-keyed; the friendly ID stays the same, so the friendly-ID
				// map already points at this object.
				idTemplates.remove(oldUID);
				idTemplates.put(uid, template);
				// Each style row is pointed at the new UID; a failing style is logged and the
				// remaining styles are still updated.
				Enumeration e = template.getAllSQLStyles();
				while (e.hasMoreElements()) {
					SQLStyle style = (SQLStyle) e.nextElement();
					try {
						style.setTemplateUID(uid);
						style.save();
					} catch (TemplateStoreException tse) {
						LOG.error(((new StringBuffer())).append(
								"SQLTemplateManager.loadAllTemplates: Fail to set TemplateUID[")
								.append(uid).append("] to style[").append(
										style.getUID()).append("].").toString());
					}
				}

				// Registers under the new UID, then switches the object back to oldUID just long
				// enough to deregister it, and sets the new UID again.
				UIDRegistry.getInstance().registerUID(template, true, false);
				UIDRegistry.getInstance().registerUIDManager(template);
				template.setUID(oldUID);
				UIDRegistry.getInstance().deregisterUID(template);
				UIDRegistry.getInstance().deregisterUIDManager(template);
				template.setUID(uid);
				// Moves every repository reference stored under oldUID to the new UID inside one
				// transaction: each is deleted and recreated with the same source and target.
				RepositoryTransaction rt = RepositoryManager.getInstance()
						.createRepositoryTransaction();
				Collection c = RepositoryManager.getInstance()
						.getAllRepositoryElementReferences(oldUID);
				for (Iterator i = c.iterator(); i.hasNext();) {
					RepositoryElementReference rer = (RepositoryElementReference) i.next();
					rt.delete(rer);
					RepositoryElementReference newRer = new RepositoryElementReference(
							uid, rer.getSourceUID(), rer.getTargetUID());
					rt.create(newRer);
				}

				// Nothing reaches the repository until commit; a failure here is only logged while
				// the template already carries the new UID.
				rt.commit();
			} catch (TemplateStoreException ex) {
				template.setUID(oldUID);
				LOG.error("SQLTemplateManager.loadAllTemplates: Fail to save template by friendly ID", ex);
			} catch (UIDException ex) {
				LOG.error("SQLTemplateManager.loadAllTemplates: Fail to register template UID", ex);
			} catch (RepositoryTransactionException ex) {
				LOG.error("SQLTemplateManager.loadAllTemplates: Fail to move repository references", ex);
			}
		}
	}

	/**
	 * Reads all rows, builds an SQLTemplate from each with its styles and stores it in both maps.
	 * Any SQLException, including a missing connection, is logged, the connection is returned as
	 * bad, and rows read before the failure stay cached.
	 */
	private void loadAllSQLTemplates0() {
		if (loaded)
			return;
		Connection con = null;
		PreparedStatement loadAllTemplates = null;
		ResultSet rs = null;
		boolean badConnection = false;
		try {
			con = getConnection();
			if (con == null)
				throw new SQLException("SQLTemplateManager: no connection available");
			String sql = "select id, friendlyID, title, description, syntaxTable, templateHeader, templateType, data_hash, owner, allowGuestAccess, created_on from Templates";
			loadAllTemplates = con.prepareStatement(sql);
			for (rs = loadAllTemplates.executeQuery(); rs.next();) {
				// Built while the connection is open, since SQLTemplate is constructed from the
				// connection and the current row.
				SQLTemplate template = new SQLTemplate(con, rs);
				template.loadAllStyles();
				idTemplates.put(template.getUID(), template);
				friendlyIDTemplates.put(template.getFriendlyID(), template);
			}

		} catch (SQLException e) {
			badConnection = true;
			LOG.error("SQLTemplateManager: loading templates", e);
		} finally {
			closeResultSet(rs);
			closeStatement(loadAllTemplates);
			closeConnection(con, badConnection);
		}
		loaded = true;
	}

	/**
	 * Wraps an iterator over the values of idTemplates, so every type, owner and paging filter
	 * below sees only cached templates.
	 */
	public Enumeration getAllSQLTemplates() {
		return Collections.enumeration(idTemplates.values());
	}

	/**
	 * Matching templates are copied into a fresh Vector, so the returned enumeration is unaffected
	 * by later map changes; the type test is a case-sensitive equals.
	 */
	public Enumeration getAllSQLTemplatesByType(String templateType) {
		Vector templatesWithType = new Vector();
		Enumeration allTemplates = getAllSQLTemplates();
		while (allTemplates.hasMoreElements()) {
			SQLTemplate curTemplate = (SQLTemplate) allTemplates.nextElement();
			if (curTemplate.getTemplateType().equals(templateType))
				templatesWithType.addElement(curTemplate);
		}
		return templatesWithType.elements();
	}

	/**
	 * Unlike the type filters, returns null instead of an empty enumeration when no cached
	 * template has the owner ID.
	 */
	public Enumeration getTemplatesByOwnerID(int ownerID) {
		Vector ownedTemplates = new Vector();

		for (Enumeration e = getAllSQLTemplates(); e.hasMoreElements();) {
			Template template = (Template) e.nextElement();
			if (template.getOwnerID() == ownerID)
				ownedTemplates.addElement(template);
		}

		return ownedTemplates.size() <= 0 ? null : ownedTemplates.elements();
	}

	public int getNumTemplates() {
		return idTemplates.size();
	}

	/**
	 * Counts with the same case-sensitive type match as getAllSQLTemplatesByType.
	 */
	public int getNumTemplatesByType(String templateType) {
		Vector templatesWithType = new Vector();
		Enumeration allTemplates = getAllSQLTemplates();
		while (allTemplates.hasMoreElements()) {
			SQLTemplate curTemplate = (SQLTemplate) allTemplates.nextElement();
			if (curTemplate.getTemplateType().equals(templateType))
				templatesWithType.addElement(curTemplate);
		}
		return templatesWithType.size();
	}

	public SQLTemplate createSQLTemplate(String title, String description)
			throws SQLException {
		// Defaults the type to templatetype_ui_element.
		return createSQLTemplate(title, description, "templatetype_ui_element");
	}

	/**
	 * A title longer than 80 characters keeps only its first 80, so a 100-character title loses
	 * its last 20; a null description becomes empty and a null or blank type falls back to
	 * templatetype_ui_element.
	 */
	public SQLTemplate createSQLTemplate(String title, String description,
			String templateType) throws SQLException {
		if (title != null && title.length() > 80)
			title = title.substring(0, 80);
		if (description == null)
			description = "";
		if (templateType == null || templateType.trim().equals(""))
			templateType = "templatetype_ui_element";
		SQLTemplate template = new SQLTemplate(title, description, templateType);
		// The component archive is deployed before anything is saved; if deployment fails the
		// template is neither saved nor cached and null is returned.
		if (deployNewTemplateArchive(template) != null) {
			template.saveNewTemplate();
			idTemplates.put(template.getUID(), template);
			friendlyIDTemplates.put(template.getFriendlyID(), template);
			// Registered as non-system and visible.
			registerTemplate(template, false, true);
			createTemplateBundle(template);
			return template;
		} else {
			return null;
		}
	}

	/**
	 * Same as the three-argument version except that the caller's friendly ID is set on the
	 * template before deployment and saving; setFriendlyID may throw TemplateStoreException.
	 */
	public SQLTemplate createSQLTemplate(String friendlyID, String title,
			String description, String templateType) throws SQLException,
			TemplateStoreException {
		if (title != null && title.length() > 80)
			title = title.substring(0, 80);
		if (description == null)
			description = "";
		if (templateType == null || templateType.trim().equals(""))
			templateType = "templatetype_ui_element";
		SQLTemplate template = new SQLTemplate(title, description, templateType);
		template.setFriendlyID(friendlyID);
		if (deployNewTemplateArchive(template) != null) {
			template.saveNewTemplate();
			idTemplates.put(template.getUID(), template);
			friendlyIDTemplates.put(template.getFriendlyID(), template);
			registerTemplate(template, false, true);
			createTemplateBundle(template);
			return template;
		} else {
			return null;
		}
	}

	/**
	 * Builds the template straight from a configuration without deploying an archive or calling
	 * saveNewTemplate, and registers it with the configuration's system and visible flags;
	 * duplicate uses this path. Synchronized on the manager, like deleteSQLTemplate.
	 */
	public synchronized SQLTemplate createSQLTemplate(
			TemplateConfiguration config) throws SQLException {
		SQLTemplate template = new SQLTemplate(config);
		if (template != null) {
			idTemplates.put(template.getUID(), template);
			friendlyIDTemplates.put(template.getFriendlyID(), template);
			registerTemplate(template, config.isSystem(), config.isVisible());
			createTemplateBundle(template);
		}
		return template;
	}

	/**
	 * Obtains the editable bundle keyed by the template UID and fills it with the default keys for
	 * the template's UID type.
	 */
	private void createTemplateBundle(SQLTemplate template) {
		EditableLocalizedBundle baseELB = EditableLocalizedBundle.getBundle(
				template.getUID(), null);
		I18nUtils.setDefaultKeys(baseELB, template.getUIDType());
	}

	/**
	 * Registration failures are logged at debug level only; the template stays cached and the
	 * caller continues as if registration succeeded.
	 */
	private void registerTemplate(SQLTemplate template, boolean isSystem,
			boolean isVisible) {
		try {
			UIDRegistry.getInstance().registerUID(template, isSystem, isVisible);
		} catch (UIDException e) {
			LOG.debug((new StringBuffer())
					.append("SQLTemplateManager.registerTemplate: Unable to register template ")
					.append(template.getFriendlyID()).append(
							" to the UIDRegistry").toString(), e);
		}
	}

	/**
	 * Adds the template to the system admin site only when isSystem is true; a SiteException is
	 * logged at debug level.
	 */
	private void registerTemplateToSystemAdminSite(SQLTemplate template,
			boolean isSystem) {
		try {
			if (isSystem)
				SiteManager.getInstance().getSystemAdminSite().add(template,
						false);
		} catch (SiteException ex) {
			LOG.debug((new StringBuffer())
					.append("SQLTemplateManager.registerTemplateToSystemAdminSite: Unable to add template ")
					.append(template.getFriendlyID()).append(
							" to the systemAdminSite").toString(), ex);
		}
	}

	/**
	 * Builds an archive for the template through ComponentDeploymentManager with arguments 1, 0
	 * and Gold, saves it and records the deployment. Returns null on a deployment or archive
	 * failure, which the create methods treat as the signal to abort.
	 */
	private AbstractComponentArchive deployNewTemplateArchive(SQLTemplate template) {
		AbstractComponentArchive archive = null;
		try {
			ComponentDeploymentManager cdm = ComponentDeploymentManager
					.getInstance();
			archive = cdm.getComponentArchive(template, 1, 0, "Gold");
			archive.save();
			DeploymentDBAgent.updateDeploymentRecord(archive);
		} catch (DeploymentException de) {
			LOG.error(
					"SQLTemplateManager.deployNewTemplateArchive: ComponentDeploymentManager does not exist",
					de);
			archive = null;
		} catch (ArchiveException ae) {
			LOG.error(
					"SQLTemplateManager.deployNewTemplateArchive: error in saving archive to the database: ",
					ae);
			archive = null;
		}
		return archive;
	}

	/**
	 * Applies a configuration to an already cached template; an unknown UID is silently ignored.
	 * TemplateStoreException from the friendly-ID change or the save is rethrown as SQLException
	 * carrying its message.
	 */
	public void upgradeSQLTemplate(TemplateConfiguration config)
			throws SQLException {
		SQLTemplate template = getSQLTemplateByID(config.getTemplateUID());
		if (template != null) {
			String oldFriendlyID = template.getFriendlyID();
			try {
				template.setFriendlyID(config.getFriendlyID());
			} catch (TemplateStoreException tse) {
				throw new SQLException(
						(new StringBuffer())
								.append(
										"SQLTemplateManager.updateSQLTemplate: can not update friendly id. ")
								.append(tse.getMessage()).toString());
			}
			template.setTitle(config.getTitle());
			template.setDescription(config.getDescription());
			// When the old header is empty, any non-empty new name counts as a change; otherwise
			// the names must be equal, so a.jsp to b.jsp is a change and a.jsp to a.jsp is not.
			String oldHeader = template.getTemplateHeader();
			boolean headerChanged = false;
			if (StringUtils.isEmpty(oldHeader))
				headerChanged = !StringUtils.isEmpty(config.getHeaderFileName());
			else
				headerChanged = !oldHeader.equals(config.getHeaderFileName());
			if (headerChanged)
				template.setTemplateHeader(config.getHeaderFileName());
			template.setTemplateType(config.getType());
			template.setAllowsGuestAccess(config.allowsGuestAccess());
			template.setSystemSecondaryPageType(config
					.isSystemSecondaryPageType());
			template.updateTemplateActionsPerConfig(config.getActionsConfig());
			// Re-registration happens before the save, so the registry gets the configuration's
			// system and visible flags even if the save then fails.
			registerTemplate(template, config.isSystem(), config.isVisible());
			try {
				template.save();
			} catch (TemplateStoreException tse) {
				throw new SQLException(
						(new StringBuffer())
								.append(
										"SQLTemplateManager.updateSQLTemplate. template can not be saved.")
								.append(tse.getMessage()).toString());
			}
			// The friendly-ID map is re-keyed only after a successful save, so a failed save
			// leaves the object reachable under its old friendly ID.
			if (!oldFriendlyID.equals(template.getFriendlyID())) {
				friendlyIDTemplates.remove(oldFriendlyID);
				friendlyIDTemplates.put(template.getFriendlyID(), template);
			}
			// Local styles' primary files are redeployed only when the header name changed.
			if (headerChanged)
				TemplateArchiveUtils.redeployLocalStylesPrimaryFile(template);
		}
	}

	/**
	 * Deletes every style first, then the template rows, map entries and registrations; an
	 * SQLException from the row delete is logged, not thrown. Null or non-SQLTemplate arguments
	 * throw IllegalArgumentException.
	 */
	public void deleteTemplate(Template template) {
		if (template != null && (template instanceof SQLTemplate)) {
			SQLTemplate sqlTemplate = (SQLTemplate) template;
			deleteAllStyles(sqlTemplate);
			try {
				deleteSQLTemplate(sqlTemplate);
			} catch (SQLException sqle) {
				LOG.error(
						((new StringBuffer())).append(
								"SQLTemplateManager.deleteTemplate: error when deleting SQLTemplate[")
								.append(sqlTemplate.getUID()).append("]:")
								.toString(), sqle);
			}
		} else {
			LOG
					.info("SQLTemplateManager.deleteTemplate: tried to delete a null template");
			throw new IllegalArgumentException(
					"SQLTemplateManager.deleteTemplate: tried to delete a null template");
		}
	}

	private void deleteAllStyles(SQLTemplate template) {
		for (Enumeration e = template.getAllStyles(); e.hasMoreElements();) {
			Style style = (Style) e.nextElement();
			template.deleteStyle(style);
		}

	}

	/**
	 * Deletes by configuration UID without calling deleteAllStyles; style rows still go through
	 * the Styles delete in deleteSQLTemplate0. An unknown UID does nothing, and SQLException
	 * reaches the caller.
	 */
	public void deleteTemplate(TemplateConfiguration templateConfig)
			throws SQLException {
		SQLTemplate sqlTemplate = getSQLTemplateByID(templateConfig
				.getTemplateUID());
		if (sqlTemplate != null)
			deleteSQLTemplate(sqlTemplate);
	}

	/**
	 * Order: template actions, database rows, both map entries, the broadcast, then the registry.
	 * The broadcast follows the row delete, so a listener reloading the UID finds no row and drops
	 * its cached copy. A failed row delete throws before the maps or registry are touched.
	 */
	private synchronized void deleteSQLTemplate(SQLTemplate template)
			throws SQLException {
		template.getActionsWrapper().deleteAllActions();
		deleteSQLTemplate0(template);
		idTemplates.remove(template.getUID());
		friendlyIDTemplates.remove(template.getFriendlyID());
		announceTemplateChange(template.getUID());
		try {
			UIDRegistry.getInstance().deregisterUID(template);
		} catch (UIDException e) {
			LOG.debug((new StringBuffer())
					.append("SQLTemplateManager.deleteTemplate: Unable to deregister template ")
					.append(template.getFriendlyID()).append(
							" from the UIDRegistry").toString(), e);
		}
		UIDRegistry.getInstance().deregisterUIDManager(template);
	}

	/**
	 * Runs two deletes on one connection: the template row, then its style rows. The first
	 * statement is closed and nulled before reuse so the finally block closes only the second; any
	 * SQLException marks the connection bad and is rethrown.
	 */
	private void deleteSQLTemplate0(SQLTemplate template) throws SQLException {
		Connection con = null;
		PreparedStatement removeTemplateData = null;
		boolean badConnection = false;
		try {
			con = getConnection();
			if (con == null)
				throw new SQLException("SQLTemplateManager: no connection available");
			String sql = "delete from Templates where id = ?";
			removeTemplateData = con.prepareStatement(sql);
			removeTemplateData.setString(1, template.getUID());
			removeTemplateData.executeUpdate();
			closeStatement(removeTemplateData);
			removeTemplateData = null;
			sql = "delete from Styles where templateID = ?";
			removeTemplateData = con.prepareStatement(sql);
			removeTemplateData.setString(1, template.getUID());
			removeTemplateData.executeUpdate();
		} catch (SQLException e) {
			badConnection = true;
			throw e;
		} finally {
			closeStatement(removeTemplateData);
			closeConnection(con, badConnection);
		}
	}

	/**
	 * Cache lookup only; null when no loaded template has this friendly ID.
	 */
	public SQLTemplate getSQLTemplateByFriendlyID(String friendlyID) {
		return (SQLTemplate) friendlyIDTemplates.get(friendlyID);
	}

	/**
	 * Cache lookup by UID; upgrade, delete and the event listener use it to find the current
	 * cached copy.
	 */
	public SQLTemplate getSQLTemplateByID(String id) {
		return (SQLTemplate) idTemplates.get(id);
	}

	/**
	 * Reads one row straight from the database, bypassing the cache, and returns null when the row
	 * no longer exists. Styles are not loaded here, which is why the listener calls loadAllStyles
	 * on the result. SQLException becomes TemplateStoreException carrying only the message.
	 */
	protected SQLTemplate reloadSQLTemplate(String id)
			throws TemplateStoreException {
		Connection con = null;
		PreparedStatement loadTemplate = null;
		ResultSet rs = null;
		boolean badConnection = false;
		SQLTemplate template = null;
		try {
			con = getConnection();
			if (con == null)
				throw new SQLException("SQLTemplateManager: no connection available");
			String sql = "select id, friendlyID, title, description, syntaxTable, templateHeader, templateType, data_hash, owner, allowGuestAccess, created_on from Templates where id=?";
			loadTemplate = con.prepareStatement(sql);
			loadTemplate.setString(1, id);
			rs = loadTemplate.executeQuery();
			if (rs.next())
				template = new SQLTemplate(con, rs);
			else
				template = null;
		} catch (SQLException e) {
			badConnection = true;
			throw new TemplateStoreException(e.getMessage());
		} finally {
			closeResultSet(rs);
			closeStatement(loadTemplate);
			closeConnection(con, badConnection);
		}
		return template;
	}

	/**
	 * Reads the system property on the first call only; just a case-insensitive true yields true,
	 * while false, a missing property or any other text such as yes yields false.
	 */
	public boolean allowDelegatedJSPUpload() {
		if (!alreadyLoadedAllowDelegatedJPSUPloadProperty) {
			String propertyValue = System.getProperty("template.allowDelegatedJSPUpload");
			if (propertyValue == null) {
				propertyValue = "";
			}
			if (propertyValue.equalsIgnoreCase("true")) {
				allowDelegatedJSPUpload = true;
				LOG.info("Property ["
						+ TEMPLATE_ALLOW_DELEGATED_JSP_UPLOAD_PROPERTY
						+ "] set to true");
			} else if (propertyValue.equalsIgnoreCase("false")) {
				allowDelegatedJSPUpload = false;
				LOG.info("Property ["
						+ TEMPLATE_ALLOW_DELEGATED_JSP_UPLOAD_PROPERTY
						+ "] set to false");
			} else {
				allowDelegatedJSPUpload = false;
				LOG.info("Property ["
						+ TEMPLATE_ALLOW_DELEGATED_JSP_UPLOAD_PROPERTY
						+ "] set to false by default");
			}

			alreadyLoadedAllowDelegatedJPSUPloadProperty = true;
		}
		return allowDelegatedJSPUpload;
	}

	/**
	 * Duplicates under a newly generated UID passed through UIDFixer.fix.
	 */
	public UniquelyIdentifiable duplicate(UniquelyIdentifiable source)
			throws DuplicationNotSupportedException {
		return duplicate(source, UIDFixer.fix(UniqueIDFactory.makeUID()));
	}

	/**
	 * Checks the source, target UID and UID type, builds a configuration from the original with a
	 * new friendly ID, a title suffixed with (Duplicate) and the system flag cleared, creates the
	 * template, copies its i18n entries and then its component archive. Archive failures are only
	 * logged and the new template is still returned.
	 */
	public UniquelyIdentifiable duplicate(UniquelyIdentifiable source,
			String targetUID) throws DuplicationNotSupportedException {
		if (source == null)
			throw new IllegalArgumentException(
					"SQLTemplateManager can not duplicate due to null source.");
		if (StringUtils.isEmptyIgnoreWhitespace(targetUID))
			throw new IllegalArgumentException(
					"SQLTemplateManager can not duplicate due to empty targetUID.");
		if (!getSupportedUIDTypes().contains(source.getUIDType()))
			throw new IllegalArgumentException(
					(new StringBuffer())
							.append(
									"SQLTemplateManager does not duplicate UID type: ")
							.append(source.getUIDType()).toString());
		SQLTemplate original = (SQLTemplate) source;
		TemplateConfiguration config = new TemplateConfiguration(original);
		config.setTemplateUID(targetUID);
		String newFriendlyID = null;
		// If making the friendly ID fails, the warning is logged and the configuration receives a
		// null friendly ID.
		try {
			newFriendlyID = original
					.makeFriendlyID(original.getTitle());
		} catch (SQLException sqle) {
			LOG
					.warning(
							"SQLTemplateManager.duplicate: first pass to make friendly ID failed:",
							sqle);
		}
		config.setFriendlyID(newFriendlyID);
		config.setTitle((new StringBuffer()).append(original.getTitle()).append(
				" (Duplicate)").toString());
		config.setDescription(original.getDescription());
		config.setIsSystem(false);
		config.setSystemSecondaryPageType(original.isSystemSecondaryPageType());
		LOG.info((new StringBuffer())
				.append("SQLTemplateManager.duplicate:source[").append(
						source.getUID()).append("] to target[").append(targetUID)
				.append("], details:").append(config.toString()).toString());
		SQLTemplate result = null;
		try {
			// createSQLTemplate(config) caches and registers the copy but deploys no archive, so
			// the archive is built separately below.
			result = createSQLTemplate(config);
		} catch (SQLException sqle) {
			throw new DuplicationNotSupportedException(
					"SQLTemplateManager.duplicate: Error when creating new template:",
					sqle);
		}
		LOG.info((new StringBuffer())
				.append("SQLTemplateManager.duplicate: template created:")
				.append(result.getUID()).toString());
		DuplicationUtil.duplicateI18N(source.getUID(), result.getUID());
		AbstractComponentArchive sourceArchive = null;
		AbstractComponentArchive duplicatedArchive = null;
		try {
			ComponentDeploymentManager cdm = ComponentDeploymentManager
					.getInstance();
			// If no archive was deployed for the original, an archive for the copy is still saved,
			// but nothing from the source is carried over.
			sourceArchive = cdm.getDeployedComponentArchive(original
					.getUIDType(), original.getUID());
			duplicatedArchive = cdm.getComponentArchive(result, 1, 0, "Gold");
			if (sourceArchive == null) {
				LOG
						.warning((new StringBuffer())
								.append(
										"SQLTemplateManager.deuplicate: can not find archive of source[")
								.append(original.getUID()).append("]")
								.toString());
			} else {
				// The copy requires every component the source required, added one descriptor at a
				// time.
				DescriptorID requiredDescIDs[] = sourceArchive.getDescriptor()
						.getRequiredComponents();
				if (requiredDescIDs != null) {
					for (int i = 0; i < requiredDescIDs.length; i++)
						duplicatedArchive.getDescriptor().addRequiredComponent(
								requiredDescIDs[i]);

				}
				// If the source archive has resources of kind TYPE_CLASS or TYPE_JAR, the source itself becomes a
				// required component of the copy.
				boolean sourceHasClasses = !sourceArchive.getComponentResources(
						AbstractComponentResource.TYPE_CLASS).isEmpty()
						|| !sourceArchive.getComponentResources(AbstractComponentResource.TYPE_JAR).isEmpty();
				if (sourceHasClasses) {
					LOG
							.info((new StringBuffer())
									.append(
											"SQLTemplateManager.duplicate: source component[")
									.append(source.getUID())
									.append(
											"] becomes a required component of the target component[")
									.append(targetUID).append(
											"] because source has classes.")
									.toString());
					duplicatedArchive.getDescriptor().addRequiredComponent(
							sourceArchive.getDescriptor().getDescriptorID());
				}
				// The archive returned by duplicateComponentArchive replaces the empty one before
				// it is saved.
				duplicatedArchive = TemplateArchiveUtils
						.duplicateComponentArchive(sourceArchive,
								duplicatedArchive);
			}
			duplicatedArchive.save();
			// An archive without resources is only recorded in the deployment table; one with
			// resources is queued on the deployment manager.
			if (duplicatedArchive.getAllComponentResources().isEmpty()) {
				LOG
						.info("SQLTemplateManager.duplicate: duplicated Archive is empty - no need to deploy");
				DeploymentDBAgent.updateDeploymentRecord(duplicatedArchive);
			} else {
				LOG
						.info("SQLTemplateManager.duplicate: duplicated Archive contains resources - add to the deployment queue");
				cdm.add(duplicatedArchive);
			}
		} catch (DeploymentException de) {
			LOG
					.error(
							"SQLTemplateManager.duplicate: ComponentDeploymentManager does not exist, archive can not be duplicated.",
							de);
		} catch (ArchiveException ae) {
			LOG
					.error(
							"SQLTemplateManager.duplicate: error in saving archive to the database, archive can not be duplicated: ",
							ae);
		}
		return result;
	}

	/**
	 * Sends a template_changed event carrying the UID; a BroadcasterException is logged and not
	 * rethrown.
	 */
	protected void announceTemplateChange(String id) {
		try {
			Broadcaster b = getBroadcaster();
			b.send(new StringEvent("template_changed", id));
		} catch (BroadcasterException e) {
			LOG.error("template_changed event not sent", e);
		}
	}

	/**
	 * Pages over templates of one type. The skip loop counts only matching templates, since a
	 * non-matching one is decremented and then incremented back. For offset 2, numTemplates 1,
	 * type A and order A, B, A, A: it reads A (count 1), B (count 1), A (count 2) and stops, and
	 * the second loop returns the last A.
	 */
	public Enumeration getTemplatesByType(int offset, int numTemplates,
			String templateType) {
		Vector templates = new Vector(numTemplates);
		Enumeration allTemplates = getAllSQLTemplates();
		// skip the first offset templates of the requested type
		int count = 0;
		do {
			if (count >= offset || !allTemplates.hasMoreElements())
				break;
			SQLTemplate curTemplate = (SQLTemplate) allTemplates.nextElement();
			if (!curTemplate.getTemplateType().equals(templateType))
				count--;
			count++;
		} while (true);
		// Non-matching templates decrement count before the loop increments it, so up to
		// numTemplates matching templates are collected.
		for (count = 0; count < numTemplates && allTemplates.hasMoreElements(); count++) {
			SQLTemplate curTemplate = (SQLTemplate) allTemplates.nextElement();
			if (!curTemplate.getTemplateType().equals(templateType)) {
				count--;
				continue;
			}
			templates.addElement(curTemplate);
		}

		return templates.elements();
	}

	/**
	 * Same paging without a type filter: offset templates are skipped, then at most numTemplates
	 * are returned, fewer when the cache runs out.
	 */
	public Enumeration getTemplates(int offset, int numTemplates) {
		Vector templates = new Vector(numTemplates);
		Enumeration allTemplates = getAllSQLTemplates();
		int count = 0;
		do {
			if (count >= offset || !allTemplates.hasMoreElements())
				break;
			allTemplates.nextElement();
			count++;
		} while (true);
		for (count = 0; count < numTemplates && allTemplates.hasMoreElements(); 
					count++) 
		{
			templates.addElement(allTemplates.nextElement());
		}

		return templates.elements();
	}

	/**
	 * Serializes the object with Java serialization into a byte array; any failure, such as a
	 * non-serializable object, is logged and null is returned. Streams still open after an error
	 * are closed in finally, with close errors ignored.
	 */
	static byte[] getSerializedObjectData(Object object) {
		byte result[] = null;
		java.io.ByteArrayOutputStream byte_stream = null;
		java.io.ObjectOutputStream object_stream = null;
		try {
			byte_stream = new java.io.ByteArrayOutputStream();
			object_stream = new java.io.ObjectOutputStream(byte_stream);
			object_stream.writeObject(object);
			object_stream.flush();
			result = byte_stream.toByteArray();
			byte_stream.close();
			byte_stream = null;
			object_stream.close();
			object_stream = null;
		} catch (Exception e) {
			LOG.error("SQLTemplateManager.getSerializedObjectData:", e);
		} finally {
			try {
				if (byte_stream != null)
					byte_stream.close();
				if (object_stream != null)
					object_stream.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Picks the pool once from the sqltemplate.connectionpool property: default, an empty value or
	 * no property gives the default pool, any other name a named pool. A timeout or SQLException
	 * is logged and null is returned, which each caller turns into an SQLException.
	 */
	private Connection getConnection() {
		if (connectionPool == null) {
			String pool = System.getProperty("sqltemplate.connectionpool",
					"default");
			if (pool.equalsIgnoreCase("default") || pool.length() == 0)
				connectionPool = ConnectionPoolManager.getDefaultPool();
			else
				connectionPool = ConnectionPoolManager.getPool(pool);
		}
		try {
			return connectionPool.getConnection();
		} catch (TimeoutException e) {
			LOG.error((new StringBuffer())
					.append("SQLTemplateManager: system too busy for connection: ")
					.append(e).toString());
		} catch (SQLException e) {
			LOG
					.error((new StringBuffer())
							.append("SQLTemplateManager: error getting connection: ")
							.append(e).toString());
		}
		return null;
	}

	/**
	 * Hands the connection back to the pool, marked bad when a statement failed; does nothing
	 * before a pool has been chosen.
	 */
	private void closeConnection(Connection conn, boolean badConnection) {
		if (connectionPool != null)
			if (badConnection)
				connectionPool.returnBadConnection(conn);
			else
				connectionPool.returnConnection(conn);
	}

	/**
	 * Close errors are swallowed so cleanup in finally blocks cannot replace the exception already
	 * being handled.
	 */
	private void closeResultSet(ResultSet result) {
		try {
			if (result != null)
				result.close();
		} catch (SQLException sqle) {
		}
	}

	/**
	 * Same swallowing of close errors as closeResultSet.
	 */
	private void closeStatement(Statement stmt) {
		try {
			if (stmt != null)
				stmt.close();
		} catch (SQLException sqle) {
		}
	}

	/**
	 * Takes the default service of the broadcaster service manager; a null service becomes
	 * BroadcasterException so callers log and continue.
	 */
	protected Broadcaster getBroadcaster() throws BroadcasterException {
		ServiceManager s = ServiceManager.getServiceManager("broadcaster");
		Broadcaster b = (Broadcaster) s.getDefaultService();
		if (b != null)
			return b;
		else
			throw new BroadcasterException("can't get broadcaster service");
	}

	/**
	 * Synchronized and guarded by listener so at most one listener is registered per instance;
	 * listener is set only after addListener succeeds, so a failed attempt leaves it null for a
	 * later call.
	 */
	private synchronized void installListener() {
		if (listener != null)
			return;
		try {
			Broadcaster b = getBroadcaster();
			BroadcastListener l = new BroadcastListener() {
				public void broadcastReceived(BroadcastEvent ev) {
					try {
						StringEvent event = (StringEvent) ev;
						String eventType = event.getEventType();
						String arg = event.getArg();
						SQLTemplateManager.LOG.debug((new StringBuffer())
								.append("SQLTemplateManager got event: ")
								.append(eventType).append(" ").append(arg)
								.toString());
						// Only template_changed events are handled; their argument is the template
						// UID.
						if ("template_changed".equals(eventType)) {
							// No row means the template was deleted, so its cache entries and
							// registry manager entry are dropped and its listeners cleaned up.
							SQLTemplate newTemplate = reloadSQLTemplate(arg);
							if (newTemplate == null) {
								SQLTemplate oldTemplate = getSQLTemplateByID(arg);
								if (oldTemplate != null) {
									idTemplates.remove(oldTemplate.getUID());
									friendlyIDTemplates.remove(oldTemplate
											.getFriendlyID());
									UIDRegistry.getInstance()
											.deregisterUIDManager(oldTemplate);
									oldTemplate.listenerCleanup();
								}
							} else {
								// A row exists: the new object replaces the old one in the
								// registry and both maps, using the same empty-aware header
								// comparison as upgradeSQLTemplate.
								boolean headerChanged = false;
								SQLTemplate oldTemplate = getSQLTemplateByID(arg);
								if (oldTemplate != null) {
									oldTemplate.listenerCleanup();
									UIDRegistry.getInstance().deregisterUIDManager(oldTemplate);
									UIDRegistry.getInstance().registerUIDManager(newTemplate);
									if (StringUtils.isEmpty(oldTemplate.getTemplateHeader()))
										headerChanged = !StringUtils.isEmpty(newTemplate.getTemplateHeader());
									else
										headerChanged = !oldTemplate.getTemplateHeader().equals(newTemplate.getTemplateHeader());
								}
								// Styles are loaded before caching because reloadSQLTemplate does
								// not load them.
								newTemplate.loadAllStyles();
								idTemplates.put(newTemplate.getUID(),
										newTemplate);
								// The old friendly-ID key is removed only when it differs; an
								// equal key is simply overwritten by the put below.
								if (oldTemplate != null && !oldTemplate.getFriendlyID().equals(newTemplate.getFriendlyID()))
									friendlyIDTemplates.remove(oldTemplate.getFriendlyID());
								friendlyIDTemplates.put(newTemplate.getFriendlyID(), newTemplate);
								if (headerChanged) {
									SQLTemplateManager.LOG.warning((new StringBuffer()).append(
											"SQLTemplateManager.broadcastRecieved: template[").append(
											newTemplate.getFriendlyID()).append("] header changed.").toString());
									TemplateArchiveUtils.redeployLocalStylesPrimaryFile(newTemplate);
								}
							}
						}
					} catch (Exception e) {
						// Any exception, including a failed cast of a non-StringEvent, is logged
						// and not passed back to the broadcaster.
						SQLTemplateManager.LOG.error(
								"exception while handling event", e);
					}
				}
			};
			b.addListener("template_changed", l);
			listener = l;
		} catch (BroadcasterException e) {
			LOG.error("listener not installed due to exception", e);
		}
	}

	/**
	 * Accepts at most one SortSpecification; none or null sorts by title ascending. The field name
	 * is lower-cased, so SORT_BY_TITLE matches sort_by_title, and only title or creation-date
	 * sorting is accepted.
	 */
	public PagedIterator getList(Collection sortSpecifications,
			Collection filters, int rowsPerPage) throws ListGeneratorException {
		String fieldToSortOn = "sort_by_title";
		boolean sortAscending = true;
		if (sortSpecifications != null && sortSpecifications.size() > 1)
			throw new IllegalArgumentException(
					"This ListGenerator implementation will only support a single sort specification.");
		if (sortSpecifications != null && sortSpecifications.size() == 1) {
			Object sortSpecification = sortSpecifications.iterator().next();
			if (!(sortSpecification instanceof SortSpecification))
				throw new IllegalArgumentException(
						"sortSpecifications argument to getList(Collection,Collection,int) must contain only SortSpecification objects.");
			fieldToSortOn = ((SortSpecification) sortSpecification)
					.getFieldName().toLowerCase();
			sortAscending = ((SortSpecification) sortSpecification)
					.isAscendingSort();
		}
		if (fieldToSortOn.equals("sort_by_title")
				|| fieldToSortOn.equals("sort_by_creation_date"))
			return getList(fieldToSortOn, sortAscending, filters, rowsPerPage);
		else
			throw new IllegalArgumentException(
					"This ListGenerator implementation will only support sorting on Title or CreatedDate.");
	}

	/**
	 * Maps the sort key to a column and a column type code, title with 1 and created_on with 3,
	 * and returns a paged iterator over an SQL iterator reading the Templates table keyed by id
	 * with this manager's pool and filters.
	 */
	public PagedIterator getList(String fieldToSortOn, boolean sortAscending,
			Collection filters, int rowsPerPage) throws ListGeneratorException {
		if (fieldToSortOn == null)
			fieldToSortOn = "sort_by_title";
		String columnName = null;
		int columnType = 0;
		if (fieldToSortOn.equals("sort_by_title")) {
			columnName = "title";
			columnType = 1;
		} else if (fieldToSortOn.equals("sort_by_creation_date")) {
			columnName = "created_on";
			columnType = 3;
		} else {
			throw new IllegalArgumentException(
					"This ListGenerator implementation will only support sorting on Title or CreatedDate.");
		}
		return new CollectionPagedIterator(new SQLFilteredIterator(this,
				connectionPool, "Templates", "id", columnName, sortAscending,
				columnType, filters, rowsPerPage), rowsPerPage);
	}

}

package com.garderen.portal.portlet.management.internal.implementation.provider.jsr;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.listgenerator.filter.AbstractFilteredIterator;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.jsrcontainer.external.PortletContainer;
import com.garderen.portal.portlet.jsrcontainer.external.PortletContainerFactory;
import com.garderen.portal.portlet.jsrcontainer.external.SecurityRole;
import com.garderen.portal.portlet.management.external.PortletAvailability;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletServiceProvider;
import com.garderen.portal.portlet.management.external.PortletUnavailabilityReason;
import com.garderen.portal.portlet.management.external.extension.jsr.JsrPortletManager;
import com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction;
import com.garderen.portal.portlet.management.internal.implementation.transaction.TransactionManager;
import com.garderen.portal.portlet.management.internal.implementation.util.PortletAssertion;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class represents a J2EE portlet application deployed in the portlet container.
 */
public final class JsrPortletApplicationSpiImpl implements PortletApplicationSpi, UniquelyIdentifiable {

	//
	// trace
	//

	private static final LogWrapper LOG = new LogWrapper(JsrPortletApplicationSpiImpl.class,
		"com.garderen.portal.portlet.management.internal.implementation.provider.jsr");

	//
	// constants
	//

	/**
	 * ID type UID.
	 */
	public static final int IDTYPE_UID = 0;

	/**
	 * ID type context root.
	 */
	public static final int IDTYPE_CONTEXT_ROOT = 1;

	/**
	 * Constant that represents the type of this internal implementation
	 */
	public static final String TYPE = "jsr-portlet-application";

	//
	// fields
	//

	private String UID;
	private String contextRoot;
	private String title;
	private String description;
	/**
	 * This is the caller's set itself, not a copy. On create it is the full set to link, and when
	 * loaded it is the links already stored.
	 */
	private Set jsrPortletTypeIDs;
	private Set securityRoles;
	/**
	 * Never null after construction, because the constructor falls back to the current time.
	 */
	private Date createdDate;

	/**
	 * Holds IDs from addJsrPortletType. These are written only by an update save and are not
	 * visible through getPortletTypes.
	 */
	private Set jsrPortletTypeIDsToAdd;

	//
	// Metadata
	//
	
	/**
	 * Constructs a portlet application with a newly generated UID and the current date as its created date.
	 *
	 * @param contextRoot the context root of the portlet application
	 * @param title the title of the portlet application
	 * @param description the description of the portlet application
	 * @param jsrPortletTypes a non-null set of JsrPortletTypeSpiImpl UIDs contained by this application
	 * @param securityRoles the set of JSR security roles associated with this application
	 */
	public JsrPortletApplicationSpiImpl(String contextRoot, String title, String description, Set jsrPortletTypes, Set securityRoles) {

		// A null UID and a null date make the other constructor generate a new UID and use the
		// current time.
		this(contextRoot, title, description, jsrPortletTypes, securityRoles, null, null);
	}

	/**
	 * Constructs a portlet application with the given UID, or a newly generated one if the UID is null.
	 *
	 * @param contextRoot the context root of the portlet application
	 * @param title the title of the portlet application
	 * @param description the description of the portlet application
	 * @param jsrPortletTypeIDs a non-null set of JsrPortletTypeSpiImpl UIDs contained by this application
	 * @param securityRoles the set of JSR security roles associated with this application
	 * @param UID the UID of the portlet application
	 * @param createdDate the created date of the application
	 */
	public JsrPortletApplicationSpiImpl(
		String contextRoot,
		String title,
		String description,
		Set jsrPortletTypeIDs,
		Set securityRoles,
		String UID,
		Timestamp createdDate) {

		// check UID for null
		this.UID = (UID == null ? UniqueIDFactory.makeUID() : UID);

		// set context root
		setContextRoot(contextRoot);

		// set title
		setTitle(title);

		// set description
		setDescription(description);

		// jsrPortletTypes == the list of types as registered in the RDBMS for this application
		this.jsrPortletTypeIDs = jsrPortletTypeIDs;

		// set security roles
		setSecurityRoles(securityRoles);

		// set created date
		this.createdDate = (createdDate == null ? new Date() : new Date(createdDate.getTime()));

		// jsrPortletTypeIDsToAdd == any types added via addJsrPortletType(), that aren't reflected in jsrPortletTypeIDs
		this.jsrPortletTypeIDsToAdd = new HashSet();
	}

	/**
	 * Set the context root of the portlet application.
	 *
	 * @param contextRoot the context root, at least one and at most 200 characters long
	 */
	private void setContextRoot(String contextRoot) {

		// illegal argument if the context root is empty or too long
		if (!PortletAssertion.isIgnWhspLenValid(contextRoot, DBDictionary.SIZE_OF_TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_CONTEXT_ROOT, false)) {
			// The limit of 200 is SIZE_OF_TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_CONTEXT_ROOT.
			// Unlike title and description, an overlong context root is rejected rather than
			// truncated.
			throw new IllegalArgumentException("portlet application context root must be at least one character long and at most 200 characters");
		}

		// set context root
		this.contextRoot = contextRoot;
	}

	//
	// Upper Layer API Methods
	//

	/**
	 * @see PortletApplicationSpi
	 */
	public String getID() {
		return UID;
	}

	/**
	 * @see PortletApplicationSpi
	 */
	public String getName() {
		return contextRoot;
	}

	/**
	 * @see PortletApplicationSpi
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @see PortletApplicationSpi
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @see PortletApplicationSpi
	 */
	public Date getCreatedDate() {
		return createdDate;
	}

	/**
	 * @see PortletApplicationSpi
	 */
	public Iterator getPortletTypes(int pageSize) {
		// pageSize is not used. The iterator walks jsrPortletTypeIDs only, and it does not include
		// IDs that are still pending in jsrPortletTypeIDsToAdd.
		return new JsrPortletTypeIterator(this, jsrPortletTypeIDs);
	}

	/**
	 * @see PortletApplicationSpi
	 */
	public Set getSecurityRoles() {
		// Returns the unmodifiable set built by setSecurityRoles. It can only be changed by
		// calling setSecurityRoles again.
		return securityRoles;
	}
	
	public PortletTypeSpi getPortletTypeByName(String name) throws PortletResourceNotFoundException {
		PortletTypeSpi portletTypeSpiToReturn = null;

		// get all this app's portlet types via the iterator
		Iterator portletTypeIterator = getPortletTypes(Integer.MAX_VALUE);

		// go through all this application's portlet types comparing with the desired name by which this portlet type is to be returned
		while (portletTypeIterator.hasNext()) {

			// next iteration portlet type
			PortletTypeSpi portletTypeSpi = (PortletTypeSpi) portletTypeIterator.next();

			// the type's JSR portlet name
			String portletTypeName = ((JsrPortletTypeSpiImpl) portletTypeSpi).getName();

			// The loop does not stop at the first match, so if several types share a name the last
			// one iterated is returned. Types with a null name never match.
			if (portletTypeName != null && portletTypeName.equals(name)) {
				portletTypeSpiToReturn = portletTypeSpi;
			}
		}

		// No match, including an application with no types, is reported as a not-found error
		// rather than a null return.
		if (portletTypeSpiToReturn == null) {
			throw new PortletResourceNotFoundException(
				new StringBuffer()
					.append("Cannot find portlet type of name ")
					.append(name)
					.append(" in portlet ")
					.append("application ")
					.append(contextRoot)
					.toString());
		}

		return portletTypeSpiToReturn;
	}	

	/**
	 * @see PortletApplicationSpi
	 */
	public PortletAvailability getPortletAvailability() {
			// ask the portlet container whether the app is alive
			PortletContainer portletContainer = PortletContainerFactory.getInstance().getPortletContainer();

		//check application alive
		boolean portletApplicationAlive = portletContainer.applicationExists(contextRoot);

		// An application the container does not know is reported as permanently unavailable.
		return portletApplicationAlive
			? new PortletAvailability()
			: new PortletAvailability(PortletUnavailabilityReason.PERMANENT);
	}

	/**
	 * @see PortletApplicationSpi
	 */
	public PortletServiceProvider getPortletServiceProvider() {
		return JsrPortletManager.PROVIDER;
	}

	//
	// utilities
	//

	/**
	 * Set the title of the portlet application.
	 * The title being set is truncated to ensure sufficient space for RDBMS persistence
	 *
	 * @param title the non-null title of the application
	 */
	public void setTitle(String title) {

		// illegal argument if title is null
		if (title == null) {
			// Title is required because saveImpl binds it with setString and has no null branch
			// for it.
			throw new IllegalArgumentException("JsrPortletApplicationSpiImpl.setTitle(title==NULL){}");
		}

		// set title
		this.title = StringUtils.truncate(title, DBDictionary.SIZE_OF_TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_TITLE, true);
	}

	/**
	 * Set the description of the portlet application.
	 * The description being set is truncated to ensure sufficient space for RDBMS persistence
	 *
	 * @param description the description of the application, may be null
	 */
	public void setDescription(String description) {

		// set description
		this.description =
			(description == null ? null : StringUtils.truncate(description, DBDictionary.SIZE_OF_TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_DESCRIPTION, true));
	}

	/**
	 * Set the security roles of the portlet application.
	 *
	 * @param securityRoles the set of security roles associated with this application; null means no roles
	 */
	public void setSecurityRoles(Set securityRoles) {
		// set the security roles
		if (securityRoles != null) {
			// Each role is rewrapped so that its lengths fit the role columns. The caller's set is
			// not kept, so later changes to it have no effect here.
			Set securityRolesToUse = new HashSet();
			for (Iterator iterator = securityRoles.iterator(); iterator.hasNext();) {
				SecurityRole securityRole = (SecurityRole) iterator.next();
				String securityRoleName = securityRole.getName();
				String securityRoleDescription = securityRole.getDescription();
				securityRolesToUse.add(
					new DatabaseSafeSecurityRoleImpl(
						securityRoleName,
						securityRoleDescription));
			}
			this.securityRoles = securityRolesToUse;
		} else {
			// Null means no roles. Both branches end up wrapped as unmodifiable, so
			// getSecurityRoles callers cannot change the set.
			this.securityRoles = Collections.EMPTY_SET;
		}

		// assign as unmodifiable
		this.securityRoles = Collections.unmodifiableSet(this.securityRoles);
	}

	/**
	 * This implementation of the JSR security role interface ensures that lengths of arbitrary security role
	 * names and descriptions being passed in are truncated before the passed in data is inserted into the RDBMS
	 */
	private final static class DatabaseSafeSecurityRoleImpl implements SecurityRole {

		private String securityRoleName;
		private String securityRoleDescription;

		public DatabaseSafeSecurityRoleImpl(String securityRoleName, String securityRoleDescription) {
			// throw NPE if the role name is null
			if (securityRoleName == null) {
				// The name is required, because equals and hashCode dereference it without a null
				// check.
				throw new NullPointerException("SecurityRoleImpl.SecurityRoleImpl(name==NULL,description){}");
			}
			// Names and descriptions are truncated before equals and hashCode use them. Two names
			// that differ only after 128 characters therefore compare equal and collapse into one
			// set entry.
			this.securityRoleName =
				StringUtils.truncate(
					securityRoleName,
					DBDictionary.SIZE_OF_TABLE_JSR_PORTLET_APPLICATIONS_JSR_SECURITY_ROLES_COLUMN_ROLE_NAME,
					true);
			if (securityRoleDescription != null) {
				this.securityRoleDescription =
					StringUtils.truncate(
						securityRoleDescription,
						DBDictionary.SIZE_OF_TABLE_JSR_PORTLET_APPLICATIONS_JSR_SECURITY_ROLES_COLUMN_ROLE_DESCRIPTION,
						true);
			}
		}

		public String getName() {
			return securityRoleName;
		}

		public String getDescription() {
			return securityRoleDescription;
		}

		/**
		 * Two roles are equal when their names match and their descriptions match, with two null
		 * descriptions counting as equal. Together with hashCode, this lets the HashSets here drop
		 * duplicate roles.
		 */
		public boolean equals(Object objectToTest) {
			boolean equal = false;
			if (objectToTest != null
				&& objectToTest.getClass() == DatabaseSafeSecurityRoleImpl.class) {
				if (objectToTest == this) {
					equal = true;
				} else if (securityRoleDescription == null) {
					equal =
						(
							securityRoleName.equals(
								((DatabaseSafeSecurityRoleImpl) objectToTest).securityRoleName)
								&& ((DatabaseSafeSecurityRoleImpl) objectToTest)
									.securityRoleDescription
									== null);
				} else {
					equal =
						(
							securityRoleName.equals(
								((DatabaseSafeSecurityRoleImpl) objectToTest).securityRoleName)
								&& securityRoleDescription.equals(
									((DatabaseSafeSecurityRoleImpl) objectToTest)
										.securityRoleDescription));
				}
			} else {
				equal = false;
			}
			return equal;
		}

		/**
		 * The hash is the name hash plus the description hash, where a null description adds 0.
		 * Equal roles have equal names and descriptions, so their hashes agree.
		 */
		public int hashCode() {
			int hashCode = 0;
			hashCode += securityRoleName.hashCode();
			if (securityRoleDescription != null) {
				hashCode += securityRoleDescription.hashCode();
			}
			return hashCode;
		}
	}

	/**
	 * Appends another JsrPortletTypeSpiImpl instance onto the end of this application's list of
	 * it's contained portlet types.
	 *
	 * @param jsrPortletTypeID the non-null UID corresponding to a JsrPortletTypeSpiImpl outside this application
	 */
	public void addJsrPortletType(String jsrPortletTypeID) {

		// reject null UID
		if (jsrPortletTypeID == null) {
			throw new NullPointerException(
				"JsrPortletApplicationSpiImpl.addJsrPortletType(jsrPortletTypeID==NULL){}");
		}

		// add it in
		jsrPortletTypeIDsToAdd.add(jsrPortletTypeID);
	}

	//
	// persistence
	//

	/**
	 * @see PortletApplicationSpi
	 */
	public void save() throws PortletPersistenceException {
		JsrPortletApplicationManagerSpiImpl.getInstance().saveJsrPortletApplication(this);
	}

	/**
	 * Saves the JsrPortletApplicationSpiImpl instance to the RDBMS. The save
	 * can be categorized as either a 'create' operation, in which portlet types corresponding to the UIDs stored in
	 * jsrPortletTypeIDs, are linked to this application in the RDBMS, or an 'update' operation, whereupon portlet types
	 * corresponding to the UIDs stored in jsrPortletTypeIDsToAdd, are linked to this application in the RDBMS.
	 *
	 * @param create the boolean flag that determines whether the save operation will result in a 'create' or 'update'
	 * operation
	 */
	public JsrPortletApplicationSpiImpl saveImpl(
		boolean create)
		throws PortletPersistenceException {

		// get the transaction
		Transaction t = TransactionManager.getInstance().getTransaction();

		// make sure the current transaction is ok
		t.begin();

		// jdbc connection
		Connection connection = null;

		// jdbc prepared statement
		PreparedStatement statement = null;

		// retrieve it from transaction
		try {
			// The connection belongs to the transaction, and this method never closes it. Only
			// statements are closed here.
			connection = t.getConnection();

			if (connection == null) {
				throw new PortletPersistenceException(
					"retrieved a null connection from the transaction. cannot go to the database.");
			}

			if (create) {

				// insert query
				statement =
					connection.prepareStatement(DBDictionary.CREATE_JSR_PORTLET_APPLICATION);
			} else {

				// update query
				statement =
					connection.prepareStatement(DBDictionary.UPDATE_JSR_PORTLET_APPLICATION);
			}

			// set values - note that the UID is needed in both the create and
			// update cases for table creation and the where clause of the
			// update
			statement.setString(1, UID);
			// Binding order must match the column order of both CREATE_JSR_PORTLET_APPLICATION and
			// UPDATE_JSR_PORTLET_APPLICATION: uid, context root, title, description, created date.
			statement.setString(2, contextRoot);
			statement.setString(3, title);
			// Description is the only nullable field, so it is bound with an explicit VARCHAR
			// null.
			if (description == null)
				statement.setNull(4, Types.VARCHAR);
			else
				statement.setString(4, description);
			// createdDate is never null after construction. The Timestamp keeps the milliseconds
			// of the Date.
			statement.setTimestamp(5, new Timestamp(createdDate.getTime()));
			if (!create) {
				statement.setString(6, UID);
			}

			// execute update
			statement.executeUpdate();

			// close statement
			statement.close();
			// Nulling the reference keeps the finally block from closing this statement a second
			// time.
			statement = null;

			// add the portlet types as specified by the instance state
			addJsrPortletTypes(connection, create);

			// add security roles
			addJsrSecurityRoles(connection);
		} catch (SQLException sqlex) {
			// A constraint violation is not marked on the transaction as corrupt, and this
			// instance is returned as if saved. Any type links or roles after the failing
			// statement are not written in this call.
			if (DBManagerUtils.isIntegrityConstraintViolation(sqlex.getSQLState())) {
				// a constraint violation is taken to mean the application has already been
				// saved, e.g. by another cluster node, so the save is treated as done
				LOG.debug(
					new StringBuffer()
						.append(
							"Constraint violation found during Portlet Application deployment. Assuming this is "
								+ "because of cluster deployment via an app server, and therefore appropriate to "
								+ "continue. Exception Message: ")
						.append(sqlex.getMessage())
						.toString());
				return this;
			} else {
				// set the transaction to corrupt state
				t.setToCorrupt();
				throw new PortletPersistenceException(sqlex);
			}
		} catch (TimeoutException toex) {
			// transaction encountered a timeout, leave
			throw new PortletPersistenceException(toex);
		} finally {

			// attempt to close the prepared statement
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException sqlex) {
				LOG.warning(sqlex); // closing again will not be harmful
			}

			// be done with transaction in any case
			t.end();
		}

		return this;
	}

	/**
	 * Adds security roles to a RDBMS record based on the current state of this application. This method is called as
	 * part of the overall save operation coordinated by JsrPortletApplicationSpiImpl.saveImpl(create);
	 *
	 * Rather than comparing the old security role set with the new one, the code deletes all roles and reinserts
	 * the ones given by the current state of the application.
	 *
	 * @param connection the non-null connection to the RDBMS
	 */
	private void addJsrSecurityRoles(
		Connection connection)
		throws SQLException {
		// check preconditions
		if (connection == null) {
			throw new NullPointerException(
				"JsrPortletApplicationSpiImpl.addJsrSecurityRoles(connection==NULL){}");
		}

		// delete all roles for portlet application
		PreparedStatement statement =
			connection.prepareStatement(DBDictionary.DELETE_JSR_SECURITY_ROLES_FOR_JSR_PORTLET_APPLICATION);
		try {
			// The old roles are deleted before the new ones are inserted, so roles removed from the
			// set disappear from the database. Swapping these steps would delete the fresh rows.
			statement.setString(1, UID);
			statement.executeUpdate();
		} finally {
			statement.close();
		}
		
		// add security roles
		statement = connection.prepareStatement(DBDictionary.CREATE_JSR_SECURITY_ROLES_FOR_JSR_PORTLET_APPLICATION);
		try {

		// iterate through all the application's security roles
		for (Iterator iterator = securityRoles.iterator(); iterator.hasNext();) {
			SecurityRole securityRole = (SecurityRole) iterator.next();

			// set the three values of the record
			statement.setString(1, UID);
			statement.setString(2, securityRole.getName());
			statement.setString(3, securityRole.getDescription());

			// add this batch
			statement.addBatch();
		}
		statement.executeBatch();
		} finally {
			statement.close();
		}
	}

	/**
	 * Links portlet types to this application in the RDBMS. This method is called as
	 * part of the overall save operation coordinated by JsrPortletApplicationSpiImpl.saveImpl(create);
	 *
	 * @param connection the non-null connection to the RDBMS
	 * @param create the boolean flag that indicates whether this a create operation or update operation
	 */
	private void addJsrPortletTypes(
		Connection connection,
		boolean create)
		throws SQLException {

		// check preconditions
		if (connection == null) {
			throw new NullPointerException(
				"JsrPortletApplicationSpiImpl.addJsrPortletTypes(connection==NULL){}");
		}

		// get statement
		PreparedStatement statement =
			connection.prepareStatement(DBDictionary.CREATE_JSR_PORTLET_TYPES_FOR_JSR_PORTLET_APPLICATION);
		try {

		// set the UIDs to be taken as the set represented by the jsrPortletTypeIDs field if a create operation is being
		// done, otherwise use those represented by the jsrPortletTypeIDsToAdd field if an update is being done
		Set setToAdd = create ? jsrPortletTypeIDs : jsrPortletTypeIDsToAdd;

		// iterate through all the portlet type UIDs to add
		for (Iterator iterator = setToAdd.iterator(); iterator.hasNext();) {
			String typeUID = (String) iterator.next();

			// set the two values of the record
			statement.setString(1, UID);
			statement.setString(2, typeUID);

			// add this batch
			statement.addBatch();
		}

		// execute the insert in batch
		statement.executeBatch();
		if (!create) {
			jsrPortletTypeIDsToAdd.clear();
		}
		} finally {
			statement.close();
		}
	}

	/**
	 * @see PortletApplicationSpi
	 */
	public void delete() throws PortletPersistenceException, PortletResourceNotFoundException {
		JsrPortletApplicationManagerSpiImpl.getInstance().deleteJsrPortletApplication(this);
	}

	/**
	 * Deletes the RDBMS records associated with this application: the application record,
	 * its portlet type links and its security roles.
	 */
	public void deleteImpl() throws PortletPersistenceException {

		// get the transaction
		Transaction t = TransactionManager.getInstance().getTransaction();

		// make sure the current transaction is ok
		t.begin();

		// jdbc connection
		Connection connection = null;

		// jdbc prepared statement
		PreparedStatement statement = null;

		try {
			// get connection
			connection = t.getConnection();

			if (connection == null) {
				throw new PortletPersistenceException(
					"retrieved a null connection from the transaction. cannot go to the database.");
			}

			statement =
				connection.prepareStatement(DBDictionary.DELETE_JSR_PORTLET_APPLICATION);
			statement.setString(1, UID);
			statement.executeUpdate();
			statement.close();

			// types deletion
			statement =
				connection.prepareStatement(DBDictionary.DELETE_JSR_PORTLET_TYPES_FOR_JSR_PORTLET_APPLICATION);
			statement.setString(1, UID);
			statement.executeUpdate();
			statement.close();
			
			// roles deletion
			statement =
				connection.prepareStatement(DBDictionary.DELETE_JSR_SECURITY_ROLES_FOR_JSR_PORTLET_APPLICATION);
			statement.setString(1, UID);
			statement.executeUpdate();
			statement.close();
		} catch (SQLException sqlex) {
			// A constraint violation is rethrown without marking the transaction corrupt. Any
			// other SQL error marks it corrupt first.
			if (DBManagerUtils.isIntegrityConstraintViolation(sqlex.getSQLState())) {
				throw new PortletPersistenceException(sqlex);
			} else {
				// set the transaction to corrupt state
				t.setToCorrupt();
				throw new PortletPersistenceException(sqlex);
			}
		} catch (TimeoutException toex) {
			// transaction encountered a timeout, leave
			throw new PortletPersistenceException(toex);
		} finally {
			// attempt to close the prepared statement
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException sqlex) {
				LOG.warning(sqlex); // closing again will not be harmful
			}

			// be done with transaction in any case
			t.end();
		}
	}

	/**
	 * Retrieves a specific JsrPortletApplicationSpiImpl instance by ID type specified by IDType (either uid or context root).
	 *
	 * @param ID the non-null UID or context root of the application in question.
	 * @param IDType the valid ID type enumerated by the JsrPortletApplicationSpiImpl
	 *
	 * @return the newly created JsrPortletApplicationSpiImpl
	 *
	 * @throws PortletPersistenceException if an error in the RDBMS impacts the operation
	 */
	static public JsrPortletApplicationSpiImpl getJsrPortletApplicationByID(String ID, int IDType)
		throws PortletResourceNotFoundException, PortletPersistenceException {
		// check inputs
		if (ID == null) {
			throw new NullPointerException(
				"JsrPortletApplicationSpiImpl.getJsrPortletApplicationByID(ID=NULL){}");
		}

		// get the transaction
		Transaction t = TransactionManager.getInstance().getTransaction();

		// make sure the current transaction is ok
		t.begin();

		// jdbc objects
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;

		// retrieve it from transaction
		try {
			connection = t.getConnection();

			if ( connection == null ) {
				throw new PortletPersistenceException(
					"retrieved a null connection from the transaction. cannot go to the database.");
			}

			// query for a specific portlet application
			switch(IDType) {
				case IDTYPE_UID :
					statement =
						connection.prepareStatement(DBDictionary.RETRIEVE_JSR_PORTLET_APPLICATION_BY_UID);
					break;
				case IDTYPE_CONTEXT_ROOT:
					statement = connection.prepareStatement(DBDictionary.RETRIEVE_JSR_PORTLET_APPLICATION_BY_CONTEXT_ROOT);
					break;
				default:
					// Any other IDType throws before a query runs. This exception is not caught
					// here, and t.end still runs in the finally block.
					throw new IllegalArgumentException("JsrPortletApplicationSpiImpl.getJsrPortletApplicationByID(ID,IDType!= UID or contextRoot){}");
			}

			// ID is compared against either the UID column or the context root column, depending
			// on IDType.
			statement.setString(1, ID);

			// do query
			result = statement.executeQuery();

			// extract records
			JsrPortletApplicationSpiImpl jsrPortletApplicationSpiImpl = buildJsrPortletApplication(result, statement, connection);
			
			// check to see if we are done
			if ( jsrPortletApplicationSpiImpl == null ) {
			//raise business error
			throw new PortletResourceNotFoundException(
				new StringBuffer()
					.append("jsr portlet application with ID= ")
					.append(ID)
					.append("cannot be found in the database")
					.toString());
			}

			return jsrPortletApplicationSpiImpl;
		} catch (SQLException sqlex) {
			// set the transaction to corrupt state
			t.setToCorrupt();

			// we cannot assume that such an instance exists
			throw new PortletPersistenceException(sqlex);

		} catch (TimeoutException toex) {
			// transaction encountered a timeout, leave
			throw new PortletPersistenceException(toex);
		} finally {
			// attempt to close the prepared statement
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException sqlex) {
				LOG.warning(sqlex); // closing again will not be harmful
			}

			// be done with transaction in any case
			t.end();
		}
	}

	/**
	 * Retrieves an instance of JsrPortletApplicationSpiImpl from a RDBMS record
	 *
	 * @param result the result of a query on the JsrPortletApplications table
	 * @param statement the statement that produced the result; it is closed by this method
	 * @param connection the non-null connection to the RDBMS
	 * @return the newly built up JsrPortletApplicationSpiImpl, or null if the result holds no record
	 */
	static private JsrPortletApplicationSpiImpl buildJsrPortletApplication(
		ResultSet result,
		PreparedStatement statement,
		Connection connection) throws SQLException {

		JsrPortletApplicationSpiImpl jsrPortletApplicationSpiImpl = null;

		// local variables used to hold the results of the query on
		// the JsrPortletApplications table.  These are used to construct the JsrPortletApplicationSpiImpl
		String UID = null;
		String contextRoot = null;
		String title = null;
		String description = null;
		Timestamp createdDate = null;

		// if the query is successful, extract the fields from a single record
		if (result.next()) {
			UID = result.getString(DBDictionary.TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_UID);
			contextRoot = result.getString(DBDictionary.TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_CONTEXT_ROOT);
			title = result.getString(DBDictionary.TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_TITLE);
			description = result.getString(DBDictionary.TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_DESCRIPTION);
			createdDate = result.getTimestamp(DBDictionary.TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_CREATED_DATE);
		}

		// close the statement
		statement.close();

		// done if UID is still null
		if (UID != null) {
			// get the JSR portlet types that this application contains
			Set jsrPortletTypeUIDs = retrieveJsrPortletTypeIDs(UID, connection);
			// get the security roles for this application
			Set securityRoles = retrieveJsrSecurityRoles(UID, connection);
			// construct the application using those retrieved type UIDs
			jsrPortletApplicationSpiImpl =
				new JsrPortletApplicationSpiImpl(
					contextRoot,
					title,
					description,
					jsrPortletTypeUIDs,
					securityRoles,
					UID,
					createdDate);
		}

		return jsrPortletApplicationSpiImpl;
	}

	/**
	 * Gets the security roles for the JSR portlet application as stored in the RDBMS.
	 *
	 * @param UID the ID of the portlet application whose security roles are to be retrieved from the RDBMS
	 */
	static private Set retrieveJsrSecurityRoles(
		String UID,
		Connection connection)
		throws SQLException {
		// check preconditions
		if (UID == null) {
			throw new NullPointerException(
				"JsrPortletApplicationSpiImpl.retrieveJsrSecurityRoles(UID==NULL,connection){}");
		}
		if (connection == null) {
			throw new NullPointerException(
				"JsrPortletApplicationSpiImpl.retrieveJsrSecurityRoles(UID,connection==NULL){}");
		}

		// do lookup for the roles for the given UID
		PreparedStatement statement =
			connection.prepareStatement(DBDictionary.RETRIEVE_JSR_SECURITY_ROLES_FOR_JSR_PORTLET_APPLICATION);
		statement.setString(1, UID);
		ResultSet result = statement.executeQuery();

		// add security roles
		Set securityRoles = new HashSet();
		while (result.next()) {
			securityRoles.add(
				new DatabaseSafeSecurityRoleImpl(
					result.getString(
						DBDictionary.TABLE_JSR_PORTLET_APPLICATIONS_JSR_SECURITY_ROLES_COLUMN_ROLE_NAME),
					result.getString(
						DBDictionary.TABLE_JSR_PORTLET_APPLICATIONS_JSR_SECURITY_ROLES_COLUMN_ROLE_DESCRIPTION)));
		}

		// get out
		statement.close();
		// A stored row with a null description gives a role with a null description. A null role
		// name makes the role constructor throw.
		return securityRoles;
	}

	/**
	 * Gets the UIDs of the portlet types that the JSR portlet application contains as stored in the RDBMS.
	 *
	 * @param UID the non-null UID of the portlet application whose portlet types are to be retrieved from the RDBMS
	 */
	static private Set retrieveJsrPortletTypeIDs(
		String UID,
		Connection connection)
		throws SQLException {
		// check preconditions
		if (UID == null) {
			throw new NullPointerException(
				"JsrPortletApplicationSpiImpl.retrieveJsrPortletTypeIDs(UID==NULL,connection){}");
		}
		if (connection == null) {
			throw new NullPointerException(
				"JsrPortletApplicationSpiImpl.retrieveJsrPortletTypeIDs(UID,connection==NULL){}");
		}

		// do lookup for the type UIDs for the given application UID
		PreparedStatement statement =
			connection.prepareStatement(DBDictionary.RETRIEVE_JSR_PORTLET_TYPES_FOR_JSR_PORTLET_APPLICATION);
		statement.setString(1, UID);
		ResultSet result = statement.executeQuery();

		// collect the type UIDs
		Set jsrPortletTypeUIDs = new HashSet();
		while (result.next()) {
			// Collecting into a set drops any repeated type UID rows.
			jsrPortletTypeUIDs.add(
				result.getString(
					DBDictionary.TABLE_JSR_PORTLET_APPLICATIONS_JSR_PORTLET_TYPES_COLUMN_TYPE_UID));
		}

		// get out
		statement.close();
		return jsrPortletTypeUIDs;
	}

	/**
	 * @see UniquelyIdentifiable
	 */
	public String getUID() {
		// Returns the same value as getID.
		return UID;
	}

	/**
	 * @see UniquelyIdentifiable
	 */
	public String getUIDType() {
		return TYPE;
	}

	/**
	 * Returns the description for a specific security role, if known
	 *
	 * @param name the name of the security role for which a description is sought
	 *
	 * @return a String containing the description of the security role, or null if no role has that name
	 */
	public String getSecurityRoleDescription(String name) {

		// check preconditions
		if (name == null) {
			throw new NullPointerException(
				"JsrPortletApplicationSpiImpl.getSecurityRoleDescription(name==NULL){}");
		}

		// get role description
		for (Iterator iterator = securityRoles.iterator(); iterator.hasNext();) {
			SecurityRole securityRole = (SecurityRole) iterator.next();
			// Names must match exactly. A null result can mean either that no role has this name
			// or that the role has no description.
			if (name.equals(securityRole.getName())) {

				// found it
				return securityRole.getDescription();
			}
		}

		// not found
		return null;
	}

	/**
	 * An iterator for all the portlet types associated with a given JSR portlet application. Types that cannot
	 * be found are logged and returned as null.
	 */
	static public class JsrPortletTypeIterator extends AbstractFilteredIterator {

		//
		// fields
		//

		private Iterator iterator;
		private final JsrPortletApplicationSpiImpl jsrPortletApplication;

		//
		// constructor
		//

		/**
		 * Instantiates from a set of portlet type UIDs
		 */
		public JsrPortletTypeIterator(
			JsrPortletApplicationSpiImpl jsrPortletApplication,
			Collection jsrPortletTypeUIDs) {

			this.jsrPortletApplication = jsrPortletApplication;

			// iterate through portlet types
			if (jsrPortletApplication.jsrPortletTypeIDs == null) {
				throw new NullPointerException(
					"JsrPortletTypeIterator.JsrPortletTypeIterator(portletTypeUIDs=NULL){}");
			}

			iterator = jsrPortletTypeUIDs.iterator();
		}

		//
		// implementation
		//

		/**
		 * @see Iterator#next
		 */
		protected Object next0() {
			Object jsrPortletType = null;

			// Null is returned both for a type that cannot be found and when the UIDs are
			// exhausted.
			if (iterator.hasNext()) {
				try {
					jsrPortletType =
						JsrPortletTypeManagerSpiImpl.getInstance().getPortletType(
							(String) iterator.next());
				} catch (PortletResourceNotFoundException prnfex) {
					// A missing type is logged, and iteration goes on with the next UID instead of
					// failing.
					LOG.error(prnfex);
				}

				return jsrPortletType;
			} else {
				return null;
			}
		}
	}

	//
	// database dictionary
	//
	public static final class DBDictionary {

		//
		// portal jsr portlet applications
		//
		public static final String TABLE_JSR_PORTLET_APPLICATIONS = "JsrPortletApplications";
		public static final String TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_UID =
			"jsr_portlet_application_uid";
		public static final String TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_CONTEXT_ROOT =
			"context_root";
		public static final String TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_TITLE = "title";
		public static final String TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_DESCRIPTION =
			"description";
		public static final String TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_CREATED_DATE =
			"created_date";
		public static final int SIZE_OF_TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_UID = 64;
		/**
		 * setContextRoot rejects values longer than this. Title and description are truncated to
		 * 255 instead, so a 300-character title is stored with at most 255 characters.
		 */
		public static final int SIZE_OF_TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_CONTEXT_ROOT = 200;
		public static final int SIZE_OF_TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_TITLE = 255;
		public static final int SIZE_OF_TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_DESCRIPTION =
			255;

		//
		// jsr portlet applications jsr portlet types link
		//
		public static final String TABLE_JSR_PORTLET_APPLICATIONS_JSR_PORTLET_TYPES =
			"JsrPortletApplications_Types";
		public static final String TABLE_JSR_PORTLET_APPLICATIONS_JSR_PORTLET_TYPES_COLUMN_APPLICATION_UID =
			"jsr_portlet_application_uid";
		public static final String TABLE_JSR_PORTLET_APPLICATIONS_JSR_PORTLET_TYPES_COLUMN_TYPE_UID =
			"jsr_portlet_type_uid";
		public static final int SIZE_OF_TABLE_JSR_PORTLET_APPLICATIONS_JSR_PORTLET_TYPES_COLUMN_UID =
			64;
		public static final int SIZE_OF_TABLE_JSR_PORTLET_APPLICATIONS_JSR_PORTLET_TYPES_COLUMN_TYPE_UID =
			64;

		//
		// jsr portlet application security roles
		//
		public static final String TABLE_JSR_PORTLET_APPLICATIONS_JSR_SECURITY_ROLES =
			"JsrPortletApplications_Roles";
		public static final String TABLE_JSR_PORTLET_APPLICATIONS_JSR_SECURITY_ROLES_COLUMN_APPLICATION_UID =
			"jsr_portlet_application_uid";
		public static final String TABLE_JSR_PORTLET_APPLICATIONS_JSR_SECURITY_ROLES_COLUMN_ROLE_NAME =
			"role_name";
		public static final String TABLE_JSR_PORTLET_APPLICATIONS_JSR_SECURITY_ROLES_COLUMN_ROLE_DESCRIPTION =
			"role_description";
		public static final int SIZE_OF_TABLE_JSR_PORTLET_APPLICATIONS_JSR_SECURITY_ROLES_COLUMN_UID =
			64;
		/**
		 * Role names longer than 128 characters are truncated by DatabaseSafeSecurityRoleImpl
		 * before they are stored.
		 */
		public static final int SIZE_OF_TABLE_JSR_PORTLET_APPLICATIONS_JSR_SECURITY_ROLES_COLUMN_ROLE_NAME =
			128;
		public static final int SIZE_OF_TABLE_JSR_PORTLET_APPLICATIONS_JSR_SECURITY_ROLES_COLUMN_ROLE_DESCRIPTION =
			255;

		//
		// queries
		//

		//
		// portlet application
		//
		public static final String CREATE_JSR_PORTLET_APPLICATION =
			"INSERT INTO JsrPortletApplications ("
				+ TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_UID
				+ ","
				+ TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_CONTEXT_ROOT
				+ ","
				+ TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_TITLE
				+ ","
				+ TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_DESCRIPTION
				+ ","
				+ TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_CREATED_DATE
				+ ") VALUES (?, ?, ?, ?, ?)";
		public static final String CREATE_JSR_PORTLET_TYPES_FOR_JSR_PORTLET_APPLICATION =
			"INSERT INTO JsrPortletApplications_Types ("
				+ TABLE_JSR_PORTLET_APPLICATIONS_JSR_PORTLET_TYPES_COLUMN_APPLICATION_UID
				+ ","
				+ TABLE_JSR_PORTLET_APPLICATIONS_JSR_PORTLET_TYPES_COLUMN_TYPE_UID
				+ ") VALUES (?, ?)";
		public static final String CREATE_JSR_SECURITY_ROLES_FOR_JSR_PORTLET_APPLICATION =
			"INSERT INTO JsrPortletApplications_Roles ("
				+ TABLE_JSR_PORTLET_APPLICATIONS_JSR_SECURITY_ROLES_COLUMN_APPLICATION_UID
				+ ","
				+ TABLE_JSR_PORTLET_APPLICATIONS_JSR_SECURITY_ROLES_COLUMN_ROLE_NAME
				+ ","
				+ TABLE_JSR_PORTLET_APPLICATIONS_JSR_SECURITY_ROLES_COLUMN_ROLE_DESCRIPTION
				+ ") VALUES (?, ?, ?)";

		public static final String RETRIEVE_JSR_PORTLET_APPLICATION_BY_UID =
			"SELECT * FROM JsrPortletApplications WHERE("
				+ TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_UID
				+ "=?)";
		/**
		 * A context root is not required to be unique by this query, and
		 * buildJsrPortletApplication reads only the first matching row.
		 */
		public static final String RETRIEVE_JSR_PORTLET_APPLICATION_BY_CONTEXT_ROOT = "SELECT * FROM JsrPortletApplications WHERE("
								+ TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_CONTEXT_ROOT
								+ "=?)";
		public static final String RETRIEVE_JSR_SECURITY_ROLES_FOR_JSR_PORTLET_APPLICATION =
			"SELECT * FROM JsrPortletApplications_Roles WHERE("
				+ TABLE_JSR_PORTLET_APPLICATIONS_JSR_SECURITY_ROLES_COLUMN_APPLICATION_UID
				+ "=?)";
		public static final String RETRIEVE_JSR_PORTLET_TYPES_FOR_JSR_PORTLET_APPLICATION =
			"SELECT * FROM JsrPortletApplications_Types WHERE("
				+ TABLE_JSR_PORTLET_APPLICATIONS_JSR_PORTLET_TYPES_COLUMN_APPLICATION_UID
				+ "=?)";		
		/**
		 * The "= (SELECT ...)" form expects the subquery to return one application UID. A type UID
		 * linked to more than one application makes the database reject the query, and that
		 * surfaces as a SQLException.
		 */
		public static final String RETRIEVE_JSR_PORTLET_APPLICATION_FOR_JSR_PORTLET_TYPE = 
			"SELECT * FROM JsrPortletApplications WHERE " +
			TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_UID + "= (SELECT " +
			TABLE_JSR_PORTLET_APPLICATIONS_JSR_PORTLET_TYPES_COLUMN_APPLICATION_UID +
			" FROM " + TABLE_JSR_PORTLET_APPLICATIONS_JSR_PORTLET_TYPES +
			" WHERE " + TABLE_JSR_PORTLET_APPLICATIONS_JSR_PORTLET_TYPES_COLUMN_TYPE_UID +
			"=?)";
		
			/**
			 * Parameter 1 sets the UID and parameter 6 selects the row by it. saveImpl binds the
			 * same UID to both, so an update never changes the key. Parameter 6 exists only in
			 * this statement, which is why saveImpl binds it only when not creating.
			 */
			public static final String UPDATE_JSR_PORTLET_APPLICATION =
			"UPDATE JsrPortletApplications SET "
				+ TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_UID
				+ "=?, "
				+ TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_CONTEXT_ROOT
				+ "=?, "
				+ TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_TITLE
				+ "=?, "
				+ TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_DESCRIPTION
				+ "=?, "
				+ TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_CREATED_DATE
				+ "=? WHERE  "
				+ TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_UID
				+ "=?";

		public static final String DELETE_JSR_PORTLET_APPLICATION =
			"DELETE FROM JsrPortletApplications WHERE "
				+ TABLE_JSR_PORTLET_APPLICATIONS_COLUMN_UID
				+ "=?";
		public static final String DELETE_JSR_PORTLET_TYPES_FOR_JSR_PORTLET_APPLICATION =
			"DELETE FROM JsrPortletApplications_Types WHERE "
				+ TABLE_JSR_PORTLET_APPLICATIONS_JSR_PORTLET_TYPES_COLUMN_APPLICATION_UID
				+ "=?";
		public static final String DELETE_JSR_SECURITY_ROLES_FOR_JSR_PORTLET_APPLICATION =
			"DELETE FROM JsrPortletApplications_Roles WHERE "
				+ TABLE_JSR_PORTLET_APPLICATIONS_JSR_SECURITY_ROLES_COLUMN_APPLICATION_UID
				+ "=?";
	}
	
	/*
	 * This utility method gets a JsrPortletApplicationSpiImpl instance
	 * for a given JsrPortletTypeSpiImpl instance.  This is useful when
	 * trying to find the context root for a given JsrPortletTypeSpiImpl.
	 */
	static public JsrPortletApplicationSpiImpl getJsrPortletApplicationByType(JsrPortletTypeSpiImpl jsrPortletType)
		throws PortletPersistenceException, PortletResourceNotFoundException {
		// check input
		if (jsrPortletType == null) {
			throw new NullPointerException("JsrPortletApplicationSpiImpl.getJsrPortletApplicationByType(jsrPortletType==NULL){}");
		}
		// get JsrPortletTypeSpiImpl ID
		String jsrPortletTypeID = jsrPortletType.getID();
		
		// get the transaction
		Transaction t = TransactionManager.getInstance().getTransaction();

		// make sure the current transaction is ok
		t.begin();

		// jdbc objects
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;

		// retrieve it from transaction
		try {
			connection = t.getConnection();

			if ( connection == null ) {
				throw new PortletPersistenceException(
					"retrieved a null connection from the transaction. cannot go to the database.");
			}

			// query for the application containing the portlet type
			statement = connection.prepareStatement(DBDictionary.RETRIEVE_JSR_PORTLET_APPLICATION_FOR_JSR_PORTLET_TYPE);
			statement.setString(1, jsrPortletTypeID);

			// do query
			result = statement.executeQuery();

			// extract records
			JsrPortletApplicationSpiImpl jsrPortletApplicationSpiImpl = buildJsrPortletApplication(result, statement, connection);
			
			// check to see if we are done
			if ( jsrPortletApplicationSpiImpl == null ) {
			//raise business error
			throw new PortletResourceNotFoundException(
				new StringBuffer()
					.append("jsr portlet application with for type with ID= ")
					.append(jsrPortletTypeID)
					.append(" cannot be found in the database")
					.toString());
			}

			return jsrPortletApplicationSpiImpl;
		} catch (SQLException sqlex) {
			// As in deleteImpl, only errors that are not constraint violations mark the
			// transaction corrupt.
			if (DBManagerUtils.isIntegrityConstraintViolation(sqlex.getSQLState())) {
				throw new PortletPersistenceException(sqlex);
			} else {
				// set the transaction to corrupt state
				t.setToCorrupt();
				throw new PortletPersistenceException(sqlex);
			}
		} catch (TimeoutException toex) {
			// transaction encountered a timeout, leave
			throw new PortletPersistenceException(toex);
		} finally {
			// attempt to close the prepared statement
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException sqlex) {
				LOG.warning(sqlex); // closing again will not be harmful
			}
			// be done with transaction in any case
			t.end();
		}
	}

}

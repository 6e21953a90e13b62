package com.ixrotia.association;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An AssociationGroup holds Associations that have the vector&#60;keyType&#62;
 * in common. It uses a default implementation of being backed by the
 * database.
 * 
 * 
 * @see com.ixrotia.association.Association
 * @see GenericStateNegotiations
 */
public class AssociationGroup implements UniquelyIdentifiable {

	private static final LogWrapper LOG = new LogWrapper(AssociationGroup.class, "com.ixrotia.association");

	private String _groupID;
	private String _friendlyID;
	private GenericStateNegotiations _assocState;
	private GenericStateNegotiations _typeState;

	/**
	 * <p>Clones the argument under a new UID.  The cloned
	 * group is guaranteed to have a unique friendlyID.  The cloned group
	 * maintains a separate and distinct set of Associations and new UIDs are
	 * assigned to each cloned Association.</p>
	 * 
	 * 
	 * @throws AssociationException Thrown when failed to save to the database.
	 */
	public AssociationGroup(AssociationGroup group) throws AssociationException {
		_groupID = UniqueIDFactory.makeUID();
		AssociationGroupManager manager = AssociationGroupManager.getInstance();

		_typeState = new GenericStateNegotiations(group._typeState.getCachedSummary(), true);

		String oldName = group.getFriendlyID();
		boolean isSearching = true;
		// Tries name_clone1 through name_clone9999 and keeps the first that the manager reports
		// unique, so cloning "sales" twice gives "sales_clone1" and then "sales_clone2". If all
		// 9999 are taken, the group's UID is used.
		for (int i = 1; isSearching && i < 10000; i++) {
			String testName = new StringBuffer().append(oldName).append("_clone").append(i).toString();
			if (manager.isIDUnique(testName)) {
				setFriendlyID(testName);
				isSearching = false;
			}
		}
		if (isSearching) {
			// Falls back to the group's UID
			setFriendlyID(null);
		}

		// The clone is registered with the manager before its Associations are copied and saved.
		manager.addAssociationGroup(this);

		Map source = new HashMap();
		Iterator assocIter = group.getAllAssociations();
		while (assocIter.hasNext()) {
			Association assoc = (Association) assocIter.next();
			// Each copy gets a new UID under this group and is keyed by that new UID, so the
			// source group's Associations are left untouched.
			assoc = new Association(assoc, getUID());
			source.put(assoc.getUID(), assoc);
		}
		_assocState = new GenericStateNegotiations(source, true);
		save();
	}

	/**
	 * <p>Creates a new group with a new UID from the keyTypes and friendlyID of
	 * the query.  Upon creation, change events are fired off.</p>
	 * 
	 * 
	 * @throws AssociationException Thrown when a keyType is null or empty or the
	 * group failed to be saved to the database.
	 */
	protected AssociationGroup(AssociationGroupQuery groupQuery) throws AssociationException {
		//set a unique ID
		_groupID = UniqueIDFactory.makeUID();
		_assocState = new GenericStateNegotiations();

		Map source = new HashMap();
		Iterator keyIter = groupQuery.getKeyTypes();
		while (keyIter.hasNext()) {
			String keyType = (String) keyIter.next();
			// An empty keyType raises AssociationException, while an overlong one raises
			// IllegalArgumentException. The limit is 255 characters.
			if (StringUtils.isEmpty(keyType)) {
				throw new AssociationException("AssociationGroup:constructor - cannot create group with a null or empty keyType");
			} else if (keyType.length() > 255) {
				throw new IllegalArgumentException("AssociationGroup:constructor - keyType is too long.");
			}
			// Keyed by itself, so a keyType repeated in the query is stored once.
			source.put(keyType, keyType);
		}
		_typeState = new GenericStateNegotiations(source, true);
		setFriendlyID(groupQuery.getFriendlyID());
		save();
	}

	/**
	 * <p>This constructor is for the DB retrievals and constructions only.</p>
	 * 
	 * <p>No event is fired onto the bus if this constructor is used.</p>
	 */
	AssociationGroup(String groupID, String uniqueID) {
		_groupID = groupID;
		_friendlyID = uniqueID;
		_assocState = new GenericStateNegotiations();
		_typeState = new GenericStateNegotiations();
	}

	/**
	 * <p>Cancel all changes that has been made since the last save.</p>
	 * 
	 * 
	 * @see GenericStateNegotiations#cancelChanges()
	 */
	public void cancelChanges() {
		AssociationGroupManager manager = AssociationGroupManager.getInstance();
		_assocState.cancelChanges();
		_typeState.cancelChanges();
		// The friendly ID is also reverted in the manager, because setFriendlyID writes there
		// immediately.
		manager.cancelChangesToFriendlyID(getUID());
	}

	/**
	 * <p>Creates an Association based on the provided AssociationQuery.</p>
	 * 
	 * <p>The Association is not automatically persisted
	 * to the database when created.</p>
	 * 
	 * 
	 * @throws AssociationException Thrown when the query causes a keyType violation.
	 */
	public Association createAssociation(AssociationQuery query) throws AssociationException {
		String msg = "AssociationGroup:createAssociation - keyType violation";
		if (!doesQueryConformToGroup(query)) {
			throw new AssociationException(msg);
		}

		Association association = new Association(query, getUID());

		setAssociation(association);
		return association;
	}

	/**
	 * <p>Delete the Association Object.</p>
	 * 
	 * 
	 * @see GenericStateNegotiations#deleteProperty(String)
	 */
	public void deleteAssociation(Association association) {
		// The deletion is saved at once. A failed save is logged and rethrown unchecked, and no
		// events are announced.
		_assocState.deleteProperty(association.getUID());
		try {
			save();
		} catch (AssociationException ae) {
			LOG.error("failed to remove association from DB", ae);
			throw new RuntimeException("failed to remove association from DB", ae);
		}
		AssociationGroupManager manager = AssociationGroupManager.getInstance();

		Hashtable args = new Hashtable(2);
		args.put("association_group", getUID());
		args.put("association", association.getUID());
		manager.announceChanges(args, "association_deleted");

		//Announce that each value of the deleted Association has been cleared
		Iterator iter = association.getKeyTypes();
		while (iter.hasNext()) {
			String type = (String) iter.next();
			// Each value of the deleted Association is reported as changed to an empty String.
			manager.announcePropertyChange(type, association.getValue(type), "");
		}
	}

	/**
	 * Every query key type must be non-empty and a key type of this group. A query with no key
	 * types conforms. The check uses the cached summary, not the database.
	 */
	private boolean doesQueryConformToGroup(AssociationQuery query) {
		String[] queryKeys = query.getKeyTypes();
		Set typesSet = _typeState.getCachedSummary().keySet();
		for (int i = 0; i < queryKeys.length; i++) {
			String queryKeyType = queryKeys[i];
			if (StringUtils.isEmpty(queryKeyType)) {
				return false;
			} else if (!typesSet.contains(queryKeyType)) {
				return false;
			}
		}
		return true;
	}

	private void flushChanges() {
		_assocState.flushChanges();
		_typeState.flushChanges();
	}

	/**
	 * <p>Returns an Iterator to iterate over all of the Associations in this
	 * group.  This method does not query the database.</p>
	 * 
	 */
	public Iterator getAllAssociations() {
		return _assocState.listAllProperties();
	}

	/**
	 * <p>Returns an Iterator to iterate over the Associations via the
	 * AssociationQuery.  This method does not query the database.</p>
	 * 
	 * 
	 * @throws AssociationException Thrown when the query causes a keyType violation.
	 */
	public Iterator getAllAssociationsByQuery(AssociationQuery query) throws AssociationException {
		List matchList = new LinkedList();
		if (!doesQueryConformToGroup(query)) {
			String msg = "AssociationGroup:getAllAssociationsByQuery - keyType Violation";
			throw new AssociationException(msg);
		} else {
			Iterator assocIter = getAllAssociations();
			while (assocIter.hasNext()) {
				// An Association matches only if, for every query key type, it has a non-null
				// value equal to the query's value. A null value never matches, even when the
				// query value is null. A query with no key types matches every Association.
				String[] queryKeys = query.getKeyTypes();
				Association association = (Association) assocIter.next();
				boolean isMatch = true;
				for (int i = 0; isMatch && i < queryKeys.length; i++) {
					String keyType = queryKeys[i];
					String value = association.getValue(keyType);
					if (value == null || !value.equals(query.getValue(keyType))) {
						isMatch = false;
					}
				}
				if (isMatch) {
					matchList.add(association);
				}
			}
		}
		return matchList.iterator();
	}

	/**
	 * Returns the Association with the requested ID.  This method does not query
	 * the database.
	 */
	public Association getAssociationByID(String associationID) {
		return (Association) _assocState.getProperty(associationID);
	}

	/**
	 * <p>Returns the first Association with the requested Association
	 * configuration.  This method does not query the database.  If more than one
	 * Association matches the search criteria, the first match is returned.</p>
	 * 
	 * 
	 * @throws AssociationException Thrown when the query causes a keyType violation.
	 */
	public Association getAssociationByQuery(AssociationQuery query) throws AssociationException {
		if (!doesQueryConformToGroup(query)) {
			String msg = "AssociationGroup:getAllAssociationsByQuery - keyType Violation";
			throw new AssociationException(msg);
		} else {
			Iterator assocIter = getAllAssociations();
			while (assocIter.hasNext()) {
				String[] queryKeys = query.getKeyTypes();
				Association association = (Association) assocIter.next();
				boolean isMatch = true;
				for (int i = 0; isMatch && i < queryKeys.length; i++) {
					String keyType = queryKeys[i];
					String value = association.getValue(keyType);
					if (value == null || !value.equals(query.getValue(keyType))) {
						isMatch = false;
					}
				}
				if (isMatch) {
					// Returns the first match in the cache's iteration order, which this class
					// does not fix.
					return association;
				}
			}
		}
		return null;
	}

	private Iterator getDeletedAssociationIDs() {
		return _assocState.listDeletions();
	}

	private Iterator getDeletedTypes() {
		return _typeState.listDeletions();
	}

	public String getFriendlyID() {
		return _friendlyID;
	}

	/**
	 * <p>All of the keyTypes are returned.  No specified order.</p>
	 * 
	 * 
	 * @return An Iterator containing String objects.
	 * @see GenericStateNegotiations#listAllKeys()
	 */
	public Iterator getKeyTypes() {
		return _typeState.listAllKeys();
	}

	public String getUID() {
		return _groupID;
	}

	public String getUIDType() {
		return "AssociationGroups";
	}

	private void initAssociation(Association association) {
		_assocState.initProperty(association.getUID(), association);
	}

	/**
	 * <p>Initializes the keyType in the cache.  No event is fired onto
	 * the bus.</p>
	 * 
	 * 
	 * @param keyType The keyType to ensure in the cache.
	 * @see #setKeyType(String)
	 */
	protected void initKeyType(String keyType) {
		_typeState.initProperty(keyType, keyType);
	}

	/**
	 * Returns true if this group possesses the requested keytype.
	 */
	public boolean isKeyTypeInGroup(String keytype) {
		Iterator keyIter = getKeyTypes();
		while (keyIter.hasNext()) {
			String type = (String) keyIter.next();
			// Comparison is case-sensitive, and a null keytype throws NullPointerException when
			// the group has any key type.
			if (keytype.equals(type)) {
				return true;
			}
		}
		return false;
	}

	void removeAssociation(String assocID) {
		_assocState.deleteProperty(assocID);
	}

	/**
	 * <p>This method removeKeyType(String keyType) will remove the KeyType from
	 * each Association object instance.</p>
	 * 
	 * 
	 * @param keyType The keyType to ensure removal from the cache.
	 * @return The keyType value from where the keyType maps to.
	 * @see GenericStateNegotiations#deleteProperty(String)
	 * @see Association#removeValue(String)
	 */
	public String removeKeyType(String keyType) {
		// Values are stripped from every cached Association before the type is removed. The next
		// save persists those Associations because a type deletion is pending.
		Iterator assocIter = getAllAssociations();
		while (assocIter.hasNext()) {
			Association assoc = (Association) assocIter.next();
			assoc.removeValue(keyType);
		}
		return (String) _typeState.deleteProperty(keyType);
	}

	/**
	 * <p>Reads all of the Associations in the storage for this group into this
	 * group.  If the Associations already exist in the cache, then nothing is
	 * done with it.</p>
	 */
	protected void retrieveAssociationsFromStorage() {
		AssociationGroupManager manager = AssociationGroupManager.getInstance();
		Connection con = manager.getConnection();
		PreparedStatement disStmt = null;
		PreparedStatement selStmt = null;
		ResultSet idRs = null;
		ResultSet assocRs = null;

		// The Association table has one row per (association_id, type). Distinct IDs are read
		// first, then each ID's rows are loaded into one Association.
		String from = " FROM Association ";
		String where = "WHERE association_group_id = ?";
		String sql = new StringBuffer().append("SELECT DISTINCT association_id").append(from).append(where).toString();
		try {

			disStmt = con.prepareStatement(sql);

			sql = new StringBuffer().append("SELECT *").append(from).append("WHERE association_id = ?").toString();
			selStmt = con.prepareStatement(sql);

			disStmt.setString(1, getUID());
			idRs = disStmt.executeQuery();
			while (idRs.next()) {
				String assocID = idRs.getString("association_id");
				selStmt.setString(1, assocID);

				// The previous result set is closed before selStmt is executed again for the next
				// ID.
				if (assocRs != null) {
					DBManagerUtils.closeResultSet(assocRs);
				}
				assocRs = selStmt.executeQuery();
				Association assoc = new Association(assocID, getUID());
				while (assocRs.next()) {
					String key = assocRs.getString("type");
					String value = assocRs.getString("associate_id");
					// A null associate_id is stored as an empty String.
					if (value == null) {
						value = "";
					}
					assoc.initValue(key, value);
				}
				initAssociation(assoc);
			}

		} catch (SQLException sqle) {
			// SQL failures are logged, not thrown, so the group may be left partly loaded.
			LOG.error("association group might not have been properly restored due to exception", sqle);
		} finally {
			if (idRs != null) {
				DBManagerUtils.closeResultSet(idRs);
			}
			if (assocRs != null) {
				DBManagerUtils.closeResultSet(assocRs);
			}
			if (disStmt != null) {
				DBManagerUtils.closeStatement(disStmt);
			}
			if (selStmt != null) {
				DBManagerUtils.closeStatement(selStmt);
			}
			manager.closeConnection(con);
		}
	}

	/**
	 * <p>Deletions of keyTypes are reconciled first, then inserts/updates of the
	 * keyTypes, and finally deletions of Associations.  If any keyType has been
	 * removed, each Association in this group is saved as well.</p>
	 * 
	 * 
	 * @throws AssociationException if saving fails due to another reason than an integrity constraint violation
	 * @throws DuplicateIDException Thrown when the friendlyID to be set is already
	 * associated with another AssociationGroup object.
	 * @see #setFriendlyID(String)
	 * @see #setKeyType(String)
	 */
	public void save() throws AssociationException {
		AssociationGroupManager manager = AssociationGroupManager.getInstance();
		Connection con = manager.getConnection();
		Iterator typeIter = getKeyTypes();
		Iterator removedIter = getDeletedTypes();
		Iterator deletedIter = getDeletedAssociationIDs();
		String from = " FROM AssociationGroup";
		String where = " WHERE association_group_id = ? AND type = ?";
		PreparedStatement remStmt = null;
		PreparedStatement selStmt = null;
		PreparedStatement upStmt = null;
		PreparedStatement insStmt = null;
		PreparedStatement delStmt = null;
		ResultSet groupRs = null;
		String sql;

		try {
			sql = new StringBuffer().append("DELETE").append(from).append(where).toString();
			remStmt = con.prepareStatement(sql);

			sql = new StringBuffer().append("SELECT *").append(from).append(where).toString();
			selStmt = con.prepareStatement(sql);

			sql = new StringBuffer().append("UPDATE AssociationGroup SET unique_id = ?").append(where).toString();
			upStmt = con.prepareStatement(sql);

			sql = "INSERT INTO AssociationGroup (association_group_id, type, unique_id) VALUES (?, ?, ?)";
			insStmt = con.prepareStatement(sql);

			sql = "DELETE FROM Association WHERE association_id = ?";
			delStmt = con.prepareStatement(sql);

			// Removed key types are deleted first, then each remaining key type is upserted, then
			// Association rows for deleted associations are removed. AssociationGroup holds one
			// row per (group, type), and each row carries the friendly ID, so a group with no key
			// types writes no rows.
			String type;
			while (removedIter.hasNext()) {
				type = (String) removedIter.next();
				remStmt.setString(1, getUID());
				remStmt.setString(2, type);
				remStmt.executeUpdate();
			}
			while (typeIter.hasNext()) {
				type = (String) typeIter.next();
				selStmt.setString(1, getUID());
				selStmt.setString(2, type);
				if (groupRs != null) {
					DBManagerUtils.closeResultSet(groupRs);
				}
				groupRs = selStmt.executeQuery();
				// An existing row is rewritten only when its stored unique_id differs from the
				// current friendly ID, and only then is the manager told the new ID.
				if (groupRs.next()) {
					if (!getFriendlyID().equals(groupRs.getString("unique_id"))) {
						upStmt.setString(1, getFriendlyID());
						upStmt.setString(2, getUID());
						upStmt.setString(3, type);
						upStmt.executeUpdate();
						manager.initUniqueID(getUID(), getFriendlyID());
					}
				} else {
					insStmt.setString(1, getUID());
					insStmt.setString(2, type);
					insStmt.setString(3, getFriendlyID());
					insStmt.executeUpdate();
				}
			}
			while (deletedIter.hasNext()) {
				String assocID = (String) deletedIter.next();
				delStmt.setString(1, assocID);
				delStmt.executeUpdate();
			}
		} catch (SQLException sqle) {
			// A constraint violation is reported as a duplicate friendly ID, whatever the
			// constraint was. Other SQL errors are logged and rethrown as AssociationException.
			if (DBManagerUtils.isIntegrityConstraintViolation(sqle.getSQLState())) {
				throw new DuplicateIDException(new StringBuffer().append("AssociationGroup:save - another group already has ID ").append(getFriendlyID()).toString());
			} else {
				LOG.error("association group might not have been saved due to exception", sqle);
				throw new AssociationException(sqle.getMessage());
			}
		} finally {
			if (groupRs != null) {
				DBManagerUtils.closeResultSet(groupRs);
			}
			if (remStmt != null) {
				DBManagerUtils.closeStatement(remStmt);
			}
			if (selStmt != null) {
				DBManagerUtils.closeStatement(selStmt);
			}
			if (delStmt != null) {
				DBManagerUtils.closeStatement(delStmt);
			}
			if (upStmt != null) {
				DBManagerUtils.closeStatement(upStmt);
			}
			if (insStmt != null) {
				DBManagerUtils.closeStatement(insStmt);
			}
			manager.closeConnection(con);
		}
		// Pending key type deletions are read again here, before flushChanges clears them. Any
		// removal makes every Association save itself without its own event, and a single
		// "association_group_type_removed" event covers them. Otherwise
		// "association_group_changed" is announced.
		removedIter = getDeletedTypes();
		Hashtable args = new Hashtable(1);
		args.put("association_group", getUID());
		if (removedIter.hasNext()) {
			Iterator assocIter = getAllAssociations();
			while (assocIter.hasNext()) {
				Association assoc = (Association) assocIter.next();
				//Do not announce because this following method will cover this action.
				assoc.save(false);
			}
			manager.announceChanges(args, "association_group_type_removed");
		} else {
			manager.announceChanges(args, "association_group_changed");
		}
		// Must stay last, because the deletion check above depends on pending changes. If the
		// database work throws, this line is not reached and the changes stay pending.
		flushChanges();
	}

	/**
	 * <p>The Association is set in the cache regardless of whether there is
	 * currently another Association that is the same within the cache.</p>
	 * 
	 * 
	 * @see GenericStateNegotiations#setProperty(String, Object)
	 */
	void setAssociation(Association association) {
		_assocState.setProperty(association.getUID(), association);
	}

	/**
	 * <p>Enforces the uniqueness of friendlyID.  If the
	 * friendlyID is null or an empty String, the UID of this group is used.
	 * Upon use of the setFriendlyID method, changes to this
	 * AssociationGroup object are immediately reflected into the AssociationGroup
	 * cache.</p>
	 * 
	 * 
	 * @throws DuplicateIDException Thrown when the friendlyID is used by another
	 * object.
	 */
	public void setFriendlyID(String friendlyID) throws DuplicateIDException {
		AssociationGroupManager manager = AssociationGroupManager.getInstance();
		// A null or empty friendlyID falls back to this group's UID.
		if (StringUtils.isEmpty(friendlyID)) {
			friendlyID = getUID();
		}
		// Uniqueness is checked before length. A name of more than 255 characters raises
		// IllegalArgumentException, and the field and the manager are then left unchanged.
		if (manager.isIDUnique(friendlyID, getUID())) {
			if (friendlyID.length() > 255) {
				throw new IllegalArgumentException("friendlyID is too long.");
			}
			_friendlyID = friendlyID;
			manager.setFriendlyID(getUID(), friendlyID);
		} else {
			throw new DuplicateIDException(new StringBuffer().append("AssociationGroup:setFriendlyID - another group already has ID ").append(friendlyID).toString());
		}
	}

	/**
	 * <p>Enforces a keyType not to be null or an empty String.  keyTypes are case
	 * sensitive.  setKeyType immediately sets these changes to the
	 * cache if successful.</p>
	 * 
	 * 
	 * @throws IllegalArgumentException thrown when the
	 * keyType is null, an empty String or too long.
	 * @see #getKeyTypes()
	 */
	public String setKeyType(String keyType) {
		// keyTypes are compared case-sensitively, so "Role" and "role" are distinct types.
		if (StringUtils.isEmpty(keyType)) {
			throw new IllegalArgumentException("keyType must contain at least one character.");
		} else if (keyType.length() > 255) {
			throw new IllegalArgumentException("keyType is too long.");
		}
		return (String) _typeState.setProperty(keyType, keyType);
	}

	/**
	 * Reloads key types and the friendly ID from AssociationGroup. When shouldUpdateAssociations
	 * is true, cached key types with no row in the database are removed first, and each
	 * Association is refreshed after the connection is closed.
	 */
	protected void update(boolean shouldUpdateAssociations) {
		AssociationGroupManager manager = AssociationGroupManager.getInstance();
		Connection con = manager.getConnection();
		String selectFrom = "SELECT * FROM AssociationGroup";
		String where = " WHERE association_group_id = ?";
		PreparedStatement typeStmt = null;
		PreparedStatement groupStmt = null;
		ResultSet existRs = null;
		ResultSet groupRs = null;
		String sql;
		try {
			sql = new StringBuffer().append(selectFrom).append(where).append(" AND type = ?").toString();
			typeStmt = con.prepareStatement(sql);
			sql = new StringBuffer().append(selectFrom).append(where).toString();
			groupStmt = con.prepareStatement(sql);

			if (shouldUpdateAssociations) {
				Iterator typeIter = getKeyTypes();
				while (typeIter.hasNext()) {
					String type = (String) typeIter.next();
					typeStmt.setString(1, getUID());
					typeStmt.setString(2, type);
					if (existRs != null) {
						DBManagerUtils.closeResultSet(existRs);
					}
					existRs = typeStmt.executeQuery();
					if (!existRs.next()) {
						removeKeyType(type);
					}
				}
			}
			groupStmt.setString(1, getUID());
			groupRs = groupStmt.executeQuery();
			// Every row carries the group's friendly ID, so setFriendlyID runs once per key type
			// row, and the last row read decides the value.
			while (groupRs.next()) {
				initKeyType(groupRs.getString("type"));
				setFriendlyID(groupRs.getString("unique_id"));
			}
		} catch (SQLException sqle) {
			LOG.error("association group might not have been properly restored due to exception", sqle);
		} catch (DuplicateIDException dide) {

			// A duplicate friendly ID found while reloading is logged, and the group keeps
			// whatever state had been reached.
			LOG.error("association group should not have thrown this exception during update", dide);
		} finally {
			if (existRs != null) {
				DBManagerUtils.closeResultSet(existRs);
			}
			if (groupRs != null) {
				DBManagerUtils.closeResultSet(groupRs);
			}
			if (typeStmt != null) {
				DBManagerUtils.closeStatement(typeStmt);
			}
			if (groupStmt != null) {
				DBManagerUtils.closeStatement(groupStmt);
			}
			manager.closeConnection(con);
		}
		if (shouldUpdateAssociations) {
			Iterator assocIter = getAllAssociations();
			while (assocIter.hasNext()) {
				Association assoc = (Association) assocIter.next();
				assoc.update();
			}
		}
	}
}

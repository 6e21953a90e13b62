package com.ixrotia.association;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.MultiArgEvent;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.internal.DipolarMap;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Singleton cache of association groups keyed by group UID. It is loaded from the AssociationGroup
 * table on first use and then kept in step through broadcaster events.
 */
public class AssociationGroupManager
  implements UniquelyIdentifiableManager
{
  /**
   * maps key uid to AssociationGroup
   */
  private Map _groupMap = new DipolarMap(new HashMap(), new HashMap());

  /*
   * the connection pool to use
   */
  private ConnectionPool _conPool;

  /**
   * the class wide instance of the manager
   */
  private static AssociationGroupManager _manager;

  /**
   * prevent instantiation
   */
  private AssociationGroupManager() { installListener(); };

  /**
   * the broadcaster listener
   */
  private BroadcastListener _listener;


  /**
   * Friendly IDs keyed by group UID, held as staged changes and deletions on top of persisted
   * values.
   */
  private GenericStateNegotiations _uniqueState = new GenericStateNegotiations();

  private PropertyChangeSupport _pcSupport = new PropertyChangeSupport(this);

  /**
   * used for creating new association groups
   * currently assumes that no unique ids have been set
   */
  void addAssociationGroup(AssociationGroup group) {
    // Replaces any group already cached under the same UID.
    _groupMap.put(group.getUID(), group);
  }
  public void addPropertyChangeListener(String propertyChange,
					PropertyChangeListener pcListener) {
    _pcSupport.addPropertyChangeListener(propertyChange, pcListener);
  }

  /**
   * announces changes to the group
   */
  void announceChanges(Hashtable arguments, String message) {
    try {
      Broadcaster b = getBroadcaster();
      b.send(new MultiArgEvent(message, arguments));
    }
    catch (BroadcasterException bce) {
      LOGIP.error(message + " event not sent", bce);
    }
  }

  void announcePropertyChange(String propertyName, String oldValue, String newValue) {
    // Nulls become "" before firing. PropertyChangeSupport fires nothing when old and new are
    // equal and non-null, so a change from null to "" sends no event.
    oldValue = (oldValue == null) ? "" : oldValue;
    newValue = (newValue == null) ? "" : newValue;
    propertyName = (propertyName == null) ? "" : propertyName;
    _pcSupport.firePropertyChange(propertyName, oldValue, newValue);
  }

  /**
   * Drops any staged change or staged deletion of this group's friendly ID.
   */
  void cancelChangesToFriendlyID(String uid) {
    _uniqueState.restoreProperty(uid);
  }

  /*
   * return the connection to the pool if there is one
   */
  void closeConnection(Connection con) {
    if (con != null)
      _conPool.returnConnection(con);
  }

  /**
   * create an association group from a query
   */
  public AssociationGroup createAssociationGroup(AssociationGroupQuery query)
    throws AssociationException {

    // get friendlyID
    String uniqueID = query.getFriendlyID();

    // error message
    String msg = LOG_PREFIX + "createAssociationGroup - ";

    // A null or empty friendly ID skips the duplicate check, so any number of groups may have
    // none. The check is a linear scan of the cache.
    if (!StringUtils.isEmpty(uniqueID)) {
      msg = msg + "uniqueID in query is already used by another assocition group";

      // check for duplicate uniqueIDs
      for (Iterator groupIter = getAllAssociationGroups(); groupIter.hasNext();) {
        AssociationGroup group = (AssociationGroup)groupIter.next();
        if (uniqueID.equals(group.getFriendlyID()))
          throw new DuplicateIDException(msg);
      }
    }

    AssociationGroup assoGroup = new AssociationGroup(query);

    addAssociationGroup(assoGroup);
    return assoGroup;
  }
  /**
   * delete an association group from the manager cache and storage
   */
  public void deleteAssociationGroup(AssociationGroup group) {
    // The group leaves the cache before its associations and rows are removed, so lookups miss it
    // from here on.
    _groupMap.remove(group.getUID());

    // deregister associations
    Iterator assocIter = group.getAllAssociations();
    while (assocIter.hasNext()) {
      Association assoc = (Association)assocIter.next();
      group.deleteAssociation(assoc);
    }

    // delete from storage
    AssociationGroupManager manager = AssociationGroupManager.getInstance();
    Connection con = manager.getConnection();
    PreparedStatement disStmt = null;
    PreparedStatement assocDelStmt = null;
    String where = " WHERE association_group_id = ?";

    try {
      if (con == null)
        throw new SQLException("no connection available");
      String sql = "DELETE FROM AssociationGroup" + where;

      // delete from groupTable
      disStmt = con.prepareStatement(sql);

      sql = "DELETE FROM Association" + where;

      // delete from assoc table
      assocDelStmt = con.prepareStatement(sql);

      int rowsDeleted = 0;
      // Group rows are deleted before association rows. An SQLException is only logged, so the
      // caller cannot tell whether storage was cleared.
      disStmt.setString(1, group.getUID());
      rowsDeleted = disStmt.executeUpdate();

      assocDelStmt.setString(1, group.getUID());
      rowsDeleted = assocDelStmt.executeUpdate();
    } catch (SQLException sqle) {
      LOGIP.error("association group might not have been deleted due to exception", sqle);
    } finally {
      if (disStmt != null)
        DBManagerUtils.closeStatement(disStmt);
      if (assocDelStmt != null)
        DBManagerUtils.closeStatement(assocDelStmt);
      manager.closeConnection(con);
    }

    // The event is sent even if the storage delete failed. Listeners handle it by dropping the
    // staged friendly ID and the group.
    Hashtable args = new Hashtable(1);
    args.put(GROUP_ID, group.getUID());
    announceChanges(args, GROUP_DELETED);
  }
  /**
   * delete an association group from the manager cache and storage, by id
   */
  public void deleteObjectFromUID(String uid)
    throws UIDException {
    // An unknown UID is reported as a UIDException rather than ignored.
    AssociationGroup group = getAssociationGroupByID(uid);
    if (group != null)
      deleteAssociationGroup(group);
    else
      throw new UIDException(LOG_PREFIX + "deleteObjectFromUID - no such association group");
  }

  /*
   * used in getAllAssociationGroupsByQuery(AssociationGroupQuery query)
   */
  private boolean doesGroupMatchGroupQuery(AssociationGroup group, AssociationGroupQuery query) {
    // get needed stuff
    String uniqueID = query.getFriendlyID();
    // A null or empty friendly ID matches every group. Otherwise it must equal the group's
    // friendly ID.
    boolean isMatch = false;

    // first, check friendlyID
    if (uniqueID == null || uniqueID.equals("")){
      isMatch = true;
    }
    else if (uniqueID.equals(group.getFriendlyID()))
      isMatch = true;

    // then, key types
    Iterator queryKeyIter = query.getKeyTypes();

    // Every query key type must be found among the group's key types. A query with no key types
    // matches on the friendly ID alone.
    while (isMatch && queryKeyIter.hasNext()) {
      String queryKeyType = (String)queryKeyIter.next();
      Iterator groupKeyIter = group.getKeyTypes();

      isMatch = false;
      while (!isMatch && groupKeyIter.hasNext()) {
        String groupKeyType = (String)groupKeyIter.next();

        if (groupKeyType.equals(queryKeyType))
          isMatch = true;
      }
    }

    return isMatch;
  }

  /**
   * get all association groups
   * @return Iterator iter, where each o in iter is an AssociationGroup
   */
  public Iterator getAllAssociationGroups() {
    // returns an iterator over all AssociationGroups in existence
    return _groupMap.values().iterator();
  }

  /**
   * get association groups by query
   * @return Iterator iter, where each o in iter is an AssociationGroup
   */
  public Iterator getAllAssociationGroupsByQuery(AssociationGroupQuery query) {
    // compare and add all matching groups
    List matchList = new LinkedList();
    Iterator groupIter = _groupMap.values().iterator();

    // uniqueID check
    String uniqueID = query.getFriendlyID();
    // Without a friendly ID every group goes to the matcher. With one, the cheap equality test
    // runs first and the matcher repeats it.
    if (uniqueID == null || uniqueID.equals("")) {
      while (groupIter.hasNext()) {

        AssociationGroup group = (AssociationGroup)groupIter.next();

        // check if group matches query
        if ((doesGroupMatchGroupQuery(group, query))) {
          matchList.add(group);
        }
      }
    }
    else {
      while (groupIter.hasNext()) {

        AssociationGroup group = (AssociationGroup)groupIter.next();

        // do the uniqueID check first
        if (uniqueID.equals(group.getFriendlyID()) && (doesGroupMatchGroupQuery(group, query))) {
          matchList.add(group);
        }
      }
    }

    return matchList.iterator();
  }

  /**
   * get association group by id
   * @return AssociationGroup group that has id keyGroupID
   */
  public AssociationGroup getAssociationGroupByID(String groupID) {
    return (AssociationGroup)_groupMap.get(groupID);
  }
  /**
   * get association group by query
   * @return null or an AssociationGroup, which should be unique
   */
  public AssociationGroup getAssociationGroupByQuery(AssociationGroupQuery query) {
    // Only the first match is returned; any others are ignored.
    Iterator assoIter = getAllAssociationGroupsByQuery(query);
    if (assoIter.hasNext()) {
      return (AssociationGroup)assoIter.next();
    } else {
      return null;
    }
  }

  /**
   * id must not be null, or equals throws a NullPointerException.
   */
  public AssociationGroup getAssociationGroupByFriendlyID(String id) {
    for (Iterator groupIter = getAllAssociationGroups(); groupIter.hasNext();) {
      AssociationGroup group = (AssociationGroup)groupIter.next();
      if (id.equals(group.getFriendlyID()))
        return group;
    }
    return null;
  }

  /*
   * get Broadcaster for the listener to use
   */
  Broadcaster getBroadcaster()
    throws BroadcasterException {
    // The service is looked up on every call, never cached here.
    ServiceManager sMan = ServiceManager.getServiceManager("broadcaster");

    Broadcaster broadcaster = (Broadcaster)sMan.getDefaultService();

    // sanity check
    if (broadcaster != null)
      return broadcaster;
    else
      throw new BroadcasterException("can't get broadcaster service");
  }

  /*
   * get connection from pool
   */
  Connection getConnection() {
    // set the pool
    if (_conPool == null)
      _conPool = ConnectionPoolManager.getDefaultPool();

    // get the connection
    try {
      // Returns null on timeout or SQL error, so callers must cope with a null connection.
      // closeConnection skips null.
      return _conPool.getConnection();
    }
    catch (TimeoutException toe) {
      LOGIP.error("exception while getting connection", toe);
      return null;
    }
    catch (SQLException sqle) {
      LOGIP.error("exception while getting connection", sqle);
      return null;
    }
  }

  /**
   * get instance of manager
   */
  public static synchronized AssociationGroupManager getInstance() {

    // Runs once under the class lock. The constructor installs the listener, then restore loads
    // state, then the manager registers for UID lookups.
    if (_manager == null) {
      _manager = new AssociationGroupManager();

      // this must be done AFTER the manager has been assigned
      // or the group will be unretrievable
      _manager.restore();

      // register self
      UIDRegistry registryInstance = UIDRegistry.getInstance();
      registryInstance.registerUIDManager(_manager);
    }
    return _manager;
  }
  /**
   * get the UniquelyIdentifiable matching id
   */
  public UniquelyIdentifiable getObjectFromUID(String uid)
    throws UIDNotFoundException {
    UniquelyIdentifiable obj = (UniquelyIdentifiable)getAssociationGroupByID(uid);
    if (obj == null)
      throw new UIDNotFoundException("no association group exists with id " + uid);

    return obj;
  }
  /**
   * return a Collection of names describing the types of objects handled
   *
   * @return a Collection, the type elements represent the objects
   */
  public Collection getSupportedUIDTypes() {
    // The single type name this manager reports to the UID registry.
    String[] types = {"AssociationGroups"};
    Collection collection = Arrays.asList(types);
    return Collections.unmodifiableCollection(collection);
  }
  public boolean hasPropertyChangeListener(String propertyName) {
    return _pcSupport.hasListeners(propertyName);
  }
  void initUniqueID(String uid, String uniqueID) {
    _uniqueState.setProperty(uid, uniqueID);
  }
  /*
   * install broadcaster listener
   */
  private synchronized void installListener() {

    // skip if the listener is already installed
    if (_listener != null)
      return;
    // On BroadcasterException _listener stays null and no group or association events are handled.
    try {
      Broadcaster broadcaster = getBroadcaster();

      // all association states using the listener should be the same
      // so we can save a little memory by using the same listener
      BroadcastListener bcListener = new BroadcastListener() {
        public void broadcastReceived(BroadcastEvent bcEv) {
          try {
	    // Assumes every event of these types is a MultiArgEvent. Any failure, including a
	    // NullPointerException for a group not in the cache, is logged by the catch below and the
	    // event is lost.
	    MultiArgEvent event = (MultiArgEvent)bcEv;
	    String eventType = event.getEventType();

	    LOGIP.debug("AssociationGroupManager got event: " + eventType);

	    String groupID = (String)event.getArg(GROUP_ID);
	    String assocID = (String)event.getArg(ASSOCIATION_ID);

	    // get appropriate state
	    if (eventType.equals(ASSOCIATION_CHANGED)) {
	      AssociationGroup group = getAssociationGroupByID(groupID);
	      Association assoc = group.getAssociationByID(assocID);

	      // check for new association
	      if (assoc == null)
		assoc = new Association(assocID, groupID);

	      // update and associate with group
	      assoc.update();
	      group.setAssociation(assoc);
	    } else if (eventType.equals(ASSOCIATION_DELETED)) {
	      AssociationGroup group = getAssociationGroupByID(groupID);
	      group.removeAssociation(assocID);
	    } else if (eventType.equals(GROUP_CHANGED)) {

	      AssociationGroup group = getAssociationGroupByID(groupID);

	      // check for new group
	      if (group == null)
		group = new AssociationGroup(groupID, groupID);

	      group.update(false);
	      addAssociationGroup(group);
	    } else if (eventType.equals(GROUP_DELETED)) {
              // The staged friendly ID and the group itself are dropped from this cache.
              _uniqueState.deleteProperty(groupID);
              _groupMap.remove(groupID);
            } else if (eventType.equals(GROUP_TYPE_REMOVED)) {
	      getAssociationGroupByID(groupID).update(true);
	    }
	  }
	  catch (Exception e) {
	    LOGIP.error("exception while handling event", e);
	  }
        }
      };
      // One listener instance serves all five event types.
      broadcaster.addListener(ASSOCIATION_CHANGED, bcListener);
      broadcaster.addListener(ASSOCIATION_DELETED, bcListener);
      broadcaster.addListener(GROUP_CHANGED, bcListener);
      broadcaster.addListener(GROUP_DELETED, bcListener);
      broadcaster.addListener(GROUP_TYPE_REMOVED, bcListener);

      // mark for outsiders
      _listener = bcListener;
    } catch (BroadcasterException bce) {
      LOGIP.error("listener not installed due to exception", bce);
    }
  }

  public boolean isIDUnique(String id) {
    // Unique means no cached group holds this friendly ID. A null id throws.
    return (getAssociationGroupByFriendlyID(id) == null);
  }

  /**
   * return whether the unique id is unique to the named group
   */
  boolean isIDUnique(String id, String groupID) {
    String gid;
    try {
      gid = getAssociationGroupByFriendlyID(id).getUID();
    } catch (NullPointerException e) {
      // no group uses the id
      return true;
    }
    // True when the id is free or already held by groupID itself, so a group may keep its own
    // friendly ID.
    return groupID.equals(gid);
  }

  public void removePropertyChangeListener(String propertyName,
					   PropertyChangeListener pcListener) {
    _pcSupport.removePropertyChangeListener(propertyName, pcListener);
  }
  /**
   * restore state
   */
  private void restore() {
    Connection con = getConnection();
    String from = " FROM AssociationGroup";
    // Yields one row per distinct (group, unique_id) pair. If a group's rows disagree on
    // unique_id, it is built more than once and the last one built replaces the others in the
    // cache.
    String sql = "SELECT DISTINCT association_group_id, unique_id" + from;
    PreparedStatement disStmt = null;
    PreparedStatement selStmt = null;
    ResultSet idRs = null;
    ResultSet groupRs = null;
    try {
      if (con == null)
        throw new SQLException("no connection available");
      // select all association group ids
      disStmt = con.prepareStatement(sql);

      // One row per key type of the group. The statement is reused for each group ID.
      sql = "SELECT *" + from + " WHERE association_group_id = ?";
      selStmt = con.prepareStatement(sql);
      idRs = disStmt.executeQuery();

      // select all rows whose association_group_id is gid
      while (idRs.next()) {
        String gid = idRs.getString("association_group_id");
        String uid = idRs.getString("unique_id");

        selStmt.setString(1, gid);
        // The previous group's result set is closed before the shared statement runs again.
        if (groupRs != null)
          DBManagerUtils.closeResultSet(groupRs);
        groupRs = selStmt.executeQuery();

	// make a new group and set its types
	AssociationGroup group = new AssociationGroup(gid, uid);
	while (groupRs.next())
	  group.initKeyType(groupRs.getString("type"));

	// the group should now be registered
	addAssociationGroup(group);
      }
    } catch (SQLException sqle) {
      LOGIP.error("association group manager might not have been properly restored due to exception", sqle);
    }
    finally {
      if (idRs != null)
        DBManagerUtils.closeResultSet(idRs);
      if (groupRs != null)
          DBManagerUtils.closeResultSet(groupRs);
      if (disStmt != null)
        DBManagerUtils.closeStatement(disStmt);
      if (selStmt != null)
        DBManagerUtils.closeStatement(selStmt);
      closeConnection(con);
    }

    // _groupMap should now be full of groups without associations
    // load their associations
    Iterator groupIter = getAllAssociationGroups();
    // Associations are loaded only after the connection has been returned, once every group is
    // cached.
    while (groupIter.hasNext()) {
      AssociationGroup group = (AssociationGroup)groupIter.next();
      group.retrieveAssociationsFromStorage();
    }
  }

  void setFriendlyID(String uid, String uniqueID) {
    // Same staging as initUniqueID. The value stays a staged change until flushChanges.
    _uniqueState.setProperty(uid, uniqueID);
  }

  private static final LogWrapper LOGIP = new LogWrapper(AssociationGroupManager.class, "com.ixrotia.association");
  private static final String LOG_PREFIX = "AssociationGroupManager:";

  // announced broadcaster events
  final static String ASSOCIATION_CHANGED = "association_changed";
  final static String ASSOCIATION_DELETED = "association_deleted";
  final static String ASSOCIATION_ID = "association";
  final static String GROUP_CHANGED = "association_group_changed";
  final static String GROUP_DELETED = "association_group_deleted";
  final static String GROUP_ID = "association_group";
  final static String GROUP_TYPE_REMOVED = "association_group_type_removed";

  /**
   * Upper bound on the length of friendly IDs, key types and values, enforced by the query
   * setters.
   */
  public final static int MAX_STRING_LENGTH = 255;
}

package com.ixrotia.template.sqltemplatemanager;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.template.internal.ActionConfig;
import com.ixrotia.template.internal.ActionGroupConfig;
import com.ixrotia.template.internal.ActionsConfig;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.enduser.components.Action;
import com.garderen.portal.website.internal.InstancePool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * This class represent actions and action groups for a particular 
 * template/style.
 * It loads the actions/action groups data for the template/style and
 * converts them to action and actionConfig objects.
 * It also caches them in a sorted manner so that they can be retrieved by 
 * call getPreDisplayActions(), getProcessActions() and getActionsList(). 
 * It also save the actions data in the actionsList into the DB.
 * 
 */  

public class SQLActionsWrapper {

	private static final LogWrapper LOG = new LogWrapper(SQLActionsWrapper.class, "com.ixrotia.template.sqltemplatemanager");
	/**
	 * Evaluated once at class load; later log-level changes do not affect it.
	 */
	private static boolean willLog = LOG.willLogAtLevel(LogWrapper.DEBUG);
	/**
	 * Values of the PortalActions type column.
	 */
	public static final int ACTIONTYPE_PROCESS = 0;
	public static final int ACTIONTYPE_PRE_DISPLAY = 1;

	private static final String VALUE_INHERIT_ALL = "INHERIT_ALL";
	private static final String VALUE_NULL = "-";

	private Action[] preDisplayActions = null;
	private Action[] processActions = null;

	private final Object LoadingMutex = new Object();
	private ConnectionPool connectionPool;

	private boolean isStyle = false;
	private String templateUID = null;
	private String uid = null;

	/**
	 * This list only contains ActionConfig and ActionGroupConfig objects
	 */
	private List actionsList = null;

	protected SQLActionsWrapper(SQLTemplate template) {
		this.isStyle = false;
		this.uid = template.getUID();
		// For a template, both ids are the same, and inheritance is never attempted.
		this.templateUID = template.getUID();
		loadActions();
	}

	protected SQLActionsWrapper(SQLStyle style) {
		this.isStyle = true;
		this.uid = style.getUID();
		// templateUID is the parent template, used only when loading inherited groups.
		this.templateUID = style.getTemplateUID();
		loadActions();
	}

	/**
	 * This is for new template from GUI client, no need to load anything.
	 * @param templateuid
	 * @param config
	 */
	protected SQLActionsWrapper(String templateuid, ActionsConfig config) {
		this.isStyle = false;
		this.uid = templateuid;
		this.templateUID = templateuid;
		if (config == null) {
			this.actionsList = new ArrayList();
		}else {
			this.actionsList = config.getActionsList();
		}
	}
	
	/**
	 * This is for new style from GUI client, no need to load anything.
	 * @param styleuid
	 * @param templateuid
	 * @param config
	 */
	protected SQLActionsWrapper(String styleuid, String templateuid, ActionsConfig config) {
		this.isStyle = true;
		this.uid = styleuid;
		this.templateUID = templateuid;
		if (config == null) {
			this.actionsList = new ArrayList();
		}else {
			this.actionsList = config.getActionsList();
		}
	}

	/**
	 * This method will return the PRE_DISPLAY actions.
	 * It will call loadActions() to load the actions
	 * if they have not been loaded yet.
	 * 
	 * @return the Action[] of all PRE_DISPLAY actions
	 * sorted from smaller to larger sequence number;
	 */
	protected Action[] getPreDisplayActions() {
		synchronized (LoadingMutex) {
			if (preDisplayActions == null) {
				loadActions();
			}
			return preDisplayActions;
		}
	}

	/**
	 * This method will return the PROCESS actions.
	 * It will call loadActions() to load the actions
	 * if they have not been loaded yet.
	 * 
	 * @return the Action[] of all PROCESS actions
	 * sorted from smaller to larger sequence number;
	 */
	protected Action[] getProcessActions() {
		synchronized (LoadingMutex) {
			if (processActions == null) {
				loadActions();
			}
			return processActions;
		}
	}

	protected void resetActions() {
		synchronized (LoadingMutex) {
			preDisplayActions = null;
			processActions = null;
		}
	}

	protected boolean hasPreDisplayActions() {
		return getPreDisplayActions().length > 0;
	}

	protected boolean hasProcessActions() {
		return getProcessActions().length > 0;
	}

	public boolean hasActions() {
		if (hasProcessActions() || hasPreDisplayActions()) {
			return true;
		}
		return false;
	}

	/**
	 * This method gets PreDisplay and Process Actions data for template/style
	 * by reading PortalActions table from DB. It makes a list of ClassObjForSorting
	 * the sorts them and puts the sorted it in preDisplayActions and processActions.
	 * 
	 */

	private void loadActions() {
		synchronized (LoadingMutex) {
			// Both arrays non-null means the cache is loaded. After an SQLException the partial
			// lists are still stored, and no reload happens until resetActions().
			if (!(processActions != null && preDisplayActions != null)) {
				/*
				 * Load the PreDiaply and Process list: LinkedList<actions>
				 * Sort them and put them into Action[] to return
				 */
				StringBuffer logmsg = null;
				if (willLog) {
					logmsg = new StringBuffer("Loading Actions for ");
					logmsg.append(isStyle ? "style[" : "template[").append(
							this.uid).append("] \n");
				}
				List preDisplayActLst = new ArrayList();
				List processActLst = new ArrayList();
				HashMap templateActionGroups = new HashMap();
				Connection con = null;
				PreparedStatement loadAction = null;
				ResultSet rs = null;
				boolean badConnection = false;
				try {
					con = getConnection();
					if (con == null) {
						throw new SQLException("no connection available");
					}
					String sql = "select actionsGroup, classname, type, seqNum from PortalActions where templateStyleID=?";
					loadAction = con.prepareStatement(sql);
					loadAction.setString(1, this.uid);
					rs = loadAction.executeQuery();
					while (rs.next()) {
						String groupNum = StringUtils.trim(rs.getString("actionsGroup"));
						String classname = StringUtils.trim(rs.getString("classname"));
						int actionType = rs.getInt("type");
						int actionSeq = rs.getInt("seqNum");

						// Rows without a classname are not actions. For a style they may reference
						// a template group; for a template they are skipped.
						if (StringUtils.isEmpty(classname)) {
							if (this.isStyle) {
								/*
								 * Style action will have no classname and the group-number in actionsGroup, if this group is one
								 * of "INHERIT_ALL" or some group id number, the style should inherits its template actions of that
								 * group. So need first load these numbers and inherits actions from templates later.
								 */
								if (VALUE_INHERIT_ALL.equals(groupNum) || !VALUE_NULL.equals(groupNum)) {
									templateActionGroups.put(groupNum, new Integer(actionSeq));
									if (willLog) {
										logmsg.append("inherited reference-group[").append(
												groupNum).append("], sequence[")
												.append(actionSeq).append("]\n");
									}
								}
							}
							continue;
						}

						if (actionType == ACTIONTYPE_PRE_DISPLAY) {
							preDisplayActLst.add(new ClassObjForSorting(classname, actionType, actionSeq));
							if (willLog) {
								logmsg.append("action[").append(classname).append(
										"], sequence[").append(actionSeq).append("], PRE_DISPLAY_TYPE.\n");
							}
						} else if (actionType == ACTIONTYPE_PROCESS) {
							processActLst.add(new ClassObjForSorting(classname, actionType, actionSeq));
							if (willLog) {
								logmsg.append("action[").append(classname).append(
										"], sequence[").append(actionSeq).append("], PROCESS_TYPE.\n");
							}
						} else {
							if (willLog) {
								logmsg.append("action[").append(classname).append(
										"], sequence[").append(actionSeq).append("], type[").append(
										actionType).append("] unknown.\n");
							}
						}
					}
					// Closed here so the same connection can run the template query with only one
					// statement open. The finally block closes them again.
					closeResultSet(rs);
					closeStatement(loadAction);

					// Inheritance reads only the template's own rows, so it goes one level deep.
					if (this.isStyle && (!templateActionGroups.isEmpty())) {
						loadClassObjFromTemplate(templateActionGroups, con, preDisplayActLst, processActLst, logmsg);
					}

				} catch (SQLException e) {
					// Marks the connection so the pool receives it through returnBadConnection.
					badConnection = true;
					LOG.error(new StringBuffer().append(
							"SQLActionsWrapper.loadActions: error in loading actions for ").append(
							this.isStyle ? "style[" : "template[").append(
							this.uid).append("]").toString(), e);
				} finally {
					closeResultSet(rs);
					closeStatement(loadAction);
					closeConnection(con, badConnection);
				}

				/*
				 * now sort them into list of Action[]
				 */
				SequenceComparator comp = new SequenceComparator();
				Collections.sort(preDisplayActLst, comp);
				Collections.sort(processActLst, comp);

				if (willLog) {
					logmsg.append(" PRE_DISPLAY Action[]=");
				}
				preDisplayActions = getActionArrayFromClassObjList(
						preDisplayActLst, logmsg);

				if (willLog) {
					logmsg.append("\n PROCESS Action[]=");
				}
				processActions = getActionArrayFromClassObjList(processActLst,
						logmsg);

				if (willLog) {
					LOG.info(logmsg.toString());
				}
			} // if (!(processAction && preDisplayAction))
		} // synchronized (LoadingMutex)
	}

	/**
	 * @param groupsAndSeqs
	 * @param con
	 * @param preDispalyList
	 * @param processList
	 * @param log
	 * @throws SQLException
	 */
	private void loadClassObjFromTemplate(Map groupsAndSeqs, Connection con,
			List preDispalyList, List processList, StringBuffer log) throws SQLException {
		Set groupkeys = groupsAndSeqs.keySet();
		String sql = null;
		// INHERIT_ALL overrides every other group reference: the key set shrinks to that one key
		// and the query has no group filter. The whole template set is then placed at the
		// INHERIT_ALL row's sequence.
		boolean inheritedAll = groupkeys.contains(VALUE_INHERIT_ALL);
		if (inheritedAll) {
			groupkeys = new HashSet();
			groupkeys.add(VALUE_INHERIT_ALL);
			sql = "select classname, type, seqNum from PortalActions where templateStyleID=?";
		}else {
			sql = "select classname, type, seqNum from PortalActions where templateStyleID=? and actionsGroup=?";
		}
		PreparedStatement loadAction = con.prepareStatement(sql);
		loadAction.setString(1, this.templateUID);

		ResultSet rs = null;
		// load all action data of the template, no hierarchy, just flat
		Set tempClassObjs = new HashSet(); 
		// Starting at 1 keeps the divisor 2 * max_seq at least 2. Reset for each group, so each
		// group is scaled only by its own largest seqNum.
		int max_seq = 1;
		for (Iterator grps = groupkeys.iterator(); grps.hasNext();) {
			String groupNum = (String) grps.next();
			Integer seq_num = (Integer) groupsAndSeqs.get(groupNum);
			// A missing sequence places the group at 0.
			int major_seq = seq_num == null ? 0 : seq_num.intValue();
			tempClassObjs.clear();
			max_seq = 1;
			if (!inheritedAll) {
				loadAction.setString(2, groupNum);
			}
			rs = loadAction.executeQuery();
			while (rs.next()) {
				max_seq = loadClassObjAndUpdateMaxSeqNum(tempClassObjs, rs, max_seq, log, groupNum);
			}
			closeResultSet(rs);

			for (Iterator i = tempClassObjs.iterator(); i.hasNext();) {
				ClassObjForSorting classObj = (ClassObjForSorting) i.next();
				// Maps each inherited action into the gap after the style's own sequence for that
				// group, so it sorts after the group reference and before the style's next
				// whole-numbered entry. max_seq is at least 1 and at least every loaded seqNum, so
				// for non-negative seqNums the fraction stays within 0 to 0.5. Example: reference
				// at style seq 3, template actions with seqNum 0, 2, 4 give max_seq 4 and
				// sequences 3.0, 3.25 and 3.5. Negative seqNums land below major_seq.
				classObj.sequence = major_seq + classObj.sequence / (2 * max_seq);

				if (classObj.type == ACTIONTYPE_PRE_DISPLAY) {
					preDispalyList.add(classObj);
				}else {
					processList.add(classObj);
				}
			}
		}
		closeStatement(loadAction);
	}

	/**
	 * @param objMap
	 * @param rs
	 * @param currentMaxSeq
	 * @param log
	 * @param groupNum
	 * @return new max_seq
	 * @throws SQLException 
	 */
	private int loadClassObjAndUpdateMaxSeqNum(Set objMap, ResultSet rs, int currentMaxSeq, StringBuffer log, String groupNum) throws SQLException {
		String classname = StringUtils.trim(rs.getString("classname"));
		int actionType = rs.getInt("type");
		int actionSeq = rs.getInt("seqNum");
		if (!StringUtils.isEmpty(classname)) {
			if (actionType == ACTIONTYPE_PRE_DISPLAY || actionType == ACTIONTYPE_PROCESS) {
				objMap.add(new ClassObjForSorting(classname,actionType, actionSeq));
				if (log != null) {
					log.append(groupNum).append(".action[").append(shortName(classname)).append("], sequence[").append(actionSeq).append("], ")
						.append(actionType == ACTIONTYPE_PRE_DISPLAY?"PRE_DISPLAY_TYPE":"PROCESS_TYPE").append(".\n");
				}
			}else {
				if (log != null) {
					log.append(groupNum).append(".action[").append(shortName(classname)).append("], sequence[").append(actionSeq).append("], type[").append(
							actionType).append("] unknown.\n");
				}
			}
			// Only rows with a classname count towards the maximum. This includes rows of unknown
			// type, even though those are not added.
			if (actionSeq > currentMaxSeq) {
				return actionSeq;
			}
		}
		return currentMaxSeq;
	}

	private static String shortName(String classname) {
		int idx = classname.indexOf("components.");
		return idx < 0 ? classname : classname.substring(idx + "components.".length());
	}

	private Action[] getActionArrayFromClassObjList(List classObjList,
			StringBuffer log) {
		int listSize = classObjList.size();
		List actionsList = new ArrayList(listSize);
		for (int i = 0; i < listSize; i++) {
			String actionClsName = ((ClassObjForSorting) classObjList.get(i)).classname;
			// Classes InstancePool cannot supply are dropped, so the array can be shorter than the
			// list.
			Action action = (Action) InstancePool.get(actionClsName);
			if (action != null) {
				actionsList.add(action);
				if (log != null) {
					log.append("[").append(actionClsName.substring(actionClsName
							.lastIndexOf(".") + 1)).append("]");
				}
			} else {
				if (log != null) {
					log.append("Fail loading classname[").append(actionClsName)
							.append("]");
				}
			}
		}
		Action[] arr = new Action[actionsList.size()];
		actionsList.toArray(arr);
		return arr;
	}

	/**
	 * @return Returns the actionsList. If the actionsList has not been loaded yet, loads it first.
	 */
	public List getActionsList() {
		if (this.actionsList == null) {
			// Loads from the database only while the list is null. A list passed in through a
			// constructor is used as given. If loading fails, an empty list is returned and the
			// list stays unloaded, so save() writes nothing and a later call loads again.
			loadActionsListForActionsConfig();
		}
		return actionsList != null ? actionsList : new ArrayList();
	}

	/**
	 * @param actConfig The actConfig to add.
	 */
	protected void addActionConfigToTheList(ActionConfig actConfig) {
		if (actConfig != null) {
			// May load the stored list first, so the new entry is appended after the existing
			// ones. If that load fails, the entry is not kept.
			getActionsList().add(actConfig);
		}
	}

	/**
	 * @return boolean True if the action list saved into db successfully. False otherwise
	 */
	protected boolean save() {
		boolean dbUpdated = false;

		synchronized (LoadingMutex) {
			// Clears the cached arrays so the next getter reloads from the rows written below.
			resetActions();

			if (this.actionsList == null) {
				LOG.warning("SQLActionsWrapper.save: actionList is null, no change.");
				return false;
			}

			try {
				// delete all rows of templateStyleID first
				dbUpdated = deleteAllActions();

				Connection con = null;
				PreparedStatement createAction = null;
				boolean badConnection = false;

				try {
					con = getConnection();
					if (con == null) {
						throw new SQLException("no connection available");
					}
					String sql = "insert into PortalActions (id, templateStyleID, actionsGroup, classname, type, seqNum) values (?, ?, ?, ?, ?, ?)";
					createAction = con.prepareStatement(sql);

					for (int i = 0; i < actionsList.size(); i++) {

						// Every entry is read as ActionConfig. A group entry is recognised by
						// being an ActionGroupConfig.
						ActionConfig config = (ActionConfig) actionsList.get(i);
						String actionID = config.getActionID();
						if (StringUtils.isEmpty(actionID)) {
							// "-" is written wherever an id or group is empty. On reload, "-" in
							// actionsGroup yields a plain ActionConfig.
							actionID = VALUE_NULL;
						}
						createAction.setString(1, actionID);

						createAction.setString(2, this.uid);

						String groupID = VALUE_NULL;
						if (config instanceof ActionGroupConfig) {
							ActionGroupConfig grpConfig = (ActionGroupConfig) config;
							if (!StringUtils.isEmpty(grpConfig.getGroupID())) {
								groupID = grpConfig.getGroupID();
							}
						}
						createAction.setString(3, groupID);

						createAction.setString(4, config.getClassName());
						createAction.setInt(5, config.getType());
						// Stored seqNum is the list index, so after a save the sequences are
						// 0..n-1 in list order, whatever they were when loaded.
						createAction.setInt(6, i);

						createAction.executeUpdate();

						LOG.info(new StringBuffer().append(
								"SQLActionsWrapper.save: id[").append(actionID)
								.append("], templateStyleID[").append(this.uid)
								.append("], actionGroup[").append(groupID).append(
										"], classname[").append(
										config.getClassName()).append("], type[")
								.append(config.getType()).append(", seqNum[")
								.append(i).append("]").toString());
						// True if the delete removed rows or at least one insert ran.
						if (!dbUpdated) {
							dbUpdated = true;
						}
					}
				} catch (SQLException ex) {
					badConnection = true;
					dbUpdated = false;
					LOG.error(
							"SQLActionsWrapper.save: can't not save style action due to Exception,",
							ex);
				} finally {
					closeStatement(createAction);
					closeConnection(con, badConnection);
				}
			} catch (SQLException e) {
				LOG.error(
						"SQLActionsWrapper.save: can't not save style action due to Exception during delete,",
						e);
			}
		}
		return dbUpdated;
	}

	/**
	 * @return true if any rows were deleted, false otherwise
	 */
	protected boolean deleteAllActions() throws SQLException {
		boolean dbUpdated = false;
		Connection con = null;
		PreparedStatement removeActionData = null;
		boolean badConnection = false;

		try {
			con = getConnection();
			if (con == null) {
				throw new SQLException("no connection available");
			}
			String sql = "delete from PortalActions where templateStyleID = ?";
			removeActionData = con.prepareStatement(sql);
			removeActionData.setString(1, this.uid);
			int rows = removeActionData.executeUpdate();
			dbUpdated = (rows > 0);
		} catch (SQLException e) {
			badConnection = true;
			throw e;
		} finally {
			closeStatement(removeActionData);
			closeConnection(con, badConnection);
		}

		return dbUpdated;
	}

	/**
	 * This method get data from PortalActions table and convert them into ActionConfigs
	 * and sort them and put them into actionsList for ActionsConfig;
	 */
	private void loadActionsListForActionsConfig() {
		List tempActionsList = new ArrayList();
		Connection con = null;
		PreparedStatement loadAction = null;
		ResultSet rs = null;
		boolean badConnection = false;
		try {
			con = getConnection();
			if (con == null) {
				throw new SQLException("no connection available");
			}
			String sql = "select id, actionsGroup, classname, type, seqNum from PortalActions where templateStyleID=?";
			loadAction = con.prepareStatement(sql);
			loadAction.setString(1, this.uid);
			rs = loadAction.executeQuery();

			while (rs.next()) {
				String actionID = StringUtils.trim(rs.getString("id"));
				String actionsGroup = StringUtils.trim(rs.getString("actionsGroup"));
				String actionClassname = StringUtils.trim(rs.getString("classname"));
				int actionType = rs.getInt("type");
				int actionSeq = rs.getInt("seqNum");

				// Rows without a classname are kept here, unlike in loadActions. A style's group
				// references therefore come back as ActionGroupConfig entries and are written
				// again by save().
				tempActionsList.add(new ClassObjForSorting(actionID,actionsGroup,actionClassname,actionType,actionSeq));

				LOG.info(new StringBuffer().append(
						"SQLActionsWrapper.loadActionsForActioinsConfig:actionID[").append(
						actionID).append("],templateStyleID[").append(this.uid).append(
						"],actionsGroup[").append(actionsGroup).append("],type[")
						.append(actionType).append("],seqNum[").append(actionSeq)
						.append("]").toString());
			}
      
			//sort the classes according to the sequence order
			SequenceComparator comp = new SequenceComparator();
			Collections.sort(tempActionsList,comp);
			
			//convert the tempActions list into actionslist of ActionConfig objects
			actionsList = getActionConfigListFromClassObjList(tempActionsList);

		} catch (SQLException e) {
			badConnection = true;
			LOG.error(new StringBuffer().append(
					"SQLActionsWrapper.loadActions: error in loading actions for ")
					.append(this.isStyle ? "style[" : "template[").append(
							this.uid).append("]").toString(), e);
		} finally {
			closeResultSet(rs);
			closeStatement(loadAction);
			closeConnection(con, badConnection);
		}
	}

	/**
	 * @param classObjList
	 * @return list of actionConfigs
	 */
	private List getActionConfigListFromClassObjList(List classObjList) {
		List actionConfigList = new ArrayList();
		for (int i = 0; i < classObjList.size(); i++){
			ClassObjForSorting classObj = (ClassObjForSorting) classObjList.get(i);
			// Only "-" gives a plain ActionConfig. A null group gives an ActionGroupConfig.
			if (VALUE_NULL.equals(classObj.actionGroup)) {
				actionConfigList.add(new ActionConfig(classObj.id, classObj.type, classObj.classname));
			}else {
				actionConfigList.add(new ActionGroupConfig(classObj.actionGroup, classObj.id, classObj.type, classObj.classname, this.isStyle));
			}
		}
		return actionConfigList;
	}

	private Connection getConnection() {
		if (connectionPool == null) {
			// see if user set a connection property thru system properties
			String pool = System.getProperty("sqltemplate.connectionpool",
					"default");
			if (pool.equalsIgnoreCase("default") || pool.length() == 0) {
				connectionPool = ConnectionPoolManager.getDefaultPool();
			} else {
				connectionPool = ConnectionPoolManager.getPool(pool);
			}
		}
		try {
			return connectionPool.getConnection();

		} catch (TimeoutException e) {
			LOG.error(new StringBuffer().append(
					"SQLActionsWrapper: system too busy for connection: ")
					.append(e).toString());
		} catch (SQLException e) {
			LOG.error(new StringBuffer().append(
					"SQLActionsWrapper: error getting connection: ").append(e)
					.toString());
		}
		// On a timeout or SQLException the error is only logged and null is returned.
		return null;
	}

	/**
	 * closes a database connection back into the pool of connections
	 * 
	 * @param conn
	 *            the connection
	 * @param badConnection
	 *            notifies the pool whether or not there was an error using this
	 *            connection
	 */
	private void closeConnection(Connection conn, boolean badConnection) {
		// If no pool was ever obtained, nothing is returned to a pool.
		if (connectionPool != null) {
			if (badConnection) {
				connectionPool.returnBadConnection(conn);
			} else {
				connectionPool.returnConnection(conn);
			}
		}
	}

	/**
	 * closes a resultset
	 * 
	 * @param result
	 *            the result to close
	 */
	private void closeResultSet(ResultSet result) {
		try {
			if (result != null) {
				result.close();
				result = null;
			}
		} catch (SQLException sqle) {
		}
	}

	/**
	 * closes a statement
	 * 
	 * @param stmt
	 *            the statement to close
	 */
	private void closeStatement(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		} catch (SQLException sqle) {
		}
	}

	/**
	 * Compares two objects of sequence.
	 */
	public class SequenceComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			if (o1 instanceof ClassObjForSorting
					&& o2 instanceof ClassObjForSorting) {
				ClassObjForSorting obj1 = (ClassObjForSorting)o1;
				ClassObjForSorting obj2 = (ClassObjForSorting)o2;

				// Sequences come from int column values or the scaled float above, so they are
				// never NaN.
				if (obj1.sequence == obj2.sequence) {
					return 0;
				} else if (obj1.sequence < obj2.sequence) {
					return -1;
				} else
					return 1;
			}
			// Objects of any other class compare as equal.
			return 0;
		}
	}

	/**
	 * Class objects used for sorting.
	 */
	public class ClassObjForSorting {
		String id = null;
		String actionGroup = null;
		float sequence = 0;
		String classname = null;
		int type = 0;

		/**
		 * Used for runtime loading, where id and group are not needed.
		 */
		ClassObjForSorting(String classname, int actiontype, float seq) {
			this(null, null, classname, actiontype, seq);
		}
		
		ClassObjForSorting(String id, String actionGroup, String classname, int actiontype, float seq) {
			this.id = id;
			this.actionGroup = actionGroup;
			this.classname = classname;
			this.sequence = seq;
			this.type = actiontype;
		}

	}

}

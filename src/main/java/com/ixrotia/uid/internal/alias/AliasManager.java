package com.ixrotia.uid.internal.alias;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.internal.UIDRegistrationEvent;
import com.ixrotia.uid.internal.UIDRegistrationListener;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UIDTypes;
import com.garderen.portal.cache.BroadcastingStrategy;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheAlreadyExistsException;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

/**
 * The AliasManager keeps track of aliases for UIDs. An alias of a UID is
 * simply a human-readable name which uniquely defines that UID within a
 * site and UID type.
 * <p>
 * The <code>Aliases</code> table has the following columns:
 * <ol>
 * <li><code>Site</code>: the UID of a Site object; the system admin site
 *     UID is used for system wide aliases.
 * <li><code>Type</code>: the UID type of the UID which this alias is
 *     mapped to.
 * <li><code>Alias</code>:  the alias name which is used to refer to
 *     a UID.
 * <li><code>UniqueID</code>: the UID that this alias refers to.
 */
public class AliasManager implements UIDRegistrationListener{
	private static final LogWrapper LOG = new LogWrapper(AliasManager.class, "com.ixrotia.uid.internal.alias");
	
	/**
	 * One shared instance, created on the first getInstance call.
	 */
	private static volatile AliasManager instance;
	
	private static final String CACHE_NAME = "AliasManagerCache";
	/** 1 hour TTL */
	private final int CACHE_TTL = 3600000;
	
	/**
	 * Looked up from the portal naming context on the first getCache call and kept afterwards.
	 */
	private CacheFactory factory;
	
	private ConnectionPool pool;
	
	/**
	 * Read once, when the instance is built. It stands in for a null siteID and is the key of the
	 * system-wide scope.
	 */
	protected String _systemSiteUID = SiteManager.getInstance().getSystemAdminSiteUID();
	
	private AliasManager(){
		UIDRegistry.getInstance().addUIDRegistrationListener(UIDTypes.SITES, this);
	}
	
	public static AliasManager getInstance(){
		if(null==instance){
			synchronized(AliasManager.class){
				if(null==instance){
					instance = new AliasManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * The default pool is fetched on first use. TimeoutException is turned into SQLException so
	 * callers handle one exception type; the timeout's own details are dropped. The caller must
	 * close the returned connection. ScopeCacheDataSource uses this too.
	 */
	protected Connection getConnection() throws SQLException{
		if (pool==null){
			pool = ConnectionPoolManager.getDefaultPool();
		}
		Connection con = null;
		try {
			con = pool.getConnection();
		} catch (TimeoutException t) {
			throw new SQLException("Timed out trying to get database connection.");
		}
		return con;
	}
	
	/**
	 * Returns the UID mapped to an alias passed in. If the alias passed in is
	 * null, then null is returned. An alias that cannot be resolved to a UID
	 * results in a <code>null</code> for UID.
	 * 
	 * @param siteID  The UID of the site
	 * @param uidType  The type of the UID
	 * @param alias  The alias passed in
	 * @return  String containing the resolved UID of the alias passed in
	 */
	public String getUIDFromAlias(String siteID, String uidType, String alias) {
		// Looks only in the scope named by siteID and uidType. A site lookup does not fall back to
		// the system scope. A null alias or null uidType, or a cache failure, gives null, the same
		// result as an unknown alias.
		String result = null;
		
		if (null != alias) {
			Scope scope = getScope(siteID, uidType);
			
			if (null != scope) {
				result = scope.getUIDFromAlias(alias);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns alias for uid.
	 * 
	 * @param siteID  The UID of the site
	 * @param uidType  The type of the UID
	 * @param uid  The uid passed in
	 * @return  String containing the alias of the passed in UID
	 */
	public String getAliasFromUID(String siteID, String uidType, String uid) {
		// Same rules as getUIDFromAlias, but in the reverse direction.
		String result = null;
		
		if (null != uid) {
			Scope scope = getScope(siteID, uidType);
			
			if (null != scope) {
				result = scope.getAliasFromUID(uid);
			}
		}
		
		return result;
	}

	/**
	 * Sets an alias for a UID. If the UID already has an alias for the given
	 * site and type, it is updated, otherwise a new one is added.
	 * <p>A <code>null</code> <code>siteID</code> means the system admin site.
	 * <p>Fails if the same alias is already set in the system scope.
	 * 
	 * @param siteID  the UID of a site under which this page is published.
	 * 		   System admin site uid for system wide alias.
	 * 
	 * @param uidType  the UID type of the page
	 * @param uid  the UID of the page
	 * @param alias  the new alias to be stored
	 * @throws AliasException  if the set alias fails
	 */
	public void setAlias(String siteID, String uidType, String uid, String alias) throws AliasException {
		// Arguments are trimmed before they are checked and stored, so " home " and "home" are the
		// same alias. A value that is empty after trimming throws IllegalArgumentException, not
		// AliasException.
		String siteIDOK = (siteID==null ? _systemSiteUID : StringUtils.trim(siteID));
		String uidTypeOK = StringUtils.trim(uidType);
		String uidOK = StringUtils.trim(uid);
		String aliasOK = StringUtils.trim(alias);
		
		if (StringUtils.isEmpty(siteIDOK)) {
			throw new IllegalArgumentException(
							"AliasManager.setAlias(siteID,uidType,uid,alias) where siteID is empty.");
		}
		if (StringUtils.isEmpty(uidTypeOK)) {
			throw new IllegalArgumentException(
							"AliasManager.setAlias(siteID,uidType,uid,alias) where uidType is empty.");
		}
		if (StringUtils.isEmpty(uidOK)) {
			throw new IllegalArgumentException(
							"AliasManager.setAlias(siteID,uidType,uid,alias) where uid is empty.");
		}
		if (StringUtils.isEmpty(aliasOK)) {
			throw new IllegalArgumentException(
							"AliasManager.setAlias(siteID,uidType,uid,alias) where alias is empty.");
		}
		
		Connection con = null;
		PreparedStatement countStmt = null;
		ResultSet countRs = null;
		PreparedStatement updateStmt = null;
		PreparedStatement insertStmt = null;
		String sql = null;
		boolean oldAutoCommit = true; 
		try {
			con = getConnection();
			// The original setting is kept so finally can restore it. Turning auto-commit off
			// makes the check, update and insert commit as one unit.
			oldAutoCommit = con.getAutoCommit();
			con.setAutoCommit(false);
			// System-scope aliases take precedence. A site may not reuse an alias that already
			// exists in the system scope for the same type. Setting a system-scope alias is not
			// checked against site aliases.
			if (!_systemSiteUID.equals(siteIDOK)){
				sql = "SELECT count(*) from Aliases where Site=? and Type=? and Alias=?";
				countStmt = con.prepareStatement(sql);
				countStmt.setString(1,_systemSiteUID);
				countStmt.setString(2,uidTypeOK);
				countStmt.setString(3,aliasOK);
				countRs = countStmt.executeQuery();
				if (countRs.next()) {
					int count = countRs.getInt(1);
					if (count > 0){
						// AliasException is not caught by the SQLException handler. Only a SELECT
						// has run at this point, so there is nothing to roll back, and finally
						// closes everything.
						throw new AliasException (
							"Fail to set alias[" + aliasOK + "] to UID[" + uidOK + "] " +
							"due to the same alias has been set in the system scope.");
					}
				}
				countRs.close();
				countRs = null;
			}
			
			// The uid's existing row in this site and type is renamed. For example, a uid aliased
			// "home" becomes "start". An update count of 0 means there is no row yet, so one is
			// inserted.
			sql = "UPDATE Aliases set Alias=? where UniqueID=? and Site=? and Type=?";
			updateStmt = con.prepareStatement(sql);
			updateStmt.setString(1, aliasOK);
			updateStmt.setString(2, uidOK);
			updateStmt.setString(3, siteIDOK);
			updateStmt.setString(4, uidTypeOK);

			int count = updateStmt.executeUpdate();
			updateStmt.close();
			updateStmt = null;
			if (count == 0) {
				sql = "INSERT into Aliases (Site, Type, Alias, UniqueID) VALUES (?, ?, ?, ?)";
				insertStmt = con.prepareStatement(sql);
				insertStmt.setString(1, siteIDOK);
				insertStmt.setString(2, uidTypeOK);
				insertStmt.setString(3, aliasOK);
				insertStmt.setString(4, uidOK);
				insertStmt.executeUpdate();
				insertStmt.close();
				insertStmt = null;
			}
			// After the commit, con is set to null so finally does not close it a second time.
			con.commit();
			con.setAutoCommit(oldAutoCommit);
			con.close();
			con = null;
		} catch (SQLException sqle){
			// Errors from rollback or close are swallowed, so the original SQLException stays the
			// reported cause.
			try{
				if (con != null) {
					con.rollback();
					con.setAutoCommit(oldAutoCommit);
					con.close();
					con = null;
				}
			}catch (SQLException rollbackEx){
			}
			throw new AliasException (
				"Fail to set alias[" + aliasOK + "] to UID[" + uidOK + "].", sqle);
		} finally {
			// Closes whatever is still open after any exit path; errors from close are ignored.
			if (countRs!=null){
				try{
					countRs.close();
					countRs = null;
				}catch (SQLException countRsCloseEx){}
			}
			if (countStmt!=null){
				try{
					countStmt.close();
					countStmt = null;
				}catch (SQLException countStmtCloseEx){}
			}
			if (updateStmt!=null){
				try{
					updateStmt.close();
					updateStmt = null;
				}catch (SQLException updateStmtCloseEx){}
			}
			if (insertStmt!=null){
				try{
					insertStmt.close();
					insertStmt = null;
				}catch (SQLException insertStmtCloseEx){}
			}
			if (con!=null){
				try{
					con.setAutoCommit(oldAutoCommit);
					con.close();
					con = null;
				}catch (SQLException conCloseEx){}
			}
		}
		
		// Reached only after a successful commit. The next lookup of this site and type reloads
		// from the table.
		invalidateCache(siteIDOK, uidTypeOK);
	}

	/**
	 * Removes all aliases for a given uid based on given site and type.
	 * @param siteID  the UID of a site under which this page is published.
	 * 		   System admin site uid for system wide alias.
	 * @param uidType  the UID type of the page
	 * @param uid  the UID of the page
	 * @throws AliasException  if the delete aliases for given uid fails
	 */
	public void deleteAlias(String siteID, String uidType, String uid) throws AliasException {
		// A null siteID means the system scope. No emptiness check is made here, and the delete
		// runs with the connection's own auto-commit setting. Matching no row is not an error.
		String siteIDOK = (siteID==null ? _systemSiteUID : StringUtils.trim(siteID));
		String uidTypeOK = StringUtils.trim(uidType);
		String uidOK = StringUtils.trim(uid);
		
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = getConnection();

			String sql = "DELETE from Aliases where Site=? and Type=? and UniqueID=?";
			stmt = con.prepareStatement(sql);
			stmt.setString(1,siteIDOK);
			stmt.setString(2,uidTypeOK);
			stmt.setString(3,uidOK);
			stmt.executeUpdate();
		} catch (SQLException sqle) {
			throw new AliasException(
					"AliasManager.deleteAlias: "
							+ "Fail to delete aliases for UID[" + uidOK + "].",
					sqle);
		} finally {
			if (stmt != null) {
				try{
					stmt.close();
					stmt = null;
				}catch (SQLException stmtCloseEx){}
			}
			if (con!=null){
				try{
					con.close();
					con = null;
				}catch (SQLException conCloseEx){}
			}
		}
		
		// Skipped by invalidateCache when the trimmed type is null.
		invalidateCache(siteIDOK, uidTypeOK);
	}

	
	/**
	 * Removes the site's aliases of every type. Failures are only logged, because this runs from
	 * the deregistration callback, which cannot throw.
	 */
	private void deleteSite(String siteID) {
		if (siteID==null) {
			return;
		}
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = getConnection();

			String sql = "DELETE from Aliases where Site=?";
			stmt = con.prepareStatement(sql);
			stmt.setString(1,siteID);
			stmt.executeUpdate();
		} catch (SQLException sqle) {
			LOG.error(
					"AliasManager.deleteSite: "
							+ "Fail to delete aliases for site ID[" + siteID + "].",
					sqle);
		} finally {
			if (stmt != null) {
				try{
					stmt.close();
					stmt = null;
				}catch (SQLException stmtCloseEx){}
			}
			if (con!=null){
				try{
					con.close();
					con = null;
				}catch (SQLException conCloseEx){}
			}
		}
	}
	
	/**
	 * Returns null for a null uidType or a cache failure; both are logged. A null siteID means the
	 * system scope.
	 */
	private Scope getScope(String siteID, String uidType) {
		Scope scope = null;
		if (uidType != null) {
			// a null site means the system scope
			if (siteID == null) {
				siteID = _systemSiteUID;
			}
			try {
				scope = (Scope) getCache().get(new ScopeKey(siteID, uidType));
			} catch (CacheException ce) {
				scope = null;
				LOG.error( "AliasManager.getScope: " + "Fail to get cached Scope.",ce );
			}
		} else {
			LOG.error("AliasManager.getScope: uidType can not be null.");
		}

		return scope;
	}

	/**
	 * The cache is created on first use, when getCache on the factory throws. Its strategies are:
	 * discard after CACHE_TTL, 3600000 ms (60 minutes), without use; and broadcast.
	 * ScopeCacheDataSource supplies its entries.
	 */
	private Cache getCache() throws CacheException {
		if(factory == null) {
			try { 
				factory = (CacheFactory)(new PortalInitialContext().lookup( CacheFactory.CONTEXT_URI )); 
			} catch ( NamingException ne ) { 
				throw new CacheException( "Fail to initiate a CacheFactory." , ne );
			}
		}
		Cache cache = null;
		try {
			cache = factory.getCache(CACHE_NAME);
		} catch (Exception e) {
			LiveUntilUnusedStrategy strategy = new LiveUntilUnusedStrategy(CACHE_TTL);
			BroadcastingStrategy strategy1 = factory.createBroadcastingStrategy();
			List strategies = new ArrayList(2);
			strategies.add(strategy);
			strategies.add(strategy1);
			CacheDataSource dataSource = new ScopeCacheDataSource();
			try {
				cache = factory.createCache(CACHE_NAME, strategies, dataSource);
			} catch (CacheAlreadyExistsException ex) {
				//some other thread must have already created this cache
				//before we called it.
				//no problem this thread can just reference
				//the same cache the other thread created
				cache = factory.getCache(CACHE_NAME);
			}
		}
		return cache;
	}

	/**
	 * @param siteID  the UID of a site under which this page is published.
	 *        System admin site uid for system wide alias.
	 * @param uidType  the UID type of the page
	 */
	void invalidateCache(String siteID, String uidType) {
		// A key needs both parts here. With a null part, ScopeKey equality would act as a
		// wildcard.
		if (siteID==null || uidType==null) {
			return;
		}
		try {
			getCache().invalidate(new ScopeKey(siteID, uidType));
		} catch (CacheException ce) {
			LOG.error("AliasManager.invalidateCache: Fail to invalidate cached Scope.", ce);
		}
	}
	
	/**
	 * Aliases are added only through setAlias, so registration needs no action.
	 */
	public void uidRegistered(UIDRegistrationEvent evt) {
		//do nothing
	}
	
	/**
	 * Only site deregistration removes aliases; aliases of other deregistered types remain in the
	 * table.
	 */
	public void uidDeregistered(UIDRegistrationEvent evt) {
		String uidType = evt.getUIDType();
		if (UIDTypes.SITES.equals(uidType)){
			deleteSite(evt.getUID());
		}
	}

}

/*
 * Builds a Scope on a cache miss by reading all alias rows for one site and UID type through
 * AliasManager's pooled connection. AliasManager invalidates entries after setAlias or
 * deleteAlias, so the next lookup reloads from the table.
 */
package com.ixrotia.uid.internal.alias;

import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class ScopeCacheDataSource extends CacheDataSource {
	/*
	 * @see com.garderen.portal.cache.CacheDataSource#load(java.lang.Object, java.util.Map)
	 */
	public Object load(Object key, Map properties) throws CacheException {
		try {
			// If the key is not a ScopeKey, this cast fails and load returns null instead of a
			// Scope.
			ScopeKey scKey = (ScopeKey)key;
			AliasManager mgr = AliasManager.getInstance();
	        Scope scope = new Scope();
	        Connection con = null;
			PreparedStatement stmt = null;
	        ResultSet rs = null;
	        try {
				con = mgr.getConnection();
				
				String sql = "SELECT Alias, UniqueID from Aliases where Site=? and Type=?";
	            
				stmt = con.prepareStatement(sql);
				stmt.setString(1,scKey.getSite());
				stmt.setString(2,scKey.getType());
				rs = stmt.executeQuery();
				// When no rows match, the cached Scope stays empty and both lookups return null.
				while (rs.next()){ 
					// Both values are trimmed so lookups match the trimmed strings that setAlias
					// writes.
					String alias = StringUtils.trim( rs.getString("Alias"));
					String uid = StringUtils.trim( rs.getString("UniqueID"));
					scope.addAlias(uid, alias);
				}
	        } catch (SQLException sqle) {
				// AliasManager.getScope logs this exception and returns a null scope.
				throw new CacheException(
						"Fail to load aliases for site ID[" + scKey.getSite() + "], "
								+ "type[" + scKey.getType() + "].", sqle);
			} finally {
				if (rs!=null){
					try{
						rs.close();
						rs = null;
					}catch (SQLException rsCloseEx){}
				}
				if (stmt!=null){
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
	        return scope;
		} catch (ClassCastException notScopeKey){
			return null;
		}
	}
}

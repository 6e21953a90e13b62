/*
 * Translates between numeric module IDs, which are PortalBeans ids, and portlet UIDs, caching the
 * pairs in one synchronized map held by the singleton. getPortletUID checks the map first, then
 * resolves through the PortalBeans table, PortalBeanManager and PortalBeanRegistry.
 * getModuleIDFromPortletUID scans the map values, then queries PortalBeans against Portlets. Both
 * lookups cache what the database yields, and put, remove and cleanup let callers edit the cache
 * directly, while getModuleIDsFromPortletUIDs reads only the map.
 */
package com.ixrotia.page.internal;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ModuleIDPortletUIDMapper {
	
	private final static LogWrapper LOG;
	private static ModuleIDPortletUIDMapper instance = new ModuleIDPortletUIDMapper();
	/**
	 * The key is an Integer module ID and the value a portlet UID; the synchronized wrapper guards
	 * single calls, but iterating its views needs an explicit lock on the map.
	 */
	private Map moduleIDToPortletUIDMap = Collections.synchronizedMap(new HashMap());
	
	private ModuleIDPortletUIDMapper(){}

	public static ModuleIDPortletUIDMapper getInstance() {
		return instance;
	}
	
	/*
	 * Puts an entry into the map from outside.
	 */
	public void put(Integer moduleID, String portletUID){
		moduleIDToPortletUIDMap.put(moduleID, portletUID);
	}
	
	/*
	 * Removes the entry for the given module ID.
	 */
	public void remove(Integer moduleID){
		moduleIDToPortletUIDMap.remove(moduleID);
	}
	
	public void cleanup() {
		moduleIDToPortletUIDMap.clear();
	}

	/**
	 * Returns the cached UID, or else the database result, which is then cached. A module with no
	 * resolvable UID yields a single space rather than null, and that blank is never stored.
	 */
	public String getPortletUID(int moduleID) {
		String portletUID = " ";
		
		portletUID =(String) moduleIDToPortletUIDMap.get(new Integer(moduleID));
		if(null == portletUID || portletUID == " ") {
			portletUID = getPortletUIDForModuleIDFromDatabase(moduleID);
		
			if(null != portletUID && portletUID != " ") {
				moduleIDToPortletUIDMap.put(new Integer(moduleID), portletUID);
			}
			else {/*moduleID not found: default to a blank UID */
				portletUID = " ";
			}
		}
		
		return  portletUID;    
	}
	
	/**
	 * Resolves in two steps: it reads another_id from the PortalBeans row, then maps that UID to a
	 * portal bean and asks the registry for the bean's portlet, whose UID is returned. Returns
	 * null when the row, bean or portlet is missing or a lookup throws; SQL errors are logged.
	 */
	public String getPortletUIDForModuleIDFromDatabase(int moduleID) {
		String result = null;
        
        String query = "Select another_id from PortalBeans where id = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String uid = null;
		try {
			conn = DBManagerUtils.getDBConnection("default.db");
			ps = conn.prepareStatement(query);
			ps.setInt(1, moduleID);
			rs = ps.executeQuery();
			if (rs.next()){
				uid = rs.getString(1);
			}
		} catch (SQLException e) {
			LOG.error("PageModuleSet.getPortletUIDForModuleIDFromDatabase: Exception while getting another_id from database", e);			
		}
		finally {
			DBManagerUtils.closeResultSet(rs);		
			DBManagerUtils.closeStatement(ps);		
			DBManagerUtils.closeDBConnection(conn);
			}
        
        if(null != uid && null != PortalBeanManager.getBeanByUID(uid)) {
			try {
				result = PortalBeanRegistry.getInstance().getPortletFromPortalBean(PortalBeanManager.getBeanByUID(uid)).getUID();
			} catch (PortletPersistenceException e) {
				e.printStackTrace();
			} catch (PortletResourceNotFoundException e) {
				e.printStackTrace();
			}
        }
        
        return result;
	}
		
	/**
	 * Returns -1 for a null or blank UID, or when neither the cache nor the database knows it. A
	 * database hit is cached as module ID to UID.
	 */
	public int getModuleIDFromPortletUID(String portletUID) {
		int result = -1;
		if(null != portletUID && portletUID != " ") {
			result= getModuleIDForPortletUIDFromMemory(portletUID);

			/* If not found in in-memory mapper, get if from database and push to memory*/
			if(result == -1) {
				result = getModuleIDForPortletUIDFromDatabase(portletUID);
				/* Drop any stale entry for the result, then cache it when found */
				moduleIDToPortletUIDMap.remove(new Integer(result));
				if(result != -1) {
					moduleIDToPortletUIDMap.put(new Integer(result), portletUID);
				}
			}
		}
		return result;
	}
	
		
	/**
	 * A linear scan over the values: if several module IDs map to the same UID, which one is
	 * returned depends on HashMap iteration order.
	 */
	int getModuleIDForPortletUIDFromMemory(String portletUID) {
		int result = -1;
		Set entries = moduleIDToPortletUIDMap.entrySet();
		
		// Collections.synchronizedMap requires holding the map's lock while iterating its entry
		// set; a concurrent put could otherwise throw ConcurrentModificationException.
		synchronized (moduleIDToPortletUIDMap) {
			for (Iterator i = entries.iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				
				if (portletUID.equals(entry.getValue())) {
					result = ((Integer) entry.getKey()).intValue();
					break;
				}
			}
		}
		return result ;
	}
	
	/* Returns the PortalBean id from the first row found, or -1 */
	int getModuleIDForPortletUIDFromDatabase(String portletUID) {

        int result = -1;
        // Selects the PortalBeans id whose another_id is the service provider of the portlet with
        // this UID, and only the first row returned is used.
        String query = "Select id from PortalBeans where another_id IN (SELECT service_provider_id from Portlets WHERE portlet_uid = ?)";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
        	conn = DBManagerUtils.getDBConnection("default.db");
			ps = conn.prepareStatement(query);
	        ps.setString(1, portletUID);
	     	rs = ps.executeQuery();
	     	if (rs.next()){
	     		result = rs.getInt(1);
	     	}
		} catch (SQLException e) {
			LOG.error("PageModuleSet.getModuleIDForPortletUIDFromDatabase: Exception while getting PortalBean id from database", e);
			return result;
		}
		finally {
			DBManagerUtils.closeResultSet(rs);		
			DBManagerUtils.closeStatement(ps);		
			DBManagerUtils.closeDBConnection(conn);
			}

        return result;

	}
	
	/**
	 * Maps a three-level array of UIDs to module IDs of the same shape, using only cached entries
	 * with no database fallback. Each miss becomes -1, and a null innermost array stays null in
	 * the result. For example, with only "a" cached as 7, {{{"a","b"}}} yields {{{7,-1}}}.
	 */
	public int[][][] getModuleIDsFromPortletUIDs(String[][][] portletUIDs) {
		int[][][] result = new int[portletUIDs == null ? 0 : portletUIDs.length][][];

		if (portletUIDs != null) {
			Set entries = moduleIDToPortletUIDMap.entrySet();
		
			// The lock is held across the whole nested loop, so the map cannot change between the
			// lookups of one call.
			synchronized (moduleIDToPortletUIDMap) {
				for (int i = 0; i < portletUIDs.length; i++) {
					result[i] = new int[portletUIDs[i].length][];
					for (int j = 0; j < portletUIDs[i].length; j++) {
						if (portletUIDs[i][j] != null) {
							result[i][j] = new int[portletUIDs[i][j].length];
							for (int k = 0; k < portletUIDs[i][j].length; k++) {
								boolean success = false;
								
								for (Iterator it = entries.iterator(); it.hasNext();) {
									Map.Entry entry = (Map.Entry) it.next();
									
									if (portletUIDs[i][j][k].equals(entry.getValue())) {
										Integer key = (Integer) entry.getKey();
										
										result[i][j][k] = key.intValue();
										success = true;
										break;
									}
								}
								
								if (!success) {
									result[i][j][k] = -1;
								} else {
									success = false;
								}
							}
						}
					}
				}
			}
		}
		
		return result;
	}

	public static void main(String[] args) {
		ModuleIDPortletUIDMapper moduleIDPortletUIDMapper = 
			ModuleIDPortletUIDMapper.getInstance();
		System.out.println(moduleIDPortletUIDMapper);		
	}	
    
    static Class moduleIDPortletUIDMapperClass;    
    static {
        // The logger gets the class resolved by name plus the "com.ixrotia.page" argument, and
        // loadClass turns a missing class into NoClassDefFoundError.
        LOG = new LogWrapper(moduleIDPortletUIDMapperClass == null ? (moduleIDPortletUIDMapperClass = loadClass("com.ixrotia.page.internal.ModuleIDPortletUIDMapper")) : moduleIDPortletUIDMapperClass, "com.ixrotia.page");
    }
    static Class loadClass(String pClassName) {
        try {
            return Class.forName(pClassName);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

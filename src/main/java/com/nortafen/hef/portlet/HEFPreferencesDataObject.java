/*
 * Reads preference rows into a map from pref_name to a String[] holding every pref_value with that
 * name. Rows come either from AdminPreferences for a site or from UserPreferences for a site and
 * user. The two query builders only assemble SQL with ? placeholders and its bind values.
 * getPreferences runs that SQL on a connection from getConnection(true), merges the rows, and
 * passes the statement and connection to finalStatement.
 */
package com.nortafen.hef.portlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HEFPreferencesDataObject extends HEFDataObject {

	/**
	 * Holds the Class object used for the logger name; the initializer below fills it on first
	 * use.
	 */
	static Class hefPreferencesDataObjectClass;
	private static Logger mLogger = Logger.getLogger(((hefPreferencesDataObjectClass == null) ? (hefPreferencesDataObjectClass = loadClassByName("com.nortafen.hef.portlet.HEFPreferencesDataObject")) : hefPreferencesDataObjectClass).getName());

	public HashMap getSitePreferencesData(String siteid) {

		HashMap map = new HashMap(); 
				
		// A non-null siteid limits rows to that moduleId; a null siteid reads every row in the
		// table.
		if (siteid != null) {													
		    StringBuffer bf = new StringBuffer();		
		    bf.append("select * from AdminPreferences where moduleId = ? order by pref_name");
		    map = getPreferences (bf.toString(), new String[] {siteid});
		} else {											
		    StringBuffer bf = new StringBuffer();	    
		    bf.append("select * from AdminPreferences order by pref_name");
		    map = getPreferences (bf.toString(), new String[0]);
		}			
		return map;
	}

	protected HashMap getUserPreferencesData(String siteid, String userId) {
	
		HashMap map = new HashMap();
		
		// When both ids are null no query runs and an empty map is returned.
		if (siteid != null || userId != null) {		
		    StringBuffer bf = new StringBuffer();
		    ArrayList params = new ArrayList();
		    bf.append("select * from UserPreferences where ");
		    
		    if (siteid != null) {
		        bf.append(" moduleId = ?");
		        params.add(siteid);
		    }
		    
		    // The "and" is only written when the moduleId clause came first. For siteid s1 and
		    // userId u the SQL ends "moduleId = ? and username = ? order by pref_name" with params
		    // [s1, u].
		    if (userId != null && siteid != null) {
		        bf.append(" and username = ?");
		        params.add(userId);
		    } else if (userId != null) {
		        bf.append(" username = ?");
		        params.add(userId);
		    }
		    
		    bf.append(" order by pref_name");
		    map = getPreferences(bf.toString(), (String[]) params.toArray(new String[0]));
		}
		return map;
	}

	private HashMap getPreferences(String sqlString, String[] params) {

		HashMap map = new HashMap();
		Connection conn = null;
		PreparedStatement s = null;
		try {
			conn = getConnection(true);
			s = conn.prepareStatement(sqlString);
			// bind the values of the ? placeholders in order
			for (int p = 0; p < params.length; p++) {
				s.setString(p + 1, params[p]);
			}
			mLogger.fine(sqlString);
			ResultSet rs = s.executeQuery();

			String pf_name = null;
			String pf_value = null;

			while (rs.next()) {

				pf_name = rs.getString("pref_name");
				pf_value = rs.getString("pref_value");

				// Rows arrive sorted by pref_name, and each repeat of a name grows its value array
				// by one: rows (a,1),(a,2) give a -> [1, 2]. A null pref_name falls into the else
				// branch, where map.get(null) finds nothing, so that row is dropped.
				if (pf_name != null && (!map.containsKey(pf_name))) {
					String[] values = new String[1];
					values[0] = pf_value;
					map.put(pf_name, values);
				} else {
					Object obj = map.get(pf_name);
					String[] values = null;
					String[] newValues = null;
					if (obj instanceof String[]) {
						values = (String[]) obj;
					}
					if (values != null && values.length > 0) {
						newValues = new String[values.length + 1];
						for (int i = 0; i < values.length; i++) {
							newValues[i] = values[i];
						}
						newValues[values.length] = pf_value;
					}
					if (newValues != null) {
						map.put(pf_name, newValues);
					}
				}
			}
			rs.close();

		} catch (SQLException ex) {
			mLogger.log(Level.SEVERE, new StringBuffer().append("Exception has been caught in getPreferences() HEFPreferencesDataObject class ").append(ex.getLocalizedMessage()).toString(), ex);
		} finally {
			finalStatement(s, conn);
		}
		return map;
	}    
    
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so a failed
	 * lookup inside the logger initializer stops the class from loading.
	 */
	static Class loadClassByName(String className) {
	    Class clazz = null;
	
	    try {
	        clazz = Class.forName(className);
	    } catch (ClassNotFoundException e) {
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	
	    return clazz;
	}
}

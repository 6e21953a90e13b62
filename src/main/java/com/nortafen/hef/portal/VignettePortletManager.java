/*
 * Reads portlet rows from the portlets table over a connection from the inherited
 * getEPSConnection, and maps each row's portlet_uid, title, description, portlet_type_uid and
 * friendly_id columns onto a PortletId. A caller can look up one uid, a list of uids, or every
 * row. Each method opens its own connection and passes its statement and connection to the
 * inherited finalStatement in a finally block. Any failure is logged at SEVERE and rethrown as a
 * RuntimeException that wraps the cause, so callers get either results or an unchecked exception.
 */
package com.nortafen.hef.portal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VignettePortletManager extends HPPDataObject {
    private static Logger mLogger = Logger.getLogger(VignettePortletManager.class.getName());

    public VignettePortletManager() {
    }

    /**
     * Returns null without querying when uid is null, empty or only whitespace, and also when no
     * row matches.
     */
    public PortletId getPortlet(String uid) {
        PortletId portlet = null;
        Connection conn = null;
        PreparedStatement statement = null;

        if ( uid != null && !uid.trim().equals("")){

        try {
            conn = this.getEPSConnection();
            String sqlStr = "select * from portlets where portlet_uid = ?";
            statement = conn.prepareStatement(sqlStr);
            statement.setString(1, uid);
            mLogger.log(Level.FINE, "SQL query of getting portletId is " + sqlStr);
            ResultSet rs = statement.executeQuery();
            
            // If several rows share the uid, each pass overwrites portlet, so the last row read is
            // the one returned.
            while (rs.next()) {
                final String typeid = rs.getString("portlet_type_uid");
                final String title = rs.getString("title");
                final String friendly_id = rs.getString("friendly_id");
                final String description = rs.getString("description");
                                
                // The id stored is the uid argument, not the value of the portlet_uid column.
                portlet = new PortletId(uid, title);
                portlet.setDescription(description);
                portlet.setTypeId(typeid);
                portlet.setFriendlyId(friendly_id);
            }
            rs.close();
        } catch (Exception ex) {
            mLogger.log(Level.SEVERE, "Exception has been caught in getPortlet() of VignettePortletManager " + ex.getLocalizedMessage());
            throw new RuntimeException("Failed to look up portlet " + uid, ex);
        } finally {
            // Runs on both success and failure, so the statement and connection are handed over
            // even when the exception is rethrown.
            this.finalStatement(statement, conn);
            }
        }

        return portlet;
    }

    /**
     * A null or empty array returns an empty list without querying; the result is a raw collection
     * holding PortletId objects.
     */
    public Collection getPortlets(String[] uids){
        ArrayList list = new ArrayList();
        Connection conn = null;
        PreparedStatement statement = null;
        PortletId portlet = null;
        
        if ( uids != null && uids.length > 0){

        try {
            conn = this.getEPSConnection();
            String sqlStr = "select * from portlets where portlet_uid = ?";
            
            // Appends one " or portlet_uid = ?" for each uid after the first, so three uids give
            // "where portlet_uid = ? or portlet_uid = ? or portlet_uid = ?" with three
            // placeholders.
            if (uids.length > 1){
                for (int i=1; i < uids.length ; i++){
                    sqlStr = sqlStr + " or portlet_uid = ?";
                }
            }

            statement = conn.prepareStatement(sqlStr);
            // JDBC parameter indexes start at 1, so uids[0] binds to placeholder 1 and uids[2] to
            // placeholder 3; this loop's count must match the placeholders built above.
            for (int i = 0; i < uids.length; i++){
                statement.setString(i + 1, uids[i]);
            }

            mLogger.log(Level.FINE, "SQL query of getting portletId is " + sqlStr);
            ResultSet rs = statement.executeQuery();
            
            // Adds one PortletId per matching row. A uid repeated in the array still matches its
            // row only once, and a uid with no row adds nothing, so the list can be shorter than
            // the array and follows the database's row order, not the array's.
            while (rs.next()) {
                final String typeid = rs.getString("portlet_type_uid");
                final String title = rs.getString("title");
                final String friendly_id = rs.getString("friendly_id");
                final String description = rs.getString("description");
                // Unlike getPortlet, the id is read from the row, because one query covers several
                // uids.
                final String uid = rs.getString("portlet_uid");
                                
                portlet = new PortletId(uid, title);
                portlet.setDescription(description);
                portlet.setTypeId(typeid);
                portlet.setFriendlyId(friendly_id);
                
                list.add(portlet);
            }
            rs.close();
        } catch (Exception ex) {
            mLogger.log(Level.SEVERE, "Exception has been caught in getPortlets() of VignettePortletManager " + ex.getLocalizedMessage());
            throw new RuntimeException("Failed to look up portlets", ex);
        } finally {
            this.finalStatement(statement, conn);
            }
        }

        return list;
    }

    public Collection getAllPortlets(){
        ArrayList list = new ArrayList();
        Connection conn = null;
        Statement statement = null;
        PortletId portlet = null;
        

        try {
            conn = this.getEPSConnection();
            // A plain Statement is used because this query has no parameters to bind.
            statement = conn.createStatement();
            String sqlStr = "select * from portlets";
            mLogger.log(Level.FINE, "SQL query of getting all portletId is " + sqlStr);
            ResultSet rs = statement.executeQuery(sqlStr);
            
            while (rs.next()) {
                final String typeid = rs.getString("portlet_type_uid");
                final String title = rs.getString("title");
                final String friendly_id = rs.getString("friendly_id");
                final String description = rs.getString("description");
                final String uid = rs.getString("portlet_uid");
                                
                portlet = new PortletId(uid, title);
                portlet.setDescription(description);
                portlet.setTypeId(typeid);
                portlet.setFriendlyId(friendly_id);
                
                list.add(portlet);
            }
            rs.close();
        } catch (Exception ex) {
            mLogger.log(Level.SEVERE, "Exception has been caught in getAllPortlets() of VignettePortletManager " + ex.getLocalizedMessage());
            throw new RuntimeException("Failed to list all portlets", ex);
        } finally {
            this.finalStatement(statement, conn);
            }
        

        return list;
    }


}

/*
 * Moves each WSRP portlet application's registration username and password out of two columns of
 * WsrpPortletApplications and into two rows of WsrpRegistrationProperties. upgrade reads the
 * qualifying applications over one default connection. For every row it calls the username
 * inserter and then the password inserter. Both route through insertRegistrationProperty, which
 * opens a separate connection for each insert. Any SQLException stops the loop and surfaces as
 * UpgradeException. Statements and connections are closed in finally blocks that only log close
 * failures.
 */
package com.ixrotia.conversion;

import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.DigestUtils;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class WsrpProviderConversion implements Upgradable {

    private static final LogWrapper LOG = new LogWrapper(WsrpProviderConversion.class, "com.ixrotia.conversion");
    
    /*
        Below are the different PropertyID that is used in the migration scripts
        used to store the registration Username and Password in the WSRP Provider
    */
    private static final String USERNAME_PROPERTY_ID = "com.garderen.wsrp.registration.username";
    private static final String USERNAME_PROPERTY_TITLE = "Username";
    private static final String USERNAME_PROPERTY_HINT = "Username";
    
    private static final String PASSWORD_PROPERTY_ID = "com.garderen.wsrp.registration.password";
    private static final String PASSWORD_PROPERTY_TITLE = "Password";
    private static final String PASSWORD_PROPERTY_HINT = "Password";
    
    /**
     * Written into the qname column of every inserted row, typing both the username and the
     * password value as an XML Schema string.
     */
    private static final String XSD_STRING_QNAME = "http://www.w3.org/2001/XMLSchema:string";
    
    /*
        Table and Column names used in the migration SQL
    */
    public static final String TABLE_WSRP_PORTLET_APPLICATIONS = "WsrpPortletApplications";
	public static final String TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_UID = "wsrp_portlet_application_uid";
    public static final String TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_REGISTRATION_USER = "registration_user";
    public static final String TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_REGISTRATION_PASSWORD = "registration_password";
	
    public static final String TABLE_WSRP_REGISTRATION_PROPERTIES = "WsrpRegistrationProperties";
    public static final String TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_UID = "uniqueid";
    public static final String TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_APPLICATION_UID = "wsrp_portlet_application_uid";
    public static final String TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_ID = "ID";
    public static final String TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_QNAME = "qname";
	public static final String TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_TITLE = "title";
	public static final String TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_HINT = "hint";
	public static final String TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_VALUE = "value";  
	public static final String TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_SORT_INDEX = "sort_index";
	
    /*
        SQL Used in the Migration
    */
	public static final String RETRIEVE_USERNAME_AND_PASSWORD = "SELECT " +
                                                                TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_UID + ", " +
                                                                TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_REGISTRATION_USER + ", " +
                                                                TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_REGISTRATION_PASSWORD + " " +
                                                                "FROM " + TABLE_WSRP_PORTLET_APPLICATIONS + " " +
                                                                "WHERE (" +
                                                                    TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_REGISTRATION_USER + " IS NOT NULL AND " +
                                                                    TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_REGISTRATION_PASSWORD + " IS NOT NULL" +
                                                                ")";
    
	/**
	 * The placeholders follow the column list: 1 uniqueid, 2 application uid, 3 ID, 4 qname, 5
	 * title, 6 hint, 7 value, 8 sort_index. insertRegistrationProperty binds them by these
	 * positions, so reordering the columns here requires changing those setters too.
	 */
	public static final String INSERT_REGISTRATION_PROPERTIES = "INSERT INTO " +
                                                                TABLE_WSRP_REGISTRATION_PROPERTIES + 
                                                                " (" +
                                                                    TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_UID + ", " +
                                                                    TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_APPLICATION_UID + ", " +        
                                                                    TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_ID + ", " +
                                                                    TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_QNAME + ", " +
                                                                    TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_TITLE + ", " +      
                                                                    TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_HINT + ", " +      
                                                                    TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_VALUE + ", " +
                                                                    TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_SORT_INDEX +
                                                                ") " +
                                                                "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		
	/**
	 * Returns true once every row from the query has been migrated, and also when the query finds
	 * no rows. Applications with either column null are filtered out by the WHERE clause and are
	 * never touched. An SQLException from the query or from any insert ends the loop; it is logged
	 * with its cause, then rethrown as UpgradeException carrying only the message. toVersion and
	 * fromVersion are not read.
	 */
	@Override
	public boolean upgrade(String toVersion, String fromVersion) throws UpgradeException {
	    
	    // These are declared outside the try so the finally block can close whatever was actually
	    // opened, in reverse order: result set, statement, connection.
	    Connection connection = null;
	    
	    PreparedStatement retrieveOldStatement = null;
	    ResultSet retrieveOldResultSet = null;
	    
	    try {
	        // Get the default Connection
	        connection = UpgradeUtils.getSpecificConnection("default");
	        // Lookup existing Username and Password settings for Each WSRP Portlet Application
	        retrieveOldStatement = connection.prepareStatement(RETRIEVE_USERNAME_AND_PASSWORD);
	        retrieveOldResultSet = retrieveOldStatement.executeQuery();
	        
	        // Determine the Application UID's that have Username and Password set
	        String applicationUID;
	        String username;
	        String password;
	        
	        // The result set stays open on this connection while each row's inserts run on
	        // connections of their own.
	        while (retrieveOldResultSet.next()) {
	            // Lookup the Existing Username and Password and ApplicationUID
	            applicationUID = retrieveOldResultSet.getString(TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_UID);
	            username = retrieveOldResultSet.getString(TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_REGISTRATION_USER);
	            password = retrieveOldResultSet.getString(TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_REGISTRATION_PASSWORD);    
	            
	            /*
	                The Username and Password of each WSRP Application are migrated into
	                the WsrpRegistrationProperties table, one property each.
	            */           
	            insertUsernameProperty(applicationUID, username);
	            // The username is inserted before the password. If the password insert throws,
	            // that application's username insert has already executed.
	            insertPasswordProperty(applicationUID, password);
	        }  
	        return true;
	    } catch (SQLException sqle) {
	        LOG.error("WSRP Provider Conversion Failed.", sqle);
	        throw new UpgradeException("WSRP Provider Conversion Failed.");
	    } finally {
	        if (retrieveOldResultSet != null) {
	            try {
	                retrieveOldResultSet.close();
	            } catch (SQLException nodb) {
	                LOG.error("Failed to close sql result set", nodb);
	            }    
	        }
	        if (retrieveOldStatement != null) {
	            try {
	                retrieveOldStatement.close();
	            } catch (SQLException nodb) {
	                LOG.error("Failed to close sql statement", nodb);
	            }    
	        }
	        if (connection != null) {
	            try {
	                connection.close();
	            } catch (SQLException nodb) {
	                LOG.error("Failed to close sql connection", nodb);
	            }
	        }
	    }
	}
	
	/**
	 * Sort index 0 puts the username first among the application's registration properties.
	 */
	private void insertUsernameProperty(String applicationUID, String username) throws SQLException {
	    insertRegistrationProperty(applicationUID, USERNAME_PROPERTY_ID, username, USERNAME_PROPERTY_TITLE, USERNAME_PROPERTY_HINT, 0);
	}
	
	/**
	 * Sort index 1 places the password after the username; otherwise it mirrors
	 * insertUsernameProperty.
	 */
	private void insertPasswordProperty(String applicationUID, String password) throws SQLException {
	    insertRegistrationProperty(applicationUID, PASSWORD_PROPERTY_ID, password, PASSWORD_PROPERTY_TITLE, PASSWORD_PROPERTY_HINT, 1);
	}
	
	/**
	 * Opens a fresh default connection, binds one row to INSERT_REGISTRATION_PROPERTIES, and
	 * executes it. The statement and connection are closed afterwards even on failure.
	 * SQLExceptions from getting the connection, preparing or executing propagate to upgrade,
	 * while close failures are only logged.
	 */
	private void insertRegistrationProperty(String applicationUID, 
	                                        String propertyID, 
	                                        String propertyValue, 
	                                        String propertyTitle,
	                                        String propertyHint,
	                                        int propertySortIndex) throws SQLException {
        PreparedStatement insertNewStatement = null;
        Connection connection = null;
	    try {              
            // Get the default Connection
            connection = UpgradeUtils.getSpecificConnection("default");
            insertNewStatement = connection.prepareStatement(INSERT_REGISTRATION_PROPERTIES);
            // Generate a unique ID based on the ApplicationUID and Property ID
            String uniqueID = DigestUtils.getMD5(new StringBuffer().append(applicationUID).append(propertyID).toString());
            insertNewStatement.setString(1, uniqueID);
            insertNewStatement.setString(2, applicationUID);
            insertNewStatement.setString(3, propertyID);
            insertNewStatement.setString(4, XSD_STRING_QNAME);
            insertNewStatement.setString(5, propertyTitle);
            insertNewStatement.setString(6, propertyHint);
            // The value is passed as a character stream
            Reader valueReader = new StringReader(propertyValue);
            insertNewStatement.setCharacterStream(7, valueReader, propertyValue.length());
            insertNewStatement.setInt(8, propertySortIndex);
            
            insertNewStatement.execute();
        } finally {
            if (insertNewStatement != null) {
                try {
                    insertNewStatement.close();
                } catch (SQLException nodb) {
                    LOG.error("Failed to close sql statement", nodb);
                }    
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException nodb) {
                    LOG.error("Failed to close sql connection", nodb);
                }
            }
        }
	}
    
    /**
     * Parameters are accepted and ignored; the conversion reads no configuration.
     */
    public void setParameter(String name, String value) {
    }
}

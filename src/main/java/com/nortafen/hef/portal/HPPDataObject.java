/*
 * Data access for patient-list tables whose names join the static tableSuffix to fixed endings
 * such as patient, group, code, doctor, default and patientcontext. Connections come from a JNDI
 * DataSource that is looked up once and cached in a static field, except for the user query, which
 * draws from a separate connection pool. The methods move rows from one module ID to another,
 * rename record owners, store serialized PatientContext objects in blob columns, and build
 * contexts from patientcontext rows. Text values are URL-encoded as UTF-8 before they enter SQL
 * and decoded when read back. The static fields are shared by every instance, so all instances see
 * the same table family and driver.
 */
package com.nortafen.hef.portal;

import com.ixrotia.jdbc.ConnectionPoolManager;
import com.nortafen.hef.context.ContextDataI;
import com.nortafen.hef.patient.PatientContext;
import com.nortafen.hef.patient.PatientContextI;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import oracle.sql.BLOB;

public class HPPDataObject {

	/**
	 * Filled by the first successful lookup in getDataSource and reused from then on by every
	 * instance.
	 */
	protected static DataSource dataSource;
	/**
	 * Holds the driver class name read from the system property named by
	 * defaultDriverPropertyName. Substring checks on it choose the blob-reading path and the
	 * metadata schema, so it must be non-null before getPatientContextFromTable or findColumn
	 * runs.
	 */
	protected static String dbDriver; //jdbc dependent code
	/**
	 * Read once when the class loads. setDataSourceName can replace it, but because dataSource is
	 * cached, a new name has no effect once a lookup has succeeded.
	 */
	protected static String dataSourceName = System.getProperty("uma.datasourcename"); 
	/**
	 * A new name set through setDriverPropertyName is only read when the next instance is
	 * constructed.
	 */
	protected static String defaultDriverPropertyName = "default.db.driver";
	/**
	 * Table names are built as this value plus an ending, e.g. "personalworklist" + "patient"
	 * gives "personalworklistpatient". Methods that call tableSuffix.equals need it non-null.
	 */
	protected static String tableSuffix; // to get table names
	
	private static Logger mLogger   = Logger.getLogger(HPPDataObject.class.getName());
	
	/**
	 * With this value the creator column is "owner", and the extra tables are group and
	 * personalworklistdefaultdata.
	 */
	protected static final String PWL_TABLE_SUFFIX = "personalworklist";
	/**
	 * With this value the creator column is "username", and the extra table is code.
	 */
	protected static final String BLN_TABLE_SUFFIX = "billing";	

	// cached result of the lookup for the classname column: "YES" if present
	private String class_name_column_found = null;
	/**
	 * Counts blob rows written by updatePatientContextDataforOracle over the life of this
	 * instance. It is never reset, so the numbering in the returned messages carries on from one
	 * call to the next.
	 */
	private int num_patient = 0;

    /**
     * Reassigns the static dbDriver, so the most recent construction sets the driver for all
     * instances.
     */
    public HPPDataObject(){ 
    	dbDriver = System.getProperty(defaultDriverPropertyName);
    }

	/**
	 * Lazily resolves the data source through JNDI. Any failure is logged and null is returned.
	 * Callers then call getConnection on null, which throws inside their own try blocks, where it
	 * is logged.
	 */
	protected static DataSource getDataSource() {
		try {
			if (dataSource == null){
				Context ctx = new InitialContext();
				dataSource = (DataSource) ctx.lookup(getDataSourceName());
			}
			
			return dataSource;
		}
		catch(Exception e) {
			mLogger.log(Level.SEVERE, "HPPDataObject getDataSource()" + e.getLocalizedMessage());
		}
		return null;
	}
	/**
	 * Autocommit is off by default, so the caller must commit its changes.
	 */
	protected Connection getConnection() {
		return getConnection(false);
	}
	/**
	 * Returns null when no data source or connection can be had. A failure of setAutoCommit is
	 * logged, but the connection is still returned with whatever autocommit mode the pool gave it.
	 */
	protected Connection getConnection(boolean autoCommit) {
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			try {
				conn.setAutoCommit(autoCommit);
			}catch(Exception nac) {
				mLogger.log(Level.SEVERE, "HPPDataObject getConnection()" + nac.getLocalizedMessage());
			}
		}catch(Exception e) {
			mLogger.log(Level.SEVERE, "HPPDataObject getConnection()" + e.getLocalizedMessage());
		}
		return conn;
	}

	protected static void setDataSourceName(String name) {
		dataSourceName = name;
	}
	protected static String getDataSourceName() {
		return dataSourceName;
	}	
	protected static void setDriverPropertyName(String name) {
		defaultDriverPropertyName = name;
	}
	protected static String getDriverPropertyName() {
		return defaultDriverPropertyName;
	}	

	/**
	 * Null passes through unchanged. Otherwise the text is form-encoded, e.g. "Lee, Ann" becomes
	 * "Lee%2C+Ann". This is the stored form that the WHERE clauses in this class compare against.
	 */
	protected String encode(String str) {
		if (str == null) return str;
		String temp = null;
		try {
			temp = URLEncoder.encode(str, "UTF-8");
		}catch(UnsupportedEncodingException ex) {
			mLogger.log(Level.WARNING, "HPPDataObject encode()" +ex.getLocalizedMessage());
		}
		return temp;
	}
	/**
	 * Reverses encode, e.g. "Lee%2C+Ann" becomes "Lee, Ann". A '+' always becomes a space, and a
	 * malformed '%' sequence throws IllegalArgumentException.
	 */
	protected String decode(String str) {
		if (str == null) return str;
		String temp = null;
		try {
			temp = URLDecoder.decode(str, "UTF-8");
		}catch(UnsupportedEncodingException ex) {
			mLogger.log(Level.WARNING, "HPPDataObject decode()" +ex.getLocalizedMessage());
		}
		return temp;
	}	
	
    /** Returns an empty string for a null object, otherwise its string value.
 	  */
 	protected String convertNullValue(Object nullValue) {
 		if (nullValue == null) return ""; 	
 		return nullValue.toString();  	
	}
	/**
	 * Returns a new list without duplicates, keeping the order of first appearance, e.g. [a, b, a,
	 * c] gives [a, b, c]. Every element must be a non-null String: a non-String fails the cast,
	 * and a null key makes Hashtable throw.
	 */
	protected ArrayList removeExtraString(ArrayList list) {
		ArrayList newList = new ArrayList();
		Hashtable hashtable = new Hashtable();
		for (int i=0; i<list.size(); i++) {
			String str = (String)list.get(i);
			if (!hashtable.containsKey(str)) {
				newList.add(str);
				hashtable.put(str, "");				
			}
		}
		hashtable.clear();
		return newList;				
	}
	/**
	 * Opens a connection straight from the data source, leaving its autocommit mode as the pool
	 * set it, and hands it to updateModuleInfo. Returns that method's log of statements, or an
	 * empty string if the connection fails.
	 */
	public synchronized String migratePatientContextData(String omID, String nmID) {
		ArrayList patientlist = new ArrayList();
		StringBuffer comment = new StringBuffer();
		mLogger.log(Level.FINE, "HPPDataObject migratePatientContextData Begin");
		Connection conn = null;
		Statement statement = null;
		try {
			conn = getDataSource().getConnection();
			comment.append(updateModuleInfo(omID, nmID, conn));
		}catch(Exception e) {
			e.printStackTrace();
			mLogger.log(Level.SEVERE, "HPPDataObject migratePatientContextData() has exception Thrown "+ e.getLocalizedMessage(), e);
		}finally {
			try {
				if (statement != null) statement.close();
				if (conn != null) 	conn.close();
			}catch(Exception ex) {
				mLogger.log(Level.SEVERE, "HPPDataObject migratePatientContextData() has exception Thrown "+ ex.getLocalizedMessage(), ex);
			}
		}
		mLogger.log(Level.FINE, "HPPDataObject migratePatientContextData() End");
		return comment.toString();
	}
	/**
	 * Oracle path. It first finds the distinct creators of the matching patient rows. For each
	 * creator, it locks that creator's rows with SELECT ... FOR UPDATE and writes the serialized
	 * context through the BLOB output stream, then commits. It returns the accumulated progress
	 * messages, or an empty string if the first query fails.
	 */
	private synchronized String updatePatientContextDataforOracle(PatientContextI pci, String encounterId, String moduleID) {
		String tmp = "";
		OutputStream os = null;
		ResultSet ownerResults = null;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		Statement statement = null;
		connection = getConnection();
		StringBuffer bf = new StringBuffer();
		try {
			connection.setAutoCommit(false);
			String owner = "owner";
			// If tableSuffix is neither known value, the column stays "owner".
			if (tableSuffix.equals(PWL_TABLE_SUFFIX)) {
				owner = "owner";
			}else if (tableSuffix.equals(BLN_TABLE_SUFFIX)) {
				owner = "username";
			}
			String eid_string = "";
			// A blank encounter ID drops the encounter filter from the creator query only. The
			// locking query below still binds encounterId, so with a blank ID it matches only rows
			// whose stored encounter value equals the encoded blank.
			if (encounterId != null && !encounterId.trim().equals("")) {
				eid_string = new StringBuffer().append("encounterID = '").append(encode(encounterId)).append("' AND ").toString();
			}
		    String sqlstr = new StringBuffer().append("SELECT DISTINCT ").append(owner).append(" from ").append(tableSuffix)
		    				 .append("patient ").append("where moduleID = '").append(encode(moduleID)).append("' AND ")
		    				 .append("patientID = '").append(encode(pci.getPatientId())).append("' AND ")
		    				 .append(eid_string).
		    				 append("facility = '").append(encode(pci.getFacility())).append("'").toString();
		    statement = connection.createStatement();
		    ownerResults = statement.executeQuery(sqlstr);
		    String user = null;
		    while (ownerResults.next()) {
		    	user = ownerResults.getString(1);
			    // The context is serialized again for each creator. pci must be Serializable, or
			    // writeObject throws and the whole update is abandoned.
			    ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream ostream = new ObjectOutputStream(bos);
				ostream.writeObject(pci);
				ostream.flush();
				ostream.close();
				byte[] buffer = (bos).toByteArray();			    
				// lock the owner's row and overwrite its blob with the serialized context
				preparedStatement = connection.prepareStatement(new StringBuffer().append("select ContextCollection from ").append(tableSuffix)
				  .append("patient WHERE patientID =? AND encounterID =? AND facility =? AND ")
				  .append(owner).append(" =? AND moduleID =? FOR UPDATE").toString());
				preparedStatement.setString(1, encode(pci.getPatientId()));
				preparedStatement.setString(2, encode(encounterId));
				preparedStatement.setString(3, encode(pci.getFacility()));
				preparedStatement.setString(4, encode(user));
				preparedStatement.setString(5, encode(moduleID));
				ResultSet rs = preparedStatement.executeQuery();			
				// Each locked row gets the same bytes and one numbered message, e.g. two matching
				// rows for one creator add "No. 1" and "No. 2" when the counter starts at zero.
				while (rs.next()) {
					BLOB blob = (BLOB)rs.getBlob("ContextCollection");
					os = blob.getBinaryOutputStream();
					os.write(buffer);
					num_patient++;
					bf.append("<br>No. ").append(num_patient).append(" ******** PatientContext data has been updated for patient ").append(pci.getName()).append(" in Oracle.");
				}
				rs.close();
				os.close();
				// Committing ends the transaction and releases the row locks taken by FOR UPDATE
				// for this creator.
				connection.commit();
			    tmp = bf.toString();
		    }
		    ownerResults.close();
		    statement.close();
		}catch(Exception ex) {
			ex.printStackTrace();
			System.out.println("exception of updating patient context data... " + ex.getLocalizedMessage());
		}finally {
		    // Closes only the last prepared statement and the connection.
		    finalStatement(preparedStatement, connection);
		}
		return tmp;
	}
	/**
	 * SQL Server path. A single update writes the serialized context into every patient row that
	 * matches the patient ID and account number, with no facility, module or owner filter. The
	 * stream length comes from bos.size(), so it matches the serialized bytes exactly.
	 */
	private synchronized void updatePatientContextDataforSQLServer(PatientContextI pci) {
		java.sql.PreparedStatement preparedStatement = null;
		java.sql.Connection conn = null;
		try {
			conn = getConnection();
			conn.setAutoCommit(false);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream ostream = new ObjectOutputStream(bos);
			ostream.writeObject(pci);
			ostream.flush();
			ostream.close();
			ByteArrayInputStream istream = new ByteArrayInputStream(bos.toByteArray());
			preparedStatement = conn.prepareStatement("update " + tableSuffix + "patient set ContextCollection =? WHERE patientID =? AND encounterID =?");
			preparedStatement.setBinaryStream(1, istream, bos.size());
			preparedStatement.setString(2, encode(pci.getPatientId()));
			// The account number is the value compared with the encounterID column here.
			preparedStatement.setString(3, encode(pci.getAccountNumber()));
			preparedStatement.execute();
			conn.commit();
		}catch (Exception ex) {
			mLogger.log(Level.SEVERE, "Exception has been caught in HPPDataObject updatePatientContextDataforSQLServer() " + ex.getLocalizedMessage(), ex);
		}finally {
			finalStatement(preparedStatement, conn);
		}
	}
	/**
	 * Moves rows from module omID to nmID in the patient, doctor and default tables, plus group or
	 * code by table family, plus personalworklistdefaultdata for the work-list family. Each update
	 * is committed on its own when autocommit is off, so a failure partway leaves the earlier
	 * tables already changed and skips the rest. Module IDs are bound as given, without encode.
	 * Returns a "<br>"-separated log of the statements that succeeded.
	 */
	private synchronized String updateModuleInfo(String omID, String nmID, Connection conn) {
		StringBuffer tmp = new StringBuffer();
		// A null connection or ID returns an empty string without touching the database.
		if (conn != null && omID != null && nmID != null) {
			try {
				java.sql.PreparedStatement preparedStatement = null;
				StringBuffer bf = new StringBuffer();
				
				bf.append("update " + tableSuffix + "patient set moduleID = ? where moduleID = ?");
				preparedStatement = conn.prepareStatement(bf.toString());
				preparedStatement.setString(1, nmID);
				preparedStatement.setString(2, omID);
				preparedStatement.execute();
				tmp.append(" <br>update " + tableSuffix + "patient set moduleID = '" + nmID + "' where moduleID = '" + omID + "'");
				if (! conn.getAutoCommit()) conn.commit();
				// The buffer is cleared so that the next statement is built from an empty string.
				bf.delete(0, bf.length());

				if (tableSuffix.equals(PWL_TABLE_SUFFIX)) {
					bf.append("update " + tableSuffix + "group set moduleID = ? where moduleID = ?");
					preparedStatement = conn.prepareStatement(bf.toString());
					preparedStatement.setString(1, nmID);
					preparedStatement.setString(2, omID);
					preparedStatement.execute();
					tmp.append( " <br>update " + tableSuffix + "group set moduleID = '" + nmID + "' where moduleID = '" + omID + "'");
					if (! conn.getAutoCommit()) conn.commit();
					bf.delete(0, bf.length());										
				}else if (tableSuffix.equals(BLN_TABLE_SUFFIX)) {
					bf.append("update " + tableSuffix + "code set moduleID = ? where moduleID = ?");
					preparedStatement = conn.prepareStatement(bf.toString());
					preparedStatement.setString(1, nmID);
					preparedStatement.setString(2, omID);
					preparedStatement.execute();
					tmp.append( " <br>update " + tableSuffix + "code set moduleID = '" + nmID + "' where moduleID = '" + omID + "'");
					if (! conn.getAutoCommit()) conn.commit();
					bf.delete(0, bf.length());										
				}
		
				bf.append("update " + tableSuffix + "doctor set moduleID = ? where moduleID = ?");
				preparedStatement = conn.prepareStatement(bf.toString());
				preparedStatement.setString(1, nmID);
				preparedStatement.setString(2, omID);
				preparedStatement.execute();
				tmp.append(" <br>update " + tableSuffix + "doctor set moduleID = '" + nmID + "' where moduleID = '" + omID + "'");
				if (! conn.getAutoCommit()) conn.commit();
				bf.delete(0, bf.length());
				
				bf.append("update " + tableSuffix + "default set moduleID = ? where moduleID = ?");
				preparedStatement = conn.prepareStatement(bf.toString());
				preparedStatement.setString(1, nmID);
				preparedStatement.setString(2, omID);
				preparedStatement.execute();
				tmp.append( " <br>update " + tableSuffix + "default set moduleID = '" + nmID + "' where moduleID = '" + omID + "'");
				if (! conn.getAutoCommit()) conn.commit();
				bf.delete(0, bf.length());
				
				if (tableSuffix.equals(PWL_TABLE_SUFFIX)) {
					bf.append("update ").append("personalworklistdefaultdata set moduleID = ? where moduleID = ?");
					preparedStatement = conn.prepareStatement(bf.toString());
					preparedStatement.setString(1, nmID);
					preparedStatement.setString(2, omID);
					preparedStatement.execute();
					tmp.append( " <br>update personalworklistdefaultdata set moduleID = '" + nmID + "' where moduleID = '" + omID + "'");
					if (! conn.getAutoCommit()) conn.commit();
					bf.delete(0, bf.length());
				}			
			}catch (Exception ex) {
				mLogger.log(Level.SEVERE, "Exception has been caught in HPPDataObject updatePersonalWorklistModuleInfo() " + ex.getLocalizedMessage(), ex);
			}
		}
		return tmp.toString();
	}	
	/**
	 * Lists the decoded creators of patient rows for a module. When a creator equals displayName,
	 * updateOwners rewrites that creator's records to username on the same connection, while this
	 * result set is still open. The returned list still holds the old display value. displayName
	 * must be non-null. On error the owners read so far are returned.
	 */
	public synchronized ArrayList getOwnerList(String username, String displayName, String moduleid) {
		ArrayList ownerList = new ArrayList();
		String creator = "";
		if (tableSuffix.equals(PWL_TABLE_SUFFIX)) {
			creator = "owner";
		}else if (tableSuffix.equals(BLN_TABLE_SUFFIX)) {
			creator = "username";
		}
		String str = new StringBuffer().append("select distinct ").append(creator).append(" from ").append(tableSuffix)
						.append("patient where moduleID = ?").toString();
		java.sql.PreparedStatement preparedStatement = null;
		java.sql.Connection connection = null;
		try {
			// Autocommit is left as the pool gave it; neither this method nor updateOwners
			// commits.
			connection = getDataSource().getConnection();
			preparedStatement = connection.prepareStatement(str);
			preparedStatement.setString(1, moduleid);
			ResultSet rs = preparedStatement.executeQuery();
			while (rs.next()) {
				String owner = decode(rs.getString(creator));
				if (owner != null) {
					ownerList.add(owner);
					if (displayName.equals(owner)) {
						//update all records with the same username and displayName to be one
						updateOwners(username, owner, moduleid, connection);
					}					
				}				
			}
			rs.close();	
		}catch (Exception e) {
			mLogger.log(Level.SEVERE, "HPPDataObject getOwnerList() has exception " + e.getLocalizedMessage(), e);
		}finally 
		{
			try{
				if (preparedStatement != null) preparedStatement.close();
				if (connection != null) connection.close();
			}
			catch (Exception ex){}
		}
		return ownerList;
	}	
	/**
	 * Renames the creator owner to uname for one module. For the billing family it starts with the
	 * code table, then updates the patient and default tables. Last it rewrites each allowed user
	 * in the doctor table to the user name that HPPModuleUtils.getUserNamefromDisplayName resolves
	 * from its display name. Names are placed into the SQL text in encoded form, and the module ID
	 * is bound. An exception stops the remaining steps and is only logged.
	 */
	private synchronized void updateOwners(String uname, String owner, String mid, Connection conn) {
		try {
			String creator = "";
			String str = "";
			java.sql.PreparedStatement preparedStatement = null;
			if (tableSuffix.equals(PWL_TABLE_SUFFIX)) {
				creator = "owner";
			}else if (tableSuffix.equals(BLN_TABLE_SUFFIX)) {
				creator = "username";
				str = new StringBuffer().append("Update ").append(tableSuffix).append("code set ").append(creator)
					.append(" = '").append(encode(uname)).append("' where moduleID = ?")
					.append(" and ").append(creator).append(" = '").append(encode(owner)).append("'").toString();
				preparedStatement = conn.prepareStatement(str);
				preparedStatement.setString(1, mid);
				preparedStatement.execute();
				preparedStatement.close();
			}
			str = new StringBuffer().append("Update ").append(tableSuffix).append("patient set ").append(creator)
				  .append(" = '").append(encode(uname)).append("' where moduleID = ?")
				  .append(" and ").append(creator).append(" = '").append(encode(owner)).append("'").toString();
			preparedStatement = conn.prepareStatement(str);	
			preparedStatement.setString(1, mid);
			preparedStatement.execute();
			
			preparedStatement.close();
			str = new StringBuffer().append("Update ").append(tableSuffix).append("default set ").append(creator)
					.append(" = '").append(encode(uname)).append("' where moduleID = ?")
					.append(" and ").append(creator).append(" = '").append(encode(owner)).append("'").toString();		
			preparedStatement = conn.prepareStatement(str);							
			preparedStatement.setString(1, mid);
			preparedStatement.execute();
			
			preparedStatement.close();
			// Allowed users are gathered first, so the doctor rows are updated only after reading
			// has finished; null or blank values are skipped.
			ArrayList uList = new ArrayList();
			//get alloweduser for this owner, first 
			str = new StringBuffer().append("select distinct alloweduser from ").append(tableSuffix).append("doctor where moduleID = ?")
					.append(" and ").append(creator).append(" = '").append(encode(owner)).append("'").toString();
			preparedStatement = conn.prepareStatement(str);
			preparedStatement.setString(1, mid);
			ResultSet rs = preparedStatement.executeQuery();
			String dname = "";
			while (rs.next()) {
				dname = decode(rs.getString("alloweduser"));
				if (dname != null && !dname.trim().equals("")) {
					uList.add(dname);
				}
			}
			// Closing a statement also closes its current ResultSet under JDBC, so the later
			// rs.close() has nothing left to release.
			preparedStatement.close();
			if (uList != null && uList.size() > 0) {
				for (int i=0; i<uList.size(); i++) {
					dname = (String)uList.get(i);
					// The resolved name is encoded like every other stored value before it enters
					// the SQL.
					String new_user = encode(HPPModuleUtils.getUserNamefromDisplayName(dname));					
					str = new StringBuffer().append("update ").append(tableSuffix).append("doctor set alloweduser = '")
						.append(new_user).append("', ").append(creator).append(" = '").append(encode(uname))
						.append("' where moduleID = ?")
						.append(" and ").append(creator).append(" = '").append(encode(owner))
						.append("' and alloweduser = '").append(encode(dname)).append("'").toString();
					preparedStatement = conn.prepareStatement(str);
					preparedStatement.setString(1, mid);
					preparedStatement.execute();
					preparedStatement.close();
					mLogger.log(Level.INFO, "SQL String to update alloweduser in table " + tableSuffix + "Doctor is " + str);			
				}
			}
			rs.close();
		}catch (Exception ex) {
			mLogger.log(Level.SEVERE, "Exception has been caught in HPPDataObject updateOwners() " + ex.getLocalizedMessage(), ex);
		}		
	}		
	/**
	 * Closes the statement before the connection; either may be null. Close errors are logged, not
	 * thrown.
	 */
	protected void finalStatement(Statement statement, Connection connection) {
		try {
			if (statement != null) statement.close();
			if (connection != null) {
				connection.close();
			}
		}catch (Exception ex) {
			mLogger.log(Level.SEVERE, "Exception has been caught when close SQL connections in HPPDataObject finalStatement() " + ex.getLocalizedMessage(), ex);
		}		
	}

	/**
	 * Builds a context from the patientcontext rows for the patient, facility and optional
	 * encounter, using the caller's connection without closing it. Each row creates a new context,
	 * so when several rows match, the last one is returned and a warning is logged. Returns null
	 * when nothing matches or the connection is null.
	 */
	protected synchronized PatientContextI getPatientContextData(Connection conn, String pid, String eid, String fid) {
		PatientContext pc =null;
		Statement statement = null;
		if (conn != null) {
			try {
				mLogger.log(Level.FINE, "HPPDataObject getPatientContextData begin method");
				statement = conn.createStatement();
				StringBuffer sbf = new StringBuffer();

				sbf.append("select * from ").append(tableSuffix).append("patientcontext where patientID = '");
				sbf.append(encode(pid));
				if (eid != null && !eid.trim().equals("")) {
					sbf.append("' and encounterID = '");
					sbf.append(encode(eid));
				}
				sbf.append("' and facility = '");
				sbf.append(encode(fid));
				sbf.append("'");
				mLogger.log(Level.FINE, "SQL String to get patientcontext is "+ sbf.toString());
				ResultSet rs = null;
				rs = statement.executeQuery(sbf.toString()); 
				
				// Turning autocommit on commits any open transaction on the caller's connection,
				// and the connection stays in autocommit mode afterwards.
				if (! conn.getAutoCommit()) conn.setAutoCommit(true);
				int num = 0;
				while (rs.next()) {
					String an = decode(rs.getString("accountNumber"));
					String mpi = decode(rs.getString("mpi"));
					String mrn = decode(rs.getString("mrn"));
					String suffix = decode(rs.getString("suffix"));
					String lname = decode(rs.getString("last_name"));
					String fname = decode(rs.getString("first_name"));
					String mname = decode(rs.getString("middle_name"));
					String classname = null;
					// Looked up once per instance. findColumn returns "" rather than null when the
					// column is absent, so the lookup is not repeated, and only "YES" enables
					// reading classname.
					if (class_name_column_found == null) {
						class_name_column_found = findColumn(new StringBuffer().append(tableSuffix).append("patientcontext").toString(), "classname");
					}
					if (class_name_column_found != null && class_name_column_found.equals("YES")) {
						classname = decode(rs.getString("classname"));
					}	
					// A stored class name is instantiated by reflection unless it contains the
					// LocalContextDataValueCollection text; otherwise a plain PatientContext is
					// built.
					if (classname != null && classname.indexOf("LocalContextDataValueCollection") < 0) {
						// The platform gives getConstructors() results in no set order, so the
						// first public constructor must accept a single String. The new object
						// must also be a PatientContext, or the cast throws and the method returns
						// whatever pc held before.
						Constructor[] constructors = Class.forName(classname).getConstructors();
						if (constructors != null) {
							String[] par = new String[1]; par[0] = suffix;
							pc = (PatientContext)constructors[0].newInstance(par);						
						}	
					}else {
						pc  = new PatientContext(suffix);
					}
					pc.setFacility(fid);
					pc.setAccountNumber(an);
					pc.setMPI(mpi);
					pc.setMRN(mrn);
					pc.setPatientId(pid);
					pc.setName(fname, mname, lname);
					// The encounter ID is stored as an item whose key is a fixed prefix followed
					// by the row's suffix.
					if (eid != null) {
						pc.setItem(new StringBuffer().append("patient.id.[mckhboc.com]internalaccountnumber.").append(suffix).toString(), eid);
					}
					num++;				
				}
				if (num > 1) {
					mLogger.log(Level.WARNING, "There are multiple patients with same patientID = "+pid+" and encounterdID = " + eid+" and facility = " + fid);
				}
				mLogger.log(Level.FINE, "HPPDataObject getPatientContextData end method");
				rs.close();
			}catch (Exception ex) {
				mLogger.log(Level.SEVERE, "Exception has been caught in HPPDataObject getPatientContextData() " + ex.getLocalizedMessage(), ex);
			}finally {
				// Only the statement is closed, because the connection belongs to the caller.
				finalStatement(statement, null);
			}
		}
		return pc;
	}
	/**
	 * Inserts one patientcontext row unless a row with the same patient, facility, suffix and,
	 * when given, encounter already exists. A null pci only logs a warning.
	 */
	protected synchronized void savePatientContextData(PatientContextI pci, String fname, String lname, String mname, String eid) {
		PreparedStatement preparedStatement = null;
		Connection connection = null;
		if (pci != null) {
			try {
				connection = getDataSource().getConnection();
	
				StringBuffer bf = new StringBuffer();
				bf.append("select * from ").append(tableSuffix).append("patientcontext where patientID='");
				bf.append(encode(pci.getPatientId()));
				if (eid != null && !eid.trim().equals("")) {
					bf.append("' and encounterID='");
					bf.append(encode(eid));					
				}
				bf.append("' and facility='");			
				bf.append(encode(pci.getFacility()));
				bf.append("' and suffix = '");
				bf.append(encode(pci.getSuffix()));
				bf.append("'");
				preparedStatement = connection.prepareStatement(bf.toString());
				ResultSet rs = preparedStatement.executeQuery();
				// Returning here still runs the finally block, so the statement and connection are
				// closed.
				if (rs.next()) {
					mLogger.log(Level.WARNING, "There is already a patientcontext record existing in database");
					return;
				}else {
					preparedStatement.close();
					bf.delete(0,bf.length());
					// Values are placed by position, so this order must match the table's column
					// order: facility, patientID, encounterID, account number, MPI, MRN, first,
					// last and middle name, suffix, class name.
					bf.append("insert into ").append(tableSuffix).append("patientcontext values(?,?,?,?,?,?,?,?,?,?,?)");
					preparedStatement = connection.prepareStatement(bf.toString());
					
					String facility = pci.getFacility();					
					preparedStatement.setString(1, encode(facility));
					preparedStatement.setString(2, encode(pci.getPatientId()));
					preparedStatement.setString(3, encode(eid));
					// pci must also implement ContextDataI; otherwise the cast fails, the error is
					// logged and nothing is inserted.
					ContextDataI cd = (ContextDataI)pci;
					// The account number and MRN come from context items whose keys end with the
					// facility value.
					preparedStatement.setString(4, encode(cd.getItemValue("patient.id.[mckhboc.com]accountnumber." + facility)));
					preparedStatement.setString(5, encode(pci.getMPI()));
					preparedStatement.setString(6, encode(cd.getItemValue("patient.id.mrn." + facility)));
					preparedStatement.setString(7, encode(fname));
					preparedStatement.setString(8, encode(lname));
					preparedStatement.setString(9, encode(mname));
					preparedStatement.setString(10, encode(pci.getSuffix()));
					// The runtime class name is stored so that getPatientContextData can rebuild
					// the same subclass.
					preparedStatement.setString(11, encode(pci.getClass().getName()));
					
					preparedStatement.execute();
				}	
				rs.close();
			} catch (Exception ex) {
				mLogger.log(Level.SEVERE, "Exception has been caught in HPPDataObject savePatientContextData() " + ex.getLocalizedMessage(), ex);
			}finally {
				finalStatement(preparedStatement, connection);
			}
		}else {
			mLogger.log(Level.WARNING, "PatientContext data is null for patient: " + lname + ", " + fname);
		}
	}	
	/**
	 * Reads a serialized context from column 13 of the caller's current row. Driver names
	 * containing "oracle" or "Oracle" take the BLOB path, and the TDS driver name takes the
	 * binary-stream path. Any other driver, an empty value or a read error gives null.
	 */
	protected synchronized PatientContextI getPatientContextFromTable(java.sql.ResultSet resultSet) {
		PatientContextI contextData = null;
		try {
			if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1) {
				InputStream istream = null;
				BLOB blob = (BLOB)resultSet.getBlob(13);
				// The whole blob is read into memory. Its length is cast to int, and getBytes
				// counts positions from 1.
				if (blob != null && blob.length() > 0) {
					istream = new BufferedInputStream(new ByteArrayInputStream(blob.getBytes(1, (int)blob.length())));
					ObjectInputStream oistream = new ObjectInputStream(istream);
					Object obj = oistream.readObject();
					// Here an object that is not a PatientContextI gives null. On the other path
					// the cast throws and the error is logged.
					if (obj instanceof PatientContextI) contextData = (PatientContextI)obj;
				}
			}
			if (dbDriver.indexOf("com.inet.tds.TdsDriver") > -1) {
				java.io.InputStream istream = resultSet.getBinaryStream(13);
				if (istream != null) {
					ObjectInputStream oistream = new ObjectInputStream(istream);
					if (oistream != null) {
						contextData = (PatientContextI)oistream.readObject();
					}
				}
			}
		}catch (Exception ex) {
			mLogger.log(Level.SEVERE, "Exception has been caught in HPPDataObject getPatientContextFromTable() " + ex.getLocalizedMessage(), ex);
		}
		return contextData;
	}
	
	
	/**
	 * Returns "YES" when the table in the chosen schema has the column, compared
	 * case-insensitively, and "" otherwise or on SQLException. Names are uppercased for the
	 * metadata query, so the stored identifiers must be uppercase for a match. Non-SQL exceptions,
	 * such as a null connection, are not caught here.
	 */
	private  String findColumn(String tableName, String columnName) {
		Connection conn = null;
		boolean found = false;
		String columnFound = "";
		try {
			conn = getConnection();
			DatabaseMetaData metaData = conn.getMetaData();
			String column = "";
			
			String schema = "portal_install";
			// Drivers whose name contains "oracle" in any case search the portal_install schema;
			// all others search dbo.
			if (dbDriver.toLowerCase().indexOf("oracle") < 0) {
				schema = "dbo";
			}
			//search the table's metadata for the requested column
			ResultSet rs = metaData.getColumns(null, schema.toUpperCase(), tableName.toUpperCase(), null);
			// Both the found flag and the break end the scan at the first match.
			while (rs.next() && !found) {
				column = rs.getString("COLUMN_NAME");
				if (column != null) {
					if (column.equalsIgnoreCase(columnName)) {
						found = true;
						columnFound = "YES";
						break;
					}
				}
			}
			rs.close();
		} catch (SQLException ex){
			mLogger.log(Level.SEVERE, "SQLException has been caught in HPPDataObject findColumn() method: "+ex.getLocalizedMessage(), ex);
		} finally {
			finalStatement(null, conn);
		}
		return columnFound;
	}
	
	
	/**
	 * Maps each user_name in the pool database to "Last, First" plus " Middle" when a middle name
	 * is present, e.g. "Lee, Ann M" or "Lee, Ann". One unique_id value is excluded. A Hashtable
	 * keeps no order, so the ORDER BY is lost. A null user_name makes put throw, which ends the
	 * loop and returns the users read so far.
	 */
	public static Hashtable getAllUsers() {
		Connection conn = getEPSConnection();
		Statement statement =null;
		Hashtable ht = new Hashtable();
		if (conn != null) {
			try {
				statement = conn.createStatement();
				ResultSet rs = statement.executeQuery("select user_name, first_name, middle_name, last_name from Users where unique_id <> 'epi:user.guest' order by last_name");
				while (rs.next()) {
					String user = rs.getString("user_name");
					String fname = rs.getString("first_name");
					String mname = rs.getString("middle_name");
					String name = new StringBuffer().append(rs.getString("last_name")).append(", ").append(fname).toString();
					if (mname != null && !mname.trim().equals("")) {
						name = new StringBuffer().append(name).append(" ").append(mname).toString();						
					}
					ht.put(user, name);					
				}
				rs.close();
			}catch (Exception ex) {
				mLogger.log(Level.SEVERE, "Exceptions have been caught in HPPDataObject getAllUsers() " + ex.getLocalizedMessage(), ex);
			}
			finally {
				try{
					if (statement != null)   statement.close();
					if (conn != null)	conn.close();	
				}catch (Exception ex) {}
			}
		}else {
			mLogger.log(Level.WARNING,"JDBC Connection for eps database is null!!");
		}
		return ht;
	}
	/**
	 * Draws from the default pool of ConnectionPoolManager rather than from the JNDI data source,
	 * and returns null on failure after logging it.
	 */
	protected static Connection getEPSConnection() {
		Connection conn = null;
		try {
			conn = ConnectionPoolManager.getDefaultPool().getConnection();
		}catch (Exception ex) {
			mLogger.log(Level.SEVERE, "Exception has been caught in PageUtils getConnection() method: "+ ex.getLocalizedMessage(), ex);
		}
		return conn;
	}	
}

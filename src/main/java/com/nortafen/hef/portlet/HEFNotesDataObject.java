/*
 * Reads, copies and rewrites patient-context records in tables whose names are built from the
 * shared static tableSuffix plus fixed endings such as "patient", "patientcontext", "group",
 * "code", "doctor" and "default". The no-argument migratePatientContextData walks every row of the
 * patient table. It deserializes each stored context with getPatientContextFromTable and inserts
 * it, with the row's names and encounter ID, into the patientcontext table through
 * savePatientContextData. Other entry points rename a module ID across related tables, or list a
 * module's owners while reassigning rows from a display name to a user name through updateOwners.
 * Every instance method is synchronized, and the num_patient counter and the cached
 * classname-column flag live on across calls.
 */
package com.nortafen.hef.portlet;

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
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.sql.BLOB;

/**
 * This class gets/adds/updates patient data in the hef database
 */
public class HEFNotesDataObject extends HEFDataObject {

    /**
     * Filled in by the logger initializer below. Because this field is declared first, it is still
     * null when that initializer runs, so the ternary calls classForName and stores the result
     * here.
     */
    static Class notesDataObjectClass;

    /**
     * The logger is named after this class's fully qualified name. A missing class would surface
     * as a NoClassDefFoundError while the class is being initialized.
     */
    static final private Logger mLogger = Logger.getLogger((notesDataObjectClass == null ? (notesDataObjectClass = classForName("com.nortafen.hef.portlet.HEFNotesDataObject")) : notesDataObjectClass).getName());

    /**
     * Cached result of findColumn for the classname column: null means not checked yet, and
     * getPatientContextData reads the classname column only when this holds "YES".
     */
    private String class_name_column_found = null;
    /**
     * Running count of BLOB rows written by the Oracle update on this instance. No method here
     * resets it, so numbering continues from one call to the next.
     */
    private int num_patient = 0;
    /**
     * Static, so one value is shared by every instance. It prefixes every table name, e.g.
     * "billing" gives billingpatient, and decides which column holds the owner.
     */
    protected static String tableSuffix;
    protected static final String PWL_TABLE_SUFFIX = "personalworklist";
    protected static final String BLN_TABLE_SUFFIX = "billing";

    /**
     * Copies each patient row's serialized context into the patientcontext table, one row at a
     * time. Any exception ends the loop at that row and is logged, and the finally block closes
     * whatever was opened. Each savePatientContextData call opens its own connection, so two
     * connections are held while the cursor is open.
     */
    public synchronized void migratePatientContextData(){
        StringBuffer sqlStr = new StringBuffer();
        mLogger.log(Level.FINE, "HEFNotesDataObject migratePatientContextData Begin");
        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;
        try{
            // Selecting every column matters: the Oracle branch of getPatientContextFromTable
            // reads the context by column name, while the TDS branch reads it by position 13.
            sqlStr.append ("select * from " + tableSuffix + "patient");
            connection = getDataSource().getConnection();
            statement = connection.createStatement();
            rs = statement.executeQuery(sqlStr.toString());
            String fname = "";
            String lname = "";
            String mname = "";
            String eid = "";

            PatientContextI pci;

            while(rs.next())
            {
                // pci comes back null when the driver string matches neither branch, when the BLOB
                // is empty, or when reading fails. savePatientContextData then only logs a warning
                // naming the patient.
                pci = this.getPatientContextFromTable(rs);

                fname = rs.getString("firstname");
                lname = rs.getString("lastname");
                mname = rs.getString("middlename");
                eid = rs.getString("encounterID");

                // savePatientContextData skips rows that already exist for the same patient,
                // encounter, facility and suffix, so running the migration again does not insert
                // duplicates.
                savePatientContextData(pci, fname, lname, mname, eid);
            }
            rs.close();
            statement.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            mLogger.log(Level.SEVERE, "HEFNotesDataObject migratePatientContextData() has exception Thrown " + e.getLocalizedMessage(), e);
        }
        finally {
            try {
                if(rs != null)
                   rs.close();
                if(statement != null)
                    statement.close();
                if(connection != null )
                    connection.close();
            }catch(Exception e){
                mLogger.log(Level.SEVERE, "HEFNotesDataObject migratePatientContextData() has exception Thrown " + e.getLocalizedMessage(), e);
            }
        }
        mLogger.log(Level.FINE, "HEFNotesDataObject migratePatientContextData() End");
    }

    /**
     * Opens a connection from the data source and passes it to the three-argument
     * updateModuleInfo, returning its HTML summary. If getting the connection fails, the exception
     * is logged and an empty string is returned.
     */
    public synchronized String migratePatientContextData(String omID, String nmID){
    	StringBuffer comment = new StringBuffer();
        mLogger.log(Level.FINE, "HEFNotesDataObject migratePatientContextData Begin");
        Connection connection = null;
        Statement statement = null;
        try{
        	connection = getDataSource().getConnection();
            comment.append(this.updateModuleInfo(omID, nmID, connection));
        }
        catch (Exception e) {
            e.printStackTrace();
            mLogger.log(Level.SEVERE, "HEFNotesDataObject migratePatientContextData() has exception Thrown " + e.getLocalizedMessage(), e);
        }
        finally {
            try {
                if(statement != null)
                    statement.close();
                if(connection != null )
                    connection.close();
            }catch(Exception e){
                mLogger.log(Level.SEVERE, "HEFNotesDataObject migratePatientContextData() has exception Thrown " + e.getLocalizedMessage(), e);
            }
        }
        mLogger.log(Level.FINE, "HEFNotesDataObject migratePatientContextData() End");
        return comment.toString();
    }

    /**
     * Finds every distinct owner of the patient's rows for this module, adding the encounter
     * condition only when one is given. For each owner it serializes pci and writes the bytes into
     * the locked ContextCollection BLOB, then commits. Each written row adds a numbered HTML line
     * to the result. On an exception the returned text holds only the lines gathered up to the
     * last commit.
     */
    private synchronized String updatePatientContextDataforOracle (PatientContextI pci, String encounterId, String moduleID) {
        String tmp = "";
        OutputStream os = null;
        Connection connection = null;
        PreparedStatement preparedStatement = null;

        Statement statement = null;
        connection = this.getConnection();
        StringBuffer bf = new StringBuffer();
		try{
	        // Autocommit is turned off so the row locks taken by the FOR UPDATE query stay held
	        // while the BLOB stream is written, until the commit inside the loop.
	        connection.setAutoCommit(false);

			String user = null;
	        // The owner column is "owner" for personalworklist and for any unrecognized suffix,
	        // and "username" for billing.
	        String owner = "owner";
	        if(tableSuffix.equals(PWL_TABLE_SUFFIX)){
	        	owner = "owner";
	        }else if(tableSuffix.equals(BLN_TABLE_SUFFIX)){
	        	owner = "username";
	        }
            String eid_string = "";
            // A blank or whitespace-only encounter ID drops the encounterID condition. The same
            // flag decides whether that parameter is bound, which keeps placeholders and indexes
            // aligned. With an encounter ID the binds are module, patient, encounter and facility
            // at 1 to 4; without one, facility moves to 3.
            boolean hasEncounterId = encounterId != null && !encounterId.trim().equals("");
            if(hasEncounterId)
                eid_string = "encounterID = ? AND ";
			String sqlstr = "SELECT DISTINCT " + owner + " from " + tableSuffix + "patient " +
								"where moduleID = ? AND " +
								"patientID = ? AND " +
								eid_string +
								"facility = ?";

			PreparedStatement ownerStatement = connection.prepareStatement(sqlstr);
			statement = ownerStatement;
			int ownerIdx = 1;
			ownerStatement.setString(ownerIdx++, encode(moduleID));
			ownerStatement.setString(ownerIdx++, encode(pci.getPatientId()));
			if(hasEncounterId)
				ownerStatement.setString(ownerIdx++, encode(encounterId));
			ownerStatement.setString(ownerIdx++, encode(pci.getFacility()));
			ResultSet ownerRs = ownerStatement.executeQuery();
            while(ownerRs.next())
            {
			    user = ownerRs.getString(1);

                // pci is serialized again on each owner iteration, giving the bytes written to
                // every matching row of that owner.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream ostream = new ObjectOutputStream(bos);
                ostream.writeObject(pci);
                ostream.flush();
                ostream.close();
                byte[] buffer = bos.toByteArray();

				// Unlike the owner query, this locking query always filters on encounterID, even
				// when the value is blank. FOR UPDATE locks the rows so the returned BLOB locator
				// can be written within this transaction.
				preparedStatement = connection.prepareStatement("select ContextCollection from " + tableSuffix + "patient " +
									"WHERE patientID =? AND encounterID =? AND facility =? AND " + owner + " =? AND moduleID =? FOR UPDATE");

				preparedStatement.setString(1, encode(pci.getPatientId()));
				preparedStatement.setString(2, encode(encounterId));
				preparedStatement.setString(3, encode(pci.getFacility()));
				preparedStatement.setString(4, encode(user));
				preparedStatement.setString(5, encode(moduleID));
				ResultSet rs = preparedStatement.executeQuery();

				while(rs.next()){
					BLOB blob = (BLOB) rs.getBlob("ContextCollection");
					os = blob.getBinaryOutputStream();
					os.write(buffer);
					// Because the counter is an instance field, numbering continues across calls.
					// For example, two rows updated in a first call give "No. 1" and "No. 2", and
					// the next call starts at "No. 3".
					num_patient ++;
					bf.append("<br>No. " + num_patient + " ******** PatientContext data has been updated for patient " +
																			pci.getName() + " in Oracle.");

				}
				rs.close();
				os.close();
				connection.commit();
                tmp = bf.toString();
            }
            ownerRs.close();
			statement.close();
		}
		catch (Exception ex) {
            ex.printStackTrace();
			System.out.println("exception of updating patient context data... " + ex.getLocalizedMessage());
		}
		finally{
			// Gets the last locking statement and the connection. The owner statement is closed on
			// the normal path just above.
			finalStatement(preparedStatement, connection);
		}
        return tmp;
	}

    /**
     * Serializes pci and stores it as the ContextCollection of rows matching the patient ID, with
     * the account number used as the encounterID value. It commits once. Exceptions are logged,
     * and cleanup goes through finalStatement.
     */
    private synchronized void updatePatientContextDataforSQLServer (PatientContextI pci) {
        PreparedStatement preparedStatement = null;
        Connection conn = null;
		try{
            conn = this.getConnection();
			conn.setAutoCommit(false);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream ostream = new ObjectOutputStream(bos);
            ostream.writeObject(pci);
            ostream.flush();
            ostream.close();

            // The serialized bytes are re-read as a stream, and their exact length, bos.size(), is
            // passed to setBinaryStream.
            ByteArrayInputStream istream = new ByteArrayInputStream(bos.toByteArray());
			preparedStatement = conn.prepareStatement("update " + tableSuffix + "patient set " +
					"ContextCollection =? WHERE patientID =? AND encounterID =?");

            preparedStatement.setBinaryStream(1, istream, bos.size());
			preparedStatement.setString(2, encode(pci.getPatientId()));
			preparedStatement.setString(3, encode(pci.getAccountNumber()));
			preparedStatement.execute();
			conn.commit();
        }
		catch (Exception ex) {
			mLogger.log(Level.SEVERE, "Exception has been caught in HEFNotesDataObject updatePatientContextDataforSQLServer() " + ex.getLocalizedMessage(), ex );
		}
		finally{
			finalStatement(preparedStatement, conn);
		}
    }


	/**
	 * Public form: takes a connection from getConnection, delegates, and always hands the
	 * connection to finalStatement afterwards, whether the call returns or throws.
	 */
	synchronized public String updateModuleInfo(String omID, String nmID){
        Connection conn = this.getConnection();
        try {
            return updateModuleInfo(omID, nmID, conn);
        } finally {
            finalStatement(null, conn);
        }
	}

	/**
	 * Renames moduleID from omID to nmID, always in the patient table. For personalworklist it
	 * also renames in the group table and personalworklistdefaultdata; for billing, in the code
	 * and doctor tables; other suffixes touch only patient. Each statement is committed on its own
	 * when autocommit is off, so a failure partway leaves the earlier updates in place.
	 */
	private synchronized String updateModuleInfo(String omID, String nmID, Connection conn){
    	// collects an HTML summary of the executed updates
    	StringBuffer tmp = new StringBuffer();
        PreparedStatement preparedStatement = null;
    	if(conn == null)
    		conn = this.getConnection();

    	// The whole try statement is the body of this if. With no connection or a null ID nothing
    	// runs, not even the finally block, and an empty string is returned.
    	if(conn != null && omID != null && nmID != null)
	        try {
	            StringBuffer bf = new StringBuffer();
	        	bf.append("update " + tableSuffix + "patient set moduleID = ? where moduleID = ?");
	        	preparedStatement = conn.prepareStatement(bf.toString());
	        	preparedStatement.setString(1, nmID);
	        	preparedStatement.setString(2, omID);
			    preparedStatement.execute();
                // The summary quotes the values literally, while the executed statement binds them
                // as parameters. With omID "A", nmID "B" and suffix billing, it appends "
                // <br>update billingpatient set moduleID = 'B' where moduleID = 'A'".
                tmp.append(" <br>" + "update " + tableSuffix + "patient set moduleID = '" + nmID +
                            "' where moduleID = '" + omID + "'");
			    // An explicit commit is needed only when autocommit is off; with autocommit on,
			    // each execute is already final.
			    if(!conn.getAutoCommit())
			    	conn.commit();
			    preparedStatement.close();

			    if(tableSuffix.equals("personalworklist")){
			    	bf.setLength(0);
	            	bf.append("update " + tableSuffix + "group set moduleID = ? where moduleID = ?");
	            	preparedStatement = conn.prepareStatement(bf.toString());
	            	preparedStatement.setString(1, nmID);
	            	preparedStatement.setString(2, omID);
				    preparedStatement.execute();
                    tmp.append(" <br>" + "update " + tableSuffix + "group set moduleID = '" + nmID +
                                "' where moduleID = '" + omID + "'");
				    if(!conn.getAutoCommit())
				    	conn.commit();
				    preparedStatement.close();
			    }else if(tableSuffix.equals("billing")){
			    	bf.setLength(0);
	            	bf.append("update " + tableSuffix + "code set moduleID = ? where moduleID = ?");
	            	preparedStatement = conn.prepareStatement(bf.toString());
	            	preparedStatement.setString(1, nmID);
	            	preparedStatement.setString(2, omID);
				    preparedStatement.execute();
                    tmp.append(" <br>" + "update " + tableSuffix + "code set moduleID = '" + nmID +
                                "' where moduleID = '" + omID + "'");
	            	if(!conn.getAutoCommit())
				    	conn.commit();
				    preparedStatement.close();

				    bf.setLength(0);
	        		bf.append("update " + tableSuffix + "doctor set moduleID = ? where moduleID = ?");
	            	preparedStatement = conn.prepareStatement(bf.toString());
	            	preparedStatement.setString(1, nmID);
	            	preparedStatement.setString(2, omID);
				    preparedStatement.execute();
	            	tmp.append(" <br>" + "update " + tableSuffix + "doctor set moduleID = '" + nmID +
                                "' where moduleID = '" + omID + "'");
	            	if(!conn.getAutoCommit())
				    	conn.commit();
				    preparedStatement.close();
			    }

	        	// This is a separate check because the default-data table name is fixed rather
	        	// than built from the suffix; it runs after the group-table update.
	        	if(tableSuffix.equals("personalworklist")){
	        		bf.setLength(0);
		        	bf.append("update personalworklistdefaultdata set moduleID = ? where moduleID = ?");
		        	preparedStatement = conn.prepareStatement(bf.toString());
		        	preparedStatement.setString(1, nmID);
		        	preparedStatement.setString(2, omID);
				    preparedStatement.execute();
                    tmp.append(" <br>" + "update personalworklistdefaultdata set moduleID = '" + nmID +
                            "' where moduleID = '" + omID + "'");
				    if(!conn.getAutoCommit())
				    	conn.commit();
				    preparedStatement.close();
	        	}
	        }

	        catch (Exception ex) {
	            mLogger.log(Level.SEVERE, "Exception has been caught in HEFNotesDataObject updatePersonalWorklistModuleInfo() " + ex.getLocalizedMessage(), ex);
	        }
	        finally{
				try{
					preparedStatement.close();
				}catch(Exception ex){
					mLogger.log(Level.SEVERE, ex.getLocalizedMessage());
				}
	        }
        return tmp.toString();
	}

    /**
     * Returns the decoded distinct owners of a module's patient rows. When an owner equals
     * displayName, that owner's rows are reassigned to username on the same connection, while the
     * cursor is still open. The returned list still contains the old display-name value. Errors
     * are logged, and whatever was collected so far is returned.
     */
    public synchronized ArrayList getOwnerList(String username, String displayName, String moduleid) {
        ArrayList ownerList = new ArrayList();
		String creator = "";
        if(tableSuffix.equals("personalworklist")){
        	creator = "owner";
        }else if(tableSuffix.equals("billing")){
        	creator = "username";
        }
		String sql = "select distinct " + creator + " from " + tableSuffix + "patient" +
				" where moduleID = ?";

		PreparedStatement preparedStatement = null;
        Connection connection = null;
		try {
    		connection = getDataSource().getConnection();
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.setString(1, moduleid);
			ResultSet rs = preparedStatement.executeQuery();
        	while (rs.next()) {
    			// Rows whose decoded owner is null are left out of the list and never trigger a
    			// reassignment.
    			String owner = decode(rs.getString(creator));
                if(owner != null){
                    ownerList.add(owner);
                    //update owner if there is a user name same as owner
                    if (displayName != null && displayName.equals(owner))
                    {
                        // updateOwners catches and logs its own exceptions, so a failed
                        // reassignment does not stop the listing.
                        updateOwners(username, owner, moduleid, connection);
                    }
                }
        	}
        	rs.close();
		}
		catch (Exception e) {
	        mLogger.log(Level.SEVERE, "HEFNotesDataObject getOwnerList() has exception " + e.getLocalizedMessage(), e);
		}
        finally{
			try{
		        if(preparedStatement != null)
		        	preparedStatement.close();
		        if (connection != null)
		            connection.close();
			}catch(Exception ex){}
        }
		return ownerList;
    }

    /**
     * Replaces owner with uname across the module's rows, in order: for billing the code table
     * first, then the patient and default tables, then each doctor row. Names are encoded, while
     * the module ID is bound unencoded. There is no explicit commit, so durability follows the
     * connection's autocommit setting. Exceptions are logged, not thrown.
     */
    private synchronized void updateOwners(String uname, String owner, String mid, Connection conn){
        try{
    		String creator = "";
            String sql = "";
            PreparedStatement preparedStatement = null;
            if(tableSuffix.equals("personalworklist")){
            	creator = "owner";
            }else if(tableSuffix.equals("billing")){
            	creator = "username";
				sql = "Update " + tableSuffix + "code set " + creator + " = ?" +
						" where moduleID = ? and " +
						creator + " = ?";
            	preparedStatement = conn.prepareStatement(sql);
            	preparedStatement.setString(1, encode(uname));
            	preparedStatement.setString(2, mid);
            	preparedStatement.setString(3, encode(owner));
            	preparedStatement.execute();
            	preparedStatement.close();
            }
			// For personalworklist this is the first statement prepared, because the code-table
			// update above runs only for billing.
			sql = "Update " + tableSuffix + "patient set " + creator + " = ?" +
					" where moduleID = ? and " +
                    creator + " = ?";
        	preparedStatement = conn.prepareStatement(sql);
        	preparedStatement.setString(1, encode(uname));
        	preparedStatement.setString(2, mid);
        	preparedStatement.setString(3, encode(owner));
            preparedStatement.execute();
            preparedStatement.close();

			sql = "Update " + tableSuffix + "default set " + creator + " = ?" +
					" where moduleID = ? and " +
                    creator + " = ?";
        	preparedStatement = conn.prepareStatement(sql);
        	preparedStatement.setString(1, encode(uname));
        	preparedStatement.setString(2, mid);
        	preparedStatement.setString(3, encode(owner));
            preparedStatement.execute();
            preparedStatement.close();

            //update alloweduser in Doctor table
            ArrayList uList = new ArrayList();
            sql = "select distinct alloweduser from " + tableSuffix + "doctor where moduleID = ? and " +
                        creator + " = ?";
            preparedStatement = conn.prepareStatement(sql);
            preparedStatement.setString(1, mid);
            preparedStatement.setString(2, encode(owner));
            ResultSet rs = preparedStatement.executeQuery();
            String dname = "";
            while (rs.next()) {
                dname = decode(rs.getString("alloweduser"));
                if(dname != null && !dname.trim().equals(""))
                    uList.add(dname);
            }
            preparedStatement.close();

			if(uList != null && uList.size() > 0)
			{
				for (int i = 0; i < uList.size(); ++i)
				{
					dname = (String) uList.get(i);
					String new_user = encode(dname);
					// Each doctor row is matched on module, old owner and alloweduser. alloweduser
					// is set to the encoded form of the value it was matched by, so only the owner
					// column changes. Rows with a blank alloweduser are not touched by this loop.
					sql = "update " + tableSuffix + "doctor set alloweduser = ?, " +
						creator + " = ?" +
						" where moduleID = ?" + " and " + creator + " = ? and " +
						"alloweduser = ?";

                    preparedStatement = conn.prepareStatement(sql);
                    preparedStatement.setString(1, new_user);
                    preparedStatement.setString(2, encode(uname));
                    preparedStatement.setString(3, mid);
                    preparedStatement.setString(4, encode(owner));
                    preparedStatement.setString(5, encode(dname));
                    preparedStatement.execute();
                    preparedStatement.close();
					mLogger.log(Level.INFO, "SQL String to update alloweduser in table " + tableSuffix + "Doctor is " + sql);
				}
			}
            rs.close();

        }
		catch (Exception ex) {
        	mLogger.log(Level.SEVERE, "Exception has been caught in HEFNotesDataObject updateOwners() " + ex.getLocalizedMessage(), ex );
		}

    }

    /**
     * Builds a patientcontext query where a null patientId or facility becomes IS NULL and a blank
     * encounterId drops that condition. Parameters are kept in the same order as the placeholders.
     * A context is built from each row, and when several rows match, the last one wins and a
     * warning is logged. Returns null when the connection is null, no row matches, or an exception
     * happens before the first row.
     */
    protected synchronized PatientContextI getPatientContextData(Connection conn, String patientId, String encounterId, String facility) {
        PatientContext pc = null;
        Statement statement = null;
        if (conn != null) {
            try {
                mLogger.log(Level.FINE, "HEFNotesDataObject getPatientContextData begin method");
                StringBuffer sbf = new StringBuffer();
                ArrayList params = new ArrayList();
                sbf.append("select * from " + tableSuffix + "patientcontext where ");
                if (patientId != null) {
                    sbf.append("patientID = ?");
                    params.add(encode(patientId));
                }
                else sbf.append("patientID is null");
                if (encounterId != null && !encounterId.trim().equals("")){
                    sbf.append(" and encounterID = ?");
                    params.add(encode(encounterId));
                }

                if (facility != null)
                {
                    sbf.append(" and facility = ?");
                    params.add(encode(facility));
                }
                else sbf.append(" and facility is null");

                mLogger.log(Level.FINE, "SQL String to get patientcontext is " + sbf.toString());

                PreparedStatement preparedStatement = conn.prepareStatement(sbf.toString());
                statement = preparedStatement;
                for (int i = 0; i < params.size(); i++)
                    preparedStatement.setString(i + 1, (String) params.get(i));
                ResultSet rs = preparedStatement.executeQuery();
                // This changes the caller's connection, which is still in autocommit mode after
                // this method returns.
                if (!conn.getAutoCommit())
                    conn.setAutoCommit(true);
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
                    // findColumn runs when a row is first read and its result is cached on the
                    // instance. A null result leaves the cache empty, so the lookup is tried again
                    // later.
                    if (class_name_column_found == null)
                        class_name_column_found = this.findColumn(tableSuffix + "patientcontext", "classname");

                    if (class_name_column_found != null && class_name_column_found.equals("YES")) {
                        classname = decode(rs.getString("classname"));
                    }
                    // An absent classname, or one containing the marked collection name, falls
                    // back to a plain PatientContext. Otherwise the String array serves as the
                    // argument list, so the first public constructor receives suffix as its only
                    // argument. Since getConstructors has no defined order, the named class needs
                    // that single-String constructor, and it must extend PatientContext for the
                    // cast.
                    if (classname != null && classname.indexOf("LocalContextDataValueCollection") < 0) {
                        Constructor[] constructors = Class.forName(classname).getConstructors();
                        if (constructors != null) {
                            String[] par = new String[1];
                            par[0] = suffix;
                            pc = (PatientContext) constructors[0].newInstance(par);
                        }
                    }
                    else pc = new PatientContext(suffix);
                    // Facility and patient ID come from the arguments, not the row, so null
                    // arguments stay null on the result.
                    pc.setFacility(facility);
                    pc.setAccountNumber(an);
                    pc.setMPI(mpi);
                    pc.setMRN(mrn);
                    pc.setPatientId(patientId);
                    pc.setName(fname, mname, lname);
                    if (encounterId != null)
                    {
                        // The encounter ID is stored as an item whose key ends with the row's
                        // suffix, so contexts with different suffixes keep separate entries.
                        pc.setItem("patient.id.[mckhboc.com]internalaccountnumber." + suffix, encounterId);
                    }
                    num++;
                }
                if (num > 1)
                    mLogger.log(Level.WARNING, "There are multiple patients with same patientID = " + patientId + " and encounterdID = " + encounterId + " and facility = " + facility);
                mLogger.log(Level.FINE, "HEFNotesDataObject getPatientContextData end method");
                rs.close();
            }
            catch (Exception ex) {
                mLogger.log(Level.SEVERE, "Exception has been caught in HEFNotesDataObject getPatientContextData() " + ex.getLocalizedMessage(), ex);
            }
            finally {
                finalStatement(statement, null);
            }
        }
        return pc;
    }

    /**
     * Inserts one patientcontext row unless a row already matches patient, encounter (when
     * non-blank), facility and suffix. The insert binds by position, so the table's column order
     * must match the eleven values below. A null pci only logs a warning.
     */
    protected synchronized void savePatientContextData(PatientContextI pci, String fname, String lname, String mname, String eid) {
    	PreparedStatement preparedStatement = null;
    	Connection connection = null;
    	ResultSet rs = null;
        if (pci != null) {
            try{
            	connection = getDataSource().getConnection();
            	StringBuffer bf = new StringBuffer();
        		bf.append("select * from " + tableSuffix + "patientcontext where patientID=?");
        		// With a blank eid the existence check ignores encounter, so any row for that
        		// patient, facility and suffix blocks the insert. The insert itself still stores
        		// eid as given.
        		boolean hasEid = eid != null && !eid.trim().equals("");
        		if(hasEid){
        			bf.append(" and encounterID=?");
        		}
        		bf.append(" and facility=?");
                bf.append(" and suffix = ?");

        		preparedStatement = connection.prepareStatement(bf.toString());
        		int idx = 1;
        		preparedStatement.setString(idx++, encode(pci.getPatientId()));
        		if(hasEid)
        			preparedStatement.setString(idx++, encode(eid));
        		preparedStatement.setString(idx++, encode(pci.getFacility()));
        		preparedStatement.setString(idx++, encode(pci.getSuffix()));
        		rs = preparedStatement.executeQuery();
        		if(rs.next()){
        			mLogger.log(Level.WARNING, "There is already a patientcontext record existing in database");
        			rs.close();
        			return;
        		}
        		rs.close();
        		preparedStatement.close();

        		bf = new StringBuffer();
        		bf.append("insert into " + tableSuffix + "patientcontext values(?,?,?,?,?,?,?,?,?,?,?)");
        		preparedStatement = connection.prepareStatement(bf.toString());

        		String facility = pci.getFacility();
                preparedStatement.setString(1, encode(facility));
                preparedStatement.setString(2, encode(pci.getPatientId()));
                preparedStatement.setString(3, encode(eid));
                ContextDataI cd = pci;
                // The account number and MRN are looked up as items whose keys end with the
                // facility, so a context stored under another facility yields whatever
                // getItemValue returns for a missing key.
                preparedStatement.setString(4, encode(cd.getItemValue("patient.id.[mckhboc.com]accountnumber." + facility)));
                preparedStatement.setString(5, encode(pci.getMPI()));
                preparedStatement.setString(6, encode(cd.getItemValue("patient.id.mrn." + facility)));
                preparedStatement.setString(7, encode(fname));
                preparedStatement.setString(8, encode(lname));
                preparedStatement.setString(9, encode(mname));
                preparedStatement.setString(10, encode(pci.getSuffix()));
                // The runtime class name is stored so that getPatientContextData can rebuild the
                // same PatientContext subtype.
                preparedStatement.setString(11, encode(pci.getClass().getName()));
                preparedStatement.execute();
                rs.close();
            }
            catch (Exception ex) {
        		mLogger.log(Level.SEVERE, "Exception has been caught in HEFNotesDataObject savePatientContextData() " + ex.getLocalizedMessage(), ex );
        	}
			finally{
                try {
                    if (rs != null)
                        rs.close();
                } catch (SQLException e) {
                    mLogger.log(Level.SEVERE, e.getLocalizedMessage(), e);
                }
                finalStatement(preparedStatement, connection);
			}
        }else{
            mLogger.log(Level.WARNING, "PatientContext data is null for patient: "+ lname + ", " + fname);
            }
    }

    /**
     * Deserializes a PatientContextI from the row the cursor already points at, choosing the path
     * by substrings of dbDriver. An Oracle driver reads the named BLOB column fully into memory;
     * the TDS driver class reads column 13 as a stream. Returns null for a null or empty BLOB, a
     * non-PatientContextI object on the Oracle path, an unmatched driver, or any logged exception.
     */
    protected synchronized PatientContextI getPatientContextFromTable(ResultSet resultSet) {
    	PatientContextI contextData = null;
        try {
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1) {
                InputStream istream = null;
                BLOB blob = (BLOB) resultSet.getBlob("contextcollection");

                if (blob != null && blob.length() > 0)
                {
                    // BLOB offsets start at 1. A length above Integer.MAX_VALUE would not fit the
                    // int cast.
                    istream = new BufferedInputStream(new ByteArrayInputStream(blob.getBytes(1L, (int)blob.length())));
                    ObjectInputStream oistream = new ObjectInputStream(istream);

                    if (oistream != null)
                    {
                        Object obj = oistream.readObject();
                        if (obj instanceof PatientContextI)
                        {
                            contextData = (PatientContextI)obj;
                         }
                    }
                }
            }
            if (dbDriver.indexOf("com.inet.tds.TdsDriver") > -1)
            {
                // Positional read: with select * on the patient table, the thirteenth column must
                // hold the serialized context.
                InputStream istream = resultSet.getBinaryStream(13);
                if (istream != null)
                {
                	ObjectInputStream oistream = new ObjectInputStream(istream);
                    if (oistream != null)
                        contextData = (PatientContextI)oistream.readObject();
                }
            }
        }
        catch (Exception ex) {
        	mLogger.log(Level.SEVERE, "Exception has been caught in HEFNotesDataObject getPatientContextFromTable() " + ex.getLocalizedMessage(), ex );
        }
        return contextData;
    }

    /**
     * Turns the checked ClassNotFoundException into an error so this can be called from the static
     * field initializer above, which cannot throw checked exceptions.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}

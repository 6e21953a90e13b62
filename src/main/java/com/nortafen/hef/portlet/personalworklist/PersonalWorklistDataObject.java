/*
 * Persists a personal worklist per owner and module: patient rows, per-group access rights,
 * per-patient notes and per-owner default settings, all in relational tables whose column values
 * pass through the inherited encode and decode. Callers get an instance through getInstance, which
 * sets the shared table prefix and driver name that later SQL and the old-format reader rely on.
 * Each public operation opens its own connection from getDataSource or getConnection, builds SQL,
 * and hands the statement and connection to finalStatement at the end. Most exceptions are caught
 * and logged, and the method then returns an empty or partial list, null or false. Several reads
 * also migrate older data as they go: inline patient notes move to the note table, serialized
 * defaults move to personalworklistdefaultdata, and missing patient contexts are rebuilt from the
 * patient row and saved.
 */
package com.nortafen.hef.portlet.personalworklist;

import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.portal.AccessRight;
import com.nortafen.hef.portlet.HEFNotesDataObject;
import com.nortafen.hef.portlet.HPPPortletUtils;
import com.nortafen.hef.util.SimpleEncryption;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.sql.BLOB;

/**
 * Data-access object for the personal worklist tables; it inherits encode, decode, getDataSource,
 * getConnection, finalStatement and the patient-context helpers from HEFNotesDataObject. Nearly
 * every method is synchronized on the instance, but getInstance returns a new object on each call,
 * so that lock only serializes calls made through one shared instance.
 */
public class PersonalWorklistDataObject extends HEFNotesDataObject  {
    private static SimpleEncryption se = new SimpleEncryption(12800);
    private static Logger mLogger = Logger.getLogger(PersonalWorklistDataObject.class.getName());
    /**
     * Pattern used both to write note creation dates and to parse them back in getPatientNotes;
     * existing createdate rows were written with this exact pattern, so a changed pattern would no
     * longer match them when they are read.
     */
    private static final String NOTE_DATE_FORMAT = "MM/dd/yyyy 'at' hh:mm:ss a, z";

    public PersonalWorklistDataObject() {
    }

    /**
     * Factory that also sets two static fields inherited from the superclass, so each call resets
     * them for every instance: dbDriver, which getPersonalWorklistDefaultFromTable reads to pick
     * the BLOB or stream reader, and tableSuffix, the prefix for table names built by string
     * concatenation.
     */
    public static PersonalWorklistDataObject getInstance() {
        // Reads the system property whose name is held in defaultDriverPropertyName; if that
        // property is unset, dbDriver becomes null.
        dbDriver = System.getProperty(defaultDriverPropertyName);
        // With this prefix, tableSuffix + "accessrights" names the table
        // personalworklistaccessrights, and tableSuffix + "patient" names personalworklistpatient,
        // the same table that other queries here name literally.
        tableSuffix = "personalworklist";
        return (new PersonalWorklistDataObject());
    }    

    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Lists every group the owner has in the module by passing a null allowedUser, which drops the
     * allowedUser condition in getAllowedGroupsToView.
     */
    public synchronized ArrayList getGroups(String owner, String moduleID) {
        return getAllowedGroupsToView(owner, null, moduleID);  
    }
    
    /**
     * Returns the distinct decoded group IDs from the access-rights table for owner and module,
     * optionally narrowed to groups shared with allowedUser. Each value is encoded before it is
     * spliced into the SQL and decoded when read, so callers pass and receive plain values.
     */
    public synchronized ArrayList getAllowedGroupsToView(String owner, String allowedUser, String moduleID) {
        mLogger.log(Level.FINE, "PersonalWorklistDataObject getAllowedGroupsToView() begin");
        ArrayList groups = new ArrayList();
        Connection connection = null;
        Statement statement = null;
        try  {
            connection = this.getDataSource().getConnection();
            StringBuffer sb = new StringBuffer("select distinct groupID from " + tableSuffix + "accessrights where owner =");
            sb.append("'");
            sb.append(encode(owner));
            sb.append("'");
            // When allowedUser is null the clause is left out, so rows for every allowed user of
            // the owner count, and distinct collapses the repeated group IDs.
            if (allowedUser != null) {
                sb.append(" and allowedUser=");
                sb.append("'");
                sb.append(encode(allowedUser));
                sb.append("'");
            }
            sb.append(" and moduleID=");
            sb.append("'");
            sb.append(encode(moduleID));
            sb.append("'");            
            // Sorting uses the stored column values, which are the encoded forms, so the returned
            // list follows that order rather than the order of the decoded names.
            sb.append(" order by groupID");
            mLogger.log(Level.FINE,"PersonalWorklistDataObject getAllowedGroupsToView() " + sb.toString());
            statement = connection.createStatement();
            ResultSet resultSet = statement.executeQuery(sb.toString());
            while (resultSet.next()) {
                groups.add(decode(resultSet.getString("groupID")));
                String msg = "PersonalWorklistDataObject getAllowedGroupsToView() " +
                    new StringBuffer(owner).append("-users added to ArrayList--").
                        append(sb.toString()).toString();
                mLogger.log(Level.FINE, msg);
            }

            resultSet.close();
        } catch (Exception e) {
            // Groups added before the exception are still returned.
            String msg = "PersonalWorklistDataObject getAllowedGroupsToView() " +
            e.getLocalizedMessage();
            mLogger.log(Level.SEVERE, msg, e);
        } finally {
            finalStatement(statement, connection);
        }
        return groups;        
    }


    /**
     * Lists the distinct decoded users who hold access to one group of the owner in the module;
     * all three conditions are always written, so a null argument is still passed to encode and
     * compared, not skipped.
     */
    public synchronized ArrayList getAllowedUsers(String owner, String moduleID, String groupID) {
        ArrayList allowedUsers= new ArrayList();
        mLogger.log(Level.FINE,"PersonalWorklistDataObject getAllowedUsers() + begin");
        StringBuffer sb = new StringBuffer();
        Connection connection = null;
        Statement statement = null;
        try  {
            connection = this.getDataSource().getConnection();
            statement = connection.createStatement();
            sb = new StringBuffer("select distinct alloweduser from " + tableSuffix + "accessrights where owner =");
            sb.append("'");
            sb.append(encode(owner));
            sb.append("'");
            sb.append(" and moduleID=");
            sb.append("'");
            sb.append(encode(moduleID));
            sb.append("'");
            sb.append(" and groupID=");
            sb.append("'");
            sb.append(encode(groupID));
            sb.append("'");
            mLogger.log(Level.FINE, "PersonalWorklistDataObject getAllowedUsers() " + sb.toString());
            ResultSet resultSet = statement.executeQuery(sb.toString());
            while (resultSet.next()) {
                String str = decode(resultSet.getString("alloweduser"));
                allowedUsers.add(str);
                String msg = "PersonalWorklistDataObject getAllowedUsers() " +
                    new StringBuffer(owner).append("-allowedUser added to ArrayList--").
                        append(decode(str)).toString();
                mLogger.log(Level.FINE, msg);
            }
            resultSet.close();
        } catch (Exception e) {
            mLogger.log(Level.SEVERE, "PersonalWorklistDataObject getAllowedUsers() " + e.getLocalizedMessage(), e);
        } finally {
            finalStatement(statement, connection);
        }
        return allowedUsers;        
    }
    
    /**
     * Reverse lookup of getAllowedGroupsToView: given a user who has been granted access, it
     * returns the distinct decoded owners in the module who granted it, sorted on the stored owner
     * values.
     */
    public synchronized ArrayList getAllowedOwnersToView(String allowedUser, String moduleID) {
        ArrayList users = new ArrayList();
        mLogger.log(Level.FINE, "PersonalWorklistDataObject getAllowedOwnersToView() begin");        
        Connection connection = null;
        Statement statement = null;
        try  {            
            connection = this.getDataSource().getConnection();
            StringBuffer sb  = new StringBuffer("select distinct owner from " + tableSuffix + "accessrights where alloweduser =");
            sb.append("'");
            sb.append(encode(allowedUser));
            sb.append("'");
            sb.append(" and moduleID=");
            sb.append("'");
            sb.append(encode(moduleID));
            sb.append("'");            
            sb.append(" order by owner");
            
            String str = sb.toString();
            mLogger.log(Level.FINE,
                        "PersonalWorklistDataObject getAllowedOwnersToView() " +
                        str);

            statement = connection.createStatement();            
            ResultSet resultSet = statement.executeQuery(str);
            while (resultSet.next()) {
                // str is reused for the raw column value, so the log line below shows the value
                // before decode.
                str = resultSet.getString("owner");
                users.add(decode(str));
                String msg = "PersonalWorklistDataObject getAllowedOwnersToView() " +
                    new StringBuffer(allowedUser).append("-users added to ArrayList--").
                        append(str).toString();
                mLogger.log(Level.FINE, msg);
            }

            resultSet.close();
        } catch (Exception e){
            String msg = "PersonalWorklistDataObject getAllowedOwnersToView() " +
            e.getLocalizedMessage();
            mLogger.log(Level.SEVERE, msg, e);
        } finally {
            finalStatement(statement, connection);
        }
        return users;
        
    }

    /**
     * Saves the new defaults first, as a delete and reinsert in personalworklistdefaultdata. It
     * then removes the data of every group that the owner still has patients in but that is absent
     * from the new group list.
     */
    public synchronized void setPersonalWorklistDefault(String owner,
                                                           String moduleID,
                                                           PersonalWorklistDefault pwDefault) {
                                                               
        savePersonalWorklistDefaultData(pwDefault);
        // pwDefault.getGroups() holds the group IDs joined by ':'; it is split here into the list
        // of groups to keep.
        removeGroupsFromPersonalworklistpatientTable(owner, moduleID, HPPPortletUtils.convertStringToArrayList(pwDefault.getGroups(), ":"));
    }
    
    /**
     * Deletes patients, access rights and notes of any group that appears in the patient table for
     * owner and module but not in currentGroups. Example: stored groups {A, B, C} and
     * currentGroups [A, C] leave {B}, so B's rows in the patient, accessrights and note tables are
     * deleted. If currentGroups is null nothing is subtracted and every stored group is deleted.
     * Groups that have only access rights or notes but no patient row are never found, because the
     * candidate set comes from the patient table alone.
     */
    private synchronized void removeGroupsFromPersonalworklistpatientTable(String owner, 
                                              String moduleID, 
                                              ArrayList currentGroups){                    
                    
        mLogger.log(Level.FINE,"PersonalWorklistDataObject removeGroupsFromPersonalworklistpatientTable() Begin");
        // The TreeSet removes duplicate group IDs, since one group appears on as many patient rows
        // as it has patients, and it keeps the deletion order sorted.
        Set existingGroupSet = new TreeSet();        
        Connection connection = null;
        Statement statement = null;
        Statement statement2 = null;
        // first, get the current groups from the personalworklistpatient table
        try {
            connection = this.getDataSource().getConnection();            
            // Auto-commit is on, so each statement commits by itself.
            connection.setAutoCommit(true);
            PreparedStatement ps = connection.prepareStatement(
                "select groupID from personalworklistpatient where owner = ? and moduleID = ?");
            statement = ps;
            ps.setString(1, encode(owner));
            ps.setString(2, encode(moduleID));
            ResultSet resultSet = ps.executeQuery();

            while (resultSet.next()) {
                existingGroupSet.add(decode(resultSet.getString("groupID")));
            }
            resultSet.close();
        } catch (Exception e) {
            String msg = "PersonalWorklistDataObject removeGroupsFromPersonalworklistpatientTable() " +
            e.getLocalizedMessage();
            mLogger.log(Level.SEVERE, msg, e);
        } finally {
            finalStatement(statement, connection);
        }
        // then, select the groups that are no longer present and have to be deleted
        try {
            // The stored set and currentGroups both hold decoded IDs, so the comparison is on
            // plain values.
            if (currentGroups != null){
                for (int i = 0; i < currentGroups.size(); i++){
                    if (existingGroupSet.contains((String)currentGroups.get(i))){
                        existingGroupSet.remove((String)currentGroups.get(i));
                    }
                }
            }
            // finally, delete the appropriate elements from the db tables
           connection = this.getDataSource().getConnection();            
           connection.setAutoCommit(true);            
           if (existingGroupSet.size() > 0){
              String sql = null;
              PreparedStatement ps2 = null;
              Iterator itr = existingGroupSet.iterator();
              // Each group gets three separate deletes with auto-commit on. If one of them throws,
              // the groups handled before it stay deleted and the remaining ones are skipped,
              // because the whole loop shares one catch.
              while (itr.hasNext()){
                  String next = (String)itr.next();
                  sql = "delete from " + tableSuffix + "patient where owner=? and moduleID=? and groupID=?";
                  ps2 = connection.prepareStatement(sql);
                  // statement2 tracks the latest PreparedStatement, so finalStatement in the
                  // finally block receives the one that may still be open when an exception
                  // interrupts the loop.
                  statement2 = ps2;
                  ps2.setString(1, encode(owner));
                  ps2.setString(2, encode(moduleID));
                  ps2.setString(3, encode(next));
                  mLogger.log(Level.INFO,"sql string to delete patient table is "
                       + sql);                  
                  ps2.execute();
                  ps2.close();
                  
                  sql = "delete from " + tableSuffix + "accessrights where owner=? and moduleID=? and groupID=?";
                  ps2 = connection.prepareStatement(sql);
                  statement2 = ps2;
                  ps2.setString(1, encode(owner));
                  ps2.setString(2, encode(moduleID));
                  ps2.setString(3, encode(next));
                  mLogger.log(Level.INFO,"sql string to delete accessrights table is "
                                     + sql);
                  ps2.execute();
                  ps2.close();
                  
                  sql = "delete from " + tableSuffix + "note where owner=? and moduleID=? and groupID=?";
                  ps2 = connection.prepareStatement(sql);
                  statement2 = ps2;
                  ps2.setString(1, encode(owner));
                  ps2.setString(2, encode(moduleID));
                  ps2.setString(3, encode(next));
                  mLogger.log(Level.INFO,"sql string to delete note table is "
                      + sql);                  
                  ps2.execute();
                  ps2.close();
              }
           } 
            
        } catch (Exception e){
            String msg = new StringBuffer("PersonalWorklistDataObject removeGroupsFromPersonalworklistpatientTable() ").
                 append("Exception Thrown -- could not delete").append(e.getMessage()).toString();
            mLogger.log(Level.SEVERE, msg, e);
        } finally {
            finalStatement(statement2, connection);
        }
        mLogger.log(Level.FINE,"PersonalWorklistDataObject removeGroupsFromPersonalworklistpatientTable() End");

    }
    
    /**
     * Returns the owner's defaults for the module from personalworklistdefaultdata. If none exist
     * there, it reads the older personalworklistdefault table, converts each serialized row and
     * saves it into the new table, returning the last one converted. A null owner or moduleID
     * drops that condition. Returns null when neither table yields a default, or on an exception.
     */
    public synchronized PersonalWorklistDefault getPersonalWorklistDefault(String owner, String moduleID) {
        PersonalWorklistDefault pwDefault = null;
        mLogger.log(Level.FINE, "PersonalWorklistDataObject getPersonalWorkListDefault() begin");
        Connection connection = null;
        Statement statement = null;
        try  {
            mLogger.log(Level.FINE,
                        new StringBuffer("PersonalWorklistDataObject getPersonalWorkListDefault() getDateSource==null?").
                        append(this.getDataSource() == null).toString());
            connection = this.getDataSource().getConnection();
            pwDefault = this.getPersonalWorklistDefaultData(connection, owner, moduleID);
            if (pwDefault == null) {
                mLogger.log(Level.FINE,
                            new StringBuffer("PersonalWorklistDataObject getPersonalWorkListDefault() connection==null?").
                            append(connection == null).toString());
                // migrate the serialized defaults of the old table into the personalworklistdefaultdata table
                StringBuffer sb = new StringBuffer("select personalworklistdefault from personalworklistdefault where ");
                // init records whether an owner condition was written, so ' and ' goes in only
                // between two conditions; with owner u and moduleID m the clause reads owner =
                // '<encoded u>' and moduleID='<encoded m>'.
                boolean init = false;
                if (owner != null) {
                    sb.append("owner = '");
                    sb.append(encode(owner));
                    sb.append("'");
                    init = true;
                }
                if (moduleID != null) {
                    if (init)
                        sb.append(" and ");
                    sb.append("moduleID='");
                    sb.append(encode(moduleID));
                    sb.append("'");
                }
                mLogger.log(Level.FINE, "PersonalWorklistDataObject getPersonalWorkListDefault() " + sb.toString());
                statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(sb.toString());
                mLogger.log(Level.FINE,
                            "PersonalWorklistDataObject getPersonalWorkListDefault() After executing SQL query. ");
                int num = 0;
                // Every matching old row is saved to the new table, so the next call finds it
                // there and skips this branch. With several rows the returned default is the last
                // one read, and if that last row fails to convert, null is returned even when
                // earlier rows converted.
                while (resultSet.next()) {
                    ++num;
                    pwDefault = this.getPersonalWorklistDefaultFromTable(resultSet);
                    if (pwDefault != null)
                        this.savePersonalWorklistDefaultData(pwDefault);
                }
                resultSet.close();
            }

        }
        catch (Exception e) {
            String msg = "PersonalWorklistDataObject getPersonalWorkListDefault() " +
                e.getLocalizedMessage();
            mLogger.log(Level.SEVERE, msg, e);
        }
        finally {
            finalStatement(statement, connection);
        }
        return pwDefault;
    }
    
    /**
     * Overload for one group that lets the caller skip the patient-context lookup and rebuild
     * through noContext.
     */
    public synchronized ArrayList getPatientData(String owner, String moduleID, String groupID, boolean noContext) {
        return getPatientData(owner, moduleID, null, null, null, groupID, null, noContext);
    }    

    /**
     * Overload for all patients of one group, with patient contexts loaded.
     */
    public synchronized ArrayList getPatientData(String owner, String moduleID, String groupID) {
        return getPatientData(owner, moduleID, null, null, null, groupID, null, false);
    }    

    /**
     * Overload that also filters on an exact follow-up date string, which is encoded and compared
     * with the stored value.
     */
    public synchronized ArrayList getPatientData(String owner, String moduleID, String groupID, String followUpDate) {
        return getPatientData(owner, moduleID, null, null, null, groupID, followUpDate, false);
    }    

    /**
     * Overload for one patient or encounter; groupID is null, so rows from every group of the
     * owner in the module match.
     */
    public synchronized ArrayList getPatientData(String owner, String moduleID, String facility, String patientID, String encounterID) {
        return getPatientData(owner, moduleID, facility, patientID, encounterID, null, null, false);
    }    


    /**
     * returns an arraylist of PersonalworklistPatient objects.
     * @param owner -- owner for that list
     * @param moduleID -- moduleID of the list
     * @param facility -- facility of patient
     * @param patientID -- patient's id
     * @param encounterID -- patient's encounter id
     * @param groupID -- groupID of the list
     * @return ArrayList of PersonalWorklistPatient objects
     */
    public synchronized ArrayList getPatientData(String owner, 
                                                 String moduleID, 
                                                 String facility,
                                                 String patientID,
                                                 String encounterID, 
                                                 String groupID, 
                                                 String followUpDate, 
                                                 boolean noContext) {
        // This first instance is replaced for each row, so only the objects created in the loop
        // reach the list.
        ArrayList patients = new ArrayList();
        PersonalWorklistPatient pwlPatient = new PersonalWorklistPatient();
        
        mLogger.log(Level.FINE,"PersonalWorklistDataObject getPatientData() Begin");        
        Connection connection = null;
        Statement statement = null;
        try {
            connection = this.getDataSource().getConnection();
            statement = connection.createStatement();     
            // Conditions are appended in order. owner and moduleID add fixed clauses, and the
            // others are added only when non-null and not blank, so an empty string for groupID,
            // followUpDate, facility, patientID or encounterID means no condition on that column.
            StringBuffer sb = new StringBuffer("select * from personalworklistpatient");
            if (owner != null || moduleID != null)
                sb.append(" where");
            if (owner != null) {
                sb.append(" owner = '");
                sb.append(encode(owner));
                sb.append("'");
            }
            if (moduleID != null) {
                sb.append(" and moduleID = '");
                sb.append(encode(moduleID));
                sb.append("'");                
            }
            if (groupID != null && !groupID.trim().equals("")) {
                sb.append(" and ");
                sb.append("groupID=");
                sb.append("'");
                sb.append(encode(groupID));
                sb.append("'");
            }

            if (followUpDate != null && !followUpDate.trim().equals("")) {
                sb.append(" and ");
                sb.append("followupdate=");
                sb.append("'");
                sb.append(encode(followUpDate));
                sb.append("'");
            }

            if (facility != null && !facility.trim().equals("")) {
                sb.append(" and ");
                sb.append("facility=");
                sb.append("'");
                sb.append(encode(facility));
                sb.append("'");
            }            

            if (patientID != null && !patientID.trim().equals("")) {
                sb.append(" and ");
                sb.append("patientID=");
                sb.append("'");
                sb.append(encode(patientID));
                sb.append("'");
            }            

            if (encounterID != null && !encounterID.trim().equals("")) {
                sb.append(" and ");
                sb.append("encounterID=");
                sb.append("'");
                sb.append(encode(encounterID));
                sb.append("'");
            }

            // Rows are ordered by the stored lastname column, which holds encoded values.
            sb.append(" order by lastname");
            String strB = sb.toString();
            mLogger.log(Level.FINE,"PersonalWorklistDataObject getPatientData() " + strB);
            ResultSet resultSet = statement.executeQuery(strB);
            int num = 0;
                          
            String eid = null;
            String pid = null;
            String fid = null;
            String gid = null;
            String mid = null;            
            String old_note = null;
            // For each row the code decodes the columns into a PersonalWorklistPatient, moves any
            // inline note into the note table, loads the notes and then attaches a patient
            // context.
            while (resultSet.next()) {
                num++;
                eid = decode(resultSet.getString("encounterID"));
                pid = decode(resultSet.getString("patientID"));
                fid = decode(resultSet.getString("facility"));
                gid = decode(resultSet.getString("groupID"));
                mid = decode(resultSet.getString("moduleID"));
                
                pwlPatient = new PersonalWorklistPatient();
                // The owner is taken from the argument rather than from the row's owner column.
                pwlPatient.setOwner(owner);
                pwlPatient.setGroupID(gid);
                pwlPatient.setFirstName(decode(resultSet.getString("firstname")));
                pwlPatient.setMiddleName(decode(resultSet.getString("middlename")));
                pwlPatient.setLastName(decode(resultSet.getString("lastname")));
                pwlPatient.setEncounterID(eid);
                pwlPatient.setPatientID(pid);
                // Birth and follow-up dates are stored as encoded strings and converted back to
                // Date objects here; setPatientDataToDB writes them through formatDate.
                pwlPatient.setPatientDOB(HPPPortletUtils.convertIntoDate(decode(resultSet.getString("birthdate"))));
                pwlPatient.setFollowUpDate(HPPPortletUtils.convertIntoDate(decode(resultSet.getString("followupdate"))));
                pwlPatient.setFacility(fid);
                pwlPatient.setModuleID(mid);

                // migrate old notes that are stored in the personalworklistpatient table directly 
                old_note = decode(resultSet.getString("note"));
                // A non-blank note column marks a row that still holds its note inline. The text
                // is inserted into personalworklistnote with the owner as author and a fixed
                // creation date, and resetPatientNote then blanks the column so the note is moved
                // only once.
                if (old_note != null && !old_note.trim().equals("")){
                    // The fixed timestamp is parsed and then formatted again with
                    // NOTE_DATE_FORMAT, so the stored createdate has the same shape as the dates
                    // written for new notes.
                    Date date = HPPPortletUtils.convertIntoDate("12/31/1999 at 00:00:00 PM, GMT", NOTE_DATE_FORMAT);
                    this.addPatientNotes(pwlPatient, old_note, HPPPortletUtils.formatDate(date, NOTE_DATE_FORMAT), owner);
                    resetPatientNote(pwlPatient);
                }
                // addPatientNotes wrote the note on its own auto-commit connection, so this lookup
                // on the loop's connection also returns the note just migrated.
                pwlPatient.addNotes(this.getPatientNotes(connection, owner, mid, gid, eid, fid));
                // get patient context object from table PersonalworklistPatientContext
                PatientContextI contextData = null;
                // With noContext true no lookup happens, contextData stays null, and the SEVERE
                // message below is logged for every row.
                if (!noContext) {
                    contextData = this.getPatientContextData(connection, pid, 
                                                    eid, 
                                                    fid);
                    // When no context has been saved yet, one is built from the columns of the
                    // current row and saved with the patient's names and encounter ID, so the next
                    // call finds it through getPatientContextData.
                    if (contextData == null) {
                        mLogger.log(Level.INFO, 
                                    " PatientContext from table PersonalWorklistPatientContext is null!!!");
                        contextData = getPatientContextFromTable(resultSet);
                        this.savePatientContextData(contextData, pwlPatient.getFirstName(), pwlPatient.getLastName(), 
                                                    pwlPatient.getMiddleName(), pwlPatient.getEncounterID());
                    }
                }
                if (contextData != null)
                    pwlPatient.setContextData(contextData);
                else 
                    mLogger.log(Level.SEVERE, 
                                "PersonalWorklistDataObject getPatientData() contextData from DB is null!!!");

                patients.add(pwlPatient);
            }
            resultSet.close();
        } catch (Exception e) {
            // Patients added before the exception are still returned.
            String msg = "PersonalWorklistDataObject getPatientData() has exception Thrown " +
                e.getLocalizedMessage();
            mLogger.log(Level.SEVERE, msg, e);
        } finally {
            finalStatement(statement, connection);
        }
        mLogger.log(Level.FINE,"PersonalWorklistDataObject getPatientDataFromOracle() End");        
        return patients;
    }
    
    // will reset the note to an empty string
    private synchronized void resetPatientNote(PersonalWorklistPatient pwp) {
        // Blanks the inline note column on the rows that match the patient's owner, module, group,
        // facility, patient and encounter. A blank or null group, facility, patient or encounter
        // value drops that condition, which widens the update to more rows.
        Connection connection = null;
        Statement statement = null;
        try {
            connection = this.getDataSource().getConnection();
            connection.setAutoCommit(true);
            statement = connection.createStatement();            
            mLogger.log(Level.FINE, 
                        "PersonalWorklistDataObject resetPatientNote() Start ");
            // The new value is the empty string, which getPatientData treats as having no inline
            // note, so the migration there does not run again.
            StringBuffer sb = new StringBuffer("update personalworklistpatient set note = ''");
            if (pwp.getOwner() != null || pwp.getModuleID() != null)
                sb.append(" where");
            if (pwp.getOwner() != null) {
                sb.append(" owner = '");
                sb.append(encode(pwp.getOwner()));
                sb.append("'");
            }
            if (pwp.getModuleID() != null) {
                sb.append(" and moduleID = '");
                sb.append(encode(pwp.getModuleID()));
                sb.append("'");                
            }
            if (pwp.getGroupID() != null && !pwp.getGroupID().trim().equals("")) {
                sb.append(" and ");
                sb.append("groupID=");
                sb.append("'");
                sb.append(encode(pwp.getGroupID()));
                sb.append("'");
            }

            if (pwp.getFacility() != null && !pwp.getFacility().trim().equals("")) {
                sb.append(" and ");
                sb.append("facility=");
                sb.append("'"); 
                sb.append(encode(pwp.getFacility()));
                sb.append("'");
            }
            
            if (pwp.getPatientID() != null && !pwp.getPatientID().trim().equals("")) {
                sb.append(" and ");
                sb.append("patientID=");
                sb.append("'");
                sb.append(encode(pwp.getPatientID()));
                sb.append("'");
            }            

            if (pwp.getEncounterID() != null && !pwp.getEncounterID().trim().equals("")) {
                sb.append(" and ");
                sb.append("encounterID=");
                sb.append("'");
                sb.append(encode(pwp.getEncounterID()));
                sb.append("'");
            }         
                    
            mLogger.log(Level.INFO,
                        new StringBuffer("SQL String to reset notes is ").append(sb.toString()).toString());
            statement.execute(sb.toString());
        } catch (Exception e) {
            String msg = 
                "PersonalWorklistDataObject resetPatientNote() has exception Thrown " +
                e.getLocalizedMessage();
            mLogger.log(Level.SEVERE, msg, e);
        } finally {
            finalStatement(statement, connection);
        }
        mLogger.log(Level.FINE, 
                    "PersonalWorklistDataObject resetPatientNote() End");
    }

    /**
     * Returns the first patient matching all the given keys, with its context loaded, or null if
     * none matches. If several rows match, the one with the lowest stored lastname wins, because
     * getPatientData sorts on it.
     */
    public synchronized PersonalWorklistPatient getPersonalWorklistPatient(String owner, 
                                                                           String moduleID,
                                                                           String groupID,
                                                                           String facility,
                                                                           String patientID, 
                                                                           String encounterID){
        PersonalWorklistPatient pwp = null;
        // The eight-argument getPatientData takes facility, patientID and encounterID before
        // groupID, which is why the order differs from this method's parameters.
        ArrayList aList = getPatientData(owner, moduleID, facility, patientID, encounterID, groupID, null, false);                                                                
        if (aList != null && aList.size() > 0) {
            pwp = (PersonalWorklistPatient)aList.get(0);
        }                                                                
        return pwp;
    }    
        /**
     * reads the personalworklistdefaultdata records and maps the old moduleID to the new one
     * @param omID -- the old moduleID 
     * @param nmID -- the new moduleID 
     * @return a comment concerning these personalworklistdefault records.
     */
    public synchronized String migratePersonalWorklistDefaultData(String omID, String nmID) {
        // Rewrites the moduleID of stored defaults: every personalworklistdefaultdata row whose
        // decoded moduleID equals omID is saved again under nmID through
        // savePersonalWorklistDefaultData. That method deletes by the new key and then inserts, so
        // the row under omID stays in place. The returned HTML text has one <br> entry per row
        // read, whether it matched or not.
        ArrayList personalWorklistDefaults =
            new ArrayList();
        StringBuffer comment = new StringBuffer();
        PersonalWorklistDefault pwDefault = null;
        
        mLogger.log(Level.FINE,
                    "PersonalWorklistDataObject migratePersonalWorklistDefaultData Begin");
        Connection connection = null;
        Statement statement = null;
        try  {
            connection = this.getDataSource().getConnection();
            statement = connection.createStatement();            
            StringBuffer sb = new StringBuffer("select * from personalworklistdefaultdata");            
            String strB = sb.toString();
            mLogger.log(Level.FINE,
                        "PersonalWorklistDataObject migratePersonalWorklistDefaultData() " +
                        strB);
            ResultSet resultSet = statement.executeQuery(strB);
            int num = 0;
            while (resultSet.next()) {
                num++;                
                pwDefault = constructPersonalWorklistDefault(resultSet);
                if (pwDefault.getModuleID() != null &&
                    pwDefault.getModuleID().equals(omID)){
                    pwDefault.setModuleID(nmID); 
                    this.savePersonalWorklistDefaultData(pwDefault);
                }
                comment.append(
                        new StringBuffer("<br>The personalworklistdefault data for user ").append(pwDefault.getOwner())
                        .append(" module ").append(pwDefault.getModuleID()).append(" has been updated")
                        .toString());
            }
            resultSet.close();
            // When the new table is empty, getPersonalWorklistDefault is called with a null owner
            // for omID. It finds nothing in the new table, so it copies every old serialized
            // default of that module into personalworklistdefaultdata, still under omID.
            if (num == 0)
                pwDefault = this.getPersonalWorklistDefault(null, omID);
        }
        catch (Exception e) {
                String msg = 
                    "PersonalWorklistDataObject migratePersonalWorklistDefaultData() has exception Thrown " +
                    e.getLocalizedMessage();
                mLogger.log(Level.SEVERE, msg, e);
            }
        finally { finalStatement(statement, connection);}
        mLogger.log(Level.FINE, 
					"PersonalWorklistDataObject migratePersonalWorklistDefaultData() End");
		return comment.toString();
    }
    
    private synchronized void updatePersonalWorklistDefaultDataforOracle(PersonalWorklistDefault pwd, Connection conn) {

        if (conn != null) {
            PreparedStatement ps = null;
            OutputStream os = null;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream ostream = null;
            try{
				ostream = new ObjectOutputStream(bos);
				ostream.writeObject(pwd);
				ostream.flush();
				ostream.close();
				byte[] buffer = bos.toByteArray();
				ps = conn.prepareStatement("select personalworklistdefault from personalworklistdefault WHERE owner =? AND moduleID =? FOR UPDATE");
				ps.setString(1, encode(pwd.getOwner()));
				ps.setString(2, encode(pwd.getModuleID()));
				ResultSet rs = ps.executeQuery();
				if (rs.next()){
					// Retrieve the BLOB from the result set
					BLOB blob = (BLOB)rs.getBlob("personalworklistdefault");		
					// Get the output stream of the BLOB
					os = blob.getBinaryOutputStream();
					// Write the actual data into the BLOB  
					os.write(buffer);
				}
				if (os != null) os.close();
				rs.close();
				ps.execute();
            } catch (Exception ex){
                String msg = new StringBuffer("exception of updating personalworklistdefault data... ").
                    append(ex.getLocalizedMessage()).toString();
                mLogger.log(Level.SEVERE, msg, ex);
            } finally {finalStatement(ps, null);}
        }
    }

    private synchronized void updatePersonalWorklistDefaultDataforSQLServer(PersonalWorklistDefault pwd, 
                                                                            Connection conn) {
        if (conn != null) {
            PreparedStatement ps = null;
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream ostream = new ObjectOutputStream(bos);
                ostream.writeObject(pwd);
                ostream.flush(); 
                ostream.close();
                ByteArrayInputStream istream = new ByteArrayInputStream(bos.toByteArray());
                ps = conn.prepareStatement("update personalworklistdefault set personalworklistdefault =? WHERE owner =? AND moduleID =?");
                ps.setBinaryStream(1, istream, bos.size());
                ps.setString(2, encode(pwd.getOwner()));
                ps.setString(3, encode(pwd.getModuleID()));
                ps.execute();
            } catch (Exception ex){
                String msg = new StringBuffer("exception of updating personalworklistdefault data... ").
                    append(ex.getLocalizedMessage()).toString();
                mLogger.log(Level.SEVERE, msg, ex);
            } finally {finalStatement(ps, null);}
        }
    }
    
    /**
     * stores the pwp object into the db tables unless it is already there
     * @param pwp
     */
    public synchronized void addPatientData(PersonalWorklistPatient pwp) {
        mLogger.log(Level.FINE,
                    "PersonalWorklistDataObject addPatientData() Begin");
        // Insert-if-absent: the existence check and the insert use separate connections, and the
        // instance lock keeps two calls on the same object from running this check and insert at
        // the same time.
        if (!isPatientExistInDB(pwp))
            setPatientDataToDB(pwp);        
        mLogger.log(Level.FINE, 
		                "PersonalWorklistDataObject addPatientData() End");
    }
    
    /**
     * Given an arraylist of patientdata, stores the data set into the db tables.
     * @param pwpList -- arraylist of PersonalWorklistPatient objects.
     */    
    public synchronized void addPatientData(ArrayList pwpList) {
        // Each patient goes through the single-object addPatientData, so patients already stored
        // are skipped; a null or empty list does nothing.
        if (pwpList != null && pwpList.size() > 0)
            for (int i = 0; i < pwpList.size(); i++){
                addPatientData((PersonalWorklistPatient)pwpList.get(i));
            }
    }

    /**
     * Saves the passed in patient data to the db tables.
     * @param pwp -- an object of PersonalWorklistPatient
     */
    public synchronized void savePatientData(PersonalWorklistPatient pwp) {
        mLogger.log(Level.FINE,
                    "PersonalWorklistDataObject savePatientData() Begin");
        // Replace semantics: the stored rows for the patient's keys are deleted and the object is
        // inserted again. The delete step also removes the matching personalworklistnote rows, and
        // setPatientDataToDB writes none back.
        deletePatientDataFromDB(pwp.getOwner(), pwp.getModuleID(), pwp.getGroupID(), pwp.getFacility(), 
                                pwp.getPatientID(), pwp.getEncounterID());
        setPatientDataToDB(pwp);
        mLogger.log(Level.FINE, 
		                "PersonalWorklistDataObject savePatientData() End");
    }

    /**
     * Deletes the passed in patient data from the db tables.
     * @param pwp -- an object of PersonalWorklistPatient
     */
    public synchronized void deletePatientData(PersonalWorklistPatient pwp) {
        mLogger.log(Level.FINE, 
		                "PersonalWorklistDataObject deletePatientData() Begin");
        // Removes the patient's rows and the notes matching owner, module, group, facility and
        // encounter; a null facility or patientID, or a blank encounter ID, drops that condition.
        deletePatientDataFromDB(pwp.getOwner(), pwp.getModuleID(), pwp.getGroupID(), pwp.getFacility(), 
                                pwp.getPatientID(), pwp.getEncounterID());
        mLogger.log(Level.FINE, 
		                "PersonalWorklistDataObject deletePatientData() End");
    }
    
    /**
     * Deletes all patient data of the given owner, module and group.
     */
    public synchronized void deleteAllPatientData(String userid, String moduleid, String groupcode) {
        mLogger.log(Level.FINE, 
		                "PersonalWorklistDataObject deleteAllPatientData() Begin");
        // Null facility, patient and encounter leave only the owner, module and group conditions,
        // so every patient and note of that group is deleted; the group's access rights are left
        // in place.
        deletePatientDataFromDB(userid, moduleid, groupcode, null, null, null);
        mLogger.log(Level.FINE, 
		                "PersonalWorklistDataObject deletePatientAllData() End");
    }
    

    /**
     * Replaces the access list of one group: all existing rows for owner, module and group are
     * deleted, then one row is inserted per entry in allowedUsers. An empty list just clears the
     * group's access, and a duplicate entry is inserted twice, which getAllowedUsers collapses
     * through distinct.
     */
    public synchronized void setAllowedUsers(
                                                String owner, 
                                                String moduleID,
                                                String groupID, 
                                                ArrayList allowedUsers)  {

        mLogger.log(Level.FINE, "PersonalWorklistDataObject setAllowedUsers() begin");
        Connection connection = null;
        Statement statement = null;

        try {
            // clear out the existing access rights of this group before inserting the new ones
            connection = this.getDataSource().getConnection();
            statement = connection.createStatement();            
            StringBuffer sb = new StringBuffer("delete from " + tableSuffix + "accessrights where owner=");
            sb.append("'");
            sb.append(encode(owner));
            sb.append("'");
            sb.append(" and moduleID=");
            sb.append("'");
            sb.append(encode(moduleID));
            sb.append("'");sb.append(" and groupID=");
            sb.append("'");
            sb.append(encode(groupID));
            sb.append("'"); 
            
            String str = sb.toString();
            mLogger.log(Level.FINE,
                                    new StringBuffer("PersonalWorklistDataObject setAllowedUsers() ").append(str)
                                    .toString());

                        // A failed delete is logged and the inserts still run.
                        try {statement.execute(str);} catch (Exception e) {
                                                String msg = 
                                                    new StringBuffer("PersonalWorklistDataObject setAllowedUsers() ").
                                                        append(e.getLocalizedMessage()).toString();
                                                mLogger.log(Level.SEVERE, msg, e);
                                            }
            mLogger.log(Level.FINE,
                        new StringBuffer ("PersonalWorklistDataObject setAllowedUsers() ").
                            append(new StringBuffer("finished deleting all allowed users for--").append(owner).toString())
                                    .toString());

		// allowedUsers must not be null; otherwise size() throws and the outer catch logs it after
		// the delete has already run.
		for (int i = 0; i < allowedUsers.size(); i++){
			str = (String)allowedUsers.get(i);
			// The insert names no columns, so the values must follow the table's column order:
			// owner, moduleID, groupID and allowed user, the same order that
			// dumpAccessRightsDatatoNewTable lists explicitly.
			sb = new StringBuffer("insert into " + tableSuffix + "accessrights values(");
			sb.append("'");
			sb.append(encode(owner));
			sb.append("','");
            sb.append(encode(moduleID));
            sb.append("','");
			sb.append(encode(groupID));
			sb.append("','");
			sb.append(encode(str));
			sb.append("')");
			str = sb.toString();
	    	mLogger.log(Level.FINE,
	                new StringBuffer("PersonalWorklistDataObject setAllowedUsers() ").append(str).
	                    toString());

			// An exception on one insert jumps to the outer catch, so the remaining entries are
			// not inserted.
			statement.execute(str);
		}
        }
        catch (Exception e) {
            mLogger.log(Level.SEVERE, new StringBuffer ("PersonalWorklistDataObject setAllowedUsers has exception " ).append(e.getLocalizedMessage()).toString(), e);

        } finally {
            finalStatement(statement, connection);     
        }
   }
    
    
    /**
     * Returns true when at least one patient row matches owner, module, group, facility and
     * patient ID, plus the encounter ID when it is non-blank. Returns false when nothing matches
     * or on an exception.
     */
    private synchronized boolean isPatientExistInDB(PersonalWorklistPatient pwp) {
        Connection connection = null;
        Statement statement = null;
        try {
            connection = this.getDataSource().getConnection();
            connection.setAutoCommit(true);
            statement = connection.createStatement();
            StringBuffer sb = new StringBuffer("select owner from personalworklistpatient where owner=");
            sb.append("'");
            sb.append(encode(pwp.getOwner()));
            sb.append("'");
            sb.append(" and moduleID=");
            sb.append("'");
            sb.append(encode(pwp.getModuleID()));
            sb.append("'");
            sb.append(" and groupID=");
            sb.append("'");
            sb.append(encode(pwp.getGroupID()));
            sb.append("'");
            sb.append(" and facility=");
            sb.append("'");
            sb.append(encode(pwp.getFacility()));
            sb.append("'");
            sb.append(" and patientID=");
            sb.append("'");
            sb.append(encode(pwp.getPatientID()));
            sb.append("'");
            // Without an encounter ID any encounter of the patient counts as a match, so
            // addPatientData then inserts nothing for that patient.
            if (pwp.getEncounterID() != null && !(pwp.getEncounterID().trim().equals(""))) {
                sb.append(" and encounterID=");
                sb.append("'");
                sb.append(encode(pwp.getEncounterID()));
                sb.append("'");
            }
            statement.execute(sb.toString());
            ResultSet resultSet = statement.executeQuery(sb.toString());
            if (resultSet.next()) {
                resultSet.close();
                return true;
            } else
                resultSet.close();
        } catch (Exception e) {
            String msg = 
                "PersonalWorklistDataObject isPatientExistInDB() has exception " +
                e.getLocalizedMessage();
            mLogger.log(Level.SEVERE, msg, e);
        } finally {
            // The statement and connection are closed directly here rather than through
            // finalStatement.
            try {
                if (statement != null)
                    statement.close();
                if (connection != null)
                    connection.close();
            } catch (Exception e) {
                String msg = 
                    "PersonalWorklistDataObject isPatientExistInDB() has exception " +
                    e.getLocalizedMessage();
                mLogger.log(Level.SEVERE, msg, e);
            }
        }
        return false;
    }
    
    /**
     * Deletes patient rows for owner, module and group, narrowed by facility and patient ID when
     * they are non-null and by encounter ID when it is non-blank, then deletes notes on the same
     * connection. Auto-commit is on, so if the note delete throws, the patient delete has already
     * taken effect.
     */
    private synchronized void deletePatientDataFromDB(String owner, 
                                                      String moduleID,
                                                      String GroupID,
                                                      String facility,
                                                      String patientID, 
                                                      String encounterID) {
        Connection connection = null;
        Statement statement = null;        
        try {
            connection = this.getDataSource().getConnection();
            connection.setAutoCommit(true);
            statement = connection.createStatement();
            StringBuffer sb = new StringBuffer("delete from personalworklistpatient where owner='");
            sb.append(encode(owner));
            sb.append("' and moduleID='");
            sb.append(encode(moduleID));
            sb.append("' and groupID='");
            sb.append(encode(GroupID));
            sb.append("'");
            // Facility and patient ID are only checked for null, so an empty string is still
            // compared as a value, while a blank encounter ID is skipped.
            if (facility != null) {
                sb.append(" and facility='");
                sb.append(encode(facility));
                sb.append("'");
            }
            if (patientID != null) {
                sb.append(" and patientID='");
                sb.append(encode(patientID));
                sb.append("'");
            }             
            if (encounterID != null && !(encounterID.trim().equals(""))) {
                sb.append(" and encounterID='");
                sb.append(encode(encounterID));
                sb.append("'");
            }
            mLogger.log(Level.FINE,
                        new StringBuffer("PersonalWorklistDataObject deletePatientDataFromDB() ").
                        append(sb.toString()).toString());
            // Notes are keyed without a patient ID, so when patientID is given but encounterID is
            // blank, the note delete covers every patient of that facility in the group.
            statement.execute(sb.toString());
            // delete all the notes that relates to this patient
            deletePatientNotes(connection, owner, moduleID, GroupID, encounterID, facility);
            mLogger.log(Level.FINE,
                        new StringBuffer("PersonalWorklistDataObject deletePatientDataFromDB() ").append(
                                          new StringBuffer("finished deleting setPatientData user with owner--").append(owner).
                                          append("--moduleID--").append(moduleID).toString()).toString());
        } catch (Exception e) {
            String msg = 
                "PersonalWorklistDataObject deletePatientDataFromDB() Database probably empty " +
                e.getLocalizedMessage();
            mLogger.log(Level.SEVERE, msg, e);
        } finally {
            finalStatement(statement, connection);
        }
    }
        
    /**
     * save and convert the passed in PersonalWorklistPatient object into db table columns for storing
     * @param pwp
     */
    private synchronized void setPatientDataToDB(PersonalWorklistPatient pwp) {
        // Inserts one row of 13 positional values, so the order of the set calls must follow the
        // table's column order; every text column except the two fixed ones passes through encode.
        String str = "insert into personalworklistpatient values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
        PreparedStatement ps = null;
        Connection connection = null;
        try {
            connection = this.getDataSource().getConnection();
            // Auto-commit is off, so the insert only takes effect at the commit below; an
            // exception before that point leaves it uncommitted on this connection.
            connection.setAutoCommit(false);
            ps = connection.prepareStatement(str);

        ps.setString(1, encode(pwp.getOwner()));
        ps.setString(2, encode(pwp.getModuleID()));
        ps.setString(3, encode(pwp.getGroupID()));
        ps.setString(4, encode(pwp.getFacility()));
        
        // Dates are turned into strings with formatDate before encoding; getPatientData turns them
        // back with convertIntoDate.
        ps.setString(5, encode(HPPPortletUtils.formatDate(pwp.getFollowUpDate())));
        ps.setString(6, encode(pwp.getPatientID()));
        ps.setString(7, encode(pwp.getEncounterID()));
        ps.setString(8, encode(pwp.getFirstName()));
        ps.setString(9, encode(pwp.getMiddleName()));
        ps.setString(10, encode(pwp.getLastName()));
        ps.setString(11, encode(HPPPortletUtils.formatDate(pwp.getPatientDOB())));
        // 12. save space by not maintaining notes in patientdata table
        ps.setString(12, "");
        // Column 13 receives the Java serialization bytes of a fixed String, passed as a binary
        // stream whose length is bos.size().
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream ostream = new ObjectOutputStream(bos);
        ostream.writeObject("Nothing"); 
        ostream.flush(); 
        ostream.close();
        ps.setBinaryStream(13, new ByteArrayInputStream(bos.toByteArray()), bos.size());
        ps.execute();    
        // save patient context data
        savePatientContextData(pwp.getContextData(), pwp.getFirstName(), 
                                                pwp.getLastName(), pwp.getMiddleName(), pwp.getEncounterID());
        // The commit comes after savePatientContextData, so an exception while saving the context
        // skips the commit of the patient row.
        connection.commit();
        } catch (Exception e){
            String msg = new StringBuffer("PersonalWorklistDataObject setPatientDataToOracleDB() ").
                        append("has exception ")
                        .append(e.getLocalizedMessage()).toString();
            mLogger.log(Level.SEVERE, msg, e);
        } finally{
            finalStatement(ps, connection);
        }
    }


    private String passwordEncodeDecode(String str) {
        if (str != null && !str.trim().equals(""))
            return se.encrypt(str);
        return str;
    }
    /**
     * Sets the follow-up date on the rows matching the patient's module, owner, group, patient ID
     * and facility, plus the encounter ID when it is non-blank. The SQL is assembled as text and
     * then prepared with no parameters.
     */
    public synchronized void updateFollowUpDate(PersonalWorklistPatient pwp) {
        StringBuffer bf = new StringBuffer();
        bf.append("update personalworklistpatient set followupdate = '");
        bf.append(encode(HPPPortletUtils.formatDate(pwp.getFollowUpDate())));
        bf.append("' where moduleID = '");
        bf.append(encode(pwp.getModuleID()));
        bf.append("' and owner = '");
        bf.append(encode(pwp.getOwner()));
        bf.append("' and groupID = '");
        bf.append(encode(pwp.getGroupID()));
        bf.append("' and patientId = '");
        bf.append(encode(pwp.getPatientID()));
        // Each fragment opens a value and the next one closes it, so the optional encounter clause
        // slots in without breaking the quoting. With no encounter the text reads patientId = 'P'
        // and facility = 'F'; with encounter E it reads patientId = 'P' and encounterID = 'E' and
        // facility = 'F', values shown before encoding.
        if (pwp.getEncounterID() != null && 
            !(pwp.getEncounterID().trim().equals(""))){
            bf.append("' and encounterID = '");
            bf.append(encode(pwp.getEncounterID()));
        }
        bf.append("' and facility = '");
        bf.append(encode(pwp.getFacility()));
        bf.append("'");
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            // Uses the inherited getConnection rather than getDataSource, as addPatientNotes and
            // updateTargetPages also do.
            conn = getConnection();
            conn.setAutoCommit(true);
            ps = conn.prepareStatement(bf.toString());
            
            mLogger.log(Level.INFO,
                                    new StringBuffer("SQL string to update followupdate is ")
                                        .append(bf.toString())
                                    .toString());
            
            // Only SQLException is caught here; exceptions raised while building the SQL above
            // happen before the try and reach the caller.
            ps.execute();
        } catch (SQLException e){
            String msg = "Exception has been caught in PersonalWorklistDataObject " +
                "updateFollowUpDate(): " + e.getLocalizedMessage();
            mLogger.log(Level.SEVERE, msg, e);
        } finally{
            finalStatement(ps, conn);
        }
    }
    /**
     * Loads uname's defaults for module mid through getPersonalWorklistDefault, which opens its
     * own connection. It then rejoins the allowed-user list and sets uname as owner and the
     * rejoined string on that loaded object.
     */
    public synchronized void updatePWLOwners(String uname, String owner, String mid){
        Connection connection = null;
        try {
            connection = this.getDataSource().getConnection();
            // update the allowedusers field
              PersonalWorklistDefault pwd = this.getPersonalWorklistDefault(uname, mid);
              ArrayList uList = null;		
              if (pwd != null){
                  uList = HPPPortletUtils.convertStringToArrayList(pwd.getAllowedUsers(), ":");
                  String newList = "";
                  // Joins with ':' between entries and none after the last: ["a", "b", "c"] gives
                  // "a:", then "a:b:", then "a:b:c". A null or empty list leaves newList as the
                  // empty string.
                  if (uList != null && uList.size() > 0){
                      for (int i = 0; i < uList.size(); i++){
                          String aUser = (String)uList.get(i);
                          if (i < uList.size()-1)
                                newList = new StringBuffer(newList).append(aUser).append(":").toString();
                          else 		 			
                                newList = new StringBuffer(newList).append(aUser).toString();
                      }                                            		
                  }
					
                  pwd.setOwner(uname);
                  pwd.setAllowedUsers(newList);              
              }
        } catch (Exception ex){
            String msg = new StringBuffer()
                .append("exception has been caught in PersonalWorklistDataObject ")
                .append("updateOwners(): ").append(ex.getLocalizedMessage()).toString();
            mLogger.log(Level.SEVERE, msg, ex);
        } finally {
            finalStatement(null, connection);
        }
    }

    
    /**
     * Reads one serialized default from the old personalworklistdefault table and converts it to
     * the current PersonalWorklistDefault, turning its list-valued users and groups into strings
     * with ':' as separator. The reader is picked by the driver name in dbDriver; a driver
     * matching neither branch, an empty BLOB or any exception yields null.
     */
    protected synchronized PersonalWorklistDefault getPersonalWorklistDefaultFromTable(ResultSet resultSet){
        PersonalWorklistDefault pwDefault = null;
        com.nortafen.hef.portal.personalworklist.PersonalWorklistDefault oldDefault = null;
        InputStream istream = null;
        try {
            // Matches either capitalization of the vendor name anywhere in the driver class name;
            // the column is then cast to oracle.sql.BLOB.
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1) {                                                        
                BLOB blob = (BLOB)resultSet.getBlob("personalworklistdefault");
                if (blob != null && blob.length() > 0){
                    // BLOB positions start at 1, and the length is cast to int, so the whole value
                    // is read into memory at once.
                    istream = new BufferedInputStream(new ByteArrayInputStream(blob.getBytes(1, (int)blob.length())));        
                    ObjectInputStream oistream = new ObjectInputStream(istream);
                    oldDefault = (com.nortafen.hef.portal.personalworklist.PersonalWorklistDefault)oistream.readObject();
                }
            }
            // For this driver class the column is read as a plain binary stream and deserialized
            // directly.
            if (dbDriver.indexOf("com.inet.tds.TdsDriver") > -1){
                istream = resultSet.getBinaryStream("personalworklistdefault");		
                ObjectInputStream oistream = new ObjectInputStream(istream);
                
                oldDefault = (com.nortafen.hef.portal.personalworklist.
                        PersonalWorklistDefault)oistream.readObject();
            }
        } catch (Exception ex) {
            String msg = "exception has been caught in PersonalWorklistDataObject " +
                "getPersonalWorklistDefaultFromTable() " + ex.getLocalizedMessage();
            mLogger.log(Level.SEVERE, msg, ex);
        } 
        // Field-by-field copy from the old class in the portal package. The list fields become
        // ':'-separated strings, the form stored in personalworklistdefaultdata and split again by
        // callers such as setPersonalWorklistDefault.
        if (oldDefault != null){
            pwDefault = new PersonalWorklistDefault();
            pwDefault.setAllowedUsers(HPPPortletUtils.convertArrayListToString(oldDefault.getAllowedUsers(), ":"));
            pwDefault.setDefaultGroup(oldDefault.getDefaultGroup());
            pwDefault.setDefaultView(oldDefault.getDefaultView());
            pwDefault.setGroups(HPPPortletUtils.convertArrayListToString(oldDefault.getGroups(), ":"));
            pwDefault.setLinkTab(oldDefault.getLinkTab());
            pwDefault.setModuleID(oldDefault.getModuleID());
            pwDefault.setOwner(oldDefault.getOwner());
        }
        return pwDefault;
    }
        
    /**
     * Reads defaults from personalworklistdefaultdata on the caller's connection and leaves it
     * open; only its own statement goes to finalStatement. A null owner or mid drops that
     * condition. If several rows match, the last one read is returned, and none gives null.
     */
    protected synchronized PersonalWorklistDefault getPersonalWorklistDefaultData(Connection conn, String owner, String mid){
        PersonalWorklistDefault pwDefault = null;

        Statement statement = null; 
        if (conn != null){
            try {
                statement = conn.createStatement();
                StringBuffer sbf = new StringBuffer();
                sbf.append("select * from personalworklistdefaultdata where ");
				boolean init = false;
				if (owner !=null) {
					sbf.append("owner = '");
					sbf.append(encode(owner));
					sbf.append("'");
					init = true;
				}
				if (mid != null){
					if (init)
						sbf.append(" and ");
					sbf.append(" moduleID = '");
					sbf.append(encode(mid));	
					sbf.append("'");				
				}
                
                ResultSet rs = statement.executeQuery(sbf.toString());
                while (rs.next()){
                    pwDefault = constructPersonalWorklistDefault(rs);                    
                }
                rs.close();
            } catch (Exception ex) {
                String msg = "Exception has been caught in PersonalWorklistDataObject " +
                    "getPersonalWorklistDefaultData() " + ex.getLocalizedMessage();
                mLogger.log(Level.SEVERE, msg, ex);
            } finally {finalStatement(statement, null);}
        }        
        
        return pwDefault;
    }
    
    /**
     * A null default is ignored; otherwise its seven fields are passed on.
     */
    protected synchronized void savePersonalWorklistDefaultData(PersonalWorklistDefault pwd){
        if (pwd != null) {
            this.savePersonalWorklistDefaultData(pwd.getOwner(), pwd.getModuleID(), 
                                                pwd.getDefaultView(), pwd.getDefaultGroup(), 
                                                pwd.getLinkTab(), pwd.getGroups(), 
                                                pwd.getAllowedUsers());                        
        }
    }

    /**
     * Upserts by delete then insert, keyed on owner and moduleId, on one connection. The delete
     * runs first so the insert cannot duplicate a row; if the insert then fails, the old row is
     * already gone unless the connection defers commits.
     */
    protected synchronized void savePersonalWorklistDefaultData(String owner, String moduleId,
                                                                String defaultView, String defaultGroup, 
                                                                String linkTab, String groups, 
                                                                String allowedUsers){
        PreparedStatement ps = null;
        Connection connection = null;

        try {
            mLogger.log(Level.FINE,
                        "PersonalworklistDataObject savePersonalWorklistDefaultData() begin.");
            connection = this.getDataSource().getConnection();
            
            // first remove the existing row from the personalworklistdefaultdata table
            StringBuffer bf = new StringBuffer();
            // The delete SQL is assembled as text with encoded values and then prepared without
            // parameters.
            bf.append("delete from personalworklistdefaultdata where owner='");
            bf.append(encode(owner));
            bf.append("' and moduleID='");
            bf.append(encode(moduleId));
            bf.append("'");
            ps = connection.prepareStatement(bf.toString());                                                                                                                
            ps.execute();
            ps.close();
            bf = new StringBuffer();

            // Seven positional values in the table's column order: owner, moduleID, defaultView,
            // defaultGroup, linkTab, groups and allowedUsers; constructPersonalWorklistDefault
            // reads them back by these names.
            bf.append("insert into personalworklistdefaultdata values(?,?,?,?,?,?,?)");
            ps = connection.prepareStatement(bf.toString());
            ps.setString(1, encode(owner));
            ps.setString(2, encode(moduleId));
            ps.setString(3, encode(defaultView));
            ps.setString(4, encode(defaultGroup));
            ps.setString(5, encode(linkTab));
            ps.setString(6, encode(groups));
            ps.setString(7, encode(allowedUsers));
            ps.execute();
            ps.close();

            mLogger.log(Level.FINE,
                        "PersonalworklistDataObject savePersonalWorklistDefaultData() begin.");
        }
        catch (Exception e) {
            String msg = "Exceptions have beem caught in PersonalworklistDataObject " +
                "savePersonalWorklistDefaultData(): " +
                e.getLocalizedMessage();
            mLogger.log(Level.SEVERE, msg, e);
        }
        finally {
            finalStatement(ps, connection);
        }

    }    

    /**
     * Builds a default from the current row by column name, decoding each value; the constructor
     * takes them in the same order as the insert in savePersonalWorklistDefaultData. An
     * SQLException goes to the caller.
     */
    private PersonalWorklistDefault constructPersonalWorklistDefault(ResultSet rs) throws SQLException{
        PersonalWorklistDefault pwd = null;
        
        String owner = decode(rs.getString("owner"));
        String mid = decode(rs.getString("moduleID"));
        String dview = decode(rs.getString("defaultView"));
        String dgroup = decode(rs.getString("defaultGroup"));
        String tab = decode(rs.getString("linkTab"));
        String groups = decode(rs.getString("groups"));
        String users = decode(rs.getString("allowedUsers"));
        pwd = new PersonalWorklistDefault(owner, mid, dview, dgroup, tab, 
                                          groups, users);
        return pwd;
    }

    /**
     * Adds a note for the patient stamped with the current time, since a null creation date makes
     * addPatientNotes use now.
     */
    public synchronized void addPatientNotes(PersonalWorklistPatient pwp, String notes, 
                                             String author) {
        this.addPatientNotes(pwp.getOwner(), pwp.getModuleID(), pwp.getGroupID(), pwp.getEncounterID(), 
                            pwp.getFacility(), notes, author, null);
    }
    /**
     * Same as above with a caller-supplied creation date string, which must follow
     * NOTE_DATE_FORMAT for getPatientNotes to parse it.
     */
    public synchronized void addPatientNotes(PersonalWorklistPatient pwp, String notes, 
                                             String cDate, String author) {
        this.addPatientNotes(pwp.getOwner(), pwp.getModuleID(), pwp.getGroupID(), pwp.getEncounterID(), 
                            pwp.getFacility(), notes, author, cDate);
    }
    
    
    /**
     * Inserts one note row on its own auto-commit connection, so the note is visible at once to
     * other connections, such as the one getPatientData uses right after migrating an inline note.
     */
    public synchronized void addPatientNotes(String owner, String mid, String gid, 
                                             String eid, String fid, String note, String author, String cDate) {
        mLogger.log(Level.FINE,"PersonalWorklistDataObject addPatientNotes() start method");
        PreparedStatement ps = null;
        Connection conn = null;
        try {                                                
            conn = getConnection();
            conn.setAutoCommit(true);
            if (conn != null){
                // Positional insert: the table stores facility before encounter ID even though
                // this method takes eid before fid, so positions 4 and 5 must stay as they are.
                String sqlStr = "insert into personalworklistnote values(?,?,?,?,?,?,?,?)";                      
                conn.setAutoCommit(true);
                ps = conn.prepareStatement(sqlStr);
                ps.setString(1, encode(owner));
                ps.setString(2, encode(mid));
                ps.setString(3, encode(gid));
                ps.setString(4, encode(fid));
                ps.setString(5, encode(eid));
                // The note text goes in without encode and getPatientNotes reads it without
                // decode, so both sides have to change together.
                ps.setString(6, note);
                ps.setString(7, encode(author));
                // A null cDate becomes the current time formatted with NOTE_DATE_FORMAT, which
                // getPatientNotes parses with the same pattern.
                if (cDate == null){
                    cDate = HPPPortletUtils.formatDate(new Date(), NOTE_DATE_FORMAT);
                }
                ps.setString(8, encode(cDate));
                ps.execute();
            }
        } catch (SQLException e) {
            String msg = new StringBuffer()
            .append("Exception has been caught in PersonalWorklistDataObject addPatientNotes() ")
            .append(e.getLocalizedMessage()).toString();
            mLogger.log(Level.SEVERE, msg, e);
        }  finally{
            finalStatement(ps, conn);
        }
        mLogger.log(Level.FINE, "PersonalWorklistDataObject addPatientNotes() end method");
    }

    /**
     * Opens a connection, delegates to the private overload and closes the connection; it returns
     * an empty list if no connection can be obtained.
     */
    public synchronized ArrayList getPatientNotes(String owner, String mid, String gid,
         String eid, String fid) {
        ArrayList aList = new ArrayList();
        Connection connection = null;
        try {
            connection = this.getDataSource().getConnection();
            if (connection != null)
                aList = getPatientNotes(connection, owner, mid, gid, eid, fid);

        } catch (Exception e) {
            String msg = new StringBuffer()
            .append("Exception has been caught in PersonalWorklistObject getPatientNotes(): ")
            .append(e.getLocalizedMessage()).toString();
            mLogger.log(Level.SEVERE, msg, e);
            return aList;
        } finally {
            finalStatement(null, connection);
        }
        return aList;
    }
    /**
     * Loads the notes of one patient entry as Notes objects, matched on owner, module, group and
     * facility, and on encounter ID only when it is non-blank. A null connection or a query error
     * gives an empty or partial list. The connection belongs to the caller and stays open.
     */
    private synchronized ArrayList getPatientNotes(Connection conn, String owner, String mid, String gid,
     String eid, String fid){
        ArrayList nList = new ArrayList();
        if (conn != null){
            mLogger.log(Level.FINE,"PersonalWorklistDataObject getPatientNotes() start method");
            StringBuffer bf = new StringBuffer();
            bf.append("select * from personalworklistnote where");
            bf.append(" owner='");
            bf.append(encode(owner));
            bf.append("' and moduleID='");
            bf.append(encode(mid));
            bf.append("' and groupID='");
            bf.append(encode(gid));
            bf.append("' and facility='");
            bf.append(encode(fid));
            // The closing quote is appended after the branch, so it ends either the facility or
            // the encounter value: 'F' alone, or 'F' and encounterID='E'.
            if (eid != null && !eid.trim().equals("")){
                bf.append("' and encounterID='");
                bf.append(encode(eid));
            }    
            bf.append("'");        
            PreparedStatement ps = null;
            try {
                mLogger.log(Level.FINE,new StringBuffer(
                    "SQL String to get patient notes is ")
                    .append(bf.toString()).toString());
                ps = conn.prepareStatement(bf.toString());

                ResultSet rs = ps.executeQuery();
                Notes notes = null;
                mLogger.log(Level.FINE,"PersonalWorklistDataObject getPatientNotes() start to get recorde set");

                while (rs.next()){  
                    // The note is read raw to match the unencoded write in addPatientNotes, while
                    // author and createdate are decoded.
                    String note = rs.getString("note");
                    String author = decode(rs.getString("author"));
                    // createdate must match NOTE_DATE_FORMAT, as written by addPatientNotes and by
                    // the inline-note migration.
                    Date date = HPPPortletUtils.convertIntoDate(decode(rs.getString("createdate")), NOTE_DATE_FORMAT);
                    
                    notes = new Notes(note, date, author);
                    nList.add(notes);                                                    
                }
                rs.close();
            } catch (Exception e) {
                String msg = new StringBuffer()
                .append("PersonalWorklistDataObject getPatientNotes() ")
                .append(e.getLocalizedMessage()).toString();
                mLogger.log(Level.SEVERE, msg, e);
            } finally{
                finalStatement(ps, null);
            }
            mLogger.log(Level.FINE,"PersonalWorklistDataObject getPatientNotes() end method");
        }         
        return nList;
    }
    
    /**
     * Deletes notes for owner, module and group on the caller's connection, narrowed by facility
     * when it is non-null and by encounter when it is non-blank; with both absent, every note of
     * the group goes. An SQLException propagates to the catch in deletePatientDataFromDB.
     */
    private synchronized void deletePatientNotes(Connection conn, String owner, String mid, String gid,
                                                String eid, String fid) throws SQLException{
        if (conn != null){                                                
            StringBuffer bf = new StringBuffer();
            bf.append("delete from personalworklistnote where");
            bf.append(" owner='");
            bf.append(encode(owner));
            bf.append("' and moduleID='");
            bf.append(encode(mid));
            bf.append("' and groupID='");
            bf.append(encode(gid));
            bf.append("'");
            if (fid != null) {
                bf.append(" and facility='");
                bf.append(encode(fid));
                bf.append("'");
            }
            if (eid != null && !(eid.trim().equals(""))){
                bf.append(" and encounterID='");
                bf.append(encode(eid));
                bf.append("'");
            }
            PreparedStatement ps = conn.prepareStatement(bf.toString());
            ps.execute();
            ps.close();        
        }                                                        
    }

    /**
     * One-off copy of access rights into the accessrights table; it does nothing if that table
     * already has any row. Otherwise, for each distinct owner and group in the patient table, it
     * inserts one access-right row per allowedUser found in the doctor table for that owner under
     * old_bean_id, written with moduleId as the module.
     */
    public synchronized void dumpAccessRightsDatatoNewTable(String old_bean_id, String moduleId){
        PreparedStatement ps = null;
        Connection connection = null;
        ResultSet rs = null;
        try {  
            connection = this.getDataSource().getConnection();            
            StringBuffer bf = new StringBuffer();
            bf.append(new StringBuffer("select * from ").append(tableSuffix)
                                      .append("accessrights").toString());
            ps = connection.prepareStatement(bf.toString());
            rs = ps.executeQuery();
            // Any existing row counts as already copied; the return still passes through finally,
            // which closes the result set and statement.
            if (rs.next()){
                mLogger.log(Level.INFO, "Dump Access rights data has already been done.");    
                return;
            }
            rs.close();
            ps.close();
            bf = new StringBuffer();
            // Distinct runs over owner, moduleID and groupID, while each AccessRight takes its
            // module from the moduleId argument, so an owner and group present under two modules
            // produce two entries and two inserts.
            bf.append(new StringBuffer("select distinct owner, moduleID, groupID from ").append(tableSuffix)
                                          .append("patient").toString());
	
            ps = connection.prepareStatement(bf.toString());
            mLogger.info(bf.toString());
            
            rs = ps.executeQuery();
            ArrayList arList = new ArrayList();
            AccessRight ar = null;
            while (rs.next()){
                String owner = decode(rs.getString("owner"));
                // Owner and group are decoded here and encoded again when bound, so the inserted
                // rows hold the same stored form.
                ar = new AccessRight(owner,moduleId, decode(rs.getString("groupID")));
                arList.add(ar);
            }
            rs.close();
            ps.close();
            
            if (arList != null && arList.size() > 0){
                for (int i = 0; i < arList.size(); i++){
                    bf = new StringBuffer();
                    ar = (AccessRight)arList.get(i);
                    // INSERT ... SELECT copies rows inside the database: owner and allowedUser
                    // come from the doctor table, module and group from parameters 1 and 2, and
                    // rows are selected by the owner and old module ID in parameters 3 and 4.
                    bf.append(new StringBuffer("insert into ").append(tableSuffix)
                                          .append("accessrights (owner, moduleID, groupID, allowedUser)")
                                          .append(" select owner, ?, ?, allowedUser from ")
                                          .append(tableSuffix).append("doctor where owner = ?")
                                          .append(" and moduleID = ?").toString());                          
                    mLogger.info(bf.toString());
                    ps = connection.prepareStatement(bf.toString());
                    ps.setString(1, encode(moduleId));
                    ps.setString(2, encode(ar.getGroupID()));
                    ps.setString(3, encode(ar.getOwner()));
                    ps.setString(4, encode(old_bean_id));
                    ps.execute();
                    ps.close();
                }
            }
            ps.close();
        } catch (Exception e) {
            String msg = "Exception has been caught in PersonalWorklistObject " +
                "dumpAccessRightsDatatoNewTable(): " + e.getLocalizedMessage();
            mLogger.log(Level.SEVERE, msg, e);
        } finally{
            try { rs.close(); } catch (Exception ex){mLogger.log(Level.SEVERE, 
                                                                 ex.getLocalizedMessage());}
            finalStatement(ps, connection);
        }
    }
    
    /**
     * Rewrites every followupdate and birthdate in the patient table from the oldDFMT format to
     * newDFMT. It reads all pairs first, then issues one UPDATE per pair, matching rows by their
     * old follow-up and birth date values; a null format does nothing.
     */
    public synchronized void updatePersonalWorklistDateFormat(String oldDFMT, String newDFMT)    {
        if (oldDFMT != null && newDFMT != null){
            PreparedStatement ps = null;
            Connection connection = null;
            ResultSet rs = null;
            try { 
                connection = this.getDataSource().getConnection();
                connection.setAutoCommit(true);
                StringBuffer bf = new StringBuffer();
                bf.append("SELECT followupdate, birthdate from personalworklistpatient");
                ps = connection.prepareStatement(bf.toString());
                rs = ps.executeQuery();
                ArrayList fdList = new ArrayList();
                ArrayList bdList = new ArrayList();
                // fdList and bdList are filled together, so index i in both comes from the same
                // row.
                while (rs.next()){ 
                    fdList.add(decode(rs.getString("followupdate")));
                    bdList.add(decode(rs.getString("birthdate")));
                }
                ps.close();
                
                if (fdList != null && fdList.size() > 0){
                    for (int i = 0; i < fdList.size(); i++){
                        bf = new StringBuffer();
                        String fdate = (String)fdList.get(i);
                        String bdate = (String)bdList.get(i);
                        
                        // Several rows with the same pair are all rewritten by the first UPDATE
                        // for that pair; the repeated UPDATEs for it then match no row, unless the
                        // converted text equals the original.
                        bf.append("UPDATE personalworklistpatient set followupdate = ?");
                        bf.append(", birthdate = ?");
                        bf.append(" where (followupdate = ?"); 
                        bf.append(" or followupdate = ?");
                        bf.append(") and birthdate = ?");
                        ps = connection.prepareStatement(bf.toString());
                        ps.setString(1, encode(HPPPortletUtils.changeDateFormat(oldDFMT, newDFMT, fdate)));
                        ps.setString(2, encode(HPPPortletUtils.changeDateFormat(oldDFMT, newDFMT, bdate)));
                        ps.setString(3, encode(fdate));
                        // Parameter 4 is the raw follow-up date, so a row whose followupdate was
                        // stored without encoding also matches, alongside the encoded form in
                        // parameter 3; birthdate is matched only in its encoded form.
                        ps.setString(4, fdate);
                        ps.setString(5, encode(bdate));
                        mLogger.log(Level.INFO,
                                                new StringBuffer("SQL String to change date format is ........")
                                                    .append(bf.toString())
                                                .toString());                
                        ps.execute();
                        ps.close();
                    }                
                }
                rs.close();
                ps.close();          
            } catch (Exception e) {
                String msg = "Exception has been caught in PersonalWorklistObject " +
                    "updatePersonalWorklistDateFormat(): " + e.getLocalizedMessage();
                mLogger.log(Level.SEVERE, msg, e);
            } finally{
                try { rs.close(); } catch (Exception ex){
                    mLogger.log(Level.SEVERE, 
                                ex.getLocalizedMessage());
                }
                finalStatement(ps, connection);
            }        
        }
    }
    
    /**
     * Returns the distinct decoded linkTab values across all stored defaults, or an empty or
     * partial list on error.
     */
    public ArrayList getTargetPageList(){
        ArrayList pages = new ArrayList();
        mLogger.log(Level.FINE, "PersonalWorklistDataObject getTargetPageList() begin");        
        Connection connection = null;
        Statement statement = null;
        try  {            
            connection = this.getDataSource().getConnection();
            StringBuffer sb  = new StringBuffer("select distinct linkTab from personalworklistdefaultdata");            
            String str = sb.toString();
            mLogger.log(Level.FINE,
                        "PersonalWorklistDataObject getTargetPageList() " +
                        str);

            statement = connection.createStatement();            
            ResultSet resultSet = statement.executeQuery(str);
            while (resultSet.next()) {
                str = resultSet.getString("linkTab");
                pages.add(decode(str));
            }

            resultSet.close();
        } catch (Exception e){ e.printStackTrace();
            mLogger.log(Level.SEVERE,
                    "PersonalWorklistDataObject getTargetPageList() " +
                    e.getLocalizedMessage(), e);
        } finally {
            try {
                if (statement != null)
                    statement.close();
                if (connection != null)
                    connection.close();
            } catch (Exception e) {
                mLogger.log(Level.SEVERE,
                            new StringBuffer("PersonalWorklistDataObject getAllowedDoctorsToView() ").
                            append(e.getLocalizedMessage()).toString(), e);
            }
        }
        return pages;
    }
    
    /**
     * Renames link tabs in personalworklistdefaultdata, pairing oldPages and newPages by index,
     * inside one transaction committed after the loop. Nothing happens if either list is null or
     * empty.
     */
    public void updateTargetPages(ArrayList oldPages, ArrayList newPages){
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            if (oldPages != null && oldPages.size() > 0 && newPages != null && newPages.size() > 0){
                conn = getConnection();
                conn.setAutoCommit(false);
                String sqlstr = "update personalworklistdefaultdata set linkTab = ? where linkTab = ?";
                ps = conn.prepareStatement(sqlstr);
                // The loop runs over oldPages, so newPages needs at least as many entries; a
                // shorter list throws, the exception is logged and commit is not reached. The
                // updates run in list order and see earlier ones, so old [A, B] with new [B, C]
                // first turns A into B, then turns every B, including those, into C.
                for (int i = 0; i < oldPages.size(); i++){
                    ps.setString(1, encode((String)newPages.get(i)));
                    ps.setString(2, encode((String)oldPages.get(i)));
                    System.out.println(new StringBuffer("Sql string to update linkTab in PersonalworklistDefaultdata table is ").
                                           append(sqlstr).append(" [").append((String)newPages.get(i)).append(", ").
                                           append((String)oldPages.get(i)).append("]").toString());
                    ps.execute();
                }
                // The commit makes all renames take effect together, since auto-commit was turned
                // off before the loop.
                conn.commit();
			}                 
        } catch (Exception ex) {
            String msg = "Exception has been caught in PersonalWorklistDataObject " +
                "updateTargetPages(): " + ex.getLocalizedMessage();
            mLogger.log(Level.SEVERE, msg, ex);
        }finally{
            try{
                if (ps != null)ps.close();
                if (conn != null) conn.close();
            } catch (Exception e){}
        }                        
    }
    
}

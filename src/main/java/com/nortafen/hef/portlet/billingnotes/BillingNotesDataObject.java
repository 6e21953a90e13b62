/*
 * Stores and reads billing-notes data through JDBC. It covers access grants between users
 * (billingdoctor), patients on a posting date (billingpatient), charge lines (billingcode), the
 * procedure and diagnosis code tables, and cleanup of billingpatientcontext. Each method opens its
 * own connection, builds SQL text by concatenation (quotes doubled by escapeQuotes, most values
 * passed through encode), runs it, commits writes, and hands statement and connection to
 * finalStatement in a finally block. The shared static dbDriver string, set by getInstance, picks
 * the TO_DATE dialect (driver name containing "oracle" or "Oracle") or the other dialect with +
 * concatenation and CAST, so getInstance must run before any query builder. Rows are keyed by
 * encounter, patient ID, facility, owner username, module and posting date (bdate), and codeorder
 * numbers the charge lines within a key. Failures are caught and logged, so callers get empty,
 * null or -1 results instead of exceptions.
 */
package com.nortafen.hef.portlet.billingnotes;

import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.portlet.HEFNotesDataObject;
import com.nortafen.hef.portlet.HPPPortletUtils;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * getInstance builds a new object on every call, but the driver name and table suffix it sets are
 * static and shared by all instances. Most public methods are synchronized on the instance, so
 * calls through one object run one at a time, while separate instances do not block each other.
 */
public class BillingNotesDataObject extends HEFNotesDataObject
{
    /**
     * Each method logs its SQL text at INFO just before running it, and begin and end markers at
     * FINE, so the INFO log holds the exact statements sent.
     */
    private static Logger mLogger = Logger.getLogger( BillingNotesDataObject.class.getName() );
    /**
     * dateType value that selects filtering on the posting date column bdate, which billingpatient
     * and billingcode both carry.
     */
    public static final String POST_DATE = "Post Date";
    /**
     * dateType value that selects filtering on the service date column cdate, which only
     * billingcode carries, so the service-date forms need billingcode joined.
     */
    public static final String SERVICE_DATE = "Service Date";
    /**
     * Procedure text that marks a charge line as no-charge; patientType 0 and 1 and the
     * includeNoCharge switch compare px against this text after passing it through encode.
     */
    public static final String NO_CHARGE = "No Charge";
    /**
     * Set to true after a committed insert or update of a billingcode row (addBillingCode,
     * updateBillingCode, updateNote); nothing in this class sets it back to false.
     */
    public boolean update = false;

    /**
     * Both static fields are assigned before the object is built, so every instance, including
     * older ones, sees the most recent driver name; the builders call indexOf on dbDriver, so the
     * system property named by defaultDriverPropertyName must be set.
     */
    public static BillingNotesDataObject getInstance()
    {
        dbDriver = System.getProperty(defaultDriverPropertyName);
        tableSuffix = "billing";
        return new BillingNotesDataObject();
    }

    public void finalize() throws Throwable
    {
        super.finalize();
    }

    /**
     * Returns the users that username may open. Each billingdoctor row where username is the
     * granting user yields alloweduser as the code, with allowEdit normalized. A null moduleId
     * drops the module test, so grants from every module are merged, and a user granted in two
     * modules appears twice.
     */
    public synchronized UserPermission[] getAllowedUsers(String username, String moduleId)
    {
        // The zero-length array is the type argument for toArray and also the result when the
        // query fails before conversion.
        UserPermission[] users = new UserPermission[0];
        Vector<UserPermission> v = new Vector<UserPermission>();

        mLogger.log( Level.FINE, "BillingNotesDataObject getAllowedUsers begin" );
        Connection _C = null;
        Statement _S = null;
        try
        {
            // Read methods here open the connection with getConnection(true) and never commit;
            // write methods use getConnection() and commit after each statement.
            _C = getConnection(true);
            _S = _C.createStatement();
        // Get all the users that this user is allowed to access.
            StringBuffer SBF_ = new StringBuffer();
            SBF_.append("select alloweduser, allowEdit from billingdoctor where username='");
            SBF_.append(escapeQuotes(username));
            SBF_.append("'");
            // A null moduleId means no module condition, not a match on a NULL moduleID column.
            if( moduleId != null )
            {
                SBF_.append(" and moduleID = '");
                SBF_.append(escapeQuotes(moduleId));
                SBF_.append("'");
            }
            mLogger.log( Level.INFO, "BillingNotesDataObject getAllowedUsers() " + SBF_.toString() );
            ResultSet _R = _S.executeQuery(SBF_.toString());
            while( _R.next() )
            {
                UserPermission user = new UserPermission();
                String userId = _R.getString("alloweduser");
                String allowEdit = _R.getString("allowEdit");
                // Only the exact text "Yes" survives; null, "yes", "Y" and anything else become
                // "No", so callers only ever see those two values.
                if (allowEdit == null || !allowEdit.equals("Yes"))
                    allowEdit = "No";
                user.setCode(userId);
                user.setAllowEdit(allowEdit);
                v.add(user);
                mLogger.log( Level.FINE, "BillingNotesDataObject getAllowedUsers() " + new StringBuffer(username).append("-allowedUser added to ArrayList--").append(userId).toString() );
            }
            _R.close();
            // The array is built inside the try, so a failure while reading rows returns the empty
            // array, not the rows read so far.
            users = v.toArray(users);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mLogger.log( Level.SEVERE, "BillingNotesDataObject getAllowedUsers() " + e.getLocalizedMessage() );
        }
        finally
        {
            finalStatement(_S, _C);
        }
        return users;
    }

    /**
     * Inverse of getAllowedUsers: it finds billingdoctor rows where username appears as the
     * allowed user and returns each granting username with its allowEdit value normalized to "Yes"
     * or "No".
     */
    public synchronized UserPermission[] getAllowedDoctorsToView(String username, String moduleId)
    {
        UserPermission[] users = new UserPermission[0];
        Vector<UserPermission> v = new Vector<UserPermission>();

        mLogger.log( Level.FINE, "BillingNotesDataObject getAllowedDoctorsToView() begin" );
        Connection _C = null;
        Statement _S = null;
        try
        {
            _C = getConnection(true);
            _S = _C.createStatement();
        // Get all the users whose notes this user is allowed to access.
            StringBuffer strB = new StringBuffer("select username, allowEdit from billingdoctor where alloweduser='");
            strB.append(escapeQuotes(username));
            strB.append("'");
            if( moduleId != null )
            {
                strB.append(" and moduleID = '");
                strB.append(escapeQuotes(moduleId));
                strB.append("'");
            }
            mLogger.log( Level.INFO, "BillingNotesDataObject getAllowedDoctorsToView() " + strB.toString() );
            ResultSet _R = _S.executeQuery(strB.toString());
            while( _R.next() )
            {
                UserPermission user = new UserPermission();
                // The code here is the granting user from the username column, where
                // getAllowedUsers returns the alloweduser column.
                String userId = _R.getString("username");
                String allowEdit = _R.getString("allowEdit");
                if (allowEdit == null || !allowEdit.equals("Yes"))
                    allowEdit = "No";
                user.setCode(userId);
                user.setAllowEdit(allowEdit);
                v.add(user);
                mLogger.log( Level.FINE, "BillingNotesDataObject getAllowedDoctorsToView() " + new StringBuffer(username).append("-users added to ArrayList--").append(userId).toString() );
            }
            _R.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mLogger.log( Level.SEVERE, "BillingNotesDataObject getAllowedDoctorsToView() " + e.getLocalizedMessage() );
        }
        finally
        {
            finalStatement(_S, _C);
        }
        // Here the conversion comes after the finally block, so rows read before a failure are
        // still returned.
        users = v.toArray(users);
        return users;
    }

    /**
     * Replaces username's grants. It deletes the user's billingdoctor rows and then inserts one
     * row per entry of allowedUsers. allowEdit is read by the same index, so it must be null or at
     * least as long as allowedUsers; a shorter array throws on the first missing index, which ends
     * the inserts. Every statement commits on its own, so a failure midway leaves the delete and
     * the rows inserted so far in place.
     */
    public synchronized void setAllowedUsers(String username, String moduleId, String[] allowedUsers, String[] allowEdit)
    {
        mLogger.log(Level.FINE, "BillingNotesDataObject setAllowedUsers() begin");
        Connection _C = null;
        Statement _S = null;
        try
        {
        // Delete all the previously added entries for this user
            _C = getConnection();
            _S = _C.createStatement();
            // With a null moduleId the delete is not limited to one module and clears the user's
            // grants everywhere.
            StringBuffer strB = new StringBuffer("delete from billingdoctor where username=");
            strB.append("'");
            strB.append(escapeQuotes(username));
            strB.append("'");
            if( moduleId != null )
            {
                strB.append(" and moduleID = '");
                strB.append(escapeQuotes(moduleId));
                strB.append("'");
            }
            mLogger.log( Level.INFO, "BillingNotesDataObject setAllowedUsers() " + strB.toString() );
            // The delete has its own try, so a failed delete is only logged and the inserts still
            // run, which can leave old and new grants together.
            try
            {
                _S.execute(strB.toString());
                _C.commit();
            }
            catch( Exception e )
            {
                mLogger.log( Level.SEVERE, "BillingNotesDataObject setAllowedUsers() " + e.getLocalizedMessage() );
            }
            mLogger.log( Level.FINE, "BillingNotesDataObject setAllowedUsers() " + new StringBuffer("finished deleting all allowed users for--").append(username).toString() );
            // A null or empty allowedUsers array just clears the grants.
            if(allowedUsers!=null && allowedUsers.length>0)
            {
                for(int i=0; i < allowedUsers.length ; i++)
                {
                // Insert each allowed user for this user.
                    strB = new StringBuffer("insert into billingdoctor values('");
                    // Positional insert: billingdoctor's columns must be in the order username,
                    // moduleID, alloweduser, allowEdit. A null moduleId writes an empty quoted
                    // string there, not NULL.
                    strB.append(escapeQuotes(username));
                    strB.append("','");
                    if( moduleId != null )
                    {
                        strB.append(escapeQuotes(moduleId));
                    }
                    strB.append("','");
                    strB.append(escapeQuotes(allowedUsers[i]));
                    strB.append("','");
                    // With users {u1, u2} and allowEdit {"Yes", null}, u1 is stored with "Yes" and
                    // u2 with "No". The allowEdit text is stored as given after quote doubling,
                    // without the Yes/No normalizing that the readers apply.
                    if (allowEdit == null || allowEdit[i] == null)
                        strB.append("No");
                    else
                        strB.append(escapeQuotes(allowEdit[i]));
                    strB.append("')");

                    mLogger.log(Level.INFO, "BillingNotesDataObject setAllowedUsers()" + strB.toString());
                    // Each insert commits right away; an exception ends the loop through the outer
                    // catch, and earlier rows stay.
                    _S.execute(strB.toString());
                    _C.commit();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mLogger.log( Level.FINE, "BillingNotesDataObject setAllowedUsers() " + e.getLocalizedMessage() );
        }
        finally
        {
            finalStatement(_S, _C);
        }
    }

    /**
     * Adds a billingpatient row unless one already exists for the same encounter, patient ID,
     * facility, owner, module and posting date, then saves the patient's context data. The
     * existence check and the insert share one connection with auto-commit off, and the insert is
     * committed explicitly.
     */
    public synchronized void setPatientData(BillingNotesPatient _BCP)
    {
        Connection _C = null;
        Statement _S = null;
        mLogger.log( Level.FINE, "BillingNotesDataObject setPatientData() Begin" );

        // The two if statements nest, so the early return happens only when first and last name
        // are both missing (null, blank, or the text "null" in any case). A patient with only a
        // last name, such as first "" and last "Doe", is still stored.
        if (_BCP.getFirstName() == null || _BCP.getFirstName().trim().equalsIgnoreCase("null") || _BCP.getFirstName().trim().equals(""))
        if (_BCP.getLastName() == null || _BCP.getLastName().trim().equalsIgnoreCase("null") || _BCP.getLastName().trim().equals("")) {
            mLogger.log(Level.WARNING, "Can not add patient without patient name into database.");
            return;
        }

        try
        {
        // use a single connection for the check and the insert
            _C = getConnection();
            // With auto-commit off, the insert below becomes permanent only through the explicit
            // commit after execute.
            _C.setAutoCommit(false);
            _S = _C.createStatement();

        // check to see if this data exists in the table already
            StringBuffer SB_ = new StringBuffer("select username from billingpatient where ");
            // A null key part becomes an "is null" test so that rows stored with NULL still match;
            // the text "null" gets no special handling here.
            if( _BCP.getEncounterID() != null )
            {
                SB_.append("encounterID='");
                SB_.append(encode(_BCP.getEncounterID()));
                SB_.append("'");
            }
            else
            {
                SB_.append("encounterID is null");
            }

            if( _BCP.getPatientID() != null )
            {
                SB_.append(" and patientID='");
                SB_.append(encode(_BCP.getPatientID()));
                SB_.append("'");
            }
            else
            {
                SB_.append(" and patientID is null");
            }

            if( _BCP.getFacility() != null )
            {
                SB_.append(" and facility='");
                SB_.append(encode(_BCP.getFacility()));
                SB_.append("'");
            }
            else
            {
                SB_.append(" and facility is null");
            }


            SB_.append(" and username=");
            SB_.append("'");
            SB_.append(encode(_BCP.getOwner()));
            SB_.append("'");
            // The module is compared only when non-blank; otherwise a row with the same key in any
            // module counts as already stored.
            if( _BCP.getModuleID() != null && !_BCP.getModuleID().trim().equals("") )
            {
                SB_.append(" and moduleID=");
                SB_.append("'");
                SB_.append(encode(_BCP.getModuleID()));
                SB_.append("'");
            }
            // On the TO_DATE path the date text is wrapped as TO_DATE('text', 'MM/dd/yyyy'); on
            // the other path the quoted text is compared directly. Either way formatDate's output
            // must be month/day/year text to match.
            SB_.append(" and bdate=");
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle")>-1 )
            {
                SB_.append("TO_DATE(");
            }
            SB_.append("'");
            // The check compares the billing date as formatted text, while the insert below binds
            // it as an SQL date through getSQLDate.
            SB_.append(HPPPortletUtils.formatDate(_BCP.getBillingDate()));
            SB_.append("'");
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle")>-1 )
            {
    	    	SB_.append(", 'MM/dd/yyyy')");
            }

            String strB = SB_.toString();
            mLogger.log( Level.INFO, "BillingNotesDataObject setPatientData() " + strB );
            ResultSet _R = _S.executeQuery(strB);

            // A match ends the method here: the objects are closed directly, and the finally block
            // below still runs after this return.
            if (_R.next()) {        // the patient is already stored
                mLogger.log( Level.INFO, "BillingNotesDataObject setPatientData() " + new StringBuffer("data exists - ").append(strB).toString() );
                _R.close();
                _S.close();
                _C.close();
                return;
            }

            _R.close();
        }
        catch( Exception ex )
        {
        	// A failure in the check is only logged; control falls through to the insert, which
        	// then runs without the duplicate check having completed.
        	String msg = new StringBuffer()
                            .append("Exception has been caught in BillingNotesDataObject setPatientData() when checking if patient exist: ")
                            .append(ex.getLocalizedMessage()).toString();
            mLogger.log (Level.SEVERE, msg, ex);
        }
        finally
        {
            // Only the statement is released here; the connection stays open for the insert and is
            // released later with the prepared statement.
            finalStatement(_S, null);
        }

        // The insert uses bound parameters, so names and IDs go in as given, without the encode
        // step that the check above applies.
        PreparedStatement PS_ = null;
        try
        {
            // Fourteen positional parameters: the column order of billingpatient must match the
            // setX calls below, ending with a binary column at index 14.
            StringBuffer SB_ = new StringBuffer("insert into billingpatient values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            String insertSql = SB_.toString();
            mLogger.log( Level.INFO, "BillingNotesDataObject setPatientData()" + insertSql );
            PS_ = _C.prepareStatement(insertSql);
            PS_.setString(1, _BCP.getOwner() );
            PS_.setString(2, null);     // context data column is not filled here
            // The posting date becomes an SQL date here, while getPatientList reads it back with
            // getDate and the check compares formatted text.
            PS_.setDate(3, HPPPortletUtils.getSQLDate(_BCP.getBillingDate()));
            PS_.setString(4, _BCP.getFirstName() );
            PS_.setString(5, HPPPortletUtils.cleanData(_BCP.getMiddleName()) );
            PS_.setString(6, _BCP.getLastName() );
            // The birth date is stored as formatted text, and getPatientList parses it back with
            // convertIntoDate.
            PS_.setString(7, HPPPortletUtils.formatDate(_BCP.getPatientDOB()));
            PS_.setString(8, _BCP.getFacility());
            PS_.setString(9, _BCP.getPatientID());
            PS_.setString(10, _BCP.getEncounterID());
            PS_.setString(11, _BCP.getMRN());
            PS_.setString(12, _BCP.getPatientType());
            PS_.setString(13, _BCP.getReadytopurge());
            // Index 14 is bound as a null Blob when the driver name contains "oracle" or "Oracle",
            // and as a null binary stream of declared length 10 when it names
            // com.inet.tds.TdsDriver.
            if ( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle")>-1 )
            {
                PS_.setBlob(14, (Blob)null);
            }
            if ( dbDriver.indexOf("com.inet.tds.TdsDriver")>-1 )
            {
                PS_.setBinaryStream(14, null, 10);
            }
            PS_.execute();
            // Context data is saved only after this commit, so a failure while saving it leaves
            // the patient row in place.
            _C.commit();

        // store Patient context data
            savePatientContextData(_BCP.getContextData(), _BCP.getFirstName(), _BCP.getLastName(), _BCP.getMiddleName(), _BCP.getEncounterID() );
        }
        catch( Exception ex )
        {
        	String msg = new StringBuffer()
                            .append("Exception has been caught in BillingNotesDataObject setPatientData() when insert new patient: ")
                            .append(ex.getLocalizedMessage()).toString();
            mLogger.log (Level.SEVERE, msg, ex);
        }
        finally
        {
            finalStatement(PS_, _C);
        }
    }

    /**
     * Returns the first patient from getPatientList for the full key, or null when nothing matches
     * or the lookup failed. The list is ordered by last name, so with several matches the one with
     * the alphabetically lowest last name is returned.
     */
    public synchronized BillingNotesPatient getPatientData(String[] usernames, String moduleId, String encounterID, String patientID, String facility, String bdate)
    {
        BillingNotesPatient _BCP = null;
        // getPatientList never returns null, so the null test only guards the size check.
        ArrayList list = getPatientList(usernames, moduleId, encounterID, patientID, facility, bdate );

        if (list != null && list.size() > 0)
        {
            _BCP = (BillingNotesPatient)list.get(0);
        }
        return _BCP;
    }

    /**
     * All patients of the given owners and module on one posting date, with no encounter, patient
     * or facility filter.
     */
    public synchronized ArrayList getPatientData(String[] usernames, String moduleId, String bdate)
    {
        return getPatientList(usernames, moduleId, null, null, null, bdate);
    }

    /**
     * Selects billingpatient rows for the owners, module, encounter, patient ID, facility and
     * exact posting date, ordered by last name. Each row is decoded into a patient, and context
     * data is attached: first through getPatientContextData on the same open connection, otherwise
     * from the row itself through getPatientContextFromTable, which is then saved. Null filters
     * other than usernames are left out.
     */
    public synchronized ArrayList getPatientList(String[] usernames, String moduleId, String encounterID, String patientID, String facility, String bdate)
    {
        mLogger.log( Level.FINE, "Begin getPatientList" );
        ArrayList patients = new ArrayList();
        BillingNotesPatient BCP_ = null;
        mLogger.log( Level.FINE, "BillingNotesDataObject getPatientList() Begin" );
        Connection _C = null;
        Statement _S = null;
        try
        {
            _C = getConnection(true);
            _S = _C.createStatement();
            // The where keyword is written before any condition, so the first condition must come
            // from the owner group.
            StringBuffer SB_ = new StringBuffer("select * from billingpatient where ");
            // For usernames {a, b} this emits (username = 'a' or username = 'b'), each name passed
            // through encode. Every later condition starts with " and ", so callers must pass at
            // least one username for the clause to be valid.
            if( usernames!= null && usernames.length>0 )
            {
                for(int i=0;i<usernames.length;i++)
                {
                    if(i==0)
                    {
                        SB_.append("(");
                    }
                    SB_.append("username = '");
                    SB_.append(encode(usernames[i]));
                    SB_.append("'");
                    if( i<usernames.length-1 )
                    {
                        SB_.append(" or ");
                    }
                    if(i==usernames.length-1 )
                    {
                        SB_.append(")");
                    }
                }
            }

            // Each of these four filters is added only when non-null; there is no "is null"
            // fallback here, unlike setPatientData.
            if( moduleId!=null )
            {
                SB_.append(" and moduleID=");
                SB_.append("'");
                SB_.append(encode(moduleId));
                SB_.append("'");
            }
            if( encounterID != null )
            {
                SB_.append(" and encounterID=");
                SB_.append("'");
                SB_.append(encode(encounterID));
                SB_.append("'");
            }
            if( patientID != null )
            {
                SB_.append(" and patientID=");
                SB_.append("'");
                SB_.append(encode(patientID));
                SB_.append("'");
            }
            if( facility != null )
            {
                SB_.append(" and facility=");
                SB_.append("'");
                SB_.append(encode(facility));
                SB_.append("'");
            }
            // The posting date is always compared, so bdate is required. It is used as given after
            // quote doubling, so on the TO_DATE path it must already be MM/dd/yyyy text.
            SB_.append(" and bdate = ");
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle")>-1 )
            {
                SB_.append("TO_DATE(");
            }
            SB_.append("'");
            SB_.append(escapeQuotes(bdate));
            SB_.append("'");
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle")>-1 )
            {
    	    	SB_.append(", 'MM/dd/yyyy')");
            }
            // Sorting by last name is what makes getPatientData's "first match" deterministic in
            // name order.
            SB_.append(" order by lastname");

            String strB = SB_.toString();
            mLogger.log( Level.INFO, "SQL String to get Patient data : " + strB );

            ResultSet _R = _S.executeQuery(strB);

            int i = 1;
            while( _R.next() )
            {
                BCP_ = new BillingNotesPatient();
                BCP_.setOwner(decode(_R.getString("username")));
                BCP_.setModuleID(decode(_R.getString("moduleID")));
                BCP_.setFirstName(decode(_R.getString("firstname")));
                BCP_.setMiddleName(decode(_R.getString("middlename")));
                BCP_.setLastName(decode(_R.getString("lastname")));
                BCP_.setPatientDOB(HPPPortletUtils.convertIntoDate(decode(_R.getString("birthdate"))));
                // getDate drops any time of day, so the billing date carries only the date part.
                BCP_.setBillingDate(_R.getDate("bdate"));
                BCP_.setFacility(decode(_R.getString("facility")));
                BCP_.setMRN(decode(_R.getString("MRN")));
                BCP_.setReadytopurge(decode(_R.getString("readytopurge")));
                BCP_.setEncounterID(decode(_R.getString("encounterID")));
                BCP_.setPatientID(decode(_R.getString("patientID")));

            // If no data for Context info in database then retrieve it in Source Table - old version support only
                PatientContextI contextData = null;
                // The context lookup uses the patient ID, encounter and facility after decode, as
                // set on the patient just above.
                contextData = getPatientContextData( _C, BCP_.getPatientID(), BCP_.getEncounterID(), BCP_.getFacility() );

                if( contextData == null )
                {
                // Old version support, the data stored in the source table.
                    contextData = getPatientContextFromTable( _R);
                    // Saving the context read from the row means the next read finds it through
                    // getPatientContextData and skips this branch.
                    savePatientContextData(contextData, BCP_.getFirstName(), BCP_.getLastName(), BCP_.getMiddleName(), BCP_.getEncounterID());
                }
                // When neither source has context, the patient is still added, just without
                // context data.
                if ( contextData != null )
                {
                    BCP_.setContextData( contextData );
                }
                else
                {
                    mLogger.log( Level.WARNING, "BillingNotesDataObject getPatientList() Patient Context is null." );
                }
                patients.add(BCP_);
            }
            _R.close();
        }
        catch( Exception e )
        {
            e.printStackTrace();
            mLogger.log( Level.SEVERE, "BillingNotesDataObject getPatientData() " + e.getLocalizedMessage() );
        }
        finally
        {
            finalStatement(_S, _C);
        }
        mLogger.log( Level.FINE, "End getPatientList" );
        return patients;
    }

    /**
     * Same as getPatientList with the module filter left out.
     */
    public synchronized ArrayList getPatientData(String[] usernames, String encounterId, String patientId, String facility, String bdate)
    {
        mLogger.log( Level.FINE, "Begin getPatientData" );
        ArrayList patients = getPatientList(usernames, null, encounterId, patientId, facility, bdate);
        mLogger.log( Level.FINE, "End getPatientData" );
        return patients;
    }

    /**
     * Single-owner overload with no encounter, patient or facility filter.
     */
    public synchronized void deletePatientList(String username, String moduleId, String bdate, boolean clearPatient, boolean purge, boolean removeAll)
    {
        deletePatientList (username, moduleId, bdate, null, null, null, clearPatient, purge, removeAll);
    }

    /**
     * Owner-array overload with no encounter, patient or facility filter.
     */
    public synchronized void deletePatientList(String[] usernames, String moduleId, String bdate, boolean clearPatient, boolean purge, boolean removeAll)
    {
        deletePatientList (usernames, moduleId, bdate, null, null, null, clearPatient, purge, removeAll);
    }

    /**
     * Deletes for every owner in the module: the null name reaches the array overload as null
     * usernames, which writes "username is not null". clearPatient and purge are both off.
     */
    public synchronized void deletePatientList(String moduleID, String bdate, boolean removeAll)
    {
        String name = null;
        // Declaring name as a String picks the single-username overload; a bare null would be
        // ambiguous between the String and String[] versions.
        deletePatientList (name, moduleID, bdate, null, null, null, false, false, removeAll);
    }

    /**
     * Adds encounter, patient and facility filters, with purge off.
     */
    public synchronized void deletePatientList(String username,String moduleID,String bdate,
                                               String encounterId,String patientId,String facility, boolean clearPatient, boolean removeAll)
    {
        deletePatientList (username, moduleID, bdate, encounterId, patientId, facility, clearPatient, false, removeAll);
    }

    /**
     * A non-null username is wrapped in a one-element array; null stays null and means all owners.
     */
    public synchronized void deletePatientList(String username, String moduleID, String bdate,
                                               String encounterId, String patientId, String facility, boolean clearPatient, boolean purge, boolean removeAll)
    {
        String[] usernames = null;
        if( username != null )
        {
            usernames = new String[1];
            usernames[0] = username;
        }
        deletePatientList (usernames, moduleID, bdate, encounterId, patientId, facility, clearPatient, purge, removeAll);
    }

    /**
     * Deletes billingpatient rows matching owners, module, the optional patient keys, posting date
     * and purge flag. removeAll turns the date test into "bdate <", removing everything posted
     * before that date. clearPatient ignores the patient keys and keeps any patient that still has
     * a billingcode line on that date, deleting the rest.
     */
    public synchronized void deletePatientList(String[] usernames, String moduleID, String bdate,
                                               String encounterId, String patientId, String facility, boolean clearPatient, boolean purge, boolean removeAll)
    {
        mLogger.log( Level.FINE, "BillingNotesDataObject deletePatientList() Begin" );
        Connection _C = null;
        Statement _S = null;
        try
        {
            // The delete commits right away; this method touches only billingpatient, and charge
            // lines are removed through the deleteBillingCode overloads.
            _C = getConnection();
            _S = _C.createStatement();
            StringBuffer SB_ = new StringBuffer("delete from billingpatient where ");
            if(usernames!=null && usernames.length>0)
            {
                for(int i=0;i<usernames.length;i++)
                {
                    if(i==0)
                    {
                        SB_.append("(");
                    }
                    SB_.append("billingpatient.username = '");
                    SB_.append(encode(usernames[i]));
                    SB_.append("'");
                    if( i<usernames.length-1 )
                    {
                        SB_.append(" or ");
                    }
                    if(i==usernames.length-1 )
                    {
                        SB_.append(")");
                    }
                }
            }
            else
            {
                // Without owners the clause still needs a first condition; "username is not null"
                // matches every owned row and lets the later conditions start with " and ".
                SB_.append(" username is not null");
            }
            if( moduleID!=null )
            {
                SB_.append(" and billingpatient.moduleID='");
                SB_.append(encode(moduleID));
                SB_.append("'");
            }
            // A patient ID of "null" in any letter case is treated as absent, and with
            // clearPatient set none of these three keys is used.
            if( patientId != null && !patientId.trim().equalsIgnoreCase("null") && !clearPatient)
            {
                SB_.append(" and billingpatient.patientid='");
                SB_.append(encode(patientId));
                SB_.append("'");
            }
            if( facility!=null && !clearPatient )
            {
                SB_.append(" and billingpatient.facility='");
                SB_.append(encode(facility));
                SB_.append("'");
            }
            if( encounterId!=null && !clearPatient )
            {
                SB_.append(" and billingpatient.encounterid='");
                SB_.append(encode(encounterId));
                SB_.append("'");
            }
            // A null bdate deletes across all dates.
            if( bdate != null )
            {
                // With removeAll and a date, for example, every matching patient with an earlier
                // posting date is removed, and rows on that date stay.
                if( removeAll )
                    SB_.append(" and billingpatient.bdate < ");
                else
                    SB_.append(" and billingpatient.bdate = ");
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle")>-1 )
                {
                    SB_.append("TO_DATE(");
                }
                SB_.append("'");
                SB_.append(escapeQuotes(bdate));
                SB_.append("'");
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle")>-1 )
                {
		    		SB_.append(", 'MM/dd/yyyy')");
                }
            }

            // purge limits the delete to rows already flagged readytopurge = 'Yes'.
            if( purge )
                SB_.append(" and billingpatient.readytopurge = 'Yes'");

            // The patient key is owner, encounter and posting-date text joined. For owner "drA"
            // and encounter "E7" it is "drAE7" followed by the date text. The same expression is
            // built over patients joined to billingcode, and a patient whose key appears there
            // still has charge lines and is not deleted.
            if( clearPatient )
            {
                SB_.append(" and (");
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                    SB_.append("billingpatient.username||billingpatient.encounterID||TO_CHAR(billingpatient.bdate ");
                else
                    SB_.append("billingpatient.username+billingpatient.encounterID+CAST(billingpatient.bdate as varchar)");
	        	// This second append completes TO_CHAR(billingpatient.bdate, 'MM/dd/yyyy') on the
	        	// TO_DATE path; the other path has already closed its CAST.
	        	if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
	    	    	SB_.append(", 'MM/dd/yyyy')");

                SB_.append(" not in ");
                SB_.append("(");
                // The subquery's key expression must match the outer one exactly, or NOT IN would
                // compare different text.
                SB_.append("select distinct");
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                    SB_.append(" billingpatient.username||billingpatient.encounterID||TO_CHAR(billingpatient.bdate ");
                else
                    SB_.append(" billingpatient.username+billingpatient.encounterID+CAST(billingpatient.bdate as varchar)");
	        	if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
	    	    	SB_.append(", 'MM/dd/yyyy')");

                SB_.append(" from billingpatient, billingcode ");
                // The subquery always compares bdate, so clearPatient needs a non-null bdate.
                SB_.append("where billingpatient.bdate = ");
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
                    SB_.append("TO_DATE(");
                }
                SB_.append("'");
                SB_.append(escapeQuotes(bdate));
                SB_.append("'");
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
		    		SB_.append(", 'MM/dd/yyyy')");
                }

                // The subquery repeats the owner and module filters so that only this owner's
                // charge lines protect a patient.
                if(usernames!=null && usernames.length>0)
                {
                    for(int i=0;i<usernames.length;i++)
                    {
                        if(i==0)
                        {
                            SB_.append(" and (");
                        }
                        SB_.append("billingpatient.username = '");
                        SB_.append(encode(usernames[i]));
                        SB_.append("'");
                        if( i<usernames.length-1 )
                        {
                            SB_.append(" or ");
                        }
                        if(i==usernames.length-1)
                        {
                            SB_.append(")");
                        }
                    }
                }

                if( moduleID!=null )
                {
                    SB_.append(" and billingpatient.moduleID = '");
                    SB_.append(encode(moduleID));
                    SB_.append("'");
                }
                SB_.append(" and ");
                SB_.append("(");
                // A NULL patient ID or facility on the patient row matches any charge value;
                // encounter, posting date and owner must be equal.
                SB_.append("billingpatient.encounterID = billingcode.encounterID");
                SB_.append(" and (billingpatient.patientID is null or billingpatient.patientID = billingcode.patientID)");
                SB_.append(" and (billingpatient.facility is null or billingpatient.facility = billingcode.facility)");
                SB_.append(" and billingpatient.bdate = billingcode.bdate");
                SB_.append(" and billingpatient.username = billingcode.username");
                SB_.append(")");
                // Three closers end, in order, the join group, the subquery and the " and (" group
                // opened for clearPatient.
                SB_.append(")");
                SB_.append(")");
            }
            // The whole statement runs as one delete, and the commit follows it.
            String strB = SB_.toString();
            mLogger.log( Level.INFO, "BillingNotesDataObject deletePatientList() " + strB );
            _S.execute(strB);
            _C.commit();

        }
        catch( Exception e )
        {
            e.printStackTrace();
            mLogger.log( Level.SEVERE, "BillingNotesDataObject deletePatientList() " + e.getLocalizedMessage() );
        }
        finally
        {
            finalStatement(_S, _C);
        }

    }

    /**
     * No date range and no recorded filter; flag is passed as the status filter.
     */
    public synchronized ArrayList getPatientList(String[] usernames, String moduleID, String bdate, String patientName, int patientType, String status)
    {
        return getPatientList(usernames,moduleID,bdate,patientName,null,null,null,null,patientType,status);
    }

    /**
     * Adds the recorded filter and leaves out the date range.
     */
    public synchronized ArrayList getPatientList(String[] usernames, String moduleId, String bdate, String patientName, String recorded, int patientType, String status )
    {
        return getPatientList(usernames, moduleId, bdate, patientName, null, null, null, recorded, patientType, status);
    }

    /**
     * Returns BillingNotesCodes built from patients joined to their charge lines, or, for
     * patientType 3, patients without matching charge lines. Filters come from getDateString,
     * owners, module, a name prefix, recorded and the status flag. patientType filters twice: in
     * SQL, where 0 excludes no-charge procedures and 1 keeps only them, and again in Java after
     * decode.
     */
    public synchronized ArrayList getPatientList(String[] usernames, String moduleID, String bdate, String patientName,
                                                 String dateType, String startDate, String endDate, String recorded, int patientType, String flag)
    {
        mLogger.log( Level.FINE, "BillingNotesDataObject getPatientList() Begin" );
        Connection _C = null;
        Statement _S = null;
        ArrayList codeList = null;
        boolean withoutNotes = false;
        // patientType 3 is the "without notes" mode: select patients whose key is not in the set
        // of keys that have charge lines.
        if( patientType == 3 )
        {
            withoutNotes = true;
        }
        try
        {
            _C = getConnection(true);
            _S = _C.createStatement();
            StringBuffer SB_ = new StringBuffer();
            // In that mode billingcode is joined only for a service-date filter, since cdate lives
            // there; otherwise billingpatient is read alone.
            if( withoutNotes &&
            		(dateType == null || !dateType.equals("Service Date")) )
            {
            	SB_.append("select * from billingpatient where");
            }
            else
            {
    	        SB_.append("select * from billingpatient, billingcode where");
            }

            // getDateString is called twice, once to test and once to append. It returns empty
            // text when no date form applies, and then no " and " is added.
            if( !getDateString(dateType, bdate, startDate, endDate).trim().equals("") )
            {
                SB_.append(getDateString(dateType, bdate, startDate, endDate));
                SB_.append(" and ");
            }

            // When a date condition was written it ends with " and ", so the owner group has to
            // follow; callers must pass at least one owner whenever a date is given.
            if( usernames != null && usernames.length > 0 )
            {
                for( int i=0; i < usernames.length; i++ )
                {
                    if( i==0 )
                        SB_.append(" (");
                    SB_.append("billingpatient.username = '");
                    SB_.append(encode(usernames[i]));
                    SB_.append("'");
                    if( i < usernames.length - 1 )
                        SB_.append(" or ");
                    if( i == usernames.length - 1 )
                        SB_.append(")");
                }
            }
            if( moduleID!=null )
            {
                SB_.append(" and billingpatient.moduleID='");
    	        SB_.append(encode(moduleID));
            	SB_.append("'");
            }
            // The name test is a prefix match on "last first middle" joined by spaces: "Doe J"
            // matches lastname Doe with any first name starting with J.
            if( patientName != null && !patientName.trim().equals("") )
            {
        	    if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
            		SB_.append(" and billingpatient.lastname || ' ' || billingpatient.firstname || ' ' || billingpatient.middlename like '");
                }
        		else
                {
                    SB_.append(" and billingpatient.lastname + ' ' + billingpatient.firstname + ' ' + billingpatient.middlename like '");
                }
                // Only quotes are doubled in the pattern; a % or _ typed in the name acts as a
                // LIKE wildcard.
                SB_.append(escapeQuotes(patientName) + "%'");
            }
            // With a service-date range the join conditions are written here as well, tying each
            // patient to the charge lines whose cdate falls in the range.
            if( dateType != null && dateType.equals(SERVICE_DATE) && startDate != null && endDate != null )
            {
                SB_.append(" and (billingpatient.encounterID = billingcode.encounterID");
                SB_.append(" and (billingpatient.patientID is null or billingpatient.patientID = 'null' or billingpatient.patientID ='NULL' or billingpatient.patientID = billingcode.patientID)");
                SB_.append(" and (billingpatient.facility is null or billingpatient.facility = 'null' or billingpatient.facility = 'NULL' or billingpatient.facility = billingcode.facility)");
                SB_.append(" and billingpatient.bdate = billingcode.bdate");
                SB_.append(" and billingpatient.username = billingcode.username)");

            }

            // recorded "purge" keeps rows flagged ready to purge and "hide" keeps unflagged rows;
            // "recorded" is handled further down, and other values add nothing here.
            if( recorded!=null )
            {
                if( recorded.equals("purge") )
                    SB_.append(" and billingpatient.readytopurge = 'Yes'");
                else if( recorded.equals("hide") )
                    SB_.append(" and billingpatient.readytopurge is null");
            }

            // From here the text depends on the mode. Normal mode puts the join conditions inside
            // this group. patientType 3 opens a NOT IN subquery that rebuilds the date, owner and
            // module filters before the same join conditions.
            SB_.append(" and (");
            if( withoutNotes )
            {
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
                    SB_.append("billingpatient.username||billingpatient.encounterID||TO_CHAR(billingpatient.bdate ");
                }
                else
                {
                    SB_.append("billingpatient.username+billingpatient.encounterID+CAST(billingpatient.bdate as varchar)");
                }
	        	if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
	    	    	SB_.append(", 'MM/dd/yyyy')");
                // The key on both sides of NOT IN is owner, encounter and posting-date text, built
                // as in deletePatientList.
                SB_.append(" not in ");
                SB_.append("(");
                SB_.append("select distinct ");
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
                    SB_.append("billingpatient.username||billingpatient.encounterID||TO_CHAR(billingpatient.bdate ");
                }
                else
                {
                    SB_.append("billingpatient.username+billingpatient.encounterID+CAST(billingpatient.bdate as varchar)");
                }
    	        	if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
    	    	    	SB_.append(", 'MM/dd/yyyy')");
                SB_.append(" from billingpatient, billingcode where ");

                // Inside the subquery getDateString is used again, so the date filter limits which
                // charge lines count as existing notes.
                if( !getDateString(dateType, bdate, startDate, endDate).trim().equals("") )
                {
                    SB_.append(getDateString(dateType, bdate, startDate, endDate));
                    SB_.append(" and ");
                }

                if( usernames != null && usernames.length > 0 )
                {
                    for( int i=0; i < usernames.length; i++ )
                    {
                        if( i==0 )
                            SB_.append("(");
                        SB_.append("billingpatient.username = '");
		                SB_.append(encode(usernames[i]));
 		                SB_.append("'");
                        if( i < usernames.length - 1 )
                            SB_.append(" or ");
                        if( i == usernames.length - 1 )
                            SB_.append(")");
                    }
                }

                if( moduleID!=null )
                {
                    SB_.append(" and billingpatient.moduleID = '");
    	            SB_.append(encode(moduleID));
            	    SB_.append("'");
                }
                SB_.append(" and ");
                SB_.append("(");
            }

            // A patient ID or facility stored as NULL, or as the text "null" or "NULL", matches
            // any charge value, so patients saved without these keys still pair with their
            // charges.
            SB_.append("billingpatient.encounterID = billingcode.encounterID");
            SB_.append(" and (billingpatient.patientID is null or billingpatient.patientID = 'null' or billingpatient.patientID = 'NULL' or billingpatient.patientID = billingcode.patientID)");
            SB_.append(" and (billingpatient.facility is null or billingpatient.facility = 'null' or billingpatient.facility = 'NULL' or billingpatient.facility = billingcode.facility)");
            SB_.append(" and billingpatient.bdate = billingcode.bdate");
            SB_.append(" and billingpatient.username = billingcode.username");

            // For patientType 3, recorded "recorded" narrows the subquery to charge lines not
            // marked recorded, so patients whose lines are all recorded also come back as without
            // notes.
            if( withoutNotes )
            {
            	if( recorded != null && recorded.equals("recorded") )
            	{
            		SB_.append(" and billingcode.status <> 'recorded'");
            	}
            }

            // 0 excludes and 1 keeps no-charge procedures in SQL; the Java filter below tests the
            // decoded values again.
            if( patientType == 0 )
            {
                SB_.append(" and billingcode.px <> '" + encode(NO_CHARGE) + "'");
            }
            else if( patientType == 1 )
            {
                SB_.append(" and billingcode.px = '" + encode(NO_CHARGE) + "'");
            }

            // A flag other than null or "All" filters billingcode.status: "none" (any case) means
            // status null or not "review", and any other value an exact status. Each branch also
            // closes the open groups: one parenthesis in normal mode, three in patientType 3 mode
            // (join group, subquery, outer group).
            if( flag != null && !flag.equals("All") )
            {
                if( flag.equalsIgnoreCase("none") && !withoutNotes )
                {
                	SB_.append(" and (billingcode.status is null or billingcode.status <> 'review'))");
                }
                else
                {
                    if( !withoutNotes )
                    {
                	    SB_.append(" and billingcode.status = '" + escapeQuotes(flag) + "')");
                    }
                    else
                    {
                    	if( withoutNotes )
                    	{
                    		SB_.append(")))");
                    	}
                        // In patientType 3 mode the flag adds no status test. A flag other than
                        // "none" appends the owner group again after the closed subquery, using
                        // billingpatient columns only.
                        if( !flag.equalsIgnoreCase("none") && usernames != null && usernames.length > 0 )
                        {
                            for( int i=0; i < usernames.length; i++ )
                            {
                                if( i==0 )
                                    SB_.append(" and (");
                                SB_.append("billingpatient.username = '");
   	   			            	SB_.append(encode(usernames[i]));
   		         		    	SB_.append("'");
                                if( i < usernames.length - 1 )
                                    SB_.append(" or ");
                                if( i == usernames.length - 1 )
                                    SB_.append(")");
                            }
                        }
                    }
                }
            }
            else
            {
            	// No flag, or "All": close the open groups without any status test.
            	if( withoutNotes )
            		SB_.append(")))");
            	else
            		SB_.append(")");
            }

            // recorded "hide" in normal mode also drops recorded charge lines, with the test
            // placed outside the closed group.
            if( recorded != null )
            {
                if( recorded.equals("hide") && !withoutNotes )
                    SB_.append(" and billingcode.status <> 'recorded'");
            }

            // Only the joined form is sorted by patient name; patientType 3 rows come in database
            // order.
            if( !withoutNotes )
                SB_.append(" order by billingpatient.lastname, billingpatient.firstname, billingpatient.middlename");
            String strB = SB_.toString();
            if( withoutNotes )
            	mLogger.log (Level.INFO,"SQL String to get patient without notes = " + strB );
            else
        	    mLogger.log (Level.INFO,"SQL String to get patient with notes = " + strB );

            ResultSet _R = _S.executeQuery(strB);
            BillingNotesCodes BC_ = null;
            codeList = new ArrayList();

            while(_R.next())
            {
                BC_ = new BillingNotesCodes();
                BC_.setOwner(decode(_R.getString("username")));
                BC_.setModuleID(decode(_R.getString("moduleID")));
                BC_.setFirstName(decode(_R.getString("firstname")));
                BC_.setMiddleName(decode(_R.getString("middlename")));
                BC_.setLastName(decode(_R.getString("lastname")));
                BC_.setPatientDOB(HPPPortletUtils.convertIntoDate(decode(_R.getString("birthdate"))));
                BC_.setBillingDate(_R.getDate("bdate"));
                BC_.setFacility(decode(_R.getString("facility")));
                BC_.setMRN(decode(_R.getString("MRN")));
                BC_.setReadytopurge(decode(_R.getString("readytopurge")));
                BC_.setEncounterID(decode(_R.getString("encounterID")));
                BC_.setPatientID(decode(_R.getString("patientID")));

                // Charge columns exist only in the joined result, so they are read only in normal
                // mode.
                if( !withoutNotes )
                {
                    BC_.setDX(decode(_R.getString("dx")));
                    BC_.setProc(decode(_R.getString("px")));
                    BC_.setDxInfo(decode(_R.getString("dxInfo")));
                    BC_.setPxInfo(decode(_R.getString("pxInfo")));
                    BC_.setDXMod(decode(_R.getString("dxmod")));
                    BC_.setAuxiliary(decode(_R.getString("aux")));
                    BC_.setProcMod(decode(_R.getString("procmod")));
                    BC_.setDXSev(decode(_R.getString("dxsev")));
                    BC_.setNote(decode(_R.getString("note")));
                    BC_.setOrder(_R.getInt("codeorder"));
                    BC_.setStatus(_R.getString("status"));
                    BC_.setReferringDoctor(decode(_R.getString("referring_physician")));
                    BC_.setServiceDate(HPPPortletUtils.formatDate(_R.getDate("cdate")));
                    BC_.setLastUpdateBy(decode(_R.getString("last_update_by")));
                    BC_.setLastUpdateDate(HPPPortletUtils.formatDate(_R.getDate("last_update_date")));
                }

                // Java-side selection by patientType. 0 keeps lines with a diagnosis other than
                // "No Charge". 1 keeps no-charge procedures. 2 keeps lines with neither diagnosis
                // nor procedure. 3 and 5 keep every row. 4 keeps lines with either one. Any other
                // number yields an empty list. For type 0, a line with px set but dx blank passes
                // SQL and is dropped here.
                if( patientType == 0 && BC_.getDX() != null &&
                    !BC_.getDX().trim().equals("") && !BC_.getDX().trim().equalsIgnoreCase(NO_CHARGE) )
                {
                    codeList.add(BC_);
                }
                if( patientType == 1 && BC_.getProc() != null && BC_.getProc().trim().equalsIgnoreCase(NO_CHARGE) )
                {
                    codeList.add(BC_);
                }
                // Blank here means null or only spaces after trim, so a procedure of "  " counts
                // as missing.
                if( patientType == 2 && (BC_.getDX() == null || BC_.getDX().trim().equals("")) &&
                    (BC_.getProc() == null || BC_.getProc().trim().equals("")) )
                {
                    codeList.add(BC_);
                }
                if( patientType == 3 )
                {
                    codeList.add(BC_);
                }
                // Type 4 is the complement of type 2 over the same rows.
                if( patientType == 4 &&
                    ((BC_.getDX() != null && !BC_.getDX().trim().equals("")) ||
                            (BC_.getProc() != null && !BC_.getProc().trim().equals(""))) )
                {
                    codeList.add(BC_);
                }
                if( patientType == 5 )
                {
                    codeList.add(BC_);
                }
            }
            _R.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mLogger.log( Level.FINE, "BillingNotesDataObject getPatientList() " + e.getLocalizedMessage() );
        }
        finally
        {
            finalStatement(_S, _C);
        }
        // Null if the failure came before the list was created, otherwise the rows collected so
        // far.
        return codeList;
    }

    /**
     * Returns charge lines with no record date and not under review, joined to their patient and
     * its context row. Optional filters are owners, name prefix and a posting or service date
     * range, and two switches let in no-charge lines and lines missing px or dx. Owners are bound
     * as parameters, and the other values are written into the text.
     */
    public synchronized ArrayList getUnSendChargeList( String[] usernames, String patientName,
            String dateType, String startDate, String endDate,
            boolean includeNoCharge, boolean includeMissingCode )
    {
        mLogger.log( Level.FINE, "BillingNotesDataObject getUnSendChargeList() Begin" );
        Connection _C = null;
        PreparedStatement _S = null;
        // Created up front, so this method returns an empty list rather than null when the query
        // fails.
        ArrayList codeList = new ArrayList();
        ResultSet _R = null;
        try
        {
            _C = getConnection(true);
//          mExtractQuery selects charges that are not recorded and not under review
            String mExtractQuery =
        		"select c.username, p.firstname, p.middlename, p.lastname, " +
				"p.readytopurge,pc.suffix, p.birthdate, p.moduleID, c.bdate, " +
				"c.cdate, pc.facility, pc.patientID, pc.encounterID, pc.mrn, " +
				"pc.accountNumber, pc.mpi, c.px, c.pxInfo, c.procmod, c.aux, " +
				"c.dx, c.dxInfo, c.dxmod, c.dxsev, c.codeorder, c.note, " +
				"c.referring_physician, p.patientType, c.recordDate, " +
				"c.last_update_by, c.last_update_date, c.status " +
				"from billingcode c, billingpatient p, billingpatientcontext pc " +
				"where c.recordDate is null " +
				"and (c.status <> 'review' or c.status is null) " +
				"and c.encounterID = p.encounterID " +
				"and p.encounterID = pc.encounterID " +
				"and (p.patientID is null or (c.patientID = p.patientID and p.patientID = pc.patientID)) " +
				"and (p.facility is null or (c.facility = p.facility and p.facility = pc.facility)) " +
				"and c.username = p.username " +
				"and c.bdate = p.bdate ";

            // Each owner adds one placeholder, bound in the same order by the loop below. For {a,
            // b} the text is " and (c.username = ?  or c.username = ? ) ".
            if( usernames != null && usernames.length > 0 )
            {
                for( int i=0; i < usernames.length; i++ )
                {
                    if( i==0 )
                        mExtractQuery += " and (";
                    mExtractQuery += "c.username = ? ";
                    if( i < usernames.length - 1 )
                        mExtractQuery += " or ";
                    if( i == usernames.length - 1 )
                        mExtractQuery += ") ";
                }
            }
            // Unless includeMissingCode is set, a line needs both px and dx present.
            if( !includeMissingCode )
            	mExtractQuery += "and c.px is not null and c.dx is not null ";
            // Both sides are upper-cased, so "doe" matches lastname "Doe". The pattern is a prefix
            // on "LAST FIRST MIDDLE".
            if( patientName != null && !patientName.trim().equals("") )
            {
        	    if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
            		mExtractQuery += " and upper(p.lastname) || ' ' || upper(p.firstname) || ' ' || upper(p.middlename) like '";
                }
        		else
                {
            		mExtractQuery += " and upper(p.lastname) + ' ' + upper(p.firstname) + ' ' + upper(p.middlename) like '";
                }
                mExtractQuery += escapeQuotes(patientName.toUpperCase()) + "%'";
            }
            // A range applies only when both ends are non-blank. Any dateType other than
            // POST_DATE, including null, filters on the service date c.cdate.
            if( startDate != null && endDate != null && !startDate.trim().equals("") && !endDate.trim().equals("") )
            {
                if( dateType != null && dateType.equals(POST_DATE) )
                	mExtractQuery += getDateString(POST_DATE, startDate, endDate);
                else
                	mExtractQuery += getDateString(SERVICE_DATE, startDate, endDate);
            }
            // Drops lines whose procedure equals the encoded "No Charge" text; lines with px NULL
            // are also dropped by the "<>" comparison.
            if( !includeNoCharge )
            {
            	mExtractQuery += "and px <> '" + encode(NO_CHARGE) + "' ";
            }

            mLogger.log (Level.INFO,"SQL String to get patient with notes = " + mExtractQuery );
        	// The text is prepared only after every clause is appended, since placeholders cannot
        	// be added later.
        	_S = _C.prepareStatement(mExtractQuery);

            // Parameter indexes start at 1 and follow the placeholder order. usernames must be
            // non-null here because its length is read without a check.
            for( int i = 0; i < usernames.length; i++ )
            {
                _S.setString(i+1, usernames[i]);
            }
            _R = _S.executeQuery();
            BillingNotesCodes BC_ = null;

            while(_R.next())
            {
                BC_ = new BillingNotesCodes();
                BC_.setOwner(decode(_R.getString("username")));
                BC_.setModuleID(decode(_R.getString("moduleID")));
                BC_.setFirstName(decode(_R.getString("firstname")));
                BC_.setMiddleName(decode(_R.getString("middlename")));
                BC_.setLastName(decode(_R.getString("lastname")));
                BC_.setPatientDOB(HPPPortletUtils.convertIntoDate(decode(_R.getString("birthdate"))));
                BC_.setBillingDate(_R.getDate("bdate"));
                BC_.setFacility(decode(_R.getString("facility")));
                BC_.setMRN(decode(_R.getString("MRN")));
                BC_.setMPI(decode(_R.getString("mpi")));
                // MPI, patient type and account number are filled only by this query, from the
                // patient and context tables.
                BC_.setPatientType(decode(_R.getString("patienttype")));
                BC_.setReadytopurge(decode(_R.getString("readytopurge")));
                BC_.setEncounterID(decode(_R.getString("encounterID")));
                BC_.setPatientID(decode(_R.getString("patientID")));
                BC_.setAccountNumber(decode(_R.getString("accountNumber")));
                BC_.setDX(decode(_R.getString("dx")));
                BC_.setProc(decode(_R.getString("px")));
                BC_.setDxInfo(decode(_R.getString("dxInfo")));
                BC_.setPxInfo(decode(_R.getString("pxInfo")));
                BC_.setDXMod(decode(_R.getString("dxmod")));
                BC_.setAuxiliary(decode(_R.getString("aux")));
                BC_.setProcMod(decode(_R.getString("procmod")));
                BC_.setDXSev(decode(_R.getString("dxsev")));
                BC_.setNote(decode(_R.getString("note")));
                BC_.setOrder(_R.getInt("codeorder"));
                BC_.setStatus(_R.getString("status"));
                BC_.setReferringDoctor(decode(_R.getString("referring_physician")));
                BC_.setServiceDate(HPPPortletUtils.formatDate(_R.getDate("cdate")));
                BC_.setLastUpdateBy(decode(_R.getString("last_update_by")));
                BC_.setLastUpdateDate(HPPPortletUtils.formatDate(_R.getDate("last_update_date")));

                // Every row is kept; unlike getPatientList there is no Java-side filter.
                codeList.add(BC_);
            }
            _R.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mLogger.log( Level.FINE, "BillingNotesDataObject getUnSendChargeList() " + e.getLocalizedMessage() );
        }
        finally
        {
            finalStatement(_S, _C);
        }
        return codeList;
    }
    
    /**
     * Returns patients not flagged for purge that have a context row but no charge line for their
     * owner, encounter and posting date. Results can be narrowed by owners, name prefix and date
     * range. Each owner is bound twice, once inside the NOT IN subquery and once in the outer
     * filter.
     */
    public synchronized ArrayList getUnSendMissingChargeList( String[] usernames, String patientName,
    		String dateType, String startDate, String endDate )
    {
        mLogger.log( Level.FINE, "BillingNotesDataObject getUnSendMissingChargeList() Begin" );
        Connection _C = null;
        PreparedStatement _S = null;
        ArrayList codeList = null;
        ResultSet _R = null;
        try
        {
            _C = getConnection(true);
            
            // Patient ID and facility: a NULL on the patient row skips the comparison with the
            // context row.
            String mExtractQuery2 = 
        		"select p.username, p.firstname, p.middlename, p.lastname, " +
            	"pc.suffix, p.birthdate, p.moduleID, p.bdate, " +
            	"pc.facility, pc.patientID, pc.encounterID, pc.mrn, " +
            	"pc.accountNumber, pc.mpi, p.patientType, p.readytopurge " +
            	"from billingpatient p, billingpatientcontext pc " +
            	"where (p.readytopurge is null or p.readytopurge <> 'Yes') " +
            	"and p.encounterID = pc.encounterID " +
            	"and (p.patientID is null or p.patientID = pc.patientID) " +
            	"and (p.facility is null or p.facility = pc.facility) ";

            // Here the dialect test lower-cases the driver name first and checks for null, so
            // "ORACLE" in any case selects the TO_CHAR form.
            if( dbDriver != null && dbDriver.toLowerCase().indexOf("oracle") > -1 )
            {
            	mExtractQuery2 += 
            		"and (p.username||p.encounterID||TO_CHAR(p.bdate, 'MM/dd/yyyy') not in " +
            		"(select distinct bp.username||bp.encounterID||TO_CHAR(bp.bdate, 'MM/dd/yyyy') ";
            }
            else
            {
            	mExtractQuery2 += 
            		"and (p.username+p.encounterID+CAST(p.bdate as varchar) not in " +
            		"(select distinct bp.username+bp.encounterID+CAST(bp.bdate as varchar) ";
            }
            
            // The subquery's where clause starts directly with the owner group, so usernames must
            // be non-empty for it to be well formed.
            mExtractQuery2 += "from billingpatient bp, billingcode c where ";

            // These placeholders are numbered 1 to n, ahead of the outer owner placeholders.
            if( usernames != null && usernames.length > 0 )
            {
                for( int i=0; i < usernames.length; i++ )
                {
                    if( i==0 )
                        mExtractQuery2 += " (";
                    mExtractQuery2 += "bp.username = ? ";
                    if( i < usernames.length - 1 )
                        mExtractQuery2 += " or ";
                    if( i == usernames.length - 1 )
                        mExtractQuery2 += ") ";
                }
            }
            // The two closing parentheses end the subquery and the group opened before NOT IN.
            mExtractQuery2 += "and bp.encounterID = c.encounterID " +
            		"and (bp.patientID is null or bp.patientID = c.patientID) " +
            		"and (bp.facility is null or bp.facility = c.facility) " +
            		"and bp.bdate = c.bdate " +
            		"and bp.username = c.username)) ";

            // The outer owner group adds placeholders n+1 to 2n.
            if( usernames != null && usernames.length > 0 )
            {
                for( int i=0; i < usernames.length; i++ )
                {
                    if( i==0 )
                        mExtractQuery2 += " and (";
                    mExtractQuery2 += "p.username = ? ";
                    if( i < usernames.length - 1 )
                        mExtractQuery2 += " or ";
                    if( i == usernames.length - 1 )
                        mExtractQuery2 += ") ";
                }
            }
            if( patientName != null && !patientName.trim().equals("") )
            {
        	    if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
        	    	mExtractQuery2 += " and upper(p.lastname) || ' ' || upper(p.firstname) || ' ' || upper(p.middlename) like '";
                }
        		else
                {
        			mExtractQuery2 += " and upper(p.lastname) + ' ' + upper(p.firstname) + ' ' + upper(p.middlename) like '";
                }
        		mExtractQuery2 += escapeQuotes(patientName.toUpperCase()) + "%'";
            }
            // Same range rules as getUnSendChargeList: both ends non-blank, and anything but
            // POST_DATE means service date.
            if( startDate != null && endDate != null && !startDate.trim().equals("") && !endDate.trim().equals("") )
            {
                if( dateType != null && dateType.equals(POST_DATE) )
                	mExtractQuery2 += getDateString(POST_DATE, startDate, endDate);
                else
                	mExtractQuery2 += getDateString(SERVICE_DATE, startDate, endDate);
            }

            mLogger.log( Level.INFO, "Log:SQL String to get patient without notes = " + mExtractQuery2 );
            // The text is prepared once every clause is in place, with 2n placeholders for n
            // owners.
            _S = _C.prepareStatement(mExtractQuery2);

            // Owner i is bound at index i+1 in the subquery and i+1+n in the outer filter. With
            // two owners a and b, a goes to 1 and 3, b to 2 and 4.
            for( int i = 0; i < usernames.length; i++ )
            {
                _S.setString(i+1, usernames[i]);
                _S.setString(i+1+usernames.length, usernames[i]);
            }
            _R = _S.executeQuery();
            BillingNotesCodes BC_ = null;
            codeList = new ArrayList();

            while(_R.next())
            {
                BC_ = new BillingNotesCodes();
                BC_.setOwner(decode(_R.getString("username")));
                BC_.setModuleID(decode(_R.getString("moduleID")));
                BC_.setFirstName(decode(_R.getString("firstname")));
                BC_.setMiddleName(decode(_R.getString("middlename")));
                BC_.setLastName(decode(_R.getString("lastname")));
                BC_.setPatientDOB(HPPPortletUtils.convertIntoDate(decode(_R.getString("birthdate"))));
                BC_.setBillingDate(_R.getDate("bdate"));
                BC_.setFacility(decode(_R.getString("facility")));
                BC_.setMRN(decode(_R.getString("MRN")));
                BC_.setReadytopurge(decode(_R.getString("readytopurge")));
                BC_.setEncounterID(decode(_R.getString("encounterID")));
                BC_.setPatientID(decode(_R.getString("patientID")));

                codeList.add(BC_);
            }
            _R.close();
        }
        catch(Exception e)
        {
        }
        finally
        {
            finalStatement(_S, _C);
        }
        // codeList is created only after the query runs, so any failure before that returns null.
        return codeList;
    }    

    /**
     * Inserts one billingcpt4code row: the caller's numeric key, then code, site, description, sb
     * and facility, in the table's column order. The key is written unquoted; each text value goes
     * through encode.
     */
    public synchronized void addProcedureCode(long key, String code, String siteid, String description, String sb, String facility)
    {
        mLogger.log( Level.FINE, "BillingNotesDataObject addProcedureCode() Begin" );
        Connection _C = null;
        Statement _S = null;
        String strB = "";
        try
        {
            _C = getConnection();
            _S = _C.createStatement();
            // Positional values: the table must have exactly these six columns in this order.
            StringBuffer SB_ = new StringBuffer("insert into billingcpt4code values (");
            SB_.append(key);
            SB_.append(",'");
            SB_.append(encode(code));
            SB_.append("','");
            SB_.append(encode(siteid));
            SB_.append("','");
            SB_.append(encode(description));
            SB_.append("','");
            SB_.append(encode(sb));
            SB_.append("','");
            SB_.append(encode(facility));
            SB_.append("')");
            strB = SB_.toString();
            _S.execute(strB);
            _C.commit();
        }
        catch( Exception ex )
        {
            // The SQL is logged only on failure; it is still empty if the failure came before the
            // text was built.
            mLogger.log( Level.INFO, "BillingNotesDataObject addProcedureCode() " + strB );
            mLogger.log( Level.SEVERE, "BillingNotesDataObject addProcedureCode() " + ex.getLocalizedMessage(), ex);
        }
        finally
        {
            finalStatement(_S, _C);
        }
    }

    /**
     * All procedure codes of one site, or of every site when siteid is null.
     */
    public synchronized ProcedureCode[] getProcedureCodes(String siteid)
    {
        return getProcedureCodes(null, siteid, false);
    }

    /**
     * Substring search on description, optionally within one site.
     */
    public synchronized ProcedureCode[] getProcedureCodes(String criteria, String siteid)
    {
        return getProcedureCodes(criteria, siteid, false);
    }

    /**
     * With id set, criteria is parsed as a long and matched against sid; otherwise it is a
     * substring match on description. siteid adds an exact site test, and results are sorted by
     * code.
     */
    public synchronized ProcedureCode[] getProcedureCodes(String criteria, String siteid, boolean id)
    {
        ProcedureCode[] codes = new ProcedureCode[0];
        Vector<ProcedureCode> v = new Vector<ProcedureCode>();

        mLogger.log( Level.FINE, "BillingNotesDataObject getProcedureCodes() Begin" );
        Connection _C = null;
        Statement _S = null;
        // The SQL is assembled before the try, so errors while building it reach the caller
        // instead of the log.
        StringBuffer SB_ = new StringBuffer("select sid, code, siteid, description from billingcpt4code");
        if( criteria != null )
        {
            if( id )
            {
                // Long.parseLong runs outside the try, so a criteria such as "12a" throws
                // NumberFormatException to the caller.
                SB_.append(" where sid = " + Long.parseLong(criteria));
            }
            else
            {
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
	    	    	SB_.append(" where description like '%");
                }
		else
                {
                    SB_.append(" where description like '%");
                }
                SB_.append(encode(criteria));
                SB_.append("%'");
            }
            // With criteria the site test joins with " and "; without it, the site test opens the
            // where clause. The quoted site value is appended once, below, in both cases.
            if (siteid != null)
                SB_.append(" and siteid = '");
        }
        else if (siteid != null)
        {
            SB_.append(" where siteid = '");
        }
        // Example with criteria "knee" and site S1: " where description like '%<encoded knee>%'
        // and siteid = '<encoded S1>' order by code".
        if (siteid != null)
        {
            SB_.append(encode(siteid));
            SB_.append("'");
        }
        // Sorting by code gives a stable order for display.
        SB_.append(" order by code");
        try
        {
            _C = getConnection(true);
            _S = _C.createStatement();

            mLogger.log(Level.INFO, "BillingNotesDataObject getProcedureCodes() "+SB_.toString());
            ResultSet _R = _S.executeQuery(SB_.toString());

            while (_R.next())
            {
                ProcedureCode code = new ProcedureCode();
                code.setKey (_R.getLong("sid"));
                code.setCode(decode(_R.getString("code")));
                code.setSiteid(decode(_R.getString("siteid")));
                code.setDescription(decode(_R.getString("description")));
                v.add(code);
            }
            // The array is filled inside the try, so a read failure returns the empty array.
            codes = v.toArray(codes);
            _R.close();
        }
        catch( Exception e )
        {
            e.printStackTrace();
            mLogger.log( Level.WARNING,"Exception has been caught in BillingNotesDataObject getProcedureCodes()" + e.getLocalizedMessage() );
        }
        finally
        {
            finalStatement(_S, _C);
        }
        return codes;
    }

    /**
     * Inserts one billingicd9code row with code, site and description named explicitly, so any
     * other column, including the sid used by the id lookup, takes the table's default.
     */
    public synchronized void addDiagnosisCode( String code, String siteid, String description )
    {
        mLogger.log( Level.FINE, "BillingNotesDataObject addDiagnosisCode() Begin" );
        Connection _C = null;
        Statement _S = null;
        String strB = "";
        try
        {
            _C = getConnection();
            _S = _C.createStatement();
            // Named columns, unlike the positional procedure insert, so extra table columns do not
            // break this statement.
            StringBuffer SB_ = new StringBuffer("insert into billingicd9code (code, siteid, description) values (");
            SB_.append("'");
            SB_.append(encode(code));
            SB_.append("','");
            SB_.append(encode(siteid));
            SB_.append("','");
            SB_.append(encode(description));
            SB_.append("')");
            strB = SB_.toString();
            _S.execute(strB);
            _C.commit();
        }
        catch( Exception ex )
        {
            mLogger.log( Level.INFO, "BillingNotesDataObject addDiagnosisCode() " + strB );
            mLogger.log( Level.WARNING, "exception occurred to load diagnosis data.." + ex.getLocalizedMessage(), ex);
        }
        finally
        {
            finalStatement(_S, _C);
        }
    }
    /**
     * Looks up diagnoses by numeric sid, in criteria's place.
     */
    public synchronized DiagnosisCode[] getDiagnosisCodesFromID(String id, String siteid)
    {
        return getDiagnosisCodes(id, siteid, true);
    }

    /**
     * Text search on code and description within a site.
     */
    public synchronized DiagnosisCode[] getDiagnosisCodes(String criteria, String siteid)
    {
        return getDiagnosisCodes(criteria, siteid, false);
    }

    /**
     * All diagnosis codes of a site, or all when siteid is null.
     */
    public synchronized DiagnosisCode[] getDiagnosisCodes(String siteid)
    {
        return getDiagnosisCodes(null, siteid, false);
    }

    /**
     * Works like getProcedureCodes, but the text search runs over code and description joined by a
     * space, so "401" finds a code and "heart" finds a description. sid is used for matching only
     * and is not returned.
     */
    public synchronized DiagnosisCode[] getDiagnosisCodes(String criteria, String siteid, boolean id)
    {
        DiagnosisCode[] codes = new DiagnosisCode[0];
        Vector<DiagnosisCode> v = new Vector<DiagnosisCode>();
        mLogger.log( Level.FINE, "BillingNotesDataObject getDiagnosisCodes() Begin" );

        StringBuffer SB_ = new StringBuffer("select code, siteid, description from billingicd9code");
        // All of this is built before the try, so bad input here throws to the caller.
        if( criteria != null )
        {
            // As with procedure codes, parseLong outside the try lets a non-numeric id throw
            // NumberFormatException to the caller.
            if( id )
                SB_.append(" where sid = " + Long.parseLong(criteria));
            else
            {
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
	    	    	SB_.append(" where code||' '||description like '%");
                }
		else
                {
                    // On the + dialect a NULL description makes the joined text NULL under default
                    // settings, and such a row does not match.
                    SB_.append(" where code+' '+description like '%");
                }
                SB_.append(encode(criteria));
                SB_.append("%'");
            }
            // Same site-test logic as getProcedureCodes: " and siteid = '" after a search, " where
            // siteid = '" alone.
            if (siteid != null)
                SB_.append(" and siteid = '");
        }
        else if (siteid != null)
        {
            SB_.append(" where siteid = '");
        }
        if (siteid != null)
        {
            SB_.append(encode(siteid));
            SB_.append("'");
        }
        // Sorted by code regardless of which filter applied.
        SB_.append(" order by code");

        Connection _C = null;
        Statement _S = null;
        try
        {
            _C = getConnection(true);
            _S = _C.createStatement();

            mLogger.log(Level.INFO, "BillingNotesDataObject getDiagnosisCodes() "+SB_.toString());
            ResultSet _R = _S.executeQuery(SB_.toString());

            while( _R.next() )
            {
                DiagnosisCode code = new DiagnosisCode();
                code.setCode(decode(_R.getString("code")));
                code.setSiteid(decode(_R.getString("siteid")));
                code.setDescription(decode(_R.getString("description")));
                v.add(code);
            }
            // Filled inside the try, so a failure returns the empty array.
            codes = v.toArray(codes);
            _R.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mLogger.log( Level.SEVERE, "BillingNotesDataObject getDiagnosisCodes() " + e.getLocalizedMessage() );
        }
        finally
        {
            finalStatement(_S, _C);
        }
        return codes;
    }


// adds a billing code without diagnosis modifier, severity or status
    private synchronized void addBillingCode( String encounterID, String patientID, String facility,
                                              String username, String moduleId, String postDate, String serviceDate,
                                              String px, String pxMod, String aux, String dx, String note, int order,
                                              String pxInfo, String dxInfo, String referringPhy, String lastUpdateBy )
    {
        // Passes null dxmod, dxsev and status, so the stored line gets status "none", no record
        // date, and no diagnosis modifier or severity.
        addBillingCode(encounterID, patientID, facility, username, moduleId, postDate,
                       serviceDate, px, pxMod, aux, dx, null, null, note, order, pxInfo, dxInfo, referringPhy, null, lastUpdateBy);
    }

    /**
     * Inserts one billingcode row in the table's column order: encounter, patient ID, facility,
     * owner, a NULL fifth column, posting date, service date, procedure, modifier, aux, diagnosis,
     * dx modifier, severity, note, order, procedure info, diagnosis info, status, referring
     * physician, record date, last updater and last update date. Status defaults to "none", and
     * "recorded" stamps the current time as record date.
     */
    public synchronized void addBillingCode( String encounterID, String patientID, String facility,
                                             String username, String moduleId, String bdate, String cdate, String proc,
                                             String procmod, String aux, String dx, String dxmod, String dxsev, String note,
                                             int order, String pxInfo, String dxInfo, String referringPhy, String status,
                                             String lastUpdateBy )
    {
        mLogger.log( Level.FINE, "BillingNotesDataObject addBillingNotesCodes() Begin" );
        Connection _C = null;
        Statement _S = null;

        // Any "No_Changes" marker and the text after it are cut off first, so "dr1No_Changes" is
        // stored as "dr1".
        username = removeNoChange(username);
        // Dates are quote-escaped and written as text; on the TO_DATE path they must be
        // MM/dd/yyyy.
        bdate = escapeQuotes(removeNoChange(bdate));
        cdate = escapeQuotes(removeNoChange(cdate));
        proc = removeNoChange(proc);
        procmod = removeNoChange(procmod);
        aux = removeNoChange(aux);
        dx = removeNoChange(dx);
        note = removeNoChange(note);
        referringPhy = removeNoChange(referringPhy);

        try
        {
            _C = getConnection ();
            _S = _C.createStatement();
            StringBuffer SB_ = new StringBuffer("insert into billingcode values(");
            SB_.append("'");
            SB_.append(encode(encounterID));
            SB_.append("','");
            SB_.append(encode(patientID));
            SB_.append("','");
            SB_.append(encode(facility));
            SB_.append("','");
            SB_.append(encode(username));
            SB_.append("',");
            // Appending a null String writes the word null, giving an SQL NULL in the fifth
            // column; the moduleId argument is not written.
            String null_str = null;
            SB_.append( null_str );
            // Both branches end with an open quote, ready for the procedure value.
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append(new StringBuffer().append(", TO_DATE('").append(bdate).append("', '").append("MM/dd/yyyy").append("'),").toString());
                SB_.append(new StringBuffer().append(" TO_DATE('").append(cdate).append("', '").append("MM/dd/yyyy").append("'),'").toString());
            }
            else
            {
                SB_.append(",'");
                SB_.append(bdate);
                SB_.append("','");
                SB_.append(cdate);
                SB_.append("','");
            }
            // Each text value is encoded first and then passed through cleanData before being
            // quoted.
            SB_.append(HPPPortletUtils.cleanData(encode(proc)));
            SB_.append("','");
            SB_.append(HPPPortletUtils.cleanData(encode(procmod)));
            SB_.append("','");
            SB_.append(HPPPortletUtils.cleanData(encode(aux)));
            SB_.append("','");
            SB_.append(HPPPortletUtils.cleanData(encode(dx)));
            SB_.append("','");
            SB_.append(HPPPortletUtils.cleanData(encode(dxmod)));
            SB_.append("','");
            SB_.append(HPPPortletUtils.cleanData(encode(dxsev)));
            SB_.append("','");
            SB_.append(HPPPortletUtils.cleanData(encode(note)));
            SB_.append("',");
            // The order is written unquoted as an int; getNoteOrder supplies the next free value.
            SB_.append(order);
            SB_.append(",'");
            SB_.append(HPPPortletUtils.cleanData(encode(pxInfo)));
            SB_.append("','");
            SB_.append(HPPPortletUtils.cleanData(encode(dxInfo)));
            // A null status is stored as "none", which getPatientList's "none" flag treats as not
            // under review.
            if (status == null)
                SB_.append("','none'");
            else
            {
                SB_.append("','");
                SB_.append(escapeQuotes(status));
                SB_.append("'");
            }
            // A null referring physician is appended as the word null, which the database reads as
            // NULL; otherwise it is encoded and quoted.
            if (referringPhy == null)
                SB_.append(new StringBuffer().append(",").append(referringPhy).toString());
            else
                SB_.append(new StringBuffer().append(",'").append(encode(referringPhy)).append("'").toString());

            String recordDate = null;
            // The record date carries the time of day, with the mask 'MM/dd/yyyy HH24 MI SS' on
            // the TO_DATE path.
            if (status != null && status.equals("recorded"))
            {
                recordDate = HPPPortletUtils.formatDate(new java.util.Date(), "MM/dd/yyyy HH:mm:ss");
            }
            // With any status other than "recorded" the word null is appended, so record date is
            // NULL.
            if (recordDate != null)
            {
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
                    SB_.append(new StringBuffer().append(", TO_DATE('").append(recordDate).append("', '").append("MM/dd/yyyy HH24 MI SS").append("')").toString());
                }
                else
                    SB_.append(new StringBuffer().append(",'").append(recordDate).append("'").toString());
            }
            else
                SB_.append(new StringBuffer().append(",").append(recordDate).toString());

            // The last updater falls back to the owner when it is missing, the text "null", or
            // carries the No_Changes marker.
            if (lastUpdateBy == null || lastUpdateBy.trim().equalsIgnoreCase("null")
                    || lastUpdateBy.indexOf("No_Changes") > -1)
                SB_.append(new StringBuffer().append(", '").append(escapeQuotes(username)).append("'").toString());
            else
                SB_.append(new StringBuffer().append(",'").append(escapeQuotes(lastUpdateBy)).append("'").toString());

            // The current date closes the values list as last_update_date.
            String dateString = HPPPortletUtils.formatDate(new java.util.Date());

            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append(new StringBuffer().append(", TO_DATE('").append(dateString).append("', '").append("MM/dd/yyyy HH24 MI SS").append("'))").toString());
            }
            else
            {
                SB_.append(new StringBuffer().append(",'").append(dateString).append("')").toString());
            }

            String strB = SB_.toString();
            mLogger.log( Level.INFO, "BillingNotesDataObject addBillingNotesCodes() " + strB );
            _S.execute(strB);
            _C.commit();
            // The shared update flag is set only after the commit succeeds.
            update = true;
        }
        catch( Exception e )
        {
            e.printStackTrace();
            mLogger.log( Level.FINE, "BillingNotesDataObject addBillingNotesCodes() " + e.getLocalizedMessage() );
        }
        finally
        {
            finalStatement(_S, _C);
        }
    }

    /**
     * Returns one more than the highest codeorder among matching charge lines, so a new line goes
     * after the existing ones. With orders 0, 1 and 4 it returns 5. With no rows, max() gives
     * NULL, getInt reads 0, and the result is 1. A failed query leaves -1.
     */
    public synchronized int getNoteOrder(String[] usernames, String moduleID, String encounterID, String patientID, String facility, String postDate)
    {
        mLogger.log( Level.FINE, "BillingNotesDataObject getNoteOrder() Begin" );
        Connection _C = null;
        Statement _S = null;
        int order = -1;
        try
        {
            _C = getConnection(true);
            _S = _C.createStatement();
            // The alias corder is not used; the value is read by position 1.
            StringBuffer SB_ = new StringBuffer("select max(codeorder) as corder from billingcode where ");

            if( encounterID!=null )
            {
                SB_.append("encounterID='");
                SB_.append(encode(encounterID));
                SB_.append("'");
            }
            else
            {
                SB_.append("encounterID is null");
            }

            // A patient ID or facility that is missing or "null" matches rows stored as NULL,
            // "null" or "NULL".
            if( patientID!=null && !patientID.equalsIgnoreCase("null") )
            {
                SB_.append(" and patientID='");
                SB_.append(encode(patientID));
                SB_.append("'");
            }
            else
            {
                SB_.append(" and (patientID is null or patientID = 'null' or patientID = 'NULL')");
            }

            if( facility!=null && !facility.equalsIgnoreCase("null") )
            {
                SB_.append(" and facility='");
                SB_.append(encode(facility));
                SB_.append("'");
            }
            else
            {
                SB_.append(" and (facility is null or facility = 'null' or facility = 'NULL')");
            }

            // Owners go in an IN list: {a, b} gives username in ('a','b'), with quotes doubled but
            // without encode.
            if( usernames!= null && usernames.length > 0 )
            {
                SB_.append(" and username in (");

                for(int i=0;i<usernames.length;i++)
                {
                    SB_.append(new StringBuffer().append("'").append(escapeQuotes(usernames[i])).append("'").toString());
                    if ( i!=usernames.length-1 )
                        SB_.append(",");
                }
                SB_.append(")");
            }

            if( moduleID!=null )
            {
                SB_.append(" and moduleID='");
                SB_.append(encode(moduleID));
                SB_.append("'");
            }

            String strB = SB_.toString();
            mLogger.log( Level.INFO, "BillingNotesDataObject getNoteOrder() " + strB );
            ResultSet RS_ = _S.executeQuery( strB );

            // max() returns exactly one row, so the loop runs once.
            while( RS_.next() )
            {
                order = RS_.getInt(1);
            }
            // The increment is inside the try, so a failure before it leaves -1.
            order++;
            RS_.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mLogger.log( Level.FINE, "BillingNotesDataObject getNoteOrder()" + e.getLocalizedMessage() );
        }
        finally
        {
            finalStatement(_S, _C);
        }
        mLogger.log( Level.FINE, "BillingNotesDataObject getNoteOrder() End" );
        // Callers such as copyBillingCode store this value as the new line's order without
        // checking for -1.
        return order;
    }

    /**
     * Appends a copy of bcode as a new line for the same encounter, patient, facility and posting
     * date. It takes the next order from getNoteOrder across users, with no module filter, and
     * inserts through the short addBillingCode, so the copy gets status "none" without dx modifier
     * or severity. A missing service date becomes the current date.
     */
    public synchronized void copyBillingCode( BillingNotesCodes bcode, String[] users )
    {
        mLogger.log(Level.FINE, "BillingNotesDataObject copyBillingCode() Begin");
        if (bcode != null)
        {
            String bdate = HPPPortletUtils.formatDate(bcode.getBillingDate());
            // bcode is changed in place: afterwards its order names the copy's line.
            bcode.setOrder(getNoteOrder(users,null,bcode.getEncounterID(),bcode.getPatientID(),bcode.getFacility(),bdate));
            mLogger.log(Level.FINE,"BillingNotesDataObject copyBillingCode() bdate = " + bdate);

            // getServiceDateInString gives the text form; the current date stands in when the
            // service date is null.
            if (bcode.getServiceDate() == null)
                addBillingCode(bcode.getEncounterID(), bcode.getPatientID(), bcode.getFacility(),
                        bcode.getOwner(), bcode.getModuleID(), bdate, HPPPortletUtils.getCurrentDate(),
                        bcode.getProc(), bcode.getProcMod(), bcode.getAuxiliary(), bcode.getDX(),
                        bcode.getNote(), bcode.getOrder(), bcode.getPxInfo(), bcode.getDxInfo(),
                        bcode.getReferringDoctor(), bcode.getLastUpdateBy());
            else
                addBillingCode(bcode.getEncounterID(), bcode.getPatientID(), bcode.getFacility(),
                        bcode.getOwner(), bcode.getModuleID(), bdate, bcode.getServiceDateInString(),
                        bcode.getProc(), bcode.getProcMod(), bcode.getAuxiliary(), bcode.getDX(),
                        bcode.getNote(), bcode.getOrder(), bcode.getPxInfo(), bcode.getDxInfo(),
                        bcode.getReferringDoctor(), bcode.getLastUpdateBy());
        }
        mLogger.log(Level.FINE,"BillingNotesDataObject copyBillingCode() End");
    }

    /**
     * Same as changeBillingCode(bcode, false): update the line, or insert it when no line exists.
     */
    public synchronized void changeBillingCode(BillingNotesCodes bcode)
    {
        changeBillingCode(bcode,false);
    }

    /**
     * Finds billingcode lines with bcode's encounter, patient ID, facility, order and posting
     * date; owner and module are not part of the lookup. A found line that differs in procedure,
     * modifier, owner, diagnosis, aux, note or service date is updated through updateBillingCode,
     * and an identical one stops the loop. With no line found, bcode is inserted unless setFlag is
     * set, in which case only a "review" line is inserted.
     */
    public synchronized void changeBillingCode(BillingNotesCodes bcode, boolean setFlag)
    {
        mLogger.log( Level.FINE, "BillingNotesDataObject changeBillingCode() Begin" );
        Connection _C = null;
        Statement _S = null;
        try
        {
            _C = getConnection(true);
            _S = _C.createStatement();
            // A missing encounter, patient ID or facility, or the text "null", matches rows with
            // NULL or "null".
            StringBuffer SB_ = new StringBuffer("select * from billingcode where ");
            if( bcode.getEncounterID() != null && !bcode.getEncounterID().trim().equalsIgnoreCase("null") )
            {
                SB_.append("encounterID='");
                SB_.append(encode(bcode.getEncounterID()));
                SB_.append("'");
            }
            else
            {
                SB_.append("(encounterID is null or encounterID = 'null')");
            }

            if( bcode.getPatientID() != null && !bcode.getPatientID().trim().equalsIgnoreCase("null") )
            {
                SB_.append(" and patientID='");
                SB_.append(encode(bcode.getPatientID()));
                SB_.append("'");
            }
            else
            {
                SB_.append(" and (patientID is null or patientID = 'null')");
            }
            if( bcode.getFacility()!=null && !bcode.getFacility().trim().equalsIgnoreCase("null") )
            {
                SB_.append(" and facility='");
                SB_.append(encode(bcode.getFacility()));
                SB_.append("'");
            }
            else
            {
                SB_.append(" and (facility is null or facility = 'null')");
            }
            // The order is part of the lookup, so only the line at bcode's position is considered.
            SB_.append(" and codeorder=");
            SB_.append(bcode.getOrder());

            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append(new StringBuffer().append(" and bdate = TO_DATE('").append(HPPPortletUtils.formatDate(bcode.getBillingDate(), "MM/dd/yyyy")).append("', '").append("MM/dd/yyyy").append("')").toString());
            }
            else
            {
                SB_.append(new StringBuffer().append(" and bdate = '").append(HPPPortletUtils.formatDate(bcode.getBillingDate(), "MM/dd/yyyy")).append("'").toString());
            }

            String strB = SB_.toString();
            mLogger.log( Level.INFO, "BillingNotesDataObject changeBillingCode() " + strB );
            ResultSet RS_ = _S.executeQuery( strB );


            // found records that any row came back; match records that a row with this order was
            // seen, which decides between updating and inserting.
            boolean match = false;
            boolean found = false;
            int num = 0;
            while( RS_.next() )
            {
                num++;
                found = true;
                if( RS_.getInt("codeorder") != bcode.getOrder() )
    	        continue;
            // Once a row with this order is seen, no insert happens, even when the row is then
            // updated.
            match = true;
            // stored record already equals the given code: nothing to update
            if( convertNullValue(RS_.getString("px")).equals(bcode.getProc()) &&
                convertNullValue(RS_.getString("procmod")).equals(bcode.getProcMod()) &&
                convertNullValue(RS_.getString("username")).equals(bcode.getOwner()) &&
                convertNullValue(RS_.getString("dx")).equals(bcode.getDX()) &&
                convertNullValue(RS_.getString("aux")).equals(bcode.getAuxiliary()) &&
                convertNullValue(RS_.getString("note")).equals(bcode.getNote()) &&
                HPPPortletUtils.formatDate(RS_.getDate("cdate")).equals(bcode.getServiceDateInString()))
                break;

            // updateBillingCode runs on its own connection while this result set is still open,
            // and rewrites the same key with bcode's values.
            updateBillingCode(bcode);
            }

            // add a new record only if none with this order exists for that bdate
            if( !match && !setFlag )
            {
                mLogger.log( Level.FINE, "BillingNotesDataObject changeBillingCode() bcode.getBillingDate() = " + bcode.getBillingDate() );
                String bdate = HPPPortletUtils.formatDate(bcode.getBillingDate());
                mLogger.log( Level.FINE, "BillingNotesDataObject changeBillingCode() bdate = " + bdate );
                // When no line exists, the service date falls back to the current date if bcode
                // has none.
                if (bcode.getServiceDate() == null)
                    addBillingCode(bcode.getEncounterID(), bcode.getPatientID(), bcode.getFacility(),
                        bcode.getOwner(), bcode.getModuleID(), bdate, HPPPortletUtils.getCurrentDate(),
                        bcode.getProc(), bcode.getProcMod(), bcode.getAuxiliary(), bcode.getDX(),
                        bcode.getNote(), bcode.getOrder(), bcode.getPxInfo(), bcode.getDxInfo(),
                        bcode.getReferringDoctor(), bcode.getLastUpdateBy());
                else
                    addBillingCode(bcode.getEncounterID(), bcode.getPatientID(), bcode.getFacility(),
                        bcode.getOwner(), bcode.getModuleID(), bdate, bcode.getServiceDateInString(),
                        bcode.getProc(), bcode.getProcMod(), bcode.getAuxiliary(), bcode.getDX(),
                        bcode.getNote(), bcode.getOrder(), bcode.getPxInfo(), bcode.getDxInfo(),
                        bcode.getReferringDoctor(), bcode.getLastUpdateBy());
            }

            // setFlag with no existing line: only a "review" status creates the line, and it keeps
            // dx modifier, severity and status, which the plain insert drops.
            if (!found && setFlag && bcode.getStatus() != null && bcode.getStatus().equals("review"))
            {
                addBillingCode( bcode.getEncounterID(), bcode.getPatientID(), bcode.getFacility(),
                                bcode.getOwner(), bcode.getModuleID(), HPPPortletUtils.formatDate(bcode.getBillingDate()),
                                HPPPortletUtils.getCurrentDate(), bcode.getProc(), bcode.getProcMod(), bcode.getAuxiliary(), bcode.getDX(),
                                bcode.getDXMod(), bcode.getDXSev(), bcode.getNote(), bcode.getOrder(), bcode.getPxInfo(), bcode.getDxInfo(),
                                bcode.getReferringDoctor(), bcode.getStatus(), bcode.getLastUpdateBy() );
            }
            RS_.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mLogger.log( Level.FINE, "BillingNotesDataObject changeBillingCode()" + e.getLocalizedMessage());
        }
        finally
        {
            finalStatement(_S, _C);
        }
    }

    /**
     * Same lookup and update-if-different logic as changeBillingCode, but with no matching line it
     * always inserts the full line, with status, dx modifier and severity, and the current date as
     * service date.
     */
    public synchronized void updateBCStatusAndNotes(BillingNotesCodes bcode)
    {
        mLogger.log( Level.FINE, "BillingNotesDataObject UpdateBCStatusAndNotes() Begin" );
        Connection _C = null;
        Statement _S = null;
        try
        {
            _C = getConnection(true);
            _S = _C.createStatement();
            StringBuffer SB_ = new StringBuffer("select * from billingcode where ");
            if( bcode.getEncounterID() != null && !bcode.getEncounterID().trim().equalsIgnoreCase("null") )
            {
                SB_.append("encounterID='");
                SB_.append(encode(bcode.getEncounterID()));
                SB_.append("'");
            }
            else
            {
                SB_.append("(encounterID is null or encounterID = 'null')");
            }

            if( bcode.getPatientID() != null && !bcode.getPatientID().trim().equalsIgnoreCase("null") )
            {
                SB_.append(" and patientID='");
                SB_.append(encode(bcode.getPatientID()));
                SB_.append("'");
            }
            else
            {
                SB_.append(" and (patientID is null or patientID = 'null')");
            }
            if( bcode.getFacility()!=null && !bcode.getFacility().trim().equalsIgnoreCase("null") )
            {
                SB_.append(" and facility='");
                SB_.append(encode(bcode.getFacility()));
                SB_.append("'");
            }
            else
            {
                SB_.append(" and (facility is null or facility = 'null')");
            }
            SB_.append(" and codeorder=");
            SB_.append(bcode.getOrder());

            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append(new StringBuffer().append(" and bdate = TO_DATE('").append(HPPPortletUtils.formatDate(bcode.getBillingDate(), "MM/dd/yyyy")).append("', '").append("MM/dd/yyyy").append("')").toString());
            }
            else
            {
                SB_.append(new StringBuffer().append(" and bdate = '").append(HPPPortletUtils.formatDate(bcode.getBillingDate(), "MM/dd/yyyy")).append("'").toString());
            }

            String strB = SB_.toString();
            mLogger.log( Level.INFO, "BillingNotesDataObject UpdateBCStatusAndNotes() " + strB );
            ResultSet RS_ = _S.executeQuery( strB );


            // match again decides between update and insert; found and num are counted but only
            // match is tested.
            boolean match = false;
            boolean found = false;
            int num = 0;
            while( RS_.next() )
            {
                num++;
                found = true;
                if( RS_.getInt("codeorder") != bcode.getOrder() )
    	        continue;
            match = true;
            // stored record already equals the given code: nothing to update
            if( convertNullValue(RS_.getString("px")).equals(bcode.getProc()) &&
                convertNullValue(RS_.getString("procmod")).equals(bcode.getProcMod()) &&
                convertNullValue(RS_.getString("username")).equals(bcode.getOwner()) &&
                convertNullValue(RS_.getString("dx")).equals(bcode.getDX()) &&
                convertNullValue(RS_.getString("aux")).equals(bcode.getAuxiliary()) &&
                convertNullValue(RS_.getString("note")).equals(bcode.getNote()) &&
                HPPPortletUtils.formatDate(RS_.getDate("cdate")).equals(bcode.getServiceDateInString()))
                break;

            updateBillingCode(bcode);
            }

            // add a new record only if none with this order exists for that bdate
            if( !match )
            {
                // The insert passes bcode's status, so a "recorded" status also stamps the record
                // date in addBillingCode.
                addBillingCode( bcode.getEncounterID(), bcode.getPatientID(), bcode.getFacility(),
                                bcode.getOwner(), bcode.getModuleID(), HPPPortletUtils.formatDate(bcode.getBillingDate()),
                                HPPPortletUtils.getCurrentDate(), bcode.getProc(), bcode.getProcMod(), bcode.getAuxiliary(), bcode.getDX(),
                                bcode.getDXMod(), bcode.getDXSev(), bcode.getNote(), bcode.getOrder(), bcode.getPxInfo(), bcode.getDxInfo(),
                                bcode.getReferringDoctor(), bcode.getStatus(), bcode.getLastUpdateBy() );
            }
            RS_.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mLogger.log( Level.FINE, "BillingNotesDataObject UpdateBCStatusAndNotes()" + e.getLocalizedMessage());
        }
        finally
        {
            finalStatement(_S, _C);
        }
    }


    /**
     * Builds an UPDATE for the line keyed by encounter, patient ID, facility, posting date and
     * order. A text field is written only when non-null and free of the "No_Changes" marker, so
     * callers mark untouched fields with that text. Status, the last updater and the last update
     * date are always written, the referring physician is written unless it carries the marker,
     * and record date is stamped for "recorded". start tracks whether a comma is needed.
     */
    public synchronized void updateBillingCode(BillingNotesCodes bcode)
    {
        mLogger.log( Level.FINE, "BillingNotesDataObject updateBillingCode Begin" );

        Connection _C = null;
        Statement _S = null;
        try
        {
            _C = getConnection();
            _S = _C.createStatement();
            StringBuffer SB_ = new StringBuffer("update billingcode set ");
            boolean start = false;

            // Procedure and procedure info go together: pxInfo is written whenever px is, even
            // when pxInfo is null.
            if( bcode.getProc() != null && bcode.getProc().indexOf("No_Changes") < 0)
            {
                SB_.append("px = '");
                SB_.append(HPPPortletUtils.cleanData(encode(bcode.getProc())));
                SB_.append("'");
                SB_.append(", pxInfo = '");
                SB_.append(HPPPortletUtils.cleanData(encode(bcode.getPxInfo())));
                SB_.append("'");
                start = true;
            }
            // Each later field checks start to put a comma between assignments; for px and note
            // only this gives "px = '..', pxInfo = '..', note = '..'".
            if( bcode.getProcMod() != null && bcode.getProcMod().indexOf("No_Changes") < 0)
            {
                if (start)
                SB_.append(",");
                else
                	start = true;

                SB_.append(" procmod = '");
                SB_.append(HPPPortletUtils.cleanData(encode(bcode.getProcMod())));
                SB_.append("'");
            }
            if( bcode.getAuxiliary() != null && bcode.getAuxiliary().indexOf("No_Changes") < 0)
            {

                if(start)
                    SB_.append(",");
                else
                    start = true;

                SB_.append(" aux = '");
                SB_.append(HPPPortletUtils.cleanData(encode(bcode.getAuxiliary())));
                SB_.append("'");
            }
            if( bcode.getDX() != null && bcode.getDX().indexOf("No_Changes") < 0)
            {
                if(start)
                    SB_.append(",");
                else
                    start = true;

                SB_.append(" dx = '");
                SB_.append(HPPPortletUtils.cleanData(encode(bcode.getDX())));
                SB_.append("'");
                SB_.append(", dxInfo = '");
                SB_.append(HPPPortletUtils.cleanData(encode(bcode.getDxInfo())));
                SB_.append("'");

            }
            if( bcode.getNote() != null && bcode.getNote().indexOf("No_Changes") < 0)
            {
                if(start)
                    SB_.append(",");
                else
                    start = true;

                SB_.append(" note = '");
                SB_.append(HPPPortletUtils.cleanData(encode(bcode.getNote())));
                SB_.append("'");
            }

            if( bcode.getOwner() != null && bcode.getOwner().indexOf("No_Changes") < 0)
            {
                if(start)
                    SB_.append(",");
                else
                    start = true;

                SB_.append(" username = '");
                SB_.append(HPPPortletUtils.cleanData(encode(bcode.getOwner())));
                SB_.append("'");
            }

            // The service date is written as text, wrapped in TO_DATE on that path, unless marked
            // unchanged.
            if( bcode.getServiceDateInString() != null && bcode.getServiceDateInString().indexOf("No_Changes") < 0)
            {
                if(start)
                    SB_.append(",");
                else
                    start = true;

                SB_.append(" cdate = ");
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
                    SB_.append(new StringBuffer().append(" TO_DATE('").append(escapeQuotes(bcode.getServiceDateInString())).append("', '").append("MM/dd/yyyy").append("')").toString());
                }
                else
                {
                    SB_.append(new StringBuffer().append("'").append(escapeQuotes(bcode.getServiceDateInString())).append("'").toString());
                }
            }
            // From here start only decides the comma. Status is always written, so start is true
            // afterwards and the referring-physician tests below depend only on the value.
            if (start)
                SB_.append(",");
            else
                start = true;

            // A null status writes SQL NULL, clearing any stored status.
            if (bcode.getStatus() != null)
                SB_.append(new StringBuffer().append(" status = '").append(escapeQuotes(bcode.getStatus())).append("'").toString());
            else
                SB_.append(new StringBuffer().append(" status = ").append(bcode.getStatus()).toString());

            // A referring physician carrying the marker leaves the column as it is; null clears
            // it.
            if (start && bcode.getReferringDoctor() != null && bcode.getReferringDoctor().indexOf("No_Changes") < 0)
            {
                SB_.append(new StringBuffer().append(", referring_physician = '").append(encode(bcode.getReferringDoctor())).append("'").toString());
            }
            else if (start && bcode.getReferringDoctor() == null)
            {
                SB_.append(new StringBuffer().append(", referring_physician = ").append(bcode.getReferringDoctor()).toString());
            }
            // Here the record date uses formatDate's default output with the mask 'MM/dd/yyyy',
            // while addBillingCode passes an explicit date-and-time pattern.
            if (bcode.getStatus() != null && bcode.getStatus().equals("recorded"))
            {
                SB_.append(",");
                SB_.append(" recordDate = ");
                String recordDate = HPPPortletUtils.formatDate(new java.util.Date());
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                    SB_.append(new StringBuffer().append(" TO_DATE('").append(recordDate).append("', '").append("MM/dd/yyyy").append("')").toString());
                else
                {
                    SB_.append("'");
                    SB_.append(recordDate);
                    SB_.append("'");
                }
            }

            SB_.append(",");
            SB_.append(" last_update_by = '");
            if (bcode.getLastUpdateBy() != null && !bcode.getLastUpdateBy().trim().equalsIgnoreCase("null")
                && bcode.getLastUpdateBy().indexOf("No_Changes") < 0)
                SB_.append(escapeQuotes(bcode.getLastUpdateBy()));
            else
            {
                // With no usable last updater the owner stands in, with the marker cut off:
                // "dr1No_Changes" becomes "dr1".
                String owner = bcode.getOwner();
                if (owner != null && owner.indexOf("No_Changes") > -1) {
                    owner = owner.substring(0, owner.indexOf("No_Changes"));
                }
                SB_.append(escapeQuotes(owner));
            }
            SB_.append("'");

            SB_.append(",");
            SB_.append(" last_update_date = ");
            // Today's date is stamped on every update, even when only status changed.
            String lastUpdateDate = HPPPortletUtils.formatDate(new java.util.Date());
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                SB_.append(new StringBuffer().append(" TO_DATE('").append(lastUpdateDate).append("', '").append("MM/dd/yyyy").append("')").toString());
            else
            {
                SB_.append("'");
                SB_.append(lastUpdateDate);
                SB_.append("'");
            }


            // Owner and module are not part of the key, so the owner column itself can be changed
            // by this update.
            SB_.append(" where ");
            if( bcode.getEncounterID()!=null )
            {
                SB_.append("encounterID='");
                SB_.append(encode(bcode.getEncounterID()));
                SB_.append("'");
            }
            else
            {
                SB_.append("encounterID is null");
            }
            // A patient ID or facility that is missing or "null" matches NULL, "null" or "NULL" in
            // the table.
            if( bcode.getPatientID() != null && !bcode.getPatientID().trim().equalsIgnoreCase("null") )
            {
                SB_.append(" and patientID='");
                SB_.append(encode(bcode.getPatientID()));
                SB_.append("'");
            }
            else
            {
                SB_.append(" and (patientID is null or patientID = 'null' or patientID = 'NULL')");
            }

            if( bcode.getFacility()!=null && !bcode.getFacility().trim().equalsIgnoreCase("null") )
            {
                SB_.append(" and facility='");
                SB_.append(encode(bcode.getFacility()));
                SB_.append("'");
            }
            else
            {
                SB_.append(" and (facility is null or facility = 'null' or facility = 'NULL')");
            }

            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append(new StringBuffer().append(" and bdate = TO_DATE('").append(HPPPortletUtils.formatDate(bcode.getBillingDate(), "MM/dd/yyyy")).append("', '").append("MM/dd/yyyy").append("')").toString());
            }
            else
            {
                SB_.append(new StringBuffer().append(" and bdate = '").append(HPPPortletUtils.formatDate(bcode.getBillingDate(), "MM/dd/yyyy")).append("'").toString());
            }

            // The order is the last key part; without it every line of the patient on that posting
            // date would be updated.
            SB_.append(new StringBuffer().append(" and codeorder = ").append(bcode.getOrder()).toString());

            String strB = SB_.toString();
            mLogger.log( Level.INFO, "BillingNotesDataObject updateBillingCode " + strB );
            _S.execute(strB);
            _C.commit();
            // Set only after the commit, like addBillingCode.
            update = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mLogger.log( Level.SEVERE, "BillingNotesDataObject updateBillingCode() " + e.getLocalizedMessage() );
        }
        finally
        {
            finalStatement(_S, _C);
        }
    }

    /**
     * Option 1: updates the patient row's purge flag from bcode.getReadytopurge().
     */
    public synchronized void setPurgeBillingCode(BillingNotesCodes bcode)
    {
        recordBillingCode(bcode, 1);
    }

    /**
     * Option 0: writes the line's status and record date.
     */
    public synchronized void recordBillingCode(BillingNotesCodes bcode)
    {
        recordBillingCode(bcode, 0);
    }

    /**
     * Option 0 updates one billingcode line's status, setting recordDate to now for "recorded" and
     * to NULL otherwise. Option 1 updates billingpatient's readytopurge: null clears it, and a
     * value is written only when every charge line found for that owner and key is recorded, when
     * there are none, or when bcode's own line no longer exists. Both options share the where
     * clause built below; codeorder is added for option 0 only.
     */
    private synchronized void recordBillingCode(BillingNotesCodes bcode, int option)
    {
        mLogger.log( Level.FINE, "BillingNotesDataObject recordBillingCode() Begin" );
        Connection _C = null;
        Statement _S = null;
        try
        {
            _C = getConnection();
            _S = _C.createStatement();

            StringBuffer SB_ = new StringBuffer();
            // moduleID is cleared so it is never part of the condition
            bcode.setModuleID(null);
            if( option == 0 )
            {
                SB_.append("update billingcode set status =");
                SB_.append("'");
                SB_.append(escapeQuotes(bcode.getStatus()));
                SB_.append("'");
                SB_.append(", recordDate = ");
                // The record-date stamp includes the time, with the mask 'MM/dd/yyyy HH24 MI SS'
                // on the TO_DATE path.
                if (bcode.getStatus() != null && bcode.getStatus().equals("recorded"))
                {
                    String recordDate = HPPPortletUtils.formatDate(new java.util.Date(), "MM/dd/yyyy HH:mm:ss");
                    if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                    {
                        SB_.append(new StringBuffer().append(" TO_DATE('").append(recordDate).append("', '").append("MM/dd/yyyy HH24 MI SS").append("')").toString());
                    }
                    else
                    {
                        SB_.append("'");
                        SB_.append(recordDate);
                        SB_.append("'");
                    }
                }
                else
                {
                    // Any status other than "recorded" clears the record date.
                    String nullValue = null;
                    SB_.append(nullValue);
                }
            }
            else if( option == 1 )
            {
                SB_.append("update billingpatient set readytopurge=");
                // A null readytopurge writes the word null, clearing the flag without any checks.
                if( bcode.getReadytopurge() == null )
                {
                    SB_.append( bcode.getReadytopurge() );
                }
                else
                {
                    boolean ready2purge = false;
                    String bdate = HPPPortletUtils.formatDate(bcode.getBillingDate());
                    String[] users = new String[1];
                    users[0] = bcode.getOwner();
                    // This overload of getBillingCode matches lines with bdate on or before this
                    // posting date, so lines from earlier dates count too. The module filter is
                    // off because it was cleared above.
                    ArrayList aList = getBillingCode(users, bcode.getOwner(), bdate, bcode.getModuleID(),
                                                        bcode.getEncounterID(), bcode.getPatientID(), bcode.getFacility());
                    if( aList != null && aList.size() > 0 )
                    {
                        int num_recorded = 0;
                        for(int i=0; i<aList.size(); i++)
                        {
                            BillingNotesCodes bc = (BillingNotesCodes)aList.get(i);
                            if( bc.getStatus() != null && bc.getStatus().equals("recorded" ))
                            {
                                num_recorded++;
                            }
                        }
                        // Example: three lines, two of them recorded, gives 2 of 3, so the flag is
                        // not written unless bcode's own line is missing.
                        if(num_recorded == aList.size())
                        {
                            ready2purge = true;
                        }
                    }
                    else
                    {
                        ready2purge = true;
                    }
                    // Fallback: if the line named by bcode's order no longer exists, the flag is
                    // written anyway.
                    if(!ready2purge)
                    {
                        BillingNotesCodes code = getBillingCode(bcode);
                        if(code == null)
                        {
                            ready2purge = true;
                        }
                    }
                    // Only a ready patient gets the caller's value, quoted after quote doubling.
                    if( ready2purge )
                    {
                        SB_.append("'");
                        SB_.append( escapeQuotes(bcode.getReadytopurge()) );
                        SB_.append("'");
                    }
                    else
                    {
                        // Not ready: the column is set to SQL NULL.
                        String null_str = null;
                        SB_.append( null_str );
                    }
                }
            }
            SB_.append(" where ");
            if( bcode.getEncounterID() != null )
            {
                SB_.append("encounterID='");
                SB_.append(encode(bcode.getEncounterID()));
                SB_.append("'");
            }
            else
            {
                SB_.append("encounterID is null");
            }

            // A patient ID or facility that is missing or "null" matches NULL, "null" or "NULL".
            if( bcode.getPatientID() != null && !bcode.getPatientID().equalsIgnoreCase("null") )
            {
                SB_.append(" and patientID='");
                SB_.append(encode(bcode.getPatientID()));
                SB_.append("'");
            }
            else
            {
                SB_.append(" and (patientID is null or patientID = 'null' or patientID ='NULL')");
            }

            if( bcode.getFacility()!=null && !bcode.getFacility().equalsIgnoreCase("null") )
            {
                SB_.append(" and facility='");
                SB_.append(encode(bcode.getFacility()));
                SB_.append("'");
            }
            else
            {
                SB_.append(" and (facility is null or facility = 'null' or facility ='NULL')");
            }

            SB_.append(" and username='");
            SB_.append(encode(bcode.getOwner()));
            SB_.append("'");
            // The module was cleared above, so this test is skipped and rows of every module
            // match.
            if( bcode.getModuleID()!=null )
            {
                SB_.append(" and moduleID='");
                SB_.append(encode(bcode.getModuleID()));
                SB_.append("'");
            }
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append(new StringBuffer().append(" and bdate = TO_DATE('").append(HPPPortletUtils.formatDate(bcode.getBillingDate(), "MM/dd/yyyy")).append("', '").append("MM/dd/yyyy").append("')").toString());
            }
            else
            {
                SB_.append(new StringBuffer().append(" and bdate = '").append(HPPPortletUtils.formatDate(bcode.getBillingDate(), "MM/dd/yyyy")).append("'").toString());
            }

            // Option 1 targets the patient row, which has no codeorder column, so the order is
            // added only for option 0.
            if( option == 0 )
            {
                SB_.append(" and codeorder= ");
                SB_.append(bcode.getOrder());
            }
            String strB = SB_.toString();
            mLogger.log( Level.INFO, "BillingNotesDataObject recordBillingCode() " + strB);
            _S.execute(strB);
            _C.commit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mLogger.log( Level.SEVERE, "BillingNotesDataObject recordBillingCode() " + e.getLocalizedMessage() );
        }
        finally
        {
            finalStatement(_S, _C);
        }
    }

    /**
     * Clears readytopurge on the billingpatient row for the patient's encounter, patient ID,
     * facility, owner (with any No_Changes suffix cut off), module when set, and posting date.
     */
    public synchronized void removePatientFromPurge(BillingNotesPatient patient)
    {
        mLogger.log( Level.FINE, "BillingNotesDataObject removePatientFromPurge() Begin" );
        Connection _C = null;
        Statement _S = null;
        try
        {
            _C = getConnection();
            _S = _C.createStatement();

            StringBuffer SB_ = new StringBuffer();
            // Setting NULL rather than another value is what getUnSendMissingChargeList and the
            // "hide" filter read as not flagged.
            SB_.append("update billingpatient set readytopurge = null");
            SB_.append(" where ");
            if( patient.getEncounterID() != null )
            {
                SB_.append("encounterID='");
                SB_.append(encode(patient.getEncounterID()));
                SB_.append("'");
            }
            else
            {
                SB_.append("encounterID is null");
            }

            if( patient.getPatientID() != null && !patient.getPatientID().equalsIgnoreCase("null") )
            {
                SB_.append(" and patientID='");
                SB_.append(encode(patient.getPatientID()));
                SB_.append("'");
            }
            else
            {
                SB_.append(" and (patientID is null or patientID = 'null' or patientID ='NULL')");
            }

            if( patient.getFacility()!=null && !patient.getFacility().equalsIgnoreCase("null") )
            {
                SB_.append(" and facility='");
                SB_.append(encode(patient.getFacility()));
                SB_.append("'");
            }
            else
            {
                SB_.append(" and (facility is null or facility = 'null' or facility ='NULL')");
            }

            SB_.append(" and username='");
            // The owner's marker suffix is removed before encode, so "dr1No_Changes" matches rows
            // of "dr1".
            SB_.append(encode(removeNoChange(patient.getOwner())));
            SB_.append("'");
            if( patient.getModuleID()!=null )
            {
                SB_.append(" and moduleID='");
                SB_.append(encode(patient.getModuleID()));
                SB_.append("'");
            }
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append(new StringBuffer().append(" and bdate = TO_DATE('").append(HPPPortletUtils.formatDate(patient.getBillingDate(), "MM/dd/yyyy")).append("', '").append("MM/dd/yyyy").append("')").toString());
            }
            else
            {
                SB_.append(new StringBuffer().append(" and bdate = '").append(HPPPortletUtils.formatDate(patient.getBillingDate(), "MM/dd/yyyy")).append("'").toString());
            }

            String strB = SB_.toString();
            mLogger.log( Level.INFO, "BillingNotesDataObject removePatientFromPurge() " + strB);
            _S.execute(strB);
            _C.commit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mLogger.log( Level.SEVERE, "BillingNotesDataObject removePatientFromPurge() " + e.getLocalizedMessage() );
        }
        finally
        {
            finalStatement(_S, _C);
        }
    }

    /**
     * Deletes every procedure code of a site, or the whole table when siteid is null.
     */
    public void deleteProcedureCode(String siteid)
    {
        deleteCPTICDCode(0, siteid);
    }

    /**
     * Diagnosis counterpart: every code of a site, or the whole table when siteid is null.
     */
    public void deleteDiagnosisCode(String siteid)
    {
        deleteCPTICDCode(1, siteid);
    }

    /**
     * Option 0 selects billingcpt4code and 1 selects billingicd9code; a where clause is added only
     * when a site is given.
     */
    private synchronized void deleteCPTICDCode(int option, String siteid)
    {
        mLogger.log( Level.FINE, "BillingNotesDataObject deleteCPTICDCode() Begin" );
        Connection _C = null;
        Statement _S = null;
        StringBuffer SB_ = new StringBuffer("");
        try
        {
            _C = getConnection();
            _S = _C.createStatement();

            if( option == 0 )
                SB_.append("delete from billingcpt4code");
            else if( option == 1 )
                SB_.append("delete from billingicd9code");
            // Without a site the statement empties the chosen table.
            if( siteid != null )
            {
                SB_.append(" where siteid = '");
                SB_.append(encode(siteid));
                SB_.append("'");
            }
            String strB = SB_.toString();
            mLogger.log( Level.INFO, "BillingNotesDataObject deleteCPTICDCode() " + strB );
            _S.execute(strB);
            _C.commit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mLogger.log( Level.FINE, "BillingNotesDataObject deleteCPTICDCode() " + e.getLocalizedMessage() );
        }
        finally
        {
            finalStatement(_S, _C);
        }
    }

    /**
     * Deletes every charge line of this patient on its posting date. Order -1 means no codeorder
     * filter, and the empty strings for service date and codes add no filters.
     */
    public synchronized void deleteBillingCode(BillingNotesPatient patient)
    {
        String bdate = HPPPortletUtils.formatDate(patient.getBillingDate());
        // formatDate turns the patient's billing date into the text the builder compares.
        deleteBillingCode( patient.getEncounterID(), patient.getPatientID(), patient.getFacility(), patient.getOwner(),
                            patient.getModuleID(), bdate, "","","","", "", "" ,false, -1);
    }

    /**
     * removeAll passes order -2, which deletes all lines posted before bdate for the module across
     * owners; otherwise only lines posted on bdate are deleted.
     */
    public synchronized void deleteBillingCode(String moduleId, String bdate, boolean removeAll)
    {
        // Declaring username as a String picks the single-username overload; a bare null would be
        // ambiguous.
        String username = null;
        if( removeAll )
        {
            // The null encounter, patient and facility skip those filters in the builder.
            deleteBillingCode(null, null, null, username, moduleId, bdate, "","","","", "", "", false, -2);
        }
        else
        {
            deleteBillingCode(null, null, null, username, moduleId, bdate, "","","","", "", "", false, -1);
        }
    }

    public synchronized void deleteBillingCode( String encounterID, String patientID, String facility,
                                                String username, String moduleId, String bdate)
    {
        deleteBillingCode( encounterID, patientID, facility, username, moduleId, bdate,"","","","", "", "" ,false, -1);
    }

    /**
     * recorded limits the delete to lines with status "recorded"; a null username means all
     * owners.
     */
    public synchronized void deleteBillingCode( String username, String moduleId, String bdate, boolean recorded)
    {
        String[] usernames = null;
        if( username != null )
        {
            usernames = new String[1];
            usernames[0] = username;
        }
        deleteBillingCode( null, null, null, usernames, moduleId, bdate, "", "", "", "", "", "", recorded, -1);
    }

    /**
     * Same as above with several owners joined by or.
     */
    public synchronized void deleteBillingCode( String[] usernames, String moduleId, String bdate, boolean recorded)
    {
        deleteBillingCode( null, null, null, usernames, moduleId, bdate, "", "", "", "", "", "", recorded, -1);
    }

    /**
     * Deletes the single line at this order, or every order when order is -1.
     */
    public synchronized void deleteBillingCode( String encounterID, String patientID, String facility, String username,
                                                String moduleId, String bdate, int order )
    {
        deleteBillingCode( encounterID, patientID, facility, username, moduleId, bdate,"","","","", "", "" ,false, order);
    }

    /**
     * Wraps a non-null username in a one-element array; null stays null and means all owners.
     */
    public synchronized void deleteBillingCode( String encounterID, String patientID, String facility, String username,
                                                String moduleId, String bdate, String sdate, String proc, String procmod,
                                                String dx, String dxmod, String dxsev, boolean recorded, int order )
    {
        String[] usernames = null;
        if( username != null )
        {
            usernames = new String[1];
            usernames[0] = username;
        }

        deleteBillingCode(encounterID, patientID, facility, usernames, moduleId, bdate, sdate, proc,
                          procmod, dx, dxmod, dxsev, recorded, order);
    }

    /**
     * Builds the DELETE from optional filters. bdate is written first without a leading "and", so
     * later conditions start with " and " and bdate must be non-null for the statement to be
     * valid. Order -2 makes the date test "bdate <", an order of 0 or more adds codeorder, and -1
     * adds neither. Blank strings for encounter, patient, facility, service date and codes count
     * as absent.
     */
    public synchronized void deleteBillingCode(String encounterID, String patientID, String facility, String[] usernames, String moduleId,
                                               String bdate, String sdate, String proc, String procmod, String dx, String dxmod,
                                               String dxsev, boolean recorded, int order )
    {
        mLogger.log( Level.FINE, "BillingNotesDataObject deleteBillingNotesCodes() Begin" );
        Connection _C = null;
        Statement _S = null;
        // The mask starts as MM/dd/yyyy and switches to yyyy-MM-dd for dates written with a dash
        // after a four-digit year.
        String date_format = "MM/dd/yyyy";
        // Quotes are doubled here for these values; the codes are then written without encode,
        // while encounter, patient, facility, owner and module use encode.
        bdate = escapeQuotes(bdate);
        sdate = escapeQuotes(sdate);
        proc = escapeQuotes(proc);
        procmod = escapeQuotes(procmod);
        dx = escapeQuotes(dx);
        dxmod = escapeQuotes(dxmod);
        dxsev = escapeQuotes(dxsev);
        try
        {
            _C = getConnection();
            _S = _C.createStatement();
            StringBuffer SB_ = new StringBuffer("delete from billingcode where ");

            // Example with order -2 on the TO_DATE path: "bdate < TO_DATE('text', 'MM/dd/yyyy')".
            if(bdate!=null)
            {
            	if( order == -2 )
	                SB_.append("bdate < ");
	            else
		            SB_.append("bdate = ");
            	if ( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                    SB_.append("TO_DATE(");
            	SB_.append("'");
    	        SB_.append(bdate);
        	    SB_.append("'");
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
                    // A dash at index 4 means the text starts with a four-digit year, so the
                    // yyyy-MM-dd mask is used instead.
                    if( bdate.indexOf("-") == 4 )
                    {
                        date_format = "yyyy-MM-dd";
                    }
                    SB_.append(new StringBuffer().append(", '").append(date_format).append("')").toString());
                }
        	}

            // Encounter, patient ID and facility filter only when non-blank, so "" from the short
            // overloads adds nothing.
            if( encounterID != null && !encounterID.trim().equals("") )
            {
                SB_.append(" and encounterID=");
                SB_.append("'");
                SB_.append(encode(encounterID));
                SB_.append("' ");
            }

            if( patientID != null && !patientID.trim().equals("") )
            {
                SB_.append(" and patientID=");
                SB_.append("'");
                SB_.append(encode(patientID));
                SB_.append("' ");
            }

            if( facility != null && !facility.trim().equals("") )
            {
                SB_.append(" and facility=");
                SB_.append("'");
                SB_.append(encode(facility));
                SB_.append("' ");
            }

            // For {a, b} this appends " and (username = 'a' or username = 'b')".
            if(usernames != null && usernames.length > 0)
            {
                for(int i=0;i<usernames.length;i++)
                {
                    if(i==0)
                    {
                        SB_.append(" and (");
                    }
                    SB_.append("username = '");
                    SB_.append(encode(usernames[i]));
                    SB_.append("'");
                    if( i<usernames.length-1 )
                    {
                        SB_.append(" or ");
                    }
                    if(i==usernames.length-1 )
                    {
                        SB_.append(")");
                    }
                }
            }

            if(moduleId!=null)
            {
                SB_.append(" and moduleID=");
                SB_.append("'");
                SB_.append(encode(moduleId));
                SB_.append("'");
            }

            // Service date, procedure, modifiers and severity filter only when non-blank.
            if( sdate != null && !sdate.trim().equals("") )
            {
                SB_.append(" and ");
                SB_.append("cdate=");
                if ( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                    SB_.append("TO_DATE(");
	        	SB_.append("'");
                SB_.append(sdate);
	        	SB_.append("'");
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
                    if( sdate.indexOf("-") == 4 )
                    {
                        date_format = "yyyy-MM-dd";
                    }
                    SB_.append(new StringBuffer().append(", '").append(date_format).append("')").toString());
                }
            }

            // Codes are compared as given after quote doubling, without encode.
            if( proc != null && !proc.trim().equals("") )
            {
                SB_.append(" and ");
                SB_.append("px=");
                SB_.append("'");
                SB_.append( proc );
	        	SB_.append("'");
            }

            if( procmod != null && !procmod.trim().equals("") )
            {
                SB_.append(" and ");
                SB_.append("procmod=");
                SB_.append("'");
                SB_.append(procmod);
	        	SB_.append("'");
            }

            if( dx != null && !dx.trim().equals("") )
            {
                SB_.append(" and ");
                SB_.append("dx=");
                SB_.append("'");
                SB_.append(dx);
	        	SB_.append("'");
            }

            if( dxmod != null && !dxmod.trim().equals("") )
            {
                SB_.append(" and ");
                SB_.append("dxmod=");
                SB_.append("'");
                SB_.append(dxmod);
	        	SB_.append("'");
            }

            if( dxsev != null && !dxsev.trim().equals("") )
            {
                SB_.append(" and ");
                SB_.append("dxsev=");
                SB_.append("'");
                SB_.append(dxsev);
	        	SB_.append("'");
            }

            // recorded adds the status test on top of the other filters.
            if( recorded )
            {
                SB_.append(" and status = 'recorded'");
            }
            // Only 0 or more adds codeorder; -1 and -2 leave every order in scope.
            if( order > -1 )
            {
                SB_.append(" and ");
                SB_.append("codeorder=");
                SB_.append(order);
            }

            String strB = SB_.toString();
            mLogger.log( Level.INFO, "BillingNotesDataObject deleteBillingNotesCodes() " + strB);
            _S.execute(strB);
            _C.commit();
        }
        catch(Exception ex)
        {
            mLogger.log( Level.SEVERE, "BillingNotesDataObject deleteBillingNotesCodes() " + ex.getLocalizedMessage(), ex );
        }
        finally
        {
            finalStatement(_S, _C);
        }
    }

    /**
     * Posting dates with patients for the owners and module, newest first, without the recorded
     * union.
     */
    public synchronized ArrayList getPostDates(String[] usernames, String moduleId)
    {
        return getPostDates(usernames, moduleId, false);
    }

    /**
     * Returns distinct posting dates as formatted text, newest first. Without recorded it reads
     * billingpatient. With recorded it unions dates of recorded charge lines with dates of
     * patients flagged readytopurge = 'Yes', each half filtered by the same owners and module.
     * init and init2 track whether each half has written its where.
     */
    public synchronized ArrayList getPostDates(String[] usernames, String moduleId, boolean recorded)
    {
        ArrayList bdates = new ArrayList();
        mLogger.log( Level.FINE, "BillingNotesDataObject getPostDates() Begin" );
        Connection _C = null;
        Statement _S = null;
        ResultSet _R = null;
        StringBuffer SB_ = new StringBuffer();
        // The first half reads billingcode only when recorded is set.
        if( recorded )
        {
            SB_.append("select distinct bdate from billingcode ");
        }
        else
        {
            SB_.append("select distinct bdate from billingpatient ");
        }

        // Example: owners {a} and module m give "where (username = 'a')and  moduleID='m'".
        boolean init = false;
        if( usernames != null && usernames.length > 0 )
        {
            init = true;
            SB_.append("where ");
            for(int i=0;i<usernames.length;i++)
            {
                if( i==0 )
                {
                    SB_.append("(");
                }
		    	SB_.append("username = '");
                SB_.append(encode(usernames[i]));
 		        SB_.append("'");
                if( i<usernames.length-1 )
                {
		    		SB_.append(" or ");
                }
                if(i==usernames.length-1 )
                {
                    SB_.append(")");
                }
            }
        }
        if( moduleId!=null )
        {
            if( !init )
            {
                init = true;
                SB_.append("where ");
            }
            else
            {
                SB_.append("and ");
            }
            SB_.append(" moduleID=");
            SB_.append("'");
            SB_.append(encode(moduleId));
            SB_.append("'");
        }
        // The recorded status test joins the first half's clause, starting it with where when no
        // owner or module came before.
        if( recorded )
        {
            if( !init )
            {
                init = true;
                SB_.append("where ");
            }
            else
            {
                SB_.append("and ");
            }
            SB_.append(" status = 'recorded'");

            // UNION also removes dates that appear in both halves.
            SB_.append(" union ");
            SB_.append(" select distinct bdate from billingpatient ");

            // init2 tracks the second half's where the same way init does the first's.
            boolean init2 = false;
            if( usernames != null && usernames.length > 0 )
            {
                init2 = true;
                SB_.append("where ");
                for(int i=0;i<usernames.length;i++)
                {
                    if( i==0 )
                    {
                        SB_.append("(");
                    }
		            SB_.append("username = '");
                    SB_.append(encode(usernames[i]));
 		            SB_.append("'");
                    if( i<usernames.length-1 )
                    {
		        	    SB_.append(" or ");
                    }
                    if(i==usernames.length-1 )
                    {
                        SB_.append(")");
                    }
                }
            }
            if( moduleId!=null )
            {
                if( !init2 )
                {
                    init2 = true;
                    SB_.append("where ");
                }
                else
                {
                    SB_.append("and ");
                }
                SB_.append(" moduleID=");
                SB_.append("'");
                SB_.append(encode(moduleId));
                SB_.append("'");
            }
            // The purge test always ends the second half, with or without earlier conditions.
            if( !init2 )
            {
                init2 = true;
                SB_.append("where ");
            }
            else
            {
                SB_.append("and ");
            }
            SB_.append(" readytopurge = 'Yes'");
        }
        // The order by applies to the whole union result.
        SB_.append(" order by bdate desc");

        try
        {
            _C = getConnection(true);
            _S = _C.createStatement();

            mLogger.log( Level.INFO, "BillingNotesDataObject getPostDates() " + SB_.toString() );
            _R = _S.executeQuery(SB_.toString());

            while (_R.next())
            {
                // formatDate turns each SQL date into the text callers pass back as bdate.
                bdates.add(HPPPortletUtils.formatDate(_R.getDate("bdate")));
            }
            _R.close();
        }
        catch( Exception e )
        {
            mLogger.log( Level.SEVERE, "BillingNotesDataObject getPostDates() " + e.getLocalizedMessage() );
        }
        finally
        {
            // The result set is closed again in finally in case reading failed midway; under JDBC
            // a second close has no effect.
            if( _R!=null )
            {
                try
                {
                    _R.close();
                }
                catch( Exception e ){}
            }
            finalStatement(_S, _C);
        }
        return bdates;
    }

    /**
     * Runs a select on the users table and logs each USER_NAME at FINE, so success or failure
     * shows only in the log.
     */
    public synchronized void testConnection()
    {
        mLogger.log( Level.FINE, "BillingNotesDataObject testConnection() Begin" );
        Connection _C = null;
        Statement _S = null;
        try
        {
            _C = getConnection(true);
            _S = _C.createStatement();
            mLogger.log(Level.INFO, "BillingNotesDataObject testConnection() select * from users");

            // The result set is left to finalStatement and is not closed here.
            ResultSet _R = _S.executeQuery("select * from users");

            while(_R.next())
            {
                mLogger.log( Level.FINE, "BillingNotesDataObject testConnection() " + _R.getString("USER_NAME") );
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mLogger.log( Level.SEVERE, "BillingNotesDataObject testConnection() " + e.getLocalizedMessage() );
        }
        finally
        {
            finalStatement(_S, _C);
        }
    }

    /**
     * Lines of the owners up to and including postDate, with patient details and name filtering
     * when getPatient is set, and flag as an exact status.
     */
    public synchronized ArrayList getBillingCode(String[] usernames, String selectedUser, String patientName,
                                                 String postDate, String moduleID, String flag, boolean getPatient)
    {
        // POST_DATE with no range makes the builder use "bdate <=" postDate.
        return getBillingCode(usernames,selectedUser,patientName,postDate,POST_DATE,null,null,moduleID,null,null,null,getPatient,flag);
    }

    /**
     * Lines of one patient key up to and including postDate, without patient details or status
     * filter.
     */
    public synchronized ArrayList getBillingCode(String[] usernames, String selectedUser, String postDate, String moduleID,
                                                 String encounterID, String patientID, String facility)
    {
        return getBillingCode(usernames,selectedUser,null,postDate,null,null,null,moduleID,encounterID,patientID,facility,false,null);
    }

    /**
     * Reads billingcode rows filtered by a date condition, owners, module, encounter, patient ID,
     * facility and status, highest order first. The date condition is "bdate <=" when there is no
     * dateType or POST_DATE has no range, otherwise a bdate or cdate range. With getPatient each
     * row looks up its patient through getPatientData and is skipped unless the patient name
     * starts with patientName.
     */
    public synchronized ArrayList getBillingCode(String[] usernames, String selectedUser, String patientName, String bdate, String dateType,
                                                 String startDate, String endDate, String moduleID, String encounterID, String patientID,
                                                 String facility, boolean getPatient, String flag)
    {
        ArrayList billingCodeList = new ArrayList();
        // escapeQuotes keeps null as null, so the range tests below still see missing ends.
        startDate = escapeQuotes(startDate);
        endDate = escapeQuotes(endDate);
        mLogger.log( Level.FINE, "BillingNotesDataObject getBillingCode() Begin" );
        Connection _C = null;
        Statement _S = null;
        try
        {
            _C = getConnection(true);
            _S = _C.createStatement();
            StringBuffer SB_ = new StringBuffer("select ");
            SB_.append("*");
            SB_.append(" from billingcode where ");

            // Only one date form is written, and it has no leading "and", so one of them must
            // apply for the clause to be valid.
            if( bdate != null && (dateType==null || (dateType.equals(POST_DATE) && startDate == null && endDate == null) ) )
            {
                SB_.append("bdate <= ");
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
                    SB_.append("TO_DATE(");
                }
                SB_.append("'");
                SB_.append(escapeQuotes(bdate));
                SB_.append("'");
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
		        	SB_.append(", 'MM/dd/yyyy')");
                }
            }

            // Both range ends must be non-null; unlike getDateString, blank ends are not checked
            // here.
            if( dateType != null && dateType.equals(POST_DATE) && startDate != null && endDate != null )
            {
                SB_.append("bdate between ");

                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
                    SB_.append("TO_DATE(");
                }
                SB_.append("'");
                SB_.append(startDate);
                SB_.append("'");
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
		        	SB_.append(", 'MM/dd/yyyy')");
                }
                SB_.append(" and ");
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
                    SB_.append("TO_DATE(");
                }
                SB_.append("'");
                SB_.append(endDate);
                SB_.append("'");
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
		        	SB_.append(", 'MM/dd/yyyy')");
                }
            }
            else if( dateType != null && dateType.equals(SERVICE_DATE) && startDate != null && endDate != null )
            {
                // The service-date range tests cdate on billingcode directly; no join is needed
                // because this query reads billingcode alone.
                SB_.append("cdate between ");
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
                    SB_.append("TO_DATE(");
                }
                SB_.append("'");
                SB_.append(startDate);
                SB_.append("'");
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
		        	SB_.append(", 'MM/dd/yyyy')");
                }
                SB_.append(" and ");
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
                    SB_.append("TO_DATE(");
                }
                SB_.append("'");
                SB_.append(endDate);
                SB_.append("'");
                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
		        	SB_.append(", 'MM/dd/yyyy')");
                }
            }

            // For {a, b} this appends " and ( username='a' or username='b')".
            if( usernames != null && usernames.length > 0 )
            {
                for(int i=0;i<usernames.length;i++)
                {
                    if(i==0)
                    {
                        SB_.append(" and (");
                    }
                	SB_.append(" username='");
	                SB_.append(encode(usernames[i]));
                	SB_.append("'");
                    if( i<usernames.length-1 )
                    {
                        SB_.append(" or");
                    }
                    if(i==usernames.length-1)
                    {
                        SB_.append(")");
                    }
                }
            }
            if( moduleID!=null )
            {
                SB_.append(" and moduleID = '");
                SB_.append(encode(moduleID));
                SB_.append("'");
            }
            if( encounterID != null )
            {
                SB_.append(" and encounterID='");
                SB_.append(encode(encounterID));
                SB_.append("'");
            }
            if( patientID != null )
            {
                SB_.append(" and patientID='");
                SB_.append(encode(patientID));
                SB_.append("'");
            }

            if( facility != null )
            {
                SB_.append(" and facility='");
                SB_.append(encode(facility));
                SB_.append("'");
            }
            if( flag != null )
            {
                SB_.append(" and status='");
                SB_.append(escapeQuotes(flag));
                SB_.append("'");
            }
            // Highest order first, so the newest line of a patient comes first.
            SB_.append(" order by codeorder desc");

            String strB = SB_.toString();
            mLogger.log( Level.INFO, "BillingNotesDataObject getBillingCode() " + strB );
            ResultSet _R = _S.executeQuery( strB );

            while( _R.next() )
            {
                BillingNotesCodes BC_ = new BillingNotesCodes();
                // Patient lookup runs once per row and opens its own connection through
                // getPatientList.
                if( getPatient  )
                {
                    String[] users = new String[1];
                    users[0] = selectedUser;
                    // The lookup uses selectedUser and the bdate argument, not the row's own owner
                    // and posting date.
                    BillingNotesPatient patient = getPatientData(users,moduleID,_R.getString("encounterID"),
                                                              _R.getString("patientID"),_R.getString("facility"),bdate);

                    if( patientName!=null && !patientName.trim().equals("") )
                    {
                        // startsWith is case-sensitive, so "doe" does not match a name starting
                        // with "Doe".
                        if( !patient.getPatientName().startsWith(patientName) )
                    {
                            continue;
                        }
                    }
                    // Birth date and name fields are filled only in this mode.
                    BC_.setPatientDOB(patient.getPatientDOB());
                    BC_.setFirstName(convertNullValue(patient.getFirstName()));
                    BC_.setMiddleName(convertNullValue(patient.getMiddleName()));
                    BC_.setLastName(convertNullValue(patient.getLastName()));
                }
                BC_.setEncounterID(convertNullValue(_R.getString("encounterID")));
                BC_.setPatientID(convertNullValue(_R.getString("patientID")));
                BC_.setFacility(convertNullValue(_R.getString("facility")));
                BC_.setOwner(convertNullValue(_R.getString("username")));
                BC_.setModuleID(convertNullValue(_R.getString("moduleID")));
                // Coded fields pass through convertNullValue before decode; pxInfo and the later
                // fields apply the two in the reverse order.
                BC_.setDX(decode(convertNullValue(_R.getString("dx"))));
                BC_.setDXMod(decode(convertNullValue(_R.getString("dxmod"))));
                BC_.setDXSev(decode(convertNullValue(_R.getString("dxsev"))));
                BC_.setNote(decode(convertNullValue(_R.getString("note"))));
                BC_.setProc(decode(convertNullValue(_R.getString("px"))));
                BC_.setProcMod(decode(convertNullValue(_R.getString("procmod"))));
                BC_.setAuxiliary(decode(convertNullValue(_R.getString("aux"))));
                BC_.setServiceDate(HPPPortletUtils.formatDate(_R.getDate("cdate")));
                BC_.setBillingDate(_R.getDate("bdate"));
                BC_.setOrder(_R.getInt("codeorder"));
                // Info, referring physician and last updater go through decode first, then
                // convertNullValue.
                BC_.setPxInfo(convertNullValue(decode(_R.getString("pxInfo"))));
                BC_.setDxInfo(convertNullValue(decode(_R.getString("dxInfo"))));
                BC_.setStatus(convertNullValue(_R.getString("status")));
                BC_.setReferringDoctor(convertNullValue(decode(_R.getString("referring_physician"))));
                BC_.setLastUpdateBy(convertNullValue(decode(_R.getString("last_update_by"))));
                BC_.setLastUpdateDate(HPPPortletUtils.formatDate(_R.getDate("last_update_date")));
                billingCodeList.add(BC_);
            }
            _R.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mLogger.log( Level.SEVERE, "BillingNotesDataObject getBillingNotesCodes() " + e.getLocalizedMessage() );
        }
        finally
        {
            finalStatement(_S, _C);
        }
        return billingCodeList;
    }

    /**
     * Looks up the line for bcode's posting date, owner and order, plus patient ID, facility and
     * encounter when each is non-null. When several rows match, the last one read is returned;
     * null means no match or a failed query. Unlike the lookups above, this method is not
     * synchronized.
     */
    public BillingNotesCodes getBillingCode(BillingNotesCodes bcode)
    {
        BillingNotesCodes code = null;
        mLogger.log(Level.FINE, "BillingNotesDataObject getBillingCode() Begin");
        Connection _C = null;
        Statement _S = null;

        try
        {
            _C = getConnection(true);
            _S = _C.createStatement();

            StringBuffer SB_ = new StringBuffer("select ");
            SB_.append("*");
            SB_.append(" from billingcode where ");

            SB_.append("bdate = ");

            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append("TO_DATE(");
            }

            SB_.append("'");
            // formatDate's default output must be MM/dd/yyyy text on the TO_DATE path.
            SB_.append( HPPPortletUtils.formatDate(bcode.getBillingDate()) );
            SB_.append("'");

            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
	            SB_.append(", 'MM/dd/yyyy')");
            }

            SB_.append(" and username = '");
            SB_.append(encode(bcode.getOwner()));
            SB_.append("'");

            // A null patient ID, facility or encounter skips that test rather than matching NULL,
            // so the lookup widens.
            if( bcode.getPatientID() != null )
            {
                SB_.append(" and patientid = '");
                SB_.append(encode(bcode.getPatientID()));
                SB_.append("'");
            }
            if( bcode.getFacility()!=null )
            {
                SB_.append(" and facility = '");
                SB_.append(encode(bcode.getFacility()));
                SB_.append("'");
            }
            if( bcode.getEncounterID() != null )
            {
                SB_.append(" and encounterId = '");
                SB_.append(encode(bcode.getEncounterID()));
                SB_.append("'");
            }

            // The order narrows the result to one line in most cases.
            SB_.append(new StringBuffer().append(" and codeorder = ").append(bcode.getOrder()).toString());

            mLogger.log(Level.INFO, "BillingNotesDataObject getBillingCode() " + SB_.toString());
            ResultSet _R = _S.executeQuery( SB_.toString() );

            // Each row replaces code, so only the last row read is kept.
            while( _R.next() )
            {
                code = new BillingNotesCodes();
                code.setEncounterID(convertNullValue(_R.getString("encounterID")));
                code.setPatientID(convertNullValue(_R.getString("patientID")));
                code.setFacility(convertNullValue(_R.getString("facility")));
                code.setOwner(convertNullValue(_R.getString("username")));
                code.setModuleID(convertNullValue(_R.getString("moduleID")));
                code.setDX(decode(convertNullValue(_R.getString("dx"))));
                code.setDXMod(decode(convertNullValue(_R.getString("dxmod"))));
                code.setDXSev(decode(convertNullValue(_R.getString("dxsev"))));
                code.setNote(decode(convertNullValue(_R.getString("note"))));
                code.setProc(decode(convertNullValue(_R.getString("px"))));
                code.setProcMod(decode(convertNullValue(_R.getString("procmod"))));
                code.setAuxiliary(decode(convertNullValue(_R.getString("aux"))));
                code.setServiceDate(HPPPortletUtils.formatDate(_R.getDate("cdate")));
                code.setBillingDate(_R.getDate("bdate"));
                code.setOrder(_R.getInt("codeorder"));
                code.setPxInfo(convertNullValue(decode(_R.getString("pxInfo"))));
                code.setDxInfo(convertNullValue(decode(_R.getString("dxInfo"))));
                code.setStatus(convertNullValue(_R.getString("status")));
                code.setReferringDoctor(convertNullValue(decode(_R.getString("referring_physician"))));
                code.setLastUpdateBy(convertNullValue(decode(_R.getString("last_update_by"))));
                code.setLastUpdateDate(HPPPortletUtils.formatDate(_R.getDate("last_update_date")));
            }
            _R.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mLogger.log( Level.SEVERE, "BillingNotesDataObject getBillingCode() " + e.getLocalizedMessage() );
        }
        finally
        {
            finalStatement(_S, _C);
        }
        // Callers must handle null, as recordBillingCode does.
        return code;
    }


    /**
     * Returns the note of a billingcode row matching date, owner, module, encounter, patient ID,
     * facility, diagnosis, procedure and status, or an empty string when none matches or the query
     * fails. Null filters are skipped, and with several matching rows the last note read wins.
     */
    public String getNoteString(String userid, String moduleId, String patientId, String encounterId, String facility, String px, String dx, String bdate, String flag, int order)
    {
        String note = "";
        StringBuffer SB_ = new StringBuffer();
        bdate = escapeQuotes(bdate);
        mLogger.log(Level.FINE, "BillingNotesDataObject getNoteString() Begin");
        Connection _C = null;
        Statement _S = null;

        try
        {
            _C = getConnection(true);
            _S = _C.createStatement();
            SB_ = new StringBuffer("select ");
            SB_.append("note");
            SB_.append(" from billingcode where ");

            // The date is the first condition and the others start with " and ", so bdate must be
            // non-null.
            if(bdate!=null)
            {
    		    SB_.append("bdate = ");

                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
	                SB_.append("TO_DATE(");
                }

                SB_.append("'");
    	        SB_.append(bdate);
        	    SB_.append("'");

                if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
                {
	        	    SB_.append(", 'MM/dd/yyyy')");
                }
        	}
            // Owner, module and the three keys each filter only when non-null.
            if (userid!=null)
            {
                SB_.append(" and username='");
                SB_.append(encode(userid));
                SB_.append("'");
            }

            if( moduleId!=null )
            {
                SB_.append(" and moduleID = '");
                SB_.append(encode(moduleId));
                SB_.append("'");
            }
            if( encounterId != null )
            {
                SB_.append(" and encounterID='");
                SB_.append(encode(encounterId));
                SB_.append("'");
            }
            if( patientId != null )
            {
                SB_.append(" and patientID='");
                SB_.append(encode(patientId));
                SB_.append("'");
            }

            if( facility != null )
            {
                SB_.append(" and facility='");
                SB_.append(encode(facility));
                SB_.append("'");
            }
            if (dx != null)
            {
                SB_.append(" and dx='");
                SB_.append(encode(dx));
                SB_.append("'");
            }
            if (px != null)
            {
                SB_.append(" and px='");
                SB_.append(encode(px));
                SB_.append("'");
            }
            if( flag != null )
            {
                SB_.append(" and status='");
                SB_.append(escapeQuotes(flag));
                SB_.append("'");
            }
            mLogger.log(Level.INFO, "BillingNotesDataObject getNoteString() " + SB_.toString());
            ResultSet _R = _S.executeQuery( SB_.toString() );

            // Each row overwrites note, so the last row read is returned.
            while( _R.next() )
            {
                note = decode(convertNullValue(_R.getString("note")));
            }
            _R.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mLogger.log( Level.SEVERE, "BillingNotesDataObject getNoteString() " + e.getLocalizedMessage());

        }
        finally
        {
            finalStatement(_S, _C);
        }
        // Empty string, never null, so callers can append it without a check.
        return note;
    }

    /**
     * Overwrites the note on lines of one encounter, plus patient ID and facility when given, for
     * the owners and module given, on one posting date and order, then commits. The note has its
     * quotes doubled but is not passed through encode, and the shared update flag is set on
     * success. This method is not synchronized.
     */
    public void updateNote( String[] usernames, String moduleId, String patientId, String encounterId,
                            String facility, String px, String dx, String bdate, String note, int order)
    {
        mLogger.log( Level.FINE, "BillingNotesDataObject updateNote() Begin" );
        Connection _C = null;
        Statement _S = null;
        try
        {
            _C = getConnection();
            _S = _C.createStatement();

            // The encounter is always compared, with no "is null" fallback.
            StringBuffer SB_ = new StringBuffer("update billingcode set note = '");
            SB_.append(escapeQuotes(note));
            SB_.append("'");
            SB_.append(" where encounterID=");
            SB_.append("'");
            SB_.append(encode(encounterId));
            SB_.append("'");

            // Patient ID and facility filter only when non-null.
            if( patientId != null )
            {
                SB_.append(" and patientID='");
                SB_.append(encode(patientId));
                SB_.append("'");
            }
            if( facility != null )
            {
                SB_.append(" and facility='");
                SB_.append(encode(facility));
                SB_.append("'");
            }
            if( usernames != null && usernames.length > 0 )
            {
                for(int i=0;i<usernames.length;i++)
                {
                    if(i==0)
                    {
                        SB_.append(" and (");
                    }
                    SB_.append("username = '");
                    SB_.append(encode(usernames[i]));
                    SB_.append("'");
                    if( i<usernames.length-1 )
                    {
                        SB_.append(" or ");
                    }
                    if(i==usernames.length-1 )
                    {
                        SB_.append(")");
                    }
                }
            }
            if( moduleId!=null )
            {
                SB_.append(" and moduleID='");
                SB_.append(encode(moduleId));
                SB_.append("'");
            }

            // The posting date is compared as MM/dd/yyyy text, wrapped in TO_DATE on that path.
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append(new StringBuffer().append(" and bdate = TO_DATE('").append(escapeQuotes(bdate)).append("', '").append("MM/dd/yyyy").append("')").toString());
            }
            else
            {
                SB_.append(new StringBuffer().append(" and bdate = '").append(escapeQuotes(bdate)).append("'").toString());
            }
            // Order completes the key, so one line per owner is updated.
            SB_.append(new StringBuffer().append(" and codeorder = ").append(order).toString());

            String strB = SB_.toString();
            mLogger.log( Level.INFO, "BillingNotesDataObject updateNote" + strB );
            _S.execute(strB);
            _C.commit();
            update = true;
        }
        catch(Exception e)
        {
        	e.printStackTrace();
            mLogger.log( Level.SEVERE, "BillingNotesDataObject updateNote() " + e.getLocalizedMessage() );
        }
        finally
        {
            finalStatement(_S, _C);
        }
    }

    /**
     * Returns a date condition for billingpatient and billingcode queries, without a leading or
     * trailing "and". It gives "bdate =" when there is no dateType or POST_DATE has no range, a
     * bdate range for POST_DATE with both ends non-blank, and a cdate range for SERVICE_DATE. It
     * returns "" when none applies, for example POST_DATE with both ends as empty strings.
     */
    private String getDateString(String dateType, String bdate, String startDate, String endDate)
    {
        StringBuffer SB_ = new StringBuffer();
        // Quotes are doubled here, and null stays null for the tests below.
        bdate = escapeQuotes(bdate);
        startDate = escapeQuotes(startDate);
        endDate = escapeQuotes(endDate);
        // The "=" form needs both range ends null, so it never combines with a range form.
        if( bdate != null && (dateType==null || (dateType.equals(POST_DATE) && startDate == null && endDate == null) ) )
        {
            SB_.append(" billingpatient.bdate = ");
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append("TO_DATE(");
            }
            SB_.append("'");
            SB_.append(bdate);
            SB_.append("'");
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append(", 'MM/dd/yyyy')");
            }
        }

        // Exclusive with the block above, which needs both ends null.
        if( dateType != null && dateType.equals(POST_DATE) && startDate != null && endDate != null &&
                !startDate.trim().equals("") && !endDate.trim().equals("") )
        {
            SB_.append(" billingpatient.bdate between ");

            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append("TO_DATE(");
            }
            SB_.append("'");
            SB_.append(startDate);
            SB_.append("'");
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append(", 'MM/dd/yyyy')");
            }
            SB_.append(" and ");
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append("TO_DATE(");
            }
            SB_.append("'");
            SB_.append(endDate);
            SB_.append("'");
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append(", 'MM/dd/yyyy')");
            }
        }
        else if( dateType != null && dateType.equals(SERVICE_DATE) && startDate != null && endDate != null &&
                 !startDate.trim().equals("") && !endDate.trim().equals(""))
        {
            // The cdate form needs billingcode in the from list, so callers must join it when they
            // pass SERVICE_DATE.
            SB_.append(" billingcode.cdate between ");
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append("TO_DATE(");
            }
            SB_.append("'");
            SB_.append(startDate);
            SB_.append("'");
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append(", 'MM/dd/yyyy')");
            }
            SB_.append(" and ");
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append("TO_DATE(");
            }
            SB_.append("'");
            SB_.append(endDate);
            SB_.append("'");
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append(", 'MM/dd/yyyy')");
            }
        }
        // An empty result tells callers to skip the condition and its trailing " and ".
        return SB_.toString();
    }

    /**
     * Returns " and p.bdate between ..." or " and c.cdate between ..." for the aliased charge
     * queries, or "" for any other dateType. Callers have already checked that both ends are
     * non-blank.
     */
    private String getDateString(String dateType, String startDate, String endDate)
    {
        StringBuffer SB_ = new StringBuffer();
        startDate = escapeQuotes(startDate);
        endDate = escapeQuotes(endDate);
        // The leading " and " lets callers append this directly after their other filters.
        if( dateType != null && dateType.equals(POST_DATE) && startDate != null && endDate != null )
        {
            SB_.append(" and p.bdate between ");

            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append("TO_DATE(");
            }
            SB_.append("'");
            SB_.append(startDate);
            SB_.append("'");
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append(", 'MM/dd/yyyy')");
            }
            SB_.append(" and ");
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append("TO_DATE(");
            }
            SB_.append("'");
            SB_.append(endDate);
            SB_.append("'");
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append(", 'MM/dd/yyyy')");
            }
        }
        else if( dateType != null && dateType.equals(SERVICE_DATE) && startDate != null && endDate != null )
        {
            // The alias c must refer to billingcode in the caller's from list.
            SB_.append(" and c.cdate between ");
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append("TO_DATE(");
            }
            SB_.append("'");
            SB_.append(startDate);
            SB_.append("'");
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append(", 'MM/dd/yyyy')");
            }
            SB_.append(" and ");
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append("TO_DATE(");
            }
            SB_.append("'");
            SB_.append(endDate);
            SB_.append("'");
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
                SB_.append(", 'MM/dd/yyyy')");
            }
        }
        // Empty text adds nothing when appended.
        return SB_.toString();
    }

    /**
     * Cuts off the first "No_Changes" marker and everything after it: "E12No_Changes" gives "E12",
     * and "No_Changes" alone gives an empty string. null and values without the marker come back
     * unchanged.
     */
    private String removeNoChange(String code)
    {
        if( code != null)
        {
            // indexOf finds the first occurrence, so anything after it, including a second marker,
            // is dropped too.
            int ind = code.indexOf("No_Changes");
            if(ind > -1)
            {
                code = code.substring(0, ind);
            }
        }
        return code;
    }

    // doubles single quotes so the value can be placed inside a SQL string literal
    private String escapeQuotes(String value)
    {
        // null passes through as null, so a StringBuffer caller then writes the word null;
        // "O'Brien" becomes "O''Brien".
        if( value == null )
            return null;
        return value.replace("'", "''");
    }

    /**
     * Deletes billingpatientcontext rows whose concatenated facility, patient ID and encounter key
     * matches no billingpatient row, and commits.
     */
    public synchronized void deletePatientContext()
    {
        mLogger.log( Level.FINE, "BillingNotesDataObject deletePatientContext() Begin" );
        Connection _C = null;
        Statement _S = null;
        try
        {
            _C = getConnection();
            _S = _C.createStatement();

            StringBuffer SB_ = new StringBuffer();
            // On the TO_DATE path the key is built with ||, which on that dialect treats a null
            // part as empty text.
            if( dbDriver.indexOf("oracle")>-1 || dbDriver.indexOf("Oracle") >-1 )
            {
            	SB_.append("delete from billingpatientcontext " +
            	        "where (facility || patientID || encounterID) not in " +
            	        "(select (facility || patientID || encounterID) as pt from billingpatient)");
            }
            else
            {
            	// The other path sends SET CONCAT_NULL_YIELDS_NULL OFF in the same batch, so a
            	// null part is treated as empty instead of nulling the whole key. Example:
            	// facility "F1", patient ID null and encounter "E9" compare as "F1E9".
            	SB_.append("SET CONCAT_NULL_YIELDS_NULL OFF; " +
                		"delete from billingpatientcontext " +
                		"where (facility + patientID + encounterID) not in " +
                		"(select (facility + patientID + encounterID) as pt from billingpatient)");
            }

            String strB = SB_.toString();
            mLogger.log( Level.INFO, "BillingNotesDataObject deletePatientContext() SQL query is " + strB );
            // Both statements of the batch go through one execute call, and the delete is
            // committed after it.
            _S.execute(strB);
            _C.commit();
        }
        catch( Exception e )
        {
            e.printStackTrace();
            mLogger.log( Level.SEVERE, "BillingNotesDataObject deletePatientContext() " + e.getLocalizedMessage() );

        }
        finally
        {
            finalStatement(_S, _C);
        }
        mLogger.log(Level.FINE, "BillingNotesDataObject deletePatientContext() End");
    }
}

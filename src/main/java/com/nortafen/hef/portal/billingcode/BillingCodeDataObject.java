/*
 * Stores and queries billing data for a portal module: which users may see a doctor's billing, the
 * patients listed per user, module and billing date, the procedure and diagnosis codes entered for
 * each encounter, and per-site lookup tables of procedure and diagnosis codes. Each public method
 * opens its own connection through the inherited helpers, builds SQL text with clauses added only
 * for arguments that carry a value, binds values in the order the placeholders were written, and
 * releases resources through finalStatement. Date comparisons branch on the driver name: for
 * Oracle the date string is wrapped in TO_DATE with an MM/dd/yyyy pattern, otherwise it is
 * compared as a plain string. getInstance must run first, since it sets the shared driver name
 * every such branch reads. All public query and update methods are synchronized on the instance,
 * and several call each other, relying on the monitor being reentrant.
 */
package com.nortafen.hef.portal.billingcode;

import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.portal.HPPDataObject;
import com.nortafen.hef.portal.HPPModuleUtils;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Data access for the billingdoctor, billingpatient, billingcode, billingcpt4code and
 * billingicd9code tables; callers receive plain lists, arrays or objects and no JDBC types. Most
 * methods catch and log their exceptions, so a failed query yields an empty or partly filled
 * result instead of an exception.
 */
public class BillingCodeDataObject extends HPPDataObject
{
   /**
    * Shared by all instances; FINE and INFO messages trace each method's start and SQL text, while
    * SEVERE and WARNING report caught exceptions.
    */
   private static Logger mLogger = Logger.getLogger(BillingCodeDataObject.class.getName());
   /**
    * Value of the dateType argument that selects filtering on the post date (bdate); compared with
    * equals, so callers must pass exactly this text.
    */
   public static final String POST_DATE = "Post Date";
   /**
    * Value of dateType that selects filtering on billingcode.cdate; choosing it also makes the
    * nine-argument getPatientList put billingcode in its FROM list.
    */
   public static final String SERVICE_DATE = "Service Date";
   /**
    * Set to true after addBillingCode or updateBillingCode commits; no method here sets it back to
    * false, so it reports whether any insert or update succeeded since the instance was created or
    * a caller last cleared it.
    */
   public boolean update = false;

   /**
    * Factory that also assigns the inherited static dbDriver from the system property named by
    * HPPDataObject.defaultDriverPropertyName and sets tableSuffix; because both are static, each
    * call overwrites the values seen by every instance. Every driver-specific branch below reads
    * dbDriver, so instances should come from here.
    */
   public static BillingCodeDataObject getInstance()
   {
      dbDriver = System.getProperty(HPPDataObject.defaultDriverPropertyName);
      tableSuffix = "billing";
      return new BillingCodeDataObject();
   }
   
   /**
    * Delegates to the superclass finalizer with no cleanup of its own.
    */
   public void finalize() throws Throwable
   {
      super.finalize();
   }

   /**
    * Lists the alloweduser values stored under a doctor's username in billingdoctor, i.e. the
    * users that doctor has granted access. With a null moduleId the module clause is left out and
    * grants from every module are returned, so one user can appear more than once. On failure the
    * list collected so far, possibly empty, is returned.
    */
   public synchronized ArrayList getAllowedUsers(String username, String moduleId)
   {
      ArrayList allowedUsers = new ArrayList();

      mLogger.log(Level.FINE, "BillingCodeDataObject getAllowedUsers begin");

      Connection _C = null;
      PreparedStatement _S = null;
      try
      {
         _C = getConnection(true);

         StringBuffer SBF_ = new StringBuffer();
         SBF_.append("select alloweduser from billingdoctor where username=?");
         // The placeholder count depends on moduleId, so the same null test guards both the clause
         // and the second setString; changing one without the other leaves a placeholder unbound
         // or binds one that does not exist.
         if (moduleId != null)
         {
            SBF_.append(" and moduleID = ?");
         }
         _S = _C.prepareStatement(SBF_.toString());
         _S.setString(1, username);
         if (moduleId != null)
            _S.setString(2, moduleId);
         ResultSet _R = _S.executeQuery();
         while (_R.next())
         {
            String allowedUser = _R.getString("alloweduser");
            allowedUsers.add(allowedUser);
            mLogger.log(Level.FINE, "BillingCodeDataObject getAllowedUsers() " +
               (new StringBuffer(username).append("-allowedUser added to ArrayList--").append(allowedUser)).toString());
         }
         _R.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         mLogger.log(Level.SEVERE, "BillingCodeDataObject getAllowedUsers() " + e.getLocalizedMessage());
      }
      finally
      {
         finalStatement(_S, _C);
      }
      return allowedUsers;
   }

   /**
    * Inverse of getAllowedUsers: returns every username in billingdoctor whose row names this user
    * as alloweduser, i.e. the doctors whose billing this user may view. A null moduleId drops the
    * module filter in the same way.
    */
   public synchronized ArrayList getAllowedDoctorsToView(String username, String moduleId)
   {
      ArrayList users = new ArrayList();

      mLogger.log(Level.FINE, "BillingCodeDataObject getAllowedDoctorsToView() begin");

      Connection _C = null;
      PreparedStatement _S = null;
      try
      {
         _C = getConnection(true);
         StringBuffer strB = new StringBuffer("select username from billingdoctor where alloweduser=?");
         if (moduleId != null)
         {
            strB.append(" and moduleID = ?");
         }
         mLogger.log(Level.FINE, "BillingCodeDataObject getAllowedDoctorsToView() " + strB.toString());

         _S = _C.prepareStatement(strB.toString());
         _S.setString(1, username);
         if (moduleId != null)
            _S.setString(2, moduleId);
         ResultSet _R = _S.executeQuery();
         while (_R.next())
         {
            String doctor = _R.getString("username");
            users.add(doctor);
            mLogger.log(Level.FINE, "BillingCodeDataObject getAllowedDoctorsToView() " +
               (new StringBuffer(username).append("-users added to ArrayList--").append(doctor)).toString());
         }
         _R.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         mLogger.log(Level.SEVERE, "BillingCodeDataObject getAllowedDoctorsToView() " + e.getLocalizedMessage());
      }
      finally
      {
         finalStatement(_S, _C);
      }
      return users;
   }

   /**
    * Replaces a doctor's grant list: deletes the existing billingdoctor rows for the username (and
    * module when given), then inserts one row per entry of allowedUsers. A null or empty array
    * therefore only revokes every grant. Each insert is committed on its own, so a failure
    * part-way keeps the rows already written.
    */
   public synchronized void setAllowedUsers(String username, String moduleId, String[] allowedUsers)
   {
      mLogger.log(Level.FINE, "BillingCodeDataObject setAllowedUsers() begin");

      Connection _C = null;
      PreparedStatement _S = null;
      try
      {
         _C = getConnection();
         StringBuffer strB = new StringBuffer("delete from billingdoctor where username=?");
         if (moduleId != null)
         {
            strB.append(" and moduleID = ?");
         }
         mLogger.log(Level.FINE, "BillingCodeDataObject setAllowedUsers() " + strB.toString());
         _S = _C.prepareStatement(strB.toString());
         _S.setString(1, username);
         if (moduleId != null)
            _S.setString(2, moduleId);
         // The delete has its own try so a failed delete is logged and the inserts are still
         // attempted.
         try
         {
            _S.execute();
            _C.commit();
         }
         catch (Exception e)
         {
            mLogger.log(Level.SEVERE, "BillingCodeDataObject setAllowedUsers() " + e.getLocalizedMessage());
         }
         mLogger.log(Level.FINE, "BillingCodeDataObject setAllowedUsers() " +
            (new StringBuffer("finished deleting all allowed users for--").append(username)).toString());

         if (allowedUsers != null && allowedUsers.length > 0)
         {
            // The delete statement is closed before the variable is reused for the insert, because
            // finalStatement in the finally only receives the last statement assigned.
            _S.close();
            // Positional insert: values go to the table's columns in declared order, here
            // username, moduleID and alloweduser, the same column names the two selects above
            // read.
            strB = new StringBuffer("insert into billingdoctor values(?,?,?)");
            _S = _C.prepareStatement(strB.toString());
            for (int i = 0; i < allowedUsers.length; i++)
            {
               _S.setString(1, username);
               // With a null moduleId the delete above is not limited by module, while the rows
               // written here carry an empty module ID.
               _S.setString(2, moduleId != null ? moduleId : "");
               _S.setString(3, allowedUsers[i]);
               mLogger.log(Level.FINE, "BillingCodeDataObject setAllowedUsers()" + strB.toString());
               _S.execute();
               _C.commit();
            }
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
         mLogger.log(Level.FINE, "BillingCodeDataObject setAllowedUsers() " + e.getLocalizedMessage());
      }
      finally
      {
         finalStatement(_S, _C);
      }
   }

   /**
    * Adds a patient to billingpatient unless a row with the same encounter, owner, module and
    * billing date already exists, then stores the patient's context data. The check and the insert
    * share one connection: the first finally releases only the statement so the insert can reuse
    * the connection, and the second finally releases both.
    */
   public synchronized void setPatientData(BillingCodePatient _BCP)
   {
      Connection _C = null;
      Statement _S = null;
      String msg = null;

      mLogger.log(Level.FINE, "BillingCodeDataObject setPatientData() Begin");

      try
      {
         _C = getConnection();
         // Auto-commit is turned off so the insert below takes effect only through the explicit
         // commit after it.
         _C.setAutoCommit(false);
         _S = _C.createStatement();

         // The existence check writes the encoded values directly into the SQL text between quotes
         // rather than binding them.
         StringBuffer SB_ = new StringBuffer("select username from billingpatient where encounterID=");
         SB_.append("'");
         SB_.append(encode(_BCP.getEncounterID()));
         SB_.append("'");
         SB_.append(" and username=");
         SB_.append("'");
         SB_.append(encode(_BCP.getOwner()));
         SB_.append("'");
         SB_.append(" and moduleID=");
         SB_.append("'");
         SB_.append(encode(_BCP.getModuleID()));
         SB_.append("'");
         SB_.append(" and bdate=");
         // For Oracle the formatted date becomes TO_DATE('<date>', 'MM/dd/yyyy'); other drivers
         // compare bdate with the quoted string as it is.
         if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            SB_.append("TO_DATE(");
         SB_.append("'");
         SB_.append(HPPModuleUtils.formatDate(_BCP.getBillingDate()));
         SB_.append("'");
         if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            SB_.append(", 'MM/dd/yyyy')");
         String strB = SB_.toString();

         mLogger.log(Level.FINE,"BillingCodeDataObject setPatientData() " + strB);
         ResultSet _R = _S.executeQuery(strB);
         // A matching row means the patient is already listed for that day, so nothing is inserted
         // and the context data is not saved again; the result set, statement and connection are
         // closed here before returning.
         if (_R.next())
         {
            mLogger.log(Level.INFO, "BillingCodeDataObject setPatientData() " +
               (new StringBuffer("data exists - ")).append(strB).toString());
            _R.close();
            _S.close();
            _C.close();
            return;
         }
         _R.close();
      }
      catch (Exception ex)
      {
         msg =
            "Exception has been caught in BillingCodeDataObject setPatientData() when checking if patient exist: " +
               ex.getLocalizedMessage();
         mLogger.log(Level.SEVERE, msg, ex);
      }
      finally
      {
         finalStatement(_S, null); // don't want to close connection just yet
      }

      PreparedStatement PS_ = null;
      try
      {
         // Thirteen positional values in column order: owner, module, billing date, first, middle
         // and last name, birth date as a formatted string, facility, patient ID, encounter, MRN,
         // purge flag and a binary column.
         StringBuffer SB_ = new StringBuffer("insert into billingpatient values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
         String sql = SB_.toString();

         mLogger.log(Level.INFO, "BillingCodeDataObject setPatientData()" + sql);
         PS_ = _C.prepareStatement(sql);

         PS_.setString(1, encode(_BCP.getOwner()));
         PS_.setString(2, encode(_BCP.getModuleID()));
         // The billing date is bound as an SQL date here, while the existence check above compared
         // it as formatted text.
         PS_.setDate(3, HPPModuleUtils.getSQLDate(_BCP.getBillingDate()));
         PS_.setString(4, encode(_BCP.getFirstName()));
         // Only the middle name passes through HPPModuleUtils.cleanData after encoding.
         PS_.setString(5, HPPModuleUtils.cleanData(encode(_BCP.getMiddleName())));
         PS_.setString(6, encode(_BCP.getLastName()));
         PS_.setString(7, encode(HPPModuleUtils.formatDate(_BCP.getPatientDOB())));
         PS_.setString(8, encode(_BCP.getFacility()));
         PS_.setString(9, encode(_BCP.getPatientID()));
         PS_.setString(10, encode(_BCP.getEncounterID()));
         PS_.setString(11, encode(_BCP.getMRN()));
         PS_.setString(12, encode(_BCP.getReadytopurge()));
         // The driver name decides how the binary thirteenth column is set to null: a null Blob
         // for Oracle drivers, a null binary stream for the com.inet.tds.TdsDriver driver.
         if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            PS_.setBlob(13, (Blob)null);
         if (dbDriver.indexOf("com.inet.tds.TdsDriver") > -1)
            PS_.setBinaryStream(13, null, 10);
         PS_.execute();
         _C.commit();

         // Context data is saved only after the patient row is committed, and is skipped when any
         // earlier step throws.
         savePatientContextData(_BCP.getContextData(), _BCP.getFirstName(), _BCP.getLastName(), _BCP.getMiddleName(), _BCP.getEncounterID());
      }
      catch (Exception ex)
      {
         msg = "Exception has been caught in BillingCodeDataObject setPatientData() when insert new patient: "
            + ex.getLocalizedMessage();

         mLogger.log(Level.SEVERE, msg, ex);
      }
      finally
      {
         finalStatement(PS_, _C);
      }
   }

   /**
    * Runs the four-argument getPatientList and returns its first entry, the first row in lastname
    * order, or null when nothing matches or the query failed.
    */
   public synchronized BillingCodePatient getPatientData(String username, String moduleId, String encounterID, String bdate)
   {
      BillingCodePatient _BCP = null;
      ArrayList list = getPatientList(username, moduleId, encounterID, bdate);
      if (list != null && list.size() > 0)
      {
         _BCP = (BillingCodePatient) list.get(0);
      }
      return _BCP;
   }

   /**
    * Lists billingpatient rows for a user on one billing date, optionally narrowed to a module and
    * an encounter, ordered by last name. bdate is always bound, so it must be given, and under
    * Oracle it is parsed as MM/dd/yyyy. Each row becomes a BillingCodePatient with decoded text
    * fields and its patient context attached.
    */
   public synchronized ArrayList getPatientList(String username, String moduleId,
                                                String encounterID, String bdate)
   {
      mLogger.log(Level.FINE, "Begin getPatientList");
      ArrayList patients = new ArrayList();
      BillingCodePatient BCP_ = null;

      mLogger.log(Level.FINE, "BillingCodeDataObject getPatientList() Begin");

      Connection _C = null;
      PreparedStatement _S = null;
      try
      {
         _C = getConnection(true);

         // Placeholders and params grow together: moduleId null and encounterID "E7" give
         // "username=? and encounterID=? and bdate = ?" with params [encoded user, encoded E7,
         // bdate], which bindParameters binds as positions 1 to 3.
         StringBuffer SB_ = new StringBuffer("select * from billingpatient where username=?");
         ArrayList params = new ArrayList();
         params.add(encode(username));
         if (moduleId != null)
         {
            SB_.append(" and moduleID=?");
            params.add(encode(moduleId));
         }
         if (encounterID != null)
         {
            SB_.append(" and encounterID=?");
            params.add(encode(encounterID));
         }
         SB_.append(" and bdate = ");
         if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            SB_.append("TO_DATE(");
         SB_.append("?");
         // bdate is added as given, while the text keys are encoded to match setPatientData, which
         // encodes them on insert.
         params.add(bdate);
         if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            SB_.append(", 'MM/dd/yyyy')");
         SB_.append(" order by lastname");

         String strB = SB_.toString();
         mLogger.log(Level.INFO, "SQL String to get Patient data : " + strB);

         _S = _C.prepareStatement(strB);
         bindParameters(_S, params);
         ResultSet _R = _S.executeQuery();
         int i = 1;
         while (_R.next())
         {
            BCP_ = new BillingCodePatient();
            BCP_.setOwner(decode(_R.getString("username")));
            BCP_.setModuleID(decode(_R.getString("moduleID")));

            BCP_.setFirstName(decode(_R.getString("firstname")));
            BCP_.setMiddleName(decode(_R.getString("middlename")));
            BCP_.setLastName(decode(_R.getString("lastname")));
            // setPatientData stores the birth date as formatted text, so it is converted back into
            // a Date here.
            BCP_.setPatientDOB(HPPModuleUtils.convertIntoDate(decode(_R.getString("birthdate"))));

            BCP_.setBillingDate(_R.getDate("bdate"));
            BCP_.setFacility(decode(_R.getString("facility")));
            BCP_.setMRN(decode(_R.getString("MRN")));
            BCP_.setReadytopurge(decode(_R.getString("readytopurge")));
            BCP_.setEncounterID(decode(_R.getString("encounterID")));
            BCP_.setPatientID(decode(_R.getString("patientID")));

            PatientContextI contextData = null;
            // The stored context is looked up first through the same open connection; if none is
            // found it is rebuilt from the current row's columns and saved, so the patient still
            // gets context data.
            contextData = getPatientContextData(_C, BCP_.getPatientID(), BCP_.getEncounterID(), BCP_.getFacility());
            if (contextData == null)
            {
               // getPatientContextFromTable receives the live result set while the cursor is on
               // this row, so it has to be called before the next _R.next().
               contextData = getPatientContextFromTable(_R);
               savePatientContextData(contextData, BCP_.getFirstName(), BCP_.getLastName(), BCP_.getMiddleName(), BCP_.getEncounterID());
            }
            if (contextData != null)
               BCP_.setContextData(contextData);
            else
               mLogger.log(Level.WARNING, "BillingCodeDataObject getPatientList() Patient Context is null.");

            patients.add(BCP_);
         }
         _R.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         mLogger.log(Level.SEVERE, "BillingCodeDataObject getPatientData() " + e.getLocalizedMessage());
      }
      finally
      {
         finalStatement(_S, _C);
      }

      mLogger.log(Level.FINE, "End getPatientList");
      return patients;
   }

   /**
    * Same as getPatientList with no encounter filter: every patient of the user, and of the module
    * when given, on the billing date.
    */
   public synchronized ArrayList getPatientData(String username, String moduleId, String bdate)
   {
      mLogger.log(Level.FINE, "Begin getPatientData");
      ArrayList patients = getPatientList(username, moduleId, null, bdate);
      mLogger.log(Level.FINE, "End getPatientData");
      return patients;
   }

   /**
    * Delegates with no encounter filter and with purge off.
    */
   public synchronized void deletePatientList(String username, String moduleId, String bdate,
                                              boolean clearPatient, boolean removeAll)
   {
      // remove patients from the list
      // 1. have encounterID + bdate without any notes
      // 2. remove all with bdate < the current bdate (i.e. at least one day old)
      deletePatientList(username, moduleId, bdate, null, clearPatient, removeAll);
   }

   /**
    * Delegates with no encounter filter but passes purge through, so when it is set only rows
    * marked readytopurge = 'Yes' are removed.
    */
   public synchronized void deletePatientList(String username, String moduleId, String bdate,
                                              boolean clearPatient, boolean purge, boolean removeAll)
   {
      // remove patients from the list
      // 1. have encounterID + bdate without any notes
      // 2. remove all with bdate < the current bdate (i.e. at least one day old)
      deletePatientList(username, moduleId, bdate, null, clearPatient, purge, removeAll);
   }

   /**
    * Deletes the patients of USERNAME with the given bdate.
    *
    * @param username - username
    * @param bdate - Date
    */
   public synchronized void deletePatientList(String username, String bdate)
   {
      // Uses no module filter, an exact date match and no check for billing codes.
      deletePatientList(username, null, bdate, false, false);
   }

   /**
    * Deletes patients for MODULEID with the given bdate, or with an earlier bdate if removeAll is set.
    *
    * @param moduleID - moduleID
    * @param bdate - Date
    * @param removeAll Flag to remove all patients before bdate
    */
   public synchronized void deletePatientList(String moduleID, String bdate, boolean removeAll)
   {
      // Passes a null username, which still goes through encode and is bound to the username
      // placeholder of the main delete.
      deletePatientList(null, moduleID, bdate, false, removeAll);
   }

   /**
    * Deletes patients for USERNAME and MODULEID with the given bdate, or with an earlier bdate if removeAll is set.
    *
    * @param username - username
    * @param moduleID - moduleID
    * @param bdate - Date
    * @param encounterId EncounterID
    * @param clearPatient Flag to clear Patient
    * @param removeAll Flag to remove all patients before bdate
    */
   public synchronized void deletePatientList(String username, String moduleID,
                                              String bdate, String encounterId, boolean clearPatient, boolean removeAll)
   {
      // remove patients from the list
      // 1. have encounterID + bdate without any notes
      // 2. remove all with bdate < the current bdate (i.e. at least one day old)
      deletePatientList(username, moduleID, bdate, encounterId, clearPatient, false, removeAll);
   }

   /**
    * Builds a single delete on billingpatient. Username is always a filter; module is one when
    * given, encounter only when clearPatient is off, bdate an equality (or "earlier than" with
    * removeAll) when given, and readytopurge = 'Yes' when purge is set. With clearPatient the
    * delete is further limited to patients whose encounter-and-date key is absent from the keys of
    * patients having at least one billingcode row on that date.
    */
   public synchronized void deletePatientList(String username, String moduleID, String bdate,
                                              String encounterId, boolean clearPatient, boolean purge, boolean removeAll)
   {
      mLogger.log(Level.FINE, "BillingCodeDataObject deletePatientList() Begin");

      Connection _C = null;
      PreparedStatement _S = null;
      try
      {
         _C = getConnection();

         StringBuffer SB_ = new StringBuffer("delete from billingpatient where billingpatient.username=?");
         ArrayList params = new ArrayList();
         params.add(encode(username));
         if (moduleID != null)
         {
            SB_.append(" and billingpatient.moduleID=?");
            params.add(encode(moduleID));
         }
         // With clearPatient on, the encounter filter is dropped so the code check covers every
         // patient of the date, not one encounter.
         if (encounterId != null && !clearPatient)
         {
            SB_.append(" and billingpatient.encounterid=?");
            params.add(encode(encounterId));
         }
         if (bdate != null)
         {
            // removeAll turns the equality into "bdate <", removing every earlier day while
            // keeping the given day itself.
            if (removeAll)
            {
               SB_.append(" and billingpatient.bdate < ");
            }
            else
            {
               SB_.append(" and billingpatient.bdate = ");
            }
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
               SB_.append("TO_DATE(");
            SB_.append("?");
            params.add(bdate);
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
               SB_.append(", 'MM/dd/yyyy')");
         }
         if (purge)
         {
            SB_.append(" and billingpatient.readytopurge = 'Yes'");
         }
         // Example: patients E1 and E2 share the date and only E1 has billingcode rows; the
         // subquery yields only E1's key, so only E2 is deleted.
         if (clearPatient)
         {
            SB_.append(" and (");
            // The key joins encounterID and the date as text: Oracle uses || with TO_CHAR in
            // MM/dd/yyyy, other drivers use + with CAST to varchar. Both sides of NOT IN are built
            // the same way for a driver, so the keys compare alike.
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            {
               SB_.append("billingpatient.encounterID||");
               SB_.append("TO_CHAR(billingpatient.bdate ");
               SB_.append(", 'MM/dd/yyyy')");
            }
            else
               SB_.append("billingpatient.encounterID+CAST(billingpatient.bdate as varchar)");
            SB_.append(" not in ");
            SB_.append("(");
            SB_.append("select distinct");
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            {
               SB_.append(" billingpatient.encounterID||");
               SB_.append("TO_CHAR(billingpatient.bdate ");
               SB_.append(", 'MM/dd/yyyy')");
            }
            else
               SB_.append(" billingpatient.encounterID+CAST(billingpatient.bdate as varchar)");

            SB_.append(" from billingpatient, billingcode ");
            SB_.append("where billingpatient.bdate = ");
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
               SB_.append("TO_DATE(");
            SB_.append("?");
            // The subquery binds bdate and the username a second time; its placeholders follow the
            // outer ones in the text, so these values are added after the outer ones in the same
            // order.
            params.add(bdate);
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
               SB_.append(", 'MM/dd/yyyy')");

            SB_.append(" and billingpatient.username = ?");
            params.add(encode(username));

            if (moduleID != null)
            {
               SB_.append(" and billingpatient.moduleID = ?");
               params.add(encode(moduleID));
            }
            // The join ties each patient row to code rows with the same encounter, module, date
            // and user, so a code row of another user or module does not keep a patient.
            SB_.append(" and ");
            SB_.append("(");
            SB_.append("billingpatient.encounterID = billingcode.encounterID");
            SB_.append(" and billingpatient.moduleID = billingcode.moduleID");
            SB_.append(" and billingpatient.bdate = billingcode.bdate");
            SB_.append(" and billingpatient.username = billingcode.username");
            SB_.append(")");
            // Three closing parentheses end the join group, the subquery and the "and (" group
            // opened above.
            SB_.append(")");
            SB_.append(")");
         }
         String strB = SB_.toString();

         mLogger.log(Level.FINE, "BillingCodeDataObject deletePatientList() " + strB);

         _S = _C.prepareStatement(strB);
         bindParameters(_S, params);
         _S.execute();
         _C.commit();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         mLogger.log(Level.SEVERE, "BillingCodeDataObject deletePatientList() " + e.getLocalizedMessage());
      }
      finally
      {
         finalStatement(_S, _C);
      }
   }

   /**
    * Delegates with no date type and no range, so the date filter comes from bdate alone.
    */
   public synchronized ArrayList getPatientList(String username, String moduleID, String bdate,
                                                String patientName, String recorded, boolean withoutNotes)
   {
      return getPatientList(username, moduleID, bdate, patientName, null, null, null, recorded, withoutNotes);
   }

   /**
    * Same as above with no recorded filter either.
    */
   public synchronized ArrayList getPatientList(String username, String moduleID, String bdate,
                                                String patientName, boolean withoutNotes)
   {
      return getPatientList(username, moduleID, bdate, patientName, null, null, null, null, withoutNotes);
   }

   /**
    * Main listing query returning BillingCodes objects: one per patient when withoutNotes is set,
    * one per patient-and-code row otherwise. withoutNotes keeps patients with no billingcode rows
    * for the same dates and user; otherwise patients are joined with their codes and ordered by
    * codeorder. Returns null only if the connection or query fails before the result list is
    * created.
    */
   public synchronized ArrayList getPatientList(String username, String moduleID, String bdate, String patientName,
                                                String dateType, String startDate, String endDate, String recorded,
                                                boolean withoutNotes)
   {
      mLogger.log(Level.FINE, "BillingCodeDataObject getPatientList() Begin");

      Connection _C = null;
      PreparedStatement _S = null;
      ArrayList codeList = null;
      try
      {
         _C = getConnection(true);

         StringBuffer SB_ = new StringBuffer();
         ArrayList params = new ArrayList();
         // billingcode joins the FROM list when codes are wanted or when the service-date filter
         // needs billingcode.cdate.
         if (!withoutNotes || (dateType != null && dateType.equals(SERVICE_DATE)))
            SB_.append("select * from billingpatient, billingcode where");
         else
            SB_.append("select * from billingpatient where");

         // getDateString and getDateParameters test the same conditions, so the fragment's
         // placeholders and the values added here line up; an empty fragment adds neither text nor
         // values.
         if (!getDateString(dateType, bdate, startDate, endDate).trim().equals(""))
         {
            SB_.append((new StringBuffer()).append(getDateString(dateType, bdate, startDate, endDate)).append(" and ").toString());
            params.addAll(getDateParameters(dateType, bdate, startDate, endDate));
         }

         if (username != null)
         {
            SB_.append(" billingpatient.username=?");
            params.add(encode(username));
         }
         if (moduleID != null)
         {
            SB_.append(" and billingpatient.moduleID=?");
            params.add(encode(moduleID));
         }
         // Name search joins last, first and middle names with single spaces and matches by
         // prefix: patientName "Smi" becomes the pattern "Smi%", which matches "Smith John A".
         if (patientName != null && !patientName.trim().equals(""))
         {
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
               SB_.append(" and billingpatient.lastname || ' ' || billingpatient.firstname || ' ' || " +
                  "billingpatient.middlename like ?");
            else
               SB_.append(" and billingpatient.lastname + ' ' + billingpatient.firstname + ' ' + " +
                  "billingpatient.middlename like ?");
            params.add((new StringBuffer()).append(patientName).append("%").toString());
         }
         // The service-date filter reads billingcode.cdate, so patient and code rows are tied
         // together here by encounter, module, date and user.
         if (dateType != null && dateType.equals(SERVICE_DATE) && startDate != null && endDate != null)
         {
            SB_.append(" and (billingpatient.encounterID = billingcode.encounterID");
            SB_.append(" and billingpatient.moduleID = billingcode.moduleID");
            SB_.append(" and billingpatient.bdate = billingcode.bdate");
            SB_.append(" and billingpatient.username = billingcode.username)");
         }
         // recorded "purge" keeps patients marked readytopurge = 'Yes', "hide" keeps unmarked
         // patients, and "recorded" (tested further down) keeps only codes with recorded = 'Yes';
         // any other value adds no filter here.
         if (recorded != null && recorded.equals("purge"))
            SB_.append(" and billingpatient.readytopurge = 'Yes'");
         else if (recorded != null && recorded.equals("hide"))
            SB_.append(" and billingpatient.readytopurge is null");
         SB_.append(" and (");
         // Without notes the group becomes: key NOT IN (keys of patients on the same dates and
         // user that do have codes), built the same way as in deletePatientList.
         if (withoutNotes)
         {
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            {
               SB_.append("billingpatient.encounterID||");
               SB_.append("TO_CHAR(billingpatient.bdate ");
               SB_.append(", 'MM/dd/yyyy')");
            }
            else
               SB_.append("billingpatient.encounterID+CAST(billingpatient.bdate as varchar)");
            SB_.append(" not in ");
            SB_.append("(");
            SB_.append("select distinct ");
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            {
               SB_.append("billingpatient.encounterID||");
               SB_.append("TO_CHAR(billingpatient.bdate ");
               SB_.append(", 'MM/dd/yyyy')");
            }
            else
               SB_.append("billingpatient.encounterID+CAST(billingpatient.bdate as varchar)");
            SB_.append(" from billingpatient, billingcode where ");
            if (!getDateString(dateType, bdate, startDate, endDate).trim().equals(""))
            {
               SB_.append((new StringBuffer()).append(getDateString(dateType, bdate, startDate, endDate)).append(" and ").toString());
               // The date values are added again because the same fragment appears a second time
               // inside the subquery; params now hold the outer date values, the outer user,
               // module and name values, then these.
               params.addAll(getDateParameters(dateType, bdate, startDate, endDate));
            }
            SB_.append(" billingpatient.username = ?");
            params.add(encode(username));
            if (moduleID != null)
            {
               SB_.append(" and billingpatient.moduleID = ?");
               params.add(encode(moduleID));
            }
            SB_.append(" and ");
            SB_.append("(");
         }
         SB_.append("billingpatient.encounterID = billingcode.encounterID");
         SB_.append(" and billingpatient.moduleID = billingcode.moduleID");
         SB_.append(" and billingpatient.bdate = billingcode.bdate");
         SB_.append(" and billingpatient.username = billingcode.username");
         if (recorded != null && recorded.equals("recorded"))
            SB_.append(" and billingcode.recorded = 'Yes'");
         else if (recorded != null && recorded.equals("hide") && !withoutNotes)
            SB_.append(" and billingcode.recorded is null");
         // Without notes three groups are open (outer "and (", the subquery, the inner join
         // group), so two close here and the last closes in the shared append below; with notes
         // only the outer group is open.
         if (withoutNotes)
         {
            SB_.append(")");
            SB_.append(")");
         }
         SB_.append(")");
         if (!withoutNotes)
         {
            SB_.append(" order by billingcode.codeorder");
         }
         String strB = SB_.toString();
         if (withoutNotes)
            mLogger.log(Level.INFO, "SQL String to get patient without notes = " + strB);
         else
            mLogger.log(Level.INFO, "SQL String to get patient with notes = " + strB);

         _S = _C.prepareStatement(strB);
         bindParameters(_S, params);
         ResultSet _R = _S.executeQuery();
         BillingCodes BC_ = null;
         codeList = new ArrayList();
         while (_R.next())
         {
            BC_ = new BillingCodes();
            BC_.setOwner(decode(_R.getString("username")));
            BC_.setModuleID(decode(_R.getString("moduleID")));

            BC_.setFirstName(decode(_R.getString("firstname")));
            BC_.setMiddleName(decode(_R.getString("middlename")));
            BC_.setLastName(decode(_R.getString("lastname")));
            BC_.setPatientDOB(HPPModuleUtils.convertIntoDate(decode(_R.getString("birthdate"))));

            BC_.setBillingDate(_R.getDate("bdate"));
            BC_.setFacility(decode(_R.getString("facility")));
            BC_.setMRN(decode(_R.getString("MRN")));
            BC_.setReadytopurge(decode(_R.getString("readytopurge")));
            BC_.setEncounterID(decode(_R.getString("encounterID")));
            BC_.setPatientID(decode(_R.getString("patientID")));

            // Code columns are read only when codes were requested; without notes these fields
            // stay unset even if billingcode was joined for a service-date filter.
            if (!withoutNotes)
            {
               BC_.setDX(decode(_R.getString("dx")));
               BC_.setProc(decode(_R.getString("px")));
               BC_.setDxInfo(decode(_R.getString("dxInfo")));
               BC_.setPxInfo(decode(_R.getString("pxInfo")));
               BC_.setDXMod(decode(_R.getString("dxmod")));
               BC_.setProcMod(decode(_R.getString("procmod")));
               BC_.setDXSev(decode(_R.getString("dxsev")));
               BC_.setNote(decode(_R.getString("note")));
               BC_.setOrder(_R.getInt("codeorder"));
               BC_.setRecorded(_R.getString("recorded"));
               // The service date is kept on the object as formatted text, while the billing date
               // stays a Date.
               BC_.setServiceDate(HPPModuleUtils.formatDate(_R.getDate("cdate")));
            }
            codeList.add(BC_);
         }
         _R.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         mLogger.log(Level.FINE, "BillingCodeDataObject deletePatientList() " + e.getLocalizedMessage());
      }
      finally
      {
         finalStatement(_S, _C);
      }

      return codeList;
   }

   /**
    * Inserts one row into billingcpt4code with values in column order: key, code, site,
    * description, sb and facility. The key is written as a number and the rest as encoded, quoted
    * strings directly in the SQL text; nothing checks for an existing row first.
    */
   public synchronized void addProcedureCode(long key, String code, String siteid, String description, String sb,
                                             String facility)
   {
      mLogger.log(Level.FINE, "BillingCodeDataObject addProcedureCode() Begin");
      Connection _C = null;
      Statement _S = null;
      try
      {
         _C = getConnection();
         _S = _C.createStatement();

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
         String strB = SB_.toString();

         mLogger.log(Level.FINE, "BillingCodeDataObject addProcedureCode() " + strB);
         _S.execute(strB);
         _C.commit();
      }
      catch (Exception ex)
      {
         mLogger.log(Level.SEVERE, "BillingCodeDataObject addProcedureCode() " + ex.getLocalizedMessage(), ex);
      }
      finally
      {
         finalStatement(_S, _C);
      }
   }

   /**
    * Every procedure code, limited to one site when siteid is non-null.
    */
   public synchronized ProcedureCode[] getProcedureCodes(String siteid)
   {
      return getProcedureCodes(null, siteid, false);
   }

   /**
    * Looks up by the numeric sid; id must parse as a long.
    */
   public synchronized ProcedureCode[] getProcedureCodesFromID(String id, String siteid)
   {
      return getProcedureCodes(id, siteid, true);
   }

   /**
    * Description search: criteria is matched anywhere in the description.
    */
   public synchronized ProcedureCode[] getProcedureCodes(String criteria, String siteid)
   {
      return getProcedureCodes(criteria, siteid, false);
   }

   /**
    * Builds the select on billingcpt4code: with id set, criteria is parsed as a long and compared
    * with sid; otherwise it is matched as a substring of the description. siteid adds "and" or
    * "where" depending on whether a criteria clause came first. Results are ordered by code and
    * returned as an array, empty when nothing matches or the query fails.
    */
   public synchronized ProcedureCode[] getProcedureCodes(String criteria, String siteid, boolean id)
   {
      ProcedureCode[] codes = new ProcedureCode[0];
      Vector v = new Vector();

      mLogger.log(Level.FINE, "BillingCodeDataObject getProcedureCodes() Begin");

      Connection _C = null;
      Statement _S = null;
      StringBuffer SB_ = new StringBuffer("select sid, code, siteid, description from billingcpt4code");
      if (criteria != null)
      {
         if (id)
         {
            // The query text is built before the try, so a criteria that is not a number throws
            // NumberFormatException out of this method rather than being logged.
            SB_.append((new StringBuffer(" where sid = ")).append(Long.parseLong(criteria)).toString());
         }
         else
         {
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
               SB_.append(" where description like '%");
            else
               SB_.append(" where description like '%");

            SB_.append(encode(criteria));
            SB_.append("%'");
         }

         // Example: criteria "knee", siteid "S1", id false give "where description like '%knee%'
         // and siteid = 'S1' order by code", with both values passed through encode.
         if (siteid != null)
            SB_.append(" and siteid = '");
      }
      else
      {
         if (siteid != null)
            SB_.append(" where siteid = '");
      }
      if (siteid != null)
      {
         SB_.append(encode(siteid));
         SB_.append("'");
      }
      SB_.append(" order by code");
      try
      {
         _C = getConnection(true);
         _S = _C.createStatement();

         mLogger.log(Level.FINE, "BillingCodeDataObject getProcedureCodes() " + SB_.toString());
         ResultSet _R = _S.executeQuery(SB_.toString());
         while (_R.next())
         {
            ProcedureCode code = new ProcedureCode();
            code.setKey(_R.getLong("sid"));
            code.setCode(decode(_R.getString("code")));
            code.setSiteid(decode(_R.getString("siteid")));
            code.setDescription(decode(_R.getString("description")));
            v.add(code);
         }
         // toArray with the zero-length array allocates a new array of the right size; if the
         // query fails before this line, the empty array is returned.
         codes = (ProcedureCode[]) v.toArray(codes);
         _R.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         mLogger.log(Level.WARNING, "Exception has been caught in BillingCodeDataObject getProcedureCodes()" +
            e.getLocalizedMessage());
      }
      finally
      {
         finalStatement(_S, _C);
      }

      return codes;
   }

   /**
    * Inserts one row into billingicd9code, naming the code, siteid and description columns so
    * other columns, such as the sid used by id lookups, are left to the database; values are
    * encoded and quoted inline.
    */
   public synchronized void addDiagnosisCode(String code, String siteid, String description)
   {
      mLogger.log(Level.FINE, "BillingCodeDataObject addDiagnosisCode() Begin");
      Connection _C = null;
      Statement _S = null;
      try
      {
         _C = getConnection();
         _S = _C.createStatement();

         StringBuffer SB_ = new StringBuffer("insert into billingicd9code (code, siteid, description) values (");
         SB_.append("'");
         SB_.append(encode(code));
         SB_.append("','");
         SB_.append(encode(siteid));
         SB_.append("','");
         SB_.append(encode(description));
         SB_.append("')");
         String strB = SB_.toString();

         mLogger.log(Level.FINE, "BillingCodeDataObject addDiagnosisCode() " + strB);
         _S.execute(strB);
         _C.commit();
      }
      catch (Exception ex)
      {
         mLogger.log(Level.WARNING, "exception occurred to load diagnosis data.." + ex.getLocalizedMessage(), ex);
      }
      finally
      {
         finalStatement(_S, _C);
      }
   }

   /**
    * Looks up diagnosis codes by numeric sid; id must parse as a long.
    */
   public synchronized DiagnosisCode[] getDiagnosisCodesFromID(String id, String siteid)
   {
      return getDiagnosisCodes(id, siteid, true);
   }

   /**
    * Search by text in the code and description, limited to a site when siteid is non-null.
    */
   public synchronized DiagnosisCode[] getDiagnosisCodes(String criteria, String siteid)
   {
      return getDiagnosisCodes(criteria, siteid, false);
   }

   /**
    * Every diagnosis code, limited to one site when siteid is non-null.
    */
   public synchronized DiagnosisCode[] getDiagnosisCodes(String siteid)
   {
      return getDiagnosisCodes(null, siteid, false);
   }

   /**
    * Same shape as getProcedureCodes but on billingicd9code, returning code, siteid and
    * description; the id lookup filters on sid even though sid is not selected. A non-numeric id
    * throws NumberFormatException out of the method for the same reason.
    */
   public synchronized DiagnosisCode[] getDiagnosisCodes(String criteria, String siteid, boolean id)
   {
      DiagnosisCode[] codes = new DiagnosisCode[0];
      Vector v = new Vector();

      mLogger.log(Level.FINE, "BillingCodeDataObject getDiagnosisCodes() Begin");

      StringBuffer SB_ = new StringBuffer("select code, siteid, description from billingicd9code");
      if (criteria != null)
      {
         if (id)
         {
            SB_.append((new StringBuffer(" where sid = ")).append(Long.parseLong(criteria)).toString());
         }
         else
         {
            // The searched text is the code and description joined by a space, so "X1 Co" matches
            // a row with code "X1" and description "Cough"; Oracle joins with || and other drivers
            // with +.
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
               SB_.append(" where code||' '||description like '%");
            else
               SB_.append(" where code+' '+description like '%");
            SB_.append(encode(criteria));
            SB_.append("%'");
         }

         if (siteid != null)
            SB_.append(" and siteid = '");
      }
      else
      {
         if (siteid != null)
            SB_.append(" where siteid = '");
      }
      if (siteid != null)
      {
         SB_.append(encode(siteid));
         SB_.append("'");
      }
      SB_.append(" order by code");

      Connection _C = null;
      Statement _S = null;
      try
      {
         _C = getConnection(true);
         _S = _C.createStatement();

         mLogger.log(Level.FINE, "BillingCodeDataObject getDiagnosisCodes() " + SB_.toString());
         ResultSet _R = _S.executeQuery(SB_.toString());
         while (_R.next())
         {
            DiagnosisCode code = new DiagnosisCode();
            code.setCode(decode(_R.getString("code")));
            code.setSiteid(decode(_R.getString("siteid")));
            code.setDescription(decode(_R.getString("description")));
            v.add(code);
         }
         codes = (DiagnosisCode[]) v.toArray(codes);
         _R.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         mLogger.log(Level.SEVERE, "BillingCodeDataObject getDiagnosisCodes() " + e.getLocalizedMessage());
      }
      finally
      {
         finalStatement(_S, _C);
      }

      return codes;
   }

   /**
    * Rewrites all codes of a patient's encounter: deletes the encounter's existing billingcode
    * rows for this owner and module, then inserts each non-null entry with its list index as
    * codeorder. Entries [A, null, B] are stored with orders 0 and 2. Each insert uses its own
    * connection and commit, so a failure keeps the rows written before it.
    */
   public synchronized void addBillingCode(BillingCodePatient BCP_)
   {
      ArrayList billingCodes = BCP_.getBillingCodes();
      BillingCodes BC_ = null;
      BCP_.getBillingDate();

      // delete all billing codes first
      deleteBillingCode(BCP_.getEncounterID(), BCP_.getOwner(), BCP_.getModuleID());

      for (int i = 0; i < BCP_.getBillingCodes().size(); i++)
      {
         BC_ = (BillingCodes) billingCodes.get(i);
         if (BC_ != null)
         {
            // The billing date is formatted for each entry and passed as the post date; each
            // code's own service date comes from getServiceDateInString.
            String bdate = HPPModuleUtils.formatDate(BCP_.getBillingDate());
            addBillingCode(BCP_.getEncounterID(), BCP_.getOwner(), BCP_.getModuleID(), bdate,
               BC_.getServiceDateInString(), BC_.getProc(), BC_.getProcMod(), BC_.getDX(),
               BC_.getDXMod(), BC_.getDXSev(), BC_.getNote(), i, BC_.getPxInfo(), BC_.getDxInfo(),
               BC_.getRecorded());
         }
      }
   }

   /**
    * Shortest insert form: procedure modifier, diagnosis modifier, severity, note, info strings
    * and recorded flag are passed as null.
    */
   public synchronized void addBillingCode(String encounterID, String username, String moduleId, String postDate,
                                           String serviceDate, String px, String dx, int order)
   {
      addBillingCode(encounterID, username, moduleId, postDate, serviceDate, px, null, dx, null, null, null, order, null,
         null, null);
   }

   /**
    * Adds a procedure modifier, note and the px and dx info strings; diagnosis modifier, severity
    * and recorded are passed as null.
    */
   public synchronized void addBillingCode(String encounterID, String username, String moduleId, String postDate,
                                           String serviceDate, String px, String pxMod, String dx, String note, int order,
                                           String pxInfo, String dxInfo)
   {
      addBillingCode(encounterID, username, moduleId, postDate, serviceDate, px, pxMod, dx, null, null, note, order,
         pxInfo, dxInfo, null);
   }

   /**
    * Inserts one billingcode row with fifteen positional columns: encounter, user, module, post
    * date, service date, px, procmod, dx, dxmod, dxsev, note, codeorder, pxInfo, dxInfo and
    * recorded. codeorder is written into the SQL as an integer literal, so placeholders and params
    * both count fourteen. Under Oracle both dates are parsed as MM/dd/yyyy.
    */
   public synchronized void addBillingCode(String encounterID, String username, String moduleId, String bdate, String cdate,
                                           String proc, String procmod, String dx, String dxmod, String dxsev, String note,
                                           int order, String pxInfo, String dxInfo, String recorded)
   {
      mLogger.log(Level.FINE, "BillingCodeDataObject addBillingCodes() Begin");
      Connection _C = null;
      PreparedStatement _S = null;
      try
      {
         _C = getConnection();
         StringBuffer SB_ = new StringBuffer("insert into billingcode values(?,?,?,");
         ArrayList params = new ArrayList();
         params.add(encode(encounterID));
         params.add(encode(username));
         params.add(encode(moduleId));
         if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            SB_.append("TO_DATE(?, 'MM/dd/yyyy'), TO_DATE(?, 'MM/dd/yyyy'),");
         else
            SB_.append("?,?,");
         params.add(bdate);
         params.add(cdate);

         SB_.append("?,?,?,?,?,?,");
         // Code text fields are encoded and then passed through cleanData before binding; recorded
         // is bound as given.
         params.add(HPPModuleUtils.cleanData(encode(proc)));
         params.add(HPPModuleUtils.cleanData(encode(procmod)));
         params.add(HPPModuleUtils.cleanData(encode(dx)));
         params.add(HPPModuleUtils.cleanData(encode(dxmod)));
         params.add(HPPModuleUtils.cleanData(encode(dxsev)));
         params.add(HPPModuleUtils.cleanData(encode(note)));
         SB_.append(order);
         SB_.append(",?,?,?)");
         params.add(HPPModuleUtils.cleanData(encode(pxInfo)));
         params.add(HPPModuleUtils.cleanData(encode(dxInfo)));
         params.add(recorded);
         String strB = SB_.toString();

         mLogger.log(Level.INFO, "BillingCodeDataObject addBillingCodes() " + strB);

         _S = _C.prepareStatement(strB);
         bindParameters(_S, params);
         _S.execute();
         _C.commit();
         // Reached only after a successful commit; an exception skips it.
         update = true;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         mLogger.log(Level.FINE, "BillingCodeDataObject addBillingCodes() " + e.getLocalizedMessage());
      }
      finally
      {
         finalStatement(_S, _C);
      }
   }

   /**
    * Saves one edited code: reads the encounter's codes for the owner, module and billing date,
    * finds the row whose codeorder equals bcode's order, and updates it unless px, procmod, dx,
    * note and service date already match. When no row has that order, the code is inserted with
    * HPPModuleUtils.getCurrentDate() as service date. The nested calls reenter this object's
    * monitor and open their own connections.
    */
   public synchronized void changeBillingCode(BillingCodes bcode)
   {
      mLogger.log(Level.FINE, "BillingCodeDataObject changeBillingCode() Begin");
      Connection _C = null;
      Statement _S = null;
      try
      {
         _C = getConnection(true);
         _S = _C.createStatement();
         StringBuffer SB_ = new StringBuffer("select * from billingcode where encounterID=");
         SB_.append("'");
         SB_.append(encode(bcode.getEncounterID()));
         SB_.append("' and username='");
         SB_.append(encode(bcode.getOwner()));
         SB_.append("'");
         SB_.append(" and moduleID='");
         SB_.append(encode(bcode.getModuleID()));
         SB_.append("'");
         // The billing date is formatted explicitly as MM/dd/yyyy, matching the TO_DATE pattern
         // for Oracle and the string compared on other drivers.
         if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            SB_.append((new StringBuffer(" and bdate = TO_DATE('")).
               append(HPPModuleUtils.formatDate(bcode.getBillingDate(), "MM/dd/yyyy")).append("', '").append("MM/dd/yyyy").
               append("')").toString());
         else
            SB_.append((new StringBuffer(" and bdate = '")).
               append(HPPModuleUtils.formatDate(bcode.getBillingDate(), "MM/dd/yyyy")).append("'").toString());
         String strB = SB_.toString();

         mLogger.log(Level.FINE, "BillingCodeDataObject changeBillingCode() " + strB);
         ResultSet RS_ = _S.executeQuery(strB);

         boolean match = false;
         int num = 0;
         while (RS_.next())
         {
            num++;
            int order = RS_.getInt("codeorder");
            // Rows with other orders are skipped; match records that the order exists, which
            // prevents the insert below.
            if (order != bcode.getOrder())
               continue;

            match = true;
            // Stored values go through convertNullValue before comparing, and the stored cdate is
            // formatted and compared with getServiceDateInString(); if every field matches,
            // nothing is written.
            if (convertNullValue(RS_.getString("px")).equals(bcode.getProc()) &&
               convertNullValue(RS_.getString("procmod")).equals(bcode.getProcMod()) &&
               convertNullValue(RS_.getString("dx")).equals(bcode.getDX()) &&
               convertNullValue(RS_.getString("note")).equals(bcode.getNote()) &&
               HPPModuleUtils.formatDate(RS_.getDate("cdate")).equals(bcode.getServiceDateInString()))
               break;
            updateBillingCode(bcode);
         }
         if (!match)
         {
            mLogger.log(Level.FINE, "BillingCodeDataObject changeBillingCode() " +
               (new StringBuffer("bcode.getBillingDate() = ")).append(bcode.getBillingDate()).toString());
            String bdate = HPPModuleUtils.formatDate(bcode.getBillingDate());
            mLogger.log(Level.FINE, "BillingCodeDataObject changeBillingCode() " +
                (new StringBuffer("bdate = ")).append(bdate).toString());

            addBillingCode(bcode.getEncounterID(), bcode.getOwner(),
               bcode.getModuleID(), bdate, HPPModuleUtils.getCurrentDate(),
               bcode.getProc(), bcode.getProcMod(), bcode.getDX(),
               bcode.getNote(), bcode.getOrder(), bcode.getPxInfo(), bcode.getDxInfo());
         }
         RS_.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         mLogger.log(Level.FINE, "BillingCodeDataObject changeBillingCode()" + e.getLocalizedMessage());
      }
      finally
      {
         finalStatement(_S, _C);
      }
   }

   /**
    * Overwrites px, procmod, dx, note, pxInfo, dxInfo and cdate of the billingcode row identified
    * by encounter, owner, module, billing date and codeorder; dxmod, dxsev and recorded keep their
    * values. Text values go through encode and cleanData, as on insert.
    */
   public synchronized void updateBillingCode(BillingCodes bcode)
   {
      mLogger.log(Level.FINE, "BillingCodeDataObject updateBillingCode Begin");

      Connection _C = null;
      PreparedStatement _S = null;
      try
      {
         _C = getConnection();

         StringBuffer SB_ = new StringBuffer("update billingcode set px = ?");
         ArrayList params = new ArrayList();
         params.add(HPPModuleUtils.cleanData(encode(bcode.getProc())));
         SB_.append(", procmod = ?");
         params.add(HPPModuleUtils.cleanData(encode(bcode.getProcMod())));
         SB_.append(", dx = ?");
         params.add(HPPModuleUtils.cleanData(encode(bcode.getDX())));
         SB_.append(", note = ?");
         params.add(HPPModuleUtils.cleanData(encode(bcode.getNote())));
         SB_.append(", pxInfo = ?");
         params.add(HPPModuleUtils.cleanData(encode(bcode.getPxInfo())));
         SB_.append(", dxInfo = ?");
         params.add(HPPModuleUtils.cleanData(encode(bcode.getDxInfo())));
         // The service date is bound as text; under Oracle it is parsed as MM/dd/yyyy, so
         // getServiceDateInString must return that form.
         SB_.append(", cdate = ");
         if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            SB_.append(" TO_DATE(?, 'MM/dd/yyyy')");
         else
            SB_.append("?");
         params.add(bcode.getServiceDateInString());
         SB_.append(" where encounterID=?");
         params.add(encode(bcode.getEncounterID()));
         SB_.append(" and username=?");
         params.add(encode(bcode.getOwner()));
         SB_.append(" and moduleID=?");
         params.add(encode(bcode.getModuleID()));

         // The billing date and codeorder are written into the text rather than bound; they come
         // after the bound keys, so placeholder order stays encounter, owner, module.
         if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            SB_.append((new StringBuffer(" and bdate = TO_DATE('")).
                append(HPPModuleUtils.formatDate(bcode.getBillingDate(), "MM/dd/yyyy")).append("', '").
                append("MM/dd/yyyy").append("')").toString());
         else
            SB_.append((new StringBuffer(" and bdate = '")).
                append(HPPModuleUtils.formatDate(bcode.getBillingDate(), "MM/dd/yyyy")).append("'").toString());

         SB_.append((new StringBuffer(" and codeorder = ")).append(bcode.getOrder()).toString());

         String strB = SB_.toString();
         mLogger.log(Level.FINE, "BillingCodeDataObject updateBillingCode" + strB);
         _S = _C.prepareStatement(strB);
         bindParameters(_S, params);
         _S.execute();
         _C.commit();
         update = true;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         mLogger.log(Level.SEVERE, "BillingCodeDataObject updateBillingCode() " + e.getLocalizedMessage());
      }
      finally
      {
         finalStatement(_S, _C);
      }
   }

   /**
    * Option 1: sets the patient's readytopurge flag from bcode.
    */
   public synchronized void setPurgeBillingCode(BillingCodes bcode)
   {
      recordBillingCode(bcode, 1);
   }

   /**
    * Option 0: sets the recorded flag of a single code row.
    */
   public synchronized void recordBillingCode(BillingCodes bcode)
   {
      recordBillingCode(bcode, 0);
   }

   /**
    * Shared update for the two flags. Option 0 sets billingcode.recorded on the row with bcode's
    * codeorder; option 1 sets billingpatient.readytopurge for the whole encounter and date. Both
    * locate rows by encounter, owner and billing date, plus module when it is non-null.
    */
   private synchronized void recordBillingCode(BillingCodes bcode, int option)
   {
      mLogger.log(Level.FINE, "BillingCodeDataObject recordBillingCode() Begin");

      Connection _C = null;
      PreparedStatement _S = null;
      try
      {
         _C = getConnection();

         StringBuffer SB_ = new StringBuffer();
         ArrayList params = new ArrayList();
         if (option == 0) // through notes
         {
            SB_.append("update billingcode set recorded=?");
            params.add(bcode.getRecorded());
         }
         else if (option == 1) // through patient
         {
            SB_.append("update billingpatient set readytopurge=?");
            // A null flag is written as it is; a non-null flag is written only if every code of
            // the encounter on that date is recorded.
            if (bcode.getReadytopurge() == null)
               params.add(bcode.getReadytopurge());
            else
            {
               boolean ready2purge = false;
               String bdate = HPPModuleUtils.formatDate(bcode.getBillingDate());
               // The codes are read through getBillingCode on its own connection while this
               // method's connection stays open.
               ArrayList aList = getBillingCode(bcode.getOwner(), bdate, bcode.getModuleID(), bcode.getEncounterID());
               if (aList != null && aList.size() > 0)
               {
                  int num_recorded = 0;
                  for (int i = 0; i < aList.size(); i++)
                  {
                     BillingCodes bc = (BillingCodes)aList.get(i);
                     if (bc.getRecorded() != null && bc.getRecorded().equals("Yes"))
                        num_recorded++;
                  }
                  // Example: three codes with recorded "Yes", "Yes" and null give num_recorded 2,
                  // not 3, so null is written instead of the flag. An encounter with no codes
                  // counts as ready.
                  if (num_recorded == aList.size())
                     ready2purge = true;
               }
               else
                  ready2purge = true;

               if (ready2purge)
               {
                  params.add(bcode.getReadytopurge());
               }
               else
               {
                  // A typed null String so bindParameters binds SQL NULL to the first placeholder.
                  String null_str  = null;
                  params.add(null_str);
               }
            }
         }
         SB_.append(" where encounterID=?");
         params.add(encode(bcode.getEncounterID()));
         SB_.append(" and username=?");
         params.add(encode(bcode.getOwner()));
         if (bcode.getModuleID() != null)
         {
            SB_.append(" and moduleID=?");
            params.add(encode(bcode.getModuleID()));
         }
         if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            SB_.append((new StringBuffer(" and bdate = TO_DATE('")).
               append(HPPModuleUtils.formatDate(bcode.getBillingDate(), "MM/dd/yyyy")).append("', '").
               append("MM/dd/yyyy").append("')").toString());
         else
            SB_.append((new StringBuffer(" and bdate = '")).
               append(HPPModuleUtils.formatDate(bcode.getBillingDate(), "MM/dd/yyyy")).append("'").toString());
         // Only the billingcode update is narrowed to one codeorder; the patient update covers the
         // encounter and date as a whole.
         if (option == 0) // for billingcode
         {
            SB_.append(" and codeorder= ");
            SB_.append(bcode.getOrder());
         }

         String strB = SB_.toString();

         mLogger.log(Level.FINE, "BillingCodeDataObject recordBillingCode() " + strB);
         _S = _C.prepareStatement(strB);
         bindParameters(_S, params);
         _S.execute();
         _C.commit();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         mLogger.log(Level.SEVERE, "BillingCodeDataObject recordBillingCode() " + e.getLocalizedMessage());
      }
      finally
      {
         finalStatement(_S, _C);
      }
   }

   /**
    * Not synchronized itself; the private method it calls is.
    */
   public void deleteProcedureCode(String siteid)
   {
      deleteCPTICDCode(0, siteid);
   }

   public void deleteDiagnosisCode(String siteid)
   {
      deleteCPTICDCode(1, siteid);
   }

   /**
    * Deletes the rows of billingcpt4code (option 0) or billingicd9code (option 1), limited to one
    * site when siteid is non-null; a null siteid empties the whole table. Any other option leaves
    * the statement text empty.
    */
   private synchronized void deleteCPTICDCode(int option, String siteid)
   {
      mLogger.log(Level.FINE, "BillingCodeDataObject deleteCPTICDCode() Begin");

      Connection _C = null;
      Statement _S = null;

      StringBuffer SB_ =new StringBuffer("");
      try
      {
         _C = getConnection();
         _S = _C.createStatement();

         if (option == 0)
            SB_.append("delete from billingcpt4code");
         else if (option == 1)
            SB_.append("delete from billingicd9code");
         if (siteid != null)
         {
            SB_.append(" where siteid = '");
            SB_.append(encode(siteid));
            SB_.append("'");
         }

         String strB = SB_.toString();
         mLogger.log(Level.FINE, "BillingCodeDataObject deleteCPTICDCode() " + strB);

         _S.execute(strB);
         _C.commit();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         mLogger.log(Level.FINE, "BillingCodeDataObject deleteCPTICDCode() " + e.getLocalizedMessage());
      }
      finally
      {
         finalStatement(_S, _C);
      }
   }

   /**
    * Deletes all codes of the patient's encounter on its billing date; the empty strings disable
    * the value filters and -1 adds no codeorder filter.
    */
   public synchronized void deleteBillingCode(BillingCodePatient patient)
   {
      String bdate = HPPModuleUtils.formatDate(patient.getBillingDate());
      deleteBillingCode(patient.getEncounterID(), patient.getOwner(), patient.getModuleID(),
         bdate, "", "", "", "", "", "", false, -1);
   }

   /**
    * Deletes the encounter's code rows matching this code's service date, px, procmod and dx; any
    * of those that is empty is not used as a filter.
    */
   public synchronized void deleteBillingCode(BillingCodePatient patient, BillingCodes code)
   {
      String bdate = HPPModuleUtils.formatDate(patient.getBillingDate());
      deleteBillingCode(patient.getEncounterID(), patient.getOwner(), patient.getModuleID(),
         bdate, code.getServiceDateInString(), code.getProc(), code.getProcMod(),
         code.getDX(), "", "", false, -1);
   }

   /**
    * Removes every code of a module on one date, for all users.
    */
   public synchronized void deleteBillingCode(String moduleId, String bdate)
   {
      deleteBillingCode(null, null, moduleId, bdate, "", "", "", "", "", "", false, -1);
   }

   // if removeAll == false, remove all with bdate == bdate
   // if removeAll == true, remove all with bdate < bdate
   public synchronized void deleteBillingCode(String moduleId, String bdate, boolean removeAll)
   {
      // -2 is the value the main delete reads as "bdate <"; -1 keeps the exact date match and adds
      // no codeorder filter.
      if (removeAll)
         deleteBillingCode(null, null, moduleId, bdate, "", "", "", "", "", "", false, -2);
      else
         deleteBillingCode(null, null, moduleId, bdate, "", "", "", "", "", "", false, -1);
   }

   /**
    * Encounter, owner and module with no date filter.
    */
   public synchronized void deleteBillingCode(String encounterID, String username, String moduleId)
   {
      deleteBillingCode(encounterID, username, moduleId, null, "", "", "", "", "", "", false, -1);
   }

   public synchronized void deleteBillingCode(String encounterID, String username, String moduleId, String bdate)
   {
      deleteBillingCode(encounterID, username, moduleId, bdate, "", "", "", "", "", "", false, -1);
   }

   /**
    * With recorded true, only rows already marked recorded = 'Yes' are removed.
    */
   public synchronized void deleteBillingCode(String username, String moduleId, String bdate, boolean recorded)
   {
      deleteBillingCode(null, username, moduleId, bdate, "", "", "", "", "", "", recorded, -1);
   }

   /**
    * Removes a single code by its codeorder; an order below zero adds no order filter.
    */
   public synchronized void deleteBillingCode(String encounterID, String username, String moduleId,
                                              String bdate, int order)
   {
      deleteBillingCode(encounterID, username, moduleId, bdate, "", "", "", "", "", "", false, order);
   }

   /**
    * Main delete on billingcode. Filters are added only for arguments that carry a value, so null
    * or blank strings are skipped. order is a mode as well as a value: -2 switches the date test
    * to "bdate <", -1 adds no order filter, and 0 or more adds "codeorder=" with that number.
    * Example: bdate set, username "doc", proc "P1" and order 3 give "bdate = ? and username=? and
    * px=? and codeorder=3" with params [bdate, encoded doc, P1].
    */
   public synchronized void deleteBillingCode(String encounterID, String username, String moduleId,
                                              String bdate, String sdate, String proc, String procmod,
                                              String dx, String dxmod, String dxsev, boolean recorded,
                                              int order)
   {
      mLogger.log(Level.FINE, "BillingCodeDataObject deleteBillingCodes() Begin");

      Connection _C = null;
      PreparedStatement _S = null;
      String date_format = "MM/dd/yyyy";
      try
      {
         _C = getConnection();

         StringBuffer SB_ = new StringBuffer("delete from billingcode where ");
         ArrayList params = new ArrayList();
         if (bdate != null)
         {
            if (order == -2)
               SB_.append("bdate < ");
            else
               SB_.append("bdate = ");
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
               SB_.append("TO_DATE(");
            SB_.append("?");
            params.add(bdate);
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            {
               // Under Oracle the pattern follows the string's shape: a dash at index 4, as in
               // yyyy-MM-dd, selects that pattern, otherwise MM/dd/yyyy is used.
               if (bdate.indexOf("-") == 4)
                  date_format = "yyyy-MM-dd";
               SB_.append((new StringBuffer(", '")).append(date_format).append("')").toString());
            }
         }
         if (encounterID != null && !encounterID.trim().equals(""))
         {
            SB_.append(" and encounterID=? ");
            params.add(encode(encounterID));
         }
         if (username != null && !username.trim().equals(""))
         {
            SB_.append(" and username=?");
            params.add(encode(username));
         }
         if (moduleId != null)
         {
            SB_.append(" and moduleID=?");
            params.add(encode(moduleId));
         }
         // The service date gets the same TO_DATE treatment as bdate.
         if (sdate != null && !sdate.trim().equals(""))
         {
            SB_.append(" and ");
            SB_.append("cdate=");
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
               SB_.append("TO_DATE(");
            SB_.append("?");
            params.add(sdate);
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            {
               if (sdate.indexOf("-") == 4)
                  date_format = "yyyy-MM-dd";
               SB_.append((new StringBuffer(", '")).append(date_format).append("')").toString());
            }
         }
         if (proc != null && !proc.trim().equals(""))
         {
            SB_.append(" and ");
            SB_.append("px=?");
            params.add(proc);
         }
         if (procmod != null && !procmod.trim().equals(""))
         {
            SB_.append(" and ");
            SB_.append("procmod=?");
            params.add(procmod);
         }
         if (dx != null && !dx.trim().equals(""))
         {
            SB_.append(" and ");
            SB_.append("dx=?");
            params.add(dx);
         }
         if (dxmod != null && !dxmod.trim().equals(""))
         {
            SB_.append(" and ");
            SB_.append("dxmod=?");
            params.add(dxmod);
         }
         if (dxsev != null && !dxsev.trim().equals(""))
         {
            SB_.append(" and ");
            SB_.append("dxsev=?");
            params.add(dxsev);
         }

         if (recorded)
            SB_.append(" and recorded = 'Yes'");

         if (order > -1)
         {
            SB_.append(" and ");
            SB_.append("codeorder=");
            SB_.append(order);
         }
         String strB = SB_.toString();

         mLogger.log(Level.INFO, "BillingCodeDataObject deleteBillingCodes() " + strB);
         _S = _C.prepareStatement(strB);
         bindParameters(_S, params);
         _S.execute();
         _C.commit();
      }
      catch (Exception ex)
      {
         mLogger.log(Level.SEVERE, "BillingCodeDataObject deleteBillingCodes() " + ex.getLocalizedMessage(), ex);
      }
      finally
      {
         finalStatement(_S, _C);
      }
   }

   /**
    * Post dates taken from billingpatient only.
    */
   public synchronized ArrayList getPostDates(String username, String moduleId)
   {
      return getPostDates(username, moduleId, false);
   }

   /**
    * Returns the distinct billing dates holding data, newest first, as formatted strings. With
    * recorded false they come from billingpatient; with recorded true they are the union of dates
    * having a code marked recorded and dates having a patient marked readytopurge. Username and
    * module are encoded and quoted inline.
    */
   public synchronized ArrayList getPostDates(String username, String moduleId, boolean recorded)
   {
      ArrayList bdates = new ArrayList();

      mLogger.log(Level.FINE, "BillingCodeDataObject getActivityDates() Begin");

      Connection _C = null;
      Statement _S = null;
      StringBuffer SB_ = new StringBuffer();
      if (recorded)
         SB_.append("select distinct bdate from billingcode where ");
      else
         SB_.append("select distinct bdate from billingpatient where ");
      SB_.append("username=");
      SB_.append("'");
      SB_.append(encode(username));
      SB_.append("'");
      if (moduleId != null)
      {
         SB_.append(" and moduleID=");
         SB_.append("'");
         SB_.append(encode(moduleId));
         SB_.append("'");
      }

      if (recorded)
      {
         SB_.append(" and recorded = 'Yes'");
         // UNION also drops dates found by both halves, and the single trailing order by sorts the
         // combined result.
         SB_.append(" union ");
         SB_.append(" select distinct bdate from billingpatient where ");
         SB_.append("username=");
         SB_.append("'");
         SB_.append(encode(username));
         SB_.append("'");
         if (moduleId != null)
         {
            SB_.append(" and moduleID=");
            SB_.append("'");
            SB_.append(encode(moduleId));
            SB_.append("'");
         }
         SB_.append(" and readytopurge = 'Yes'");
      }
      SB_.append(" order by bdate desc");

      try
      {
         _C = getConnection(true);
         _S = _C.createStatement();

         mLogger.log(Level.FINE, "BillingCodeDataObject getActivityDate() " + SB_.toString());
         ResultSet _R = _S.executeQuery(SB_.toString());
         while (_R.next())
         {
            bdates.add(HPPModuleUtils.formatDate(_R.getDate("bdate")));
         }
         _R.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         mLogger.log(Level.SEVERE, "BillingCodeDataObject getActivityDates() " + e.getLocalizedMessage());
      }
      finally
      {
         finalStatement(_S, _C);
      }
      return bdates;
   }

   /**
    * Diagnostic check: reads every row of the users table and logs each USER_NAME at FINE; nothing
    * is returned, and failures show only in the log.
    */
   public synchronized void testConnection()
   {
      mLogger.log(Level.FINE, "BillingCodeDataObject testConnection() Begin");

      Connection _C = null;
      Statement _S = null;
      try
      {
         _C = getConnection(true);
         _S = _C.createStatement();

         mLogger.log(Level.FINE, "BillingCodeDataObject testConnection() select * from users");

         ResultSet _R = _S.executeQuery("select * from users");

         while (_R.next())
            mLogger.log(Level.FINE, "BillingCodeDataObject testConnection() " + _R.getString("USER_NAME"));
      }
      catch (Exception e)
      {
         e.printStackTrace();
         mLogger.log(Level.SEVERE, "BillingCodeDataObject testConnection() " + e.getLocalizedMessage());
      }
      finally
      {
         finalStatement(_S, _C);
      }
   }

   /**
    * All codes of one encounter for the user and module, with no date filter.
    */
   public synchronized ArrayList getBillingCode(String username, String encounterID, String moduleID)
   {
      return getBillingCode(username, null, null, null, null, null, moduleID, encounterID, false);
   }

   /**
    * Codes on one post date, filtered by patient name prefix and filled with patient name and
    * birth date when getPatient is true.
    */
   public synchronized ArrayList getBillingCode(String username, String patientName, String postDate,
                                                String moduleID, boolean getPatient)
   {
      return getBillingCode(username, patientName, postDate, POST_DATE, null, null, moduleID, null, getPatient);
   }

   /**
    * Codes of one encounter on one post date.
    */
   public synchronized ArrayList getBillingCode(String username, String postDate, String moduleID,
                                                String encounterID)
   {
      return getBillingCode(username, null, postDate, null, null, null, moduleID, encounterID, false);
   }

   /**
    * Main code query on billingcode, ordered by codeorder. The date filter is a bdate equality
    * when bdate is given with no date type or with POST_DATE and no range; a POST_DATE range
    * compares bdate and a SERVICE_DATE range compares cdate. Each row becomes a BillingCodes
    * object whose text fields pass through convertNullValue and decode.
    */
   public synchronized ArrayList getBillingCode(String username, String patientName, String bdate, String dateType,
                                                String startDate, String endDate, String moduleID, String encounterID,
                                                boolean getPatient)
   {
      ArrayList billingCodeList = new ArrayList();

      mLogger.log(Level.FINE, "BillingCodeDataObject getBillingCode() Begin");

      Connection _C = null;
      PreparedStatement _S = null;
      try
      {
         _C = getConnection(true);
         StringBuffer SB_ = new StringBuffer("select *");
         ArrayList params = new ArrayList();
         SB_.append(" from billingcode where ");
         // && binds tighter than ||, so this reads: bdate given, and either no date type, or
         // POST_DATE with neither range end set.
         if (bdate != null && (dateType == null || dateType.equals(POST_DATE) &&
           startDate == null && endDate == null))
         {
            SB_.append("bdate = ");
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
               SB_.append("TO_DATE(");
            SB_.append("?");
            params.add(bdate);
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
               SB_.append(", 'MM/dd/yyyy')");
            SB_.append(" and ");
         }
         if (dateType != null && dateType.equals(POST_DATE) && startDate != null && endDate != null)
         {
            SB_.append("bdate between ");
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
               SB_.append("TO_DATE(");
            SB_.append("?");
            params.add(startDate);
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
               SB_.append(", 'MM/dd/yyyy')");
            SB_.append(" and ");
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
               SB_.append("TO_DATE(");
            SB_.append("?");
            params.add(endDate);
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
               SB_.append(", 'MM/dd/yyyy')");
         }
         else if (dateType != null && dateType.equals(SERVICE_DATE) && startDate != null && endDate != null)
         {
            SB_.append("cdate between ");
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
               SB_.append("TO_DATE(");
            SB_.append("?");
            params.add(startDate);
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
               SB_.append(", 'MM/dd/yyyy')");
            SB_.append(" and ");
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
               SB_.append("TO_DATE(");
            SB_.append("?");
            params.add(endDate);
            if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
               SB_.append(", 'MM/dd/yyyy')");
         }

         SB_.append("username=?");
         params.add(encode(username));
         if (moduleID != null)
         {
            SB_.append(" and moduleID = ?");
            params.add(encode(moduleID));
         }
         if (encounterID != null)
         {
            SB_.append(" and encounterID=?");
            params.add(encode(encounterID));
         }
         SB_.append(" order by codeorder");
         String strB = SB_.toString();

         mLogger.log(Level.FINE, "BillingCodeDataObject getBillingCode() " + strB);
         _S = _C.prepareStatement(strB);
         bindParameters(_S, params);
         ResultSet _R = _S.executeQuery();

         while (_R.next())
         {
            BillingCodes BC_ = new BillingCodes();
            // Each code row triggers a patient lookup with the same bdate argument and its own
            // connection; rows whose patient name does not start with patientName are skipped, so
            // that filter runs here rather than in SQL.
            if (getPatient)
            {
               BillingCodePatient patient = getPatientData(username, moduleID,
                  _R.getString("encounterID"), bdate);
               if (patientName != null && !patientName.trim().equals("") &&
                  !patient.getPatientName().startsWith(patientName))
                  continue;

               BC_.setPatientDOB(patient.getPatientDOB());
               BC_.setFirstName(convertNullValue(patient.getFirstName()));
               BC_.setMiddleName(convertNullValue(patient.getMiddleName()));
               BC_.setLastName(convertNullValue(patient.getLastName()));
            }

            BC_.setEncounterID(convertNullValue(_R.getString("encounterID")));
            BC_.setOwner(convertNullValue(_R.getString("username")));
            BC_.setModuleID(convertNullValue(_R.getString("moduleID")));
            BC_.setDX(decode(convertNullValue(_R.getString("dx"))));
            BC_.setDXMod(decode(convertNullValue(_R.getString("dxmod"))));
            BC_.setDXSev(decode(convertNullValue(_R.getString("dxsev"))));
            BC_.setNote(decode(convertNullValue(_R.getString("note"))));
            BC_.setProc(decode(convertNullValue(_R.getString("px"))));
            BC_.setProcMod(decode(convertNullValue(_R.getString("procmod"))));
            BC_.setServiceDate(HPPModuleUtils.formatDate(_R.getDate("cdate")));
            BC_.setBillingDate(_R.getDate("bdate"));
            BC_.setOrder(_R.getInt("codeorder"));
            BC_.setPxInfo(convertNullValue(decode(_R.getString("pxInfo"))));
            BC_.setDxInfo(convertNullValue(decode(_R.getString("dxInfo"))));
            // recorded is read without decode; recordBillingCode binds the flag without encode.
            BC_.setRecorded(convertNullValue(_R.getString("recorded")));
            billingCodeList.add(BC_);
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
         mLogger.log(Level.SEVERE, "BillingCodeDataObject getBillingCodes() " + e.getLocalizedMessage());
      }
      finally
      {
         finalStatement(_S, _C);
      }
      return billingCodeList;
   }

   /**
    * Builds the date clause for the billingpatient and billingcode queries, choosing at most one
    * branch: the first needs no date type or no range, the other two need a full range of a given
    * type. SERVICE_DATE with a range gives " billingcode.cdate between ? and ?" (with TO_DATE
    * wrappers on Oracle); SERVICE_DATE without a range gives an empty string.
    */
   private String getDateString(String dateType, String bdate, String startDate, String endDate)
   {
      StringBuffer SB_ = new StringBuffer();
      if (bdate != null && (dateType == null || dateType.equals(POST_DATE) &&
        startDate == null && endDate == null))
      {
         SB_.append(" billingpatient.bdate = ");
         if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            SB_.append("TO_DATE(");
         SB_.append("?");
         if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            SB_.append(", 'MM/dd/yyyy')");
      }
      if (dateType != null && dateType.equals(POST_DATE) && startDate != null && endDate != null)
      {
         SB_.append(" billingpatient.bdate between ");
         if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            SB_.append("TO_DATE(");
         SB_.append("?");
         if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            SB_.append(", 'MM/dd/yyyy')");
         SB_.append(" and ");
         if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            SB_.append("TO_DATE(");
         SB_.append("?");
         if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            SB_.append(", 'MM/dd/yyyy')");
      }
      else if (dateType != null && dateType.equals(SERVICE_DATE) && startDate != null && endDate != null)
      {
         SB_.append(" billingcode.cdate between ");
         if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            SB_.append("TO_DATE(");
         SB_.append("?");
         if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            SB_.append(", 'MM/dd/yyyy')");
         SB_.append(" and ");
         if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            SB_.append("TO_DATE(");
         SB_.append("?");
         if (dbDriver.indexOf("oracle") > -1 || dbDriver.indexOf("Oracle") > -1)
            SB_.append(", 'MM/dd/yyyy')");
      }
      return SB_.toString();
   }

   /**
    * Returns the values for getDateString's placeholders in the same order; its conditions must
    * stay identical to getDateString's, or bound values and placeholders fall out of step.
    */
   private ArrayList getDateParameters(String dateType, String bdate, String startDate, String endDate)
   {
      ArrayList params = new ArrayList();
      if (bdate != null && (dateType == null || dateType.equals(POST_DATE) &&
        startDate == null && endDate == null))
         params.add(bdate);
      if (dateType != null && (dateType.equals(POST_DATE) || dateType.equals(SERVICE_DATE)) &&
        startDate != null && endDate != null)
      {
         params.add(startDate);
         params.add(endDate);
      }
      return params;
   }

   /**
    * Binds params to placeholders 1 to n in list order; null becomes SQL NULL typed VARCHAR and
    * anything else is bound through toString, so date strings reach the database as text.
    */
   private static void bindParameters(PreparedStatement ps, ArrayList params) throws SQLException
   {
      for (int i = 0; i < params.size(); i++)
      {
         Object value = params.get(i);
         if (value == null)
            ps.setNull(i + 1, Types.VARCHAR);
         else
            ps.setString(i + 1, value.toString());
      }
   }
}

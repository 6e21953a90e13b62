/*
 * Stores and reads personal worklist data: which users may view an owner's groups, each owner's
 * per-module defaults, the patients on a worklist, and their notes. Table names are built from the
 * prefix that getInstance sets. Most methods open their own connection, build SQL from values
 * passed through encode, turn column values back through decode, and catch and log exceptions, so
 * callers get empty lists, null or a silent no-op on failure. Some readers also migrate data as
 * they go. Defaults stored as serialized objects are copied into the column table, and inline
 * patient notes are moved into the note table. Database-specific code is chosen by substring tests
 * on the static driver name.
 */
package com.nortafen.hef.portal.personalworklist;

import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.portal.AccessRight;
import com.nortafen.hef.portal.HPPDataObject;
import com.nortafen.hef.portal.HPPModuleUtils;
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

public class PersonalWorklistDataObject extends HPPDataObject
{
  /**
   * Static, so every instance shares this one object; only passwordEncodeDecode uses it.
   */
  private static SimpleEncryption se = new SimpleEncryption(12800);
  static Class personalWorklistDataObjectClass;
  /**
   * The logger is named after the fully qualified class name. The class object is looked up once
   * through classForName and cached in the field above, and the static initializer fills both.
   */
  private static Logger mLogger = Logger.getLogger(((personalWorklistDataObjectClass == null) ? (personalWorklistDataObjectClass = classForName("com.nortafen.hef.portal.personalworklist.PersonalWorklistDataObject")) : personalWorklistDataObjectClass).getName());
  /**
   * Same pattern as the literal used to format and parse note creation dates in addPatientNotes,
   * getPatientNotes and getPatientData. Stored note dates and the parse pattern have to agree.
   */
  private static final String NOTE_DATE_FORMAT = "MM/dd/yyyy 'at' hh:mm:ss a, z";
  
  /**
   * dbDriver and tableSuffix are assigned inside a static method, so they are static and shared.
   * The latest call sets them for every instance. If the driver property is unset, dbDriver is
   * null, and the later indexOf tests throw NullPointerException inside the callers' try blocks,
   * where it is logged. With the prefix "personalworklist", a table name such as tableSuffix +
   * "accessrights" becomes personalworklistaccessrights.
   */
  public static PersonalWorklistDataObject getInstance()
  {
    dbDriver = System.getProperty(defaultDriverPropertyName);
    tableSuffix = "personalworklist";
    return new PersonalWorklistDataObject();
  }
  
  /**
   * Adds nothing beyond the superclass finalizer.
   */
  public void finalize() throws Throwable
  {
    super.finalize();
  }
  
  /**
   * Passing null as allowedUser drops that filter, so this returns every group the owner has
   * granted to anyone in the module.
   */
  public synchronized ArrayList getGroups(String owner, String moduleID)
  {
    return getAllowedGroupsToView(owner, null, moduleID);
  }
  
  /**
   * Builds a query for distinct groupIDs in the access rights table, filtered by owner and
   * moduleID, plus allowedUser when it is non-null. For owner o1 and module m1 this gives: select
   * distinct groupID from personalworklistaccessrights where owner ='<encoded o1>' and
   * moduleID='<encoded m1>' order by groupID. The database sorts the stored values, and each one
   * is decoded as it is added. If a row fails partway, the groups collected so far are returned.
   */
  public synchronized ArrayList getAllowedGroupsToView(String owner, String allowedUser, String moduleID)
  {
    mLogger.log(Level.FINE, "PersonalWorklistDataObject getAllowedGroupsToView() begin");
    ArrayList groups = new ArrayList();
    Connection connection = null;
    
    Statement _S = null;
    try
    {
      connection = getDataSource().getConnection();
      
      StringBuffer SB_ = new StringBuffer("select distinct groupID from " + tableSuffix + "accessrights" + " where " + "owner" + " =");
      SB_.append("'");
      SB_.append(encode(owner));
      SB_.append("'");
      if (allowedUser != null)
      {
        SB_.append(" and " + "allowedUser" + "=");
        SB_.append("'");
        SB_.append(encode(allowedUser));
        SB_.append("'");
      }
      SB_.append(" and " + "moduleID" + "=");
      SB_.append("'");
      SB_.append(encode(moduleID));
      SB_.append("'");
      SB_.append(" order by " + "groupID");
      
      mLogger.log(Level.FINE, "PersonalWorklistDataObject getAllowedGroupsToView() " + SB_.toString());
      _S = connection.createStatement();
      ResultSet _R = _S.executeQuery(SB_.toString());
      while (_R.next())
      {
        groups.add(decode(_R.getString("groupID")));
        mLogger.log(Level.FINE, "PersonalWorklistDataObject getAllowedGroupsToView() " + new StringBuffer(owner).append("-users added to ArrayList--").append(SB_.toString()).toString());
      }
      _R.close();
    }
    catch (Exception e)
    {
      mLogger.log(Level.SEVERE, "PersonalWorklistDataObject getAllowedGroupsToView() " + e.getLocalizedMessage(), e);
    }
    finally
    {
      finalStatement(_S, connection);
    }
    return groups;
  }
  
  /**
   * Lists the users granted one owner's group in a module. There is no ORDER BY, so the database
   * decides the order. The list is empty when the query fails.
   */
  public synchronized ArrayList getAllowedUsers(String owner, String moduleID, String groupID)
  {
    ArrayList allowedUsers = new ArrayList();
    mLogger.log(Level.FINE, "PersonalWorklistDataObject getAllowedUsers() + begin");
    StringBuffer SB_ = new StringBuffer();
    Connection connection = null;
    
    Statement _S = null;
    
    try
    {
      connection = getDataSource().getConnection();
      _S = connection.createStatement();
      
      SB_ = new StringBuffer("select distinct alloweduser from " + tableSuffix + "accessrights" + " where " + "owner" + " =");
      
      SB_.append("'");
      SB_.append(encode(owner));
      SB_.append("'");
      SB_.append(" and " + "moduleID" + "=");
      SB_.append("'");
      SB_.append(encode(moduleID));
      SB_.append("'");
      SB_.append(" and " + "groupID" + "=");
      SB_.append("'");
      SB_.append(encode(groupID));
      SB_.append("'");
      
      mLogger.log(Level.FINE, "PersonalWorklistDataObject getAllowedUsers() " + SB_.toString());
      ResultSet _R = _S.executeQuery(SB_.toString());
      while (_R.next())
      {
        String str = decode(_R.getString("alloweduser"));
        allowedUsers.add(str);
        mLogger.log(Level.FINE, "PersonalWorklistDataObject getAllowedUsers() " + new StringBuffer(owner).append("-allowedUser added to ArrayList--").append(decode(str)).toString());
      }
      _R.close();
    }
    catch (Exception e)
    {
      mLogger.log(Level.SEVERE, "PersonalWorklistDataObject getAllowedUsers() " + e.getLocalizedMessage(), e);
    }
    finally
    {
      finalStatement(_S, connection);
    }
    return allowedUsers;
  }
  
  /**
   * The reverse of getAllowedGroupsToView: the distinct owners who granted allowedUser access in
   * the module, sorted on the stored owner column.
   */
  public synchronized ArrayList getAllowedOwnersToView(String allowedUser, String moduleID)
  {
    ArrayList users = new ArrayList();
    mLogger.log(Level.FINE, "PersonalWorklistDataObject getAllowedOwnersToView() begin");
    Connection connection = null;
    Statement _S = null;
    try
    {
      connection = getDataSource().getConnection();
      
      StringBuffer SB_ = new StringBuffer("select distinct owner from " + tableSuffix + "accessrights" + " where " + "alloweduser" + " =");
      SB_.append("'");
      SB_.append(encode(allowedUser));
      SB_.append("'");
      SB_.append(" and " + "moduleID" + "=");
      SB_.append("'");
      SB_.append(encode(moduleID));
      SB_.append("'");
      SB_.append(" order by " + "owner");
      
      String str = SB_.toString();
      mLogger.log(Level.FINE, "PersonalWorklistDataObject getAllowedOwnersToView() " + str);
      _S = connection.createStatement();
      ResultSet _R = _S.executeQuery(str);
      while (_R.next())
      {
        str = _R.getString("owner");
        users.add(decode(str));
        mLogger.log(Level.FINE, "PersonalWorklistDataObject getAllowedOwnersToView() " + new StringBuffer(allowedUser).append("-users added to ArrayList--").append(str).toString());
      }
      _R.close();
    }
    catch (Exception e)
    {
      mLogger.log(Level.SEVERE, "PersonalWorklistDataObject getAllowedOwnersToView() " + e.getLocalizedMessage(), e);
    }
    finally
    {
      finalStatement(_S, connection);
    }
    return users;
  }
  



  /**
   * Order matters. The default is saved first, keyed by PWD_'s own owner and module. The purge
   * then uses the owner and moduleID arguments together with the colon-separated groups string of
   * PWD_. For example, groups "A:B" becomes the list [A, B], and every other group of that owner
   * and module is removed.
   */
  public synchronized void setPersonalWorklistDefault(String owner, String moduleID, PersonalWorklistDefault PWD_)
  {
    savePersonalWorklistDefaultData(PWD_);




    removeGroupsFromPersonalworklistpatientTable(owner, moduleID, HPPModuleUtils.convertStringToArrayList(PWD_.getGroups(), ":"));
  }
  
  /**
   * Works in two phases. The first collects the distinct groupIDs now in the patient table into a
   * TreeSet, so duplicates collapse. The second subtracts currentGroups and deletes each leftover
   * group from the patient, access rights and note tables. Example: existing {A, B, C} and current
   * [A, B] purges C from all three tables. A null currentGroups purges every existing group. If
   * the first query fails, the set stays empty and nothing is deleted.
   */
  private synchronized void removeGroupsFromPersonalworklistpatientTable(String owner, String moduleID, ArrayList currentGroups)
  {
    mLogger.log(Level.FINE, "PersonalWorklistDataObject removeGroupsFromPersonalworklistpatientTable() Begin");
    Set existingGroupSet = new TreeSet();
    Connection connection = null;
    
    Statement _S = null;
    Statement _S2 = null;
    
    try
    {
      connection = getDataSource().getConnection();
      // With auto-commit on, each delete commits by itself, so a failure partway keeps the deletes
      // that already ran.
      connection.setAutoCommit(true);
      StringBuffer SB_ = new StringBuffer("select groupID from personalworklistpatient where owner =");
      SB_.append("?");
      SB_.append(" and " + "moduleID" + "=");
      SB_.append("?");
      PreparedStatement groupStatement = connection.prepareStatement(SB_.toString());
      _S = groupStatement;
      groupStatement.setString(1, encode(owner));
      groupStatement.setString(2, encode(moduleID));
      ResultSet _R = groupStatement.executeQuery();
      while (_R.next())
      {
        existingGroupSet.add(decode(_R.getString("groupID")));
      }
      _R.close();
    }
    catch (Exception e)
    {
      mLogger.log(Level.SEVERE, "PersonalWorklistDataObject removeGroupsFromPersonalworklistpatientTable() " + e.getLocalizedMessage(), e);
    }
    finally
    {
      finalStatement(_S, connection);
    }
    try
    {
      // Groups still configured are kept; the rest are purged from the patient, access rights and note tables
      if (currentGroups != null)
      {
        for (int i = 0; i < currentGroups.size(); i++)
          if (existingGroupSet.contains((String)currentGroups.get(i)))
            existingGroupSet.remove((String)currentGroups.get(i));
      }
      // The connection variable is reassigned to a fresh connection for the delete phase.
      connection = getDataSource().getConnection();
      connection.setAutoCommit(true);
      if (existingGroupSet.size() > 0)
      {
        Iterator itr = existingGroupSet.iterator();
        while (itr.hasNext())
        {
          // Each leftover group gets three statements, created and closed in turn. Only the last
          // value of _S2 reaches finalStatement.
          _S2 = connection.createStatement();
          StringBuffer SB2_ = new StringBuffer("delete from " + tableSuffix + "patient" + " where " + "owner" + "=");
          SB2_.append("'");
          SB2_.append(encode(owner));
          SB2_.append("'");
          SB2_.append(" and " + "moduleID" + "=");
          SB2_.append("'");
          SB2_.append(encode(moduleID));
          SB2_.append("'");
          SB2_.append(" and " + "groupID" + "=");
          SB2_.append("'");
          String next = (String)itr.next();
          SB2_.append(encode(next));
          SB2_.append("'");
          mLogger.log(Level.INFO, "sql string to delete patient table is " + SB2_.toString());
          _S2.execute(SB2_.toString());
          _S2.close();
          


          _S2 = connection.createStatement();
          SB2_ = new StringBuffer("delete from " + tableSuffix + "accessrights" + " where " + "owner" + "=");
          SB2_.append("'");
          SB2_.append(encode(owner));
          SB2_.append("'");
          SB2_.append(" and " + "moduleID" + "=");
          SB2_.append("'");
          SB2_.append(encode(moduleID));
          SB2_.append("'");
          SB2_.append(" and " + "groupID" + "=");
          SB2_.append("'");
          SB2_.append(encode(next));
          SB2_.append("'");
          mLogger.log(Level.INFO, "sql string to delete accessrights table is " + SB2_.toString());
          _S2.execute(SB2_.toString());
          _S2.close();
          


          _S2 = connection.createStatement();
          // tableSuffix + "note" gives personalworklistnote, the same table that addPatientNotes
          // and getPatientNotes use.
          SB2_ = new StringBuffer("delete from " + tableSuffix + "note" + " where " + "owner" + "=");
          SB2_.append("'");
          SB2_.append(encode(owner));
          SB2_.append("'");
          SB2_.append(" and " + "moduleID" + "=");
          SB2_.append("'");
          SB2_.append(encode(moduleID));
          SB2_.append("'");
          SB2_.append(" and " + "groupID" + "=");
          SB2_.append("'");
          SB2_.append(encode(next));
          SB2_.append("'");
          mLogger.log(Level.INFO, "sql string to delete note table is " + SB2_.toString());
          _S2.execute(SB2_.toString());
          _S2.close();
        }
      }
    }
    catch (Exception e)
    {
      String msg = "PersonalWorklistDataObject removeGroupsFromPersonalworklistpatientTable() Exception Thrown -- could not delete" + e.getMessage();
      
      mLogger.log(Level.SEVERE, msg, e);
    }
    finally
    {
      finalStatement(_S2, connection);
    }
    mLogger.log(Level.FINE, "PersonalWorklistDataObject removeGroupsFromPersonalworklistpatientTable() End");
  }
  
  /**
   * The column-based table is tried first. The serialized table is read only when that lookup
   * returns null. In the fallback, every non-null deserialized row is saved into the column table,
   * and the last row read is the one returned. So a null from the final row gives null even if
   * earlier rows were copied. The method returns null when neither table has a row, or when an
   * error comes before any assignment.
   */
  public synchronized PersonalWorklistDefault getPersonalWorklistDefault(String owner, String moduleID)
  {
    PersonalWorklistDefault PWD_ = null;
    mLogger.log(Level.FINE, "PersonalWorklistDataObject getPersonalWorkListDefault() begin");
    Connection connection = null;
    Statement _S = null;
    InputStream istream = null;
    try
    {
      mLogger.log(Level.FINE, "PersonalWorklistDataObject getPersonalWorkListDefault() getDateSource==null?" + (getDataSource() == null));
      


      connection = getDataSource().getConnection();
      

      // The helper hands finalStatement only its own statement, which leaves this connection free
      // for the fallback query below.
      PWD_ = getPersonalWorklistDefaultData(connection, owner, moduleID);
      if (PWD_ == null)
      {
        // Fall back to the serialized legacy table and copy what is found into the data table
        mLogger.log(Level.FINE, "PersonalWorklistDataObject getPersonalWorkListDefault() connection==null?" + (connection == null));
        StringBuffer SB_ = new StringBuffer("select personalworklistdefault from personalworklistdefault where owner =");
        SB_.append("'");
        SB_.append(encode(owner));
        SB_.append("'");
        SB_.append(" and " + "moduleID" + "=");
        SB_.append("'");
        SB_.append(encode(moduleID));
        SB_.append("'");
        
        mLogger.log(Level.FINE, "PersonalWorklistDataObject getPersonalWorkListDefault() " + SB_.toString());
        _S = connection.createStatement();
        ResultSet _R = _S.executeQuery(SB_.toString());
        mLogger.log(Level.FINE, "PersonalWorklistDataObject getPersonalWorkListDefault() After executing SQL query. ");
        
        int num = 0;
        while (_R.next())
        {
          num++;
          
          PWD_ = getPersonalWorklistDefaultFromTable(_R);
          if (PWD_ != null) {
            savePersonalWorklistDefaultData(PWD_);
          }
        }
        _R.close();
      }
    } catch (Exception e) {
      mLogger.log(Level.SEVERE, "PersonalWorklistDataObject getPersonalWorkListDefault() " + e.getLocalizedMessage(), e);
    } finally {
      finalStatement(_S, connection);
    }
    return PWD_;
  }
  
  /**
   * Group view. Setting noContext to true skips loading patient context.
   */
  public synchronized ArrayList getPatientData(String owner, String moduleID, String groupID, boolean noContext)
  {
    return getPatientData(owner, moduleID, null, null, null, groupID, null, noContext);
  }
  
  /**
   * Group view with patient context loaded.
   */
  public synchronized ArrayList getPatientData(String owner, String moduleID, String groupID)
  {
    return getPatientData(owner, moduleID, null, null, null, groupID, null, false);
  }
  
  /**
   * followUpDate is compared as an exact string against the stored, formatted value, so its format
   * has to match what setPatientDataToDB wrote.
   */
  public synchronized ArrayList getPatientData(String owner, String moduleID, String groupID, String followUpDate)
  {
    return getPatientData(owner, moduleID, null, null, null, groupID, followUpDate, false);
  }
  
  /**
   * Looks up one patient by identity across all groups. The null groupID adds no group filter.
   */
  public synchronized ArrayList getPatientData(String owner, String moduleID, String facility, String patientID, String encounterID)
  {
    return getPatientData(owner, moduleID, facility, patientID, encounterID, null, null, false);
  }
  
  /**
   * Each optional filter is added only when it is non-null and not blank, so leaving one out
   * widens the match. Every filter after owner is joined with " and ", so callers must pass a
   * non-null owner whenever they give another filter. Example with owner o1, module m1 and group
   * G: select * from personalworklistpatient where owner = '..' and moduleID = '..' and
   * groupID='..' order by lastname. Each row also triggers note migration, note loading and
   * context loading, each on its own connections. A failure returns the patients built so far.
   */
  public synchronized ArrayList getPatientData(String owner, String moduleID, String facility, String patientID, String encounterID, String groupID, String followUpDate, boolean noContext)
  {
    ArrayList AL_ = new ArrayList();
    PersonalWorklistPatient pwlPatient = new PersonalWorklistPatient();
    mLogger.log(Level.FINE, "PersonalWorklistDataObject getPatientData() Begin");
    Connection connection = null;
    Statement _S = null;
    try
    {
      connection = getDataSource().getConnection();
      _S = connection.createStatement();
      
      StringBuffer SB_ = new StringBuffer("select * from personalworklistpatient");
      if ((owner != null) || (moduleID != null))
        SB_.append(" where");
      if (owner != null)
      {
        SB_.append(" " + "owner" + " = ");
        SB_.append("'");
        SB_.append(encode(owner));
        SB_.append("'");
      }
      if (moduleID != null)
      {
        SB_.append(" and " + "moduleID" + " = ");
        SB_.append("'");
        SB_.append(encode(moduleID));
        SB_.append("'");
      }
      

      if ((groupID != null) && (!groupID.trim().equals("")))
      {
        SB_.append(" and ");
        SB_.append("groupID");
        SB_.append("=");
        SB_.append("'");
        SB_.append(encode(groupID));
        SB_.append("'");
      }
      

      if ((followUpDate != null) && (!followUpDate.trim().equals("")))
      {
        SB_.append(" and ");
        SB_.append("followupdate");
        SB_.append("=");
        SB_.append("'");
        SB_.append(encode(followUpDate));
        SB_.append("'");
      }
      

      if ((facility != null) && (!facility.trim().equals("")))
      {
        SB_.append(" and ");
        SB_.append("facility");
        SB_.append("=");
        SB_.append("'");
        SB_.append(encode(facility));
        SB_.append("'");
      }
      

      if ((patientID != null) && (!patientID.trim().equals("")))
      {
        SB_.append(" and ");
        SB_.append("patientID");
        SB_.append("=");
        SB_.append("'");
        SB_.append(encode(patientID));
        SB_.append("'");
      }
      

      if ((encounterID != null) && (!encounterID.trim().equals("")))
      {
        SB_.append(" and ");
        SB_.append("encounterID");
        SB_.append("=");
        SB_.append("'");
        SB_.append(encode(encounterID));
        SB_.append("'");
      }
      
      SB_.append(" order by " + "lastname");
      String strB = SB_.toString();
      
      mLogger.log(Level.FINE, "PersonalWorklistDataObject getPatientData() " + strB);
      ResultSet _R = _S.executeQuery(strB);
      
      int num = 0;
      while (_R.next())
      {
        num++;
        String eid = decode(_R.getString("encounterID"));
        String pid = decode(_R.getString("patientID"));
        String fid = decode(_R.getString("facility"));
        String gid = decode(_R.getString("groupID"));
        String mid = decode(_R.getString("moduleID"));
        

        pwlPatient = new PersonalWorklistPatient();
        // Owner comes from the argument, not from the row, so a null owner leaves every returned
        // patient with a null owner.
        pwlPatient.setOwner(owner);
        pwlPatient.setGroupID(gid);
        pwlPatient.setFirstName(decode(_R.getString("firstname")));
        pwlPatient.setMiddleName(decode(_R.getString("middlename")));
        pwlPatient.setLastName(decode(_R.getString("lastname")));
        pwlPatient.setEncounterID(eid);
        pwlPatient.setPatientID(pid);
        pwlPatient.setPatientDOB(HPPModuleUtils.convertIntoDate(decode(_R.getString("birthdate"))));
        pwlPatient.setFollowUpDate(HPPModuleUtils.convertIntoDate(decode(_R.getString("followupdate"))));
        pwlPatient.setFacility(fid);
        pwlPatient.setModuleID(mid);
        

        // A note kept inline in the patient row is moved to the note table and cleared
        String old_note = decode(_R.getString("note"));
        if ((old_note != null) && (!old_note.trim().equals("")))
        {
          // Legacy inline notes get one fixed creation timestamp. It is parsed and then formatted
          // again with the note pattern, so it is stored in the same shape as new notes.
          Date date = HPPModuleUtils.convertIntoDate("12/31/1999 at 00:00:00 PM, GMT", "MM/dd/yyyy 'at' hh:mm:ss a, z");
          



          addPatientNotes(pwlPatient, old_note, HPPModuleUtils.formatDate(date, "MM/dd/yyyy 'at' hh:mm:ss a, z"), owner);
          // The reset runs after the copy, so the inline text is cleared only once the note row
          // has been attempted. Clearing first would lose the text.
          resetPatientNote(pwlPatient);
        }
        // Notes are read after the copy, so a note migrated just now is included in this patient's
        // list.
        pwlPatient.addNotes(getPatientNotes(connection, owner, mid, gid, eid, fid));
        
        PatientContextI contextData = null;
        if (!noContext)
        {
          // When the context lookup returns null, the context is rebuilt from the current patient
          // row and saved through savePatientContextData.
          contextData = getPatientContextData(connection, pid, eid, fid);
          if (contextData == null)
          {
            mLogger.log(Level.INFO, " PatientContext from table PersonalWorklistPatientContext is null!!!");
            
            contextData = getPatientContextFromTable(_R);
            savePatientContextData(contextData, pwlPatient.getFirstName(), pwlPatient.getLastName(), pwlPatient.getMiddleName(), pwlPatient.getEncounterID());
          }
        }
        // With noContext true, contextData stays null, so the SEVERE line is logged for every row
        // and the patient carries no context.
        if (contextData != null) {
          pwlPatient.setContextData(contextData);
        } else
          mLogger.log(Level.SEVERE, "PersonalWorklistDataObject getPatientData() " + "contextData from DB is null!!!");
        AL_.add(pwlPatient);
      }
      _R.close();
    }
    catch (Exception e)
    {
      mLogger.log(Level.SEVERE, "PersonalWorklistDataObject getPatientData() " + "has exception Thrown " + e.getLocalizedMessage(), e);
    }
    finally
    {
      finalStatement(_S, connection);
    }
    mLogger.log(Level.FINE, "PersonalWorklistDataObject getPatientDataFromOracle() End");
    return AL_;
  }
  
  /**
   * Blanks the note column for rows that match the patient's keys, using the same clause-building
   * rules as getPatientData. If both owner and module are null, there is no WHERE clause and every
   * row is updated.
   */
  private synchronized void resetPatientNote(PersonalWorklistPatient pwp)
  {
    Connection connection = null;
    Statement _S = null;
    try
    {
      connection = getDataSource().getConnection();
      connection.setAutoCommit(true);
      
      _S = connection.createStatement();
      mLogger.log(Level.FINE, "PersonalWorklistDataObject resetPatientNote() Start ");
      StringBuffer SB_ = new StringBuffer("update personalworklistpatient set " + "note" + " = ''");
      
      if ((pwp.getOwner() != null) || (pwp.getModuleID() != null))
        SB_.append(" where");
      if (pwp.getOwner() != null)
      {
        SB_.append(" " + "owner" + " = ");
        SB_.append("'");
        SB_.append(encode(pwp.getOwner()));
        SB_.append("'");
      }
      if (pwp.getModuleID() != null)
      {
        SB_.append(" and " + "moduleID" + " = ");
        SB_.append("'");
        SB_.append(encode(pwp.getModuleID()));
        SB_.append("'");
      }
      

      if ((pwp.getGroupID() != null) && (!pwp.getGroupID().trim().equals("")))
      {
        SB_.append(" and ");
        SB_.append("groupID");
        SB_.append("=");
        SB_.append("'");
        SB_.append(encode(pwp.getGroupID()));
        SB_.append("'");
      }
      

      if ((pwp.getFacility() != null) && (!pwp.getFacility().trim().equals("")))
      {
        SB_.append(" and ");
        SB_.append("facility");
        SB_.append("=");
        SB_.append("'");
        SB_.append(encode(pwp.getFacility()));
        SB_.append("'");
      }
      

      if ((pwp.getPatientID() != null) && (!pwp.getPatientID().trim().equals("")))
      {
        SB_.append(" and ");
        SB_.append("patientID");
        SB_.append("=");
        SB_.append("'");
        SB_.append(encode(pwp.getPatientID()));
        SB_.append("'");
      }
      

      if ((pwp.getEncounterID() != null) && (!pwp.getEncounterID().trim().equals("")))
      {
        SB_.append(" and ");
        SB_.append("encounterID");
        SB_.append("=");
        SB_.append("'");
        SB_.append(encode(pwp.getEncounterID()));
        SB_.append("'");
      }
      mLogger.log(Level.INFO, "SQL String to reset notes is " + SB_.toString());
      _S.execute(SB_.toString());
    }
    catch (Exception e)
    {
      mLogger.log(Level.SEVERE, "PersonalWorklistDataObject resetPatientNote() " + "has exception Thrown " + e.getLocalizedMessage(), e);
    }
    finally
    {
      finalStatement(_S, connection);
    }
    mLogger.log(Level.FINE, "PersonalWorklistDataObject resetPatientNote() End");
  }
  
  /**
   * Returns the first match in lastname order with full context loaded, or null when nothing
   * matches.
   */
  public synchronized PersonalWorklistPatient getPersonalWorklistPatient(String owner, String moduleID, String groupID, String facility, String patientID, String encounterID)
  {
    PersonalWorklistPatient pwp = null;
    ArrayList aList = getPatientData(owner, moduleID, facility, patientID, encounterID, groupID, null, false);
    if ((aList != null) && (aList.size() > 0))
    {
      pwp = (PersonalWorklistPatient)aList.get(0);
    }
    return pwp;
  }
  


  /**
   * Reads every row of the column table. Rows whose moduleID equals omID get nmID and are saved.
   * Saving deletes and reinserts under the new key, so the row under omID stays. Every row,
   * matched or not, is then written to the serialized table for the detected driver, and a "<br>"
   * line is added to the returned report. Example: omID m1, nmID m2, row (o1, m1). The row is
   * saved as (o1, m2), the blob row for o1/m2 is updated, and the report says user o1 module m2
   * has been updated.
   */
  public synchronized String migratePersonalWorklistDefaultData(String omID, String nmID)
  {
    new ArrayList();
    StringBuffer comment = new StringBuffer();
    PersonalWorklistDefault PWD_ = null;
    mLogger.log(Level.FINE, "PersonalWorklistDataObject migratePersonalWorklistDefaultData Begin");
    Connection connection = null;
    Statement _S = null;
    try {
      connection = getDataSource().getConnection();
      _S = connection.createStatement();
      
      StringBuffer SB_ = new StringBuffer("select * from personalworklistdefaultdata");
      






      String strB = SB_.toString();
      
      mLogger.log(Level.FINE, "PersonalWorklistDataObject migratePersonalWorklistDefaultData() " + strB);
      ResultSet _R = _S.executeQuery(strB);
      
      int num = 0;
      while (_R.next())
      {
        num++;
        

        PWD_ = constructPersonalWorklistDefault(_R);
        


        if ((PWD_.getModuleID() != null) && (PWD_.getModuleID().equals(omID)))
        {
          PWD_.setModuleID(nmID);
          savePersonalWorklistDefaultData(PWD_);
        }
        

        // The two driver checks are independent. A driver name that matches neither skips the blob
        // update, but the report line is still added.
        if ((dbDriver.indexOf("oracle") > -1) || (dbDriver.indexOf("Oracle") > -1)) {
          updatePersonalWorklistDefaultDataforOracle(PWD_, connection);
        }
        if (dbDriver.indexOf("com.inet.tds.TdsDriver") > -1) {
          updatePersonalWorklistDefaultDataforSQLServer(PWD_, connection);
        }
        comment.append("<br>" + "The personalworklistdefault data for user " + PWD_.getOwner() + " module " + PWD_.getModuleID() + " has been updated");
      }
      


      _R.close();
    }
    catch (Exception e)
    {
      mLogger.log(Level.SEVERE, "PersonalWorklistDataObject migratePersonalWorklistDefaultData() " + "has exception Thrown " + e.getLocalizedMessage(), e);
    }
    finally {
      finalStatement(_S, connection);
    }
    mLogger.log(Level.FINE, "PersonalWorklistDataObject migratePersonalWorklistDefaultData() End");
    return comment.toString();
  }
  
  /**
   * Serializes the defaults object into memory, then selects its row FOR UPDATE to lock it and get
   * a writable BLOB locator. The bytes are written through that locator's output stream. If no row
   * exists, nothing is written. The cast to oracle.sql.BLOB needs the Oracle driver's Blob class;
   * any other class throws ClassCastException, which is logged. The caller keeps ownership of the
   * connection, because only the statement goes to finalStatement.
   */
  private synchronized void updatePersonalWorklistDefaultDataforOracle(PersonalWorklistDefault pwd, Connection conn)
  {
    if (conn != null) {
      PreparedStatement PS_ = null;
      OutputStream os = null;
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream ostream = null;
      try
      {
        ostream = new ObjectOutputStream(bos);
        ostream.writeObject(pwd);
        ostream.flush();
        ostream.close();
        byte[] buffer = bos.toByteArray();
        PS_ = conn.prepareStatement("select personalworklistdefault from personalworklistdefault WHERE owner =? AND moduleID =? FOR UPDATE");
        PS_.setString(1, encode(pwd.getOwner()));
        PS_.setString(2, encode(pwd.getModuleID()));
        ResultSet rs = PS_.executeQuery();
        if (rs.next()) {
          BLOB blob = (BLOB)rs.getBlob("personalworklistdefault");
          os = blob.getBinaryOutputStream();
          os.write(buffer);
        }
        if (os != null) os.close();
        rs.close();
        PS_.execute();
      } catch (Exception ex) {
        mLogger.log(Level.SEVERE, "exception of updating personalworklistdefault data... " + ex.getLocalizedMessage(), ex);
      } finally {
        finalStatement(PS_, null);
      }
    }
  }
  
  /**
   * Writes the serialized bytes straight into the blob column as a stream whose length is
   * bos.size(). If no row matches owner and module, the update touches zero rows and raises no
   * error.
   */
  private synchronized void updatePersonalWorklistDefaultDataforSQLServer(PersonalWorklistDefault pwd, Connection conn) {
    if (conn != null) {
      PreparedStatement PS_ = null;
      try {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream ostream = new ObjectOutputStream(bos);
        ostream.writeObject(pwd);
        ostream.flush();
        ostream.close();
        ByteArrayInputStream istream = new ByteArrayInputStream(bos.toByteArray());
        PS_ = conn.prepareStatement("update personalworklistdefault set personalworklistdefault =? WHERE owner =? AND moduleID =?");
        PS_.setBinaryStream(1, istream, bos
          .size());
        PS_.setString(2, encode(pwd.getOwner()));
        PS_.setString(3, encode(pwd.getModuleID()));
        PS_.execute();
      } catch (Exception ex) {
        mLogger.log(Level.SEVERE, "exception of updating personalworklistdefault data... " + ex.getLocalizedMessage(), ex);
      } finally {
        finalStatement(PS_, null);
      }
    }
  }
  
  /**
   * Inserts only when isPatientExistInDB finds no row with the same owner, module, group, facility
   * and patient, and the same encounter when it is non-blank. Because that check returns false on
   * error, an error makes this attempt the insert.
   */
  public synchronized void addPatientData(PersonalWorklistPatient PWP_)
  {
    mLogger.log(Level.FINE, "PersonalWorklistDataObject addPatientData() Begin");
    if (!isPatientExistInDB(PWP_)) {
      setPatientDataToDB(PWP_);
    }
    mLogger.log(Level.FINE, "PersonalWorklistDataObject addPatientData() End");
  }
  
  /**
   * A null or empty list is a no-op. Each element goes through the duplicate check one by one.
   */
  public synchronized void addPatientData(ArrayList pwpList)
  {
    if ((pwpList != null) && (pwpList.size() > 0))
    {
      for (int i = 0; i < pwpList.size(); i++) {
        addPatientData((PersonalWorklistPatient)pwpList.get(i));
      }
    }
  }
  
  /**
   * Replaces the patient row by deleting and then inserting. The delete also removes notes that
   * match owner, module, group, facility and encounter, so saving a patient clears those notes.
   */
  public synchronized void savePatientData(PersonalWorklistPatient PWP_)
  {
    mLogger.log(Level.FINE, "PersonalWorklistDataObject savePatientData() Begin");
    
    deletePatientDataFromDB(
      PWP_.getOwner(), PWP_.getModuleID(), PWP_.getGroupID(), 
      PWP_.getFacility(), PWP_.getPatientID(), PWP_.getEncounterID());
    setPatientDataToDB(PWP_);
    mLogger.log(Level.FINE, "PersonalWorklistDataObject savePatientData() End");
  }
  
  /**
   * Deletes the patient row and its matching notes together.
   */
  public synchronized void deletePatientData(PersonalWorklistPatient PWP_)
  {
    mLogger.log(Level.FINE, "PersonalWorklistDataObject deletePatientData() Begin");
    deletePatientDataFromDB(
      PWP_.getOwner(), PWP_.getModuleID(), PWP_.getGroupID(), 
      PWP_.getFacility(), PWP_.getPatientID(), PWP_.getEncounterID());
    mLogger.log(Level.FINE, "PersonalWorklistDataObject deletePatientData() End");
  }
  
  /**
   * The null facility, patient and encounter leave those filters out, so every patient in the
   * group and all of the group's notes are removed.
   */
  public synchronized void deleteAllPatientData(String userid, String moduleid, String groupcode)
  {
    mLogger.log(Level.FINE, "PersonalWorklistDataObject deleteAllPatientData() Begin");
    deletePatientDataFromDB(userid, moduleid, groupcode, null, null, null);
    mLogger.log(Level.FINE, "PersonalWorklistDataObject deletePatientAllData() End");
  }
  
  /**
   * Replaces a group's access list. All rows for owner, module and group are deleted first; a
   * failure there is logged and the inserts still run. Then one row is inserted per user, bound by
   * position as owner, moduleID, groupID, user, so the table's column order must match. Example:
   * [u1, u2] gives one delete and two inserts. Duplicate users are inserted twice. A null list
   * throws after the delete, so the group is left with no rights.
   */
  public synchronized void setAllowedUsers(String owner, String moduleID, String groupID, ArrayList allowedUsers)
  {
    mLogger.log(Level.FINE, "PersonalWorklistDataObject setAllowedUsers() begin");
    String str = null;
    Connection connection = null;
    Statement _S = null;
    try
    {
      connection = getDataSource().getConnection();
      _S = connection.createStatement();
      
      StringBuffer SB_ = new StringBuffer("delete from " + tableSuffix + "accessrights" + " where " + "owner" + "=");
      SB_.append("'");
      SB_.append(encode(owner));
      SB_.append("'");
      

      SB_.append(" and " + "moduleID" + "=");
      SB_.append("'");
      SB_.append(encode(moduleID));
      SB_.append("'");
      

      SB_.append(" and " + "groupID" + "=");
      SB_.append("'");
      SB_.append(encode(groupID));
      SB_.append("'");
      
      str = SB_.toString();
      mLogger.log(Level.FINE, "PersonalWorklistDataObject setAllowedUsers() " + str);
      try {
        _S.execute(str);
      }
      catch (Exception e)
      {
        mLogger.log(Level.SEVERE, "PersonalWorklistDataObject setAllowedUsers() " + e.getLocalizedMessage(), e);
      }
      mLogger.log(Level.FINE, "PersonalWorklistDataObject setAllowedUsers() " + new StringBuffer("finished deleting all allowed users for--").append(owner).toString());
      for (int i = 0; i < allowedUsers.size(); i++)
      {
        // The user name is read into str before str is reused to hold the insert SQL.
        str = (String)allowedUsers.get(i);
        



        SB_ = new StringBuffer("insert into " + tableSuffix + "accessrights" + " values(");
        
        SB_.append("'");
        SB_.append(encode(owner));
        SB_.append("','");
        
        SB_.append(encode(moduleID));
        SB_.append("','");
        
        SB_.append(encode(groupID));
        SB_.append("','");
        
        SB_.append(encode(str));
        SB_.append("')");
        
        str = SB_.toString();
        mLogger.log(Level.FINE, "PersonalWorklistDataObject setAllowedUsers() " + str);
        _S.execute(str);
      }
    }
    catch (Exception e)
    {
      mLogger.log(Level.SEVERE, "PersonalWorklistDataObject setAllowedUsers has exception " + e.getLocalizedMessage(), e);
    }
    finally
    {
      finalStatement(_S, connection);
    }
  }
  
  /**
   * Returns true as soon as one row matches, and false when none match or any exception occurs.
   * The encounter filter is added only when it is non-blank, so a patient with a blank encounter
   * matches rows with any encounter.
   */
  private synchronized boolean isPatientExistInDB(PersonalWorklistPatient PWP_)
  {
    Connection connection = null;
    Statement _S = null;
    try {
      connection = getDataSource().getConnection();
      connection.setAutoCommit(true);
      _S = connection.createStatement();
      StringBuffer SB_ = new StringBuffer("select owner from personalworklistpatient where " + "owner" + "=");
      SB_.append("'");
      SB_.append(encode(PWP_.getOwner()));
      SB_.append("'");
      
      SB_.append(" and " + "moduleID" + "=");
      SB_.append("'");
      SB_.append(encode(PWP_.getModuleID()));
      SB_.append("'");
      
      SB_.append(" and " + "groupID" + "=");
      SB_.append("'");
      SB_.append(encode(PWP_.getGroupID()));
      SB_.append("'");
      
      SB_.append(" and " + "facility" + "=");
      SB_.append("'");
      SB_.append(encode(PWP_.getFacility()));
      SB_.append("'");
      
      SB_.append(" and " + "patientID" + "=");
      SB_.append("'");
      SB_.append(encode(PWP_.getPatientID()));
      SB_.append("'");
      if ((PWP_.getEncounterID() != null) && (!PWP_.getEncounterID().trim().equals(""))) {
        SB_.append(" and " + "encounterID" + "=");
        SB_.append("'");
        SB_.append(encode(PWP_.getEncounterID()));
        SB_.append("'");
      }
      _S.execute(SB_.toString());
      ResultSet _R = _S.executeQuery(SB_.toString());
      if (_R.next())
      {
        _R.close();
        return true;
      }
      _R.close();
    }
    catch (Exception e)
    {
      String msg = "PersonalWorklistDataObject isPatientExistInDB() has exception " + e.getLocalizedMessage();
      
      mLogger.log(Level.SEVERE, msg, e);
      return false;
    }
    finally {
      try {
        if (_S != null) _S.close();
        if (connection != null) connection.close(); } catch (Exception e) {
        String msg = "PersonalWorklistDataObject isPatientExistInDB() has exception " + e.getLocalizedMessage();
        
        mLogger.log(Level.SEVERE, msg, e);
      }
    }
    return false;
  }
  
  /**
   * Owner, module and group are always in the filter. Facility and patient are added only when
   * non-null, and encounter only when non-blank. Matching notes are then deleted on the same
   * connection. Notes carry no patientID, so every note for that facility and encounter goes,
   * whatever the patient. If the patient delete throws, the notes are kept.
   */
  private synchronized void deletePatientDataFromDB(String owner, String moduleID, String GroupID, String facility, String patientID, String encounterID)
  {
    Connection connection = null;
    Statement _S = null;
    try {
      connection = getDataSource().getConnection();
      connection.setAutoCommit(true);
      _S = connection.createStatement();
      
      StringBuffer SB_ = new StringBuffer("delete from personalworklistpatient where " + "owner" + "='");
      
      SB_.append(encode(owner));
      SB_.append("'");
      
      SB_.append(" and " + "moduleID" + "='");
      
      SB_.append(encode(moduleID));
      SB_.append("'");
      
      SB_.append(" and " + "groupID" + "='");
      
      SB_.append(encode(GroupID));
      SB_.append("'");
      if (facility != null)
      {
        SB_.append(" and " + "facility" + "='");
        
        SB_.append(encode(facility));
        SB_.append("'");
      }
      if (patientID != null)
      {
        SB_.append(" and " + "patientID" + "='");
        
        SB_.append(encode(patientID));
        SB_.append("'");
      }
      if ((encounterID != null) && (!encounterID.trim().equals("")))
      {
        SB_.append(" and " + "encounterID" + "='");
        
        SB_.append(encode(encounterID));
        SB_.append("'");
      }
      
      mLogger.log(Level.FINE, "PersonalWorklistDataObject deletePatientDataFromDB() " + SB_.toString());
      _S.execute(SB_.toString());
      // The arguments line up with deletePatientNotes(conn, owner, mid, gid, eid, fid): encounter
      // comes before facility.
      deletePatientNotes(connection, owner, moduleID, GroupID, encounterID, facility);
      mLogger.log(Level.FINE, "PersonalWorklistDataObject deletePatientDataFromDB() " + new StringBuffer("finished deleting setPatientData user with owner--").append(owner).append("--moduleID--").append(moduleID).toString());
    }
    catch (Exception e)
    {
      mLogger.log(Level.SEVERE, "PersonalWorklistDataObject deletePatientDataFromDB() " + "Database probably empty " + e.getLocalizedMessage(), e);
    }
    finally {
      finalStatement(_S, connection);
    }
  }
  
  /**
   * Binds thirteen columns by position: owner, module, group, facility, formatted follow-up date,
   * patient, encounter, first, middle and last name, formatted birth date, an empty note, and a
   * binary value. Auto-commit is off, so the insert becomes permanent only at the commit after the
   * context save. An exception before that skips the commit.
   */
  private synchronized void setPatientDataToDB(PersonalWorklistPatient PWP_)
  {
    String str = "insert into personalworklistpatient values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
    PreparedStatement PS_ = null;
    Connection connection = null;
    try {
      connection = getDataSource().getConnection();
      connection.setAutoCommit(false);
      PS_ = connection.prepareStatement(str);
      PS_.setString(1, encode(PWP_.getOwner()));
      PS_.setString(2, encode(PWP_.getModuleID()));
      PS_.setString(3, encode(PWP_.getGroupID()));
      PS_.setString(4, encode(PWP_.getFacility()));
      PS_.setString(5, encode(HPPModuleUtils.formatDate(PWP_.getFollowUpDate())));
      PS_.setString(6, encode(PWP_.getPatientID()));
      PS_.setString(7, encode(PWP_.getEncounterID()));
      PS_.setString(8, encode(PWP_.getFirstName()));
      PS_.setString(9, encode(PWP_.getMiddleName()));
      PS_.setString(10, encode(PWP_.getLastName()));
      PS_.setString(11, encode(HPPModuleUtils.formatDate(PWP_.getPatientDOB())));
      
      PS_.setString(12, "");
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream ostream = new ObjectOutputStream(bos);
      // Column 13 receives the serialized form of this string literal, not patient data.
      ostream.writeObject("Nothing");
      ostream.flush();
      ostream.close();
      PS_.setBinaryStream(13, new ByteArrayInputStream(bos.toByteArray()), bos.size());
      PS_.execute();
      savePatientContextData(PWP_.getContextData(), PWP_.getFirstName(), PWP_.getLastName(), PWP_.getMiddleName(), PWP_.getEncounterID());
      


      connection.commit();
    }
    catch (Exception e) {
      mLogger.log(Level.SEVERE, "PersonalWorklistDataObject setPatientDataToOracleDB() " + "has exception " + e.getLocalizedMessage(), e);
    }
    finally {
      finalStatement(PS_, connection);
    }
  }
  
  /**
   * A null or whitespace-only input comes back unchanged. Anything else is passed to se.encrypt.
   */
  private String passwordEncodeDecode(String str)
  {
    if ((str == null) || (str.trim().equals("")))
      return str;
    return se.encrypt(str);
  }
  
  /**
   * Each value's closing quote is written by the next clause's leading "' and ", and the final
   * quote comes after facility. That keeps the quotes balanced whether or not the encounter clause
   * is added. Only a blank encounter leaves the encounter filter out.
   */
  public synchronized void updateFollowUpDate(PersonalWorklistPatient pwp)
  {
    StringBuffer bf = new StringBuffer();
    bf.append("update personalworklistpatient set " + "followupdate" + " = '");
    bf.append(encode(HPPModuleUtils.formatDate(pwp.getFollowUpDate())));
    bf.append("' where " + "moduleID" + " = '");
    bf.append(encode(pwp.getModuleID()));
    bf.append("' and " + "owner" + " = '");
    bf.append(encode(pwp.getOwner()));
    bf.append("' and " + "groupID" + " = '");
    bf.append(encode(pwp.getGroupID()));
    bf.append("' and " + "patientId" + " = '");
    bf.append(encode(pwp.getPatientID()));
    if ((pwp.getEncounterID() != null) && (!pwp.getEncounterID().trim().equals(""))) {
      bf.append("' and " + "encounterID" + " = '");
      bf.append(encode(pwp.getEncounterID()));
    }
    bf.append("' and " + "facility" + " = '");
    bf.append(encode(pwp.getFacility()));
    bf.append("'");
    Connection conn = null;
    PreparedStatement PS_ = null;
    try {
      // Unlike most methods here, this uses getConnection() and catches only SQLException.
      conn = getConnection();
      conn.setAutoCommit(true);
      PS_ = conn.prepareStatement(bf.toString());
      mLogger.log(Level.INFO, "SQL string to update followupdate is " + bf.toString());
      PS_.execute();
    }
    catch (SQLException e) {
      String msg = "Exception has been caught in " + "PersonalWorklistDataObject" + " updateFollowUpDate(): " + e.getLocalizedMessage();
      
      mLogger.log(Level.SEVERE, msg, e);
    } finally {
      finalStatement(PS_, conn);
    }
  }
  
  /**
   * Loads uname's defaults for the module and rebuilds the colon-separated allowed-users string,
   * mapping each display name to a user name. For example, "x:y" becomes [x, y], each is
   * converted, and they are joined again with ":" and no trailing colon. Only the serialized table
   * is rewritten. The nested call to getPersonalWorklistDefault is allowed because Java monitors
   * are reentrant.
   */
  public synchronized void updatePWLOwners(String uname, String owner, String mid)
  {
    Connection conn = null;
    try
    {
      conn = getDataSource().getConnection();
      PersonalWorklistDefault pwd = getPersonalWorklistDefault(uname, mid);
      ArrayList uList = null;
      if (pwd != null)
        uList = HPPModuleUtils.convertStringToArrayList(pwd.getAllowedUsers(), ":");
      String newList = "";
      if ((uList != null) && (uList.size() > 0))
      {
        for (int i = 0; i < uList.size(); i++)
        {
          String aUser = (String)uList.get(i);
          aUser = HPPModuleUtils.getUserNamefromDisplayName(aUser);
          if (i < uList.size() - 1)
          {

            newList = newList + aUser + ":";
          }
          else
            newList = newList + aUser;
        }
      }
      // uList is built only when pwd is non-null, so the loop above is skipped in the case that
      // returns here.
      if (pwd == null) return;
      pwd.setOwner(uname);
      pwd.setAllowedUsers(newList);
      
      if ((dbDriver.indexOf("oracle") > -1) || (dbDriver.indexOf("Oracle") > -1)) {
        updatePersonalWorklistDefaultDataforOracle(pwd, conn);
      }
      if (dbDriver.indexOf("com.inet.tds.TdsDriver") > -1) {
        updatePersonalWorklistDefaultDataforSQLServer(pwd, conn);
      }
    }
    catch (Exception ex) {
      mLogger.log(Level.SEVERE, "exception has been caught in " + "PersonalWorklistDataObject" + " updateOwners(): " + ex.getLocalizedMessage(), ex);
    }
    finally {
      finalStatement(null, conn);
    }
  }
  

  /**
   * Deserializes the defaults object from the current row's blob column. On Oracle the whole blob
   * is read into memory from position 1, the first byte, and an empty or null blob gives null. On
   * the TDS driver the binary stream is read with no empty check, so a null stream throws and is
   * logged. Any other driver returns null.
   */
  protected synchronized PersonalWorklistDefault getPersonalWorklistDefaultFromTable(ResultSet _R)
  {
    PersonalWorklistDefault PWD_ = null;
    InputStream istream = null;
    
    try
    {
      if ((dbDriver.indexOf("oracle") > -1) || (dbDriver.indexOf("Oracle") > -1))
      {
        BLOB blob = (BLOB)_R.getBlob("personalworklistdefault");
        if ((blob != null) && (blob.length() > 0L))
        {
          istream = new BufferedInputStream(new ByteArrayInputStream(blob.getBytes(1L, (int)blob.length())));
          
          ObjectInputStream oistream = new ObjectInputStream(istream);
          PWD_ = (PersonalWorklistDefault)oistream.readObject();
        }
      }
      if (dbDriver.indexOf("com.inet.tds.TdsDriver") > -1)
      {
        istream = _R.getBinaryStream("personalworklistdefault");
        ObjectInputStream oistream = new ObjectInputStream(istream);
        PWD_ = (PersonalWorklistDefault)oistream.readObject();
      }
    }
    catch (Exception ex) {
      String msg = "exception has been caught in " + "PersonalWorklistDataObject" + " getPersonalWorklistDefaultFromTable() " + ex.getLocalizedMessage();
      
      mLogger.log(Level.SEVERE, msg, ex);
    }
    return PWD_;
  }
  
  /**
   * Owner and module filters are added only when non-null. The module clause starts with " and ",
   * so a non-null mid needs a non-null owner. When several rows match, the last one read is
   * returned. A null connection returns null without a query.
   */
  protected synchronized PersonalWorklistDefault getPersonalWorklistDefaultData(Connection conn, String owner, String mid)
  {
    PersonalWorklistDefault PWD = null;
    Statement _S = null;
    if (conn != null) {
      try {
        _S = conn.createStatement();
        StringBuffer sbf = new StringBuffer();
        sbf.append("select * from personalworklistdefaultdata");
        if (owner != null) {
          sbf.append(" where " + "owner" + " = '");
          sbf.append(encode(owner));
          sbf.append("'");
        }
        if (mid != null) {
          sbf.append(" and " + "moduleID" + " = '");
          sbf.append(encode(mid));
          sbf.append("'");
        }
        ResultSet rs = _S.executeQuery(sbf.toString());
        while (rs.next())
          PWD = constructPersonalWorklistDefault(rs);
        rs.close();
      }
      catch (Exception ex) {
        String msg = "Exception has been caught in " + "PersonalWorklistDataObject" + " getPersonalWorklistDefaultData() " + ex.getLocalizedMessage();
        
        mLogger.log(Level.SEVERE, msg, ex);
      }
      finally {
        finalStatement(_S, null);
      }
    }
    return PWD;
  }
  
  /**
   * Keyed by owner and module: the existing row is deleted, then a seven-column row is inserted in
   * the order owner, module, default view, default group, link tab, groups, allowed users.
   * Auto-commit is not set here, so commit follows the data source's default.
   */
  protected synchronized void savePersonalWorklistDefaultData(PersonalWorklistDefault pwd)
  {
    PreparedStatement PS_ = null;
    Connection connection = null;
    try
    {
      mLogger.log(Level.FINE, "PersonalworklistDataObject savePersonalWorklistDefaultData() begin.");
      connection = getDataSource().getConnection();
      StringBuffer bf = new StringBuffer();
      bf.append("delete from personalworklistdefaultdata where " + "owner" + "='");
      bf.append(encode(pwd.getOwner()));
      bf.append("' and " + "moduleID" + "='");
      bf.append(encode(pwd.getModuleID()));
      bf.append("'");
      
      PS_ = connection.prepareStatement(bf.toString());
      PS_.execute();
      PS_.close();
      
      bf = new StringBuffer();
      bf.append("insert into personalworklistdefaultdata values(?,?,?,?,?,?,?)");
      PS_ = connection.prepareStatement(bf.toString());
      PS_.setString(1, encode(pwd.getOwner()));
      PS_.setString(2, encode(pwd.getModuleID()));
      PS_.setString(3, encode(pwd.getDefaultView()));
      PS_.setString(4, encode(pwd.getDefaultGroup()));
      PS_.setString(5, encode(pwd.getLinkTab()));
      PS_.setString(6, encode(pwd.getGroups()));
      PS_.setString(7, encode(pwd.getAllowedUsers()));
      PS_.execute();
      PS_.close();
      mLogger.log(Level.FINE, "PersonalworklistDataObject savePersonalWorklistDefaultData() begin.");
    } catch (Exception e) {
      mLogger.log(Level.SEVERE, "Exceptions have beem caught in " + "PersonalworklistDataObject" + " savePersonalWorklistDefaultData(): " + e.getLocalizedMessage(), e);
    }
    finally {
      finalStatement(PS_, connection);
    }
  }
  
  /**
   * Reads seven named columns and passes them to the constructor in the same order the insert in
   * savePersonalWorklistDefaultData binds them. SQLException goes to the caller.
   */
  private PersonalWorklistDefault constructPersonalWorklistDefault(ResultSet rs) throws SQLException {
    PersonalWorklistDefault pwd = null;
    
    String owner = decode(rs.getString("owner"));
    String mid = decode(rs.getString("moduleID"));
    String dview = decode(rs.getString("defaultView"));
    String dgroup = decode(rs.getString("defaultGroup"));
    String tab = decode(rs.getString("linkTab"));
    String groups = decode(rs.getString("groups"));
    String users = decode(rs.getString("allowedUsers"));
    


    pwd = new PersonalWorklistDefault(owner, mid, dview, dgroup, tab, groups, users);
    return pwd;
  }
  
  /**
   * A null creation date makes the eight-argument form stamp the current time.
   */
  public synchronized void addPatientNotes(PersonalWorklistPatient PWP_, String notes, String author)
  {
    addPatientNotes(PWP_.getOwner(), PWP_.getModuleID(), 
      PWP_.getGroupID(), PWP_.getEncounterID(), 
      PWP_.getFacility(), notes, author, null);
  }
  
  /**
   * cDate comes before author here but after it in the eight-argument call, so the arguments are
   * reordered when forwarded.
   */
  public synchronized void addPatientNotes(PersonalWorklistPatient PWP_, String notes, String cDate, String author)
  {
    addPatientNotes(PWP_.getOwner(), PWP_.getModuleID(), 
      PWP_.getGroupID(), PWP_.getEncounterID(), 
      PWP_.getFacility(), notes, author, cDate);
  }
  
  /**
   * Binds eight values by position: owner, module, group, facility, encounter, note, author, date.
   * Facility is bound before encounter even though the parameters arrive as eid then fid. The note
   * text is bound without encode, and getPatientNotes reads it without decode. A null cDate
   * becomes the current time in the note date pattern.
   */
  public synchronized void addPatientNotes(String owner, String mid, String gid, String eid, String fid, String note, String author, String cDate)
  {
    mLogger.log(Level.FINE, "PersonalWorklistDataObject addPatientNotes() " + "start method");
    PreparedStatement PS_ = null;
    Connection conn = null;
    try {
      conn = getConnection();
      conn.setAutoCommit(true);
      if (conn != null) {
        String sqlStr = "insert into " + "personalworklistnote" + " values(?,?,?,?,?,?,?,?)";
        
        conn.setAutoCommit(true);
        PS_ = conn.prepareStatement(sqlStr);
        PS_.setString(1, encode(owner));
        PS_.setString(2, encode(mid));
        PS_.setString(3, encode(gid));
        PS_.setString(4, encode(fid));
        PS_.setString(5, encode(eid));
        PS_.setString(6, note);
        PS_.setString(7, encode(author));
        if (cDate == null) {
          cDate = HPPModuleUtils.formatDate(new Date(), "MM/dd/yyyy 'at' hh:mm:ss a, z");
        }
        PS_.setString(8, encode(cDate));
        PS_.execute();
      }
    } catch (SQLException e) {
      String msg = "Exception has been caught in " + "PersonalWorklistDataObject" + " addPatientNotes() " + e.getLocalizedMessage();
      
      mLogger.log(Level.SEVERE, msg, e);
    } finally {
      finalStatement(PS_, conn);
    }
    mLogger.log(Level.FINE, "PersonalWorklistDataObject addPatientNotes() " + "end method");
  }
  
  /**
   * Opens a connection for the caller and delegates. The result is empty when the connection or
   * the query fails.
   */
  public synchronized ArrayList getPatientNotes(String owner, String mid, String gid, String eid, String fid)
  {
    ArrayList aList = new ArrayList();
    Connection connection = null;
    try {
      connection = getDataSource().getConnection();
      if (connection != null)
        aList = getPatientNotes(connection, owner, mid, gid, eid, fid);
    } catch (Exception e) {
      String msg = "Exception has been caught in " + "PersonalWorklistObject" + " getPatientNotes(): " + e.getLocalizedMessage();
      
      mLogger.log(Level.SEVERE, msg, e);
    } finally {
      finalStatement(null, connection);
    }
    return aList;
  }
  

  /**
   * Matches owner, module, group and facility, plus encounter only when it is non-blank. The
   * closing quote is added after the optional clause, as in updateFollowUpDate. There is no ORDER
   * BY. Each row becomes a Notes object from the raw note text, the parsed creation date and the
   * decoded author.
   */
  private synchronized ArrayList getPatientNotes(Connection conn, String owner, String mid, String gid, String eid, String fid)
  {
    ArrayList nList = new ArrayList();
    if (conn != null) {
      mLogger.log(Level.FINE, "PersonalWorklistDataObject getPatientNotes() " + "start method");
      



      StringBuffer bf = new StringBuffer();
      bf.append("select * from " + "personalworklistnote" + " where");
      bf.append(" " + "owner" + "='");
      bf.append(encode(owner));
      bf.append("' and " + "moduleID" + "='");
      bf.append(encode(mid));
      bf.append("' and " + "groupID" + "='");
      bf.append(encode(gid));
      bf.append("' and " + "facility" + "='");
      bf.append(encode(fid));
      if ((eid != null) && (!eid.trim().equals(""))) {
        bf.append("' and " + "encounterID" + "='");
        bf.append(encode(eid));
      }
      bf.append("'");
      PreparedStatement PS_ = null;
      try {
        mLogger.log(Level.FINE, "SQL String to get patient notes is " + bf.toString());
        PS_ = conn.prepareStatement(bf.toString());
        ResultSet rs = PS_.executeQuery();
        Notes notes = null;
        mLogger.log(Level.FINE, "PersonalWorklistDataObject getPatientNotes() " + "start to get recorde set");
        while (rs.next()) {
          String note = rs.getString("note");
          String author = decode(rs.getString("author"));
          Date date = HPPModuleUtils.convertIntoDate(decode(rs.getString("createdate")), 
            "MM/dd/yyyy 'at' hh:mm:ss a, z");
          
          notes = new Notes(note, date, author);
          nList.add(notes);
        }
        rs.close();
      } catch (Exception e) {
        mLogger.log(Level.SEVERE, "PersonalWorklistDataObject getPatientNotes() " + e.getLocalizedMessage(), e);
      } finally {
        finalStatement(PS_, null);
      }
      mLogger.log(Level.FINE, "PersonalWorklistDataObject getPatientNotes() " + "end method");
    }
    return nList;
  }
  
  /**
   * Facility is added only when non-null, and encounter only when non-blank. Example with fid null
   * and eid "": delete from personalworklistnote where owner='..' and moduleID='..' and
   * groupID='..'. The quote at the end closes the group value. SQLException goes to the caller.
   */
  private synchronized void deletePatientNotes(Connection conn, String owner, String mid, String gid, String eid, String fid)
    throws SQLException
  {
    if (conn != null) {
      StringBuffer bf = new StringBuffer();
      bf.append("delete from " + "personalworklistnote" + " where");
      bf.append(" " + "owner" + "='");
      bf.append(encode(owner));
      bf.append("' and " + "moduleID" + "='");
      bf.append(encode(mid));
      bf.append("' and " + "groupID" + "='");
      bf.append(encode(gid));
      if (fid != null) {
        bf.append("' and " + "facility" + "='");
        bf.append(encode(fid));
      }
      if ((eid != null) && (!eid.trim().equals(""))) {
        bf.append("' and " + "encounterID" + "='");
        bf.append(encode(eid));
      }
      bf.append("'");
      PreparedStatement PS_ = conn.prepareStatement(bf.toString());
      PS_.execute();
      PS_.close();
    }
  }
  

  /**
   * Runs once. If the access rights table already has any row, the method logs and returns, and
   * finally still runs. Otherwise it takes each distinct owner, module and group from the patient
   * table and copies every doctor-table row for that owner and module into access rights under
   * that group. Example: patient groups (o1, m1, G1) and (o1, m1, G2) with doctor users u1 and u2
   * give four access-rights rows. Only the group value is encoded here; the other columns are
   * copied as stored.
   */
  public synchronized void dumpAccessRightsDatatoNewTable()
  {
    PreparedStatement PS_ = null;
    Connection connection = null;
    try {
      connection = getDataSource().getConnection();
      StringBuffer bf = new StringBuffer();
      

      bf.append("select * from " + tableSuffix + "accessrights");
      PS_ = connection.prepareStatement(bf.toString());
      ResultSet rs = PS_.executeQuery();
      if (rs.next())
      {
        mLogger.log(Level.INFO, "Dump Access rights data has already been done.");
        return;
      }
      
      rs.close();
      
      bf = new StringBuffer();
      bf.append("select distinct " + "owner" + ", " + "moduleID" + ", " + "groupID" + " from " + tableSuffix + "patient");
      

      PS_ = connection.prepareStatement(bf.toString());
      rs = PS_.executeQuery();
      ArrayList arList = new ArrayList();
      AccessRight ar = null;
      while (rs.next()) {
        String owner = decode(rs.getString("owner"));
        String gid = decode(rs.getString("groupID"));
        ar = new AccessRight(owner, decode(rs.getString("moduleID")), gid);
        arList.add(ar);
      }
      rs.close();
      PS_.close();
      
      if ((arList != null) && (arList.size() > 0)) {
        for (int i = 0; i < arList.size(); i++)
        {
          bf = new StringBuffer();
          ar = (AccessRight)arList.get(i);
          // INSERT ... SELECT copies owner, moduleID and allowedUser from the doctor table and
          // injects the group as a literal, so the whole copy runs on the database side.
          bf.append("insert into " + tableSuffix + "accessrights " + "(" + "owner" + ", " + "moduleID" + ", " + "groupID" + ", " + "allowedUser" + ")" + " select " + "owner" + ", " + "moduleID" + ", " + "'" + encode(ar.getGroupID()) + "'" + ", " + "allowedUser" + " from " + tableSuffix + "doctor where " + "owner" + " = '" + encode(ar.getOwner()) + "' and " + "moduleID" + " = '" + encode(ar.getModuleID()) + "'");
          






          System.out.println("SQL String to dump access rights data is " + bf.toString());
          PS_ = connection.prepareStatement(bf.toString());
          PS_.execute();
          PS_.close();
        }
      }
    } catch (Exception e) {
      String msg = "Exception has been caught in " + "PersonalWorklistObject" + " dumpAccessRightsDatatoNewTable(): " + e.getLocalizedMessage();
      
      mLogger.log(Level.SEVERE, msg, e);
    } finally {
      finalStatement(PS_, connection);
    }
  }
  
  /**
   * Does nothing unless both formats are given. The two lists are filled together, so index i
   * always pairs the follow-up date and birth date from the same row. Each pair becomes an update
   * that reformats both dates on rows whose follow-up matches the encoded or raw value and whose
   * birth date matches. With auto-commit on, each update commits alone. A repeated pair runs again
   * but matches rows already converted only if the new format renders the same string.
   */
  public synchronized void updatePersonalWorklistDateFormat(String oldDFMT, String newDFMT)
  {
    if ((oldDFMT != null) && (newDFMT != null)) {
      PreparedStatement PS_ = null;
      Connection connection = null;
      try {
        connection = getDataSource().getConnection();
        connection.setAutoCommit(true);
        
        StringBuffer bf = new StringBuffer();
        bf.append("SELECT " + "followupdate" + ", " + "birthdate" + " from " + "personalworklistpatient");
        
        PS_ = connection.prepareStatement(bf.toString());
        ResultSet rs = PS_.executeQuery();
        
        ArrayList fdList = new ArrayList();
        ArrayList bdList = new ArrayList();
        while (rs.next()) {
          fdList.add(decode(rs.getString("followupdate")));
          bdList.add(decode(rs.getString("birthdate")));
        }
        PS_.close();
        if ((fdList != null) && (fdList.size() > 0)) {
          for (int i = 0; i < fdList.size(); i++) {
            bf = new StringBuffer();
            String fdate = (String)fdList.get(i);
            String bdate = (String)bdList.get(i);
            bf.append("UPDATE personalworklistpatient set " + "followupdate" + " = '");
            bf.append(encode(HPPModuleUtils.changeDateFormat(oldDFMT, newDFMT, fdate)));
            bf.append("'");
            bf.append(", " + "birthdate" + " = '");
            bf.append(encode(HPPModuleUtils.changeDateFormat(oldDFMT, newDFMT, bdate)));
            bf.append("'");
            bf.append(" where (" + "followupdate" + " = '");
            bf.append(encode(fdate));
            bf.append("' or " + "followupdate" + " = '");
            bf.append(fdate);
            bf.append("')");
            bf.append(" and " + "birthdate" + " = '");
            bf.append(encode(bdate));
            bf.append("'");
            PS_ = connection.prepareStatement(bf.toString());
            mLogger.log(Level.INFO, "SQL String to change date format is ........" + bf.toString());
            PS_.execute();
            PS_.close();
          }
        }
        rs.close();
      } catch (Exception e) {
        String msg = "Exception has been caught in " + "PersonalWorklistObject" + " updatePersonalWorklistDateFormat(): " + e.getLocalizedMessage();
        
        mLogger.log(Level.SEVERE, msg, e);
      } finally {
        finalStatement(PS_, connection);
      }
    }
  }
  
  /**
   * Not synchronized, unlike most methods here. Returns the distinct decoded link tabs found in
   * the defaults table, or an empty list on failure. Closes its own resources instead of calling
   * finalStatement.
   */
  public ArrayList getTargetPageList()
  {
    ArrayList pages = new ArrayList();
    mLogger.log(Level.FINE, "PersonalWorklistDataObject getTargetPageList() begin");
    Connection connection = null;
    
    Statement _S = null;
    
    try
    {
      connection = getDataSource().getConnection();
      

      StringBuffer SB_ = new StringBuffer("select distinct " + "linkTab" + " from personalworklistdefaultdata");
      
      String str = SB_.toString();
      
      mLogger.log(Level.FINE, "PersonalWorklistDataObject getTargetPageList() " + str);
      _S = connection.createStatement();
      ResultSet _R = _S.executeQuery(str);
      while (_R.next())
      {
        str = _R.getString("linkTab");
        pages.add(decode(str));
      }
      _R.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      mLogger.log(Level.SEVERE, "PersonalWorklistDataObject getTargetPageList() " + e.getLocalizedMessage(), e);
    }
    finally
    {
      try {
        if (_S != null) _S.close();
        if (connection != null) connection.close();
      } catch (Exception e) {
        mLogger.log(Level.SEVERE, "PersonalWorklistDataObject getAllowedDoctorsToView() " + e.getLocalizedMessage(), e);
      }
    }
    return pages;
  }
  
  /**
   * Pairs pages by index, renaming oldPages[i] to newPages[i] in one transaction committed after
   * the loop. Example: old [p1], new [p2] updates linkTab to the encoded p2 wherever it equals the
   * encoded p1. If newPages is shorter, the index error is logged and nothing is committed. A null
   * or empty list on either side makes this a no-op.
   */
  public void updateTargetPages(ArrayList oldPages, ArrayList newPages)
  {
    Connection conn = null;
    PreparedStatement PS_ = null;
    if ((oldPages != null) && (oldPages.size() > 0) && (newPages != null) && (newPages.size() > 0)) {
      try {
        conn = getConnection();
        conn.setAutoCommit(false);
        String sqlstr = "update personalworklistdefaultdata set linkTab = ? where " + "linkTab" + " = ?";
        PS_ = conn.prepareStatement(sqlstr);
        for (int i = 0; i < oldPages.size(); i++) {
          PS_.setString(1, encode((String)newPages.get(i)));
          PS_.setString(2, encode((String)oldPages.get(i)));
          
          System.out.println("Sql string to update linkTab in PersonalworklistDefaultdata table is " + sqlstr + " [" + (String)newPages.get(i) + ", " + (String)oldPages.get(i) + "]");
          PS_.execute();
        }
        conn.commit();
      } catch (Exception ex) {
        String msg = "Exception has been caught in " + "PersonalWorklistDataObject" + " updateTargetPages(): " + ex.getLocalizedMessage();
        

        mLogger.log(Level.SEVERE, msg, ex);
      } finally {
        try {
          if (PS_ != null) PS_.close();
          if (conn != null) conn.close();
        } catch (Exception closeException) {}
      }
    }
  }
  


  /**
   * Wraps the checked ClassNotFoundException as NoClassDefFoundError, so the lookup can run inside
   * the static logger initializer, which cannot throw checked exceptions.
   */
  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}

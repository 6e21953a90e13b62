/*
 * Supplies a portal module with the selected patient's context and encounter, and with encounter
 * and display rows for every patient in the shared HPP patient list. The constructor captures the
 * user, module ID, logon name, system suffix and site, and it turns off the delete and add-patient
 * buttons when the list is empty. Encounter lookups resolve a PatientEncounterServiceI and a user
 * for each system suffix and send them the patient contexts. The current encounter is cached in
 * the session and the full encounter list in mEncounters, so repeated calls avoid the service.
 * getPatientEncounterList and getHPPPatients share the same grouping steps and both refill
 * nonPatientCareContexts.
 */
package com.nortafen.hef.portal;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.website.EndUserUtils;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.site.Site;
import com.ixrotia.user.User;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.patient.PatientEncounterI;
import com.nortafen.hef.patient.PatientEncounterServiceI;
import com.nortafen.hef.portal.preferences.PreferencesI;
import com.nortafen.hef.shared.LookupComparator;
import com.nortafen.hef.user.UserI;
import com.garderen.portal.website.enduser.PortalContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.jsp.PageContext;

/**
 * <P> The HPPPatientNotesModule is the custom module that contains the data of
 * the HPPPatients as well as access to the looked up service
 */
public class HPPPatientNotesModule extends HPPPatientTableModule
{
    public PatientContextI[] pcs = null;
    /**
     * Every failure in this class is logged here as SEVERE and then swallowed, so callers get null
     * or default values instead of exceptions.
     */
    private static Logger mLogger = Logger.getLogger(HPPPatientNotesModule.class.getName());
    protected String username;
    protected String moduleID;
    protected User user;
    protected String systemId;
    protected Site site;
    protected PageContext pagecontext;
    /**
     * Unlike the other fields, this is created when the instance is built, not in the constructor
     * body.
     */
    protected LookupComparator lkc = new LookupComparator();
    public PreferencesI prefI = null;
    /**
     * The constructor sets both button flags to false when the HPP patient list is null or empty;
     * otherwise they stay true.
     */
    public boolean display_delete_button = true;
    public boolean display_add_patient_buttons = true;

    /**
     * Session key for the encounter cached by getCurrentPatientEncounter.
     */
    public static final String CURRENT_ENCOUNTER_SESSION_NAME = "current_session_encounter";

    /**
     * Lazily built by getPatientEncounterList and then reused for the life of this module
     * instance.
     */
    private PatientEncounterI[] mEncounters = null;

    /**
     * Contexts that carry a "patient.co.datetimeofbirth" item; they are kept out of encounter
     * lookups and collected here instead.
     */
    public PatientContextI[] nonPatientCareContexts;


    // constructors =====================================================================

   /**
    * @param bean the portal module bean.
    * @param pc the PortalPageContext.
    * @param jspFilename The jsp filename for the current container.
    */
    public HPPPatientNotesModule(PortalModuleBean bean, PortalPageContext pc, String jspFilename)
    {
        super(bean, pc,jspFilename);
        // These fields must be set before the try block, because getHPPPatients copies moduleID
        // and username onto every row it builds.
        user = pc.getCurrentUser();
        moduleID = (new Integer(getBean().getID())).toString();
        username = (String)user.getProperty("logon");

        this.pagecontext = pc.getTruePageContext();
        try
        {
            // systemId stays null for system admins and when no patient is selected;
            // getHPPPatients then returns null.
            if(!user.isSystemAdminUser() && getCurrentPatientContext() != null)
            {
                this.systemId = getCurrentPatientContext().getSuffix();
                // set default site
                PortalContext pctx = (PortalContext)this.pagecontext.findAttribute("portalContext");
                site = pctx.getCurrentSite();
            }

            List patientList = getHPPContext().getPatientList() ;

            if (patientList == null || patientList.size() == 0){
                display_delete_button = false ;
                display_add_patient_buttons = false ;
            }
            // Fallback used when the branch above was skipped or gave no site, for example for
            // system admins.
            if (this.site == null && this.pagecontext != null){
                this.site = EndUserUtils.getSite(this.pagecontext);
            }
        }
        catch(Exception e)
        {
            // A failure anywhere in the block leaves the later fields at their defaults, and
            // construction still goes on to load preferences.
            mLogger.log(Level.SEVERE, "Exception has been caught when getting system id: " + e.getLocalizedMessage(), e);
        }
        // Runs outside the try, so preferences load even when the lookups above failed.
        prefI = getPreferences();

    }


/**
 * Gets the current patient context from the hpp context.
 * @return PatientContextI
 */
    public PatientContextI getCurrentPatientContext()
    {
        PatientContextI context = null;

        try
        {
            // When the clinical link is broken, no patient is treated as selected and null is
            // returned.
            if(!getHPPContext().isClinicalLinkBroken())
            {
                //leverage hpp context
                int index = getHPPContext().getSelectedPatientIndex();

                // The index must fall inside the list bounds; an index of -1, or one past the end
                // after the list shrinks, gives null instead of throwing.
                if(index > -1 && index < getHPPContext().getPatientList().size())
                {
                    context = (PatientContextI)getHPPContext().getPatientList().get(index);
                }

            }
        }
        catch(Exception ex)
        {
            mLogger.log(Level.SEVERE, "Exception has been caught in HPPPatientNoteModule getCurrentPatientContext(): " +
                                      ex.getLocalizedMessage(), ex);
        }
        return context;
    }
/**
 * Gets the patient encounter given the patient context.
 * @param context PatientContextI
 * @return PatientEncounterI
 */
    public PatientEncounterI getPatientEncounter(PatientContextI context)
    {
        // A direct service lookup for any context; unlike getCurrentPatientEncounter it neither
        // reads nor writes the session cache.
        PatientEncounterI encounter = null;
        try
        {
            if (context!=null)
            {
                // The context's suffix picks both the encounter service and the system-specific
                // user that the service is called with.
                String systemId=context.getSuffix();

                PatientEncounterServiceI pes = (PatientEncounterServiceI) getService(PatientEncounterServiceI.class,
                                                                                     systemId);

                encounter=pes.getPatientEncounter(getHPPContext().getUser(systemId),context);
            }
        }
        catch(Exception ex)
        {
            mLogger.log(Level.SEVERE, "Exception has been caught in HPPPatientNotesModule getCurrentPatientEncounter(): " +
                                      ex.getLocalizedMessage(), ex);
        }
        return encounter;
    }
/**
 * Gets the patient encounters from HPP context
 * @return PatientEncounterI
 */
    public PatientEncounterI getCurrentPatientEncounter()
    {
        // The session may hold an encounter left from an earlier request, possibly for a different
        // patient.
        PatientEncounterI encounter = (PatientEncounterI)getSessionValue(CURRENT_ENCOUNTER_SESSION_NAME);
        PatientContextI context = getCurrentPatientContext();

        // The cached encounter is reused only when both its MRN and its patient identifier match
        // the currently selected context.
        if (encounter != null && context != null && StringUtils.equals(encounter.getMedicalRecordNumber(), context.getMRN()) && StringUtils.equals(encounter.getPatientIdentifier(), context.getPatientId()))
        {
            return encounter;
        }

        try
        {
            // A context with an MRN takes the encounter the HPP context has already selected; a
            // context without one clears the stale cached value so the service is asked below.
            if(context!=null && context.getMRN() != null)
            {
                encounter = getHPPContext().getSelectedEncounter();
            }
            else if (context != null)
            {
                encounter = null;
            }
            // A null from either branch falls back to asking the encounter service for this
            // context's system.
            if (encounter == null)
            {
                String systemId=context.getSuffix();

                PatientEncounterServiceI pes = (PatientEncounterServiceI) getService(PatientEncounterServiceI.class,
                                                                                     systemId);

                encounter=pes.getPatientEncounter(getHPPContext().getUser(systemId),context);
            }

        }
        catch(Exception ex)
        {
            mLogger.log(Level.SEVERE, "Exception has been caught in HPPPatientNotesModule getCurrentPatientEncounter(): " +
                                      ex.getLocalizedMessage(), ex);
        }

        // Only a non-null result is stored, so a failed lookup never overwrites the session entry.
        if (encounter != null)
        {
            putSessionValue(CURRENT_ENCOUNTER_SESSION_NAME, encounter);
        }

        return encounter;
    }

    /**
     * Get an array of patient encounters based on current HPPContext patient list.
     */
     public PatientEncounterI[] getPatientEncounterList()
     {

         // Built once per module instance: later calls return the cached array without calling the
         // services again, even if the patient list has changed. If an exception comes before the
         // array is created, the field stays null and the next call tries again.
         if(mEncounters == null) {
             mLogger.log(Level.INFO,"HPPPatientNotesModule getPatientEncounterList() begin method ");

             try {
                 mLogger.log(Level.INFO,"HPPPatientNotesModule getPatientEncounterList() System ID is " + systemId);

                 List pcList = getHPPContext().getPatientList() ;
                 PatientContextI [] pcs = null ;
                 Vector nonPtCare = new Vector();
                 // Reset on every rebuild, so the non-patient-care contexts always reflect the
                 // list read on this call.
                 nonPatientCareContexts = new PatientContextI [0];

                 if(pcList != null && pcList.size() > 0) {
                     pcs = new PatientContextI[pcList.size()];

                     PatientContextI pc = null ;
                     ArrayList idList  = new ArrayList() ;
                     String sid = null ;
                     // First pass: contexts without the birth-date item add their suffix to idList
                     // once each, in first-seen order; contexts with the item go to nonPtCare.
                     for(int i=0; i < pcList.size(); i++) {
                        pc = (PatientContextI)pcList.get(i);
                        sid = pc.getSuffix();

                        if( pc.getItemValue("patient.co.datetimeofbirth")==null) {
                             if( sid!=null && !idList.contains(sid) ) {
                               idList.add(sid);
                             }
                        }
                        else  {
                          nonPtCare.add(pc);
                        }
                     }
                     if (nonPtCare.size() > 0) {
                         // toArray allocates a new array of the right size, because the
                         // zero-length array passed in is too small.
                         nonPatientCareContexts = (PatientContextI [])nonPtCare.toArray(nonPatientCareContexts);
                     }

                     HashMap map = new HashMap();
                     for(int l=0; l < idList.size(); l++ ) {
                         ArrayList newList = new ArrayList();
                         sid = (String)idList.get(l);
                         map.put(sid, newList );
                      }
                      int length = 0;
                      // Second pass groups each eligible context under its suffix and counts them.
                      // Example: list [A:S1, B:S2, C:S1 with birth date, D:S1] gives idList [S1,
                      // S2], map S1 to [A, D] and S2 to [B], and length 3, with C in
                      // nonPatientCareContexts.
                      for( int j=0; j < pcList.size(); j++ ) {
                          pc = (PatientContextI)pcList.get(j);

                          if( pc.getItemValue("patient.co.datetimeofbirth")==null && pc.getSuffix() != null) {
                              sid = pc.getSuffix() ;

                              ArrayList newList = (ArrayList)map.get(sid) ;

                              newList.add(pc);
                              map.put(sid,newList) ;
                              length++;
                          }
                      }

                      ArrayList  eList = new ArrayList() ;
                      // The result is sized to the count of eligible contexts, which assumes each
                      // group returns at most one encounter per context.
                      mEncounters = new PatientEncounterI[length];

                      int len = 0;
                     // map.size() equals idList.size() because each suffix was inserted once, so
                     // idList.get(i) walks the groups in first-seen order.
                     for(int i=0; i < map.size(); i++ ) {

                          String sId = (String)idList.get(i);

                          PatientEncounterServiceI peService = (PatientEncounterServiceI) this.getService(PatientEncounterServiceI.class,
                                      sId);
                          UserI user = getHPPContext().getUser(sId);

                          ArrayList pcList1 = (ArrayList)map.get(sId) ;

                          if( pcList1 != null && pcList1.size() > 0 ) {
                                PatientContextI [] pcs1 = new PatientContextI [pcList1.size()] ;

                                for (int j=0; j < pcs1.length; j++ ) {
                                      pcs1[j] = (PatientContextI)pcList1.get(j);
                                }

                                // One batch call per system suffix, using that system's service
                                // and user.
                                PatientEncounterI [] pes1 = peService.getPatientEncounters(user, pcs1);

                                // A count that differs from the contexts sent is reconciled by
                                // account number, which also drops repeated encounter identifiers.
                                if( pes1.length != pcs1.length ) {
                                    pes1 = getMostCurrentPatientEncounters( pes1, pcs1, sId );
                                }

                               // Encounters are packed one group after another; in the example
                               // above S1 fills slots 0 and 1 and S2 fills slot 2.
                               for(int k=0; k < pes1.length; k++){
                                  mEncounters[len + k]= pes1[k] ;
                               }

                               len +=  pes1.length;

                         }
                     }
                }

            }
            catch (Exception ex) {
                StringBuffer errorMsg = new StringBuffer();
                errorMsg.append(" HPPPatientNotesModule getPatientEncounterList() has exception ");
                errorMsg.append(ex.getLocalizedMessage());

                mLogger.log(Level.SEVERE,errorMsg.toString() ,ex);
            }
         }

         return mEncounters;
     }

    /**
     * Get an array of HPPPatients based on current HPPContext patient list.
     */
     public  HPPPatientI[] getHPPPatients(String group)  {

         // Builds new rows on every call, with no caching, and refills nonPatientCareContexts as a
         // side effect.
         mLogger.log(Level.INFO,"HPPPatientNotesModule getHPPPatients() begin method ");

                 HPPPatientI[] patients = null;
                 try
                 {
                     // systemId is set only in the constructor, so this returns null for system
                     // admins and when no patient was selected then.
                     if(systemId != null)
                     {
                         mLogger.log(Level.INFO,"HPPPatientNotesModule getHPPPatients() System ID is " + systemId);

                         List pcList = getHPPContext().getPatientList() ;
                         PatientContextI [] pcs = null ;
                         Vector nonPtCare = new Vector();
                         nonPatientCareContexts = new PatientContextI [0];

                         if(pcList != null && pcList.size() > 0)
                         {
                             pcs = new PatientContextI[pcList.size()];

                             PatientContextI pc = null ;
                             ArrayList idList  = new ArrayList() ;
                             String sid = null ;
                             // These grouping passes match getPatientEncounterList: contexts with
                             // the birth-date item are set aside and the rest are grouped by
                             // non-null suffix.
                             for(int i=0; i < pcList.size(); i++)
                             {
                                pc = (PatientContextI)pcList.get(i);
                                sid = pc.getSuffix();

                                if( pc.getItemValue("patient.co.datetimeofbirth")==null)
                                {
                                     if( sid!=null && !idList.contains(sid) ) {
                                       idList.add(sid);
                                     }
                                }
                                else  {
                                  nonPtCare.add(pc);
                                }
                             }
                             if (nonPtCare.size() > 0) {
                                 nonPatientCareContexts = (PatientContextI [])nonPtCare.toArray(nonPatientCareContexts);
                             }

                             HashMap map = new HashMap();
                             for(int l=0; l < idList.size(); l++ ) {
                                 ArrayList newList = new ArrayList();
                                 sid = (String)idList.get(l);
                                 map.put(sid, newList );
                              }
                              int length = 0;
                              for( int j=0; j < pcList.size(); j++ ) {
                                  pc = (PatientContextI)pcList.get(j);

                                  if( pc.getItemValue("patient.co.datetimeofbirth")==null && pc.getSuffix() != null)
                                  {
                                      sid = pc.getSuffix() ;

                                      ArrayList newList = (ArrayList)map.get(sid) ;

                                      newList.add(pc);
                                      map.put(sid,newList) ;
                                      length++;
                                  }
                              }



                              ArrayList  eList = new ArrayList() ;
                              int len = 0;
                              // One row slot is allocated per eligible context, and rows are
                              // filled in group order from index 0.
                              patients = new HPPPatientI[length];


                             for(int i=0; i < map.size(); i++ ) {



                                  String s_Id = (String)idList.get(i);

                                  PatientEncounterServiceI peService = (PatientEncounterServiceI) this.getService(PatientEncounterServiceI.class,
                                              s_Id);
                                  UserI user = getHPPContext().getUser(s_Id);

                                  ArrayList pcList1 = (ArrayList)map.get(s_Id) ;

                                  if( pcList1 != null && pcList1.size() > 0 ) {
                                        PatientContextI [] pcs1 = new PatientContextI [pcList1.size()] ;
                                        PatientEncounterI [] pes1 = null;

                                        for (int j=0; j < pcs1.length; j++ ) {
                                              pcs1[j] = (PatientContextI)pcList1.get(j);
                                        }


                                        pes1 = peService.getPatientEncounters(user, pcs1);

                                        // Reconciles a count mismatch the same way
                                        // getPatientEncounterList does, by matching account
                                        // numbers.
                                        if( pes1.length != pcs1.length ) {
                                            PatientEncounterI [] temp = null;
                                            temp = getMostCurrentPatientEncounters( pes1, pcs1, s_Id );
                                            pes1 = temp;
                                        }

                                       for(int k=0; k < pes1.length; k++){
                                           String fname = pes1[k].getFirstName() ;
                                           String lname = pes1[k].getLastName();
                                           String mname = pes1[k].getMiddleName();
                                           String eid = pes1[k].getEncounterIdentifier() ;
                                           String pid = pes1[k].getPatientIdentifier() ;
                                           String facility = pes1[k].getFacility() ;
                                           Date dob = pes1[k].getBirthDate() ;
                                           String mrn = pes1[k].getMedicalRecordNumber() ;
                                           // The row keeps the encounter's own context for this
                                           // system, not the context from the patient list that
                                           // was sent.
                                           PatientContextI context = pes1[k].getPatientContext(s_Id);

                                           HPPPatient patient = new HPPPatient();

                                           patient.setFirstName(fname);
                                           patient.setLastName(lname);
                                           patient.setMiddleName(mname);
                                           patient.setEncounterID(eid);

                                           patient.setPatientID(pid) ;
                                           patient.setFacility(facility);
                                           patient.setPatientDOB(dob) ;
                                           patient.setMRN(mrn) ;
                                           patient.setContextData(context) ;
                                           // Each row is tagged with this module's ID, the logon
                                           // name captured in the constructor, and the caller's
                                           // group.
                                           patient.setModuleID(moduleID);
                                           patient.setOwner(username);
                                           patient.setGroupID(group);
                                           patients[len + k]= patient ;
                                       }

                                       // len advances by the size of the group so the next
                                       // system's rows start right after this one.
                                       len +=  pes1.length;

                                 }
                             }
                        }

                    }
                }
                catch(Exception ex)
                {
                    StringBuffer errorMsg = new StringBuffer();
                    errorMsg.append(" HPPPatientNotesModule getHPPPatients() has exception ");
                    errorMsg.append(ex.getLocalizedMessage());
                    mLogger.log(Level.SEVERE,errorMsg.toString() ,ex);
                }

                return patients;
     }

/* Returns the most current patient encounter per patient for a list of PatientEncounters */
     private PatientEncounterI[] getMostCurrentPatientEncounters(PatientEncounterI[] pes) {
              // Reduces the list to one encounter per patient identifier, keeping the first-seen
              // order of patients. Returns null for null or empty input.
              long current = System.currentTimeMillis();


              PatientEncounterI [] encounters = null;
              if( pes != null && pes.length > 0) {
                   ArrayList eList = new ArrayList() ;
                   ArrayList pList = new ArrayList() ;

                   for(int i=0; i < pes.length; i++ ) {
                       String pid = pes[i].getPatientIdentifier() ;
                       // A null patient identifier never counts as a duplicate, so every such
                       // encounter is kept on its own.
                       if( pid != null && pList.contains(pid) ) {
                           int index = pList.indexOf(pid);
                           if( index > -1 ) {
                               PatientEncounterI pe = (PatientEncounterI)eList.get(index) ;

                               // The newer encounter replaces the kept one when it is open and the
                               // kept one is discharged, when both are discharged and it was
                               // discharged later, or when both are open and it was admitted
                               // later. Example: kept discharged on the 10th and new one still
                               // open means the new one wins.
                               if( pes[i].getDischargeDateTime()== null && pe.getDischargeDateTime() != null
                                   || (pes[i].getDischargeDateTime() != null  && pe.getDischargeDateTime() != null
                                   && pes[i].getDischargeDateTime().after( pe.getDischargeDateTime())) ||
                                    (pes[i].getAdmissionDateTime() != null  && pes[i].getDischargeDateTime() == null
                                   && pe.getAdmissionDateTime() != null && pe.getDischargeDateTime() == null
                                   && pes[i].getAdmissionDateTime().after( pe.getAdmissionDateTime())) ) {

                                   // Inserting at index pushes the old entry to index + 1 before
                                   // it is removed, so the replacement keeps the patient's
                                   // position and eList stays aligned with pList.
                                   eList.add(index, pes[i]);
                                   eList.remove(pe);

                               }

                           }
                       }
                       else {
                         eList.add(pes[i]);
                         pList.add(pid);
                       }
                   }

                   if( eList!= null && eList.size() > 0 )  {
                       encounters = new PatientEncounterI[eList.size()] ;

                       for( int i=0; i < eList.size(); i++ ) {
                            encounters[i] = (PatientEncounterI)eList.get(i);
                       }
                   }

              }

              current = System.currentTimeMillis();
              return encounters;
     }



/*
 * Keeps only the encounters whose account number matches one of the given
 * patient contexts, dropping duplicate encounter identifiers.
 */
     private PatientEncounterI[] getMostCurrentPatientEncounters(PatientEncounterI[] pes, PatientContextI[] pcs, String systemID) {
              // Walks the encounters in their given order and keeps each one whose context for
              // systemID has an account number equal to any requested context's. Returns null when
              // either array is null, and an empty array when nothing matches.
              long current = System.currentTimeMillis();

              PatientEncounterI [] encounters = null;
              if( pes != null && pcs != null) {
                   ArrayList eList = new ArrayList() ;
                   ArrayList pList = new ArrayList() ;

                   for(int i=0; i < pes.length; i++ ) {
                       PatientContextI pc = pes[i].getPatientContext(systemID);

                       for(int j=0; j < pcs.length; j++ ){
                           // pList holds encounter identifiers already taken, so a second
                           // encounter with the same identifier is skipped even if its account
                           // also matches.
                           if( pc.getAccountNumber().equals(pcs[j].getAccountNumber()) && !pList.contains(pes[i].getEncounterIdentifier()) ) {
                               eList.add(pes[i]) ;
                               pList.add(pes[i].getEncounterIdentifier());
                               // After the first matching context the encounter is kept once; the
                               // remaining contexts are not checked.
                               break;
                           }

                       }
                   }

                   // Sized from the kept list, so the result can be shorter than the contexts sent
                   // when some accounts have no encounter.
                   encounters = new PatientEncounterI[eList.size()] ;

                   for( int i=0; i < eList.size(); i++ ) {
                        encounters[i] = (PatientEncounterI)eList.get(i);
                   }


              }

              current = System.currentTimeMillis();
              return encounters;
     }
}

package com.nortafen.hef.organization;

import com.nortafen.hef.portal.PortalModule;
import com.nortafen.hef.portal.preferences.PreferencesI;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class holds utility method to store and read  user facility preferences.
 *
 * This class is designed for any allocation portles.
 */
 
public class OrganizationSetting
{
    /** 
     * Name of "pref_facilities" preference setting
     */
    final private static String ADMIN_FACILITY_PREFERENCES_NAME
        = "pref_facilities";
    
    /** 
     * Name of "pref_stations" preference setting
     */
    final private static String ADMIN_STATION_PREFERENCES_NAME
        = "pref_stations";
    
    /** 
     * Name of "pref_use_session_facility" preference setting
     */
    final private static String ADMIN_USE_SESSION_FACILITY_PREFERENCES_NAME
        = "pref_use_session_facility";
    
    
    /** 
     * Name of "pref_default_facility" preference setting
     */
    final private static String ADMIN_DEFAULT_FACILITY_PREFERENCES_NAME
        = "pref_default_facility";
    
    
    /** 
     * Name of "Pref_default_station" preference setting
     */
    private final static String ADMIN_DEFAULT_STATION_PREFERENCES_NAME
        = "Pref_default_station";
    
    
    /** 
     * Instance of Logger
     */
    private static Logger mLogger =
        Logger.getLogger(OrganizationSetting.class.getName());
        
    /** 
     * Store default facility
     */
    private String defaultFacility;

    /**
     * Store facilities and default stations
     *
     */
    private Properties defaultStations = null;		

    
    
    /** 
     * Save user's facility admin's list to "pref_facilities" user's level 
     *  preference setting
     *
     * @param view user's portal object
     * @param facilites selected facilities
     * @param dftFacility default selected facility
     *
     */
    public void  writeAdminFacilities(PortalModule view, String[] facilites, String dftFacility)
    {
        // A null or empty list writes nothing. A null preferences object from the view is skipped
        // silently. view itself must be non-null.
        if (facilites != null && facilites.length > 0)
        {
            PreferencesI pref = view.getPreferences();
            if(pref != null)
            {
                try 
                {
                    pref.setValues(ADMIN_FACILITY_PREFERENCES_NAME,
                        facilites);
                    pref.setValue(ADMIN_DEFAULT_FACILITY_PREFERENCES_NAME, dftFacility);
                    
                    pref.store();	
                }
                catch(Exception ex)
                {
                    // Failures are only logged; the caller cannot tell whether store() ran.
                    String msg = "Exception has been caught in writeAdminFacilities() method: "
                             + ex.getLocalizedMessage();
                    mLogger.log(Level.SEVERE, msg, ex);
                }
            }
        }
    }
	
 	/**
 	* save the admin facilities list, call the original one.
 	*
 	*/	
    public void  writeAdminFacilities(PortalModule view, String[] facilites, String dftFacility, String groupId)
	{
	    writeAdminFacilities(view, facilites, dftFacility);
	}
    
    /**
     * Helper method: Write selected facilities and stations to user's preferences.
     *
     * @param view user's portal object 
     * @param facilities a list of facilities
     * @param stations a list of stations
     *
     */
    public void writeAdminFacilityStations(PortalModule view, String[] facilities, String dftFacility,
                    String[][] stations, String[] dftStations)
    {
        // stations and dftStations must be at least as long as facilities. If one is shorter, the
        // exception is thrown and logged before store(), so nothing is committed.
        if (facilities != null && facilities.length > 0)
        {
            PreferencesI pref = view.getPreferences();
            if(pref != null)
            {
                try
                {
                    pref.setValues(ADMIN_FACILITY_PREFERENCES_NAME, facilities);
                    pref.setValue(ADMIN_DEFAULT_FACILITY_PREFERENCES_NAME, dftFacility);
      
        
                    for (int i = 0; i < facilities.length; i++)
                    {
                        // Keys are the code plus "_" plus the name, e.g. "F1_pref_stations" and
                        // "F1_Pref_default_station". Every reader builds the same strings, capital
                        // P included.
                        pref.setValues(facilities[i]
                                         + "_" + ADMIN_STATION_PREFERENCES_NAME, stations[i]);
                        //save default stations
                        pref.setValue(facilities[i] + "_"
                            + ADMIN_DEFAULT_STATION_PREFERENCES_NAME, dftStations[i]);
                    }
        
                    // commit all changes to user's preference
                    pref.store();	
                }
                catch(Exception ex)
                {
                    String msg = "Exception has been caught in writeAdminFacilityStations() method: "
                                     + ex.getLocalizedMessage();
                    mLogger.log(Level.SEVERE, msg, ex);
                }
            }
        }
    }

 	/**
 	* save the checked in stations list, call the original one.
 	*
 	*/
    public void  writeAdminFacilityStations(PortalModule view, String[] facilities,
                    String dftFacility, String[][] stations, String[] dftStations, String groupId)
    {
        writeAdminFacilityStations(view, facilities, dftFacility, stations, dftStations);
    }    

    
    
    /** 
     * Read stored facility codes.
     *
     * @param view user's portal object 
     *
     * @return an array of facility codes
     *
     */
    public String[] readAdminFacilities(PortalModule view)
    {
        // Also caches the default facility for the no-argument getDefaultFacility(). This method
        // is the only place that cache changes.
        String facilities[] = null;
        
        PreferencesI   pref = view.getPreferences();
        facilities = pref.getValues(ADMIN_FACILITY_PREFERENCES_NAME, null);
        // remember the default facility
        defaultFacility = pref.getValue(ADMIN_DEFAULT_FACILITY_PREFERENCES_NAME, null);

        return facilities;
    }
	
 	/**
 	* Read stored facilities list, call original one.
 	*
 	*/
    public String[] readAdminFacilities(PortalModule view, String groupId)
    {
        return readAdminFacilities(view);
    }
	
    /**
     * Read stored stations codes based on a list of stored facility codes.
     *
     * @param view user's portal object 
     *
     * @return an array of stations
     *
     */
    public  String[][] readAdminStations(PortalModule  view)
    {
        // Returns one row per stored facility, in stored order, with a null row where no station
        // entry exists. Also records each facility's default station into defaultStations for the
        // no-view getters.
        String stations[][] = null;
        
        // Remember the default station
        PreferencesI pref = view.getPreferences();
        String[] facilities = pref.getValues(ADMIN_FACILITY_PREFERENCES_NAME,
                             null);
        if (facilities != null)
        {
            stations = new String[facilities.length][];
            for (int i = 0; i < facilities.length; i++)
            {
                stations[i] = pref.getValues(facilities[i] + "_"
                                     + ADMIN_STATION_PREFERENCES_NAME, null);


                // Read the default stations
                String defStation = pref.getValue(facilities[i] + "_"
                     + ADMIN_DEFAULT_STATION_PREFERENCES_NAME, null);
    
                // Null defaults are skipped because Properties rejects null values. A facility
                // without a default therefore leaves any earlier entry for it untouched.
                if (defStation != null) 
                {
                    // Created lazily, so defaultStations stays null until some read finds a
                    // default. Entries then accumulate across calls on this instance and are never
                    // removed.
                    if (defaultStations == null)
                    {
                        defaultStations = new Properties();
                    }
                    defaultStations.setProperty(facilities[i], defStation);
                }
            }
        }			
        
        return stations;
    }
	
  /**
     * Read stored stations codes based a stored facility code.
     *
     * @param view user's portal object 
     * @param facility a facility code
     *
     * @return an array of stations based on facility code
     *
     */
    public String[] readAdminStations(PortalModule view, String facility)
    {
        String[] stations = null;
        
        PreferencesI pref = view.getPreferences();
        // A null facility returns null and records nothing. Otherwise this records the facility's
        // default like the array form.
        if (facility != null)
        {
            stations = pref.getValues(facility + "_"
                            + ADMIN_STATION_PREFERENCES_NAME, null);
            String defStation = pref.getValue(facility + "_"
                     + ADMIN_DEFAULT_STATION_PREFERENCES_NAME, null);

            if (defStation != null) 
            {
                if (defaultStations == null)
                {
                    defaultStations = new Properties();
                }
                defaultStations.setProperty(facility, defStation);
            }
        }
        
        return stations;
    }
    
  
   /**
 	* read stored station list, call original one.
 	*
 	*/	
 	public String[] readAdminStationsByfacility(PortalModule view, String facility, String groupId)
	{
		return readAdminStations(view, facility);
	}

  	/**
 	* Read stored station list based on facility, call original one.
 	*
 	*/	
	public String[] readAdminStationsByfacility(PortalModule view, String facility)
	{
		return readAdminStations(view, facility);
	}

	/**
	* return the intersection of facilities that admin has access and the
	*	passed in facilities
	*
	*/
    public FacilityI[] getIntersectionFacilities(FacilityI[]  facilities, 
                                                    String[]        adminFacilityCodes)
    {
        // Null facilities gives null. Null codes returns the same facilities array. Otherwise the
        // result keeps the facilities whose code is listed, in facilities' order.
        Vector      tempVector     = new Vector();
        FacilityI[] newFacilities = new FacilityI[0];

        if(facilities!= null && adminFacilityCodes == null)
        {
            newFacilities = facilities;
        }
        else if(facilities == null)
        {
            newFacilities = null;
        }
        else if(facilities != null && adminFacilityCodes != null)
        {
            try
            {
                for(int i=0; i<facilities.length; i++)
                {
                    for(int k=0; k<adminFacilityCodes.length; k++)
                    {
                        if(facilities[i].getCode().equals(adminFacilityCodes[k]))
                        {
                             tempVector.addElement(facilities[i]);
                             // The break keeps each facility at most once, even when its code
                             // repeats in adminFacilityCodes.
                             break;
                        }
                    }
                }
            }
            catch(Exception ex)
            {
                mLogger.log(Level.SEVERE, 
                   "OrganizationSetting.getIntersectionFacilities((FacilityI[] facilities, String[] adminFacilityCodes) has exception" + ex.getLocalizedMessage(), ex);
            }

            // If the loop threw, only the matches found before the failure are returned.
            newFacilities = (FacilityI[])tempVector.toArray(newFacilities);
         }

        return (newFacilities);
    }


    /** 
     * return the intersection of stations when facilities are in intersection facilities
     *
     *
     */
    public Object[][] getIntersectionStations(Object[][] stations,
                            String[][]   adminStations,
                            FacilityI[]  facilities,
                            String[]     adminFacilityCodes)
    {
         // facilities is read before the null checks, so it must be non-null. Row i of stations
         // belongs to facilities[i].
         boolean    brk = false;
        Vector      tempVector  = null;
        Object[][]  newStations = new Object[facilities.length][];

        // The input is returned as is, and the array allocated above is discarded.
        if((stations != null) && (adminStations == null))
        {
            newStations = stations;
        }
        else if(stations == null)
        {
            newStations = null;
         }
        else if(stations != null && adminStations != null)
        {
            try
            {
                // Matching facilities/stations
               int  index = 0;  

                for(int i=0; i<stations.length; i++)
                {
                    tempVector  = new Vector();
                    // The stations elements must be StationI, and the rows built here are
                    // StationI[] at runtime.
                    Object[] tempStations = new StationI[0];
    
                    for(int j=0; j<stations[i].length; j++)
                    {
                        brk = false;
                        // Only the adminStations row stored for this facility's code can match.
                        for(int m=0; m<adminStations.length; m++)
                        {
                            if(m >= adminFacilityCodes.length || adminStations[m] == null ||
                               !facilities[i].getCode().equals(adminFacilityCodes[m]))
                                continue;

                            for(int n=0; n<adminStations[m].length; n++)
                            {
                                if(adminStations[m][n].equals(((StationI)stations[i][j]).getCode()))
                                {
                                    tempVector.addElement(stations[i][j]);
                                    brk = true;
                                    break;
                                }
                            }

                            if(brk)
                                break;
                        }
                    }
                    tempStations = tempVector.toArray(tempStations);
                    newStations[i] = tempStations;

                    // index moves forward only when facilities[i] is found in adminFacilityCodes.
                    for(int k=0; k<adminFacilityCodes.length; k++)
                    {
                        if(facilities[i].getCode().equals(adminFacilityCodes[k]))
                        {
                             index ++;
                             break;
                        }
                    }
                }
            } 
            catch(Exception ex)
            {
                // Rows not reached before the exception stay null.
                mLogger.log(Level.SEVERE, 
                  "OrganizationSetting.getIntersectionStations(Object[][],String[][],FacilityI[],String[]) has exceptions : " + ex.getLocalizedMessage(), ex);
            }
        }
        return newStations;
    }
    
    
    /** 
     * Save checked and unchecked in use session facility to preference
     *
     *
     */
    public void  writeSessionFacility(PortalModule  view, String useSF)
    {
        PreferencesI  pref = view.getPreferences();
    
        try
        {
             pref.setValue(ADMIN_USE_SESSION_FACILITY_PREFERENCES_NAME, useSF);
       
             pref.store();	
        }
        catch(Exception ex)
        {
                String msg = "Exception has been caught in writeSessionFacility() method: "
                + ex.getLocalizedMessage();
                // Failures are only logged; nothing tells the caller that store() did not run.
                mLogger.log(Level.SEVERE, msg, ex);
        }
    }
    
    
    /** 
     * Save session facility, call original one.
     *
     */
    public void  writeSessionFacility(PortalModule  view, String useSF, String groupId)
    {
        writeSessionFacility(view, useSF);
    }    
        
    /** 
     * Read saved checked and unchecked in use session facility in preference
     *
     *
     */
    public String readSessionFacility(PortalModule  view)
    {
        String session_facility = null;
        
        PreferencesI  pref = view.getPreferences();
        // A missing preferences object gives null, the same as an unset value.
        if(pref != null)
        {	
            session_facility = pref.getValue(ADMIN_USE_SESSION_FACILITY_PREFERENCES_NAME, null);	
        }
        
        return session_facility;
     }
     
     
    /**
     * Read session facility, call original one.
     *
     */
    public String readSessionFacility(PortalModule  view, String groupId)
    {
        return readSessionFacility(view);
    }    
    
    
    // Read default facility from preference
    public String getDefaultFacility(PortalModule  view)
    {
      String default_facility = null;
      
      PreferencesI  pref = view.getPreferences();
      
      // A missing preferences object gives null, the same as an unset value.
      if(pref != null)
      {
        default_facility = pref.getValue(ADMIN_DEFAULT_FACILITY_PREFERENCES_NAME, null);	
      }
    
      return default_facility;
    }
    
    
    public String getDefaultFacility(PortalModule  view, String groupId)
    {
        return getDefaultFacility(view);
        
    }

    /**
     * Returns the value cached by the last readAdminFacilities(view) on this instance, or null
     * before any such call.
     */
    public String getDefaultFacility()
    {
        return defaultFacility;
    }
    
    
    // return each stored facility's default station
    public String[] getDefaultStations(PortalModule view)
    {
        // This is a fresh read in stored facility order, with null where a facility has no
        // default. It does not touch the cache.
        String stations[] = null;
        PreferencesI pref = view.getPreferences();
        String facilities[]
            = pref.getValues(
                    ADMIN_FACILITY_PREFERENCES_NAME,
                    null);
                    
        if(facilities != null)
        {
            stations = new String[facilities.length];
            for(int i=0; i < facilities.length; i++)
            {
                String defStation = pref.getValue(facilities[i] + 
                        "_" + ADMIN_DEFAULT_STATION_PREFERENCES_NAME, null);
        
                stations[i] = defStation;
            }
        }
        
        return stations;
    }
    
    
    public String[] getDefaultStations(PortalModule view, String groupId)
    {
        return getDefaultStations(view);
    }
    
    
    // return the default stations remembered by the last reads
    public String[] getDefaultStations()
    {
        // Null until a read has recorded a default. The order follows Properties enumeration and
        // is unrelated to facility order. Facilities without a default are absent, so positions do
        // not line up with readAdminStations rows.
        String[] stations = null;
        
        if (defaultStations != null)
        {
            Enumeration enumeration  = defaultStations.propertyNames();
            stations   = new String[defaultStations.size()];
    
            int index = 0;
            while (enumeration.hasMoreElements())
            {
                String name       = (String)enumeration.nextElement();
                stations[index++] = defaultStations.getProperty(name);
            }
        }
        return stations;
    }
    
    // return default station for this matching facility
    public String getDefaultStation(PortalModule view, String facility)
    {
        String default_station = null;
        PreferencesI  pref = view.getPreferences();
        // A null facility returns null without reading preferences.
        if(facility != null)
        {	
                default_station = pref.getValue(facility + 
                    "_" + ADMIN_DEFAULT_STATION_PREFERENCES_NAME, null);
        }
        
        return default_station;
    }
    
    
    public String getDefaultStation(PortalModule view, String facility, String groupId)
    {
        return getDefaultStation(view, facility);
    }
        

    // return the remembered default station for this facility
    public String getDefaultStation(String facility)
    {
        // Null until a readAdminStations call on this instance has recorded a default for this
        // facility.
        return defaultStations == null ? null : defaultStations.getProperty(facility);
    }
    
    
    /**
     * verify whether the session facility is in facility list
     * or not. 
     *
         */
    public int  isSessionFacilityInList(String sfcode, FacilityI[] facilities)
    {
        // Returns the first index whose code equals sfcode, otherwise -1. A null or empty array
        // gives -1.
        int   inList = -1;	
        
        try
        {
                if(facilities != null && facilities.length > 0)
                {
                        for(int i = 0; i < facilities.length; i++)
                        {
                                if(facilities[i].getCode().equals(sfcode))
                                {
                                        inList = i;
                                        break;
                                }
                        }
                }
        }	
        catch(Exception ex)
        {
            // A failure during the scan is logged, and the index found so far (-1 if none) is
            // returned.
            mLogger.log(Level.SEVERE, "OrganizationSettings.isSessionFacilityInList(String, Facility[]) has exceptions : " + ex.getLocalizedMessage(), ex);
        }
        
        return inList;
    }

}

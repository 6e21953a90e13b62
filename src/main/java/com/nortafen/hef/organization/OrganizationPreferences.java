package com.nortafen.hef.organization;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.PortletPreferences;

/**
 * This class holds utility method to store and read  user level preference settings.
 *
 * This class is designed to interact with javax.portlet.PortletPreferences
 * and retrieve/store preference settings for admin views. 
 *
 * A sample preference setting structure in hierarchical format:
 *
 * pref_facilities = [FACILITY1_CODE, FACILITY2_CODE, FACILITY3_CODE]
 * FACILITY1_CODE_pref_stations = [STATION1_CODE, STATION2_CODE...ect]
 *
 * Read a list of facility codes: 
 * 
 * String[] facilities = readAdminFacilities()
 *
 * @see PortletPreferences
 */
public class OrganizationPreferences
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
        Logger.getLogger(OrganizationPreferences.class.getName());
        

	// Store current user's reference to PortletPreferences.
	private PortletPreferences mPrefs  = null;


	/** 
     * Constructor.
     *
     * Save user's preferences
     *
     * @param prefs a reference to user's PortletPreferences object.
     */
	public OrganizationPreferences(PortletPreferences prefs)
	{
		// Every method reads or writes through this object, and none checks it for null.
		mPrefs = prefs;
	}	



	/** 
     * Save user's facility admin's list to "pref_facilities" user's level 
     *  preference setting
     *
     * @param facilites selected facilities
     * @param dftFacility default selected facility
     */
	public void writeAdminFacilities(String[] facilites, String dftFacility)
	{
		// A null or empty list is ignored: neither the list nor the default is written, and
		// nothing is stored.
		if (facilites != null && facilites.length > 0)
		{
			try
			{
				mPrefs.setValues(ADMIN_FACILITY_PREFERENCES_NAME,
						facilites);
				mPrefs.setValue(ADMIN_DEFAULT_FACILITY_PREFERENCES_NAME, dftFacility);

				// Any failure, including a read-only preference, is only logged, so the caller
				// gets no signal.
				mPrefs.store();	
			}
			catch(Exception ex)
			{
				String msg = "Exception has been caught in writeAdminFacilities() method: "
						+ ex.getLocalizedMessage();
				mLogger.log(Level.SEVERE, msg, ex);
			}
		}
	}
	
	
	/** 
	 * Helper method: Write selected facilities and stations to user's preferences.
	 *
	 * @param facilities a list of facilities
	 * @param stations a list of stations
	 */
	public void writeAdminFacilityStations(String[] facilities, String dftFacility,
					String[][] stations, String[] dftStations)
	{
		// stations and dftStations are indexed in step with facilities and must be at least as
		// long. If one is shorter, the exception is thrown inside the try and logged, and store()
		// is never reached.
		if (facilities != null && facilities.length > 0)
		{
			try
			{
				mPrefs.setValues(ADMIN_FACILITY_PREFERENCES_NAME, facilities);
				mPrefs.setValue(ADMIN_DEFAULT_FACILITY_PREFERENCES_NAME, dftFacility);

				for (int i = 0; i < facilities.length; i++)
				{
					// Per-facility keys are the code plus "_" plus the name, e.g.
					// "F1_pref_stations" and "F1_Pref_default_station". Readers must build the
					// same strings, including the capital P.
					mPrefs.setValues(facilities[i]
									 + "_" + ADMIN_STATION_PREFERENCES_NAME, stations[i]);
					//save default stations
					mPrefs.setValue(facilities[i] + "_"
						+ ADMIN_DEFAULT_STATION_PREFERENCES_NAME, dftStations[i]);
				}

				// commit all changes to user's preference
				mPrefs.store();	
			}
			catch(Exception ex)
			{
				String msg = "Exception has been caught in writeAdminFacilityStations() method: "
								 + ex.getLocalizedMessage();
				mLogger.log(Level.SEVERE, msg, ex);
			}
		}
	}
	
    
	/** 
	 * Read stored facility codes.
	 *
	 * @return an array of facility codes
	 */
	public String[] readAdminFacilities()
	{
		// Returns null when the list was never written.
		return mPrefs.getValues(ADMIN_FACILITY_PREFERENCES_NAME, null);
	}
	
	
	/**
	 * Read stored stations codes based on a list of stored facility codes.
	 *
	 * @return an array of stations
	 */
	public String[][] readAdminStations()
	{
		// Null when no facility list is stored. Otherwise there is one row per stored facility, in
		// stored order, and a row is null when that facility has no station entry.
		String stations[][] = null;
		
		String[] facilities = mPrefs.getValues(ADMIN_FACILITY_PREFERENCES_NAME,
						 null);
		if (facilities != null)
		{
			stations = new String[facilities.length][];
			for (int i = 0; i < facilities.length; i++)
			{
				stations[i] = mPrefs.getValues(facilities[i] + "_"
								 + ADMIN_STATION_PREFERENCES_NAME, null);
			}
		}
		
		return stations;
	}
	
	
	/**
	 * Read stored stations codes based a stored facility code.
	 *
	 * @param facility a facility code
	 *
	 * @return an array of stations based on facility code
 	 */
	public String[] readAdminStations(String facility)
	{
		String[] stations = null;
	
		// A null facility returns null instead of reading a key built as "null_pref_stations".
		if (facility != null)
		{
			stations = mPrefs.getValues(facility + "_"
							+ ADMIN_STATION_PREFERENCES_NAME, null);
		}
		
		return stations;
	}
	
	
	/**
	 * Read stored stations codes based a stored facility code.
	 *
	 * @param facility a facility code
	 *
	 * @return an array of stations based on facility code
 	 */
	public String[] readAdminStationsByfacility(String facility)
	{
		return readAdminStations(facility);
	}
	

	/**
	* return the intersection of facilities that admin has access and the
	*	passed in facilities
	*
	*/
   	public FacilityI[] getIntersectionFacilities(FacilityI[]  facilities, 
                                                    String[]        adminFacilityCodes)
	{
        // Rules: if facilities is null the result is null. If the codes are null, the same
        // facilities array is returned. Otherwise the result holds the facilities whose code is in
        // adminFacilityCodes, in facilities' order.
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
                             // The break keeps each facility at most once, even when a code
                             // repeats in adminFacilityCodes.
                             break;
                        }
                    }
                }
            }
            catch(Exception ex)
            {
                mLogger.log(Level.SEVERE, 
                   "OrganizationPreferences.getIntersectionFacilities((FacilityI[] facilities, String[] adminFacilityCodes) has exception" + ex.getLocalizedMessage(), ex);
            }

    		// If the loop threw, this returns the matches found before the failure.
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
         // facilities must be non-null even when stations is null, because it is read before any
         // check. Row i of stations belongs to facilities[i].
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
		    		// Each stations element must be a StationI; the rows built here are StationI[]
		    		// at runtime.
		    		Object[] tempStations = new StationI[0];
	
                    for(int j=0; j<stations[i].length; j++)
                    {
                        brk = false;
                        // A station is kept only if its code appears in the adminStations row
                        // stored for this facility's code.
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

                    // index advances only when facilities[i] appears in adminFacilityCodes.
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
                  "OrganizationPreferences.getIntersectionStations(Object[][],String[][],FacilityI[],String[]) has exceptions : " + ex.getLocalizedMessage(), ex);
            }
        }
        return newStations;
	 }

	/** 
	 * Save checked and unchecked in use session facility to preference
	 *
	 *
	 */
	public void writeSessionFacility(String useSF)
	{
		try
		{
			 mPrefs.setValue(ADMIN_USE_SESSION_FACILITY_PREFERENCES_NAME, useSF);

			 mPrefs.store();	
		}
		catch(Exception ex)
		{
				String msg = "Exception has been caught in writeSessionFacility() method: "
				+ ex.getLocalizedMessage();
				mLogger.log(Level.SEVERE, msg, ex);
		}
	}


	/** 
	 * Read saved checked and unchecked in use session facility in preference
	 *
	 *
	 */
	public String readSessionFacility()
	{
	  
	  // Returns null when the value was never written.
	  return mPrefs.getValue(ADMIN_USE_SESSION_FACILITY_PREFERENCES_NAME, null);
	}
	
	
    // Return default facility
    public String getDefaultFacility()
    {
        return mPrefs.getValue(ADMIN_DEFAULT_FACILITY_PREFERENCES_NAME, null);
    
    }
	
	// return each stored facility's default station
	public String[] getDefaultStations()
	{
		String stations[] = null;
		
		String facilities[] 
			= mPrefs.getValues(
					ADMIN_FACILITY_PREFERENCES_NAME,
					null);
		if(facilities != null)
		{
			stations = new String[facilities.length];
			for(int i=0; i < facilities.length; i++)
			{
				// The array has the same length as the stored list, with null where a facility has
				// no default.
				String defStation = mPrefs.getValue(facilities[i] +
						"_" + ADMIN_DEFAULT_STATION_PREFERENCES_NAME, null);
						stations[i] = defStation;
			}
		}
		
		return stations;
	}
	

	// return default station for this matching facility
	public String getDefaultStation(String facility)
	{
		// facility is not checked, so null reads the key "null_Pref_default_station".
		return mPrefs.getValue(facility + 
					"_" + ADMIN_DEFAULT_STATION_PREFERENCES_NAME, null);
	}

	/**
	* verify whether the session facility is in facility list
	* or not. 
	*
 	*/

	public int  isSessionFacilityInList(String sfcode, FacilityI[] facilities)
	{
        // Returns the first index whose code equals sfcode, otherwise -1. A null or empty array
        // gives -1, and so does a null sfcode, since equals(null) is false.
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
			mLogger.log(Level.SEVERE, "OrganizationPreferencess.isSessionFacilityInList(String, Facility[]) has exceptions : " + ex.getLocalizedMessage(), ex);
		}
		return inList;
	}

}

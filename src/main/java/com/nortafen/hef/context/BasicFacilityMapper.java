package com.nortafen.hef.context;

import com.nortafen.hef.patient.PatientContextI;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class BasicFacilityMapper implements FacilityMapperI {

    /**
     * Same key that BasicContextService reads to build this mapper.
     */
    public static final String FACILITY_MAP_PROPERTY_NAME = "FACILITY_MAP";

    private static Logger mLogger = Logger.getLogger(BasicFacilityMapper.class.getName());

    /**
     * Reference lab facility to my lab facility; mReverseFacilityMap holds the opposite direction.
     */
    private HashMap mFacilityMap;
    private HashMap mReverseFacilityMap;

    /**
     * Constructs a BasicFacilityMapper with the specified map.  The map is a colon separated,
     * list of name-value pairs, each separated by a colon.  The first name-value pair represents
     * the facility name of the sending facility in the reference lab followed by the corresponding
     * facility name in my lab.  Each pair is separated additionally by a colon.  As an example,
     * a mapping between reference lab facility name "Hospital 1" and my lab facility name "Local Lab"
     * would be expressed as follows:
     * <pre>
     *     &quot;Hospital 1:Local Lab&quot;
     * </pre>
     * @param facilityMapString the map of facility names between the reference lab and my lab
     */
    public BasicFacilityMapper(String facilityMapString) {
        setFacilityMap(facilityMapString);
    }

    /**
     * Sets the map of facility names between the reference lab and my lab.  The map is
     * a colon separated,
     * list of name-value pairs, each separated by a colon.  The first name-value pair represents
     * the facility name of the sending facility in the reference lab followed by the corresponding
     * facility name in my lab.  Each pair is separated additionally by a colon.  As an example,
     * a mapping between reference lab facility name "Hospital 1" and my lab facility name "Local Lab"
     * would be expressed as follows:
     * <pre>
     *     &quot;Hospital 1:Local Lab&quot;
     * </pre>
     * Multiple key-value pairs are possible by separating each pair with a colon
     * (format = key1:value1:key2:value2:...).
     * @param facilityMapString the map of facility names between the reference lab and my lab
     */
    public void setFacilityMap(String facilityMapString) {
        mLogger.fine("facility map = " + facilityMapString);
        // Both maps are replaced on every call, so entries from an earlier string never survive.
        mFacilityMap = new HashMap();
        mReverseFacilityMap = new HashMap();
        if ((facilityMapString != null) && (facilityMapString.trim().length() > 0)) {
            // StringTokenizer skips empty tokens, so "A::B" reads as the pair A to B. Tokens are
            // not trimmed, so spaces stay part of the names.
            StringTokenizer tokenizer = new StringTokenizer(facilityMapString, ":");
            while (tokenizer.hasMoreTokens()) {
                String referenceFacilty = tokenizer.nextToken();
                // Tokens must come in pairs. An odd count makes this nextToken throw
                // NoSuchElementException, and the pairs read before it stay in the maps.
                String myFacilty = tokenizer.nextToken();
                mFacilityMap.put(referenceFacilty, myFacilty);
                // A repeated name keeps only its last pairing. For example, "A:X:B:X" maps X back
                // to B in the reverse map.
                mReverseFacilityMap.put(myFacilty, referenceFacilty);
            }
        }
    }

    /**
     * Returns the name of the sending facility in my lab based on the current
     * patient context.
     * @param pc the current patient context of the reference lab application
     * @return the name of the sending facility in my lab
     */
    public String getMyFacility(PatientContextI pc) {
        mLogger.fine("pc = " + pc);
        // Returns null when the facility is not in the map.
        String myFacility = (String) mFacilityMap.get(pc.getFacility());
        mLogger.fine("returning " + myFacility);
        return myFacility;
    }

    /**
     * Returns the name of the sending facility in the reference lab based on the current
     * patient context.
     * @param pc the current patient context of my lab application
     * @return the name of the sending facility in the reference lab
     */
    public String getReferenceFacility(PatientContextI pc) {
        mLogger.fine("pc = " + pc);
        String referenceFacility = (String) mReverseFacilityMap.get(pc.getFacility());
        mLogger.fine("returning " + referenceFacility);
        return referenceFacility;
    }

}

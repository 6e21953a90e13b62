/*
 * Builds patient contexts stamped with this service's system id, either by copying raw context
 * data or by mapping a pending context from another system. init reads an optional FACILITY_MAP
 * property and installs a mapper only when it is non-blank. mapPatient then takes one of two
 * paths, depending on whether that mapper exists.
 */
package com.nortafen.hef.context;

import com.nortafen.hef.patient.PatientContext;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.service.AbstractService;

import java.util.Properties;
import java.util.logging.Logger;

public class BasicContextService extends AbstractService implements ContextServiceI {

    private static Logger mLogger = Logger.getLogger(BasicContextService.class.getName());

    private FacilityMapperI mFacilityMapper;

    public void init(Properties props) {
        super.init(props);
        String facilityMap = getProperty("FACILITY_MAP");
        // A null or whitespace-only map leaves the mapper null, so mapPatient copies the facility
        // unchanged.
        if ((facilityMap != null) && (facilityMap.trim().length() > 0)) {
            setFacilityMapper(new BasicFacilityMapper(facilityMap));
        }
    }

	public String getServiceName() {
		return SERVICE_NAME;
	}

    /**
     * Retrieves a non-mapped PatientContext.
     */
    public PatientContextI getPatientContext(ContextDataI cd) throws ContextException {
        PatientContext pc = new PatientContext(getSystemId());
        pc.setItems(cd);
        return pc;
    }

    /**
     * Retrieves the Facility Mapper.
     */
    public FacilityMapperI getFacilityMapper() {
        return mFacilityMapper;
    }

    /**
     * Sets the Facility Mapper.
     */
    public void setFacilityMapper(FacilityMapperI facilityMapper) {
        mFacilityMapper = facilityMapper;
    }

    /**
     * Returns a new PatientContext that has been mapped to this service
     * based on the pending context.
     */
    public PatientContextI mapPatient(PatientContextI pendingContext) throws ContextException {
        mLogger.fine("Pending context: " + ContextData.toString(pendingContext));
        PatientContext pc = new PatientContext(getSystemId());
        // Without a mapper only the facility is copied; the MRN and account number stay unset on
        // the new context.
        if (getFacilityMapper() == null) {
            pc.setFacility(pendingContext.getFacility());
        } else {
            // With a mapper the facility is translated and the MRN is carried over, while the
            // account number is copied only when it is non-null.
            pc.setFacility(getFacilityMapper().getMyFacility(pendingContext));
            pc.setMRN(pendingContext.getMRN());
            if (pendingContext.getAccountNumber() != null) {
                pc.setAccountNumber(pendingContext.getAccountNumber());
            }
        }
        return pc;
    }
}

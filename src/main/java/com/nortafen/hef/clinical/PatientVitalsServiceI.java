package com.nortafen.hef.clinical;

import com.nortafen.hef.organization.NursingShiftI;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.service.ServiceI;
import com.nortafen.hef.user.UserI;

import java.util.Date;

/**
 * Queries for a patient's vitals flowsheet and a facility's nursing shifts; both are made on
 * behalf of the given user.
 */
public interface PatientVitalsServiceI extends ServiceI {

    /**
     * Name identifying this service; getServiceName implementations return SERVICE_NAME.
     */
    public static final String SERVICE_NAME = "PatientVitals";

    /**
     * Returns a list of vitals matching the selection criterias.
     * @param webUser The current user
     * @param ci The current selected patient context
     * @param fromDate beginning date time to limit the list of vitals
     * @param toDate ending date time to limit the list of vitals
     */
    public FlowsheetComponentI[] getFlowsheet(UserI webUser, PatientContextI ci, Date fromDate, Date toDate) throws ServiceException;

    /**
     * Returns a list of nursing shifts available at the specified facility
     * @param webUser The current user
     * @param facilityCode The facility code
     * @return NursingShiftI[] A list of nursing shifts
     * @throws ServiceException
     */
    public NursingShiftI[] getNursingShifts(UserI webUser, String facilityCode) throws ServiceException;
}

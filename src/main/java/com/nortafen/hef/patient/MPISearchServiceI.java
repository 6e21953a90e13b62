package com.nortafen.hef.patient;

import com.nortafen.hef.organization.FacilityI;
import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.service.ServiceI;
import com.nortafen.hef.user.UserI;

/**
 * Interface for the server-side MPI Search service
 */
public interface MPISearchServiceI extends ServiceI {
    
    /**
     * The publicly-known name of this service
     */
    public final static String SERVICE_NAME = "MPISearch";
    
    /**
     * Do an MPI search based on the given criteria. The results of the 
     * search can be retrieved by calling the
     * <i>nextMPIPage()</i> and <i>previousMPIPage()</i> methods. 
     * @param pageSize the page size for retrieved MPI search results
     */
    public void doMPISearch(UserI user, String lastName, String firstName, String middleName, String sex, FacilityI [] facility, int pageSize) throws ServiceException;

    /**
     * Return whether the next page of last-searched-upong search results exists
     * @return true if more search results exist, otherwise false
     */
    public boolean nextMPIPageExists() throws ServiceException;
    
    /**
     * Return the next page of last-searched-upon search results
     * @return a set of MPI search results as a page, if the available results 
     * exists, otherwise null
     */
    public MPIEntryI [] nextMPIPage() throws ServiceException;
    
    /**
     * Return whether the prev page of last-searched-upong search results exists
     * @return true if more search results exist, otherwise false
     */
    public boolean previousMPIPageExists() throws ServiceException;
    
    /**
     * Return the previous page of last-searched-upon search results
     * @return a set of MPI search results as a page, if the available results 
     * exists, otherwise null
     */
    public MPIEntryI [] previousMPIPage() throws ServiceException;

    /**
     * Return the MPI Entry for the given MRN
     * @return an MPI Entry associated with the MRN 
     */
    public MPIEntryI getMPIEntryFromMRN(UserI user, String mrn) throws ServiceException;

}

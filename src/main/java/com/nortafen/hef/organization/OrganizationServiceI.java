package com.nortafen.hef.organization;

import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.service.ServiceI;
import com.nortafen.hef.user.UserI;

/**
 * <code>OrganizationServiceI</code> is a common interface
 * to the Organization Service classes that provides access to 
 * user's organization related information.
 * 
 * @see ServiceI
 */
public interface OrganizationServiceI extends ServiceI
{
	/**
	 * OrganizationService service name.
	 */    
	static final public String SERVICE_NAME = "Organization";            
        
	/**
	 * Finds facilities for a specified user.
	 * 
	 * @param user user to find facilities for.
	 *
	 * @return a list of facilities available for the user.
	 *
	 * @see com.nortafen.hef.organization.FacilityI
	 */    
	public FacilityI[] getFacilities(UserI user) throws ServiceException;

	/**
	 * Finds pavilions for a specified facility.
	 *
	 * @param user user to find pavilions for.
	 * @param facility a facility of the pavilions.
	 *
	 * @return a list of pavilions belonging to the facility identified by facility information.
	 *
	 * @see com.nortafen.hef.organization.PavilionI
	 */
	public PavilionI[] getPavilions(UserI user, String facility)
    					throws ServiceException;

    
	/**
	 * Finds stations for a specified facility, pavilion combination.
	 *
	 * @param user user to check privileges for
	 * @param facility a facility the stations belong to.
	 * @param pavilion a pavilion the stations belong to.
	 *
	 * @return a list of stations belonging to the facility and pavilion identified by given information.
	 *
	 * @see com.nortafen.hef.organization.StationI
	 */
	public StationI[] getStations(UserI user, String facility, String pavilion)
					throws ServiceException;
    
    
}

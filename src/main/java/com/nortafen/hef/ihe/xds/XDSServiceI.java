package com.nortafen.hef.ihe.xds;

import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.service.ServiceI;

import java.util.Collection;

/**
 * Document lookup by patient id; failures surface as ServiceException.
 */
public interface XDSServiceI extends ServiceI {

	/**
	 * Find the available documents for the given patient.
	 * @param patientId
	 * @return Collection of document entries.
	 */
	public Collection getDocuments(String patientId) throws ServiceException;
	
}

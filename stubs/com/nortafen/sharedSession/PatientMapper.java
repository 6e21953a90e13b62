/*
 * Stand-in for the client library of the shared-session (context sharing) server, which cannot be
 * had: a plain stand-in with only the members this project calls. Maps the patient items submitted to a
 * shared session (a list of Property) to the items of this application.
 */
package com.nortafen.sharedSession;

import java.util.List;
import java.util.Properties;

public interface PatientMapper {

	public List mapPatient(List submittedProperties, Properties context) throws SharedSessionException;
}

package com.nortafen.hef.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nortafen.hef.context.ContextServiceI;
import com.nortafen.hef.patient.PatientContext;
import com.nortafen.hef.patient.PatientEncounterI;
import com.nortafen.hef.patient.PatientEncounterServiceI;
import com.nortafen.hef.user.UserI;
import com.nortafen.hef.user.UserServiceI;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The services the portal looks up by interface for a system id, from install/config/services.
 */
public class ServiceManagerTest {

	private static ServiceManager manager;

	@BeforeClass
	public static void readServices() {
		System.setProperty("horizonwp.config", "install/config");
		manager = ServiceManager.getInstance();
	}

	private static PatientContext context(String facility, String patientId) {
		PatientContext pc = new PatientContext("lab");
		pc.setFacility(facility);
		pc.setPatientId(patientId);
		pc.setMRN("MRN100");
		return pc;
	}

	@Test
	public void serviceLookedUpByInterfaceAnswersFromItsSystem() throws Exception {
		UserI user = ((UserServiceI) manager.createService(UserServiceI.class, "clinical")).getUser("okafor", "");
		PatientEncounterServiceI encounters =
			(PatientEncounterServiceI) manager.createService(PatientEncounterServiceI.class, "clinical");

		PatientEncounterI latest = encounters.getPatientEncounter(user, context("CGH", "P100"));

		assertEquals("clinical", encounters.getSystemId());
		assertEquals("E1001", latest.getEncounterIdentifier());
		assertEquals("Rivera, Ana L", latest.getName());
	}

	@Test
	public void unknownSystemIdFails() {
		try {
			manager.createService(PatientEncounterServiceI.class, "no-such-system");
			fail();
		} catch (ServiceException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("ServiceProvider not found for the specified systemId."));
		}
	}

	@Test
	public void contextServiceMapsTheFacility() throws Exception {
		ContextServiceI cs = (ContextServiceI) manager.createService(ContextServiceI.class, "clinical");

		PatientContext mapped = (PatientContext) cs.mapPatient(context("County General", "P100"));

		assertEquals("clinical", mapped.getSuffix());
		assertEquals("CGH", mapped.getFacility());
		assertEquals("MRN100", mapped.getMRN());
		assertNull(cs.mapPatient(context("Elsewhere", "P100")).getFacility());
	}
}

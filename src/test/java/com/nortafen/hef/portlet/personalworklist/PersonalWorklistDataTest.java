package com.nortafen.hef.portlet.personalworklist;

import static org.junit.Assert.assertEquals;

import com.ixrotia.sql.tools.TableInstaller;
import com.ixrotia.users.PortalInstallFixture;
import com.nortafen.wso.profservices.reports.ReportDatabase;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

/**
 * A patient added to a personal worklist with a note, in the portal's tables (tables.xml).
 */
public class PersonalWorklistDataTest {

	@Test
	public void patientIsAddedToTheWorklistWithANote() throws Exception {
		PortalInstallFixture.start();
		new TableInstaller("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:reports;sql.syntax_ora=true", "sa", "",
			"install/system/dbSetup/tables.xml").createTables(new PrintWriter(new StringWriter(), true));
		ReportDatabase.open().close();
		PersonalWorklistDataManager worklists = PersonalWorklistDataManager.getInstance();
		PersonalWorklistPatient patient = new PersonalWorklistPatient("okafor", "module7", "rounds", "Ada", "",
			"Lindqvist", "CGH", "P100", "E200", new Date(0), new Date(), "", null);

		worklists.addPatientData(patient);
		worklists.addPatientData(patient);
		worklists.addPatientNotes(patient, "Recheck potassium", "okafor");

		ArrayList patients = worklists.getPatientData("okafor", "module7", "rounds");
		assertEquals(1, patients.size());
		PersonalWorklistPatient found = (PersonalWorklistPatient) patients.get(0);
		assertEquals("Lindqvist E200 CGH", found.getLastName() + " " + found.getEncounterID() + " " + found.getFacility());
		ArrayList notes = worklists.getPatientNotes("okafor", "module7", "rounds", "E200", "CGH");
		assertEquals(1, notes.size());
		assertEquals("Recheck potassium okafor", ((Notes) notes.get(0)).getNotes() + " " + ((Notes) notes.get(0)).getAuthor());
		assertEquals(0, worklists.getPatientData("okafor", "module7", "clinic").size());
	}

	/** A worklist's name keeps its '+', and a worklist left out of the saved defaults loses its patients (an e-mail logon as owner). */
	@Test
	public void aWorklistRemovedFromTheDefaultsLosesItsPatients() throws Exception {
		PortalInstallFixture.start();
		new TableInstaller("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:reports;sql.syntax_ora=true", "sa", "",
			"install/system/dbSetup/tables.xml").createTables(new PrintWriter(new StringWriter(), true));
		ReportDatabase.open().close();
		PersonalWorklistDataManager worklists = PersonalWorklistDataManager.getInstance();
		worklists.addPatientData(new PersonalWorklistPatient("okafor@cgh", "module8", "ICU+Stepdown", "Ada", "",
			"Lindqvist", "CGH", "P100", "E200", new Date(0), new Date(), "", null));
		ArrayList patients = worklists.getPatientData("okafor@cgh", "module8", "ICU+Stepdown");
		assertEquals("ICU+Stepdown", ((PersonalWorklistPatient) patients.get(0)).getGroupID());

		worklists.setPersonalWorklistDefault("okafor@cgh", "module8",
			new PersonalWorklistDefault("okafor@cgh", "module8", "", "clinic", "", "clinic", "okafor@cgh"));
		assertEquals(0, worklists.getPatientData("okafor@cgh", "module8", "ICU+Stepdown").size());
	}
}

/*
 * Points an XDSService at a registry on a local port and checks the documents it lists for patient
 * MRN100.
 */
package com.nortafen.hef.ihe.xds;

import static org.junit.Assert.assertEquals;

import com.nortafen.hef.stub.XDSRegistry;

import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The document list of a patient, queried from an XDS registry (the stand-in on localhost).
 */
public class XDSServiceTest {

	@Test
	public void registryQueryFindsTheApprovedDocumentsOfThePatientInItsDomain() throws Exception {
		// Port 0 is passed in, so the URL below uses getPort() for the port the registry reports.
		XDSRegistry registry = new XDSRegistry(0, "install/config/services/clinical-data.txt");
		try {
			XDSService service = new XDSService();
			Properties props = new Properties();
			props.setProperty(XDSService.URL_NAME, "http://localhost:" + registry.getPort() + "/registry");
			// The returned source patient ids carry this domain after MRN100, without the
			// surrounding spaces.
			props.setProperty(XDSService.PATIENT_ID_DOMAIN, " ^^^&1.2.840.99&ISO ");
			service.init(props);

			// Sorting the lines makes the check independent of the order of the answer, and the
			// leading creation times put the documents in time order.
			TreeSet found = new TreeSet();
			for (Iterator i = service.getDocuments("MRN100").iterator(); i.hasNext();) {
				XDSDocumentEntryI doc = (XDSDocumentEntryI) i.next();
				found.add(doc.getCreationTime() + " " + doc.getURI() + " " + doc.getSourcePatientId());
			}

			assertEquals("[20260602140000 http://localhost:8089/documents/discharge-E0950.xml"
				+ " MRN100^^^&1.2.840.99&ISO, 20261210110000"
				+ " http://localhost:8089/documents/xray-E1001.xml MRN100^^^&1.2.840.99&ISO]",
				found.toString());
			// An id that carries quotes finds nothing.
			assertEquals(0, service.getDocuments("MRN100' OR 'x'='x").size());
		} finally {
			registry.stop();
		}
	}
}

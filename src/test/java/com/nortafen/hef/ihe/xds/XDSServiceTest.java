package com.nortafen.hef.ihe.xds;

import static org.junit.Assert.assertEquals;

import com.nortafen.hef.stub.XDSRegistry;
import com.nortafen.hef.xml.registry.infomodel.NamespaceConstants;
import com.nortafen.hef.xml.registry.infomodel.SQLQueryResult;

import java.io.StringReader;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The document list of a patient, queried from an XDS registry (the stand-in on localhost).
 */
public class XDSServiceTest {

	@Test
	public void registryQueryFindsTheApprovedDocumentsOfThePatientInItsDomain() throws Exception {
		XDSRegistry registry = new XDSRegistry(0, "install/config/services/clinical-data.txt");
		try {
			XDSService service = new XDSService();
			Properties props = new Properties();
			props.setProperty(XDSService.URL_NAME, "http://localhost:" + registry.getPort() + "/registry");
			props.setProperty(XDSService.PATIENT_ID_DOMAIN, " ^^^&1.2.840.99&ISO ");
			service.init(props);

			TreeSet found = new TreeSet();
			for (Iterator i = service.getDocuments("MRN100").iterator(); i.hasNext();) {
				XDSDocumentEntryI doc = (XDSDocumentEntryI) i.next();
				found.add(doc.getCreationTime() + " " + doc.getURI() + " " + doc.getSourcePatientId());
			}

			assertEquals("[20260602140000 http://localhost:8089/documents/discharge-E0950.xml"
				+ " MRN100^^^&1.2.840.99&ISO, 20261210110000"
				+ " http://localhost:8089/documents/xray-E1001.xml MRN100^^^&1.2.840.99&ISO]",
				found.toString());
			assertEquals(0, service.getDocuments("MRN100' OR 'x'='x").size());
		} finally {
			registry.stop();
		}
	}

	/** A slot without a value is left out of a document entry; the slots after it are still read. */
	@Test
	public void aSlotWithoutValueLeavesTheSlotsAfterIt() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		String slot = "<rim:Slot name='%s'><rim:ValueList><rim:Value>%s</rim:Value></rim:ValueList></rim:Slot>";
		String result = "<rim:SQLQueryResult xmlns:rim='" + NamespaceConstants.NSURI_RIM + "'><rim:ExtrinsicObject>"
			+ String.format(slot, "legalAuthenticator", "") + String.format(slot, "URI", "http://localhost:8089/documents/a.xml")
			+ "</rim:ExtrinsicObject></rim:SQLQueryResult>";
		XDSDocumentEntryI doc = (XDSDocumentEntryI) new SQLQueryResult(factory.newDocumentBuilder()
			.parse(new InputSource(new StringReader(result))).getDocumentElement()).getExtrinsicObjects().iterator().next();
		assertEquals("http://localhost:8089/documents/a.xml", doc.getURI());
	}
}

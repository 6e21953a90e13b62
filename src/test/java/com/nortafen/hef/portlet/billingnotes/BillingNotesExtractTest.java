package com.nortafen.hef.portlet.billingnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

/**
 * Charges marked to send are extracted to an XML file in the configured folder.
 */
public class BillingNotesExtractTest {

	@Test
	public void chargesAreWrittenToTheExtractFile() throws Exception {
		File config = Files.createTempDirectory("bn-config").toFile();
		File extract = Files.createTempDirectory("bn-extract").toFile();
		FileOutputStream out = new FileOutputStream(new File(config, BillingNotesConfig.PROPERTY_FILE_NAME));
		out.write(("BN_EXTRACT_DIR=" + extract.getPath().replace('\\', '/') + "\n").getBytes("ISO-8859-1"));
		out.close();
		System.setProperty("horizonwp.config", config.getPath());

		BillingNotesCodes charge = new BillingNotesCodes();
		charge.setProc("99213");
		charge.setPxInfo("Office%20visit");
		charge.setDX("401.9|250.00");
		charge.setDxInfo("Hypertension|Diabetes");
		charge.setNote("R&D <follow up>");
		ArrayList charges = new ArrayList();
		charges.add(charge);
		BillingNotesFileSender sender = new BillingNotesFileSender(charges);
		sender.init();

		assertEquals(1, sender.extractCharges("okafor"));
		File[] files = extract.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName(), files[0].getName().matches("Billing_Charges_\\d{14}_okafor\\.xml"));
		String xml = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
		assertTrue(xml, xml.contains("<proccode>99213</proccode>"));
		assertTrue(xml, xml.contains("<procdesc>Office visit</procdesc>"));
		assertTrue(xml, xml.contains("<code>250.00</code>") && xml.contains("<desc>Diabetes</desc>"));
		assertTrue(xml, xml.contains("<note>R&amp;D &lt;follow up&gt;</note>"));
		assertTrue(xml, xml.trim().endsWith("</billingcharges>"));
	}
}

/*
 * Writes a list of billing-note charges to a new XML file in a configured directory. init must run
 * before extractCharges, because it loads the target directory from BillingNotesConfig; without it
 * the directory is null and the extract returns -1. extractCharges creates a file whose name
 * carries a timestamp and the user id, then writes an XML declaration and a billingcharges element
 * holding one charge element per non-null list entry. The inner ExtractCharge renders each charge
 * field by field, URL-decoding and XML-escaping the values. The method returns the list size on
 * success or a negative code on failure.
 */
package com.nortafen.hef.portlet.billingnotes;

import com.nortafen.hef.portlet.HPPPortletUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BillingNotesFileSender
{
	/**
	 * Platform line separator, so the file's line endings depend on the host that writes it.
	 */
	public static String NEWLINE=System.getProperty("line.separator");
	private boolean includeMissingCode = false;
	private boolean includeNoCharge = false;
	private String filePath;
	/**
	 * Raw list whose entries are cast to BillingNotesCodes during the extract; an entry of another
	 * type throws inside the try and yields -1.
	 */
	private ArrayList sendCharges;

	private static Logger mLogger = Logger.getLogger(BillingNotesFileSender.class.getName());

	/**
	 * The list is kept by reference and only read when extractCharges runs.
	 */
	public BillingNotesFileSender(ArrayList sList)
	{
		super();
		sendCharges = sList;
	}

    public void init()
    {
        BillingNotesConfig config = new BillingNotesConfig();
        config.init();
        includeMissingCode = config.getInlcudeMissingCharges();
        includeNoCharge = config.getInlcudeNoCharge();
        filePath = config.getExtractFilePath();
    }

	/**
	 * Returns -1 for a blank or missing directory or any exception while writing, and -100 when
	 * the target file already exists.
	 */
	public int extractCharges(String userId)
	{
		int errorCode;
		errorCode = -1;

		if(filePath == null || filePath.trim().length() == 0)
		{
			mLogger.log(Level.SEVERE, "Directory is not set");
			return errorCode;
		}

		File dir = new File(filePath);
		if(!dir.exists())
		{
			mLogger.log(Level.SEVERE, "Invalid directory: " + dir.getPath());
			return errorCode;
		}

		// A 14-digit stamp from year down to second, so two extracts for the same user within one
		// second produce the same name.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = "Billing_Charges_" + df.format(new Date()) + "_" + userId + ".xml";

		File file = new File(dir, fileName);
		FileWriter writer = null;
		try
		{
			// createNewFile returns false if a file with this name already exists, which gives the
			// separate -100 code; the finally block still runs with a null writer.
			if(!file.createNewFile())
			{
				mLogger.log(Level.SEVERE, "Unable to create extract file " + file.getPath());
				return -100;
			}

			mLogger.fine("Extract file is: " + file.getPath());

			writer = new FileWriter(file);

			writer.write("<?xml version=\"1.0\"?>" + NEWLINE);

			// The opening billingcharges tag is written lazily, so an empty or all-null list
			// leaves only the XML declaration in the file.
			boolean empty = true;
			ExtractCharge exCharge = null;
            BillingNotesCodes bnc = null;
			int sendChargesSize = sendCharges.size();
			for(int i=0; i < sendChargesSize; i++)
			{
				bnc = (BillingNotesCodes)sendCharges.get(i);
				if(bnc != null)
				{
					exCharge = new ExtractCharge(bnc);
					if(empty)
					{
						writer.write("  <billingcharges>" + NEWLINE);
						empty = false;
					}
					writer.write(exCharge.getXML());
				}
			}

			if(!empty)
			{
				writer.write("  </billingcharges>");
			}
		}
		catch(Exception e)
		{
			mLogger.log(Level.SEVERE, "Exception creating Billing Notes extract: " + file.getPath(), e);
			return errorCode;
		}
		finally
		{
			try
			{
				// Closing also flushes the buffered output; an error from close is ignored, so the
				// method still reports success.
				if(writer != null)
				{
					writer.close();
				}
			}
			catch(Exception ex2)
			{

			}
		}
		mLogger.info("Extracted " + sendCharges.size() + " records to file " + file.getPath());
		return sendCharges.size();
	}

	/**
	 * Non-static inner class, so it shares the outer logger and NEWLINE.
	 */
	public class ExtractCharge
	{
		BillingNotesCodes charge;
		boolean missingCharges;

		public ExtractCharge(BillingNotesCodes bnc)
		{
			charge = bnc;
		}

		// Escapes XML markup characters so element text cannot alter the document structure.
		private String escapeXml(String text)
		{
			if(text == null)
			{
				return null;
			}
			// The ampersand is replaced first so the entities added for angle brackets are not
			// escaped again; "a<b&c" becomes "a&lt;b&amp;c".
			return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		}

		public String getXMLElement(String name, String value)
		{
			if(value != null)
			{
				try
				{
					// Values are stored URL-encoded; drop encoded non-breaking spaces before decoding.
					value = value.trim();
					// URLDecoder also turns "+" into a space. If decoding fails, for example on a
					// malformed percent sequence, a warning is logged and the trimmed but
					// undecoded value is used.
					value = URLDecoder.decode(value.replaceAll("%C2%A0", ""), "UTF-8");
				}
				catch(Exception ex)
				{
					mLogger.warning(ex.getLocalizedMessage());
				}

			}

			value = escapeXml(value);
			// A null value passes through escapeXml unchanged and string concatenation prints it,
			// giving text such as <note>null</note>.
			return "<" + name + ">" + value + "</" + name + ">" + NEWLINE;
		}

		public String getDiagXML() throws UnsupportedEncodingException
		{
			StringBuffer sb = new StringBuffer();
			String DELIM = "|";

			// Codes and descriptions are paired by index, so the n-th code in the DX string goes
			// with the n-th description in the DxInfo string.
			ArrayList codes = HPPPortletUtils.convertStringToArrayList(charge.getDX(), DELIM);
			ArrayList descs = HPPPortletUtils.convertStringToArrayList(charge.getDxInfo(), DELIM);
			int n = codes.size();
			for(int i=0; i < n; i++)
			{
				sb.append("        <diag>" + NEWLINE);
				// String.valueOf turns a null list element into the text "null" rather than
				// failing.
				sb.append("           <code>" + escapeXml(String.valueOf(codes.get(i))) + "</code>" +  NEWLINE);
				sb.append("           <desc>" + escapeXml(String.valueOf(descs.get(i))) + "</desc>" +  NEWLINE);
				sb.append("        </diag>" + NEWLINE);
			}

			return sb.toString();
		}


		public String getXML() throws UnsupportedEncodingException
		{
			String xml = null;

			xml = "     <charge>" + NEWLINE;
			xml += "        " + getXMLElement("username", charge.getOwner());
			xml += "        " + getXMLElement("physicianname", charge.getSpDisplayName());
			xml += "        " + getXMLElement("physicianID", charge.getBuUserId());
			xml += "        " + getXMLElement("moduleid", charge.getModuleID());
			xml += "        " + getXMLElement("firstname", charge.getFirstName());
			xml += "        " + getXMLElement("middlename", charge.getMiddleName());
			xml += "        " + getXMLElement("lastname", charge.getLastName());
			xml += "        " + getXMLElement("birthdate", HPPPortletUtils.formatDate(charge.getPatientDOB()));
			xml += "        " + getXMLElement("facility", charge.getFacility());
			xml += "        " + getXMLElement("patientid", charge.getPatientID());
			xml += "        " + getXMLElement("encounterid", charge.getEncounterID());
			xml += "        " + getXMLElement("mrn", charge.getMRN());
			xml += "        " + getXMLElement("accountnumber", charge.getAccountNumber());
			xml += "        " + getXMLElement("mpi", charge.getMPI());
			xml += "        " + getXMLElement("postdate", HPPPortletUtils.formatDate(charge.getBillingDate()));
			xml += "        " + getXMLElement("patienttype", charge.getPatientType());

			// A blank procedure, or a DX that is null, blank or exactly "N/A", gets a fixed
			// placeholder diag block instead of the parsed list. A DX with spaces around "N/A"
			// fails both tests and goes to the parsed branch.
			if (charge.getProc() == null || charge.getProc().trim().equals("") ||
				charge.getDX() == null || charge.getDX().trim().equals("") || charge.getDX().equals("N/A") )
			{
				xml += "        " + getXMLElement("servicedate", charge.getServiceDateInString());
				xml += "        " + getXMLElement("proccode", charge.getProc());
				xml += "        " + getXMLElement("procdesc", charge.getPxInfo());
				xml += "        " + getXMLElement("procmod", charge.getProcMod());
				xml += "        " + getXMLElement("aux", charge.getAuxiliary());

				// Only a DX of exactly "N/A" keeps that code in the placeholder; every other case
				// in this branch writes the code as null.
				if (charge.getDX() != null && charge.getDX().equals("N/A")) {
					xml += "        <diag>" + NEWLINE;
					xml += "           <code>N/A</code>" + NEWLINE;
					xml += "           <desc>null</desc>" + NEWLINE;
					xml += "        </diag>" + NEWLINE;
				}
				else {
					xml += "        <diag>" + NEWLINE;
					xml += "           <code>null</code>" + NEWLINE;
					xml += "           <desc>null</desc>" + NEWLINE;
					xml += "        </diag>" + NEWLINE;
				}

				xml += "        " + getXMLElement("referring", charge.getReferringDoctor());
				xml += "        " + getXMLElement("note", charge.getNote());
				xml += "        " + getXMLElement("lastupdateby", charge.getLastUpdateBy());
				xml += "        " + getXMLElement("lastupdatedate", charge.getLastUpdateDateInString());

			}
			else {
				xml += "        " + getXMLElement("servicedate", charge.getServiceDateInString());
				xml += "        " + getXMLElement("proccode", charge.getProc());
				xml += "        " + getXMLElement("procdesc", charge.getPxInfo());
				xml += "        " + getXMLElement("procmod", charge.getProcMod());
				xml += "        " + getXMLElement("aux", charge.getAuxiliary());
				xml += getDiagXML();
				xml += "        " + getXMLElement("referring", charge.getReferringDoctor());
				xml += "        " + getXMLElement("note", charge.getNote());
				xml += "        " + getXMLElement("lastupdateby", charge.getLastUpdateBy());
				xml += "        " + getXMLElement("lastupdatedate", charge.getLastUpdateDateInString());
			}

			xml += "     </charge>" + NEWLINE;
			return xml;
		}
	}

}

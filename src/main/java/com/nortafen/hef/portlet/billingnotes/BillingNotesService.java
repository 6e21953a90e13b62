/*
 * Builds and runs the queries that export billing charges for a set of users to an XML file, then
 * marks the exported rows so later runs skip them. initQuery must run first: it stores the allowed
 * usernames and builds up to four SQL strings whose "?" placeholders are all usernames.
 * extractCharges then writes coded charges, and optionally patients with no charges, through the
 * inner ExtractRecord. It then flags those patients and stamps the charge rows, all on one
 * connection. The username array and the query strings are instance state shared by both methods,
 * so each extract reflects the most recent initQuery call.
 */
package com.nortafen.hef.portlet.billingnotes;

import com.nortafen.hef.portlet.HPPPortletUtils;
import com.nortafen.hef.service.DataSourceService;

import java.io.File;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gets its connection and configured properties from DataSourceService via getConnection and
 * getProperty.
 */
public class BillingNotesService extends DataSourceService implements BillingNotesServiceI{
	/**
	 * Line separator of the running platform, used for every line written to the extract file.
	 */
	public static String NEWLINE = System.getProperty("line.separator");
	/**
	 * These three are property keys read through getProperty, not the values themselves.
	 */
	public String EXTRACT_DIR = "BN_EXTRACT_DIR";
	public String INCLUDE_MISSING_CODE = "BN_INCLUDE_MISSING_CODE";
	public String INCLUDE_NO_CHARGE = "BN_INCLUDE_NO_CHARGE";
	/**
	 * Starts true and is only ever set to false by initQuery, never back to true by this class.
	 */
	private boolean includeMissingCode = true;

	/**
	 * Usernames bound into every "?" placeholder of the queries below, in the same order as the
	 * placeholders.
	 */
	private String allowedUsers[];
	/**
	 * Built by initQuery; the second extract and update queries are only built when missing-code
	 * patients are included.
	 */
	protected String mExtractQuery;
	protected String mExtractQuery2;
	protected String mUpdateQuery;
	protected String mUpdateQuery2;

	private static Logger mLogger = Logger.getLogger(BillingNotesService.class.getName());

	public String getServiceName(){
		return "BillingNotes";
	}

	public void init(Properties props){
		super.init(props);
	}

	/**
	 * Builds the queries from the username list and the two include flags; a null or empty list
	 * adds no username filter, but extractCharges then refuses to run.
	 */
	public void initQuery(String[] usernames){
		//save off the users allowed in this run
		allowedUsers = usernames;

		// Only the exact value "no" turns an option off; a missing or any other value leaves it
		// on.
		if("no".equals(getProperty(INCLUDE_MISSING_CODE)))	{
			includeMissingCode = false;
		}

		boolean includeNoCharge = true;
		if("no".equals(getProperty(INCLUDE_NO_CHARGE))) {
			includeNoCharge =false;
		}

		//the configured driver decides which SQL dialect is used below
		String dbDriver = System.getProperty("default.db.driver");

		// Selects coded charges not yet recorded and not in review, joined to patient and context
		// rows on encounter, user and post date; null patientID or facility on the patient row
		// skips that match.
		mExtractQuery = "select c.username, "+
						"p.firstname, "+
						"p.middlename, "+
						"p.lastname, "+
						"pc.suffix, "+
						"p.birthdate, "+
						"p.moduleID, "+
						"c.bdate, "+
						"c.cdate, "+
						"pc.facility, "+
						"pc.patientID, "+
						"pc.encounterID, "+
						"pc.mrn, "+
						"pc.accountNumber, "+
						"pc.mpi, "+
						"c.px, "+
						"c.pxInfo, "+
						"c.procmod, "+
						"c.aux, "+
						"c.dx, "+
						"c.dxInfo, "+
						"c.note, "+
						"c.referring_physician, "+
						"p.patientType, "+
						"c.recordDate, "+
						"c.last_update_by, "+
						"c.last_update_date, "+
						"c.status "+
						"from billingcode c, "+
						"billingpatient p, "+
						"billingpatientcontext pc "+
						"where c.recordDate is null and (c.status <> 'review' or c.status is null) and c.encounterID = p.encounterID and p.encounterID = pc.encounterID and "+
						"(p.patientID is null or (c.patientID = p.patientID and p.patientID = pc.patientID)) and (p.facility is null or (c.facility = p.facility and p.facility = pc.facility)) and "+
						"c.username = p.username and c.bdate = p.bdate ";
		// Appends one placeholder per user, e.g. two users give " and (c.username = ?  or
		// c.username = ? ) ", so extractCharges binds users at 1..n.
		if(usernames != null && usernames.length > 0){
			for(int i = 0; i < usernames.length; i++){
				if(i == 0){					
					mExtractQuery = mExtractQuery + " and (";
				}
				mExtractQuery = mExtractQuery + "c.username = ? ";
				if(i < usernames.length-1){
					mExtractQuery = mExtractQuery + " or ";
				}
				if(i == usernames.length-1){
					mExtractQuery = mExtractQuery + ") ";
				}
			}
		}

		// Same status, user and code filters as the extract, so the rows stamped here match what
		// was exported; the timestamp is placeholder 1, so users start at 2.
		mUpdateQuery = "update billingcode set recorddate = ?, status = 'recorded' where recorddate is null and (status <> 'review' or status is null) ";
		if(usernames != null && usernames.length > 0){
			for(int i = 0; i < usernames.length; i++){
				if(i == 0){
					mUpdateQuery = mUpdateQuery + " and (";
				}
				mUpdateQuery = mUpdateQuery + "username = ? ";
				if(i < usernames.length-1){
					mUpdateQuery = mUpdateQuery + " or ";
				}
				if(i == usernames.length-1){
					mUpdateQuery = mUpdateQuery + ") ";
				}
			}
		}

		// Without missing-code patients, both queries also require a procedure and a diagnosis
		// code.
		if(!includeMissingCode){
			mExtractQuery =  mExtractQuery+	"and c.px is not null and " +
					"c.dx is not null ";
			mUpdateQuery =  mUpdateQuery + "and px is not null and " +
					"dx is not null ";
		}else{
			//first we need to extract the list of patients for which no charges have been entered for a give date.
			//we then create a dummy charge for this entry and update the purge status for these patients.
			//purge status of 'Yes' means they will not show up for this username and bdate combination.
			mExtractQuery2 = "select p.username, "+
							"p.firstname, "+
							"p.middlename, "+
							"p.lastname, "+
							"pc.suffix, "+
							"p.birthdate, "+
							"p.moduleID, "+
							"p.bdate, "+
							"pc.facility, "+
							"pc.patientID, "+
							"pc.encounterID, "+
							"pc.mrn, "+
							"pc.accountNumber, "+
							"pc.mpi, "+
							"p.patientType "+
							"from billingpatient p, "+
							"billingpatientcontext pc "+
							"where (p.readytopurge is null or p.readytopurge <> 'Yes') and p.encounterID = pc.encounterID and (p.patientID is null or p.patientID = pc.patientID) and (p.facility is null or p.facility = pc.facility) ";
			// Selects patients whose username, encounter and post-date key has no charge row;
			// Oracle joins the parts with || and TO_CHAR, other drivers with + and CAST.
			if(dbDriver != null && dbDriver.toLowerCase().indexOf("oracle") > -1){
				mExtractQuery2 = mExtractQuery2+ "and (p.username||p.encounterID||TO_CHAR(p.bdate, 'MM/dd/yyyy') not in (select distinct bp.username||bp.encounterID||TO_CHAR(bp.bdate, 'MM/dd/yyyy') ";
			}else{
				mExtractQuery2 = mExtractQuery2+ "and (p.username+p.encounterID+CAST(p.bdate as varchar) not in (select distinct bp.username+bp.encounterID+CAST(bp.bdate as varchar) ";
			}
			mExtractQuery2 = mExtractQuery2+ "from billingpatient bp, billingcode c where ";

			// Placeholders 1..n, inside the subquery, restrict the charge lookup to the allowed
			// users.
			if(usernames != null && usernames.length > 0){
				for(int i = 0; i < usernames.length; i++){
					if(i == 0){
						mExtractQuery2 = mExtractQuery2+ " (";
					}
					mExtractQuery2 = mExtractQuery2+ "bp.username = ? ";
					if(i < usernames.length-1){
						mExtractQuery2 = mExtractQuery2+ " or ";
					}
					if(i == usernames.length-1){
						mExtractQuery2 = mExtractQuery2+ ") ";
					}
				}
			}
			// Closes both the subquery and the "not in" group opened above.
			mExtractQuery2 = mExtractQuery2+ "and "+
							"bp.encounterID = c.encounterID and (bp.patientID is null or bp.patientID = c.patientID) and (bp.facility is null or bp.facility = c.facility) and "+
							"bp.bdate = c.bdate and bp.username = c.username)) ";

			// Placeholders n+1..2n restrict the outer patient rows; with two users extractCharges
			// binds user i at i+1 and i+1+2.
			if(usernames != null && usernames.length > 0){
				for(int i = 0; i < usernames.length; i++){
					if(i == 0){
						mExtractQuery2  = mExtractQuery2+ " and (";
					}
					mExtractQuery2  = mExtractQuery2 + "p.username = ? ";
					if(i < usernames.length-1){
						mExtractQuery2 = mExtractQuery2 + " or ";
					}
					if(i == usernames.length-1){
						mExtractQuery2 = mExtractQuery2 + ") ";
					}
				}
			}

			//now update the purge stats for these patients.
			mUpdateQuery2 = "update billingpatient set readytopurge = 'Yes' where (readytopurge is null or readytopurge <> 'Yes') ";

			// Here the outer username filter comes first at 1..n and the subquery's at n+1..2n;
			// both get the same value, so the binding loop works for either order.
			if(usernames != null && usernames.length > 0){
				for(int i = 0; i < usernames.length; i++){
					if(i == 0){
						mUpdateQuery2 = mUpdateQuery2 + " and (";
					}
					mUpdateQuery2 = mUpdateQuery2 + "username = ? ";
					if(i < usernames.length-1){
						mUpdateQuery2 = mUpdateQuery2 + " or ";
					}
					if(i == usernames.length-1){
						mUpdateQuery2 = mUpdateQuery2 + ") ";
					}
				}
			}
			// Same key comparison as in the second extract query, so exactly the exported patients
			// are flagged as ready to purge.
			if(dbDriver != null && dbDriver.toLowerCase().indexOf("oracle") > -1){
				mUpdateQuery2 = mUpdateQuery2 + "and (username||encounterID||TO_CHAR(bdate, 'MM/dd/yyyy') not in (select distinct bp.username||bp.encounterID||TO_CHAR(bp.bdate, 'MM/dd/yyyy') ";
			}else{
				mUpdateQuery2 = mUpdateQuery2 + "and (username+encounterID+CAST(bdate as varchar) not in (select distinct bp.username+bp.encounterID+CAST(bp.bdate as varchar) ";
			}
			mUpdateQuery2 = mUpdateQuery2 + "from billingpatient bp, billingcode c where ";

			if(usernames != null && usernames.length > 0){
				for(int i = 0; i < usernames.length; i++){
					if(i == 0){
						mUpdateQuery2 = mUpdateQuery2 + " (";
					}
					mUpdateQuery2 = mUpdateQuery2 + "bp.username = ? ";
					if(i < usernames.length-1){
						mUpdateQuery2 = mUpdateQuery2 + " or ";
					}
					if(i == usernames.length-1){
						mUpdateQuery2 = mUpdateQuery2 + ") ";
					}
				}
			}
			mUpdateQuery2 = mUpdateQuery2 + "and "+
							"bp.encounterID = c.encounterID and (bp.patientID is null or bp.patientID = c.patientID) and (bp.facility is null or bp.facility = c.facility) and "+
							"bp.bdate = c.bdate and bp.username = c.username)) ";
		}

		//lastly, if they don't want no charge items
		if (!includeNoCharge){
			// Added after the missing-code branch and only to the coded-charge queries, so
			// missing-charge patients are not affected.
			mExtractQuery =  mExtractQuery+	"and c.px <> 'No Charge' ";
			mUpdateQuery = mUpdateQuery + "and px <> 'No Charge' ";
		}
		// Logged at FINE so the built SQL can be checked without raising the log level for normal
		// output.
		mLogger.fine("extract charges query = "+mExtractQuery);
		if (includeMissingCode){
			mLogger.fine("extract missing charges query = "+mExtractQuery2);
			mLogger.fine("update missing charge patient query = "+mUpdateQuery2);
		}
		mLogger.fine("update query = "+mUpdateQuery);
	}

	/**
	 * Returns -1 on setup errors, -100 if the file cannot be created, otherwise the count of
	 * records written; after a caught exception it still returns the count reached so far.
	 */
	public int extractCharges(String userId){
		//first, intialize return code to error
		int ret = -1;

		// An empty list would leave the queries without a user filter, so the run stops before
		// touching the database.
		if(allowedUsers == null || allowedUsers.length == 0){
			String msg = "No allowed users";
			//no users to process.  bad things has happened.
			mLogger.log(Level.SEVERE, msg);
			return ret;
		}
		//get the directory to write to
		String dirName = getProperty(EXTRACT_DIR);

		// A blank or whitespace-only directory property counts as unset.
		if(dirName == null || dirName.trim().length() == 0){
			mLogger.log(Level.SEVERE, "Directory is not set");
			return ret;
		}
		//now check to see if the directory exists
		File dir = new File(dirName);
		// Only existence is checked; a directory that exists but cannot be written to fails later
		// at file creation.
		if(!dir.exists()){
			mLogger.log(Level.SEVERE, "Invalid directory: "+ dir.getPath());
			return ret;
		}


		// The name has the pattern Billing_Charges_<yyyyMMddHHmmss>_<userId>.xml, so two runs for
		// one user within the same second collide.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = df.format(new Date());

		String fileName = "Billing_Charges_"+dateString+"_"+userId+".xml";

		File file = new File(dir, fileName);

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		FileWriter writer = null;

		int numOfRecords = 0;

		try{
			//first, create the file
			if(file.createNewFile()){
				mLogger.fine("Extract file is: "+file.getPath());
			}else{
				mLogger.log(Level.SEVERE, "Unable to create extract file " + file.getPath());
				// createNewFile returns false when the file already exists, so an existing extract
				// is never overwritten.
				ret = -100;
				return ret;
			}

			conn = getConnection();
			// Each step below commits on its own, so a failure in a later update does not undo the
			// earlier reads or updates.
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement(mExtractQuery);
			//now set the user ids
			for (int i = 0; i<allowedUsers.length; i++){
				// Binds user i to placeholder i+1, matching the order initQuery appended them.
				stmt.setString(i+1, allowedUsers[i]);
			}
			rs = stmt.executeQuery();
			//now we have our results so write the file
			writer = new FileWriter(file);
			writer.write("<?xml version=\"1.0\"?>"+NEWLINE);
			//coding charges are first and missing charges are second, so the second is false
			ExtractRecord rec = new ExtractRecord(rs, false);
			boolean empty = true;
			// The opening tag is written only once a first row exists, so an empty result produces
			// just the XML declaration.
			while (rs.next())
			{
				// The empty flag is shared with the second loop, so the tag is opened at most once
				// across both result sets.
				if(empty){
					writer.write("  <billingcharges>"+NEWLINE);
					empty = false;
				}
				//coding charges
				writer.write(rec.getXML(false));
				numOfRecords++;
			}
			rs.close();
			// Commits the read only; nothing is marked as recorded until the final update.
			conn.commit();
			stmt.close();

			//now extract the missing patients
			if(includeMissingCode){
				conn.setAutoCommit(false);
				stmt = conn.prepareStatement(mExtractQuery2);
				//now set the user ids
				for (int i = 0; i<allowedUsers.length; i++){
					stmt.setString(i+1, allowedUsers[i]);
					// Each user fills both placeholder groups of the second extract query, at i+1
					// and at i+1+n.
					stmt.setString(i+1+allowedUsers.length, allowedUsers[i]);
				}
				rs = stmt.executeQuery();
				//now we have our results so write the file
				rec =  new ExtractRecord(rs, true);
				while (rs.next())
				{
					if(empty)
					{
						// This branch is reached only when the first result set was empty, so
						// numOfRecords is zero here in that case.
						if(numOfRecords > 0)
						{
							writer.write(NEWLINE+"  <billingcharges>"+NEWLINE);
						}
						else
						{
							writer.write("  <billingcharges>"+NEWLINE);
						}
						empty = false;
					}
					//no code charges
					writer.write(rec.getXML(true));
					numOfRecords++;
				}
				// The closing tag is written only when some row opened the element.
				if(!empty)
					writer.write("  </billingcharges>");
				rs.close();
				conn.commit();
				stmt.close();

				conn.setAutoCommit(false);
				stmt = conn.prepareStatement(mUpdateQuery2);
				//now set the user ids
				for (int i = 0; i<allowedUsers.length; i++){
					stmt.setString(i+1, allowedUsers[i]);
					// Same double binding as the second extract, since mUpdateQuery2 also has two
					// groups of n username placeholders.
					stmt.setString(i+1+allowedUsers.length, allowedUsers[i]);
				}
				stmt.executeUpdate();
				conn.commit();
				stmt.close();
			}

			// One timestamp is taken after the file is written and is shared by all charge rows
			// stamped in this run.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement(mUpdateQuery);
			stmt.setTimestamp(1, now);
			for (int i = 0; i<allowedUsers.length; i++){
				// Offset by 2 because placeholder 1 holds the timestamp.
				stmt.setString(i+2, allowedUsers[i]);
			}
			stmt.executeUpdate();
			conn.commit();
			stmt.close();
		}catch(Exception e){
			// Every failure, SQL or file, ends here; the file may be left partly written and the
			// earlier commits stay in place.
			mLogger.log(Level.SEVERE, "Exception creating Billing Notes extract: " +file.getPath(), e);
		}finally{
		//clean up for DB problems
			try{
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
				if(conn != null) conn.close();
				if(writer != null) writer.close();
			}catch (Exception sqle){}


		}

		// Reached on both success and caught failure, so the log shows the count written before
		// any error.
		mLogger.info("Extracted " + numOfRecords + " records to file " + file.getPath());

		ret = numOfRecords;
		return ret;
	}

	/**
	 * Wraps one live ResultSet; getXML reads whichever row the cursor is on, so it must be called
	 * after each rs.next().
	 */
	public class ExtractRecord{
		/**
		 * Column indices below are looked up once and reused for every row.
		 */
		ResultSet mResultSet;
		int usernameI;
		int firstnameI;
		int middlenameI;
		int lastnameI;
		int suffixI;
		int birthdateI;
		int moduleIDI;
		int bdateI;
		int cdateI;
		int facilityI;
		int patientIDI;
		int encounterIDI;
		int mrnI;
		int accountNumberI;
		int mpiI;
		int pxI;
		int pxInfoI;
		int procmodI;
		int auxI;
		int dxI;
		int dxInfoI;
		int noteI;
		int referring_physicianI;
		int patientTypeI;
		int recordDateI;
		int lastUpdateByI;
		int lastUpdateDateI;


		/**
		 * In missing-charges mode the charge-only columns are not looked up and their indices stay
		 * 0, so only the shared patient columns may be read.
		 */
		public ExtractRecord(ResultSet rs, boolean missingCharges){
			mResultSet = rs;
			try{
				//first lets get all the columns
				usernameI = rs.findColumn("username");
				firstnameI = rs.findColumn("firstname");
				middlenameI = rs.findColumn("middlename");
				lastnameI = rs.findColumn("lastname");
				suffixI = rs.findColumn("suffix");
				birthdateI = rs.findColumn("birthdate");
				moduleIDI = rs.findColumn("moduleID");
				bdateI = rs.findColumn("bdate");
				accountNumberI = rs.findColumn("accountNumber");
				mpiI = rs.findColumn("mpi");
				if(!missingCharges){
					cdateI = rs.findColumn("cdate");
					pxI = rs.findColumn("px");
					pxInfoI = rs.findColumn("pxInfo");
					procmodI = rs.findColumn("procmod");
					auxI = rs.findColumn("aux");
					dxI = rs.findColumn("dx");
					dxInfoI = rs.findColumn("dxInfo");
					noteI = rs.findColumn("note");
					referring_physicianI = rs.findColumn("referring_physician");
					recordDateI = rs.findColumn("recordDate");
					lastUpdateByI = rs.findColumn("last_update_by");
					lastUpdateDateI = rs.findColumn("last_update_date");
				}
				facilityI = rs.findColumn("facility");
				patientIDI = rs.findColumn("patientID");
				encounterIDI = rs.findColumn("encounterID");
				mrnI = rs.findColumn("mrn");
				patientTypeI = rs.findColumn("patientType");
			}catch (SQLException e){
				// A missing column is logged and stops the lookups, leaving it and the indices
				// after it at 0.
				mLogger.log(Level.SEVERE, "", e);
			}
		}
		/**
		 * Returns the column as text, or "" for SQL NULL, after stripping that percent-encoded
		 * sequence and URL-decoding as UTF-8.
		 */
		public String getString(int column)
			throws SQLException, UnsupportedEncodingException
		{
			// getObject then toString lets dates and numbers go through the same decoding as text
			// columns.
			Object o = mResultSet.getObject(column);

			String result = "";
			if(o != null)
			{
				//strip bad characters from input string (data doing this)
				result = URLDecoder.decode(o.toString().replaceAll("%C2%A0", ""), "UTF-8");
			}
			return result;
		}
		public String getXMLElement(String name, int column) throws SQLException, UnsupportedEncodingException
		{
			return getXMLElement(name, getString(column));

		}
		/**
		 * Trims and escapes the value, e.g. name "mrn" and value " A<1 " give "<mrn>A&lt;1</mrn>"
		 * plus a line separator.
		 */
		public String getXMLElement(String name, String value)
		{
			if(value != null) value = escapeXml(value.trim());
			return "<"+name+">"+value+"</"+name+">"+NEWLINE;
		}

		/**
		 * Replaces each of the five XML-reserved characters with its entity and copies all other
		 * characters unchanged.
		 */
		private String escapeXml(String value)
		{
			StringBuffer sb = new StringBuffer(value.length());
			for(int i = 0; i < value.length(); i++)
			{
				char c = value.charAt(i);
				switch(c)
				{
					case '&': sb.append("&amp;"); break;
					case '<': sb.append("&lt;"); break;
					case '>': sb.append("&gt;"); break;
					case '"': sb.append("&quot;"); break;
					case '\'': sb.append("&apos;"); break;
					default: sb.append(c);
				}
			}
			return sb.toString();
		}

		/**
		 * Reads the dx and dxInfo columns as "|"-separated lists and pairs them by index, one
		 * <diag> block per code.
		 */
		public String getDiagXML() throws SQLException, UnsupportedEncodingException
		{
			String delim = "|";
			ArrayList codes = HPPPortletUtils.convertStringToArrayList(getString(dxI), delim);
			ArrayList descs = HPPPortletUtils.convertStringToArrayList(getString(dxInfoI),delim);
			// The number of blocks comes from the code list; the i-th description is paired with
			// the i-th code.
			int n = codes.size();
			StringBuffer sb = new StringBuffer();
			for(int i  = 0; i < n; i++)
			{
				sb.append("        <diag>"+NEWLINE);
				sb.append("           <code>"+escapeXml(String.valueOf(codes.get(i)))+"</code>"+NEWLINE);
				sb.append("           <desc>"+escapeXml(String.valueOf(descs.get(i)))+"</desc>"+NEWLINE);
				sb.append("        </diag>"+NEWLINE);
			}
			return sb.toString();

		}

		/**
		 * Patient fields are written for every record; procedure, diagnosis, referral, note and
		 * update fields only for coded charges, as their indices are only set then.
		 */
		public String getXML(boolean missingCharges) throws SQLException, UnsupportedEncodingException
		{
			String s = "     <charge>"+NEWLINE;
			s = s +(
				"        "+
				getXMLElement("username", usernameI)+
				"        "+
				getXMLElement("moduleid", moduleIDI)+
				"        "+
				getXMLElement("firstname", firstnameI)+
				"        "+
				getXMLElement("middlename", middlenameI)+
				"        "+
				getXMLElement("lastname", lastnameI)+
				"        "+
				getXMLElement("birthdate", birthdateI)+
				"        "+
				getXMLElement("facility", facilityI)+
				"        "+
				getXMLElement("patientid", patientIDI)+
				"        "+
				getXMLElement("encounterid", encounterIDI)+
				"        "+
				getXMLElement("mrn", mrnI)+
				"        "+
				getXMLElement("accountnumber", accountNumberI)+
				"        "+
				getXMLElement("mpi", mpiI)+
				"        "+
				getXMLElement("postdate", bdateI)
			);
			// Patient type is written only here, so missing-charge records omit it even though
			// their query selects it.
			if(!missingCharges){
				s= s +(
					"        "+
					getXMLElement("patienttype", patientTypeI)+
					"        "+
					getXMLElement("servicedate", cdateI)+
					"        "+
					getXMLElement("proccode", pxI)+
					"        "+
					getXMLElement("procdesc", pxInfoI)+
					"        "+
					getXMLElement("procmod", procmodI)+
					"        "+
					getXMLElement("aux", auxI)+
					getDiagXML()+
					"        "+
					getXMLElement("referring", referring_physicianI)+
					"        "+
					getXMLElement("note", noteI)+
					"        "+
					getXMLElement("lastupdateby", lastUpdateByI)+
					"        "+
					getXMLElement("lastupdatedate", lastUpdateDateI)
				);
			}
			s = s + ("     </charge>"+NEWLINE);
			return s;
		}
	/**
	 * update the record date
	 */
		public void updateRecordDate(Timestamp ts)
			throws SQLException
		{
			// Works only on an updatable ResultSet positioned on a row; writes the timestamp and
			// the recorded status to that row.
			mResultSet.updateTimestamp("recordDate", ts);
			mResultSet.updateString("status","recorded");
			mResultSet.updateRow();
		}
	}
}

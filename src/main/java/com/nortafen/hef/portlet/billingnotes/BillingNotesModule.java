/*
 * Builds the billing-notes screens for one site: it reloads the procedure and diagnosis code
 * tables from delimited text files and turns billing-note records into an HTML table, option lists
 * and JavaScript arrays. Most rendering methods read user, preference and session data from the
 * BillingNotesViewHelper, so they need the constructor that takes a helper, or a helper assigned
 * to viewHelper first. prepareHtmlTable must run before getHtmlTable or getNumberOfCharges, which
 * only report on the table it last built. Sort column and direction persist between requests
 * through session values kept on the view helper. initializeScreenElements fills the public date
 * and patient fields that the page reads back.
 */
package com.nortafen.hef.portlet.billingnotes;

import com.nortafen.hef.html.CheckboxHeaderRenderer;
import com.nortafen.hef.html.DefaultHtmlTableCellRenderer;
import com.nortafen.hef.html.HtmlSelectionCellRenderer;
import com.nortafen.hef.html.JavascriptUtil;
import com.nortafen.hef.html.LinkRenderer;
import com.nortafen.hef.html.PortalColumnModel;
import com.nortafen.hef.html.PortalHtmlTable;
import com.nortafen.hef.portlet.HPPPortletUtils;
import com.nortafen.hef.swing.table.BeanTableModel;
import com.nortafen.hef.swing.table.HierarchicalTableModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BillingNotesModule {
	/**
	 * Screen selectors passed as the option argument of prepareHtmlTable and getPortalColumnModel;
	 * getHtmlTable uses its own 0/1/2 numbering instead.
	 */
	public static final int CREATE_NOTES_OPTION =1;
	public static final int REVIEW_NOTES_OPTION =2;
	public static final int PURGE_NOTES_OPTION =3;
	public static final int SEND_NOTES_OPTION =4;	

	/**
	 * Every database read and write in this class goes through this object, always keyed by
	 * siteID.
	 */
	protected BillingNotesDataObject BDO_ = null;;
	protected boolean addCodes=false;
	/**
	 * Used as the StringTokenizer delimiter set, so adjacent delimiters collapse: "a|b||d" yields
	 * three tokens, and an empty field shifts the later values one column to the left.
	 */
	protected String myDelimeter="|";
	
		
		
	public String 	moduleID	;
	public String	postDate	;
	public String	dateRange	;
    public String  siteID    ;
    public String	reviewFlagOptions;
    /**
     * Current review-flag filter; getReviewFlagOption treats null as "All" and marks the matching
     * option as selected.
     */
    public String	reviewFlag = "All";
    
    public BillingNotesViewHelper viewHelper;
    protected PortalHtmlTable   htmlTable;
    /**
     * Rows and columns of each note textarea; the helper constructor replaces them from
     * preferences with defaults of "2" and "25".
     */
    protected String lineOfNote = "2";
    protected String widthOfNote = "20";
    
    public static final String BILLING_NOTES_SELECT_NEW_PATIENT =
    "selectNewPatient";
    public static final String BILLING_NOTES_SELECT_PATIENT = 
    	"selectPatient";
    /**
     * Each holds either "", "selected" or "checked", written by initializeScreenElements for
     * direct use in the page markup.
     */
    public String postDateSelected = "";
    public String serviceDateSelected = "";
    public String patientName = "";
    public String selectAllDate = "";
    public String selectRangeDate = "";
    public String startDate;
    public String endDate;
    public String dateRangeDays = "";
    public String dateRangeOnChecked = "";
    public String defaultDateType = "";
    
    private static Logger mLogger = Logger.getLogger(BillingNotesModule
		.class.getName());
	// end property area

	// constructor without a site
	public BillingNotesModule() {
		BDO_ = BillingNotesDataObject.getInstance();
	}

	// constructor for a given site
	public BillingNotesModule(String siteid) {
		BDO_ = BillingNotesDataObject.getInstance();
		siteID = siteid;
	}

    // constructor taking site, portlet id and note size preferences from the view helper
    public BillingNotesModule(BillingNotesViewHelper helper) {
        // Only this constructor sets viewHelper, which nearly every rendering method dereferences.
        this.BDO_ = BillingNotesDataObject.getInstance();
        this.viewHelper = helper;
        this.moduleID = helper.portletId;
        this.siteID = helper.getSiteID();
        lineOfNote = viewHelper.prefI.getValue("note_line_number", "2");
        widthOfNote = viewHelper.prefI.getValue("note_character_width", "25");
    }
 
	// gets procedure codes from database for this site
	public synchronized ProcedureCode[] getProcedureCodes() {
		long start = System.currentTimeMillis();
		// Elapsed time is logged at FINE only; the codes are returned exactly as the data object
		// gives them.
		ProcedureCode[] codes = BDO_.getProcedureCodes(siteID);
		long stop = System.currentTimeMillis();
		mLogger.log(Level.FINE, "total time to load all procedure data from database is " + (stop - start) + " miliseconds");
		return codes;
	}
	
	// gets diagnosis codes from database
	public synchronized DiagnosisCode[] getDiagnosisCodes() {
		long start = System.currentTimeMillis();
		DiagnosisCode[] codes = BDO_.getDiagnosisCodes(siteID);
		long stop = System.currentTimeMillis();
		mLogger.log(Level.FINE, "total time to load all diagnosis data from database is " + (stop - start) + " miliseconds");
		return codes;
	}



	// refills the procedure or diagnosis table from a file in the config directory
	public synchronized  void fillCodesTable(String filename, boolean procedure) {
		String line;
		// The config directory comes from a system property; when it is unset or blank a fixed
		// directory is used instead, after logging a warning.
		String configDirName = System.getProperty("horizonwp.config");
		long start = 0;
		long stop = 0;
		if (configDirName == null || configDirName.trim().equals("")) {
			mLogger
					.log(Level.WARNING,
							"Not initialized.  Property horizonwp.config is not set.");
			configDirName = "c://hpp81481//config";
		}
		filename = configDirName + "//" + filename;
		BufferedReader fileReader = null;
		try {
			File codefile = new File(filename);
			// The site's existing rows are deleted only once the file is known to be readable, so
			// a missing file leaves the current table untouched.
			if (codefile.canRead() && codefile.isFile()) {
				// delete rows from tables
				if (procedure)
					BDO_.deleteProcedureCode(siteID);
				else
					BDO_.deleteDiagnosisCode(siteID);
				start = System.currentTimeMillis();
				fileReader = new BufferedReader(new FileReader(
						filename));
				// Lines starting with "&" go to parseMetaData, lines starting with "#" are skipped
				// as comments, and every other line becomes one row of the chosen table.
				while ((line = fileReader.readLine()) != null) {
					if (line.startsWith("&")) parseMetaData(line);
					if (!line.startsWith("#") && !line.startsWith("&"))
						if (procedure)
							parseLineAndProcedure(line);
						else {
							if (!line.startsWith("#") && !line.startsWith("&"))
								parseLineAndDiagnosis(line);
						}
				}
				stop = System.currentTimeMillis();
				mLogger.log(Level.FINE, "total time to load the text data to database is "
								+ (stop - start) + " miliseconds.");
			} else
				mLogger.log(Level.SEVERE,"Error, cannot read file " + filename);
		} catch (Exception ex) {
			mLogger.log(Level.SEVERE, "Error reading file: " + filename);
			mLogger.log(Level.SEVERE, "Ex: " + ex.getLocalizedMessage());
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					mLogger.log(Level.FINE, "Ex: " + e.getLocalizedMessage());
				}
			}
		}
	}

	// metadata lines are currently ignored
	private void parseMetaData(String line) {
	}
	
	// parses the text line and enters info into procedure table
	private void parseLineAndProcedure(String line) {
		// A line such as "12|A1|Desc|S|F" fills key, code, description, SB and facility in that
		// order; the first token must parse as a long.
		StringTokenizer toke = new StringTokenizer(line, myDelimeter);
		ProcedureCode pCode = new ProcedureCode();
		int num = 0;
		while (toke.hasMoreTokens()) {
			if (num == 0)
				pCode.setKey(Long.parseLong(cleanString(toke.nextToken())));
			if (num == 1)
				pCode.setCode(cleanString(toke.nextToken()));
			if (num == 2)
				pCode.setDescription(cleanString(toke.nextToken()));
			if (num == 3)
				pCode.setSB(cleanString(toke.nextToken()));
			if (num == 4)
				pCode.setFacility(cleanString(toke.nextToken()));
			num++;
		}
		// One insert per line, so a file of N data lines issues N insert calls against the site.
		BDO_.addProcedureCode(pCode.getKey(), pCode.getCode(), siteID,
				pCode.getDescription(), pCode.getSB(), pCode.getFacility());
	}
	
	/**
	 * Reads a line as code then description, cleaned the same way as procedure lines, and inserts
	 * it for this site.
	 */
	private void parseLineAndDiagnosis(String line) {
		StringTokenizer toke = new StringTokenizer(line, myDelimeter);
		DiagnosisCode dCode = new DiagnosisCode();
		int num = 0;
		while (toke.hasMoreTokens()) {
			if (num == 0)
				dCode.setCode(cleanString(toke.nextToken()));
			if (num == 1)
				dCode.setDescription(cleanString(toke.nextToken()));
			num++;
		}
		BDO_.addDiagnosisCode(dCode.getCode(), siteID, dCode.getDescription());
	}

	// drops double quotes and replaces single quotes with backticks
	private String cleanString(String dirtyString) {
		// Example: the text He said "it's" becomes He said it`s, because double quotes are dropped
		// and single quotes become backticks.
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < dirtyString.length(); i++) {
			char aChar = dirtyString.charAt(i);
			if (aChar != '\'' && aChar != '\"')
				buff.append(aChar);
			else if (aChar == '\'')
				buff.append('`');
		}
		return buff.toString();
	}

	// encodes plain text for placement inside html element content
	private String escapeText(String text) {
		// Escapes &, <, > and double quotes, so note text cannot close the textarea it is written
		// into; the ampersand must be handled so existing entities are not kept as markup.
		StringBuffer buff = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char aChar = text.charAt(i);
			if (aChar == '&')
				buff.append("&amp;");
			else if (aChar == '<')
				buff.append("&lt;");
			else if (aChar == '>')
				buff.append("&gt;");
			else if (aChar == '\"')
				buff.append("&quot;");
			else
				buff.append(aChar);
		}
		return buff.toString();
	}

	/**
	 * Same as getPostDateOptions(false).
	 */
	public String getPostDateOptions() {
		return getPostDateOptions(false);
	}

	public String getPostDateOptions(boolean recorded) {
		// Fetches post dates for the helper's listUsers; an empty or null result yields a single
		// "No Post Date" option.
		ArrayList list = BDO_.getPostDates(viewHelper.listUsers,null, recorded);
		StringBuffer strB = new StringBuffer();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				strB.append("<option value=\"");
				strB.append(list.get(i));
				strB.append("\"");
				// The option whose value equals the postDate field is marked selected, so the last
				// chosen date stays selected on redisplay.
				if(postDate != null && postDate.equals(list.get(i))){
					strB.append(" selected ");
				}
				strB.append(">");
				strB.append(list.get(i));
				strB.append("</option>");
			}
		} else {
			strB.append("<option>No Post Date</option>");
		}
		return strB.toString();
	}

	/**
	 * Builds parallel per-row column arrays from the records, attaches them to a BeanTableModel,
	 * applies the column model for the chosen option and the saved sort, and builds htmlTable; any
	 * exception is logged and leaves htmlTable as it was.
	 */
	protected void prepareHtmlTable(BillingNotesCodes[] bcodes, int option) {
		try {
		
			// Owners are swapped to full display names for rendering, with the original codes kept
			// in providers so they can be restored after the build and handed to the patient-name
			// link renderer.
			String[] providers = new String[bcodes.length];
			for (int i=0; i < bcodes.length;i++){
				String display = viewHelper.getFullUserName(bcodes[i].getOwner());
				providers[i] = bcodes[i].getOwner();
				bcodes[i].setOwner(display);
				bcodes[i].setSpDisplayName(display);
			}
			BeanTableModel tableModel = new BeanTableModel(bcodes); 		
			String[] pNames = new String[bcodes.length] ;
			Date[] pDobs = new Date[bcodes.length] ;
			String[] lastUpdateBy = new String[bcodes.length] ;
			Boolean[] rRecorded = new Boolean[bcodes.length] ;
			Boolean[] sRecorded = new Boolean[bcodes.length] ;
			String[] pRecorded = new String[bcodes.length] ;
			Date[] bdates = new Date[bcodes.length] ;
			String[] flags = new String[bcodes.length] ;
			String[] notes = new String[bcodes.length] ;
			String[] px = new String[bcodes.length] ;
			String[] dx = new String[bcodes.length] ;
			
			// Rows that never reach the status checks below keep FALSE and null.
			Arrays.fill(rRecorded,Boolean.FALSE);
			Arrays.fill(pRecorded,null);
			
			
			if (bcodes != null && bcodes.length > 0) {
				StringBuffer strBF = null;
				for (int i = 0; i < bcodes.length; i++) {
					pNames[i] = bcodes[i].getPatientName();
					pDobs[i]  = bcodes[i].getPatientDOB();
					flags[i] = bcodes[i].getStatus();
					
					
					if (bcodes[i].getLastUpdateBy()!=null){
						lastUpdateBy[i] = viewHelper.getFullUserName(bcodes[i].getLastUpdateBy());
					}
					
					
					// The last-edit cell shows name and date on two lines; when no last editor is
					// set, the owner is used, which at this point is already the display name set
					// above.
					if(lastUpdateBy[i] !=null && bcodes[i].getLastUpdateDateInString() !=null)
						lastUpdateBy[i] = lastUpdateBy[i] + "\n" + bcodes[i].getLastUpdateDateInString();
					else if(lastUpdateBy[i]==null && bcodes[i].getLastUpdateDateInString() !=null)
						lastUpdateBy[i] = bcodes[i].getOwner()  + "\n" + bcodes[i].getLastUpdateDateInString();
					
					
					// A row counts as recorded when its status is "recorded", or when it has
					// neither diagnosis nor procedure and readytopurge is "Yes"; recorded rows get
					// the check image and TRUE in both boolean arrays.
					if (bcodes[i].getStatus() != null && bcodes[i].getStatus().trim().equals("recorded")){
						pRecorded[i] = "<img src=\"/portal/images/nortafen/general/gen_check.gif\" alt=\"info\" width=\"16\" height=\"16\" align=\"absmiddle\">";
						rRecorded[i] = Boolean.TRUE;
						sRecorded[i] = Boolean.TRUE;
					}
					else if ((bcodes[i].getDX() == null || bcodes[i].getDX().trim().equals(""))
							&& (bcodes[i].getProc() == null || bcodes[i].getProc().trim().equals(""))
							&& (bcodes[i].getReadytopurge() != null) && (bcodes[i].getReadytopurge().trim().equals("Yes"))){
							
								pRecorded[i] = "<img src=\"/portal/images/nortafen/general/gen_check.gif\" alt=\"info\" width=\"16\" height=\"16\" align=\"absmiddle\">";
								rRecorded[i] = Boolean.TRUE;
								sRecorded[i] = Boolean.TRUE;
						}
					else {
						pRecorded[i] = null;
						rRecorded[i] = Boolean.FALSE;
						sRecorded[i] = Boolean.FALSE;
					}
					
					bdates[i] = bcodes[i].getBillingDate();
					// Review and send screens add a link that calls the namespaced addNotes(i)
					// script for that row; other screens show only the read-only note.
					if(option==REVIEW_NOTES_OPTION || option==SEND_NOTES_OPTION){
						strBF = new StringBuffer();
						strBF.append("<textarea name=" + viewHelper.getNamespace() + "note" + i + " cols=\"" + widthOfNote + "\" rows=\"" + lineOfNote + "\" wrap=\"VIRTUAL\" readonly>");
						strBF.append((bcodes[i].getNote() != null)?escapeText(bcodes[i].getNote()):"");
						strBF.append("</textarea>");
						strBF.append("<a href=\"javascript:" + viewHelper.getNamespace() + "addNotes(" + i + ")\">");
						strBF.append("<img src=\"/portal/images/nortafen/general/gen_note.gif\" width=\"30\" height=\"18\" title=\"Click to add your note. Your note will appear as the most recent.\"");
						strBF.append("alt=\"Add note\" border=\"0\"></a>");
						notes[i] = strBF.toString();
					}else{
						notes[i] = "<textarea name=" + viewHelper.getNamespace() + "note" + i + " cols=\"" + widthOfNote + "\" rows=\"" + lineOfNote + "\" wrap=\"VIRTUAL\" readonly>"+
				 				((bcodes[i].getNote() != null)?escapeText(bcodes[i].getNote()):"")+"</textarea>";				
				 	}
				 	
				 							
						// Example: proc "A1", info "Desc", mod "M" and aux "X" with useAuxMods
						// give "A1 Desc<br>Mod: M Aux: X"; with no mod the aux starts its own line
						// as "<br>Aux: X".
						px[i] = HPPPortletUtils.convertNullString(bcodes[i].getProc()) + " " + HPPPortletUtils.convertNullString(bcodes[i].getPxInfo());
						if(bcodes[i].getProcMod()!=null && !bcodes[i].getProcMod().trim().equals("")){
							px[i] = px[i] + "<br>Mod: "+bcodes[i].getProcMod();
							if(viewHelper.useAuxMods){
								if(bcodes[i].getAuxiliary()!=null && !bcodes[i].getAuxiliary().trim().equals("")){
									px[i] = px[i] + " Aux: "+bcodes[i].getAuxiliary();
								}
							}
						}else{
								if(viewHelper.useAuxMods){
									if(bcodes[i].getAuxiliary()!=null && !bcodes[i].getAuxiliary().trim().equals("")){
										px[i] = px[i] + "<br>Aux: "+bcodes[i].getAuxiliary();
									}
								}							
							}
													
						// The diagnosis cell joins code and description with an HTML line break
						// through HPPPortletUtils.getCodeDesc.
						dx[i] = HPPPortletUtils.getCodeDesc(bcodes[i].getDX(),bcodes[i].getDxInfo(),"<br>");
			}
			}
	
			if (flags != null ) {
				// The row statuses are also exposed as a JavaScript array through
				// reviewFlagOptions for client script.
				reviewFlagOptions = JavascriptUtil.toJavaScriptArray(flags,
						true);
						
					} 
			else { 
					reviewFlagOptions = "()";
				}
			tableModel.addColumn("patientName", pNames);
			tableModel.addColumn("patientDOB", pDobs);
			// The "selected" column takes a different form per screen: Boolean checkboxes on
			// review, the image markup on purge, Boolean values on send; with no match no such
			// column is added.
			if(viewHelper.recorded && option == REVIEW_NOTES_OPTION)
				tableModel.addColumn("selected",rRecorded);
			else if(viewHelper.recorded && option == PURGE_NOTES_OPTION)
				tableModel.addColumn("selected",pRecorded);
			else if (option == SEND_NOTES_OPTION)
				tableModel.addColumn("selected",sRecorded);				
			tableModel.addColumn("bdates", bdates);
			tableModel.addColumn("flag", flags);
			tableModel.addColumn("newNote", notes);
			tableModel.addColumn("lastEdit", lastUpdateBy);			
			
			tableModel.addColumn("procedure", px);
			tableModel.addColumn("diagnosis", dx);
			new HierarchicalTableModel(tableModel);
			// The header renderer swap applies to the note and diagnosis columns, whose cells
			// carry HTML.
			PortalColumnModel columnModel = getPortalColumnModel(option);									  
			if(columnModel != null && columnModel.getColumnCount()>0){
				for(int i=0; i<columnModel.getColumnCount();i++){
					if (columnModel.getColumn(i).getIdentifier().equals("newNote") ||
						columnModel.getColumn(i).getIdentifier().equals("diagnosis")){
						columnModel.getColumn(i).setHeaderRenderer(new DefaultHtmlTableCellRenderer());
					}
					
					// On the review screen patient names become links that can switch screens,
					// limited by the allowed users and the original provider codes of each row.
					if(columnModel.getColumn(i).getIdentifier().equals("patientName") &&
						(option == BillingNotesModule.REVIEW_NOTES_OPTION )){	
						ScreenChangeLinkCellRenderer sclRenderer = 
							new ScreenChangeLinkCellRenderer(viewHelper.getNamespace());
						sclRenderer.setAllowedUsers(viewHelper.allowedUsers);
						sclRenderer.setProviders(providers);
						sclRenderer.setDispalyCreateTab(viewHelper.displayCreateTab);
						columnModel.getColumn(i).setCellRenderer(sclRenderer);
												
					} 
				}		
			}			
		
	// Column 0 is the "selected" column, since getPortalColumnModel always inserts it first for
	// the send screen; its header becomes a "Send" checkbox.
	if(option == BillingNotesModule.SEND_NOTES_OPTION ){
			CheckboxHeaderRenderer col0renderer = new CheckboxHeaderRenderer(viewHelper.getNamespace(),"Send");
			columnModel.getColumn(0).setHeaderRenderer(col0renderer);
		}
				
				
			// A pending NEW_SORT_COLUMN means the user just clicked a header; otherwise the stored
			// SORT_COLUMN and SORT_OPTION are reapplied.
			String sortColumnParm = (String) viewHelper.getSessionValue(viewHelper.NEW_SORT_COLUMN);
			String sortOption;
						
			// The session value is a column index as text; it is parsed with Integer.parseInt.
			if(sortColumnParm != null && !sortColumnParm.equals("")){
				columnModel.setSortColumn(Integer.parseInt(sortColumnParm));
						
					// Clicking the column already sorted flips the direction: a stored
					// "Ascending", or none, becomes descending and "Descending" is stored, and the
					// reverse; a new column keeps the stored option unchanged.
					if ( (viewHelper.getSessionValue(viewHelper.SORT_COLUMN) != null ) && 
							(((String) viewHelper.getSessionValue(viewHelper.SORT_COLUMN)).equals(sortColumnParm)) ) {
							sortOption = "Ascending";		
							if(viewHelper.getSessionValue(viewHelper.SORT_OPTION) != null){
									sortOption = (String) viewHelper.getSessionValue(viewHelper.SORT_OPTION);
								}
							if (sortOption.equals("Ascending")){
								columnModel.setAscending(false);
								viewHelper.putSessionValue(viewHelper.SORT_OPTION, "Descending");
								}
							else if(sortOption.equals("Descending")){
								columnModel.setAscending(true);
								viewHelper.putSessionValue(viewHelper.SORT_OPTION, "Ascending");									
								}
					}
				// The click is consumed here, so a plain reload goes through the stored-sort
				// branch instead of flipping again.
				viewHelper.removeSessionValue(viewHelper.NEW_SORT_COLUMN);
				viewHelper.putSessionValue(viewHelper.SORT_COLUMN, sortColumnParm);;
			}else if(viewHelper.getSessionValue(viewHelper.SORT_COLUMN) != null){
				sortColumnParm = (String) viewHelper.getSessionValue(viewHelper.SORT_COLUMN);
				columnModel.setSortColumn(Integer.parseInt(sortColumnParm));												
				sortOption = "Ascending"; 
				if(viewHelper.getSessionValue(viewHelper.SORT_OPTION) != null){						
					sortOption = (String) viewHelper.getSessionValue(viewHelper.SORT_OPTION);
				}
				if(sortOption.equals("Ascending"))
					columnModel.setAscending(true);
				else if(sortOption.equals("Descending"))
					columnModel.setAscending(false);
			}								   
		
				
				
				
				
			// With no records no table is built, so htmlTable keeps whatever an earlier call left
			// there.
			if(bcodes != null && bcodes.length > 0){ 												 
					columnModel.setModelIndexes(tableModel);
					((LinkRenderer) columnModel.getHeaderRenderer()).setClass("nav");
				htmlTable = new PortalHtmlTable(tableModel, columnModel);
				htmlTable.setNamespace(viewHelper.getNamespace());
				htmlTable.setCellPadding("0");
				htmlTable.setCellSpacing("0");
				htmlTable.setBorder("0");				
				htmlTable.build();
				// Restores the owner codes replaced with display names at the start, after the
				// table has been built from the display values.
				for (int i=0; i < bcodes.length;i++){
					bcodes[i].setOwner(providers[i]);
				}	
			}		
		} catch (Exception ex) {
			mLogger.log(Level.SEVERE, "Exception has been caught in prepareHtmlTable() of BillingNotesModule " + ex.getLocalizedMessage(), ex);
		}
	}			
	
	// returns the table, or a message when there are no charges
	// (1 - purge screen, 2 - send screen, 0 - review screen)
	public Object getHtmlTable(int option) {
		Object obj = null;
		// A table with no rows is treated the same as no table; an option outside 0, 1 and 2
		// returns null.
		if (htmlTable == null || htmlTable.getRowMap() == null || htmlTable.getRowMap().length == 0)
		{
	  	if(option == 1)
	  		obj = "There are no valid charges to purge based on filter selections above.";
		if(option == 2)
	  		obj = "There are no valid charges to send based on filter selections above.";  		  			
	  	else if(option == 0)
	  		obj = "There are no valid charges to review based on filter selections above.";  	  			
		}else {
			obj = htmlTable;
		}
		return obj;
	}
    
    public int getNumberOfCharges(){
        int num = 0;
        // Counts the rows of the last built table, and 0 when none has been built.
        if(htmlTable != null && htmlTable.getRowMap()!=null){
           num = htmlTable.getRowMap().length;
        }
        return num;
    }
    
    
	
	/**
	 * Clears both code tables for this site.
	 */
	public void delelteAllCodes() {
		BDO_.deleteDiagnosisCode(siteID);
		BDO_.deleteProcedureCode(siteID);
	}


	private PortalColumnModel getPortalColumnModel(int option){
		PortalColumnModel columnModel = null;										
		// Takes the helper's column model, inserts the leading columns, sets up the flag column
		// for the screen and stores the model in the session.
		columnModel = viewHelper.cpUtil.getColumnModel();
		int numColumn = 0;	
									
		// The "selected" column is always inserted at index 0 on the send screen, and on other
		// screens only when viewHelper.recorded is set.
		if(option == BillingNotesModule.SEND_NOTES_OPTION){
			columnModel.insertColumn(numColumn,"selected","Recorded",null);
			numColumn ++;
		}else if(viewHelper.recorded){
			columnModel.insertColumn(numColumn,"selected","Recorded",null);
			numColumn ++;
		}		
		
		// Patient name and DOB follow at indexes 1 and 2, or 0 and 1 when no "selected" column was
		// inserted.
		columnModel.insertColumn(numColumn,"patientName","Patient Name",null); 
		numColumn ++;
		columnModel.insertColumn(numColumn,"patientDOB","DOB",null);
			
						
		if(columnModel != null){
				
			// Review and send screens render the flag as a None/Review drop-down with "review"
			// preselected.
			if(option == BillingNotesModule.REVIEW_NOTES_OPTION || 
				option == BillingNotesModule.SEND_NOTES_OPTION){
			
			
					HtmlSelectionCellRenderer selectRenderer = new HtmlSelectionCellRenderer();
					selectRenderer.setFieldName(viewHelper.REVIEW_FLAG_SELECTION);
					selectRenderer.appendOption("none","none","None");
					selectRenderer.appendOption("review","review","Review");

					// This preselection is set on the renderer itself, not per row.
					selectRenderer.setSelectedValue("review");
									
					for(int i=0; i<columnModel.getColumnCount();i++){						
						if(columnModel.getColumn(i).getIdentifier().equals("flag")){
							columnModel.getColumn(i).setCellRenderer(selectRenderer);
						}
					}
			}
			else		// remove review flag column when purging charges
			if(option == BillingNotesModule.PURGE_NOTES_OPTION){
				// The purge screen has no review flag, so its column is removed.
				for(int i=0; i<columnModel.getColumnCount();i++){						
					if(columnModel.getColumn(i).getIdentifier().equals("flag")){									
						columnModel.removeColumn(i);
					}
				}							
			}	
			// The configured model is saved under SESSION_NAME_COLUMN_MODEL before it is returned.
			viewHelper.putSessionValue(viewHelper.SESSION_NAME_COLUMN_MODEL,columnModel);		
		}
		
		return columnModel;
	}
	
	/**
	 * Returns a JavaScript array of post-date arrays: entry 0 covers every user together and each
	 * later entry covers one user.
	 */
	public String getPostDateOptionArray(boolean recorded){
		UserPermission[] users = viewHelper.allowedUsers;
		String[] allUsers = null; 
		
		// The current user goes first, followed by each allowed user code.
		if(users != null && users.length > 0){
			allUsers = new String[users.length+1];
			for(int i=0; i<users.length;i++){
				allUsers[i+1] = users[i].getCode();				
			}				
		} else {
			allUsers = new String[1]; 
		}
		
		// Example: two allowed users give allUsers of length 3 and four post-date arrays, index 0
		// for all three users together and indexes 1 to 3 for each single user.
		allUsers[0] = viewHelper.userId;		
				
		int len = allUsers.length;
		Object[][] pdates = new String[len + 1][];
		String[] pdOptions = new String[len + 1];
		for(int i=0; i<(len+1);i++){
			ArrayList pdList = null;
			// Entry i above 0 belongs to allUsers[i-1], so the offset of one matches the combined
			// entry at index 0.
			if(i==0){ // Main box with all users selected
				pdList = BDO_.getPostDates(allUsers,null,recorded);
			}else{  // boxes with one user selected
				String[] userList = new String[1];
				userList[0] = allUsers[i-1];
				pdList = BDO_.getPostDates(userList,null,recorded);
			}
			
			pdates[i] = new String[pdList.size()];
			for(int j=0; j<pdList.size();j++){
				pdates[i][j] = pdList.get(j).toString();
			}
			pdOptions[i] = JavascriptUtil.toJavaScriptArray(pdates[i],false,true);
			
			// An empty list is replaced with a single "No Post Date" option with an empty value.
			if(pdOptions[i].equals("new Array()")){
				pdOptions[i] = "new Array(new Option('No Post Date', ''))";  				
			} 
		}	
		
		// The per-user arrays are joined into one outer JavaScript array.
		return JavascriptUtil.toArray(pdOptions);
	}
	
	public String getReviewFlagOption(){
		StringBuffer bf = new StringBuffer();
		
		// Null is reset to "All" and kept, so later reads of reviewFlag see "All".
		if(reviewFlag==null)
			reviewFlag = "All";
		
		if(reviewFlag.equals("All"))
			bf.append("<option value='All' selected>All Settings</option>");
		else
			bf.append("<option value='All'>All Settings</option>");
	
		// Three options are always written, All, Review and None, with "selected" on the one equal
		// to reviewFlag.
		if(reviewFlag.equals(viewHelper.FLAG_STATUS_REVIEW))														
			bf.append("<option value='"+viewHelper.FLAG_STATUS_REVIEW+"' selected>Review</option>");
		else
			bf.append("<option value='"+viewHelper.FLAG_STATUS_REVIEW+"'>Review</option>");

			
		if(reviewFlag.equals(viewHelper.FLAG_STATUS_NONE))												
			bf.append("<option value='"+viewHelper.FLAG_STATUS_NONE+"' selected>None</option>");
		else
			bf.append("<option value='"+viewHelper.FLAG_STATUS_NONE+"'>None</option>");												
		
		return bf.toString();
	}
	
	// REVIEW_OR_SEND_TAB is 1 for the review tab, anything else for the send tab
	public void initializeScreenElements(int REVIEW_OR_SEND_TAB){
		String strPatientName = null;
		String strStartDate = null;
		String strEndDate = null;
		String strDateType = null;
		String strDateRange = null;	
		
		if(viewHelper != null){
			// Each tab keeps its own session keys, so review and send filters do not overwrite
			// each other.
			if (REVIEW_OR_SEND_TAB == 1){
				strPatientName = viewHelper.PATIENT_NAME_REVIEW;
				strStartDate = viewHelper.START_DATE_REVIEW;
				strEndDate = viewHelper.END_DATE_REVIEW;
				strDateType = viewHelper.DEFAULT_DATE_TYPE_REVIEW;
				strDateRange = viewHelper.DATE_RANGE_REVIEW;
			} else {
				strPatientName = viewHelper.PATIENT_NAME_SEND;
				strStartDate = viewHelper.START_DATE_SEND;
				strEndDate = viewHelper.END_DATE_SEND;
				strDateType = viewHelper.DEFAULT_DATE_TYPE_SEND;
				strDateRange = viewHelper.DATE_RANGE_SEND;
			} 
				
			patientName = (String) viewHelper.getSessionValue(strPatientName);
			
			dateRangeOnChecked = (String) viewHelper.getSessionValue(viewHelper
				.DATE_RANGE_ON);
			// The session value wins; the preference is read only when the session has none.
			if (dateRangeOnChecked == null)
				dateRangeOnChecked = viewHelper.prefI.getValue(viewHelper
					.DATE_RANGE_ON, null);
			
			// Number of days in the default range, "3" when the preference is missing; it must
			// parse as an integer.
			dateRangeDays = viewHelper.prefI.getValue("dateRangeDays", "3");
			
			defaultDateType = (String) viewHelper.getSessionValue(strDateType);
			// A null or empty date type falls back to the DEFAULT_DATE_TYPE preference.
			if (defaultDateType == null || defaultDateType.equals(""))
				defaultDateType = viewHelper.prefI.getValue(viewHelper
					.DEFAULT_DATE_TYPE , null);
			
			startDate = (String) viewHelper.getSessionValue(strStartDate);
			endDate = (String) viewHelper.getSessionValue(strEndDate);
			dateRange = (String) viewHelper.getSessionValue(strDateRange);

			 // With no saved range the choice is "Range" when DATE_RANGE_ON is "Yes", and "All"
			 // otherwise.
			 if (dateRange == null || dateRange.trim().equals("")) {
				 if (dateRangeOnChecked != null && dateRangeOnChecked.equals("Yes"))
					dateRange = "Range"; 
				 else
					dateRange = "All";
			 }
			 // "All" clears both dates and checks the all-dates control; any other value is
			 // treated as a range.
			 if(dateRange.equals("All")){
				startDate = "";
				endDate = "";
				selectAllDate = "checked";
			} else {
				// When either end of the range is missing or blank, both ends are recomputed from
				// today.
				if (startDate == null || endDate == null|| startDate.trim().equals("") || endDate.trim().equals("")){	 
					int daysBack = Integer.parseInt(dateRangeDays);			 
					Date currentDate = new Date();
					endDate = HPPPortletUtils.formatDate(currentDate);
					Calendar cl = Calendar.getInstance();
					cl.setTime(currentDate);
					// Going back daysBack minus one days keeps today inside the count: with "3",
					// the range runs from two days ago to today.
					cl.add(Calendar.DATE, -(daysBack-1));
		 			startDate = HPPPortletUtils.formatDate(cl.getTime());
		 		}
			
				selectRangeDate = "checked";
			}
			
			// Only "Post Date" and "Service Date" mark an option; a null type defaults to "Service
			// Date".
			if (this.defaultDateType != null) {
				if (this.defaultDateType.equals("Post Date"))
					postDateSelected = "selected";
				else if (this.defaultDateType.equals("Service Date"))
					serviceDateSelected = "selected";
			} else {
				serviceDateSelected = "selected";
				this.defaultDateType = "Service Date";
			}
		}
	}
}

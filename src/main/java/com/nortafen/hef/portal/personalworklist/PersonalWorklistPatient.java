package com.nortafen.hef.portal.personalworklist;

import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.portal.HPPModuleUtils;
import com.nortafen.hef.portal.HPPPatient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * PersonalWorklistPatient is a basic data node in personal worklist to store
 * one patient.
 * 
 * <p>
 */
public class PersonalWorklistPatient extends HPPPatient {
	public static final String FOLLOWUP_DATE_ID_DISPLAY_NAME = "FollowUp Date";

	public static final String NOTE_DISPLAY_NAME = "Note";

	private static Logger mLogger = Logger
			.getLogger((PersonalWorklistPatient.cachedClass == null ? (cachedClass = classForName("com.nortafen.hef.portal.personalworklist.PersonalWorklistPatient"))
					: PersonalWorklistPatient.cachedClass).getName());

	private String note;

	private ArrayList notes;

	private Date followUpDate;

	private String accounterNumber;

	/**
	 * This is the maximum number of note characters shown before the ellipsis is added.
	 */
	private int noteLength = 135;

	public PersonalWorklistPatient() {
		super();
	}

	/**
	 * PersonalWorklistPatient constructor.
	 * 
	 * <p>
	 * 
	 * @param owner
	 *        This personal worklist's owner
	 * 
	 * @param mID
	 *        Module ID which owners this patient
	 * 
	 * @param gID
	 *        Group ID which this patient belongs to
	 * 
	 * @param fName
	 *        Patient's first name
	 * 
	 * @param mName
	 *        Patient's middle name
	 * 
	 * @param lName
	 *        Patient's last name
	 * 
	 * @param fID
	 *        Facility ID
	 * 
	 * @param pID
	 *        Patient id
	 * 
	 * @param eID
	 *        Encounter ID
	 * 
	 * @param pDOB
	 *        Patient's date of birth
	 * 
	 * @param fDate
	 *        Patient's follow up date
	 * 
	 * @param nt
	 *        Patient's note
	 * 
	 * @param mrn
	 *        Medical record number
	 * 
	 * @param context
	 *        Patient context
	 */
	public PersonalWorklistPatient(String owner, String mID, String gID,
			String fName, String mName, String lName, String fID, String pID,
			String eID, Date pDOB, Date fDate, String nt, String mrn,
			PatientContextI context) {
		super(owner, mID, fName, mName, lName, fID, pID, eID, pDOB, fDate, mrn,
				context);
		followUpDate = fDate;
		this.setGroupID(gID);
		note = nt;

	} // end Constructor
	
	/**
	 * This is the same as the constructor above, with an empty medical record number.
	 */
	public PersonalWorklistPatient(String owner, String mID, String gID,
			String fName, String mName, String lName, String fID, String pID,
			String eID, Date pDOB, Date fDate, String nt, PatientContextI context) {
		super(owner, mID, fName, mName, lName, fID, pID, eID, pDOB, fDate, "", context);
		followUpDate = fDate;
		this.setGroupID(gID);
		note = nt;

	} // end Constructor

	/**
	 * The follow-up date is read from and written to the inherited date, not the followUpDate
	 * field set in the constructors.
	 */
	public Date getFollowUpDate() {
		return getDate();
	}

	public String getAccounterNumber() {
		return accounterNumber;
	}

	public ArrayList getNotes() {
		return notes;
	}

	public String getNote() {
		return note;
	}

	public void setFollowUpDate(Date s) {
		this.setDate(s);
	}

	/**
	 * Add one note to patients.
	 * 
	 * <p>
	 * 
	 * @param note
	 */
	public void addNotes(Notes note) {
		if (notes != null) {
			notes.add(note);
		}

		else {
			notes = new ArrayList();
			notes.add(note);
		}
		// note is regenerated after each addition, so it always reflects every stored note.
		updateNote();

	} // end addNotes

	public void addNotes(ArrayList nList) {
		if (notes != null) {
			// A new list is built instead of appending in place. Every element of both lists must
			// be a Notes, or the cast throws.
			ArrayList wList = new ArrayList();
			for (int i = 0; i < notes.size(); i++) {
				wList.add((Notes) notes.get(i));
			}
			for (int i = 0; i < nList.size(); i++) {
				wList.add((Notes) nList.get(i));
			}

			notes = wList;
		} else {
			// The caller's list itself is kept, so later additions through this object also change
			// that list.
			notes = nList;
		}
		updateNote();
	} // end addNotes

	/**
	 * updateNotes go through the nodes in this patient notes and extract them
	 * into this.note string for display.
	 */
	private void updateNote() {

		// use StringBuffer to store all notes
		StringBuffer bf = new StringBuffer();
		StringBuffer temp = new StringBuffer();

		bf.append("<a href=\"javascript:viewNotes('");
		bf.append(getPatientID());
		bf.append("','");
		bf.append(getEncounterID());
		bf.append("','");
		bf.append(getFacility());
		bf.append("')\">");

		bf
				.append(
						"<img src=\"/portal/images/nortafen/general/gen_note.gif\" width=\"30\" height=\"18\" "
								+ "title=\"Click to add your note. Your note will appear as the most recent.\" "
								+ "alt=\"Add note\" border=\"0\"></a>")
				.append("&nbsp;");
		int startPos = bf.toString().length();

		int len = noteLength;
		boolean hasNotes = false; // we assume that by default, no notes in the
		// database table for this particular patient

		// not null notes and has at least one records in it
		if (notes != null && notes.size() > 0) {
			Notes[] noteArray = new Notes[0];
			noteArray = (Notes[]) notes.toArray(noteArray);

			// sort this array based on note date
			Arrays.sort(noteArray, new NoteComparator());

			for (int i = 0; i < noteArray.length; i++) {
				try {
					// Notes dated after this cutoff show a timestamp before the author. Undated or
					// older notes show only the author and the text.
					Date date = HPPModuleUtils.convertIntoDate("12/31/2004");
					if (noteArray[i].getNoteDate() != null
							&& noteArray[i].getNoteDate().after(date)) {
						bf
								.append(HPPModuleUtils
										.formatDate(noteArray[i].getNoteDate(),
												"MM/dd/yyyy 'at' hh:mm:ss a, z"))
								.append(" - ")
								.append(
										HPPModuleUtils
												.getDisplayNamefromUserName(noteArray[i]
														.getAuthor()))
								.append(": ").append(noteArray[i].getNotes())
								.append(". ");
						temp
								.append(HPPModuleUtils
										.formatDate(noteArray[i].getNoteDate(),
												"MM/dd/yyyy 'at' hh:mm:ss a, z"))
								.append(" - ")
								.append(
										HPPModuleUtils
												.getDisplayNamefromUserName(noteArray[i]
														.getAuthor()))
								.append(": ").append(noteArray[i].getNotes())
								.append(". ");
					} else {
						bf
								.append(HPPModuleUtils
										.getDisplayNamefromUserName(noteArray[i]
												.getAuthor())).append(": ")
								.append(noteArray[i].getNotes()).append(". ");
						temp
								.append(HPPModuleUtils
										.getDisplayNamefromUserName(noteArray[i]
												.getAuthor())).append(": ")
								.append(noteArray[i].getNotes()).append(". ");
					}
				} catch (Exception ex) {
					// A note that fails to format is logged, and the remaining notes are still
					// processed.
					String msg = "Exception has been caught in PersonalWorklistPatient updateNote(): "
							+ ex.getLocalizedMessage();
					mLogger.log(Level.SEVERE, msg, ex);
				}
			}

			hasNotes = true;
		}

		// add "..." after text.
		if (temp.toString().length() < len) {
			len = temp.toString().length();
		}
		// Only the link-and-icon part of bf is kept, and the displayed text comes from temp.
		String prefix = bf.toString().substring(0, startPos);
		// Truncation counts only the plain note text, not the link prefix. Escaping happens after
		// cutting, so an entity such as &amp; is never split. Example: 200 characters of notes
		// show the first 135, followed by the ellipsis.
		String text = escapeHtml(temp.toString().substring(0, len));
		if (hasNotes && temp.toString().length() > len) {
			note = prefix + text + "&nbsp;&nbsp;...";

		} else {
			note = prefix + text;
		}

	}

	/**
	 * This escapes the five HTML-special characters so note text cannot alter the surrounding
	 * markup.
	 */
	private static String escapeHtml(String s) {
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&#39;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	public void setNote(String n) {
		note = n;
	}

	public void setAccounterNumber(String an) {
		accounterNumber = an;
	}

	static Class cachedClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
} // end class PersonalWorklistPatient

/*
 * Holds a worklist patient with its follow-up date, its notes and an HTML note summary for
 * display. Both addNotes overloads add to the notes list and then call updateNote. updateNote
 * sorts the notes, formats each one with its author's name looked up in userList, then cuts and
 * escapes the text. It stores the result in note, after a link and icon that call viewNotes.
 * setNote overwrites that summary directly, and the new value stays until the next addNotes.
 */
package com.nortafen.hef.portlet.personalworklist;

import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.portal.HPPPatient;
import com.nortafen.hef.portlet.HPPPortletUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PersonalWorklistPatient extends HPPPatient
{
    public final static String FOLLOWUP_DATE_ID_DISPLAY_NAME = "FollowUp Date";
    public final static String NOTE_DISPLAY_NAME = "Note";

    private String note;
    private ArrayList notes;
    private Date followUpDate;
    private String accounterNumber;
    /**
     * Maximum number of plain-text note characters kept in the summary before escaping; longer
     * text gets an ellipsis.
     */
    private int noteLength = 135;

    /**
     * Used to look up note authors' names; set it before adding notes, since names are looked up
     * only when updateNote runs.
     */
    private Hashtable userList;

    private static Logger mLogger = Logger.getLogger(PersonalWorklistPatient.class.getName());

    public PersonalWorklistPatient() {}

    public PersonalWorklistPatient(String owner, String mID, String gID,
                             String fName, String mName,String lName,
                             String fID, String pID,
                             String eID, Date pDOB, Date fDate, String nt, String mrn, PatientContextI context)
    {
        super(owner, mID, fName,	mName, lName, fID, pID, eID, pDOB, fDate, mrn, context);
        this.followUpDate = fDate;
        setGroupID(gID);
        this.note = nt;


    }

    public PersonalWorklistPatient(String owner, String mID,
                                   String gID, String fName,
                                   String mName, String lName,
                                   String fID, String pID,
                                   String eID, Date pDOB,
                                   Date fDate, String nt, PatientContextI context)
    {
        // Same as the constructor above, but passes an empty string as mrn.
        super(owner, mID, fName, mName, lName, fID, pID, eID, pDOB, fDate, "", context);
        this.followUpDate = fDate;
        setGroupID(gID);
        this.note = nt;
    }

    /**
     * Reads the date held by the superclass, which the constructors seed with fDate, rather than
     * the followUpDate field; setFollowUpDate writes that same superclass date.
     */
    public Date getFollowUpDate() {
        return getDate();
    }

    public String getAccounterNumber() {
        return accounterNumber;
    }

    public ArrayList getNotes(){
        return notes;
    }

    public String getNote() {
        return note;
    }

    public void setFollowUpDate(Date s) {
        setDate(s);
    }

    public void addNotes(Notes note) {
        if(notes != null){
            notes.add(note);
        } else{
            // The list is created lazily on the first note.
            notes = new ArrayList();
            notes.add(note);
        }

        updateNote();
    }

    public void addNotes(ArrayList notes) {
        if(this.notes != null){
            // Copies existing and new notes into a fresh list. Each element is cast to Notes, so a
            // non-Notes element throws ClassCastException, and a null argument throws once notes
            // exist.
            ArrayList wList = new ArrayList();
            for(int i = 0; i < this.notes.size(); i++){
                wList.add((Notes)(this.notes.get(i)));
            }
            for(int i = 0; i < notes.size(); i++){
                wList.add((Notes)(notes.get(i)));
            }
            this.notes = wList;
        } else{
            // With no notes yet, the caller's list is adopted as is, so later changes the caller
            // makes to it show up in this patient.
            this.notes = notes;
        }
        updateNote();
    }

    /**
     * Rebuilds note from the current notes. Text is cut before escaping so no entity is split: 200
     * characters of notes show the first 135 plus "&nbsp;&nbsp;...".
     */
    private void updateNote() {
        StringBuffer bf = new StringBuffer();
        StringBuffer temp = new StringBuffer();

        bf.append("<a href = \"javascript:viewNotes('"+escapeJsString(getPatientID())+"',"+"'"+escapeJsString(getEncounterID())+"','"+escapeJsString(getFacility())+"')\">");
        bf.append("<img src = \"/portal/images/nortafen/general/gen_note.gif\" width = \"30\" height = \"18\" title = \"Click to add your note. Your note will appear as the most recent.\" alt = \"Click to add your note. Your note will appear as the most recent. \" border=\"0\"></a>");
        bf.append("&nbsp;");

        // startPos is the length of the whole prefix, so substring(0, startPos) below yields the
        // full link and icon markup.
        int startPos = bf.toString().length();
        int len = noteLength;

        boolean hasNotes = false;

        if (this.notes != null && this.notes.size() > 0) {
            Notes[] noteArray = new Notes[0];
            noteArray = (Notes[])(this.notes.toArray(noteArray));
            // The order comes from NoteComparator and decides which notes fall inside the cut.
            Arrays.sort(noteArray, new NoteComparator());
            for (int i = 0; i < noteArray.length; i++) {
                try {
                    Date date = HPPPortletUtils.convertIntoDate("12/31/2004");

                    // Notes dated after a fixed cutoff get a formatted timestamp prefix; undated
                    // or older notes show only the author and text.
                    if ( noteArray[i].getNoteDate() != null && noteArray[i].getNoteDate().after(date)) {
                        temp.append(HPPPortletUtils.formatDate(noteArray[i].getNoteDate(), "MM/dd/yyyy 'at' hh:mm:ss a, z") +" - " + HPPPortletUtils.getLastNameFirstNamefromUserName(noteArray[i].getAuthor(), userList) + ": " + noteArray[i].getNotes() + ". ");
                    } else {
                        temp.append( HPPPortletUtils.getLastNameFirstNamefromUserName(noteArray[i].getAuthor(), userList) + ": "
                                + noteArray[i].getNotes() + ". ");
                    }
                } catch(Exception ex) {
                    // A note that fails to format is logged and left out; the remaining notes are
                    // still built.
                    mLogger.log(Level.SEVERE, "Exception has been caught in PersonalWorklistPatient updateNote(): " + ex.getLocalizedMessage(), ex);
                }
            }
            hasNotes = true;
        }

        // len becomes the smaller of noteLength and the text length; for example, 50 characters of
        // text gives len 50 and no ellipsis.
        if(temp.toString().length() < len) {
            len = temp.toString().length();
        }

        // Mark the note text as truncated when it is longer than the shown part
        if(hasNotes && temp.toString().length() > len) {
            note =  bf.toString().substring(0, startPos) + escapeHtml(temp.toString().substring(0, len)) + "&nbsp;&nbsp;...";
        } else {
            note = bf.toString().substring(0, startPos) + escapeHtml(temp.toString().substring(0, len));
        }
    }

    /**
     * Replaces the five HTML-special characters with entities; all other characters pass through
     * unchanged.
     */
    private static String escapeHtml(String s) {
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String escapeJsString(String s) {
        // String.valueOf turns null into the text "null", so the loop never sees null.
        String value = String.valueOf(s);
        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '-' || c == '_' || c == '.') {
                out.append(c);
            } else {
                String hex = Integer.toHexString(c);
                out.append("\\u");
                for (int p = hex.length(); p < 4; p++) {
                    out.append('0');
                }
                out.append(hex);
            }
        }
        return out.toString();
    }

    public void setNote(String n) {
        this.note = n;
    }

    public void setAccounterNumber(String an) {
        this.accounterNumber = an;
    }

    public void setUserList(Hashtable users) {
        this.userList = users;
    }
}

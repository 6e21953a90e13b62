/*
 * Builds the billing notes review screen. initializeReview first saves pending edits held in the
 * session when the SAVE_CHANGE flag is "Yes": edited notes, indexes of rows to record and per-row
 * review flags. It writes them through BDO_ onto the code list stored in the session by the
 * previous run. It then rebuilds that list by querying BDO_ once or twice for the selected patient
 * type, stores the result back in the session and prepares the HTML table. getReviewFlagOption
 * renders the review-flag filter options from the same reviewFlag field.
 */
package com.nortafen.hef.portlet.billingnotes;

import java.util.ArrayList;

public class BillingNotesReviewView extends BillingNotesModule {
    public String selectedPatientType;
    public int selectedPatientTypeIndex;
    public String noteLine;
    public String noteCharWidth;
    public String hideRecordedChecked;
    /**
     * The matched label's position becomes selectedPatientTypeIndex. Each label maps to the query
     * type codes passed to getPatientList: All uses 3 and 5, Charges only uses 0, No Charge only
     * uses 1, Charges and No Charge uses 4, and Missing Charges only uses 2 and 3.
     */
    public String patientTypes[] = { "All", "Charges only", "No Charge only", "Charges and No Charge", "Missing Charges only" };
    /**
     * Either null or "hide"; passed unchanged to every getPatientList call.
     */
    private String recorded;
    /**
     * Set only when a query returns rows, so an empty result keeps the previous count.
     */
    private int totalRows;

    /**
     * With this constructor, a null viewHelper makes initializeReview skip all session and query
     * work.
     */
    public BillingNotesReviewView() {
        selectedPatientType = "";
        selectedPatientTypeIndex = 0;
        noteLine = "2";
        noteCharWidth = "25";
        hideRecordedChecked = "";
        recorded = null;
        totalRows = 0;
    }

    public BillingNotesReviewView(BillingNotesViewHelper viewHelper) {
        super(viewHelper);
        selectedPatientType = "";
        selectedPatientTypeIndex = 0;
        noteLine = "2";
        noteCharWidth = "25";
        hideRecordedChecked = "";
        recorded = null;
        totalRows = 0;
    }

    public void initializeReview() {
        initializeScreenElements(1);
        if (viewHelper != null) {
            reviewFlag = (String) viewHelper.getSessionValue(viewHelper.REVIEW_FLAG);
            selectedPatientType = (String) viewHelper.getSessionValue(viewHelper.SELECT_PATIENT_TYPE);
            if (selectedPatientType == null)
                selectedPatientType = patientTypes[0];
            // When the helper allows recorded notes, they are hidden only if the session flag is
            // "Yes"; otherwise they are always hidden.
            if (viewHelper.recorded) {
                String hiderecord = (String) viewHelper.getSessionValue(viewHelper.HIDE_RECORDED_NOTES);
                if ((hiderecord != null) && hiderecord.equals("Yes")) {
                    hideRecordedChecked = "checked";
                    recorded = "hide";
                }
            } else {
                recorded = "hide";
            }
            if ((defaultDateType == null) || defaultDateType.equals(""))
                defaultDateType = "Post Date";
            BillingNotesCodes bcodes[] = viewHelper.getBillingCodeListFromSession();
            // Removing the flag right after reading it makes the save below run once per flag set,
            // not on every later render.
            String saveChange = (String) viewHelper.getSessionValue(viewHelper.SAVE_CHANGE);
            viewHelper.removeSessionValue(viewHelper.SAVE_CHANGE);
            String toRecord[] = null;
            String toReview[] = null;
            String noteList[] = null;
            // Saving needs the previous list from the session; the session arrays are indexed by
            // position in that list, so noteList[j] and toReview[j] belong to bcodes[j].
            if ((saveChange != null) && saveChange.equals("Yes") && (bcodes != null)) {
                toRecord = (String[]) viewHelper.getSessionValue(viewHelper.RECORDED_NOTES_INDEX);
                toReview = (String[]) viewHelper.getSessionValue(viewHelper.REVIEW_FLAG_INDEX);
                noteList = (String[]) viewHelper.getSessionValue(viewHelper.BILLING_NOTES_TO_SAVE);
                noteList = (String[]) viewHelper.getSessionValue(viewHelper.BILLING_NOTES_TO_SAVE);
                for (int j = 0; j < bcodes.length; j++) {
                    if (bcodes[j] == null)
                        continue;
                    String note1 = bcodes[j].getNote();
                    String note2 = null;
                    if (noteList != null) {
                        note2 = noteList[j];
                        bcodes[j].setNote(note2);
                    }
                    // Notes are compared trimmed and case-insensitively, so " Late fee " against
                    // "late FEE" counts as unchanged. A null old note is changed only if the new
                    // one has non-blank text.
                    if (note1 != null) {
                        if (note2 != null)
                            note2 = note2.trim();
                        if (note1.trim().equalsIgnoreCase(note2)) {
                            bcodes[j].setChanged(false);
                        } else {
                            bcodes[j].setChanged(true);
                        }
                    } else if ((note2 != null) && !note2.trim().equals("")) {
                        bcodes[j].setChanged(true);
                    } else {
                        bcodes[j].setChanged(false);
                    }
                    boolean recorded = false;
                    boolean purge = false;
                    // toRecord holds positions as strings. For example, {"0","2"} marks entries 0
                    // and 2 as "recorded" and ready to purge. It is used only if it is non-empty
                    // and no longer than bcodes.
                    if ((toRecord != null) && (toRecord.length > 0) && (bcodes.length >= toRecord.length)) {
                        for (int i = 0; i < toRecord.length; i++) {
                            int index = Integer.parseInt(toRecord[i]);
                            if (j != index)
                                continue;
                            bcodes[index].setStatus("recorded");
                            recorded = true;
                            bcodes[index].setReadytopurge("Yes");
                            purge = true;
                            break;
                        }

                    }
                    // Entries not recorded lose their purge mark and take their status from
                    // toReview, or "none" when no review array was stored.
                    if (!purge)
                        bcodes[j].setReadytopurge(null);
                    if (!recorded && (toReview != null))
                        bcodes[j].setStatus(toReview[j]);
                    else if (!recorded && (toReview == null))
                        bcodes[j].setStatus("none");
                    if (bcodes[j].getReferringDoctor() == null)
                        bcodes[j].setReferringDoctor("");
                    if (noteList != null)
                        bcodes[j].setNote(noteList[j]);
                }

                // Status "none" only skips changeBillingCode; notes flagged as changed are still
                // written by updateBCStatusAndNotes.
                for (int i = 0; i < bcodes.length; i++) {
                    if (bcodes[i].getStatus() == null)
                        bcodes[i].setStatus("none");
                    String status = bcodes[i].getStatus();
                    if (!status.equals("none"))
                        BDO_.changeBillingCode(bcodes[i], true);
                    if (bcodes[i].isChanged())
                        BDO_.updateBCStatusAndNotes(bcodes[i]);
                }

                // Recording and purge marking run in separate passes over every entry, after all
                // status and note updates are written.
                for (int i = 0; i < bcodes.length; i++)
                    BDO_.recordBillingCode(bcodes[i]);

                for (int i = 0; i < bcodes.length; i++)
                    BDO_.setPurgeBillingCode(bcodes[i]);

            }
            // The list is rebuilt from scratch, and postDate is reset to null so no post date
            // filter reaches the queries.
            ArrayList bcList = new ArrayList();
            ArrayList list = null;
            bcodes = new BillingNotesCodes[0];
            postDate = null;
            if ((selectedPatientType != null) && selectedPatientType.equals(patientTypes[0])) {
                selectedPatientTypeIndex = 0;
                // When the filter is "review", type 3 is not queried, so "All" returns only type 5
                // rows.
                if ((reviewFlag == null) || !reviewFlag.equals("review"))
                    if ((startDate != null) && (endDate != null) && !startDate.trim().equals("") && !endDate.trim().equals("")) {
                        list = BDO_.getPatientList(viewHelper.listUsers, null, postDate, patientName, defaultDateType, startDate, endDate, recorded, 3, reviewFlag);
                    } else {
                        list = BDO_.getPatientList(viewHelper.listUsers, null, postDate, patientName, recorded, 3, reviewFlag);
                    }
                if ((list != null) && (list.size() > 0))
                    bcList.addAll(list);
                if ((startDate != null) && (endDate != null) && !startDate.trim().equals("") && !endDate.trim().equals("")) {
                    list = BDO_.getPatientList(viewHelper.listUsers, null, postDate, patientName, defaultDateType, startDate, endDate, recorded, 5, reviewFlag);
                } else {
                    list = BDO_.getPatientList(viewHelper.listUsers, null, postDate, patientName, recorded, 5, reviewFlag);
                }
                if ((list != null) && (list.size() > 0))
                    bcList.addAll(list);
            } else if ((selectedPatientType != null) && selectedPatientType.equals(patientTypes[1])) {
                selectedPatientTypeIndex = 1;
                // These three types always call the date-range overload, and the returned list
                // replaces bcList; a null result is tolerated by the size check below.
                bcList = BDO_.getPatientList(viewHelper.listUsers, null, postDate, patientName, defaultDateType, startDate, endDate, recorded, 0, reviewFlag);
            } else if ((selectedPatientType != null) && selectedPatientType.equals(patientTypes[2])) {
                selectedPatientTypeIndex = 2;
                bcList = BDO_.getPatientList(viewHelper.listUsers, null, postDate, patientName, defaultDateType, startDate, endDate, recorded, 1, reviewFlag);
            } else if ((selectedPatientType != null) && selectedPatientType.equals(patientTypes[3])) {
                selectedPatientTypeIndex = 3;
                bcList = BDO_.getPatientList(viewHelper.listUsers, null, postDate, patientName, defaultDateType, startDate, endDate, recorded, 4, reviewFlag);
            } else if ((selectedPatientType != null) && selectedPatientType.equals(patientTypes[4])) {
                selectedPatientTypeIndex = 4;
                if ((startDate != null) && (endDate != null) && !startDate.trim().equals("") && !endDate.trim().equals("")) {
                    list = BDO_.getPatientList(viewHelper.listUsers, null, postDate, patientName, defaultDateType, startDate, endDate, recorded, 2, reviewFlag);
                } else {
                    list = BDO_.getPatientList(viewHelper.listUsers, null, postDate, patientName, recorded, 2, reviewFlag);
                }
                if ((list != null) && (list.size() > 0))
                    bcList.addAll(list);
                // As in the All branch, type 3 rows are added only when the filter is not
                // "review".
                if ((reviewFlag == null) || !reviewFlag.equals("review")) {
                    if ((startDate != null) && (endDate != null) && !startDate.trim().equals("") && !endDate.trim().equals("")) {
                        list = BDO_.getPatientList(viewHelper.listUsers, null, postDate, patientName, defaultDateType, startDate, endDate, recorded, 3, reviewFlag);
                    } else {
                        list = BDO_.getPatientList(viewHelper.listUsers, null, postDate, patientName, recorded, 3, reviewFlag);
                    }
                    if ((list != null) && (list.size() > 0))
                        bcList.addAll(list);
                }
            }
            if ((bcList != null) && (bcList.size() > 0)) {
                // Passing the zero-length array lets toArray allocate a typed array of exactly the
                // list's size.
                bcodes = (BillingNotesCodes[]) bcList.toArray(bcodes);
                setTotalRows(bcList.size());
            }
            // An empty result clears the session list, so a later save finds no codes and is
            // skipped.
            if ((bcodes != null) && (bcodes.length > 0)) {
                viewHelper.setBillingCodeListIntoSession(bcodes);
                prepareHtmlTable(bcodes, 2);
            } else {
                viewHelper.setBillingCodeListIntoSession(null);
            }
        }
        // Defaulted only after the queries, so they may receive a null name.
        if (patientName == null)
            patientName = "";
    }

    /**
     * A null filter is first stored as "All". Exactly one option is marked selected when the
     * filter is "All", "review" or "none"; any other value leaves all three unselected.
     */
    public String getReviewFlagOption() {
        StringBuffer bf = new StringBuffer();
        if (reviewFlag == null)
            reviewFlag = "All";
        if (reviewFlag.equals("All"))
            bf.append("<option value='All' selected>All Settings</option>");
        else
            bf.append("<option value='All'>All Settings</option>");
        if (reviewFlag.equals("review"))
            bf.append((new StringBuffer()).append("<option value='").append("review").append("' selected>Review</option>").toString());
        else
            bf.append((new StringBuffer()).append("<option value='").append("review").append("'>Review</option>").toString());
        if (reviewFlag.equals("none"))
            bf.append((new StringBuffer()).append("<option value='").append("none").append("' selected>None</option>").toString());
        else
            bf.append((new StringBuffer()).append("<option value='").append("none").append("'>None</option>").toString());
        return bf.toString();
    }

    public int getTotalRows() {
        return totalRows;
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
    }
}

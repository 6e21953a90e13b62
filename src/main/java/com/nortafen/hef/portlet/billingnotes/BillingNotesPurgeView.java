/*
 * Builds the purge tab's list of billing codes for one post date and, when a save was requested,
 * first deletes that date's records. The post date comes from the session, or else from the first
 * date the data object returns for the helper's user list. Two patient-list queries for that date
 * are merged and rendered as table type 3. postDate and BDO_ are inherited from
 * BillingNotesModule.
 */
package com.nortafen.hef.portlet.billingnotes;

import java.util.ArrayList;

public class BillingNotesPurgeView extends BillingNotesModule {
	public BillingNotesPurgeView() {
	}

	public BillingNotesPurgeView(BillingNotesViewHelper viewHelper) {
		super(viewHelper);
	}

	public void initializePurge() {
		// Without a view helper there is no session to read, so nothing is loaded.
		if (viewHelper != null) {

			postDate = (String) viewHelper.getSessionValue(viewHelper.SELECT_POST_DATE);
			if ((postDate == null) || postDate.equals("")) {

				// Falls back to the first returned post date; if none come back, postDate stays
				// null or "" and no query runs.
				ArrayList dates = BDO_.getPostDates(viewHelper.listUsers, null, true);
				if ((dates != null) && (dates.size() > 0)) {
					postDate = dates.get(0).toString();
				}
			}

			String saveChange = (String) viewHelper.getSessionValue(viewHelper.SAVE_CHANGE);
			// A save deletes records only when a user is selected and a post date is known.
			// Afterwards the date list is reloaded and its first date is taken again, so the page
			// shows whatever date now comes first.
			if ((saveChange != null) && saveChange.equals("Yes") && (viewHelper.selectedUser != null) && (postDate != null)) {

				// wipe out the records for this post date and reload the post date list
				removeBillingPatient(viewHelper.selectedUser, postDate);

				ArrayList dates = BDO_.getPostDates(viewHelper.listUsers, null, true);
				if ((dates != null) && (dates.size() > 0))
					postDate = dates.get(0).toString();

			}
			ArrayList bcList = new ArrayList();
			ArrayList list = new ArrayList();
			// "No Post Date" is treated like an empty date and skips the query.
			if ((postDate != null) && !postDate.equals("") && !(postDate.equals("No Post Date"))) {
				list = BDO_.getPatientList(viewHelper.listUsers, null, postDate, null, "purge", 3, "recorded");
			}
			// Null or empty results are skipped, so bcList only gains real rows.
			if ((list != null) && (list.size() > 0)) {
				bcList.addAll(list);
			}

			if ((postDate != null) && !postDate.equals("") && !(postDate.equals("No Post Date"))) {
				list = BDO_.getPatientList(viewHelper.listUsers, null, postDate, null, "recorded", 5, "recorded");
			}
			if ((list != null) && (list.size() > 0)) {
				bcList.addAll(list);
			}

			BillingNotesCodes[] bcodes = new BillingNotesCodes[0];
			if ((bcList != null) && (bcList.size() > 0))
				bcodes = (BillingNotesCodes[]) bcList.toArray(bcodes);

			// setRecorded(true) and table rendering happen only when at least one row was found;
			// otherwise the helper's recorded flag is left as it was.
			if ((bcodes != null) && (bcodes.length > 0)) {
				viewHelper.setRecorded(true);
				prepareHtmlTable(bcodes, 3);
			}
		}
	}

	/**
	 * Synchronized on this view object. The date's billing codes are deleted before its patient
	 * list, and the deletion is scoped by the helper's listUsers and the post date.
	 */
	public synchronized void removeBillingPatient(String username, String postDate) {
		if ((postDate != null) && !postDate.equals("") && !(postDate.equals("No Post Date"))) {
			BDO_.deleteBillingCode(viewHelper.listUsers, null, postDate, true);
			BDO_.deletePatientList(viewHelper.listUsers, null, postDate, true, true, false);
		}
	}
}

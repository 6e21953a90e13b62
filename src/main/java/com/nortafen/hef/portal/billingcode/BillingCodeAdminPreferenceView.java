/*
 * Builds the admin billing-code preferences page. service first runs the parent processing. It
 * then turns stored settings and preference values into "selected"/"checked" attribute strings and
 * month/day/year pieces for the JSP. It also chooses an Upload or Update prompt, depending on
 * whether the site already has both procedure and diagnosis codes stored. The getters load the
 * site's procedure and diagnosis codes into pxCodes and dxCodes on first use. They render those
 * codes as JavaScript arrays or HTML option lists, and getAvailableOptions drops codes that are
 * already selected or that miss a search text. service ends by placing this view in the session
 * under CURRENT_EDIT_VIEW.
 */
package com.nortafen.hef.portal.billingcode;

import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.html.JavascriptUtil;
import com.nortafen.hef.portal.HPPWorklistModule;
import com.nortafen.hef.portal.PortalModuleException;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BillingCodeAdminPreferenceView extends BillingCodePreferenceView {

    public final String BILLING_CLERK_USER = "Billing Clerk";
    public final String PHYSICIAN_USER = "Physician";
    public final String CUSTOMER_USER = "Custom";
    /**
     * Set to "No" only when both code tables have rows; otherwise it keeps its empty initial
     * value.
     */
    public String uploadOption = "";

    // options for selected user in Preference page
    public String clerkSelected = "";
    public String physicianSelected = "";
    public String customerSelected = "";

    // options for selected role (Create, Review and Purge Note) in Preference
    // page
    public String createSelected = "";
    public String reviewSelected = "";
    public String purgeSelected = "";

    // checkbox for role(create, review, purge)
    public String createChecked = "checked";
    public String reviewChecked = "checked";
    public String recordChecked = "checked";
    public String purgeChecked = "checked";
    public String recordDisabled = "";
    /**
     * Filled by fixed character positions in service; all three stay empty when the purge date is
     * null or has 7 or fewer characters.
     */
    public String purgeMonth = "";
    public String purgeDay = "";
    public String purgeYear = "";

    // message for upload_update options
    public String upload_update_message = "";

    // message for button values
    public String upload_update_caption = "";

    /**
     * pxCodes and dxCodes cache the site's codes for the life of this view; once loaded, later
     * getters reuse them instead of querying BDO_ again.
     */
    private BillingCodeDataObject BDO_ = BillingCodeDataObject.getInstance();
    private ProcedureCode[] pxCodes;
    private DiagnosisCode[] dxCodes;

    public BillingCodeAdminPreferenceView(BillingCodeBeanController bean, PortalPageContext context, String jspFilename) {
        super(bean, context, jspFilename);
    }

    @Override
    public void service(HttpServletRequest req, HttpServletResponse res) throws PortalModuleException {

        // The parent's processing runs before the fields below are derived from inherited state
        // such as aSetting and the display flags.
        super.service(req, res);
        setDisplayTarget(false);
        setNeedSort(false);

        getBeanID();
        // Both values come from preferences, but on first access purgeDateStr is replaced by the
        // stored setting's date.
        String userType = prefI.getValue("UserType", null);
        String purgeDateStr = prefI.getValue("purgeDate", null);

        // first time access preferences page
        if ((createTab == null) && (reviewTab == null) && (purgeTab == null) && (aSetting != null)) {
            // copy aSetting settings to global ones
            if (aSetting.getFillPatient())
                fillPatientChecked = "checked";
            else
                fillPatientChecked = "";
            // allowUsers is only ever set to "checked" here, so a false setting leaves whatever
            // value it already had.
            if (aSetting.allowOtherUsers())
                allowUsers = "checked";
            if (aSetting.getDefaultDxCode() != null)
                defaultDxCode = aSetting.getDefaultDxCode();
            if (aSetting.getDefaultPxCode() != null)
                defaultPxCode = aSetting.getDefaultPxCode();
            selectedPxCodes = aSetting.getProcedureCodes();
            selectedDxCodes = aSetting.getDiagnosisCodes();
            if (aSetting.getDefaultTab() != null)
                defaultTab = aSetting.getDefaultTab();
            // Replaces the preference value even when the setting's date is null, which then
            // leaves the purge fields empty.
            purgeDateStr = aSetting.getDateToPurge();
        }

        // Exactly one of the three tab options gets "selected": "reviewNotes" picks review,
        // "purgeNotes" picks purge, and any other value, including null, picks create.
        if ((defaultTab != null) && (defaultTab.equals("reviewNotes")))
            reviewSelected = "selected";
        else if ((defaultTab != null) && (defaultTab.equals("purgeNotes")))
            purgeSelected = "selected";
        else
            createSelected = "selected";

        if (displayCreateTab)
            createChecked = "checked";
        else
            createChecked = "";

        // recordChecked is only recomputed when the review tab is shown; otherwise it keeps its
        // current value, initially "checked".
        if (displayReviewTab) {
            reviewChecked = "checked";
            if (recordable)
                recordChecked = "checked";
            else
                recordChecked = "";
        } else {
            reviewChecked = "";
        }

        if (displayPurgeTab)
            purgeChecked = "checked";
        else
            purgeChecked = "";

        // "Physician" forces allowUsers on and "Custom" forces it off, overriding the stored
        // setting; any other type, including null, selects clerk and leaves allowUsers unchanged.
        if ((userType != null) && (userType.equals(PHYSICIAN_USER))) {
            physicianSelected = "selected";
            allowUsers = "checked";
        } else if ((userType != null) && (userType.equals(CUSTOMER_USER))) {
            customerSelected = "selected";
            allowUsers = "";
        } else {
            clerkSelected = "selected";
        }

        // Reads characters 0-1 as month, 3-4 as day and 6 to the end as year, skipping the
        // separators at positions 2 and 5; an 8-character string yields a 2-digit year and a
        // 10-character one a 4-digit year.
        if (purgeDateStr != null && purgeDateStr.length() > 7) {
            purgeMonth = purgeDateStr.substring(0, 2);
            purgeDay = purgeDateStr.substring(3, 5);
            purgeYear = purgeDateStr.substring(6, purgeDateStr.length());
        }

        // These are fetched directly rather than through the cached fields; if either table is
        // null or empty, the page offers Upload instead of Update.
        DiagnosisCode[] dCodes = BDO_.getDiagnosisCodes(siteID);
        ProcedureCode[] pCodes = BDO_.getProcedureCodes(siteID);
        if (((dCodes != null) && (dCodes.length > 0)) && ((pCodes != null) && (pCodes.length > 0))) {
            uploadOption = "No";
            upload_update_message = " Please click on Update button to remove all the record and update the "
                    + "data from plain text files.";
            upload_update_caption = "Update";
        } else {
            upload_update_message = " There is no Billing Codes data in database, please upload Procedure code "
                    + "and Diagnosis code data from plain text files.";
            upload_update_caption = "Upload";
        }

        // A later request that reads CURRENT_EDIT_VIEW gets this same instance along with the
        // fields filled in above.
        getSession().setAttribute("CURRENT_EDIT_VIEW", this);
    }

    private synchronized ProcedureCode[] getProcedureCodes() {
        return BDO_.getProcedureCodes(siteID);
    }

    private synchronized DiagnosisCode[] getDiagnosisCodes() {
        return BDO_.getDiagnosisCodes(siteID);
    }

    /**
     * Converts each procedure code's key to a string; returns an empty string when there are no
     * codes, so the JSP receives no array.
     */
    public synchronized String getJSPxSIDArray() {
        if (pxCodes == null)
            pxCodes = getProcedureCodes();
        String[] temp = null;
        if ((pxCodes != null) && (pxCodes.length > 0)) {
            temp = new String[pxCodes.length];
            for (int i = 0; i < pxCodes.length; i++) {
                temp[i] = String.valueOf(pxCodes[i].getKey());
            }
        }
        String jsArray = "";
        if (temp != null)
            jsArray = JavascriptUtil.toJavaScriptArray(temp, true, false);
        return jsArray;
    }

    /**
     * Each entry is the trimmed code, one space, and the description; returns an empty string when
     * there are no procedure codes.
     */
    public synchronized String getPxCodeDescJSArray() {
        if (pxCodes == null)
            pxCodes = getProcedureCodes();
        String[] temp = null;
        if ((pxCodes != null) && (pxCodes.length > 0)) {
            temp = new String[pxCodes.length];
            for (int i = 0; i < pxCodes.length; i++) {
                temp[i] = new StringBuffer().append(pxCodes[i].getCode().trim()).append(" ").append(
                        pxCodes[i].getDescription()).toString();
            }
        }
        String jsArray = "";
        if (temp != null)
            jsArray = JavascriptUtil.toJavaScriptArray(temp, true);
        return jsArray;
    }

    public synchronized String getDxCodeDescJSArray() {
        if (dxCodes == null)
            dxCodes = getDiagnosisCodes();
        String[] temp = null;
        if ((dxCodes != null) && (dxCodes.length > 0)) {
            temp = new String[dxCodes.length];
            for (int i = 0; i < dxCodes.length; i++) {
                temp[i] = new StringBuffer().append(dxCodes[i].getCode().trim()).append(" ").append(
                        dxCodes[i].getDescription()).toString();
            }
        }
        String jsArray = "";
        if (temp != null)
            jsArray = JavascriptUtil.toJavaScriptArray(temp, true);
        return jsArray;
    }

    /**
     * The result always has one slot per available procedure code, with the selected codes placed
     * first and the rest blank. For example, with 5 codes and 2 selections it gives [s0, s1, "",
     * "", ""]; selections beyond the code count are dropped.
     */
    public String getSelectedPxCodeJSArray() {

        if (pxCodes == null)
            pxCodes = getProcedureCodes();
        String[] tempCodes = new String[pxCodes.length];
        for (int i = 0; i < pxCodes.length; i++)
            if ((selectedPxCodes != null) && (selectedPxCodes.length > 0) && (i < selectedPxCodes.length))
                tempCodes[i] = selectedPxCodes[i];
            else
                tempCodes[i] = "";
        return JavascriptUtil.toJavaScriptArray(tempCodes, false, true);
    }

    public String getSelectedDxCodeJSArray() {
        if (dxCodes == null)
            dxCodes = getDiagnosisCodes();
        String[] tempCodes = new String[dxCodes.length];
        for (int i = 0; i < dxCodes.length; i++)
            if ((selectedDxCodes != null) && (selectedDxCodes.length > 0) && (i < selectedDxCodes.length))
                tempCodes[i] = selectedDxCodes[i];
            else
                tempCodes[i] = "";
        return JavascriptUtil.toJavaScriptArray(tempCodes, false, true);
    }

    /**
     * Emits one filled option per selected code, then blank options up to the total code count.
     * For example, 5 codes and 2 selections give 2 filled and 3 blank options; if the selections
     * outnumber the codes, no blanks are added.
     */
    public String getSelectedPxCodeJSOptions() {
        if (pxCodes == null)
            pxCodes = getProcedureCodes();
        StringBuffer tempCodes = new StringBuffer();
        if ((selectedPxCodes != null) && (selectedPxCodes.length > 0)) {
            for (int i = 0; i < selectedPxCodes.length; i++)
                tempCodes.append(new StringBuffer().append("<Option value=\"").append(selectedPxCodes[i])
                        .append("\">").append(selectedPxCodes[i]).append("</Option>").toString());
            for (int i = selectedPxCodes.length; i < pxCodes.length; i++)
                tempCodes.append("<Option value=\"\"></Option>");
        } else {
            for (int i = 0; i < pxCodes.length; i++)
                tempCodes.append("<Option value=\"\"></Option>");
        }

        return tempCodes.toString();
    }

    public String getSelectedDxCodeJSOptions() {
        if (dxCodes == null)
            dxCodes = getDiagnosisCodes();
        StringBuffer tempCodes = new StringBuffer();
        if ((selectedDxCodes != null) && (selectedDxCodes.length > 0)) {
            for (int i = 0; i < selectedDxCodes.length; i++)
                tempCodes.append(new StringBuffer().append("<Option value=\"").append(selectedDxCodes[i])
                        .append("\">").append(selectedDxCodes[i]).append("</Option>").toString());
            for (int i = selectedDxCodes.length; i < dxCodes.length; i++)
                tempCodes.append("<Option value=\"\"></Option>");
        } else {
            for (int i = 0; i < dxCodes.length; i++)
                tempCodes.append("<Option value=\"\"></Option>");
        }

        return tempCodes.toString();
    }

    /**
     * Uses the same "code description" format as the JavaScript description arrays, so
     * getAvailableOptions can compare these strings against selected entries.
     */
    private String[] getPxCodeStringArray() {
        if (pxCodes == null)
            pxCodes = getProcedureCodes();
        String[] temp = new String[pxCodes.length];

        for (int i = 0; i < pxCodes.length; i++) {
            temp[i] = new StringBuffer().append(pxCodes[i].getCode().trim()).append(" ").append(
                    pxCodes[i].getDescription()).toString();

        }
        return temp;
    }

    private String[] getDxCodeStringArray() {
        if (dxCodes == null)
            dxCodes = getDiagnosisCodes();
        String[] temp = new String[dxCodes.length];

        for (int i = 0; i < dxCodes.length; i++) {
            temp[i] = new StringBuffer().append(dxCodes[i].getCode().trim()).append(" ").append(
                    dxCodes[i].getDescription()).toString();
        }
        return temp;
    }

    /**
     * opt 0 selects the procedure code list and opt 1 the diagnosis code list; any other value
     * yields an empty result.
     */
    public String getAvailablePxOptions(String[] selectedCodes, String criteria) {
        return getAvailableOptions(selectedCodes, criteria, 0);
    }

    public String getAvailableDxOptions(String[] selectedCodes, String criteria) {
        return getAvailableOptions(selectedCodes, criteria, 1);
    }

    public String getAvailableDxOptions(String[] selectedCodes) {
        return getAvailableOptions(selectedCodes, null, 1);
    }

    /**
     * A code is left out (found = true) in two cases. The first is a non-empty criteria that does
     * not occur in the code string, ignoring case. The second is a selected entry that starts with
     * the code string, or equals it once removeModSev is applied. For example, the selected entry
     * "A10:X Sample" becomes "A10 Sample" and so hides that code.
     */
    private String getAvailableOptions(String[] selectedCodes, String criteria, int opt) {
        StringBuffer newBuf = new StringBuffer();
        int index = 0;
        String[] codeArray = null;

        if (opt == 0)
            codeArray = getPxCodeStringArray();
        else if (opt == 1)
            codeArray = getDxCodeStringArray();
        if (codeArray != null) {
            for (int i = 0; i < codeArray.length; i++) {
                boolean found = false;
                if ((criteria != null) && (!criteria.equals(""))
                        && (codeArray[i].toLowerCase().indexOf(criteria.toLowerCase()) < 0)) {
                    found = true;
                }

                if ((selectedCodes != null) && (selectedCodes.length > 0)) {
                    for (int j = 0; j < selectedCodes.length; j++) {
                        if (selectedCodes[j].startsWith(codeArray[i])
                                || ((removeModSev(selectedCodes[j])).equals(codeArray[i]))) {
                            found = true;
                            break;
                        }
                    }
                }

                if (!found)
                    newBuf.append(new StringBuffer().append("<Option value=\"").append(codeArray[i]).append("\">")
                            .append(codeArray[i]).append("</Option>").toString());

            }
        }
        return newBuf.toString();
    }

    // strips the text between ':' and the first space that follows it
    private String removeModSev(String code) {
        // Only the first ':' and the first space anywhere in the string are used. If that space
        // comes before the colon, or either is missing, the code is returned unchanged.
        int index1 = code.indexOf(":");
        int index2 = code.indexOf(" ");
        if ((index1 > -1) && (index2 > index1))
            code = new StringBuffer().append(code.substring(0, index1)).append(code.substring(index2)).toString();

        return code;
    }

    /**
     * The logger is named after HPPWorklistModule rather than this class.
     */
    private static Logger mLogger = Logger.getLogger(HPPWorklistModule.class.getName());
}

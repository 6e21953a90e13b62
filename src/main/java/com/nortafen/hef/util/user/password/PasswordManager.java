/*
 * Serves a portal page for viewing and editing password policy settings held in a PasswordSettings
 * object. On each view, doView takes the settings cached in the HTTP session under
 * "password_setting_session", and when none are cached it loads them through PasswordUtils and
 * caches them there. When the request carries save_action=YES, processRequest copies each
 * submitted field into the settings and back into the session, and updateXML persists them.
 * displayPasswordSetting then rebuilds the public checkMap and LookupSelect fields from the
 * settings, and getCheckMap turns checkMap entries into "checked" markers. initiateIds must run
 * before the display step because each select takes its element id from the Ids array.
 */
package com.nortafen.hef.util.user.password;

import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.html.LookupSelect;
import com.nortafen.hef.portal.HPPModule;
import com.nortafen.hef.portal.Owner;
import com.nortafen.hef.portal.PortalModuleBean;
import com.nortafen.hef.portal.PortalModuleException;
import com.nortafen.hef.util.PasswordSettings;
import com.nortafen.hef.util.PasswordUtils;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Module whose public fields (checkMap, the selects, Ids, FORM_ELEMENT_NAME, restart_msg) are
 * filled by doView and hold the view state for the current request after it returns.
 */
public class PasswordManager extends HPPModule 
{
    /**
     * Created once in the static initializer at the bottom of the class.
     */
    private static Logger logger;
    /**
     * Settings shown and edited by this module; the same instance is stored in the session, so
     * edits made here persist across views within that session.
     */
    private PasswordSettings pwdSetting;
    /**
     * Captured from the page context in the constructor, so every doView call on this instance
     * reads and writes the same session.
     */
    private HttpSession session;
    /**
     * Same key that doView and processRequest pass to the session as a literal.
     */
    private final String PASSWORD_SETTING_SESSION_NAME = "password_setting_session";
    /**
     * Assigned at the start of every doView from getQName, so it is null until the first view.
     */
    public String FORM_ELEMENT_NAME;
    /**
     * Each of these constants holds the request parameter name that processRequest reads and the
     * checkMap or select name that displayPasswordSetting uses for the same setting.
     */
    public final String ENFORCE_PERIODIC_PASSWORD_CHANGES_FIELD_NAME = "enforce_periodic_password_changes";
    public final String PASSWORD_CHANGE_PERIOD_FIELD_NAME = "password_change_period";
    public final String ENFORCE_PASSWORD_AGE_MINIMUM_FIELD_NAME = "enforce_password_age_minimum";
    public final String PASSWORD_AGE_MINIMUM_FIELD_NAME = "password_age_minimum";
    public final String DISPLAY_PASSWORD_EXPIRATION_WARNING_FIELD_NAME = "display_password_expiration_warning";
    public final String NUMBER_OF_DAYS_BEFORE_EXPIRATION_DATE_TO_DISPLAY_WARNING_FIELD_NAME = "number_of_days_before_expiration_display_warning";
    public final String MAXIMUM_SIGN_IN_ATTEMPTS_BEFORE_LOCKOUT_FIELD_NAME = "maximum_sign_in_attempts_before_lockout";
    public final String PASSWORD_EXPIRATION_GRACE_LOGINS_FIELD_NAME = "password_expiration_grace_logins";
    public final String PASSWORD_LOCKOUT_ALLOW_SYSTEM_RESET_FIELD_NAME = "password_lockout_allow_system_reset";
    public final String LOCKED_PASSWORD_RESET_TIME_FIELD_NAME = "locked_password_reset_time";
    public final String PASSWORD_LOCKOUT_ENFORCE_STAFF_ADMIN_RESET_FIELD_NAME = "password_lockout_enforce_staff_admin_reset";
    public final String PASSWORD_LOCKOUT_DURATION_FIELD_NAME = "password_lockout_duration";
    public final String MINIMUM_PASSWORD_LENGTH_FIELD_NAME = "minimum_password_length";
    public final String MAXIMUM_PASSWORD_LENGTH_FIELD_NAME = "maximum_password_length";
    public final String LOWERCASE_LETTER_REQUIRED_FIELD_NAME = "lowercase_letter_required";
    public final String NUMBER_REQUIRED_FIELD_NAME = "number_required";
    public final String SYMBOL_REQUIRED_FIELD_NAME = "symbol_required";
    public final String UPPERCASE_LETTER_REQUIRED_FIELD_NAME = "uppercase_letter_required";
    public final String CHECK_FOR_PASSWORD_SEQUENCE_FIELD_NAME = "check_for_password_sequence";
    public final String SEQUENCE_MINIMUM_AMOUNT_FIELD_NAME = "minimum_sequence_amount";
    public final String PASSWORD_SAME_AS_USERID_FIELD_NAME = "password_same_as_userid";
    public final String UTILIZE_EXTERNAL_DICTIONARY_FIELD_NAME = "utilize_external_dictionary";
    public final String STORE_AND_UTILIZE_PASSWORDS_HISTORY_FIELD_NAME = "store_and_utilze_passwords_history";
    public final String NUMBER_OF_SET_PASSWORDS_IN_HISTORY_FIELD_NAME = "number_of_set_passwords_in_history";
    public final String PASSWORD_HISTORY_DIFFERNECES_FIELD_NAME = "password_history_differences";
    public final String PASSWORD_SAVE_ACTION = "save_action";
    /**
     * Maps a flag's field name to the string "true" or "false"; replaced with a new map on every
     * display and null before the first one, which getCheckMap treats as empty.
     */
    public HashMap checkMap;
    /**
     * Each select is rebuilt by displayPasswordSetting with the stored value preselected, and some
     * are disabled when the flag they depend on is off.
     */
    public LookupSelect changePeriodSelect;
    public LookupSelect ageMinimumSelect;
    public LookupSelect numDaysBeforeExpirationSelect;
    public LookupSelect graceLoginSelect;
    public LookupSelect maximumAttemptsSelect;
    public LookupSelect resetTimeSelect;
    public LookupSelect lockoutDurationSelect;
    public LookupSelect minimumLengthSelect;
    public LookupSelect maximumLengthSelect;
    public LookupSelect minimumSequenceAmountSelect;
    public LookupSelect historySetNumberSelect;
    public LookupSelect passwordHistorySelect;
    /**
     * Element ids indexed from 0; only some slots are given to selects here (2, 5, 8, 9, 10, 13,
     * 16, 17, 18, 29, 36, 37).
     */
    public String[] Ids;
    /**
     * Stays empty unless a save happened during this instance's doView.
     */
    public String restart_msg = "";
    
    public PasswordManager(final PortalModuleBean bean, final PortalPageContext context, final String jspFilename) {
        super(bean, context, jspFilename);
        this.session = context.getSession();
    }
    
    /**
     * Order matters: settings must be present before a save can edit them, and the save must
     * finish before display so the page shows the values just submitted. displayPasswordSetting
     * reads pwdSetting directly, so it relies on the session or PasswordUtils having supplied
     * settings.
     */
    public void doView(final HttpServletRequest request, final HttpServletResponse response) throws PortalModuleException {
        this.FORM_ELEMENT_NAME = this.getQName("Password_Manager_Form");
        // A cached copy wins over the stored source, so settings saved earlier in this session are
        // shown without reloading them.
        this.pwdSetting = (PasswordSettings)this.session.getAttribute("password_setting_session");
        this.initiateIds();
        final PasswordUtils pwdUtils = new PasswordUtils();
        if (this.pwdSetting == null) {
            this.pwdSetting = pwdUtils.getPasswordSettings();
            if (this.pwdSetting != null) {
                // Only a non-null result is cached, so a failed load is retried on the next view.
                this.session.setAttribute("password_setting_session", this.pwdSetting);
            }
        }
        // Only the exact value "YES" triggers a save; a missing parameter yields the default ""
        // and the view just displays.
        final String save = this.getParameter("save_action", false, false, "");
        if (save != null && save.equals("YES")) {
            this.processRequest();
            // Persists the settings that processRequest has just updated in place, after they were
            // already written back to the session.
            pwdUtils.updateXML(this.pwdSetting);
            this.restart_msg = "Please restart the portal to take your changes in effect.";
        }
        this.displayPasswordSetting();
    }
    
    /**
     * Reads every policy field from the request into pwdSetting and follows two patterns. A flag
     * is stored as submitted when its trimmed value is "true" and as "false" otherwise, so an
     * unchecked box, which browsers do not submit, turns the flag off. A select value is stored as
     * sent, and when absent, as happens for a select rendered disabled, a fallback is stored
     * instead. A few selects have no fallback, and their old value is kept.
     */
    private void processRequest() {
        final String enforcePeriodicChanges = this.getParameter("enforce_periodic_password_changes", false, false, null);
        // The untrimmed submission is what gets stored, so " true" is saved with its space while
        // comparing as true.
        if (enforcePeriodicChanges != null && enforcePeriodicChanges.trim().equals("true")) {
            this.pwdSetting.setEnforcePeriodicChange(enforcePeriodicChanges);
        }
        else {
            this.pwdSetting.setEnforcePeriodicChange("false");
        }
        final String changePeriod = this.getParameter("password_change_period", false, false, null);
        if (changePeriod != null) {
            this.pwdSetting.setChangePeriod(changePeriod);
        }
        else {
            // Fallback "10000" matches the value of the "Never" option built in
            // displayPasswordSetting, so a disabled change-period select reads back as Never.
            this.pwdSetting.setChangePeriod("10000");
        }
        final String enforceAgeMinimum = this.getParameter("enforce_password_age_minimum", false, false, null);
        if (enforceAgeMinimum != null && enforceAgeMinimum.trim().equals("true")) {
            this.pwdSetting.setEnforceAgeMinimum(enforceAgeMinimum);
        }
        else {
            this.pwdSetting.setEnforceAgeMinimum("false");
        }
        final String ageMinimum = this.getParameter("password_age_minimum", false, false, null);
        if (ageMinimum != null) {
            this.pwdSetting.setAgeMinimum(ageMinimum);
        }
        else {
            this.pwdSetting.setAgeMinimum("0");
        }
        final String enforceDisplayWarning = this.getParameter("display_password_expiration_warning", false, false, null);
        if (enforceDisplayWarning != null && enforceDisplayWarning.trim().equals("true")) {
            this.pwdSetting.setDisplayExpirationWarning(enforceDisplayWarning);
        }
        else {
            this.pwdSetting.setDisplayExpirationWarning("false");
        }
        final String numDaysBeforeExpiration = this.getParameter("number_of_days_before_expiration_display_warning", false, false, null);
        if (numDaysBeforeExpiration != null) {
            this.pwdSetting.setNumberOfDaysBeforeExpiration(numDaysBeforeExpiration);
        }
        else {
            this.pwdSetting.setNumberOfDaysBeforeExpiration("0");
        }
        final String graceLogin = this.getParameter("password_expiration_grace_logins", false, false, null);
        if (graceLogin != null) {
            this.pwdSetting.setExpirationGraceLogin(graceLogin);
        }
        else {
            this.pwdSetting.setExpirationGraceLogin("0");
        }
        final String maximumAttempts = this.getParameter("maximum_sign_in_attempts_before_lockout", false, false, null);
        // No fallback here: when the parameter is missing, the previously stored attempt limit
        // stays in place.
        if (maximumAttempts != null) {
            this.pwdSetting.setMaximumAttemptBeforelockout(maximumAttempts);
        }
        final String allowSystemReset = this.getParameter("password_lockout_allow_system_reset", false, false, null);
        if (allowSystemReset != null && allowSystemReset.trim().equals("true")) {
            this.pwdSetting.setAllowReset(allowSystemReset);
        }
        else {
            this.pwdSetting.setAllowReset("false");
        }
        final String resetTime = this.getParameter("locked_password_reset_time", false, false, null);
        if (resetTime != null) {
            this.pwdSetting.setLockedResetTime(resetTime);
        }
        else {
            this.pwdSetting.setLockedResetTime("0");
        }
        final String enforceAdminReset = this.getParameter("password_lockout_enforce_staff_admin_reset", false, false, null);
        if (enforceAdminReset != null && enforceAdminReset.trim().equals("true")) {
            this.pwdSetting.setForceStaffAdminReset(enforceAdminReset);
        }
        else {
            this.pwdSetting.setForceStaffAdminReset("false");
        }
        final String lockoutDuration = this.getParameter("password_lockout_duration", false, false, null);
        if (lockoutDuration != null) {
            this.pwdSetting.setLockoutDuration(lockoutDuration);
        }
        else {
            this.pwdSetting.setLockoutDuration("0");
        }
        final String minimumLength = this.getParameter("minimum_password_length", false, false, null);
        // Minimum and maximum length keep their previous values when not submitted; nothing here
        // checks that the minimum does not exceed the maximum.
        if (minimumLength != null) {
            this.pwdSetting.setMinimumLength(minimumLength);
        }
        final String maximumLength = this.getParameter("maximum_password_length", false, false, null);
        if (maximumLength != null) {
            this.pwdSetting.setMaximumLength(maximumLength);
        }
        // Counts how many of the four character-class flags below are on, so it ranges from 0 to
        // 4; for example, lowercase and number checked with the others off gives 2.
        int number_of_complexities = 0;
        final String lowercaseRequired = this.getParameter("lowercase_letter_required", false, false, null);
        if (lowercaseRequired != null && lowercaseRequired.trim().equals("true")) {
            this.pwdSetting.setLowerCaseRequired(lowercaseRequired);
            ++number_of_complexities;
        }
        else {
            this.pwdSetting.setLowerCaseRequired("false");
        }
        final String numberRequired = this.getParameter("number_required", false, false, null);
        if (numberRequired != null && numberRequired.trim().equals("true")) {
            this.pwdSetting.setNumberRequired(numberRequired);
            ++number_of_complexities;
        }
        else {
            this.pwdSetting.setNumberRequired("false");
        }
        final String symbolRequired = this.getParameter("symbol_required", false, false, null);
        if (symbolRequired != null && symbolRequired.trim().equals("true")) {
            this.pwdSetting.setSymbolRequired(symbolRequired);
            ++number_of_complexities;
        }
        else {
            this.pwdSetting.setSymbolRequired("false");
        }
        final String uppercaseRequired = this.getParameter("uppercase_letter_required", false, false, null);
        if (uppercaseRequired != null && uppercaseRequired.trim().equals("true")) {
            this.pwdSetting.setUpperCaseRequired(uppercaseRequired);
            ++number_of_complexities;
        }
        else {
            this.pwdSetting.setUpperCaseRequired("false");
        }
        // With only four increments above, the count stays below 5, so the total is stored on
        // every save.
        if (number_of_complexities < 5) {
            this.pwdSetting.setNumberOfComplexity(number_of_complexities);
        }
        final String checkSequence = this.getParameter("check_for_password_sequence", false, false, null);
        if (checkSequence != null && checkSequence.trim().equals("true")) {
            this.pwdSetting.setCheckSequence(checkSequence);
        }
        else {
            this.pwdSetting.setCheckSequence("false");
        }
        final String minimumSequenceAmount = this.getParameter("minimum_sequence_amount", false, false, null);
        if (minimumSequenceAmount != null) {
            this.pwdSetting.setMinimumSequenceAmount(minimumSequenceAmount);
        }
        else {
            this.pwdSetting.setMinimumSequenceAmount("0");
        }
        final String sameAsUserID = this.getParameter("password_same_as_userid", false, false, null);
        if (sameAsUserID != null && sameAsUserID.trim().equals("true")) {
            this.pwdSetting.setAllowPasswordSameAsUserID(sameAsUserID);
        }
        else {
            this.pwdSetting.setAllowPasswordSameAsUserID("false");
        }
        final String utilizeDictionary = this.getParameter("utilize_external_dictionary", false, false, null);
        if (utilizeDictionary != null && utilizeDictionary.trim().equals("true")) {
            this.pwdSetting.setUtilizeExternalDictionary(utilizeDictionary);
        }
        else {
            this.pwdSetting.setUtilizeExternalDictionary("false");
        }
        final String utilizeHistory = this.getParameter("store_and_utilze_passwords_history", false, false, null);
        if (utilizeHistory != null && utilizeHistory.trim().equals("true")) {
            this.pwdSetting.setStoreHistory(utilizeHistory);
        }
        else {
            this.pwdSetting.setStoreHistory("false");
        }
        final String numSetHistory = this.getParameter("number_of_set_passwords_in_history", false, false, null);
        if (numSetHistory != null) {
            this.pwdSetting.setNumberOfSetHistory(numSetHistory);
        }
        else {
            this.pwdSetting.setNumberOfSetHistory("0");
        }
        final String passwordHistory = this.getParameter("password_history_differences", false, false, null);
        if (passwordHistory != null) {
            // The history-difference value is kept unchanged when the select is not submitted.
            this.pwdSetting.setHistory(passwordHistory);
        }
        // Writes the edited object back so later views in this session pick it up from the cache.
        this.session.setAttribute("password_setting_session", this.pwdSetting);
    }
    
    /**
     * For each setting, puts the flag value into checkMap, or builds a LookupSelect whose
     * preselected value is the stored one, falling back to a built-in value when the stored one is
     * blank. Selects that depend on a flag are disabled when that flag is off. Only checkMap and
     * the select state change; pwdSetting itself is never modified here.
     */
    private void displayPasswordSetting() {
        this.checkMap = new HashMap();
        final String checkEnforceChange = this.pwdSetting.getEnforcePeriodicChange();
        this.checkMap.put("enforce_periodic_password_changes", checkEnforceChange);
        // Blank stored values, including all-whitespace ones since the value is trimmed first,
        // fall back to "90", the 90-days option.
        String defaultValue = this.pwdSetting.getChangePeriod().trim();
        if (defaultValue == null || defaultValue.trim().equals("")) {
            defaultValue = "90";
        }
        // Owner pairs hold the submitted option value first and its label second; "10000" is the
        // value used for the Never choice.
        Owner[] selectList = new Owner[8];
        selectList[0] = new Owner("10000", "Never");
        selectList[1] = new Owner("1", "1 days");
        selectList[2] = new Owner("7", "7 days");
        selectList[3] = new Owner("14", "14 days");
        selectList[4] = new Owner("30", "30 days");
        selectList[5] = new Owner("90", "90 days");
        selectList[6] = new Owner("180", "180 days");
        selectList[7] = new Owner("365", "365 days");
        this.changePeriodSelect = new LookupSelect("password_change_period", selectList, defaultValue);
        // Ids[2] is the namespace followed by "_2003".
        this.changePeriodSelect.setID(this.Ids[2]);
        String check = this.pwdSetting.getEnforceAgeMinimum();
        this.checkMap.put("enforce_password_age_minimum", check);
        defaultValue = this.pwdSetting.getAgeMinimum().trim();
        if (defaultValue == null || defaultValue.trim().equals("")) {
            defaultValue = "7";
        }
        // Builds 31 options with values 0 through 30: 0 is labelled "No", 1 is "1 day", and each
        // later value is labelled with "days", so index 5 is "5 days".
        selectList = new Owner[31];
        selectList[0] = new Owner("0", "No");
        selectList[1] = new Owner("1", "1 day");
        for (int i = 2; i < 31; ++i) {
            selectList[i] = new Owner(String.valueOf(i), String.valueOf(String.valueOf(i)).concat(" days"));
        }
        this.ageMinimumSelect = new LookupSelect("password_age_minimum", selectList, defaultValue);
        this.ageMinimumSelect.setID(this.Ids[5]);
        // A dependent select is disabled when its own flag is "false", so the browser omits it and
        // processRequest stores the fallback "0".
        if (check != null && check.trim().equals("false")) {
            this.ageMinimumSelect.setDisabled(true);
        }
        check = this.pwdSetting.getDisplayExpirationWarning();
        this.checkMap.put("display_password_expiration_warning", check);
        defaultValue = this.pwdSetting.getNumberOfDaysBeforeExpiration().trim();
        if (defaultValue == null || defaultValue.trim().equals("")) {
            defaultValue = "7";
        }
        selectList = new Owner[31];
        selectList[0] = new Owner("0", "No");
        selectList[1] = new Owner("1", "1 day");
        for (int i = 2; i < 31; ++i) {
            selectList[i] = new Owner(String.valueOf(i), String.valueOf(String.valueOf(i)).concat(" days"));
        }
        this.numDaysBeforeExpirationSelect = new LookupSelect("number_of_days_before_expiration_display_warning", selectList, defaultValue);
        this.numDaysBeforeExpirationSelect.setID(this.Ids[8]);
        if (check != null && check.trim().equals("false")) {
            this.numDaysBeforeExpirationSelect.setDisabled(true);
        }
        defaultValue = this.pwdSetting.getExpirationGraceLogin().trim();
        if (defaultValue == null || defaultValue.trim().equals("")) {
            defaultValue = "1";
        }
        // Grace logins offer 0 (labelled "No") through 20, with each value doubling as its label.
        selectList = new Owner[21];
        selectList[0] = new Owner("0", "No");
        for (int i = 1; i < 21; ++i) {
            selectList[i] = new Owner(String.valueOf(i), String.valueOf(i));
        }
        this.graceLoginSelect = new LookupSelect("password_expiration_grace_logins", selectList, defaultValue);
        this.graceLoginSelect.setID(this.Ids[9]);

        // Without periodic changes, all expiration related settings are switched off
        if (checkEnforceChange != null && checkEnforceChange.trim().equals("false")) {
            this.changePeriodSelect.setDisabled(true);
            this.ageMinimumSelect.setDisabled(true);
            this.numDaysBeforeExpirationSelect.setDisabled(true);
            this.graceLoginSelect.setDisabled(true);
            this.checkMap.put("enforce_password_age_minimum", "false");
            this.checkMap.put("display_password_expiration_warning", "false");
        }
        defaultValue = this.pwdSetting.getMaximumAttemptBeforelockout().trim();
        if (defaultValue == null || defaultValue.trim().equals("")) {
            defaultValue = "3";
        }
        // Attempts run from 0, labelled "None", to 15.
        selectList = new Owner[16];
        selectList[0] = new Owner("0", "None");
        for (int i = 1; i < 16; ++i) {
            selectList[i] = new Owner(String.valueOf(i), String.valueOf(i));
        }
        this.maximumAttemptsSelect = new LookupSelect("maximum_sign_in_attempts_before_lockout", selectList, defaultValue);
        this.maximumAttemptsSelect.setID(this.Ids[10]);
        check = this.pwdSetting.getAllowReset();
        this.checkMap.put("password_lockout_allow_system_reset", check);
        defaultValue = this.pwdSetting.getLockedResetTime().trim();
        if (defaultValue == null || defaultValue.trim().equals("")) {
            defaultValue = "No";
        }
        selectList = new Owner[13];
        // The "No" choice is stored as "999999999"; the other values are minutes, so "240" is 4
        // hours.
        selectList[0] = new Owner("999999999", "No");
        selectList[1] = new Owner("1", "1 min");
        selectList[2] = new Owner("5", "5 mins");
        selectList[3] = new Owner("10", "10 mins");
        selectList[4] = new Owner("15", "15 mins");
        selectList[5] = new Owner("30", "30 mins");
        selectList[6] = new Owner("45", "45 mins");
        selectList[7] = new Owner("60", "60 mins");
        selectList[8] = new Owner("90", "90 mins");
        selectList[9] = new Owner("240", "4 hours");
        selectList[10] = new Owner("360", "6 hours");
        selectList[11] = new Owner("720", "12 hours");
        selectList[12] = new Owner("1440", "24 hours");
        this.resetTimeSelect = new LookupSelect("locked_password_reset_time", selectList, defaultValue);
        this.resetTimeSelect.setID(this.Ids[13]);
        // The reset-time select is usable only while system reset is allowed.
        if (check != null && check.trim().equals("false")) {
            this.resetTimeSelect.setDisabled(true);
        }
        check = this.pwdSetting.getForceStaffAdminReset().trim();
        this.checkMap.put("password_lockout_enforce_staff_admin_reset", check);
        defaultValue = this.pwdSetting.getLockoutDuration().trim();
        if (defaultValue == null || defaultValue.trim().equals("")) {
            defaultValue = "30";
        }
        // Same minute values as the reset-time list but without a "No" choice, so every option is
        // a real duration.
        selectList = new Owner[12];
        selectList[0] = new Owner("1", "1 mins");
        selectList[1] = new Owner("5", "5 mins");
        selectList[2] = new Owner("10", "10 mins");
        selectList[3] = new Owner("15", "15 mins");
        selectList[4] = new Owner("30", "30 mins");
        selectList[5] = new Owner("45", "45 mins");
        selectList[6] = new Owner("60", "60 mins");
        selectList[7] = new Owner("90", "90 mins");
        selectList[8] = new Owner("240", "4 hours");
        selectList[9] = new Owner("360", "6 hours");
        selectList[10] = new Owner("720", "12 hours");
        selectList[11] = new Owner("1440", "24 hours");
        this.lockoutDurationSelect = new LookupSelect("password_lockout_duration", selectList, defaultValue);
        this.lockoutDurationSelect.setID(this.Ids[16]);
        // The inverse of the other dependencies: lockout duration is disabled when staff admin
        // reset is forced ("true"), since then processRequest stores the fallback "0".
        if (check != null && check.trim().equals("true")) {
            this.lockoutDurationSelect.setDisabled(true);
        }
        defaultValue = this.pwdSetting.getMinimumLength().trim();
        if (defaultValue == null || defaultValue.trim().equals("")) {
            defaultValue = "5";
        }
        // Twenty slots filled by values 1 through 20, each stored at index i-1; for example, value
        // 5 lands at index 4.
        selectList = new Owner[20];
        for (int i = 1; i < 21; ++i) {
            selectList[i-1] = new Owner(String.valueOf(i), String.valueOf(i));
        }
        this.minimumLengthSelect = new LookupSelect("minimum_password_length", selectList, defaultValue);
        this.minimumLengthSelect.setID(this.Ids[17]);
        // Both length selects call the same page script on change, so a change to either one
        // triggers checkMaxLength.
        this.minimumLengthSelect.setOnChange("javascript:checkMaxLength()");
        defaultValue = this.pwdSetting.getMaximumLength().trim();
        if (defaultValue == null || defaultValue.trim().equals("")) {
            defaultValue = "15";
        }
        // Maximum length offers 1 through 25, five more values than the minimum list.
        selectList = new Owner[25];
        for (int i = 1; i < 26; ++i) {
            selectList[i-1] = new Owner(String.valueOf(i), String.valueOf(i));
        }
        this.maximumLengthSelect = new LookupSelect("maximum_password_length", selectList, defaultValue);
        this.maximumLengthSelect.setID(this.Ids[18]);
        this.maximumLengthSelect.setOnChange("javascript:checkMaxLength()");
        // The four character-class flags only feed checkMap; the complexity count is rebuilt from
        // them when processRequest saves.
        check = this.pwdSetting.getLowerCaseRequired().trim();
        this.checkMap.put("lowercase_letter_required", check);
        check = this.pwdSetting.getNumberRequired();
        this.checkMap.put("number_required", check);
        check = this.pwdSetting.getSymbolRequired();
        this.checkMap.put("symbol_required", check);
        check = this.pwdSetting.getUpperCaseRequired();
        this.checkMap.put("uppercase_letter_required", check);
        check = this.pwdSetting.getCheckSequence();
        this.checkMap.put("check_for_password_sequence", check);
        defaultValue = this.pwdSetting.getMinimumSequenceAmount().trim();
        if (defaultValue == null || defaultValue.trim().equals("")) {
            defaultValue = "3";
        }
        // Sequence length offers 0 ("No") through 5 and is disabled while sequence checking is
        // off.
        selectList = new Owner[6];
        selectList[0] = new Owner("0", "No");
        for (int i = 1; i < 6; ++i) {
            selectList[i] = new Owner(String.valueOf(i), String.valueOf(i));
        }
        this.minimumSequenceAmountSelect = new LookupSelect("minimum_sequence_amount", selectList, defaultValue);
        this.minimumSequenceAmountSelect.setID(this.Ids[29]);
        if (check != null && check.trim().equals("false")) {
            this.minimumSequenceAmountSelect.setDisabled(true);
        }
        check = this.pwdSetting.getAllowPasswordSameAsUserID();
        this.checkMap.put("password_same_as_userid", check);
        check = this.pwdSetting.getUtilizeExternalDictionary();
        this.checkMap.put("utilize_external_dictionary", check);
        check = this.pwdSetting.getStoreHistory();
        this.checkMap.put("store_and_utilze_passwords_history", check);
        // History size and the history-difference select both depend on the store-history flag
        // held in check at this point.
        defaultValue = this.pwdSetting.getNumberOfSetHistory().trim();
        if (defaultValue == null || defaultValue.trim().equals("")) {
            defaultValue = "3";
        }
        // Values 0 ("No") through 10.
        selectList = new Owner[11];
        selectList[0] = new Owner("0", "No");
        for (int i = 1; i < 11; ++i) {
            selectList[i] = new Owner(String.valueOf(i), String.valueOf(i));
        }
        this.historySetNumberSelect = new LookupSelect("number_of_set_passwords_in_history", selectList, defaultValue);
        this.historySetNumberSelect.setID(this.Ids[36]);
        if (check != null && check.trim().equals("false")) {
            this.historySetNumberSelect.setDisabled(true);
        }
        defaultValue = this.pwdSetting.getHistory().trim();
        if (defaultValue == null || defaultValue.trim().equals("")) {
            defaultValue = "1";
        }
        selectList = new Owner[11];
        selectList[0] = new Owner("0", "No");
        for (int i = 1; i < 11; ++i) {
            selectList[i] = new Owner(String.valueOf(i), String.valueOf(i));
        }
        this.passwordHistorySelect = new LookupSelect("password_history_differences", selectList, defaultValue);
        this.passwordHistorySelect.setID(this.Ids[37]);
        // Unlike the other selects, this one is set to enabled explicitly in the else branch as
        // well.
        if (check != null && check.trim().equals("false")) {
            this.passwordHistorySelect.setDisabled(true);
        }
        else {
            this.passwordHistorySelect.setDisabled(false);
        }
    }
    
    /**
     * Rebuilt on every view, so the ids follow the module's current namespace.
     */
    private void initiateIds() {
        this.Ids = new String[38];

        // Element ids are "<namespace>_2001" through "<namespace>_2038"
        for (int i = 0; i < 38; ++i) {
            // For i = 0 the id is the namespace plus "_2001", and for i = 37 it is the namespace
            // plus "_2038".
            this.Ids[i] = String.valueOf(String.valueOf(this.getNamespace())).concat(String.valueOf(String.valueOf(new StringBuffer("_").append(2001 + i))));
        }
    }
    
    /**
     * Returns "checked" when the stored flag matches the requested side: "true" with yes=true, or
     * "false" with yes=false. For example, number_required stored as "true" gives "checked" for
     * yes=true and "" for yes=false. A missing key, a null map or any other stored value gives "".
     */
    public String getCheckMap(final String key, final boolean yes) {
        String value = "";
        if (this.checkMap != null) {
            value = (String)this.checkMap.get(key);
            // A value other than "true" or "false" is reported on standard output and then
            // rendered as unchecked on both sides.
            if (value != null && !value.equals("true") && !value.equals("false")) {
                System.out.println(String.valueOf(String.valueOf(new StringBuffer("Check value '").append(value).append("' is not a valid check value!!!")).toString()));
            }
            if (value != null && ((value.equals("true") && yes) || (value.equals("false") && !yes))) {
                value = "checked";
            }
            else {
                value = "";
            }
        }
        return value;
    }
    
    static {
        // Logger named after this class's fully qualified name.
        PasswordManager.logger = Logger.getLogger(PasswordManager.class.getName());
    }
}

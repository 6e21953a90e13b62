package com.nortafen.hef.util;

public class PasswordSettings {
   private String enforcePeriodicChange;
   private String changePeriod;
   private String enforceAgeMinimum;
   private String ageMinimum;
   private String displayExpirationWarning;
   private String numberOfDaysBeforeExpiration;
   private String expirationGraceLogin;
   private String maximumAttemptBeforelockout;
   private String allowReset;
   private String lockedResetTime;
   private String forceStaffAdminReset;
   private String lockoutDuration;
   private String minimumLength;
   private String maximumLength;
   private String lowerCaseRequired;
   private String numberRequired;
   private String symbolRequired;
   private String upperCaseRequired;
   private int numberOfComplexity;
   private String checkSequence;
   private String minimumSequenceAmount;
   private String allowPasswordSameAsUserID;
   private String utilizeExternalDictionary;
   private String storeHistory;
   private String numberOfSetHistory;
   private String history;

  /**
   * @return the enforcePeriodicChange
   */
  public String getEnforcePeriodicChange() {
    return enforcePeriodicChange;
  }

  /**
   * @return the changePeriod
   */
  public String getChangePeriod() {
    return changePeriod;
  }

  /**
   * @return the enforceAgeMinimum
   */
  public String getEnforceAgeMinimum() {
    return enforceAgeMinimum;
  }

  /**
   * @return the ageMinimum
   */
  public String getAgeMinimum() {
    return ageMinimum;
  }

  /**
   * @return the displayExpirationWarning
   */
  public String getDisplayExpirationWarning() {
    return displayExpirationWarning;
  }

  /**
   * @return the numberOfDaysBeforeExpiration
   */
  public String getNumberOfDaysBeforeExpiration() {
    return numberOfDaysBeforeExpiration;
  }

  /**
   * @return the expirationGraceLogin
   */
  public String getExpirationGraceLogin() {
    return expirationGraceLogin;
  }

  /**
   * @return the maximumAttemptBeforelockout
   */
  public String getMaximumAttemptBeforelockout() {
    return maximumAttemptBeforelockout;
  }

  /**
   * @return the allowReset
   */
  public String getAllowReset() {
    return allowReset;
  }

  /**
   * @return the lockedResetTime
   */
  public String getLockedResetTime() {
    return lockedResetTime;
  }

  /**
   * @return the forceStaffAdminReset
   */
  public String getForceStaffAdminReset() {
    return forceStaffAdminReset;
  }

  /**
   * @return the lockoutDuration
   */
  public String getLockoutDuration() {
    return lockoutDuration;
  }

  /**
   * @return the minimumLength
   */
  public String getMinimumLength() {
    return minimumLength;
  }

  /**
   * @return the maximumLength
   */
  public String getMaximumLength() {
    return maximumLength;
  }

  /**
   * @return the lowerCaseRequired
   */
  public String getLowerCaseRequired() {
    return lowerCaseRequired;
  }

  /**
   * @return the numberRequired
   */
  public String getNumberRequired() {
    return numberRequired;
  }

  /**
   * @return the symbolRequired
   */
  public String getSymbolRequired() {
    return symbolRequired;
  }

  /**
   * @return the upperCaseRequired
   */
  public String getUpperCaseRequired() {
    return upperCaseRequired;
  }

  /**
   * @return the checkSequence
   */
  public String getCheckSequence() {
    return checkSequence;
  }

  /**
   * @return the minimumSequenceAmount
   */
  public String getMinimumSequenceAmount() {
    return minimumSequenceAmount;
  }

  /**
   * @return the allowPasswordSameAsUserID
   */
  public String getAllowPasswordSameAsUserID() {
    return allowPasswordSameAsUserID;
  }

  /**
   * @return the utilizeExternalDictionary
   */
  public String getUtilizeExternalDictionary() {
    return utilizeExternalDictionary;
  }

  /**
   * @return the storeHistory
   */
  public String getStoreHistory() {
    return storeHistory;
  }

  /**
   * @return the numberOfSetHistory
   */
  public String getNumberOfSetHistory() {
    return numberOfSetHistory;
  }

  /**
   * @return the history
   */
  public String getHistory() {
    return history;
  }

  /**
   * @return the numberOfComplexity
   */
  public int getNumberOfComplexity() {
    return numberOfComplexity;
  }

  /**
   * @param enforce the enforce to set
   */
  public void setEnforcePeriodicChange(String enforce) {
    this.enforcePeriodicChange = enforce;
  }

  /**
   * @param period the period to set
   */
  public void setChangePeriod(String period) {
    this.changePeriod = period;
  }

  /**
   * @param enforce the enforce to set
   */
  public void setEnforceAgeMinimum(String enforce) {
    this.enforceAgeMinimum = enforce;
  }

  /**
   * @param min the min to set
   */
  public void setAgeMinimum(String min) {
    this.ageMinimum = min;
  }

  /**
   * @param display the display to set
   */
  public void setDisplayExpirationWarning(String display) {
    this.displayExpirationWarning = display;
  }

  /**
   * @param num the num to set
   */
  public void setNumberOfDaysBeforeExpiration(String num) {
    this.numberOfDaysBeforeExpiration = num;
  }

  /**
   * @param num the num to set
   */
  public void setExpirationGraceLogin(String num) {
    this.expirationGraceLogin = num;
  }

  /**
   * @param num the num to set
   */
  public void setMaximumAttemptBeforelockout(String num) {
    this.maximumAttemptBeforelockout = num;
  }

  /**
   * @param allow the allow to set
   */
  public void setAllowReset(String allow) {
    this.allowReset = allow;
  }

  /**
   * @param time the time to set
   */
  public void setLockedResetTime(String time) {
    this.lockedResetTime = time;
  }

  /**
   * @param enforce the enforce to set
   */
  public void setForceStaffAdminReset(String enforce) {
    this.forceStaffAdminReset = enforce;
  }

  /**
   * @param duration the duration to set
   */
  public void setLockoutDuration(String duration) {
    this.lockoutDuration = duration;
  }

  /**
   * @param min the min to set
   */
  public void setMinimumLength(String min) {
    this.minimumLength = min;
  }

  /**
   * @param max the max to set
   */
  public void setMaximumLength(String max) {
    this.maximumLength = max;
  }

  /**
   * @param required the required to set
   */
  public void setLowerCaseRequired(String required) {
    this.lowerCaseRequired = required;
  }

  /**
   * @param required the required to set
   */
  public void setNumberRequired(String required) {
    this.numberRequired = required;
  }

  /**
   * @param required the required to set
   */
  public void setSymbolRequired(String required) {
    this.symbolRequired = required;
  }

  /**
   * @param required the required to set
   */
  public void setUpperCaseRequired(String required) {
    this.upperCaseRequired = required;
  }

  /**
   * @param check the check to set
   */
  public void setCheckSequence(String check) {
    this.checkSequence = check;
  }

  /**
   * @param amount the amount to set
   */
  public void setMinimumSequenceAmount(String amount) {
    this.minimumSequenceAmount = amount;
  }

  /**
   * @param allow the allow to set
   */
  public void setAllowPasswordSameAsUserID(String allow) {
    this.allowPasswordSameAsUserID = allow;
  }

  /**
   * @param use the use to set
   */
  public void setUtilizeExternalDictionary(String use) {
    this.utilizeExternalDictionary = use;
  }

  /**
   * @param store the store to set
   */
  public void setStoreHistory(String store) {
    this.storeHistory = store;
  }

  /**
   * @param num the num to set
   */
  public void setNumberOfSetHistory(String num) {
    this.numberOfSetHistory = num;
  }

  /**
   * @param his the his to set
   */
  public void setHistory(String his) {
    this.history = his;
  }

  /**
   * @param complexity the complexity to set
   */
  public void setNumberOfComplexity(int complexity) {
    this.numberOfComplexity = complexity;
  }

 }

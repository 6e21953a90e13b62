/*
 * Holds per-session state for a web user. The user and the site are kept as UID strings, and the
 * Site object and the deprecated User view are transient caches that are rebuilt from those UIDs
 * when needed, so the object stays serializable. Changing the user through setUser or the site
 * through setSite recomputes the admin and authorization flags through authorizingUser. setUser
 * also reruns the password-expiration check against the user's realm. setSite refreshes a map of
 * site flags, which isSiteChanged and setLastSite compare against to track site switches between
 * requests. It also carries short-lived flow data: a verified page that lapses after five minutes
 * without a read, a step count and a selector vector.
 */
package com.ixrotia.common.website;

import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authentication.Realm;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.user.UserManager;
import com.ixrotia.users.User;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class SessionInfo
  implements Serializable
{
  /**
   * Logger keyed by this class, which loadClass resolves once by name and caches in
   * sessionInfoClass.
   */
  private static final LogWrapper LOG = new LogWrapper(SessionInfo.sessionInfoClass == null ? SessionInfo.sessionInfoClass = loadClass("com.ixrotia.common.website.SessionInfo") : SessionInfo.sessionInfoClass, "com.ixrotia.common.website");
  static final long serialVersionUID = 2L;
  public static final String SESSION_INFO_NAME = "ixrotia_session_info";
  public static final String REQUEST_COOKIE_NAME = "ixrotia";
  /**
   * siteSettingsInit copies each of these names into siteSettings as a Boolean flag, and
   * getSiteSetting must be called with these exact strings.
   */
  private static final String[] SITE_SETTINGS = { "Enabled", "Allow Guest Access", "Allow Self Registration", "Force Reauthentication", "Allow Email Replacement Passwords" };
  
  private static final Boolean FALSE = Boolean.FALSE; private static final Boolean TRUE = Boolean.TRUE;
  
  private static final String CURRENT_SITE_UID = "currentSiteUID";
  /**
   * 31536000 equals 365 days when counted in seconds.
   */
  public static final int COOKIE_EXP_TIME = 31536000;
  private Vector selectorVector = null;
  /**
   * 300000 ms is five minutes; getAccountVerifiedPage applies the same window as a literal.
   */
  private static final long VALID_TIME = 300000L;
  /**
   * -1 means no verified page is held; otherwise this is the epoch-millisecond time the page was
   * last set or successfully read.
   */
  private long timeStamp = -1L;
  
  private String accountVerifiedPage = null;
  
  private String pageRequestingVerification = null;
  private int totalSteps = -1;
  private String userUID = null;
  private String fullName = null;
  /**
   * Transient cache that getDeprecatedUser builds from the user UID; it is cleared when the user
   * changes and is absent after deserialization, so it is rebuilt on next access.
   */
  private transient User deprecatedUser = null;
  private boolean isAdmin = false;
  private boolean authorizedUser = false;
  private String lastSiteUID = null;
  /**
   * setSite sets this only when moving away from an existing site; isSiteChanged may clear it, and
   * setLastSite always clears it.
   */
  boolean siteChanged = false;
  private transient Site site = null;
  /**
   * Only siteUID survives serialization; getSite0 re-resolves the transient site from it.
   */
  private String siteUID = null;
  /**
   * Capacity 8 with load factor 0.9 gives a resize threshold of 7, which fits the five flags plus
   * currentSiteUID.
   */
  private HashMap siteSettings = new HashMap(8, 0.9F);
  
  private String redirectURL = null;
  
  private boolean passwordExpired = false;

  // Cached class reference used to build the logger.
  static Class sessionInfoClass;
  
  /**
   * A null user leaves every field at its default: no UID, neither admin nor authorized, and no
   * expiration check.
   */
  public SessionInfo(com.ixrotia.user.User user) {
    if (user == null) {
      return;
    }
    this.userUID = user.getUID();
    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      // The full name is only used in setUser's debug message, so it is captured only when debug
      // logging is on.
      this.fullName = ObjectUtils.getTitle(user);
    }
    // No site is set yet, so authorizingUser always ends with authorizedUser true here.
    authorizingUser(user);
    if (this.siteSettings == null) {
      this.siteSettings = new HashMap(8, 0.9F);
    }
    // This must come after userUID is stored, because checkIfExpired looks the user up again by
    // that UID.
    checkIfExpired();
    
    if (this.siteSettings == null) {
      this.siteSettings = new HashMap(8, 0.9F);
    }
  }
  
  public com.ixrotia.user.User getUser() {
    return getUserByUID();
  }
  
  /**
   * Resolves the stored UID on every call; on a UIDException it falls back to the guest user and
   * makes that the session's user.
   */
  private com.ixrotia.user.User getUserByUID() {
    com.ixrotia.user.User user = null;
    try {
      user = (com.ixrotia.user.User)UserManager.getInstance().getObjectFromUID(this.userUID);
    } catch (UIDException e) {
      LOG.warning("SessionInfo.getUserByUID(): can't find user with UID " + this.userUID + ", will lookup the guest user");
      
      user = EntityUtils.getGuestUser();
      // setUser acts only when the guest's UID differs from the stored one, so this switches the
      // session to the guest and recomputes its flags and expiry.
      setUser(user);
    }
    return user;
  }
  
  public User getDeprecatedUser() {
    if (this.deprecatedUser == null) {
      this.deprecatedUser = EntityUtils.getUserFromUserEntity(getUserByUID());
    }
    return this.deprecatedUser;
  }
  
  /**
   * A null user is ignored, as is a user with the same UID, so flags, the verified page and the
   * expiry state persist until the identity actually changes.
   */
  public void setUser(com.ixrotia.user.User newUser) {
    if (newUser != null) {
      String newUserUID = newUser.getUID();
      if (!newUserUID.equals(this.userUID)) {
        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
          String newFullName = ObjectUtils.getTitle(newUser);
          StringBuffer logMsg = new StringBuffer(256);
          logMsg.append("SessionInfo.setUser: User has changed! old user[").append(this.fullName);
          logMsg.append("], new user[").append(newFullName).append("]");
          LOG.debug(logMsg.toString());
          this.fullName = newFullName;
        }
        this.userUID = newUserUID;
        // A different user must not inherit the old cached view, the verified page or the expiry
        // flag; a timestamp of -1 makes any remaining page read as lapsed.
        this.deprecatedUser = null;
        authorizingUser(newUser);
        this.timeStamp = -1L;
        this.accountVerifiedPage = null;
        this.passwordExpired = false;
        // Runs last so that it checks the newly stored UID.
        checkIfExpired();
      } 
    } 
  }
  
  /**
   * Finds the realm named by the user's domain property and compares that realm's expiration date
   * for the logon name with the current time. Any exception is swallowed and leaves
   * passwordExpired as it was.
   */
  private void checkIfExpired() {
    LOG.debug("Checking if expired");
    try {
      com.ixrotia.user.User user = getUserByUID();
      Realm realm = AuthenticationManager.getDefaultAuthenticationManager().getRealmByID((String)user.getProperty("domain"));
      String username = (String)user.getProperty("logon");
      LOG.debug("Checking if " + username + " expired");
      if (realm.supportsPasswordExpiration()) {
        Date expireDate = realm.getPasswordExpirationDate(username);
        // A null date counts as not expired; a date one second in the past makes before(now) true
        // and marks the password expired.
        if (expireDate != null && expireDate.before(new Date())) {
          LOG.debug(username + " is expired");
          setPasswordExpired(true);
        } else {
          LOG.debug(username + " is not expired");
          setPasswordExpired(false);
        } 
      } else {
        LOG.debug("We don't support expiration");
        setPasswordExpired(false);
      } 
    } catch (Exception anyExc) {}
  }
  
  public void authorizingUser() {
    authorizingUser(getUserByUID());
  }
  
  /**
   * System admins, and users who can reach the site console for the current site, become admins.
   * Admins, and anyone when no site is set, count as authorized; only a non-admin with a site goes
   * through the site authorization check.
   */
  private void authorizingUser(com.ixrotia.user.User user) {
    this.isAdmin = EntityUtils.isSystemAdminUser(user);
    if (!this.isAdmin) {
      this.isAdmin = EndUserUtils.canUserAccessSiteConsole(user, getSite0());
    }
    if (!this.isAdmin && getSite0() != null) {
      
      this.authorizedUser = EndUserUtils.isUserAuthorized(user, getSite0());
    } else {
      
      this.authorizedUser = true;
    } 
  }
  
  public boolean isAuthorizedUser() {
    return this.authorizedUser;
  }
  
  public boolean isAdminUser() {
    return this.isAdmin;
  }
  
  /**
   * Lazily resolves the transient site from siteUID; if the lookup returns null, the UID is
   * cleared so later calls stop retrying.
   */
  private Site getSite0() {
    if (this.site == null && this.siteUID != null) {
      this
        .site = SiteManager.getInstance().getSite(this.siteUID);
      if (this.site == null) {
        this.siteUID = null;
      }
    } 
    return this.site;
  }
  
  private void setSite0(Site newSite) {
    this.site = newSite;
    if (this.site == null) {
      this.siteUID = null;
    } else {
      
      this.siteUID = this.site.getUID();
    } 
  }
  
  public Site getSite() {
    return getSite0();
  }
  
  /**
   * Passing the same reference or a site with the same UID returns without touching settings or
   * flags. Moving from no site to a site does not set siteChanged; only leaving an existing site
   * does.
   */
  public void setSite(Site newSite) {
    if (getSite0() == newSite)
      return; 
    if (getSite0() != null) {
      String newSiteUID = (newSite == null) ? null : newSite.getUID();
      // siteUID is non-null whenever getSite0 returned a site, so this equals call cannot fail on
      // it.
      if (this.siteUID.equals(newSiteUID)) {
        return;
      }
      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        
        StringBuffer logMsg = new StringBuffer(256);
        logMsg.append("SessionInfo.setSite: there is a site changed! old site[").append(getSite0().getTitle());
        logMsg.append("], new site[").append((newSite == null) ? "null" : newSite.getTitle()).append("]");
        LOG.debug(logMsg.toString());
      } 
      this.siteChanged = true;
    } 
    
    // The site is stored first, because both siteSettingsInit and authorizingUser read it back
    // through getSite0.
    setSite0(newSite);
    siteSettingsInit();
    authorizingUser();
  }
  
  /**
   * Writes one Boolean for each SITE_SETTINGS entry plus the site's UID under currentSiteUID; with
   * no site the map is emptied, so every getSiteSetting call then returns null.
   */
  public void siteSettingsInit() {
    if (getSite0() != null) {
      for (int i = 0; i < SITE_SETTINGS.length; i++) {
        Boolean setTo = SiteUtils.isSiteSettingSet(getSite0(), SITE_SETTINGS[i]) ? 
          TRUE : FALSE;
        this.siteSettings.put(SITE_SETTINGS[i], setTo);
      } 
      this.siteSettings.put("currentSiteUID", getSite0().getUID());
    } else {
      this.siteSettings.clear();
    } 
  }
  
  /**
   * Returns a Boolean for a site flag or the UID String for currentSiteUID; the result is null for
   * a null name, an unknown name or when no site is set.
   */
  public Object getSiteSetting(String setting) {
    if (setting == null) {
      return null;
    }
    return this.siteSettings.get(setting);
  }
  
  public String getRedirectURL() {
    return this.redirectURL;
  }
  
  /**
   * A null location is ignored, so this setter keeps the previous redirect URL rather than
   * clearing it.
   */
  public void setRedirectURL(String location) {
    if (location != null) {
      this.redirectURL = location;
    }
  }

  
  public Vector getSelectorVector() {
    return this.selectorVector;
  }
  
  public void setSelectorVector(Vector selector) {
    this.selectorVector = selector;
  }
  public int getTotalSteps() {
    return this.totalSteps;
  }
  
  public void setTotalSteps(int steps) {
    this.totalSteps = steps;
  }
  
  public String getAccountVerifiedPage() {
    long now = System.currentTimeMillis();
    // Each successful read extends the page's validity window.
    if (now < this.timeStamp + 300000L) {
      this.timeStamp = now;
      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        LOG.debug("SessionInfo.getAccountVerifiedPage: this page[" + this.accountVerifiedPage + "] is still valid");
      }
    }
    else {
      
      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        LOG.debug("SessionInfo.getAccountVerifiedPage: this page[" + this.accountVerifiedPage + "] is no longer valid.");
      }
      
      this.accountVerifiedPage = null;
    } 
    
    return this.accountVerifiedPage;
  }
  
  /**
   * Starts the five-minute window now; null resets the timestamp to -1 so that the page reads as
   * absent.
   */
  public void setAccountVerifiedPage(String pageName) {
    this.accountVerifiedPage = pageName;
    if (pageName == null) {
      this.timeStamp = -1L;
    } else {
      this.timeStamp = System.currentTimeMillis();
    } 
  }
  
  public String getPageRequestingVerification() {
    return this.pageRequestingVerification;
  }
  
  public void setPageRequestingVerification(String pageName) {
    this.pageRequestingVerification = pageName;
  }
  
  /**
   * A pending change is confirmed only if the remembered last site UID differs from the current
   * one in siteSettings, so switching away and back before setLastSite turns the flag off again.
   * Without a last site or a current site, the flag is returned as it stands.
   */
  public boolean isSiteChanged() {
    if (this.siteChanged && this.lastSiteUID != null && getSite0() != null) {
      
      this.siteChanged = !this.lastSiteUID.equals(this.siteSettings.get("currentSiteUID"));
      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        LOG.debug("SessionInfo.isSiteChanged: " + this.siteChanged + " after verification.");
      }
    }
    else if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      LOG.debug("SessionInfo.isSiteChanged: " + this.siteChanged);
    } 
    
    return this.siteChanged;
  }

  
  /**
   * Clears the change flag and records the current site's UID as the baseline for isSiteChanged;
   * with no site, the previous baseline is kept.
   */
  public void setLastSite() {
    this.siteChanged = false;
    if (getSite0() != null) {
      this.lastSiteUID = (String)this.siteSettings.get("currentSiteUID");
    }
  }
  
  public void setPasswordExpired(boolean expired) {
    this.passwordExpired = expired;
  }
  
  public boolean isPasswordExpired() {
    return this.passwordExpired;
  }
  
  /**
   * Clears only the step count and the selector; the user, site, verified page and redirect
   * remain.
   */
  public void resetSessionSettings() {
    this.totalSteps = -1;
    this.selectorVector = null;
  }
  
  /**
   * Turns a missing class into a NoClassDefFoundError, so a failure while building LOG during
   * static initialization surfaces as an Error.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    } 
  }
}

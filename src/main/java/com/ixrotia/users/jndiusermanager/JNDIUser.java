/*
 * Represents one directory user backed by JNDI and maps it onto the generic user fields. One
 * constructor builds a new, unsaved user from a user name. Another builds a user from an existing
 * entry's DN and the attributes a search returned, and init copies each mapped attribute into the
 * fields. Setters for the attribute configured as the RDN rebuild dn through updateDN and makeRDN.
 * oldDN records the name the entry has in the directory, and a null oldDN means the entry does not
 * exist yet. save turns the fields into attributes through getSaveAttributes, then either creates
 * the entry or renames it and writes only the differences chosen by getModTypeImpl against
 * getCurrentAttributes. Each directory call borrows a pooled context from the JNDIUserManager and
 * hands it back in a finally block, through the bad-context method on failure; group IDs come from
 * a static cache shared by all users.
 */
package com.ixrotia.users.jndiusermanager;

import com.ixrotia.common.ArrayUtils;
import com.ixrotia.common.DateUtils;
import com.ixrotia.common.StringUtils;
import com.ixrotia.conversion.UpgradeUtils;
import com.ixrotia.jndi.ContextPool;
import com.ixrotia.jndi.ContextPoolManager;
import com.ixrotia.jndi.JNDIUtils;
import com.ixrotia.jndi.TimeoutException;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.generic.GenericUser;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheAlreadyExistsException;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.TimeToLiveStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.CompoundName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Extends GenericUser, whose fields and addlFields map hold the user data, and adds the directory
 * name pair dn and oldDN plus the cn, uid and userContext values that only the directory mapping
 * needs.
 */
public class JNDIUser extends GenericUser {

  private final static LogWrapper LOG = 
    new LogWrapper(JNDIUser.class, "com.ixrotia.users.jndiusermanager");
  
  static final long serialVersionUID = -3415906057394281538L;
  
  /**
   * Logical attribute names. Most uses pass them through JNDIDictionary.getUserAttribute to get
   * the directory's real name first, and isSameAttribute compares the mapped name with a directory
   * name ignoring case.
   */
  public static final String ATTR_OBJECTCLASS = "objectclass";

  public static final String ATTR_MAIL = "mail";
  public static final String ATTR_UID = "uid";
  public static final String ATTR_CN = "cn";
  public static final String ATTR_SN = "sn";
  public static final String ATTR_USER_ID = "portaluid";
  public static final String ATTR_UNIQUE_ID = "uniqueid";

  public static final String ATTR_GIVENNAME = "givenname";
  public static final String ATTR_PASSWORD = "userpassword";
  public static final String ATTR_TEL = "telephonenumber";
  public static final String ATTR_FAX = "facsimiletelephonenumber";
  public static final String ATTR_LANGUAGE = "language";
  public static final String ATTR_CITY = "l";
  public static final String ATTR_STATE = "st";
  public static final String ATTR_MOBILE_PHONE = "mobile";
  public static final String ATTR_NIGHT_PHONE = "homephone";
  public static final String ATTR_ZIP = "postalcode";
  public static final String ATTR_ADDR1 = "street";
  public static final String ATTR_MIDDLE_NAME = "middlename";
  public static final String ATTR_GENDER = "gender";
  public static final String ATTR_DOB = "dob";
  public static final String ATTR_COUNTRY = "c";
  public static final String ATTR_EMPLOYER = "employer";
  public static final String ATTR_TIMEZONE = "timezone";
  public static final String ATTR_DOMAIN = "domain";
  public static final String ATTR_ALT_DOMAIN = "altdomain";
  public static final String ATTR_OWNER_ID = "portalowner";
  public static final String ATTR_CREATED_DATE = "portalcreateddate";
  public static final String ATTR_PRIMARY_GROUP_ID = "primarygroup";
  
  /**
   * Results of getModTypeImpl. save turns MOD_ADD, MOD_DEL and MOD_REPL into DirContext ADD,
   * REMOVE and REPLACE modification items, and MOD_IGNORE produces no item.
   */
  private static final int MOD_ADD    = 1;
  private static final int MOD_DEL    = 2;
  private static final int MOD_REPL   = 3;
  private static final int MOD_IGNORE = 4;
  
  /**
   * dn is the name the entry should have and oldDN the name it has now. isNewUser treats a null
   * oldDN as not yet created, save renames when the two differ, and after a successful save both
   * refer to the same name.
   */
  public CompoundName dn = null;
  public CompoundName oldDN = null;

  /**
   * Read once when the class loads. debug gates the timing and attribute dumps, RDN_ATTR names the
   * attribute that forms an entry's last DN component, and LOOKUP_ATTR names the attribute that
   * holds the login user name.
   */
  protected static final boolean debug;
  protected static final String RDN_ATTR;
  protected static final String LOOKUP_ATTR;

  protected static final String GROUP_ID_CACHE_REGION_NAME = "epi:com.ixrotia.users.jndiusermanager.jndiuser.group_id_cache";
  /**
   * -2 marks the timeout as not yet read; createGroupIDCache replaces it with the configured value
   * on first use.
   */
  protected static long GROUP_ID_CACHE_TTL;

  /**
   * Shared by every JNDIUser instance and created lazily by getGroupIDCache, so it stays null
   * until the first group lookup or invalidation.
   */
  protected static Cache groupIDCache; 

  static {
    // Only the exact lowercase string "true" turns debug on; "TRUE" or "yes" leave it off.
    debug = (JNDIDictionary.getInstance().getDebug()).equals("true");
    RDN_ATTR = 
      JNDIDictionary.getInstance().getRDNAttribute();
    LOOKUP_ATTR = 
      JNDIDictionary.getInstance().getLookupAttribute();
    GROUP_ID_CACHE_TTL = -2L;
    groupIDCache = null;
  }

  /**
   * Local copies of the cn and uid values. setUserName also writes one of them when the RDN
   * attribute is the lookup attribute, and makeRDN reads them when building the RDN.
   */
  protected String cn = null;
  protected String uid = null;
  /**
   * Parent DN string under which this user's entry lives. It comes from the domain for new users
   * and from the entry's own DN for users read from the directory.
   */
  protected String userContext = null;
  /**
   * Set by processAttribute while getSaveAttributes runs. It tells that method whether one of the
   * six mapped name fields already carried the user name under the lookup attribute, so it only
   * has meaning during that call.
   */
  private boolean foundLookup = false;

  /**
   * Sets none of the DN, context or domain fields, so each of them stays null until a caller fills
   * it.
   */
  protected JNDIUser() {}
  
  /**
   * Delegates with a null domain, which setDomain replaces with the realm of the default user
   * context when the realm list does not contain it.
   */
  public JNDIUser(String userName, String password, UserManager manager) throws NamingException {
    this(userName, password, null, manager);
  }
  
  /**
   * Builds a new, unsaved user. oldDN stays null, so isNewUser is true, updateDN builds names from
   * userContext, and save will create the entry rather than modify it.
   */
  public JNDIUser(String userName, String password, String domain, 
                  UserManager manager) throws NamingException, NoPermissionException {

    super(manager);

    long start = 0;
    long elapsed = 0;
    
    if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      start = System.currentTimeMillis();
      LOG.debug("JNDIUser.JNDIUser: userName(" + userName + 
                ") domain(" + domain + 
                ")");
    }
    
    // setDomain must run first because it fills userContext, which updateDN and the DN built below
    // use as the parent name.
    setDomain(domain);
    setUserName(userName);
    setPassword(password);
    setCreatedDate(new Date());
    // Draws the next number from the directory counter through getLastUID, so constructing a user
    // writes to the directory even if it is never saved. A failed counter read leaves the ID at
    // -1, which save later refuses for a new entry.
    setID();
    setUniqueID();
    // Copies the user name into whichever field the lookup attribute maps to, and again for the
    // RDN attribute when it differs, so makeRDN finds a value. Example: with lookup attribute mail
    // and RDN attribute uid, the name goes into both email and uid.
    loadFromUserName(userName, LOOKUP_ATTR);
    if (!RDN_ATTR.equalsIgnoreCase(LOOKUP_ATTR)) {
      loadFromUserName(userName, RDN_ATTR);
    }

    // Rebuilds dn from the user context plus the RDN; this replaces any dn that updateDN produced
    // while the setters above ran.
    try {
      dn = new CompoundName(getUserContext(), JNDIDictionary.syntax);
      dn.add(makeRDN(super.getUserName()));
    } catch (InvalidNameException e) {
      LOG.error("JNDIUser.JNDIUser: invalid name.", e);
    }

    if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      elapsed = System.currentTimeMillis() - start;
      LOG.debug("JNDIUser.JNDIUser: dn(" + dn.toString() + ") took " + elapsed + " ms");
    }
  }
  /**
   * Maps a configured attribute name onto one of six setters by comparing mapped names, and the
   * first match wins. An attribute outside these six is only logged, leaving the name stored only
   * as the user name.
   */
  private void loadFromUserName(String userName, String attr) {
    if (isSameAttribute(ATTR_UID, attr))
      setUID(userName);
    else if (isSameAttribute(ATTR_CN, attr))
      setCN(userName);
    else if (isSameAttribute(ATTR_SN, attr))
      setLastName(userName);
    else if (isSameAttribute(ATTR_GIVENNAME, attr))
      setFirstName(userName);
    else if (isSameAttribute(ATTR_TEL, attr))
      setDayPhone(userName);
    else if (isSameAttribute(ATTR_MAIL, attr))
      setEmail(userName);
    else
      LOG.debug("JNDIUser.loadFromUserName: can't map username(" + userName + 
                ") to " + attr); 
  }
  /**
   * Replaces the generic ID assignment with the next value of the directory counter, or -1 when
   * the counter cannot be updated.
   */
  protected void setID() {
    setID(getLastUID());
  }
  /**
   * Builds a user for an entry that already exists. oldDN is set before anything else so isNewUser
   * is false, and updateDN derives names from oldDN while init runs its setters.
   */
  public JNDIUser(CompoundName dnName, Attributes attributes, UserManager manager) {

    super(manager);

    long start = 0;
    long elapsed = 0;

    if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      start = System.currentTimeMillis();
      LOG.debug("JNDIUser.JNDIUser: dn(" + dnName.toString() + ")");
    }

    oldDN = dnName;
    // Derives the context from the DN and may take the domain stored on the entry. The next line
    // then sets the domain to the realm of that context, and setDomain keeps the context already
    // set.
    setUserContext(dnName, attributes);
    setDomain(JNDIDictionary.getRealmID(getUserContext()));

    try {
      // create=true lets init write a missing portal ID or unique ID back to the entry. Any
      // failure is only logged, and the user keeps whatever fields were set before it.
      init(attributes, /*create*/true);
    } catch (Exception e) {
      LOG.error("JNDIUser.JNDIUser: Retrieving JNDIUser attributes", e);
    }

    try {
      // Normalizes the name to the user context plus the last RDN of dnName. dn and oldDN point at
      // the same object afterwards, so there is no pending rename.
      CompoundName newDN = new CompoundName(getUserContext(), JNDIDictionary.syntax);
      String RDN =  JNDIDictionary.getRdn(dnName);
      newDN.add(RDN);
      dn = newDN;
      oldDN = newDN;
      // Without schema extension, the name and value parts of the RDN are also stored through
      // GenericUser's setProperty, so they can be read back as a property.
      if ((JNDIDictionary.getSchemaExtension()).equals("false"))
        super.setProperty(JNDIDictionary.getName(RDN), 
                          JNDIDictionary.getValue(RDN));
    } catch (InvalidNameException e) {
      // If the context cannot be parsed into a name, the DN as passed in is used for both dn and
      // oldDN.
      dn = dnName;
      oldDN = dnName;
      LOG.debug("JNDIUser.JNDIUser: use dnName");
    }

    if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      elapsed = System.currentTimeMillis() - start;
      LOG.debug("JNDIUser.JNDIUser: dn(" + dn.toString() + ") took " + elapsed + " ms");
    }
  }

  /**
   * Copies each mapped attribute into the user; multiValue is handed to getAttrAsString for every
   * string field. Order matters, because the name setters call updateCN and updateDN, which read
   * the field values set so far.
   */
  protected void init(Attributes attributes, boolean create) throws NamingException {

    boolean multiValue = 
      JNDIDictionary.getStandardPropertyValueMultiple().equals("true");

    // uid is assigned directly rather than through setUID, so reading an existing entry does not
    // run updateDN for it.
    uid = JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_UID)), 
                                         multiValue);
    setCN(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_CN)), 
                                         multiValue));
    setLastName(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_SN)), 
                                               multiValue));
    setPassword(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_PASSWORD)), 
                                               multiValue));
    setEmail(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_MAIL)), 
                                            multiValue));
    setFax(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_FAX)), 
                                          multiValue));
    setFirstName(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_GIVENNAME)), 
                                                multiValue));
    setCity(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_CITY)), 
                                           multiValue));
    setState(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_STATE)), 
                                            multiValue));
    setLanguage(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_LANGUAGE)), 
                                               multiValue));
    setDayPhone(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_TEL)), 
                                               multiValue));
    setMobilePhone(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_MOBILE_PHONE)), 
                                                  multiValue));
    setNightPhone(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_NIGHT_PHONE)), 
                                                 multiValue));
    setZipCode(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_ZIP)), 
                                              multiValue));
    setAddress1(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_ADDR1)), 
                                               multiValue));
    setCountry(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_COUNTRY)), 
                                              multiValue));
    setMidName(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_MIDDLE_NAME)), 
                                              multiValue));
    setGender(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_GENDER)), 
                                             multiValue));
    setDOB(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_DOB)), 
                                          multiValue));
    setEmployer(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_EMPLOYER)), 
                                               multiValue));
    setAlternateDomain(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_ALT_DOMAIN)), 
                                                      multiValue));
    // These three are read as integers; getPortalServerAttributes writes them back as decimal
    // strings.
    setTimeZone(JNDIDictionary.getAttrAsInt(attributes.get(JNDIDictionary.getUserAttribute(ATTR_TIMEZONE))));
    setOwnerID(JNDIDictionary.getAttrAsInt(attributes.get(JNDIDictionary.getUserAttribute(ATTR_OWNER_ID))));
    setPrimaryGroupID(JNDIDictionary.getAttrAsInt(attributes.get(JNDIDictionary.getUserAttribute(ATTR_PRIMARY_GROUP_ID))));
    // The created date is stored as a numeric string and converted by DateUtils in both
    // directions.
    setCreatedDate(DateUtils.NumericStringToDate(JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_CREATED_DATE)), 
                                                                                multiValue)));

    // The lookup attribute is read by its configured name without getUserAttribute mapping, and
    // with multiValue false regardless of the setting above.
    String lookup = 
      JNDIDictionary.getAttrAsString(attributes.get(LOOKUP_ATTR), false);
    if (lookup != null && lookup.length() > 0) {
      // setUserName may also set cn or uid and rebuild dn when the RDN attribute is the lookup
      // attribute.
      setUserName(lookup);
    } else {
      LOG.error("JNDIUser.init: can't map username"); 
    }

    // validate portal ID, if not valid then create it
    Attribute ID = attributes.get(JNDIDictionary.getUserAttribute(ATTR_USER_ID));
    // A present portal ID must parse as an int; a cast or parse failure aborts init with a
    // NamingException, which the existing-entry constructor logs.
    if (ID != null && ID.size() > 0) {
      try {
        setID(Integer.parseInt((String)ID.get()));
      } catch (Exception e) {
        throw new NamingException("JNDIUser.init: bad portalUID: " + ID.get());
      }
    } else if (create) {
      // Only with create=true is a missing ID taken from the counter and written to the entry at
      // once; reload passes false, so it never allocates a new ID.
      setID(getLastUID());
      // getLastUID returns -1 when the counter could not be read or written.
      if (getID() == -1)
        throw new NamingException("JNDIUser.init: id = -1");
      Attribute mod = new BasicAttribute(JNDIDictionary.getUserAttribute(ATTR_USER_ID), Integer.toString(getID()));
      ModificationItem[] mods = new ModificationItem[1];
      mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod);
      try {
        // A failed write only logs. The user keeps the new ID in memory, and
        // getPortalServerAttributes includes it in the next save.
        jndiModify(mods);
      } catch (NamingException e) {
        LOG.error("JNDIUser.init: Can't save portalUID for User: " + dn.toString(), e);
      }
    }
    
    // validate uniqueID, if not valid then create it
    Attribute uniqueID = attributes.get(JNDIDictionary.getUserAttribute(ATTR_UNIQUE_ID));
    // A stored unique ID is accepted only if it contains the "epi:user.standard" marker. A value
    // without it is treated as missing and, with create=true, replaced.
    if (uniqueID != null && uniqueID.size() > 0 && 
        JNDIDictionary.getAttrAsString(uniqueID).indexOf("epi:user.standard") != -1) {
      try {
        setUniqueID(JNDIDictionary.getAttrAsString(uniqueID));
      } catch (Exception e) {
        throw new NamingException("JNDIUser.init: bad uniqueID");
      }
    } else if (create) {
      LOG.debug("JNDIUser.init: upgrading uniqueID");
      // Generates a fresh unique ID and writes it straight to the entry with a REPLACE
      // modification.
      setUniqueID();
      Attribute mod = new BasicAttribute(JNDIDictionary.getUserAttribute(ATTR_UNIQUE_ID), getUniqueID());
      ModificationItem[] mods = new ModificationItem[1];
      mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod);
      try {
        jndiModify(mods);
      } catch (NamingException e) {
        LOG.error("JNDIUser.init: Can't save uniqueID for User: " + dn.toString(), e);
      }
    }
    
    // With schema extension on, every returned attribute is also copied into addlFields, including
    // those already mapped into fields above.
    if ((JNDIDictionary.getSchemaExtension()).equals("true"))
      retrieveExtendedAttributes(attributes);
  }

  /**
   * The cast assumes the owning manager is a JNDIUserManager; any other manager type throws
   * ClassCastException here.
   */
  protected JNDIUserManager getJNDIUserManager() {
    return (JNDIUserManager)getUserManager();
  }

  /**
   * Wraps incrementLastUID with a pooled write context. On timeout or naming error it returns -1
   * and hands the context back through closeBadWriteContext instead of closeWriteContext.
   */
  private int getLastUID() {
    int ret = -1;
    boolean isBadContext = false;
    DirContext wcontext = null;

    try {
      wcontext = getJNDIUserManager().getWriteContext();
      ret = incrementLastUID(wcontext);

    } catch (TimeoutException e) {
      isBadContext = true;
      LOG.error("JNDIUser.getLastUID: timeout", e);
    } catch (NamingException e) {
      isBadContext = true;
      LOG.error("JNDIUser.getLastUID: error", e);
    } finally {
      if (wcontext != null) {
        if (!isBadContext)
          getJNDIUserManager().closeWriteContext(wcontext);
        else
          getJNDIUserManager().closeBadWriteContext(wcontext);
      }
    }
    return ret;
  }

  /**
   * Reads the counter attribute from the entry of the first configured user context, adds one and
   * writes it back. synchronized on the class, so callers in this JVM cannot interleave the read
   * and the write.
   */
  public static synchronized int incrementLastUID(DirContext wcontext) throws NamingException {
    String gid = JNDIDictionary.getUserIDAttribute();
    // Only the first user context holds the counter, whatever domain or context the user belongs
    // to.
    String domain = JNDIDictionary.getUserContexts()[0];
    CompoundName cn = new CompoundName(domain, JNDIDictionary.syntax);
            
    // The filter matches the container entry itself: objectclass equal to the configured class and
    // the context's own RDN, in the form (&(objectclass=CLASS)(RDN)).
    String ouName = JNDIDictionary.getRdn(cn);
    SearchControls ctrl = new SearchControls();
    ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
    String[] returnAttrs = new String[1];
    returnAttrs[0] = gid;
    ctrl.setReturningAttributes(returnAttrs);
    // Only the attribute holding the counter is returned, and only for the first match.
    ctrl.setCountLimit(1);
            
    String oClass = JNDIDictionary.getOuObjectClass();
            
    StringBuffer fs = new StringBuffer();
    fs.append("(&(");
    fs.append(JNDIDictionary.getUserAttribute(ATTR_OBJECTCLASS));
    fs.append("=");
    fs.append(oClass);
    fs.append(")(");
    fs.append(ouName);
    fs.append("))");
    int id = -1;
    NamingEnumeration enumeration = JNDIUtils.search(wcontext, domain, fs.toString(), ctrl);
    try {
      // No result or no counter attribute leaves id at -1, so the first value written is 0; a
      // stored 41 becomes 42.
      SearchResult r = (SearchResult)enumeration.nextElement();
      Attribute a = r.getAttributes().get(JNDIDictionary.getUserIDAttribute());
      if (a != null && a.size() > 0)
        id = Integer.parseInt((String)a.get());
    } catch (NumberFormatException e) {
      // A stored value that is not a decimal integer aborts with a NamingException and nothing is
      // written.
      throw new NamingException("JNDIUser.incrementLastUID: bad format for " + gid);
    } catch (NoSuchElementException e) {
      LOG.debug("JNDIUser.incrementLastUID: NoSuchElementException, no attribute " + gid);
    } catch (NamingException e) {
      // A NamingException while reading the result is treated like a missing counter, so the count
      // restarts from 0.
      LOG.debug("JNDIUser.incrementLastUID: NamingElementException, no attribute " + gid);
    }
            
    enumeration = null;
    id++;

    Attribute mod = new BasicAttribute(JNDIDictionary.getUserIDAttribute(), String.valueOf(id));
    ModificationItem[] mods = new ModificationItem[1];
    mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod);
    // Writes the new value with REPLACE on the context entry; if this write fails the exception
    // propagates and the incremented id is not returned.
    JNDIUtils.modifyAttributes(wcontext, domain, mods);
           
    return id;
  } 
  
  /**
   * Reloads attributes from the directory.
   * @return true if the reload succeeded, false otherwise.
   */
  public boolean reload() {
    // Re-reads the entry and runs init with create=false, so no IDs are allocated or written.
    // Returns false when the entry is not found or the search fails.
    boolean succeeded = true;
    boolean isBadContext = false;
    DirContext context = null;

    try {
      context = getJNDIUserManager().getContext();
      SearchControls controls = new SearchControls();         
      controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
      controls.setCountLimit(1);
      String fullDN = getFullDN().toString();
      // The full DN from getFullDN is passed in the filter position, with an empty base.
      NamingEnumeration enumeration = JNDIUtils.search(context, "", fullDN, controls);
      if (enumeration != null && enumeration.hasMore()) {
        SearchResult result = (SearchResult)enumeration.next();
        init(result.getAttributes(), false);
        enumeration = null;
      } else {
        LOG.debug("JNDIUser.reload: did not find " + 
                  fullDN);
        // The early return still runs the finally block, so the context goes back through
        // closeContext.
        return false;
      }
    } catch (TimeoutException e) {
      succeeded = false;
      isBadContext = true;
      LOG.error("JNDIUser.reload: timeout occurred while reloading User.", e);
    } catch (NamingException e) {
      succeeded = false;
      isBadContext = true;
      LOG.error("JNDIUser.reload: error occurred while reloading User.", e);
    } finally {
      if (context != null) {
        if (!isBadContext)
          getJNDIUserManager().closeContext(context);
        else
          getJNDIUserManager().closeBadContext(context);
      }
    }
    return succeeded;
  }

  /**
   * Calls the delete method.
   * @return true if deleting the User was successful, false otherwise
   */
  public boolean remove() {
    // Same result and side effects as delete.
    return delete();
  }

  /**
   * Deletes this JNDIUser from the directory server.
   * @return true if deleting the User was successful, false otherwise
   */
  public boolean delete() {
    // call this before we do anything to this user
    getJNDIUserManager().cleanUpAfterDeletedUser(this);
    // cleanUpAfterDeletedUser has already run at this point, so it has run even when the directory
    // delete below fails and false is returned.
    boolean isBadContext = false;
    DirContext wcontext = null;
    try {
      // Only after the entry is destroyed is the query's user count decremented and oldDN cleared,
      // which makes isNewUser true again. Any failure returns false and leaves oldDN unchanged.
      wcontext = getJNDIUserManager().getWriteContext();
      JNDIUtils.destroySubcontext(wcontext, dn.toString());
      ((JNDIUserQuery)getJNDIUserManager().createQuery()).decrNumUsers();
      oldDN = null;
    } catch (TimeoutException e) {
      isBadContext = true;
      LOG.error("JNDIUser.delete: timeout removing User from directory.", e);
      return false;
    } catch (NoPermissionException e) {
      isBadContext = true;
      LOG.error("JNDIUser.delete: no permission to delete");
      return false;
    } catch (NamingException e) {
      isBadContext = true;
      LOG.error("JNDIUser.delete: error removing User from directory.", e);
      return false;
    } finally {
      if (wcontext != null) {
        if (!isBadContext)
          getJNDIUserManager().closeWriteContext(wcontext);
        else
          getJNDIUserManager().closeBadWriteContext(wcontext);
      }
    }
    return true;
  }

  /**
   * Persists this JNDIUser to the directory server.
   * @return true if the save was successful, false otherwise
   */
  public boolean save() {
    LOG.debug("JNDIUser.save(): called for user [" + getUserName() + "]");
    // Builds the full attribute list, appending extended attributes at its end when schema
    // extension is on.
    Attribute[] ourAttrs = getSaveAttributes();
    if ((JNDIDictionary.getSchemaExtension()).equals("true"))
      ourAttrs = addExtendedAttributes(ourAttrs);
    BasicAttributes saveAttrs = new BasicAttributes(true);
    // Puts the list into a case-insensitive BasicAttributes in reverse order. When two attributes
    // share an ID, the earlier one in the list is put last and replaces the other, so mapped
    // attributes win over extended fields of the same name.
    for (int i=ourAttrs.length-1;i>=0;i--)
      saveAttrs.put(ourAttrs[i]);
    boolean isBadContext = false;
    DirContext wcontext = null;
    try {
      wcontext = getJNDIUserManager().getWriteContext();
      // New entry: created with a filtered copy of the attributes, and the user count is raised on
      // success.
      if (isNewUser()) {
        BasicAttributes newSaveAttrs = new BasicAttributes(true);
        LOG.debug("JNDIUser.save(): dn is [" + dn.toString() + "]");
        try {
          // copy all attributes except the RDN, skipping empty single-valued ones
          Attributes attributes = saveAttrs;
          NamingEnumeration nenum = attributes.getAll();
          while (nenum.hasMore()) {
            Attribute attr = (Attribute) nenum.next();
            String attrName = attr.getID();
            // The RDN attribute is left out of the set passed to createSubcontext; its value
            // reaches the directory only through the RDN of dn.
            if (attrName.equals(JNDIDictionary.getRDNAttribute()))
              continue;
            boolean skipEmptyAttribute = false;
            NamingEnumeration values = attr.getAll();
            while (values.hasMore()) {
              String value = (String) values.next();
              LOG.debug("JNDIUser.save(): attribute[" + attrName + "] value[" + value + "]");

              // getPortalServerAttributes stores null for an ID of -1, so a user whose counter
              // read failed stops here with false and no entry is created.
              if ((attrName.equals(JNDIDictionary.getUserAttribute(ATTR_USER_ID)) && 
                  (value == null || value.equals("-1")))) {
                LOG.error("JNDIUser.save(): attribute[" + attrName + "] value[" + 
                          value + "] not supported");
                return false;
              }

              // A single-valued attribute whose only value is null or empty is dropped; a user
              // with no fax gets no fax attribute at all. A multi-valued attribute is kept even if
              // one value is empty.
              if (attr.size() == 1 && (value == null || value.equals("")))
                skipEmptyAttribute = true;
            } // while (values.hasMore())

            if (!skipEmptyAttribute) {
              newSaveAttrs.put(attr);
            }

          } // while (nenum.hasMore()) 

          // When isMicrosoftAD is true, a fixed userAccountControl value is added to every new
          // entry.
          if (JNDIDictionary.isMicrosoftAD()) {
            newSaveAttrs.put(new BasicAttribute("userAccountControl", "66048"));
          }

          LOG.debug("JNDIUser.save(): new user with attributes: " + newSaveAttrs);
          // Creates the entry, then increments the query's user count. NameAlreadyBoundException
          // means another entry already holds this DN, and false is returned without counting.
          JNDIUtils.createSubcontext(wcontext, dn.toString(), newSaveAttrs);
          ((JNDIUserQuery) getJNDIUserManager().createQuery()).incrNumUsers();
        } catch (NameAlreadyBoundException e) {
          LOG.error("JNDIUser.save(): User already exists in directory for name [" +
                    dn.toString() + "]", e);
          return false;
        }
      } // isNewUser()
      else {
        // Existing entry: a changed DN is renamed first, so the attribute writes below target the
        // new name. Any rename failure returns false before attributes are touched.
        if (oldDN.compareTo(dn) != 0) {
          LOG.debug("JNDIUser.save: rename from oldDN [" + oldDN + 
                    "] to newDN [" + dn + "]");
          try {
            JNDIUtils.rename(wcontext, oldDN, dn);
            LOG.debug("JNDIUser.save: [" + oldDN + 
                      "] has been changed to [" + dn + "]");
          } catch (OperationNotSupportedException e) {
            LOG.error("JNDIUser.save: rename from dn(" +
                      oldDN + ") to newDN(" + dn + 
                      ") does not work for this directory server, operation not supported");
            return false;
          } catch (NameAlreadyBoundException e) {
            LOG.error("JNDIUser.save: rename from dn(" +
                      oldDN + ") to newDN(" + dn + 
                      ") name already exists");
            return false;
          } catch (NamingException e) {
            LOG.error("JNDIUser.save: rename from dn(" +
                      oldDN + ") to newDN(" + dn + 
                      ") failed with error(" + e.getMessage() + ")");
            return false;
          }
          // When groups are kept in the directory rather than SQL, group entries that refer to the
          // old full DN are updated to the new one; this runs only after a successful rename.
          if (!JNDIDictionary.isUserGroupManagerSQL()) {
            JNDIUserGroupManager ugm = (JNDIUserGroupManager)
              UserGroupManager.getDefaultUserGroupManager();
            ugm.updateReferences(JNDIDictionary.getGroupContext(), getFullDN(oldDN), getFullDN(dn));
          }          
        } // rename
        try {
          LOG.debug("JNDIUser.save: saving existing user [" + 
                    dn.toString() + "]");
          // Collects the IDs of all attributes to be saved, so the current entry is read back with
          // just those attributes.
          int saveSize = saveAttrs.size();
          String[] saveNames = new String[saveSize];
          int i = 0;
          NamingEnumeration e = saveAttrs.getIDs();
          while (e.hasMore()) {
            saveNames[i] = (String)e.next();
            i++;
          }
          // null means the current entry could not be read; the save stops there and writes no
          // attributes.
          Attributes curAttrs = getCurrentAttributes(saveNames);
          if (null != curAttrs) {
            Vector<Object> modEls = new Vector<Object>();
            NamingEnumeration e1 = saveAttrs.getAll();
            // Each new attribute is compared with the stored one of the same ID. Stored mail a@x
            // and new b@x gives REPLACE, an empty new value over a stored one gives REMOVE, and
            // equal first values give nothing.
            while (e1.hasMore()) {
              Attribute mod = (Attribute)e1.next();
              Attribute exist = curAttrs.get(mod.getID());
              int t = getModType(mod, exist);
              switch (t) {
                case MOD_ADD:
                  modEls.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE, mod));
                  break;
                case MOD_DEL:
                  // REMOVE is given the stored attribute, so its current values are the ones
                  // deleted.
                  modEls.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, exist));
                  break;
                case MOD_REPL:
                  modEls.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod));
                  break;
                case MOD_IGNORE:
                default:
                  break;
              } // switch (t)
            } // while e1
            ModificationItem[] mods = new ModificationItem[modEls.size()];
            modEls.copyInto(mods);
            // All modifications go out in one call, and jndiModify is called even when the array
            // is empty.
            jndiModify(mods);
          } else {
            LOG.error("JNDIUser.save: could not read current attributes for [" +
                      dn.toString() + "]");
            return false;
          }
        } catch (NoPermissionException e) {
          // Catches permission failures from reading current attributes and from the modify; the
          // rename above handles its own exceptions.
          LOG.error("JNDIUser.save: invalid permissions.", e);
          return false;
        }
      } // saving existing user
    } catch (TimeoutException e) {
      isBadContext = true;
      LOG.error("JNDIUser.save: timeout getting context.", e);
      return false;
    } catch (NamingException e) {
      isBadContext = true;
      LOG.error("JNDIUser.save: error getting context.", e);
      return false;
    } finally {
      if (wcontext != null) {
        if (!isBadContext)
          getJNDIUserManager().closeWriteContext(wcontext);
        else
          getJNDIUserManager().closeBadWriteContext(wcontext);
      }
    }
    // Reached only on success. After this dn and oldDN agree, so isNewUser is false and no rename
    // is pending.
    oldDN = dn;
    return true;
  }

  // separate into an method so it can be overriden
  protected Vector getPortalServerAttributes(Vector newAttrs) {

    // Appends the portal-specific attributes to newAttrs and returns the same vector, so callers
    // must use the returned value.
    newAttrs.addElement(new BasicAttribute(
        JNDIDictionary.getUserAttribute(ATTR_MIDDLE_NAME), getMidName()));
    newAttrs.addElement(new BasicAttribute(
      JNDIDictionary.getUserAttribute(ATTR_GENDER), 
      getGender()));
    newAttrs.addElement(new BasicAttribute(
      JNDIDictionary.getUserAttribute(ATTR_DOB), 
      getDOB()));
    newAttrs.addElement(new BasicAttribute(
      JNDIDictionary.getUserAttribute(ATTR_COUNTRY), 
      getCountry()));
    newAttrs.addElement(new BasicAttribute(
      JNDIDictionary.getUserAttribute(ATTR_EMPLOYER), 
      getEmployer()));
    // The domain attribute stores the user context string, not the realm ID that getDomain
    // returns.
    String domain = getUserContext();
    newAttrs.addElement(new BasicAttribute(
      JNDIDictionary.getUserAttribute(ATTR_DOMAIN), 
      domain));
    newAttrs.addElement(new BasicAttribute(
      JNDIDictionary.getUserAttribute(ATTR_ALT_DOMAIN), 
      getAlternateDomain()));
    // The created date is written in the numeric string form that init converts back with
    // DateUtils.
    newAttrs.addElement(new BasicAttribute(
      JNDIDictionary.getUserAttribute(ATTR_CREATED_DATE), 
      DateUtils.DateToNumericString(getCreatedDate())));
    
    // user ID and time zone get a null value when they are -1,
    // primary group and owner are stored even if they are -1
    
    newAttrs.addElement(new BasicAttribute(
        JNDIDictionary.getUserAttribute(ATTR_UNIQUE_ID), 
        getUniqueID()));

    // An ID of -1 becomes a null value. save's new-entry path rejects it, and getModTypeImpl
    // treats a null first value as empty.
    String userID = 
      -1 != getID()
      ?new Integer(getID()).toString()
      :null;
    newAttrs.addElement(new BasicAttribute(
      JNDIDictionary.getUserAttribute(ATTR_USER_ID), 
      userID));
    String timeZone =
      -1 != getTimeZone()
      ?new Integer(getTimeZone()).toString()
      :null;
    newAttrs.addElement(new BasicAttribute(
      JNDIDictionary.getUserAttribute(ATTR_TIMEZONE), 
      timeZone));
    // Written as a decimal string, so an owner of -1 is stored as "-1" and init reads it back
    // through getAttrAsInt.
    String primaryGroupID = 
      new Integer(getPrimaryGroupID()).toString();
    newAttrs.addElement(new BasicAttribute(
      JNDIDictionary.getUserAttribute(ATTR_PRIMARY_GROUP_ID), 
      primaryGroupID));
    String ownerID = 
      new Integer(getOwnerID()).toString();
    newAttrs.addElement(new BasicAttribute(
      JNDIDictionary.getUserAttribute(ATTR_OWNER_ID), 
      ownerID));
    
    return newAttrs;
    
  }

  // adds the mapped attribute to @param newAttrs, using the user name
  // for the lookup attribute, and returns @param newAttrs
  private Vector processAttribute(Vector newAttrs, String attr, String attrValue) {
    String mappedAttr = JNDIDictionary.getUserAttribute(attr);
    String value = attrValue;
    // When attr maps to the lookup attribute, the user name replaces the field value; with lookup
    // attribute mail, the login name is written as mail even if getEmail differs.
    if (isSameAttribute(attr, LOOKUP_ATTR)) {
      foundLookup = true;
      value = getUserName();
    }
    newAttrs.addElement(new BasicAttribute(mappedAttr, value));
    return newAttrs;
  }
  
  protected Attribute[] getSaveAttributes() {
    // Builds every attribute save writes, in this order: object classes, attributes parsed from
    // the DN components, portal attributes, the six name fields, then contact fields. save's
    // reverse-order put lets an earlier entry win over a later one with the same ID.
    Vector<Attribute> newAttrs = new Vector<Attribute>();
    Attribute classes = new BasicAttribute(JNDIDictionary.getUserAttribute(ATTR_OBJECTCLASS));
    String[] objectClasses = JNDIDictionary.getObjectClasses();
    for (int i=0;i<objectClasses.length;i++)
      classes.add(objectClasses[i]);
    newAttrs.addElement(classes);
    // need to add all attributes we need to parse out from the DN
    LOG.debug("JNDIUser.getSaveAttributes: dn: " + dn);
    // Each DN component that splitAttr can split becomes an attribute with the first part as ID
    // and the second as value; components for which it returns null are skipped.
    for (int i=dn.size()-1;i>=0;i--) {
      String[] dnBits = JNDIDictionary.splitAttr(dn.get(i));
      if (null != dnBits)
        newAttrs.addElement(new BasicAttribute(dnBits[0], dnBits[1]));
    }
    
    newAttrs = getPortalServerAttributes(newAttrs);

    // Reset before the six calls so a previous call's result does not carry over.
    foundLookup = false;
    newAttrs = processAttribute(newAttrs, ATTR_UID, getUID());
    newAttrs = processAttribute(newAttrs, ATTR_SN, getLastName());
    newAttrs = processAttribute(newAttrs, ATTR_CN, getCN());
    newAttrs = processAttribute(newAttrs, ATTR_GIVENNAME, getFirstName());
    newAttrs = processAttribute(newAttrs, ATTR_TEL, getDayPhone());
    newAttrs = processAttribute(newAttrs, ATTR_MAIL, getEmail());

    // If the lookup attribute is none of the six, the user name is added under LOOKUP_ATTR as
    // written, without getUserAttribute mapping.
    if (!foundLookup) {
      newAttrs.addElement(new BasicAttribute(LOOKUP_ATTR, getUserName()));
      LOG.debug("JNDIUser.getSaveAttributes: can't map username(" + 
                getUserName() + " to supported one, just add it for " +
                LOOKUP_ATTR); 
    }

    newAttrs.addElement(new BasicAttribute(
      JNDIDictionary.getUserAttribute(ATTR_LANGUAGE), 
      getLanguage()));
    newAttrs.addElement(new BasicAttribute(
      JNDIDictionary.getUserAttribute(ATTR_ADDR1), 
      getAddress1()));
    newAttrs.addElement(new BasicAttribute(
      JNDIDictionary.getUserAttribute(ATTR_CITY), 
      getCity()));
    newAttrs.addElement(new BasicAttribute(
      JNDIDictionary.getUserAttribute(ATTR_STATE), 
      getState()));
    newAttrs.addElement(new BasicAttribute(
      JNDIDictionary.getUserAttribute(ATTR_ZIP), 
      getZipCode()));
    newAttrs.addElement(new BasicAttribute(
      JNDIDictionary.getUserAttribute(ATTR_NIGHT_PHONE), 
      getNightPhone()));
    newAttrs.addElement(new BasicAttribute(
      JNDIDictionary.getUserAttribute(ATTR_MOBILE_PHONE), 
      getMobilePhone()));
    newAttrs.addElement(new BasicAttribute(
        JNDIDictionary.getUserAttribute(ATTR_FAX), 
        getFax()));


    Attribute[] mods = new Attribute[newAttrs.size()];
    newAttrs.copyInto(mods);

    // The debug string is built on every call, even when debug logging is off.
    String out = "";
    for (int i=0;i<mods.length;i++)
      out = out + " (" + mods[i].toString() + ")";
    LOG.debug("JNDIUser.getSaveAttributes: attributes " + out);
    return mods;
  }

  /**
   * Searches the user's context for the entry whose RDN matches dn's last component and returns
   * only the named attributes. Returns null when the entry is not found or the search fails, which
   * save treats as a reason to abort.
   */
  protected Attributes getCurrentAttributes(String[] names) {
    boolean isBadContext = false;
    DirContext context = null;
    String rdn = null;
    String domain = null;
    Attributes attributes = null;

    try {
      context = getJNDIUserManager().getContext();
      rdn = JNDIDictionary.getRdn(dn);
      // A one-component dn has no context part, so the default user context from JNDIDictionary is
      // searched instead.
      if(dn.size() > 1) {
        domain = JNDIDictionary.getUserContext(dn); 
      } else {
        domain = JNDIDictionary.getUserContext();
      }
      SearchControls ctrl = new SearchControls();
      ctrl.setReturningAttributes(names);
      ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
      // The filter is the RDN name and its value joined by '=', with the value passed through
      // JNDIDictionary.escape first.
      String filter = JNDIDictionary.getName(rdn) + "=" +
        JNDIDictionary.escape(JNDIDictionary.getValue(rdn));
      NamingEnumeration enumeration = JNDIUtils.search(context, domain, filter, ctrl);
      try {
        // Only the first search result is used. A NullPointerException or NoSuchElementException
        // here is read as entry not found, and the context still goes back as good.
        SearchResult s = (SearchResult)enumeration.next();
        attributes = s.getAttributes();
        enumeration = null;
      } catch (NullPointerException e) {
        LOG.debug("JNDIUser.getCurrentAttributes: NullPointerException for: " + rdn);
        enumeration = null;
        return null;
      } catch (NoSuchElementException e) {
        LOG.debug("JNDIUser.getCurrentAttributes: NoSuchElementException(" + e.getMessage() +
                  ") for " + rdn);
        enumeration = null;
        return null;
      }
    } catch (TimeoutException e) {
      isBadContext = true;
      LOG.error("JNDIUser.getCurrentAttributes: timeout for " + rdn, e);
      return null;
    } catch (NamingException e) {
      isBadContext = true;
      LOG.error("JNDIUser.getCurrentAttributes: error for " + rdn, e);
      return null;
    } finally {
      if (context != null) {
        if (!isBadContext)
          getJNDIUserManager().closeContext(context);
        else
          getJNDIUserManager().closeBadContext(context);
      }
    }
    return attributes;
  }

  /**
   * Applies modifications to dn through a pooled write context. A timeout is rethrown as a plain
   * NamingException, so callers catch one type, and on any failure the context goes back as bad.
   */
  protected void jndiModify(ModificationItem[] mods) throws NamingException, NoPermissionException {
    boolean isBadContext = false;
    DirContext wcontext = null;
    try {
      wcontext = getJNDIUserManager().getWriteContext();
      JNDIUtils.modifyAttributes(wcontext, dn.toString(), mods);
    } catch (TimeoutException e) {
      isBadContext = true;
      LOG.error("JNDIUser.jndiModify: timeout occurred while modifiying a User's attributes.", e);
      throw new NamingException("JNDIUser.jndiModify: timeout occurred while modifiying a User's attributes.");
    } catch (NamingException e) {
      isBadContext = true;
      LOG.error("JNDIUser.jndiModify: error occurred while modifiying a User's attributes.", e);
      throw e;
    } finally {
      if (wcontext != null) {
        if (!isBadContext)
          getJNDIUserManager().closeWriteContext(wcontext);
        else
          getJNDIUserManager().closeBadWriteContext(wcontext);
      }
    }
  }

  /**
   * Adds a debug dump of both attributes and the chosen type; the decision itself is made in
   * getModTypeImpl.
   */
  private int getModType(Attribute newAttr, Attribute oldAttr) {
    int ret = getModTypeImpl(newAttr, oldAttr);
    if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      JNDIUtils.printAttribute(newAttr, "getModType 1st ");
      JNDIUtils.printAttribute(oldAttr, "getModType 2nd ");
      LOG.debug("JNDIUser.getModType --> return " + ret);
    }
    return ret;
  }
  
  /**
   * Decides how one attribute is written. New x against stored x gives MOD_IGNORE, new empty
   * against stored x gives MOD_DEL, and new x against a missing attribute gives MOD_REPL, or
   * MOD_ADD when isMicrosoftAD is true and the attribute is not userpassword.
   */
  private int getModTypeImpl(Attribute newAttr, Attribute oldAttr) {
    try {
      // handle if we set not support multiple values but LDAP has them set
      if (JNDIDictionary.getPropertyValueMultiple().equals("false") && 
           oldAttr != null && 
           oldAttr.size() > 1) {
        return MOD_IGNORE;
      }
      
      // When isMicrosoftAD is true, the object class attribute and the search attribute are never
      // changed on an existing entry.
      if (JNDIDictionary.isMicrosoftAD()) {
          if (newAttr != null && 
              (newAttr.getID().equals(ATTR_OBJECTCLASS) || 
               newAttr.getID().equals(JNDIDictionary.getSearchAttribute()) ))
            return MOD_IGNORE;
      }
      boolean isNewAttrEmpty = false;
      boolean isOldAttrEmpty = false;
      if (newAttr == null || newAttr.size() == 0) {
        isNewAttrEmpty = true;
      } else {
        // Only the first value decides emptiness: for a String, StringUtils.isEmpty decides, and
        // for any other type only null counts as empty.
        Object newObj = newAttr.get();
        isNewAttrEmpty = newObj instanceof String ? StringUtils.isEmpty((String)newObj) : null == newObj;
      }
      if (oldAttr == null || oldAttr.size() == 0) {
        isOldAttrEmpty = true;
      } else {
        Object oldObj = oldAttr.get();
        isOldAttrEmpty = oldObj instanceof String ? StringUtils.isEmpty((String)oldObj) : null == oldObj;
      }

      // MOD_ADD is chosen only when the stored attribute is absent; a stored attribute holding an
      // empty value gets REPLACE. Otherwise only the first values are compared with equals, so a
      // difference in later values of a multi-valued attribute gives MOD_IGNORE.
      if (isNewAttrEmpty) {
        // if it already has a value then remove it
        if (!isOldAttrEmpty)
          return MOD_DEL;
        else
          return MOD_IGNORE; // don't do anything, attribute doesn't exist or has an empty value
      } else if (isOldAttrEmpty) { 
        // on Active Directory a missing attribute is added, except userpassword
        if (oldAttr == null && JNDIDictionary.isMicrosoftAD() && 
            !(newAttr.getID().equalsIgnoreCase(ATTR_PASSWORD))) 
          return MOD_ADD;  // if attr doesn't exist then use add
        else
          return MOD_REPL;
      } else  if (newAttr.get().equals(oldAttr.get())) // no need to set if they're the same
        return MOD_IGNORE;
        
      else
        return MOD_REPL;
      
      } catch (NamingException e) {
        // A naming error while reading values gives MOD_IGNORE, so that attribute is skipped
        // instead of failing the whole save.
        LOG.error("JNDIUser.getModType:", e);
        return MOD_IGNORE;
    }
  }

  /**
   * Checks a password by binding to the directory with simple authentication as this user's DN. A
   * successful bind sets success, and the context it creates is closed at once; a null or empty
   * password returns false without any bind.
   */
  public boolean validatePassword(String password) {
    boolean success = false;
    if (password == null || password.length() == 0) {
      return success;
    }

    DirContext context = null;

    try {
      // Works on a clone, so adding the base DN never changes dn itself.
      CompoundName fullDN = (CompoundName)dn.clone();
      
      // The pool's own provider URL property is preferred, and the standard
      // java.naming.provider.url is the fallback.
      String providerURL = System.getProperty("contextpool.naming.provider.url");
      if (StringUtils.isEmpty(providerURL)) {
          providerURL = System.getProperty("java.naming.provider.url");
      }
      if ( !StringUtils.isEmptyIgnoreWhitespace( providerURL ) ) {
          try {
              int lastSlash = providerURL.lastIndexOf( '/' );
              int firstSlash = providerURL.indexOf( '/' );
              
              // A URL whose only slashes are the two after the scheme has lastSlash equal to
              // firstSlash + 1 and adds nothing. With a third slash, the text after the last slash
              // becomes the base DN prefix.
              if ( lastSlash != -1 && lastSlash - firstSlash > 1 ) {
                  // the base DN follows the last slash of the provider URL
                  String baseURL = providerURL.substring(lastSlash + 1, providerURL.length());
                  CompoundName bindDN = new CompoundName(baseURL, JNDIDictionary.syntax);
                  // addAll at index 0 puts the base DN components in front of the user's DN
                  // components.
                  fullDN.addAll(0, bindDN);
              }
          } catch (NamingException ne) {
              LOG.debug("JNDIUser.validatePassword: error finding base DN: " + ne );
          }
      }

      Hashtable env = getJNDIUserManager().getProviderProperties();
      env.put(Context.SECURITY_AUTHENTICATION, "simple");
      env.put(Context.SECURITY_PRINCIPAL, fullDN.toString());
      env.put(Context.SECURITY_CREDENTIALS, password);
      LOG.debug("Attempting login of: " + fullDN);     
      // Creating the InitialDirContext performs the bind. An AuthenticationException means the
      // directory rejected the DN or password and leaves success false.
      context = new InitialDirContext(env);
      success = true;
      LOG.debug("Login successful.");
      } catch (AuthenticationException e) {
      LOG.error("JNDIUser.validatePassword: Authentication with directory server failed for user: " + dn, e);
    } catch (NamingException e) {
      LOG.error("JNDIUser.validatePassword", e);
    } finally {
      if (context != null) {
        try {
          // A failure while closing is ignored, so it never changes a result that has already been
          // decided.
          context.close();
        } catch (NamingException ne) {
          // ignore
        }
      }
    }

    return success;
  }

  public MetaStoreFolder getFolder() {
    MetaStore metaStore = MetaStore.getDefaultMetaStore();
    // The folder path is built from the numeric ID, so ID 42 gives /users/user_42/, and true is
    // passed as getFolder's second argument.
    return metaStore.getFolder("/users/user_" + getID() + "/", true);
  }

  public String getUserDirectory() {
    return null;
  }

  public int getResultCode() {
    return -1;
  }

  public String getResultMessage() {
    return null;
  }

  public static boolean canChangeAttribute(String attrName) {
    // Delegates to JNDIDictionary with the attribute name unchanged.
    return JNDIDictionary.canChangeAttribute(attrName);
  }

  /**
   * Takes the name part of dn's user context, or an empty string when JNDIDictionary finds no
   * context.
   */
  private String getOUName(CompoundName dn) {
    String elem, ret = "";
    elem = JNDIDictionary.getUserContext(dn);
    if (elem != null) {
      ret = JNDIDictionary.getName(elem);
    }
    return ret;
  }

  /**
   * Takes the value part of dn's user context, or an empty string when JNDIDictionary finds no
   * context.
   */
  private String getOUValue(CompoundName dn) {
    String elem, ret = "";
    elem = JNDIDictionary.getUserContext(dn);
    if (elem != null) {
      ret = JNDIDictionary.getValue(elem);
    }
    return ret;
  }

  public CompoundName getFullDN() {
    return getFullDN(dn);
  }

  /**
   * Falls back to oldDN when dn is null, so a user whose name could not be built still reports the
   * name read from the directory.
   */
  public CompoundName getDN() {
    if (dn == null) {
      return oldDN;
    }
    return dn;
  }

  /**
   * Appends inputDN's non-empty components to the context's own name in the namespace, escaping
   * each component's first comma with a backslash. Example: cn=Doe, John becomes cn=Doe\, John.
   * Returns null on directory errors.
   */
  public CompoundName getFullDN(CompoundName inputDN) {
    boolean isBadContext = false;
    DirContext context = null;

    try {
      context = getJNDIUserManager().getContext();
        String cname = JNDIUtils.getNameInNamespace(context);
        CompoundName cn = new CompoundName(cname, JNDIDictionary.syntax_escape);
      for (int i=0; i<inputDN.size(); i++) {
          String elem = inputDN.get(i);
          if (!elem.equals("")) {
              // Only the first comma of each component is escaped; a component with two commas
              // keeps the second one unescaped.
              int idx = elem.indexOf(",");
              if (idx != -1)
                  elem = elem.substring(0, idx) + "\\" + elem.substring(idx, elem.length());
              cn.add(elem);
          }
      }
        return cn;
      } catch (TimeoutException e) {
        isBadContext = true;
        LOG.error("JNDIUser.getFullDN: timeout occurred getting User's full DN", e);
        return null;
      } catch (NamingException e) {
        isBadContext = true;
        LOG.error("JNDIUser.getFullDN: error occurred getting User's full DN", e);
        return null;
      } finally {
        if (context != null) {
          if (!isBadContext)
            getJNDIUserManager().closeContext(context);
          else
            getJNDIUserManager().closeBadContext(context);
        }
      }
  }

  public boolean isAdmin() {
    return super.isAdmin();
  }

  /**
   * Sets whether this User is an administrator.
   * @param admin true if this User is an administrator
   */
  public void setAdmin(boolean admin) {
    super.setAdmin(admin);
  }

  /**
   * Returns whether or not this is a special type of user known as a guest user.
   * @return true if this is a guest user, false otherwise
   */
  public boolean isGuest() {
    return false;
  }

  /**
   * Same value as getDomain, so it is null when no domain is set.
   */
  public String getAuthDomain() {
    return getDomain();
  }

  public String getUserContext() {
    return userContext;
  }

  /**
   * Sets the context from the DN, then accepts the entry's domain attribute only if it names a
   * known realm. Any failure while reading the domain is ignored, and the domain is left as it
   * was.
   */
  protected void setUserContext(CompoundName dn, Attributes attributes) {
    setUserContext(JNDIDictionary.getUserContext(dn));
    try {
      String domain = 
        JNDIDictionary.getAttrAsString(attributes.get(JNDIDictionary.getUserAttribute(ATTR_DOMAIN)));
      if (domain != null && 
          JNDIDictionary.realmsContains(domain))
        setDomain(domain);
    } catch (Exception e) {
      LOG.debug("JNDIUser.setUserContext: ignore exception");
    }
  }

  /**
   * Always replaces the context; a change from a different non-null value is only logged.
   */
  protected void setUserContext(String newUserContext) {
    if (userContext != null && 
        !userContext.equalsIgnoreCase(newUserContext)) {
      LOG.debug("JNDIUser.setUserContext: was(" + userContext + 
                ") become(" + newUserContext + ")");      
    }
    userContext = newUserContext;
    if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG))
      LOG.debug("JNDIUser.setUserContext: (" + newUserContext + ")");
  }

  public String getDomain() {
    // return null instead of an empty domain
    if (!StringUtils.isEmpty(super.getDomain()))
      return super.getDomain();    
    return null;
  }

  /**
   * A domain the realm list does not contain is replaced by the realm of the default user context.
   * userContext is filled from the domain only while it is still null, so an entry read from the
   * directory stays in the context of its own DN.
   */
  public void setDomain(String domain) {
    if (!JNDIDictionary.realmsContains(domain))
      domain = JNDIDictionary.getRealmID(JNDIDictionary.getUserContext());
    super.setDomain(domain);
    String newUserContext = JNDIDictionary.getUserContext(domain);
    if (userContext == null) {
      setUserContext(newUserContext);
      LOG.debug("JNDIUser.setDomain: domain(" + domain + ")" + 
                " maps to userContext(" + newUserContext + ")");      
    } else if (!userContext.equalsIgnoreCase(newUserContext)) {
      LOG.debug("JNDIUser.setDomain: domain(" + domain + ")" +
                " maps to (" + newUserContext + ")" +
                " but userContext is (" + userContext + 
                "), keep latter");      
    }
  }

  public void setUserName(String userName) {
    String oldUserName = super.getUserName();
    super.setUserName(userName);
    // Only when the RDN attribute is also the lookup attribute does the user name go into cn or
    // uid, because then the name is the entry's naming value.
    if (RDN_ATTR.equalsIgnoreCase(LOOKUP_ATTR)) {
      if (isSameAttribute(ATTR_CN, RDN_ATTR))
        cn = userName;
      else if (isSameAttribute(ATTR_UID, RDN_ATTR))
        uid = userName;
      // most LDAP servers don't support RDN change, so we just warn
      if (oldUserName != null) {
        if (!userName.equals(oldUserName))
          LOG.warning("JNDUUser.setUserName: username(" + userName + ") " +
                      "from (" + oldUserName + "), this might not work because most LDAP servers " +
                      "do not support rename of RDN"); 
      }
    }
    // Rebuilds dn only if LOOKUP_ATTR is the RDN attribute; otherwise updateDN returns at once.
    updateDN(LOOKUP_ATTR, super.getUserName());
  }

  /**
   * updateDN receives the mapped uid name, so dn changes only when uid is the RDN attribute.
   */
  public void setUID(String uid) {
    this.uid = uid;
    updateDN(JNDIDictionary.getUserAttribute(ATTR_UID), getUID());
  }

  public String getUID() {
    return uid;
  }

  /**
   * As with setUID, dn is rebuilt only when the mapped cn name is the RDN attribute.
   */
  public void setCN(String cn) {
    this.cn = cn;
    updateDN(JNDIDictionary.getUserAttribute(ATTR_CN), getCN());
  }

  public String getCN() {
    return cn;
  }

  private void updateCN() {
    // only update CN for new users or when CN is not the RDN
    if ((isNewUser() ||
         !isSameAttribute(ATTR_CN, RDN_ATTR)) &&
        null != getFirstName() && 
        null != getLastName()) {
      // First name Ann and last name Lee give Ann Lee, or Lee\, Ann with the comma format; the
      // backslash escapes the comma for use in a DN. Any other format value is logged and falls
      // back to the first form.
      String cnFormat = JNDIDictionary.getCNAttributeFormat();
      if (cnFormat.equals("firstname_space_lastname"))
        setCN(getFirstName() + " " + getLastName());
      else if (cnFormat.equals("lastname_comma_space_firstname"))
        setCN(getLastName() + "\\" + "," + " " + getFirstName());
      else {
        LOG.warning("JNDIUser.updateCN: unsupported format for CN(" +
                    cnFormat + "), will use default( " +
                    "firstname_space_lastname"
                    + ")");
        setCN(getFirstName() + " " + getLastName());
      }
    }
  }

  /**
   * setFirstName may rebuild dn twice: once through setCN inside updateCN when cn is the RDN, and
   * once directly when givenname is the RDN.
   */
  public void setFirstName(String firstName) {
    super.setFirstName(firstName);
    updateCN();
    updateDN(JNDIDictionary.getUserAttribute(ATTR_GIVENNAME), getFirstName());
  }

  public void setLastName(String lastName) {
    super.setLastName(lastName);
    updateCN();
    updateDN(JNDIDictionary.getUserAttribute(ATTR_SN), getLastName());
  }

  public void setEmail(String emailAddress) {
    super.setEmail(emailAddress);
    updateDN(JNDIDictionary.getUserAttribute(ATTR_MAIL), emailAddress);
  }

  public void setDayPhone(String dayNumber) {
    super.setDayPhone(dayNumber);
    updateDN(JNDIDictionary.getUserAttribute(ATTR_TEL), dayNumber);
  }

  /**
   * Rebuilds dn only when name is the RDN attribute and val is non-empty. A new user's parent is
   * userContext, while an existing user's parent is oldDN without its last component, so a rename
   * keeps the entry under the same parent. The RDN value comes from makeRDN, which may read a
   * field rather than val.
   */
  private void updateDN(String name, String val) {
    if (!RDN_ATTR.equalsIgnoreCase(name))
      return;

    if (val != null && !val.equals("")) {
      CompoundName newDN;
      try {
        if (isNewUser()) {
          newDN = new CompoundName(getUserContext(), JNDIDictionary.syntax);
        } else {
          CompoundName tmp = (CompoundName)oldDN.clone();
          // Drops the last component, the current RDN, from the copy; oldDN itself is left
          // unchanged.
          tmp.remove(tmp.size()-1);
          newDN = tmp;
        }

        // if the parent name ends with a '"', start the new RDN with one too
        String newDNs = newDN.toString();
        String newRDN = makeRDN(val);

        int newDNlen = newDNs.length();
        // indexOf finds the first quote, so the test holds only when the parent string's final
        // character is its only quote.
        if (newDNlen>0 && newDNs.indexOf('"') == newDNlen - 1) {
          newRDN = '"' + newRDN;
        }
        newDN.add(newRDN);
        dn = newDN;
      } catch (InvalidNameException e) {
        // On a bad name, or a missing context or oldDN, dn keeps its previous value and the error
        // is only logged.
        LOG.error("JNDIUser.UpdateDN: " + e);
      } catch (NullPointerException e) {
        LOG.error("JNDIUser.UpdateDN: " + e);
      }
      if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        String dns = "null";
        if (dn != null)
          dns = dn.toString();
        LOG.debug("JNDIUser.updateDN: name(" + name + ") value(" + val +
                  ") dn(" + dns + ")");
      }
    } else {
      LOG.debug("JNDIUser.updateDN: name(" + name + ") value(" + val + ") do nothing");
    }    
  }

  /**
   * Maps source to its directory name and compares it with target ignoring case; target must
   * already be a directory name, such as RDN_ATTR or LOOKUP_ATTR.
   */
  private boolean isSameAttribute(String source, String target) {
    return (JNDIDictionary.getUserAttribute(source).equalsIgnoreCase(target));
  }

  /**
   * Builds RDN_ATTR=value from the field that the RDN attribute maps to, using val only when the
   * RDN attribute maps to none of the six. With RDN uid and uid jdoe it gives uid=jdoe. The field
   * is read at call time, so setters store it before calling updateDN.
   */
  private String makeRDN(String val) {
    String rdnValue = null;
    if (isSameAttribute(ATTR_UID, RDN_ATTR))
      rdnValue = getUID();
    else if (isSameAttribute(ATTR_CN, RDN_ATTR))
      rdnValue = getCN() ;
    else if (isSameAttribute(ATTR_SN, RDN_ATTR))
      rdnValue = getLastName();
    else if (isSameAttribute(ATTR_GIVENNAME, RDN_ATTR))
      rdnValue = getFirstName();
    else if (isSameAttribute(ATTR_TEL, RDN_ATTR))
      rdnValue = getDayPhone();
    else if (isSameAttribute(ATTR_MAIL, RDN_ATTR))
      rdnValue = getEmail();
    else {
      // GIVE UP, use val
      rdnValue = val;
      LOG.debug("JNDIUser.makeRDN: can't map RDN attribute(" + 
                RDN_ATTR + ") to supported one, use " + 
                val);
    }
    // The unmapped RDN_ATTR is used as the attribute name, matching the names the DN uses
    // elsewhere.
    StringBuffer rdn = new StringBuffer(RDN_ATTR);
    rdn.append("=");
    rdn.append(rdnValue);
    return rdn.toString();
  }

  public String toString() {
    return "JNDIUser[name=" + getUserName() + ",user_id=" + getID() + "]";
  }
  
  /**
   * The user object itself is the cache key. JNDIUserGroupIDsCacheDataSource.load casts the key
   * back to JNDIUser, so an override must still return a JNDIUser.
   */
  protected Object getGroupIDsCacheKey() {
    return this;
  }
  
  /**
   * Fetches the set through the cache, which calls the data source on a miss. A null set, from a
   * failed load or a cache error, invalidates this user's entry and gives an empty array for this
   * call.
   */
  public int[] getGroupIDs() {
    long start = System.currentTimeMillis();
    String msg = "JNDIUser.getGroupIDs for user " + dn.toString();
    LOG.debug(msg);
    Set groupIDSet = null;
    try {
      // A CacheException is only logged and leaves groupIDSet null, which the block below handles.
      groupIDSet = (Set) getGroupIDCache().get(getGroupIDsCacheKey());
    } catch (CacheException e) {
      LOG.debug(msg + " failed to retrieve groupIDSet from Cache", e);
    }
    if(groupIDSet == null) {
      LOG.warning(msg + " there was an exception so we " +
                  "will invalidate the cache, it will be " +
                  "reloaded next time");
      invalidateGroupIDsCache();
      groupIDSet = new HashSet();
    }
    if (debug && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      long end = System.currentTimeMillis() - start;
      LOG.debug(msg + " will return " + groupIDSet.toString() + " took " + end + " ms");
    }
    // Converts the Integer set to an int array.
    return ArrayUtils.setToIntArray(groupIDSet);
  }
  
  
  /**
   * Creates the cache holding the group IDs of each user.
   */
  protected static synchronized void createGroupIDCache() {
    // The configured timeout is read only once; -2 is just the unset marker from the static block.
    if (GROUP_ID_CACHE_TTL == -2L) {
      /*
       * Initialize the GROUP_ID_CACHE_TTL 
       * configuration 
       */
      GROUP_ID_CACHE_TTL = JNDIDictionary.getInstance().getUserCacheTimeout();
    }
    // Creation runs once. If it fails, groupIDCache stays null and the next call tries again.
    if (groupIDCache == null) {
      if (GROUP_ID_CACHE_TTL == -1L) {
        /*a TTL of -1 is replaced by a fixed long TTL*/
        GROUP_ID_CACHE_TTL = 693628928L;
      }
      
      try {
        // The cache name is getMD5 of the region constant. If the cache already exists under that
        // name, the existing one is used, with its own settings.
        String cacheName = StringUtils.getMD5(GROUP_ID_CACHE_REGION_NAME);
        CacheFactory factory = (CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI);
        try {
          groupIDCache = 
            factory.createCache(cacheName,
                                Collections.singletonList(new TimeToLiveStrategy(GROUP_ID_CACHE_TTL)),
                                new JNDIUserGroupIDsCacheDataSource());
        } catch (CacheAlreadyExistsException exception) {
          groupIDCache = factory.getCache(cacheName);
        }
      } catch (NamingException e) {
        LOG.error("JNDIUser.createGroupIDCacheRegion: Cannot load Cache Factory.", e);
      } catch (CacheException e) {
        LOG.error("JNDIUser.createGroupIDCacheRegion: cannot create cache.", e);
      }
    }
  }
  
  /**
   * Checks without a lock; createGroupIDCache is synchronized and checks groupIDCache again before
   * building.
   */
  protected static Cache getGroupIDCache(){
    if(groupIDCache == null) {
      createGroupIDCache();
    }
    return groupIDCache;
  }
  
  /**
   * Removes this user's cached set, so the next getGroupIDs reloads it from the data source.
   */
  public void invalidateGroupIDsCache() {
    LOG.debug("JNDIUser.invalidateGroupIDsCache: invalidating cache groupIDs for user " + dn.toString());
    try {
      getGroupIDCache().invalidate(getGroupIDsCacheKey());
    } catch (CacheException e) {
      LOG.debug("JNDIUser.invalidateGroupIDsCache: FAILED invalidating cache groupIDs for user " + dn.toString(), e);
    }
  }
  
  /**
   * Loads a user's group IDs on a cache miss from one of three sources, in priority order: the
   * user's membership attribute, a search of the group context, or a scan of the group manager's
   * groups.
   */
  public static class JNDIUserGroupIDsCacheDataSource extends CacheDataSource {

    private ContextPool contextPool;

    /**
     * Picks the pool named in JNDIDictionary, with default in any case selecting the default pool;
     * the pool is fixed once, when the cache builds this data source.
     */
    JNDIUserGroupIDsCacheDataSource(){
      String contextpoolName = JNDIDictionary.getContextpool();
      if(contextpoolName.equalsIgnoreCase("default")) {
        contextPool = ContextPoolManager.getDefaultPool();
      } else {
        contextPool = ContextPoolManager.getPool(contextpoolName);
      }
    }
    
    /**
     * The properties map is ignored; both load methods return the same result.
     */
    public Object load(Object key, Map properties)
      throws CacheException {
      return load(key);
    }
    
    /**
     * Returns a set of Integer group IDs, or null when the group search fails.
     */
    public Object load(Object key) {
      JNDIUser user = (JNDIUser)key;
      String userDN = user.getDN().toString();
      Set groupIDSet = new HashSet();
      LOG.debug("JNDIUserGroupIDsCacheDataSource: loading cache groupIDs for user " + userDN);
      if (JNDIDictionary.isUserGroupMembershipAttributeSet()) {
        LOG.debug("JNDIUserGroupIDsCacheDataSource: loading cache groupIDs from LDAP by " + 
                  "querying the user attribute(" + JNDIDictionary.getUserGroupMembershipAttribute() + ")");
        groupIDSet = getGroupIDsSetFromUserGroupMembershipAttribute(user);
      } else if (JNDIDictionary.getUserCacheFromLdap()) {
        // The lowercased full DN goes to getStatementForGroupsByID to build the group filter, and
        // only each group's portal ID attribute is requested.
        String fullDN = user.getFullDN().toString().toLowerCase();
        LOG.debug("JNDIUserGroupIDsCacheDataSource: loading cache groupIDs from LDAP by querying groups");
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        String[] returnAttrs = new String[1];
        returnAttrs[0] = JNDIDictionary.getGroupAttribute(JNDIUser.ATTR_USER_ID);
        controls.setReturningAttributes(returnAttrs);
        boolean isBadContext = false;
        DirContext context = null;
        try {
          context = (DirContext) contextPool.getContext();
          String ldap = JNDIDictionary.getStatementForGroupsByID(fullDN);
          NamingEnumeration enumeration = JNDIUtils.search(context, JNDIDictionary.getGroupContext(), ldap, controls);
          while (enumeration.hasMore()) {
            SearchResult result = (SearchResult)enumeration.next();
            Attribute attr = 
              result.getAttributes().get(JNDIDictionary.getGroupAttribute(JNDIUser.ATTR_USER_ID));
            if (null != attr && attr.size() > 0) {
              Object object = attr.get();
              // Only String values that parse as integers are added, so 12 adds 12 while abc is
              // logged and skipped.
              if (object instanceof String) {
                String groupID = (String)object;
                try {
                  groupIDSet.add(new Integer(groupID));
                } catch (NumberFormatException e) {
                  LOG.warning("JNDIUserGroupIDsCacheDataSource: NumberFormatException groupID(" + 
                              groupID + "), skip it");
                }
              }
            }
          }
          enumeration = null;
        } catch (TimeoutException e) {
          isBadContext = true;
          // On a search failure the whole result becomes null, and getGroupIDs responds by
          // invalidating the entry.
          groupIDSet = null;
          LOG.error("JNDIUserGroupIDsCacheDataSource: timeout", e);
        } catch (NamingException e) {
          isBadContext = true;
          groupIDSet = null;
          LOG.error("JNDIUserGroupIDsCacheDataSource: error", e);
        } finally {
          if (context != null) {
            if (!isBadContext)
              contextPool.returnContext(context);
            else
              contextPool.returnBadContext(context);
          }
        }
      } else {
        // Otherwise membership comes from the in-memory group lists, matched by the user's numeric
        // ID.
        int userID = user.getID();
        LOG.debug("JNDIUserGroupIDsCacheDataSource: loading cache groupIDs from group.userUDs cache (PERFORMANCE)");
        groupIDSet = JNDIUser.getGroupIDsSetFromGroupCache(userID);
      }
      // -1 in the log line marks a load that returned null.
      int size = -1;
      if (groupIDSet != null) {
        size = groupIDSet.size();
      }
      LOG.debug("JNDIUserGroupIDsCacheDataSource: done loading cache groupIDs(" + size + ") for user " + userDN);
      return groupIDSet;
    }
    
  }
  
  /**
   * Scans every group and keeps those whose user ID list contains userID, so the cost grows with
   * the number of groups.
   */
  protected static Set getGroupIDsSetFromGroupCache(int userID) {
    Set groupIDSet = new HashSet();
    Enumeration genum = UserGroupManager.getDefaultUserGroupManager().getAllGroups();
    while (genum.hasMoreElements()) {
      UserGroup userGroup = (UserGroup)genum.nextElement();
      if (ArrayUtils.contains(userGroup.getUserIDs(), userID)) {
        groupIDSet.add(new Integer(userGroup.getID()));
      }
    }
    return groupIDSet;
  }
  
  /**
   * Reads the user's membership attribute from the directory and maps each value, a group DN, to a
   * group name relative to the manager's base DN. Each name is looked up in the group manager.
   * Values that cannot be mapped or found are logged and skipped, and a missing user or attribute
   * gives an empty set.
   */
  protected static Set getGroupIDsSetFromUserGroupMembershipAttribute(JNDIUser user) {
    Set groupIDSet = new HashSet();
    String userGroupMembership = JNDIDictionary.getUserGroupMembershipAttribute();
    String[] returnAttrs = new String[1];
    returnAttrs[0] = userGroupMembership;
    Attributes attrs = user.getCurrentAttributes(returnAttrs);
    if (attrs != null) {
      Attribute attr = attrs.get(userGroupMembership);
      if (attr != null) {
        int count = attr.size();
        for (int i=0; i<count; i++) {
          try {
            // Each membership value is read as a String group DN.
            String groupDN = (String)attr.get(i);
            String groupName = JNDIDictionary.getGroupName(groupDN, ((JNDIUserManager)user.getUserManager()).getBaseDN());
            UserGroup group = UserGroupManager.getDefaultUserGroupManager().getGroup(groupName);
            // Only groups the group manager already knows are added, by their numeric ID.
            if (group != null)
              groupIDSet.add(new Integer(group.getID()));
            else
              LOG.error("JNDIUser.getGroupIDsSetFromUserGroupMembershipAttribute: group(" + 
            		  		groupName + ") DN(" + groupDN + ") not found in cache");
          } catch (NamingException e) {
            LOG.error("JNDIUser.getGroupIDsSetFromUserGroupMembershipAttribute: error for user(" +
                      user.getUserName() + ")", e);
          }
        }
      } else
        LOG.error("JNDIUser.getGroupIDsSetFromUserGroupMembershipAttribute: attribute(" +
                  userGroupMembership + ") not found for user(" +
                  user.getUserName() + ")");
    } else
      LOG.error("JNDIUser.getGroupIDsSetFromUserGroupMembershipAttribute: user(" +
                user.getUserName() + ") not found");
    
    return groupIDSet;
  }
  
  /**
   * Determines if this user is a member of a group given its ID.
   * @param groupID the group ID to check if this user is a member of
   */
  public boolean isInGroupID(int groupID) {
    // Linear search over the IDs from getGroupIDs, which may load them through the cache first.
    boolean bReturn = false;
    int[] group_ids = getGroupIDs();
    for (int i=0; i < group_ids.length; i++) {
      if (group_ids[i] == groupID) {
        bReturn = true;
        break;
      }
    }
    return bReturn;
  }

  /**
   * Determines if this user is a member of a group given its name.
   * @param groupName the name of the group to determine whether this user is a member of.
   */
  public boolean isInGroupName(String groupName) {
    // An unknown group name returns false without loading this user's groups.
    UserGroupManager ugm = UserGroupManager.getDefaultUserGroupManager();
    UserGroup group = ugm.getGroup(groupName);
    if (group == null) return false;
    else return isInGroupID(group.getID());
  }

  /**
   * Names are lowercased so the getters below find them ignoring case. A non-String value passes
   * null to updateDN, so it never changes dn.
   */
  public synchronized void setProperty(String name, Object value) {
    name = name.toLowerCase();
    // store the property and update the DN if it is the RDN attribute
    addlFields.put(name, value);
    updateDN(name, value instanceof String ? (String)value : null);
  }

  /**
   * Returns null both for a missing name and for a name stored with a null value.
   */
  public Object getProperty(String name) {
    name = name.toLowerCase();
    Object temp = null;
    if (addlFields.containsKey(name)) 
      temp = addlFields.get(name);

    return temp;
  }

  /**
   * A stored value of another type gives null instead of a ClassCastException.
   */
  public String getPropertyAsString(String name) {
    name = name.toLowerCase();
    String temp = null;
    if (addlFields.containsKey(name)) {
      try {
        temp = (String)addlFields.get(name);
      } catch (ClassCastException e) {
        // log it, but do not rethrow
        LOG.info("JNDIUser.getPropertyAsString: Field: " + name + "; " + e);
        return null;
      }
    }   
    return temp;
  }

  /**
   * A missing or non-Integer value gives -1; a stored String 5 also gives -1, because no
   * conversion is attempted.
   */
  public int getPropertyAsInt(String name) {
    name = name.toLowerCase();
    int temp = -1;
    if (addlFields.containsKey(name)) {
      try {
        temp = ((Integer) addlFields.get(name)).intValue();
      } catch (ClassCastException e) {
        LOG.info("JNDIUser.getPropertyAsInt: Field: " + name + "; " + e);
        return -1;
      }
    }
    return temp;
  }

  /**
   * A missing value or a value of another type gives null.
   */
  public Timestamp getPropertyAsTimestamp(String name) {
    name = name.toLowerCase();
    Timestamp temp = null;
    if (addlFields.containsKey(name)) {
      try {
        temp = (Timestamp) addlFields.get(name);
      } catch (ClassCastException e) {
        LOG.info("JNDIUser.getPropertyAsTimestamp: Field: " + name + "; " + e);
        return null;
      }   
    }
    return temp;
  }

  /**
   * A missing value or a non-Boolean value gives false.
   */
  public boolean getPropertyAsBoolean(String name) {
    name = name.toLowerCase();
    boolean temp = false;
    if (addlFields.containsKey(name)) {
      try {
        temp = ((Boolean) addlFields.get(name)).booleanValue();
      } catch (ClassCastException e) {
        LOG.info("JNDIUser.getPropertyAsBoolean: Field: " + name + "; " + e);
        return false;
      }
    }
    return temp;
  }

  /**
   * Copies every attribute of the entry into addlFields under its lowercased ID. The first failure
   * stops the copy and keeps the attributes already copied.
   */
  protected void retrieveExtendedAttributes(Attributes attributes) {
    Attribute curAtt = null;
    String curName = null;
    Object curValue = null;
    try {
      NamingEnumeration ne = attributes.getAll();
      while (ne.hasMoreElements()) {
        curAtt = (Attribute)ne.nextElement();
        curName = curAtt.getID().toLowerCase();
        // With multiple values supported, getAttrAsString turns the whole attribute into one
        // String; otherwise only the first value is kept, in whatever type the directory returned.
        if (JNDIDictionary.getPropertyValueMultiple().equals("true"))
          curValue = JNDIDictionary.getAttrAsString(curAtt);
        else
          curValue = curAtt.get();
        addlFields.put(curName, curValue);
      } // END > while(ne.hasMoreElements())
    } catch (Exception e) {
      LOG.info("JNDIUser.retrieveExtendedAttributes: " + e);
    }
  }

  /**
   * Appends one attribute per addlFields entry after the mapped attributes. Because save's
   * reverse-order put lets earlier attributes win, a mapped attribute keeps its value over an
   * extended field of the same name.
   */
  private Attribute[] addExtendedAttributes(Attribute[] ourAttrs){
    // Create extended schema fields
    if (addlFields.isEmpty())
      return ourAttrs;
               
    // Copies the mapped attributes first, so they keep their positions at the front of the result.
    Vector<Attribute> vAttributes = new Vector<Attribute>();
    for (int i=0; i < ourAttrs.length; i++) 
      vAttributes.addElement(ourAttrs[i]);
       
    try {
      Iterator i = addlFields.keySet().iterator();
      while(i.hasNext()) {
        String curName = (String)i.next();
        Object curValue = addlFields.get(curName);
        Attribute currAttr = null;
        if (JNDIDictionary.getPropertyValueMultiple().equals("true")) {
          currAttr = new BasicAttribute(curName);
          String separator = JNDIDictionary.getPropertyValueSeparator();
          // With multiple values, the stored value must be a String and is split on each character
          // of the separator, so a;b with ; gives a and b. A non-String value ends the loop
          // through the catch below, keeping the attributes added so far.
          StringTokenizer st = new StringTokenizer((String)curValue, separator);
          while (st.hasMoreTokens()) {
            String value = st.nextToken();
            LOG.debug("JNDIUser.addExtendedAttributes(): attribute [" + curName + "] = [" + value + "]");
            currAttr.add(value);
          }
        } else {
          currAttr = new BasicAttribute(curName, curValue);
          LOG.debug("JNDIUser.addExtendedAttributes(): attribute [" + curName + "] = [" + curValue + "]");
        }
        // contains uses Attribute equality, which compares the ID and the values, so only an exact
        // duplicate is skipped.
        if (!vAttributes.contains(currAttr))
          vAttributes.addElement(currAttr);
        else
          LOG.debug("JNDIUser.addExtendedAttributes(): attribute [" + curName + 
                    "] already added");
      }
    } catch (Exception e) {
      LOG.error("JNDIUser.addExtendedAttributes(): ", e);
    }
               
    Attribute[] allAttrs = new Attribute[vAttributes.size()];
    vAttributes.copyInto(allAttrs);

    String out = "";
    for (int i=0;i<allAttrs.length;i++)
      out = out + " (" + allAttrs[i].toString() + ")";
    LOG.debug("JNDIUser.addExtendedAttributes(): attributes " + out);

    return allAttrs;
  }
  
  /**
   * oldDN is null until the entry exists in the directory, and again after delete.
   */
  public boolean isNewUser() {
    return oldDN == null;
  }

  /**
   * Adds this user to the admin system user group if it is listed in the old admin context.
   */
  public void upgradeTo4_0() {
    // Searches the admin context for an entry whose search attribute equals this user's full DN; a
    // match adds the user's ID to the admin system group. Search failures are only logged at debug
    // level, and the user is not added.
    LOG.debug("JNDIUser.upgradeTo4_0(): uniqueID upgrade was already handled in the init() method");
    boolean isOldAdmin = false;
    DirContext context = null;
    boolean isBadContext = false;
    boolean succeeded = true;

    CompoundName fullDn2 = null;
    String adminEntry = "";
    String adminContext = JNDIDictionary.getAdminContext();

    try {
      // Re-parses the full DN with the plain syntax before it is joined into the filter string.
      fullDn2 = new CompoundName(getFullDN().toString(), JNDIDictionary.syntax);
      adminEntry = JNDIDictionary.getSearchAttribute() + "=" + fullDn2.toString();
      context = getJNDIUserManager().getContext();
      SearchControls controls = new SearchControls();         
      controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
      controls.setCountLimit(1);
      // Only whether any result exists matters; one result is enough to mark the user as an old
      // admin.
      NamingEnumeration enumeration = JNDIUtils.search(context, adminContext, adminEntry, controls);
      if (enumeration != null && enumeration.hasMore())
        isOldAdmin = true;
    } catch (TimeoutException e) {
      succeeded = false;
      isBadContext = true;
      LOG.debug("JNDIUser.upgradeTo4_0(): timeout occurred when looking up (" +
                adminEntry + ") in (" + adminContext + ")");
    } catch (NamingException e) {
      succeeded = false;
      isBadContext = true;
      LOG.debug("JNDIUser.upgradeTo4_0(): error occurred when looking up (" +
                adminEntry + ") in (" + adminContext + ")");
    } finally {
      if (context != null) {
        if (!isBadContext)
          getJNDIUserManager().closeContext(context);
        else
          getJNDIUserManager().closeBadContext(context);
      }
    }
    // The group update runs after the context has been returned, so it holds no directory context
    // while it runs.
    if (isOldAdmin) {
      LOG.debug("JNDIUser.upgradeTo4_0(): upgrading old admin to 4.0 admin status");
      UpgradeUtils.addAdminsToAdminSystemUserGroup(getID());
    }
  }
  
}

package com.ixrotia.entity.datasource.internal.ldap;

import com.ixrotia.common.DateUtils;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityQueryManager;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.EntityTypeNotDeletableException;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotEditableException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyRequiredException;
import com.ixrotia.entity.QueryOperator;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.datasource.DataSourceInitException;
import com.ixrotia.entity.datasource.DataSourceValidateException;
import com.ixrotia.entity.datasource.PrimitiveSchemaMapping;
import com.ixrotia.entity.datasource.PropertyMapping;
import com.ixrotia.entity.datasource.SchemaMapping;
import com.ixrotia.entity.datasource.external.DataSourceBase;
import com.ixrotia.entity.datasource.external.DataSourceEntityQuery;
import com.ixrotia.entity.datasource.external.DataSourceUIDFactory;
import com.ixrotia.entity.datasource.internal.aggregate.DelegatableEntity;
import com.ixrotia.entity.implementations.datasource.DataSourceEntityManager;
import com.ixrotia.jndi.ContextFactory;
import com.ixrotia.jndi.ContextPool;
import com.ixrotia.jndi.ContextPoolManager;
import com.ixrotia.jndi.JNDIUtils;
import com.ixrotia.jndi.TimeoutException;
import com.ixrotia.uid.UIDException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.DigestUtils;
import com.garderen.portal.util.StringUtils;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.CommunicationException;
import javax.naming.CompoundName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.event.EventContext;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;
import javax.naming.event.NamingListener;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

public class LDAPDataSource
extends DataSourceBase
{
  private static final LogWrapper LOG = new LogWrapper(LDAPDataSource.class, "com.ixrotia.entity.datasource.internal.ldap");
  

  /**
   * Name of the counter attribute on the default user context entry; createEntityImpl passes the
   * same literal to getLastUsedPortalID, which reads, increments and writes it back to allocate
   * user ids. The group counter below works the same way on the group context entry.
   */
  private static final String PORTAL_USER_ID_ATTRIBUTE = "lastUsedUserID";
  private static final String PORTAL_GROUP_ID_ATTRIBUTE = "lastUsedGroupID";


  public static final String JNDI_SEPARATOR = ",";
  public static final String JNDI_SEPARATOR_TYPEVAL = "=";
  protected static final String JNDI_SEPARATOR_BACKSLASH = "\\";
  /**
   * The two-character sequence backslash-comma; getContext(String) and getRdn(String) look for it
   * to tell an escaped comma inside the first RDN value from the separator that ends the RDN.
   */
  protected static final String JNDI_SEPARATOR_BACKSLASH_SEPARATOR = "\\,";
  protected static final String JNDI_WILD_CARD = "*";
  /**
   * CompoundName syntax for DNs: components read right to left, split on commas, compared without
   * case, blanks trimmed, '=' between type and value. With right_to_left, index 0 is the rightmost
   * component, so add() puts a new RDN on the left, which is how createEntityImpl builds
   * "cn=x,ou=y" from a context.
   */
  protected static final Properties JNDI_SYNTAX = new Properties();
  /**
   * Same syntax plus a backslash escape. createEntityImpl and setProperty build entity DNs with
   * it, while relation-context DNs and the id counter lookup use the plain one.
   */
  protected static final Properties JNDI_SYNTAX_ESCAPE = new Properties();
  /**
   * Fills both syntaxes once when the class loads; the only difference between them is the escape
   * entry in JNDI_SYNTAX_ESCAPE.
   */
  static
  {
    JNDI_SYNTAX.put("jndi.syntax.direction", "right_to_left");
    JNDI_SYNTAX.put("jndi.syntax.separator", JNDI_SEPARATOR);
    JNDI_SYNTAX.put("jndi.syntax.ignorecase", "true");
    JNDI_SYNTAX.put("jndi.syntax.trimblanks", "true");
    JNDI_SYNTAX.put("jndi.syntax.separator.typeval", JNDI_SEPARATOR_TYPEVAL);
    JNDI_SYNTAX_ESCAPE.put("jndi.syntax.direction", "right_to_left");
    JNDI_SYNTAX_ESCAPE.put("jndi.syntax.separator", JNDI_SEPARATOR);
    JNDI_SYNTAX_ESCAPE.put("jndi.syntax.ignorecase", "true");
    JNDI_SYNTAX_ESCAPE.put("jndi.syntax.escape", JNDI_SEPARATOR_BACKSLASH);
    JNDI_SYNTAX_ESCAPE.put("jndi.syntax.trimblanks", "true");
    JNDI_SYNTAX_ESCAPE.put("jndi.syntax.separator.typeval", JNDI_SEPARATOR_TYPEVAL);
  }

  /**
   * Keys read from the data-source configuration by validate and initContextPool.
   */
  protected static final String CONFIG_PROPERTY_DATA_SOURCE_CONTEXTPOOL = "contextpool";
  protected static final String CONFIG_PROPERTY_DATA_SOURCE_CONTEXTPOOL_WRITABLE = "contextpool_writable";
  protected static final String CONFIG_PROPERTY_DATA_SOURCE_ERROR_RETRIES = "error_retries";
  protected static final String CONFIG_PROPERTY_DATA_SOURCE_ERROR_RETRY_DELAY = "error_delay";
  protected static final String CONFIG_PROPERTY_DATA_SOURCE_SORTING_ENABLED = "sorting_enabled";
  protected static final String CONFIG_PROPERTY_DATA_SOURCE_USE_PAGED_RESULTS_CONTROL = "use_paged_results_control";
  /**
   * Literal key containing a dot; when its value is "true", incrementLastUsedPortalID leaves its
   * search enumeration open instead of closing it.
   */
  protected static final String CONFIG_PROPERTY_DATA_SOURCE_DISABLE_NAMING_ENUMERATION_CLOSE = "disable_naming_enumeration.close";
  protected static final String CONFIG_PROPERTY_DATA_SOURCE_MULTIVALUE_SEPARATOR = "multivalue_separator";
  protected static final String CONFIG_PROPERTY_DATA_SOURCE_MULTIVALUE_ATTRIBUTES = "multivalue_attributes";
  protected static final String CONFIG_PROPERTY_DATA_SOURCE_GETCHILDREN_WITH_ONE_QUERY = "getchildren_with_one_query";
  protected static final String CONFIG_PROPERTY_DATA_SOURCE_GETCHILDREN_WITH_ONE_QUERY_USE_DOMAIN = "getchildren_with_one_query_use_domain";
  /**
   * Upper bound on terms per OR filter in getEntities(EntityType, Iterator); a batch is sent once
   * the term count goes past it.
   */
  protected static final String CONFIG_PROPERTY_DATA_SOURCE_GETCHILDREN_WITH_ONE_QUERY_MAX_ENTITIES = "getchildren_with_one_query_max_entities";
  /**
   * Keys read from a type's schema mapping configuration or from a relationship mapping.
   */
  protected static final String CONFIG_PROPERTY_OBJECTCLASS = "objectclass";
  protected static final String CONFIG_PROPERTY_RDN_ATTRIBUTE = "rdn_attribute";
  protected static final String CONFIG_PROPERTY_USER_REALMS = "user_realms";
  protected static final String CONFIG_PROPERTY_GROUP_CONTEXT = "group_context";
  protected static final String CONFIG_PROPERTY_SEARCH_FILTER = "search_filter";
  protected static final String CONFIG_PROPERTY_USER_FULLNAME_FORMAT = "fullname_format";
  protected static final String CONFIG_PROPERTY_DISABLE_SORTING_FOR_PROPERTIES = "disable_sorting_for_properties";
  /**
   * The only fullname_format value that switches generateFullName to "last, first"; any other
   * value, or none, gives "first last".
   */
  private static final String FULLNAME_FORMAT_LAST_COMMA_FIRST = "last_comma_first";
  /**
   * The child membership attribute holds member full DNs on the parent, and the optional parent
   * membership attribute holds parent full DNs on the child. The two relation contexts, when set
   * and different from defaultGroupContext, move that data onto mirror entries.
   */
  protected static final String CONFIG_PROPERTY_CHILD_MEMBERSHIP_ATTRIBUTE = "child_membership_attribute";
  protected static final String CONFIG_PROPERTY_PARENT_MEMBERSHIP_ATTRIBUTE = "parent_membership_attribute";
  protected static final String CONFIG_PROPERTY_PARENT_MEMBERSHIP_ATTRIBUTE_CUTOFF = "parent_membership_attribute_cutoff";
  protected static final String CONFIG_PROPERTY_CHILDREN_RELATIONS_CONTEXT = "children_relations_context";
  protected static final String CONFIG_PROPERTY_PARENTS_RELATIONS_CONTEXT = "parents_relations_context";

  /**
   * Directory attribute names; LDAPCreate handles userAccountControl separately from the other
   * attributes.
   */
  public static final String ATTRIBUTE_CN = "cn";
  public static final String ATTRIBUTE_OU = "ou";
  public static final String ATTRIBUTE_OBJECTCLASS = "objectclass";
  public static final String ATTRIBUTE_USER_ACCOUNT_CONTROL = "userAccountControl";

  /**
   * Property IDs this class fills itself: vgn.dn holds the entity's CompoundName relative to
   * baseDN, vgn.fullname the generated display name, vgn.ou the value part of the entity context,
   * and vgn.objectclass the configured objectclass values.
   */
  protected static final String PROPERTY_ID_FULLDN = "vgn.fulldn";
  protected static final String PROPERTY_ID_FULLNAME = "vgn.fullname";
  protected static final String PROPERTY_ID_OU = "vgn.ou";
  protected static final String PROPERTY_ID_OBJECTCLASS = "vgn.objectclass";
  protected static final String PROPERTY_ID_DN = "vgn.dn";


  /**
   * Returned by getContext when a DN has no parent part, for example a single RDN such as "cn=a".
   */
  private static final String EMPTY_STRING = "";


  /**
   * Lowercased name of the pool's root context, read once by LDAPGetBaseDN during initContextPool.
   * Entity DNs are kept relative to it; getFullDN appends it, and getEntity and getEntities cut it
   * off by a substring search, which only matches because both sides are lowercase.
   */
  private String baseDN;


  /**
   * User-type mapping state copied from the epi:user.standard schema mapping in init; the sets
   * stay empty and defaultUserContext stays null when no such mapping exists.
   */
  private PrimitiveSchemaMapping userSchemaMapping;
  private Set userConfigProperties = new HashSet();
  private Set userPropertyMappings = new HashSet();
  /**
   * Lowercase realm id to lowercase user context, filled from user_realms in init. Its values are
   * the user search domains; getUserContext maps an id to a context and getRealmID maps back.
   */
  private Map realmsMap = new HashMap();
  private String defaultUserContext;


  /**
   * Group-type mapping state from epi:usergroup.standard. defaultGroupContext is lowercase and
   * also serves as the marker that the relation-context helpers search for in a group DN to find
   * where a relation context is spliced in.
   */
  private PrimitiveSchemaMapping groupSchemaMapping;
  private Set groupConfigProperties = new HashSet();
  private Set groupPropertyMappings = new HashSet();
  private String defaultGroupContext = null;


  /**
   * Read pool for lookups and searches, write pool for create, modify, rename and delete.
   * initContextPool resolves both; the write pool name falls back to the read pool name when
   * contextpool_writable is not set.
   */
  private String contextpoolName;
  private String writeContextpoolName;
  private ContextPool contextPool = null;
  private ContextPool writeContextPool = null;


  /**
   * Defaults kept in maxErrorRetries and errorRetryDelay until validate finds error_retries or
   * error_delay values.
   */
  private static final int ERROR_RETRIES_DEFAULT = 3;
  private static final int ERROR_RETRY_DELAY_DEFAULT = 500;

  protected int maxErrorRetries = ERROR_RETRIES_DEFAULT;
  protected int errorRetryDelay = ERROR_RETRY_DELAY_DEFAULT;
  protected boolean isQuerySortingEnabled = true;
  protected boolean usePagedResultsControl = false;
  protected boolean disableNamingEnumerationClose = false;
  /**
   * Joins multiple attribute values into one string in getValue, and splits property strings back
   * into separate attribute values in createEntityImpl and updateEntity. StringTokenizer treats
   * each character of it as a delimiter.
   */
  protected String multiValueSeparator = JNDI_SEPARATOR;
  /**
   * Attribute names whose values are joined and split through multiValueSeparator;
   * isMultiValue(String) treats objectclass the same way even when it is not listed.
   */
  protected Set multiValueAttributes = new HashSet();
  /**
   * Choose how getDirectChildren turns a parent's member DNs into entities: one OR query per batch
   * when getChildrenWithOneQuery is true, otherwise one lookup per DN. The domain flag adds each
   * DN's context to its filter term when there is more than one search domain.
   */
  protected boolean getChildrenWithOneQuery = true;
  protected boolean getChildrenWithOneQueryUseDomain = false;
  protected int getChildrenWithOneQueryMaxEntities = 10000;


  /**
   * -1 until getPagedResultsMaxPageSize has run; afterwards it holds the value read from the
   * directory or the default, and it is not read again.
   */
  private int pagedResultsMaxPageSize = -1;


  private static final String SUN_LDAP_PROVIDER = "com.sun.jndi.ldap.LdapCtxFactory";
  private static final String IPLANET_LDAP_PROVIDER = "com.netscape.jndi.ldap.LdapContextFactory";



  /**
   * EntityType to search-domain array, filled on first use by getSearchDomains and reused for
   * later calls with the same type.
   */
  private Map searchDomainsCache = new HashMap();



  /**
   * Reads the user and group schema mappings, builds realmsMap and the default contexts, then
   * binds the context pools. initContextPool reads contextpoolName, which is set by validate(), so
   * validate must run before this. The connection check looks up defaultUserContext, which stays
   * null when no user mapping or realm is configured.
   */
  public void init()
    throws DataSourceInitException
  {
    super.init();

    userSchemaMapping = getPrimitiveSchemaMapping("epi:user.standard");
    if (userSchemaMapping != null) {
      userConfigProperties = userSchemaMapping.getConfigProperties();
      userPropertyMappings = userSchemaMapping.getPropertyMappings();
      Set realms = getConfigPropertyValues(CONFIG_PROPERTY_USER_REALMS, userConfigProperties);
      Iterator iter = realms.iterator();
      while (iter.hasNext()) {
        // each entry is the realm id, '=', then the context wrapped in one delimiter character on each side
        String realmValue = (String)iter.next();
        // Example: the entry corp="ou=people" gives idx 4, realm id "corp" and context
        // substring(6, 15) = "ou=people". Only the first '=' splits, so an '=' inside the context
        // is kept; an entry with no '=' makes substring(0, -1) throw
        // StringIndexOutOfBoundsException.
        int idx = realmValue.indexOf(JNDI_SEPARATOR_TYPEVAL);
        String realmID = realmValue.substring(0, idx).toLowerCase();
        String context = realmValue.substring(idx+2, realmValue.length()-1).toLowerCase();
        realmsMap.put(realmID, context);

        // The first realm the iterator yields becomes the default user context, which is used for
        // the connection check, the user id counter and the fallback in getUserContext.
        if (defaultUserContext == null) {
          defaultUserContext = context;
        }
      }

    } else {
      StringBuffer msg = new StringBuffer();
      msg.append("LDAPDataSource.init(): no schema mapping for entity type ");
      msg.append("epi:user.standard");
      LOG.debug(msg.toString());
    }

    groupSchemaMapping = getPrimitiveSchemaMapping("epi:usergroup.standard");
    if (groupSchemaMapping != null) {
      groupConfigProperties = groupSchemaMapping.getConfigProperties();
      groupPropertyMappings = groupSchemaMapping.getPropertyMappings();
      // group_context is required once a group mapping exists; a missing value makes toLowerCase
      // throw NullPointerException.
      defaultGroupContext = getConfigPropertyValue(CONFIG_PROPERTY_GROUP_CONTEXT, groupConfigProperties).toLowerCase();
    } else {
      StringBuffer msg = new StringBuffer();
      msg.append("LDAPDataSource.init(): no schema mapping for entity type ");
      msg.append("epi:usergroup.standard");
      LOG.debug(msg.toString());
    }

    // Runs after both mappings are read because it looks up defaultUserContext to prove the
    // connection works.
    initContextPool();

    StringBuffer msg = new StringBuffer();
    msg.append("LDAPDataSource.init(): defaultUserContext ");
    msg.append(defaultUserContext);
    msg.append(", realmsMap ");
    msg.append(realmsMap);
    if (defaultGroupContext != null) {
      msg.append(", defaultGroupContext ");
      msg.append(defaultGroupContext);
    }

    LOG.info(msg.toString());
  }



  /**
   * Reads optional data-source settings over the field defaults, then checks that a context pool
   * name is configured. Each setting is applied only when its value is non-empty, so a blank value
   * keeps the default.
   */
  public void validate()
    throws DataSourceValidateException
  {
    String tmp = getConfigPropertyValue(CONFIG_PROPERTY_DATA_SOURCE_ERROR_RETRIES, dataSourceConfigProperties);
    if (!StringUtils.isEmpty(tmp)) {
      // new Integer throws NumberFormatException for a non-numeric value, and that exception
      // leaves validate unwrapped; the same holds for error_delay and the one-query entity limit.
      maxErrorRetries = new Integer(tmp).intValue();
      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.validate(): max number of retry retries, when there is an error, is ");
        msg.append(maxErrorRetries);
        LOG.debug(msg.toString());
      }
    }

    tmp = getConfigPropertyValue(CONFIG_PROPERTY_DATA_SOURCE_ERROR_RETRY_DELAY, dataSourceConfigProperties);
    if (!StringUtils.isEmpty(tmp)) {
      errorRetryDelay = new Integer(tmp).intValue();
      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.validate(): error retry delay is ");
        msg.append(errorRetryDelay);
        LOG.debug(msg.toString());
      }
    }

    tmp = getConfigPropertyValue(CONFIG_PROPERTY_DATA_SOURCE_SORTING_ENABLED, dataSourceConfigProperties);
    if (!StringUtils.isEmpty(tmp)) {
      // Only the exact, case-sensitive text "true" enables an option, so "TRUE" or "yes" turn it
      // off. The other boolean settings below follow the same rule.
      isQuerySortingEnabled = tmp.equals("true");
      if (!isQuerySortingEnabled) {
        LOG.debug("LDAPDataSource.validate(): sorting disabled for all queries in the data source configuration");
      }
    }

    tmp = getConfigPropertyValue(CONFIG_PROPERTY_DATA_SOURCE_USE_PAGED_RESULTS_CONTROL, dataSourceConfigProperties);
    if (!StringUtils.isEmpty(tmp)) {
      usePagedResultsControl = tmp.equals("true");
      if (usePagedResultsControl) {
        LOG.debug("LDAPDataSource.validate(): will use the PagedResults Control for all queries");
      }
    }

    tmp = getConfigPropertyValue(CONFIG_PROPERTY_DATA_SOURCE_DISABLE_NAMING_ENUMERATION_CLOSE, dataSourceConfigProperties);
    if (!StringUtils.isEmpty(tmp)) {
      disableNamingEnumerationClose = tmp.equals("true");
      if (disableNamingEnumerationClose) {
        LOG.debug("LDAPDataSource.validate(): closing of naming enumeration is disabled");
      }
    }

    tmp = getConfigPropertyValue(CONFIG_PROPERTY_DATA_SOURCE_MULTIVALUE_SEPARATOR, dataSourceConfigProperties);
    if (!StringUtils.isEmpty(tmp)) {
      multiValueSeparator = tmp;
      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.validate(): changed multi value separator to ");
        msg.append(multiValueSeparator);
        LOG.debug(msg.toString());
      }
    }

    // Replaces the set wholesale with the configured values, so an empty result empties
    // multiValueAttributes.
    multiValueAttributes = getConfigPropertyValues(CONFIG_PROPERTY_DATA_SOURCE_MULTIVALUE_ATTRIBUTES, dataSourceConfigProperties);
    if (multiValueAttributes.size() > 0) {
      Iterator iter = multiValueAttributes.iterator();
      while (iter.hasNext()) {
        String property = (String)iter.next();
        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
          StringBuffer msg = new StringBuffer();
          msg.append("LDAPDataSource.validate(): attribute ");
          msg.append(property);
          msg.append(", will be treated as multi value");
          LOG.debug(msg.toString());
        }
      }
    }

    tmp = getConfigPropertyValue(CONFIG_PROPERTY_DATA_SOURCE_GETCHILDREN_WITH_ONE_QUERY, dataSourceConfigProperties);
    if (!StringUtils.isEmpty(tmp)) {
      getChildrenWithOneQuery = tmp.equals("true");
      if (getChildrenWithOneQuery) {
        LOG.debug("LDAPDataSource.validate(): getChildren implemented with one query");
      }
    }

    tmp = getConfigPropertyValue(CONFIG_PROPERTY_DATA_SOURCE_GETCHILDREN_WITH_ONE_QUERY_USE_DOMAIN, dataSourceConfigProperties);
    if (!StringUtils.isEmpty(tmp)) {
      getChildrenWithOneQueryUseDomain = tmp.equals("true");
      if (getChildrenWithOneQueryUseDomain) {
        LOG.debug("LDAPDataSource.validate(): getChildren implemented with one query possibly using domain");
      }
    }

    tmp = getConfigPropertyValue(CONFIG_PROPERTY_DATA_SOURCE_GETCHILDREN_WITH_ONE_QUERY_MAX_ENTITIES, dataSourceConfigProperties);
    if (!StringUtils.isEmpty(tmp)) {
      getChildrenWithOneQueryMaxEntities = new Integer(tmp).intValue();
      // The limit is stored even when getChildrenWithOneQuery is false; only the log message
      // depends on that flag.
      if (getChildrenWithOneQuery && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.validate(): getChildren implemented with one query with ");
        msg.append(getChildrenWithOneQueryMaxEntities);
        msg.append(" entities at the most");
        LOG.debug(msg.toString());
      }
    }

    // The pool name is the only required setting; initContextPool dereferences it, so a missing
    // value is rejected here.
    contextpoolName = getConfigPropertyValue(CONFIG_PROPERTY_DATA_SOURCE_CONTEXTPOOL, dataSourceConfigProperties);
    if (StringUtils.isEmpty(contextpoolName)) {
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.valalidate(): property ");
      errorMessage.append(CONFIG_PROPERTY_DATA_SOURCE_CONTEXTPOOL);
      errorMessage.append(" is missing");
      throw new DataSourceValidateException(errorMessage.toString());
    }

    LOG.debug("SQLDataSource.validate(): successful");
  }


  /**
   * Stores the given uid in the caller's own map before creation, so createEntityImpl uses it
   * instead of generating one. createEntityImpl writes the entry and returns the same map with the
   * DN, full name and any generated id, uid and defaults added, and that map becomes the new
   * entity's state.
   */
  public Entity createEntity(EntityType entityType, Map initialPropertySettings, String uid)
    throws EntityPersistenceException, UniquePropertyValueConflictException
  {
    if (!StringUtils.isEmpty(uid))
    {
      initialPropertySettings.put("uid", uid);
    }

    initialPropertySettings = createEntityImpl(entityType, initialPropertySettings);

    return new LDAPEntity(entityType, this, initialPropertySettings);
  }


  /**
   * Deletes the entry at the entity's relative DN and, for groups, the mirror entries in the
   * relation contexts. LDAPDelete ignores a missing entry, so deleting an entity twice does not
   * fail.
   */
  public void deleteEntity(Entity entityToDelete)
    throws EntityPersistenceException, EntityTypeNotDeletableException
  {
    EntityType entityType = entityToDelete.getEntityType();
    LDAPEntity ldapEntity = (LDAPEntity)entityToDelete;

    CompoundName dn = ldapEntity.getDN();
    LDAPDelete(entityToDelete.getUID(), dn.toString());

    // Mirror entries are removed after the main entry, so a failure here leaves the main entry
    // already gone.
    if (isGroup(entityType)) {
      deleteEntityRelations(ldapEntity);
    }
  }


  /**
   * Uses the group-to-group relationship mapping, with the same type on both sides. A relation
   * context equal to defaultGroupContext means membership lives on the group entry itself, and
   * there is nothing else to delete.
   */
  private void deleteEntityRelations(LDAPEntity entityToDelete)
    throws EntityPersistenceException
  {
    EntityType entityType = entityToDelete.getEntityType();
    SchemaMapping schema = getPrimitiveRelationshipSchemaMapping(entityType.getID(), entityType.getID());
    if (schema != null) {
      Set configProperties = schema.getConfigProperties();

      String childrenRelationsContext = getConfigPropertyValue(CONFIG_PROPERTY_CHILDREN_RELATIONS_CONTEXT, configProperties);
      String parentsRelationsContext = getConfigPropertyValue(CONFIG_PROPERTY_PARENTS_RELATIONS_CONTEXT, configProperties);

      if ((childrenRelationsContext != null) && (!childrenRelationsContext.equalsIgnoreCase(defaultGroupContext))) {
        String dn = entityToDelete.getDN().toString();
        // Mirror DN example: dn "cn=sales,ou=groups", defaultGroupContext "ou=groups" and
        // childrenRelationsContext "ou=grouprel" give idx 9 and "cn=sales," + "ou=grouprel" =
        // "cn=sales,ou=grouprel". indexOf finds the first occurrence, and everything from it to
        // the end is replaced.
        int idx = dn.toLowerCase().indexOf(defaultGroupContext);
        if (idx == -1) {
          StringBuffer errorMessage = new StringBuffer();
          errorMessage.append("LDAPDataSource.deleteEntityRelations(): error with dn ");
          errorMessage.append(dn);
          errorMessage.append(" should contain ");
          errorMessage.append(defaultGroupContext);
          throw new EntityPersistenceException(entityToDelete.getUID(), errorMessage.toString());
        }
        StringBuffer tmpDN = new StringBuffer();
        tmpDN.append(dn.substring(0, idx));
        tmpDN.append(childrenRelationsContext.toLowerCase());

        LDAPDelete(entityToDelete.getUID(), tmpDN.toString());
      }

      if ((parentsRelationsContext != null) && (!parentsRelationsContext.equalsIgnoreCase(defaultGroupContext))) {
        String dn = entityToDelete.getDN().toString();
        // Same splice as above, for the parents relation context.
        int idx = dn.toLowerCase().indexOf(defaultGroupContext);
        if (idx == -1) {
          StringBuffer errorMessage = new StringBuffer();
          errorMessage.append("LDAPDataSource.deleteEntityRelations: error with dn ");
          errorMessage.append(dn);
          errorMessage.append(" should contain ");
          errorMessage.append(defaultGroupContext);
          throw new EntityPersistenceException(entityToDelete.getUID(), errorMessage.toString());
        }
        StringBuffer tmpDN = new StringBuffer();
        tmpDN.append(dn.substring(0, idx));
        tmpDN.append(parentsRelationsContext.toLowerCase());

        LDAPDelete(entityToDelete.getUID(), tmpDN.toString());
      }
    } else if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      StringBuffer msg = new StringBuffer();
      msg.append("LDAPDataSource.deleteEntityRelations(): Can't get PrimitiveRelationshipSchemaMapping for child entity ");
      msg.append(entityType.getID());
      msg.append(" and parent entity ");
      msg.append(entityType.getID());
      LOG.debug(msg.toString());
    }
  }


  /**
   * Saves an entity in one of two ways. A live entity is renamed if its DN changed and its
   * memberships are moved to the new DN; then every changed mapped property becomes a
   * ModificationItem, and all of them are sent in one modify call. An entity flagged deleted is
   * created again with its current settings and UID. In both cases the original settings are then
   * updated, so the next save diffs against what was written.
   */
  public void updateEntity(Entity entityToSave)
    throws EntityPersistenceException
  {
    LDAPEntity ldapEntity = (LDAPEntity)entityToSave;
    EntityType entityType = ldapEntity.getEntityType();
    String UID = entityToSave.getUID();

    if (!ldapEntity.isDeleted()) {
      Set propertyMappings = getPrimitiveSchemaMappingPropertyMappings(entityType);
      Set configProperties = getPrimitiveSchemaMappingConfigProperties(entityType);

      CompoundName newDN = ldapEntity.getDN();
      CompoundName originalDN = ldapEntity.getOriginalDN();
      // DNs are compared without case, so a change that only alters letter case does not rename
      // the entry.
      if (!originalDN.toString().equalsIgnoreCase(newDN.toString()))
      {
        String entityTypeID = entityType.getID();
        String originalFullDN = getFullDN(originalDN.toString());

        // The entry is fetched under its old full DN before the rename, because its memberships
        // are found and rewritten through that old DN below. The fetched object is then given the
        // saved entity's UID, so both objects identify the same entity in the membership calls.
        ChildEntity oldChildToUpdate = getEntity(entityType, originalFullDN);
        if (oldChildToUpdate == null) {
          StringBuffer errorMessage = new StringBuffer();
          errorMessage.append("LDAPDataSource.updateEntity(): cannot find entity with DN ");
          errorMessage.append(originalFullDN);
          errorMessage.append(", in LDAP");
          LOG.debug(errorMessage.toString());
          throw new EntityPersistenceException(UID, errorMessage.toString());
        }
        ((DelegatableEntity)oldChildToUpdate).setUID(UID);

        // Renaming first and then recording newDN as the original keeps a later save from renaming
        // again.
        LDAPRename(UID, originalDN.toString(), newDN.toString());

        ldapEntity.setOriginalDN(newDN);

        // Group mirror entries in separate relation contexts carry the same RDN and are renamed to
        // match.
        if (isGroup(entityType)) {
          renameEntityRelations(entityToSave, originalDN.toString(), newDN.toString());
        }

        ChildEntity childToUpdate = (ChildEntity)entityToSave;
        // Membership attributes hold the child's full DN as a string (see modifyChild), so every
        // direct parent found through the old DN gets the old value removed and the new one added.
        // getDirectParents is given oldChildToUpdate because its DN is still the old one, while
        // addChild gets the renamed entity.
        Set parentEntityTypes = getParentEntityTypes(entityType);
        if (parentEntityTypes != null)
        {
          Iterator iter = parentEntityTypes.iterator();
          while (iter.hasNext()) {
            String parentEntityTypeID = (String)iter.next();
            EntityType parentEntityType = EntityManager.getEntityManager(parentEntityTypeID).getEntityType(parentEntityTypeID);

            SchemaMapping schema = getPrimitiveRelationshipSchemaMapping(entityTypeID, parentEntityTypeID);
            if (schema == null) {
              continue;
            }

            Set parents = getDirectParents(oldChildToUpdate, parentEntityType);
            Iterator parentsIter = parents.iterator();
            while (parentsIter.hasNext()) {
              ParentEntity parent = (ParentEntity)parentsIter.next();

              removeChild(parent, oldChildToUpdate);

              addChild(parent, childToUpdate);
            }
          }
        }
      }

      // The RDN attribute is left out of the diff because a change to it was already applied by
      // the rename above.
      String rdnAttributeName = getConfigPropertyValue(CONFIG_PROPERTY_RDN_ATTRIBUTE, configProperties);

      Object propertyValue;

      Set modificationSet = new HashSet();
      Iterator iter = propertyMappings.iterator();
      while (iter.hasNext()) {
        PropertyMapping propertyMapping = (PropertyMapping)iter.next();
        String propertyID = propertyMapping.getPropertyID();
        String attributeName = propertyMapping.getDataFieldName();

        // A mapping without an attribute name is only logged; nothing in this branch writes, so
        // the loop moves on.
        if (StringUtils.isEmpty(attributeName)) {
          if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer msg = new StringBuffer();
            msg.append("LDAPDataSource.updateEntity(): property ");
            msg.append(propertyID);
            msg.append(" has no mapped attribute, skip it");
            LOG.debug(msg.toString());
          }

        }
        else if (rdnAttributeName.equalsIgnoreCase(attributeName)) {
          continue;
        }
        else {
          propertyValue = ldapEntity.getInternalProperty(propertyID);

          Object originalPropertyValue = ldapEntity.getOriginalProperty(propertyID);

          // Reference comparison: only a property whose value is the very same object as the
          // original is skipped, so setting an equal but different object still sends a
          // modification.
          if (propertyValue != originalPropertyValue)
          {
            // Choice of operation, for example: original "a" and new null give REMOVE of "a";
            // original "a" and new "b" give REPLACE with "b"; original null and new "b" give ADD
            // of "b". For a removal the old value is written, so that exact value is removed.
            int modCode = DirContext.ADD_ATTRIBUTE;
            Object newValue = propertyValue;
            if (propertyValue == null) {
              newValue = originalPropertyValue;
              modCode = DirContext.REMOVE_ATTRIBUTE;
            } else if (originalPropertyValue != null) {
              modCode = DirContext.REPLACE_ATTRIBUTE;
            }

            Attribute modifiedAttribute;
            // Dates are stored in the encodeDate text form and integers as their decimal text; the
            // date branch expects the value to be a Date.
            if (isDateType(entityType, propertyID))
            {
              String sdate = encodeDate((Date)newValue);
              modifiedAttribute = new BasicAttribute(attributeName, sdate);
            }
            else if (isIntegerType(entityType, propertyID)) {
              modifiedAttribute = new BasicAttribute(attributeName, newValue.toString());
            }
            else
            {
              String stringValue = newValue.toString();
              modifiedAttribute = new BasicAttribute(attributeName, stringValue);

              // An empty string never becomes an attribute value: an ADD is skipped, a REPLACE
              // turns into removing the old value, and a REMOVE keeps the value computed above.
              if (stringValue.equals("")) {
                if (modCode == DirContext.ADD_ATTRIBUTE)
                  continue;

                if (modCode == DirContext.REPLACE_ATTRIBUTE)
                {
                  modCode = DirContext.REMOVE_ATTRIBUTE;
                  modifiedAttribute = new BasicAttribute(attributeName, originalPropertyValue.toString());
                }

              }
              else if (this.multiValueAttributes.contains(attributeName)) {
                // Multi-value example: stringValue "top,person" with separator "," gives one
                // attribute with the values "top" and "person". StringTokenizer drops empty
                // tokens, and an empty string never reaches this split.
                modifiedAttribute = new BasicAttribute(attributeName);
                StringTokenizer st = new StringTokenizer(stringValue, this.multiValueSeparator);
                while (st.hasMoreTokens()) {
                  String subValue = st.nextToken();
                  modifiedAttribute.add(subValue);
                  if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                    StringBuffer msg = new StringBuffer();
                    msg.append("LDAPDataSource.updateEntity(): attribute ");
                    msg.append(attributeName);
                    msg.append(", add value ");
                    msg.append(subValue);
                    LOG.debug(msg.toString());
                  }
                }
              }
            }

            // Items go into a HashSet, so they are sent in the set's iteration order, not in
            // mapping order.
            modificationSet.add(new ModificationItem(modCode, modifiedAttribute));
          }
        }
      }

      int numberOfChanges = modificationSet.size();
      if (numberOfChanges > 0)
      {
        ModificationItem[] mods = new ModificationItem[numberOfChanges];
        iter = modificationSet.iterator();
        int i = 0;
        while (iter.hasNext()) {
          ModificationItem mod = (ModificationItem)iter.next();

          mods[(i++)] = mod;
        }
        // On failure the entity's initial settings are reset before rethrowing, and the
        // updateOriginalPropertySettings call at the end is skipped.
        try {
          LDAPUpdate(UID, newDN.toString(), mods);
        } catch (EntityPersistenceException e) {
          ldapEntity.resetInitialPropertySettings();
          throw e;
        }
      }
    } else {
      // A deleted entity is recreated from its current settings with the same UID. The LDAPEntity
      // returned by createEntity is not kept; only this object's deleted flag is cleared. A
      // unique-value conflict is reported as EntityPersistenceException.
      Map initialPropertySettings = ldapEntity.getPropertySettings();
      try {
        createEntity(entityType, initialPropertySettings, UID);
      } catch (UniquePropertyValueConflictException e) {
        throw new EntityPersistenceException(UID, e.getMessage());
      }

      ldapEntity.setDeleted(false);
    }

    ldapEntity.updateOriginalPropertySettings();
  }


  /**
   * Renames a group's mirror entries when the group's DN changes, splicing each relation context
   * onto the RDN part of both DNs. Example: originalDN "cn=sales,ou=groups", newDN
   * "cn=retail,ou=groups" and context "ou=grouprel" rename "cn=sales,ou=grouprel" to
   * "cn=retail,ou=grouprel".
   */
  private void renameEntityRelations(Entity entityToRename, String originalDN, String newDN)
    throws EntityPersistenceException
  {
    EntityType entityType = entityToRename.getEntityType();
    SchemaMapping schema = getPrimitiveRelationshipSchemaMapping(entityType.getID(), entityType.getID());
    if (schema != null) {
      Set configProperties = schema.getConfigProperties();

      String childrenRelationsContext = getConfigPropertyValue(CONFIG_PROPERTY_CHILDREN_RELATIONS_CONTEXT, configProperties);
      String parentsRelationsContext = getConfigPropertyValue(CONFIG_PROPERTY_PARENTS_RELATIONS_CONTEXT, configProperties);

      // Both indexes are taken once. Each configured context requires both DNs to contain
      // defaultGroupContext; otherwise the rename of that mirror is refused with an exception.
      int newDNIdx = newDN.toLowerCase().indexOf(defaultGroupContext);
      int originalDNIdx = originalDN.toLowerCase().indexOf(defaultGroupContext);
      if ((childrenRelationsContext != null) && (!childrenRelationsContext.equalsIgnoreCase(defaultGroupContext))) {
        if ((newDNIdx == -1) || (originalDNIdx == -1)) {
          StringBuffer errorMessage = new StringBuffer();
          errorMessage.append("LDAPDataSource.renameEntityRelations(): error with dn ");
          errorMessage.append(newDN);
          errorMessage.append(" should contain ");
          errorMessage.append(defaultGroupContext);
          throw new EntityPersistenceException(entityToRename.getUID(), errorMessage.toString());
        }
        StringBuffer tmpNewDN = new StringBuffer();
        tmpNewDN.append(newDN.substring(0, newDNIdx));
        tmpNewDN.append(childrenRelationsContext.toLowerCase());

        StringBuffer tmpOriginalDN = new StringBuffer();
        tmpOriginalDN.append(originalDN.substring(0, originalDNIdx));
        tmpOriginalDN.append(childrenRelationsContext.toLowerCase());

        LDAPRename(entityToRename.getUID(), tmpOriginalDN.toString(), tmpNewDN.toString());
      }

      if ((parentsRelationsContext != null) && (!parentsRelationsContext.equalsIgnoreCase(defaultGroupContext))) {
        if ((newDNIdx == -1) || (originalDNIdx == -1)) {
          StringBuffer errorMessage = new StringBuffer();
          errorMessage.append("LDAPDataSource.renameEntityRelations(): error with dn ");
          errorMessage.append(newDN);
          errorMessage.append(" should contain ");
          errorMessage.append(defaultGroupContext);
          throw new EntityPersistenceException(entityToRename.getUID(), errorMessage.toString());
        }
        StringBuffer tmpNewDN = new StringBuffer();
        tmpNewDN.append(newDN.substring(0, newDNIdx));
        tmpNewDN.append(parentsRelationsContext.toLowerCase());

        StringBuffer tmpOriginalDN = new StringBuffer();
        tmpOriginalDN.append(originalDN.substring(0, originalDNIdx));
        tmpOriginalDN.append(parentsRelationsContext.toLowerCase());

        LDAPRename(entityToRename.getUID(), tmpOriginalDN.toString(), tmpNewDN.toString());
      }
    } else if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      StringBuffer msg = new StringBuffer();
      msg.append("LDAPDataSource.renameEntityRelations(): Can't get PrimitiveRelationshipSchemaMapping for child entity ");
      msg.append(entityType.getID());
      msg.append(" and parent entity ");
      msg.append(entityType.getID());
      LOG.debug(msg.toString());
    }
  }


  /**
   * Adds the child's full DN to the parent's membership attribute, and the reverse link where one
   * is configured, through modifyChild.
   */
  public void addChild(ParentEntity parentEntity, ChildEntity entityToAdd)
    throws EntityPersistenceException
  {
    modifyChild(parentEntity, entityToAdd, DirContext.ADD_ATTRIBUTE);
  }


  /**
   * Removal counterpart of addChild; a side whose entry cannot be found makes the call a no-op
   * instead of an error.
   */
  public void removeChild(ParentEntity parentEntity, ChildEntity entityToRemove)
    throws EntityPersistenceException
  {
    modifyChild(parentEntity, entityToRemove, DirContext.REMOVE_ATTRIBUTE);
  }


  /**
   * Writes one membership change with the given ADD or REMOVE operation. The relationship mapping
   * for the child and parent types names the attributes and the optional relation contexts;
   * without a mapping only a debug message is logged. Each LDAPUpdate call carries a single item,
   * so LDAPUpdate's tolerance applies: adding a value already present, or removing one already
   * gone, is logged rather than thrown.
   */
  private void modifyChild(ParentEntity parentEntity, ChildEntity entityToModify, int operation)
    throws EntityPersistenceException
  {
    SchemaMapping schema = getPrimitiveRelationshipSchemaMapping(entityToModify.getEntityType().getID(), parentEntity.getEntityType().getID());
    if (schema != null) {
      Set configProperties = schema.getConfigProperties();

      String childMembershipAttribute = getConfigPropertyValue(CONFIG_PROPERTY_CHILD_MEMBERSHIP_ATTRIBUTE, configProperties);
      String parentMembershipAttribute = getConfigPropertyValue(CONFIG_PROPERTY_PARENT_MEMBERSHIP_ATTRIBUTE, configProperties);
      String childrenRelationsContext = getConfigPropertyValue(CONFIG_PROPERTY_CHILDREN_RELATIONS_CONTEXT, configProperties);
      String parentsRelationsContext = getConfigPropertyValue(CONFIG_PROPERTY_PARENTS_RELATIONS_CONTEXT, configProperties);

      // Both sides are resolved to their LDAP entries first. For a removal a missing entry means
      // there is nothing to unlink; for an addition it is an error.
      LDAPEntity childLDAPEntity = getLDAPEntity(entityToModify);
      if (childLDAPEntity == null) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.modifyChild(): can't find LDAP entity with uid ");
        msg.append(entityToModify.getUID());
        LOG.debug(msg.toString());
        if (operation == DirContext.REMOVE_ATTRIBUTE) {
          return;
        }
        throw new EntityPersistenceException(entityToModify.getUID(), msg.toString());
      }
      String childFullDN = childLDAPEntity.getFullDN().toString();
      CompoundName childDN = childLDAPEntity.getDN();

      LDAPEntity parentLDAPEntity = getLDAPEntity(parentEntity);
      if (parentLDAPEntity == null) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.modifyChild(): can't find LDAP entity with uid ");
        msg.append(parentEntity.getUID());
        LOG.debug(msg.toString());
        if (operation == DirContext.REMOVE_ATTRIBUTE) {
          return;
        }
        throw new EntityPersistenceException(parentEntity.getUID(), msg.toString());
      }
      String parentFullDN = parentLDAPEntity.getFullDN().toString();
      CompoundName parentDN = parentLDAPEntity.getDN();

      // The stored member value is the child's full DN with commas inside values escaped, for
      // example "cn=smith\, john,ou=people,o=example".
      Attribute childMembership = new BasicAttribute(childMembershipAttribute);
      childMembership.add(escapeSeparator(childFullDN));
      ModificationItem[] childMembershipMods = { new ModificationItem(operation, childMembership) };

      // With a separate children relations context the member value goes on the parent's mirror
      // entry. Otherwise it goes on the parent entry itself, and the optional parent membership
      // attribute on the child entry gets the parent's full DN.
      if ((childrenRelationsContext != null) && (!childrenRelationsContext.equalsIgnoreCase(defaultGroupContext))) {
        // Precondition: parentDN contains defaultGroupContext, otherwise substring(0, -1) throws
        // StringIndexOutOfBoundsException. Example: "cn=sales,ou=groups" becomes "cn=sales," plus
        // the lowercased relation context.
        int idx = parentDN.toString().toLowerCase().indexOf(defaultGroupContext);
        StringBuffer tmpDN = new StringBuffer();
        tmpDN.append(parentDN.toString().substring(0, idx));
        tmpDN.append(childrenRelationsContext.toLowerCase());

        LDAPUpdate(entityToModify.getUID(), tmpDN.toString(), childMembershipMods);
      } else {
        LDAPUpdate(entityToModify.getUID(), parentDN.toString(), childMembershipMods);

        if (!StringUtils.isEmpty(parentMembershipAttribute)) {
          Attribute parentMembership = new BasicAttribute(parentMembershipAttribute);
          parentMembership.add(escapeSeparator(parentFullDN));
          ModificationItem[] parentMembershipMods = { new ModificationItem(operation, parentMembership) };

          // The attribute name is passed so that LDAPUpdate treats an
          // OperationNotSupportedException on this back-link as a logged condition instead of a
          // failure.
          LDAPUpdate(entityToModify.getUID(), childDN.toString(), parentMembershipMods, parentMembershipAttribute);
        }

      }

      // With a separate parents relations context, the child's mirror entry receives the parent's
      // full DN under the child membership attribute name, and getDirectChildren searches that
      // same attribute in that context. The same precondition on defaultGroupContext applies to
      // childDN.
      if ((parentsRelationsContext != null) && (!parentsRelationsContext.equalsIgnoreCase(defaultGroupContext))) {
        Attribute parentMembership = new BasicAttribute(childMembershipAttribute);
        parentMembership.add(escapeSeparator(parentFullDN));
        ModificationItem[] parentMembershipMods = { new ModificationItem(operation, parentMembership) };
        int idx = childDN.toString().toLowerCase().indexOf(defaultGroupContext);
        StringBuffer tmpDN = new StringBuffer();
        tmpDN.append(childDN.toString().substring(0, idx));
        tmpDN.append(parentsRelationsContext.toLowerCase());

        LDAPUpdate(entityToModify.getUID(), tmpDN.toString(), parentMembershipMods);
      }
    } else {
      StringBuffer msg = new StringBuffer();
      msg.append("LDAPDataSource.modifyChild(): Can't get PrimitiveRelationshipSchemaMapping for child entity ");
      msg.append(entityToModify.getEntityType().getID());
      msg.append(" and parent entity ");
      msg.append(parentEntity.getEntityType().getID());
      LOG.debug(msg.toString());
    }
  }


  /**
   * Reads the parent entry again, using its RDN as the filter in a search of its own context, and
   * returns the values of the child membership attribute as a set of full-DN strings. A missing
   * parent, or a missing attribute, gives an empty set.
   */
  private Set getChildren(LDAPEntity parentEntity, String childMembershipAttribute)
    throws EntityPersistenceException
  {
    LDAPEntityQuery query = createLDAPQuery(parentEntity.getEntityType());
    String parentDN = parentEntity.getDN().toString();
    String entityRDN = getRdn(parentDN);
    String entityContext = getContext(parentDN);
    SearchControls searchControls = query.getSearchControls(SearchControls.SUBTREE_SCOPE, true);

    EntityQueryResults queryResults = query.runUnSortedQuery(entityRDN, new String[] { entityContext }, searchControls);
    LDAPEntity entity = (LDAPEntity)queryResults.next();
    queryResults.close();

    Set children = new HashSet();
    if (entity == null) {
      StringBuffer msg = new StringBuffer();
      msg.append("LDAPDataSource.getChildren(): Can't find parent entity with DN ");
      msg.append(parentDN);
      LOG.debug(msg.toString());
    } else {
      // getEntity(EntityType, CompoundName, SearchResult) stores an unmapped single-valued
      // attribute as a String and an unmapped multi-valued one as a Set, so both shapes are
      // handled here; an empty string yields no member.
      Object members = entity.getInternalProperty(childMembershipAttribute);
      if (members != null) {
        if ((members instanceof String)) {
          String memberString = (String)members;
          if (!StringUtils.isEmpty(memberString))
            children.add(members);
        }
        else {
          // The Set stored on the entity is returned as is, not copied.
          children = (Set)members;
        }
      }
    }
    return children;
  }


  /**
   * Finds the LDAP entry behind any entity, trying in order: the entity itself if it is an
   * LDAPEntity; an LDAPEntity stored as a property under this data source's config ID; an
   * exact-match query on its properties when it has no uid or uid is unsupported; otherwise a
   * lookup by UID. Returns null when nothing matches, and a UIDException from the UID lookup also
   * ends in null.
   */
  protected LDAPEntity getLDAPEntity(Entity entity)
    throws EntityPersistenceException
  {
    LDAPEntity returnEntity = null;

    if ((entity instanceof LDAPEntity)) {
      returnEntity = (LDAPEntity)entity;
    } else {
      Object wrappedEntity = entity.getProperty(getDataSourceConfig().getID());
      if ((wrappedEntity != null) && ((wrappedEntity instanceof LDAPEntity))) {
        returnEntity = (LDAPEntity)wrappedEntity;
      } else {
        EntityType entityType = entity.getEntityType();
        String uid = entity.getUID();
        if ((StringUtils.isEmpty(uid)) || (!isPropertySupported(entityType, "uid"))) {
          EntityQueryManager queryManager = DataSourceEntityManager.getEntityManager(entityType.getID()).getQueryManager(entityType);


          QueryOperator exactMatchOperator = queryManager.getQueryOperator(entityType, "equals");
          QueryResultsFormatter formatter = queryManager.getDefaultResultsFormatter(entityType);
          DataSourceEntityQuery query = createQuery(entityType, formatter);
          Iterator iter = entityType.getPropertyIDs().iterator();
          while (iter.hasNext()) {
            EntityProperty entityProperty = entityType.getProperty((String)iter.next());
            String propertyID = entityProperty.getID();
            Object propertyValue = entity.getProperty(propertyID);
            if ((isPropertySupported(entityType, propertyID)) && (propertyValue != null))
            {
              // Every supported non-null property becomes an equals term, except String values
              // that are empty.
              if (!((propertyValue instanceof String)) || (!StringUtils.isEmpty((String)propertyValue)))
              {
                query.addTerm(propertyID, exactMatchOperator, propertyValue);
              }
            }
          }

          // Only the first result is used; when several entries match, which one is chosen depends
          // on result order.
          EntityQueryResults queryResults = query.runQueryRawResultsImpl();
          returnEntity = (LDAPEntity)queryResults.next();
          queryResults.close();
        } else {
          try {
            returnEntity = (LDAPEntity)getObjectFromUID(entityType, uid);
          }
          catch (UIDException e)
          {
          }
        }
      }
    }
    return returnEntity;
  }


  /**
   * Checks one membership link with a base-object search on the parent entry, or on its mirror in
   * the children relations context. The filter is childMembershipAttribute=childFullDN, and any
   * hit means the link exists. A missing mapping or missing entries give false.
   */
  private boolean hasDirectParent(ChildEntity childEntity, ParentEntity parentEntity)
    throws EntityPersistenceException
  {
    boolean result = false;
    SchemaMapping schema = getPrimitiveRelationshipSchemaMapping(childEntity.getEntityType().getID(), parentEntity.getEntityType().getID());
    if (schema != null) {
      Set configProperties = schema.getConfigProperties();

      String childMembershipAttribute = getConfigPropertyValue(CONFIG_PROPERTY_CHILD_MEMBERSHIP_ATTRIBUTE, configProperties);
      String childrenRelationsContext = getConfigPropertyValue(CONFIG_PROPERTY_CHILDREN_RELATIONS_CONTEXT, configProperties);

      LDAPEntity childLDAPEntity = getLDAPEntity(childEntity);
      if (childLDAPEntity == null) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.hasDirectParent(): can't find LDAP entity with uid ");
        msg.append(childEntity.getUID());
        LOG.debug(msg.toString());
        return false;
      }
      String childFullDN = childLDAPEntity.getFullDN().toString();

      LDAPEntity parentLDAPEntity = getLDAPEntity(parentEntity);
      if (parentLDAPEntity == null) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.hasDirectParent(): can't find LDAP entity with uid ");
        msg.append(parentEntity.getUID());
        LOG.debug(msg.toString());
        return false;
      }
      String parentDN = parentLDAPEntity.getDN().toString();

      // Here the splice runs whenever a children context is set; when that context equals
      // defaultGroupContext the result is the same DN, e.g. "cn=sales," + "ou=groups".
      if (childrenRelationsContext != null) {
        int idx = parentDN.toLowerCase().indexOf(defaultGroupContext);
        if (idx == -1) {
          StringBuffer errorMessage = new StringBuffer();
          errorMessage.append("LDAPDataSource.hasDirectParent(): error with dn ");
          errorMessage.append(parentDN);
          errorMessage.append(" should contain ");
          errorMessage.append(defaultGroupContext);
          throw new EntityPersistenceException(childEntity.getUID(), errorMessage.toString());
        }
        StringBuffer tmpDN = new StringBuffer();
        tmpDN.append(parentDN.substring(0, idx));
        tmpDN.append(childrenRelationsContext.toLowerCase());
        parentDN = tmpDN.toString();
      }

      StringBuffer ldapQuery = new StringBuffer();
      ldapQuery.append(childMembershipAttribute);
      ldapQuery.append("=");
      // The DN goes into a filter string, so the escaped commas get a doubled backslash, for
      // example "member=cn=smith\\, john,ou=people,o=example".
      ldapQuery.append(escapeSeparator(childFullDN, true));
      LDAPEntityQuery query = createLDAPQuery(parentEntity.getEntityType());
      SearchControls searchControls = query.getSearchControls(SearchControls.OBJECT_SCOPE, false);

      EntityQueryResults queryResults = query.runUnSortedQuery(ldapQuery.toString(), new String[] { parentDN }, searchControls);
      result = queryResults.hasNext();
      queryResults.close();
    } else {
      StringBuffer msg = new StringBuffer();
      msg.append("LDAPDataSource.hasDirectParent(): Can't get PrimitiveRelationshipSchemaMapping for child entity ");
      msg.append(childEntity.getEntityType().getID());
      msg.append(" and parent entity ");
      msg.append(parentEntity.getEntityType().getID());
      LOG.debug(msg.toString());
    }
    return result;
  }


  /**
   * A direct link is checked first. Only if it is absent and recursive is true are all ancestors
   * of the parent's type fetched through getParents and compared with equals.
   */
  public boolean hasParent(ChildEntity childEntity, ParentEntity parentEntity, boolean recursive)
    throws EntityPersistenceException
  {
    boolean result = false;
    if (hasDirectParent(childEntity, parentEntity))
    {
      result = true;
    }
    else if (recursive) {
      Set parents = getParents(childEntity, parentEntity.getEntityType(), true);
      Iterator iter = parents.iterator();
      while (iter.hasNext()) {
        ParentEntity tmpParentEntity = (ParentEntity)iter.next();
        if (tmpParentEntity.equals(parentEntity)) {
          result = true;
          break;
        }

      }

    }

    return result;
  }


  /**
   * Same test as hasParent with the arguments swapped.
   */
  public boolean hasChild(ParentEntity parentEntity, ChildEntity childEntity, boolean recursive)
    throws EntityPersistenceException
  {
    return hasParent(childEntity, parentEntity, recursive);
  }


  /**
   * Finds the groups that list the child: a subtree search of the children relations context, or
   * of defaultGroupContext when none is set, for parent-type entries whose child membership
   * attribute equals the child's full DN. Returns an empty set when the mapping or the child's
   * entry is missing.
   */
  public Set getDirectParents(ChildEntity childEntity, EntityType parentEntityType)
    throws EntityPersistenceException
  {
    Set directParents = new HashSet();
    SchemaMapping schema = getPrimitiveRelationshipSchemaMapping(childEntity.getEntityType().getID(), parentEntityType.getID());
    if (schema != null) {
      Set configProperties = schema.getConfigProperties();

      String childMembershipAttribute = getConfigPropertyValue(CONFIG_PROPERTY_CHILD_MEMBERSHIP_ATTRIBUTE, configProperties);
      String childrenRelationsContext = getConfigPropertyValue(CONFIG_PROPERTY_CHILDREN_RELATIONS_CONTEXT, configProperties);

      LDAPEntity childLDAPEntity = getLDAPEntity(childEntity);
      if (childLDAPEntity == null) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.getDirectParents(): can't find LDAP entity with uid ");
        msg.append(childEntity.getUID());
        LOG.debug(msg.toString());
      } else {
        String childFullDN = childLDAPEntity.getFullDN().toString();

        String searchDomain = defaultGroupContext;
        if (childrenRelationsContext != null) {
          searchDomain = childrenRelationsContext.toLowerCase();
        }

        StringBuffer ldapQuery = new StringBuffer();
        ldapQuery.append(childMembershipAttribute);
        ldapQuery.append("=");
        ldapQuery.append(escapeSeparator(childFullDN, true));
        LDAPEntityQuery query = createLDAPQuery(parentEntityType);
        SearchControls searchControls = query.getSearchControls(SearchControls.SUBTREE_SCOPE);

        EntityQueryResults queryResults = query.runUnSortedQuery(ldapQuery.toString(), new String[] { searchDomain }, searchControls);

        directParents = getEntities(queryResults);
      }
    } else {
      StringBuffer msg = new StringBuffer();
      msg.append("LDAPDataSource.getDirectParents(): Can't get PrimitiveRelationshipSchemaMapping for child entity ");
      msg.append(childEntity.getEntityType().getID());
      msg.append(" and parent entity ");
      msg.append(parentEntityType.getID());
      LOG.debug(msg.toString());
    }
    return directParents;
  }

  /**
   * Copies the supported attribute names for the type into an array, in the set's iteration order.
   */
  protected String[] getReturningAttributes(EntityType entityType)
  {
    Set internalAttributes = getDataFieldNamesSupported(entityType);
    String[] returningAttributes = new String[internalAttributes.size()];
    Iterator iter = internalAttributes.iterator();
    int i = 0;
    while (iter.hasNext()) {
      returningAttributes[(i++)] = ((String)iter.next());
    }
    return returningAttributes;
  }


  /**
   * Finds the direct children of a parent through one of three paths, picked from the relationship
   * mapping. A separate parents relations context is searched for mirrors that hold the parent's
   * full DN. Otherwise, a configured parent membership attribute lets the child type's search
   * domains be searched for entries that point at the parent. Otherwise, the parent's own member
   * list is read and each full DN is turned into an entity. A missing mapping or parent gives an
   * empty set.
   */
  public Set getDirectChildren(ParentEntity parentEntity, EntityType childEntityType)
    throws EntityPersistenceException
  {
    Set directChildren = new HashSet();

    SchemaMapping schema = getPrimitiveRelationshipSchemaMapping(childEntityType.getID(), parentEntity.getEntityType().getID());
    if (schema != null) {
      Set configProperties = schema.getConfigProperties();

      String childMembershipAttribute = getConfigPropertyValue(CONFIG_PROPERTY_CHILD_MEMBERSHIP_ATTRIBUTE, configProperties);
      String parentsRelationsContext = getConfigPropertyValue(CONFIG_PROPERTY_PARENTS_RELATIONS_CONTEXT, configProperties);
      String parentMembershipAttribute = getConfigPropertyValue(CONFIG_PROPERTY_PARENT_MEMBERSHIP_ATTRIBUTE, configProperties);

      LDAPEntity parentLDAPEntity = getLDAPEntity(parentEntity);
      if (parentLDAPEntity == null) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.getDirectChildren(): can't find LDAP entity with uid ");
        msg.append(parentEntity.getUID());
        LOG.debug(msg.toString());
      } else {
        String parentFullDN = parentLDAPEntity.getFullDN().toString();

        if ((parentsRelationsContext != null) && (!parentsRelationsContext.equalsIgnoreCase(defaultGroupContext))) {
          String searchDomain = parentsRelationsContext.toLowerCase();

          StringBuffer ldapQuery = new StringBuffer();
          ldapQuery.append(childMembershipAttribute);
          ldapQuery.append("=");
          ldapQuery.append(escapeSeparator(parentFullDN, true));
          LDAPEntityQuery query = createLDAPQuery(childEntityType);
          SearchControls searchControls = query.getSearchControls(SearchControls.SUBTREE_SCOPE);

          EntityQueryResults queryResults = query.runUnSortedQuery(ldapQuery.toString(), new String[] { searchDomain }, searchControls);

          directChildren = getEntities(queryResults);
        } else if (!StringUtils.isEmpty(parentMembershipAttribute)) {
          // Searches every search domain of the child type; for users that means all realm
          // contexts at once.
          String[] searchDomains = getSearchDomains(childEntityType);

          StringBuffer ldapQuery = new StringBuffer();
          ldapQuery.append(parentMembershipAttribute);
          ldapQuery.append("=");
          ldapQuery.append(escapeSeparator(parentFullDN, true));
          LDAPEntityQuery query = createLDAPQuery(childEntityType);
          SearchControls searchControls = query.getSearchControls(SearchControls.SUBTREE_SCOPE);

          EntityQueryResults queryResults = query.runUnSortedQuery(ldapQuery.toString(), searchDomains, searchControls);

          directChildren = getEntities(queryResults);
        } else {
          // Member DNs are resolved either in batched OR queries or one by one. In both paths only
          // entries inside the child type's search domains are found, so members of another type
          // are skipped.
          Set children = getChildren(parentLDAPEntity, childMembershipAttribute);
          Iterator childrenFullDNs = children.iterator();
          if (getChildrenWithOneQuery) {
            directChildren = getEntities(childEntityType, childrenFullDNs);
          } else {
            while (childrenFullDNs.hasNext()) {
              String childFullDN = (String)childrenFullDNs.next();
              if (isCorrectEntity(childEntityType, childFullDN)) {
                Entity childEntity = getEntity(childEntityType, childFullDN);
                if (childEntity != null) {
                  directChildren.add(childEntity);
                }
              }
            }
          }
        }
      }
    } else {
      StringBuffer msg = new StringBuffer();
      msg.append("LDAPDataSource.getDirectChildren(): Can't get PrimitiveRelationshipSchemaMapping for child entity ");
      msg.append(childEntityType.getID());
      msg.append(" and parent entity ");
      msg.append(parentEntity.getEntityType().getID());
      LOG.debug(msg.toString());
    }

    return directChildren;
  }


  /**
   * True when the lowercased DN contains any search domain of the type as a substring, e.g.
   * "cn=a,ou=people,o=example" contains "ou=people". This is a substring test, not a suffix test.
   */
  private boolean isCorrectEntity(EntityType childEntityType, String childFullDN)
  {
    String[] searchDomains = getSearchDomains(childEntityType);
    for (int idx = 0; idx < searchDomains.length; idx++) {
      String domain = searchDomains[idx];
      if (childFullDN.toLowerCase().indexOf(domain) != -1) {
        return true;
      }
    }

    return false;
  }

  /**
   * Resolves full DNs to entities with as few searches as possible: each DN under baseDN becomes a
   * term of an OR filter. A search over all search domains runs whenever the term count passes
   * getChildrenWithOneQueryMaxEntities, and once more for the remainder. Results from all batches
   * are merged into one set, which is empty when no DN matched.
   */
  private Set getEntities(EntityType entityType, Iterator entitiesFullDNs)
    throws EntityPersistenceException
  {
    Set entities = null;
    LDAPEntityQuery query = createLDAPQuery(entityType);
    SearchControls searchControls = query.getSearchControls(SearchControls.SUBTREE_SCOPE);
    String[] searchDomains = getSearchDomains(entityType);

    StringBuffer ldapQuery = new StringBuffer();
    // The filter starts with "|" and has no outer parentheses, e.g. "|(cn=a)(cn=b)" for two DNs,
    // or "|(&(cn=a)(ou=people))" when the domain is added.
    ldapQuery.append("|");
    int count = 0;
    while (entitiesFullDNs.hasNext()) {
      String entityFullDN = (String)entitiesFullDNs.next();
      // Example: "cn=a,ou=people,o=example" with baseDN "o=example" gives idx 15 and substring(0,
      // 14) = "cn=a,ou=people"; the minus one drops the comma before the base DN. DNs outside
      // baseDN are skipped and not counted.
      int idx = entityFullDN.toLowerCase().indexOf(this.baseDN);
      if (idx != -1) {
        String entityDN = escapeSeparator(entityFullDN.substring(0, idx - 1));
        String entityRDN = getRdn(entityDN);
        String entityContext = getContext(entityDN);
        // The context is added only when the domain flag is on, there is more than one search
        // domain and the DN has a parent part.
        if ((this.getChildrenWithOneQueryUseDomain) && (searchDomains.length > 1) && (!StringUtils.isEmpty(entityContext))) {
          ldapQuery.append("(&(");
          ldapQuery.append(entityRDN);
          ldapQuery.append(")(");
          ldapQuery.append(entityContext);
          ldapQuery.append("))");
        } else {
          ldapQuery.append("(");
          ldapQuery.append(entityRDN);
          ldapQuery.append(")");
        }
        count++;
      } else if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.getEntities(): entity ");
        msg.append(entityFullDN);
        msg.append(" not found, will skip it");
        LOG.debug(msg.toString());
      }
      // Example with the default limit of 10000: the search runs when the 10001st term is added,
      // and then the filter is reset to "|".
      if (count > this.getChildrenWithOneQueryMaxEntities) {
        EntityQueryResults queryResults = query.runUnSortedQuery(ldapQuery.toString(), searchDomains, searchControls);
        if (entities == null)
          entities = getEntities(queryResults);
        else {
          entities.addAll(getEntities(queryResults));
        }
        count = 0;
        ldapQuery = new StringBuffer();
        ldapQuery.append("|");
      }
    }
    if (count > 0) {
      EntityQueryResults queryResults = query.runUnSortedQuery(ldapQuery.toString(), searchDomains, searchControls);
      if (entities == null)
        entities = getEntities(queryResults);
      else {
        entities.addAll(getEntities(queryResults));
      }
    }
    if (entities == null) {
      entities = new HashSet();
    }
    return entities;
  }


  /**
   * Drains the results into a set and closes them; duplicates collapse through the entities'
   * equals.
   */
  private Set getEntities(EntityQueryResults queryResults)
  {
    Set entities = new HashSet();
    while (queryResults.hasNext()) {
      entities.add(queryResults.next());
    }
    queryResults.close();
    return entities;
  }


  /**
   * Looks up one entity by full DN. The base DN part is cut off as in getEntities, and the RDN is
   * used as the filter in a subtree search of its context. Returns the first hit, or null when the
   * DN is not under baseDN or nothing matches.
   */
  private LDAPEntity getEntity(EntityType entityType, String entityFullDN)
    throws EntityPersistenceException
  {
    LDAPEntity entity = null;
    LDAPEntityQuery query = createLDAPQuery(entityType);
    SearchControls searchControls = query.getSearchControls(SearchControls.SUBTREE_SCOPE);
    int idx = entityFullDN.toLowerCase().indexOf(this.baseDN);
    if (idx != -1) {
      // Example: "cn=sales,ou=groups,o=example" gives the RDN filter "cn=sales", searched under
      // "ou=groups".
      String entityDN = escapeSeparator(entityFullDN.substring(0, idx - 1));
      String entityRDN = getRdn(entityDN);
      String entityContext = getContext(entityDN);

      EntityQueryResults queryResults = query.runUnSortedQuery(entityRDN, new String[] { entityContext }, searchControls);

      entity = (LDAPEntity)queryResults.next();
      queryResults.close();
    } else if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      StringBuffer msg = new StringBuffer();
      msg.append("LDAPDataSource.getEntity(): entity ");
      msg.append(entityFullDN);
      msg.append(" not found");
      LOG.debug(msg.toString());
    }
    return entity;
  }


  /**
   * True when the attribute is the one mapped to vgn.objectclass for this type, compared without
   * case. The type must map vgn.objectclass, since a null data field name makes equalsIgnoreCase
   * throw.
   */
  private boolean skipAttribute(EntityType entityType, String attributeName)
  {
    String target = getDataFieldName(entityType, "vgn.objectclass");
    if (target.equalsIgnoreCase(attributeName)) {
      return true;
    }
    return false;
  }


  /**
   * Turns a search result into an LDAPEntity whose settings start with the DN under vgn.dn. A
   * mapped attribute is stored under its property ID and converted by the property's data type. An
   * unmapped one is stored under its attribute name: as a Set of strings when it has two or more
   * values, otherwise as its first value.
   */
  protected Entity getEntity(EntityType entityType, CompoundName dn, SearchResult searchResult)
    throws NamingException
  {
    Map initialPropertySettings = new HashMap();
    initialPropertySettings.put("vgn.dn", dn);

    Attributes attributes = searchResult.getAttributes();
    NamingEnumeration ne = attributes.getAll();
    while (ne.hasMore()) {
      Attribute attribute = (Attribute)ne.next();
      String attributeName = attribute.getID();

      String propertyID = getMappedPropertyID(entityType, attributeName);
      if (propertyID != null) {
        // Attributes listed in multiValueAttributes, and objectclass, come back with their values
        // joined by multiValueSeparator; any other attribute gives only its first value.
        String attributeValue = getValue(attribute);
        try {
          EntityProperty entityProperty = entityType.getProperty(propertyID);

          Class entityClass = entityProperty.getDataType();
          if (entityClass.equals(Integer.class)) {
            // A non-numeric value makes new Integer throw NumberFormatException, which is not
            // caught here.
            initialPropertySettings.put(propertyID, new Integer(attributeValue));

          }
          else if (entityClass.equals(Date.class)) {
            initialPropertySettings.put(propertyID, decodeDate(attributeValue));

          }
          else
          {
            if (entityClass.equals(String.class))
            {
              // The domain property is stored as a realm id: a value such as "ou=people" becomes
              // the realm mapped to it, or null when no realm matches.
              if (propertyID.equals("domain")) {
                attributeValue = getRealmID(attributeValue);
              }
              initialPropertySettings.put(propertyID, attributeValue);
            }
            else {
              initialPropertySettings.put(propertyID, attributeValue);
            }
          }
        }
        catch (PropertyNotFoundException e) {
          // A mapped ID that the entity type does not define is still kept, as the raw string.
          initialPropertySettings.put(propertyID, attributeValue);
        }
      }
      else if (isMultiValue(attribute)) {
        Set attributeValues = getValues(attribute);
        initialPropertySettings.put(attributeName, attributeValues);
      } else {
        String attributeValue = getValue(attribute, false);
        initialPropertySettings.put(attributeName, attributeValue);
      }
    }
    return new LDAPEntity(entityType, this, initialPropertySettings);
  }


  /**
   * Builds a query with the type's default results formatter. The cast holds as long as
   * createQuery returns an LDAPEntityQuery, as it does here; a subclass overriding createQuery has
   * to keep that.
   */
  private LDAPEntityQuery createLDAPQuery(EntityType entityType)
  {
    QueryResultsFormatter formatter = DataSourceEntityManager.getEntityManager(entityType.getID()).getQueryManager(entityType).getDefaultResultsFormatter(entityType);


    return (LDAPEntityQuery)createQuery(entityType, formatter);
  }


  /**
   * Delegates the estimate to a fresh LDAPEntityQuery for the type.
   */
  public int getEntityCountEstimate(EntityType entityType)
    throws EntityPersistenceException
  {
    return createLDAPQuery(entityType).getEntityCountEstimate(entityType);
  }

  protected String getBaseDN()
  {
    return this.baseDN;
  }

  /**
   * Example: "CN=A,ou=people" gives "cn=a,ou=people," followed by baseDN. Only the relative part
   * is lowercased here; baseDN is already lowercase.
   */
  protected String getFullDN(String dn)
  {
    StringBuffer fullDN = new StringBuffer();
    fullDN.append(dn.toLowerCase());
    fullDN.append(JNDI_SEPARATOR);
    fullDN.append(getBaseDN());
    return fullDN.toString();
  }

  protected String getDefaultUserContext()
  {
    return this.defaultUserContext;
  }



  /**
   * Maps a realm to its user context. The argument may be a realm id or a context and is matched
   * without case against both. An unknown value falls back to defaultUserContext with a warning,
   * and null is rejected.
   */
  protected String getUserContext(String realmID)
    throws EntityPersistenceException
  {
    if (realmID == null) {
      throw new EntityPersistenceException("LDAPDataSource.getUserContext(): realmID can't be null.");
    }

    Iterator iter = this.realmsMap.keySet().iterator();
    while (iter.hasNext()) {
      String tmpRealmID = (String)iter.next();
      String tmpUserContext = (String)this.realmsMap.get(tmpRealmID);
      if ((tmpRealmID.equalsIgnoreCase(realmID)) || (tmpUserContext.equalsIgnoreCase(realmID)))
      {
        return tmpUserContext;
      }
    }

    String returnContext = getDefaultUserContext();
    StringBuffer warningMsg = new StringBuffer();
    warningMsg.append("LDAPDataSource.getUserContext(): realm ");
    warningMsg.append(realmID);
    warningMsg.append(" not found, check realm configuration. Will return default user context ");
    warningMsg.append(returnContext);
    LOG.warning(warningMsg.toString());
    return returnContext;
  }



  /**
   * Reverse of getUserContext. Example with realm corp mapped to "ou=people": the inputs
   * "ou=people", "corp" and "cn=a,ou=people" all give corp, the last through the ",ou=people"
   * substring test. Returns null for null input or no match.
   */
  protected String getRealmID(String userContext)
  {
    if (userContext == null) {
      return null;
    }

    userContext = userContext.toLowerCase();
    Iterator iter = this.realmsMap.keySet().iterator();
    while (iter.hasNext()) {
      String realmID = (String)iter.next();
      String mappedUserContext = (String)this.realmsMap.get(realmID);


      // A realm with an empty context matches any input and is returned at once, so the result
      // then depends on which realm the iteration reaches first.
      if (mappedUserContext.equals("")) {
        return realmID;
      }
      if ((userContext.equals(mappedUserContext)) || (userContext.equals(realmID)) || (userContext.indexOf(new StringBuffer().append(",").append(mappedUserContext).toString()) != -1))
      {
        return realmID;
      }
    }

    return null;
  }


  /**
   * True when the type has more than one search domain, which for users means more than one realm.
   */
  protected boolean isMultiRealm(EntityType entityType)
  {
    return getSearchDomains(entityType).length > 1;
  }


  /**
   * Users search all realm contexts, and every other type searches only the group context. The
   * array is cached per type, so it reflects realmsMap and defaultGroupContext as they were at the
   * first call.
   */
  protected String[] getSearchDomains(EntityType entityType)
  {
    String[] returnDomain = (String[])this.searchDomainsCache.get(entityType);
    if (returnDomain == null) {
      if (isUser(entityType)) {
        Collection values = this.realmsMap.values();
        returnDomain = new String[values.size()];
        Iterator iter = this.realmsMap.values().iterator();
        int i = 0;
        while (iter.hasNext()) {
          String userContext = (String)iter.next();
          returnDomain[(i++)] = userContext;
        }
      }
      else {
        returnDomain = new String[] { this.defaultGroupContext };
      }

      this.searchDomainsCache.put(entityType, returnDomain);
    }

    return returnDomain;
  }

  /**
   * Context holding the id counter: the default user context for users and the group context for
   * all other types.
   */
  protected String getDefaultContext(EntityType entityType)
  {
    if (isUser(entityType)) {
      return getDefaultUserContext();
    }

    return getDefaultGroupContext();
  }

  protected String getDefaultGroupContext() {
    return this.defaultGroupContext;
  }


  /**
   * Both type checks compare the exact type ID string, so any other type takes the non-user and
   * non-group paths.
   */
  protected boolean isUser(EntityType entityType)
  {
    if (entityType.getID().equals("epi:user.standard")) {
      return true;
    }

    return false;
  }


  protected boolean isGroup(EntityType entityType)
  {
    if (entityType.getID().equals("epi:usergroup.standard")) {
      return true;
    }

    return false;
  }


  /**
   * Writes a new user or group entry and returns the settings map enriched with what it generated.
   * It picks the per-type mappings and context, builds the DN from the context and the RDN value,
   * and allocates an id and UID when they are missing. Each mapped property becomes attributes,
   * with fixed fallbacks for uid, id, created_date, vgn.ou, vgn.objectclass and vgn.fullname, then
   * mapping defaults. It then creates the entry, and for groups also creates mirror entries with
   * the same attributes in separate relation contexts.
   */
  private Map createEntityImpl(EntityType entityType, Map initialPropertySettings)
    throws EntityPersistenceException, UniquePropertyValueConflictException
  {
    CompoundName dn = null;
    String fullName = null;
    Integer ID = (Integer)initialPropertySettings.get("id");
    String UID = (String)initialPropertySettings.get("uid");


    Iterator propertiesIterator;


    Set configProperties;


    String portalIDAttribute;


    String entityContext;


    String rdnAttributeName;


    String rdnValue;


    // Users go under the context of their domain realm, which must be set, since getUserContext
    // rejects null; any type that is not the user type takes the group branch.
    if (isUser(entityType)) {
      propertiesIterator = this.userPropertyMappings.iterator();
      configProperties = this.userConfigProperties;
      portalIDAttribute = "lastUsedUserID";
      String realmID = (String)initialPropertySettings.get("domain");
      entityContext = getUserContext(realmID);


      String fullNameFormat = getConfigPropertyValue(CONFIG_PROPERTY_USER_FULLNAME_FORMAT, configProperties);
      String firstName = (String)initialPropertySettings.get("firstname");
      String lastName = (String)initialPropertySettings.get("lastname");
      // Both first and last name are required; generateFullName throws when either is empty.
      fullName = generateFullName(firstName, lastName, fullNameFormat);
      initialPropertySettings.put("vgn.fullname", fullName);

      rdnAttributeName = getConfigPropertyValue(CONFIG_PROPERTY_RDN_ATTRIBUTE, configProperties);
      // The RDN value is the setting of the property mapped to the RDN attribute. For example,
      // rdn_attribute cn mapped to vgn.fullname gives "cn=John Smith" and the DN "cn=John
      // Smith,ou=people", relative to baseDN.
      rdnValue = (String)initialPropertySettings.get(getMappedPropertyID(entityType, rdnAttributeName));
      try
      {
        // add() takes the RDN as one component without parsing it. With the escape syntax, a comma
        // inside it is written with a backslash when the DN is turned into a string. An
        // InvalidNameException is reported against the RDN value.
        dn = new CompoundName(entityContext, JNDI_SYNTAX_ESCAPE);
        dn.add(makeRDN(rdnAttributeName, rdnValue));
        initialPropertySettings.put("vgn.dn", dn);
      } catch (InvalidNameException e) {
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("LDAPDataSource.createEntityImpl(): InvalidNameException for ");
        errorMessage.append(rdnValue);
        throw new EntityPersistenceException(rdnValue, errorMessage.toString());
      }
    }
    else {
      // Groups go under defaultGroupContext and use the title as their full name.
      propertiesIterator = this.groupPropertyMappings.iterator();
      configProperties = this.groupConfigProperties;
      entityContext = this.defaultGroupContext;
      portalIDAttribute = "lastUsedGroupID";
      fullName = (String)initialPropertySettings.get("title");
      initialPropertySettings.put("vgn.fullname", fullName);

      rdnAttributeName = getConfigPropertyValue(CONFIG_PROPERTY_RDN_ATTRIBUTE, configProperties);
      rdnValue = (String)initialPropertySettings.get(getMappedPropertyID(entityType, rdnAttributeName));
      try
      {
        dn = new CompoundName(entityContext, JNDI_SYNTAX_ESCAPE);
        dn.add(makeRDN(rdnAttributeName, rdnValue));
        initialPropertySettings.put("vgn.dn", dn);
      } catch (InvalidNameException e) {
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("LDAPDataSource.createEntityImpl(): InvalidNameException for ");
        errorMessage.append(rdnValue);
        throw new EntityPersistenceException(rdnValue, errorMessage.toString());
      }
    }

    // An id is allocated only when none was given and the type supports one. Users and groups
    // count on separate attributes, each on the type's default context entry, so all realms share
    // the user counter.
    if ((ID == null) && (isPropertySupported(entityType, "id"))) {
      ID = new Integer(getLastUsedPortalID(portalIDAttribute, getDefaultContext(entityType)));
    }

    if ((UID == null) && (isPropertyPersisted(entityType, "uid"))) {
      // The generated UID is derived from the DN built above, so it depends on the RDN value and
      // the context.
      UID = generateUID(entityType, dn.toString());
    }

    Object propertyValue;

    // Attribute IDs in this set are case-insensitive, so a later put with a differently cased name
    // replaces an earlier one.
    BasicAttributes attributes = new BasicAttributes(true);

    while (propertiesIterator.hasNext()) {
      PropertyMapping propertyMapping = (PropertyMapping)propertiesIterator.next();
      String propertyID = propertyMapping.getPropertyID();
      String attributeName = propertyMapping.getDataFieldName();
      if (StringUtils.isEmpty(attributeName)) {
        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
          StringBuffer msg = new StringBuffer();
          msg.append("LDAPDataSource.createEntityImpl(): property ");
          msg.append(propertyID);
          msg.append(" has no mapped attribute, skip it");
          LOG.debug(msg.toString());
        }
      } else {
        propertyValue = initialPropertySettings.get(propertyID);
        if (propertyValue != null)
        {
          // The domain attribute gets the entity context rather than the realm id, the reverse of
          // the conversion in getEntity.
          if (propertyID.equals("domain")) {
            String domainValue = entityContext;
            attributes.put(attributeName, domainValue); continue;
          }
          if (isDateType(entityType, propertyID))
          {
            String sdate = encodeDate((Date)propertyValue);
            attributes.put(attributeName, sdate); continue;
          }
          if (isIntegerType(entityType, propertyID)) {
            attributes.put(attributeName, propertyValue.toString());
          }
          else {
            // Any remaining value must be a String, since other types make the cast throw
            // ClassCastException. Empty strings are left out of the entry.
            String stringPropertyValue = (String)propertyValue;
            if (stringPropertyValue.equals("")) continue;
            // objectclass and configured attributes are split into several values with
            // multiValueSeparator, as in updateEntity.
            if (isMultiValue(attributeName)) {
              BasicAttribute attribute = new BasicAttribute(attributeName);
              StringTokenizer st = new StringTokenizer(stringPropertyValue, this.multiValueSeparator);
              while (st.hasMoreTokens()) {
                String subValue = st.nextToken();
                attribute.add(subValue);
                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                  StringBuffer msg = new StringBuffer();
                  msg.append("LDAPDataSource.createEntityImpl(): attribute ");
                  msg.append(attributeName);
                  msg.append(", add value ");
                  msg.append(subValue);
                  LOG.debug(msg.toString());
                }
              }
              attributes.put(attribute);
            } else {
              attributes.put(attributeName, stringPropertyValue); }
          }
        }
        else {
          // For a property without a value, a fixed set of properties gets generated values. Each
          // goes both to the attributes and back into the settings map, except vgn.objectclass and
          // vgn.fullname, which only go to the attributes.
          String targetProperty = "uid";

          if (propertyID.equals(targetProperty)) {
            initialPropertySettings.put(targetProperty, UID);
            attributes.put(attributeName, UID);
          } else {
            targetProperty = "id";

            if (propertyID.equals(targetProperty)) {
              initialPropertySettings.put(targetProperty, ID);
              attributes.put(attributeName, ID.toString());
            } else {
              targetProperty = "created_date";

              // created_date is the current time, stored as a Date in the map and as encodeDate
              // text in the entry.
              if (propertyID.equals(targetProperty)) {
                Date date = new Date();
                String sdate = encodeDate(date);
                initialPropertySettings.put(targetProperty, date);
                attributes.put(attributeName, sdate);
              } else {
                targetProperty = "vgn.ou";

                if (propertyID.equals(targetProperty)) {
                  // vgn.ou is the context after its first '=', e.g. "ou=people" gives "people" and
                  // "ou=people,o=example" gives "people,o=example".
                  int idx = entityContext.indexOf(JNDI_SEPARATOR_TYPEVAL);
                  String entityContextValue = entityContext.substring(idx + 1);
                  initialPropertySettings.put(targetProperty, entityContextValue);
                  attributes.put(attributeName, entityContextValue);
                } else {
                  targetProperty = "vgn.objectclass";

                  if (propertyID.equals(targetProperty)) {
                    // All configured objectclass values go into one multi-valued attribute.
                    Set objectclassValues = getConfigPropertyValues(CONFIG_PROPERTY_OBJECTCLASS, configProperties);

                    Iterator oiter = objectclassValues.iterator();
                    BasicAttribute objectclassAttr = new BasicAttribute(attributeName);
                    while (oiter.hasNext()) {
                      String objectclass = (String)oiter.next();

                      objectclassAttr.add(objectclass);
                    }
                    attributes.put(objectclassAttr);
                  }
                  else {
                    targetProperty = "vgn.fullname";
                    if ((fullName != null) && (propertyID.equals(targetProperty))) {
                      attributes.put(attributeName, fullName);
                    } else {
                      // Any other property falls back to the mapping's default value when it has
                      // one; otherwise the attribute is left out.
                      String defaultValue = propertyMapping.getDefaultValue();
                      if (defaultValue != null) {
                        initialPropertySettings.put(propertyID, defaultValue);
                        attributes.put(attributeName, defaultValue);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // The main entry is written first. LDAPCreate may remove userAccountControl from attributes,
    // so the mirror entries below are then created without it.
    LDAPCreate(UID, dn.toString(), attributes);
    if (isGroup(entityType)) {
      SchemaMapping schema = getPrimitiveRelationshipSchemaMapping(entityType.getID(), entityType.getID());
      if (schema != null) {
        Set schemaConfigProperties = schema.getConfigProperties();

        String childrenRelationsContext = getConfigPropertyValue(CONFIG_PROPERTY_CHILDREN_RELATIONS_CONTEXT, schemaConfigProperties);
        String parentsRelationsContext = getConfigPropertyValue(CONFIG_PROPERTY_PARENTS_RELATIONS_CONTEXT, schemaConfigProperties);

        // Mirror entries reuse the same attributes and UID, with the same RDN under each relation
        // context that differs from the group context. dn is reassigned to a new name, so vgn.dn
        // in the map still holds the main entry's DN.
        if ((childrenRelationsContext != null) && (!childrenRelationsContext.equalsIgnoreCase(entityContext)))
        {
          String UIDchildren = UID;
          try {
            dn = new CompoundName(childrenRelationsContext, JNDI_SYNTAX);
            dn.add(makeRDN(rdnAttributeName, rdnValue));
          } catch (InvalidNameException e) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("LDAPDataSource.createEntityImpl(): InvalidNameException for ");
            errorMessage.append(rdnValue);
            throw new EntityPersistenceException(rdnValue, errorMessage.toString());
          }
          LDAPCreate(UIDchildren, dn.toString(), attributes);
        }

        if ((parentsRelationsContext != null) && (!parentsRelationsContext.equalsIgnoreCase(entityContext)))
        {
          String UIDparents = UID;
          try {
            dn = new CompoundName(parentsRelationsContext, JNDI_SYNTAX);
            dn.add(makeRDN(rdnAttributeName, rdnValue));
          } catch (InvalidNameException e) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("LDAPDataSource.createEntityImpl(): InvalidNameException for ");
            errorMessage.append(rdnValue);
            throw new EntityPersistenceException(rdnValue, errorMessage.toString());
          }
          LDAPCreate(UIDparents, dn.toString(), attributes);
        }
      }
      else if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.createEntityImpl(): Can't get PrimitiveRelationshipSchemaMapping for child entity ");
        msg.append(entityType.getID());
        msg.append(" and parent entity ");
        msg.append(entityType.getID());
        LOG.debug(msg.toString());
      }
    }

    return initialPropertySettings;
  }


  /**
   * Converts a Date to the text stored in date attributes; decodeDate handles the reverse
   * direction when entries are read.
   */
  protected String encodeDate(Date date)
  {
    return DateUtils.DateToNumericString(date);
  }

  protected Date decodeDate(String date)
  {
    return DateUtils.NumericStringToDate(date);
  }


  /**
   * Example: "John" and "Smith" give "John Smith" by default and "Smith, John" with
   * last_comma_first. An empty or null name throws.
   */
  protected String generateFullName(String firstName, String lastName, String format)
    throws EntityPersistenceException
  {
    StringBuffer fullName = new StringBuffer();

    if ((StringUtils.isEmpty(firstName)) || (StringUtils.isEmpty(lastName))) {
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.generateFullName(): firstName or lastName is not set ");
      throw new EntityPersistenceException(errorMessage.toString());
    }

    if ((format == null) || (!format.equals(FULLNAME_FORMAT_LAST_COMMA_FIRST))) {
      fullName.append(firstName);
      fullName.append(" ");
      fullName.append(lastName);
    } else {
      fullName.append(lastName);
      fullName.append(", ");
      fullName.append(firstName);
    }

    return fullName.toString();
  }


  /**
   * Keeps the entity's DN in step when a property changes. It writes nothing to the directory
   * itself; the changed DN is what makes updateEntity rename the entry. Example: for a group whose
   * RDN attribute is cn, setting it to "retail" makes the DN "cn=retail" under the group's
   * context.
   */
  protected void setProperty(Entity entityToUpdate, String propertyID, Object value)
    throws EntityPersistenceException
  {
    LDAPEntity ldapEntity = (LDAPEntity)entityToUpdate;
    EntityType entityType = ldapEntity.getEntityType();
    Set configProperties = getPrimitiveSchemaMappingConfigProperties(entityType);

    String rdnAttributeName = getConfigPropertyValue(CONFIG_PROPERTY_RDN_ATTRIBUTE, configProperties);

    String attributeName = getDataFieldName(entityType, propertyID);
    // A property must be mapped to an attribute to be set at all.
    if (StringUtils.isEmpty(attributeName)) {
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.setProperty(): no mapped attribute for ");
      errorMessage.append(propertyID);
      throw new EntityPersistenceException(entityToUpdate.getUID(), errorMessage.toString());
    }

    Object originalPropertyValue = ldapEntity.getOriginalPropertySettings().get(propertyID);

    // Reference comparison with the original value, as in updateEntity: the same object means
    // nothing changed.
    if (originalPropertyValue == value) {
      return;
    }

    if (isUser(entityType)) {
      String fullNameAttribute = getDataFieldName(entityType, "vgn.fullname");


      // A first or last name change regenerates the full name from the entity's current values, so
      // both names must be set.
      if ((propertyID.equals("firstname")) || (propertyID.equals("lastname"))) {
        String format = getConfigPropertyValue(CONFIG_PROPERTY_USER_FULLNAME_FORMAT, configProperties);
        String fullName = generateFullName((String)ldapEntity.getInternalProperty("firstname"), (String)ldapEntity.getInternalProperty("lastname"), format);

        ldapEntity.setCN(fullName);
      }

      // The DN is rebuilt when the RDN attribute itself changed, or when a name changed and the
      // full-name attribute is the RDN attribute.
      if ((attributeName.equalsIgnoreCase(rdnAttributeName)) || ((((propertyID.equals("firstname")) || (propertyID.equals("lastname")))) && (fullNameAttribute.equalsIgnoreCase(rdnAttributeName))))
      {
        CompoundName dn = null;
        // The RDN value is taken from the entity's initial settings, under the property mapped to
        // the RDN attribute.
        String rdnValue = (String)ldapEntity.getInitialPropertySettings().get(getMappedPropertyID(entityType, rdnAttributeName));

        try
        {
          dn = new CompoundName(ldapEntity.getContext(), JNDI_SYNTAX_ESCAPE);
          dn.add(makeRDN(rdnAttributeName, rdnValue));
          ldapEntity.setDN(dn);
        } catch (InvalidNameException e) {
          StringBuffer errorMessage = new StringBuffer();
          errorMessage.append("LDAPDataSource.setProperty(): InvalidNameException for ");
          errorMessage.append(rdnValue);
          throw new EntityPersistenceException(entityToUpdate.getUID(), errorMessage.toString());
        }
      }
    }
    else if (attributeName.equalsIgnoreCase(rdnAttributeName)) {
      CompoundName dn = null;
      try
      {
        dn = new CompoundName(ldapEntity.getContext(), JNDI_SYNTAX_ESCAPE);
        String groupName = (String)value;
        // A group name that carries a trailing context is cut at the first ",ou", e.g.
        // "sales,ou=groups" gives "sales"; the test ignores case.
        int idx = groupName.toLowerCase().indexOf(",ou");
        if (idx != -1) {
          groupName = groupName.substring(0, idx);
        }
        dn.add(makeRDN(rdnAttributeName, groupName));
        ldapEntity.setDN(dn);
      } catch (InvalidNameException e) {
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("LDAPDataSource.setProperty(): InvalidNameException for ");
        errorMessage.append(value);
        throw new EntityPersistenceException(entityToUpdate.getUID(), errorMessage.toString());
      }
    }
  }


  /**
   * Returns the value unchanged; this data source applies no conversion when a property is read.
   */
  protected Object getProperty(Entity entity, String propertyID, Object value)
    throws PropertyNotFoundException, PropertyNotEditableException, PropertyDataTypeMismatchException, PropertyRequiredException
  {
    return value;
  }


  /**
   * Example: ("cn", "sales") gives "cn=sales"; the value is not escaped here.
   */
  private String makeRDN(String rdnAttribute, String value)
  {
    StringBuffer rdn = new StringBuffer(rdnAttribute);
    rdn.append("=");
    rdn.append(value);
    return rdn.toString();
  }


  /**
   * Borrows a read context, looks up the name and returns the context. Any failure is logged, the
   * context is returned as bad and the exception is rethrown. initContextPool uses this as its
   * connection check.
   */
  public void LDAPLookup(String name)
    throws TimeoutException, NamingException
  {
    boolean isBadContext = false;

    DirContext context = null;
    try {
      context = getContext();
      JNDIUtils.lookup(context, name);
    } catch (TimeoutException e) {
      isBadContext = true;
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDADataSource.LDAPLookup(): TimeoutException calling lookup ");
      errorMessage.append(name);
      LOG.error(errorMessage, e);
      throw e; } catch (NamingException e) {
      isBadContext = true;
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDADataSource.LDAPLookup(): error calling lookup ");
      errorMessage.append(name);
      LOG.error(errorMessage, e);
      throw e;
    } finally {
      if (context != null)
        if (!isBadContext)
          closeContext(context);
        else
          closeBadContext(context);
    }
  }


  /**
   * Returns the lowercased name of the pool's root context, which becomes baseDN.
   */
  private String LDAPGetBaseDN()
    throws TimeoutException, NamingException
  {
    String baseDN = null;
    boolean isBadContext = false;
    DirContext context = null;
    try {
      context = getContext();
      baseDN = JNDIUtils.getNameInNamespace(context).toLowerCase();
      StringBuffer msg = new StringBuffer();
      msg.append("LDADataSource.LDAPGetBaseDN(): ");
      msg.append(baseDN);
      LOG.info(msg.toString());
      return baseDN;
    } catch (TimeoutException e) {
      isBadContext = true;
      LOG.error("LDADataSource.LDAPGetBaseDN(): TimeoutException calling getNameInNamespace", e);
      throw e; } catch (NamingException e) {
      isBadContext = true;
      LOG.error("LDADataSource.LLDAPGetBaseDN(): error calling getNameInNamespace.", e);
      throw e;
    } finally {
      if (context != null)
        if (!isBadContext)
          closeContext(context);
        else
          closeBadContext(context);
    }
  }


  /**
   * Creates one entry with a write context. A userAccountControl attribute, if present, is taken
   * out of the initial attribute set and applied afterwards as a replace on the new entry; a
   * server that refuses that second step only triggers a debug message. The attributes object is
   * changed in place.
   */
  private void LDAPCreate(String UID, String dn, BasicAttributes attributes)
    throws EntityPersistenceException, UniquePropertyValueConflictException
  {
    boolean isBadContext = false;

    DirContext wcontext = null;
    try {
      wcontext = getWriteContext();

      boolean foundUserAccountControl = false;
      Attribute userAccountControlAttribute = attributes.get(ATTRIBUTE_USER_ACCOUNT_CONTROL);
      if (userAccountControlAttribute != null) {
        attributes.remove(ATTRIBUTE_USER_ACCOUNT_CONTROL);
        foundUserAccountControl = true;
      }

      JNDIUtils.createSubcontext(wcontext, dn, attributes);

      if (foundUserAccountControl) {
        BasicAttributes attrs = new BasicAttributes();
        attrs.put(userAccountControlAttribute);
        ModificationItem[] mods = new ModificationItem[1];
        mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, userAccountControlAttribute);
        try {
          JNDIUtils.modifyAttributes(wcontext, dn, mods);
        } catch (OperationNotSupportedException e) {
          if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer msg = new StringBuffer();
            msg.append("LDAPDataSource.LDAPCreate(): OperationNotSupportedException, when adding ");
            msg.append(userAccountControlAttribute.getID());
            msg.append(", with value ");
            msg.append(userAccountControlAttribute.get());
            LOG.debug(msg.toString());
          }
        }
      }
    } catch (InvalidAttributeValueException e) {
      // An invalid value and an existing name are both reported as a unique-value conflict on
      // "RDN" and leave the context marked good, while a timeout or other naming error returns it
      // as bad.
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.LDAPCreate(): InvalidAttributeValueException for ");
      errorMessage.append(dn);
      throw new UniquePropertyValueConflictException(UID, "RDN", dn, errorMessage.toString());
    }
    catch (NameAlreadyBoundException e) {
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.LDAPCreate(): dn ");
      errorMessage.append(dn);
      errorMessage.append("already exists");
      throw new UniquePropertyValueConflictException(UID, "RDN", dn, errorMessage.toString());
    } catch (TimeoutException e) {
      isBadContext = true;
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.LDAPCreate(): TimeoutException occurred when creating ");
      errorMessage.append(dn);
      throw new EntityPersistenceException(UID, errorMessage.toString());
    } catch (NamingException e) {
      isBadContext = true;
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.LDAPCreate(): error occurred when creating ");
      errorMessage.append(dn);
      errorMessage.append(", ");
      errorMessage.append(e.getMessage());
      throw new EntityPersistenceException(UID, errorMessage.toString());
    } finally {
      if (wcontext != null)
        if (!isBadContext)
          closeWriteContext(wcontext);
        else
          closeBadWriteContext(wcontext);
    }
  }


  /**
   * Deletes one entry with a write context, escaping commas inside values first. A missing entry
   * is only logged, and a permission error is thrown without marking the context bad.
   */
  public void LDAPDelete(String UID, String dn)
    throws EntityPersistenceException
  {
    boolean isBadContext = false;

    DirContext wcontext = null;
    try {
      wcontext = getWriteContext();
      JNDIUtils.destroySubcontext(wcontext, escapeSeparator(dn));
    } catch (NoPermissionException e) {
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.LDAPDelete(): no permission to delete ");
      errorMessage.append(dn);
      throw new EntityPersistenceException(UID, errorMessage.toString());
    } catch (NameNotFoundException e) {
      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.LDAPDelete(): NameNotFoundException, no object to delete ");
        msg.append(dn);
        msg.append(", UID ");
        msg.append(UID);
        LOG.debug(msg.toString());
      }
    } catch (TimeoutException e) {
      isBadContext = true;
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.LDAPDelete(): TimeoutException occurred when removing ");
      errorMessage.append(dn);
      throw new EntityPersistenceException(UID, errorMessage.toString());
    } catch (NamingException e) {
      isBadContext = true;
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.LDAPCreate(): error occurred when removing ");
      errorMessage.append(dn);
      errorMessage.append(", ");
      errorMessage.append(e.getMessage());
      throw new EntityPersistenceException(UID, errorMessage.toString());
    } finally {
      if (wcontext != null)
        if (!isBadContext)
          closeWriteContext(wcontext);
        else
          closeBadWriteContext(wcontext);
    }
  }


  /**
   * Renames an entry with both names escaped. An unsupported operation or a taken target name is
   * thrown without marking the context bad.
   */
  private void LDAPRename(String UID, String oldDN, String dn)
    throws EntityPersistenceException
  {
    boolean isBadContext = false;

    DirContext wcontext = null;
    try {
      wcontext = getWriteContext();
      JNDIUtils.rename(wcontext, escapeSeparator(oldDN), escapeSeparator(dn));
      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.LDAPRename(): renamed entity from ");
        msg.append(oldDN);
        msg.append(" to ");
        msg.append(dn);
        LOG.debug(msg.toString());
      }
    }
    catch (OperationNotSupportedException e) {
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.LDAPRename(): renaming ");
      errorMessage.append(oldDN);
      errorMessage.append(" to ");
      errorMessage.append(dn);
      errorMessage.append(" does not work for this directory server, operation not supported");
      throw new EntityPersistenceException(UID, errorMessage.toString());
    } catch (NameAlreadyBoundException e) {
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.LDAPRename(): renaming ");
      errorMessage.append(oldDN);
      errorMessage.append(" to ");
      errorMessage.append(dn);
      errorMessage.append(" failed, name already exists");
      throw new EntityPersistenceException(UID, errorMessage.toString());
    } catch (TimeoutException e) {
      isBadContext = true;
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.LDAPRename(): TimeoutException occurred when renaming ");
      errorMessage.append(oldDN);
      errorMessage.append(" to ");
      errorMessage.append(dn);
      throw new EntityPersistenceException(UID, errorMessage.toString());
    } catch (NamingException e) {
      isBadContext = true;
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.LDAPRename(): error occurred when renaming ");
      errorMessage.append(oldDN);
      errorMessage.append(" to ");
      errorMessage.append(dn);
      errorMessage.append(", ");
      errorMessage.append(e.getMessage());
      throw new EntityPersistenceException(UID, errorMessage.toString());
    } finally {
      if (wcontext != null)
        if (!isBadContext)
          closeWriteContext(wcontext);
        else
          closeBadWriteContext(wcontext);
    }
  }


  /**
   * Single-escape form, used for names passed to the directory.
   */
  private String escapeSeparator(String dn)
  {
    return escapeSeparator(dn, false);
  }


  // escapes commas inside attribute values so they are not taken as RDN separators
  private String escapeSeparator(String dn, boolean doubleEscape)
  {
    // The DN is split on '=', so each chunk holds the end of one value and the start of the next
    // attribute type. In a chunk with two or more commas every comma but the last gets escaped,
    // and the last one is kept as the separator before the next type. Example: "cn=smith,
    // john,ou=people" gives the chunks "cn", "smith, john,ou" and "people", and the result
    // "cn=smith\, john,ou=people". A chunk with one comma or none is copied as is.
    char escapeChar = JNDI_SEPARATOR_BACKSLASH.charAt(0);

    String escapeStr = JNDI_SEPARATOR_BACKSLASH;
    if (doubleEscape)
      escapeStr = new StringBuffer().append(escapeStr).append(escapeStr).toString();
    StringBuffer escapedDN = new StringBuffer();
    StringTokenizer toke = new StringTokenizer(dn, JNDI_SEPARATOR_TYPEVAL);
    while (toke.hasMoreTokens()) {
      String chunk = toke.nextToken();

      int firstSepIdx = chunk.indexOf(JNDI_SEPARATOR);
      int lastSepIdx = chunk.lastIndexOf(JNDI_SEPARATOR);
      if ((firstSepIdx != -1) && (firstSepIdx != lastSepIdx)) {
        int start = 0;
        while (firstSepIdx != -1) {
          String newChunk = chunk.substring(start, firstSepIdx);
          escapedDN.append(newChunk);
          int nextSepIdx = chunk.indexOf(JNDI_SEPARATOR, firstSepIdx + 1);
          if (nextSepIdx == -1) {
            escapedDN.append(JNDI_SEPARATOR);
            escapedDN.append(chunk.substring(firstSepIdx + 1));
          } else {
            // A comma already preceded by a backslash is not escaped again; in double mode a
            // single existing backslash gets one more, so the output has two.
            if (escapedDN.charAt(escapedDN.length() - 1) != escapeChar)
              escapedDN.append(escapeStr);
            else if ((doubleEscape) && (escapedDN.charAt(escapedDN.length() - 2) != escapeChar)) {
              escapedDN.append(JNDI_SEPARATOR_BACKSLASH);
            }
            escapedDN.append(JNDI_SEPARATOR);
          }
          start = firstSepIdx + 1;
          firstSepIdx = nextSepIdx;
        }
        escapedDN.append(JNDI_SEPARATOR_TYPEVAL);
      } else {
        escapedDN.append(chunk);
        if (toke.hasMoreTokens()) {
          escapedDN.append(JNDI_SEPARATOR_TYPEVAL);
        }
      }
    }
    if ((escapedDN.length() > 0) && (LOG.willLogAtLevel(LogWrapper.DEBUG))) {
      StringBuffer msg = new StringBuffer();
      msg.append("LDAPDataSource.escapeSeparator(): dn was ");
      msg.append(dn);
      msg.append(" but is now escaped to ");
      msg.append(escapedDN.toString());
      LOG.debug(msg.toString());
    }

    // A DN with nothing to split, such as the empty string, is returned unchanged.
    if (escapedDN.length() == 0) {
      return dn;
    }

    return escapedDN.toString();
  }


  /**
   * Modify without a parent membership attribute name, so an OperationNotSupportedException is
   * tolerated only for a single removal.
   */
  private void LDAPUpdate(String UID, String dn, ModificationItem[] mods)
    throws EntityPersistenceException
  {
    LDAPUpdate(UID, dn, mods, null);
  }


  /**
   * Applies the modifications to one entry with a write context, after escaping commas in the DN.
   * Some failures of a single-item change are logged instead of thrown, which makes membership
   * changes repeatable: removing a missing value, adding a value already present, or an
   * unsupported change of the named parent membership attribute. A missing entry is only logged,
   * and only timeouts and other naming errors return the context as bad.
   */
  private void LDAPUpdate(String UID, String dn, ModificationItem[] mods, String parentMembershipAttribute)
    throws EntityPersistenceException
  {
    boolean isBadContext = false;

    DirContext wcontext = null;

    // The description of all items is built before the call, so every error message can include
    // it.
    StringBuffer smods = new StringBuffer();
    for (int i = 0; i < mods.length; i++) {
      smods.append("(");
      smods.append(mods[i].toString());
      smods.append(")");
    }
    try
    {
      wcontext = getWriteContext();
      JNDIUtils.modifyAttributes(wcontext, escapeSeparator(dn), mods);
    } catch (NoSuchAttributeException e) {
      // Tolerated only for a single REMOVE; several items, or any other operation, throw.
      if ((mods.length != 1) || (mods[0].getModificationOp() != DirContext.REMOVE_ATTRIBUTE)) {
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("LDAPDataSource.LDAPUpdate(): NoSuchAttributeException occurred when updating ");
        errorMessage.append(dn);
        errorMessage.append(", with ");
        errorMessage.append(smods.toString());
        errorMessage.append(", UID ");
        errorMessage.append(UID);
        throw new EntityPersistenceException(errorMessage.toString());
      }
      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        StringBuffer msg = new StringBuffer();
        String attributeName = mods[0].getAttribute().getID();
        msg.append("LDAPDataSource.LDAPUpdate(): remove attribute ");
        msg.append(attributeName);
        msg.append(" failed, attribute is not there for dn ");
        msg.append(dn);
        msg.append(", UID ");
        msg.append(UID);
        LOG.debug(msg.toString());
      }
    }
    catch (AttributeInUseException e) {
      // Tolerated only for a single ADD whose value is already there.
      if ((mods.length != 1) || (mods[0].getModificationOp() != DirContext.ADD_ATTRIBUTE)) {
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("LDAPDataSource.LDAPUpdate(): AttributeInUseException occurred when updating ");
        errorMessage.append(dn);
        errorMessage.append(", with ");
        errorMessage.append(smods.toString());
        errorMessage.append(", UID ");
        errorMessage.append(UID);
        throw new EntityPersistenceException(errorMessage.toString());
      }
      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        StringBuffer msg = new StringBuffer();
        String attributeName = mods[0].getAttribute().getID();
        msg.append("LDAPDataSource.LDAPUpdate(): update attribute ");
        msg.append(attributeName);
        msg.append(" failed with AttributeInUseException, value is already there for dn ");
        msg.append(dn);
        msg.append(", UID ");
        msg.append(UID);
        LOG.debug(msg.toString());
      }
    }
    catch (NameAlreadyBoundException e) {
      if ((mods.length != 1) || (mods[0].getModificationOp() != DirContext.ADD_ATTRIBUTE)) {
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("LDAPDataSource.LDAPUpdate(): NameAlreadyBoundException occurred when updating ");
        errorMessage.append(dn);
        errorMessage.append(", with ");
        errorMessage.append(smods.toString());
        errorMessage.append(", UID ");
        errorMessage.append(UID);
        throw new EntityPersistenceException(errorMessage.toString());
      }
      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        StringBuffer msg = new StringBuffer();
        String attributeName = mods[0].getAttribute().getID();
        msg.append("LDAPDataSource.LDAPUpdate(): update attribute ");
        msg.append(attributeName);
        msg.append(" failed with NameAlreadyBoundException, value is already there for dn ");
        msg.append(dn);
        msg.append(", UID ");
        msg.append(UID);
        LOG.debug(msg.toString());
      }
    }
    catch (OperationNotSupportedException e) {
      // With a single item on the parent membership attribute named by the caller, any operation
      // is tolerated; otherwise only a single REMOVE is.
      String attributeName = mods[0].getAttribute().getID().toLowerCase();
      if ((mods.length != 1) || (parentMembershipAttribute == null) || (!attributeName.equals(parentMembershipAttribute.toLowerCase())))
      {
        if ((mods.length != 1) || (mods[0].getModificationOp() != DirContext.REMOVE_ATTRIBUTE)) {
          StringBuffer errorMessage = new StringBuffer();
          errorMessage.append("LDAPDataSource.LDAPUpdate(): OperationNotSupportedException occurred when updating ");
          errorMessage.append(dn);
          errorMessage.append(", with ");
          errorMessage.append(smods);
          errorMessage.append(", UID ");
          errorMessage.append(UID);
          throw new EntityPersistenceException(errorMessage.toString());
        }
        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
          StringBuffer msg = new StringBuffer();
          msg.append("LDAPDataSource.LDAPUpdate(): remove attribute ");
          msg.append(attributeName);
          msg.append(" failed, OperationNotSupportedException for dn ");
          msg.append(dn);
          msg.append(", with ");
          msg.append(smods.toString());
          msg.append(", UID ");
          msg.append(UID);
          LOG.debug(msg.toString());
        }
      }
      else if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.LDAPUpdate(): update attribute ");
        msg.append(attributeName);
        msg.append(" failed, OperationNotSupportedException for dn ");
        msg.append(dn);
        msg.append(", with ");
        msg.append(smods.toString());
        msg.append(", UID ");
        msg.append(UID);
        LOG.debug(msg.toString());
      }

    }
    catch (NameNotFoundException e)
    {
      // Both branches only log, so an update of a missing entry never fails.
      if ((mods.length != 1) || (mods[0].getModificationOp() != DirContext.REMOVE_ATTRIBUTE)) {
        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
          StringBuffer msg = new StringBuffer();
          msg.append("LDAPDataSource.LDAPUpdate(): NameNotFoundException, no object to update ");
          msg.append(dn);
          msg.append(", with ");
          msg.append(smods.toString());
          msg.append(", UID ");
          msg.append(UID);
          LOG.debug(msg.toString());
        }
      }
      else if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.LDAPUpdate(): NameNotFoundException, no object to update ");
        msg.append(dn);
        msg.append(", with ");
        msg.append(smods.toString());
        msg.append(", UID ");
        msg.append(UID);
        LOG.debug(msg.toString());
      }

    }
    catch (InvalidAttributeValueException e)
    {
      // Tolerated only for a single REMOVE.
      if ((mods.length != 1) || (mods[0].getModificationOp() != DirContext.REMOVE_ATTRIBUTE)) {
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("LDAPDataSource.LDAPUpdate(): InvalidAttributeValueException occurred when updating ");
        errorMessage.append(dn);
        errorMessage.append(", with ");
        errorMessage.append(smods.toString());
        errorMessage.append(", UID ");
        errorMessage.append(UID);
        throw new EntityPersistenceException(errorMessage.toString());
      }
      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.LDAPUpdate(): InvalidAttributeValueException ");
        msg.append(dn);
        msg.append(", with ");
        msg.append(mods);
        msg.append(", UID ");
        msg.append(UID);
        LOG.debug(msg.toString());
      }
    } catch (TimeoutException e) {
      isBadContext = true;
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.LDAPUpdate(): TimeoutException occurred when updating ");
      errorMessage.append(dn);
      errorMessage.append(", with ");
      errorMessage.append(smods.toString());
      errorMessage.append(", UID ");
      errorMessage.append(UID);
      throw new EntityPersistenceException(errorMessage.toString());
    } catch (NamingException e) {
      isBadContext = true;
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.LDAPUpdate(): error occurred when updating ");
      errorMessage.append(dn);
      errorMessage.append(", with ");
      errorMessage.append(smods.toString());
      errorMessage.append(", UID ");
      errorMessage.append(UID);
      errorMessage.append(", ");
      errorMessage.append(e.getMessage());
      throw new EntityPersistenceException(errorMessage.toString());
    } finally {
      if (wcontext != null)
        if (!isBadContext)
          closeWriteContext(wcontext);
        else
          closeBadWriteContext(wcontext);
    }
  }


  /**
   * Factory for queries; createLDAPQuery and the relationship lookups rely on it returning an
   * LDAPEntityQuery.
   */
  public DataSourceEntityQuery createQuery(EntityType entityType, QueryResultsFormatter resultsFormatter)
  {
    return new LDAPEntityQuery(entityType, this, resultsFormatter);
  }


  /**
   * Resolves the read and write pools, then reads baseDN and looks up defaultUserContext as a
   * connection check. A pool name of "default", in any case, selects the manager's default pool. A
   * missing pool, or a naming or timeout error, becomes a DataSourceInitException.
   */
  private void initContextPool()
    throws DataSourceInitException
  {
    if (this.contextpoolName.equalsIgnoreCase("default")) {
      this.contextPool = ContextPoolManager.getDefaultPool();
    } else {
      this.contextPool = ContextPoolManager.getPool(this.contextpoolName);
    }
    if (this.contextPool == null) {
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.initContextPool(): can't get context pool ");
      errorMessage.append(this.contextpoolName);
      throw new DataSourceInitException(this.dataSourceID, errorMessage.toString());
    }

    this.writeContextpoolName = getConfigPropertyValue(CONFIG_PROPERTY_DATA_SOURCE_CONTEXTPOOL_WRITABLE, this.dataSourceConfigProperties);

    if (StringUtils.isEmpty(this.writeContextpoolName)) {
      this.writeContextpoolName = this.contextpoolName;
    }
    if (this.writeContextpoolName.equalsIgnoreCase("default")) {
      this.writeContextPool = ContextPoolManager.getDefaultPool();
    } else {
      this.writeContextPool = ContextPoolManager.getPool(this.writeContextpoolName);
    }
    if (this.writeContextPool == null) {
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.initContextPool(): can't get writable context pool ");
      errorMessage.append(this.writeContextpoolName);
      throw new DataSourceInitException(this.dataSourceID, errorMessage.toString());
    }

    try {
      // baseDN must be set before any entity is read or written, since getFullDN, getEntity and
      // getEntities use it.
      this.baseDN = LDAPGetBaseDN();

      LDAPLookup(this.defaultUserContext);
      LOG.info("LDAPDataSource.initContextPool(): connection to LDAP server successful");
    }
    catch (NamingException e) {
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.initContextPool(): NamingException ");
      errorMessage.append(e.getMessage());
      throw new DataSourceInitException(this.dataSourceID, errorMessage.toString());
    } catch (TimeoutException e) {
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.initContextPool(): TimeoutException ");
      errorMessage.append(e.getMessage());
      throw new DataSourceInitException(this.dataSourceID, errorMessage.toString());
    }
  }


  protected boolean usePagedResultsControl()
  {
    return this.usePagedResultsControl;
  }


  /**
   * Reads the paged-results page size once from the directory and caches it. Each value of the
   * configured attribute on the configured entry is checked for the prefix "MaxPageSize=", and the
   * number after the first '=' is taken, so with several matching values the last one wins. A read
   * error is logged and the default is used; the default is cached too, so the directory is not
   * asked again.
   */
  protected int getPagedResultsMaxPageSize()
  {
    if (this.pagedResultsMaxPageSize == -1) {
      String maxPageSizeDN = getPagedResultsMaxPageSizeDN();
      String maxPageSizeAttribute = getPagedResultsMaxPageSizeAttribute();
      int maxPageSizeDefault = getPagedResultsMaxPageSizeDefault();

      boolean isBadContext = false;

      DirContext context = null;
      try {
        context = getContext();
        Attributes attributes = context.getAttributes(maxPageSizeDN);
        Attribute attribute = attributes.get(maxPageSizeAttribute);
        if ((attribute != null) && (attribute.size() > 0)) {
          for (int i = 0; i < attribute.size(); i++) {
            Object object = attribute.get(i);
            String attrName = (String)object;
            if (attrName.startsWith("MaxPageSize=")) {
              String max = attrName.substring(attrName.indexOf("=") + 1);
              // A non-numeric number makes new Integer throw NumberFormatException, which this
              // method does not catch.
              this.pagedResultsMaxPageSize = new Integer(max).intValue();
              if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                StringBuffer msg = new StringBuffer();
                msg.append("LDAPDataSource.getPagedResultsMaxPageSize: found value ");
                msg.append(this.pagedResultsMaxPageSize);
                msg.append(" for MaxPageSize");
                LOG.debug(msg.toString());
              }
            }
          }
        }
      }
      catch (TimeoutException e) {
        isBadContext = true;
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("LDAPDataSource.getPagedResultsMaxPageSize(): TimeoutException when trying to read attribute ");
        errorMessage.append(maxPageSizeAttribute);
        errorMessage.append(" in ");
        errorMessage.append(maxPageSizeDN);
        LOG.error(errorMessage.toString());
      } catch (NamingException e) {
        isBadContext = true;
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("LDAPDataSource.getPagedResultsMaxPageSize(): error when trying to read attribute ");
        errorMessage.append(maxPageSizeAttribute);
        errorMessage.append(" in ");
        errorMessage.append(maxPageSizeDN);
        LOG.warning(errorMessage.toString());
      } finally {
        if (context != null) {
          if (!isBadContext)
            closeContext(context);
          else
            closeBadContext(context);
        }
      }
      if (this.pagedResultsMaxPageSize == -1) {
        this.pagedResultsMaxPageSize = maxPageSizeDefault;
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.getPagedResultsMaxPageSize(): didn't find value for MaxPageSize, using default value ");
        msg.append(this.pagedResultsMaxPageSize);
        LOG.info(msg.toString());
      }
    }
    return this.pagedResultsMaxPageSize;
  }


  /**
   * Entry to read the limit from; the system property overrides the built-in default.
   */
  protected String getPagedResultsMaxPageSizeDN()
  {
    return System.getProperty("paged.results.control.maxpagesize.dn", "CN=Default Query Policy,CN=Query-Policies,CN=Directory Service,CN=Windows NT,CN=Services,CN=Configuration");
  }


  protected String getPagedResultsMaxPageSizeAttribute()
  {
    return System.getProperty("paged.results.control.maxpagesize.attribute", "lDAPAdminLimits");
  }


  /**
   * Fallback page size from a system property, 1000 when unset; a non-numeric value makes new
   * Integer throw.
   */
  protected int getPagedResultsMaxPageSizeDefault()
  {
    String max = System.getProperty("paged.results.control.maxpagesize", "1000");
    return new Integer(max).intValue();
  }


  /**
   * Contexts from getContext must go back through closeContext or closeBadContext, and those from
   * getWriteContext through the write variants, so that each returns to the pool it came from.
   */
  protected DirContext getContext()
    throws NamingException, TimeoutException
  {
    return LDAPGetContext(this.contextPool);
  }


  protected DirContext getWriteContext()
    throws NamingException, TimeoutException
  {
    return LDAPGetContext(this.writeContextPool);
  }


  /**
   * Borrows a context from the given pool, timing the wait only when debug logging is on, and
   * turns a null from the pool into a NamingException. The borrowed context's request controls are
   * then replaced with an empty array, so controls left by an earlier user of the pooled context
   * are not sent again. That cast needs the pool to hand out LdapContext objects.
   */
  private DirContext LDAPGetContext(ContextPool cp)
    throws NamingException, TimeoutException
  {
    long startTime = -1L;
    long elapsed = -1L;

    DirContext context = null;
    try
    {
      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        startTime = System.currentTimeMillis();
      }
      context = (DirContext)cp.getContext();
      if (context == null) {
        LOG.error("LDADataSource.LDAPGetContext(): failed to retrieve a Context from the pool.");
        throw new NamingException("failed to retrieve a Context from the pool.");
      }
      ((LdapContext)context).setRequestControls(new Control[0]);
      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        elapsed = System.currentTimeMillis() - startTime;
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.LDAPGetContext(): took ");
        msg.append(elapsed);
        msg.append(" ms");
        LOG.debug(msg.toString());
      }
      return context;
    } catch (TimeoutException e) { LOG.error("LDADataSource.LDAPGetContext(): pool is unable to retrieve a context in given time.", e);
      throw e;
    } catch (NamingException e) {
      LOG.error("LDADataSource.LDAPGetContext(): error occurred while retrieving a context from the pool.", e);
      throw e;
    }
  }


  protected void closeContext(Context context)
  {
    this.contextPool.returnContext(context);
  }


  protected void closeBadContext(Context context)
  {
    this.contextPool.returnBadContext(context);
  }


  protected void closeWriteContext(Context context)
  {
    this.writeContextPool.returnContext(context);
  }


  protected void closeBadWriteContext(Context context)
  {
    this.writeContextPool.returnBadContext(context);
  }


  /**
   * Allocates the next number from a counter attribute on the domain entry. A base-object search
   * with the domain's RDN as filter, returning only that attribute, reads the current value; a
   * replace then writes the value plus one. Example: domain "ou=people" and a stored "41" give the
   * filter "(ou=people)", write "42" and return 42. The method is synchronized on this data
   * source, so concurrent calls on one instance run one at a time.
   */
  private synchronized int incrementLastUsedPortalID(DirContext wcontext, String attributeName, String domain)
    throws NamingException
  {
    CompoundName cn = new CompoundName(domain, JNDI_SYNTAX);
    String ouName = getRdn(cn);
    SearchControls ctrl = new SearchControls();
    ctrl.setSearchScope(SearchControls.OBJECT_SCOPE);
    String[] returnAttrs = { attributeName };
    ctrl.setReturningAttributes(returnAttrs);
    ctrl.setCountLimit(1L);
    StringBuffer ldapQuery = new StringBuffer();
    ldapQuery.append("(");
    ldapQuery.append(ouName);
    ldapQuery.append(")");

    // A missing result or attribute, or a NamingException while reading it, leaves id at -1, so
    // the counter restarts at 0; a non-numeric value is turned into a NamingException.
    int id = -1;
    NamingEnumeration enumeration = JNDIUtils.search(wcontext, domain, ldapQuery.toString(), ctrl);
    try {
      SearchResult result = (SearchResult)enumeration.nextElement();
      Attribute attr = result.getAttributes().get(attributeName);
      if ((attr != null) && (attr.size() > 0)) {
        id = Integer.parseInt((String)attr.get());
      }
    } catch (NumberFormatException e) {
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.incrementLastUsedPortalID(): bad format for ");
      errorMessage.append(attributeName);
      throw new NamingException(errorMessage.toString());
    } catch (NoSuchElementException e) {
      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.incrementLastUsedPortalID(): NoSuchElementException, no attribute ");
        msg.append(attributeName);
        LOG.debug(msg.toString());
      }
    } catch (NamingException e) {
      if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.incrementLastUsedPortalID(): NamingElementException, no attribute ");
        msg.append(attributeName);
        LOG.debug(msg.toString());
      }
    } finally {
      try {
        // The enumeration is closed unless disable_naming_enumeration.close is true; an error on
        // close is ignored.
        if (!getDisableNamingEnumerationClose()) {
          enumeration.close();
        }
      } catch (NamingException e) {
      }
    }
    enumeration = null;

    id++;

    Attribute mod = new BasicAttribute(attributeName, String.valueOf(id));
    ModificationItem[] mods = new ModificationItem[1];
    mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod);

    JNDIUtils.modifyAttributes(wcontext, domain, mods);
    return id;
  }


  /**
   * Runs the counter update on a write context and turns timeout or naming errors into
   * EntityPersistenceException.
   */
  private int getLastUsedPortalID(String attributeName, String defaultContext)
    throws EntityPersistenceException
  {
    int ret = -1;
    boolean isBadContext = false;
    DirContext wcontext = null;
    try {
      wcontext = getWriteContext();
      ret = incrementLastUsedPortalID(wcontext, attributeName, defaultContext);
    }
    catch (TimeoutException e) {
      isBadContext = true;
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.getLastUsedPortalID(): TimeoutException when getting or setting value ");
      throw new EntityPersistenceException(errorMessage.toString());
    }
    catch (NamingException e) {
      isBadContext = true;
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("LDAPDataSource.getLastUsedPortalID(): error when getting or setting value ");
      errorMessage.append(e.getMessage());
      throw new EntityPersistenceException(errorMessage.toString());
    } finally {
      if (wcontext != null)
        if (!isBadContext)
          closeWriteContext(wcontext);
        else
          closeBadWriteContext(wcontext);
    }
    return ret;
  }


  protected boolean getDisableNamingEnumerationClose()
  {
    return this.disableNamingEnumerationClose;
  }


  /**
   * objectclass counts as multi-valued whether or not it is configured.
   */
  private boolean isMultiValue(String attributeName)
  {
    return (this.multiValueAttributes.contains(attributeName)) || (attributeName.equalsIgnoreCase("objectclass"));
  }


  /**
   * True once a second value is seen, so null or an attribute with zero or one value gives false.
   */
  protected static boolean isMultiValue(Attribute attribute)
    throws NamingException
  {
    boolean ret = false;
    if (attribute == null) {
      return ret;
    }

    int count = 0;
    NamingEnumeration ne = attribute.getAll();
    while (ne.hasMore()) {
      if (count > 0) {
        ret = true;
        break;
      }

      ne.next();
      count++;
    }

    return ret;
  }


  /**
   * Collects every value as a string: byte arrays are decoded with the platform default charset
   * and other objects through toString. Equal values collapse into one.
   */
  protected static Set getValues(Attribute attribute)
    throws NamingException
  {
    Set values = new HashSet();
    if (attribute == null) {
      return values;
    }

    NamingEnumeration ne = attribute.getAll();
    while (ne.hasMore()) {
      Object obj = ne.next();
      if ((obj instanceof String)) {
        values.add(obj);
      }
      else if ((obj instanceof byte[])) {
        values.add(new String((byte[])obj));
      } else {
        values.add(obj.toString());
      }
    }
    return values;
  }

  /**
   * Asks for all values, but getValue(Attribute, boolean) still keeps only the first unless the
   * attribute is configured as multi-valued.
   */
  protected String getValue(Attribute attribute)
    throws NamingException, NoSuchElementException
  {
    boolean multiValue = true;
    return getValue(attribute, multiValue);
  }


  /**
   * Example: objectclass with the values "top" and "person" and separator "," gives "top,person",
   * while an attribute not configured as multi-valued gives "top". An attribute with no values
   * gives the empty string, and null gives null.
   */
  protected String getValue(Attribute attribute, boolean handleMultiValue)
    throws NamingException, NoSuchElementException
  {
    if (attribute == null) {
      return null;
    }
    StringBuffer value = new StringBuffer();
    boolean firstValue = true;

    String attributeName = attribute.getID();
    if (!isMultiValue(attributeName))
      handleMultiValue = false;
    NamingEnumeration ne = attribute.getAll();
    while (ne.hasMore()) {
      if (!firstValue)
      {
        value.append(this.multiValueSeparator);
      } else {
        firstValue = false;
      }
      Object obj = ne.next();
      if ((obj instanceof String)) {
        value.append((String)obj);
      } else if ((obj instanceof byte[])) {
        value.append(new String((byte[])obj));
      } else {
        value.append(obj.toString());
      }
      if (!handleMultiValue) {
        break;
      }
    }
    return value.toString();
  }


  /**
   * Returns the DN after its first RDN, allowing one escaped comma inside that RDN. Example: in
   * "cn=smith\, john,ou=people" the first comma, at 9, directly follows the backslash at 8, so the
   * next comma, at 15, is used and "ou=people" is returned. A DN with no further comma gives the
   * empty string.
   */
  protected static String getContext(String dn)
  {
    int idx = dn.indexOf(JNDI_SEPARATOR);
    int idx2 = dn.indexOf(JNDI_SEPARATOR_BACKSLASH_SEPARATOR);
    if (idx == idx2 + 1) {
      int idx3 = dn.indexOf(JNDI_SEPARATOR, idx + 1);
      if (idx3 != -1) {
        dn = dn.substring(idx3 + 1);
      }
      else
        dn = EMPTY_STRING;
    }
    else if (idx != -1) {
      dn = dn.substring(idx + 1);
    } else {
      dn = EMPTY_STRING;
    }
    return dn;
  }

  /**
   * With the right-to-left syntax the last component is the leftmost RDN, so the prefix of size
   * minus one is the parent context, e.g. "cn=a,ou=people" gives "ou=people". When the first
   * character with code 34 is the last character, it is dropped. Fewer than two components give
   * the empty string.
   */
  protected static String getContext(CompoundName cn)
  {
    if (cn == null) {
      return null;
    }
    if (cn.size() < 2) {
      return EMPTY_STRING;
    }
    String context = cn.getPrefix(cn.size() - 1).toString();
    if (context.indexOf(34) == context.length() - 1) {
      context = context.substring(0, context.length() - 1);
    }
    return context;
  }

  /**
   * Returns the first RDN, using the same escaped-comma rule as getContext(String): "cn=smith\,
   * john,ou=people" gives "cn=smith\, john", and a DN without a comma is returned whole.
   */
  protected static String getRdn(String dn)
  {
    int idx = dn.indexOf(JNDI_SEPARATOR);
    int idx2 = dn.indexOf(JNDI_SEPARATOR_BACKSLASH_SEPARATOR);
    if (idx == idx2 + 1) {
      int idx3 = dn.indexOf(JNDI_SEPARATOR, idx + 1);
      if (idx3 != -1)
        dn = dn.substring(0, idx3);
    }
    else if (idx != -1) {
      dn = dn.substring(0, idx);
    }
    return dn;
  }

  /**
   * Returns the leftmost RDN, e.g. "cn=a" for "cn=a,ou=people", dropping a leading character with
   * code 34; an empty name gives null.
   */
  protected static String getRdn(CompoundName cn)
  {
    if (cn == null) {
      return null;
    }
    if (cn.size() < 1) {
      return null;
    }
    String rdn = cn.get(cn.size() - 1);
    if (rdn.indexOf(34) == 0) {
      rdn = rdn.substring(1, rdn.length());
    }
    return rdn;
  }


  /**
   * The UID is derived from the MD5 digest of the lowercased DN, so DNs that differ only in case
   * give the same UID.
   */
  protected String generateUID(EntityType entityType, String dn)
  {
    String md5 = DigestUtils.getMD5(dn.toLowerCase());
    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      StringBuffer msg = new StringBuffer();
      msg.append("LDAPDataSource.generateUID: for entity type ");
      msg.append(entityType.getID());
      msg.append(", using factory and md5 of DN ");
      msg.append(dn);
      LOG.debug(msg.toString());
    }
    return DataSourceUIDFactory.generateUID(entityType, md5);
  }

  /**
   * Passes "<id>;<realm>" to the UID factory, e.g. "42;corp".
   */
  private String generateUID(EntityType entityType, int portalID, String realmID) {
    StringBuffer uid = new StringBuffer();
    uid.append(String.valueOf(portalID));
    uid.append(";");
    uid.append(realmID);
    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      StringBuffer msg = new StringBuffer();
      msg.append("SQLDataSource.generateUID: for entity type ");
      msg.append(entityType.getID());
      msg.append(", using factory and portalID/realmID ");
      msg.append(uid);
      LOG.debug(msg.toString());
    }
    return DataSourceUIDFactory.generateUID(entityType, uid.toString());
  }

  /**
   * Passes the id's decimal text, e.g. "42", to the UID factory.
   */
  protected String generateUID(EntityType entityType, int portalID)
  {
    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      StringBuffer msg = new StringBuffer();
      msg.append("SQLDataSource.generateUID: for entity type ");
      msg.append(entityType.getID());
      msg.append(", using factory and portalID ");
      msg.append(portalID);
      LOG.debug(msg.toString());
    }
    return DataSourceUIDFactory.generateUID(entityType, new Integer(portalID).toString());
  }


  /**
   * Reads the initial context factory configured for this pool from the system property
   * contextpool.<pool name>.naming.factory.initial, defaulting to the JDK's LDAP context factory.
   * The two checks below compare that class name without case.
   */
  public String getContextpoolLdapProvider()
  {
    return System.getProperty(new StringBuffer().append("contextpool.").append(this.contextpoolName).append(".naming.factory.initial").toString(), "com.sun.jndi.ldap.LdapCtxFactory");
  }


  public boolean isSunLdapProvider()
  {
    return getContextpoolLdapProvider().equalsIgnoreCase("com.sun.jndi.ldap.LdapCtxFactory");
  }


  public boolean isIPlanetLdapProvider()
  {
    return getContextpoolLdapProvider().equalsIgnoreCase("com.netscape.jndi.ldap.LdapContextFactory");
  }

  /**
   * Builds a new context outside the pool from the given environment; on failure it logs and
   * returns null.
   */
  private DirContext getEventContext(Hashtable env)
  {
    DirContext eventContext = null;
    LOG.debug("LDAPDataSource.getEventContext(): ");
    try {
      ContextFactory cf = new ContextFactory(env);
      eventContext = (DirContext)cf.getNewContext();
    }
    catch (CommunicationException e) {
      LOG.error("LDAPDataSource.getEventContext(): CommunicationException occurred, while getting a context", e);
    } catch (NamingException e) {
      LOG.error("LDAPDataSource.getEventContext(): error occurred while getting a context", e);
    }
    return eventContext;
  }


  /**
   * Registers an LDAPGroupListener on the group context. A pooled read context only supplies the
   * environment for a separate event context, which stays open on success so the listener keeps
   * receiving events. The pooled context is returned in the finally block, and on error the event
   * context is closed as well.
   */
  private void LDAPGroupListenerSetup()
  {
    boolean isBadContext = false;
    DirContext context = null;
    DirContext eventContext = null;
    try {
      context = getContext();
      eventContext = getEventContext(context.getEnvironment());

      EventContext groupEventContext = (EventContext)eventContext.lookup(getDefaultGroupContext());

      NamingListener groupListener = new LDAPGroupListener();
      groupEventContext.addNamingListener("", 2, groupListener);

      LOG.debug("LDAPDataSource.LDAPGroupListenerSetup(): group events listener started");
    } catch (TimeoutException e) {
      isBadContext = true;
      LOG.error("LDAPDataSource.LDAPGroupListenerSetup(): TimeoutException", e); } catch (NamingException e) {
      isBadContext = true;
      LOG.error("LDAPDataSource.LDAPGroupListenerSetup(): error", e);
    }
    finally {
      if (context != null)
        if (!isBadContext) {
          closeContext(context);
        } else {
          closeBadContext(context);
          try {
            eventContext.close();
          } catch (NamingException e1) {
          }
        } 
    }
  }

  /**
   * Receives namespace change events for the group context and only logs them at debug level.
   */
  public class LDAPGroupListener
    implements NamespaceChangeListener
  {
    public LDAPGroupListener()
    {
      LDAPDataSource.LOG.info("LDAPDataSource.LDAPGroupListener(): started");
    }

    private void addGroup(String name) {
    }

    private void removeGroup(String name) {
    }

    public void objectAdded(NamingEvent evt) {
      String addedObject = evt.getNewBinding().getName();

      if (LDAPDataSource.LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.LDAPGroupListener.objectAdded(): ");
        msg.append(addedObject);
        LDAPDataSource.LOG.debug(msg.toString());
      }
    }

    public void objectRemoved(NamingEvent evt)
    {
      String removedObject = evt.getOldBinding().getName();

      if (LDAPDataSource.LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.LDAPGroupListener.objectRemoved(): ");
        msg.append(removedObject);
        LDAPDataSource.LOG.debug(msg.toString());
      }
    }

    public void objectRenamed(NamingEvent evt)
    {
      String renamedObject = evt.getOldBinding().getName();
      String newObject = evt.getNewBinding().getName();

      if (LDAPDataSource.LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.LDAPGroupListener.objectRenamed(): old name ");
        msg.append(renamedObject);
        msg.append(" new name ");
        msg.append(newObject);
        LDAPDataSource.LOG.debug(msg.toString());
      }
    }

    /**
     * Logs at info level that LDAP events are not supported, and the exception text at debug
     * level.
     */
    public void namingExceptionThrown(NamingExceptionEvent evt)
    {
      LDAPDataSource.LOG.info("LDAPDataSource.LDAPGroupListener(): LDAP events not supported");

      if (LDAPDataSource.LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        StringBuffer msg = new StringBuffer();
        msg.append("LDAPDataSource.LDAPGroupListener.namingExceptionThrown(): ");
        msg.append(evt.getException().getMessage());
        LDAPDataSource.LOG.debug(msg.toString());
      }
    }
  }
}

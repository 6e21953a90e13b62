package com.ixrotia.template.sqltemplatemanager;

import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.StringEvent;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilter;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilteredIterator;
import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.ComponentManagementServiceProvider;
import com.ixrotia.deployment.DeploymentDBAgent;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DescriptorID;
import com.ixrotia.i18n.EditableLocalizedBundle;
import com.ixrotia.i18n.utils.DuplicationUtil;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.template.BrandingManager;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateArchiveUtils;
import com.ixrotia.template.TemplateManager;
import com.ixrotia.template.TemplateStoreException;
import com.ixrotia.template.UIDFixer;
import com.ixrotia.template.internal.ActionGroupConfig;
import com.ixrotia.template.internal.ActionsConfig;
import com.ixrotia.template.internal.StyleConfiguration;
import com.ixrotia.template.internal.TemplateConfiguration;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.DuplicationNotSupportedException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.FileUtils;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.enduser.components.Action;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Template implementation whose data and styles are stored within a
 * SQL relational database.
 */
public class SQLTemplate extends Template
{
  /**
   * The logger's class is loaded by name on first use and cached in sqlTemplateClass.
   */
  private static final LogWrapper LOG = new LogWrapper((SQLTemplate.sqlTemplateClass == null ? (SQLTemplate.sqlTemplateClass = classForName("com.ixrotia.template.sqltemplatemanager.SQLTemplate")) : SQLTemplate.sqlTemplateClass), "com.ixrotia.template.sqltemplatemanager");

  private ConnectionPool connectionPool;

  /** whether or not the set of styles has been loaded */
  boolean loaded = false;

  protected Collection supportedTypesCollection;

  /** guards friendly ID creation and insertion of new templates */
  private static final Object templateIDCreationMutex = new Object();

  static final String STYLE_CHANGED = "style_changed";

  private BroadcastListener listener = null;

  private SQLTemplateManager manager = null;

  private SQLActionsWrapper actionsWrapper = null;

  /**
   * Constructs a SQLTemplate object.
   */
  private SQLTemplate()
  {
    super();
    // Every instance, whichever constructor is used, subscribes to style_changed events so its
    // style caches follow changes made elsewhere.
    installListener();
  }

  /**
   * Constructs a SQLTemplate object from the current row of a result set.
   *
   * @param c The connection the result set was read from.
   * @param rs
   * @throws SQLException
   */
  SQLTemplate(Connection c, ResultSet rs) throws SQLException
  {
    this();

    id = StringUtils.trim(rs.getString("id"));
    friendlyID = StringUtils.trim(rs.getString("friendlyID"));
    title = StringUtils.trim(rs.getString("title"));
    description = StringUtils.trim(rs.getString("description"));
    templateHeader = StringUtils.trim(rs.getString("templateHeader"));
    templateType = StringUtils.trim(rs.getString("templateType"));

    try
    {
      // A data_hash failure is only logged. systemSecondaryPageType keeps its default, and the
      // rest of the row still loads.
      SQLConnection sqlC = SQLConnectionManager.getSQLConnection(c);
      Object dataObj = sqlC.getColumnObject(rs, "data_hash");

      if (dataObj != null)
      {
        Hashtable data = (Hashtable) dataObj;
        // The key may be absent, in which case the flag is left unchanged.
        Boolean isSysType = (Boolean) data.get("systemSecondaryPageType");

        if (isSysType != null)
        {
          systemSecondaryPageType = isSysType.booleanValue();
        }
      }
    }
    catch (Exception e)
    {
      LOG.error(new StringBuffer().append("ERROR deserializing data_hash while getting template with id: [").append(id).append("]").toString(),
        e);
    }

    ownerID = rs.getInt("owner");
    allowsGuestAccess = rs.getBoolean("allowGuestAccess");
    // created_on must not be NULL; getTime is called on the timestamp directly.
    createdDate = new Date(rs.getTimestamp("created_on").getTime());
    // Month, day and four-digit year, zero-padded and slash-separated.
    formattedCreatedDate = new SimpleDateFormat("MM/dd/yyyy").format(createdDate);

    // Only templates read from a row register here. Templates built from a configuration register
    // in saveNewTemplate, after their insert succeeds.
    UIDRegistry.getInstance().registerUIDManager(this);
  }

  /**
   * Constructs a SQLTemplate object.
   *
   * @param title
   * @param description
   * @param templateType
   */
  SQLTemplate(String title, String description, String templateType)
  {
    this();
    id = UIDFixer.fix(UniqueIDFactory.makeUID());

    this.title = title;

    if (this.title == null)
    {
      this.title = "";
    }

    this.description = description;

    if (this.description == null)
    {
      this.description = "";
    }

    templateHeader = "";
    this.templateType = templateType;

    try
    {
      // title has already been turned from null into "" because makeFriendlyID reads
      // title.length(). If the lookup fails, the UID is used so the friendly ID is never null.
      friendlyID = makeFriendlyID(this.title);
    }
    catch (SQLException sqle)
    {
      friendlyID = id;
    }

    // This constructor writes nothing to the database; no template row exists until one is
    // inserted.
    createdDate = new Date();
    formattedCreatedDate = new SimpleDateFormat("MM/dd/yyyy").format(createdDate);
    allowsGuestAccess = false;
  }

  /**
   * Constructs a SQLTemplate object from a configuration and saves it as a new
   * template.
   *
   * @param config
   * @throws SQLException
   */
  SQLTemplate(TemplateConfiguration config) throws SQLException
  {
    this();

    try
    {
    TemplateManager mgr = TemplateManager.getInstance();

    id = config.getTemplateUID();

    // Both uniqueness checks run against TemplateManager before anything is saved. A clash throws
    // SQLException and no actions or row are written.
    if (mgr.getTemplateByID(id) != null)
    {
      throw new SQLException(new StringBuffer().append("SQLTemplate: The UID[").append(id).append("] is not unique.").toString());
    }

    title = config.getTitle();

    if (title == null)
    {
      title = "";
    }

    description = config.getDescription();
    templateHeader = config.getHeaderFileName();
    templateType = config.getType();

    if (StringUtils.isEmpty(config.getFriendlyID()))
    {
      friendlyID = makeFriendlyID(title);
    }
    else
    {
      Template template = mgr.getTemplateByFriendlyID(config.getFriendlyID());

      if (template != null)
      {
        throw new SQLException(new StringBuffer().append("SQLTemplate: The friendlyID[").append(config.getFriendlyID()).append(
            "] is not unique.").toString());
      }

      friendlyID = config.getFriendlyID();
    }

    createdDate = new Date();
    formattedCreatedDate = new SimpleDateFormat("MM/dd/yyyy").format(createdDate);
    allowsGuestAccess = config.allowsGuestAccess();

    // The system secondary page flag is taken only for page content include templates.
    if ("templatetype_page_content_include".equals(config.getType()))
    {
      systemSecondaryPageType = config.isSystemSecondaryPageType();
    }

    // The actions are saved under the new id before the template row is inserted. If
    // saveNewTemplate then fails, the saved actions remain.
    updateTemplateActionsPerConfig(config.getActionsConfig());
    saveNewTemplate();
    }
    catch (SQLException e)
    {
      listenerCleanup();
      throw e;
    }
  }

  /**
   * Resets the actions wrapper of every style in this template.
   */
  private void resetAllStyleActions()
  {
    Enumeration e = getAllSQLStyles();

    while (e.hasMoreElements())
    {
      SQLStyle style = (SQLStyle) e.nextElement();
      style.resetActionsWrapper();
    }
  }

  /**
   * Replaces the template actions with the given configuration and saves them.
   *
   * @param config
   * @throws SQLException
   */
  protected void updateTemplateActionsPerConfig(ActionsConfig config)
    throws SQLException
  {
    // The wrapper is replaced unconditionally. The styles rebuild their own wrappers only when
    // save reports true.
    actionsWrapper = new SQLActionsWrapper(id, config);

    if (actionsWrapper.save())
    {
      resetAllStyleActions();
    }
  }

  /**
   * Returns the template manager if it is a SQLTemplateManager, otherwise null.
   *
   * @return
   */
  private SQLTemplateManager getSQLTemplateManager()
  {
    // Cached once found. While the manager is not a SQLTemplateManager, this returns null and
    // checks again on each call.
    if (manager == null)
    {
      TemplateManager mgr = TemplateManager.getInstance();

      if (mgr instanceof SQLTemplateManager)
      {
        manager = (SQLTemplateManager) mgr;
      }
    }

    return manager;
  }

  /**
   * Deletes the style with the given UID.
   *
   * @param uid
   * @throws UIDException
   */
  public void deleteObjectFromUID(String uid) throws UIDException
  {
    UniquelyIdentifiable ui = getObjectFromUID(uid);

    deleteStyle((Style) ui);
  }

  /**
   * Return the <code>Style</code> whose UID is <code>uid</code>.
   *
   * @param uid The UID of the <code>Style</code> to return.
   * @return The <code>Style</code> whose UID is <code>uid</code>.
   * @throws UIDException If <code>uid</code> cannot be found.
   */
  public UniquelyIdentifiable getObjectFromUID(String uid)
    throws UIDException
  {
    UniquelyIdentifiable ui = getStyleByID(uid);

    if (ui == null)
    {
      throw new UIDNotFoundException(new StringBuffer().append("Cannot create object with id = ").append(uid).append("").toString());
    }

    return ui;
  }

  /**
  * Assigns a new UID to this template; null is ignored.
  *
  * @param newUID A UID to assign this object.
  */
  protected void setUID(String newUID)
  {
    if (newUID != null)
    {
      id = newUID;
    }
  }

  /**
   * Returns all styles of this template.
   *
   * @return An <code>Enumeration</code> of <code>Style</code>
   *   instances.
   */
  public Enumeration getAllStyles()
  {
    return getAllSQLStyles();
  }

  protected Enumeration getAllSQLStyles()
  {
    return Collections.enumeration(idStyles.values());
  }

  /**
   * Returns the UID types of the styles in this template, chosen by the
   * template type.
   *
   * @return A <code>Collection</code> of Strings of the supported
   *   UID types.
   */
  public Collection getSupportedUIDTypes()
  {
    // Computed once and cached. A later setTemplateType does not change the supported UID types.
    if (supportedTypesCollection == null)
    {
      Collection c = null;

      if ("templatetype_ui_grid_element".equals(templateType))
      {
        c = Collections.singleton("Grids");
      }
      else if ("templatetype_standard_jsp_include".equals(templateType))
      {
        c = Collections.singleton("JSP Includes");
      }
      else if ("templatetype_system_jsp_include".equals(templateType))
      {
        c = Collections.singleton("System JSP Includes");
      }
      else if ("templatetype_page_content_include".equals(
          templateType))
      {
        c = Collections.singleton("Secondary Pages");
      }
      else if ("templatetype_system_grid_element".equals(templateType))
      {
        c = Collections.singleton("System Grids");
      }
      else if ("templatetype_system_menu".equals(templateType))
      {
        c = Collections.singleton("System Navigations");
      }
      else
      {
        c = Collections.singleton("Styles");
      }

      supportedTypesCollection = Collections.unmodifiableCollection(c);
    }

    return supportedTypesCollection;
  }

  /**
   * Returns the UID type of this template.
   *
   * @return "Secondary Page Types" for page content include templates,
   *   otherwise "Style Types".
   */
  public String getUIDType()
  {
    if ("templatetype_page_content_include".equals(templateType))
    {
      return "Secondary Page Types";
    }
    else
    {
      return "Style Types";
    }
  }

  /**
   * Sets the friendly ID for this template; it cannot be null or empty-string.
   * @param friendlyID The new friendly ID.
   * @throws TemplateStoreException if <code>friendlyID</code> is null or
   * empty-string, or is already used by another template.
   */
  public synchronized void setFriendlyID(String friendlyID)
    throws TemplateStoreException
  {
    // Trimming is used only for the empty check; the value is stored untrimmed.
    if ((friendlyID == null) || friendlyID.trim().equals(""))
    {
      String msg = new StringBuffer().append("friendlyID [").append(friendlyID).append("] must have a value for template with id [").append(getUID()).append("]").toString();
      throw new TemplateStoreException(msg);
    }

    // An unchanged value returns before the manager is told anything.
    if (friendlyID.equals(this.friendlyID))
    {
      return;
    }

    TemplateManager mgr = TemplateManager.getInstance();

    Template template = mgr.getTemplateByFriendlyID(friendlyID);

    // The same friendly ID held by this template itself is allowed.
    if ((template != null) && !template.getUID().equals(getUID()))
    {
      String msg = new StringBuffer().append("friendlyID [").append(friendlyID).append("] is not unique for template with id [").append(getUID()).append("]").toString();
      throw new TemplateStoreException(msg);
    }

    // The field is updated before the manager call, which gets the old ID so it can drop the old
    // key. The database is not written here; save persists it.
    String oldFriendlyID = this.friendlyID;
    this.friendlyID = friendlyID;
    mgr.updateFriendlyID(this, oldFriendlyID);
  }

  /**
   * Sets the template title.
   * @param title The new title.
   */
  public void setTitle(String title)
  {
    this.title = title;
  }

  /**
   * Sets the template description.
   * @param description The new description.
   */
  public void setDescription(String description)
  {
    this.description = description;
  }

  /**
   * Sets the name of the header file; null is stored as empty-string, which
   * indicates that there is no header file.
   * @param templateHeader The new template header.
   */
  public void setTemplateHeader(String templateHeader)
  {
    if (templateHeader != null)
    {
      this.templateHeader = FileUtils.fixSlashes(templateHeader);
    }
    else
    {
      this.templateHeader = "";
    }
  }

  /**
   * Returns the name of the header file; empty-string indicates that there is
   * no header file.
   * @return The template header, never null.
   */
  public String getTemplateHeader()
  {
    if (templateHeader == null)
    {
      templateHeader = "";
    }

    return templateHeader;
  }

  /**
   * Sets the type of the template.  This can be null or empty-string; this
   * indicates that the type is "templatetype_ui_element".
   * @param templateType The new template type.
   */
  public void setTemplateType(String templateType)
  {
    // A null, empty or whitespace-only type is stored as "templatetype_ui_element".
    if ((templateType == null) || templateType.trim().equals(""))
    {
      templateType = "templatetype_ui_element";
    }

    this.templateType = templateType;
  }

  /**
   * Returns the type of the template.
   * @return The type of the template.
   */
  public String getTemplateType()
  {
    return templateType;
  }

  /**
   * Sets the ownerID of this template.
   * @param ownerID The ownerID of this template.
   */
  public void setOwnerID(int ownerID)
  {
    this.ownerID = ownerID;
  }

  /**
   * Returns the ownerID of this template.
   * @return The ownerID of this template.
   */
  public int getOwnerID()
  {
    return ownerID;
  }

  /**
   * Sets whether or not this template allows guest access.
   * @param allowGuest Whether or not this template allows guest access.
   */
  public void setAllowsGuestAccess(boolean allowGuest)
  {
    allowsGuestAccess = allowGuest;
  }

  /**
   * Sets the given style as the system page content style of this template
   * for non-guest users.
   *
   * @param style
   */
  public void setDefaultStyle(Style style)
  {
    // Only the non-guest setting is changed; the guest default is left alone.
    BrandingManager.getInstance().setSystemPageContentStyle(style, this, false);
  }

  /**
   * Returns a <code>SQLStyle</code> instance with the given friendlyID.
   * @param friendlyID The friendlyID for which to search.
   * @return A <code>SQLStyle</code> instance with the given friendlyID, or null
   * if there is no such <code>SQLStyle</code> in this template.
   */
  public SQLStyle getSQLStyleByFriendlyID(String friendlyID)
  {
    return (SQLStyle) friendlyIDStyles.get(friendlyID);
  }

  /**
   * Returns a <code>SQLStyle</code> instance with the given ID.
   * @param id The ID for which to search.
   * @return A <code>SQLStyle</code> instance with the given ID, or null
   * if there is no such <code>SQLStyle</code> in this template.
   */
  public SQLStyle getSQLStyleByID(String id)
  {
    return (SQLStyle) idStyles.get(id);
  }

  /**
   * Returns the number of <code>Style</code> instances in this template.
   * @return The number of <code>Style</code> instances in this template.
   */
  public int getNumStyles()
  {
    return idStyles.size();
  }

  /**
   * Returns the styles of this template.
   */
  public Collection getChildShareableRepositoryElements()
  {
    return (idStyles.values());
  }

  /**
 * Returns an <code>Enumeration</code> of <code>SQLStyle</code> instances in
 * this template.  The offset parameter specifies the 0-based offset of the first
 * style element to return.  If offset is 0, the enumeration will start at the
 * first style element.  If offset is greater than 0, the enumeration will skip
 * over offset style elements before returning.  numStyles specifies the number
 * of elements to return from this template's <code>Styles</code> collection.
 * @param offset The 0-based offset of the first item in the return
 * <code>Enumeration</code>.
 * @param numStyles The number of elements to return.
 * @return an <code>Enumeration</code> of <code>SQLStyle</code> instances in
 * this template.
 */
  public Enumeration getSQLStyles(
    int offset,
    int numStyles)
  {
    // Styles follow idStyles' iteration order. With 12 styles, offset 10 and numStyles 5 return 2
    // styles. A negative numStyles makes the Vector constructor throw IllegalArgumentException.
    Vector styles = new Vector(numStyles);
    Enumeration allStyles = getAllStyles();
    int count;

    for (count = 0; (count < offset) && allStyles.hasMoreElements(); ++count)
    {
      allStyles.nextElement();
    }

    for (count = 0;
        (count < numStyles) && allStyles.hasMoreElements();
        ++count)
    {
      styles.addElement(allStyles.nextElement());
    }

    return styles.elements();
  }

  /**
 * Returns the <code>SQLStyle</code> instances owned by the given owner.
 * @param ownerID The owner ID to search for.
 * @return an <code>Enumeration</code> of the <code>SQLStyle</code> instances
 * with the given owner, or null if there is no such <code>SQLStyle</code> in
 * this template.
 */
  public Enumeration getSQLStylesByOwnerID(int ownerID)
  {
    Vector ownedStyles = new Vector();

    for (Enumeration e = getAllStyles(); e.hasMoreElements();
        )
    {
      SQLStyle style = (SQLStyle) e.nextElement();

      if (style.getOwnerID() == ownerID)
      {
        ownedStyles.addElement(style);
      }
    }

    // When nothing matches, the result is null, not an empty enumeration.
    return (ownedStyles.size() > 0) ? ownedStyles.elements() : null;
  }

  /**
   * Creates a new <code>SQLStyle</code> instance within this template without
   * a friendly ID.
   * @param title The new style's title.
   * @param description The new style's description.
   * @param type The new style's processing type.
   * @return The new <code>SQLStyle</code> instance.
   * @throws SQLException If a database error occurs.
   */
  public SQLStyle createSQLStyle(
    String title,
    String description,
    int type) throws SQLException
  {
    SQLStyle style = null;

    try
    {
      // A null friendly ID never reaches setFriendlyID, so the exception is only logged. The
      // result can still be null if the archive is not deployed.
      style = createSQLStyle(null, title, description, type);
    }
    catch (TemplateStoreException tse)
    {
      LOG.debug(
        "TemplateStoreException is only thrown when friendlyID is set improperly. Since friendlyID is null it will not be set and the exception will not be thrown",
        tse);
    }

    return style;
  }

  /**
   * Creates a new <code>SQLStyle</code> instance within this template.  For
   * secondary page type templates the processing type is 0 if
   * <code>type</code> is 0 and 1 otherwise; all other templates always get
   * processing type 0.
   *
   * @param friendlyID
   * @param title
   * @param description
   * @param type
   * @return The new style, or null if its archive could not be deployed.
   * @throws SQLException
   * @throws TemplateStoreException
   */
  public SQLStyle createSQLStyle(
    String friendlyID,
    String title,
    String description,
    int    type) throws SQLException, TemplateStoreException
  {
    //limit the length of the title
    if ((title != null) && (title.length() > 80))
    {
      // Titles longer than 80 characters are cut to their first 80.
      title = title.substring(0, 80);
    }

    // Only secondary page type templates can get processing type 1, and then for any type other
    // than 0. For example, type 5 gives 1 and type 0 gives 0; every other template gets 0.
    int processingType = 1;

    if ("Secondary Page Types".equals(getUIDType()))
    {
      if (type == 0)
      {
        processingType = 0;
      }
    }
    else
    {
      processingType = 0;
    }

    SQLStyle style = new SQLStyle(
      this, title, description, processingType);

    // A null or whitespace-only friendly ID is ignored, and the style keeps the one it was built
    // with.
    if (!StringUtils.isEmptyIgnoreWhitespace(friendlyID))
    {
      style.setFriendlyID(friendlyID);
    }

    // The INHERIT_ALL group is saved before the archive is deployed, so it stays saved even when
    // deployment fails and null is returned.
    if (processingType == 1)
    {
      SQLActionsWrapper actions = style.getActionsWrapper();
      ActionGroupConfig inheritAllGrp = new ActionGroupConfig("INHERIT_ALL",
          null, 0, null, true);
      actions.addActionConfigToTheList(inheritAllGrp);
      actions.save();
    }

    // The style row is saved, cached, registered and given a bundle only after its archive is
    // saved. If deployment fails, none of this happens.
    if (deployNewStyleArchive(style) != null)
    {
      style.saveNewStyle();

      idStyles.put(style.getUID(), style);
      friendlyIDStyles.put(style.getFriendlyID(), style);
      registerStyle(style, false, true);
      createStyleBundle(style);

      //mark page content style as default if necessary
      if ("templatetype_page_content_include".equals(
            getTemplateType()) && (getDefaultStyle() == null))
      {
        setDefaultStyle(style);
      }

      return style;
    }
    else
    {
      return null;
    }
  }

  /**
   * Create SQLStyle with element defined in the StyleConfiguration
   *
   * @param config StyleConfiguration
   * @throws SQLException SQL Exception
   * @return sqlStyle SQLStyle created
   */
  public synchronized SQLStyle createSQLStyle(StyleConfiguration config)
    throws SQLException
  {
    // Unlike the other overloads, no archive is deployed here.
    SQLStyle sqlStyle = new SQLStyle(config);

    if (sqlStyle != null)
    {
      idStyles.put(sqlStyle.getUID(), sqlStyle);
      friendlyIDStyles.put(
        sqlStyle.getFriendlyID(), sqlStyle);
      registerStyle(sqlStyle, config.isSystem(),
        config.isVisible());
      createStyleBundle(sqlStyle);

      // A configuration marked as default applies only when the template has no default yet.
      if (config.isTemplateDefault() &&
            (getDefaultStyle() == null))
      {
        setDefaultStyle(sqlStyle);
      }
    }

    return sqlStyle;
  }

  /**
   * Creates the localized bundle of the style with its default keys.
   *
   * @param style
   */
  private void createStyleBundle(SQLStyle style)
  {
    EditableLocalizedBundle baseELB = EditableLocalizedBundle.getBundle(
                                        style.getUID(), null);
    I18nUtils.setDefaultKeys(baseELB, style.getUIDType());
  }

  /**
   *
   * @param style SQLStyle to be registered to the registry
   * @param isSystem boolean flag to determine whether the style is system
   * @param isVisible boolean flag to determine whether the style is visible
   */
  private void registerStyle(SQLStyle style, boolean isSystem,
    boolean isVisible)
  {
    // A registration failure is logged at debug level; the style stays cached.
    try
    {
      UIDRegistry.getInstance().registerUID(style, isSystem,
        isVisible);
    }
    catch (UIDException e)
    {
      LOG.debug(new StringBuffer().append("SQLTemplate.registerStyle: Unable to register style ").append(style.getFriendlyID()).append(" to the UIDRegistry").toString(),
        e);
    }
  }

  /**
   *
   * @param style SQLStyle
   * @return AbstractComponentArchive, or null if it could not be saved
   */
  private AbstractComponentArchive deployNewStyleArchive(SQLStyle style)
  {
    AbstractComponentArchive archive = null;

    try
    {
      ComponentDeploymentManager cdm = ComponentDeploymentManager.getInstance();
      archive = cdm.getComponentArchive(style, 1, 0, "Gold");

      AbstractComponentArchive templateArchive = cdm.getDeployedComponentArchive(getUIDType(), getUID());

      // Without the template archive, only a warning is logged. The style archive is still saved,
      // without the template as a required component.
      if (templateArchive == null)
      {
        LOG.warning(new StringBuffer().append("SQLTemplate.deployNewStyleArchive: can not find the archive of this template[").append(getFriendlyID()).append("]").toString());
      }
      else
      {
        DescriptorID templateDescriptorID = templateArchive.getDescriptor()
          .getDescriptorID();
        archive.getDescriptor().addRequiredComponent(templateDescriptorID);
      }

      archive.save();
      // The archive is recorded as deployed directly rather than queued, unlike in duplicate.
      DeploymentDBAgent.updateDeploymentRecord(archive); //mark this component as deployed
    }
    catch (DeploymentException de)
    {
      LOG.error("SQLTemplate.deployNewStyleArchive: ComponentDeploymentManager does not exist",
        de);
      archive = null;
    }
    catch (ArchiveException ae)
    {
      LOG.error("SQLTemplate.deployNewStyleArchive: error in saving archive to the database: ",
        ae);
      // Returning null makes createSQLStyle skip saving the style and return null.
      archive = null;
    }

    return archive;
  }

  /**
   * Updates an existing style from the given configuration.
   *
   * @param config StyleConfiguration
   * @throws SQLException SQL Exception
   */
  public void upgradeSQLStyle(StyleConfiguration config)
    throws SQLException
  {
    SQLStyle style = getSQLStyleByID(config.getStyleUID());

    if (style != null)
    {
      // Captured before setFriendlyID so the old key can be removed once the style is saved. It is
      // assumed non-null, because equals is called on it.
      String oldFriendlyID = style.getFriendlyID();

      try
      {
        style.setFriendlyID(config.getFriendlyID());
      }
      catch (TemplateStoreException tse)
      {
        // Only the message of the TemplateStoreException is kept in the SQLException.
        throw new SQLException(new StringBuffer().append("SQLTemplate.updateSQLStyle: can not update friendly id. ").append(tse.getMessage()).toString());
      }

      style.setTitle(config.getTitle());
      style.setDescription(config.getDescription());
      style.setPrimaryFilename(config.getPrimaryFilename());

      // Only page content templates change processing type. Going from 1 to 0 deletes all actions
      // and resets the wrapper. Any change to 1, including 1 to 1, replaces the actions from the
      // configuration, and 0 to 0 does nothing.
      if ("templatetype_page_content_include".equals(templateType))
      {
        int oldType = style.getProcessingType();
        int newType = config.getProcessingType();

        if (oldType != newType)
        {
          style.setProcessingType(newType);
        }

        if ((oldType == 1) && (newType == 0))
        {
          style.getActionsWrapper().deleteAllActions();
          style.resetActionsWrapper();
        }
        else if (newType == 1)
        {
          style.updateStyleActionsPerConfig(config.getActionsConfig());
        }
      }

      registerStyle(style, config.isSystem(), config.isVisible());

      if (config.isTemplateDefault() && (getDefaultStyle() == null))
      {
        setDefaultStyle(style);
      }

      style.setApplyHeader(config.applyHeader());

      // Bytes in the configuration replace the validation data. With no bytes, existing data is
      // deleted only if the style has validator resources.
      if (config.getValidationXmlBytes() != null)
      {
        style.setFormValidationBytes(config.getValidationXmlBytes());
      }
      else if (style.getValidatorResources() != null)
      {
        style.deleteFormValidationBytes();
      }

      try
      {
        style.save();
      }
      catch (TemplateStoreException tse)
      {
        throw new SQLException(new StringBuffer().append("SQLTemplate.updateSQLStyle. style can not be saved.").append(tse.getMessage()).toString());
      }

      //update the friendly ID mapping if the friendly ID changed
      if (!oldFriendlyID.equals(style.getFriendlyID()))
      {
        friendlyIDStyles.remove(oldFriendlyID);
        friendlyIDStyles.put(
          style.getFriendlyID(), style);
      }
    }
  }

  /**
   * Checks the deleted style against BrandingManager and clears it where it
   * is the default style of this template or the default grid style.
   *
   * @param style Style to check for
   */
  private void cleanUpBrandingDefaultStyleSettings(Style style)
  {
    // Both the non-guest and the guest settings are checked.
    cleanUpBrandingDefaultStyleSettings(style, false);
    cleanUpBrandingDefaultStyleSettings(style, true);
  }

  /**
   * Clears the branding default settings pointing to the style for the
   * given user kind.
   *
   * @param style
   * @param forGuestUser
   */
  private void cleanUpBrandingDefaultStyleSettings(Style style,
    boolean forGuestUser)
  {
    if (style == null)
    {
      return;
    }

    BrandingManager mgr = BrandingManager.getInstance();

    Style defaultStyle = mgr.getSystemPageContentStyle(this, forGuestUser);

    if ((defaultStyle != null) &&
          defaultStyle.getUID().equals(style.getUID()))
    {
      mgr.setSystemPageContentStyle(null, this, forGuestUser);
    }

    // The default grid style is system-wide, not per template. It is cleared whenever it is the
    // deleted style.
    Style defaultGridStyle = mgr.getSystemDefaultGridStyle(forGuestUser);

    if ((defaultGridStyle != null) &&
          defaultGridStyle.getUID().equals(style.getUID()))
    {
      mgr.setSystemDefaultGridStyle(null, forGuestUser);
    }
  }

  /**
   * Deletes the <code>SQLStyle</code> instance from the relational database
   * and removes its presence from this <code>SQLTemplate</code> instance's
   * cache.  Errors are logged.
   *
   * @param style The <code>SQLStyle</code> to remove.
   */
  public void deleteStyle(Style style)
  {
    // A non-SQLStyle is logged and ignored just like null.
    if (!(null != style && style instanceof SQLStyle))
    {
      LOG.info(new StringBuffer().append("SQLTemplate[").append(getUID()).append("] tried to delete a null style").toString());

      return;
    }

    // Branding defaults are cleared before the delete, so they are cleared even if the delete then
    // fails.
    cleanUpBrandingDefaultStyleSettings(style);

    SQLStyle sqlStyle = (SQLStyle) style;

    LOG.info(new StringBuffer().append("SQLTemplate[").append(getUID()).append("].deleteStyle is deleting a style[").append(sqlStyle.getUID()).append("]").toString());

    try
    {
      deleteSQLStyle(sqlStyle);
    }
    catch (SQLException sqle)
    {
      // Delete errors are logged, not thrown, from this overload.
      LOG.error(new StringBuffer().append("SQLTemplate[").append(id).append("].deleteStyle: error when deleting style[").append(sqlStyle.getUID()).append("],").toString(), sqle);
    }
  }

  /**
   * Deletes the style named by the given configuration, if it exists.
   */
  public void deleteStyle(StyleConfiguration config) throws SQLException
  {
    SQLStyle sqlStyle = getSQLStyleByID(config.getStyleUID());

    if (sqlStyle != null)
    {
      deleteSQLStyle(sqlStyle);
    }
  }

  /**
   * Deletes the <code>SQLStyle</code> instance from the relational database,
   * removes it from this <code>SQLTemplate</code> instance's cache, announces
   * the change and deregisters it.
   *
   * @param style The <code>SQLStyle</code> to remove.
   */
  private synchronized void deleteSQLStyle(SQLStyle style)
    throws SQLException
  {
    // Actions are deleted before the row, so a failed row delete leaves a type 1 style without
    // actions.
    if (style.getProcessingType() == 1)
    {
      style.getActionsWrapper().deleteAllActions();
    }

    // The in-memory maps are cleared only after the row delete succeeds. On SQLException the style
    // stays cached, but for processing type 1 its actions are already deleted.
    deleteSQLStyle0(style);

    idStyles.remove(style.getUID());
    friendlyIDStyles.remove(style.getFriendlyID());
    // Other listeners for this template reload the style on this event, find no row and drop it
    // from their caches. This instance has already removed it.
    announceStyleChange(style.getUID());

    try
    {
      UIDRegistry.getInstance().deregisterUID(style);
    }
    catch (UIDException ue)
    {
      // deregistration failures are ignored
    }
  }

  /**
   * Deletes the style's row from the database.
   *
   * @param style
   * @throws SQLException
   */
  private void deleteSQLStyle0(SQLStyle style) throws SQLException
  {
    Connection       con = null;
    PreparedStatement removeStyleData = null;

    boolean badConnection = false;

    try
    {
      con = getConnection();

      String sql =
        "delete from Styles where id = ? and templateID = ?";
      // Matching on both id and templateID means the delete never touches a style stored under
      // another template.
      removeStyleData = con.prepareStatement(sql);
      removeStyleData.setString(1, style.getUID());
      removeStyleData.setString(2, style.getTemplateUID());
      removeStyleData.executeUpdate();
    }
    catch (SQLException e)
    {
      // Any SQL failure returns the connection to the pool as bad.
      badConnection = true;
      throw e;
    }
    finally
    {
      closeStatement(removeStyleData);
      closeConnection(con, badConnection);
    }
  }

  /**
   * Returns an instance of an AuthorizationSpace that can be used to assign
   * access permissions for styles.
   *
   * @param spaceType "std" or "cst"
   * @return The standard space, or null if it could not be retrieved.
   * @throws AuthorizationSpaceException If <code>spaceType</code> is "cst".
   */
  public AuthorizationSpace getAuthorizationSpace(
    String spaceType) throws AuthorizationSpaceException
  {
    // styles only have a standard space
    if ((spaceType == null) ||
          (!spaceType.equals("std") && !spaceType.equals("cst")))
    {
      // A null or unknown value throws IllegalArgumentException, and "cst" throws
      // AuthorizationSpaceException. Only "std" reaches the lookup, which yields null if it fails.
      throw new IllegalArgumentException(new StringBuffer().append("called getAuthorizationSpace(String) with a null or invalid parameter: \"").append(spaceType).append("\".").toString());
    }

    if (spaceType.equals("cst"))
    {
      throw new AuthorizationSpaceException("styles only have a standard space.");
    }

    AuthorizationManager am = AuthorizationManager.getAuthorizationManager();
    AuthorizationSpace   as = null;

    try
    {
      as = am.getAuthorizationSpace("style_type");
    }
    catch (AuthorizationSpaceException e)
    {
      LOG.error(new StringBuffer().append("getAuthorizationSpace error=").append(e.getMessage()).toString());
    }

    return as;
  }

  /**
   * Templates are equal if their UIDs are equal.
   *
   * @param object
   * @return
   */
  public boolean equals(Object object)
  {
    // Any Template with the same UID is equal, whatever its class; hashCode uses the same UID so
    // the two stay consistent.
    if (object == null)
    {
      return false;
    }

    if (this == object)
    {
      return true;
    }

    if (object instanceof Template)
    {
      Template templateObj = (Template) object;

      return getUID().equals(templateObj.getUID());
    }

    return false;
  }

  public int hashCode()
  {
    return getUID().hashCode();
  }

  /**
   * Duplicates the given style under a newly generated UID.
   *
   * @param source The style to duplicate.
   * @return The new style.
   * @throws DuplicationNotSupportedException If the new style cannot be created.
   */
  public UniquelyIdentifiable duplicate(UniquelyIdentifiable source)
    throws DuplicationNotSupportedException
  {
    return duplicate(source, UIDFixer.fix(UniqueIDFactory.makeUID()));
  }

  /**
   * Duplicates the given style under the given UID, together with its
   * localized bundle and its component archive.
   *
   * @param source The style to duplicate.
   * @param targetUID The UID of the new style.
   * @return The new style.
   * @throws DuplicationNotSupportedException If the new style cannot be created.
   */
  public UniquelyIdentifiable duplicate(UniquelyIdentifiable source,
    String targetUID) throws DuplicationNotSupportedException
  {
    if (source == null)
    {
      throw new IllegalArgumentException("SQLTemplate can not duplicate due to null source.");
    }

    if (StringUtils.isEmptyIgnoreWhitespace(targetUID))
    {
      throw new IllegalArgumentException("SQLTemplate can not duplicate due to empty targetUID.");
    }

    // The source's UID type must be in getSupportedUIDTypes. The cast below also requires it to be
    // a SQLStyle.
    if (!getSupportedUIDTypes().contains(source.getUIDType()))
    {
      throw new IllegalArgumentException(new StringBuffer().append("SQLTemplate does not duplicate UID type: ").append(source.getUIDType()).toString());
    }

    SQLStyle original = (SQLStyle) source;
    StyleConfiguration config = new StyleConfiguration(original);
    config.setStyleUID(targetUID);

    String newFriendlyID = null;

    try
    {
      // If this fails, the friendly ID stays null and duplication goes on.
      newFriendlyID = original.makeFriendlyID(original.getTemplateUID(), original.getTitle());
    }
    catch (SQLException sqle)
    {
      LOG.warning("SQLTemplate.duplicate: first pass to make friendly ID failed:", sqle);
    }

    config.setFriendlyID(newFriendlyID);
    // "Header" becomes "Header (Duplicate)". No 80-character limit is applied on this path.
    config.setTitle(new StringBuffer().append(original.getTitle()).append(" (Duplicate)").toString());
    config.setDescription(original.getDescription());
    // A duplicate is never a system style and never becomes the template default.
    config.setIsSystem(false);
    config.setIsTemplateDefault(false);

    LOG.info(new StringBuffer().append("SQLTemplate.duplicate:source[").append(source.getUID()).append("] to target[").append(targetUID).append("], details:").append(config.toString()).toString());

    SQLStyle result = null;

    try
    {
      result = createSQLStyle(config);
    }
    catch (SQLException sqle)
    {
      throw new DuplicationNotSupportedException("SQLTemplate.duplicate: Error when creating new style:", sqle);
    }

    LOG.info(new StringBuffer().append("SQLTemplate.duplicate: style created:").append(result.getUID()).toString());

    DuplicationUtil.duplicateI18N(source.getUID(), result.getUID());

    AbstractComponentArchive sourceArchive = null;
    AbstractComponentArchive duplicatedArchive = null;

    try
    {
      ComponentDeploymentManager cdm = ComponentDeploymentManager.getInstance();
      sourceArchive = cdm.getDeployedComponentArchive(original.getUIDType(), original.getUID());
      duplicatedArchive = cdm.getComponentArchive(result, 1, 0, "Gold");

      if (sourceArchive == null)
      {
        LOG.warning(new StringBuffer().append("SQLTemplate.deuplicate: can not find archive of source[").append(original.getUID()).append("]").toString());
      }
      else
      {
        // The duplicate inherits every component the source requires.
        DescriptorID[] requiredDescIDs = sourceArchive.getDescriptor().getRequiredComponents();

        if (requiredDescIDs != null)
        {
          for (int i = 0; i < requiredDescIDs.length; ++i)
          {
            duplicatedArchive.getDescriptor().addRequiredComponent(requiredDescIDs[i]);
          }
        }

        // The log below calls resources of types TYPE_CLASS and TYPE_JAR classes; when there are any, the source
        // archive itself becomes a required component.
        boolean sourceHasClasses = !sourceArchive.getComponentResources(AbstractComponentResource.TYPE_CLASS).isEmpty()
          || !sourceArchive.getComponentResources(AbstractComponentResource.TYPE_JAR).isEmpty();

        // a source with classes becomes a required component of the duplicate
        if (sourceHasClasses)
        {
          LOG.info(new StringBuffer().append("SQLTemplate.duplicate: source component[").append(source.getUID()).append("] becomes a required component of the target component[").append(targetUID).append("] because source has classes.").toString());
          duplicatedArchive.getDescriptor().addRequiredComponent(
            sourceArchive.getDescriptor().getDescriptorID());
        }

        // The archive returned by duplicateComponentArchive replaces the one built above.
        duplicatedArchive = TemplateArchiveUtils.duplicateComponentArchive(sourceArchive, duplicatedArchive);
      }

      duplicatedArchive.save();

      // An empty archive is recorded as deployed directly. One with resources is queued for
      // deployment instead.
      if (duplicatedArchive.getAllComponentResources().isEmpty())
      {
        LOG.info("SQLTemplate.duplicate: duplicated Archive is empty - no need to deploy");
        DeploymentDBAgent.updateDeploymentRecord(duplicatedArchive);
      }
      else
      {
        LOG.info("SQLTemplate.duplicate: duplicated Archive contains resources - add to the deployment queue");
        cdm.add(duplicatedArchive);
      }
    }
    catch (DeploymentException de)
    {
      // Archive errors are only logged, so the new style is returned even without a duplicated
      // archive.
      LOG.error("SQLTemplate.duplicate: ComponentDeploymentManager does not exist, archive can not be duplicated.",
        de);
    }
    catch (ArchiveException ae)
    {
      LOG.error("SQLTemplate.duplicate: error in saving archive to the database, archive can not be duplicated: ",
        ae);
    }

    return result;
  }

  /**
   * Returns a paged list of this template's styles, sorted by the single
   * given sort specification or by title.
   */
  public PagedIterator getList(
    Collection sortSpecifications, Collection filters,
    int rowsPerPage) throws ListGeneratorException
  {
    String fieldToSortOn = "sort_by_title";
    boolean sortAscending = true;

    // More than one sort specification is rejected. The field name is lower-cased, so
    // "SORT_BY_TITLE" is accepted.
    if ((sortSpecifications != null) && (sortSpecifications.size() > 1))
    {
      throw new IllegalArgumentException("This ListGenerator implementation will only support a single sort specification.");
    }

    if ((sortSpecifications != null) && (sortSpecifications.size() == 1))
    {
      Object sortSpecification = sortSpecifications.iterator()
        .next();

      if (!(sortSpecification instanceof SortSpecification))
      {
        throw new IllegalArgumentException("sortSpecifications argument to getList(Collection,Collection,int) must contain only SortSpecification objects.");
      }
      fieldToSortOn = ((SortSpecification) sortSpecification)
        .getFieldName().toLowerCase();
      sortAscending = ((SortSpecification) sortSpecification)
        .isAscendingSort();
    }

    // All sort fields this ListGenerator implementation supports must be specified here
    if (!fieldToSortOn.equals("sort_by_title") &&
          !fieldToSortOn.equals("sort_by_creation_date"))
    {
      throw new IllegalArgumentException("This ListGenerator implementation will only support sorting on Title or CreatedDate.");
    }

    return getList(fieldToSortOn, sortAscending, filters, rowsPerPage);
  }

  /**
   * Returns a paged list of this template's styles.
   *
   * @param fieldToSortOn "sort_by_title" (the default) or "sort_by_creation_date"
   * @param sortAscending
   * @param filters
   * @param rowsPerPage
   * @return
   * @throws ListGeneratorException
   */
  public PagedIterator getList(
    String fieldToSortOn, boolean sortAscending, Collection filters,
    int rowsPerPage) throws ListGeneratorException
  {
    // A null field sorts by title.
    if (fieldToSortOn == null)
    {
      fieldToSortOn = "sort_by_title";
    }

    String columnName = null;
    int    columnType = 0;

    if (fieldToSortOn.equals("sort_by_title"))
    {
      columnName = "title";
      // The column type codes are passed unchanged to SQLFilteredIterator.
      columnType = 1;
    }
    else if (fieldToSortOn.equals("sort_by_creation_date"))
    {
      columnName = "created_on";
      columnType = 3;
    }
    else
    {
      throw new IllegalArgumentException("This ListGenerator implementation will only support sorting on Title or CreatedDate.");
    }

    if (filters == null)
    {
      filters = new LinkedList();
    }

    // restrict the list to this template's styles
    SQLFilter filter = new SQLFilter(
      "templateID", 2, getUID(), 1);

    // The template filter is appended to the caller's collection itself. A collection reused
    // across calls gains one more templateID filter each time.
    filters.add(filter);

    // connectionPool is set lazily by getConnection, so it is still null here until this instance
    // has taken a connection.
    return new CollectionPagedIterator(new SQLFilteredIterator(
        this, connectionPool, "Styles", "id", columnName,
        sortAscending, columnType, filters, rowsPerPage), rowsPerPage);
  }

  void setCreatedDate(Date createdDate)
  {
    this.createdDate = createdDate;
  }

  /**
   * Loads this template's styles from the database.
   */
  public void loadAllStyles()
  {
    loadAllSQLStyles();
  }

  /**
   * Loads this template's styles from the database once; later calls do
   * nothing.
   */
  protected void loadAllSQLStyles()
  {
    // Styles load at most once per instance.
    if (loaded)
    {
      return;
    }

    Connection       con = null;
    PreparedStatement loadAllStyles = null;
    ResultSet        rs = null;
    boolean          badConnection = false;

    try
    {
      con = getConnection();

      String sql =
        "select id, templateID, friendlyID, title, description, primaryFilename, relativePath, processingType, data_hash, owner, created_on from Styles where templateID = ?";
      loadAllStyles = con.prepareStatement(sql);
      loadAllStyles.setString(1, getUID());
      rs = loadAllStyles.executeQuery();

      while (rs.next())
      {
        SQLStyle style = new SQLStyle(con, rs);
        idStyles.put(style.getUID(), style);
        friendlyIDStyles.put(
          style.getFriendlyID(), style);
      }

      // The flag is set only after every row is read, so a failed load is retried on a later call.
      loaded = true;
    }
    catch (SQLException e)
    {
      badConnection = true;
      LOG.error(
        "SQLTemplate: loading styles",
        e);
    }
    finally
    {
      closeResultSet(rs);
      closeStatement(loadAllStyles);
      closeConnection(con, badConnection);
    }

  }

  /**
   * Reloads and returns an instance of <code>SQLStyle</code> from the
   * database with the given ID.
   *
   * @param id The ID of the <code>SQLStyle</code> to reload.
   * @return A <code>SQLStyle</code> instance with the given ID, or null if
   * there is none in this template.
   */
  protected SQLStyle reloadSQLStyle(String id)
    throws TemplateStoreException
  {
    Connection       con = null;
    PreparedStatement loadStyle = null;
    ResultSet        rs = null;

    boolean badConnection = false;

    try
    {
      con = getConnection();

      String sql =
        "select id, templateID, friendlyID, title, description, primaryFilename, relativePath, processingType, data_hash, owner, created_on from Styles where id=? and templateID=?";
      loadStyle = con.prepareStatement(sql);
      loadStyle.setString(1, id);
      loadStyle.setString(2, getUID());
      rs = loadStyle.executeQuery();

      SQLStyle style;

      if (rs.next())
      {
        style = new SQLStyle(con, rs);
      }
      else
      {
        style = null;
      }

      return style;
    }
    catch (SQLException e)
    {
      badConnection = true;
      // Only the message of the SQLException is kept.
      throw new TemplateStoreException(e.getMessage());
    }
    finally
    {
      closeResultSet(rs);
      closeStatement(loadStyle);
      closeConnection(con, badConnection);
    }
  }

  /**
   * Saves this <code>SQLTemplate</code> instance in the relational database.
   *
   * @throws TemplateStoreException If a database error occurs.
   */
  public void save() throws TemplateStoreException
  {
    Connection       con = null;
    PreparedStatement updateTemplate = null;

    boolean badConnection = false;
    InputStream is = null;

    try
    {
      con = getConnection();

      String sql =
        "update Templates set friendlyID = ?, title = ?, description = ?, syntaxTable = ?, templateHeader = ?, templateType = ?, data_hash = ?, owner = ?, created_on = ?, allowGuestAccess = ? where id = ?";
      updateTemplate = con.prepareStatement(sql);
      updateTemplate.setString(1, friendlyID);
      updateTemplate.setString(2, title);
      updateTemplate.setString(3, description);
      // syntaxTable is always written as an empty string.
      updateTemplate.setString(4, "");
      updateTemplate.setString(5, templateHeader);
      updateTemplate.setString(6, templateType);

      byte[] serializedData = null;

      // data_hash is written only when the flag is true; false is stored as NULL. On load, NULL
      // leaves the flag at false, so true and false round-trip.
      if (systemSecondaryPageType)
      {
        Hashtable data = new Hashtable();
        data.put("systemSecondaryPageType", Boolean.TRUE);
        serializedData = getSerializedObjectData(data);
      }

      // If serialization fails, the byte array is null and NULL is stored, so the flag reads back
      // as false.
      if ((serializedData != null) && (serializedData.length != 0))
      {
        is = new ByteArrayInputStream(serializedData);
        updateTemplate.setBinaryStream(
          7, is, serializedData.length);
      }
      else
      {
        updateTemplate.setNull(7, Types.LONGVARBINARY);
      }

      updateTemplate.setInt(8, ownerID);
      updateTemplate.setTimestamp(
        9, new Timestamp(createdDate.getTime()));
      updateTemplate.setBoolean(10, allowsGuestAccess);
      updateTemplate.setString(11, id);
      updateTemplate.executeUpdate();
    }
    catch (SQLException e)
    {
      badConnection = true;
      LOG.error(
        new StringBuffer().append("Exception in SQLTemplate.save().  Template ID: [").append(id).append("], title: [").append(title).append("], description: [").append(description).append("]").toString(),
        e);
      throw new TemplateStoreException(e.getMessage());
    }
    finally
    {
      try
      {
        if (is != null)
        {
          is.close();
        }
      }
      catch (IOException ie)
      {
      }

      closeStatement(updateTemplate);
      closeConnection(con, badConnection);
    }

    // Reached only when the update did not throw. An id with no matching row updates nothing and
    // is still announced.
    announceChange();
  }

  /**
   * Sets the ID of the stored template that has this template's friendly ID.
   *
   * @throws TemplateStoreException
   */
  protected void saveByFriendlyID() throws TemplateStoreException
  {
    Connection       con = null;
    PreparedStatement updateTemplate = null;

    boolean badConnection = false;
    InputStream is = null;

    try
    {
      con = getConnection();

      String sql =
        "update Templates set id = ? where friendlyID = ?";
      updateTemplate = con.prepareStatement(sql);
      updateTemplate.setString(1, id);
      updateTemplate.setString(2, friendlyID);
      updateTemplate.executeUpdate();
    }
    catch (SQLException e)
    {
      badConnection = true;

      LOG.error(
        new StringBuffer().append("Exception in SQLTemplate.saveByFriendlyID().  Template ID: [").append(id).append("], title: [").append(title).append("], description: [").append(description).append("]").toString(),
        e);

      throw new TemplateStoreException(e.getMessage());
    }
    finally
    {
      try
      {
        if (is != null)
        {
          is.close();
        }
      }
      catch (IOException ie)
      {
      }

      closeStatement(updateTemplate);
      closeConnection(con, badConnection);
    }

    announceChange();
  }

  /**
 * Creates a friendly ID from the given title.  The friendly ID is made by
 * concatenating the lower-case version of all ID characters in
 * <code>title</code>, in the order they appear, without any separators.
 * Then the smallest number, starting at 1, for which no template in the
 * relational database has the resulting friendly ID is appended.
 * @param title The title from which to create a friendly ID.
 * @return A friendly ID.
 * @throws SQLException If a database error occurs.
 */
  protected String makeFriendlyID(String title)
    throws SQLException
  {
    StringBuffer sb_proposedFriendlyID = new StringBuffer();

    for (int i = 0; i < (title.length()); ++i)
    {
      char curChar = title.charAt(i);

      if (com.ixrotia.common.StringUtils.isIDChar(curChar))
      {
        sb_proposedFriendlyID.append(Character.toLowerCase(curChar));
      }
    }

    String str_proposedFriendlyID = sb_proposedFriendlyID.toString();

    // The suffix search holds the same mutex as saveNewTemplate, so a lookup never runs while a
    // template insert is in progress.
    synchronized (templateIDCreationMutex)
    {
      Connection       con = null;
      PreparedStatement checkForTemplate = null;
      ResultSet        rs = null;
      boolean          badConnection = false;

      int idx = 1;

      try
      {
        con = getConnection();

        boolean isUnique = false;

        // The suffix always starts at 1, so the base is never returned bare. If "page1" and
        // "page2" exist for base "page", the result is "page3". A title with no ID characters
        // gives just the number, such as "1".
        while (!isUnique)
        {
          String sql = "select title from Templates where friendlyID = ?";
          checkForTemplate = con.prepareStatement(sql);
          checkForTemplate.setString(
          		1,
              new StringBuffer().append(str_proposedFriendlyID).append(idx).toString());
          rs = checkForTemplate.executeQuery();

          if (!rs.next())
          {
            isUnique = true;
          }
          else
          {
            ++idx;
          }

          // Each probe closes its own result set and statement. The finally block closes the last
          // ones again, and closing an already closed JDBC object has no effect.
          closeResultSet(rs);
          closeStatement(checkForTemplate);
        }
      }
      catch (SQLException ex)
      {
        badConnection = true;
        throw ex;
      }
      finally
      {
        closeResultSet(rs);
        closeStatement(checkForTemplate);
        closeConnection(con, badConnection);
      }

      // The winning suffix is appended once more outside the loop.
      str_proposedFriendlyID = new StringBuffer().append(str_proposedFriendlyID).append(idx).toString();
    }

    return str_proposedFriendlyID;
  }

  /**
   * Saves this <code>Template</code> as a new template.
   *
   * @throws SQLException If a database error occurs.
   */
  protected void saveNewTemplate() throws SQLException
  {
    // The insert is serialized with makeFriendlyID lookups through the shared mutex.
    synchronized (templateIDCreationMutex)
    {
      Connection       con = null;
      PreparedStatement createTemplate = null;
      boolean          badConnection = false;
      InputStream is = null;

      try
      {
        con = getConnection();

        String sql =
          "insert into Templates (id, friendlyID, title, description, syntaxTable, templateHeader, templateType, data_hash, owner, created_on, allowGuestAccess) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        createTemplate = con.prepareStatement(sql);
        createTemplate.setString(1, id);
        createTemplate.setString(2, friendlyID);
        createTemplate.setString(3, title);
        createTemplate.setString(4, description);
        createTemplate.setString(5, "");
        createTemplate.setString(6, templateHeader);
        createTemplate.setString(7, templateType);

        byte[] serializedData = null;

        if (systemSecondaryPageType)
        {
          Hashtable data = new Hashtable();
          data.put("systemSecondaryPageType", Boolean.TRUE);
          serializedData = getSerializedObjectData(data);
        }

        if ((serializedData != null) && (serializedData.length != 0))
        {
          is = new ByteArrayInputStream(serializedData);
          createTemplate.setBinaryStream(
            8, is, serializedData.length);
        }
        else
        {
          createTemplate.setNull(8, Types.LONGVARBINARY);
        }

        createTemplate.setInt(9, ownerID);
        createTemplate.setTimestamp(
          10, new Timestamp(createdDate.getTime()));
        createTemplate.setBoolean(11, allowsGuestAccess);
        createTemplate.executeUpdate();
      }
      catch (SQLException ex)
      {
        badConnection = true;
        throw ex;
      }
      finally
      {
        try
        {
          if (is != null)
          {
            is.close();
          }
        }
        catch (IOException ie)
        {
        }

        closeStatement(createTemplate);
        closeConnection(con, badConnection);
      }

      // The template registers as UID manager and announces itself only after the insert succeeds;
      // an SQLException skips both.
      UIDRegistry.getInstance().registerUIDManager(this);
      announceChange();
    }
  }

  /**
   * Serializes the object with Java serialization.
   *
   * @param object
   * @return The serialized bytes, or null on error.
   */
  private static byte[] getSerializedObjectData(Object object)
  {
    ByteArrayOutputStream byte_stream = null;
    ObjectOutputStream    object_stream = null;
    byte[]                rtnValue = null;

    try
    {
      byte_stream = new ByteArrayOutputStream();
      object_stream = new ObjectOutputStream(byte_stream);
      object_stream.writeObject(object);
      // The object stream is flushed so its buffered bytes reach the byte stream before
      // toByteArray. Any failure returns null.
      object_stream.flush();
      byte_stream.close();
      rtnValue = byte_stream.toByteArray();
    }
    catch (Exception e)
    {
      LOG.error("SQLTemplate.getSerializedObjectData", e);
      rtnValue = null;
    }
    finally
    {
      if (object_stream != null)
      {
        try
        {
          object_stream.close();
        }
        catch (Exception e)
        {
        }

        object_stream = null;
      }

      if (byte_stream != null)
      {
        try
        {
          byte_stream.close();
        }
        catch (Exception e)
        {
        }

        byte_stream = null;
      }
    }

    return rtnValue;
  }

  //////////////////////////////////////////////////
  // helper methods
  //////////////////////////////////////////////////

  /**
   * Updates the in-memory representation (idStyles and friendlyIDStyles) for
   * the given style.
   * @param style The <code>Style</code> to place in the caches.
   */
  protected void updateSQLStyle(SQLStyle style)
  {
    if (style != null)
    {
      Style oldStyle = getStyleByID(style.getUID());

      idStyles.put(style.getUID(), style);

      // The old friendly-ID key is removed only when it differs, so an unchanged key is simply
      // overwritten.
      if ((oldStyle != null) && !oldStyle.getFriendlyID().equals(style.getFriendlyID()))
      {
        //friendlyID changed, remove old element from map
        friendlyIDStyles.remove(oldStyle.getFriendlyID());
      }

      friendlyIDStyles.put(
        style.getFriendlyID(), style);
    }
  }

  /**
   * Updates the mapping for the given style for the friendlyIDStyles map.
   * @param style The style to put into the map.
   * @param oldFriendlyID The old friendly ID for the style; this is used to
   * remove the old mapping.
   */
  protected void updateFriendlyID(Style  style,
                                  String oldFriendlyID)
  {
    // A null or blank old ID, or an unchanged friendly ID, leaves the map as it is.
    if ((style != null) && (oldFriendlyID != null) &&
          !oldFriendlyID.trim().equals("") &&
          !style.getFriendlyID().equals(oldFriendlyID))
    {
      friendlyIDStyles.remove(oldFriendlyID);
      friendlyIDStyles.put(
        style.getFriendlyID(), style);
    }
  }

  /**
   * Returns a database connection from the connection pool named by the
   * "sqltemplate.connectionpool" system property, or the default pool.
   *
   * @return A database connection from the connection pool.
   * @throws SQLException If the pool times out or fails to hand one out.
   */
  private Connection getConnection() throws SQLException
  {
    // The pool is resolved once per instance from the system property; later changes to the
    // property are ignored. "default" in any case, or an empty value, selects the default pool.
    if (connectionPool == null)
    {
      String pool = System.getProperty(
          "sqltemplate.connectionpool", "default");

      if (pool.equalsIgnoreCase("default") || (pool.length() == 0))
      {
        connectionPool = ConnectionPoolManager.getDefaultPool();
      }
      else
      {
        connectionPool = ConnectionPoolManager.getPool(pool);
      }
    }

    try
    {
      return connectionPool.getConnection();
    }
    catch (TimeoutException e)
    {
      LOG.error(new StringBuffer().append("SQLTemplate: system too busy for connection: ").append(e).toString());
    }
    catch (SQLException e)
    {
      LOG.error(new StringBuffer().append("SQLTemplate: error getting connection: ").append(e).toString());
    }

    // Timeouts and SQL errors are logged, and callers get an SQLException.
    throw new SQLException("SQLTemplate: no connection available");
  }

  /**
   * Returns a database connection to the connection pool of this template.
   *
   * @param conn The database connection to return to the pool.
   * @param badConnection Whether the connection is returned as bad.
   */
  private void closeConnection(Connection conn,
                               boolean    badConnection)
  {
    // With no pool resolved, nothing is returned to a pool.
    if (connectionPool != null)
    {
      if (badConnection)
      {
        connectionPool.returnBadConnection(conn);
      }
      else
      {
        connectionPool.returnConnection(conn);
      }
    }
  }

  /**
   * Closes a <code>ResultSet</code> object.
   *
   * @param result The <code>ResultSet</code> to close.
   */
  private void closeResultSet(ResultSet result)
  {
    try
    {
      if (result != null)
      {
        result.close();
      }
    }
    catch (SQLException e)
    {
    }
  }

  /**
   * Closes a <code>Statement</code> object.
   *
   * @param stmt The <code>Statement</code> to close.
   */
  private void closeStatement(Statement stmt)
  {
    try
    {
      if (stmt != null)
      {
        stmt.close();
      }
    }
    catch (SQLException e)
    {
    }
  }

  /**
   * Broadcasts a style change event with the argument "styleID,templateID".
   *
   * @param id
   */
  protected void announceStyleChange(String id)
  {
    try
    {
      Broadcaster b = getBroadcaster();
      b.send(
        new StringEvent(
          STYLE_CHANGED,
          new StringBuffer().append(id).append(",").append(getUID()).toString()));
    }
    catch (BroadcasterException e)
    {
      LOG.error("style_changed event not sent", e);
    }
  }

  /**
   * Returns the default broadcaster service.
   *
   * @return
   * @throws BroadcasterException If no broadcaster service is available.
   */
  protected Broadcaster getBroadcaster() throws BroadcasterException
  {
    ServiceManager s = ServiceManager.getServiceManager("broadcaster");
    Broadcaster    b = (Broadcaster) s.getDefaultService();

    if (b != null)
    {
      return b;
    }
    throw new BroadcasterException("can't get broadcaster service");
  }

  /**
   * Removes the style change listener from the broadcaster.
   */
  protected synchronized void listenerCleanup()
  {
    try
    {
      Broadcaster b = getBroadcaster();
      b.removeListener(STYLE_CHANGED, listener);
    }
    catch (BroadcasterException e)
    {
      LOG.error("listener not removed due to exception", e);
    }
  }

  /**
   * Install listeners for broadcast events from other interested parties.
   */
  private synchronized void installListener()
  {
    // At most one listener per instance. If the broadcaster is missing, listener stays null and
    // this instance gets no style events.
    if (listener != null)
    {
      return;
    }

    try
    {
      Broadcaster b = getBroadcaster();
      BroadcastListener l = new BroadcastListener()
        {
          public void broadcastReceived(BroadcastEvent ev)
          {
            try
            {
              StringEvent event = (StringEvent) ev;
              String     eventType = event.getEventType();
              String     arg = event.getArg();

              // The event argument is "styleID,templateID", split at the first comma; for "s1,t9"
              // the style part is "s1" and the template part is "t9". Events for other templates
              // are ignored, and a style ID containing a comma would be split in the wrong place.
              if (STYLE_CHANGED.equals(eventType)
                  && (arg.substring(arg.indexOf(',') + 1).equals(getUID())))
              {
                LOG.debug(new StringBuffer().append("SQLTemplate got event: ").append(eventType).append(" ").append(arg).toString());

                // A null result means the style row is gone for this template, so it is dropped
                // from both caches. Otherwise the fresh copy replaces the cached one.
                SQLStyle newStyle = reloadSQLStyle(arg.substring(0, arg.indexOf(',')));

                if (newStyle == null)
                {
                  Style oldStyle = getStyleByID(arg.substring(0, arg.indexOf(',')));

                  if (oldStyle != null)
                  {
                    idStyles.remove(oldStyle.getUID());
                    friendlyIDStyles.remove(oldStyle.getFriendlyID());
                  }
                }
                else
                {
                  SQLStyle oldStyle = getSQLStyleByID(newStyle.getUID());
                  boolean  applyHeaderChanged = false;
                  boolean  primaryfileChanged = false;

                  if (oldStyle != null)
                  {
                    // True exactly when applyHeader differs between the cached and the reloaded
                    // style.
                    applyHeaderChanged = ((!oldStyle.applyHeader() &&
                          newStyle.applyHeader()) ||
                          (oldStyle.applyHeader() &&
                          !newStyle.applyHeader()));

                    // Going from empty to a filename, from a filename to empty, or from one
                    // filename to another all count as a change.
                    if (StringUtils.isEmpty(oldStyle.getPrimaryFilename()))
                    {
                      primaryfileChanged = !StringUtils.isEmpty(newStyle.getPrimaryFilename());
                    }
                    else
                    {
                      primaryfileChanged =
                        !oldStyle.getPrimaryFilename().equals(newStyle.getPrimaryFilename());
                    }
                  }

                  idStyles.put(newStyle.getUID(), newStyle);

                  if ((oldStyle != null) &&
                        !oldStyle.getFriendlyID().equals(newStyle.getFriendlyID()))
                  {
                    friendlyIDStyles.remove(oldStyle.getFriendlyID());
                  }

                  friendlyIDStyles.put(
                    newStyle.getFriendlyID(), newStyle);

                  if (applyHeaderChanged || primaryfileChanged)
                  {
                    LOG.info(new StringBuffer().append("SQLTemplate.broadcastRecieved: style[").append(newStyle.getFriendlyID()).append("] primary file changed.").toString());

                    // An empty new primary filename triggers no redeploy.
                    if (!StringUtils.isEmpty(newStyle.getPrimaryFilename()))
                    {
                      try
                      {
                        ComponentDeploymentManager cdm = ComponentDeploymentManager.getInstance();
                        AbstractComponentArchive   archive =
                          cdm.getDeployedComponentArchive(
                            newStyle.getUIDType(), newStyle.getUID());

                        if (archive != null)
                        {
                          AbstractComponentResource resource =
                            archive.getComponentResource(
                              newStyle.getPrimaryFilename(),
                              AbstractComponentResource.TYPE_JSP);

                          // A resource whose action is RESOURCE_DELETE is not redeployed; a missing resource
                          // only logs a warning.
                          if ((resource != null) &&
                                (resource.getAction() != AbstractComponentResource.RESOURCE_DELETE))
                          {
                            LOG.info(new StringBuffer().append("SQLTemplate.broadcastRecieved: redeploy style[").append(newStyle.getFriendlyID()).append("] primary file[").append(newStyle.getPrimaryFilename()).append("]").toString());

                            ComponentManagementServiceProvider sp = cdm.getServiceProviderForType(newStyle.getUIDType());
                            sp.resourceChangeNotification(
                              archive, resource,
                              0);
                          }
                          else
                          {
                            LOG.warning(new StringBuffer().append("SQLTemplate.broadcastRecieved: style[").append(newStyle.getFriendlyID()).append("] primary file[").append(newStyle.getPrimaryFilename()).append("] cannot be found in the archive").toString());
                          }
                        }
                        else
                        {
                          LOG.warning(new StringBuffer().append("SQLTemplate.broadcastRecieved: style[").append(newStyle.getFriendlyID()).append("] has not archive.").toString());
                        }
                      }
                      catch (DeploymentException de)
                      {
                        LOG.error(new StringBuffer().append("SQLTemplate.broadcastReceived: redeploy primary file for style[").append(newStyle.getFriendlyID()).append("] failed:").toString(),
                          de);
                      }
                    }
                  }
                }
              }
            }
            catch (Exception e)
            {
              LOG.error(
                "exception while handling event", e);
            }
          }
        };
      b.addListener(STYLE_CHANGED, l);
      listener = l;
    }
    catch (BroadcasterException e)
    {
      LOG.error("listener not installed due to exception", e);
    }
  }

  /**
   * Announces a change of this template through the SQLTemplateManager, if any.
   */
  protected void announceChange()
  {
    // Nothing is announced when the current manager is not a SQLTemplateManager.
    if (getSQLTemplateManager() != null)
    {
      getSQLTemplateManager().announceTemplateChange(getUID());
    }
  }

  public boolean hasPreDisplayActions()
  {
    return getActionsWrapper().hasPreDisplayActions();
  }

  public Action[] getPreDisplayActions()
  {
    return getActionsWrapper().getPreDisplayActions();
  }

  public boolean hasProcessActions()
  {
    return getActionsWrapper().hasProcessActions();
  }

  /**
   * Returns the process actions of this template.
   * @return an array of <code>Action</code> instances.
   */
  public Action[] getProcessActions()
  {
    return getActionsWrapper().getProcessActions();
  }

  /**
   * Returns the actions wrapper of this template, creating it on first use.
   *
   * @return
   */
  public SQLActionsWrapper getActionsWrapper()
  {
    // Created lazily for this template; updateTemplateActionsPerConfig replaces it with one built
    // from a configuration.
    if (actionsWrapper == null)
    {
      actionsWrapper = new SQLActionsWrapper(this);
    }

    return actionsWrapper;
  }

  /**
   * Sets the system secondary page type flag; only page content include
   * templates are affected.
   *
   * @param isSysType
   */
  public void setSystemSecondaryPageType(boolean isSysType)
  {
    // Ignored for every other template type; save writes the flag.
    if ("templatetype_page_content_include".equals(
          getTemplateType()))
    {
      systemSecondaryPageType = isSysType;
    }
  }

  /** cached class object used to create the logger */
  static Class sqlTemplateClass;

  /**
   * Loads the named class.
   *
   * @param className
   * @return
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // A missing class becomes an Error, so initializing LOG fails instead of continuing without
      // a logger.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}

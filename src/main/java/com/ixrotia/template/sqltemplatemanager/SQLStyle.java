/*
 * Keeps one style of a SQL-backed template as a row in the Styles table and carries its id,
 * friendly id, title, paths, processing type, owner, creation date and a serialized attribute
 * table. A new style is built from a template and title, from a StyleConfiguration (which also
 * inserts the row), or from an existing ResultSet row. Writes go through save, which updates the
 * row and then tells the owning SQLTemplate. Each write ends with announceChange so the template
 * learns of the style's id. Friendly id generation and new-row inserts share one static lock, and
 * all database work borrows connections from a pool chosen lazily per instance.
 */
package com.ixrotia.template.sqltemplatemanager;

import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateManager;
import com.ixrotia.template.TemplateStoreException;
import com.ixrotia.template.TemplateUtils;
import com.ixrotia.template.UIDFixer;
import com.ixrotia.template.internal.ActionsConfig;
import com.ixrotia.template.internal.StyleConfiguration;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.FileUtils;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.enduser.components.Action;
import com.garderen.portal.website.form.ValidationDeployment;
import com.garderen.portal.website.form.ValidatorInitializationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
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

import org.apache.commons.validator.ValidatorResources;

public class SQLStyle
  extends com.ixrotia.template.Style
{
  /**
   * Caches the Class object for this type so the LOG initializer below resolves it through
   * loadClass only once.
   */
  static Class sqlStyleClass;
	private static final LogWrapper LOG = new LogWrapper((sqlStyleClass == null?(sqlStyleClass = loadClass("com.ixrotia.template.sqltemplatemanager.SQLStyle")):sqlStyleClass), "com.ixrotia.template.sqltemplatemanager");
  /**
   * Set on the first getConnection call and reused afterwards; closeConnection does nothing while
   * it is still null.
   */
  private ConnectionPool connectionPool;
  public static final int STYLE_JSP_BASED = 0;
  public static final int STYLE_ACTION_BASED = 1;
  /**
   * Holds STYLE_JSP_BASED (0) or STYLE_ACTION_BASED (1); it only leaves 0 when the template type
   * is templatetype_page_content_include or a stored row says otherwise.
   */
  protected int processingType = 0;
  /**
   * Cache filled by getUIDType; it stays null when the template type matches none of the known
   * types, so the lookup repeats on each call.
   */
  protected String uidType;
  /**
   * Mirrored in the attributes table under epi:uses_template_header, which is how it survives a
   * save and reload.
   */
  private boolean applyHeader = false;
  
  /**
   * Static, so friendly id lookups and inserts of new rows are serialized across every SQLStyle
   * instance in the JVM.
   */
  private static final Object styleIDCreationMutex = new Object();
  /**
   * Built lazily by getActionsWrapper or eagerly from an ActionsConfig; it only matters for
   * action-based styles.
   */
  private SQLActionsWrapper actionsWrapper = null;
  
  protected static final String VALIDATION_XML_BASE_STORAGE_PATH = "/system/enduser/components/validation/";
  /**
   * Parsed once from the stored validation document and then reused by getValidatorResources.
   */
  protected ValidatorResources validatorResources;

  /**
   * Builds an in-memory style with a fresh UID; unlike the configuration constructor it does not
   * insert a row, so the caller must persist it.
   */
  SQLStyle(SQLTemplate template, String title, String description, int type)
    throws SQLException
  {
    if (template == null)
      throw new SQLException("SQLStyle can not be constructed by a null SQLTemplate");
    // The new UID is passed through UIDFixer before any other field is derived from it.
    this.id = UIDFixer.fix(UniqueIDFactory.makeUID());
    this.templateID = template.getUID();
    if (title == null)
      this.title = "";
    else
      this.title = title;
    if (description == null)
      this.description = "";
    else
      this.description = description;
    // The requested type is honoured only for page-content templates; every other template keeps
    // processingType 0.
    if ("templatetype_page_content_include".equals(template.getTemplateType()))
      this.processingType = type;
    try
    {
      // makeFriendlyID queries the Styles table, so a missing connection or SQL failure lands in
      // the catch below.
      this.friendlyID = makeFriendlyID(this.templateID, this.title);
    }
    catch (SQLException sqle)
    {
      // fall back to the unique id when no friendly id can be generated
      this.friendlyID = this.id;
    }
    this.createdDate = new Date();
    this.formattedCreatedDate = new SimpleDateFormat("MM/dd/yyyy").format(this.createdDate);
    // Computed last because the default path is derived from the template together with this
    // style's fields set above.
    this.relativePath = TemplateUtils.getDefaultRelativePath(template, this);
  }

  /**
   * Builds a style from a StyleConfiguration, checks that its UID and friendly id are free in the
   * owning template, and inserts the new row at the end.
   */
  SQLStyle(StyleConfiguration config)
    throws SQLException
  {
    this.id = config.getStyleUID();
    this.templateID = config.getTemplateUID();
    Template template = TemplateManager.getInstance().getTemplateByID(this.templateID);
    // A missing template or one that is not an SQLTemplate aborts construction before any field
    // beyond the ids is set.
    if ((template == null) || (!(template instanceof SQLTemplate)))
      throw new SQLException("SQLTemplate[" + this.templateID + "] doesnot exist to create the current SQLStyle[" + this.id + "].");
    if ((template != null) && (template.getStyleByID(this.id) != null))
      throw new SQLException("SQLStyle: id[" + this.id + "] is not unique.");
    SQLTemplate sqlTemplate = (SQLTemplate)template;
    this.title = config.getTitle();
    if (this.title == null)
      this.title = "";
    this.description = config.getDescription();
    if (this.description == null)
      this.description = "";
    this.primaryFilename = config.getPrimaryFilename();

    this.applyHeader = config.applyHeader();

    // Storing the flag as an attribute is what lets the ResultSet constructor restore applyHeader
    // from data_hash.
    this.attributes.put("epi:uses_template_header", new Boolean(this.applyHeader));
    // A blank friendly id in the configuration means one is generated from the title; a supplied
    // one is trimmed and must not already belong to another style of the template.
    if (StringUtils.isEmptyIgnoreWhitespace(config.getFriendlyID()))
    {
      this.friendlyID = makeFriendlyID(this.templateID, this.title);
    }
    else
    {
      String fid = config.getFriendlyID().trim();
      Style style = sqlTemplate.getStyleByFriendlyID(fid);
      if (style != null)
        throw new SQLException("SQLStyle: friendlyID[" + config.getFriendlyID() + "] is not unique.");
      this.friendlyID = fid;
    }
    this.createdDate = new Date();
    this.formattedCreatedDate = new SimpleDateFormat("MM/dd/yyyy").format(this.createdDate);
    if ("templatetype_page_content_include".equals(sqlTemplate.getTemplateType()))
      this.processingType = config.getProcessingType();
    // Only an action-based style (processingType 1) gets its actions wrapper built and saved from
    // the configuration.
    if (this.processingType == 1)
      updateStyleActionsPerConfig(config.getActionsConfig());
    // The validation XML is written to the MetaStore before the row is inserted, keyed by this
    // style's UID.
    if (config.getValidationXmlBytes() != null)
      setFormValidationBytes(config.getValidationXmlBytes());
    this.relativePath = TemplateUtils.getDefaultRelativePath(sqlTemplate, this);
    
    // Inserts the row and announces the change; any SQLException from the insert propagates out of
    // the constructor.
    saveNewStyle();
  }

  /**
   * Replaces any existing wrapper with one built from the configuration and saves it straight
   * away.
   */
  void updateStyleActionsPerConfig(ActionsConfig config)
  {
    this.actionsWrapper = new SQLActionsWrapper(this.id, this.templateID, config);
    this.actionsWrapper.save();
  }

  /**
   * Rebuilds a style from the current row of rs; the connection is only used to read the data_hash
   * column through the matching SQLConnection.
   */
  SQLStyle(Connection c, ResultSet rs)
    throws SQLException
  {
    this.id = StringUtils.trim(rs.getString("id"));
    this.templateID = StringUtils.trim(rs.getString("templateID"));
    this.friendlyID = StringUtils.trim(rs.getString("friendlyID"));
    this.title = StringUtils.trim(rs.getString("title"));
    if (this.title == null)
      this.title = "";
    this.description = StringUtils.trim(rs.getString("description"));
    if (this.description == null)
      this.description = "";
    this.primaryFilename = StringUtils.trim(rs.getString("primaryFilename"));
    this.relativePath = StringUtils.trim(rs.getString("relativePath"));
    if (this.relativePath == null)
      this.relativePath = "";
    // Reading processingType is guarded so a failure reading the column falls back to JSP-based
    // (0).
    try
    {
      this.processingType = rs.getInt("processingType");
    }
    catch (SQLException sqle)
    {
      this.processingType = 0;
    }
    // data_hash holds a serialized Hashtable whose attributes entry is this style's attribute
    // table; any failure here is logged and the rest of the row is still read.
    try
    {
      SQLConnection sqlC = SQLConnectionManager.getSQLConnection(c);
      Object dataObj = sqlC.getColumnObject(rs, "data_hash");
      if (dataObj != null)
      {
        Hashtable data = (Hashtable)dataObj;
        this.attributes = ((Hashtable)data.get("attributes"));
        if (this.attributes != null)
        {
          Boolean apply = (Boolean)this.attributes.get("epi:uses_template_header");
          if (apply != null)
            this.applyHeader = apply.booleanValue();
        }
        else
        {
          // A data_hash without an attributes entry gets an empty table so setAttribute and
          // getAttribute keep working.
          this.attributes = new Hashtable();
        }

      }
      else
      {
        LOG.debug("Retrieving SQLStyle with empty data_hash field.");
      }
    }
    catch (Exception e)
    {
      LOG.error("ERROR deserializing data_hash while getting style with id: [" + this.id + "]", e);
    }

    this.ownerID = rs.getInt("owner");

    // created_on is read as a Timestamp and kept both as a Date and as an MM/dd/yyyy string.
    this.createdDate = new Date(rs.getTimestamp("created_on").getTime());
    this.formattedCreatedDate = new SimpleDateFormat("MM/dd/yyyy").format(this.createdDate);
  }

  /**
   * Resolves the owning template through TemplateManager on every call; it logs and returns null
   * when the id is unknown or the template is not SQL-backed.
   */
  private SQLTemplate getSQLTemplate()
  {
    Template template = TemplateManager.getInstance().getTemplateByID(this.templateID);
    if ((template == null) || (!(template instanceof SQLTemplate)))
    {
      LOG.error("Style of id[" + this.id + "] does not have a valid template of id[" + this.templateID + "].");
      return null;
    }
    return (SQLTemplate)template;
  }

  protected void setUID(String newUID)
  {
    if (newUID != null)
      this.id = newUID;
  }

  /**
   * Only accepts an id that TemplateManager can resolve; null or unknown ids are logged and
   * rejected with TemplateStoreException.
   */
  protected void setTemplateUID(String newTemplateUID)
    throws TemplateStoreException
  {
    if ((newTemplateUID != null) && (TemplateManager.getInstance().getTemplateByID(newTemplateUID) != null))
    {
      this.templateID = newTemplateUID;
    }
    else
    {
      LOG.error("SQLStyle.setTemplateUID: can not set new template id[" + newTemplateUID + "] to this style[" + this.id + "] due to the template deos not exit.");
      throw new TemplateStoreException("SQLStyle.setTemplateUID: can not set a nonexist template of id[" + newTemplateUID + "] to a style");
    }
  }

  /**
   * Maps the template type to a display category, for example templatetype_system_menu gives
   * System Navigations, and caches the result.
   */
  public String getUIDType()
  {
    if (this.uidType == null)
    {
      SQLTemplate sqlTemplate = getSQLTemplate();
      if (sqlTemplate != null)
      {
        String templateType = sqlTemplate.getTemplateType();
        if ("templatetype_ui_element".equals(templateType))
          this.uidType = "Styles";
        else if ("templatetype_ui_grid_element".equals(templateType))
          this.uidType = "Grids";
        else if ("templatetype_standard_jsp_include".equals(templateType))
          this.uidType = "JSP Includes";
        else if ("templatetype_system_jsp_include".equals(templateType))
          this.uidType = "System JSP Includes";
        else if ("templatetype_page_content_include".equals(templateType))
          this.uidType = "Secondary Pages";
        else if ("templatetype_system_grid_element".equals(templateType))
          this.uidType = "System Grids";
        else if ("templatetype_system_menu".equals(templateType))
          this.uidType = "System Navigations";
        else
          LOG.warning("SQLStyle.getUIDType: no uidType found for this style[" + this.id + "] of templateType[" + templateType + "].");
      }
      else
      {
        LOG.warning("SQLStyle.getUIDType: No SQLTemplate for this style.");
      }
    }
    return this.uidType;
  }

  /**
   * Trims the new friendly id, rejects null or blank values, and does nothing when it equals the
   * current one.
   */
  public synchronized void setFriendlyID(String friendlyID)
    throws TemplateStoreException
  {
    if (friendlyID == null)
      throw new TemplateStoreException("friendlyID should not be null for style with id [" + this.id + "]");
    String newFID = friendlyID.trim();
    if ("".equals(newFID))
      throw new TemplateStoreException("friendlyID [" + friendlyID + "] must have a value for style with id [" + this.id + "]");
    if (newFID.equals(this.friendlyID))
      return;
    SQLTemplate sqlTemplate = getSQLTemplate();
    SQLStyle style = null;
    if (sqlTemplate == null)
      throw new TemplateStoreException("Style of id[" + this.id + "] does not have a valid template of id[" + this.templateID + "].");
    // Another style in the same template holding the id blocks the change; finding this same style
    // by UID is allowed.
    style = sqlTemplate.getSQLStyleByFriendlyID(newFID);
    if ((style == null) || (style.getUID().equals(getUID())))
    {
      String oldFriendlyID = this.friendlyID;
      this.friendlyID = newFID;
      // The template receives the old id along with this style so it can update its own lookup by
      // friendly id.
      sqlTemplate.updateFriendlyID(this, oldFriendlyID);
    }
    else
    {
      throw new TemplateStoreException("friendlyID [" + newFID + "] is not unique for style with id [" + this.id + "]");
    }
  }

  /**
   * The only child element reported is the owning template, looked up by id.
   */
  public Collection getChildShareableRepositoryElements()
  {
    return Collections.singleton(TemplateManager.getInstance().getTemplateByID(this.templateID));
  }

  /**
   * Returns null, after an info log, when clone throws CloneNotSupportedException.
   */
  public SQLStyle getCopy()
  {
    SQLStyle styleCopy = null;
    try {
		styleCopy = (SQLStyle)clone();
	} catch (CloneNotSupportedException e) {
		LOG.info("Could not clone SQLStyle object with templateID, styleID [" + this.templateID + "," + this.id + "]: " + e.toString());
	}
    return styleCopy;
  }

  /**
   * These setters only change fields; the Styles row changes when save runs.
   */
  public void setTitle(String title)
  {
    this.title = title;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public void setPrimaryFilename(String primaryFilename)
  {
    this.primaryFilename = primaryFilename;
  }

  /**
   * A null path becomes the empty string, as in the ResultSet constructor; other paths pass
   * through FileUtils.fixSlashes.
   */
  public void setRelativePath(String relativePath)
  {
    if (relativePath != null)
      this.relativePath = FileUtils.fixSlashes(relativePath);
    else
      this.relativePath = "";
  }

  /**
   * Updates the field and its attribute copy together so the flag is written with data_hash on the
   * next save.
   */
  public void setApplyHeader(boolean apply)
  {
    this.applyHeader = apply;
    setAttribute("epi:uses_template_header", new Boolean(this.applyHeader));
  }

  public boolean applyHeader()
  {
    return this.applyHeader;
  }

  /**
   * A null value removes the attribute, so the table never holds null entries.
   */
  public void setAttribute(String name, Object value)
  {
    if (value == null)
      this.attributes.remove(name);
    else
      this.attributes.put(name, value);
  }

  public Object getAttribute(String name)
  {
    return this.attributes.get(name);
  }

  public Enumeration getAllAttributeNames()
  {
    return this.attributes.keys();
  }

  public void setOwnerID(int ownerID)
  {
    this.ownerID = ownerID;
  }

  public int getOwnerID()
  {
    return this.ownerID;
  }

  public void forceUpdate(Writer out)
  {
  }

  /**
   * Reloads this style from the database through the template and copies only its primary
   * filename; a failed or empty reload leaves the current value.
   */
  public void reloadPrimaryFilename()
  {
    SQLTemplate sqlTemplate = getSQLTemplate();
    if (sqlTemplate != null)
    {
      SQLStyle newStyle = null;
      try
      {
        newStyle = sqlTemplate.reloadSQLStyle(this.id);
      }
      catch (TemplateStoreException e)
      {
        LOG.error("[Style.reloadPrimaryFilename] Could not reload style from DB.", e);
      }
      if (newStyle != null)
        setPrimaryFilename(newStyle.getPrimaryFilename());
    }
  }

  /**
   * Writes the row first and then hands the style to the template; when the template cannot be
   * resolved nothing is written and no exception is thrown.
   */
  public void save()
    throws TemplateStoreException
  {
    SQLTemplate sqlTemplate = getSQLTemplate();
    if (sqlTemplate != null)
    {
      save0();
      sqlTemplate.updateSQLStyle(this);
    }
  }

  public boolean hasEndUserPermissions()
  {
    return false;
  }

  /**
   * Only "std" is served: "cst" raises AuthorizationSpaceException, any other value or null raises
   * IllegalArgumentException.
   */
  public AuthorizationSpace getAuthorizationSpace(String spaceType)
    throws AuthorizationSpaceException
  {
    if ((spaceType == null) || ((!spaceType.equals("std")) && (!spaceType.equals("cst"))))
    {
      throw new IllegalArgumentException("called getAuthorizationSpace(String) with a null or invalid parameter: \"" + spaceType + "\".");
    }
    if (spaceType.equals("cst"))
    {
      throw new AuthorizationSpaceException("styles only have a standard space.");
    }
    AuthorizationManager am = AuthorizationManager.getAuthorizationManager();
    AuthorizationSpace as;
    // A lookup failure is logged and reported as a null space rather than thrown.
    try
    {
      as = am.getAuthorizationSpace("style");
    }
    catch (AuthorizationSpaceException e)
    {
      LOG.error("getAuthorizationSpace error=" + e.getMessage());
      as = null;
    }
    return as;
  }

  /**
   * Two styles are equal when their UIDs match, whatever their concrete class.
   */
  public boolean equals(Object object)
  {
    if (object == null)
      return false;
    if (this == object)
      return true;
    if ((object instanceof Style))
    {
      Style styleObj = (Style)object;
      return getUID().equals(styleObj.getUID());
    }
    return false;
  }

  /**
   * Hashes the same id used for equality, so equal styles hash alike.
   */
  public int hashCode()
  {
    return this.id.hashCode();
  }

  /**
   * Builds a friendly id from the title's characters that isIDChar accepts, lower-cased, plus the
   * first numeric suffix from 1 not already used in the template; if the filtered base is mypage
   * and mypage1 exists, the mypage2 query finds no row and mypage2 is returned.
   */
  protected String makeFriendlyID(String templateUID, String title)
    throws SQLException
  {
    // keep only id characters of the title, lower-cased
    StringBuffer proposedFriendlyID = new StringBuffer();
    for (int i = 0; i < title.length(); i++)
    {
      char curChar = title.charAt(i);
      if (com.ixrotia.common.StringUtils.isIDChar(curChar))
        proposedFriendlyID.append(Character.toLowerCase(curChar));
    }
    String friendlyIDBase = proposedFriendlyID.toString();
    // Holding the shared mutex keeps two instances from probing the table at the same time.
    synchronized (styleIDCreationMutex)
    {
      Connection con = null;
      PreparedStatement checkForStyle = null;
      ResultSet rs = null;
      boolean badConnection = false;
      int idx = 1;
      try
      {
        con = getConnection();
        if (con == null)
          throw new SQLException("SQLStyle: no connection available.");
        boolean isUnique = false;
        // append the first numeric suffix not yet used within the template
        while (!isUnique)
        {
          String sql = "select title from Styles where friendlyID = ? and templateID = ?";
          // A fresh statement is prepared on each pass and closed at its end, so only the last one
          // is still open when the loop exits.
          checkForStyle = con.prepareStatement(sql);
          checkForStyle.setString(1, friendlyIDBase + idx);
          checkForStyle.setString(2, templateUID);
          rs = checkForStyle.executeQuery();
          if (!rs.next())
            isUnique = true;
          else
            idx++;
          closeResultSet(rs);
          closeStatement(checkForStyle);
        }
      }
      catch (SQLException ex)
      {
        // Marks the connection so the finally block returns it to the pool as bad before the
        // exception is rethrown.
        badConnection = true;
        throw ex;
      }
      finally
      {
        // Closing again here covers an exception in mid-loop; closing an already closed JDBC
        // result set or statement has no effect.
        closeResultSet(rs);
        closeStatement(checkForStyle);
        closeConnection(con, badConnection);
      }
      friendlyIDBase = friendlyIDBase + idx;
    }
    return friendlyIDBase;
  }

  /**
   * Inserts all eleven columns of this style under the shared mutex and announces the change once
   * the insert succeeds.
   */
  protected void saveNewStyle()
    throws SQLException
  {
    synchronized (styleIDCreationMutex)
    {
      Connection con = null;
      PreparedStatement createStyle = null;
      boolean badConnection = false;
      InputStream is = null;
      try
      {
        con = getConnection();
        if (con == null)
          throw new SQLException("SQLStyle: no connection available.");
        String sql = "insert into Styles (id, templateID, friendlyID, title, description, primaryFilename, relativePath, processingType, data_hash, owner, created_on) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        createStyle = con.prepareStatement(sql);
        createStyle.setString(1, this.id);
        createStyle.setString(2, this.templateID);
        createStyle.setString(3, this.friendlyID);
        createStyle.setString(4, this.title);
        createStyle.setString(5, this.description);
        createStyle.setString(6, this.primaryFilename);
        createStyle.setString(7, this.relativePath);
        createStyle.setInt(8, this.processingType);
        Hashtable data = new Hashtable();
        data.put("attributes", this.attributes);
        // The attribute table is wrapped in a Hashtable under attributes, the same shape the
        // ResultSet constructor reads back.
        byte[] serializedData = SQLTemplateManager.getSerializedObjectData(data);
        if ((serializedData == null) || (serializedData.length == 0))
        {
          // A null or empty serialization stores SQL NULL in data_hash.
          createStyle.setNull(9, Types.LONGVARBINARY);
        }
        else
        {
          is = new ByteArrayInputStream(serializedData);
          createStyle.setBinaryStream(9, is, serializedData.length);
          // The stream is set to null after closing so the finally block does not close it a
          // second time.
          is.close();
          is = null;
        }

        createStyle.setInt(10, this.ownerID);
        createStyle.setTimestamp(11, new Timestamp(this.createdDate.getTime()));

        createStyle.executeUpdate();
      }
      catch (SQLException ex)
      {
        badConnection = true;
        throw ex;
      }
      catch (IOException ioe)
      {
        // An IOException is reported as an SQLException so callers see one failure type; this path
        // does not mark the connection bad.
        LOG.error("Exception in SQLStyle.saveNesStyle(), InputStream can not be closed: Style ID: [" + this.id + "]", ioe);

        throw new SQLException(ioe.getMessage());
      }
      finally
      {
        try
        {
          if (is != null)
            is.close();
        }
        catch (IOException ignored)
        {
        }
        closeStatement(createStyle);
        closeConnection(con, badConnection);
      }
      // Only reached when the insert finished without an exception.
      announceChange();
    }
  }

  /**
   * Updates every column of the row with this id from the in-memory fields, including created_on,
   * and is synchronized on the instance.
   */
  private synchronized void save0()
    throws TemplateStoreException
  {
    Connection con = null;
    PreparedStatement updateStyle = null;
    boolean badConnection = false;
    InputStream is = null;
    try
    {
      con = getConnection();
      if (con == null)
        throw new SQLException("SQLStyle: no connection available.");
      String sql = "update Styles set templateID = ?, friendlyID = ?, title = ?, description = ?, primaryFilename = ?, relativePath = ?, processingType = ?, data_hash = ?, owner = ?, created_on = ? where id = ?";
      updateStyle = con.prepareStatement(sql);
      updateStyle.setString(1, this.templateID);
      updateStyle.setString(2, this.friendlyID);
      updateStyle.setString(3, this.title);
      updateStyle.setString(4, this.description);
      updateStyle.setString(5, this.primaryFilename);
      updateStyle.setString(6, this.relativePath);
      updateStyle.setInt(7, this.processingType);
      Hashtable data = new Hashtable();
      data.put("attributes", this.attributes);
      byte[] serializedData = SQLTemplateManager.getSerializedObjectData(data);
      if ((serializedData == null) || (serializedData.length == 0))
      {
        // A null or empty serialization writes SQL NULL into data_hash, matching the insert path.
        updateStyle.setNull(8, Types.LONGVARBINARY);
      }
      else
      {
        is = new ByteArrayInputStream(serializedData);
        updateStyle.setBinaryStream(8, is, serializedData.length);
        is.close();
        is = null;
      }

      updateStyle.setInt(9, this.ownerID);
      updateStyle.setTimestamp(10, new Timestamp(this.createdDate.getTime()));

      // Parameter 11 is the key of the WHERE clause; the preceding ten are the columns being set.
      updateStyle.setString(11, this.id);

      updateStyle.executeUpdate();
    }
    catch (SQLException e)
    {
      LOG.error("Exception in SQLStyle.save0().  Style ID: [" + this.id + "], " + "templateID: [" + this.templateID + "], title: [" + this.title + "], description: [" + this.description + "]", e);

      badConnection = true;
      // Database failures reach callers as TemplateStoreException after a detailed log entry and a
      // bad-connection flag.
      throw new TemplateStoreException(e.getMessage());
    }
    catch (IOException ioe)
    {
      LOG.error("IOException in SQLStyle.save0(), InputStream can not be closed: Style ID: [" + this.id + "]", ioe);

      throw new TemplateStoreException(ioe.getMessage());
    }
    finally
    {
      try
      {
        if (is != null)
          is.close();
      }
      catch (IOException ignored)
      {
      }
      closeStatement(updateStyle);
      closeConnection(con, badConnection);
    }
    // Runs only after a successful update, since every catch above rethrows.
    announceChange();
  }

  /**
   * Chooses the pool once from the sqltemplate.connectionpool system property, where "default" or
   * an empty value mean the default pool, and returns null on timeout or error so callers can
   * raise their own SQLException.
   */
  private Connection getConnection()
  {
    if (this.connectionPool == null)
    {
      String pool = System.getProperty("sqltemplate.connectionpool", "default");
      if ((pool.equalsIgnoreCase("default")) || (pool.length() == 0))
        this.connectionPool = ConnectionPoolManager.getDefaultPool();
      else
        this.connectionPool = ConnectionPoolManager.getPool(pool);
    }
    Connection connection = null;
    try
    {
      connection = this.connectionPool.getConnection();
    }
    catch (TimeoutException e)
    {
      LOG.error("SQLStyle: system too busy for connection: " + e);
    }
    catch (SQLException e)
    {
      LOG.error("SQLStyle: error getting connection: " + e);
    }
    return connection;
  }

  /**
   * Hands the connection back to the pool, as bad when the caller saw an SQLException so the pool
   * can discard it.
   */
  private void closeConnection(Connection conn, boolean badConnection)
  {
    if (this.connectionPool != null)
      if (badConnection)
        this.connectionPool.returnBadConnection(conn);
      else
        this.connectionPool.returnConnection(conn);
  }

  /**
   * Closing failures are ignored here and in closeStatement, since they only run during cleanup.
   */
  private void closeResultSet(ResultSet result)
  {
    try
    {
      if (result != null)
        result.close();
    }
    catch (SQLException e)
    {
    }
  }

  private void closeStatement(Statement stmt)
  {
    try
    {
      if (stmt != null)
        stmt.close();
    }
    catch (SQLException e)
    {
    }
  }

  /**
   * Tells the owning template which style changed; without a resolvable template it only logs.
   */
  protected void announceChange()
  {
    SQLTemplate myTemplate = getSQLTemplate();
    if (myTemplate == null)
      LOG.error("Style of id[" + this.id + "] can not announceChange due to null template.");
    else
      myTemplate.announceStyleChange(this.id);
  }

  protected void setProcessingType(int type)
  {
    this.processingType = type;
  }

  public int getProcessingType()
  {
    return this.processingType;
  }

  /**
   * Non-action styles report no actions without touching the wrapper.
   */
  public boolean hasPreDisplayActions()
  {
    if (getProcessingType() == 1)
      return getActionsWrapper().hasPreDisplayActions();
    return false;
  }

  /**
   * Unlike hasPreDisplayActions this does not check the processing type; it builds the wrapper on
   * demand.
   */
  public Action[] getPreDisplayActions()
  {
    return getActionsWrapper().getPreDisplayActions();
  }

  public boolean hasProcessActions()
  {
    if (getProcessingType() == 1)
      return getActionsWrapper().hasProcessActions();
    return false;
  }

  public Action[] getProcessActions()
  {
    return getActionsWrapper().getProcessActions();
  }

  /**
   * Lazily builds a wrapper from this style when none came from a configuration.
   */
  public SQLActionsWrapper getActionsWrapper()
  {
    if (this.actionsWrapper == null)
      this.actionsWrapper = new SQLActionsWrapper(this);
    return this.actionsWrapper;
  }

  /**
   * Only resets a wrapper that already exists; it never creates one.
   */
  protected void resetActionsWrapper()
  {
    if (this.actionsWrapper != null)
      this.actionsWrapper.resetActions();
  }

  /**
   * Stores the XML as a document named by this style's UID in the validation folder; only the
   * stored document changes, and a ValidatorResources already cached by getValidatorResources
   * stays in place.
   */
  protected void setFormValidationBytes(byte[] validationXMLBytes)
  {
    MetaStoreFolder folder = MetaStore.getDefaultMetaStore().getFolder("/system/enduser/components/validation/", true);
    MetaStoreDocument document = folder.getDocument(this.id, true);
    document.setContents(validationXMLBytes);
  }

  /**
   * A missing folder or document means there is nothing to delete.
   */
  protected void deleteFormValidationBytes()
  {
    MetaStoreFolder folder = MetaStore.getDefaultMetaStore().getFolder("/system/enduser/components/validation/", false);
    if (folder == null)
    {
      return;
    }

    MetaStoreDocument document = folder.getDocument(this.id, false);
    if (document != null)
    {
      document.delete();
    }
  }

  private byte[] loadFormValidationBytes()
  {
    MetaStoreFolder folder = MetaStore.getDefaultMetaStore().getFolder("/system/enduser/components/validation/", false);
    if (folder != null)
    {
      MetaStoreDocument document = folder.getDocument(this.id, false);
      if (document != null)
      {
        return document.getData();
      }
    }
    return null;
  }

  /**
   * Parses the stored validation XML on first use; it returns null when no document exists or
   * parsing fails, and since a failure leaves the cache null the next call tries again.
   */
  public ValidatorResources getValidatorResources()
  {
    if (this.validatorResources != null)
    {
      return this.validatorResources;
    }
    byte[] validationXMLBytes = loadFormValidationBytes();
    if (validationXMLBytes == null)
    {
      return null;
    }
    try
    {
      this.validatorResources = ValidationDeployment.initResources(validationXMLBytes);
    }
    catch (ValidatorInitializationException e)
    {
      LOG.error("setValidationXMLBytes: unable to create validator resources object.", e);
      this.validatorResources = null;
    }
    return this.validatorResources;
  }

  /**
   * Turns a missing class into NoClassDefFoundError so it can be used inside a static field
   * initializer.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}

package com.ixrotia.users.jndiusermanager;

import com.ixrotia.authorization.Permissionable;
import com.ixrotia.common.ArrayUtils;
import com.ixrotia.common.DateUtils;
import com.ixrotia.conversion.UpgradeUtils;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityType;
import com.ixrotia.jndi.JNDIUtils;
import com.ixrotia.jndi.TimeoutException;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.permission.PermissionsManager;
import com.ixrotia.permission.sql.SQLPermissionContext;
import com.ixrotia.permission.sql.SQLPermissionsManager;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.generic.GenericUser;
import com.ixrotia.users.generic.GenericUserGroup;
import com.garderen.portal.log.LogWrapper;

import java.util.Date;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.CompoundName;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class JNDIUserGroup extends GenericUserGroup
{
  private static final LogWrapper LOG = new LogWrapper(JNDIUserGroup.jndiUserGroupClass == null ? (jndiUserGroupClass = classForName("com.ixrotia.users.jndiusermanager.JNDIUserGroup")) : JNDIUserGroup.jndiUserGroupClass, "com.ixrotia.users.jndiusermanager");
  
  public static final String NAME_ATTR = "cn";
  public static final String DESCRIPTION_ATTR = "description";
  public static final String ID_ATTR = "portaluid";
  public static final String OWNER_ATTR = "portalowner";
  public static final String DATE_ATTR = "portalcreateddate";
  public static final String PERMS_ATTR = "permissionContext";
  public static final String PERMS_KEY = "cn=permissionContext";
  protected int[] userIds;
  protected String[] userRdns;
  protected CompoundName dn;
  protected static final boolean debug = JNDIDictionary.getDebug().equals("true");
  static Class jndiUserGroupClass; 
  
  public JNDIUserGroup()
  {
  }
  
  public JNDIUserGroup(String name, String description, UserGroupManager manager)
    throws NamingException, PersistificationException
  {
    this(name, description, -1, manager);
  }
  
  public JNDIUserGroup(String name, String description, int id, UserGroupManager manager)
    throws NamingException, PersistificationException
  {
    groupManager = manager;
    setName(name);
    setDescription(description);
    setCreatedDate(new Date());
    if (id == -1) {
      this.id = getLastGID();
    } else {
      this.id = id;
    }
    setUniqueID();
    
    insertGroup();
  }
  
  private void insertGroup()
    throws NamingException, PersistificationException
  {
    try
    {
      String ouName = JNDIDictionary.getGroupContext();
      dn = new CompoundName(ouName, JNDIDictionary.syntax);
      dn.add(new StringBuffer().append(JNDIDictionary.getGroupRDNAttribute()).append("=").append(name).toString());
    }
    catch (InvalidNameException e)
    {
      LOG.error("JNDIUserGroup.JNDIUserGroup:", e);
    }
    synchronized (this) {
      createInDirectory(dn);
      
      CompoundName compName = null;
      if (!JNDIDictionary.getParentRelationsContext().equals(JNDIDictionary.getChildRelationsContext())) {
        try
        {
          String ouName = JNDIDictionary.getParentRelationsContext();
          compName = new CompoundName(ouName, JNDIDictionary.syntax);
          compName.add(new StringBuffer().append(JNDIDictionary.getGroupRDNAttribute()).append("=").append(name).toString());
        }
        catch (InvalidNameException e)
        {
          LOG.error("JNDIUserGroup.JNDIUserGroup: invalid group name.", e);
        }
        createInDirectory(compName);
      }
      if (!JNDIDictionary.getChildRelationsContext().equals(JNDIDictionary.getGroupContext()))
      {
        compName = null;
        try
        {
          String ouName = JNDIDictionary.getChildRelationsContext();
          compName = new CompoundName(ouName, JNDIDictionary.syntax);
          compName.add(new StringBuffer().append(JNDIDictionary.getGroupRDNAttribute()).append("=").append(name).toString());
        }
        catch (InvalidNameException e)
        {
          LOG.error("JNDIUserGroup.JNDIUserGroup: invalid group name.", e);
        }
        createInDirectory(compName);
      }
    }
  }
  
  public JNDIUserGroup(String name, Attributes attrs, UserGroupManager manager)
    throws NamingException, PersistificationException
  {
    super(manager, name, JNDIDictionary.getAttrAsString(attrs.get(JNDIDictionary.getGroupAttribute(DESCRIPTION_ATTR))));
    long start = 0L;
    long elapsed = 0L;
    if ((debug) && (LOG.willLogAtLevel(LogWrapper.DEBUG))) {
      start = System.currentTimeMillis();
    }
    try {
      String ouName = JNDIDictionary.getGroupContext();
      dn = new CompoundName(ouName, JNDIDictionary.syntax);
      dn.add(new StringBuffer().append(JNDIDictionary.getGroupRDNAttribute()).append("=").append(name).toString());
    }
    catch (InvalidNameException e) {
      LOG.error("JNDIUserGroup.JNDIUserGroup:", e);
    }
    LOG.debug(new StringBuffer().append("JNDIUserGroup.JNDIUserGroup: dn(").append(dn.toString()).append(")").toString());
    
    Attribute uid = attrs.get(JNDIDictionary.getGroupAttribute(ID_ATTR));
    if ((uid != null) && (uid.size() > 0)) {
      try {
        id = Integer.parseInt((String)uid.get());
      } catch (Exception e) {
        throw new NamingException("JNDIUserGroup.JNDIUserGroup: error occurred while parsing portalUID");
      }
    } else {
      id = getLastGID();
      if (id == -1) {
        throw new NamingException("JNDIUserGroup.JNDIUserGroup: id = -1");
      }
    }
    
    setUniqueID();
    setOwnerID(JNDIDictionary.getAttrAsInt(attrs.get(JNDIDictionary.getGroupAttribute(OWNER_ATTR))));
    String dateStr = JNDIDictionary.getAttrAsString(attrs.get(JNDIDictionary.getGroupAttribute(DATE_ATTR)));
    createdDate = DateUtils.NumericStringToDate(dateStr);
    if (createdDate == null) {
      createdDate = new Date();
    }
    
    verifyRelationOrgUnits();
    
    if (JNDIDictionary.getGroupIDStartup().equals("true")) {
      loadUserIDs(attrs.get(JNDIDictionary.getGroupSearchAttribute()));
    } else {
      LOG.debug("JNDIUserGroup.JNDIUserGroup: loadUserIDs will be called on demand");
    }
    if (JNDIDictionary.getGroupParentIDStartup().equals("true"))
    {
      getParentGroupIDs();
      getChildGroupIDs();
    }
    else {
      LOG.debug("JNDIUserGroup.JNDIUserGroup: getParentGroupIDs and getChildGroupIDs will be called on demand");
    }
    if ((debug) && (LOG.willLogAtLevel(LogWrapper.DEBUG))) {
      elapsed = System.currentTimeMillis() - start;
      LOG.debug(new StringBuffer().append("JNDIUserGroup.JNDIUserGroup: dn(").append(dn.toString()).append(") took ").append(elapsed).append(" ms").toString());
    }
  }
  
  public JNDIUserGroupManager getJNDIGroupManager()
  {
    return (JNDIUserGroupManager)groupManager;
  }
  
  protected void verifyRelationOrgUnits() {
    boolean isBadContext = false;
    DirContext context = null;
    Object object = null;
    CompoundName compName = null;
    if (!JNDIDictionary.getParentRelationsContext().equals(JNDIDictionary.getChildRelationsContext())) {
      try
      {
        String ouName = JNDIDictionary.getParentRelationsContext();
        compName = new CompoundName(ouName, JNDIDictionary.syntax);
        compName.add(new StringBuffer().append(JNDIDictionary.getGroupRDNAttribute()).append("=").append(name).toString());
        try
        {
          context = getJNDIGroupManager().getContext();
          object = JNDIUtils.lookup(context, compName.toString());
          if (object instanceof DirContext) ((DirContext)object).close();
        }
        catch (NameNotFoundException e) {
          try {
            createInDirectory(compName);
          }
          catch (NamingException ne)
          {
            LOG.error("JNDIUserGroup.verifyRelationOrgUnits: unable to create parent relations group.", ne);
          }
          catch (PersistificationException ne)
          {
            LOG.error("JNDIUserGroup.verifyRelationOrgUnits: unable to create parent relations group.", ne);
          }
        }
        catch (NameAlreadyBoundException e)
        {
          // entry is already there, nothing to create
        }
        catch (TimeoutException e)
        {
          isBadContext = true;
          LOG.error("JNDIUserGroup.verifyRelationOrgUnits: timeout", e);
        }
        catch (NamingException e)
        {
          isBadContext = true;
          LOG.error("JNDIUserGroup.verifyRelationOrgUnits: error", e);
        }
        finally {
          if (context != null) {
            if (!isBadContext) {
              getJNDIGroupManager().closeContext(context);
            } else
              getJNDIGroupManager().closeBadContext(context);
          }
        }
      }
      catch (InvalidNameException e) {
        LOG.error("JNDIUserGroup.verifyRelationOrgUnits: invalid group name.", e);
      }
    }
    if (!JNDIDictionary.getChildRelationsContext().equals(JNDIDictionary.getGroupContext()))
    {
      isBadContext = false;
      context = null;
      object = null;
      compName = null;
      try
      {
        String ouName = JNDIDictionary.getChildRelationsContext();
        compName = new CompoundName(ouName, JNDIDictionary.syntax);
        compName.add(new StringBuffer().append(JNDIDictionary.getGroupRDNAttribute()).append("=").append(name).toString());
        try {
          context = getJNDIGroupManager().getContext();
          object = JNDIUtils.lookup(context, compName.toString());
          if (object instanceof DirContext) ((DirContext)object).close();
        }
        catch (NameNotFoundException e) {
          try {
            createInDirectory(compName);
          }
          catch (NamingException ne)
          {
            LOG.error("JNDIUserGroup.verifyRelationOrgUnits: unable to create child relations group.", ne);
          }
          catch (PersistificationException ne)
          {
            LOG.error("JNDIUserGroup.verifyRelationOrgUnits: unable to create child relations group.", ne);
          }
        }
        catch (NameAlreadyBoundException e)
        {
          // entry is already there, nothing to create
        }
        catch (TimeoutException e)
        {
          isBadContext = true;
          LOG.error("JNDIUserGroup.verifyRelationOrgUnits: timeout", e);
        }
        catch (NamingException e)
        {
          isBadContext = true;
          LOG.error("JNDIUserGroup.verifyRelationOrgUnits: error", e);
        }
        finally
        {
          if (context != null) {
            if (!isBadContext) {
              getJNDIGroupManager().closeContext(context);
            } else
              getJNDIGroupManager().closeBadContext(context);
          }
        }
      }
      catch (InvalidNameException e) {
        LOG.error("JNDIUserGroup.verifyRelationOrgUnits: invalid group name.", e);
      }
    }
  }

  protected PermissionContext getPermissionObject(DirContext context)
    throws TimeoutException, NamingException
  {
    NamingEnumeration enumeration = JNDIUtils.listBindings(context, dn.toString());
    while (enumeration.hasMore()) {
      Object object = ((Binding)enumeration.next()).getObject();
      if ((object instanceof PermissionContext)) {
        enumeration.close();
        return (PermissionContext)object;
      }
    }
    enumeration = null;
    return null;
  }
  
  private int getLastGID()
  {
    int ret = -1;
    boolean isBadContext = false;
    DirContext wcontext = null;
    try {
      wcontext = getJNDIGroupManager().getWriteContext();
      ret = incrementLastGID(wcontext);
    }
    catch (TimeoutException e) {
      isBadContext = true;
      LOG.error("JNDIUserGroup.getLastGID: timeout", e);
    } catch (NamingException e) {
      isBadContext = true;
      LOG.error("JNDIUserGroup.getLastGID: error", e);
    } finally {
      if (wcontext != null) {
        if (!isBadContext) {
          getJNDIGroupManager().closeWriteContext(wcontext);
        } else
          getJNDIGroupManager().closeBadWriteContext(wcontext);
      }
    }
    return ret;
  }

  public static synchronized int incrementLastGID(DirContext wcontext)
    throws NamingException
  {
    String gid = JNDIDictionary.getGroupIDAttribute();
    String domain = JNDIDictionary.getGroupContext();
    CompoundName cn = new CompoundName(domain, JNDIDictionary.syntax);
    String ouName = JNDIDictionary.getRdn(cn);
    SearchControls ctrl = new SearchControls();
    ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
    String[] returnAttrs = { gid };
    ctrl.setReturningAttributes(returnAttrs);
    ctrl.setCountLimit(1L);
    String oClass = JNDIDictionary.getOuObjectClass();
    StringBuffer fs = new StringBuffer();
    fs.append("(&(");
    fs.append(JNDIDictionary.getGroupAttribute("objectclass"));
    fs.append("=");
    fs.append(oClass);
    fs.append(")(");
    fs.append(ouName);
    fs.append("))");
    int id = -1;
    NamingEnumeration enumeration = JNDIUtils.search(wcontext, domain, fs.toString(), ctrl);
    try
    {
      SearchResult r = (SearchResult)enumeration.nextElement();
      Attribute a = r.getAttributes().get(JNDIDictionary.getGroupIDAttribute());
      if ((null != a) && (a.size() > 0)) {
        id = Integer.parseInt((String)a.get());
      }
    }
    catch (NumberFormatException e)
    {
      throw new NamingException(new StringBuffer().append("JNDIUserGroup.incrementLastGID: bad format for ").append(gid).toString());
    } catch (NoSuchElementException e) {
      LOG.debug(new StringBuffer().append("JNDIUserGroup.incrementLastGID: NoSuchElementException no attribute ").append(gid).toString());
    } catch (NamingException e) {
      LOG.debug(new StringBuffer().append("JNDIUserGroup.incrementLastGID: NamingException no attribute ").append(gid).toString());
    }
    enumeration = null;

    id++;
    Attribute mod = new BasicAttribute(JNDIDictionary.getGroupIDAttribute(), String.valueOf(id));
    ModificationItem[] mods = new ModificationItem[1];
    mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod);
    JNDIUtils.modifyAttributes(wcontext, domain, mods);
    
    return id;
  }
  
  public void save()
    throws PersistificationException
  {
    Vector modlist = new Vector();
    Attribute mod = null;
    if (id == -1) {
      throw new PersistificationException("JNDIUserGroup.save: id = -1");
    }
    mod = new BasicAttribute(JNDIDictionary.getGroupAttribute(ID_ATTR), String.valueOf(id));
    modlist.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod));
    
    mod = new BasicAttribute(JNDIDictionary.getGroupAttribute(DESCRIPTION_ATTR), description);
    modlist.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod));

    String ownerStr = ownerID != -1 ? String.valueOf(ownerID) : null;
    if ((!JNDIDictionary.isMicrosoftAD()) || (ownerStr != null)) {
      mod = new BasicAttribute(JNDIDictionary.getGroupAttribute(OWNER_ATTR), ownerStr);
      modlist.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod));
    }

    mod = new BasicAttribute(JNDIDictionary.getGroupAttribute(DATE_ATTR), DateUtils.DateToNumericString(getCreatedDate()));
    modlist.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod));

    ModificationItem[] mods = new ModificationItem[modlist.size()];
    modlist.copyInto(mods);
    saveGroup(mods);
    announceChange();
  }

  private CompoundName escapeGroupName(CompoundName dn) {
    CompoundName newDN = null;
    try {
      newDN = new CompoundName("", JNDIDictionary.syntax);
      int size = dn.size();
      for (int i = 0; i < size - 1; i++) {
        newDN.add(dn.get(i));
      }
      String name = dn.get(size - 1);
      newDN.add(JNDIDictionary.escapeGroupName(name));
    } catch (InvalidNameException e) {
      LOG.debug(new StringBuffer().append("JNDIUserGroup.escapeGroupName: error(").append(e.getMessage()).append(") when processing dn(").append(dn).append(")").toString());
      newDN = dn;
    }
    return newDN;
  }
  
  protected void saveGroup(ModificationItem[] mods)
    throws PersistificationException
  {
    boolean isBadContext = false;
    DirContext wcontext = null;
    try {
      wcontext = getJNDIGroupManager().getWriteContext();
      String ouName = JNDIDictionary.getGroupContext();
      CompoundName newDN = new CompoundName(ouName, JNDIDictionary.syntax);
      newDN.add(new StringBuffer().append(JNDIDictionary.getGroupRDNAttribute()).append("=").append(name).toString());
      if (!newDN.equals(dn)) {
        try {
          CompoundName escapedDN = escapeGroupName(dn);
          CompoundName escapedNewDN = escapeGroupName(newDN);
          LOG.debug(new StringBuffer().append("JNDIUserGroup.saveGroup: rename from dn(").append(escapedDN).append(") to newDN(").append(escapedNewDN).append(")").toString());
          JNDIUtils.rename(wcontext, escapedDN, escapedNewDN);
          String oldName = dn.get(dn.size() - 1);
          String newName = newDN.get(newDN.size() - 1);
          CompoundName oldRelationsDN = null;
          CompoundName newRelationsDN = null;
          if (!JNDIDictionary.getParentRelationsContext().equals("sql")) {
            CompoundName newDNFull = getFullDN(newDN);

            if (!JNDIDictionary.getParentRelationsContext().equals(JNDIDictionary.getChildRelationsContext())) {
              try {
                ouName = JNDIDictionary.getParentRelationsContext();
                oldRelationsDN = new CompoundName(ouName, JNDIDictionary.syntax);
                oldRelationsDN.add(JNDIDictionary.escapeGroupName(oldName));
                newRelationsDN = new CompoundName(ouName, JNDIDictionary.syntax);
                newRelationsDN.add(new StringBuffer().append(JNDIDictionary.getGroupRDNAttribute()).append("=").append(JNDIDictionary.escapeGroupName(name)).toString());

                JNDIUtils.rename(wcontext, oldRelationsDN, newRelationsDN);
              } catch (InvalidNameException e) {
                throw new PersistificationException("JNDIUserGroup.saveGroup: invalid group name for parent relations.");
              }

              getJNDIGroupManager().updateReferences(ouName, getFullDN(), newDNFull);
            }
            if (!JNDIDictionary.getChildRelationsContext().equals(JNDIDictionary.getGroupContext())) {
              try {
                ouName = JNDIDictionary.getChildRelationsContext();
                oldRelationsDN = new CompoundName(ouName, JNDIDictionary.syntax);
                oldRelationsDN.add(JNDIDictionary.escapeGroupName(oldName));
                newRelationsDN = new CompoundName(ouName, JNDIDictionary.syntax);
                newRelationsDN.add(new StringBuffer().append(JNDIDictionary.getGroupRDNAttribute()).append("=").append(JNDIDictionary.escapeGroupName(name)).toString());

                JNDIUtils.rename(wcontext, oldRelationsDN, newRelationsDN);
              } catch (InvalidNameException e) {
                throw new PersistificationException("JNDIUserGroup.saveGroup: invalid group name for child relations.");
              }

              getJNDIGroupManager().updateReferences(ouName, getFullDN(), newDNFull);
            }
          } else {
            LOG.debug("JNDIUserGroup.saveGroup: parent/child relations are saved in SQL, no need to rename anything");
          }

          dn = newDN; } catch (OperationNotSupportedException e) {
          throw new PersistificationException(new StringBuffer().append("JNDIUserGroup.saveGroup: rename from dn(").append(dn).append(") to newDN(").append(newDN).append(") does not work for this directory server, operation not supported").toString());
        }
        catch (NameAlreadyBoundException e)
        {
          throw new PersistificationException(new StringBuffer().append("JNDIUserGroup.saveGroup: rename from dn(").append(dn).append(") to newDN(").append(newDN).append(") name already exists").toString());
        }
        catch (NamingException e)
        {
          throw new PersistificationException(new StringBuffer().append("JNDIUserGroup.saveGroup: rename from dn(").append(dn).append(") to newDN(").append(newDN).append(") failed with error(").append(e.getMessage()).append(")").toString());
        }
      }

      JNDIUtils.modifyAttributes(wcontext, dn.toString(), mods);
    }
    catch (TimeoutException e)
    {
      isBadContext = true;
      LOG.error("JNDIUserGroup.saveGroup: timeout occured while saving UserGroup to directory.");
      throw new PersistificationException("JNDIUserGroup.saveGroup: timeout occured while saving UserGroup to directory.");
    } catch (NamingException e) {
      isBadContext = true;
      LOG.error(new StringBuffer().append("JNDIUserGroup.saveGroup: error(").append(e.getMessage()).append(") occured while saving UserGroup to directory.").toString());
      throw new PersistificationException(new StringBuffer().append("JNDIUserGroup.saveGroup: error(").append(e.getMessage()).append(") occured while saving UserGroup to directory.").toString());
    } finally {
      if (wcontext != null) {
        if (!isBadContext) {
          getJNDIGroupManager().closeWriteContext(wcontext);
        } else
          getJNDIGroupManager().closeBadWriteContext(wcontext);
      }
    }
  }
  
  protected DirContext createInDirectory(Name newDN)
    throws NamingException, PersistificationException
  {
    Attributes attrs = new BasicAttributes();
    Attribute classes = new BasicAttribute(JNDIDictionary.getGroupAttribute("objectclass"));
    String[] objectClasses = getObjectClasses();
    for (int i = 0; i < objectClasses.length; i++) {
      classes.add(objectClasses[i]);
    }
    attrs.put(classes);
    for (int i = newDN.size() - 1; i >= 0; i--) {
      String[] dnBits = JNDIDictionary.splitAttr(newDN.get(i));
      if (null != dnBits) attrs.put(new BasicAttribute(dnBits[0], dnBits[1]));
    }
    Attribute n = new BasicAttribute(JNDIDictionary.getGroupRDNAttribute(), name);
    attrs.put(n);
    Attribute d = new BasicAttribute(JNDIDictionary.getGroupAttribute(DESCRIPTION_ATTR), description);
    attrs.put(d);
    if (id == -1) {
      throw new PersistificationException("JNDIUserGroup.createInDirectory: id = -1");
    }
    Attribute i = new BasicAttribute(JNDIDictionary.getGroupAttribute(ID_ATTR), String.valueOf(id));
    attrs.put(i);
    Attribute c = new BasicAttribute(JNDIDictionary.getGroupAttribute(DATE_ATTR), DateUtils.DateToNumericString(getCreatedDate()));
    attrs.put(c);
    if (ownerID != -1) {
      Attribute o = new BasicAttribute(JNDIDictionary.getGroupAttribute(OWNER_ATTR), String.valueOf(ownerID));
      attrs.put(o);
    }
    boolean isBadContext = false;
    DirContext wcontext = null;
    DirContext subContext = null;
    try {
      wcontext = getJNDIGroupManager().getWriteContext();
      subContext = JNDIUtils.createSubcontext(wcontext, newDN.toString(), attrs);
      return subContext;
    } catch (NameAlreadyBoundException e) {
      isBadContext = true;
      String msg = new StringBuffer().append("JNDIUserGroup.createInDirectory: group already exists: ").append(newDN).toString();
      LOG.error(msg, e);
      throw new PersistificationException(msg);
    }
    catch (TimeoutException e) {
      isBadContext = true;
      String msg = new StringBuffer().append("JNDIUserGroup.createInDirectory: timeout occurred while creating ").append(newDN).append(" in directory.").toString();
      LOG.error(msg, e);
      throw new PersistificationException(msg);
    }
    catch (NamingException e) {
      isBadContext = true;
      String msg = new StringBuffer().append("JNDIUserGroup.createInDirectory: error occurred while creating ").append(newDN).append(" in directory.").toString();
      LOG.error(msg, e);
      throw new PersistificationException(msg);
    }
    finally {
      if (wcontext != null) {
        if (!isBadContext) {
          getJNDIGroupManager().closeWriteContext(wcontext);
        } else
          getJNDIGroupManager().closeBadWriteContext(wcontext);
      }
    }
  }
  
  public void removeFromDirectory()
    throws NamingException
  {
    removeFromDirectory(dn);
  }

  public void removeFromDirectory(CompoundName removeDN)
    throws NamingException
  {
    boolean isBadContext = false;
    DirContext wcontext = null;
    DirContext subContext = null;
    try {
      wcontext = getJNDIGroupManager().getWriteContext();
      String rdn = JNDIDictionary.getRdn(removeDN);
      CompoundName parentRelations = new CompoundName(JNDIDictionary.getParentRelationsContext(), JNDIDictionary.syntax);
      parentRelations.add(JNDIDictionary.escapeGroupName(rdn));
      CompoundName childRelations = new CompoundName(JNDIDictionary.getChildRelationsContext(), JNDIDictionary.syntax);
      childRelations.add(JNDIDictionary.escapeGroupName(rdn));
      synchronized (this) {
        JNDIUtils.destroySubcontext(wcontext, JNDIDictionary.escapeGroupName(removeDN.toString()));
        if (!JNDIDictionary.getParentRelationsContext().equals(JNDIDictionary.getChildRelationsContext())) {
          JNDIUtils.destroySubcontext(wcontext, parentRelations.toString());
        }
        if (!JNDIDictionary.getChildRelationsContext().equals(JNDIDictionary.getGroupContext())) {
          JNDIUtils.destroySubcontext(wcontext, childRelations.toString());
        }
        if (!JNDIDictionary.getParentRelationsContext().equals(JNDIDictionary.getChildRelationsContext())) {
          removeReferences(JNDIDictionary.getParentRelationsContext());
        }
        removeReferences(JNDIDictionary.getChildRelationsContext());
      }
    }
    catch (TimeoutException e) {
      isBadContext = true;
      LOG.error("JNDIUserGroup.removeFromDirectory: timeout occurred while removing UserGroup from directory.", e);
      throw new NamingException("JNDIUserGroup.removeFromDirectory: timeout occurred while removing UserGroup from directory.");
    } catch (NamingException e) {
      isBadContext = true;
      LOG.error("JNDIUserGroup.removeFromDirectory: error occurred while removing UserGroup from directory.", e);
      throw e;
    } finally {
      if (wcontext != null) {
        if (!isBadContext) {
          getJNDIGroupManager().closeWriteContext(wcontext);
        } else
          getJNDIGroupManager().closeBadWriteContext(wcontext);
      }
    }
  }
  
  private void removeReferences(String ou) throws NamingException {
    getJNDIGroupManager().updateReferences(ou, getFullDN(), null);
  }
  
  public void addUser(int userID)
    throws PersistificationException
  {
    if ((!JNDIDictionary.getGroupIDStartup().equals("false")) && 
      (userIds == null)) {
      loadUserIDs();
    }

    synchronized (this) {
      try {
        modifyUserMembership(1, userID);
      }
      catch (NamingException e) {
        throw new PersistificationException(new StringBuffer().append("JNDIUserGroup.addUser: Save to directory failed: ").append(e).toString());
      }
      addToUserIds(userID);
    }
    UserManager userManager = UserManager.getDefaultUserManager();
    User user = userManager.getUserFromID(userID);
    if (user != null) {
      ((GenericUser)user).invalidateGroupIDsCache();
    }
    announceChange();
  }
  
  private void addToUserIds(int userID) {
    if (userIds != null) {
      if (!ArrayUtils.contains(userIds, userID)) {
        userIds = ArrayUtils.addElement(userIds, userID);
      }
      if (JNDIDictionary.getGroupCacheRdn()) {
        UserManager userManager = UserManager.getDefaultUserManager();
        User user = userManager.getUserFromID(userID);
        String RDN = null;
        if (user != null) RDN = JNDIDictionary.getRdn(((JNDIUser)user).getFullDN());
        if ((RDN != null) && (!ArrayUtils.contains(userRdns, RDN)))
          userRdns = ArrayUtils.addElement(userRdns, RDN);
      }
    }
  }
  
  private void removeFromUserIds(int userID)
  {
    if (userIds != null) {
      userIds = ArrayUtils.removeElementsOfValue(userIds, userID);
      if (JNDIDictionary.getGroupCacheRdn()) {
        UserManager userManager = UserManager.getDefaultUserManager();
        User user = userManager.getUserFromID(userID);
        String RDN = null;
        if (user != null) {
          RDN = JNDIDictionary.getRdn(((JNDIUser)user).getFullDN());
          userRdns = ArrayUtils.removeElementsOfValue(userRdns, RDN);
        }
      }
    }
  }
  
  public void removeUser(int userID) throws PersistificationException {
    if ((!JNDIDictionary.getGroupIDStartup().equals("false")) && 
      (userIds == null)) {
      loadUserIDs();
    }
    synchronized (this) {
      try {
        modifyUserMembership(3, userID);
      }
      catch (NamingException e) {
        throw new PersistificationException(new StringBuffer().append("JNDIUserGroup.removeUser: Save to directory failed: ").append(e).toString());
      }
      removeFromUserIds(userID);
    }
    UserManager userManager = UserManager.getDefaultUserManager();
    User user = userManager.getUserFromID(userID);
    if (user != null) {
      ((GenericUser)user).invalidateGroupIDsCache();
    }
    announceChange();
  }
  
  private void modifyUserMembership(int operation, int userID) throws NamingException
  {
    if ((1 != operation) && (3 != operation)) {
      throw new NamingException("Invalid operation");
    }

    UserManager uMgr = UserManager.getDefaultUserManager();
    if (!(uMgr instanceof JNDIUserManager)) {
      throw new NamingException("JNDIUserGroupManager can only be used with the JNDIUserManager user manager");
    }

    JNDIUserManager userManager = (JNDIUserManager)uMgr;
    JNDIUser user = (JNDIUser)userManager.getUserFromID(userID);
    if (user == null) {
      throw new NamingException(new StringBuffer().append("Can't find user for id ").append(userID).append(" - not adding to group ").append(getID()).toString());
    }

    Attribute mod = new BasicAttribute(JNDIDictionary.getGroupSearchAttribute());
    mod.add(user.getFullDN().toString());
    ModificationItem[] mods = { new ModificationItem(operation, mod) };
    boolean isBadContext = false;
    DirContext wcontext = null;
    try {
      wcontext = getJNDIGroupManager().getWriteContext();
      JNDIUtils.modifyAttributes(wcontext, dn.toString(), mods);
    }
    catch (TimeoutException e) {
      isBadContext = true;
      LOG.error("JNDIUserGroup.modifyUserMembership: timeout occurred while modifying UserGroup membership.", e);
      throw new NamingException("JNDIUserGroup.modifyUserMembership: timeout occurred while modifying UserGroup membership.");
    } catch (NoSuchAttributeException e) {
      isBadContext = true;
      if (3 == operation) {
        LOG.warning("JNDIUserGroup.modifyUserMembership: error occurred while modifying UserGroup membership.");
      } else {
        LOG.error("JNDIUserGroup.modifyUserMembership: error occurred while modifying UserGroup membership.", e);
        throw e;
      }
    } catch (NamingException e) {
      isBadContext = true;
      LOG.error("JNDIUserGroup.modifyUserMembership: error occurred while modifying UserGroup membership.", e);
      throw e;
    } finally {
      if (wcontext != null) {
        if (!isBadContext) {
          getJNDIGroupManager().closeWriteContext(wcontext);
        } else
          getJNDIGroupManager().closeBadWriteContext(wcontext);
      }
    }
  }

  public synchronized int[] getUserIDs()
  {
    if (userIds != null) {
      LOG.debug(new StringBuffer().append("JNDIUserGroup.getUserIDs(): from cache userIDs for group(").append(getName()).append(")").toString());
    }
    else {
      loadUserIDs();
    }
    if ((debug) && (LOG.willLogAtLevel(LogWrapper.DEBUG))) {
      StringBuffer str = new StringBuffer();
      for (int i = 0; (userIds != null) && (i < userIds.length); i++) {
        str.append(new StringBuffer().append(userIds[i]).append(" ").toString());
      }
      LOG.debug(new StringBuffer().append("JNDIUserGroup.getUserIDs(): userIDs(").append(str.toString()).append(") for group(").append(getName()).append(")").toString());
    }
    return userIds;
  }

  protected synchronized String[] getUserRDNs()
  {
    LOG.debug("JNDIUserGroup.getUserRDNs()");
    if (userIds != null) {
      if ((debug) && (LOG.willLogAtLevel(LogWrapper.DEBUG)))
        LOG.debug(new StringBuffer().append("JNDIUserGroup.getUserRDNs(): from cache userRdns for group: ").append(getName()).toString());
    }
    else {
      loadUserIDs();
    }

    return userRdns;
  }
  
  private synchronized boolean containsUserFromUserIDsCache(int userID)
  {
    if (userIds != null) {
      LOG.debug(new StringBuffer().append("JNDIUserGroup.containsUserFromUserIDsCache(").append(userID).append("): from cache userIDs").toString());
    }
    else {
      loadUserIDs();
    }
    return ArrayUtils.contains(userIds, userID);
  }
  
  protected boolean containsUserFromRDN(String rdn) {
    String msg = new StringBuffer().append("JNDIUserGroup.containsUserFromRDN(").append(rdn).append("): for group(").append(name).append(")").toString();
    boolean ret = false;
    long start = 0L; long elapsed = 0L;
    if ((debug) && (LOG.willLogAtLevel(LogWrapper.DEBUG))) {
      start = System.currentTimeMillis();
    }
    SearchControls controls = new SearchControls();
    controls.setCountLimit(1L);
    controls.setSearchScope(SearchControls.OBJECT_SCOPE);
    controls.setReturningAttributes(new String[0]);
    controls.setReturningObjFlag(false);
    boolean isBadContext = false;
    DirContext context = null;
    try {
      context = getJNDIGroupManager().getContext();
      String ldap = JNDIDictionary.getStatementForGroupsByID(rdn);
      String domain = new StringBuffer().append(JNDIDictionary.getGroupRDNAttribute()).append("=").append(JNDIDictionary.escapeGroupName(name)).toString();
      String groupContent = JNDIDictionary.getGroupContext();
      if (!groupContent.equals("")) domain = new StringBuffer().append(domain).append(",").append(groupContent).toString();
      NamingEnumeration enumeration = JNDIUtils.search(context, domain, ldap, controls);
      if (enumeration.hasMore()) ret = true;
      enumeration = null;
    }
    catch (TimeoutException e) {
      isBadContext = true;
      LOG.error(new StringBuffer().append(msg).append(" timeout").toString(), e);
    } catch (NamingException e) {
      isBadContext = true;
      LOG.error(new StringBuffer().append(msg).append(" error").toString(), e);
    } finally {
      if (context != null) {
        if (!isBadContext) {
          getJNDIGroupManager().closeContext(context);
        } else
          getJNDIGroupManager().closeBadContext(context);
      }
    }
    if ((debug) && (LOG.willLogAtLevel(LogWrapper.DEBUG))) {
      elapsed = System.currentTimeMillis() - start;
      LOG.debug(new StringBuffer().append(msg).append(" will return ").append(ret).append(" and took ").append(elapsed).append(" ms").toString());
    }
    return ret;
  }
  
  public boolean containsUser(int userID)
  {
    boolean ret = false;
    long start = 0L; long elapsed = 0L;
    if ((debug) && (LOG.willLogAtLevel(LogWrapper.DEBUG))) {
      start = System.currentTimeMillis();
    }
    String msg = new StringBuffer().append("JNDIUserGroup.containsUser(").append(userID).append("): for group(").append(name).append(")").toString();
    LOG.debug(msg);
    if (!JNDIDictionary.getGroupIDStartup().equals("false")) {
      ret = containsUserFromUserIDsCache(userID);
    }
    else {
      UserManager userManager = UserManager.getDefaultUserManager();
      JNDIUser user = (JNDIUser)userManager.getUserFromID(userID);
      if (user != null) {
        ret = containsUserFromRDN(user.getFullDN().toString());
      } else {
        LOG.debug(new StringBuffer().append(msg).append(", user not found in UserManager").toString());
      }
    }
    if ((debug) && (LOG.willLogAtLevel(LogWrapper.DEBUG))) {
      elapsed = System.currentTimeMillis() - start;
      LOG.debug(new StringBuffer().append(msg).append(" will return ").append(ret).append(" and took ").append(elapsed).append(" ms").toString());
    }
    else {
      LOG.debug(new StringBuffer().append(msg).append(" will return ").append(ret).toString());
    }
    return ret;
  }
  
  protected synchronized void loadUserIDs()
  {
    if (userIds != null) {
      LOG.debug(new StringBuffer().append("JNDIUserGroup.loadUserIDs(): from cache userIDs for group: ").append(getName()).toString());
      return;
    }
    LOG.debug(new StringBuffer().append("JNDIUserGroup.loadUserIDs(): loading cache userIDs for group: ").append(getName()).toString());
    String idAttrName = JNDIDictionary.getGroupSearchAttribute();
    SearchControls ctrl = new SearchControls();
    ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
    String[] returnAttrs = { idAttrName };
    ctrl.setReturningAttributes(returnAttrs);
    ctrl.setCountLimit(1L);
    boolean isBadContext = false;
    DirContext context = null;
    try {
      context = getJNDIGroupManager().getContext();
      String ldap = getStatementForLoadUserIDs();
      NamingEnumeration enumeration = JNDIUtils.search(context, JNDIDictionary.getGroupContext(), ldap, ctrl);
      if (enumeration.hasMore()) {
        SearchResult result = (SearchResult)enumeration.nextElement();
        loadUserIDs(result.getAttributes().get(idAttrName));
      }
      enumeration = null;
    }
    catch (TimeoutException e) {
      isBadContext = true;
      LOG.error("JNDIUserGroup.loadUserIDs: timeout", e);
    } catch (NamingException e) {
      isBadContext = true;
      LOG.error("JNDIUserGroup.loadUserIDs: error", e);
    } finally {
      if (context != null) {
        if (!isBadContext) {
          getJNDIGroupManager().closeContext(context);
        } else
          getJNDIGroupManager().closeBadContext(context);
      }
    }
  }
  
  protected String getStatementForLoadUserIDs() {
    return JNDIDictionary.getStatement("loadUserIDs", String.valueOf(id));
  }
  
  protected synchronized void loadUserIDs(Attribute attr) {
    if ((attr == null) || (attr.size() <= 0)) {
      LOG.debug(new StringBuffer().append("JNDIUserGroup.loadUserIDs(attrs): done loading cache userIDs (no users) for group: ").append(getName()).toString());
      userIds = new int[0];
      userRdns = new String[0];
      return;
    }

    Vector ids = new Vector();
    Vector rdns = new Vector();
    boolean isBadContext = false;
    DirContext context = null;
    int count = 0;
    long start = 0L; long elapsed = 0L;
    start = System.currentTimeMillis();
    try
    {
      LOG.debug(new StringBuffer().append("JNDIUserGroup.loadUserIDs(attrs): loading cache userIDs for group: ").append(getName()).toString());

      for (int i = 0; i < attr.size(); i++) {
        Object object = attr.get(i);
        if (!(object instanceof String))
        {
          LOG.debug(new StringBuffer().append("JNDIUserGroup.loadUserIDs: not a user: ").append(object).toString());
        }
        else {
          SearchControls ctrl = new SearchControls();
          ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
          String targetAttribute = JNDIDictionary.getUserAttribute("portaluid");
          String[] returnAttrs = { targetAttribute };
          ctrl.setReturningAttributes(returnAttrs);
          ctrl.setCountLimit(1L);
          CompoundName cn = new CompoundName((String)object, JNDIDictionary.syntax_escape);
          if (cn.size() >= 1) {
            String rdn = JNDIDictionary.getRdn(cn);
            context = getJNDIGroupManager().getContext();
            String baseDN = JNDIUtils.getNameInNamespace(context).toLowerCase();
            String domain = JNDIDictionary.getUserContextLessBaseDN(cn, baseDN);
            NamingEnumeration enumeration = JNDIUtils.search(context, domain, rdn, ctrl);
            if (enumeration.hasMore()) {
              SearchResult result = (SearchResult)enumeration.nextElement();
              Attribute uid = result.getAttributes().get(targetAttribute);
              if ((uid != null) && (uid.size() != 0)) {
                ids.addElement(new Integer((String)uid.get()));
                if (JNDIDictionary.getGroupCacheRdn()) rdns.addElement(rdn);
                count++;
              }
            } else {
              LOG.debug(new StringBuffer().append("JNDIUserGroup.loadUserIDs: user(").append(object).append(") not found, stale membership or it might be a group").toString());
            }

            enumeration = null;
            getJNDIGroupManager().closeContext(context);
            context = null;
          }
        }
      }
    } catch (TimeoutException e) {
      isBadContext = true;
      LOG.error("JNDIUserGroup.loadUserIDs: timeout", e);
    } catch (NamingException e) {
      isBadContext = true;
      LOG.error("JNDIUserGroup.loadUserIDs: error", e);
    } finally {
      if ((context != null) && (isBadContext)) getJNDIGroupManager().closeBadContext(context);
    }
    if (isBadContext) return;

    userIds = new int[ids.size()];
    for (int i = 0; i < userIds.length; i++) {
      userIds[i] = ((Integer)ids.elementAt(i)).intValue();
    }
    if (JNDIDictionary.getGroupCacheRdn()) {
      userRdns = new String[rdns.size()];
      for (int i = 0; i < userRdns.length; i++) {
        userRdns[i] = ((String)rdns.elementAt(i));
      }
    }
    elapsed = System.currentTimeMillis() - start;
    LOG.debug(new StringBuffer().append("JNDIUserGroup.loadUserIDs(attrs): done loading cache userIDs (").append(count).append(" users) for group: ").append(getName()).append(": took ").append(elapsed).append(" ms").toString());
  }
  
  public String getDN()
  {
    return dn.toString();
  }
  
  public CompoundName getFullDN() {
    return getFullDN(dn);
  }

  private CompoundName getFullDN(CompoundName inputDN) {
    boolean isBadContext = false;
    DirContext context = null;
    CompoundName groupDN = null;
    try {
      context = getJNDIGroupManager().getContext();
      String baseDN = JNDIUtils.getNameInNamespace(context);
      groupDN = new CompoundName(baseDN, JNDIDictionary.syntax);
      for (int i = 0; i < inputDN.size(); i++)
        groupDN.add(inputDN.get(i));
    }
    catch (TimeoutException e) {
      isBadContext = true;
      LOG.error("JNDIUserGroup.getFullDN: timeout while getting Groups Full DN", e);
    } catch (NamingException e) {
      isBadContext = true;
      LOG.error("JNDIUserGroup.getFullDN: error -> Illegal Name Construction.", e);
    } finally {
      if (context == null) groupDN = null;
      else if (isBadContext) {
        getJNDIGroupManager().closeBadContext(context);
        groupDN = null;
      }
      else getJNDIGroupManager().closeContext(context);
    }

    return groupDN;
  }
  
  public String toString()
  {
    StringBuffer sb = new StringBuffer("JNDIUserGroup[id=");
    sb.append(id);
    sb.append(",name=");
    sb.append(name);
    sb.append(",dn=");
    sb.append(dn);
    sb.append(",owner=");
    sb.append(ownerID);
    sb.append(",createdDate=");
    sb.append(createdDate != null ? createdDate.toString() : "null");
    sb.append(",formatDate=");
    sb.append(createdDate != null ? getFormattedCreatedDate() : "null");
    sb.append(",ids=");
    if (userIds != null) {
      for (int i = 0; i < userIds.length; i++) {
        sb.append(userIds[i]);
        sb.append(",");
      }
    } else
      sb.append("null");
    sb.append("]");
    return sb.toString();
  }
  
  protected String[] getObjectClasses()
  {
    String classes = JNDIDictionary.getGroupObjectClasses();
    Vector v = new Vector();
    StringTokenizer st = new StringTokenizer(classes, ",");
    while (st.hasMoreTokens()) {
      v.addElement(st.nextToken());
    }
    String[] objectClasses = new String[v.size()];
    v.copyInto(objectClasses);
    return objectClasses;
  }

  protected void addParent0(UserGroup parent)
    throws PersistificationException
  {
    modifyGroupRelationship(1, parent);
  }
  
  protected void removeParent0(UserGroup parent) throws PersistificationException {
    modifyGroupRelationship(3, parent);
  }

  private void modifyGroupRelationship(int operation, UserGroup parent) {
    Attribute mod = null;
    boolean isBadContext = false;
    DirContext wcontext = null;
    try {
      wcontext = getJNDIGroupManager().getWriteContext();
      synchronized (this) {
        CompoundName compName = null;
        if (!JNDIDictionary.getParentRelationsContext().equals(JNDIDictionary.getChildRelationsContext())) {
          mod = new BasicAttribute(JNDIDictionary.getGroupSearchAttribute());
          mod.add(((JNDIUserGroup)parent).getFullDN().toString());
          ModificationItem[] mods = { new ModificationItem(operation, mod) };
          try {
            String ouName = JNDIDictionary.getParentRelationsContext();
            compName = new CompoundName(ouName, JNDIDictionary.syntax);
            compName.add(new StringBuffer().append(JNDIDictionary.getGroupRDNAttribute()).append("=").append(name).toString());
          } catch (InvalidNameException e) {
            LOG.error("JNDIUserGroup.modifyGroupRelationship: invalid group name.", e);
          }
          JNDIUtils.modifyAttributes(wcontext, compName.toString(), mods);
        }
        compName = null;
        mod = new BasicAttribute(JNDIDictionary.getGroupSearchAttribute());
        mod.add(getFullDN().toString());
        ModificationItem[] mods = { new ModificationItem(operation, mod) };
        try {
          String ouName = JNDIDictionary.getChildRelationsContext();
          compName = new CompoundName(ouName, JNDIDictionary.syntax);
          compName.add(new StringBuffer().append(JNDIDictionary.getGroupRDNAttribute()).append("=").append(parent.getName()).toString());
        } catch (InvalidNameException e) {
          LOG.error("JNDIUserGroup.modifyGroupRelationship: invalid group name.", e);
        }
        JNDIUtils.modifyAttributes(wcontext, compName.toString(), mods);
      }
    }
    catch (TimeoutException e) {
      isBadContext = true;
      LOG.error("JNDIUserGroup.modifyGroupRelationship: timeout occurred while modifying UserGroup membership.", e);
    } catch (NoSuchAttributeException e) {
      isBadContext = true;
      if (3 == operation) {
        LOG.warning("JNDIUserGroup.modifyGroupRelationship: error occurred while modifying UserGroup membership.");
      } else {
        LOG.error("JNDIUserGroup.modifyGroupRelationship: error occurred while modifying UserGroup membership.", e);
      }
    } catch (NamingException e) {
      isBadContext = true;
      LOG.error("JNDIUserGroup.modifyGroupRelationship: error occurred while modifying UserGroup membership.", e);
    } finally {
      if (wcontext != null) {
        if (!isBadContext) {
          getJNDIGroupManager().closeWriteContext(wcontext);
        } else
          getJNDIGroupManager().closeBadWriteContext(wcontext);
      }
    }
  }

  // Escapes the characters that are special in an LDAP search filter value
  private static String escapeFilterValue(String value) {
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      switch (ch) {
        case '\\': sb.append("\\5c"); break;
        case '*': sb.append("\\2a"); break;
        case '(': sb.append("\\28"); break;
        case ')': sb.append("\\29"); break;
        case '\u0000': sb.append("\\00"); break;
        default: sb.append(ch);
      }
    }
    return sb.toString();
  }
  
  protected Set loadParentIDs() throws PersistificationException {
    LOG.debug(new StringBuffer().append("JNDIUserGroup.loadParentIDs: loading parent ids for group(").append(name).append(") id(").append(id).append(")").toString());

    boolean isBadContext = false;
    DirContext context = null;
    long start = 0L; long elapsed = 0L;
    start = System.currentTimeMillis();
    try {
      Set parentSet = new HashSet();
      if (JNDIDictionary.getParentRelationsContext().equals(JNDIDictionary.getChildRelationsContext())) {
        SearchControls ctrl = new SearchControls();
        ctrl.setReturningAttributes(new String[] { JNDIDictionary.getGroupRDNAttribute(), JNDIDictionary.getGroupAttribute(DESCRIPTION_ATTR), JNDIDictionary.getGroupAttribute(ID_ATTR), JNDIDictionary.getGroupAttribute(OWNER_ATTR), JNDIDictionary.getGroupAttribute(DATE_ATTR) });
        ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);

        String ldap = new StringBuffer().append("(").append(JNDIDictionary.getGroupSearchAttribute()).append("=").append(escapeFilterValue(String.valueOf(getFullDN()))).append(")").toString();
        StringBuffer log = new StringBuffer(200);
        log.append(new StringBuffer().append("JNDIUserGroup.loadParentIDs: for group(").append(name).append(") id(").append(id).append(") found these parent ids from LDAP [ ").toString());
        SearchResult result = null;
        Attributes attributes = null;
        context = getJNDIGroupManager().getContext();
        NamingEnumeration enumeration = JNDIUtils.search(context, JNDIDictionary.getParentRelationsContext(), ldap, ctrl);
        while (enumeration.hasMore()) {
          result = (SearchResult)enumeration.nextElement();
          attributes = result.getAttributes();
          String groupName = JNDIDictionary.getGroupName(result);
          Attribute parentIDAttr = attributes.get(JNDIDictionary.getGroupAttribute(ID_ATTR));
          if ((parentIDAttr != null) && (parentIDAttr.size() > 0)) {
            Integer parentID = new Integer((String)parentIDAttr.get());
            parentSet.add(parentID);
            log.append(groupName).append(":").append(parentID).append(" ");
          }
        }
        enumeration = null;
        log.append("]");
        elapsed = System.currentTimeMillis() - start;
        log.append(new StringBuffer().append(" took ").append(elapsed).append(" ms").toString());
        LOG.debug(log.toString());
      }
      else {
        String idAttrName = JNDIDictionary.getGroupSearchAttribute();
        String[] returnAttrs = { idAttrName };
        SearchControls ctrl = new SearchControls();
        ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
        ctrl.setReturningAttributes(returnAttrs);
        ctrl.setCountLimit(1L);
        String ldap = JNDIDictionary.getStatement("loadParentsByName", name);
        StringBuffer log = new StringBuffer(200);
        log.append(new StringBuffer().append("JNDIUserGroup.loadParentIDs: for group(").append(name).append(") id(").append(id).append(") found these parent ids from LDAP [ ").toString());
        SearchResult result = null;
        Attribute attributes = null;
        context = getJNDIGroupManager().getContext();
        NamingEnumeration enumeration = JNDIUtils.search(context, JNDIDictionary.getParentRelationsContext(), ldap, ctrl);
        if (enumeration.hasMore()) {
          result = (SearchResult)enumeration.nextElement();
          attributes = result.getAttributes().get(idAttrName);
        }
        enumeration = null;
        if ((attributes != null) && (attributes.size() != 0)) {
          int length = attributes.size();
          for (int i = 0; i < length; i++) {
            Object object = attributes.get(i);
            if (!(object instanceof String))
            {
              LOG.debug(new StringBuffer().append("JNDIUserGroup.loadParentIDs: not a UserGroup: ").append(object).toString());
            }
            else
            {
              ctrl = new SearchControls();
              ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
              String[] returnAttrs2 = { JNDIDictionary.getGroupAttribute(ID_ATTR) };
              ctrl.setReturningAttributes(returnAttrs2);
              ctrl.setCountLimit(1L);
              CompoundName cn = new CompoundName((String)object, JNDIDictionary.syntax_escape);
              if (cn.size() >= 1) {
                String rdn = JNDIDictionary.getRdn(cn);
                String groupName = JNDIDictionary.getGroupName((String)object, getJNDIGroupManager().getBaseDN());
                enumeration = JNDIUtils.search(context, JNDIDictionary.getParentRelationsContext(), rdn, ctrl);
                if (enumeration.hasMore()) {
                  result = (SearchResult)enumeration.nextElement();
                  Attribute parentIDAttr = result.getAttributes().get(JNDIDictionary.getGroupAttribute(ID_ATTR));
                  if ((parentIDAttr != null) && (parentIDAttr.size() > 0)) {
                    Integer parentID = new Integer((String)parentIDAttr.get());
                    parentSet.add(parentID);
                    log.append(parentID).append(" ");
                    log.append(groupName).append(":").append(parentID).append(" ");
                  } else {
                    LOG.debug(new StringBuffer().append("JNDIUserGroup.loadParentIDs: group(").append(rdn).append(") found but with no ID, stale group relationship").toString());
                  }
                }
                else {
                  LOG.debug(new StringBuffer().append("JNDIUserGroup.loadParentIDs: group(").append(groupName).append(") fullDn(").append(object).append(") not found, stale group relationship or it might be a user").toString());
                }
              }
            }
          }
        }
        log.append("]");
        elapsed = System.currentTimeMillis() - start;
        log.append(new StringBuffer().append(" took ").append(elapsed).append(" ms").toString());
        LOG.debug(log.toString());
      }
      return parentSet;
    }
    catch (TimeoutException e) {
      isBadContext = true;
      LOG.error("JNDIUserGroup.loadParentIDs: timeout", e);
      throw new PersistificationException(e.getMessage());
    } catch (NamingException e) {
      isBadContext = true;
      LOG.error("JNDIUserGroup.loadParentIDs: error", e);
      throw new PersistificationException(e.getMessage());
    } finally {
      if (context != null) {
        if (!isBadContext) {
          getJNDIGroupManager().closeContext(context);
        } else
          getJNDIGroupManager().closeBadContext(context);
      }
    }
  }
  
  protected Set loadChildIDs() throws PersistificationException {
    LOG.debug(new StringBuffer().append("JNDIUserGroup.loadChildIDs: loading child ids for group(").append(name).append(") id(").append(id).append(")").toString());

    boolean isBadContext = false;
    DirContext context = null;
    long start = 0L; long elapsed = 0L;
    start = System.currentTimeMillis();
    try {
      Set childSet = new HashSet();
      String idAttrName = JNDIDictionary.getGroupSearchAttribute();
      String[] returnAttrs = { idAttrName };
      SearchControls ctrl = new SearchControls();
      ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
      ctrl.setReturningAttributes(returnAttrs);
      ctrl.setCountLimit(1L);
      String ldap = JNDIDictionary.getStatement("loadChildrenByName", name);
      StringBuffer log = new StringBuffer(200);
      log.append(new StringBuffer().append("JNDIUserGroup.loadChildIDs: for group(").append(name).append(") id(").append(id).append(") found these child ids from LDAP [ ").toString());
      SearchResult result = null;
      Attribute attributes = null;
      context = getJNDIGroupManager().getContext();
      NamingEnumeration enumeration = JNDIUtils.search(context, JNDIDictionary.getChildRelationsContext(), ldap, ctrl);
      if (enumeration.hasMore()) {
        result = (SearchResult)enumeration.nextElement();
        attributes = result.getAttributes().get(idAttrName);
      }
      enumeration = null;
      if ((attributes != null) && (attributes.size() != 0)) {
        int length = attributes.size();
        for (int i = 0; i < length; i++) {
          Object object = attributes.get(i);
          if (!(object instanceof String))
          {
            LOG.debug(new StringBuffer().append("JNDIUserGroup.loadChildIDs: not a UserGroup: ").append(object).toString());
          }
          else
          {
            ctrl = new SearchControls();
            ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String[] returnAttrs2 = { JNDIDictionary.getGroupAttribute(ID_ATTR) };
            ctrl.setReturningAttributes(returnAttrs2);
            ctrl.setCountLimit(1L);
            CompoundName cn = new CompoundName((String)object, JNDIDictionary.syntax_escape);
            if (cn.size() >= 1) {
              String rdn = JNDIDictionary.getRdn(cn);
              String groupName = JNDIDictionary.getGroupName((String)object, getJNDIGroupManager().getBaseDN());
              enumeration = JNDIUtils.search(context, JNDIDictionary.getChildRelationsContext(), rdn, ctrl);
              if (enumeration.hasMore()) {
                result = (SearchResult)enumeration.nextElement();
                Attribute childIDAttr = result.getAttributes().get(JNDIDictionary.getGroupAttribute(ID_ATTR));
                if ((childIDAttr != null) && (childIDAttr.size() > 0)) {
                  Integer childID = new Integer((String)childIDAttr.get());
                  childSet.add(childID);
                  log.append(groupName).append(":").append(childID).append(" ");
                } else {
                  LOG.debug(new StringBuffer().append("JNDIUserGroup.loadChildIDs: group(").append(rdn).append(") found but with no ID, stale group relationship").toString());
                }
              }
              else {
                LOG.debug(new StringBuffer().append("JNDIUserGroup.loadChildIDs: group(").append(groupName).append(") fullDn(").append(object).append(") not found, stale group relationship or it might be a user").toString());
              }
            }
          }
        }
      }
      log.append("]");
      elapsed = System.currentTimeMillis() - start;
      log.append(new StringBuffer().append(" took ").append(elapsed).append(" ms").toString());
      LOG.debug(log.toString());
      return childSet;
    }
    catch (TimeoutException e) {
      isBadContext = true;
      LOG.error("JNDIUserGroup.loadChildIDs: timeout", e);
      throw new PersistificationException(e.getMessage());
    } catch (NamingException e) {
      isBadContext = true;
      LOG.error("JNDIUserGroup.loadChildIDs: error", e);
      throw new PersistificationException(e.getMessage());
    } finally {
      if (context != null) {
        if (!isBadContext) {
          getJNDIGroupManager().closeContext(context);
        } else
          getJNDIGroupManager().closeBadContext(context);
      }
    }
  }
  
  public void upgradeTo4_0() {
    try {
      EntityManager mgr = EntityManager.getEntityManager("epi:usergroup.standard");
      EntityType type = mgr.getEntityType("epi:usergroup.standard");
      Permissionable entity = (Permissionable)mgr.getEntity(type, "id", new Integer(getID()));
      PermissionContext permissionContext = null;
      boolean isBadContext = false;
      DirContext wcontext = null;
      DirContext subContext = null;
      try {
        wcontext = getJNDIGroupManager().getWriteContext();
        permissionContext = getPermissionObject(wcontext);
        if (permissionContext != null) {
          permissionContext.setObjectID(new StringBuffer().append("").append(getID()).toString());
          permissionContext.setObjectType("epi:usergroup:epi");
          SQLPermissionContext sqlContext = UpgradeUtils.convertPermissionContext(permissionContext, "epi:usergroup:epi", new StringBuffer().append("").append(getID()).toString());
          ((SQLPermissionsManager)PermissionsManager.getInstance()).savePermissionContext(sqlContext, entity);

          DirContext groupContext = (DirContext)JNDIUtils.lookup(wcontext, dn.toString());
          try {
            groupContext.unbind("cn=permissionContext");
            JNDIUtils.destroySubcontext(groupContext, "cn=permissionContext");
          } finally {
            groupContext.close();
          }

          LOG.debug(new StringBuffer().append("JNDIUserGroup.upgradeTo4_0: Found & Deleted the PermissionContext object for ").append(dn.toString()).append(" from LDAP, group created pre 3.5 Release").toString());
        } else {
          permissionContext = ((SQLPermissionsManager)PermissionsManager.getInstance()).getPermissionContextFromPermissionTable(UserGroupManager.getStandardPermissionCatalog(), "epi:usergroup:epi", new StringBuffer().append("").append(getID()).toString());
          ((SQLPermissionsManager)PermissionsManager.getInstance()).savePermissionContext(permissionContext, entity);
          LOG.debug(new StringBuffer().append("JNDIUserGroup.upgradeTo4_0: Did not find PermissionContext object for ").append(dn.toString()).append(", group created post 3.5 Release").toString());
        }
      }
      catch (TimeoutException e) {
        isBadContext = true;
        LOG.debug("JNDIUserGroup.upgradeTo4_0: timeout");
      } catch (NamingException e) {
        isBadContext = true;
        LOG.debug("JNDIUserGroup.upgradeTo4_0: error -> no permission context, will create a default one on demand.");
      } finally {
        if (wcontext != null) {
          if (!isBadContext) {
            getJNDIGroupManager().closeWriteContext(wcontext);
          } else {
            getJNDIGroupManager().closeBadWriteContext(wcontext);
          }
        }
      }
      LOG.info(new StringBuffer().append("JNDIUserGroup.upgradeTo4_0: finished upgrading JNDIUserGroup [").append(getID()).append("] to version 4.0.").toString());
    } catch (EntityManagementException eme) {
      LOG.error(eme.getMessage(), eme);
    }
  }
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}

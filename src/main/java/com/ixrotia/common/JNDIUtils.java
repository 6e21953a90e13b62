/*
 * Wraps DirContext operations (search, attribute changes, subcontext create and destroy, rename,
 * lookup and bindings) with optional debug logging of each call's arguments and elapsed
 * milliseconds. That logging is switched on once, at class load, by the jndi.debug system
 * property. Create, destroy, modify and lookup put double quotes around names that contain a slash
 * before passing them on. Search can take several domains, which it folds into the filter as an OR
 * clause and then runs from the empty base name. When jndi.support.idar is true, a search asking
 * for no attributes is changed to ask for idar.
 */
package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

import javax.naming.CompoundName;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

public class JNDIUtils
{
  /**
   * Logger tagged with this class and the package name, built through the cached jndiUtilsClass
   * lookup.
   */
  private static final LogWrapper LOG = new LogWrapper(JNDIUtils.jndiUtilsClass == null ? (JNDIUtils.jndiUtilsClass = classForName("com.ixrotia.common.JNDIUtils")) : JNDIUtils.jndiUtilsClass, "com.ixrotia.common");
  /**
   * Both flags are read once when the class loads. Only the exact value true enables them, so
   * changing the system property later has no effect.
   */
  private static boolean debug = System.getProperty("jndi.debug", "false").equals("true");
  private static boolean idar = System.getProperty("jndi.support.idar", "false").equals("true");

  public static boolean getDebug()
  {
    return debug;
  }

  public static NamingEnumeration search(DirContext context, String domain, String filter, SearchControls controls)
    throws NamingException
  {
    return search(context, new String[] { domain }, filter, controls);
  }

  /**
   * The idar step may change the controls passed in, so the caller sees the new returning
   * attributes afterwards.
   */
  public static NamingEnumeration search(DirContext context, String[] domains, String filter, SearchControls controls)
    throws NamingException
  {
    NamingEnumeration retEnumeration = null;
    String domain = "";

    long start = 0;
    long elapsed = 0;
    
    if (idar)
    {
      String[] retAttrs = controls.getReturningAttributes();
      // Only an empty array is replaced; null, which asks for all attributes, is left alone.
      if (retAttrs != null && retAttrs.length == 0) {
        controls.setReturningAttributes(new String[] {"idar"});
      }
    }

    if (debug)
    {
      String domainString = "";
      // For the log, several domains are shown by their first component only, matching what goes
      // into the filter. A single domain is shown in full, or omitted when empty.
      if (domains.length != 1)
      {
        for (int i = 0; i < domains.length; ++i)
        {
          String tmp = domains[i];
          int idx = tmp.indexOf(",");
          if (idx != -1)
            tmp = tmp.substring(0, idx);
          domainString += "(" + tmp + ")";
        }
      }
      else
      {
        if (!domains[0].equals(""))
          domainString += "(" + domains[0] + ")";
      }
      String retAttr = "";

      String[] retAttrs = controls.getReturningAttributes();
      if (retAttrs != null)
      {
        for (int i = 0; i < retAttrs.length; ++i)
        {
          retAttr += "(" + retAttrs[i] + ")";
        }
      }
      else
      {
        retAttr = "ALL";
      }

      LOG.debug("JNDIUtils.search: query[" + filter + "] domain[" + domainString + "] return attrs[" + retAttr + "]");
      start = System.currentTimeMillis();
    }

    // With several domains, each one is cut at its first comma and the pieces go into an OR clause
    // placed right after the filter's leading (&. For domains cn=a,o=x and cn=b,o=x and filter
    // (&(objectclass=person)), the search runs from the empty name with
    // (&(|(cn=a)(cn=b))(objectclass=person)). The filter must contain (& for the splice to land
    // there.
    if (domains.length != 1)
    {
      String filterDomains = "";
      // Filter for number of CN's
      filterDomains = "(|";
      for (int i = 0; i < domains.length; ++i)
      {
        String tmp = domains[i];
        int idx = tmp.indexOf(",");
        if (idx != -1)
          tmp = tmp.substring(0, idx);
        filterDomains += "(" + tmp + ")";
      }
      filterDomains += ")";
      int idx = filter.indexOf("(&");
      filter = filter.substring(0, idx + 2) + filterDomains + filter.substring(idx + 2);
      domain = "";
    }
    else
    {
      // A single domain is used as the search base and the filter is left unchanged.
      domain = domains[0];
    }

    retEnumeration = context.search(domain, filter, controls);

    if (debug)
    {
      elapsed = System.currentTimeMillis() - start;
      // The logged filter is the rewritten one, so multi-domain searches show the added OR clause.
      LOG.debug("JNDIUtils.search: query[" + filter + "] took " + elapsed + " ms");
    }

    return retEnumeration;
  }

  public static void modifyAttributes(DirContext context, CompoundName domain, ModificationItem[] mods)
    throws NamingException
  {
    modifyAttributes(context, domain.toString(), mods);
  }

  public static void modifyAttributes(DirContext context, String domain, ModificationItem[] mods)
    throws NamingException
  {
    long start = 0;
    long elapsed = 0;

    if (debug)
    {
      String smod = "";
      for (int i = 0; i < mods.length; ++i)
      {
        smod += " (" + mods[i].toString() + ") ";
      }
      LOG.debug("JNDIUtils.modifyAttributes: domain[" + domain + "] mods[" + smod + "]");
      start = System.currentTimeMillis();
    }

    // For example, cn=a/b,o=x is passed as "cn=a/b,o=x" with the quotes as part of the name
    // string, so a composite-name parser does not treat the slash as a component separator.
    if (containSpecialChar(domain))
    { 
      domain = "\""+ domain + "\"";
    }
    
    context.modifyAttributes(domain, mods);


    if (debug)
    {
      elapsed = System.currentTimeMillis() - start;
      LOG.debug("JNDIUtils.modifyAttributes: took " + elapsed + " ms");
    }
  }

  public static DirContext createSubcontext(DirContext context, CompoundName name, Attributes attrs)
    throws NamingException
  {
    return createSubcontext(context, name.toString(), attrs);
  }

  public static DirContext createSubcontext(DirContext context, String name, Attributes attrs)
    throws NamingException
  {
    DirContext retContext = null;

    long start = 0;
    long elapsed = 0;

    if (debug)
    {
      LOG.debug("JNDIUtils.createSubcontext: name[" + name + "] attributes[" + attrs + "]");
      start = System.currentTimeMillis();
    }

    // Same quoting as modifyAttributes. The context receives the quoted form, while the debug line
    // above shows the unquoted name.
    if (containSpecialChar(name))
    { 
      name = "\""+ name + "\"";
    }

    retContext = context.createSubcontext(name, attrs);

    if (debug)
    {
      elapsed = System.currentTimeMillis() - start;
      LOG.debug("JNDIUtils.createSubcontext: took " + elapsed + " ms");
    }

    return retContext;
  }

  public static void destroySubcontext(DirContext context, CompoundName name)
    throws NamingException
  {
    destroySubcontext(context, name.toString());
  }

  public static void destroySubcontext(DirContext context, String name)
    throws NamingException
  {
    long start = 0;
    long elapsed = 0;

    if (debug)
    {
      LOG.debug("JNDIUtils.destroySubcontext: name[" + name + "]");
      start = System.currentTimeMillis();
    }

    /* names containing '/' are quoted, as in createSubcontext */
    if (containSpecialChar(name))
    { 
      name = "\""+ name + "\"";
    }

    context.destroySubcontext(name);
    
    if (debug)
    {
      elapsed = System.currentTimeMillis() - start;
      LOG.debug("JNDIUtils.destroySubcontext: took " + elapsed + " ms");
    }
  }

  /**
   * Both names are converted to strings and passed on as they are.
   */
  public static void rename(DirContext context, CompoundName oldDn, CompoundName newDn)
    throws NamingException
  {
    long start = 0;
    long elapsed = 0;

    if (debug)
    {
      LOG.debug("JNDIUtils.rename: old name[" + oldDn.toString() + "] new name[" + newDn.toString() + "]");
      start = System.currentTimeMillis();
    }

    context.rename(oldDn.toString(), newDn.toString());
    if (debug)
    {
      elapsed = System.currentTimeMillis() - start;
      LOG.debug("JNDIUtils.rename: took " + elapsed + " ms");
    }
  }

  public static Object lookup(DirContext context, String name)
    throws NamingException
  {
    Object retObject = null;

    long start = 0;
    long elapsed = 0;

    if (debug)
    {
      LOG.debug("JNDIUtils.lookup: name[" + name + "]");
      start = System.currentTimeMillis();
    }

    if (containSpecialChar(name))
    { 
      name = "\""+ name + "\"";
    }

    retObject = context.lookup(name);

    if (debug)
    {
      elapsed = System.currentTimeMillis() - start;
      LOG.debug("JNDIUtils.lookup: took " + elapsed + " ms");
    }

    return retObject;
  }

  public static String getNameInNamespace(Context context)
    throws NamingException
  {
    // The cast throws ClassCastException when the context is not a DirContext.
    return getNameInNamespace((DirContext) context);
  }

  public static String getNameInNamespace(DirContext context)
    throws NamingException
  {
    String ret = null;

    long start = 0;
    long elapsed = 0;

    if (debug)
    {
      LOG.debug("JNDIUtils.getNameInNamespace");
      start = System.currentTimeMillis();
    }

    ret = context.getNameInNamespace();

    if (debug)
    {
      elapsed = System.currentTimeMillis() - start;
      LOG.debug("JNDIUtils.getNameInNamespace: took " + elapsed + " ms");
    }

    return ret;
  }

  public static NamingEnumeration listBindings(DirContext context, String name)
    throws NamingException
  {
    NamingEnumeration retEnumeration = null;

    long start = 0;
    long elapsed = 0;

    if (debug)
    {
      LOG.debug("JNDIUtils.listBindings name[" + name + "]");
      start = System.currentTimeMillis();
    }

    retEnumeration = context.listBindings(name);

    if (debug)
    {
      elapsed = System.currentTimeMillis() - start;
      LOG.debug("JNDIUtils.listBindings: took " + elapsed + " ms");
    }

    return retEnumeration;
  }

  /**
   * Logs at debug level whatever the debug flag says: one line for the attribute ID and one per
   * value. A NamingException while listing values is printed to standard error rather than thrown.
   */
  public static void printAttribute(Attribute attr, String comment)
  {
    if (attr == null)
    {
      LOG.debug("JNDIUtils.printAttribute: " + comment + "" + "No attributes");
    }
    else
    {
      try
      {
        LOG.debug("JNDIUtils.printAttribute: " + comment + "attribute: " + attr.getID());
        NamingEnumeration e = attr.getAll();
        while (e.hasMore())
        {
          LOG.debug("JNDIUtils.printAttribute: " + comment + "value: " + e.next());
        }
      }
      catch (NamingException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * True when the name holds at least one slash; no other character triggers quoting.
   */
  private static boolean containSpecialChar(String name)
  {
    /* names containing '/' have to be quoted */
    if (name.indexOf('/') != -1)
      return true;
    return false;
  }

  /**
   * Cached Class for this class, filled on first use by the LOG initializer.
   */
  static Class jndiUtilsClass;

  /**
   * Method used to adapt a JDK 1.2 <code>Class.class</code> call to a JDK 1.1 one.
   */
  static Class classForName(String className)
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

package com.ixrotia.deployment;

import com.ixrotia.common.Installation;
import com.ixrotia.common.Props;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.I18NSettingsSource;
import com.ixrotia.i18n.utils.PropertyResourceExporter;
import com.garderen.portal.config.external.ExternalWebAppEnvironment;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.FileUtils;
import com.garderen.portal.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.naming.NamingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is an utility class.
 * Contains constants etc related to deployment.
 * <p>
 * <b>Application code should not depend upon this class</b>
 * </p>
 */
public class DeploymentUtils implements DeploymentConstants
{
  private static final LogWrapper LOG = new LogWrapper(DeploymentUtils.class, "com.ixrotia.deployment");

  /* 
   * prefix to be used for creating temporary files.
   * the process needs to take care of deleting the file once
   * the request from client is processed.
   */
  private static final String PREFIX = "deploy";
  private static final String SUFFIX = ".tmp";

  /*
   * Defines how the component archive will be written from the
   * incoming input stream.
   * 
   * There are two methods
   * (i)file, (ii)history
   * 
   * one of them will be used as specified in install.properties.
   * if not specified, history is used.
   */

  private static final String DEPLOYMENT_METHOD = "deployment.method";
  private static final String DEPLOYMENT_METHOD_DEFAULT = "history";

  private static final String DEPLOYMENT_METHOD_HISTORY = "history";
  private static final String DEPLOYMENT_METHOD_FILE = "file";

  /**
   * Resolved once when the class loads; relative upload, download and uploaded directories are
   * placed below this directory.
   */
  private static final String DEPLOYMENT_ROOT = Installation.install_dir.getAbsolutePath();
  private static final String UPLOAD_DIR_DEFAULT = "deployment/upload";
  private static final String DOWNLOAD_DIR_DEFAULT = "deployment/download";
  private static final String UPLOADED_DIR_DEFAULT = "deployment/uploaded";

  /*
   * this constant is used to determine if the performance logger
   * reading has to be included in the server side deployment process.
   */
  private static final String DEPLOYMENT_LOGGER_STATUS = "deployment.logger.status";
  private static final String DEPLOYMENT_LOGGER_STATUS_DEFAULT = "false";

  /*
   * Where the uploaded files will be written.
   */
  private static String uploaddir = null;

  /*
   * Where the downloaded files will be written.
   */
  private static String downloaddir = null;

  /*
   * Where the uploaded files will be kept if the operation succeeds.
   */
  private static String uploadeddir = null;

  /**
   * -1 means not loaded yet; the first getDeploymentMethod call loads it together with the three
   * directory names.
   */
  private static int method = -1;

  /* repository roots that are used to keep track of 
   * non-jsp/non-web resources.
   */
  private static final String CLASS_ROOT = "WEB-INF/classes/";
  private static final String LIB_ROOT = "WEB-INF/lib/";
  private static final String MISC_ROOT = "WEB-INF/misc/";
  private static final String LOCALE_ROOT = "WEB-INF/i18n/";

  /**
   * Created on the first getWebAppEnvironment call and reused after that.
   */
  private static PortalInitialContext context = null;

  /**
   * converts an input stream into a byte array
   * @param input input stream to be converted
   * @return byte array
   * @throws IOException if <code>input</code> is null
   */
  public static byte[] getByteArrayFromInputStream(InputStream input) throws IOException
  {
    ByteArrayOutputStream bos = null;
    byte buffer[] = null;
    int bytesRead = -1;

    // Reads to end of stream in 1024-byte chunks, so the whole content is held in memory.
    if (input == null)
    {
      throw new IOException("Null InputStream to read");
    }

    buffer = new byte[1024];

    bos = new ByteArrayOutputStream();

    // Only -1 ends the loop. The input stream is never closed here, so the caller keeps ownership
    // of it.
    while ((bytesRead = input.read(buffer)) > -1)
    {
      bos.write(buffer, 0, bytesRead);
      bos.flush();
    }

    return bos.toByteArray();
  }

  /**
   * converts an input stream into a temporary file
   * @param input input stream to be converted
   * @return file
   * @throws IOException is raised by read/write functions
   */
  public static File getFileFromInputStream(InputStream input) throws IOException
  {
    File retfile = null;
    FileOutputStream fos = null;
    byte buffer[] = null;
    int bytesRead = -1;

    try
    {
      if (input == null)
      {
        throw new IOException("Null InputStream to read");
      }

      buffer = new byte[1024];

      // The file goes into the system temp directory with a name starting with deploy and ending
      // in .tmp. The caller must delete it.
      retfile = File.createTempFile(PREFIX, SUFFIX);
      fos = new FileOutputStream(retfile);

      while ((bytesRead = input.read(buffer)) > -1)
      {
        fos.write(buffer, 0, bytesRead);
        fos.flush();
      }

      return retfile;

    } finally
    {
      // Closes the output file on every path, including read failures. The input stream is left
      // open for the caller.
      if (fos != null)
      {
        fos.close();
      }

    }
  }

  /**
   * determines the resource type of a zip entry from its path prefix or,
   * for JSP and web resources, from its extension.
   * Resource types: 1 class, 2 jar, 3 jsp, 4 web, 5 misc, 6 i18n, 7 default.
   * @param zipEntryName name of the zip entry
   * @return resource type
   */
  public static int getResourceType(String zipEntryName)
  {
    // Prefix checks are case-sensitive and run before the extension checks, so
    // WEB-INF/classes/x.jsp is type 1, not 3. Extensions are compared against the lower-cased
    // name. A null name throws NullPointerException.
    int restype = AbstractComponentResource.TYPE_DEFAULT;
    String lowerName = zipEntryName.toLowerCase();

    if (zipEntryName.startsWith(CLASS_ROOT))
    {
      return AbstractComponentResource.TYPE_CLASS;
    }
    if (zipEntryName.startsWith(LIB_ROOT))
    {
      return AbstractComponentResource.TYPE_JAR;
    }
    if (zipEntryName.startsWith(LOCALE_ROOT))
    {
      return AbstractComponentResource.TYPE_LOCALE_RESOURCE;
    }
    if (zipEntryName.startsWith(MISC_ROOT))
    {
      return AbstractComponentResource.TYPE_MISC;
    }
    // JSP extensions are tested before web extensions, so a suffix found in both lists gives 3.
    for (int i = 0; i < DeploymentConstants.JSP_EXT.length; i++)
    {
      if (lowerName.endsWith(DeploymentConstants.JSP_EXT[i]))
      {
        return AbstractComponentResource.TYPE_JSP;
      }
    }
    for (int i = 0; i < DeploymentConstants.WEB_EXT.length; i++)
    {
      if (lowerName.endsWith(DeploymentConstants.WEB_EXT[i]))
      {
        return AbstractComponentResource.TYPE_WEB;
      }
    }

    return restype;
  }

  /**
   * given the zip entry name as per resource type
   * the appropriate resource name will be returned.
   * (zipEntryName which is in format  WEB-INF/classes/com/foo/bar/org/baz/test.class  
  will be resourcename of the form com/foo/bar/org/baz/test.class). 
   */
  public static String getResourceNameFromZipEntryName(String zipEntryName)
  {
    // For types 1, 2, 5 and 6 the root prefix is stripped, e.g. WEB-INF/lib/a.jar becomes a.jar.
    // JSP, web and default entries keep their full path. This is the inverse of
    // getZipEntryNameFromResourceName.
    int resourcetype = getResourceType(zipEntryName);

    if (resourcetype == AbstractComponentResource.TYPE_WEB || resourcetype == AbstractComponentResource.TYPE_JSP)
    {
      return zipEntryName;
    } else if (resourcetype == AbstractComponentResource.TYPE_CLASS)
    {
      return zipEntryName.substring(getEndIndex(zipEntryName, CLASS_ROOT));
    } else if (resourcetype == AbstractComponentResource.TYPE_JAR)
    {
      return zipEntryName.substring(getEndIndex(zipEntryName, LIB_ROOT));
    } else if (resourcetype == AbstractComponentResource.TYPE_MISC)
    {
      return zipEntryName.substring(getEndIndex(zipEntryName, MISC_ROOT));
    } else if (resourcetype == AbstractComponentResource.TYPE_LOCALE_RESOURCE)
    {
      return zipEntryName.substring(getEndIndex(zipEntryName, LOCALE_ROOT));
    }

    return zipEntryName;
  }

  /**
   * Index just past the first occurrence of nameToBeFound. Callers only pass a root the name
   * starts with, so the result is that root's length, e.g. 16 for WEB-INF/classes/.
   */
  private static int getEndIndex(String zipEntryName, String nameToBeFound)
  {
    return zipEntryName.indexOf(nameToBeFound) + nameToBeFound.length();
  }

  /**
  * given the resourcename and retype, the appropriate zip entry name will 
  * be returned.
  * For example, consider resourcename of the form com/foo/bar/org/baz/test.class. 
  * Calling this method with restype as the class resource type will return WEB-INF/classes/com/foo/bar/org/baz/test.class 
   */
  public static String getZipEntryNameFromResourceName(String resourceName, int restype)
  {
    // Types 3, 4 and 7 and any unknown type return the name unchanged.
    if (restype == AbstractComponentResource.TYPE_WEB || restype == AbstractComponentResource.TYPE_JSP)
    {
      return resourceName;
    } else if (restype == AbstractComponentResource.TYPE_CLASS)
    {
      return CLASS_ROOT + resourceName;
    } else if (restype == AbstractComponentResource.TYPE_JAR)
    {
      return LIB_ROOT + resourceName;
    } else if (restype == AbstractComponentResource.TYPE_MISC)
    {
      return MISC_ROOT + resourceName;
    } else if (restype == AbstractComponentResource.TYPE_LOCALE_RESOURCE)
    {
      return LOCALE_ROOT + resourceName;
    }

    return resourceName;
  }

  /**
   * given the DeploymentContext instance, returns the file where a resource
   * of the given type is deployed, resolved against the matching deployment
   * path of the context.
   * @param context instance of DeploymentContext
   * @param endpointType type of the resource
   * @param resourcename name of the resource
   * @return deployment file, or null if the type has no deployment path or
   * the resource name leads outside of it
   */
  public static File getDeploymentFile(DeploymentContext context, int endpointType, String resourcename)
  {
    // A null name skips this check. Names that climb above their root return null before any path
    // is built.
    if (resourcename != null && !staysBelowRoot(resourcename))
    {
      return null;
    }

    // The cases follow the getResourceType numbering; an unknown type gives null.
    switch (endpointType)
    {
      case AbstractComponentResource.TYPE_JSP :
      {
        if (context.getJSPRootDeploymentPath() == null)
        {
          return null;
        }

        return new File(context.getJSPRootDeploymentPath(), resourcename);
      }

      case AbstractComponentResource.TYPE_CLASS :
      {
        if (context.getClassRootDeploymentPath() == null)
        {
          return null;
        }

        return new File(context.getClassRootDeploymentPath(), resourcename);
      }

      case AbstractComponentResource.TYPE_JAR :
      {
        if (context.getJARRootDeploymentPath() == null)
        {
          return null;
        }

        return new File(context.getJARRootDeploymentPath(), resourcename);
      }

      case AbstractComponentResource.TYPE_WEB :
      {
        if (context.getWebRootDeploymentPath() == null)
        {
          return null;
        }

        return new File(context.getWebRootDeploymentPath(), resourcename);
      }
      case AbstractComponentResource.TYPE_MISC :
      {
        // Misc resources are located by the context from the name itself rather than below a fixed
        // root.
        if (context.getMiscDeploymentPath(resourcename) == null)
        {
          return null;
        }

        return new File(context.getMiscDeploymentPath(resourcename));
      }
      // I18N resources never map to a deployment file.
      case AbstractComponentResource.TYPE_LOCALE_RESOURCE :
      {
        return null;
      }
      case AbstractComponentResource.TYPE_DEFAULT :
      {
        if (context.getDefaultDeploymentPath() == null)
        {
          return null;
        }

        return new File(context.getDefaultDeploymentPath(), resourcename);
      }
    }

    return null;
  }

  /**
   * checks that a relative resource name never climbs above the directory
   * it is resolved against.
   */
  private static boolean staysBelowRoot(String resourcename)
  {
    // Tracks directory depth across both / and \ separators. Single dots and empty segments do not
    // count. For example, a/../b ends at depth 1 and passes, while a/../../b drops to -1 at the
    // second .. and fails.
    int depth = 0;
    StringTokenizer tokens = new StringTokenizer(resourcename, "/\\");

    while (tokens.hasMoreTokens())
    {
      String token = tokens.nextToken();

      if (token.equals(".."))
      {
        if (--depth < 0)
        {
          return false;
        }
      } else if (!token.equals("."))
      {
        depth++;
      }
    }

    return true;
  }

  /**
   * method which returns directory name to which uploaded
   * file is temporarily kept during the life of request.
   * 
   * (INSTALLDIR/deployment/upload)
   * 
   * @return uploaddir upload directory
   */
  public static String getUploadDirectory()
  {
    if (uploaddir != null)
    {
      return uploaddir;
    }

    loadDirectoryNames();

    return uploaddir;
  }

  /**
   * method which returns directory name to which files to
   * be downloaded are kept.
   * 
   * (INSTALLDIR/deployment/download)
   * 
   * @return downloaddir download directory
   */
  public static String getDownloadDirectory()
  {
    if (downloaddir != null)
    {
      return downloaddir;
    }

    loadDirectoryNames();

    return downloaddir;
  }

  /**
   * method which returns directory name to which uploaded
   * files are kept (if it is successful).
   * 
   * (INSTALLDIR/deployment/uploaded)
   * 
   * @return uploaded directory
   */
  public static String getUploadedDirectory()
  {
    if (uploadeddir != null)
    {
      return uploadeddir;
    }

    loadDirectoryNames();

    return uploadeddir;
  }

  /**
   * utility method which loads the deployment method
   * from install.properties and resolves the directory names
   * against the installation directory
   */
  private static void loadDirectoryNames()
  {
    // Runs before the system property lookup below.
    com.ixrotia.common.Props.load();
    String mymethod = System.getProperties().getProperty(DEPLOYMENT_METHOD, DEPLOYMENT_METHOD_DEFAULT);

    // history gives 2; file and any unrecognized value give 0. The comparison is case-sensitive,
    // so History also gives 0.
    if (mymethod.equals(DEPLOYMENT_METHOD_HISTORY))
    {//deployment.method=history
      method = 2;
    } else if (mymethod.equals(DEPLOYMENT_METHOD_FILE))
    {//deployment.method=file
      method = 0;
    } else
    {
      method = 0;
    }

    // No property overrides these directories. Relative ones are resolved against the installation
    // directory: with /opt/portal as that directory, deployment/upload becomes
    // /opt/portal/deployment/upload.
    uploaddir = toAbsolutePath(UPLOAD_DIR_DEFAULT);
    uploadeddir = toAbsolutePath(UPLOADED_DIR_DEFAULT);
    downloaddir = toAbsolutePath(DOWNLOAD_DIR_DEFAULT);
  }

  /**
   * Absolute input is returned unchanged.
   */
  private static String toAbsolutePath(String input)
  {
    if (isAbsolute(input))
    {
      return input;
    } else
    {
      return new File(DEPLOYMENT_ROOT, input).getAbsolutePath();
    }
  }

  private static boolean isAbsolute(String filename)
  {
    File f = new File(filename);

    if (f.isAbsolute())
    {
      return true;
    }

    return false;
  }

  /**
   * method which returns deployment method stored
   * properties file.
   * @return method 2 for history, 0 for file
   */
  public static int getDeploymentMethod()
  {
    // Loading also fills in the three directory names.
    if (method != -1)
    {
      return method;
    }

    loadDirectoryNames();

    return method;
  }

  /**
   * method which returns true if performance logging
   * has to done in server side.
   * return boolean true/false
   */
  public static boolean isDeploymentLoggerOn()
  {
    // Properties are reloaded on every call, unlike the cached method and directories.
    // Boolean.valueOf gives true only for true in any letter case. Anything else, including a
    // missing key, gives false.
    com.ixrotia.common.Props.load();
    java.util.Properties props = System.getProperties();

    return (Boolean.valueOf(props.getProperty(DEPLOYMENT_LOGGER_STATUS, DEPLOYMENT_LOGGER_STATUS_DEFAULT))).booleanValue();
  }

  /**
   * method which extracts UID from
   * localized bundle names of the form uid[_locale].properties
   * @return uid
   */
  public static String getUIDFromBundleName(String bundlename)
  {
    // Only the text before the last .properties is used. The UID is everything before the first
    // underscore, e.g. abc_en_US.properties gives abc, so a UID containing an underscore is cut
    // there. A name that is empty after stripping, or made only of underscores, throws
    // NoSuchElementException.
    int index = bundlename.lastIndexOf(".properties");

    if (index > -1)
    {
      bundlename = bundlename.substring(0, index);
    }

    StringTokenizer stringtokens = new StringTokenizer(bundlename, "_");

    return stringtokens.nextToken(); // UID
  }

  /**
   * method which extracts locale from
   * localized bundle names of the form uid[_locale].properties
   * @return locale
   */
  public static Locale getLocaleFromBundleName(String bundlename)
  {
    Locale localeObj = null;
    String language = "";
    String country = "";
    String variant = "";
    int index = bundlename.lastIndexOf(".properties");

    if (index > -1)
    {
      bundlename = bundlename.substring(0, index);
    }

    StringTokenizer stringtokens = new StringTokenizer(bundlename, "_");

    int numberoftokens = stringtokens.countTokens();
    ArrayList tokenlist = new ArrayList();

    while (stringtokens.hasMoreTokens())
    {
      tokenlist.add(stringtokens.nextToken());
    }

    // With up to four tokens, parts are taken by position (uid, language, country, variant),
    // padded with empty strings so missing parts read as empty. An empty name yields only three
    // padded entries, so get(3) throws IndexOutOfBoundsException.
    if (numberoftokens < 4)
    {
      tokenlist.add("");
      tokenlist.add("");
      tokenlist.add("");
    }

    if (numberoftokens <= 4)
    {
      language = (String) tokenlist.get(1);
      country = (String) tokenlist.get(2);
      variant = (String) tokenlist.get(3);
    } else
    {
      // With more than four tokens, the last three are variant, country and language, e.g.
      // a_b_en_US_WIN gives en, US and WIN.
      int pos = tokenlist.size() - 1;
      variant = (String) tokenlist.get(pos--);
      country = (String) tokenlist.get(pos--);
      language = (String) tokenlist.get(pos--);
    }

    // A missing language becomes the literal base, so abc.properties gives the locale base.
    if (StringUtils.isEmptyIgnoreWhitespace(language))
    {
      language = "base";
    }

    if (StringUtils.isEmptyIgnoreWhitespace(country))
    {
      country = "";
    }

    if (StringUtils.isEmptyIgnoreWhitespace(variant))
    {
      localeObj = new Locale(language, country);
    } else
    {
      localeObj = new Locale(language, country, variant);
    }

    return localeObj;
  }

  /**
   * Adds localized resources for an object to a component archive
   * @param archive archive where the localized resources will be added to as new entries
   * @param uid component UID (aka resource ID)
   */
  public static void addI18NResourcesForObject(AbstractComponentArchive archive, String uid)
  {
    // The shared buffer is reused for every locale.
    if (archive == null)
    {
      throw new IllegalArgumentException("archive cannot be null");
    }

    /** All locales known for the UID; each one becomes a separate resource **/
    final Collection locales = I18NSettingsSource.getAllKnownLocalesForUID(uid);
    final PropertyResourceExporter exporter = new PropertyResourceExporter();
    final ByteArrayOutputStream bis = new ByteArrayOutputStream(1024);
    for (Iterator iter = locales.iterator(); iter.hasNext();)
    {
      // Failures are logged per locale, so one failed export does not stop the remaining locales.
      try
      {
        final Locale locale = (Locale) iter.next();
        bis.reset();
        exporter.exportResource(bis, uid, locale);
        final StringBuffer resourcename = new StringBuffer(uid);
        // The empty locale gives uid.properties; others give names such as uid_en_US.properties,
        // which getUIDFromBundleName and getLocaleFromBundleName parse back.
        if (locale != null && !"".equals(locale.toString()))
        {
          resourcename.append("_").append(locale.toString());
        }
        AbstractComponentResource resource = archive.createComponentResource(resourcename.toString()
            + ".properties", AbstractComponentResource.TYPE_LOCALE_RESOURCE);
        resource.setAction(AbstractComponentResource.RESOURCE_DEPLOY);
        // toByteArray returns a copy, so resetting the buffer afterwards leaves this resource's
        // content intact.
        resource.setContentAsStream(new ByteArrayInputStream(bis.toByteArray()));
        // Clears the buffer so the next locale starts empty.
        bis.reset();

      } catch (IOException e)
      {
        LOG.error("Error while exporting I18N resource :" + uid, e);
      } catch (ArchiveException e)
      {
        LOG.error("Error while exporting I18N resource :" + uid, e);
      }
    }
  }

  /**
   * redeploys all archives whose resources include file system assets.
   */
  public static void redeployArchivesContainFileSystemAssets()
  {
    DeploymentDBAgent.redeployArchivesContainFileSystemAssets();
  }

  /***
   * retrieves the component descriptor document from the component descriptor instance
   * @param component instance of component descriptor
   * @return Document which contains component id, name and other components required and previously defined
   * via required-component/previous component entries.
   */
  public static Document getBaseComponentXMLDocument(ComponentDescriptor component)
  {
    // The root element carries the descriptor's attributes. It is followed by one child per
    // required component, then one per previous component, then an empty detail element last.
    Document componentxml = DOMUtils.createDocument();
    Element componentElement = DOMUtils.createElement(componentxml, "epideploy:component", null);
    componentxml.appendChild(componentElement);

    DescriptorID id = component.getDescriptorID();
    componentElement.setAttribute("component-type", id.getComponentType());
    componentElement.setAttribute("component-id", id.getComponentID());
    componentElement.setAttribute("major-version", String.valueOf(id.getMajorVersion()));
    componentElement.setAttribute("minor-version", String.valueOf(id.getMinorVersion()));
    componentElement.setAttribute("build-version", id.getBuild());
    componentElement.setAttribute("title", id.getTitle());
    componentElement.setAttribute("description", id.getDescription());
    componentElement.setAttribute("epi-version", id.getEpiVersion());
    componentElement.setAttribute("epi-build", String.valueOf(id.getEpiBuild()));

    // Declares the epideploy prefix used by every element name in this document.
    componentElement.setAttribute("xmlns:epideploy", "http://vendor.example/deployment");

    DescriptorID dep[] = component.getRequiredComponents();

    if (dep != null)
    {
      for (int i = 0; i < dep.length; i++)
      {
        // Dependency entries carry only type, ID and versions; build, title and the other
        // descriptor fields are left out.
        Element elem = DOMUtils.createElement(componentxml, "epideploy:required-component", null);
        elem.setAttribute("component-type", dep[i].getComponentType());
        elem.setAttribute("component-id", dep[i].getComponentID());
        elem.setAttribute("major-version", String.valueOf(dep[i].getMajorVersion()));
        elem.setAttribute("minor-version", String.valueOf(dep[i].getMinorVersion()));
        componentElement.appendChild(elem);
      }
    }

    dep = component.getPreviousComponents();

    if (dep != null)
    {
      for (int i = 0; i < dep.length; i++)
      {
        Element elem = DOMUtils.createElement(componentxml, "epideploy:previous-component", null);
        elem.setAttribute("component-type", dep[i].getComponentType());
        elem.setAttribute("component-id", dep[i].getComponentID());
        elem.setAttribute("major-version", String.valueOf(dep[i].getMajorVersion()));
        elem.setAttribute("minor-version", String.valueOf(dep[i].getMinorVersion()));
        componentElement.appendChild(elem);
      }
    }

    componentElement.appendChild(DOMUtils.createElement(componentxml, "epideploy:detail", null));

    return componentxml;
  }

  /**
   * Transfers old bean definition files from the properties directory
   * to the WEB-INF/config/beans/defs directory of the web application
   * and deletes the old location afterwards.
   * 
   * @throws Exception
   */
  public static void dynamicUpgrade() throws Exception
  {
    // The lookup runs first, so a failed lookup throws even when there is nothing to upgrade.
    ExternalWebAppEnvironment env = (ExternalWebAppEnvironment) new PortalInitialContext()
        .lookup("com.garderen.portal.config.WebAppEnvironment");
    File oldDir = new File(Installation.properties_dir, "beans/defs");
    if (!oldDir.exists())
    { // We don't need anything to do as we don't have anything to upgrade
      return;
    }

    LOG.info("Live deployment upgrade in process...");
    File pluginDir = new File(env.getRootDirectory(), "WEB-INF/config/beans/defs");
    if (pluginDir.equals(oldDir))
    { // Stop, old and new locations are the same
      return;
    }
    if (!oldDir.canWrite())
    {
      LOG.error("You do not have write permission to " + oldDir.getAbsolutePath());
      return;
    }
    if (!pluginDir.exists())
    {
      pluginDir.mkdirs();
    }
    // If mkdirs did not create the directory, this check skips the transfer and leaves the old
    // directory in place.
    if (pluginDir.exists())
    {
      LOG.info("Transferring old PBDs to " + pluginDir);
      // We just copy all files from the old dir to the plugin dir
      File[] definitions = oldDir.listFiles();
      for (int i = 0; i < definitions.length; i++)
      {
        if (!definitions[i].isDirectory())
        { // We only copy the files
          File targetFile = new File(pluginDir, definitions[i].getName());
          // A file already present in the new location wins; the old copy is not transferred.
          if (!targetFile.exists())
          {
            LOG.info("Transferring " + definitions[i] + " to " + targetFile);
            FileUtils.copy(definitions[i], targetFile);
            // Keeps the original modification time on the copy.
            targetFile.setLastModified(definitions[i].lastModified());
          } else
          {
            LOG.debug("Not transferring " + definitions[i] + " to " + targetFile + " as it already exists.");
          }
        }
      }
      // The target is the parent of beans/defs, i.e. the beans directory, not defs itself.
      FileUtils.delete(oldDir.getParentFile()); // We delete the old dir
    }
    LOG.info("Live deployment upgrade finished");
  }

  /**
   * When a jar resource is removed and the server is WebLogic, deletes the
   * marker.dat file of the web application so that the server recognizes
   * the change in the content of the folder.
   * 
   * @param deletedResource
   */
  public static void supportApplicationServer(AbstractComponentResource deletedResource)
  {
    // Only jar resources (type 2) removed on WebLogic lead to the marker deletion.
    if (deletedResource.getType() == AbstractComponentResource.TYPE_JAR)
    {
      if (isRunningWebLogic())
      {
        // Information to obtain paths to AppServer and marker.dat
        String location = getWebAppEnvironment().getAppServerNodeName();
        File directory = getWebAppEnvironment().getRootDirectory();
        String applicationName;
        // The application name is the root path after /stage/, up to .war if present, with /
        // replaced by _. For example, .../stage/app/app.war gives app_app.
        if (directory.toString().indexOf(".war") == -1)
        {
          applicationName = directory.toString()
              .substring(directory.toString().indexOf("/stage/") + 7, directory.toString().length())
              .replace('/', '_');
        } else
        {
          applicationName = directory.toString()
              .substring(directory.toString().indexOf("/stage/") + 7, directory.toString().indexOf(".war"))
              .replace('/', '_');
        }
        // The marker sits three levels above the web application root, in
        // .wlnotdelete/extract/<node>_<application>/jarfiles.
        File file = new File(directory, "../../../.wlnotdelete/extract/" + location + "_" + applicationName
            + "/jarfiles/marker.dat");
        // A failure here only affects the log line; deletion is still attempted.
        try
        {
          LOG.info("marker location: " + file.getCanonicalPath());
        } catch (Exception exception)
        {
          LOG.error(exception);
        }

        if (file.exists())
        {
          file.delete();
        }
      }
    }
  }

  private static boolean isRunningWebLogic()
  {
    boolean isRunningWebLogic = false;
    ExternalWebAppEnvironment webappEnv = getWebAppEnvironment();
    //If the server is running and the server info contains "WebLogic"
    if (webappEnv.isRunningInServer() && webappEnv.getServletContext().getServerInfo().indexOf("WebLogic") != -1)
    {
      isRunningWebLogic = true;
    } else
    {
      isRunningWebLogic = false;
    }
    return isRunningWebLogic;
  }

  /**
   * The naming context is cached, but the environment is looked up on every call. On
   * NamingException the error is logged and null is returned.
   */
  private static ExternalWebAppEnvironment getWebAppEnvironment()
  {
    ExternalWebAppEnvironment retEnvironment = null;
    try
    {
      if (context == null)
      {
        context = new PortalInitialContext();
      }
      retEnvironment = (ExternalWebAppEnvironment) context.lookup("com.garderen.portal.config.WebAppEnvironment");
    } catch (NamingException ne)
    {
      LOG.error("Cannot initialize the portal context", ne);
    }
    return retEnvironment;
  }
}

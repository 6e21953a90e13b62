/*
 * Works out where the installation lives and which release it is. A static initializer first reads
 * the version and build from the portal section of the JAR manifests on the class path. It then
 * looks up the install, config, system and bootstrap directories and the log directory through the
 * portal naming context, and a naming failure aborts class loading with an Error. Most other
 * methods derive their answers from those public directory fields. The version file in the system
 * directory supplies the recorded version and build, file modification times stand in for install
 * and upgrade dates, and the default database supplies the schema version and date.
 */
package com.ixrotia.common;

import com.ixrotia.serialnumber.SerialNumberLocalManager;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.schema.Schema;
import com.ixrotia.sql.schema.SchemaConfig;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.config.PortalEnvironment;
import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.config.external.ExternalPortalEnvironment;
import com.garderen.portal.naming.PortalInitialContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.naming.NamingException;

/**
 * Get current version of this installation,
 * and/or the install directory.
 */
public final class Installation
{
  // constants
  public static final String VERSION_FILE = "vfn.dat";
  public static final String SERIAL_NUMBER_FILE = "sn.dat";

  /**
   * Used only by main to format the two dates, month first, with a time zone suffix.
   */
  private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");

  // static vars
  public static File install_dir = null;
  /**
   * Set during static initialization from the log_dir property of the portal system settings, not
   * from the environment like the other directories.
   */
  public static File logs_dir = null;
  public static File properties_dir = null;
  public static File system_dir = null;
  public static File bootstrap_dir = null;
  /**
   * Created lazily by getInstanceGUID and held only in memory, so a new value is generated each
   * time the class is loaded.
   */
  private static String instanceGUID = null;

  /**
   * Defaults kept when the version file or the manifests cannot be read. readVfn overwrites
   * version and build_number, and loadJARVersionDetails overwrites jarVersion and jarBuild_number.
   * A build number of 0 means not yet read, and both readers use that as their test for whether to
   * keep reading.
   */
  private static String version = "7.2.2";
  private static int build_number = 0;
  private static String jarVersion = "7.2.2";
  private static int jarBuild_number = 0;

  public static final int PASSWORD_ENCRYPTION_METHOD_NONE   = 0;
  public static final int PASSWORD_ENCRYPTION_METHOD_BASE64 = 1;
  public static final int PASSWORD_ENCRYPTION_METHOD_MD5    = 2;

  /**
   * Fixed at the MD5 method, value 2; getPasswordEncryptionVersion only reports it.
   */
  private static final int password_encryption_version = PASSWORD_ENCRYPTION_METHOD_MD5;

  public static boolean ms_java = false;
  public static String java_version = "";

  public static final String PRODUCT_PROPERTY = "vignette.product.name";
  public static final String PRODUCT_VAP = "vap";

  /**
   * Load the JAR version details and locate the installation
   * directories through the portal naming context.
   */
  static
  {
    java_version = System.getProperty("java.version", "undetermined");

    // Manifest details are read first and do not depend on the directories located below.
    loadJARVersionDetails();

    try
    {
      PortalInitialContext context = new PortalInitialContext();

      // The casts assume the context hands back the external environment and the portal system
      // objects; only NamingException is turned into a startup failure here.
      ExternalPortalEnvironment env = (ExternalPortalEnvironment)context.lookup(PortalEnvironment.CONTEXT_URI);
      install_dir = env.getInstallDir();
      properties_dir = env.getConfigDir();
      system_dir = env.getSystemDir();
      bootstrap_dir = env.getBootstrapDir();

      PortalSystem system = (PortalSystem)context.lookup(PortalSystem.CONTEXT_URI);
      logs_dir = new File(system.getProperties().getProperty("log_dir"));
    }
    catch (NamingException ne)
    {
      // Wrapping the NamingException as the cause and throwing an Error makes class initialization
      // fail, so later uses of the class fail too instead of running with null directories.
      StartupFailureError error = new StartupFailureError("Could not find or verify the vignette install path.");
      error.initCause(ne);
      throw error;
    }

    System.out.println("Vignette Portal Installation directory is: " + install_dir.getAbsolutePath());
  }

  /**
   * Attempt to load the version details from the JAR manifests for the portal.
   * Failures are reported on the console and do not fail subsequent code.
   */
  private static void loadJARVersionDetails()
  {
    final String PORTAL_ATTRIBUTES_SPACE = "com/garderen/portal";
    final Attributes.Name ATTRIBUTE_BUILD = new Attributes.Name("Implementation-Build");
    final Attributes.Name ATTRIBUTE_VERSION = Attributes.Name.IMPLEMENTATION_VERSION;

    try
    {
      // Lazily caches this class in installationClass and asks its class loader for every
      // META-INF/MANIFEST.MF it can see.
      Enumeration e = (installationClass == null ? (installationClass = classForName("com.ixrotia.common.Installation")) : installationClass).getClassLoader().getResources("META-INF/MANIFEST.MF");
      // Stops at the first manifest that yields a positive build number. A manifest with the
      // portal section but no usable build lets the scan continue, and a later manifest may then
      // overwrite jarVersion again.
      while ((jarBuild_number <= 0) && e.hasMoreElements())
      {
        URL url = (URL)e.nextElement();
        try
        {
          InputStream in = url.openStream();
          try
          {
            Manifest mf = new Manifest(in);
            // Only the named section "com/garderen/portal" is consulted. Manifests without it are
            // skipped without any message.
            Attributes attrs = mf.getAttributes(PORTAL_ATTRIBUTES_SPACE);
            if (attrs != null)
            {
              String build = (String)attrs.get(ATTRIBUTE_BUILD);
              if (build != null)
              {
                try
                {
                  jarBuild_number = Integer.parseInt(build.trim());
                }
                catch (NumberFormatException nfe)
                {
                  System.out.println("Malformed Build Details for [" + PORTAL_ATTRIBUTES_SPACE + "]: " + build);
                }
              }
              else
              {
                System.out.println("Missing Build Details for [" + PORTAL_ATTRIBUTES_SPACE + "]");
              }

              // This local shadows the static version field, so only jarVersion changes here and
              // the file-based version is left alone.
              String version = (String)attrs.get(ATTRIBUTE_VERSION);
              if ((version != null) && (version.length() > 0))
              {
                jarVersion = version;
              }
              else
              {
                System.out.println("Missing Version Details for [" + PORTAL_ATTRIBUTES_SPACE + "]");
              }
            }
          }
          finally
          {
            try
            {
              in.close();
            }
            catch (IOException ioe)
            {
            }
          }
        }
        catch (IOException ioe)
        {
          System.out.println("[Installation] Failure reading manifest at " + url.toExternalForm());
        }
      }
    }
    catch (IOException ioe)
    {
      System.out.println("[Installation] Failure getting all JAR manifests.");
    }

    // A build still at 0 or below means no manifest supplied one, whichever of the errors above
    // occurred.
    if (jarBuild_number <= 0)
    {
      System.out.println("[Installation] Version/Build Details for [" + PORTAL_ATTRIBUTES_SPACE + "] not located.  Using defaults.");
    }
  }

  /**
   * Passes the path to the portal StringUtils replace, with a target of two backslash characters
   * and a replacement of one backslash.
   */
  public static String cleanPath(String path)
  {
    return com.garderen.portal.util.StringUtils.replace(path, "\\\\", "\\");
  }

  /**
   * Builds a display string from the version file (the default one when vfnLoc is null or empty)
   * and adds a JAR note when the manifest details differ. Take a file with 7.2.2 build 15. JAR
   * 7.2.2 build 15 gives 7.2.2 (build 15). JAR build 16 gives 7.2.2 (build 15) (JAR build 16). JAR
   * 7.3 build 16 gives 7.2.2 (build 15) (JAR 7.3 build 16).
   */
  public static String getVersion(String vfnLoc)
  {
    StringBuffer res = new StringBuffer();

    int vfn_build;
    String vfn_version;

    if ((vfnLoc == null) || (vfnLoc.length() == 0))
    {
      vfn_build = getBuildNumber();
      vfn_version = getVersionOnly();
    }
    else
    {
      // The build read happens first and loads the file. The version call then finds build_number
      // set and does not read again, unless the file gave a build of 0.
      vfn_build = getBuildNumber(vfnLoc);
      vfn_version = getVersionOnly(vfnLoc);
    }

    res.append(vfn_version).append(" (build ").append(vfn_build).append(")");

    // A version mismatch already reports the JAR build, so the build-only note is needed only when
    // the versions agree.
    if (!vfn_version.equals(jarVersion))
    {
      res.append(" (JAR ").append(jarVersion).append(" build ").append(jarBuild_number).append(")");
    }
    else if (vfn_build != jarBuild_number)
    {
      /*
       * JAR should be same version as VFN
       */
      res.append(" (JAR build ").append(jarBuild_number).append(")");
    }

    return res.toString();
  }

  public static String getVersion()
  {
    return getVersion("");
  }

  public static String getVersionOnly()
  {
    readVfn("");
    return version;
  }

  public static String getVersionOnly(String vfnLocation)
  {
    readVfn(vfnLocation);
    return version;
  }

  public static String getSerialNumber()
  {
    return SerialNumberLocalManager.getSerialNumber();
  }

  public static File getInstallDir()
  {
    return install_dir;
  }

  public static int getBuildNumber()
  {
    readVfn();
    return build_number;
  }

  public static int getBuildNumber(String vfnLocation)
  {
    readVfn(vfnLocation);
    return build_number;
  }

  public static void readVfn()
  {
    readVfn("");
  }

  /**
   * Once build_number is nonzero, later calls return at once and ignore vfnLocation, so whichever
   * location is read first wins. A missing or unreadable file leaves build_number at 0, so every
   * later call tries again and prints its error again.
   */
  public static void readVfn(String vfnLocation)
  {
    if (build_number == 0)
    {
      File versionFile;

      if ((vfnLocation == null) || (vfnLocation.length() == 0))
      {
        // A null or empty location means vfn.dat in the system directory found during static
        // initialization.
        versionFile = new File(system_dir, Installation.VERSION_FILE);
      }
      else
      {
        versionFile = new File(vfnLocation);
      }

      String filename = versionFile.getAbsolutePath();

      FileInputStream fin = null;
      try
      {
        fin = new FileInputStream(versionFile);
        ObjectInputStream oin = new ObjectInputStream(fin);

        // The file holds Java serialized objects: an Integer build number first, then optionally a
        // String version.
        Integer num = (Integer)oin.readObject();

        build_number = num.intValue();

        // An IOException here, such as reaching the end of a file that holds only the build
        // number, keeps the previous version value while the build number just read stays in
        // effect.
        try
        {
          String ver = (String)oin.readObject();
          version = ver;
        }
        catch (IOException ie)
        {
        }
      }
      catch (StreamCorruptedException sex)
      {
        // Each failure kind gets its own message on standard error. None is rethrown, so callers
        // get the default or earlier values.
        System.err.println(filename.toString() + " corrupted file.");
      }
      catch (FileNotFoundException fex)
      {
        System.err.println(filename.toString() + " file not found!");
      }
      catch (OptionalDataException oex)
      {
        System.err.println(filename.toString() + " bad data.");
      }
      catch (ClassNotFoundException cex)
      {
        System.err.println(filename.toString() + " invalid class found.");
      }
      catch (IOException iex)
      {
        System.err.println(filename.toString() + " io error.");
      }
      finally
      {
        if (fin != null)
        {
          try
          {
            fin.close();
          }
          catch (IOException cex)
          {
          }
        }
      }
    }
  }

  public static int getPasswordEncryptionVersion()
  {
    return password_encryption_version;
  }

  /**
   * Run this to display the version information.
   */
  public static void main(String[] args)
  {
    System.out.println("\t" + getVersion());
    System.out.println("\tSerial Number: " + getSerialNumber());
    // Both dates come from file modification times, so copying or touching those files changes
    // what is shown.
    System.out.println("\tOriginal Installation Date: " + DATE_FORMATTER.format(getOriginalInstallationDate()));
    System.out.println("\tLast Upgrade Date: " + DATE_FORMATTER.format(getLastUpgradeDate()));
  }

  /**
   * Get the unique GUID for this portal instance.
   *
   * @return GUID for this portal instance
   */
  public static String getInstanceGUID()
  {
    // Double-checked creation: the lock is taken only while no GUID exists, and the second test
    // stops two threads that both saw null from each generating one. The lock object is the
    // interned VERSION_FILE string constant.
    if (instanceGUID == null)
    {
      synchronized (Installation.VERSION_FILE)
      {
        if (instanceGUID == null)
        {
          instanceGUID = UniqueIDFactory.makeUID();
        }
      }
    }
    return instanceGUID;
  }

  /**
   * Takes the install date from the last-modified time of sn.dat, looking in the system directory
   * and then the config directory. With neither present it returns the current time.
   */
  public static Date getOriginalInstallationDate()
  {
    File snFile = new File(system_dir, SERIAL_NUMBER_FILE);
    if (!snFile.exists())
    {
      snFile = new File(properties_dir, SERIAL_NUMBER_FILE);
    }

    if (!snFile.exists())
    {
      return new Date();
    }

    return new Date(snFile.lastModified());
  }

  /**
   * Takes the last upgrade date from the last-modified time of vfn.dat in the system directory, or
   * the current time when the file is absent.
   */
  public static Date getLastUpgradeDate()
  {
    File vfnFile = new File(system_dir, VERSION_FILE);

    if (!vfnFile.exists())
    {
      return new Date();
    }

    return new Date(vfnFile.lastModified());
  }

  /**
   * Path of tables.xml in the dbSetup folder under the system directory; whether the file exists
   * is not checked.
   */
  public static String getDefaultSchemaFilename()
  {
    File dbsetupDir = new File(system_dir, "dbSetup");
    File schemaFile = new File(dbsetupDir, "tables.xml");
    return schemaFile.getAbsolutePath();
  }

  public static Schema getDefaultSchemaFromFile()
    throws IOException
  {
    return new Schema(getDefaultSchemaFilename());
  }

  /**
   * Return the current schema version.
   * First attempts to read the stored schema config.  If not found, deduces it from the Schema itself.
   * @return String
   */
  public static String getSchemaVersion()
  {
    // Returned unchanged when an SQLException occurs, so a failure looks the same as a database
    // reporting 0.0.
    String version = "0.0";
    Connection dbConnection = null;
    SQLConnection conn = null;
    try
    {
      dbConnection = DBManagerUtils.getDBConnection("default.db");
      conn = SQLConnectionManager.getSQLConnection(dbConnection);

      SchemaConfig config = conn.getSchemaConfig();
      // Falls back to deducing the config when the database holds no stored one.
      if (config == null)
      {
        config = conn.deduceSchemaConfig();
      }
      version = config.getVersion();
    }
    catch (SQLException e)
    {
    }
    finally
    {
      // The raw Connection is closed before the SQLConnection wrapper's done is called. Each step
      // swallows any exception, so the second step still runs.
      try
      {
        if (dbConnection != null)
        {
          dbConnection.close();
        }
      }
      catch (Exception e)
      {
      }
      try
      {
        if (conn != null)
        {
          conn.done();
        }
      }
      catch (Exception e)
      {
      }
    }
    return version;
  }

  /**
   * Return the current data date.
   * First attempts to read the stored schema config.  If not found, deduces it from the Schema itself.
   * @return Date
   */
  public static Date getSchemaDate()
  {
    // Stays null when an SQLException occurs, which is how this method signals failure.
    Date date = null;
    Connection dbConnection = null;
    SQLConnection conn = null;
    try
    {
      dbConnection = DBManagerUtils.getDBConnection("default.db");
      conn = SQLConnectionManager.getSQLConnection(dbConnection);

      SchemaConfig config = conn.getSchemaConfig();
      if (config == null)
      {
        config = conn.deduceSchemaConfig();
      }
      date = config.getDate();
    }
    catch (SQLException e)
    {
    }
    finally
    {
      try
      {
        if (dbConnection != null)
        {
          dbConnection.close();
        }
      }
      catch (Exception e)
      {
      }
      try
      {
        if (conn != null)
        {
          conn.done();
        }
      }
      catch (Exception e)
      {
      }
    }
    return date;
  }

  public static String getProductIdentifier()
  {
    // Reads the product property, defaulting to vap, and lower-cases it so comparisons with
    // PRODUCT_VAP ignore the case it was set in.
    return System.getProperty(PRODUCT_PROPERTY,PRODUCT_VAP).toLowerCase();
  }

  /**
   * Cached result of <code>classForName</code> for this class.
   * Uninitialized this is null.  This serves as the JDK 1.1 equivalent
   * of the JDK 1.2 <code>Class.class</code> form.
   */
  static Class installationClass;

  /**
   * Method used to adapt a JDK 1.2 <code>Class.class</code> call to a JDK 1.1
   * one.
   */
  static Class classForName(String className)
  {
    try
    {
      // A missing class becomes NoClassDefFoundError, an unchecked Error, so callers such as the
      // static initializer need no try block.
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Extends Error rather than Exception so the static initializer may throw it without declaring
   * it.
   */
  private static class StartupFailureError
    extends Error
  {
    public StartupFailureError(String msg)
    {
      super(msg);
    }
  }
}

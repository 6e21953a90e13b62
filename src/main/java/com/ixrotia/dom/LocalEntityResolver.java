/*
 * Resolves XML external entities to local files so a SAX parser can read DTDs and similar
 * resources from disk. Identifiers starting with http: or https: get null, which hands them to the
 * parser's own resolution. File-style identifiers are opened directly. Failing that, the part of
 * the path below its nearest existing directory is searched under the base directory and then each
 * of its ancestors. Any other identifier is treated as relative and tried under the base
 * directory, then the install directory, then the properties directory. Each source returned has
 * its system ID set to the URL of the file's parent directory.
 */
package com.ixrotia.dom;

import com.ixrotia.common.ArrayUtils;
import com.ixrotia.common.Installation;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LocalEntityResolver implements EntityResolver {
	private static final LogWrapper LOG = new LogWrapper(LocalEntityResolver.class, "com.ixrotia.dom");
	
  /**
   * Used first for relative identifiers and as the starting point of the upward search in the
   * file-style second pass.
   */
  File baseDir;

  /**
   * By default the base is the config subdirectory of the install directory.
   */
  public LocalEntityResolver () {
    this.baseDir = new File(Installation.getInstallDir(),"config");
  }

  public LocalEntityResolver (File baseDir) {
    this.baseDir = baseDir;
  }

  /**
   * systemId must be non-null, since toLowerCase is called on it before any check.
   */
  public InputSource resolveEntity(String publicId, String systemId) {
    LOG.debug("LocalEntityResolver - resolving: public ID=" + publicId + " system ID=" + systemId);
    // The scheme test ignores case, so HTTP: is also left to the default resolver.
    if (systemId.toLowerCase().startsWith("http:")
        || systemId.toLowerCase().startsWith("https:")) {
      LOG.debug("LocalEntityResolver - " + systemId + " appears to be a URL.  Using default EntityResolver.");
      return null;
    }
    boolean isFileURL = false;
    // An absolute path counts as file-style if it, or any ancestor short of a filesystem root,
    // exists. For example, /opt/app/dtd/x.dtd qualifies when /opt exists, but /missing/x.dtd does
    // not when only / exists.
    if (systemId.startsWith("/")) {
      File[] roots = File.listRoots();
      File checkFile = new File(systemId);
      do {
        if (checkFile.exists() && !ArrayUtils.contains(roots, checkFile)) {
          isFileURL = true;
          break;
        }
        checkFile = checkFile.getParentFile();
      } while (checkFile != null);
    }
    File entityFile = null;
    // The user.dir prefix test is case-sensitive, unlike the file: test.
    if (isFileURL || systemId.toLowerCase().startsWith("file:")
        || systemId.startsWith(System.getProperty("user.dir"))) {
      LOG.debug("LocalEntityResolver - " + systemId + " appears to be a file URL.  Attempting local resolution.");
      try {
        String entityURLPath = systemId.toLowerCase().startsWith("file:") ? new URL(systemId).getPath() : systemId;
        // The canonical form drops . and .. segments. A missing file is turned into an IOException
        // here so that pass 2 runs.
        entityFile = new File(entityURLPath).getCanonicalFile();
        if (!entityFile.exists()) {
          throw new FileNotFoundException();
        }
        FileInputStream fis = new FileInputStream(entityFile);
        InputSource source = new InputSource(fis);
        source.setSystemId(entityFile.getParentFile().toURL().toString());
        LOG.debug("LocalEntityResolver - [pass 1]: resolved " + systemId + " with file " + entityFile);
        return source;
      } catch (IOException e) {
        LOG.debug("LocalEntityResolver - [pass 1]: could not resolve " + systemId + " at "
            + (entityFile != null ? entityFile.getAbsolutePath() : systemId));
        try {
          LOG.debug("LocalEntityResolver - starting pass 2");
          // The path is rebuilt because entityFile stays null when the first URL parse failed.
          String entityURLPath = systemId.toLowerCase().startsWith("file:") ? new URL(systemId).getPath() : systemId;
          entityFile = new File(entityURLPath).getCanonicalFile();
          File closestExistingParent = entityFile.getParentFile();
          while (closestExistingParent != null && 
              !closestExistingParent.exists()) {
            closestExistingParent = closestExistingParent.getParentFile();
          }
          if (closestExistingParent == null ||
              !closestExistingParent.exists()) {
            throw new FileNotFoundException();
          }
          // The path keeps its leading separator. For /build/tmp/dtd/a.dtd with only /build
          // existing, this gives /tmp/dtd/a.dtd, and File joins it beneath the base.
          String trueRelativePath = entityFile.getAbsolutePath().substring(closestExistingParent.getAbsolutePath().length());
          
          File base = this.baseDir.getCanonicalFile();
          entityFile = new File(base.getAbsolutePath(), trueRelativePath);
          // Climbs from the base toward the root. With base /opt/app/config it tries
          // /opt/app/config/tmp/dtd/a.dtd, then /opt/app/tmp/dtd/a.dtd, /opt/tmp/dtd/a.dtd and
          // /tmp/dtd/a.dtd.
          while (base != null && !entityFile.exists()) {
            base = base.getParentFile();
            if (base != null) {
              entityFile = new File(base.getAbsolutePath(),trueRelativePath);
            }
          }
          // A null base means even the root held no match.
          if (base == null || !entityFile.exists()) {
            throw new FileNotFoundException();
          }
          
          FileInputStream fis = new FileInputStream(entityFile);
          InputSource source = new InputSource(fis);
          source.setSystemId(entityFile.getParentFile().toURL().toString());
          LOG.debug("LocalEntityResolver - [pass 2]: resolved " + systemId + " with file " + entityFile);
          return source;
        } catch (IOException e1) {
          // A failure here falls through to the final warning and a null return.
          LOG.debug("LocalEntityResolver - [pass 2]: could not resolve " + systemId + " at variations of entity url and base dir.");
        }
      }
    } else {
      // assume it is a relative path and try to resolve locally
      LOG.debug("LocalEntityResolver - " + systemId + " appears to be a relative path.  Attempting local resolution from base dir.");
      // pass 1 -- resolve entity from base dir.  
      entityFile = new File(baseDir,systemId);
      // In this branch only FileNotFoundException from opening the stream moves on to the next
      // pass. A failure to build the system ID URL just logs a warning and the source is still
      // returned.
      try {
        FileInputStream fis = new FileInputStream(entityFile);
        InputSource source = new InputSource(fis);
        try {
          source.setSystemId(entityFile.getParentFile().toURL().toString());
        } catch (MalformedURLException e) {
          LOG.warning("LocalEntityResolver - [pass 1]: resolved " + systemId + " but could not set system ID on on InputSource.");
        }
        LOG.debug("LocalEntityResolver - [pass 1]: resolved " + systemId + " with file " + entityFile);
        return source;
      } catch (FileNotFoundException e) {
        // well...  it wasn't there.
        LOG.debug("LocalEntityResolver - [pass 1]: could not resolve " + systemId + " at " + entityFile.getAbsolutePath());
        // pass 2 -- resolve entity from vignette install dir
        try {
          // The install directory itself is searched, not its config subdirectory.
          entityFile = new File(Installation.getInstallDir(),systemId);
          FileInputStream fis = new FileInputStream(entityFile);
          InputSource source = new InputSource(fis);
          try {
            source.setSystemId(entityFile.getParentFile().toURL().toString());
          } catch (MalformedURLException e1) {
            LOG.warning("LocalEntityResolver - [pass 2]: resolved " + systemId + " but could not set system ID on on InputSource.");
          }
          LOG.debug("LocalEntityResolver - [pass 2]: resolved " + systemId + " with file " + entityFile);
          return source;
        } catch (FileNotFoundException e1) {
          // well -- it wasn't there either.
          LOG.debug("LocalEntityResolver - [pass 2]: could not resolve " + systemId + " at " + entityFile.getAbsolutePath());
          // pass 3 -- resolve entity from vignette properties dir, where it may reside.
          try {
            // Last local location tried for relative identifiers.
            entityFile = new File(Installation.properties_dir,systemId);
            FileInputStream fis = new FileInputStream(entityFile);
            InputSource source = new InputSource(fis);
            try {
              source.setSystemId(entityFile.getParentFile().toURL().toString());
            } catch (MalformedURLException e2) {
              LOG.warning("LocalEntityResolver - [pass 3]: resolved " + systemId + " but could not set system ID on on InputSource.");
            }
            LOG.debug("LocalEntityResolver - [pass 3]: resolved " + systemId + " with file " + entityFile);
            return source;
          } catch (FileNotFoundException e2) {
            // well -- it wasn't there either.
            LOG.debug("LocalEntityResolver - [pass 3]: could not resolve " + systemId + " at " + entityFile.getAbsolutePath());
          }
        }
      }
    }
    // Reached only after every local pass has failed. Returning null lets the parser fall back to
    // default resolution.
    LOG.warning("LocalEntityResolver - could not find entity " + systemId + " on local file system.  Will now try default EntityResolver.");
    return null;
  }
}

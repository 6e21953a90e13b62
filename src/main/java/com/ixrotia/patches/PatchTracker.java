package com.ixrotia.patches;

import com.garderen.portal.log.LogWrapper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * PatchTracker is used to keep track of installed patches, and is intended
 * for use in the following ways:
 * <ul>
 * <li>As a command line tool for determining which patches are installed
 * in a particular installation.</li>
 * <li>As a tool in upgrade utilities for testing whether or not a particular
 * patch is already installed.</li>
 * </ul>
 */
public class PatchTracker {

  /**
   * The class object is resolved once through classForName and cached in patchTrackerClass. If the
   * class cannot be found, initialization fails with NoClassDefFoundError.
   */
  private static final LogWrapper LOG = new LogWrapper(PatchTracker.patchTrackerClass == null ? (PatchTracker.patchTrackerClass = classForName("com.ixrotia.patches.PatchTracker")) : PatchTracker.patchTrackerClass,"com.ixrotia.patches");

  private static ResourceBundle installedPatches = null;
  static PatchTracker tracker;
  static Class patchTrackerClass;

  /**
   * Creates a new <code>PatchTracker</code> instance.
   */
  public PatchTracker() {
    try {

      // The bundle is static, so it is loaded once and shared by all instances. If loading fails
      // it stays null, and the next constructor tries again.
      if (installedPatches == null) {
        installedPatches = ResourceBundle.getBundle("com.ixrotia.patches.InstalledPatches");
      }
    } catch (Exception e) {
      LOG.error("InstalledPatches.properties file not found.");
    }
  }

  /**
   * Returns the shared instance, created on first use. Returns null if creation fails, because the
   * error is only logged.
   */
  public static PatchTracker getInstance() {
    if (tracker == null) {
      try {
        tracker = (PatchTracker)Class.forName("com.ixrotia.patches.PatchTracker").newInstance();
      } catch (Exception e) {
        LOG.error("ERROR getting default patch tracker.", e);
      }
    }

    return tracker;
  }

  /**
   * Builds a new table on every call. The "noInstalledPatches" marker key is left out, and the
   * table is empty when no bundle was loaded.
   */
  public Hashtable getPatches() {
    String currPatchKey;
    Hashtable allPatches = new Hashtable(7);

    if (installedPatches != null) {
      for (Enumeration patchKeys = installedPatches.getKeys(); patchKeys.hasMoreElements();) {
        if (!(currPatchKey = (String)patchKeys.nextElement()).equals("noInstalledPatches")) {
          allPatches.put(currPatchKey, installedPatches.getString(currPatchKey));
        }
      }

      return allPatches;
    } else {
      return allPatches;
    }

  }

  /**
   * Prints the list of installed patches.
   *
   * <p>This method dumps a list of the installed patches to the standard
   * output stream (System.out). This information is taken from the
   * InstalledPatches.properties file. If this file does not exist,
   * this list will be empty.</p>
   */
  public static void main(String[] args) {
    Hashtable patches = PatchTracker.getInstance().getPatches();
    Enumeration patchKeys = patches.keys();
    Enumeration patchValues = patches.elements();

    System.out.println("\nInstalled patches:\n");

    while (patchKeys.hasMoreElements() && patchValues.hasMoreElements()) {
      // Each line shows the value first, then the key.
      System.out.println("  " + patchValues.nextElement() + " - " + patchKeys.nextElement());
    }

  }


    /**
     * Turns the checked ClassNotFoundException into an error so it can be thrown from a static
     * field initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

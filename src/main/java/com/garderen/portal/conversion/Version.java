/*
 * Carries a portal version string and build number, either given directly or read from a file of
 * Java-serialized objects. Read failures are reported on standard error and leave default values
 * in place rather than throwing.
 */
package com.garderen.portal.conversion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

public class Version
{
  private String portalVersion;
  private int portalBuild;

  public Version(File vfn)
  {
    // These defaults survive any caught failure: build -1 and version null.
    int vfnBuild = -1;
    String vfnVersion = null;
    FileInputStream fin = null;
    try {
      fin = new FileInputStream(vfn);
      ObjectInputStream oin = new ObjectInputStream(fin);

      // The file must hold a serialized Integer first, which becomes the build, and then a String,
      // which becomes the version.
      Integer num = (Integer)oin.readObject();

      vfnBuild = num;
      String str;
      // An IOException on this second read is swallowed, so a file holding only the build yields
      // that build with a null version.
      try { str = (String)oin.readObject();

        vfnVersion = str;
      } catch (IOException ie)
      {
      }
    } catch (StreamCorruptedException sex) {
      System.err.println(new StringBuffer().append(vfn.getAbsolutePath()).append(" corrupted file.").toString());
    } catch (FileNotFoundException fex) {
      System.err.println(new StringBuffer().append(vfn.getAbsolutePath()).append(" file not found!").toString());
    } catch (OptionalDataException oex) {
      System.err.println(new StringBuffer().append(vfn.getAbsolutePath()).append(" bad data.").toString());
    } catch (ClassNotFoundException cex) {
      System.err.println(new StringBuffer().append(vfn.getAbsolutePath()).append(" invalid serialized object found.").toString());
    } catch (IOException iex) {
      System.err.println(new StringBuffer().append(vfn.getAbsolutePath()).append(" io error.").toString());
    } finally {
      if (fin != null) {
        try {
          fin.close();
        } catch (IOException cex) {
        }
      }
    }
    // The fields are assigned after the finally block, so they are set even when a catch branch
    // ran.
    this.portalVersion = vfnVersion;
    this.portalBuild = vfnBuild;
  }

  public Version(String version, int build)
  {
    this.portalVersion = version;
    this.portalBuild = build;
  }

  public String getVersion() {
    return this.portalVersion;
  }

  public int getBuild() {
    return this.portalBuild;
  }
}

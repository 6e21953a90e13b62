/*
 * Unpacks an uploaded archive that may contain nested .car entries into one FileComponentArchive
 * per component. setupCarrier recurses: if a JAR holds .car entries, each is extracted to a file
 * and processed in turn, and a JAR with none is itself wrapped as an archive and added. Cars
 * nested at any depth are therefore flattened into the carrier in entry order. When nested cars
 * exist, the outer JAR's other entries are not wrapped.
 */
package com.ixrotia.deployment.file;

import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ArchiveNotSupportedException;
import com.ixrotia.deployment.DeploymentUtils;
import com.ixrotia.deployment.GenericComponentArchiveCarrier;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class FileComponentArchiveCarrier extends GenericComponentArchiveCarrier {
  private static final LogWrapper LOG = new LogWrapper(FileComponentArchiveCarrier.class, "com.ixrotia.deployment.file");
  
  public FileComponentArchiveCarrier(File file) throws ArchiveException {
    if (file != null && file.exists()) {
      setName(file.getName());
      LOG.debug("Upload truck " + file.getName());
      setupCarrier(file);
    } else {
      throw new ArchiveException("TRUCK/CAR File does not exist");
    }
  }


  /**
   * Unlike the File constructor this one sets no name. The file made from the stream is deleted in
   * finally, even when setup fails.
   */
  public FileComponentArchiveCarrier(InputStream in) throws ArchiveException {
    File file = null;
    try {
      file = DeploymentUtils.getFileFromInputStream(in);
      setupCarrier(file);
    } catch (IOException ioe) {
      throw new ArchiveException("FileComponentArchiveCarrier construction failed " + ioe);
    } 
    finally {
      if (file != null) {
        file.delete();
      }
    }
  }
  

  /**
   * carFile holds the extracted nested car so that the finally block can delete it if recursion
   * throws. It is reset to null after a normal delete so it is not deleted twice.
   */
  private void setupCarrier(File file) throws ArchiveException {
    FileComponentArchive fca;
    File carFile = null;
    JarFile jf = null;
    try {
      jf = new JarFile(file);
      List cars = getCAREntries(jf);
      if (!cars.isEmpty()) {
        Iterator it = cars.iterator();
        while (it.hasNext()) {
          JarEntry j = (JarEntry)it.next();
          LOG.debug("Upload car entry " +j.getName());
          InputStream carIn = jf.getInputStream(j);
          carFile = DeploymentUtils.getFileFromInputStream(carIn);
          // call setupCarrier() recursively
          try {
            setupCarrier(carFile);
          } catch (ArchiveNotSupportedException ex) {
            throw ex;
          }
          carFile.delete();
          carFile = null;
        }
      // no nested cars, wrap the file directly
      } else {
        fca = new FileComponentArchive(file);
        add(fca);
      }
      jf.close();
      jf = null;
    } catch (ArchiveNotSupportedException ex) {
      throw ex;
    }    
    catch (IOException e) {
      throw new ArchiveException(e);
    }
    finally {
      try {
        if (carFile != null) {
          carFile.delete();
        }
        if (jf != null)
          jf.close();
      } catch (IOException e) {
      }
    }   
  }
  
  
  /**
   * Matching is case-insensitive, so "a/B.CAR" counts as a nested car, and directories are
   * skipped.
   */
  private List getCAREntries(JarFile jf) throws ArchiveException {
    List cars = new ArrayList();
    for (Enumeration enumeration = jf.entries(); enumeration.hasMoreElements();) {
      JarEntry j = (JarEntry)enumeration.nextElement();
      if (j == null || j.isDirectory())
        continue;
      if (j.getName().toLowerCase().endsWith(".car")) {
        cars.add(j);
      }
    }
    return cars;
  }

}

/*
 * Holds one resource of a component archive, with its type and name derived from the JAR entry
 * name by DeploymentUtils. The entry-based constructor also records size and timestamp.
 */
package com.ixrotia.deployment.file;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.DeploymentUtils;

import java.util.Date;
import java.util.jar.JarEntry;

public class FileComponentResource extends AbstractComponentResource {
  
  public FileComponentResource(AbstractComponentArchive archive, JarEntry j) throws ArchiveException {
    setArchive(archive);
    String zipname = j.getName();
    int type = DeploymentUtils.getResourceType(zipname);
    setType(type);
    String name = DeploymentUtils.getResourceNameFromZipEntryName(zipname);
    setName(name);
    // ZipEntry.getSize returns -1 when the size is unknown, and the int cast truncates sizes above
    // Integer.MAX_VALUE.
    setSize( (int) j.getSize());
    Date fileDate = new Date(j.getTime());
    setFileDate(fileDate);
  }
  
  /**
   * Sets no archive, size or date, only the name and the type derived from it.
   */
  public FileComponentResource(String name) {
    setName(name);
    int type = DeploymentUtils.getResourceType(name);
    setType(type);
  }
}

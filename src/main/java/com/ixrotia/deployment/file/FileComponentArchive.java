/*
 * Builds a component archive from a JAR-format file or stream by reading its component.xml into a
 * ComponentDescriptor, giving it a fresh archive ID, and wrapping every other file entry as a
 * FileComponentResource. Both constructors end in setupArchive, which must obtain the descriptor
 * before any resources are read. The JarFile is closed as soon as setup finishes, so all resource
 * content is pulled into the resources during construction. A missing descriptor, an unparsable
 * version, an unknown component type or an I/O error stops construction with an exception.
 */
package com.ixrotia.deployment.file;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.internal.VersionUtils;
import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ArchiveNotSupportedException;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.ComponentDescriptor;
import com.ixrotia.deployment.ComponentManagementServiceProvider;
import com.ixrotia.deployment.DeploymentContext;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DeploymentUtils;
import com.ixrotia.deployment.DescriptorID;
import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.dom.html.Entities;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FileComponentArchive extends AbstractComponentArchive {
  private static final LogWrapper LOG = new LogWrapper(FileComponentArchive.class, "com.ixrotia.deployment.file");
  /**
   * Any entry whose lower-cased name ends with this suffix ends the descriptor search in
   * getComponentDocument, even when component.xml has not yet been seen.
   */
  private static final String CAREXT = ".car";

  /**
   * Requires an existing file, and a null or missing file is rejected with ArchiveException. The
   * JarFile is closed in the finally block whether setup succeeded or not, and errors from that
   * close are ignored.
   */
  public FileComponentArchive(File file) throws ArchiveException {
    if (file != null && file.exists()) {
      
      LOG.debug("Upload car " + file.getName());
      JarFile jf = null;
      try {
        jf = new JarFile(file);
        setupArchive(jf);
      }
      catch (ArchiveException a) {
        // Rethrown unchanged so the caller sees the original message rather than a second
        // wrapping.
        throw a;
      }
      catch (IOException e) {
        throw new ArchiveException(e);
      }
      finally {
        try {
          if (jf != null)
            jf.close();
        }
        catch (IOException e) {
        }
      }
    }
    else {
      throw new ArchiveException("CAR File does not exist");
    }
  }

  /**
   * JarFile can only open a file, so the stream is first written out through DeploymentUtils. The
   * finally block closes the JarFile before deleting that file and runs even when setup fails.
   */
  public FileComponentArchive(InputStream in) throws ArchiveException {
    // convert inputstream to jarfile
    File file = null;
    JarFile jf = null;
    try {
      file = DeploymentUtils.getFileFromInputStream(in);
      jf = new JarFile(file);
      setupArchive(jf);
    }
    catch (ArchiveException a) {
      throw a;
    }
    catch (IOException e) {
      throw new ArchiveException(e);
    }
    finally {
      try {
        if (jf != null)
          jf.close();
        if (file != null)
          file.delete();
      }
      catch (IOException e) {
      }
    }
  }

  /**
   * The descriptor has to come first: the archive type is taken from its component type, and only
   * then are resources loaded. A null document (no component.xml, a .car entry reached first, or
   * an unrepairable parse) is reported as "Not a CAR". Node and deployment errors from the
   * descriptor are wrapped in ArchiveException.
   */
  private void setupArchive(JarFile jf) throws ArchiveException {
    try {
      Document doc = getComponentDocument(jf);
      if (doc == null)
        throw new ArchiveException("Not a CAR");
      ComponentDescriptor descriptor = constructComponentDescriptor(doc);
      setDescriptor(descriptor);
      String type = descriptor.getDescriptorID().getComponentType();
      setType(type);
      // A new UID is made on every construction, so loading the same file twice yields two
      // different archive IDs.
      String archiveID = UniqueIDFactory.makeUID();
      setArchiveID(archiveID);
      LOG.debug("New FileComponentArchive ArchiveID is " + getArchiveID() + " for component " + descriptor.getDescriptorID().getComponentType() + " " + descriptor.getDescriptorID().getComponentID());
      setupResources(jf);
    }
    catch (ArchiveException a) {
      throw a;
    }
    catch (UnrecognizedNodeException e) {
      throw new ArchiveException(e);
    }
    catch (DeploymentException e) {
      throw new ArchiveException(e);
    }
  }

  /**
   * Entries are read in JAR order. The in field is set back to null after each normal close, so
   * the finally block only closes a stream left open by a failure midway.
   */
  private void setupResources(JarFile jf) throws ArchiveException {
    InputStream in = null;
    try {
      for (Enumeration enumeration = jf.entries(); enumeration.hasMoreElements();) {
        JarEntry j = (JarEntry)enumeration.nextElement();
        // Directories and the descriptor and manifest entries are not resources. The check is
        // case-insensitive, so "META-INF/MANIFEST.MF" and "conf/Component.XML" are both skipped.
        if (j == null || j.isDirectory() || j.getName().toLowerCase().endsWith("component.xml") || j.getName().toLowerCase().endsWith("manifest.mf"))
          continue;
        in = jf.getInputStream(j);

        AbstractComponentResource acr = new FileComponentResource(this, j);
        acr.setContentAsStream(in);
        add(acr);
        in.close();
        in = null;
      }
    }
    catch (IOException e) {
      throw new ArchiveException(e);
    }
    finally {
      try {
        if (in != null)
          in.close();
      }
      catch (IOException e) {
      }
    }
  }

  /**
   * Returns the first component.xml in entry order, or null when none is found. For example, with
   * entries "x.car" then "component.xml" the loop breaks at "x.car" and returns null.
   */
  private Document getComponentDocument(JarFile jf) throws ArchiveException {
    Document doc = null;
    try {
      for (Enumeration enumeration = jf.entries(); enumeration.hasMoreElements();) {
        JarEntry j = (JarEntry)enumeration.nextElement();
        if (j == null || j.isDirectory())
          continue;
        if (j.getName().toLowerCase().endsWith(CAREXT))
          break;
        if (j.getName().toLowerCase().endsWith("component.xml")) {
          InputStream in = jf.getInputStream(j);
          doc = DOMUtils.getXMLDocumentFromStream(in);
          // A parse that yields no root element gets one repair attempt. A fresh stream is opened
          // because the first one has already been consumed by the parser.
          if (doc.getDocumentElement() == null) {
            in = jf.getInputStream(j);
            doc = fixAndGetComponentDocument(in);
          }
          break;
        }
      }
    }
    catch (IOException e) {
      throw new ArchiveException(e);
    }
    return doc;
  }

  /**
   * Reads all bytes, turns them into a String with the platform default charset, decodes entities
   * and parses the text again. It returns null if there is still no root element, and a read
   * failure is logged rather than thrown.
   */
  private Document fixAndGetComponentDocument(InputStream in) {
    Document result = null;
    try {
      byte b[] = DeploymentUtils.getByteArrayFromInputStream(in);
      String test = new String(b);
      String fixed = Entities.entityDecode(test);
      Document temp = DOMUtils.getXMLDocumentFromText(fixed);
      if (temp.getDocumentElement() != null) {
        result = temp;
      }
    }
    catch (IOException ex) {
      LOG.error("Cannot read the component.xml", ex);
    }
    return result;
  }

  /**
   * All identity data comes from attributes of the root element. Under DOM, getAttribute returns
   * an empty string for a missing attribute, so a missing major or minor version fails parseInt
   * and becomes an ArchiveException. The build version is kept as a plain string.
   */
  private ComponentDescriptor constructComponentDescriptor(Document doc) throws ArchiveException, DeploymentException, UnrecognizedNodeException {
    ComponentDescriptor descriptor = null;
    
    Element docElement = doc.getDocumentElement();
    String id = docElement.getAttribute("component-id");
    String type = docElement.getAttribute("component-type");
    String major = docElement.getAttribute("major-version");
    int majorversion;
    try {
      majorversion = Integer.parseInt(major);
    }
    catch (NumberFormatException ex) {
      throw new ArchiveException("Archive has invalide major version number", ex);
    }
    String minor = docElement.getAttribute("minor-version");
    int minorversion;
    try {
      minorversion = Integer.parseInt(minor);
    }
    catch (NumberFormatException ex) {
      throw new ArchiveException("Archive has invalide minor version number", ex);
    }
    String build = docElement.getAttribute("build-version");
    DescriptorID dd = new DescriptorID(type, id, majorversion, minorversion, build);
    if (docElement.hasAttribute("title")) {
      String title = docElement.getAttribute("title");
      dd.setTitle(title);
    }
    if (docElement.hasAttribute("description")) {
      String desc = docElement.getAttribute("description");
      dd.setDescription(desc);
    }
    String epiVersion;
    // When the root has no epi-version attribute, "4.0" is assumed. An archive that VersionUtils
    // reports as later is rejected here, before the build number, required components or detail
    // are read.
    if (docElement.hasAttribute("epi-version"))
      epiVersion = docElement.getAttribute("epi-version");
    else
      epiVersion = "4.0";
    if (VersionUtils.isLaterVersion(epiVersion)) {
      throw new ArchiveNotSupportedException("Car [" + type + "] " + id + " " + major + "." + minor + " is generated by a later Vignette Portal, version: " + epiVersion);
    }
    dd.setEpiVersion(epiVersion);
    // epi-build is optional, and an absent or non-numeric value leaves it at 0.
    int epiBuild = 0;
    if (docElement.hasAttribute("epi-build")) {
      try {
        epiBuild = Integer.parseInt(docElement.getAttribute("epi-build"));
      }
      catch (NumberFormatException ex) {
        epiBuild = 0;
      }
    }
    dd.setEpiBuild(epiBuild);
    descriptor = new ComponentDescriptor(dd);

    // getElementsByTagName matches descendants at any depth by their literal qualified name, so
    // the "epideploy:" prefix must be spelled exactly this way. Required components get a null
    // build version.
    NodeList reqlist = docElement.getElementsByTagName("epideploy:required-component");
    if (reqlist != null && reqlist.getLength() != 0) {
      for (int i = 0; i < reqlist.getLength(); i++) {
        Element req = (Element)reqlist.item(i);
        String reqType = req.getAttribute("component-type");
        String reqId = req.getAttribute("component-id");
        String reqMajor = req.getAttribute("major-version");
        int reqMajorVersion = StringUtils.getInt(reqMajor);
        String reqMinor = req.getAttribute("minor-version");
        int reqMinorVersion = StringUtils.getInt(reqMinor);
        DescriptorID requiredID = new DescriptorID(reqType, reqId, reqMajorVersion, reqMinorVersion, null);
        descriptor.addRequiredComponent(requiredID);

        // title & desc
        if (req.hasAttribute("title")) {
          String reqTitle = req.getAttribute("title");
          requiredID.setTitle(reqTitle);
        }
        if (req.hasAttribute("description")) {
          String reqDesc = req.getAttribute("description");
          requiredID.setDescription(reqDesc);
        }

      }
    }

    // Parsed the same way as required components, but registered with addPreviousComponent.
    NodeList prevlist = docElement.getElementsByTagName("epideploy:previous-component");
    if (prevlist != null && prevlist.getLength() != 0) {
      for (int i = 0; i < prevlist.getLength(); i++) {
        Element prev = (Element)prevlist.item(i);
        String prevType = prev.getAttribute("component-type");
        String prevId = prev.getAttribute("component-id");
        String prevMajor = prev.getAttribute("major-version");
        int prevMajorVersion = StringUtils.getInt(prevMajor);
        String prevMinor = prev.getAttribute("minor-version");
        int prevMinorVersion = StringUtils.getInt(prevMinor);
        DescriptorID prevID = new DescriptorID(prevType, prevId, prevMajorVersion, prevMinorVersion, null);
        descriptor.addPreviousComponent(prevID);

        // title & desc
        if (prev.hasAttribute("title")) {
          String prevTitle = prev.getAttribute("title");
          prevID.setTitle(prevTitle);
        }
        if (prev.hasAttribute("description")) {
          String prevDesc = prev.getAttribute("description");
          prevID.setDescription(prevDesc);
        }
      }
    }

    // Only the first epideploy:detail element is used. It is turned into a Serializable
    // configuration by the service provider registered for the component type, and a type with no
    // provider fails with DeploymentException.
    NodeList detlist = docElement.getElementsByTagName("epideploy:detail");
    if (detlist != null && detlist.getLength() != 0) {
      // specialist detail
      Element detail = (Element)detlist.item(0);
      ComponentDeploymentManager manager = ComponentDeploymentManager.getInstance();
      ComponentManagementServiceProvider provider = manager.getServiceProviderForType(type);
      if (provider == null)
        throw new DeploymentException("Type \"" + type + "\" is an unrecognized component type.");
      Serializable specialist = provider.constructConfigurationFromNode(detail);
      descriptor.setSpecialistConfiguration(specialist);
      // Runs after the required components were added, so for this type any dependencies gathered
      // above are cleared.
      if (type.equals("JSP Includes")) {
        // jsp includes cars don't depend on anything
        descriptor.clearDependencies();
      }
    }
    return descriptor;
  }

  public void save() throws ArchiveException {
  }

  public void deploy() throws DeploymentException {
  }

  public void deploy(DeploymentContext context) throws DeploymentException {
  }

  public void export(OutputStream os) throws ArchiveException {
  }

  public void export(File file) throws ArchiveException {
  }

  public AbstractComponentResource createComponentResource(String name, int type) {
    return null;
  }

  /**
   * Returns the shared immutable empty list from Collections.
   */
  public Collection getNewlyModifiedResources() {
    return Collections.EMPTY_LIST;
  }

  public Collection getNewlyModifiedResources(int type) {
    return Collections.EMPTY_LIST;
  }
}

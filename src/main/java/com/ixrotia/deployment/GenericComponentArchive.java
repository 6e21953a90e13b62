/*
 * Represents a component archive that has no archive class of its own. The service provider
 * registered for the archive's type supplies the deployment context, refreshes resources before
 * export and writes configuration into component.xml. Saving writes the archive through
 * DeploymentDBAgent and then saves each resource. Export writes a JAR holding component.xml
 * followed by one entry per resource that is not marked for deletion. Resources are created on
 * demand, and an existing one with the same name and type is reused.
 */
package com.ixrotia.deployment;

import com.ixrotia.common.Installation;
import com.ixrotia.common.internal.ZipOutputStreamProtector;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.uid.UniqueIDFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generic archive used for components without an archive implementation of their own.
 */
public class GenericComponentArchive extends AbstractComponentArchive {

    /**
     * Create a new GenericComponentArchive
     * @param type the type of component in this archive
     * @param componentID the components service identifier
     * @param majorVersion the major version of the archive
     * @param minorVersion the minor version of the archive
     * @param build the build of the archive
     */
    protected GenericComponentArchive(String type, String componentID, int majorVersion, int minorVersion, String build) { 
        // A new archive gets a fresh unique ID, and its descriptor is built from the type,
        // component ID, versions and build passed in.
        String archiveID = UniqueIDFactory.makeUID();
        setArchiveID(archiveID);
        DescriptorID did = new DescriptorID(type, componentID, majorVersion, minorVersion, build);
        ComponentDescriptor cd = new ComponentDescriptor(did);
        setDescriptor(cd);
        // Nothing has been written to the database yet, so the archive starts dirty; only a
        // completed save() clears the flag.
        setDirty(true);
        setType(type);
        setEverBeenDeployed(false);
    } 
    
    /**
     * Create a new empty GenericComponentArchive.
     */
    protected GenericComponentArchive() { }

    /**
     * @see ComponentArchive#deploy
     */
    public void deploy() throws DeploymentException {
        // The provider for this archive's type builds the context, which is then passed to
        // deploy(context); that overload has an empty body here, so only the lookup and context
        // creation take place.
        ComponentDeploymentManager manager = ComponentDeploymentManager.getInstance();
        ComponentManagementServiceProvider provider = manager.getServiceProviderForType(getType());
        DeploymentContext context = provider.getDeploymentContext(this);
        deploy(context);
    }
    
    /**
     * @see ComponentArchive#deploy
     */
    public void deploy(DeploymentContext context) throws DeploymentException { }

    /**
     * Save this archive and its resources to the deployment database.
     * @throws ArchiveException when errors are encounterd while saving
     */
    public void save() throws ArchiveException {
        try {
            // The archive is updated first and then each resource is saved in turn. If any step
            // throws, setDirty(false) is skipped and the archive stays dirty. An SQLException is
            // wrapped in ArchiveException.
            DeploymentDBAgent.updateArchive(this); 
            Iterator it = getAllComponentResources().iterator();
            while (it.hasNext()) {
                AbstractComponentResource resource = (AbstractComponentResource)it.next();
                resource.save();
            }
            setDirty(false);
        } catch (SQLException ex) {
            throw new ArchiveException("Cannot save Archive", ex);
        }
    }    
    
    /**
     * @see ComponentArchive#export
     */
    public void export(OutputStream os) throws ArchiveException, IOException {
        JarOutputStream jos = null;

        try {
            ComponentDeploymentManager manager = ComponentDeploymentManager.getInstance();
            ComponentManagementServiceProvider sp = manager.getServiceProviderForType(getType());
            /* Get a new snapshot only if this archive has never been deployed or if this archive is currently live. */
            if (!DeploymentDBAgent.doesArchiveExist(getArchiveID()) || DeploymentDBAgent.isArchiveDeployed(this)) {
                sp.synchronizeResourcesFromEnvironment(this);
            }
            Manifest man = new Manifest();
            // The manifest is empty, so the JAR gets a manifest entry with no attributes ahead of
            // component.xml.
            jos = new JarOutputStream(os, man);

            // store the component.xml
            JarEntry je_component = new JarEntry("component.xml");
            jos.putNextEntry(je_component);
            // Closing the PrintWriter inside writeComponentXML also closes the stream it is given.
            // jos is therefore passed only through the wrapper, because it must stay open for the
            // resource entries that follow.
            writeComponentXML(sp, new ZipOutputStreamProtector(jos));
            jos.closeEntry();

            // store each resource except those marked with action 1
            Iterator it = super.getAllComponentResources().iterator();
            while (it.hasNext()) {
                AbstractComponentResource res = (AbstractComponentResource)it.next();
                
                if (res.getAction() == AbstractComponentResource.RESOURCE_DELETE) {
                    continue;
                }
                // The entry name is derived from both the resource name and its type, and the
                // entry's timestamp is taken from the resource's file date.
                String zipEntryName = DeploymentUtils.getZipEntryNameFromResourceName(res.getName(), res.getType());
                JarEntry je = new JarEntry(zipEntryName);
                je.setTime(res.getFileDate().getTime());
                jos.putNextEntry(je);
                InputStream in = null;
                try {
                    in = res.getContentAsStream();
                    // Content is copied in 1024-byte chunks until read returns -1, and the jar
                    // stream is flushed after every chunk.
                    byte[] byteBuffer = new byte[1024];
                    int read;
                    while ( (read = in.read(byteBuffer)) > -1) {
                        jos.write(byteBuffer, 0, read);
                        jos.flush();
                    }
                } catch (ArchiveException ae) {
                    // WARNING - empty resource.
                    DeploymentLogger.getDefaultLogger().log(DeploymentLogger.WARNING, this, new FormattableString("Resource "+res.getName()+" content is empty", Locale.US));
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
                // This line is also reached when the content lookup threw ArchiveException. In
                // that case the entry is closed holding whatever was written, possibly nothing,
                // and export goes on with the next resource.
                jos.closeEntry();
            }    
            // The close here finishes the JAR on the normal path and lets its IOException
            // propagate. The close in the finally block covers the failure paths and ignores
            // errors.
            jos.close();
        } catch (UnrecognizedNodeException e) {
            // Failures from building component.xml or from the provider calls are wrapped in
            // ArchiveException. An IOException passes through unchanged.
            throw new ArchiveException(e);
        } catch (DeploymentException e) {
            throw new ArchiveException(e);
        } finally {
            if (jos != null) {
                try { jos.close(); } catch (IOException e) { }
            }
        }
    }
    
    /**
     * @see AbstractComponentArchive#createComponentResource
     */
    public AbstractComponentResource createComponentResource(String name, int type) {
        // An existing resource with this name and type is returned as it is, with its action left
        // unchanged. Only a new resource starts with RESOURCE_DEPLOY and is added to the archive.
        AbstractComponentResource res = getComponentResource(name, type);
        if (res != null) {
            // recycled resource
            return res;
        }
        res = new GenericComponentResource(this,name,type);
        add(res);
        return res;
    }
    
    /**
     * Create the component.xml document in the archive
     */
    private void writeComponentXML(ComponentManagementServiceProvider provider, OutputStream out)  throws IOException, UnrecognizedNodeException {

        ComponentDescriptor descriptor = getDescriptor();
        DescriptorID descriptorID = descriptor.getDescriptorID();

        Document doc = DOMUtils.createDocument();        
        // The root element is created without a namespace URI. The epideploy prefix is declared
        // later as a plain xmlns attribute on the root.
        Element root = DOMUtils.createElement(doc, "epideploy:component", null);
        doc.appendChild(root);
        // Either list may be null, in which case no elements are written for it. Each required or
        // previous component records its type, ID, and major and minor version, but not its build.
        DescriptorID[] required =  descriptor.getRequiredComponents();
        if (required != null) {
            for (int i=0;i<required.length;i++) {
                Element element = DOMUtils.createElement(doc, "epideploy:required-component", null);
                element.setAttribute("component-type", required[i].getComponentType());
                element.setAttribute("component-id", required[i].getComponentID());
                element.setAttribute("major-version", String.valueOf(required[i].getMajorVersion()));
                element.setAttribute("minor-version", String.valueOf(required[i].getMinorVersion()));
                root.appendChild(element);
            }
        }
        DescriptorID[] prev =  descriptor.getPreviousComponents();
        if (prev != null) {
            for (int i=0;i<prev.length;i++) {
                Element element = DOMUtils.createElement(doc, "epideploy:previous-component", null);
                element.setAttribute("component-type", prev[i].getComponentType());
                element.setAttribute("component-id", prev[i].getComponentID());
                element.setAttribute("major-version", String.valueOf(prev[i].getMajorVersion()));
                element.setAttribute("minor-version", String.valueOf(prev[i].getMinorVersion()));
                root.appendChild(element);
            }
        }
        Element detail = DOMUtils.createElement(doc, "epideploy:detail", null);
        // The provider fills the detail element before it is attached. Because detail is appended
        // after the loops, it comes after every required-component and previous-component child.
        provider.addConfigurationToNode(this, detail);   
        root.setAttribute("component-type", getType());
        root.setAttribute("component-id", descriptorID.getComponentID());
        root.setAttribute("major-version", String.valueOf(descriptorID.getMajorVersion()));
        root.setAttribute("minor-version", String.valueOf(descriptorID.getMinorVersion()));
        root.setAttribute("build-version", descriptorID.getBuild());
        root.setAttribute("title", descriptorID.getTitle());
        root.setAttribute("description", descriptorID.getDescription());
        // Besides the component's own version, the root records the version and build number of
        // the installation that produced the export.
        root.setAttribute("epi-version", Installation.getVersionOnly());
        root.setAttribute("epi-build", String.valueOf(Installation.getBuildNumber()));
        root.setAttribute("xmlns:epideploy", "http://www.ixrotia.com/deployment");
        root.appendChild(detail);
        PrintWriter writer = null;
        try {
            // The declaration is written by hand and names UTF-8 to match the writer's encoding.
            // saveToString is given only the root element, so the declaration is not emitted
            // twice.
            writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            writer.print(DOMUtils.saveToString(doc.getDocumentElement()));
        } finally {
            if (writer != null) {
                // Closing the writer flushes the buffered XML into the stream before it closes, so
                // component.xml is complete before the caller closes the entry.
                writer.close();
            }
        } 
    }
    
    /**
     * @see ComponentArchive#getNewlyModifiedResources()
     */
    public Collection getNewlyModifiedResources() {
        // Both overloads return the shared immutable empty list whatever the type argument, so
        // this archive never reports newly modified resources.
        return Collections.EMPTY_LIST;
    }
    
    /**
     * @see ComponentArchive#getNewlyModifiedResources(int)
     */
    public Collection getNewlyModifiedResources(int type) {
        return Collections.EMPTY_LIST;
    }    

}

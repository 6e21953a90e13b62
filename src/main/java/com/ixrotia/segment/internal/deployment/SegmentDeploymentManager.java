package com.ixrotia.segment.internal.deployment;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.AbstractDeploymentContext;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.ComponentDescriptor;
import com.ixrotia.deployment.ComponentManagementServiceProvider;
import com.ixrotia.deployment.ComponentTypeNotSupportedException;
import com.ixrotia.deployment.DeploymentContext;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DescriptorID;
import com.ixrotia.deployment.ImportException;
import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.segment.internal.CannotPersistException;
import com.ixrotia.segment.internal.Segment;
import com.ixrotia.segment.internal.SegmentException;
import com.ixrotia.segment.internal.SegmentManager;
import com.ixrotia.segment.internal.deployment.expression.ExpressionManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;

import java.io.Serializable;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The <code>SegmentDeploymentManager</code> class which specializes in exporting and importing Segment objects. */
public class SegmentDeploymentManager implements ComponentManagementServiceProvider {
    /** Variable for <code>instance</code>. */
    private static SegmentDeploymentManager instance = new SegmentDeploymentManager();

    /** Variable for <code>segmentDeploymentContext</code> of type <code>SegmentDeploymentContext</code> */
    private final SegmentDeploymentContext segmentDeploymentContext = new SegmentDeploymentContext();

    /** Variable for the <code>SUPPORTED_TYPES</code> of type <code>String(Array)</code> */
    private final String[] SUPPORTED_TYPES = new String[] { "Segment" };

    /** Member variable 'EPIDEPLOY_DETAIL' of type {@link String} */
    private static final String EPIDEPLOY_DETAIL = "epideploy:detail";

    /** <code>SegmentDeploymentManager</code> constructor. */
    private SegmentDeploymentManager() {
    }

    /** Method for getting instance of <code>SegmentDeploymentManager</code> */
    public static SegmentDeploymentManager getInstance() {
        // Single instance created eagerly when the class loads; the constructor is private.
        return instance;
    }

    /** Method for getting Valid Segment type. */
    public String[] getSupportedComponentTypes() {
        // Returns the field itself, not a copy, so callers must not modify the array.
        return SUPPORTED_TYPES;
    }

    /**
     * Method for constructing configuration from node.
     *
     * @param node The node type which has to be converted to a configuration.
     */
    public Serializable constructConfigurationFromNode(Node node) throws UnrecognizedNodeException {
        // The node must be an element named epideploy:detail; null and non-element nodes are
        // rejected.
        if ((node == null) || (node.getNodeType() != Node.ELEMENT_NODE) || (!((Element) node).getTagName().equals(EPIDEPLOY_DETAIL))) {
            throw new UnrecognizedNodeException("must find top level element node called epideploy:detail.");
        }

        // getElementsByTagName searches all descendants, not only direct children.
        NodeList elements = ((Element) node).getElementsByTagName("segment");

        // Zero or several segment elements are both rejected.
        if (elements.getLength() != 1) {
            throw new UnrecognizedNodeException("must find a single segment node in a segment component.xml called segment");
        }

        // The configuration is the segment element serialized to a String. addConfigurationToNode
        // and clusterDeploymentRequest cast it back to String.
        return DOMUtils.saveToString(elements.item(0));
    }

    /**
     * Method for getting Deployment context.
     *
     * @param archive The <code>AbstractComponentArchive</code> instance which has the segment's deployment context which has to be retrieved.
     */
    public DeploymentContext getDeploymentContext(AbstractComponentArchive archive) {
        // The same context is returned whatever the archive.
        return segmentDeploymentContext;
    }

    /**
     * Method for adding specialist configuration from <code>AbstractComponentArchive</code> instance to the node.
     *
     * @param archive <code>AbstractComponentArchive</code> instance.
     * @param node    <code>Node</code> instance
     */
    public void addConfigurationToNode(AbstractComponentArchive archive, Node node) throws UnrecognizedNodeException {
        if ((archive == null) || (node == null)) {
            throw new IllegalArgumentException("no null arguments allowed in SegmentDeploymentManager.addConfigurationToNode(AbstractComponentArchive,Node)");
        }

        ComponentDescriptor descriptor = archive.getDescriptor();
        String xmlString = (String) descriptor.getSpecialistConfiguration();
        // Parsed into a separate document, so the content is copied into a new element owned by
        // the target's document. DOM does not allow appending a node from another document.
        Document doc = DOMUtils.getXMLDocumentFromText(xmlString);
        Element docElement = doc.getDocumentElement();
        Document document = DOMUtils.getOwnerDocument(node);
        Element topElement = document.createElement(docElement.getNodeName());
        DOMUtils.copyInto(docElement, topElement);
        node.appendChild(topElement);
    }

    /**
     * Method for processing cluster deployment requests by importing the segment from the specialist configuration.
     *
     * @param archive <code>AbstractComponentArchive</code> instance.
     * @param TARGET_STAGE flag indicating the deployment stage of the component
     */
    public void clusterDeploymentRequest(AbstractComponentArchive archive, int TARGET_STAGE) throws DeploymentException {
        if (archive == null) {
            throw new IllegalArgumentException("no null arguments allowed in SegmentDeploymentManager.clusterDeploymentRequest(AbstractComponentArchive,int)");
        }

        archive.getComponentResource("criteria.ser", AbstractComponentResource.TYPE_MISC);

        // The specialist XML has the segment element as its root, as getComponentArchive writes
        // it.
        ComponentDescriptor descriptor = archive.getDescriptor();
        String specialistXML = (String) descriptor.getSpecialistConfiguration();
        Element element = DOMUtils.getXMLDocumentFromText(specialistXML).getDocumentElement();

        XMLSegmentImporter importer = new XMLSegmentImporter();

        try {
            // deploy runs only after the import succeeds; an ImportException leaves the archive
            // undeployed.
            importer.importObject(element);
            archive.deploy();
        } catch (ImportException ex) {
            throw new DeploymentException(ex);
        }
    }

    /**
     * Method for servers which receives deployment requests; nothing is done for segments.
     * @param archive <code>AbstractComponentArchive</code> instance.
     * @param TARGET_STAGE flag indicating the deployment stage of the component
     */
    public void serverDeploymentRequest(AbstractComponentArchive archive, int TARGET_STAGE) {
    }

    /**
     * Method for notifying modifications on archive and resource; nothing is done for segments.
     *
     * @param archive <code>AbstractComponentArchive</code> instance.
     * @param resource <code>AbstractComponentResource</code> instance.
     * @param operation flag indicating the operation which is being conducted on the resource
     */
    public void resourceChangeNotification(AbstractComponentArchive archive, AbstractComponentResource resource, int operation) {
    }

    /**
     * Method for servers which receives Undeployment requests; nothing is done for segments.
     * @param archive <code>AbstractComponentArchive</code> instance.
     * @param TARGET_STAGE flag indicating the deployment stage of the component
     */
    public void serverUndeploymentRequest(AbstractComponentArchive archive, int TARGET_STAGE) {
    }

    /**
     * Method for notifying the arrival of an archive; nothing is done for segments.
     *
     * @param archive <code>AbstractComponentArchive</code> instance.
     * @param otherEnvs The list of peers
     */
    public void archiveArrivalNotification(AbstractComponentArchive archive, List otherEnvs) {
    }

    /** Method for synchronizing resources from the environment; nothing is done for segments. */
    public void synchronizeResourcesFromEnvironment(AbstractComponentArchive archive) {
    }

    /**
     * Method for processing cluster undeployment requests by deleting the segment with the component's uid.
     *
     * @param archive <code>AbstractComponentArchive</code> instance.
     * @param TARGET_STAGE flag indicating the deployment stage.
     */
    public void clusterUndeploymentRequest(AbstractComponentArchive archive, int TARGET_STAGE) throws DeploymentException {
        // The component ID is the segment's UID.
        String uid = archive.getDescriptor().getDescriptorID().getComponentID();

        // Lookup failures are ignored, so archive.deploy still runs when the segment is
        // already gone.
        try {
            Segment segment = (Segment) SegmentManager.getInstance().getObjectFromUID(uid);
            SegmentManager.getInstance().deleteSegment(segment);
        } catch (UIDException ex) {
        } catch (CannotPersistException ex) {
            throw new DeploymentException(ex);
        }

        archive.deploy();
    }

    /**
     * Method for determining the deployment rule for the input <code>type</code>.
     *
     * @param type The string value indicating the type of the segment
     */
    public int getDeploymentRuleForType(String type) {
        // The same rule applies to every type.
        return 2;
    }

    /**
     * Method for returning the "full" representation of a segment component.
     *
     * @param uObj The segment to be exported
     * @param majorVersion The numerical representation of the major version
     * @param minorVersion The numerical representation of the minor version
     * @param SCHEME_ID The build passed on to the created archive
     */
    public AbstractComponentArchive getComponentArchive(UniquelyIdentifiable uObj, int majorVersion, int minorVersion, String SCHEME_ID) throws DeploymentException {
        if (uObj == null) {
            throw new IllegalArgumentException("no null arguments allowed in SegmentDeploymentManager.exportComponent(UniquelyIdentifiable,int,int,String)");
        }

        // Only the "Segment" UID type is accepted, which the Segment casts below depend on.
        if (!"Segment".equals(uObj.getUIDType())) {
            throw new ComponentTypeNotSupportedException("SegmentDeploymentManager cannot export " + uObj.getUIDType());
        }

        AbstractComponentArchive result = ComponentDeploymentManager.getInstance().createComponentArchive(uObj.getUIDType(), uObj.getUID(), majorVersion, minorVersion, SCHEME_ID);

        ComponentDescriptor descriptor = result.getDescriptor();

        // add dependencies on all custom expressions
        DescriptorID[] dids = ExpressionManager.getInstance().getAllDescriptorIDsOfType("CustomExpression");

        // Every segment archive depends on all custom expressions, not just those its conditions
        // use.
        for (int i = 0; i < dids.length; i++) {
            descriptor.addPreviousComponent(dids[i]);
        }

        DescriptorID descriptorID = descriptor.getDescriptorID();
        descriptorID.setTitle(((Segment) uObj).getTitle());
        descriptorID.setDescription(((Segment) uObj).getDescription());

        // set the specialist configuration of the segment
        try {
            Document doc = DOMUtils.createDocument();
            // Built with a null logger.
            com.ixrotia.segment.internal.deployment.DOMGenerator generator = new com.ixrotia.segment.internal.deployment.DOMGenerator(doc, null);
            generator.visitSegment(((Segment) uObj));
            // visitSegment adds exactly one segment element to the fragment, and that element
            // becomes the document root.
            doc.appendChild(generator.getDocumentFragment());

            // This string is what addConfigurationToNode and clusterDeploymentRequest parse back.
            String newSpecialistXML = DOMUtils.saveToString(doc);
            descriptor.setSpecialistConfiguration(newSpecialistXML);

            return result;
        } catch (com.ixrotia.segment.internal.SegmentException ex) {
            throw new DeploymentException(ex);
        }
    }

    /** <code>SegmentDeploymentContext</code> class for an implementation of the deployment context of the segment. */
    public class SegmentDeploymentContext extends AbstractDeploymentContext {
        /**
         * Segments have no web root deployment path; returns null.
         */
        public String getWebRootDeploymentPath() {
            return null;
        }

        /**
         * Segments have no misc deployment path; returns null.
         *
         * @param name - Represents the name of the descriptor component.
         */
        public String getMiscDeploymentPath(String name) {
            return null;
        }

        /**
         * Segments have no class root deployment path; returns null.
         */
        public String getClassRootDeploymentPath() {
            return null;
        }

        /**
         * Segments have no JAR root deployment path; returns null.
         */
        public String getJARRootDeploymentPath() {
            return null;
        }

        /**
         * Segments have no JSP root deployment path; returns null.
         */
        public String getJSPRootDeploymentPath() {
            return null;
        }
    }

    /** Method for returning the deployment scope of the archive. */
    public int getDeploymentScope(AbstractComponentArchive archive) {
        return 1;
    }

    /** Method for returning the deployment phases supported for the archive. */
    public int getSupportedDeploymentPhases(AbstractComponentArchive archive) {
        return 2;
    }
}

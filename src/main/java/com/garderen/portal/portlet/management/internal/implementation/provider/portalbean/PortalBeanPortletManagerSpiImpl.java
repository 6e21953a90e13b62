/*
 * Exposes PortalBeans through the portlet management SPI and keeps a legacy portlet registry in
 * step with them. A single lazily created instance wraps beans in PortalBeanPortletSpiImpl when
 * portlets are created, fetched, exported or imported. The same instance listens for "Modules" UID
 * registrations and for the "epi.portalbean.changed" topic, and passes beans outside the admin
 * categories to LegacyPortletAgent. Lookups by UID go through a UniquelyIdentifiableManager that
 * setPortalbeanUIDManager must supply before getPortlet, export, import, registration events or
 * change messages are handled; otherwise they throw IllegalStateException. Export writes a
 * serialized ArchiveWrapper holding the UID and the archive bytes, and import reads back only that
 * shape.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.portalbean;

import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.common.SerializationUtils;
import com.ixrotia.common.internal.WrapperException;
import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentDBAgent;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DescriptorID;
import com.ixrotia.deployment.file.FileComponentArchive;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanDeploymentManager;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.topic.Subscriber;
import com.ixrotia.topic.TopicManager;
import com.ixrotia.topic.TopicMessage;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistrationEvent;
import com.ixrotia.uid.internal.UIDRegistrationListener;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.internal.managementspi.PortletManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;
import com.garderen.portal.portlet.management.internal.managementspi.legacy.LegacyPortletAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Set;

/**
 * One shared instance is both the SPI and the event sink, so the listener and subscriber
 * registrations made in the constructor act on the same state the SPI methods use.
 */
public final class PortalBeanPortletManagerSpiImpl implements PortletManagerSpi,
        UIDRegistrationListener, Subscriber {

    private static final LogWrapper LOG = new LogWrapper(PortalBeanPortletManagerSpiImpl.class,
            "com.garderen.portal.portlet.internal.implementation.provider.portalbean");

    private UniquelyIdentifiableManager portalbeanUIDManager;

    /**
     * Beans whose category is in this set are left out of the legacy registry on registration and
     * on change messages. This class never reassigns the set.
     */
    private Set adminCategories = PortalBeanManager.HIDDEN_CATEGORIES;

    private static PortalBeanPortletManagerSpiImpl instance;

    /**
     * Synchronized on the class so that concurrent first calls build only one instance, and so
     * register the listener and topic subscription only once.
     */
    public static synchronized PortalBeanPortletManagerSpiImpl getInstance() {
        if (instance == null) {
            instance = new PortalBeanPortletManagerSpiImpl();
        }
        return instance;
    }

    /**
     * Does nothing; all setup happens in the constructor that getInstance runs.
     */
    public synchronized void initialize() {
    }

    private PortalBeanPortletManagerSpiImpl() {
        // Registration happens before any manager is set, so an event that arrives before
        // setPortalbeanUIDManager reaches getPortalbeanByUID and its IllegalStateException.
        UIDRegistry.getInstance().addUIDRegistrationListener("Modules",
                this);
        // subscribe to PortalBean changes so that the corresponding
        // legacy portlets can be updated.
        TopicManager topicMgr = TopicManager.getInstance();
        topicMgr.subscribe("epi.portalbean.changed", this);
    }

    public Set getAdminCategories() {
        return adminCategories;
    }

    /**
     * The type ID is resolved through the global UIDRegistry rather than the PortalBean manager,
     * so this works before setPortalbeanUIDManager has been called. The result is cast to
     * PortalBeanDescriptor, and that descriptor builds a fresh bean. A UIDException is rethrown as
     * PortletPersistenceException.
     */
    public PortletSpi createPortlet(PortletTypeSpi pTypeSpi)
            throws PortletPersistenceException {
        PortalBean portlet = null;
        try {
            PortalBeanDescriptor descriptor = (PortalBeanDescriptor) UIDRegistry.getInstance()
                    .getObjectFromUID(pTypeSpi.getID());
            portlet = descriptor.createBeanInstance();
        } catch (UIDException cfne) {
            throw new PortletPersistenceException(cfne);
        }
        return new PortalBeanPortletSpiImpl(portlet);
    }

    /**
     * Wraps the stored bean found by UID. A failed lookup becomes a PortletPersistenceException
     * whose message names the UID.
     */
    public PortletSpi getPortlet(String portletUID)
            throws PortletPersistenceException {
        PortalBean beanToWrap = null;
        try {
            beanToWrap = getPortalbeanByUID(portletUID);
            return new PortalBeanPortletSpiImpl(beanToWrap);
        } catch (UIDException e) {
            StringBuffer msg = new StringBuffer("Failed to load PortalBean with UID, ");
            msg.append(portletUID);
            msg.append(".");
            throw new PortletPersistenceException(msg.toString(), e);
        }
    }

    /**
     * Safety check that we only set the portalbeanUIDManager once to protect
     * against unexpected overwriting
     * 
     * @param m
     *            UID Manager for PortalBeans
     */
    public void setPortalbeanUIDManager(UniquelyIdentifiableManager m) {
        // Set-once rule: a second call throws even if it passes the same manager. Passing null
        // leaves the field unset, so a later call can still set it.
        if (portalbeanUIDManager == null) {
            portalbeanUIDManager = m;
        } else {
            throw new IllegalStateException("The portalbeanUIDManager can only be set once.");
        }
    }

    /**
     * Find the PortalBean with the corresponding UID
     * 
     * @param portletUID
     *            UID of the PortalBean
     * @return PortalBean that has a matching UID
     * @throws UIDException
     *             thrown when there is an UIDException fetching the PortalBean
     */
    private PortalBean getPortalbeanByUID(String portletUID)
            throws UIDException {
        if (portalbeanUIDManager == null) {
            // This should never happen .... but just in case, preventing
            // the possibility of an NPE.
            throw new IllegalStateException("Portalbean UniquelyIdentifiableManager is not registered yet.");
        }
        // Whatever the manager returns is cast to PortalBean; a null result passes through as
        // null.
        return (PortalBean) portalbeanUIDManager.getObjectFromUID(portletUID);
    }

    /**
     * Export runs in three steps: the bean's module instance is turned into a component archive,
     * the archive is written into memory, and then the UID and bytes are serialized together as an
     * ArchiveWrapper. The caller gets a stream over those serialized bytes.
     */
    public InputStream exportPortlet(PortletSpi pSPI)
            throws PortletPersistenceException {
        ByteArrayOutputStream bStream = null;
        if (pSPI == null) {
            throw new IllegalArgumentException("NULL value for SPI");
        }
        bStream = new ByteArrayOutputStream();
        try {
            PortalBean portalBean = getPortalbeanByUID(pSPI.getID());
            AbstractComponentArchive componentArchive = PortalBeanDeploymentManager.getInstance()
                    .exportModuleInstance(portalBean);
            componentArchive.export(bStream);
            // The UID travels with the archive so that importPortlet can look the bean up again
            // once it is deployed.
            ArchiveWrapper archiveWrapper = new ArchiveWrapper(pSPI.getID(),
                    bStream.toByteArray());
            byte[] retVal = SerializationUtils.getSerializedObjectData(archiveWrapper);
            return new ByteArrayInputStream(retVal);
        } catch (UIDException e) {
            StringBuffer msg = new StringBuffer("Failed to load PortalBean with UID, ");
            msg.append(pSPI.getID());
            msg.append(".");
            throw new PortletPersistenceException(msg.toString(), e);
        } catch (IOException e) {
            throw new PortletPersistenceException(e);
        } catch (DeploymentException de) {
            throw new PortletPersistenceException(de);
        } catch (ArchiveException ae) {
            throw new PortletPersistenceException(ae);
        } finally {
            if (bStream != null) {
                try {
                    // Closing a ByteArrayOutputStream has no effect; the returned stream is built
                    // from a copy taken by toByteArray.
                    bStream.close();
                } catch (Exception e) {
                    LOG.warning(e);
                }
            }
        }
    }

    public PortletSpi importPortlet(InputStream inStream)
            throws PortletPersistenceException, PortletResourceNotFoundException {

        if (inStream == null) {
            throw new IllegalArgumentException("Inputstream for Portlet Import cannot be NULL");
        }

        // Swap mode stays off for the whole import. The finally block restores it whether the
        // import succeeds or throws.
        AuthorizationManager.getAuthorizationManager().setPortalBeanPortletSwapMode(false);

        ObjectInputStream inputStm = null;
        InputStream instm = null;
        PortalBean pBean = null;
        try {
            // Uses the filtered stream, so a serialized object of any type other than
            // ArchiveWrapper, String or byte array fails before it is built.
            inputStm = createArchiveInputStream(inStream);
            ArchiveWrapper archiveWrapper = (ArchiveWrapper) inputStm.readObject();
            String uid = archiveWrapper.getProviderID();
            byte[] byteArray = archiveWrapper.getComponentArchiveByteArray();
            instm = new ByteArrayInputStream(byteArray);
            // The inner byte array is the archive written by export, and it is read back as a file
            // archive.
            AbstractComponentArchive cArchive = new FileComponentArchive(instm);

            // every component the archive depends on must already be deployed
            DescriptorID[] dependentIds = cArchive.getDescriptor()
                    .getAllDependentComponents();
            // Checked before any deployment. The first dependency that is not deployed aborts the
            // import with PortletResourceNotFoundException, wrapping a DeploymentException that
            // names the missing component ID.
            for (int count = 0; count < dependentIds.length; count++) {
                DescriptorID id = dependentIds[count];
                if (!DeploymentDBAgent.isComponentDeployed(id)) {
                    DeploymentException t = new DeploymentException(
                            "Cannot deploy Portlet because a required Portlet Type has not been deployed. The required Portlet Type ID is: "
                            + id.getComponentID());
                    throw new PortletResourceNotFoundException(t);
                }
            }

            ComponentDeploymentManager manager = ComponentDeploymentManager.getInstance();
            // Deployment is requested through the "Modules" provider. The lookup that follows
            // relies on the wrapper's UID being registered by the time this call returns; if it is
            // not, the UIDException becomes a PortletPersistenceException.
            manager.getServiceProviderForType("Modules").clusterDeploymentRequest(cArchive, 2);
            try {
                pBean = getPortalbeanByUID(uid);
            } catch (UIDException e) {
                StringBuffer msg = new StringBuffer("Failed to load PortalBean with UID, ");
                msg.append(uid);
                msg.append(", after import.");
                throw new PortletPersistenceException(msg.toString(), e);
            }

        } catch (IOException ioe) {
            // Also covers InvalidClassException from the filtered stream, so an unexpected class
            // in the data surfaces as PortletPersistenceException.
            throw new PortletPersistenceException(ioe);
        } catch (ClassNotFoundException e) {
            // A class on the whitelist that cannot be loaded is reported as a missing resource
            // rather than a persistence failure.
            throw new PortletResourceNotFoundException(e);
        } catch (DeploymentException de) {
            throw new PortletPersistenceException(de);
        } catch (ArchiveException ae) {
            throw new PortletPersistenceException(ae);
        } finally {
            // Runs on every path, before the streams are closed; close failures are only logged,
            // so they never replace the result or the original exception.
            AuthorizationManager.getAuthorizationManager().resetPortalBeanPortletSwapMode();
            if (inputStm != null) {
                try {
                    inputStm.close();
                } catch (IOException e) {
                    LOG.warning(e);
                }
            }
            if (instm != null) {
                try {
                    instm.close();
                } catch (IOException e) {
                    LOG.warning(e);
                }
            }
        }
        return (new PortalBeanPortletSpiImpl(pBean));
    }

    /**
     * Creates a stream that reads only an ArchiveWrapper and its fields.
     */
    private static ObjectInputStream createArchiveInputStream(InputStream in)
            throws IOException {
        // resolveClass accepts only three names: ArchiveWrapper, "[B" (the JVM name for byte[])
        // and String. Any other descriptor, such as a subclass of ArchiveWrapper, is rejected
        // before its class is loaded.
        return new ObjectInputStream(in) {
            protected Class resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!ArchiveWrapper.class.getName().equals(name)
                        && !"[B".equals(name)
                        && !String.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class in portlet archive");
                }
                // Names on the whitelist still go through normal class resolution, which can throw
                // ClassNotFoundException.
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * @see com.ixrotia.uid.internal.UIDRegistrationListener#uidRegistered(com.ixrotia.uid.internal.UIDRegistrationEvent)
     */
    public void uidRegistered(UIDRegistrationEvent e) {

        String uid = e.getUID();

        try {
            // Each newly registered "Modules" UID is loaded as a bean so that its category can be
            // checked.
            PortalBean pBean = getPortalbeanByUID(uid);
            String category = pBean.getCategory();
            // Example: a bean whose category is in adminCategories is skipped, so no legacy
            // portlet exists for it and later change messages also leave it alone.
            if (!(adminCategories.contains(category))) {
                PortalBeanPortletSpiImpl portlet = new PortalBeanPortletSpiImpl(pBean);
                LegacyPortletAgent.getInstance().registerLegacyPortlet(portlet);
            }
        } catch (PortletException pe) {
            LOG.error(pe);
        } catch (UIDException ue) {
            StringBuffer msg = new StringBuffer("Failed to load PortalBean with UID, ");
            msg.append(uid);
            msg.append(", when attempting to response to UID Registration Event.");
            LOG.error(msg.toString(), ue);
        }
    }

    /**
     * Deregistration needs only the UID and does no bean lookup or category check, so
     * LegacyPortletAgent receives every deregistered UID, including those of admin-category beans.
     */
    public void uidDeregistered(UIDRegistrationEvent event) {
        try {
            String uid = event.getUID();
            LegacyPortletAgent.getInstance().deregisterLegacyPortlet(uid);
        } catch (PortletException pe) {
            LOG.error(pe);
        }
    }

    /**
     * Reacts to the bean-changed topic. A null message throws at once, but lookup and update
     * failures are only logged.
     */
    public void onMessage(TopicMessage message) {
        if (message == null) {
            throw new NullPointerException("PortalBeanPortletManagerSpiImpl.onMessage(message==NULL){}");
        }

        WrapperException pe = null;
        // The changed object's UID is read from the message property and cast to String.
        String subjectUID = (String) message.getProperty("subjectUID");
        try {
            String typeOfTypeUID = UIDRegistry.getInstance()
                    .getTypeFromUID(subjectUID);
            // Only UIDs the registry types as "Modules" are handled; other subjects are ignored.
            if ("Modules".equals(typeOfTypeUID)) {
                PortalBean pBean = getPortalbeanByUID(subjectUID);
                // A null bean is neither updated nor passed to the category check, so it is
                // skipped without an exception.
                boolean conatinsCategory = pBean != null && adminCategories.contains(pBean.getCategory());
                if (pBean != null && !conatinsCategory) {
                   
                    PortalBeanPortletSpiImpl portlet = new PortalBeanPortletSpiImpl(pBean);
                    try {
                        LegacyPortletAgent.getInstance().updateLegacyPortlet(portlet);
                    } catch (PortletResourceNotFoundException e) {
                    // The registry may still know the UID while the
                    // PortalBean no longer exists, e.g. when the last CG site
                    // is deleted, so this exception is ignored.
                    }
                }
            }
        } catch (PortletPersistenceException e) {
            // Both checked exception types are held as a WrapperException and logged once in the
            // finally block, so onMessage does not pass them to the topic caller.
            pe = e;
        } catch (UIDException ue) {
            pe = ue;
        } finally {
            if (pe != null) {
                LOG.error(pe);
            }
        }
    }

}

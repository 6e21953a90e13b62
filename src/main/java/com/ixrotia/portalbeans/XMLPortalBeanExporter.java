/*
 * Collects the PortalBean objects handed to exportObject and later packs each one into a single
 * "portalbean" archive carrier through the deployment manager, stamped with the master exporter's
 * major, minor and build numbers. getComponentArchiveCarrier reads only what exportObject has
 * already added, so all objects must be exported before the carrier is built.
 */
package com.ixrotia.portalbeans;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.ComponentArchiveCarrier;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.GenericComponentArchiveCarrier;
import com.ixrotia.deployment.XMLExporterBase;
import com.ixrotia.deployment.XMLMasterExporter;
import com.ixrotia.i18n.format.FormattableString;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

/**
 * This {@link XMLExporterBase} implements XML export functionality for PortalBeans.
 * 
 */
public class XMLPortalBeanExporter extends XMLExporterBase {

    public XMLPortalBeanExporter(XMLMasterExporter pMasterExporter) {
        super(pMasterExporter);
    }

    /**
     * The PortalBean class is looked up once and cached in the static field; later calls reuse it.
     */
    public Collection getExportableClasses() {
        return Collections.singleton(_portalBeanClass == null
                  ? (_portalBeanClass = loadClass("com.ixrotia.portalbeans.PortalBean")): _portalBeanClass);
    }

    public void exportObject(Object pObject) {
        // Objects that are not PortalBeans are ignored rather than rejected.
        if (pObject instanceof PortalBean) {
            addExportedObject(pObject);
        }
    }

    /**
     * PortalBeans contribute no internationalization objects to the export.
     */
    public Collection getI18NObjects() {
        return Collections.EMPTY_LIST;
    }

    public ComponentArchiveCarrier getComponentArchiveCarrier() {
        ComponentArchiveCarrier carrier = new GenericComponentArchiveCarrier("portalbean");
        PortalBeanDeploymentManager beanManager = PortalBeanDeploymentManager.getInstance();
        Iterator i = getExportedObjects().iterator();
        while (i.hasNext()) {
            PortalBean bean = (PortalBean) i.next();
            // A DeploymentException for one bean is logged as a warning and the loop moves on, so
            // the carrier can hold fewer archives than beans exported.
            try {
                AbstractComponentArchive archive = beanManager.exportModuleInstance(bean, getMasterExporter().getMajorVersion(), getMasterExporter().getMinorVersion(), getMasterExporter().getBuild());
                carrier.add(archive);
            } catch (DeploymentException de) {
                getLogger().log(DeploymentLogger.WARNING, "Modules", bean.getUID(), new FormattableString(bean.getTitle(), Locale.US), new FormattableString("failed adding bena to carrier", Locale.US));
            }
        }
        return carrier;
    }
    
    /**
     * A missing class is rethrown as a NoClassDefFoundError, which is unchecked.
     */
    static Class loadClass(String pClassName){
    	try {
    		return Class.forName(pClassName);
    	} catch(ClassNotFoundException e){
    		throw new NoClassDefFoundError(e.getMessage());	
    	}
    }
    
    static Class _portalBeanClass;

}

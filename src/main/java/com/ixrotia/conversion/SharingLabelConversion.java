/*
 * Converts the entries of every sharing label in the repository, using the backwards-compatibility
 * registries. Each portal bean entry is swapped for its portlet, and each portal bean type entry
 * for its portlet type. The label is saved after each swap, and entries of other types are left as
 * they are. The checked repository and portlet errors it catches end the run with a false result
 * rather than an exception.
 */
package com.ixrotia.conversion;

import com.ixrotia.category.Category;
import com.ixrotia.category.CategoryNotFoundException;
import com.ixrotia.common.website.RepositoryUtils;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.repository.RepositoryException;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanTypeRegistry;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 *  This class iterates through all Sharing labels and replaces the portal beans and portal bean types
 *  in them with the corresponding portlets and portlet types.
 *  <p>
 */
public class SharingLabelConversion implements Upgradable {

    /** logger */
    private static LogWrapper LOG = new LogWrapper(SharingLabelConversion.class, "com.ixrotia.conversion");

    /**
     *  Gather all the portal beans and portal bean types in the sharing labels and replace them with
     *  their portlets and portlet types.
     *  <p>
     */
    public boolean upgrade(String toVersion, String fromVersion) {
        // Both registries are fetched once and reused for every label. A null label list does
        // nothing and counts as success. Any of the four caught exception types stops the
        // remaining labels, is logged, and makes the result false.
        boolean successful = true;
        LOG.info("[SharingLabelConversion] Starting upgrade....");
        PortalBeanTypeRegistry pbtRegistry = PortalBeanTypeRegistry.getInstance();
        PortalBeanRegistry pbRegistry = PortalBeanRegistry.getInstance();
        Exception exception = null;
        try {
            List sharingLabels = RepositoryUtils.getSharingLabels();
            if (sharingLabels != null) {
                Iterator iter = sharingLabels.iterator();
                while (iter.hasNext()) {
                    boolean isRemoved;
                    boolean isAdded;
                    Category cat = (Category) iter.next();
                    Collection uids = cat.getUniquelyIdentifiables();
                    Iterator it = uids.iterator();
                    while (it.hasNext()) {
                        UniquelyIdentifiable uid = (UniquelyIdentifiable) it.next();
                        // UID type "Modules" is cast to PortalBean and "ModuleTypes" to
                        // PortalBeanDescriptor, so the casts rely on that pairing.
                        if (uid.getUIDType().equals("Modules")) {
                            // The portlet is looked up before removal, so if the lookup throws,
                            // the label still holds its original entry.
                            Portlet p = pbRegistry.getPortletFromPortalBean((PortalBean) uid);
                            isRemoved = cat.remove(uid);
                            if (isRemoved)
                                LOG.debug("Successfuly removed UID= " + uid.getUID() + " of UID Type= " +
                                        uid.getUIDType() + "from sharing label " + cat.getTitle());
                            isAdded = cat.add(p);
                            if (isAdded)
                                LOG.debug("Successfuly added UID= " + p.getUID() + " of UID Type= " + p.getUIDType() +
                                        "from sharing label " + cat.getTitle());
                            // Each swap is saved at once, so entries processed before a failure
                            // stay saved; this method undoes none of them.
                            cat.save();
                        } else if (uid.getUIDType().equals("ModuleTypes")) {
                            PortletType pt = pbtRegistry.getPortletTypeFromPortalBeanType((PortalBeanDescriptor) uid);
                            isRemoved = cat.remove(uid);
                            if (isRemoved)
                                LOG.debug("Successfuly removed UID= " + uid.getUID() + " of UID Type= " +
                                        uid.getUIDType() + "from sharing label " + cat.getTitle());
                            isAdded = cat.add(pt);
                            if (isAdded)
                                LOG.debug("Successfuly added UID= " + pt.getUID() + " of UID Type= " + pt.getUIDType() +
                                        "from sharing label " + cat.getTitle());
                            cat.save();
                        }
                    }
                }
            }
        } catch (RepositoryException rex) {
            exception = rex;
        } catch (PortletResourceNotFoundException prnfex) {
            exception = prnfex;
        } catch (PortletPersistenceException ppex) {
            exception = ppex;
        } catch (CategoryNotFoundException cnfex) {
            exception = cnfex;
        } finally {
            // Runtime exceptions not caught above still pass through this block with exception
            // null, so they reach the caller without being logged here.
            if (exception != null) {
                LOG.error(exception);
                successful = false;
            }
        }
        if (successful) {
            LOG.info("[SharingLabelConversion] FINISHED upgrade SUCCESSFULLY.");
        } else {
            LOG.info("[SharingLabelConversion] upgrade FAILED");
        }
        return successful;
    }

    /**
     * No parameters are used; every name and value is ignored.
     */
    public void setParameter(String name, String value) {
    }

}

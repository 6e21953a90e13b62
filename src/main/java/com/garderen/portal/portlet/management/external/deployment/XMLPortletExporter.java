/*
 * Exports portlets through an XML master exporter by collecting them first and packaging them
 * later. exportObject keeps only Portlet instances, and getComponentArchiveCarrier turns each kept
 * portlet into a deployment archive stamped with the master exporter's major, minor and build
 * numbers. exportObject calls must therefore come before getComponentArchiveCarrier. A portlet
 * whose archive cannot be built is logged as a warning and left out, and the export goes on.
 */
package com.garderen.portal.portlet.management.external.deployment;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.ComponentArchiveCarrier;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.GenericComponentArchiveCarrier;
import com.ixrotia.deployment.XMLExporterBase;
import com.ixrotia.deployment.XMLMasterExporter;
import com.ixrotia.i18n.format.FormattableString;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.internal.implementation.deployment.PortletDeploymentManager;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

public final class XMLPortletExporter
  extends XMLExporterBase
{
  public static final String ARCHIVE_CARRIER_NAME = "portlet";
  // Portlet class, resolved by name on first use
  static Class portletClass;
  
  public XMLPortletExporter(XMLMasterExporter masterExporter)
  {
    super(masterExporter);
  }
  
  public Collection getExportableClasses()
  {
    if (portletClass == null) {
      portletClass = classForName("com.garderen.portal.portlet.management.external.Portlet");
    }
    // A one-element set, so Portlet is the only type this exporter claims from the master
    // exporter.
    return Collections.singleton(portletClass);
  }
  
  public void exportObject(Object object)
  {
    // Any object that is not a Portlet is ignored without an error.
    if ((object != null) && ((object instanceof Portlet)))
    {
      Portlet portlet = (Portlet)object;
      addExportedObject(portlet);
    }
  }
  
  public Collection getI18NObjects()
  {
    // Portlets contribute no localized objects to the export.
    return Collections.EMPTY_LIST;
  }
  
  public ComponentArchiveCarrier getComponentArchiveCarrier()
  {
    // The name passed here is the same string as ARCHIVE_CARRIER_NAME.
    ComponentArchiveCarrier carrier = new GenericComponentArchiveCarrier("portlet");
    PortletDeploymentManager portletDeploymentManager = PortletDeploymentManager.getInstance();
    Iterator iterator = getExportedObjects().iterator();
    while (iterator.hasNext())
    {
      Portlet portlet = (Portlet)iterator.next();
      if (portlet != null) {
        try
        {
          // Each archive carries the master exporter's version triple, so all archives in one
          // carrier share the same version.
          AbstractComponentArchive archive = portletDeploymentManager.getComponentArchive(portlet, getMasterExporter().getMajorVersion(), getMasterExporter().getMinorVersion(), getMasterExporter().getBuild());
          if (carrier != null) {
            carrier.add(archive);
          }
        }
        catch (DeploymentException deploymentException)
        {
          // The warning records the portlet's UID and title with an empty detail text, and the
          // loop then moves on to the next portlet.
          getLogger().log(DeploymentLogger.WARNING, "Portlet", portlet.getUID(), new FormattableString(portlet.getTitle(), Locale.US), new FormattableString("", Locale.US));
        }
      }
    }
    return carrier;
  }
  
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException classNotFoundException)
    {
      // Turns the checked exception into an Error so callers such as getExportableClasses need no
      // throws clause.
      throw new NoClassDefFoundError(classNotFoundException.getMessage());
    }
  }
}

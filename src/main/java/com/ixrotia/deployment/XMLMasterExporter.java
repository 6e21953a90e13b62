/*
 * Collects a set of XMLExporter plug-ins, sends every exported object to all of them, and merges
 * their output into one XML tree under a "site-export" root and one archive carrier. Callers
 * register exporters, either directly or by class name through reflection with this master as the
 * constructor argument. They then feed objects through exportObject and finally call
 * getComponentArchiveCarrier. That call picks the archive matching the export type, stores the
 * serialized document in its descriptor, and records every other archive as a prerequisite.
 * Exporters are kept in a HashSet, so the order in which they receive objects and contribute nodes
 * is not fixed.
 */
package com.ixrotia.deployment;

import com.ixrotia.dom.DOMUtils;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Creates the whole XML document for a site.
 */
public class XMLMasterExporter {
	
	private final static LogWrapper LOG = new LogWrapper(XMLMasterExporter.class, "com.ixrotia.deployment");

	/**
	 * The name of the root node of the XML tree.
	 */
	public static final String ROOT_NODE = "site-export";

	/**
	 * Only TYPE_SITE, TYPE_STYLE and TYPE_MODULE change the behaviour of
	 * getComponentArchiveCarrier; every other type uses the carrier name "noname".
	 */
	public static final int TYPE_MISC = -1;
	public static final int TYPE_SITE = 1;
	public static final int TYPE_MENU = 2;
	public static final int TYPE_PAGE = 3;
	public static final int TYPE_STYLE = 4;
	public static final int TYPE_CATEGORY = 5;
	public static final int TYPE_SETTINGS = 6;
	public static final int TYPE_REPOSITORY = 7;
	public static final int TYPE_MODULE = 8;
	public static final int TYPE_PERMISSION = 9;
	public static final int TYPE_THEME = 10;
	public static final int TYPE_USERGROUP = 11;

	
	private Document document;
	private int major;
	private int minor;
	private String build;
	private int type;
	private String siteUID = null;
	
	/**
	 * A set, so adding an equal exporter twice leaves one entry and add returns false.
	 */
	private Collection exporters = new HashSet();

	private DeploymentLogger logger = new DeploymentLogger("XMLMasterExporter");
	
	/**
	 * The site UID is null here, and unlike the six-argument constructor this one also copies the
	 * pass setting of the default deployment logger.
	 */
	public XMLMasterExporter(Document document, int major, int minor, String build, int type) {
		this(document, major, minor, build, type, null);
		logger.setPass(DeploymentLogger.getDefaultLogger().getPass());
	}

	public XMLMasterExporter(Document document, int major, int minor, String build, int type, String siteUID) {
		this.document = document;
		this.major = major;
		this.minor = minor;
		this.build = build;
		this.type = type;
		this.siteUID = siteUID;
	}
	
	public DeploymentLogger getDeploymentLogger() {
		return logger;
	}
	
	public int getMajorVersion() {
		return major;
	}
	
	public int getMinorVersion() {
		return minor;
	}
	
	public String getBuild() {
		return build;
	}
	
	public int getExportType() {
		return type;
	}
	
	public String getSiteUID() {
		return siteUID;
	}

	/**
	 * Returns the used document to create nodes to be added to the XML tree.
	 * 
	 * @return The document.
	 */
	public Document getDocument() {
		return document;
	}

	public boolean add(XMLExporter exporter) {
		return exporters.add(exporter);
	}

	/**
	 * Requires a public constructor taking an XMLMasterExporter. Every reflective failure caught
	 * below is logged and makes this return false instead of throwing.
	 */
	public boolean add(String exporterClassname) {
		XMLExporter exporter = null;
		try {
			Class clazz = Class.forName(exporterClassname);
			Constructor constuctor = clazz.getConstructor(XMLMasterExporter.class);
			exporter = (XMLExporter)constuctor.newInstance(this);
			} catch (ClassNotFoundException e) {
				LOG.warning("[XMLMasterExporter].[add] Class " + exporterClassname + " not found.");
			} catch (NoSuchMethodException e) {
				LOG.error("[XMLMasterExporter].[add] Constructor taking an XMLMasterExporter for class " + exporterClassname + " not found.");
			} catch (SecurityException e) {
				LOG.error("[XMLMasterExporter].[add] Constructor taking an XMLMasterExporter for class " + exporterClassname + " not found.");
			} catch (InstantiationException e) {
				LOG.error("[XMLMasterExporter].[add] Class " + exporterClassname + " could not be created as it is abstract.");
			} catch (IllegalAccessException e) {
				LOG.error("[XMLMasterExporter].[add] Constructor taking an XMLMasterExporter for class " + exporterClassname + " not public.");
			} catch (IllegalArgumentException e) {
				LOG.error("[XMLMasterExporter].[add] Constructor argument interpretation for class " + exporterClassname + " failed.");
			} catch (InvocationTargetException e) {
				LOG.error("[XMLMasterExporter].[add] Exception during constructor invocation of " + exporterClassname + ".", e.getTargetException());
			}
		if (exporter != null) {
			return add(exporter);
		}
		return false;
	}
	
	Collection getExporters() {
		return exporters;
	}
	
	/**
	 * Merged into a HashSet, so an object reported by several exporters appears once.
	 */
	public Collection getExportedObjects() {
		Collection result = new HashSet();
		for(Iterator i = getExporters().iterator();i.hasNext();) {
			XMLExporter exporter = (XMLExporter) i.next();
			result.addAll(exporter.getExportedObjects());
		}
		return result;
	}
	
	/**
	 * A LinkedList, so unlike getExportedObjects duplicates reported by different exporters are
	 * kept.
	 */
	public Collection getI18NObjects() {
	    Collection result = new LinkedList();
		for(Iterator i = getExporters().iterator();i.hasNext();) {
			XMLExporter exporter = (XMLExporter) i.next();
			result.addAll(exporter.getI18NObjects());
		}
	    return result;
	}
	
	public void exportObject(Object object) {
		exportObject(object, false);
	}
	
	public void exportObject(Object object, boolean exportFiles) {
		if (object != null) {
			for(Iterator i = getExporters().iterator();i.hasNext();) {
				XMLExporter exporter = (XMLExporter) i.next();
				exporter.exportObject(object, exportFiles);
			}
		}
	}

	/**
	 * Builds a new root element on each call from the shared document, adding one child node per
	 * exporter. It is not attached to the document here.
	 */
	public Node getNode() {
		Element result = document.createElement(ROOT_NODE);
		for (Iterator i = getExporters().iterator(); i.hasNext();) {
			XMLExporter exporter = (XMLExporter) i.next();
			result.appendChild(exporter.getNode());
		}
		return result;
	}	
	
	/**
	 * Example: with TYPE_SITE the child carrier named "site" supplies the export archive, while a
	 * "templatestyle" child holding two archives adds two DescriptorIDs to required. Every
	 * non-null child carrier is added to the result, and null ones are skipped.
	 */
	public ComponentArchiveCarrier getComponentArchiveCarrier(String name) {
		ComponentArchiveCarrier carrier= new GenericComponentArchiveCarrier(name);
		AbstractComponentArchive exportArchive = null;
		String carrierName = null;
		switch (type) {
			case TYPE_SITE:
				carrierName = "site";
				break;
			case TYPE_STYLE:
				carrierName = "templatestyle";
				break;
			case TYPE_MODULE:
				carrierName = "portlet";
				break;
			default:
				carrierName = "noname";
				break;
		}
		List required = new LinkedList();
		for (Iterator i = getExporters().iterator(); i.hasNext();) {
			XMLExporter exporter = (XMLExporter) i.next();
			ComponentArchiveCarrier child = exporter.getComponentArchiveCarrier(); 
			if (child == null) {
				continue;
			}
			carrier.add(child);
			if (child.getName().equals(carrierName)) {
				// Only the last archive of the matching child is kept as the export archive.
				for (Iterator in = child.iterator(); in.hasNext();) {
					exportArchive = (AbstractComponentArchive) in.next();
				}
				continue;
			}
			for (Iterator in = child.iterator(); in.hasNext();) {
				AbstractComponentArchive archive = (AbstractComponentArchive) in.next();
				ComponentDescriptor cd = archive.getDescriptor();
				DescriptorID did = cd.getDescriptorID();
				required.add(did);
			}
		}
		// If no child carrier has the expected name, no XML or prerequisites are set anywhere.
		if (exportArchive != null) {
			ComponentDescriptor cd = exportArchive.getDescriptor();
			// Style and module exports skip embedding the XML and the locale resources but still
			// get prerequisites.
			if (type != TYPE_STYLE && type != TYPE_MODULE) {
				// The root node becomes the document element, and a DOM document takes only one,
				// so this path can run once per document.
				document.appendChild(getNode());
				String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + DOMUtils.saveToString(document);
				cd.setSpecialistConfiguration(xml);
				addI18NResources(exportArchive);
			}
			for (Iterator it = required.iterator(); it.hasNext();) {
				DescriptorID did = (DescriptorID) it.next();
				cd.addPreviousComponent(did);
			}
		}
		return carrier;		
	}
	
	/**
	 * Marks every existing locale resource of the archive for deletion, then adds resources for
	 * the UID of each i18n object, which must implement UniquelyIdentifiable.
	 */
	private void addI18NResources(AbstractComponentArchive result) {
		for (Iterator i = result.getComponentResources(AbstractComponentResource.TYPE_LOCALE_RESOURCE).iterator(); i.hasNext();) {
			AbstractComponentResource ac = (AbstractComponentResource) i.next();
			ac.setAction(AbstractComponentResource.RESOURCE_DELETE);
		}
		for (Iterator e = getI18NObjects().iterator(); e.hasNext();) {
			UniquelyIdentifiable object = (UniquelyIdentifiable) e.next();
			DeploymentUtils.addI18NResourcesForObject(result, object.getUID());
		}
	}
}

package com.ixrotia.metrics.agent;

import com.ixrotia.common.FileData;
import com.ixrotia.common.Installation;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.WebData;
import com.ixrotia.common.internal.DoubleHashMap;
import com.ixrotia.common.internal.DoubleMap;
import com.ixrotia.common.internal.SignedObjectUtils;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.entitlement.EntitlementManager;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metrics.InvalidMetricsMapException;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This particular util framework only applies to metrics. The maps translate
 * metrics namespaces and attributes (which are xml based) into database tables
 * and columns, and into xml elements and attributes. The mappings are read from
 * config files and cached in the metastore, so they can be reloaded on the fly.
 */
public class MetricsDataUtil {
	/** Log interface */
	private static final LogWrapper LOG = new LogWrapper((MetricsDataUtil.metricsDataUtilClass == null ? (MetricsDataUtil.metricsDataUtilClass = loadClassByName("com.ixrotia.metrics.agent.MetricsDataUtil")) : MetricsDataUtil.metricsDataUtilClass), "com.ixrotia.metrics.agent");

    private static final String METRICS_FOLDER = "metrics/";
    private static final String METRICSMAP_DOC = ".metricsmap";

    private static final String NOT_APPLICABLE = "--";
    private static final String ROOT = "root";

    private MetaStoreFolder metricsFolder = null;

    private MetricsDataUtil() {
		// MetricsMapper.reload() writes its results through this object. The singleton is
		// published by getInstance() only after construction completes.
        MetaStore store = MetaStore.getDefaultMetaStore();
        MetaStoreFolder systemFolder = store.getSystemFolder();
        // The metrics folder under the system folder is created if absent.
        metricsFolder = systemFolder.getFolder(METRICS_FOLDER, true);

		// Cached maps from the metastore are loaded first so lookups work even if the following
		// reload() fails.
		deserializeFromMetaStore();

		reload();
	}

    private static volatile MetricsDataUtil instance;
	private static Object singletonMutex = new Object();

	/**
	 * The first call builds the instance, which reads the metastore and reloads all three map
	 * sources, possibly over the network.
	 */
	public static MetricsDataUtil getInstance() {
		if(instance == null) {
			synchronized (singletonMutex) {
				if(instance == null) {
					instance = new MetricsDataUtil();
				}
			}
		}

		return instance;
	}

	private Map namespace2table = new HashMap();
    private Map namespace2XML = new HashMap();
    private Map namespaceXMLRenderable = new HashMap();

    private DoubleMap attribute2column = new DoubleHashMap();
    private DoubleMap attribute2XML = new DoubleHashMap();
    private DoubleMap attributeXMLRenderable = new DoubleHashMap();

    //tag info
    private Map parent = new HashMap();
    private Map keys = new HashMap();
    private Map attributes = new HashMap();
    private DoubleMap attribute2display = new DoubleHashMap();

    private MetricsMapper mapper = new MetricsMapper();

	/**
	 * Return the table name based on the given metrics file namespace.
	 * @param metricsnamespace <code>String</code> the unique namespace found in
	 * the metrics file
	 * @return <code>String</code> the table associated with the given metric namespace
	 */
	public String getTableFromNameSpace(String metricsnamespace) {
		// "--" marks a name-space with no table, so callers get null.
		if(NOT_APPLICABLE.equals(metricsnamespace))
			return null;

		String tablename = (String) namespace2table.get(metricsnamespace);
		// Falls back to the name-space itself only when no entry exists. A mapped name-space with
		// an absent table attribute returns "".
		if(tablename == null) return metricsnamespace;
		else return tablename;
	}

	/**
	 * Return the column associated with the given attribute name (which is
	 * provided by the metrics file namespace).
	 * @param metricsnamespace <code>String</code> the unique namespace found in
	 * the metrics file
	 * @param attribname <code>String</code> the tag or attribute which is one
	 * of the members of the given namespace
	 * @return <code>String</code> the table column associated with the given attribute
	 */
	public String getColumnFromAttribute(String metricsnamespace, String attribname) {
		if(NOT_APPLICABLE.equals(attribname))
			return null;
		
		String column = (String) attribute2column.get(metricsnamespace, attribname);
		// Falls back to the attribute name only when no entry exists. An absent tablecolumn
		// attribute gives "".
		if(column == null) return attribname;
		else return column;
	}

    /**
     * Returns whether the given metrics namespace is to be sent as a part of the xml metrics. Default is false.
     * @param metricsnamespace
     * @return boolean
     */
    public boolean isNameSpaceXMLRenderable(String metricsnamespace) {
        // Name-spaces without an entry, such as custom MBeans, count as not renderable.
        Boolean nameSpaceXmlRenderable = (Boolean) namespaceXMLRenderable.get(metricsnamespace);
        if(nameSpaceXmlRenderable == null) return false;
        return nameSpaceXmlRenderable.booleanValue();
    }

    /**
     * Returns whether the given metrics attribute is to be sent as a part of the xml metrics. Default is false.
     * @param metricsnamespace <code>String</code>
     * @param attribname <code>String</code>
     * @return boolean
     */
    public boolean isAttributeXMLRenderable(String metricsnamespace, String attribname) {
        Boolean attribXmlRenderble = (Boolean) attributeXMLRenderable.get(metricsnamespace, attribname);
        if(attribXmlRenderble == null) return false;
        return attribXmlRenderble.booleanValue();
    }

	/**
	 * Return the XML tag associated with the given metrics file namespace.
	 * @param metricsnamespace <code>String</code> the unique namespace found in
	 * the metrics file
	 * @return <code>String</code> the xml representation of the namespace
	 */
	public String getXMLTagFromNameSpace(String metricsnamespace) {
		String xmlelement = (String) namespace2XML.get(metricsnamespace);
		// Falls back only when no entry exists. Custom MBean name-spaces have none, so they return
		// their own name.
		if(xmlelement == null) return metricsnamespace;
		else return xmlelement;
	}

	/**
	 * Return the XML tag(attribute) associated with the given attribute name (which
	 * is provided by the metrics file namespace).
	 * @param metricsnamespace <code>String</code> the unique namespace found in
	 * the metrics file
	 * @param attribname <code>String</code> the tag or attribute which is one
	 * of the members of the given namespace
	 * @return <code>String</code> the xml tag(attribute) associated with the given
	 * attribute
	 */
	public String getXMLAttributeFromAttribute(String metricsnamespace, String attribname) {
		String xmltag = (String) attribute2XML.get(metricsnamespace, attribname);
		// Attributes from custom MBeans have no XML entry and return their own name.
		if(xmltag == null) return attribname;
		else return xmltag;
	}

	/**
	 * Get a list of Strings representing the namespaces whose parent is
	 * "root".
	 * @return <code>List</code> A list of <code>String</code>
	 */
	public List getRootNameSpaces() {
		List roots = new LinkedList();
		Iterator iter = parent.keySet().iterator();
		String namespace = null;
		String parentname = null;
		while(iter.hasNext()) {
			namespace = (String) iter.next();
			parentname = (String) parent.get(namespace);
			// Case and surrounding whitespace are ignored here, so " Root " matches.
			// getChildNameSpaces compares exactly.
			parentname = parentname.toLowerCase().trim();
			if(ROOT.equals(parentname)) {
				roots.add(namespace);
			}
		}

		return roots;
	}

	/**
	 * Get a list of Strings represents all the children of the given parent
	 * node.
	 * @return <code>List</code> A list of <code>String</code>
	 */
	public List getChildNameSpaces(String parentnamespace) {
		List children = new LinkedList();
		// A null or blank parent yields an empty list rather than a scan.
		if(StringUtils.isEmptyIgnoreWhitespace(parentnamespace)) return children;
		Iterator iter = parent.keySet().iterator();
		String namespace = null;
		String parent = null;
		while(iter.hasNext()) {
			namespace = (String) iter.next();
			parent = (String) this.parent.get(namespace);
			// Exact, case-sensitive match with no trimming, unlike getRootNameSpaces().
			if(parentnamespace.equals(parent)) {
				children.add(namespace);
			}
		}

		return children;
	}

	/**
	 * Get the parent of the given namespace
	 * @param namespace <code>String</code> the unique namespace found in the 
	 * metrics file
	 * @return <code>String</code> the unique namespace of the parent of the
	 * given namespace
	 */
	public String getParentNameSpace(String namespace) {
		if(StringUtils.isEmptyIgnoreWhitespace(namespace)) return null;
		return (String)parent.get(namespace);
	}

	/**
	 * Get a list of attribute names which represent the keys for the given
	 * namespace.
     * @param namespace <code>String</code> the unique namespace found in the
	 * metrics file
     * @return List
     */
	public List getKeys(String namespace) {
		// Returns the cached list itself, or null for an unknown name-space. Changing it changes
		// the cache.
		return (List)keys.get(namespace);
	}

	/**
	 * Get a list of attribute names which represent the attributes for the
	 * given namespace.
     * @param namespace <code>String</code> the unique namespace found in the
	 * metrics file
     * @return List
     */
	public List getAttributes(String namespace) {
		// Returns the cached list itself, or null for an unknown name-space.
		return (List)attributes.get(namespace);
	}

    /**
     * Sorted list of the display names of all xml renderable attributes of the
     * xml renderable metrics namespaces.
     * @return List
     */
    public List getSubmittedAttributes() {
        List submittedAttributes = new ArrayList();
        Iterator iterNamespaces = namespace2table.keySet().iterator();
        String namespace;
        Iterator iterAttribs;
        String attrib;
        String attribDisplay;
        while(iterNamespaces.hasNext()) {
            namespace = (String) iterNamespaces.next();
            //checking if the namespace needs to be sent or not
            Boolean nameSpaceXmlRenderable = (Boolean)namespaceXMLRenderable.get(namespace);
            if(nameSpaceXmlRenderable != null && nameSpaceXmlRenderable.booleanValue()) {
                iterAttribs = attributeXMLRenderable.get(namespace).keySet().iterator();
                while(iterAttribs.hasNext()) {
                    attrib = (String) iterAttribs.next();
                    Boolean attribXmlRenderble = (Boolean)attributeXMLRenderable.get(namespace, attrib);
                    if(attribXmlRenderble != null && attribXmlRenderble.booleanValue()) {
                        //add only the display attribute
                        attribDisplay = (String)attribute2display.get(namespace, attrib);
                        submittedAttributes.add(attribDisplay);
                    }
                }
            }
        }

        // Natural, case-sensitive String order.
        Collections.sort(submittedAttributes);
        return submittedAttributes;
    }

	/**
	 * Reload the various maps from the metrics map sources and store them in
	 * the metastore.
	 */
	public void reload() {

		try {
		    // mapper.reload() installs the new maps, and only then are they written to the
		    // metastore. On InvalidMetricsMapException the error is logged and both the maps and
		    // the stored document stay unchanged.
		    mapper.reload();
		    serializeToMetaStore();
		} catch(InvalidMetricsMapException e) {
			LOG.error("[agent].[MetricsDataUtil].reload " + e.getMessage(), e);
		}
	}

    /**
     * String representation of all the mappings.
     * @param param the prefix to use for each line
     * @return the text representation
     */
    public String displayContents(String param) {
        // param prefixes name-space, key and attribute lines once and per-attribute detail lines
        // twice.
        StringBuffer contents = new StringBuffer();
        Iterator iterNamespaces = namespace2table.keySet().iterator();
        String namespace, attrib;
        Iterator iterAttribs;
        while(iterNamespaces.hasNext()) {
            namespace = (String) iterNamespaces.next();
            contents.append(param + "\tnamespace: " + namespace + 
                "\ttable: " + namespace2table.get(namespace) + 
                "\txmlelement: " + namespace2XML.get(namespace) + 
                "\txmlable: " + namespaceXMLRenderable.get(namespace) + 
                "\tparent: " + parent.get(namespace) + 
                "\n");
            // keys
            contents.append(param + "Keys: ");
            Iterator iterKeys = getKeys(namespace) == null ? Collections.EMPTY_LIST.iterator() : getKeys(namespace).iterator();
            while(iterKeys.hasNext()) {
                contents.append(iterKeys.next() + " | ");
            }
            contents.append("\n");
            // attributes
            contents.append(param + "Attributes: ");
            Iterator iterAttributes = getAttributes(namespace).iterator();
            while(iterAttributes.hasNext()) {
                contents.append(iterAttributes.next() + " | ");
            }
            contents.append("\n");
            // attribute table values
            iterAttribs = attribute2column.get(namespace).keySet().iterator();
            while(iterAttribs.hasNext()) {
                attrib = (String) iterAttribs.next();
                contents.append(param + param + "\tattribute: " + attrib + 
                    "\tcolumn: " + attribute2column.get(namespace, attrib) + 
                    "\txmlattribute: " + attribute2XML.get(namespace, attrib) + 
                    "\txmlable: " + attributeXMLRenderable.get(namespace, attrib) + 
                    "\tdisplay: " + attribute2display.get(namespace, attrib) + 
                    "\n");
            }
        }
        contents.append("submitted attributes\n");
        Iterator iterAtts = getSubmittedAttributes().iterator();
        while(iterAtts.hasNext()) {
            contents.append(iterAtts.next() + "\n");
        }
        return contents.toString();
    }

    private void deserializeFromMetaStore() {
        MetaStoreDocument metricsMapDoc = metricsFolder.getDocument(METRICSMAP_DOC);
        // With no stored document or content, the empty maps from the field initializers stay.
        if(metricsMapDoc == null) return;

        Map metricsMap = (Map) metricsMapDoc.getObject();
        if(metricsMap == null) return;

        // Each field is replaced by the stored object under the same key serializeToMetaStore()
        // writes. The key names in both methods must match.
        namespace2table = (Map) metricsMap.get("namespace2table");
        namespace2XML = (Map) metricsMap.get("namespace2XML");
        namespaceXMLRenderable = (Map) metricsMap.get("namespaceXMLRenderable");

        attribute2column = (DoubleMap) metricsMap.get("attribute2column");
        attribute2XML = (DoubleMap) metricsMap.get("attribute2XML");
        attributeXMLRenderable = (DoubleMap) metricsMap.get("attributeXMLRenderable");

        parent = (Map) metricsMap.get("parent");
        keys = (Map) metricsMap.get("keys");
        attributes = (Map) metricsMap.get("attributes");
        attribute2display = (DoubleMap) metricsMap.get("attribute2display");
    }

    private void serializeToMetaStore() {
        Map metricsMap = new HashMap();

        metricsMap.put("namespace2table", namespace2table);
        metricsMap.put("namespace2XML", namespace2XML);
        metricsMap.put("namespaceXMLRenderable", namespaceXMLRenderable);

        metricsMap.put("attribute2column", attribute2column);
        metricsMap.put("attribute2XML", attribute2XML);
        metricsMap.put("attributeXMLRenderable", attributeXMLRenderable);

        metricsMap.put("parent", parent);
        metricsMap.put("keys", keys);
        metricsMap.put("attributes", attributes);
        metricsMap.put("attribute2display", attribute2display);

        // Creates the document if it does not exist yet. The current map objects themselves are
        // stored.
        MetaStoreDocument metricsMapDoc = metricsFolder.getDocument(METRICSMAP_DOC, true);
        metricsMapDoc.setContents(metricsMap);
        metricsMapDoc.update();
    }

	/**
	 * Builds a complete new set of maps in the temp fields and then swaps them into the singleton
	 * in one step at the end of reload().
	 */
	private class MetricsMapper {

        /**
         * Used as the parent of name-spaces with no parent attribute and of every custom MBean. It
         * does not equal ROOT, so those name-spaces are never returned by getRootNameSpaces().
         */
        private static final String DEFAULT_ROOT = "com.ixrotia.metrics.cluster";

		private static final String VIGNETTE_METRICS_MAP = "vignette_metrics_map.xml";
        private static final String METRICS_MAP = "metrics_map.xml";

		private static final String NAMESPACE = "name-space";
		private static final String NAMESPACE_NAME = "name";
		private static final String NAMESPACE_TABLE = "table";
		private static final String NAMESPACE_XMLELEMENT = "xmlelement";
		private static final String NAMESPACE_XMLABLE = "xmlable";
		private static final String NAMESPACE_PARENT = "parent";

		private static final String KEY = "key";
		private static final String KEY_NAME = "name";
		private static final String KEY_TABLEKEY = "tablekey";
		private static final String KEY_XMLATTRIBUTE = "xmlattribute";
		private static final String KEY_XMLABLE = "xmlable";
		private static final String KEY_DISPLAY = "display";

		private static final String ATTRIBUTE = "attribute";
		private static final String ATTRIBUTE_NAME = "name";
		private static final String ATTRIBUTE_TABLECOLUMN = "tablecolumn";
		private static final String ATTRIBUTE_XMLATTRIBUTE = "xmlattribute";
		private static final String ATTRIBUTE_XMLABLE = "xmlable";
		private static final String ATTRIBUTE_DISPLAY = "display";

		private static final String METRICS_PROPERTY = "filerequest.servlet.url";
		private static final String DEFAULT_METRICS_URL = "https://beservlet.vendor.example/servlet/filerequest";
		/**
		 * 30000 ms, that is 30 seconds, unless https.init.timeout is set.
		 */
		private static final int WEBTIMEOUT = 30000;

        private static final String CUSTOM_MBEAN_MAP = "mbeans.xml";
        private static final String CUSTOM_MBEANS = "custom-mbeans";
        private static final String MBEAN = "mbean";
        private static final String MBEAN_NAME_SPACE = "name-space";
        private static final String MBEAN_KEY = "key";
        private static final String MBEAN_ELEMENT_ATTRIBUTE_INTEGER = "attribute-integer";
        private static final String MBEANELEMENT_ATTRIBUTE_STRING = "attribute-string";
        private static final String MBEAN_ELEMENT_ATTRIBUTE_DATE = "attribute-date";
        private static final String MBEAN_ATTRIBUTE_NAME = "name";

		private Map tempNamespace2table = null;
		private Map tempNamespace2XML = null;
		private Map tempNamespaceXMLRenderable = null;

		private DoubleMap tempAttribute2column = null;
		private DoubleMap tempAttribute2XML = null;
		private DoubleMap tempAttributeXMLRenderable = null;

		//tag info
		private Map tempParent = null;
		private Map tempKeys = null;
		private Map tempAttributes = null;
		private DoubleMap tempAttribute2display = null;

		public MetricsMapper() {}

		private void reload() throws InvalidMetricsMapException {
            //sets the data structures
			tempNamespace2table = new HashMap();
			tempNamespace2XML = new HashMap();
            tempNamespaceXMLRenderable = new HashMap();

            tempAttribute2column = new DoubleHashMap();
            tempAttribute2XML = new DoubleHashMap();
            tempAttributeXMLRenderable = new DoubleHashMap();

            tempParent = new HashMap();
			tempKeys = new HashMap();
			tempAttributes = new HashMap();
			tempAttribute2display = new DoubleHashMap();

            //loading and parsing vignette metrics_map
            String mapXML = loadVignetteMetricsMap();
            // Text that does not start with an XML header is not parsed. Only the custom MBean and
            // metrics_map.xml sources then feed the maps.
            if(StringUtils.startsWithXMLHeader(mapXML)) {
                Document doc = DOMUtils.getXMLDocumentFromText(mapXML);
                parse(doc.getDocumentElement());
            }

            //loading and parsing custom_mbean_map
            Document customMBeansDoc = loadCustomMBeansMap();
            if(customMBeansDoc != null) {
                parseCustomMBeans(customMBeansDoc.getDocumentElement());
            }

            //loading and parsing custom metrics_map
            Document metricsMapDoc = loadMetricsMap();
            if(metricsMapDoc != null) {
                parseTableOnly(metricsMapDoc.getDocumentElement());
            }

			// The maps are swapped into the singleton only after all three sources have parsed. An
			// InvalidMetricsMapException therefore leaves the previous maps in place. The maps are
			// written to the enclosing MetricsDataUtil that owns this mapper.
			MetricsDataUtil.this.namespace2table = tempNamespace2table;
			MetricsDataUtil.this.namespace2XML = tempNamespace2XML;
            MetricsDataUtil.this.namespaceXMLRenderable = tempNamespaceXMLRenderable;

            MetricsDataUtil.this.attribute2column = tempAttribute2column;
			MetricsDataUtil.this.attribute2XML = tempAttribute2XML;
            MetricsDataUtil.this.attributeXMLRenderable = tempAttributeXMLRenderable;

            MetricsDataUtil.this.parent = tempParent;
			MetricsDataUtil.this.keys = tempKeys;
			MetricsDataUtil.this.attributes = tempAttributes;
			MetricsDataUtil.this.attribute2display = tempAttribute2display;
		}

        private String loadVignetteMetricsMap() {
            Properties prop = SignedObjectUtils.getDefaultSignedProperties();
            // "?file=metrics" is appended to the configured servlet URL, or to DEFAULT_METRICS_URL
            // when the signed properties lack METRICS_PROPERTY.
            String vignetteMetricsMapURL = prop.getProperty(METRICS_PROPERTY, DEFAULT_METRICS_URL) + "?file=metrics";
            // A system property in milliseconds overrides the 30000 ms default. A non-numeric
            // value throws NumberFormatException, which reload() does not catch.
            String s_timeout = System.getProperty("https.init.timeout");
            int timeout = WEBTIMEOUT;
            if(!StringUtils.isEmptyIgnoreWhitespace(s_timeout)) {
                timeout = Integer.parseInt(s_timeout);
                LOG.debug("[MetricsDataUtil] Setting HTTPS initialization to: " + s_timeout + " milliseconds.");
            }
            String vignetteMetricsMapXML = null;
            EntitlementManager entitlementManager = EntitlementManager.getInstance();
            if(!entitlementManager.isInternetEnabled()){
                vignetteMetricsMapXML = WebData.getString(vignetteMetricsMapURL, timeout);
            } else {
                vignetteMetricsMapXML = FileData.getString(new File(Installation.system_dir, VIGNETTE_METRICS_MAP));
            }
            return vignetteMetricsMapXML;
        }

		private Document loadCustomMBeansMap() {
            File mapFile = new File(Installation.properties_dir, CUSTOM_MBEAN_MAP);
            return DOMUtils.getXMLDocumentFromFile(mapFile);
        }

        private Document loadMetricsMap() {
            File mapFile = new File(Installation.properties_dir, METRICS_MAP);
            return DOMUtils.getXMLDocumentFromFile(mapFile);
        }

		private void parse(Element element) throws InvalidMetricsMapException {
			// The root of a parsed document must be a name-space element. Otherwise the whole
			// reload is abandoned and the previous maps stay.
			if(element == null || !element.getTagName().equals(NAMESPACE)) {
				throw new InvalidMetricsMapException("Metrics Map name-space to parse is null");
			}

			String name = element.getAttribute(NAMESPACE_NAME);
			String table = element.getAttribute(NAMESPACE_TABLE);
			String xmlelement = element.getAttribute(NAMESPACE_XMLELEMENT);

            String xmlable = element.getAttribute(NAMESPACE_XMLABLE);
            // True only when the attribute text is "true" in any case. An absent attribute reads
            // as "" and gives false.
            Boolean bXmlable = new Boolean(xmlable);

			String parent = element.getAttribute(NAMESPACE_PARENT);
            // The parent comes only from the attribute. A nested name-space with no parent
            // attribute gets DEFAULT_ROOT, not its enclosing name-space.
            if(StringUtils.isEmptyIgnoreWhitespace(parent)) parent = DEFAULT_ROOT;

			//put into the appropriate maps
			tempNamespace2table.put(name, table);
			tempNamespace2XML.put(name, xmlelement);
            tempNamespaceXMLRenderable.put(name, bXmlable);

			tempParent.put(name, parent);

			//handle children
			NodeList namespaces = element.getElementsByTagName(NAMESPACE);
			if(namespaces != null) {
				Element namespace = null;
				while(namespaces.getLength() > 0) {
					namespace = (Element) namespaces.item(0);
					parse(namespace);
					//remove each parsed child so the live node list shrinks
					//and the loop ends
					element.removeChild(namespace);
				}
			}

			//handle keys
			NodeList keys = element.getElementsByTagName(KEY);
			if(keys != null) {
				List keyelements = new ArrayList();
				Element key = null;
				for(int i = 0; i < keys.getLength(); i++) {
					key = (Element) keys.item(i);
					if(key != null) {
						String keyname = key.getAttribute(KEY_NAME);
						String keytablekey = key.getAttribute(KEY_TABLEKEY);
						String keyxmlattribute = key.getAttribute(KEY_XMLATTRIBUTE);

                        Boolean bKeyxmlable = new Boolean(key.getAttribute(KEY_XMLABLE));

						String display = key.getAttribute(KEY_DISPLAY);

						// A repeated key name overwrites its map entries but appears twice in the
						// key list. A name used both as key and attribute ends with the
						// attribute's values, since attributes are handled after keys.
						tempAttribute2column.put(name, keyname, keytablekey);
						tempAttribute2XML.put(name, keyname, keyxmlattribute);
                        tempAttributeXMLRenderable.put(name, keyname, bKeyxmlable);
						tempAttribute2display.put(name, keyname, display);

						keyelements.add(keyname);
					}
				}

				tempKeys.put(name, keyelements);
			}

			//handle attributes
			NodeList attributes = element.getElementsByTagName(ATTRIBUTE);
			if(attributes != null) {
				List attribelements = new ArrayList();
				Element attribute = null;
				for(int i = 0; i < attributes.getLength(); i++) {
					attribute = (Element) attributes.item(i);
					if(attribute != null) {
						String attributename = attribute.getAttribute(ATTRIBUTE_NAME);
						String attributetablecolumn = attribute.getAttribute(ATTRIBUTE_TABLECOLUMN);
						String attributexmlattribute = attribute.getAttribute(ATTRIBUTE_XMLATTRIBUTE);

                        Boolean bAttributexmlable = new Boolean(attribute.getAttribute(ATTRIBUTE_XMLABLE));

						String attributedisplay = attribute.getAttribute(ATTRIBUTE_DISPLAY);

						tempAttribute2column.put(name, attributename, attributetablecolumn);
						tempAttribute2XML.put(name, attributename, attributexmlattribute);
                        tempAttributeXMLRenderable.put(name, attributename, bAttributexmlable);
						tempAttribute2display.put(name, attributename, attributedisplay);

						attribelements.add(attributename);
					}
				}

				tempAttributes.put(name, attribelements);
			}

		}

        private void parseCustomMBeans(Element element) {
            
            // Unlike parse(), a bad MBean file is only logged and skipped, so it never aborts the
            // reload.
            if(element == null || !element.getTagName().equals(CUSTOM_MBEANS)) {
				LOG.error("[agent].[MetricsDataUtil].parseCustomMBeans Custom MBeans to parse is null");
                return;
			}

            NodeList mbeans = element.getElementsByTagName(MBEAN);
            if(mbeans == null || mbeans.getLength() == 0) return;

            String key;
            List keyElements;
            List attribElements;
            String attribname;
            for(int i=0; i<mbeans.getLength(); i++) {
                Element mbean = (Element) mbeans.item(i);
                String name = mbean.getAttribute(MBEAN_NAME_SPACE);
                // The table name equals the name-space name and every column equals its attribute
                // name. No XML, xmlable or display entries are stored, so MBean name-spaces are
                // never XML renderable.
                tempNamespace2table.put(name, name);
                tempParent.put(name, DEFAULT_ROOT);

                // With a blank key attribute no key list is stored, and getKeys() returns null for
                // this name-space.
                key = mbean.getAttribute(MBEAN_KEY);
                if(!StringUtils.isEmptyIgnoreWhitespace(key)) {
                    keyElements = new ArrayList();
                    keyElements.add(key);
                    tempAttribute2column.put(name, key, key);
                    tempKeys.put(name, keyElements);
                }

                // The list is grouped by type, integer then string then date attributes, not in
                // document order.
                attribElements = new ArrayList();

                NodeList intAttrs = mbean.getElementsByTagName(MBEAN_ELEMENT_ATTRIBUTE_INTEGER);
                if(intAttrs != null) {
                    for(int j=0; j<intAttrs.getLength(); j++) {
                        Element intAttr = (Element) intAttrs.item(j);
                        attribname = intAttr.getAttribute(MBEAN_ATTRIBUTE_NAME);
                        tempAttribute2column.put(name, attribname, attribname);
                        attribElements.add(attribname);
                    }
                }

                NodeList stringAttrs = mbean.getElementsByTagName(MBEANELEMENT_ATTRIBUTE_STRING);
                if(stringAttrs != null) {
                    for(int j=0; j<stringAttrs.getLength(); j++) {
                        Element stringAttr = (Element) stringAttrs.item(j);
                        attribname = stringAttr.getAttribute(MBEAN_ATTRIBUTE_NAME);
                        tempAttribute2column.put(name, attribname, attribname);
                        attribElements.add(attribname);
                    }
                }

                NodeList dateAttrs = mbean.getElementsByTagName(MBEAN_ELEMENT_ATTRIBUTE_DATE);
                if(dateAttrs != null) {
                    for(int j=0; j<dateAttrs.getLength(); j++) {
                        Element dateAttr = (Element) dateAttrs.item(j);
                        attribname = dateAttr.getAttribute(MBEAN_ATTRIBUTE_NAME);
                        tempAttribute2column.put(name, attribname, attribname);
                        attribElements.add(attribname);
                    }
                }

                tempAttributes.put(name, attribElements);
            }
        }

        /**
         * Overlays the custom metrics_map.xml on what the earlier sources produced. It touches
         * only table, parent, key and attribute lists and columns. XML names, xmlable flags and
         * display names set earlier for the same names are kept.
         */
        private void parseTableOnly(Element element) throws InvalidMetricsMapException {
			if(element == null || !element.getTagName().equals(NAMESPACE)) {
				throw new InvalidMetricsMapException("Metrics Map name-space to parse is null");
			}

			String name = element.getAttribute(NAMESPACE_NAME);
			String table = element.getAttribute(NAMESPACE_TABLE);

			// A missing parent resets this name-space's parent to DEFAULT_ROOT, even if an earlier
			// source gave it another parent.
			String parent = element.getAttribute(NAMESPACE_PARENT);
            if(StringUtils.isEmptyIgnoreWhitespace(parent)) parent = DEFAULT_ROOT;

			//put into the appropriate maps
			tempNamespace2table.put(name, table);
			tempParent.put(name, parent);

			//handle children
			NodeList namespaces = element.getElementsByTagName(NAMESPACE);
			if(namespaces != null) {
				Element namespace = null;
				while(namespaces.getLength() > 0) {
					namespace = (Element) namespaces.item(0);
					parseTableOnly(namespace);
					//remove each parsed child so the live node list shrinks
					//and the loop ends
					element.removeChild(namespace);
				}
			}

			//handle keys
			NodeList keys = element.getElementsByTagName(KEY);
			if(keys != null) {
				List keyelements = new ArrayList();
                // Remove the existing keys
                tempKeys.remove(name);
				Element key = null;
				for(int i = 0; i < keys.getLength(); i++) {
					key = (Element) keys.item(i);
					if(key != null) {
						String keyname = key.getAttribute(KEY_NAME);
						String keytablekey = key.getAttribute(KEY_TABLEKEY);

						tempAttribute2column.put(name, keyname, keytablekey);

						keyelements.add(keyname);
					}
				}

				tempKeys.put(name, keyelements);
			}

			//handle attributes
			NodeList attributes = element.getElementsByTagName(ATTRIBUTE);
			if(attributes != null) {
				List attribelements = new ArrayList();
                // Removing the existing attributes
                tempAttributes.remove(name);
				Element attribute = null;
				for(int i = 0; i < attributes.getLength(); i++) {
					attribute = (Element) attributes.item(i);
					if(attribute != null) {
						String attributename = attribute.getAttribute(ATTRIBUTE_NAME);
						String attributetablecolumn = attribute.getAttribute(ATTRIBUTE_TABLECOLUMN);

						tempAttribute2column.put(name, attributename, attributetablecolumn);

						attribelements.add(attributename);
					}
				}

				tempAttributes.put(name, attribelements);
			}

		}
	}//MetricsMapper

    /**
     * Building the instance triggers the full load, then prints every mapping with a single-space
     * prefix.
     */
    public static void main(String[] args) {
        MetricsDataUtil util = MetricsDataUtil.getInstance();
        System.out.println(util.displayContents(" "));
    }

    /**
     * Caches the Class object used to create LOG.
     */
    static Class metricsDataUtilClass;

    /**
     * A missing class becomes NoClassDefFoundError, which unchecked static initialisation can
     * throw.
     */
    static Class loadClassByName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException  e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}//MetricsDataUtil

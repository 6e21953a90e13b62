/*
 * Counts how often each portal module is rendered on a front page, per metrics domain, module
 * title and descriptor id, and turns those counts and per-module page statuses into metrics log
 * elements. record() is the write path: it fills domainUsages and remembers each bean's numeric id
 * in moduleIds and moduleIdMap. getUsageMetricsLogElements() drains only counters that reached the
 * agent's persistence threshold. getAllMetricsLogElements() first refreshes the three cached
 * status maps, then emits status elements under domain "*" and drains every non-zero counter.
 * Within this class, record() and both readers touch the counters only while holding the
 * domainUsages lock, so a counter is not incremented while it is being read and cleared.
 */
package com.ixrotia.metrics.agent.mbeans.monitor;

import com.ixrotia.common.DomainUtils;
import com.ixrotia.common.internal.Counter;
import com.ixrotia.common.internal.DoubleHashMap;
import com.ixrotia.common.internal.DoubleMap;
import com.ixrotia.common.internal.TripleHashMap;
import com.ixrotia.common.internal.TripleMap;
import com.ixrotia.common.website.RequestUtils;
import com.ixrotia.metrics.MetricsLogSignature;
import com.ixrotia.metrics.MetricsLogSignatureException;
import com.ixrotia.metrics.ModuleMonitor;
import com.ixrotia.metrics.agent.MetricsAgent;
import com.ixrotia.metrics.data.IncrementalIntMetricsLogElement;
import com.ixrotia.metrics.data.MetricsLogElement;
import com.ixrotia.metrics.data.OverwrittenIntMetricsLogElement;
import com.ixrotia.page.PageManager;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.servlet.http.HttpServletRequest;

public class Module implements ModuleMBean, ModuleMonitor {
	
    /**
     *  Logger
     */
    private static final LogWrapper LOG = new LogWrapper(Module.class, "com.ixrotia.metrics.agent.mbeans.monitor");
    
        private static final String NAMESPACE = "com.ixrotia.metrics.module";
    /**
     * The three key names, in this order, identify every element built here and are also the key
     * list of the signature built in createMetricsLogSignature.
     */
    private static final String KEY1ATTRIBUTE = "DomainName";
    private static final String KEY2ATTRIBUTE = "ModuleName";
    private static final String KEY3ATTRIBUTE = "DescriptorId";
    /**
     * Attribute name carried by the incremental usage elements.
     */
    private static final String ATTRIBUTE = "Views";
    /**
     * Status attribute names; indexes 0, 1 and 2 pair with the required, defaultlayout and users
     * maps in getAllMetricsLogElements, and the whole array is added to the signature after Views.
     */
    private static final String[] ADDTIONAL_ATTRIBUTES = {"Required", "DefaultLayout", "InstalledUsers"};
	
	// DomainName --> ModuleName --> DescriptorId --> Counter
    private TripleMap domainUsages = new TripleHashMap();
	// ModuleName --> DescriptorId --> module id
    private DoubleMap moduleIdMap = new DoubleHashMap();
	/**
	 * Every bean id seen by record(); a synchronized set so adds need no outer lock, but the
	 * status getters still lock it while iterating, as a synchronized collection requires.
	 */
	private Set moduleIds = Collections.synchronizedSet(new HashSet());
	
	// Cached statuses, keyed by module id
    private Map required;
    /**
     * These maps stay null until their getter first runs, which is why getAllMetricsLogElements
     * calls all three getters before reading them.
     */
    private Map defaultlayout;
    private Map users;
    
    public Module() {
    }
	
	/**
	 * Counts one rendering of the view's bean; a null view or bean is ignored, and so is any
	 * request whose epi-content parameter is non-empty and differs from FRONT_PAGE.
	 */
	public void record(PortalBeanView view) {
		if (view == null)
			return;
        PortalPageContext context = view.getPortalPageContext();
        String pageContentType = RequestUtils.getParameter(context.getRequest(), "epi-content");
        if (!StringUtils.isEmpty(pageContentType) && !pageContentType.equals("FRONT_PAGE")) {
            return;
        }
        PortalBean bean = view.getBean();
        if (bean == null)
			return;
		String moduleName = bean.getTitle();
        String descriptorId = bean.getDescriptorID();
		// The id is stored outside the domainUsages lock; moduleIdMap is what later lets
		// getAllMetricsLogElements turn a title and descriptor pair back into this id.
		Integer idObj = new Integer(bean.getID());
		moduleIds.add(idObj);
		moduleIdMap.put(moduleName, descriptorId, idObj);
		
        // The domain is lower-cased before SessionManager maps it to the metrics domain, so host
        // names differing only in case reach the mapping as the same string.
        String domainName = DomainUtils.getDomain(context).toLowerCase();
		domainName = SessionManager.getInstance().getMetricsDomain(domainName);
		// Get-or-create and increment run in one locked block, so two concurrent first hits cannot
		// each create a counter and lose a count.
		synchronized (domainUsages) {
			Counter count = (Counter) domainUsages.get(domainName, moduleName, descriptorId);
			if (count == null) {
				count = new Counter();
				domainUsages.put(domainName, moduleName, descriptorId, count);
			}
			count.increment();
		}
	}

	/**
	 * Walks domain, then module name, then descriptor id, and emits an incremental Views element
	 * for each counter at or above the persistence threshold, clearing it so the same hits are not
	 * reported twice. With threshold 10, a count of 7 is skipped and keeps accumulating, while 12
	 * yields Views=12 and resets to 0.
	 */
	public List getUsageMetricsLogElements() {
		List elements = new ArrayList();
		MetricsLogElement element;
		synchronized (domainUsages) {
            Iterator domainIt = domainUsages.keySet().iterator();
			while (domainIt.hasNext()) {
				String domainName = (String) domainIt.next();
				DoubleMap moduleUsages = domainUsages.get(domainName);
                Iterator moduleIt = moduleUsages.keySet().iterator();
				while (moduleIt.hasNext()) {
					String moduleName = (String) moduleIt.next();
					Map descriptorIdUsages = moduleUsages.get(moduleName);
                    Iterator descriptorIt = descriptorIdUsages.keySet().iterator();
					while (descriptorIt.hasNext()) {
						String descriptorId = (String) descriptorIt.next();
						Counter count = (Counter) descriptorIdUsages.get(descriptorId);
						int value = count.getCount();
						if (value >= MetricsAgent.getInstance().getPersistenceThreshold()) {
							element = createIncrementalMetricsLogElement(domainName, moduleName, descriptorId, value);
							elements.add(element);
							count.clear();
						}
					}
				}
			}
			return elements;
		}
	}
	
	/**
	 * Refreshes the cached status maps first so the lookups below see current page state, then for
	 * each tracked combination emits up to three overwritten status elements and one incremental
	 * Views element.
	 */
	public List getAllMetricsLogElements() {
		List elements = new ArrayList();
		MetricsLogElement element;
        getRequiredStatuses();
        getDefaultLayoutStatuses();
        getInstalledUsers();
		synchronized (domainUsages) {
            Iterator domainIt = domainUsages.keySet().iterator();
			while (domainIt.hasNext()) {
				String domainName = (String) domainIt.next();
				DoubleMap moduleUsages = domainUsages.get(domainName);
                Iterator moduleIt = moduleUsages.keySet().iterator();
				while (moduleIt.hasNext()) {
					String moduleName = (String) moduleIt.next();
					Map descriptorIdUsages = moduleUsages.get(moduleName);
                    Iterator descriptorIt = descriptorIdUsages.keySet().iterator();
					while (descriptorIt.hasNext()) {
						String descriptorId = (String) descriptorIt.next();
						// The status maps are keyed by module id, so the title and descriptor pair
						// is translated back through moduleIdMap.
						Integer idObj = (Integer)moduleIdMap.get(moduleName, descriptorId);
                        Integer value = (Integer) required.get(idObj);
						int status = 0;
						if (value != null) {
							status = value.intValue();
							// Status elements use "*" as the domain key because a status does not
							// depend on the requesting domain; a module used from two domains
							// therefore yields each status element twice.
							element = createOverwrittenMetricsLogElement("*", moduleName, descriptorId, ADDTIONAL_ATTRIBUTES[0], status);
							elements.add(element);
						} 
						value = (Integer) defaultlayout.get(idObj);
                        if (value != null) {
							status = value.intValue();
							element = createOverwrittenMetricsLogElement("*", moduleName, descriptorId, ADDTIONAL_ATTRIBUTES[1], status);
							elements.add(element);
						} 
						value = (Integer) users.get(idObj);
                        if (value != null) {
							status = value.intValue();
							element = createOverwrittenMetricsLogElement("*", moduleName, descriptorId, ADDTIONAL_ATTRIBUTES[2], status);
							elements.add(element);
						} 
						Counter count = (Counter) descriptorIdUsages.get(descriptorId);
						int usage = count.getCount();
						// Unlike the usage-only path, any non-zero count is drained here
						// regardless of the threshold; zero counts add nothing.
						if (usage > 0) {
							element = createIncrementalMetricsLogElement(domainName, moduleName, descriptorId, usage);
							elements.add(element);
                            count.clear();
						}
					}
				}
			}
			return elements;
		}
	}
	
    public List getMetricsLogSignatures() {
		List signatures = new ArrayList();
		MetricsLogSignature signature;
		signature = createMetricsLogSignature();
		signatures.add(signature);
		return signatures;
	}

	/**
	 * Returns the live map itself; anyone iterating it should lock on it as this class does.
	 */
	public TripleMap getModuleUsages() { return domainUsages; }
	
	/**
	 * Rebuilds from scratch for each id in moduleIds: 1 if PageManager reports the module locked
	 * on any page, otherwise 0; the new map replaces the cached required field and is also
	 * returned.
	 */
	public Map getRequiredStatuses() {
		PageManager portlayout = PageManager.getInstance();
        Map map = new HashMap();
		synchronized (moduleIds) {
            Iterator idIt = moduleIds.iterator();
			while (idIt.hasNext()) {
                Integer idObj = (Integer) idIt.next();
                int id = idObj.intValue();
				int status = ((portlayout.isModuleLockedOnAnyPage(id)) ? 1 : 0);
				map.put(idObj, new Integer(status));
			}
		}
        required = map;
		return map;
	}

    /**
     * Same scheme as getRequiredStatuses, with 1 meaning PageManager finds the module on any page;
     * the result replaces defaultlayout.
     */
    public Map getDefaultLayoutStatuses() {
		PageManager portlayout = PageManager.getInstance();
        Map map = new HashMap();
		synchronized (moduleIds) {
            Iterator idIt = moduleIds.iterator();
			while (idIt.hasNext()) {
                Integer idObj = (Integer) idIt.next();
                int id = idObj.intValue();
				int status = ((portlayout.isModuleOnAnyPage(id)) ? 1 : 0);
				map.put(idObj, new Integer(status));
			}
		}
        defaultlayout = map;
		return map;
	}

    /**
     * The per-module user counts come from PageManager in one call for the whole id set, and that
     * result becomes the cached users map.
     */
    public Map getInstalledUsers() {
		PageManager portlayout = PageManager.getInstance();
		Map map = new HashMap();
        map = portlayout.getNumUsersOfAllModules(moduleIds);
        users = map;
		return map;
	}

	private Set getModulesDescriptionIds() {
        Set set = new HashSet();
		synchronized (domainUsages) {
            Iterator domainIt = domainUsages.keySet().iterator();
			while (domainIt.hasNext()) {
				String domainName = (String) domainIt.next();
				DoubleMap moduleUsages = domainUsages.get(domainName);
                Iterator moduleIt = moduleUsages.keySet().iterator();
				while (moduleIt.hasNext()) {
					String descriptorId = (String) moduleIt.next();
					set.add(descriptorId);
				}
			}
			return set;
		}	
	}

	/**
	 * Builds the DomainName, ModuleName, DescriptorId key list in signature order and wraps the
	 * count as an incremental Views value.
	 */
	private MetricsLogElement createIncrementalMetricsLogElement(String domainName, String moduleName, String descriptorId, int value) {
		AttributeList keys = new AttributeList();
		Attribute attrib = new Attribute(KEY1ATTRIBUTE, domainName);
		keys.add(attrib);
		attrib = new Attribute(KEY2ATTRIBUTE, moduleName);
		keys.add(attrib);
		attrib = new Attribute(KEY3ATTRIBUTE, descriptorId);
		keys.add(attrib);
		return new IncrementalIntMetricsLogElement(NAMESPACE, keys, ATTRIBUTE, value);
	}	
	
	/**
	 * Same key list, but the value goes into an overwritten element under the given status
	 * attribute name.
	 */
	private MetricsLogElement createOverwrittenMetricsLogElement(String domainName, String moduleName, String descriptorId, String criteria, int value) {
		AttributeList keys = new AttributeList();
		Attribute attrib = new Attribute(KEY1ATTRIBUTE, domainName);
		keys.add(attrib);
		attrib = new Attribute(KEY2ATTRIBUTE, moduleName);
		keys.add(attrib);
		attrib = new Attribute(KEY3ATTRIBUTE, descriptorId);
		keys.add(attrib);
		return new OverwrittenIntMetricsLogElement(NAMESPACE, keys, criteria, value);
	}	
	
	/**
	 * Declares the three keys, then Views followed by the status names; if any step is rejected,
	 * the error is logged and the partly filled signature is still returned.
	 */
	private MetricsLogSignature createMetricsLogSignature() {
		MetricsLogSignature signature = new MetricsLogSignature(NAMESPACE);
		try {
                String[] keys = {KEY1ATTRIBUTE, KEY2ATTRIBUTE, KEY3ATTRIBUTE};
			signature.setKeys(keys);
                String[] attribs = {ATTRIBUTE};
			signature.addAttributes(attribs);
                signature.addAttributes(ADDTIONAL_ATTRIBUTES);
		} catch (MetricsLogSignatureException e) {
            LOG.error("[monitor].[Module].createMetricsLogSignature " + e.getMessage(), e);
		}
		return signature;
	}	
}

/*
 * Implements the portlet config on top of a portlet descriptor and a portlet context. Name and
 * init parameters are read straight from the descriptor. Resource bundles are built once per
 * locale as a parent chain: an empty base bundle, then a bundle of the descriptor's portlet info
 * (title, short title, keywords), then the declared application bundle on top, so a lookup falls
 * back down the chain. Built chains are cached in a map guarded by the synchronized bundle
 * accessor, and key enumeration of the top bundle merges its own keys with its parent's.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import com.garderen.portal.portlet.jsrcontainer.external.InitialParameter;
import com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.PortletInfo;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;

/**
 * Implementation of the PortletConfig.  Will depend on the PortletDescriptor and
 * will need the PortletContext. 
 */
public class PortletConfigImpl implements PortletConfig {
    private static final String TITLE_RESOURCE_BUNDLE_KEY = "javax.portlet.title";
    private static final String SHORT_TITLE_RESOURCE_BUNDLE_KEY = "javax.portlet.short-title";
    private static final String KEYWORDS_RESOURCE_BUNDLE_KEY = "javax.portlet.keywords";
    
    private final PortletContext portletContext;
    private final PortletDescriptor portletDescriptor;
    /**
     * Maps each Locale to the top bundle of its chain; read and written only inside the
     * synchronized getResourceBundle.
     */
    private final Map resourceBundleCache = new HashMap();
    

    public PortletConfigImpl(PortletContext portletContext, PortletDescriptor portletDescriptor) {
        this.portletContext = portletContext;
        this.portletDescriptor = portletDescriptor;
    }
    
//  Javadoc copied from the interface.
    public String getPortletName() {
        return portletDescriptor.getName();
    }

//  Javadoc copied from the interface.
    public PortletContext getPortletContext() {
        return portletContext;
    }

//  Javadoc copied from the interface.
    public synchronized ResourceBundle getResourceBundle(Locale locale) {
        // The chain is built only on the first request for a locale; later calls return the cached
        // instance.
        if(!resourceBundleCache.containsKey(locale)) {
            // The empty base ends every chain, so a key found in no bundle ends the lookup with
            // the usual MissingResourceException from ResourceBundle.getObject.
            ResourceBundle portletResourceBundle = new EmptyStringPortletResourceBundle();         
            
            if(portletDescriptor.isPortletInfoDeclared()) {
                PortletInfo portletInfo = portletDescriptor.getPortletInfo();
                
                // The info bundle takes the current chain as its parent, so it sits above the
                // empty base.
                portletResourceBundle = new PortletInfoResourceBundle(this, portletInfo, portletResourceBundle);
            }
            
            if(portletDescriptor.isResourceBundleDeclared()) {
                String resourceBundleName = portletDescriptor.getResourceBundleName();
            
                // Loaded through the current thread's context class loader; if getBundle throws,
                // nothing is cached for this locale and the next call tries again.
                ResourceBundle definedResourceBundle = ResourceBundle.getBundle(resourceBundleName, locale, Thread.currentThread().getContextClassLoader());
    
                // Placed last so the declared bundle sits on top: its values win over portlet info
                // values for the same key.
                portletResourceBundle = new PortletApplicationResourceBundle(this, definedResourceBundle, portletResourceBundle);
            }
            
            resourceBundleCache.put(locale, portletResourceBundle);
        }
        
        return (ResourceBundle)resourceBundleCache.get(locale);
    }
    
    
//  Javadoc copied from the interface.
    public String getInitParameter(String name) {
        String valueToReturn = null;
        
        // A null name is rejected, while a name the descriptor does not know yields null.
        if(name == null) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("Name argument provided to PortletConfig.getInitParameter() cannot be null");
            throw new IllegalArgumentException(errorMessage.toString());
        }
        if(portletDescriptor.initialParameterExists(name)) {
            valueToReturn = portletDescriptor.getInitialParameter(name).getValue();
        }
        
        return valueToReturn;
    }

//  Javadoc copied from the interface.
    public Enumeration getInitParameterNames() {
        // Wraps the descriptor's iterator and maps each InitialParameter to its name as it is
        // read.
        return new InitialParameterNamesEnumeration(portletDescriptor.getInitialParameters());
    }

    private class InitialParameterNamesEnumeration implements Enumeration {
        private final Iterator initialParams;

        private InitialParameterNamesEnumeration(Iterator initialParams) {
            this.initialParams = initialParams;
        }

//      Javadoc copied from the interface.
        public boolean hasMoreElements() {
            return initialParams.hasNext();
        }

//      Javadoc copied from the interface.
        public Object nextElement() {
            return ((InitialParameter)initialParams.next()).getName();
        }
    }
    
    /**
     * Adapts an arbitrary bundle so it can take part in the chain with an explicit parent.
     */
    private static class PortletApplicationResourceBundle 
    extends ResourceBundle {
        private final ResourceBundle wrappedBundle;
        private final PortletConfigImpl portletConfig;

        private PortletApplicationResourceBundle(PortletConfigImpl portletConfig, ResourceBundle resourceBundleToWrap, ResourceBundle parentBundle) {
            this.portletConfig = portletConfig;
            wrappedBundle = resourceBundleToWrap;
            setParent(parentBundle);
        }

        // Javadoc copied from the method being implemented
        protected Object handleGetObject(String key) {
            Object objectToReturn = null;
            
            try {
                // A missing key becomes null, which ResourceBundle.getObject treats as "not here"
                // and so asks the parent bundle.
                objectToReturn = wrappedBundle.getObject(key);
            } catch (MissingResourceException exception) {
                // Just swallow it.
            }
            
            return objectToReturn;
        }

        // Javadoc copied from the interface.
        public Enumeration getKeys() {
            // The parent is always set by the constructor; portletConfig.new is needed because
            // MergingEnumeration is an inner class and this nested class is static.
            return portletConfig.new MergingEnumeration(wrappedBundle.getKeys(), parent.getKeys());
        }
    }
    
    private static class PortletInfoResourceBundle
    extends ListResourceBundle {
        private final Object[][] contents;
        private final PortletConfigImpl portletConfig;

        @SuppressWarnings("unchecked")
        private PortletInfoResourceBundle(PortletConfigImpl portletConfig, PortletInfo portletInfo, ResourceBundle parent) {
            this.portletConfig = portletConfig;
            Map contentItemFromPortletInfo = new HashMap();
            
            String title = portletInfo.getTitle();
            if(title != null) {
                contentItemFromPortletInfo.put(TITLE_RESOURCE_BUNDLE_KEY, title);
            }
            String shortTitle = portletInfo.getShortTitle();
            if(shortTitle != null) {
                contentItemFromPortletInfo.put(SHORT_TITLE_RESOURCE_BUNDLE_KEY, shortTitle);
            }
            String[] keywords = portletInfo.getKeywords();
            // Keywords are joined with a comma and a space, e.g. {"news", "sports"} gives "news,
            // sports"; an empty array adds no keywords key.
            if(keywords.length > 0) {
                StringBuffer keywordString = new StringBuffer(keywords[0]);
                for(int i = 1; i < keywords.length; i++) {
                    keywordString.append(", ");
                    keywordString.append(keywords[i]);
                }
                contentItemFromPortletInfo.put(KEYWORDS_RESOURCE_BUNDLE_KEY, keywordString.toString());
            }
            
            // One two-column row per collected entry; row order follows the HashMap and does not
            // affect lookup.
            contents = new Object[contentItemFromPortletInfo.size()][2];
            
            Iterator contentItemIterator = contentItemFromPortletInfo.entrySet().iterator();
            for(int i = 0; contentItemIterator.hasNext(); i++) {
                Map.Entry nextItem = (Map.Entry)contentItemIterator.next();
                contents[i][0] = nextItem.getKey();
                contents[i][1] = nextItem.getValue();
            }
            setParent(parent);
        }

        // Javadoc copied from the ListResourceBundle.
        protected Object[][] getContents() {
            return contents;
        }
    }
    
    private static class EmptyStringPortletResourceBundle
    extends ListResourceBundle {
        /**
         * Zero rows, so this bundle owns no keys.
         */
        private static Object[][] contents = new Object[0][2];
        
        // Javadoc copied from the ListResourceBundle.
        protected Object[][] getContents() {
            return contents;
        }
    }
    
    /**
     * Enumerates every element of one, then those elements of two that one has not already
     * returned; e.g. one = {a, b} and two = {b, c} gives a, b, c.
     */
    private class MergingEnumeration implements Enumeration {
        private Enumeration one;
        private Enumeration two;
        private Set returnedOneElement = new HashSet();
        /**
         * Holds one looked-ahead element; null means nothing is buffered, so a null element would
         * end the enumeration.
         */
        private Object nextElementToReturn;

        private MergingEnumeration(Enumeration one, Enumeration two) {
            this.one = one;
            this.two = two;
        }
        
        // Javadoc copied from the interface
        public boolean hasMoreElements() {
            // While an element is buffered, repeated calls do not advance either source.
            if(nextElementToReturn == null) {
                if(one.hasMoreElements()) {
                    nextElementToReturn = one.nextElement();
                    returnedOneElement.add(nextElementToReturn);
                } else {
                    // Skips elements of two already returned from one until a new one is found or
                    // two runs out.
                    while(nextElementToReturn == null && two.hasMoreElements()) {
                        Object twosNextElement = two.nextElement();
                        if(!returnedOneElement.contains(twosNextElement)) {
                            nextElementToReturn = twosNextElement;
                        }
                    }
                }
            }
            
            return nextElementToReturn != null;
        }

        // Javadoc copied from the interface
        public Object nextElement() {
            // Fills the buffer if needed, then clears it so the next call advances.
            if(!hasMoreElements()) {
                throw new NoSuchElementException();
            }
            
            Object elementToReturn = nextElementToReturn;
            nextElementToReturn = null;
            return elementToReturn;
        }
    }
}

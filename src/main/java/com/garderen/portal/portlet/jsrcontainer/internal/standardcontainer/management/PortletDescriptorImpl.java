/*
 * Holds one portlet entry of a deployment descriptor: its name strings, class names, cache
 * settings, and sets of initial parameters, supported MIME types, locales, preference descriptors
 * and security role references. The constructor takes every value at once and puts an empty set in
 * place of any null set, so the lookup methods can iterate without null checks. Name lookups scan
 * a set in full, compare names ignoring case, and return the first hit, or null or false when none
 * is found. MIME type lookups split strings into a primary type and a subtype and accept "*" in
 * either half of a declared type. After construction, only setPortletInfo changes a field.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

import com.garderen.portal.portlet.jsrcontainer.external.InitialParameter;
import com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.PortletInfo;
import com.garderen.portal.portlet.jsrcontainer.external.PreferenceDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.SecurityRoleReference;
import com.garderen.portal.portlet.jsrcontainer.external.SupportedMimeType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * This is implemenatation of the the portlet part of 
 * the deployment descriptor.
 */

public class PortletDescriptorImpl implements PortletDescriptor {

    private String name;
    private String displayName;
    private String description;
    private String portletClassName;
    /**
     * Default empty set, kept when the constructor receives null for this argument; the same
     * pattern holds for the other HashSet fields.
     */
    private HashSet initialParameters = new HashSet();
    private boolean cacheEnabled = false;
    /**
     * Stored exactly as given; no range check is done here.
     */
    private int cacheExpirationTime = 0;
    private HashSet supportedMimeTypes = new HashSet();
    private HashSet supportedLocales = new HashSet();
    private HashSet portletPreferenceDescriptors = new HashSet();
    private String preferencesValidatorClassName;
    /**
     * The empty default is overwritten in the constructor even when the argument is null, so
     * isResourceBundleDeclared has to test for both null and "".
     */
    private String resourceBundleName = "";
    private PortletInfo portletInfo = null;
    private HashSet securityRoleRreferences = new HashSet();

    private final static String MIME_TYPE_WILDCARD_TOKEN = "*";
    
    
    /**
     * Each non-null set argument is stored as the caller's own object, not a copy, so later
     * changes the caller makes to that set show up in this descriptor.
     */
    public PortletDescriptorImpl(String name, String displayName, String description,
            String portletClassName, HashSet initialParameters, boolean cacheEnabled,
            int cacheExpirationTime, HashSet supportedMimeTypes, HashSet supportedLocales,
            HashSet portletPreferenceDescriptors, String preferencesValidatorClassName,
            String resourceBundleName, PortletInfo portletInfo, HashSet securityRoleReferences) {
        
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.portletClassName = portletClassName;
        if(initialParameters != null)
            this.initialParameters = initialParameters;
        this.cacheEnabled = cacheEnabled;
        this.cacheExpirationTime = cacheExpirationTime;
        if(supportedMimeTypes != null) 
            this.supportedMimeTypes = supportedMimeTypes;
        if(supportedLocales != null)
            this.supportedLocales = supportedLocales;
        if(portletPreferenceDescriptors != null)
            this.portletPreferenceDescriptors = portletPreferenceDescriptors;
        this.preferencesValidatorClassName = preferencesValidatorClassName;
        // Assigned without a null check, unlike the sets, so a null argument replaces the ""
        // default.
        this.resourceBundleName = resourceBundleName;
        this.portletInfo = portletInfo;
        if(securityRoleReferences != null)
            this.securityRoleRreferences = securityRoleReferences;
    }
   

    /*
     * (non-Javadoc)
    * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#getInitialParameters()
    */
    public Iterator getInitialParameters() {
        // The iterator runs over the live set, so calling its remove method changes this
        // descriptor.
        return initialParameters.iterator();
    }

    
   /*
    * (non-Javadoc)
    * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#getInitialParameter(java.lang.String)
    */
   public InitialParameter getInitialParameter(String name) {
       // Each element is cast to InitialParameterImpl, so a set holding any other type raises
       // ClassCastException. Entries with a null name are skipped. A null argument never matches,
       // because equalsIgnoreCase(null) is false. HashSet order is unspecified, so when two
       // entries differ only in case, which one is returned is unpredictable.
       Iterator i = initialParameters.iterator();
       String parameterName;
       while(i.hasNext()) {
           InitialParameterImpl initialParameter = 
               (InitialParameterImpl) i.next();
           parameterName = initialParameter.getName();
           if(parameterName != null && parameterName.equalsIgnoreCase(name)) 
                   return initialParameter; 
       }
       return null;
   }
   

   /*
    * (non-Javadoc)
    * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#initialParameterExists(java.lang.String)
    */
   public boolean initialParameterExists(String name) {
       // Uses the same matching rules as getInitialParameter, but returns only whether a match
       // exists.
       Iterator i = initialParameters.iterator();
       String parameterName;
       while(i.hasNext()) {
           InitialParameterImpl initialParameter =
               (InitialParameterImpl) i.next();           
           parameterName = initialParameter.getName();
           if(parameterName != null && parameterName.equalsIgnoreCase(name)) 
                   return true; 
       }
       return false;
   }

   
   /*
    * (non-Javadoc)
    * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#isCacheEnabled()
    */
   public boolean isCacheEnabled() {
       return cacheEnabled;  
   }
   

   /*
    * (non-Javadoc)
    * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#getCacheExpirationTime()
    */
   public int getCacheExpirationTime() {
       return cacheExpirationTime;   
   }

   
    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#getSupportedMimeTypes()
     */
    public Iterator getSupportedMimeTypes() {
        return supportedMimeTypes.iterator();
    }

 
    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#getSupportedMimeType(java.lang.String)
     */
    public SupportedMimeType getSupportedMimeType(String mimeType) { 
        
        // A null mimeType throws NullPointerException here. Each nextToken("/;") call switches the
        // delimiters before reading. For "text/html; charset=UTF-8" the two reads give "text" and
        // "html". For an input with no "/" or ";", such as "text", the second read throws
        // NoSuchElementException.
        StringTokenizer tokenizer = new StringTokenizer(mimeType);
        // Keeps the first wildcard hit while the loop goes on, so an exact match found later in
        // the iteration still wins.
        SupportedMimeTypeImpl wildcardMatch = null;
        
        //Parse the mime type passed in. 
        String testPrimaryType   = tokenizer.nextToken("/;");
        String testSubType = tokenizer.nextToken("/;");
        
        Iterator i = supportedMimeTypes.iterator();
        String supportedMimeType;
        
        //Loop through all of the portlet's supported mime types
        //looking for a match. 
        SupportedMimeTypeImpl supportedMimeTypeImpl;
        while(i.hasNext()) {
            supportedMimeTypeImpl = (SupportedMimeTypeImpl) i.next();
            supportedMimeType = supportedMimeTypeImpl.getMimeType();
            // Declared entries that are null or empty are ignored, not parsed.
            if(supportedMimeType != null && !"".equals(supportedMimeType)) {
              
                //First see if it has a straight match.
                if(supportedMimeType.equalsIgnoreCase(mimeType)) {
                    return supportedMimeTypeImpl;
                } 
                
                //Parse the declared mime type.
                tokenizer = new StringTokenizer(supportedMimeType);
                String supportedPrimaryType = tokenizer.nextToken("/;");
                String supportedSubType = tokenizer.nextToken("/;");
                
                //If it did not have a direct match then 
                //attempt using the wildcard of '*'. 
                if( (supportedPrimaryType.equalsIgnoreCase(testPrimaryType) == true ||
                        supportedPrimaryType.equalsIgnoreCase(MIME_TYPE_WILDCARD_TOKEN)) &&
                        (supportedSubType.equalsIgnoreCase(testSubType) ||
                         supportedSubType.equalsIgnoreCase(MIME_TYPE_WILDCARD_TOKEN))) {                    
                  // Both halves are equal, so this is an exact type match that ignores parameters.
                  // A request for "text/html;charset=UTF-8" returns a declared "text/html" entry
                  // here.
                  if(supportedPrimaryType.equalsIgnoreCase(testPrimaryType) &&
                          supportedSubType.equalsIgnoreCase(testSubType)) {
                      return supportedMimeTypeImpl;
                  }
                  if(wildcardMatch == null) {
                      wildcardMatch = supportedMimeTypeImpl;
                  }
                }
            }
        }
        if(wildcardMatch != null) {
            return wildcardMatch;
        }
        // This lookup throws when nothing matches, where the other lookups return null.
        // isMimeTypeSupported lets callers test before calling it.
        throw new IllegalArgumentException(mimeType + " mime type not found");
        
    }
    

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#isMimeTypeSupported(java.lang.String)
     */
    public boolean isMimeTypeSupported(String mimeType) {
        
        // Parses the input the same way as getSupportedMimeType, with the same exceptions for null
        // or slash-less strings. It returns true on the first exact or wildcard hit, without
        // looking for a better one.
        StringTokenizer tokenizer = new StringTokenizer(mimeType);
        
        //Parse the mime type passed in. 
        String testPrimaryType   = tokenizer.nextToken("/;");
        String testSubType = tokenizer.nextToken("/;");
        
        Iterator i = supportedMimeTypes.iterator();
        String supportedMimeType;
        
        //Loop through all of the portlet's supported mime types
        //looking for a match, allowing the wildcard of '*'. 
        SupportedMimeTypeImpl supportedMimeTypeImpl;
        while(i.hasNext()) {
            supportedMimeTypeImpl = (SupportedMimeTypeImpl) i.next();
            supportedMimeType = supportedMimeTypeImpl.getMimeType();
            if(supportedMimeType != null && !"".equals(supportedMimeType)) {
                
                //Parse the declared mime type.
                tokenizer = new StringTokenizer(supportedMimeType);
                String supportedPrimaryType = tokenizer.nextToken("/;");
                String supportedSubType = tokenizer.nextToken("/;");
                
                if( (supportedPrimaryType.equalsIgnoreCase(testPrimaryType) ||
                        supportedPrimaryType.equalsIgnoreCase(MIME_TYPE_WILDCARD_TOKEN)) &&
                        (supportedSubType.equalsIgnoreCase(testSubType) ||
                         supportedSubType.equalsIgnoreCase(MIME_TYPE_WILDCARD_TOKEN))) {
                  return true;
                }
            }
        }
        return false;
    }
    

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#getSupportedLocales()
     */
    public Iterator getSupportedLocales() {
        return supportedLocales.iterator();
    }
    

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#isLocaleSupported(java.util.Locale)
     */
    public boolean isLocaleSupported(Locale locale) {
        Locale supportedLocale;
        Iterator i = supportedLocales.iterator();
        while(i.hasNext()) {
            // Elements are cast to Locale and compared with Locale.equals, which needs language,
            // country and variant to match. A declared "en" therefore does not accept "en_US", and
            // a null argument returns false.
            supportedLocale = (Locale) i.next();
            if(supportedLocale.equals(locale)) {
                return true;                 
            }
        }
        return false;
    }
    

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#isResourceBundleDeclared()
     */
    public boolean isResourceBundleDeclared() {
        // A null name and an empty name both count as not declared.
        if(resourceBundleName == null || "".equals(resourceBundleName)) {
            return false;
        }
        return true;
    }
    

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#isPortletInfoDeclared()
     */
    public boolean isPortletInfoDeclared() {
        // Tests only for null; the content of the PortletInfo is not examined.
        if(portletInfo == null) {
            return false;
        }
        return true;
    }
    

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#getPortletPreferenceDescriptors()
     */
    public Iterator getPortletPreferenceDescriptors() {
        // Returns an iterator over the live set, as the other collection getters do.
        return portletPreferenceDescriptors.iterator();
    }
    
    

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#getPortletPreferenceDescriptor(java.lang.String)
     */
    public PreferenceDescriptor getPortletPreferenceDescriptor(String name) {
        // Casts elements to the PreferenceDescriptor interface, while portletPreferenceExists
        // casts them to PreferenceDescriptorImpl. A set holding other implementations works here
        // but raises ClassCastException there.
        Iterator i = portletPreferenceDescriptors.iterator();
        PreferenceDescriptor preferenceDescriptor;
        String descriptorName;
        while(i.hasNext()) {
            preferenceDescriptor = (PreferenceDescriptor) i.next();
            descriptorName = preferenceDescriptor.getName();
            if(descriptorName != null && descriptorName.equalsIgnoreCase(name)) {
                return preferenceDescriptor; 
            }            
        } 
        return null;
    }
    

   /*
    * (non-Javadoc)
    * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#portletPreferenceExists(java.lang.String)
    */
   public boolean portletPreferenceExists(String name) {
       
       // This lookup is the only one that rejects a null name. The others simply find no match for
       // null.
       if(name == null) {
           throw new NullPointerException("Preference name cannot be null");
       }
       
       Iterator i = portletPreferenceDescriptors.iterator();
       String preferenceName;
       while(i.hasNext()) {
           PreferenceDescriptorImpl preferenceDescriptor = 
               (PreferenceDescriptorImpl) i.next();
           preferenceName = preferenceDescriptor.getName();
           if(preferenceName != null && preferenceName.equalsIgnoreCase(name)) 
                   return true; 
       }
       return false;
   }


    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#getSecurityRoleReferences()
     */
    public Iterator getSecurityRoleReferences() {
        // Reads the field whose name is spelled "Rreferences". Any edit must keep that spelling or
        // rename every use.
        return securityRoleRreferences.iterator();
    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#getSecurityRoleReference(java.lang.String)
     */
    public SecurityRoleReference getSecurityRoleReference(String name) {
        // Elements are cast to SecurityRoleReferenceImpl and matched on getName ignoring case. The
        // first hit in HashSet order is returned, or null if none matches.
        Iterator i = securityRoleRreferences.iterator();
        String roleName;
        while(i.hasNext()) {
            SecurityRoleReferenceImpl securityRoleReference =
                (SecurityRoleReferenceImpl) i.next();
            roleName = securityRoleReference.getName();
            if(roleName != null && roleName.equalsIgnoreCase(name)) 
                    return securityRoleReference; 
        }
        return null;
    }
    

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#securityRoleReferenceExists(java.lang.String)
     */
    public boolean securityRoleReferenceExists(String name) {
        // Uses the same matching rules as getSecurityRoleReference, but returns only whether a
        // match exists.
        Iterator i = securityRoleRreferences.iterator();
        String roleName;
        while(i.hasNext()) {
            SecurityRoleReferenceImpl securityRoleReference =
                (SecurityRoleReferenceImpl) i.next();
            roleName = securityRoleReference.getName();
            if(roleName != null && roleName.equalsIgnoreCase(name)) 
                    return true; 
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#getName()
     */
    public String getName() {
        // Returned as passed to the constructor, which may be null, since no default is applied to
        // this or the other string fields except resourceBundleName.
        return name;
    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#getDisplayName()
     */
    public String getDisplayName() {
        return displayName;
    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#getDescription()
     */
    public String getDescription() {
        return description;
    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#getPortletClassName()
     */
    public String getPortletClassName() {
        return portletClassName;
    }
    
    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#getPreferencesValidatorClassName()
     */
    public String getPreferencesValidatorClassName() {
        return preferencesValidatorClassName;
    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#getResourceBundleName()
     */
    public String getResourceBundleName() {
        return resourceBundleName;
    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor#getPortletInfo()
     */
    public PortletInfo getPortletInfo() {
        return portletInfo;
    }

    /**
     * 
     * @param portletInfo the portlet info part of the descriptor.
     */
    public void setPortletInfo(PortletInfo portletInfo) {
        // The only way to change state after construction. Passing null makes
        // isPortletInfoDeclared return false.
        this.portletInfo = portletInfo;
    }
}

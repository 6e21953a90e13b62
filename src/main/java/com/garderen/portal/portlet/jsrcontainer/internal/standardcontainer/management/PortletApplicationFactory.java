/*
 * Builds a portlet application model for a deployed web application by reading its WEB-INF
 * descriptors. portlet.xml and web.xml are required, and a portlet communication descriptor is
 * optional. buildPortletApplication reaches the target application's servlet context through the
 * portal's own context, which it gets from a naming lookup. It unmarshals each descriptor with
 * JAXB; web.xml goes through a SAX reader whose entity resolver serves the 2.3 DTD from the
 * installation directory. The generated objects become descriptor implementations for roles, user
 * attributes, portlets and communication contexts. checkValues then rejects the result on empty
 * names, case-insensitive duplicates or role references to undeclared roles; the single shared
 * instance keeps the language field that each build sets before localized text is chosen.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

import com.ixrotia.common.Installation;
import com.garderen.portal.config.external.ExternalWebAppEnvironment;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.jsrcontainer.external.InitialParameter;
import com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.PortletInfo;
import com.garderen.portal.portlet.jsrcontainer.external.PreferenceDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.SecurityRoleReference;
import com.garderen.portal.portlet.jsrcontainer.external.SupportedMimeType;
import com.garderen.portal.portlet.jsrcontainer.external.UserAttributeDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.VignettePortletDescriptor;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl.PortletContextImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.DescriptionType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.DisplayNameType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.InitParamType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletApp;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletCollectionType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletInfoType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletModeType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletNameType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletPreferencesType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PreferenceType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.RoleLinkType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.SecurityConstraintType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.SecurityRoleRefType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.SupportedLocaleType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.SupportsType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.UserAttributeType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.ValueType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletNameTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.ListeningContextsType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.PortletCommunication;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.VignettePortletApp;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SecurityRole;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.WebApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.ValidationEventLocator;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * <p>
 * Utility class to construct a PortletApplication from a portlet/web-app
 * descriptor file (portlet.xml and web.xml combined), and other items.
 * </p>
 * 
 * Approach here: Uses JAXB
 * 
 */
public class PortletApplicationFactory {
  /**
   * Language code that decides which localized display name or description wins. Each call to
   * buildPortletApplication overwrites it from the user.language system property before any text
   * is chosen, so findDescription and the display-name loop depend on that assignment having run
   * first. Because the instance is shared, the value persists between builds.
   */
  private String language = "en";

  /**
   * Shared by the outer class and both nested classes: the entity resolver logs a missing DTD copy
   * and the validation handler logs warnings and errors.
   */
  private static final LogWrapper LOG = new LogWrapper(PortletApplicationFactory.class,
      "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management");

  /**
   * For validation logging in case non compliant descriptors are used (which
   * shouldn't happen - added just in case)
   */
  private static final ValidationEventHandler LOGGING_VALIDATING_EVENT_HANDLER = new LoggingValidationEventHandler();

  /**
   * Singleton Creation
   */
  private static PortletApplicationFactory factoryInstance = null;

  /**
   * The filepath for the local web app 2.3 dtd file.
   */
  private static final String WEB_APP_2_3_DTD_FILE_LOCATION = "config/dtd/web-app_2_3_dtd";

  /**
   * The web-app 2.3 dtd entity resolver
   */
  private final EntityResolver WEB_APP_DTD_ENTITY_RESOLVER = new WebAppDescriptorDTDEntityResolver();

  /**
   * Gets singleton instance of the portlet application factory
   * 
   * @return the singleton instance of the portlet application factory
   */
  public synchronized static PortletApplicationFactory instance() {
    // Lazy creation is guarded by the class lock that the synchronized static method takes, so
    // concurrent first callers still end up with one instance.
    if (factoryInstance == null) {
      factoryInstance = new PortletApplicationFactory();
    }
    return factoryInstance;
  }

  /**
   * Constructor
   */
  private PortletApplicationFactory() {
  }

  /**
   * Constructs a PortletApplication Object. This consists of building the
   * PortletApplicationDescriptor objects  and other items.
   * 
   * @param contextRoot
   *          the context root of the application in the servlet container for
   *          which we are building
   * @return the Portlet Application
   * @throws PortletApplicationFailedException
   *           thrown if a problem arises in the construction of the Portlet
   *           Application
   */
  public PortletApplication buildPortletApplication(String contextRoot)
      throws PortletApplicationFailedException {
	  
	    PortletApp jaxbPortletApp = null;
	    WebApp jaxbWebApp = null;

	    // Read on every build rather than once, so a changed system property takes effect on the
	    // next application built. An unset or empty property falls back to "en".
	    language = System.getProperty("user.language");
	    if (language == null || language.length() == 0) {
	      language = "en";
	    }
	    ExternalWebAppEnvironment env = null;
	    try {
	      // The environment object is the only route to the portal's own ServletContext. A failed
	      // lookup aborts the build before any descriptor stream is opened, so nothing needs
	      // closing here.
	      PortalInitialContext context = new PortalInitialContext();
	      env =
	        (ExternalWebAppEnvironment) context
	            .lookup("com.garderen.portal.config.WebAppEnvironment");

	    }
	    catch (NamingException e) {
	      throw new PortletApplicationFailedException(
	          "ExternalWebAppEnvironment was not available.", e);
	    }
	    
	    // Assumes the lookup returned a non-null environment object. Only the servlet context it
	    // holds is checked for null.
	    ServletContext portalServletContext = env.getServletContext();
	    if (portalServletContext == null) {
	      throw new PortletApplicationFailedException("Missing PortalServletContext");
	    }
	    ServletContext portletServletContext = null;
	    // Cross-context lookup: for contextRoot "news" the portal asks its container for the
	    // context mapped to "/news". Under the Servlet API, getContext returns null when no such
	    // context exists or the container restricts access, which is reported below as a
	    // context-root mismatch.
	    portletServletContext = portalServletContext.getContext("/" + contextRoot);
	    if (portletServletContext == null) {
	      StringBuffer errorMessage = new StringBuffer(
	          "Failed to obtain ServletContext for portlet application assigned to context root, ");
	      errorMessage.append(contextRoot).append(
	          ".  Please verify that the context root of the application is equal to ");
	      errorMessage.append("the \"contextPath\" Initial Context Parameter set in ");
	      errorMessage.append(" web.xml of the application.  ");
	      throw new PortletApplicationFailedException(errorMessage.toString());
	    }

	    // Descriptors are read through the portlet application's own context, so
	    // "/WEB-INF/portlet.xml" resolves inside that application and not inside the portal.
	    InputStream portletInputStream = portletServletContext
	        .getResourceAsStream("/WEB-INF/portlet.xml");
	    if (portletInputStream == null) {
	      StringBuffer errorMessage =
	        new StringBuffer("Failed to locate portlet.xml for portlet application assigned to context root, ");

	      errorMessage.append(contextRoot).append(
	          ".  Please verify that the context root of the application is equal to ");
	      errorMessage.append("the \"contextPath\" Initial Context Parameter set in ");
	      errorMessage.append(" web.xml of the application.  ");
	      throw new PortletApplicationFailedException(errorMessage.toString());

	    }
	    

	    InputStream webappInputStream = portletServletContext
	        .getResourceAsStream("/WEB-INF/web.xml");
	    if (webappInputStream == null) {
	      // The portlet.xml stream is already open, but the finally block that closes streams has
	      // not been entered yet. It must be closed by hand before throwing, or it would stay
	      // open.
	      closeQuietly(portletInputStream);
	      StringBuffer errorMessage =
	        new StringBuffer("Failed to locate web.xml for portlet application assigned to context root, ");

	      errorMessage.append(contextRoot).append(
	          ".  Please verify that the context root of the application is equal to ");
	      errorMessage.append("the \"contextPath\" Initial Context Parameter set in ");
	      errorMessage.append(" web.xml of the application.  ");
	      throw new PortletApplicationFailedException(errorMessage.toString());

	    }

	    // Stays null when the optional communication descriptor is absent. That null later selects
	    // which PortletApplicationInfoImpl constructor is used.
	    VignettePortletApp vignettePortletApp = null;
	    InputStream vignettePortletInputStream = null;
	    // Each JAXB context is bound to one generated package and loaded with this class's class
	    // loader, so the generated classes are found even when the thread context loader belongs
	    // to another web application.
	    try {
	      // create the JAXBContext (pass in a package)
	      JAXBContext pc = JAXBContext.newInstance(
	          "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor", getClass()
	              .getClassLoader());
	      JAXBContext wc = JAXBContext.newInstance(
	          "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor", getClass()
	              .getClassLoader());

	      // create an Unmarshaller
	      Unmarshaller u = null;

	      // This descriptor is optional: a null stream skips its parsing entirely, and the build
	      // continues without error.
	      vignettePortletInputStream = portletServletContext
	          .getResourceAsStream("/WEB-INF/vignette-portlet.xml");
	      if (vignettePortletInputStream != null) {
	        JAXBContext vignettePortletContext = JAXBContext.newInstance(
	            "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor",
	            getClass().getClassLoader());
	        u = vignettePortletContext.createUnmarshaller();
	        u.setEventHandler(LOGGING_VALIDATING_EVENT_HANDLER);
	        // Schema validation is switched off, but events raised during unmarshalling still
	        // reach the logging handler, whose return value decides whether unmarshalling
	        // continues.
	        u.setValidating(false);
	        vignettePortletApp = (VignettePortletApp) u
	            .unmarshal(vignettePortletInputStream);
	      }
	      
	      // The variable is reused, but each descriptor gets a fresh unmarshaller from its own
	      // context. A single unmarshaller cannot be shared because each context only knows its
	      // own package's classes.
	      u = pc.createUnmarshaller();

	      u.setEventHandler(LOGGING_VALIDATING_EVENT_HANDLER);
	      u.setValidating(false);

	      jaxbPortletApp = (PortletApp) u.unmarshal(portletInputStream);
	      
	      u = wc.createUnmarshaller();

	      u.setEventHandler(LOGGING_VALIDATING_EVENT_HANDLER);
	      u.setValidating(false);

	      
	      // web.xml is not handed to unmarshal directly. It is parsed by a SAX reader feeding this
	      // handler, so the reader's entity resolver can be replaced and the DTD reference in the
	      // DOCTYPE is served from a local file.
	      UnmarshallerHandler unmarshallerHandler = u.getUnmarshallerHandler();
	      
	      SAXParserFactory spf = SAXParserFactory.newInstance();
	      // The JAXB unmarshaller handler works on namespace-aware SAX events, so the factory must
	      // report namespaces before the parser is created.
	      spf.setNamespaceAware(true);
	      // the web.xml DTD is resolved locally; external general entities are not needed
	      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);

	      SAXParser parser = spf.newSAXParser();	    
	      
	      XMLReader xmlReader = parser.getXMLReader();
	      xmlReader.setContentHandler(unmarshallerHandler);
	      // Must be set before parse is called; the resolver only answers for the web-app 2.3 DTD
	      // system id and leaves all other references to the parser.
	      xmlReader.setEntityResolver(WEB_APP_DTD_ENTITY_RESOLVER);
	      xmlReader.parse(new InputSource(webappInputStream));
	      
	      // The result is only available after parse has finished delivering every SAX event to
	      // the handler.
	      jaxbWebApp = (WebApp) unmarshallerHandler.getResult();

	    } catch (JAXBException je) {
	      // When JAXB wraps a lower-level cause, such as a parser or I/O error, that cause is
	      // passed on instead of the wrapper, so the failure exception carries the original
	      // problem.
	      if (je.getLinkedException() != null) {
	        throw new PortletApplicationFailedException(
	            "Failed to parse portlet application descriptors", je
	                .getLinkedException());
		}
		throw new PortletApplicationFailedException(
			"Failed to parse portlet application descriptors", je);
	} catch (ParserConfigurationException exception) {
		StringBuffer errorMessage =
			new StringBuffer("Failed to parse web application descriptor ");
		errorMessage.append("for portlet application assigned to context root, ").append(contextRoot).append(".  Could not create parser.");
		throw new PortletApplicationFailedException(errorMessage.toString(), exception);
	} catch (SAXException exception) {
		StringBuffer errorMessage =
			new StringBuffer("Failed to parse web application descriptor ");
		errorMessage.append("for portlet application assigned to context root, ").append(contextRoot).append(
		".  Please check the web.xml file in this web application.");
		throw new PortletApplicationFailedException(errorMessage.toString(), exception);
	} catch (IOException exception) {
		StringBuffer errorMessage =
			new StringBuffer("Failed to parse web application descriptor ");
		errorMessage.append("for portlet application assigned to context root, ").append(contextRoot).append(".  I/O failure while reading web.xml file.");
		throw new PortletApplicationFailedException(errorMessage.toString(), exception);
	} finally {
		// Runs on success and on every failure path above. closeQuietly accepts null, which covers
		// the optional descriptor stream when it was never opened.
		closeQuietly(vignettePortletInputStream);
		closeQuietly(portletInputStream);
		closeQuietly(webappInputStream);
	}

	// From here on the code works only on the unmarshalled objects. Any exit from the try block
	// other than normal completion has already thrown, so jaxbWebApp is set.
	String applicationDisplayName = null;
	// The application-level display name and description are optional in web.xml and stay null
	// when absent; they are not localized like portlet-level text.
	if (jaxbWebApp.getDisplayName() != null) {
		applicationDisplayName = jaxbWebApp.getDisplayName().getContent().trim();
	}
	String applicationDescription = null;
	if (jaxbWebApp.getDescription() != null) {
		applicationDescription = jaxbWebApp.getDescription().getContent().trim();
    }
    // Raw collections filled below and handed to the descriptor constructors. Any duplicate
    // detection happens later in checkValues, over the iterators these descriptors expose.
    HashSet securityRoles = new HashSet();
    HashSet userAttributes = new HashSet();
    HashSet portletDescriptors = new HashSet();

    // Each web.xml role needs a name, while a missing description becomes an empty string rather
    // than null, unlike the other descriptions in this method.
    List jaxbSecurityRoles = jaxbWebApp.getSecurityRole();
    if (jaxbSecurityRoles != null) {
      for (int i = 0; i < jaxbSecurityRoles.size(); i++) {
        SecurityRole jaxbSecurityRole = (SecurityRole) jaxbSecurityRoles.get(i);

        String roleName = null;
        String roleDescription = "";
        if (jaxbSecurityRole.getRoleName() != null ) {
        	if (jaxbSecurityRole.getRoleName().getContent() != null) {
        		roleName = jaxbSecurityRole.getRoleName().getContent().trim();
        }
        }
        
        if (jaxbSecurityRole.getDescription() != null) {
        	if (jaxbSecurityRole.getDescription().getContent() != null) {
	        roleDescription = jaxbSecurityRole.getDescription().getContent().trim();
        }
        }
        // A role element whose role-name, or its text content, is missing aborts the whole build
        // instead of skipping that role.
        if (roleName == null) {
        	throw new PortletApplicationFailedException("Failed to parse web application descriptor: " +
        		"+empty security role name in web.xml");
        }
        SecurityRoleImpl securityRoleImpl = new SecurityRoleImpl(roleName, roleDescription);
        securityRoles.add(securityRoleImpl);
      }
    }

    // User attributes come from portlet.xml, not web.xml; each name is trimmed, and its
    // description is chosen by findDescription using the current language.
    List jaxbUserAttributes = jaxbPortletApp.getUserAttribute();
    if (jaxbUserAttributes != null) {
      for (int i = 0; i < jaxbUserAttributes.size(); i++) {
        UserAttributeType jaxbUserAttributeType = (UserAttributeType) jaxbUserAttributes
            .get(i);

        List jaxBescriptions = jaxbUserAttributeType.getDescription();
        String userAttributeDescription = findDescription(jaxBescriptions);

        UserAttributeDescriptorImpl userAttributeDescriptorImpl = new UserAttributeDescriptorImpl(
        	jaxbUserAttributeType.getName().getValue().trim(),
            userAttributeDescription);
        userAttributes.add(userAttributeDescriptorImpl);
      }
    }
    // Collects the names of portlets whose security constraint asks for CONFIDENTIAL or INTEGRAL
    // transport, compared case-insensitively. Constraints with any other guarantee, or with none,
    // add nothing. Names are stored untrimmed and may appear more than once when a portlet is
    // listed by several constraints.
    ArrayList needSecurityList = new ArrayList();
    List securityConstraintList = jaxbPortletApp.getSecurityConstraint();
    for (int i = 0; i < securityConstraintList.size(); i++ ) {
    	SecurityConstraintType securityConstraintType = (SecurityConstraintType) securityConstraintList.get(i);
    	if (securityConstraintType.getUserDataConstraint() != null) {
	    	if (securityConstraintType.getUserDataConstraint().getTransportGuarantee() != null) {
	    		String guarantee = securityConstraintType.getUserDataConstraint().getTransportGuarantee();
	    		if (guarantee.equalsIgnoreCase("CONFIDENTIAL") ||
	    				guarantee.equalsIgnoreCase("INTEGRAL")) {
	    			PortletCollectionType portletCollection = securityConstraintType.getPortletCollection();
	    			List portletNames = portletCollection.getPortletName();
	    			if (portletNames != null) {
		    			for (int j = 0; j < portletNames.size(); j++) {
		    				// The cast expects the concrete generated implementation class rather
		    				// than the PortletNameType interface.
		    				PortletNameTypeImpl portletNameTypeImpl = (PortletNameTypeImpl) portletNames.get(j);
		    				needSecurityList.add(portletNameTypeImpl.getValue());
		    			}
	    			}
	    		}
	    	}
    	}
    }
    
    // Each portlet element becomes one PortletDescriptorImpl. All per-portlet collections are
    // created fresh inside the loop, so nothing leaks from one portlet to the next.
    List jaxbParsedPortlets = jaxbPortletApp.getPortlet();
    if (jaxbParsedPortlets != null) {
      for (int i = 0; i < jaxbParsedPortlets.size(); i++) {
        PortletType jaxbPortletType = (PortletType) jaxbParsedPortlets.get(i);

        String portletName = null;
        String portletDisplayName = null;
        String portletDescription = null;
        // The class name is passed as written in portlet.xml, without trimming, unlike most other
        // text values here.
        String portletClassName = jaxbPortletType.getPortletClass();
        HashSet initialParameters = new HashSet();
        boolean cacheEnabled = false;
        int cacheExpirationTime = 0;
        HashSet supportedMimeTypes = new HashSet();

        HashSet supportedLocales = new HashSet();
        HashSet portletPreferenceDescriptors = new HashSet();
        String preferencesValidatorClassName = null;
        String resourceBundleName = null;
        PortletInfo portletInfo = null;
        HashSet securityRoleReferences = new HashSet();

        if (jaxbPortletType.getPortletPreferences() != null) {
          preferencesValidatorClassName = jaxbPortletType.getPortletPreferences()
              .getPreferencesValidator();
        }
        PortletNameType jaxbPortletNameType = jaxbPortletType.getPortletName();
        // A portlet without a name cannot be identified, so its absence fails the whole
        // application.
        if (jaxbPortletNameType == null) {
          throw new PortletApplicationFailedException(
              "Portlet cannot be constructed: Missing name element");
        }
        portletName = jaxbPortletNameType.getValue().trim();

        // Localized choice: the first entry, if it has a value, is the default, and any entry
        // whose lang matches the current language replaces it, the last match winning. With
        // entries de "Nachrichten" and en "News", language "en" gives "News" and language "fr"
        // gives "Nachrichten". If the first entry has no value and nothing matches, the name stays
        // null.
        List jaxbDisplayNames = jaxbPortletType.getDisplayName();
        if (jaxbDisplayNames != null) {
          for (int j = 0; j < jaxbDisplayNames.size(); j++) {
        	  DisplayNameType jaxbDisplayNameType = (DisplayNameType) jaxbDisplayNames.get(j);
        	  if (jaxbDisplayNameType.getValue() != null) {
                if (j == 0) {
                	portletDisplayName = jaxbDisplayNameType.getValue().trim();
                }
                if (jaxbDisplayNameType.getLang() != null) {
                  if (language.equalsIgnoreCase(jaxbDisplayNameType.getLang().trim())) {
                	  portletDisplayName = jaxbDisplayNameType.getValue().trim();
                  }
                }
              }
            }
        }
        List jaxbDescriptions = jaxbPortletType.getDescription();
        portletDescription = findDescription(jaxbDescriptions);

        List jaxbInitParams = jaxbPortletType.getInitParam();
        if (jaxbInitParams != null) {
          for (int j = 0; j < jaxbInitParams.size(); j++) {
            InitParamType jaxbInitParamType = (InitParamType) jaxbInitParams.get(j);

            // The descriptions variable is reused for each init parameter, with the same
            // language-based choice. Parameter names and values are trimmed.
            jaxbDescriptions = jaxbInitParamType.getDescription();
            String paramDescription = findDescription(jaxbDescriptions);
            InitialParameterImpl initialParameterImpl = new InitialParameterImpl(
            	paramDescription, jaxbInitParamType.getName().getValue().trim(),
                jaxbInitParamType.getValue().getValue().trim());
            initialParameters.add(initialParameterImpl);
          }
        }

        // Portlet info is optional; when it is absent, portletInfo stays null instead of holding
        // an empty object.
        PortletInfoType jaxbPortletInfoType = jaxbPortletType.getPortletInfo();
        if (jaxbPortletInfoType != null) {
          String title = null;
          String shortTitle = null;
          String keywordString = null;
          String[] keywords = new String[] { };
          if (jaxbPortletInfoType.getTitle() != null) {
        	  if (jaxbPortletInfoType.getTitle().getValue() != null) {
        		  title = jaxbPortletInfoType.getTitle().getValue().trim();
            }
          }
          if (jaxbPortletInfoType.getShortTitle() != null) {
        	  if (jaxbPortletInfoType.getShortTitle().getValue() != null) {
        		  shortTitle = jaxbPortletInfoType.getShortTitle().getValue().trim();
              }
            
          }
          if (jaxbPortletInfoType.getKeywords() != null) {
        	  if (jaxbPortletInfoType.getKeywords().getValue() != null) {
        		  keywordString  = jaxbPortletInfoType.getKeywords().getValue().trim();
              }
            
          }
          if (keywordString == null) {
              keywordString = "";
          }
          // Keywords split on commas without trimming each token, and StringTokenizer drops empty
          // tokens. "news, sports" becomes ["news", " sports"], "a,,b" becomes ["a", "b"], and an
          // empty or missing string yields an empty array.
          StringTokenizer tokenizer = new StringTokenizer(keywordString, ",");
          ArrayList keywordArray = new ArrayList();
          while (tokenizer.hasMoreElements()) {
        	  keywordArray.add(tokenizer.nextToken());
          }
          keywords = (String[]) keywordArray.toArray(new String[0]);
          portletInfo = new PortletInfoImpl(title, shortTitle, keywords);
        }
        PortletPreferencesType jaxbPortletPreferencesType = jaxbPortletType
            .getPortletPreferences();
        // Every preference keeps its values in document order, trimmed. Value elements without
        // text are skipped, so a preference can end up with an empty array.
        if (jaxbPortletPreferencesType != null) {
          List jaxbPreferences = jaxbPortletPreferencesType.getPreference();
          for (int j = 0; j < jaxbPreferences.size(); j++) {
            PreferenceType jaxbPreferenceType = (PreferenceType) jaxbPreferences
                .get(j);
            List jaxbValues = jaxbPreferenceType.getValue();
            ArrayList stringValues = new ArrayList();
            for (int k = 0; k < jaxbValues.size(); k++) {
              ValueType v = (ValueType) jaxbValues.get(k);
              if (v.getValue() != null) {
                String s = new String(v.getValue().trim());
                stringValues.add(s);
              }
            }
            // The read-only flag is boxed to Boolean before it goes into the descriptor. The
            // preference name is passed untrimmed.
            Boolean isReadOnly = Boolean.valueOf(jaxbPreferenceType.getReadOnly());
            PreferenceDescriptorImpl preferenceDescriptorImpl = new PreferenceDescriptorImpl(
                jaxbPreferenceType.getName().getValue(), (String[]) stringValues
                    .toArray(new String[0]), isReadOnly
                    );
            portletPreferenceDescriptors.add(preferenceDescriptorImpl);
          }
        }
        List jaxbSecurityRoleRefs = jaxbPortletType.getSecurityRoleRef();
        if (jaxbSecurityRoleRefs != null) {
          for (int j = 0; j < jaxbSecurityRoleRefs.size(); j++) {
            SecurityRoleRefType jaxbSecurityRoleRefType = (SecurityRoleRefType) jaxbSecurityRoleRefs
                .get(j);
            String link = null;
            String linkDescription = null;
            // The role link is optional and stays null without one. checkValues uses that null or
            // empty link to decide which role name must exist in web.xml.
            RoleLinkType jaxbRoleLinkType = jaxbSecurityRoleRefType.getRoleLink();
            if (jaxbRoleLinkType != null) {
               if (jaxbRoleLinkType.getValue() != null) {
                 link = jaxbRoleLinkType.getValue().trim();
               }
            }
            jaxbDescriptions = jaxbSecurityRoleRefType.getDescription();
            linkDescription = findDescription(jaxbDescriptions);

            // The role name goes in untrimmed, while the link and description were trimmed above.
            SecurityRoleReferenceImpl securityRoleReferenceImpl
            	= new SecurityRoleReferenceImpl(jaxbSecurityRoleRefType
                .getRoleName(), linkDescription, link);

            securityRoleReferences.add(securityRoleReferenceImpl);

          }
        }
        List jaxbSupportedLocales = jaxbPortletType.getSupportedLocale();
        if (jaxbSupportedLocales != null) {
          for (int j = 0; j < jaxbSupportedLocales.size(); j++) {
            SupportedLocaleType jaxbSupportedLocaleType = (SupportedLocaleType) jaxbSupportedLocales
                .get(j);

            if (jaxbSupportedLocaleType.getValue() != null) {
              // Only the first two characters of each locale are kept as the language, with an
              // empty country. "en_US" and "en_GB" therefore both become the "en" locale, and the
              // set holds one entry.
              Locale locale = new Locale(jaxbSupportedLocaleType.getValue()
                  .trim().substring(0, 2), "");
                supportedLocales.add(locale);
              }
          }
        }

        // portlet mode may come as "view" or "VIEW" or "View" or "vIeW"
        // so we must depend on String.equalsIgnoreCase to construe them to
        // be equal. they must be compared in a case-insensitive manner
        boolean gotViewType = false;
        // The view flag is reset for each supports element, so every MIME type's mode list gets
        // "view" appended when it was not declared. For example, modes [edit] become [edit, view],
        // while [VIEW, help] stay unchanged because the check ignores case.
        List jaxbSupportTypes = jaxbPortletType.getSupports();
        if (jaxbSupportTypes != null) {
          for (int j = 0; j < jaxbSupportTypes.size(); j++) {
            ArrayList modes = new ArrayList();
            gotViewType = false;

            SupportsType jaxbSupportsType = (SupportsType) jaxbSupportTypes
                .get(j);
            List modelist = jaxbSupportsType.getPortletMode();
            if (modelist != null) {
              for (int k = 0; k < modelist.size(); k++) {
                PortletModeType portletModeType = (PortletModeType) modelist
                    .get(k);
                if (portletModeType.getValue().equalsIgnoreCase("view")) {
                  gotViewType = true;
                }
                modes.add(portletModeType.getValue().trim());
              }
            }

            if (!gotViewType) {
                modes.add("view");
              }
            SupportedMimeTypeImpl supportedMimeTypeImpl = new SupportedMimeTypeImpl(
                jaxbSupportsType.getMimeType().getValue().trim(),
                (String[]) modes.toArray(new String[0]));
            supportedMimeTypes.add(supportedMimeTypeImpl);

          }
        }

        // Caching is on for any non-zero expiration value: 300 gives cacheEnabled true with 300,
        // -1 gives true with -1, and a missing or zero value leaves caching off.
        if (jaxbPortletType.getExpirationCache() != null) {
          cacheExpirationTime = jaxbPortletType.getExpirationCache().getValue();
        }
        if (cacheExpirationTime != 0) {
          cacheEnabled = true;
        }

        if (jaxbPortletType.getResourceBundle() != null) {
        	if (jaxbPortletType.getResourceBundle().getValue() != null) {
        		resourceBundleName = jaxbPortletType.getResourceBundle().getValue().trim();
        }
        }
        // The constructor takes its arguments by position, so this order must match
        // PortletDescriptorImpl's parameter list.
        PortletDescriptorImpl portletDescriptorImpl
        	= new PortletDescriptorImpl(portletName,
            portletDisplayName,
            portletDescription,
            portletClassName,
            initialParameters,
            cacheEnabled,
            cacheExpirationTime,
            supportedMimeTypes,
            supportedLocales,
            portletPreferenceDescriptors,
            preferencesValidatorClassName,
            resourceBundleName,
            portletInfo,
            securityRoleReferences
            );

        portletDescriptors.add(portletDescriptorImpl);
      }
    }
    // The needSecurityList names are passed as collected and are not checked against the declared
    // portlet names.
    PortletApplicationDescriptorImpl portletApplicationDescriptorImpl = new PortletApplicationDescriptorImpl(
        applicationDisplayName,
        applicationDescription,
        securityRoles,
        userAttributes,
        portletDescriptors,
        needSecurityList);

    PortletApplicationInfoImpl portletApplicationInfoImpl = null;

    // Communication entries are keyed by portlet name. A later entry with the same name replaces
    // an earlier one, and names are not matched against portlet.xml.
    if (vignettePortletApp != null) {
      Map vignettePortletDescriptors = new HashMap();
      List vignettePortletCommunicationContexts = vignettePortletApp.getPortletCommunication();

      Iterator vignettePortletCommunicationContextsIterator = vignettePortletCommunicationContexts.iterator();
      while (vignettePortletCommunicationContextsIterator.hasNext()) {
        PortletCommunication portletCommunication = (PortletCommunication) vignettePortletCommunicationContextsIterator.next();
        String portletName = portletCommunication.getPortletName();
        String broadcastingName = portletCommunication.getBroadcastingContext();
        ListeningContextsType listeningContextsType = portletCommunication.getListeningContexts();
        List listeningContextNames = null;
        if (listeningContextsType != null) {
          listeningContextNames = listeningContextsType.getListeningContext();
        }
        // Portlets without listening contexts get an empty list, so the descriptor never receives
        // null for them.
        if (listeningContextNames == null) {
          listeningContextNames = new ArrayList();
        }
        VignettePortletDescriptor vignettePortletDescriptor =
          new VignettePortletDescriptorImpl(portletName, broadcastingName, listeningContextNames);


        vignettePortletDescriptors.put(portletName, vignettePortletDescriptor);
      }

      VignettePortletApplicationDescriptorImpl vignettePortletApplicationDescriptorImpl =
        new VignettePortletApplicationDescriptorImpl(contextRoot, vignettePortletDescriptors);

      portletApplicationInfoImpl =
        new PortletApplicationInfoImpl(contextRoot, portletApplicationDescriptorImpl,
            vignettePortletApplicationDescriptorImpl);
    }
    else {
      // Without the optional descriptor, the info object is built from the context root and the
      // standard descriptor only.
      portletApplicationInfoImpl =
        new PortletApplicationInfoImpl(contextRoot, portletApplicationDescriptorImpl);
    }
    
    // The portlet context wraps the portlet application's servlet context, not the portal's, so
    // its resources and attributes are those of that application.
    PortletContextImpl portletContext =  
      new PortletContextImpl(portletServletContext, portletApplicationInfoImpl);
    
    PortletApplication app = new PortletApplication(portletContext, 
                                                    portletApplicationInfoImpl);
    // Checking runs only after the complete model exists, because the role-reference checks ask
    // the finished application descriptor whether a role exists. Any failure rejects the whole
    // application.
    checkValues(app);
    
    return app;
  }

  /**
   * Enforces uniqueness with linear scans over lists of accepted items, comparing names
   * case-insensitively, so "Prefs" and "prefs" collide. User attributes and portlet names are
   * unique across the application; init parameters, MIME types, preferences and role references
   * only within one portlet. The first empty or duplicate name throws, and later items are not
   * examined.
   */
  private void checkValues(PortletApplication app) throws PortletApplicationFailedException {
	  Iterator items;
	  ArrayList values = new ArrayList();
	  
	  items = app.getPortletApplicationInfo().getDescriptor().getUserAttributeDescriptors();
	  while (items.hasNext()) {
		  UserAttributeDescriptor userAttributeDescriptor = (UserAttributeDescriptor) items.next();
		  String name = userAttributeDescriptor.getName();
		  if (name == null || name.length() == 0) {
			  throw new PortletApplicationFailedException("Empty PortletDescriptor Name");
		  }
		  boolean found = false;
		  Iterator iterator = values.iterator();
		  while(iterator.hasNext()) {
			  UserAttributeDescriptor oldItem = (UserAttributeDescriptor) iterator.next();
			  if (oldItem.getName().equalsIgnoreCase(name)) {
				  found = true;
				  break;
			  }
		  }
		  if (found) {
			  throw new PortletApplicationFailedException("Duplicate UserAttributeDescriptor: " + name);
		  }
		  values.add(userAttributeDescriptor);
	  }
	  // portletValues spans all portlets, while values is recreated before each per-portlet
	  // collection so that identical names in different portlets are allowed.
	  items = app.getPortletApplicationInfo().getDescriptor().getPortletDescriptors();
	  ArrayList portletValues = new ArrayList();
	  while (items.hasNext()) {
		  PortletDescriptor portletDescriptor = (PortletDescriptor) items.next();
		  String name = portletDescriptor.getName();
		  if (name == null || name.length() == 0) {
			  throw new PortletApplicationFailedException("Empty PortletDescriptor Name");
		  }
		  boolean found = false;
		  Iterator iterator = portletValues.iterator();
		  while(iterator.hasNext()) {
			  PortletDescriptor oldItem = (PortletDescriptor) iterator.next();
			  if (oldItem.getName().equalsIgnoreCase(name)) {
				  found = true;
				  break;
			  }
		  }
		  if (found) {
			  throw new PortletApplicationFailedException("Duplicate PortletDescriptor: " + name);
		  }
		  // Reset per portlet: two portlets may both declare an init parameter named "title", but
		  // one portlet may not declare "title" and "TITLE".
		  values = new ArrayList();
		  Iterator subItems = portletDescriptor.getInitialParameters();
		  while (subItems.hasNext()) {
			  InitialParameter initialParameter = (InitialParameter) subItems.next();
			  name = initialParameter.getName();
			  if (name == null || name.length() == 0) {
				  throw new PortletApplicationFailedException("Empty InitialParameter Name");
			  }
			  found = false;
			  iterator = values.iterator();
			  while(iterator.hasNext()) {
				  InitialParameter oldItem = (InitialParameter) iterator.next();
				  if (oldItem.getName().equalsIgnoreCase(name)) {
					  found = true;
					  break;
				  }
			  }
			  if (found) {
				  throw new PortletApplicationFailedException("Duplicate PortletDescriptor: " + name);
			  }
			  values.add(initialParameter);
		  }
		  values = new ArrayList();
		  subItems = portletDescriptor.getSupportedMimeTypes();
		  while (subItems.hasNext()) {
			  SupportedMimeType supportedMimeType= (SupportedMimeType) subItems.next();
			  name = supportedMimeType.getMimeType();
			  if (name == null || name.length() == 0) {
				  throw new PortletApplicationFailedException("Empty Mime Type");
			  }
			  found = false;
			  iterator = values.iterator();
			  while(iterator.hasNext()) {
				  SupportedMimeType oldItem = (SupportedMimeType) iterator.next();
				  if (oldItem.getMimeType().equalsIgnoreCase(name)) {
					  found = true;
					  break;
				  }
			  }
			  if (found) {
				  throw new PortletApplicationFailedException("Duplicate MimeType: " + name);
			  }
			  values.add(supportedMimeType);
		  }
		  values = new ArrayList();
		  subItems = portletDescriptor.getPortletPreferenceDescriptors();
		  while (subItems.hasNext()) {
			  PreferenceDescriptor preferenceDescriptor = (PreferenceDescriptor) subItems.next();
			  name = preferenceDescriptor.getName();
			  if (name == null || name.length() == 0) {
				  throw new PortletApplicationFailedException("Empty PreferenceDescriptor Type");
			  }
			  found = false;
			  iterator = values.iterator();
			  while(iterator.hasNext()) {
				  PreferenceDescriptor oldItem = (PreferenceDescriptor) iterator.next();
				  if (oldItem.getName().equalsIgnoreCase(name)) {
					  found = true;
					  break;
				  }
			  }
			  if (found) {
				  throw new PortletApplicationFailedException("Duplicate PreferenceDescriptor: " + name);
			  }
			  values.add(preferenceDescriptor);
		  }
		  values = new ArrayList();
		  subItems = portletDescriptor.getSecurityRoleReferences();
		  while (subItems.hasNext()) {
			  SecurityRoleReference securityRoleReference = (SecurityRoleReference) subItems.next();
			  name = securityRoleReference.getName();
			  String linkedRole = securityRoleReference.getLinkedRole();
			  if (name == null || name.length() == 0) {
				  throw new PortletApplicationFailedException("Empty SecurityRoleReference Type");
			  }
			  found = false;
			  iterator = values.iterator();
			  while(iterator.hasNext()) {
				  SecurityRoleReference oldItem = (SecurityRoleReference) iterator.next();
				  if (oldItem.getName().equalsIgnoreCase(name)) {
					  found = true;
					  break;
				  }
			  }
			  if (found) {
				  throw new PortletApplicationFailedException("Duplicate PreferenceDescriptor: " + name);
			  }
			  // A non-empty link takes priority over the name. With role-name "admin" and link
			  // "manager", only "manager" must be a web.xml role; with no link, "admin" itself
			  // must be one.
			  if (linkedRole != null && linkedRole.length() != 0) {
				  if (!app.getPortletApplicationInfo().getDescriptor().securityRoleExists(linkedRole)) {
					  throw new PortletApplicationFailedException("Security Role linked name does not exist: " + linkedRole);
				  }
			  }
			  else {
				  if (!app.getPortletApplicationInfo().getDescriptor().securityRoleExists(name)) {
					  throw new PortletApplicationFailedException("Security Role name does not exist: " + name);
				  }
			  }
			  values.add(securityRoleReference);
		  }
		  portletValues.add(portletDescriptor);
	  }
  }
  /**
   * Closes a descriptor stream if it is open, ignoring any failure to close it.
   */
  private static void closeQuietly(InputStream stream) {
    // Null means the stream was never opened, which happens for the optional descriptor.
    if (stream != null) {
      try {
        stream.close();
      } catch (IOException e) {
        // nothing more can be done with the stream
      }
    }
  }

  /**
   * Same localized choice as the portlet display name: the first entry's value is the default, and
   * any entry whose lang equals the current language overrides it. Returns null for a null list,
   * an empty list, or a first entry without a value when no language matches.
   */
  private String findDescription(List jaxbDescriptionList) {
	  if (jaxbDescriptionList == null) {
		  return null;
	  }
	  String value = null;
        for (int j = 0; j < jaxbDescriptionList.size(); j++) {
          DescriptionType jaxbDescriptionType = (DescriptionType) jaxbDescriptionList
              .get(j);
          if (jaxbDescriptionType.getValue() != null) {
            if (j == 0) {
            	value = jaxbDescriptionType.getValue().trim();
          }
          if (jaxbDescriptionType.getLang() != null) {
            if (language.equalsIgnoreCase(jaxbDescriptionType.getLang().trim())) {
              value = jaxbDescriptionType.getValue()
                  .trim();
            }
          }
        }
      }
	  return value;
	  
  }
  
  /**
   * The Web App Descriptor File DTD Entity Resolver
   */
  private class WebAppDescriptorDTDEntityResolver implements EntityResolver {
      
      /**
       * The local File Representation of the web-app_2_3.dtd file
       */
      private final File localWebApp23DTDFile = new File(Installation.getInstallDir(), WEB_APP_2_3_DTD_FILE_LOCATION);
      
      /**
       * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
       */
      public InputSource resolveEntity(final String publicId, final String systemId) {

          // Returning null from resolveEntity tells the SAX parser to resolve the entity itself in
          // the usual way, which is what happens for every system id except the web-app 2.3 DTD.
          InputSource valueToReturn = null;
          // The system id is compared ignoring case; only this one DTD reference is redirected to
          // the local copy.
          if (systemId.equalsIgnoreCase("http://java.sun.com/dtd/web-app_2_3.dtd")) {

              try {
                  // The stream is handed to the InputSource, and the parser reads it while it
                  // processes the DOCTYPE.
                  final FileInputStream webAppDTDFileInputStream = new FileInputStream(this.localWebApp23DTDFile);
                  valueToReturn = new InputSource(webAppDTDFileInputStream);
              } catch (FileNotFoundException exception) {
                  // A missing local copy is logged, and null falls back to the parser's default
                  // resolution of the system id instead of failing here.
                  LOG.error("Failed to find local copy of web app dtd file.", exception);
                  valueToReturn = null;
              }
          }
          return valueToReturn;
      }
      
  }

  /**
   * A simple class to handle validation events.
   * This class is limited in scope and use since
   * the portlets we are parsing must be written against
   * a JSR 168 compliant version of the descriptor so
   * it should parse just fine. This class just helps to 
   * debug issues if there arr any.
   * 
   */
  private static class LoggingValidationEventHandler implements ValidationEventHandler {
    /**
     * @see javax.xml.bind.ValidationEventHandler#handleEvent(javax.xml.bind.ValidationEvent)
     */
    public boolean handleEvent(ValidationEvent event) {

      // JAXB passes an event for every problem it reports; a null event is treated as a
      // programming error.
      if (event == null) {
        throw new IllegalArgumentException("ValidatingEvent cannot be null.");
      }

      boolean valueToReturn = true;

      // Warnings are logged, with their cause when one is linked, and return true so unmarshalling
      // continues. Errors and fatal errors are logged and return false, which makes JAXB stop and
      // throw a JAXBException that buildPortletApplication turns into a failure.
      if (event .getSeverity() == ValidationEvent.WARNING) {

        StringBuffer message =
          new StringBuffer("Warning event recieved while parsing descriptor ");
        message.append(getLocationMessage(event)).append(": ")
          .append(event.getMessage());

        if (event.getLinkedException() != null) {
          LOG.warning(message.toString(), event.getLinkedException());
    }
        else {
          LOG.warning(message.toString());
        }

        valueToReturn = true;
      }
      else {
        StringBuffer message =
          new StringBuffer("Error event recieved while parsing descriptor ");
        message.append(getLocationMessage(event)).append(": ")
          .append(event.getMessage());
        LOG.error(message.toString());
       
        valueToReturn = false;
}
      return valueToReturn;
    }
    /**
     * Builds text such as "(line number:12 column number:5 node name:portlet)". The node name
     * appears only when the locator has a DOM node, and the JAXB locator reports -1 for a line or
     * column it does not know.
     */
    private String getLocationMessage(ValidationEvent event) {

      ValidationEventLocator eventLocator = event.getLocator();
      StringBuffer locationMessage = new StringBuffer("(line number:");
      locationMessage.append(eventLocator.getLineNumber()).append(
      " column number:").append(eventLocator.getColumnNumber());

      Node domNode = eventLocator.getNode();
      if (domNode != null) {
        locationMessage.append(" node name:").append(domNode.getNodeName());
      }
      locationMessage.append(")");
      return locationMessage.toString();
    }
  }

}

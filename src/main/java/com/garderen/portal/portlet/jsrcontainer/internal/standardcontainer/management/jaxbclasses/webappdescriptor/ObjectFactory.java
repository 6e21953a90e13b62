/*
 * Maps elements with descriptor names such as web-app, servlet and filter-mapping, all in the
 * empty namespace, to content classes, and builds instances of those classes. Each ObjectFactory
 * hands a GrammarInfoImpl to its superclass at construction. That grammar answers three questions
 * by namespace URI and local name: whether an element is known (recognize), which implementation
 * Class it maps to (getRootElement), and which handler unmarshals it (createUnmarshaller).
 * getProbePoints publishes the same name pairs. Separately, the createX methods and
 * getDefaultImplementation each tie a content interface to its Impl class, the latter through a
 * static name map filled in the class initialiser. Implementation Class objects are loaded lazily
 * into static fields shared by every factory instance, so a class loaded once serves all
 * factories.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor;

import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.AuthConstraintImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.AuthMethodImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ContextParamImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.DescriptionImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.DisplayNameImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.DistributableImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EjbLinkImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EjbLocalRefImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EjbRefImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EjbRefNameImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EjbRefTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EnvEntryImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EnvEntryNameImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EnvEntryTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EnvEntryValueImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ErrorCodeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ErrorPageImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ExceptionTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ExtensionImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FilterClassImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FilterImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FilterMappingImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FilterNameImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FormErrorPageImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FormLoginConfigImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FormLoginPageImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.HomeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.HttpMethodImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.IconImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.InitParamImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JspFileImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LargeIconImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ListenerClassImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ListenerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LoadOnStartupImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LocalHomeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LocalImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LocationImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LoginConfigImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.MimeMappingImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.MimeTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ParamNameImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ParamValueImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RealmNameImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RemoteImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResAuthImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResRefNameImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResSharingScopeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResourceEnvRefImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResourceEnvRefNameImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResourceEnvRefTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResourceRefImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RoleLinkImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RoleNameImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RunAsImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.SecurityConstraintImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.SecurityRoleImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.SecurityRoleRefImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ServletClassImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ServletImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ServletMappingImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ServletNameImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.SessionConfigImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.SessionTimeoutImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.SmallIconImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.TaglibImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.TaglibLocationImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.TaglibUriImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.TransportGuaranteeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.UrlPatternImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.UserDataConstraintImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WebAppImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WebResourceCollectionImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WebResourceNameImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WelcomeFileImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WelcomeFileListImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.AbstractGrammarInfoImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.DefaultJAXBContextImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingEventHandler;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;

/**
 * Extends DefaultJAXBContextImpl and adds two things: one createX method per content interface in
 * this package, and the private grammar passed up in the constructor. The three context methods
 * below only forward to the superclass, so property handling and newInstance behave exactly as the
 * superclass defines them. Adding a content type means editing several places in step: a createX
 * method, a defaultImplementations entry, a static Class cache field, a branch in each of
 * createUnmarshaller, getRootElement and recognize, and a pair in getProbePoints.
 */
public class ObjectFactory extends DefaultJAXBContextImpl {

    /**
     * Maps the fully qualified name of each content interface to the fully qualified name of its
     * Impl class, both as plain strings. The static block fills it once, and afterwards only
     * getDefaultImplementation reads it. Because the values are strings rather than class
     * literals, a misspelt name still compiles and only shows up later as a null lookup result.
     * The HashMap is raw, which is why the lookup casts the value to String. The field is declared
     * before the static block, so its initialiser has already run when the puts execute.
     */
    private static HashMap defaultImplementations = (new HashMap());
	/**
	 * Initialised during class initialisation in textual order: after defaultImplementations and
	 * before the static block. jaxbVersionClass is declared further down, so at this point it
	 * still holds its default null and the ternary takes the classForName branch, storing the
	 * loaded Class in jaxbVersionClass as well. Writing the qualified form
	 * ObjectFactory.jaxbVersionClass is what lets this forward reference compile. If the named
	 * class cannot be found, classForName throws NoClassDefFoundError and initialisation of
	 * ObjectFactory fails with it.
	 */
	public static final Class version = (ObjectFactory.jaxbVersionClass == null) ? (ObjectFactory.jaxbVersionClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion")) : ObjectFactory.jaxbVersionClass;
	// Implementation classes, resolved lazily on first use.
	static Class jaxbVersionClass;
	/**
	 * Each static Class field from here down caches the implementation Class for one element name.
	 * A field starts null; the matching getRootElement branch loads the class on the first request
	 * and stores it, and later requests return the stored value. The fields are static, so one
	 * load serves every ObjectFactory and every GrammarInfoImpl. They are only ever assigned
	 * results of classForName, which either returns a Class or throws, so a field never goes back
	 * to null once set.
	 */
	static Class displayNameImplClass;
	/**
	 * Filled by the location branch of getRootElement. It is distinct from
	 * taglibLocationImplClass: names are compared whole, so a request for taglib-location never
	 * reaches this field.
	 */
	static Class locationImplClass;
	static Class webResourceCollectionImplClass;
	static Class filterMappingImplClass;
	/**
	 * Cache for the element named local. local-home uses localHomeImplClass instead, so each of
	 * the two names loads its own class.
	 */
	static Class localImplClass;
	static Class envEntryNameImplClass;
	static Class mimeTypeImplClass;
	static Class servletClassImplClass;
	/**
	 * Cache for the icon element only. small-icon and large-icon each have their own field,
	 * because the lookup matches the full element name and never a prefix.
	 */
	static Class iconImplClass;
	static Class loginConfigImplClass;
	static Class realmNameImplClass;
	static Class homeImplClass;
	static Class resTypeImplClass;
	static Class webResourceNameImplClass;
	/**
	 * Cache for resource-env-ref. Its name and type children use resourceEnvRefNameImplClass and
	 * resourceEnvRefTypeImplClass, so three separate classes may be loaded for this one family of
	 * names.
	 */
	static Class resourceEnvRefImplClass;
	static Class taglibImplClass;
	static Class localHomeImplClass;
	static Class welcomeFileImplClass;
	static Class resourceEnvRefNameImplClass;
	static Class taglibLocationImplClass;
	static Class authMethodImplClass;
	static Class securityRoleRefImplClass;
	static Class urlPatternImplClass;
	static Class runAsImplClass;
	static Class servletNameImplClass;
	static Class formLoginPageImplClass;
	/**
	 * Cache for the servlet element. servlet-class, servlet-name and servlet-mapping each have
	 * separate fields, and a request for any of them leaves this one untouched.
	 */
	static Class servletImplClass;
	static Class taglibUriImplClass;
	static Class smallIconImplClass;
	static Class exceptionTypeImplClass;
	static Class userDataConstraintImplClass;
	static Class listenerClassImplClass;
	static Class formLoginConfigImplClass;
	static Class loadOnStartupImplClass;
	static Class contextParamImplClass;
	static Class welcomeFileListImplClass;
	static Class extensionImplClass;
	static Class initParamImplClass;
	/**
	 * Cache for env-entry. The env-entry-name, env-entry-type and env-entry-value fields are
	 * filled independently by their own getRootElement branches.
	 */
	static Class envEntryImplClass;
	static Class descriptionImplClass;
	static Class filterClassImplClass;
	static Class securityRoleImplClass;
	static Class resourceRefImplClass;
	static Class ejbLocalRefImplClass;
	static Class listenerImplClass;
	static Class securityConstraintImplClass;
	static Class paramNameImplClass;
	static Class envEntryValueImplClass;
	static Class distributableImplClass;
	static Class ejbRefNameImplClass;
	static Class errorCodeImplClass;
	static Class envEntryTypeImplClass;
	static Class paramValueImplClass;
	static Class transportGuaranteeImplClass;
	static Class resAuthImplClass;
	static Class authConstraintImplClass;
	/**
	 * Filled by the web-app branch of getRootElement. A request for web-app yields WebAppImpl, the
	 * implementation class, not the WebApp interface, and the same applies to every other field
	 * here.
	 */
	static Class webAppImplClass;
	static Class mimeMappingImplClass;
	static Class resSharingScopeImplClass;
	static Class resourceEnvRefTypeImplClass;
	static Class resRefNameImplClass;
	static Class ejbRefTypeImplClass;
	static Class roleNameImplClass;
	static Class largeIconImplClass;
	/**
	 * Cache for filter. filter-mapping, filter-class and filter-name use their own fields, each
	 * loaded only on its own first request.
	 */
	static Class filterImplClass;
	static Class servletMappingImplClass;
	static Class remoteImplClass;
	static Class sessionConfigImplClass;
	static Class filterNameImplClass;
	static Class ejbRefImplClass;
	static Class sessionTimeoutImplClass;
	static Class jspFileImplClass;
	static Class httpMethodImplClass;
	/**
	 * Cache for error-page. form-error-page has a separate field, so the two names never share a
	 * loaded Class.
	 */
	static Class errorPageImplClass;
	static Class formErrorPageImplClass;
	static Class roleLinkImplClass;
	/**
	 * Last cache field; it is filled by the ejb-link branch, which is also the final test in each
	 * grammar lookup.
	 */
	static Class ejbLinkImplClass;

	static {
        // Keys and values are string literals rather than Class references, so running this block
        // loads none of the listed classes. Each Impl is loaded only when getDefaultImplementation
        // is asked for its interface. Every key is a name in this package, and every value is the
        // same simple name with Impl added, in the impl subpackage. HashMap.put replaces on a
        // repeated key, so if an interface name were entered twice only the later value would
        // survive.
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.WelcomeFile", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WelcomeFileImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ServletMapping", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ServletMappingImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EnvEntryType", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EnvEntryTypeImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Icon", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.IconImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResType", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResTypeImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Description", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.DescriptionImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ParamValue", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ParamValueImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EnvEntryName", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EnvEntryNameImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Home", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.HomeImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.LargeIcon", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LargeIconImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.TransportGuarantee", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.TransportGuaranteeImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.LoginConfig", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LoginConfigImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ListenerClass", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ListenerClassImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EjbRefType", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EjbRefTypeImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Filter", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FilterImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SecurityRoleRef", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.SecurityRoleRefImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Listener", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ListenerImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EjbRefName", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EjbRefNameImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.UserDataConstraint", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.UserDataConstraintImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.RoleName", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RoleNameImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SmallIcon", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.SmallIconImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.HttpMethod", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.HttpMethodImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResSharingScope", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResSharingScopeImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.MimeMapping", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.MimeMappingImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ContextParam", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ContextParamImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ServletClass", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ServletClassImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.MimeType", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.MimeTypeImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FilterMapping", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FilterMappingImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FilterClass", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FilterClassImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.UrlPattern", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.UrlPatternImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ExceptionType", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ExceptionTypeImpl");
        // With this entry, getDefaultImplementation(WebApp.class) looks up the WebApp interface's
        // name, gets the WebAppImpl name back, and loads that class. That is the same class
        // createWebApp instantiates and getRootElement reports for web-app, so the three must
        // change together if the implementation class is renamed.
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.WebApp", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WebAppImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceEnvRef", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResourceEnvRefImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.InitParam", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.InitParamImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.WelcomeFileList", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WelcomeFileListImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.TaglibUri", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.TaglibUriImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.LoadOnStartup", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LoadOnStartupImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Taglib", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.TaglibImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Local", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LocalImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Location", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LocationImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EnvEntry", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EnvEntryImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.TaglibLocation", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.TaglibLocationImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SecurityConstraint", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.SecurityConstraintImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceEnvRefName", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResourceEnvRefNameImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceRef", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResourceRefImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.RunAs", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RunAsImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ErrorCode", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ErrorCodeImpl");
        // Servlet and ServletClass are separate keys: getName returns each interface's full name,
        // so looking up one never returns the other's implementation.
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Servlet", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ServletImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResRefName", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResRefNameImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ErrorPage", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ErrorPageImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.WebResourceName", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WebResourceNameImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SessionConfig", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.SessionConfigImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.RealmName", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RealmNameImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.DisplayName", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.DisplayNameImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.AuthConstraint", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.AuthConstraintImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Extension", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ExtensionImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.LocalHome", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LocalHomeImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FormLoginPage", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FormLoginPageImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.JspFile", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JspFileImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FilterName", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FilterNameImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.AuthMethod", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.AuthMethodImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EjbRef", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EjbRefImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.RoleLink", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RoleLinkImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Distributable", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.DistributableImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResAuth", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResAuthImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EjbLink", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EjbLinkImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.WebResourceCollection", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WebResourceCollectionImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceEnvRefType", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResourceEnvRefTypeImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SecurityRole", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.SecurityRoleImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EnvEntryValue", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EnvEntryValueImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EjbLocalRef", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EjbLocalRefImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ServletName", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ServletNameImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FormLoginConfig", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FormLoginConfigImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FormErrorPage", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FormErrorPageImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SessionTimeout", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.SessionTimeoutImpl");
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ParamName", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ParamNameImpl");
        // Last put. The entries follow the same order as the createX methods below, which makes it
        // easier to check side by side that each interface has both a map entry and a create
        // method.
        defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Remote", "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RemoteImpl");
    }

    /**
     * A fresh GrammarInfoImpl is built for each factory. It holds no instance fields of its own in
     * this code: its lookups read the static map and the static Class caches. Two factories
     * therefore share already loaded classes. GrammarInfoImpl is private, so this constructor is
     * the only place in the code shown that creates one.
     */
    public ObjectFactory() {
        super(new GrammarInfoImpl());
    }

    /**
     * Forwards unchanged to DefaultJAXBContextImpl. The override adds no checks, so both the
     * returned object and any JAXBException come from the superclass.
     */
    public Object newInstance(Class javaContentInterface)
        throws JAXBException
    {
        return super.newInstance(javaContentInterface);
    }

    /**
     * Pure pass-through. Which property names are accepted, and when PropertyException is thrown,
     * is decided entirely by the superclass.
     */
    public Object getProperty(String name)
        throws PropertyException
    {
        return super.getProperty(name);
    }

    /**
     * Also a pass-through: this class keeps no property state of its own, so nothing here observes
     * or validates name or value before the superclass sees them.
     */
    public void setProperty(String name, Object value)
        throws PropertyException
    {
        super.setProperty(name, value);
    }

    public WelcomeFile createWelcomeFile()
        throws JAXBException
    {
        // Every createX method has this shape. It calls the Impl's no-argument constructor
        // directly and returns the result typed as the interface, so each call yields a new,
        // separate object and nothing is cached or registered with the factory. The object starts
        // in whatever state that constructor sets. JAXBException is declared, but the body has no
        // statement that throws it; callers still have to handle it because of the signature.
        return new WelcomeFileImpl();
    }

    public ServletMapping createServletMapping()
        throws JAXBException
    {
        // Builds the mapping object directly instead of going through getDefaultImplementation or
        // the name map, so a change to the map entry alone would not alter what this method
        // returns.
        return new ServletMappingImpl();
    }

    public EnvEntryType createEnvEntryType()
        throws JAXBException
    {
        return new EnvEntryTypeImpl();
    }

    public Icon createIcon()
        throws JAXBException
    {
        return new IconImpl();
    }

    public ResType createResType()
        throws JAXBException
    {
        return new ResTypeImpl();
    }

    public Description createDescription()
        throws JAXBException
    {
        return new DescriptionImpl();
    }

    public ParamValue createParamValue()
        throws JAXBException
    {
        return new ParamValueImpl();
    }

    public EnvEntryName createEnvEntryName()
        throws JAXBException
    {
        return new EnvEntryNameImpl();
    }

    public Home createHome()
        throws JAXBException
    {
        // createHome and createLocalHome return different classes, HomeImpl and LocalHomeImpl.
        // Callers must pick the method that matches the element they intend to build.
        return new HomeImpl();
    }

    public LargeIcon createLargeIcon()
        throws JAXBException
    {
        return new LargeIconImpl();
    }

    public TransportGuarantee createTransportGuarantee()
        throws JAXBException
    {
        return new TransportGuaranteeImpl();
    }

    public LoginConfig createLoginConfig()
        throws JAXBException
    {
        return new LoginConfigImpl();
    }

    public ListenerClass createListenerClass()
        throws JAXBException
    {
        // Separate from createListener: this returns the class-name child, while createListener
        // returns the enclosing listener object.
        return new ListenerClassImpl();
    }

    public EjbRefType createEjbRefType()
        throws JAXBException
    {
        return new EjbRefTypeImpl();
    }

    public Filter createFilter()
        throws JAXBException
    {
        return new FilterImpl();
    }

    public SecurityRoleRef createSecurityRoleRef()
        throws JAXBException
    {
        return new SecurityRoleRefImpl();
    }

    public Listener createListener()
        throws JAXBException
    {
        // Returns a new ListenerImpl. It is unrelated to ListenerClassImpl apart from the shared
        // prefix in the name.
        return new ListenerImpl();
    }

    public EjbRefName createEjbRefName()
        throws JAXBException
    {
        return new EjbRefNameImpl();
    }

    public UserDataConstraint createUserDataConstraint()
        throws JAXBException
    {
        return new UserDataConstraintImpl();
    }

    public RoleName createRoleName()
        throws JAXBException
    {
        return new RoleNameImpl();
    }

    public SmallIcon createSmallIcon()
        throws JAXBException
    {
        return new SmallIconImpl();
    }

    public HttpMethod createHttpMethod()
        throws JAXBException
    {
        return new HttpMethodImpl();
    }

    public ResSharingScope createResSharingScope()
        throws JAXBException
    {
        return new ResSharingScopeImpl();
    }

    public MimeMapping createMimeMapping()
        throws JAXBException
    {
        return new MimeMappingImpl();
    }

    public ContextParam createContextParam()
        throws JAXBException
    {
        return new ContextParamImpl();
    }

    public ServletClass createServletClass()
        throws JAXBException
    {
        return new ServletClassImpl();
    }

    public MimeType createMimeType()
        throws JAXBException
    {
        return new MimeTypeImpl();
    }

    public FilterMapping createFilterMapping()
        throws JAXBException
    {
        return new FilterMappingImpl();
    }

    public FilterClass createFilterClass()
        throws JAXBException
    {
        return new FilterClassImpl();
    }

    public UrlPattern createUrlPattern()
        throws JAXBException
    {
        return new UrlPatternImpl();
    }

    public ExceptionType createExceptionType()
        throws JAXBException
    {
        return new ExceptionTypeImpl();
    }

    public WebApp createWebApp()
        throws JAXBException
    {
        // Returns a new WebAppImpl, the same class the web-app branch of getRootElement reports
        // and the map gives for WebApp. Two calls return two independent objects; the factory
        // keeps no reference to either.
        return new WebAppImpl();
    }

    public ResourceEnvRef createResourceEnvRef()
        throws JAXBException
    {
        return new ResourceEnvRefImpl();
    }

    public InitParam createInitParam()
        throws JAXBException
    {
        return new InitParamImpl();
    }

    public WelcomeFileList createWelcomeFileList()
        throws JAXBException
    {
        return new WelcomeFileListImpl();
    }

    public TaglibUri createTaglibUri()
        throws JAXBException
    {
        return new TaglibUriImpl();
    }

    public LoadOnStartup createLoadOnStartup()
        throws JAXBException
    {
        return new LoadOnStartupImpl();
    }

    public Taglib createTaglib()
        throws JAXBException
    {
        return new TaglibImpl();
    }

    public Local createLocal()
        throws JAXBException
    {
        return new LocalImpl();
    }

    public Location createLocation()
        throws JAXBException
    {
        return new LocationImpl();
    }

    public EnvEntry createEnvEntry()
        throws JAXBException
    {
        // Creates only the enclosing entry. Its name, type and value parts each come from their
        // own create method (createEnvEntryName, createEnvEntryType, createEnvEntryValue), and
        // nothing here links them.
        return new EnvEntryImpl();
    }

    public TaglibLocation createTaglibLocation()
        throws JAXBException
    {
        return new TaglibLocationImpl();
    }

    public SecurityConstraint createSecurityConstraint()
        throws JAXBException
    {
        return new SecurityConstraintImpl();
    }

    public ResourceEnvRefName createResourceEnvRefName()
        throws JAXBException
    {
        return new ResourceEnvRefNameImpl();
    }

    public ResourceRef createResourceRef()
        throws JAXBException
    {
        return new ResourceRefImpl();
    }

    public RunAs createRunAs()
        throws JAXBException
    {
        return new RunAsImpl();
    }

    public ErrorCode createErrorCode()
        throws JAXBException
    {
        return new ErrorCodeImpl();
    }

    public Servlet createServlet()
        throws JAXBException
    {
        // Constructs ServletImpl directly, so the class is loaded at this call if it was not
        // loaded already, independently of the lazy servletImplClass cache used by getRootElement.
        return new ServletImpl();
    }

    public ResRefName createResRefName()
        throws JAXBException
    {
        return new ResRefNameImpl();
    }

    public ErrorPage createErrorPage()
        throws JAXBException
    {
        return new ErrorPageImpl();
    }

    public WebResourceName createWebResourceName()
        throws JAXBException
    {
        return new WebResourceNameImpl();
    }

    public SessionConfig createSessionConfig()
        throws JAXBException
    {
        return new SessionConfigImpl();
    }

    public RealmName createRealmName()
        throws JAXBException
    {
        return new RealmNameImpl();
    }

    public DisplayName createDisplayName()
        throws JAXBException
    {
        return new DisplayNameImpl();
    }

    public AuthConstraint createAuthConstraint()
        throws JAXBException
    {
        return new AuthConstraintImpl();
    }

    public Extension createExtension()
        throws JAXBException
    {
        return new ExtensionImpl();
    }

    public LocalHome createLocalHome()
        throws JAXBException
    {
        return new LocalHomeImpl();
    }

    public FormLoginPage createFormLoginPage()
        throws JAXBException
    {
        return new FormLoginPageImpl();
    }

    public JspFile createJspFile()
        throws JAXBException
    {
        return new JspFileImpl();
    }

    public FilterName createFilterName()
        throws JAXBException
    {
        return new FilterNameImpl();
    }

    public AuthMethod createAuthMethod()
        throws JAXBException
    {
        return new AuthMethodImpl();
    }

    public EjbRef createEjbRef()
        throws JAXBException
    {
        // Returns an EjbRefImpl. The sibling name, type and link parts have their own create
        // methods, and EjbLocalRef is a different type with its own method.
        return new EjbRefImpl();
    }

    public RoleLink createRoleLink()
        throws JAXBException
    {
        return new RoleLinkImpl();
    }

    public Distributable createDistributable()
        throws JAXBException
    {
        return new DistributableImpl();
    }

    public ResAuth createResAuth()
        throws JAXBException
    {
        return new ResAuthImpl();
    }

    public EjbLink createEjbLink()
        throws JAXBException
    {
        return new EjbLinkImpl();
    }

    public WebResourceCollection createWebResourceCollection()
        throws JAXBException
    {
        return new WebResourceCollectionImpl();
    }

    public ResourceEnvRefType createResourceEnvRefType()
        throws JAXBException
    {
        return new ResourceEnvRefTypeImpl();
    }

    public SecurityRole createSecurityRole()
        throws JAXBException
    {
        return new SecurityRoleImpl();
    }

    public EnvEntryValue createEnvEntryValue()
        throws JAXBException
    {
        return new EnvEntryValueImpl();
    }

    public EjbLocalRef createEjbLocalRef()
        throws JAXBException
    {
        return new EjbLocalRefImpl();
    }

    public ServletName createServletName()
        throws JAXBException
    {
        return new ServletNameImpl();
    }

    public FormLoginConfig createFormLoginConfig()
        throws JAXBException
    {
        return new FormLoginConfigImpl();
    }

    public FormErrorPage createFormErrorPage()
        throws JAXBException
    {
        return new FormErrorPageImpl();
    }

    public SessionTimeout createSessionTimeout()
        throws JAXBException
    {
        return new SessionTimeoutImpl();
    }

    public ParamName createParamName()
        throws JAXBException
    {
        return new ParamNameImpl();
    }

    public Remote createRemote()
        throws JAXBException
    {
        // Last create method. It follows the same pattern as the rest: direct construction, no
        // caching, and a declared JAXBException that the body never throws.
        return new RemoteImpl();
    }

    // Loads a class by name; a missing class is reported as a linkage error.
    static Class classForName(String className) {
        // Class.forName(String) resolves through the class loader that defined ObjectFactory and
        // initialises the class, so an Impl's static initialiser runs on its first lookup here.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError. That
            // lets the version initialiser and the lazy ternaries in getRootElement call this
            // method without try blocks. Only the message of the original exception is carried
            // over; the new error is not given it as a cause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Answers element-name questions for the context. recognize, getRootElement and
     * createUnmarshaller test the same list of local names in the same order, and getProbePoints
     * returns that list as pairs. As a static nested class it carries no reference to the
     * ObjectFactory that built it, and it reads only static state. It can reach the private
     * defaultImplementations map and the package-level caches because it is nested in
     * ObjectFactory.
     */
    private static class GrammarInfoImpl
        extends AbstractGrammarInfoImpl
    {


        /**
         * Looks up the interface's fully qualified name in defaultImplementations and loads the
         * Impl named there. Example: WebApp.class maps to the WebAppImpl name, so that Class is
         * returned. Passing WebAppImpl.class itself finds no key, so get returns null,
         * Class.forName rejects the null name, and the catch turns that into a null result. A null
         * argument fails at getName inside the same try and also yields null. Unlike classForName,
         * a class that cannot be found produces null here rather than an Error.
         */
        public Class getDefaultImplementation(Class javaContentInterface) {
            Class c = null;
            try {
                // The catch below covers exceptions only. Errors that Class.forName can raise
                // while loading or initialising the Impl, such as ExceptionInInitializerError or
                // other LinkageError types, are not caught and propagate to the caller.
                c = Class.forName(((String) (defaultImplementations.get(javaContentInterface.getName()))));
            } catch (Exception _x) {
                // Any checked or runtime exception ends up as null, so a caller cannot tell an
                // unknown interface from a misspelt map value.
                c = null;
            }
            return c;
        }

        /**
         * Picks a handler for an element by testing local and uri against each known name in turn.
         * On the first match it builds a new Impl and returns the handler that object creates for
         * context, so every call allocates a fresh content object. The tests compare String
         * references with ==. Java interns string literals, so a match requires the caller to pass
         * interned strings, such as a literal or the result of String.intern(). An equal String
         * built at runtime without interning fails every test and the method returns null.
         */
        public UnmarshallingEventHandler createUnmarshaller(String uri, String local, UnmarshallingContext context) {
            // Every branch also requires uri to be the empty string. A descriptor that puts its
            // elements in any namespace matches none of these tests and falls through to null.
            if (("display-name" == local) && ("" == uri)) {
                return new DisplayNameImpl().createUnmarshaller(context);
            }
            if (("location" == local) && ("" == uri)) {
                return new LocationImpl().createUnmarshaller(context);
            }
            if (("web-resource-collection" == local) && ("" == uri)) {
                return new WebResourceCollectionImpl().createUnmarshaller(context);
            }
            if (("filter-mapping" == local) && ("" == uri)) {
                return new FilterMappingImpl().createUnmarshaller(context);
            }
            // The parameter named local is compared here with the literal "local". This branch
            // serves only the element named local; local-home is matched by its own test further
            // down, since no test matches on a prefix.
            if (("local" == local) && ("" == uri)) {
                return new LocalImpl().createUnmarshaller(context);
            }
            if (("env-entry-name" == local) && ("" == uri)) {
                return new EnvEntryNameImpl().createUnmarshaller(context);
            }
            if (("mime-type" == local) && ("" == uri)) {
                return new MimeTypeImpl().createUnmarshaller(context);
            }
            // servlet-class is tested before servlet. Because each test is a whole-string identity
            // comparison, a servlet element passes over this branch without matching, so the order
            // of these tests does not decide between names that share a prefix.
            if (("servlet-class" == local) && ("" == uri)) {
                return new ServletClassImpl().createUnmarshaller(context);
            }
            // Matches icon only. small-icon and large-icon fail this test because their strings
            // differ, and they get their own SmallIconImpl and LargeIconImpl handlers later in the
            // list.
            if (("icon" == local) && ("" == uri)) {
                return new IconImpl().createUnmarshaller(context);
            }
            if (("login-config" == local) && ("" == uri)) {
                return new LoginConfigImpl().createUnmarshaller(context);
            }
            if (("realm-name" == local) && ("" == uri)) {
                return new RealmNameImpl().createUnmarshaller(context);
            }
            if (("home" == local) && ("" == uri)) {
                return new HomeImpl().createUnmarshaller(context);
            }
            if (("res-type" == local) && ("" == uri)) {
                return new ResTypeImpl().createUnmarshaller(context);
            }
            if (("web-resource-name" == local) && ("" == uri)) {
                return new WebResourceNameImpl().createUnmarshaller(context);
            }
            // resource-env-ref gets a ResourceEnvRefImpl handler. Its -name and -type children are
            // matched separately, so each child element produces its own Impl when its start is
            // seen.
            if (("resource-env-ref" == local) && ("" == uri)) {
                return new ResourceEnvRefImpl().createUnmarshaller(context);
            }
            if (("taglib" == local) && ("" == uri)) {
                return new TaglibImpl().createUnmarshaller(context);
            }
            if (("local-home" == local) && ("" == uri)) {
                return new LocalHomeImpl().createUnmarshaller(context);
            }
            if (("welcome-file" == local) && ("" == uri)) {
                return new WelcomeFileImpl().createUnmarshaller(context);
            }
            if (("resource-env-ref-name" == local) && ("" == uri)) {
                return new ResourceEnvRefNameImpl().createUnmarshaller(context);
            }
            if (("taglib-location" == local) && ("" == uri)) {
                return new TaglibLocationImpl().createUnmarshaller(context);
            }
            if (("auth-method" == local) && ("" == uri)) {
                return new AuthMethodImpl().createUnmarshaller(context);
            }
            if (("security-role-ref" == local) && ("" == uri)) {
                return new SecurityRoleRefImpl().createUnmarshaller(context);
            }
            if (("url-pattern" == local) && ("" == uri)) {
                return new UrlPatternImpl().createUnmarshaller(context);
            }
            if (("run-as" == local) && ("" == uri)) {
                return new RunAsImpl().createUnmarshaller(context);
            }
            if (("servlet-name" == local) && ("" == uri)) {
                return new ServletNameImpl().createUnmarshaller(context);
            }
            if (("form-login-page" == local) && ("" == uri)) {
                return new FormLoginPageImpl().createUnmarshaller(context);
            }
            // servlet finally matches here, after the servlet-class and servlet-name tests have
            // been passed over. A new ServletImpl is created for every servlet element
            // encountered.
            if (("servlet" == local) && ("" == uri)) {
                return new ServletImpl().createUnmarshaller(context);
            }
            if (("taglib-uri" == local) && ("" == uri)) {
                return new TaglibUriImpl().createUnmarshaller(context);
            }
            if (("small-icon" == local) && ("" == uri)) {
                return new SmallIconImpl().createUnmarshaller(context);
            }
            if (("exception-type" == local) && ("" == uri)) {
                return new ExceptionTypeImpl().createUnmarshaller(context);
            }
            if (("user-data-constraint" == local) && ("" == uri)) {
                return new UserDataConstraintImpl().createUnmarshaller(context);
            }
            if (("listener-class" == local) && ("" == uri)) {
                return new ListenerClassImpl().createUnmarshaller(context);
            }
            if (("form-login-config" == local) && ("" == uri)) {
                return new FormLoginConfigImpl().createUnmarshaller(context);
            }
            if (("load-on-startup" == local) && ("" == uri)) {
                return new LoadOnStartupImpl().createUnmarshaller(context);
            }
            if (("context-param" == local) && ("" == uri)) {
                return new ContextParamImpl().createUnmarshaller(context);
            }
            if (("welcome-file-list" == local) && ("" == uri)) {
                return new WelcomeFileListImpl().createUnmarshaller(context);
            }
            if (("extension" == local) && ("" == uri)) {
                return new ExtensionImpl().createUnmarshaller(context);
            }
            if (("init-param" == local) && ("" == uri)) {
                return new InitParamImpl().createUnmarshaller(context);
            }
            // env-entry is matched on its own string. The env-entry-name, env-entry-type and
            // env-entry-value tests elsewhere in the list are distinct branches, whatever their
            // position relative to this one.
            if (("env-entry" == local) && ("" == uri)) {
                return new EnvEntryImpl().createUnmarshaller(context);
            }
            if (("description" == local) && ("" == uri)) {
                return new DescriptionImpl().createUnmarshaller(context);
            }
            if (("filter-class" == local) && ("" == uri)) {
                return new FilterClassImpl().createUnmarshaller(context);
            }
            if (("security-role" == local) && ("" == uri)) {
                return new SecurityRoleImpl().createUnmarshaller(context);
            }
            if (("resource-ref" == local) && ("" == uri)) {
                return new ResourceRefImpl().createUnmarshaller(context);
            }
            if (("ejb-local-ref" == local) && ("" == uri)) {
                return new EjbLocalRefImpl().createUnmarshaller(context);
            }
            // listener comes after listener-class in the list, but since the match is on the whole
            // name, a listener-class element never lands here.
            if (("listener" == local) && ("" == uri)) {
                return new ListenerImpl().createUnmarshaller(context);
            }
            if (("security-constraint" == local) && ("" == uri)) {
                return new SecurityConstraintImpl().createUnmarshaller(context);
            }
            if (("param-name" == local) && ("" == uri)) {
                return new ParamNameImpl().createUnmarshaller(context);
            }
            if (("env-entry-value" == local) && ("" == uri)) {
                return new EnvEntryValueImpl().createUnmarshaller(context);
            }
            if (("distributable" == local) && ("" == uri)) {
                return new DistributableImpl().createUnmarshaller(context);
            }
            if (("ejb-ref-name" == local) && ("" == uri)) {
                return new EjbRefNameImpl().createUnmarshaller(context);
            }
            if (("error-code" == local) && ("" == uri)) {
                return new ErrorCodeImpl().createUnmarshaller(context);
            }
            if (("env-entry-type" == local) && ("" == uri)) {
                return new EnvEntryTypeImpl().createUnmarshaller(context);
            }
            if (("param-value" == local) && ("" == uri)) {
                return new ParamValueImpl().createUnmarshaller(context);
            }
            if (("transport-guarantee" == local) && ("" == uri)) {
                return new TransportGuaranteeImpl().createUnmarshaller(context);
            }
            if (("res-auth" == local) && ("" == uri)) {
                return new ResAuthImpl().createUnmarshaller(context);
            }
            if (("auth-constraint" == local) && ("" == uri)) {
                return new AuthConstraintImpl().createUnmarshaller(context);
            }
            // The web-app element gets a WebAppImpl handler in exactly the same way as every other
            // name. This method does not treat the root element differently from its children.
            if (("web-app" == local) && ("" == uri)) {
                return new WebAppImpl().createUnmarshaller(context);
            }
            if (("mime-mapping" == local) && ("" == uri)) {
                return new MimeMappingImpl().createUnmarshaller(context);
            }
            if (("res-sharing-scope" == local) && ("" == uri)) {
                return new ResSharingScopeImpl().createUnmarshaller(context);
            }
            if (("resource-env-ref-type" == local) && ("" == uri)) {
                return new ResourceEnvRefTypeImpl().createUnmarshaller(context);
            }
            if (("res-ref-name" == local) && ("" == uri)) {
                return new ResRefNameImpl().createUnmarshaller(context);
            }
            if (("ejb-ref-type" == local) && ("" == uri)) {
                return new EjbRefTypeImpl().createUnmarshaller(context);
            }
            if (("role-name" == local) && ("" == uri)) {
                return new RoleNameImpl().createUnmarshaller(context);
            }
            if (("large-icon" == local) && ("" == uri)) {
                return new LargeIconImpl().createUnmarshaller(context);
            }
            // filter is tested after filter-mapping, filter-class and the other filter names
            // above, but only an exact filter name reaches this branch.
            if (("filter" == local) && ("" == uri)) {
                return new FilterImpl().createUnmarshaller(context);
            }
            if (("servlet-mapping" == local) && ("" == uri)) {
                return new ServletMappingImpl().createUnmarshaller(context);
            }
            if (("remote" == local) && ("" == uri)) {
                return new RemoteImpl().createUnmarshaller(context);
            }
            if (("session-config" == local) && ("" == uri)) {
                return new SessionConfigImpl().createUnmarshaller(context);
            }
            if (("filter-name" == local) && ("" == uri)) {
                return new FilterNameImpl().createUnmarshaller(context);
            }
            // ejb-ref matches only its own name. ejb-ref-name, ejb-ref-type, ejb-link and
            // ejb-local-ref each have separate branches and handlers.
            if (("ejb-ref" == local) && ("" == uri)) {
                return new EjbRefImpl().createUnmarshaller(context);
            }
            if (("session-timeout" == local) && ("" == uri)) {
                return new SessionTimeoutImpl().createUnmarshaller(context);
            }
            if (("jsp-file" == local) && ("" == uri)) {
                return new JspFileImpl().createUnmarshaller(context);
            }
            if (("http-method" == local) && ("" == uri)) {
                return new HttpMethodImpl().createUnmarshaller(context);
            }
            // error-page and form-error-page are distinct names here, producing ErrorPageImpl and
            // FormErrorPageImpl respectively.
            if (("error-page" == local) && ("" == uri)) {
                return new ErrorPageImpl().createUnmarshaller(context);
            }
            if (("form-error-page" == local) && ("" == uri)) {
                return new FormErrorPageImpl().createUnmarshaller(context);
            }
            if (("role-link" == local) && ("" == uri)) {
                return new RoleLinkImpl().createUnmarshaller(context);
            }
            if (("ejb-link" == local) && ("" == uri)) {
                return new EjbLinkImpl().createUnmarshaller(context);
            }
            // Reached for any pair outside the list, for a non-empty uri, or for strings that are
            // equal but not the same instances as the literals. In each case null is returned
            // rather than an exception.
            return null;
        }

        /**
         * Returns the implementation Class for an element name, or null when the name or namespace
         * is not one of those listed. Any listed name is accepted, not only web-app. Each branch
         * reads its static cache field and calls classForName only while the field is null,
         * storing the result. Example: the first call with ("", "web-app") finds webAppImplClass
         * null, loads WebAppImpl, stores it and returns it; a second call returns the stored Class
         * with no load. Matching uses the same reference-equality and empty-namespace rules as
         * createUnmarshaller.
         */
        public Class getRootElement(String uri, String local) {
            if (("display-name" == local) && ("" == uri)) {
                // The assignment inside the ternary fills the cache, and because an assignment
                // expression has the assigned value, the first call returns the freshly loaded
                // Class directly. If classForName throws NoClassDefFoundError, the field stays
                // null, the error leaves getRootElement, and the next call for display-name tries
                // the load again.
                return (displayNameImplClass == null) ? (displayNameImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.DisplayNameImpl")) : displayNameImplClass;
            }
            if (("location" == local) && ("" == uri)) {
                return (locationImplClass == null) ? (locationImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LocationImpl")) : locationImplClass;
            }
            if (("web-resource-collection" == local) && ("" == uri)) {
                return (webResourceCollectionImplClass == null) ? (webResourceCollectionImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WebResourceCollectionImpl")) : webResourceCollectionImplClass;
            }
            if (("filter-mapping" == local) && ("" == uri)) {
                return (filterMappingImplClass == null) ? (filterMappingImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FilterMappingImpl")) : filterMappingImplClass;
            }
            if (("local" == local) && ("" == uri)) {
                // For the element named local this returns LocalImpl and fills localImplClass.
                // local-home is answered by its own branch and cache below.
                return (localImplClass == null) ? (localImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LocalImpl")) : localImplClass;
            }
            if (("env-entry-name" == local) && ("" == uri)) {
                return (envEntryNameImplClass == null) ? (envEntryNameImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EnvEntryNameImpl")) : envEntryNameImplClass;
            }
            if (("mime-type" == local) && ("" == uri)) {
                return (mimeTypeImplClass == null) ? (mimeTypeImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.MimeTypeImpl")) : mimeTypeImplClass;
            }
            if (("servlet-class" == local) && ("" == uri)) {
                return (servletClassImplClass == null) ? (servletClassImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ServletClassImpl")) : servletClassImplClass;
            }
            if (("icon" == local) && ("" == uri)) {
                return (iconImplClass == null) ? (iconImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.IconImpl")) : iconImplClass;
            }
            if (("login-config" == local) && ("" == uri)) {
                return (loginConfigImplClass == null) ? (loginConfigImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LoginConfigImpl")) : loginConfigImplClass;
            }
            if (("realm-name" == local) && ("" == uri)) {
                return (realmNameImplClass == null) ? (realmNameImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RealmNameImpl")) : realmNameImplClass;
            }
            if (("home" == local) && ("" == uri)) {
                return (homeImplClass == null) ? (homeImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.HomeImpl")) : homeImplClass;
            }
            if (("res-type" == local) && ("" == uri)) {
                return (resTypeImplClass == null) ? (resTypeImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResTypeImpl")) : resTypeImplClass;
            }
            if (("web-resource-name" == local) && ("" == uri)) {
                return (webResourceNameImplClass == null) ? (webResourceNameImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WebResourceNameImpl")) : webResourceNameImplClass;
            }
            if (("resource-env-ref" == local) && ("" == uri)) {
                // Loads ResourceEnvRefImpl on first use only. Requests for the -name or -type
                // element go to their own branches and leave this cache as it was.
                return (resourceEnvRefImplClass == null) ? (resourceEnvRefImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResourceEnvRefImpl")) : resourceEnvRefImplClass;
            }
            if (("taglib" == local) && ("" == uri)) {
                return (taglibImplClass == null) ? (taglibImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.TaglibImpl")) : taglibImplClass;
            }
            if (("local-home" == local) && ("" == uri)) {
                return (localHomeImplClass == null) ? (localHomeImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LocalHomeImpl")) : localHomeImplClass;
            }
            if (("welcome-file" == local) && ("" == uri)) {
                return (welcomeFileImplClass == null) ? (welcomeFileImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WelcomeFileImpl")) : welcomeFileImplClass;
            }
            if (("resource-env-ref-name" == local) && ("" == uri)) {
                return (resourceEnvRefNameImplClass == null) ? (resourceEnvRefNameImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResourceEnvRefNameImpl")) : resourceEnvRefNameImplClass;
            }
            if (("taglib-location" == local) && ("" == uri)) {
                return (taglibLocationImplClass == null) ? (taglibLocationImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.TaglibLocationImpl")) : taglibLocationImplClass;
            }
            if (("auth-method" == local) && ("" == uri)) {
                return (authMethodImplClass == null) ? (authMethodImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.AuthMethodImpl")) : authMethodImplClass;
            }
            if (("security-role-ref" == local) && ("" == uri)) {
                return (securityRoleRefImplClass == null) ? (securityRoleRefImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.SecurityRoleRefImpl")) : securityRoleRefImplClass;
            }
            if (("url-pattern" == local) && ("" == uri)) {
                return (urlPatternImplClass == null) ? (urlPatternImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.UrlPatternImpl")) : urlPatternImplClass;
            }
            if (("run-as" == local) && ("" == uri)) {
                return (runAsImplClass == null) ? (runAsImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RunAsImpl")) : runAsImplClass;
            }
            if (("servlet-name" == local) && ("" == uri)) {
                return (servletNameImplClass == null) ? (servletNameImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ServletNameImpl")) : servletNameImplClass;
            }
            if (("form-login-page" == local) && ("" == uri)) {
                return (formLoginPageImplClass == null) ? (formLoginPageImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FormLoginPageImpl")) : formLoginPageImplClass;
            }
            if (("servlet" == local) && ("" == uri)) {
                // Fills servletImplClass on first use. Because the class is named by a string,
                // loading happens here, not when ObjectFactory itself is initialised.
                return (servletImplClass == null) ? (servletImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ServletImpl")) : servletImplClass;
            }
            if (("taglib-uri" == local) && ("" == uri)) {
                return (taglibUriImplClass == null) ? (taglibUriImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.TaglibUriImpl")) : taglibUriImplClass;
            }
            if (("small-icon" == local) && ("" == uri)) {
                return (smallIconImplClass == null) ? (smallIconImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.SmallIconImpl")) : smallIconImplClass;
            }
            if (("exception-type" == local) && ("" == uri)) {
                return (exceptionTypeImplClass == null) ? (exceptionTypeImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ExceptionTypeImpl")) : exceptionTypeImplClass;
            }
            if (("user-data-constraint" == local) && ("" == uri)) {
                return (userDataConstraintImplClass == null) ? (userDataConstraintImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.UserDataConstraintImpl")) : userDataConstraintImplClass;
            }
            if (("listener-class" == local) && ("" == uri)) {
                return (listenerClassImplClass == null) ? (listenerClassImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ListenerClassImpl")) : listenerClassImplClass;
            }
            if (("form-login-config" == local) && ("" == uri)) {
                return (formLoginConfigImplClass == null) ? (formLoginConfigImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FormLoginConfigImpl")) : formLoginConfigImplClass;
            }
            if (("load-on-startup" == local) && ("" == uri)) {
                return (loadOnStartupImplClass == null) ? (loadOnStartupImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LoadOnStartupImpl")) : loadOnStartupImplClass;
            }
            if (("context-param" == local) && ("" == uri)) {
                return (contextParamImplClass == null) ? (contextParamImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ContextParamImpl")) : contextParamImplClass;
            }
            if (("welcome-file-list" == local) && ("" == uri)) {
                return (welcomeFileListImplClass == null) ? (welcomeFileListImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WelcomeFileListImpl")) : welcomeFileListImplClass;
            }
            if (("extension" == local) && ("" == uri)) {
                return (extensionImplClass == null) ? (extensionImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ExtensionImpl")) : extensionImplClass;
            }
            if (("init-param" == local) && ("" == uri)) {
                return (initParamImplClass == null) ? (initParamImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.InitParamImpl")) : initParamImplClass;
            }
            if (("env-entry" == local) && ("" == uri)) {
                // env-entry resolves to EnvEntryImpl. The three child names each resolve to their
                // own Impl through separate caches.
                return (envEntryImplClass == null) ? (envEntryImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EnvEntryImpl")) : envEntryImplClass;
            }
            if (("description" == local) && ("" == uri)) {
                return (descriptionImplClass == null) ? (descriptionImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.DescriptionImpl")) : descriptionImplClass;
            }
            if (("filter-class" == local) && ("" == uri)) {
                return (filterClassImplClass == null) ? (filterClassImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FilterClassImpl")) : filterClassImplClass;
            }
            if (("security-role" == local) && ("" == uri)) {
                return (securityRoleImplClass == null) ? (securityRoleImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.SecurityRoleImpl")) : securityRoleImplClass;
            }
            if (("resource-ref" == local) && ("" == uri)) {
                return (resourceRefImplClass == null) ? (resourceRefImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResourceRefImpl")) : resourceRefImplClass;
            }
            if (("ejb-local-ref" == local) && ("" == uri)) {
                return (ejbLocalRefImplClass == null) ? (ejbLocalRefImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EjbLocalRefImpl")) : ejbLocalRefImplClass;
            }
            if (("listener" == local) && ("" == uri)) {
                return (listenerImplClass == null) ? (listenerImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ListenerImpl")) : listenerImplClass;
            }
            if (("security-constraint" == local) && ("" == uri)) {
                return (securityConstraintImplClass == null) ? (securityConstraintImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.SecurityConstraintImpl")) : securityConstraintImplClass;
            }
            if (("param-name" == local) && ("" == uri)) {
                return (paramNameImplClass == null) ? (paramNameImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ParamNameImpl")) : paramNameImplClass;
            }
            if (("env-entry-value" == local) && ("" == uri)) {
                return (envEntryValueImplClass == null) ? (envEntryValueImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EnvEntryValueImpl")) : envEntryValueImplClass;
            }
            if (("distributable" == local) && ("" == uri)) {
                return (distributableImplClass == null) ? (distributableImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.DistributableImpl")) : distributableImplClass;
            }
            if (("ejb-ref-name" == local) && ("" == uri)) {
                return (ejbRefNameImplClass == null) ? (ejbRefNameImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EjbRefNameImpl")) : ejbRefNameImplClass;
            }
            if (("error-code" == local) && ("" == uri)) {
                return (errorCodeImplClass == null) ? (errorCodeImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ErrorCodeImpl")) : errorCodeImplClass;
            }
            if (("env-entry-type" == local) && ("" == uri)) {
                return (envEntryTypeImplClass == null) ? (envEntryTypeImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EnvEntryTypeImpl")) : envEntryTypeImplClass;
            }
            if (("param-value" == local) && ("" == uri)) {
                return (paramValueImplClass == null) ? (paramValueImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ParamValueImpl")) : paramValueImplClass;
            }
            if (("transport-guarantee" == local) && ("" == uri)) {
                return (transportGuaranteeImplClass == null) ? (transportGuaranteeImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.TransportGuaranteeImpl")) : transportGuaranteeImplClass;
            }
            if (("res-auth" == local) && ("" == uri)) {
                return (resAuthImplClass == null) ? (resAuthImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResAuthImpl")) : resAuthImplClass;
            }
            if (("auth-constraint" == local) && ("" == uri)) {
                return (authConstraintImplClass == null) ? (authConstraintImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.AuthConstraintImpl")) : authConstraintImplClass;
            }
            if (("web-app" == local) && ("" == uri)) {
                // The web-app branch, checked like all others in sequence. Reaching it costs every
                // earlier failed comparison, but each of those is a reference check, not a
                // character-by-character comparison.
                return (webAppImplClass == null) ? (webAppImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WebAppImpl")) : webAppImplClass;
            }
            if (("mime-mapping" == local) && ("" == uri)) {
                return (mimeMappingImplClass == null) ? (mimeMappingImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.MimeMappingImpl")) : mimeMappingImplClass;
            }
            if (("res-sharing-scope" == local) && ("" == uri)) {
                return (resSharingScopeImplClass == null) ? (resSharingScopeImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResSharingScopeImpl")) : resSharingScopeImplClass;
            }
            if (("resource-env-ref-type" == local) && ("" == uri)) {
                return (resourceEnvRefTypeImplClass == null) ? (resourceEnvRefTypeImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResourceEnvRefTypeImpl")) : resourceEnvRefTypeImplClass;
            }
            if (("res-ref-name" == local) && ("" == uri)) {
                return (resRefNameImplClass == null) ? (resRefNameImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResRefNameImpl")) : resRefNameImplClass;
            }
            if (("ejb-ref-type" == local) && ("" == uri)) {
                return (ejbRefTypeImplClass == null) ? (ejbRefTypeImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EjbRefTypeImpl")) : ejbRefTypeImplClass;
            }
            if (("role-name" == local) && ("" == uri)) {
                return (roleNameImplClass == null) ? (roleNameImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RoleNameImpl")) : roleNameImplClass;
            }
            if (("large-icon" == local) && ("" == uri)) {
                return (largeIconImplClass == null) ? (largeIconImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LargeIconImpl")) : largeIconImplClass;
            }
            if (("filter" == local) && ("" == uri)) {
                // filter resolves to FilterImpl. Requests for filter-mapping, filter-class and
                // filter-name were answered by their own branches and never reach this one.
                return (filterImplClass == null) ? (filterImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FilterImpl")) : filterImplClass;
            }
            if (("servlet-mapping" == local) && ("" == uri)) {
                return (servletMappingImplClass == null) ? (servletMappingImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ServletMappingImpl")) : servletMappingImplClass;
            }
            if (("remote" == local) && ("" == uri)) {
                return (remoteImplClass == null) ? (remoteImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RemoteImpl")) : remoteImplClass;
            }
            if (("session-config" == local) && ("" == uri)) {
                return (sessionConfigImplClass == null) ? (sessionConfigImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.SessionConfigImpl")) : sessionConfigImplClass;
            }
            if (("filter-name" == local) && ("" == uri)) {
                return (filterNameImplClass == null) ? (filterNameImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FilterNameImpl")) : filterNameImplClass;
            }
            if (("ejb-ref" == local) && ("" == uri)) {
                return (ejbRefImplClass == null) ? (ejbRefImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EjbRefImpl")) : ejbRefImplClass;
            }
            if (("session-timeout" == local) && ("" == uri)) {
                return (sessionTimeoutImplClass == null) ? (sessionTimeoutImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.SessionTimeoutImpl")) : sessionTimeoutImplClass;
            }
            if (("jsp-file" == local) && ("" == uri)) {
                return (jspFileImplClass == null) ? (jspFileImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JspFileImpl")) : jspFileImplClass;
            }
            if (("http-method" == local) && ("" == uri)) {
                return (httpMethodImplClass == null) ? (httpMethodImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.HttpMethodImpl")) : httpMethodImplClass;
            }
            if (("error-page" == local) && ("" == uri)) {
                return (errorPageImplClass == null) ? (errorPageImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ErrorPageImpl")) : errorPageImplClass;
            }
            if (("form-error-page" == local) && ("" == uri)) {
                return (formErrorPageImplClass == null) ? (formErrorPageImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FormErrorPageImpl")) : formErrorPageImplClass;
            }
            if (("role-link" == local) && ("" == uri)) {
                return (roleLinkImplClass == null) ? (roleLinkImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RoleLinkImpl")) : roleLinkImplClass;
            }
            if (("ejb-link" == local) && ("" == uri)) {
                // Last name in the list. Like every branch, it hands back a cached or newly loaded
                // Impl class; it never returns null and never returns the interface.
                return (ejbLinkImplClass == null) ? (ejbLinkImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EjbLinkImpl")) : ejbLinkImplClass;
            }
            // Unknown pairs give null. A listed name never gives null here, because classForName
            // either returns a Class or throws.
            return null;
        }

        /**
         * Returns true for exactly the element names that createUnmarshaller and getRootElement
         * handle, under the same empty-namespace and reference-equality rules. A true result
         * therefore means getRootElement with the same arguments returns a Class or throws, never
         * null. Unlike the other two lookups, this one loads no classes and creates no objects, so
         * it is the cheap check.
         */
        public boolean recognize(String uri, String local) {
            // Same identity test as in the other lookups. A display-name string that is equal but
            // not interned returns false here even though it reads the same.
            if (("display-name" == local) && ("" == uri)) {
                return true;
            }
            if (("location" == local) && ("" == uri)) {
                return true;
            }
            if (("web-resource-collection" == local) && ("" == uri)) {
                return true;
            }
            if (("filter-mapping" == local) && ("" == uri)) {
                return true;
            }
            // The parameter local is again compared with the literal "local". This accepts only
            // the local element itself, not local-home.
            if (("local" == local) && ("" == uri)) {
                return true;
            }
            if (("env-entry-name" == local) && ("" == uri)) {
                return true;
            }
            if (("mime-type" == local) && ("" == uri)) {
                return true;
            }
            if (("servlet-class" == local) && ("" == uri)) {
                return true;
            }
            if (("icon" == local) && ("" == uri)) {
                return true;
            }
            if (("login-config" == local) && ("" == uri)) {
                return true;
            }
            if (("realm-name" == local) && ("" == uri)) {
                return true;
            }
            if (("home" == local) && ("" == uri)) {
                return true;
            }
            if (("res-type" == local) && ("" == uri)) {
                return true;
            }
            if (("web-resource-name" == local) && ("" == uri)) {
                return true;
            }
            if (("resource-env-ref" == local) && ("" == uri)) {
                return true;
            }
            if (("taglib" == local) && ("" == uri)) {
                return true;
            }
            if (("local-home" == local) && ("" == uri)) {
                return true;
            }
            if (("welcome-file" == local) && ("" == uri)) {
                return true;
            }
            if (("resource-env-ref-name" == local) && ("" == uri)) {
                return true;
            }
            if (("taglib-location" == local) && ("" == uri)) {
                return true;
            }
            if (("auth-method" == local) && ("" == uri)) {
                return true;
            }
            if (("security-role-ref" == local) && ("" == uri)) {
                return true;
            }
            if (("url-pattern" == local) && ("" == uri)) {
                return true;
            }
            if (("run-as" == local) && ("" == uri)) {
                return true;
            }
            if (("servlet-name" == local) && ("" == uri)) {
                return true;
            }
            if (("form-login-page" == local) && ("" == uri)) {
                return true;
            }
            // Accepts servlet only. The servlet-class, servlet-name and servlet-mapping tests
            // elsewhere in the list are separate and also return true for their own exact names.
            if (("servlet" == local) && ("" == uri)) {
                return true;
            }
            if (("taglib-uri" == local) && ("" == uri)) {
                return true;
            }
            if (("small-icon" == local) && ("" == uri)) {
                return true;
            }
            if (("exception-type" == local) && ("" == uri)) {
                return true;
            }
            if (("user-data-constraint" == local) && ("" == uri)) {
                return true;
            }
            if (("listener-class" == local) && ("" == uri)) {
                return true;
            }
            if (("form-login-config" == local) && ("" == uri)) {
                return true;
            }
            if (("load-on-startup" == local) && ("" == uri)) {
                return true;
            }
            if (("context-param" == local) && ("" == uri)) {
                return true;
            }
            if (("welcome-file-list" == local) && ("" == uri)) {
                return true;
            }
            if (("extension" == local) && ("" == uri)) {
                return true;
            }
            if (("init-param" == local) && ("" == uri)) {
                return true;
            }
            if (("env-entry" == local) && ("" == uri)) {
                return true;
            }
            if (("description" == local) && ("" == uri)) {
                return true;
            }
            if (("filter-class" == local) && ("" == uri)) {
                return true;
            }
            if (("security-role" == local) && ("" == uri)) {
                return true;
            }
            if (("resource-ref" == local) && ("" == uri)) {
                return true;
            }
            if (("ejb-local-ref" == local) && ("" == uri)) {
                return true;
            }
            if (("listener" == local) && ("" == uri)) {
                return true;
            }
            if (("security-constraint" == local) && ("" == uri)) {
                return true;
            }
            if (("param-name" == local) && ("" == uri)) {
                return true;
            }
            if (("env-entry-value" == local) && ("" == uri)) {
                return true;
            }
            if (("distributable" == local) && ("" == uri)) {
                return true;
            }
            if (("ejb-ref-name" == local) && ("" == uri)) {
                return true;
            }
            if (("error-code" == local) && ("" == uri)) {
                return true;
            }
            if (("env-entry-type" == local) && ("" == uri)) {
                return true;
            }
            if (("param-value" == local) && ("" == uri)) {
                return true;
            }
            if (("transport-guarantee" == local) && ("" == uri)) {
                return true;
            }
            if (("res-auth" == local) && ("" == uri)) {
                return true;
            }
            if (("auth-constraint" == local) && ("" == uri)) {
                return true;
            }
            // web-app is accepted here alongside every child name, consistent with getRootElement
            // accepting any listed element.
            if (("web-app" == local) && ("" == uri)) {
                return true;
            }
            if (("mime-mapping" == local) && ("" == uri)) {
                return true;
            }
            if (("res-sharing-scope" == local) && ("" == uri)) {
                return true;
            }
            if (("resource-env-ref-type" == local) && ("" == uri)) {
                return true;
            }
            if (("res-ref-name" == local) && ("" == uri)) {
                return true;
            }
            if (("ejb-ref-type" == local) && ("" == uri)) {
                return true;
            }
            if (("role-name" == local) && ("" == uri)) {
                return true;
            }
            if (("large-icon" == local) && ("" == uri)) {
                return true;
            }
            if (("filter" == local) && ("" == uri)) {
                return true;
            }
            if (("servlet-mapping" == local) && ("" == uri)) {
                return true;
            }
            if (("remote" == local) && ("" == uri)) {
                return true;
            }
            if (("session-config" == local) && ("" == uri)) {
                return true;
            }
            if (("filter-name" == local) && ("" == uri)) {
                return true;
            }
            if (("ejb-ref" == local) && ("" == uri)) {
                return true;
            }
            if (("session-timeout" == local) && ("" == uri)) {
                return true;
            }
            if (("jsp-file" == local) && ("" == uri)) {
                return true;
            }
            if (("http-method" == local) && ("" == uri)) {
                return true;
            }
            if (("error-page" == local) && ("" == uri)) {
                return true;
            }
            if (("form-error-page" == local) && ("" == uri)) {
                return true;
            }
            if (("role-link" == local) && ("" == uri)) {
                return true;
            }
            if (("ejb-link" == local) && ("" == uri)) {
                return true;
            }
            // Any other pair is reported as unknown, including a listed name with a non-empty uri.
            return false;
        }

        /**
         * Returns a new array on each call, listing the recognised names as flat pairs. Even
         * indexes hold the namespace URI, which is the empty string throughout, and the following
         * odd index holds the local name. So indexes 0 and 1 give ("", "display-name"), and the
         * array length is twice the number of names: 154 for the 77 names. The pairs follow the
         * same order as the branches of recognize, and a new element has to be added here as a
         * pair to stay in step with the lookups.
         */
        public String[] getProbePoints() {
            // Built fresh inside the call rather than kept in a static field, so a caller that
            // modifies the returned array does not change what later calls receive.
            return (new String[]{
                "", "display-name", "", "location", "", "web-resource-collection", "", "filter-mapping", "", "local", "", "env-entry-name", "",
                "mime-type", "", "servlet-class", "", "icon", "", "login-config", "", "realm-name", "", "home", "", "res-type", "", "web-resource-name", "",
                "resource-env-ref", "", "taglib", "", "local-home", "", "welcome-file", "", "resource-env-ref-name", "", "taglib-location", "", "auth-method", "",
                "security-role-ref", "", "url-pattern", "", "run-as", "", "servlet-name", "", "form-login-page", "", "servlet", "", "taglib-uri", "", "small-icon", "",
                "exception-type", "", "user-data-constraint", "", "listener-class", "", "form-login-config", "", "load-on-startup", "", "context-param", "", "welcome-file-list", "",
                "extension", "", "init-param", "", "env-entry", "", "description", "", "filter-class", "", "security-role", "", "resource-ref", "",
                "ejb-local-ref", "", "listener", "", "security-constraint", "", "param-name", "", "env-entry-value", "", "distributable", "", "ejb-ref-name", "",
                "error-code", "", "env-entry-type", "", "param-value", "", "transport-guarantee", "", "res-auth", "", "auth-constraint", "", "web-app", "", "mime-mapping", "",
                "res-sharing-scope", "", "resource-env-ref-type", "", "res-ref-name", "", "ejb-ref-type", "", "role-name", "", "large-icon", "", "filter", "", "servlet-mapping", "",
                "remote", "", "session-config", "", "filter-name", "", "ejb-ref", "", "session-timeout", "", "jsp-file", "", "http-method", "", "error-page", "",
                "form-error-page", "", "role-link", "", "ejb-link"
            });
        }


    }

}

/*
 * Acts as both the JAXB context and the object factory for the portlet descriptor binding. Each
 * create method returns a new, empty implementation object for one content interface. A static
 * table maps each interface name to its implementation class name, and the nested grammar loads
 * classes from that table by reflection when asked for a default implementation. The grammar also
 * recognizes a single root element, portlet-app in the portlet-app namespace, and builds its
 * unmarshalling handler from a new PortletAppImpl. Class initialization fills that table and loads
 * the version class, and it fails outright if the version class is absent.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor;

import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.CustomPortletModeTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.CustomWindowStateTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.DescriptionTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.DisplayNameTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.ExpirationCacheTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.InitParamTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.KeywordsTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.MimeTypeTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.NameTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletAppImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletAppTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletCollectionTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletInfoTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletModeTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletNameTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletPreferencesTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PreferenceTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.ResourceBundleTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.RoleLinkTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.SecurityConstraintTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.SecurityRoleRefTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.ShortTitleTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.SupportedLocaleTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.SupportsTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.TitleTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.UserAttributeTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.UserDataConstraintTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.ValueTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.WindowStateTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.AbstractGrammarInfoImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.DefaultJAXBContextImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingEventHandler;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;

/**
 * Because this is a subclass of the base JAXB context, one instance is both the context that
 * carries the grammar and the factory that hands out content objects.
 */
public class ObjectFactory extends DefaultJAXBContextImpl {

	/**
	 * Public and final, and set once by the static block. If the version class cannot be loaded,
	 * loadClass throws NoClassDefFoundError, which aborts initialization of ObjectFactory itself.
	 */
	public static final Class version;
	/**
	 * Maps each content interface's fully qualified name, exactly as Class.getName returns it, to
	 * the fully qualified name of its implementation class.
	 * GrammarInfoImpl.getDefaultImplementation is the only reader.
	 */
	private static HashMap defaultImplementations;
	
	static {
		// jaxbVersionClass is declared further down with no initializer, so it is normally still
		// null here. The first initialization therefore loads the class by name and stores it in
		// that cache before assigning version.
		version = (ObjectFactory.jaxbVersionClass == null)
				? (jaxbVersionClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion"))
				: ObjectFactory.jaxbVersionClass;
		// Keys and values are plain strings. A typo in either is not caught during class loading;
		// it only shows up later, when getDefaultImplementation returns null for that interface.
		// An interface with no entry here also gets null, even if it has a create method below.
		defaultImplementations = new HashMap();
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.SecurityConstraintType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.SecurityConstraintTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.DescriptionType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.DescriptionTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.KeywordsType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.KeywordsTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.ShortTitleType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.ShortTitleTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PreferenceType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PreferenceTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletAppType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletAppTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.SupportsType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.SupportsTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.MimeTypeType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.MimeTypeTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletModeType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletModeTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.RoleLinkType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.RoleLinkTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletCollectionType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletCollectionTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.ValueType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.ValueTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.WindowStateType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.WindowStateTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.SupportedLocaleType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.SupportedLocaleTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.UserAttributeType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.UserAttributeTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.ExpirationCacheType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.ExpirationCacheTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.InitParamType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.InitParamTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.CustomPortletModeType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.CustomPortletModeTypeImpl");
		// The root element interface has its own entry, separate from PortletAppType, so both the
		// element and its content type resolve to implementation classes.
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletApp","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletAppImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.CustomWindowStateType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.CustomWindowStateTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.TitleType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.TitleTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.NameType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.NameTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.SecurityRoleRefType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.SecurityRoleRefTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.DisplayNameType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.DisplayNameTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.UserDataConstraintType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.UserDataConstraintTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletNameType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletNameTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletInfoType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletInfoTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletPreferencesType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletPreferencesTypeImpl");
		defaultImplementations.put("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.ResourceBundleType","com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.ResourceBundleTypeImpl");
	}
	/**
	 * The grammar passed to the base context links it to this binding. Its methods report which
	 * implementation class backs an interface and which XML element is accepted as a document
	 * root.
	 */
	public ObjectFactory() {
		super(new GrammarInfoImpl());
	}

	/**
	 * Delegates unchanged to the base context, as getProperty and setProperty below also do; these
	 * overrides add no checks of their own.
	 */
	public Object newInstance(final Class javaContentInterface) throws JAXBException {
		return super.newInstance(javaContentInterface);
	}

	public Object getProperty(final String name) throws PropertyException {
		return super.getProperty(name);
	}

	public void setProperty(final String name, final Object value) throws PropertyException {
		super.setProperty(name, value);
	}

	/**
	 * Each create method returns a new implementation object with no fields set. Nothing is cached
	 * or shared, so two calls never return the same instance, and callers own what they receive.
	 */
	public SecurityConstraintType createSecurityConstraintType() throws JAXBException {
		return new SecurityConstraintTypeImpl();
	}

	public DescriptionType createDescriptionType() throws JAXBException {
		return new DescriptionTypeImpl();
	}

	public KeywordsType createKeywordsType() throws JAXBException {
		return new KeywordsTypeImpl();
	}

	public ShortTitleType createShortTitleType() throws JAXBException {
		return new ShortTitleTypeImpl();
	}

	public PreferenceType createPreferenceType() throws JAXBException {
		return new PreferenceTypeImpl();
	}

	/**
	 * Returns the content type only. Use createPortletApp when the root element object, which also
	 * implements Element, is needed.
	 */
	public PortletAppType createPortletAppType() throws JAXBException {
		return new PortletAppTypeImpl();
	}

	public SupportsType createSupportsType() throws JAXBException {
		return new SupportsTypeImpl();
	}

	public MimeTypeType createMimeTypeType() throws JAXBException {
		return new MimeTypeTypeImpl();
	}

	public PortletModeType createPortletModeType() throws JAXBException {
		return new PortletModeTypeImpl();
	}

	public RoleLinkType createRoleLinkType() throws JAXBException {
		return new RoleLinkTypeImpl();
	}

	public PortletCollectionType createPortletCollectionType() throws JAXBException {
		return new PortletCollectionTypeImpl();
	}

	public ValueType createValueType() throws JAXBException {
		return new ValueTypeImpl();
	}

	public WindowStateType createWindowStateType() throws JAXBException {
		return new WindowStateTypeImpl();
	}

	public SupportedLocaleType createSupportedLocaleType() throws JAXBException {
		return new SupportedLocaleTypeImpl();
	}

	public UserAttributeType createUserAttributeType() throws JAXBException {
		return new UserAttributeTypeImpl();
	}

	public ExpirationCacheType createExpirationCacheType() throws JAXBException {
		return new ExpirationCacheTypeImpl();
	}

	public InitParamType createInitParamType() throws JAXBException {
		return new InitParamTypeImpl();
	}

	public CustomPortletModeType createCustomPortletModeType() throws JAXBException {
		return new CustomPortletModeTypeImpl();
	}

	/**
	 * Uses the same implementation class that createUnmarshaller and getRootElement use for the
	 * portlet-app root. Objects built here are therefore of the same class as the root that
	 * unmarshalling starts from.
	 */
	public PortletApp createPortletApp() throws JAXBException {
		return new PortletAppImpl();
	}

	public CustomWindowStateType createCustomWindowStateType() throws JAXBException {
		return new CustomWindowStateTypeImpl();
	}

	public TitleType createTitleType() throws JAXBException {
		return new TitleTypeImpl();
	}

	public NameType createNameType() throws JAXBException {
		return new NameTypeImpl();
	}

	public SecurityRoleRefType createSecurityRoleRefType() throws JAXBException {
		return new SecurityRoleRefTypeImpl();
	}

	public DisplayNameType createDisplayNameType() throws JAXBException {
		return new DisplayNameTypeImpl();
	}

	public UserDataConstraintType createUserDataConstraintType() throws JAXBException {
		return new UserDataConstraintTypeImpl();
	}

	public PortletType createPortletType() throws JAXBException {
		return new PortletTypeImpl();
	}

	public PortletNameType createPortletNameType() throws JAXBException {
		return new PortletNameTypeImpl();
	}

	public PortletInfoType createPortletInfoType() throws JAXBException {
		return new PortletInfoTypeImpl();
	}

	public PortletPreferencesType createPortletPreferencesType() throws JAXBException {
		return new PortletPreferencesTypeImpl();
	}

	public ResourceBundleType createResourceBundleType() throws JAXBException {
		return new ResourceBundleTypeImpl();
	}

	/**
	 * Converts the checked ClassNotFoundException into a NoClassDefFoundError with the same
	 * message. This lets the method be called from the static initializer and from inside
	 * expressions without a throws clause. Unlike getDefaultImplementation, a missing class here
	 * fails hard instead of giving null.
	 */
	static Class loadClass(final String className) {
		try {
			return Class.forName(className);
		} catch (final ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Describes this binding's grammar: which implementation class stands behind an interface, and
	 * which single element may be a document root. It reads the outer class's static table and
	 * caches, so it relies on ObjectFactory's static block. Class initialization runs that block
	 * before the constructor can create an instance.
	 */
	private static class GrammarInfoImpl extends AbstractGrammarInfoImpl {

		/**
		 * Looks up the interface name in defaultImplementations and loads the mapped class by
		 * name. For example, the DescriptionType interface yields the DescriptionTypeImpl class.
		 * An unmapped interface gives a null name, which Class.forName rejects with an exception.
		 * That exception, a ClassNotFoundException, or a null argument all land in the catch, so
		 * the caller receives null on any failure.
		 */
		public Class getDefaultImplementation(final Class javaContentInterface) {
			Class c = null;
			try {
				c = Class.forName((String) defaultImplementations.get(javaContentInterface.getName()));
			} catch (final Exception ignored) {
				c = null;
			}
			return c;
		}

		/**
		 * Only the portlet-app root element is handled. On each matching call, a new
		 * PortletAppImpl is created and asked for a handler bound to the given context. Any name
		 * pair that fails the check returns null.
		 */
		public UnmarshallingEventHandler createUnmarshaller(final String uri, final String local,
				final UnmarshallingContext context) {
			if (("portlet-app" == local) && ("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == uri)) {
				return new PortletAppImpl().createUnmarshaller(context);
			}
			return null;
		}

		/**
		 * For the recognized root element, returns the PortletAppImpl class. The class is loaded
		 * by name on first use and cached in portletAppImplClass; if it cannot be found, loadClass
		 * throws NoClassDefFoundError. Any other name pair returns null.
		 */
		public Class getRootElement(final String uri, final String local) {
			if (("portlet-app" == local) && ("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == uri)) {
				return (portletAppImplClass == null) ? (portletAppImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletAppImpl"))
						: portletAppImplClass;
			}
			return null;
		}

		/**
		 * Applies the same name-and-namespace check as createUnmarshaller and getRootElement.
		 * Change all three together; otherwise the grammar could recognize an element it cannot
		 * unmarshal or resolve to a class.
		 */
		public boolean recognize(final String uri, final String local) {
			if (!(("portlet-app" == local) && ("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == uri))) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * Builds a new array on every call, so callers may modify it freely. It holds the
		 * namespace first and the local name second, which is the same pair the methods above
		 * test.
		 */
		public String[] getProbePoints() {
			return new String[] {
					"http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd",
					"portlet-app" };
		}
	}

	/**
	 * Cache for the version class's Class object, filled in by the static block.
	 */
	static Class jaxbVersionClass;
	/**
	 * Cache for PortletAppImpl's Class object, filled in by getRootElement on its first match and
	 * reused after that.
	 */
	static Class portletAppImplClass;
}

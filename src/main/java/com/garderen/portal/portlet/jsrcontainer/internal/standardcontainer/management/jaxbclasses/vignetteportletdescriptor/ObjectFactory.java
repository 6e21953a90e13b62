/*
 * Builds the binding metadata for a portlet communication descriptor and acts as both the binding
 * context and the factory for its content objects. Static initialization fills two maps. One maps
 * each content interface to the name of its implementation class, and the other maps each
 * top-level element name to the interface bound to it. Both maps are wrapped in one shared
 * GrammarInfo, which every instance hands to its superclass constructor. The create methods build
 * implementation objects directly, while newInstance and the property methods pass straight
 * through to the superclass.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor;

import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.BroadcastingContextImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.ListeningContextImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.ListeningContextsImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.ListeningContextsTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.PortletCommunicationImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.PortletCommunicationTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.PortletNameImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.VignettePortletAppImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.VignettePortletAppTypeImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.DefaultJAXBContextImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.GrammarInfo;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.GrammarInfoImpl;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;
import javax.xml.namespace.QName;

public class ObjectFactory extends DefaultJAXBContextImpl {

    /**
     * Cache of loaded Class objects, one field per bound type. Each starts null and is filled the
     * first time a static initializer needs it, so a type named in both maps is looked up only
     * once.
     */
    static Class objectFactoryClass;
    static Class jaxbVersionClass;
    static Class listeningContextsTypeClass;
    static Class portletNameClass;
    static Class vignettePortletAppClass;
    static Class broadcastingContextClass;
    static Class portletCommunicationClass;
    static Class listeningContextClass;
    static Class listeningContextsClass;
    static Class vignettePortletAppTypeClass;
    static Class portletCommunicationTypeClass;
    /**
     * Maps each content interface's Class to the fully qualified name of its implementation,
     * stored as a String rather than a Class. It gets nine entries, and it must be created before
     * the static block below runs, because static initializers execute in textual order.
     */
    private static HashMap defaultImplementations = new HashMap();

    static {
        // Each key is resolved lazily. If the cache field is null, the class is loaded and stored
        // in the field, and the value of that assignment becomes the key; otherwise the cached
        // Class is used. For example, vignettePortletAppClass is filled by the third put and
        // reused by the first rootTagMap entry.
        defaultImplementations.put((listeningContextsTypeClass == null) ? listeningContextsTypeClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.ListeningContextsType") : listeningContextsTypeClass, "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.ListeningContextsTypeImpl");
        defaultImplementations.put((portletNameClass == null) ? portletNameClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.PortletName") : portletNameClass, "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.PortletNameImpl");
        defaultImplementations.put((vignettePortletAppClass == null) ? vignettePortletAppClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.VignettePortletApp") : vignettePortletAppClass, "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.VignettePortletAppImpl");
        defaultImplementations.put((broadcastingContextClass == null) ? broadcastingContextClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.BroadcastingContext") : broadcastingContextClass, "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.BroadcastingContextImpl");
        defaultImplementations.put((portletCommunicationClass == null) ? portletCommunicationClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.PortletCommunication") : portletCommunicationClass, "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.PortletCommunicationImpl");
        defaultImplementations.put((listeningContextClass == null) ? listeningContextClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.ListeningContext") : listeningContextClass, "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.ListeningContextImpl");
        defaultImplementations.put((listeningContextsClass == null) ? listeningContextsClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.ListeningContexts") : listeningContextsClass, "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.ListeningContextsImpl");
        defaultImplementations.put((vignettePortletAppTypeClass == null) ? vignettePortletAppTypeClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.VignettePortletAppType") : vignettePortletAppTypeClass, "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.VignettePortletAppTypeImpl");
        defaultImplementations.put((portletCommunicationTypeClass == null) ? portletCommunicationTypeClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.PortletCommunicationType") : portletCommunicationTypeClass, "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.PortletCommunicationTypeImpl");
    }

    /**
     * Maps element QNames to the interface bound to each element. Six of the nine interfaces
     * appear here; the three Type interfaces are not keyed by any element name.
     */
    private static HashMap rootTagMap = new HashMap();

    static {
        // Every QName uses the empty namespace URI, so only elements with no namespace can match
        // these entries.
        rootTagMap.put(new QName("", "vignette-portlet-app"), (vignettePortletAppClass == null) ? vignettePortletAppClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.VignettePortletApp") : vignettePortletAppClass);
        rootTagMap.put(new QName("", "listening-contexts"), (listeningContextsClass == null) ? listeningContextsClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.ListeningContexts") : listeningContextsClass);
        rootTagMap.put(new QName("", "portlet-communication"), (portletCommunicationClass == null) ? portletCommunicationClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.PortletCommunication") : portletCommunicationClass);
        rootTagMap.put(new QName("", "broadcasting-context"), (broadcastingContextClass == null) ? broadcastingContextClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.BroadcastingContext") : broadcastingContextClass);
        rootTagMap.put(new QName("", "portlet-name"), (portletNameClass == null) ? portletNameClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.PortletName") : portletNameClass);
        rootTagMap.put(new QName("", "listening-context"), (listeningContextClass == null) ? listeningContextClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.ListeningContext") : listeningContextClass);
    }

    /**
     * Declared after both static blocks so the maps are already populated when GrammarInfoImpl
     * receives them. Moving this field above either block would hand it an empty or null map. The
     * third argument is this factory class itself.
     */
    public static final GrammarInfo grammarInfo = new GrammarInfoImpl(rootTagMap, defaultImplementations, (objectFactoryClass == null) ? objectFactoryClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.ObjectFactory") : objectFactoryClass);

    /**
     * Loaded during class initialization, so a missing version class makes the whole factory fail
     * to initialize instead of failing later at first use.
     */
    public static final Class version = (jaxbVersionClass == null) ? jaxbVersionClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.JAXBVersion") : jaxbVersionClass;

    /**
     * All instances share the one static grammarInfo, so every context built here sees the same
     * element and implementation mappings.
     */
    public ObjectFactory() {
        super(grammarInfo);
    }

    /**
     * Delegates unchanged to the superclass; the override adds no behaviour of its own.
     */
    public Object newInstance(Class javaContentInterface)

            throws JAXBException {
        return super.newInstance(javaContentInterface);
    }

    /**
     * Property reads and writes are passed through to the superclass without any checks here.
     */
    public Object getProperty(String name)
            throws PropertyException {
        return super.getProperty(name);
    }

    public void setProperty(String name, Object value)
            throws PropertyException {
        super.setProperty(name, value);
    }

    public ListeningContextsType createListeningContextsType()
            throws JAXBException {
        // Each create method constructs its implementation class directly instead of going through
        // the defaultImplementations lookup, so changing an entry in that map does not change what
        // these methods return.
        return new ListeningContextsTypeImpl();
    }

    public PortletName createPortletName()
            throws JAXBException {
        return new PortletNameImpl();
    }

    /**
     * The String overloads exist only for PortletName, BroadcastingContext and ListeningContext,
     * and they pass the value straight to the implementation's constructor.
     */
    public PortletName createPortletName(String value)
            throws JAXBException {
        return new PortletNameImpl(value);
    }

    public VignettePortletApp createVignettePortletApp()
            throws JAXBException {
        return new VignettePortletAppImpl();
    }

    public BroadcastingContext createBroadcastingContext()
            throws JAXBException {
        return new BroadcastingContextImpl();
    }

    public BroadcastingContext createBroadcastingContext(String value)
            throws JAXBException {
        return new BroadcastingContextImpl(value);
    }

    public PortletCommunication createPortletCommunication()
            throws JAXBException {
        return new PortletCommunicationImpl();
    }

    public ListeningContext createListeningContext()
            throws JAXBException {
        return new ListeningContextImpl();
    }

    public ListeningContext createListeningContext(String value)
            throws JAXBException {
        return new ListeningContextImpl(value);
    }

    public ListeningContexts createListeningContexts()
            throws JAXBException {
        return new ListeningContextsImpl();
    }

    public VignettePortletAppType createVignettePortletAppType()
            throws JAXBException {
        return new VignettePortletAppTypeImpl();
    }

    public PortletCommunicationType createPortletCommunicationType()
            throws JAXBException {
        return new PortletCommunicationTypeImpl();
    }

    /**
     * Resolves the name with Class.forName, which uses the class loader that defined ObjectFactory
     * and initializes the loaded class.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an Error so the static initializers
            // can call this without try blocks. Thrown during class initialization, it leaves
            // ObjectFactory unusable, and later uses of the class fail with NoClassDefFoundError.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

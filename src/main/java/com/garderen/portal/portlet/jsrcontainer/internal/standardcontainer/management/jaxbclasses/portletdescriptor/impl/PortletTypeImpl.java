/*
 * Holds one portlet entry of a portlet deployment descriptor (elements in the portlet-app_1_0.xsd
 * namespace) and converts it to and from XML events. Repeatable child elements are kept in lists,
 * optional ones in single fields that stay null when absent, and the portlet class and id as
 * strings. The serialize methods write the children in one fixed order onto an XMLSerializer. The
 * inner Unmarshaller is a numbered-state machine fed by element, attribute and text events; it
 * fills the enclosing instance and hands nested elements to child objects built through the
 * spawnChild calls. Class objects for those children are looked up by name on first use and cached
 * in static fields shared by all instances.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.ExpirationCacheType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletInfoType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletNameType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletPreferencesType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.ResourceBundleType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Besides the PortletType accessors, implements the runtime hooks used in this class:
 * createUnmarshaller for reading, the serialize methods for writing, getPrimaryInterface, and
 * createRawValidator for validation.
 */
public class PortletTypeImpl implements PortletType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    /**
     * The display-name children in document order. The unmarshaller adds DisplayNameTypeImpl
     * objects, and the serializer casts each entry to JAXBObject, so an entry of any other type
     * fails with a ClassCastException during writing.
     */
    protected ListImpl _DisplayName;
    /**
     * The security-role-ref children. They are written last in the element sequence and read in
     * states 33 to 36, the final part of the state machine.
     */
    protected ListImpl _SecurityRoleRef;
    /**
     * The optional expiration-cache child. Null means the element is left out when writing;
     * reading sets it from state 19.
     */
    protected ExpirationCacheType _ExpirationCache;
    /**
     * The description children. They are the first elements written, and they are read in states 3
     * to 6, before portlet-name.
     */
    protected ListImpl _Description;
    /**
     * The optional portlet-info child. Reading can reach it on two paths (states 28-29, or 40-41
     * after a resource-bundle), and both paths lead on to state 30.
     */
    protected PortletInfoType _PortletInfo;
    /**
     * The init-param children. Each entry is created when the first child element of an init-param
     * (description or name) arrives in state 16.
     */
    protected ListImpl _InitParam;
    /**
     * The portlet class name as text. When read it passes through eatText1, which collapses its
     * whitespace. The setter stores the value as given.
     */
    protected String _PortletClass;
    /**
     * The supported-locale children. Each entry is built from the element's text in state 25.
     */
    protected ListImpl _SupportedLocale;
    /**
     * The portlet-name child. The serializer writes it with no null check, so it must be set
     * before any serialize call.
     */
    protected PortletNameType _PortletName;
    /**
     * The optional portlet-preferences child. Reading creates it on any event inside the element,
     * so an empty portlet-preferences element still produces an object.
     */
    protected PortletPreferencesType _PortletPreferences;
    /**
     * The optional resource-bundle child. When it is set, the serializer writes it immediately
     * before portlet-info.
     */
    protected ResourceBundleType _ResourceBundle;
    /**
     * The supports children. State 21 accepts nothing but a supports element, so the reading
     * sequence reaches the locale and later parts only after at least one supports element.
     */
    protected ListImpl _Supports;
    /**
     * The value of the element's attribute. It is written only when non-null and is read through
     * eatText0 in state 0 or state 1.
     */
    protected String _Id;
    /**
     * Set once by the static initializer to the resolved JAXBVersion class. Because the
     * initializer resolves it, loading PortletTypeImpl requires that class to be present.
     */
    public static final Class version;
    /**
     * A grammar shared by all instances. createRawValidator builds it on the first call and reuses
     * it afterwards.
     */
    private static Grammar schemaFragment;
    /**
     * Caches for Class objects resolved by name. Each field starts null and is filled on first use
     * through classForName, so a later use skips the lookup.
     */
    static Class jAXBVersionClass;
    static Class portletTypeClass;
    static Class portletPreferencesTypeImplClass;
    /**
     * The Impl class caches below are passed to the spawnChild calls, which construct the child
     * object for a nested element; each one is resolved only when the unmarshaller first needs
     * that element type.
     */
    static Class initParamTypeImplClass;
    static Class portletInfoTypeImplClass;
    static Class supportsTypeImplClass;
    static Class securityRoleRefTypeImplClass;
    static Class descriptionTypeImplClass;
    static Class displayNameTypeImplClass;
    static Class resourceBundleTypeImplClass;
    static Class portletNameTypeImplClass;
    static Class supportedLocaleTypeImplClass;
    static Class expirationCacheTypeImplClass;
    
    /**
     * Resolves and caches the PortletType interface through the same portletTypeClass field that
     * getPrimaryInterface uses, so whichever of the two runs first fills the cache for the other.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return (PortletTypeImpl.portletTypeClass == null) ? (PortletTypeImpl.portletTypeClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletType")) : PortletTypeImpl.portletTypeClass;
    }
    
    /**
     * The six repeatable lists start empty rather than null. That is what lets the serialize
     * methods call size() and the unmarshaller call add() without null checks. The single-valued
     * fields start null, which the serializer reads as "element absent".
     */
    public PortletTypeImpl() {
        this._DisplayName = new ListImpl(new ArrayList());
        this._SecurityRoleRef = new ListImpl(new ArrayList());
        this._Description = new ListImpl(new ArrayList());
        this._InitParam = new ListImpl(new ArrayList());
        this._SupportedLocale = new ListImpl(new ArrayList());
        this._Supports = new ListImpl(new ArrayList());
    }
    
    /**
     * Returns the list object held in the field. Elements a caller adds or removes through it are
     * what the next serialize call writes; there is no setter for the list itself.
     */
    public List getDisplayName() {
        return this._DisplayName;
    }
    
    public List getSecurityRoleRef() {
        return this._SecurityRoleRef;
    }
    
    public ExpirationCacheType getExpirationCache() {
        return this._ExpirationCache;
    }
    
    /**
     * Setting null removes the expiration-cache element from the next serialized output.
     */
    public void setExpirationCache(final ExpirationCacheType value) {
        this._ExpirationCache = value;
    }
    
    public List getDescription() {
        return this._Description;
    }
    
    public PortletInfoType getPortletInfo() {
        return this._PortletInfo;
    }
    
    public void setPortletInfo(final PortletInfoType value) {
        this._PortletInfo = value;
    }
    
    public List getInitParam() {
        return this._InitParam;
    }
    
    public String getPortletClass() {
        return this._PortletClass;
    }
    
    /**
     * Stores the value unchanged; only values read from XML get their whitespace collapsed, in
     * eatText1.
     */
    public void setPortletClass(final String value) {
        this._PortletClass = value;
    }
    
    public List getSupportedLocale() {
        return this._SupportedLocale;
    }
    
    public PortletNameType getPortletName() {
        return this._PortletName;
    }
    
    /**
     * This field has no null guard in the serialize methods, so clearing it with null leaves the
     * object unable to serialize.
     */
    public void setPortletName(final PortletNameType value) {
        this._PortletName = value;
    }
    
    public PortletPreferencesType getPortletPreferences() {
        return this._PortletPreferences;
    }
    
    public void setPortletPreferences(final PortletPreferencesType value) {
        this._PortletPreferences = value;
    }
    
    public ResourceBundleType getResourceBundle() {
        return this._ResourceBundle;
    }
    
    /**
     * Besides holding the value, this decides the output order at the resource-bundle branch: a
     * non-null bundle is written before portlet-info.
     */
    public void setResourceBundle(final ResourceBundleType value) {
        this._ResourceBundle = value;
    }
    
    public List getSupports() {
        return this._Supports;
    }
    
    public String getId() {
        return this._Id;
    }
    
    /**
     * Null suppresses the attribute in serializeAttributes; any non-null string is written.
     */
    public void setId(final String value) {
        this._Id = value;
    }
    
    /**
     * Each call returns a new handler bound to this instance. It writes into this object's fields
     * as events arrive, so two handlers on one instance would fill the same lists.
     */
    public UnmarshallingEventHandler createUnmarshaller(final UnmarshallingContext context) {
        return new Unmarshaller(context);
    }
    
    /**
     * Writes the child elements in this order: description*, portlet-name, display-name*,
     * portlet-class, init-param*, expiration-cache?, supports*, supported-locale*,
     * resource-bundle?, portlet-info?, portlet-preferences?, security-role-ref*. The
     * unmarshaller's states follow the same order, so output from here can be read back. For
     * example, one description, no display names and one supports entry yields description,
     * portlet-name, portlet-class, supports.
     */
    public void serializeElementBody(final XMLSerializer context) throws SAXException {
        // Each list gets an index and a length read once before writing starts. Each while loop
        // below runs its index from zero up to that length, writing one element per entry.
        int idx1 = 0;
        final int len1 = this._DisplayName.size();
        int idx2 = 0;
        final int len2 = this._SecurityRoleRef.size();
        int idx3 = 0;
        final int len3 = this._Description.size();
        int idx4 = 0;
        final int len4 = this._InitParam.size();
        int idx5 = 0;
        final int len5 = this._SupportedLocale.size();
        int idx6 = 0;
        final int len6 = this._Supports.size();
        // For every child object the serializer is driven in a fixed protocol: startElement,
        // namespace URIs, endNamespaceDecls, attributes, endAttributes, body, endElement. The
        // idx3_ and idx3_2 copies let the first two calls read the same entry, and only the third
        // call advances idx3. With two descriptions, entry 0 is passed three times and then entry
        // 1 three times.
        while (idx3 != len3) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "description");
            int idx3_ = idx3;
            context.childAsURIs((JAXBObject) this._Description.get(idx3_++));
            context.endNamespaceDecls();
            int idx3_2 = idx3;
            context.childAsAttributes((JAXBObject) this._Description.get(idx3_2++));
            context.endAttributes();
            context.childAsElementBody((JAXBObject) this._Description.get(idx3++));
            context.endElement();
        }
        // Exactly one portlet-name element is written here, whatever the state of the field; a
        // null field is cast and handed to the serializer as is.
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet-name");
        context.childAsURIs((JAXBObject) this._PortletName);
        context.endNamespaceDecls();
        context.childAsAttributes((JAXBObject) this._PortletName);
        context.endAttributes();
        context.childAsElementBody((JAXBObject) this._PortletName);
        context.endElement();
        // The display-name elements follow portlet-name, using the same three-call protocol and
        // the same copy-then-advance indexing as the description loop.
        while (idx1 != len1) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "display-name");
            int idx_ = idx1;
            context.childAsURIs((JAXBObject) this._DisplayName.get(idx_++));
            context.endNamespaceDecls();
            int idx_2 = idx1;
            context.childAsAttributes((JAXBObject) this._DisplayName.get(idx_2++));
            context.endAttributes();
            context.childAsElementBody((JAXBObject) this._DisplayName.get(idx1++));
            context.endElement();
        }
        // portlet-class holds plain text rather than a child object, so the namespace and
        // attribute phases are closed with nothing written in between.
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet-class");
        context.endNamespaceDecls();
        context.endAttributes();
        // A failure converting the text is handed to Util.handlePrintConversionException. If that
        // handler returns, endElement still runs and the output stays balanced.
        try {
            context.text(this._PortletClass);
        }
        catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // The init-param entries come right after portlet-class, matching states 15 to 18 of the
        // unmarshaller.
        while (idx4 != len4) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "init-param");
            int idx_3 = idx4;
            context.childAsURIs((JAXBObject) this._InitParam.get(idx_3++));
            context.endNamespaceDecls();
            int idx_4 = idx4;
            context.childAsAttributes((JAXBObject) this._InitParam.get(idx_4++));
            context.endAttributes();
            context.childAsElementBody((JAXBObject) this._InitParam.get(idx4++));
            context.endElement();
        }
        // expiration-cache appears at most once and only when set; a null field writes nothing
        // here.
        if (this._ExpirationCache != null) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "expiration-cache");
            context.childAsURIs((JAXBObject) this._ExpirationCache);
            context.endNamespaceDecls();
            context.childAsAttributes((JAXBObject) this._ExpirationCache);
            context.endAttributes();
            context.childAsElementBody((JAXBObject) this._ExpirationCache);
            context.endElement();
        }
        // supports entries are written before supported-locale entries (idx6 before idx5),
        // mirroring states 21 to 27 of the reader.
        while (idx6 != len6) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "supports");
            int idx_5 = idx6;
            context.childAsURIs((JAXBObject) this._Supports.get(idx_5++));
            context.endNamespaceDecls();
            int idx_6 = idx6;
            context.childAsAttributes((JAXBObject) this._Supports.get(idx_6++));
            context.endAttributes();
            context.childAsElementBody((JAXBObject) this._Supports.get(idx6++));
            context.endElement();
        }
        // supported-locale entries follow all supports entries.
        while (idx5 != len5) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "supported-locale");
            int idx_7 = idx5;
            context.childAsURIs((JAXBObject) this._SupportedLocale.get(idx_7++));
            context.endNamespaceDecls();
            int idx_8 = idx5;
            context.childAsAttributes((JAXBObject) this._SupportedLocale.get(idx_8++));
            context.endAttributes();
            context.childAsElementBody((JAXBObject) this._SupportedLocale.get(idx5++));
            context.endElement();
        }
        // Both branches write portlet-info whenever it is set. The split only decides whether a
        // resource-bundle element comes before it: bundle then info, bundle alone, info alone, or
        // neither.
        if (this._ResourceBundle != null) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "resource-bundle");
            context.childAsURIs((JAXBObject) this._ResourceBundle);
            context.endNamespaceDecls();
            context.childAsAttributes((JAXBObject) this._ResourceBundle);
            context.endAttributes();
            context.childAsElementBody((JAXBObject) this._ResourceBundle);
            context.endElement();
            if (this._PortletInfo != null) {
                context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet-info");
                context.childAsURIs((JAXBObject) this._PortletInfo);
                context.endNamespaceDecls();
                context.childAsAttributes((JAXBObject) this._PortletInfo);
                context.endAttributes();
                context.childAsElementBody((JAXBObject) this._PortletInfo);
                context.endElement();
            }
        }
        else if (this._ResourceBundle == null && this._PortletInfo != null) {
            // This is the path with no resource-bundle; it writes the same portlet-info element as
            // the nested block above.
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet-info");
            context.childAsURIs((JAXBObject) this._PortletInfo);
            context.endNamespaceDecls();
            context.childAsAttributes((JAXBObject) this._PortletInfo);
            context.endAttributes();
            context.childAsElementBody((JAXBObject) this._PortletInfo);
            context.endElement();
        }
        // portlet-preferences is optional and is written after the bundle and info pair.
        if (this._PortletPreferences != null) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet-preferences");
            context.childAsURIs((JAXBObject) this._PortletPreferences);
            context.endNamespaceDecls();
            context.childAsAttributes((JAXBObject) this._PortletPreferences);
            context.endAttributes();
            context.childAsElementBody((JAXBObject) this._PortletPreferences);
            context.endElement();
        }
        // security-role-ref entries close the sequence, matching states 33 and 36, which lead the
        // reader back to its parent.
        while (idx2 != len2) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "security-role-ref");
            int idx_9 = idx2;
            context.childAsURIs((JAXBObject) this._SecurityRoleRef.get(idx_9++));
            context.endNamespaceDecls();
            int idx_10 = idx2;
            context.childAsAttributes((JAXBObject) this._SecurityRoleRef.get(idx_10++));
            context.endAttributes();
            context.childAsElementBody((JAXBObject) this._SecurityRoleRef.get(idx2++));
            context.endElement();
        }
    }
    
    /**
     * Writes _Id as the element's single attribute when it is non-null. The start, text and end
     * calls must stay in this order for the serializer.
     */
    public void serializeAttributes(final XMLSerializer context) throws SAXException {
        int idx1 = 0;
        final int len1 = this._DisplayName.size();
        int idx2 = 0;
        final int len2 = this._SecurityRoleRef.size();
        int idx3 = 0;
        final int len3 = this._Description.size();
        int idx4 = 0;
        final int len4 = this._InitParam.size();
        int idx5 = 0;
        final int len5 = this._SupportedLocale.size();
        int idx6 = 0;
        final int len6 = this._Supports.size();
        // A null id writes no attribute at all rather than an empty one.
        if (this._Id != null) {
            context.startAttribute("", "");
            // Conversion failures are reported through Util.handlePrintConversionException, and
            // endAttribute still follows so the attribute is closed.
            try {
                context.text(this._Id);
            }
            catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }
    
    /**
     * Writes the same element sequence, in the same order, as serializeElementBody, through the
     * same serializer calls.
     */
    public void serializeAttributeBody(final XMLSerializer context) throws SAXException {
        int idx1 = 0;
        final int len1 = this._DisplayName.size();
        int idx2 = 0;
        final int len2 = this._SecurityRoleRef.size();
        int idx3 = 0;
        final int len3 = this._Description.size();
        int idx4 = 0;
        final int len4 = this._InitParam.size();
        int idx5 = 0;
        final int len5 = this._SupportedLocale.size();
        int idx6 = 0;
        final int len6 = this._Supports.size();
        while (idx3 != len3) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "description");
            int idx3_ = idx3;
            context.childAsURIs((JAXBObject) this._Description.get(idx3_++));
            context.endNamespaceDecls();
            int idx3_2 = idx3;
            context.childAsAttributes((JAXBObject) this._Description.get(idx3_2++));
            context.endAttributes();
            context.childAsElementBody((JAXBObject) this._Description.get(idx3++));
            context.endElement();
        }
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet-name");
        context.childAsURIs((JAXBObject) this._PortletName);
        context.endNamespaceDecls();
        context.childAsAttributes((JAXBObject) this._PortletName);
        context.endAttributes();
        context.childAsElementBody((JAXBObject) this._PortletName);
        context.endElement();
        while (idx1 != len1) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "display-name");
            int idx_ = idx1;
            context.childAsURIs((JAXBObject) this._DisplayName.get(idx_++));
            context.endNamespaceDecls();
            int idx_2 = idx1;
            context.childAsAttributes((JAXBObject) this._DisplayName.get(idx_2++));
            context.endAttributes();
            context.childAsElementBody((JAXBObject) this._DisplayName.get(idx1++));
            context.endElement();
        }
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet-class");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(this._PortletClass);
        }
        catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        while (idx4 != len4) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "init-param");
            int idx_3 = idx4;
            context.childAsURIs((JAXBObject) this._InitParam.get(idx_3++));
            context.endNamespaceDecls();
            int idx_4 = idx4;
            context.childAsAttributes((JAXBObject) this._InitParam.get(idx_4++));
            context.endAttributes();
            context.childAsElementBody((JAXBObject) this._InitParam.get(idx4++));
            context.endElement();
        }
        if (this._ExpirationCache != null) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "expiration-cache");
            context.childAsURIs((JAXBObject) this._ExpirationCache);
            context.endNamespaceDecls();
            context.childAsAttributes((JAXBObject) this._ExpirationCache);
            context.endAttributes();
            context.childAsElementBody((JAXBObject) this._ExpirationCache);
            context.endElement();
        }
        while (idx6 != len6) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "supports");
            int idx_5 = idx6;
            context.childAsURIs((JAXBObject) this._Supports.get(idx_5++));
            context.endNamespaceDecls();
            int idx_6 = idx6;
            context.childAsAttributes((JAXBObject) this._Supports.get(idx_6++));
            context.endAttributes();
            context.childAsElementBody((JAXBObject) this._Supports.get(idx6++));
            context.endElement();
        }
        while (idx5 != len5) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "supported-locale");
            int idx_7 = idx5;
            context.childAsURIs((JAXBObject) this._SupportedLocale.get(idx_7++));
            context.endNamespaceDecls();
            int idx_8 = idx5;
            context.childAsAttributes((JAXBObject) this._SupportedLocale.get(idx_8++));
            context.endAttributes();
            context.childAsElementBody((JAXBObject) this._SupportedLocale.get(idx5++));
            context.endElement();
        }
        // The resource-bundle and portlet-info branching here matches serializeElementBody:
        // portlet-info is written whenever set, after a bundle if there is one.
        if (this._ResourceBundle != null) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "resource-bundle");
            context.childAsURIs((JAXBObject) this._ResourceBundle);
            context.endNamespaceDecls();
            context.childAsAttributes((JAXBObject) this._ResourceBundle);
            context.endAttributes();
            context.childAsElementBody((JAXBObject) this._ResourceBundle);
            context.endElement();
            if (this._PortletInfo != null) {
                context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet-info");
                context.childAsURIs((JAXBObject) this._PortletInfo);
                context.endNamespaceDecls();
                context.childAsAttributes((JAXBObject) this._PortletInfo);
                context.endAttributes();
                context.childAsElementBody((JAXBObject) this._PortletInfo);
                context.endElement();
            }
        }
        else if (this._ResourceBundle == null && this._PortletInfo != null) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet-info");
            context.childAsURIs((JAXBObject) this._PortletInfo);
            context.endNamespaceDecls();
            context.childAsAttributes((JAXBObject) this._PortletInfo);
            context.endAttributes();
            context.childAsElementBody((JAXBObject) this._PortletInfo);
            context.endElement();
        }
        if (this._PortletPreferences != null) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet-preferences");
            context.childAsURIs((JAXBObject) this._PortletPreferences);
            context.endNamespaceDecls();
            context.childAsAttributes((JAXBObject) this._PortletPreferences);
            context.endAttributes();
            context.childAsElementBody((JAXBObject) this._PortletPreferences);
            context.endElement();
        }
        while (idx2 != len2) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "security-role-ref");
            int idx_9 = idx2;
            context.childAsURIs((JAXBObject) this._SecurityRoleRef.get(idx_9++));
            context.endNamespaceDecls();
            int idx_10 = idx2;
            context.childAsAttributes((JAXBObject) this._SecurityRoleRef.get(idx_10++));
            context.endAttributes();
            context.childAsElementBody((JAXBObject) this._SecurityRoleRef.get(idx2++));
            context.endElement();
        }
    }
    
    /**
     * Adds no namespace URIs of its own; the body only reads the six list sizes into locals.
     */
    public void serializeURIs(final XMLSerializer context) throws SAXException {
        int idx1 = 0;
        final int len1 = this._DisplayName.size();
        int idx2 = 0;
        final int len2 = this._SecurityRoleRef.size();
        int idx3 = 0;
        final int len3 = this._Description.size();
        int idx4 = 0;
        final int len4 = this._InitParam.size();
        int idx5 = 0;
        final int len5 = this._SupportedLocale.size();
        int idx6 = 0;
        final int len6 = this._Supports.size();
    }
    
    /**
     * Looks up PortletType by name on the first call and caches it in the static field. The check
     * and the assignment are not synchronized, so concurrent first calls may each run classForName
     * and store the Class object it returns.
     */
    public Class getPrimaryInterface() {
        return (PortletTypeImpl.portletTypeClass == null) ? (PortletTypeImpl.portletTypeClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletType")) : PortletTypeImpl.portletTypeClass;
    }
    
    /**
     * Deserializes the schema fragment once, on the first call, then wraps the shared grammar in a
     * new REDocumentDeclaration on every call. Each caller therefore gets its own declaration
     * object over the same grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (PortletTypeImpl.schemaFragment == null) {
            PortletTypeImpl.schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(PortletTypeImpl.schemaFragment);
    }
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, keeping the message.
     * Because that is an Error, the lazy lookups and the static initializer need no throws clause,
     * and a missing class shows up as an error at its first use.
     */
    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    static {
        // Runs when the class is initialized. If JAXBVersion cannot be found, the
        // NoClassDefFoundError propagates out of initialization, and the class cannot be used.
        version = ((PortletTypeImpl.jAXBVersionClass == null) ? (PortletTypeImpl.jAXBVersionClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion")) : PortletTypeImpl.jAXBVersionClass);
    }
    
    /**
     * A state machine over the portlet element's content. States: 0-2 the attribute into _Id; 3-6
     * description; 7-8 portlet-name; 9-12 display-name; 13-14 portlet-class; 15-18 init-param;
     * 19-20 expiration-cache; 21-27 supports and supported-locale; 37-39 resource-bundle; 40-41
     * and 28-29 portlet-info; 30-32 portlet-preferences; 33-36 security-role-ref. In each event
     * method, continue re-dispatches the same event in the new state, return consumes it, and
     * break hands it to the base class.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {
        public Unmarshaller(final UnmarshallingContext context) {
            super(context, "------------------------------------------");
        }
        
        /**
         * Creates a handler that resumes at the given state instead of at the start, so reading
         * can begin partway through the sequence.
         */
        protected Unmarshaller(final UnmarshallingContext context, final int state) {
            this(context);
            this.state = state;
        }
        
        /**
         * The object being filled is the enclosing PortletTypeImpl, so fields are written through
         * PortletTypeImpl.this.
         */
        public Object owner() {
            return PortletTypeImpl.this;
        }
        
        /**
         * Handles the start of a child element. Skippable states (3, 9, 15, 18, 24, 30, 33, 39)
         * either accept an element that opens their repeatable or optional group, or move past it
         * and continue, so one event can run through several states. For example, a supports
         * element arriving in state 15 moves 15 to 18 to 21 and is consumed there, moving to 22.
         */
        public void enterElement(final String ___uri, final String ___local, final String ___qname, final Attributes __atts) throws SAXException {
            while (true) {
                switch (this.state) {
                    // If the attribute is still pending in the pushed attributes, its value is
                    // eaten into _Id before any content. Either way the machine moves to state 3
                    // and retries the same element there.
                    case 0: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            final String v = this.context.eatAttribute(__cookie__);
                            this.eatText0(v);
                            this.state = 3;
                            continue;
                        }
                        this.state = 3;
                        continue;
                    }
                    case 3: {
                        // Names are compared with ==, which matches only when the event strings
                        // are the same instances as these interned literals. Callers must
                        // therefore pass interned names.
                        if ("description" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.pushAttributes(__atts, true);
                            this.state = 4;
                            return;
                        }
                        this.state = 6;
                        continue;
                    }
                    // Inside a description: an xml:lang attribute still pending is consumed, and
                    // the same event is passed to the current handler. Any other element here goes
                    // to the base class.
                    case 4: {
                        final int __cookie__ = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        break;
                    }
                    // After zero or more descriptions, only another description or the required
                    // portlet-name is accepted here; anything else goes to the base class.
                    case 6: {
                        if ("description" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.pushAttributes(__atts, true);
                            this.state = 4;
                            return;
                        }
                        if ("portlet-name" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.pushAttributes(__atts, true);
                            this.state = 7;
                            return;
                        }
                        break;
                    }
                    case 9: {
                        if ("display-name" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.pushAttributes(__atts, true);
                            this.state = 10;
                            return;
                        }
                        this.state = 12;
                        continue;
                    }
                    case 10: {
                        final int __cookie__ = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        break;
                    }
                    // After the display names, portlet-class is required; it moves to state 13,
                    // where its text is read.
                    case 12: {
                        if ("display-name" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.pushAttributes(__atts, true);
                            this.state = 10;
                            return;
                        }
                        if ("portlet-class" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.pushAttributes(__atts, true);
                            this.state = 13;
                            return;
                        }
                        break;
                    }
                    case 15: {
                        if ("init-param" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.pushAttributes(__atts, false);
                            this.state = 16;
                            return;
                        }
                        this.state = 18;
                        continue;
                    }
                    // The first child element of an init-param (description or name) creates an
                    // InitParamTypeImpl, which then handles that element. Control returns in state
                    // 17, where the closing init-param tag is matched.
                    case 16: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        if ("description" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            // spawnChildFromEnterElement receives the child class, the state to
                            // resume in once the child finishes (17), and the current event to
                            // replay into the child. The returned object is added to the list.
                            PortletTypeImpl.this._InitParam.add((InitParamTypeImpl)this.spawnChildFromEnterElement((PortletTypeImpl.initParamTypeImplClass == null) ? (PortletTypeImpl.initParamTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.InitParamTypeImpl")) : PortletTypeImpl.initParamTypeImplClass, 17, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                        if ("name" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            PortletTypeImpl.this._InitParam.add((InitParamTypeImpl)this.spawnChildFromEnterElement((PortletTypeImpl.initParamTypeImplClass == null) ? (PortletTypeImpl.initParamTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.InitParamTypeImpl")) : PortletTypeImpl.initParamTypeImplClass, 17, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                        break;
                    }
                    // Either another init-param (back to 16), an expiration-cache (to 19, read
                    // from text), or a skip to the supports part.
                    case 18: {
                        if ("init-param" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.pushAttributes(__atts, false);
                            this.state = 16;
                            return;
                        }
                        if ("expiration-cache" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.pushAttributes(__atts, true);
                            this.state = 19;
                            return;
                        }
                        this.state = 21;
                        continue;
                    }
                    // Only supports is accepted here. The machine cannot reach the locale, bundle
                    // or later states without at least one supports element.
                    case 21: {
                        if ("supports" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.pushAttributes(__atts, false);
                            this.state = 22;
                            return;
                        }
                        break;
                    }
                    case 22: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        // A supports element's first child, mime-type, creates the
                        // SupportsTypeImpl; the machine resumes at 23, where the closing supports
                        // tag is expected.
                        if ("mime-type" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            PortletTypeImpl.this._Supports.add((SupportsTypeImpl)this.spawnChildFromEnterElement((PortletTypeImpl.supportsTypeImplClass == null) ? (PortletTypeImpl.supportsTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.SupportsTypeImpl")) : PortletTypeImpl.supportsTypeImplClass, 23, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                        break;
                    }
                    // After a supports entry: another supports, the first supported-locale, or a
                    // move to state 27 for what follows.
                    case 24: {
                        if ("supports" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.pushAttributes(__atts, false);
                            this.state = 22;
                            return;
                        }
                        if ("supported-locale" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.pushAttributes(__atts, true);
                            this.state = 25;
                            return;
                        }
                        this.state = 27;
                        continue;
                    }
                    // This state accepts supported-locale, resource-bundle (to 37) or portlet-info
                    // (to 28). Any other element, portlet-preferences included, goes to the base
                    // class from here.
                    case 27: {
                        if ("supported-locale" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.pushAttributes(__atts, true);
                            this.state = 25;
                            return;
                        }
                        if ("resource-bundle" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.pushAttributes(__atts, true);
                            this.state = 37;
                            return;
                        }
                        if ("portlet-info" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.pushAttributes(__atts, false);
                            this.state = 28;
                            return;
                        }
                        break;
                    }
                    // In portlet-info, a title element creates the PortletInfoTypeImpl, which
                    // resumes the machine at 29; 29 matches the closing portlet-info tag and moves
                    // to 30.
                    case 28: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        if ("title" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            PortletTypeImpl.this._PortletInfo = (PortletInfoTypeImpl)this.spawnChildFromEnterElement((PortletTypeImpl.portletInfoTypeImplClass == null) ? (PortletTypeImpl.portletInfoTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletInfoTypeImpl")) : PortletTypeImpl.portletInfoTypeImplClass, 29, ___uri, ___local, ___qname, __atts);
                            return;
                        }
                        break;
                    }
                    // portlet-preferences is optional; if the element is something else, the
                    // machine moves on to the security-role-ref part.
                    case 30: {
                        if ("portlet-preferences" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.pushAttributes(__atts, false);
                            this.state = 31;
                            return;
                        }
                        this.state = 33;
                        continue;
                    }
                    // Any element inside portlet-preferences creates the
                    // PortletPreferencesTypeImpl, whether it is preference, preferences-validator
                    // or something else. The child resumes the machine at 32.
                    case 31: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        if ("preference" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            PortletTypeImpl.this._PortletPreferences = (PortletPreferencesTypeImpl)this.spawnChildFromEnterElement((PortletTypeImpl.portletPreferencesTypeImplClass == null) ? (PortletTypeImpl.portletPreferencesTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletPreferencesTypeImpl")) : PortletTypeImpl.portletPreferencesTypeImplClass, 32, ___uri, ___local, ___qname, __atts);
                            return;
                        }
                        if ("preferences-validator" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            PortletTypeImpl.this._PortletPreferences = (PortletPreferencesTypeImpl)this.spawnChildFromEnterElement((PortletTypeImpl.portletPreferencesTypeImplClass == null) ? (PortletTypeImpl.portletPreferencesTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletPreferencesTypeImpl")) : PortletTypeImpl.portletPreferencesTypeImplClass, 32, ___uri, ___local, ___qname, __atts);
                            return;
                        }
                        PortletTypeImpl.this._PortletPreferences = (PortletPreferencesTypeImpl)this.spawnChildFromEnterElement((PortletTypeImpl.portletPreferencesTypeImplClass == null) ? (PortletTypeImpl.portletPreferencesTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletPreferencesTypeImpl")) : PortletTypeImpl.portletPreferencesTypeImplClass, 32, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                    case 33: {
                        if ("security-role-ref" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.pushAttributes(__atts, false);
                            this.state = 34;
                            return;
                        }
                        this.state = 36;
                        continue;
                    }
                    // A security-role-ref child is created on its first child element, description
                    // or role-name, and returns in state 35.
                    case 34: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        if ("description" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            PortletTypeImpl.this._SecurityRoleRef.add((SecurityRoleRefTypeImpl)this.spawnChildFromEnterElement((PortletTypeImpl.securityRoleRefTypeImplClass == null) ? (PortletTypeImpl.securityRoleRefTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.SecurityRoleRefTypeImpl")) : PortletTypeImpl.securityRoleRefTypeImplClass, 35, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                        if ("role-name" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            PortletTypeImpl.this._SecurityRoleRef.add((SecurityRoleRefTypeImpl)this.spawnChildFromEnterElement((PortletTypeImpl.securityRoleRefTypeImplClass == null) ? (PortletTypeImpl.securityRoleRefTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.SecurityRoleRefTypeImpl")) : PortletTypeImpl.securityRoleRefTypeImplClass, 35, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                        break;
                    }
                    // An element that is not another security-role-ref lies outside this portlet's
                    // content. revertToParentFromEnterElement hands it back to the parent handler.
                    case 36: {
                        if ("security-role-ref" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.pushAttributes(__atts, false);
                            this.state = 34;
                            return;
                        }
                        this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }
                    // Reached after a resource-bundle closes. An optional portlet-info is read
                    // through states 40 and 41, which lead to 30 just as the 28/29 path does;
                    // without one the machine moves to 30 and retries.
                    case 39: {
                        if ("portlet-info" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.pushAttributes(__atts, false);
                            this.state = 40;
                            return;
                        }
                        this.state = 30;
                        continue;
                    }
                    case 40: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        if ("title" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            PortletTypeImpl.this._PortletInfo = (PortletInfoTypeImpl)this.spawnChildFromEnterElement((PortletTypeImpl.portletInfoTypeImplClass == null) ? (PortletTypeImpl.portletInfoTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletInfoTypeImpl")) : PortletTypeImpl.portletInfoTypeImplClass, 41, ___uri, ___local, ___qname, __atts);
                            return;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // unmatched input in the current state goes to the base handler
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }
        
        /**
         * Stores the attribute text into _Id unchanged; any exception is reported through
         * handleParseConversionException instead of propagating.
         */
        private void eatText0(final String value) throws SAXException {
            try {
                PortletTypeImpl.this._Id = value;
            }
            catch (Exception e) {
                this.handleParseConversionException(e);
            }
        }
        
        /**
         * Handles end tags. The states that close a group (5, 8, 11, 14, 17, 20, 23, 26, 29, 32,
         * 35, 38, 41) check the closing name, pop the attributes pushed at the start tag, and move
         * on. Skippable states continue, so an end tag can fall through several of them.
         */
        public void leaveElement(final String ___uri, final String ___local, final String ___qname) throws SAXException {
            while (true) {
                switch (this.state) {
                    case 0: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            final String v = this.context.eatAttribute(__cookie__);
                            this.eatText0(v);
                            this.state = 3;
                            continue;
                        }
                        this.state = 3;
                        continue;
                    }
                    case 3: {
                        this.state = 6;
                        continue;
                    }
                    case 4: {
                        final int __cookie__ = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    }
                    // State 5 is where a description child returns control; popAttributes balances
                    // the pushAttributes made when the description started.
                    case 5: {
                        if ("description" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.popAttributes();
                            this.state = 6;
                            return;
                        }
                        break;
                    }
                    // The closing portlet-name tag moves to 9, where display names may follow.
                    case 8: {
                        if ("portlet-name" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.popAttributes();
                            this.state = 9;
                            return;
                        }
                        break;
                    }
                    case 9: {
                        this.state = 12;
                        continue;
                    }
                    case 10: {
                        final int __cookie__ = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    }
                    case 11: {
                        if ("display-name" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.popAttributes();
                            this.state = 12;
                            return;
                        }
                        break;
                    }
                    // The closing portlet-class tag is checked only after eatText1 has stored the
                    // text in state 13.
                    case 14: {
                        if ("portlet-class" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.popAttributes();
                            this.state = 15;
                            return;
                        }
                        break;
                    }
                    case 15: {
                        this.state = 18;
                        continue;
                    }
                    case 16: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    }
                    case 17: {
                        if ("init-param" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.popAttributes();
                            this.state = 18;
                            return;
                        }
                        break;
                    }
                    case 18: {
                        this.state = 21;
                        continue;
                    }
                    case 20: {
                        if ("expiration-cache" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.popAttributes();
                            this.state = 21;
                            return;
                        }
                        break;
                    }
                    case 22: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    }
                    case 23: {
                        if ("supports" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.popAttributes();
                            this.state = 24;
                            return;
                        }
                        break;
                    }
                    case 24: {
                        this.state = 27;
                        continue;
                    }
                    case 26: {
                        if ("supported-locale" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.popAttributes();
                            this.state = 27;
                            return;
                        }
                        break;
                    }
                    case 28: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    }
                    case 29: {
                        if ("portlet-info" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.popAttributes();
                            this.state = 30;
                            return;
                        }
                        break;
                    }
                    case 30: {
                        this.state = 33;
                        continue;
                    }
                    case 31: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        // An end tag in state 31 means the portlet-preferences element had no
                        // children, so the child object is created here. This way an empty
                        // preferences element still sets the field.
                        PortletTypeImpl.this._PortletPreferences = (PortletPreferencesTypeImpl)this.spawnChildFromLeaveElement((PortletTypeImpl.portletPreferencesTypeImplClass == null) ? (PortletTypeImpl.portletPreferencesTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletPreferencesTypeImpl")) : PortletTypeImpl.portletPreferencesTypeImplClass, 32, ___uri, ___local, ___qname);
                        return;
                    }
                    case 32: {
                        if ("portlet-preferences" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.popAttributes();
                            this.state = 33;
                            return;
                        }
                        break;
                    }
                    case 33: {
                        this.state = 36;
                        continue;
                    }
                    case 34: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    }
                    case 35: {
                        if ("security-role-ref" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.popAttributes();
                            this.state = 36;
                            return;
                        }
                        break;
                    }
                    // The closing tag of the portlet itself arrives here, and the parent handler
                    // takes over from this point.
                    case 36: {
                        this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    // After resource-bundle closes, state 39 decides whether a portlet-info
                    // follows.
                    case 38: {
                        if ("resource-bundle" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.popAttributes();
                            this.state = 39;
                            return;
                        }
                        break;
                    }
                    case 39: {
                        this.state = 30;
                        continue;
                    }
                    case 40: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    }
                    // portlet-info read after a resource-bundle closes here and joins the main
                    // path at state 30.
                    case 41: {
                        if ("portlet-info" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            this.context.popAttributes();
                            this.state = 30;
                            return;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }
        
        /**
         * Handles attribute starts. Where a child object is expected (states 4, 10, 16, 22, 28,
         * 31, 34, 40), the attribute starts that child; the skippable states only advance and
         * retry.
         */
        public void enterAttribute(final String ___uri, final String ___local, final String ___qname) throws SAXException {
            while (true) {
                switch (this.state) {
                    case 0: {
                        // State 0 is the one place this handler reads its own attribute. The text
                        // then goes to eatText0 in state 1, and state 2 waits for the attribute's
                        // end.
                        if ("" == ___local && "" == ___uri) {
                            this.state = 1;
                            return;
                        }
                        this.state = 3;
                        continue;
                    }
                    case 3: {
                        this.state = 6;
                        continue;
                    }
                    case 4: {
                        if ("lang" == ___local && "http://www.w3.org/XML/1998/namespace" == ___uri) {
                            // An xml:lang on a description creates the DescriptionTypeImpl from
                            // the attribute event, so the child sees the attribute before its
                            // text; it returns control in state 5.
                            PortletTypeImpl.this._Description.add((DescriptionTypeImpl)this.spawnChildFromEnterAttribute((PortletTypeImpl.descriptionTypeImplClass == null) ? (PortletTypeImpl.descriptionTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.DescriptionTypeImpl")) : PortletTypeImpl.descriptionTypeImplClass, 5, ___uri, ___local, ___qname));
                            return;
                        }
                        break;
                    }
                    case 9: {
                        this.state = 12;
                        continue;
                    }
                    case 10: {
                        if ("lang" == ___local && "http://www.w3.org/XML/1998/namespace" == ___uri) {
                            PortletTypeImpl.this._DisplayName.add((DisplayNameTypeImpl)this.spawnChildFromEnterAttribute((PortletTypeImpl.displayNameTypeImplClass == null) ? (PortletTypeImpl.displayNameTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.DisplayNameTypeImpl")) : PortletTypeImpl.displayNameTypeImplClass, 11, ___uri, ___local, ___qname));
                            return;
                        }
                        break;
                    }
                    case 15: {
                        this.state = 18;
                        continue;
                    }
                    case 16: {
                        if ("" == ___local && "" == ___uri) {
                            PortletTypeImpl.this._InitParam.add((InitParamTypeImpl)this.spawnChildFromEnterAttribute((PortletTypeImpl.initParamTypeImplClass == null) ? (PortletTypeImpl.initParamTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.InitParamTypeImpl")) : PortletTypeImpl.initParamTypeImplClass, 17, ___uri, ___local, ___qname));
                            return;
                        }
                        break;
                    }
                    case 18: {
                        this.state = 21;
                        continue;
                    }
                    case 22: {
                        if ("" == ___local && "" == ___uri) {
                            PortletTypeImpl.this._Supports.add((SupportsTypeImpl)this.spawnChildFromEnterAttribute((PortletTypeImpl.supportsTypeImplClass == null) ? (PortletTypeImpl.supportsTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.SupportsTypeImpl")) : PortletTypeImpl.supportsTypeImplClass, 23, ___uri, ___local, ___qname));
                            return;
                        }
                        break;
                    }
                    case 24: {
                        this.state = 27;
                        continue;
                    }
                    case 28: {
                        if ("" == ___local && "" == ___uri) {
                            PortletTypeImpl.this._PortletInfo = (PortletInfoTypeImpl)this.spawnChildFromEnterAttribute((PortletTypeImpl.portletInfoTypeImplClass == null) ? (PortletTypeImpl.portletInfoTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletInfoTypeImpl")) : PortletTypeImpl.portletInfoTypeImplClass, 29, ___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    }
                    case 30: {
                        this.state = 33;
                        continue;
                    }
                    case 31: {
                        if ("" == ___local && "" == ___uri) {
                            PortletTypeImpl.this._PortletPreferences = (PortletPreferencesTypeImpl)this.spawnChildFromEnterAttribute((PortletTypeImpl.portletPreferencesTypeImplClass == null) ? (PortletTypeImpl.portletPreferencesTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletPreferencesTypeImpl")) : PortletTypeImpl.portletPreferencesTypeImplClass, 32, ___uri, ___local, ___qname);
                            return;
                        }
                        // Inside portlet-preferences, any attribute creates the preferences child,
                        // the same rule as for elements in state 31.
                        PortletTypeImpl.this._PortletPreferences = (PortletPreferencesTypeImpl)this.spawnChildFromEnterAttribute((PortletTypeImpl.portletPreferencesTypeImplClass == null) ? (PortletTypeImpl.portletPreferencesTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletPreferencesTypeImpl")) : PortletTypeImpl.portletPreferencesTypeImplClass, 32, ___uri, ___local, ___qname);
                        return;
                    }
                    case 33: {
                        this.state = 36;
                        continue;
                    }
                    case 34: {
                        if ("" == ___local && "" == ___uri) {
                            PortletTypeImpl.this._SecurityRoleRef.add((SecurityRoleRefTypeImpl)this.spawnChildFromEnterAttribute((PortletTypeImpl.securityRoleRefTypeImplClass == null) ? (PortletTypeImpl.securityRoleRefTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.SecurityRoleRefTypeImpl")) : PortletTypeImpl.securityRoleRefTypeImplClass, 35, ___uri, ___local, ___qname));
                            return;
                        }
                        break;
                    }
                    case 36: {
                        // An attribute that reaches state 36 belongs to the parent's context and
                        // is handed back there.
                        this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    case 39: {
                        this.state = 30;
                        continue;
                    }
                    case 40: {
                        if ("" == ___local && "" == ___uri) {
                            PortletTypeImpl.this._PortletInfo = (PortletInfoTypeImpl)this.spawnChildFromEnterAttribute((PortletTypeImpl.portletInfoTypeImplClass == null) ? (PortletTypeImpl.portletInfoTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletInfoTypeImpl")) : PortletTypeImpl.portletInfoTypeImplClass, 41, ___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
        }
        
        /**
         * Handles attribute ends. It mirrors enterAttribute: pending pushed attributes are
         * consumed and forwarded, and skippable states advance.
         */
        public void leaveAttribute(final String ___uri, final String ___local, final String ___qname) throws SAXException {
            while (true) {
                switch (this.state) {
                    case 0: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            final String v = this.context.eatAttribute(__cookie__);
                            this.eatText0(v);
                            this.state = 3;
                            continue;
                        }
                        this.state = 3;
                        continue;
                    }
                    // Closes the attribute opened in state 0 after its text was eaten in state 1.
                    // The content part begins at state 3.
                    case 2: {
                        if ("" == ___local && "" == ___uri) {
                            this.state = 3;
                            return;
                        }
                        break;
                    }
                    case 3: {
                        this.state = 6;
                        continue;
                    }
                    case 4: {
                        final int __cookie__ = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    }
                    case 9: {
                        this.state = 12;
                        continue;
                    }
                    case 10: {
                        final int __cookie__ = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    }
                    case 15: {
                        this.state = 18;
                        continue;
                    }
                    case 16: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    }
                    case 18: {
                        this.state = 21;
                        continue;
                    }
                    case 22: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    }
                    case 24: {
                        this.state = 27;
                        continue;
                    }
                    case 28: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    }
                    case 30: {
                        this.state = 33;
                        continue;
                    }
                    case 31: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        PortletTypeImpl.this._PortletPreferences = (PortletPreferencesTypeImpl)this.spawnChildFromLeaveAttribute((PortletTypeImpl.portletPreferencesTypeImplClass == null) ? (PortletTypeImpl.portletPreferencesTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletPreferencesTypeImpl")) : PortletTypeImpl.portletPreferencesTypeImplClass, 32, ___uri, ___local, ___qname);
                        return;
                    }
                    case 33: {
                        this.state = 36;
                        continue;
                    }
                    case 34: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    }
                    case 36: {
                        this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    case 39: {
                        this.state = 30;
                        continue;
                    }
                    case 40: {
                        final int __cookie__ = this.context.getAttribute("", "");
                        if (__cookie__ >= 0) {
                            this.context.consumeAttribute(__cookie__);
                            this.context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }
        
        /**
         * Routes text to the field or child the current state expects. A RuntimeException from any
         * step is reported through handleUnexpectedTextException rather than thrown. Unlike the
         * other event methods, the default case drops the text instead of passing it to the base
         * class.
         */
        public void handleText(final String value) throws SAXException {
            try {
                while (true) {
                    switch (this.state) {
                        case 0: {
                            final int __cookie__ = this.context.getAttribute("", "");
                            if (__cookie__ >= 0) {
                                final String v = this.context.eatAttribute(__cookie__);
                                this.eatText0(v);
                                this.state = 3;
                                continue;
                            }
                            this.state = 3;
                            continue;
                        }
                        // Text of the attribute opened in state 0 becomes _Id; state 2 then waits
                        // for the attribute's end.
                        case 1: {
                            this.eatText0(value);
                            this.state = 2;
                            return;
                        }
                        case 3: {
                            this.state = 6;
                            continue;
                        }
                        // In a description with no pending xml:lang, the text itself creates the
                        // DescriptionTypeImpl, which resumes at state 5.
                        case 4: {
                            final int __cookie__ = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (__cookie__ >= 0) {
                                this.context.consumeAttribute(__cookie__);
                                this.context.getCurrentHandler().text(value);
                                return;
                            }
                            PortletTypeImpl.this._Description.add((DescriptionTypeImpl)this.spawnChildFromText((PortletTypeImpl.descriptionTypeImplClass == null) ? (PortletTypeImpl.descriptionTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.DescriptionTypeImpl")) : PortletTypeImpl.descriptionTypeImplClass, 5, value));
                            return;
                        }
                        // The portlet-name text creates the PortletNameTypeImpl; the machine
                        // resumes at 8 for the closing tag.
                        case 7: {
                            PortletTypeImpl.this._PortletName = (PortletNameTypeImpl)this.spawnChildFromText((PortletTypeImpl.portletNameTypeImplClass == null) ? (PortletTypeImpl.portletNameTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletNameTypeImpl")) : PortletTypeImpl.portletNameTypeImplClass, 8, value);
                            return;
                        }
                        case 9: {
                            this.state = 12;
                            continue;
                        }
                        case 10: {
                            final int __cookie__ = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (__cookie__ >= 0) {
                                this.context.consumeAttribute(__cookie__);
                                this.context.getCurrentHandler().text(value);
                                return;
                            }
                            PortletTypeImpl.this._DisplayName.add((DisplayNameTypeImpl)this.spawnChildFromText((PortletTypeImpl.displayNameTypeImplClass == null) ? (PortletTypeImpl.displayNameTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.DisplayNameTypeImpl")) : PortletTypeImpl.displayNameTypeImplClass, 11, value));
                            return;
                        }
                        // The portlet-class text goes through eatText1 into _PortletClass; state
                        // 14 then expects the closing tag.
                        case 13: {
                            this.eatText1(value);
                            this.state = 14;
                            return;
                        }
                        case 15: {
                            this.state = 18;
                            continue;
                        }
                        case 16: {
                            final int __cookie__ = this.context.getAttribute("", "");
                            if (__cookie__ >= 0) {
                                this.context.consumeAttribute(__cookie__);
                                this.context.getCurrentHandler().text(value);
                                return;
                            }
                            // Text between an init-param start and its first child, with no
                            // pending attribute, is dropped without creating a child.
                            return;
                        }
                        case 18: {
                            this.state = 21;
                            continue;
                        }
                        // The expiration-cache text creates the child, which returns in state 20
                        // for the closing tag.
                        case 19: {
                            PortletTypeImpl.this._ExpirationCache = (ExpirationCacheTypeImpl)this.spawnChildFromText((PortletTypeImpl.expirationCacheTypeImplClass == null) ? (PortletTypeImpl.expirationCacheTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.ExpirationCacheTypeImpl")) : PortletTypeImpl.expirationCacheTypeImplClass, 20, value);
                            return;
                        }
                        case 22: {
                            final int __cookie__ = this.context.getAttribute("", "");
                            if (__cookie__ >= 0) {
                                this.context.consumeAttribute(__cookie__);
                                this.context.getCurrentHandler().text(value);
                                return;
                            }
                            return;
                        }
                        case 24: {
                            this.state = 27;
                            continue;
                        }
                        // Each supported-locale text creates one list entry and returns in state
                        // 26.
                        case 25: {
                            PortletTypeImpl.this._SupportedLocale.add((SupportedLocaleTypeImpl)this.spawnChildFromText((PortletTypeImpl.supportedLocaleTypeImplClass == null) ? (PortletTypeImpl.supportedLocaleTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.SupportedLocaleTypeImpl")) : PortletTypeImpl.supportedLocaleTypeImplClass, 26, value));
                            return;
                        }
                        case 28: {
                            final int __cookie__ = this.context.getAttribute("", "");
                            if (__cookie__ >= 0) {
                                this.context.consumeAttribute(__cookie__);
                                this.context.getCurrentHandler().text(value);
                                return;
                            }
                            return;
                        }
                        case 30: {
                            this.state = 33;
                            continue;
                        }
                        // Text inside portlet-preferences also creates the child, matching the
                        // rule that any content event does so in state 31.
                        case 31: {
                            final int __cookie__ = this.context.getAttribute("", "");
                            if (__cookie__ >= 0) {
                                this.context.consumeAttribute(__cookie__);
                                this.context.getCurrentHandler().text(value);
                                return;
                            }
                            PortletTypeImpl.this._PortletPreferences = (PortletPreferencesTypeImpl)this.spawnChildFromText((PortletTypeImpl.portletPreferencesTypeImplClass == null) ? (PortletTypeImpl.portletPreferencesTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletPreferencesTypeImpl")) : PortletTypeImpl.portletPreferencesTypeImplClass, 32, value);
                            return;
                        }
                        case 33: {
                            this.state = 36;
                            continue;
                        }
                        case 34: {
                            final int __cookie__ = this.context.getAttribute("", "");
                            if (__cookie__ >= 0) {
                                this.context.consumeAttribute(__cookie__);
                                this.context.getCurrentHandler().text(value);
                                return;
                            }
                            return;
                        }
                        // Text after the last security-role-ref belongs to the parent and is
                        // passed back to it.
                        case 36: {
                            this.revertToParentFromText(value);
                            return;
                        }
                        // The resource-bundle text creates the child, which resumes at 38, where
                        // the closing tag leads to state 39.
                        case 37: {
                            PortletTypeImpl.this._ResourceBundle = (ResourceBundleTypeImpl)this.spawnChildFromText((PortletTypeImpl.resourceBundleTypeImplClass == null) ? (PortletTypeImpl.resourceBundleTypeImplClass = PortletTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.ResourceBundleTypeImpl")) : PortletTypeImpl.resourceBundleTypeImplClass, 38, value);
                            return;
                        }
                        case 39: {
                            this.state = 30;
                            continue;
                        }
                        case 40: {
                            final int __cookie__ = this.context.getAttribute("", "");
                            if (__cookie__ >= 0) {
                                this.context.consumeAttribute(__cookie__);
                                this.context.getCurrentHandler().text(value);
                                return;
                            }
                            return;
                        }
                        default: {
                            // Text in a state with no case, such as one waiting only for an end
                            // tag, is ignored.
                            return;
                        }
                    }
                }
            }
            catch (RuntimeException e) {
                this.handleUnexpectedTextException(value, e);
            }
        }
        
        /**
         * Stores the portlet class after WhiteSpaceProcessor.collapse, which trims the value and
         * turns each run of whitespace into one space. For example, "  a.B\n " is stored as "a.B".
         * Any exception is reported through handleParseConversionException.
         */
        private void eatText1(final String value) throws SAXException {
            try {
                PortletTypeImpl.this._PortletClass = WhiteSpaceProcessor.collapse(value);
            }
            catch (Exception e) {
                this.handleParseConversionException(e);
            }
        }
    }
}

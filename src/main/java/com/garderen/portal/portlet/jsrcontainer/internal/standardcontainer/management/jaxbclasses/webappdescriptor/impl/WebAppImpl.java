/*
 * Maps the root web-app element of a web application deployment descriptor to and from Java
 * objects through the JAXB reference-implementation runtime. The class holds one field per child
 * slot. Optional single children are nullable references, repeatable children are live lists, and
 * there is also an identifier string. Writing goes through serializeElementBody, which makes three
 * ordered passes over the same children against an XMLSerializer: namespace URIs, then attributes,
 * then element bodies. Reading goes through the inner Unmarshaller, a state machine that receives
 * SAX-style events from an UnmarshallingContext and fills this instance's fields. Both sides use
 * one fixed child order, so a descriptor that is read in can be written back out in the same
 * sequence.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Description;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.DisplayName;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Distributable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Icon;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.LoginConfig;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SessionConfig;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.WebApp;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.WelcomeFileList;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implements the public WebApp interface together with the runtime hooks the marshaller and
 * unmarshaller call: element naming through RIElement, a factory for the reading state machine
 * through UnmarshallableObject, the serialization passes through XMLSerializable, identity through
 * IdentifiableObject, and a validator through ValidatableObject. All of these hooks read or write
 * the same set of protected fields below.
 */
public class WebAppImpl
        implements WebApp, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable,
        IdentifiableObject, ValidatableObject {
    /**
     * Each repeatable child slot is a ListImpl wrapped around an ArrayList that is created
     * together with the instance, so every list slot starts out non-null and empty. An empty list
     * makes the matching loops in the serializer run zero times, which leaves that child out of
     * the output instead of writing an empty element.
     */
    protected ListImpl _ResourceRef = new ListImpl(new ArrayList<>());
    /**
     * Each optional single child is a plain reference that stays null until a setter or the
     * unmarshaller fills it. The serializer tests every such field for null in all three passes
     * and writes nothing for a null slot. If the input repeats the element, the unmarshaller
     * assigns the field again on each match.
     */
    protected DisplayName _DisplayName;
    protected ListImpl _Taglib = new ListImpl(new ArrayList<>());
    protected ListImpl _Filter = new ListImpl(new ArrayList<>());
    protected ListImpl _ErrorPage = new ListImpl(new ArrayList<>());
    protected Icon _Icon;
    protected ListImpl _Servlet = new ListImpl(new ArrayList<>());
    protected SessionConfig _SessionConfig;
    protected ListImpl _EjbLocalRef = new ListImpl(new ArrayList<>());
    protected ListImpl _ResourceEnvRef = new ListImpl(new ArrayList<>());
    protected ListImpl _EjbRef = new ListImpl(new ArrayList<>());
    protected ListImpl _EnvEntry = new ListImpl(new ArrayList<>());
    protected LoginConfig _LoginConfig;
    protected ListImpl _Listener = new ListImpl(new ArrayList<>());
    protected Distributable _Distributable;
    protected Description _Description;
    protected ListImpl _ContextParam = new ListImpl(new ArrayList<>());
    protected ListImpl _FilterMapping = new ListImpl(new ArrayList<>());
    protected WelcomeFileList _WelcomeFileList;
    protected ListImpl _SecurityRole = new ListImpl(new ArrayList<>());
    protected ListImpl _SecurityConstraint = new ListImpl(new ArrayList<>());
    protected ListImpl _MimeMapping = new ListImpl(new ArrayList<>());
    /**
     * Identifier of this element. It is filled either by setId or by the unmarshaller's eatText0,
     * which passes the raw value through the context's id table first. The serializer writes it as
     * an attribute only when it is non-null.
     */
    protected String _Id;
    protected ListImpl _ServletMapping = new ListImpl(new ArrayList<>());
    public static final Class version = JAXBVersion.class;
    /**
     * Grammar shared by every instance. It stays null until the first createRawValidator call
     * fills it, and later calls reuse it.
     */
    private static Grammar schemaFragment;

    /**
     * Together with the local name below, this gives the element name the runtime uses for this
     * object. It is the same pair that serializeElementBody passes to startElement and that the
     * unmarshaller's state 0 compares against. All three places must change together, or objects
     * that are written out will no longer be read back.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "web-app";
    }

    /**
     * Returns the public interface that this implementation stands for. getPrimaryInterface
     * reports this class to the runtime instead of WebAppImpl itself.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return WebApp.class;
    }

    /**
     * Every list getter returns the stored ListImpl itself, not a fresh list. Callers therefore
     * add, remove or reorder entries in place, and the next serialization pass sees those changes.
     * List slots have no setters, so editing the returned list is the only way to change their
     * contents.
     */
    public List getResourceRef() {
        return _ResourceRef;
    }

    public DisplayName getDisplayName() {
        return _DisplayName;
    }

    /**
     * Setters for single slots store the given reference unchanged. Passing null removes that
     * child from the next serialization, because every pass skips null slots.
     */
    public void setDisplayName(DisplayName value) {
        _DisplayName = value;
    }

    public List getTaglib() {
        return _Taglib;
    }

    public List getFilter() {
        return _Filter;
    }

    public List getErrorPage() {
        return _ErrorPage;
    }

    public Icon getIcon() {
        return _Icon;
    }

    public void setIcon(Icon value) {
        _Icon = value;
    }

    public List getServlet() {
        return _Servlet;
    }

    public SessionConfig getSessionConfig() {
        return _SessionConfig;
    }

    public void setSessionConfig(SessionConfig value) {
        _SessionConfig = value;
    }

    public List getEjbLocalRef() {
        return _EjbLocalRef;
    }

    public List getResourceEnvRef() {
        return _ResourceEnvRef;
    }

    public List getEjbRef() {
        return _EjbRef;
    }

    public List getEnvEntry() {
        return _EnvEntry;
    }

    public LoginConfig getLoginConfig() {
        return _LoginConfig;
    }

    public void setLoginConfig(LoginConfig value) {
        _LoginConfig = value;
    }

    public List getListener() {
        return _Listener;
    }

    public Distributable getDistributable() {
        return _Distributable;
    }

    public void setDistributable(Distributable value) {
        _Distributable = value;
    }

    public Description getDescription() {
        return _Description;
    }

    public void setDescription(Description value) {
        _Description = value;
    }

    public List getContextParam() {
        return _ContextParam;
    }

    public List getFilterMapping() {
        return _FilterMapping;
    }

    public WelcomeFileList getWelcomeFileList() {
        return _WelcomeFileList;
    }

    public void setWelcomeFileList(WelcomeFileList value) {
        _WelcomeFileList = value;
    }

    public List getSecurityRole() {
        return _SecurityRole;
    }

    public List getSecurityConstraint() {
        return _SecurityConstraint;
    }

    public List getMimeMapping() {
        return _MimeMapping;
    }

    public String getId() {
        return _Id;
    }

    /**
     * Only stores the string. The value goes through the serializer's onID call when it is
     * written, and through the context's id table only when it is read by the unmarshaller.
     */
    public void setId(String value) {
        _Id = value;
    }

    public List getServletMapping() {
        return _ServletMapping;
    }

    /**
     * Each call returns a new state-machine handler that is bound to this instance through the
     * inner-class reference. Every child the handler recognises is therefore stored in this
     * object's fields, not in a copy.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new WebAppImpl.Unmarshaller(context);
    }

    /**
     * Writes the whole web-app element in the order the XMLSerializer requires. It opens the
     * element, lets each child declare its namespace URIs, calls endNamespaceDecls, writes this
     * element's id attribute followed by each child's attributes, calls endAttributes, writes each
     * child's element body, and finally closes the element. The child order is the same in all
     * three passes and matches unmarshaller states 4 to 27: icon, display-name, description,
     * distributable, context-param, filter, filter-mapping, listener, servlet, servlet-mapping,
     * session-config, mime-mapping, welcome-file-list, error-page, taglib, resource-env-ref,
     * resource-ref, security-constraint, login-config, security-role, env-entry, ejb-ref and
     * ejb-local-ref.
     */
    public void serializeElementBody(XMLSerializer context)
            throws SAXException {
        // Records a size for every list before any output is produced. All three passes compare
        // their cursors against these stored numbers, so each pass visits the same count of
        // entries for a given list. For example, with two servlets, len7 is 2 in every pass.
        int idx1 = 0;
        int len1 = _ResourceRef.size();
        int idx3 = 0;
        int len3 = _Taglib.size();
        int idx4 = 0;
        int len4 = _Filter.size();
        int idx5 = 0;
        int len5 = _ErrorPage.size();
        int idx7 = 0;
        int len7 = _Servlet.size();
        int idx9 = 0;
        int len9 = _EjbLocalRef.size();
        int idx10 = 0;
        int len10 = _ResourceEnvRef.size();
        int idx11 = 0;
        int len11 = _EjbRef.size();
        int idx12 = 0;
        int len12 = _EnvEntry.size();
        int idx14 = 0;
        int len14 = _Listener.size();
        int idx17 = 0;
        int len17 = _ContextParam.size();
        int idx18 = 0;
        int len18 = _FilterMapping.size();
        int idx20 = 0;
        int len20 = _SecurityRole.size();
        int idx21 = 0;
        int len21 = _SecurityConstraint.size();
        int idx22 = 0;
        int len22 = _MimeMapping.size();
        int idx24 = 0;
        int len24 = _ServletMapping.size();
        // The element is opened before the namespace pass because the children's childAsURIs calls
        // declare their URIs on this element's start tag.
        context.startElement("", "web-app");
        // Copies the zero start indexes into a separate set of cursors for the namespace pass.
        // This lets the attribute pass and the body pass start again from the first entry of every
        // list. The suffix numbers only pair each cursor with its list, and the pairing has to be
        // kept correct by hand when a slot is added.
        int idx_0 = idx21;
        int idx_1 = idx12;
        int idx_2 = idx9;
        int idx_4 = idx18;
        int idx_6 = idx10;
        int idx_7 = idx22;
        int idx_8 = idx14;
        int idx_10 = idx17;
        int idx_11 = idx1;
        int idx_12 = idx24;
        int idx_14 = idx20;
        int idx_16 = idx7;
        int idx_17 = idx11;
        int idx_19 = idx5;
        int idx_22 = idx4;
        int idx_23 = idx3;

        // This loop runs its body exactly once, with i equal to 1. It is the single-valued
        // counterpart of the list loops below, and the null test inside makes an absent icon
        // contribute nothing to this pass.
        for (int i = 1; i > 0; i--) {
            if (_Icon != null) {
                context.childAsURIs((JAXBObject) _Icon);
            }
        }

        for (int i = 1; i > 0; i--) {
            if (_DisplayName != null) {
                context.childAsURIs((JAXBObject) _DisplayName);
            }
        }

        for (int i = 1; i > 0; i--) {
            if (_Description != null) {
                context.childAsURIs((JAXBObject) _Description);
            }
        }

        for (int i = 1; i > 0; i--) {
            if (_Distributable != null) {
                context.childAsURIs((JAXBObject) _Distributable);
            }
        }

        // Walks the context-param list from its cursor up to the stored length. For example, with
        // len17 equal to 3, the call runs for indexes 0, 1 and 2 and stops when idx_10 reaches 3.
        // The cast to JAXBObject means every entry must be a runtime object, so a plain value
        // added through the live list would fail here with a ClassCastException.
        while (idx_10 != len17) {
            context.childAsURIs((JAXBObject) _ContextParam.get(idx_10++));
        }

        while (idx_22 != len4) {
            context.childAsURIs((JAXBObject) _Filter.get(idx_22++));
        }

        while (idx_4 != len18) {
            context.childAsURIs((JAXBObject) _FilterMapping.get(idx_4++));
        }

        while (idx_8 != len14) {
            context.childAsURIs((JAXBObject) _Listener.get(idx_8++));
        }

        while (idx_16 != len7) {
            context.childAsURIs((JAXBObject) _Servlet.get(idx_16++));
        }

        while (idx_12 != len24) {
            context.childAsURIs((JAXBObject) _ServletMapping.get(idx_12++));
        }

        // session-config comes after the servlet-mapping entries and before mime-mapping, which is
        // the same position the unmarshaller checks in state 14.
        for (int i = 1; i > 0; i--) {
            if (_SessionConfig != null) {
                context.childAsURIs((JAXBObject) _SessionConfig);
            }
        }

        while (idx_7 != len22) {
            context.childAsURIs((JAXBObject) _MimeMapping.get(idx_7++));
        }

        for (int i = 1; i > 0; i--) {
            if (_WelcomeFileList != null) {
                context.childAsURIs((JAXBObject) _WelcomeFileList);
            }
        }

        while (idx_19 != len5) {
            context.childAsURIs((JAXBObject) _ErrorPage.get(idx_19++));
        }

        while (idx_23 != len3) {
            context.childAsURIs((JAXBObject) _Taglib.get(idx_23++));
        }

        while (idx_6 != len10) {
            context.childAsURIs((JAXBObject) _ResourceEnvRef.get(idx_6++));
        }

        while (idx_11 != len1) {
            context.childAsURIs((JAXBObject) _ResourceRef.get(idx_11++));
        }

        while (idx_0 != len21) {
            context.childAsURIs((JAXBObject) _SecurityConstraint.get(idx_0++));
        }

        for (int i = 1; i > 0; i--) {
            if (_LoginConfig != null) {
                context.childAsURIs((JAXBObject) _LoginConfig);
            }
        }

        while (idx_14 != len20) {
            context.childAsURIs((JAXBObject) _SecurityRole.get(idx_14++));
        }

        while (idx_1 != len12) {
            context.childAsURIs((JAXBObject) _EnvEntry.get(idx_1++));
        }

        while (idx_17 != len11) {
            context.childAsURIs((JAXBObject) _EjbRef.get(idx_17++));
        }

        while (idx_2 != len9) {
            context.childAsURIs((JAXBObject) _EjbLocalRef.get(idx_2++));
        }

        // Ends the namespace pass. It has to run after every childAsURIs call and before the first
        // startAttribute, because the passes are expected in this order.
        context.endNamespaceDecls();
        // A second, independent set of cursors for the attribute pass. The original idx variables
        // are still at zero and are saved for the body pass.
        int idx_31 = idx21;
        int idx_32 = idx12;
        int idx_33 = idx9;
        int idx_34 = idx18;
        int idx_36 = idx10;
        int idx_37 = idx22;
        int idx_38 = idx14;
        int idx_40 = idx17;
        int idx_41 = idx1;
        int idx_42 = idx24;
        int idx_44 = idx20;
        int idx_46 = idx7;
        int idx_47 = idx11;
        int idx_49 = idx5;
        int idx_52 = idx4;
        int idx_53 = idx3;

        // The id attribute is written first, before any child attributes, and only when an id is
        // present. If _Id is null, the start tag carries only whatever the children contribute.
        if (_Id != null) {
            context.startAttribute("", "");

            try {
                // onID receives this object together with its id, and whatever it returns is
                // written as the attribute's text. This keeps the identifier known to the
                // serializer as well as being printed.
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                // A conversion failure is passed to the shared handler together with this object
                // and the context instead of being thrown here. The endAttribute call below is
                // still reached unless that handler throws.
                Util.handlePrintConversionException(this, e, context);
            }

            context.endAttribute();
        }

        // Gives each child a turn to add attributes to the current start tag, in the same child
        // order used by the namespace pass.
        for (int i = 1; i > 0; i--) {
            if (_Icon != null) {
                context.childAsAttributes((JAXBObject) _Icon);
            }
        }

        for (int i = 1; i > 0; i--) {
            if (_DisplayName != null) {
                context.childAsAttributes((JAXBObject) _DisplayName);
            }
        }

        for (int i = 1; i > 0; i--) {
            if (_Description != null) {
                context.childAsAttributes((JAXBObject) _Description);
            }
        }

        for (int i = 1; i > 0; i--) {
            if (_Distributable != null) {
                context.childAsAttributes((JAXBObject) _Distributable);
            }
        }

        while (idx_40 != len17) {
            context.childAsAttributes((JAXBObject) _ContextParam.get(idx_40++));
        }

        while (idx_52 != len4) {
            context.childAsAttributes((JAXBObject) _Filter.get(idx_52++));
        }

        while (idx_34 != len18) {
            context.childAsAttributes((JAXBObject) _FilterMapping.get(idx_34++));
        }

        while (idx_38 != len14) {
            context.childAsAttributes((JAXBObject) _Listener.get(idx_38++));
        }

        while (idx_46 != len7) {
            context.childAsAttributes((JAXBObject) _Servlet.get(idx_46++));
        }

        while (idx_42 != len24) {
            context.childAsAttributes((JAXBObject) _ServletMapping.get(idx_42++));
        }

        for (int i = 1; i > 0; i--) {
            if (_SessionConfig != null) {
                context.childAsAttributes((JAXBObject) _SessionConfig);
            }
        }

        while (idx_37 != len22) {
            context.childAsAttributes((JAXBObject) _MimeMapping.get(idx_37++));
        }

        for (int i = 1; i > 0; i--) {
            if (_WelcomeFileList != null) {
                context.childAsAttributes((JAXBObject) _WelcomeFileList);
            }
        }

        while (idx_49 != len5) {
            context.childAsAttributes((JAXBObject) _ErrorPage.get(idx_49++));
        }

        while (idx_53 != len3) {
            context.childAsAttributes((JAXBObject) _Taglib.get(idx_53++));
        }

        while (idx_36 != len10) {
            context.childAsAttributes((JAXBObject) _ResourceEnvRef.get(idx_36++));
        }

        while (idx_41 != len1) {
            context.childAsAttributes((JAXBObject) _ResourceRef.get(idx_41++));
        }

        while (idx_31 != len21) {
            context.childAsAttributes((JAXBObject) _SecurityConstraint.get(idx_31++));
        }

        for (int i = 1; i > 0; i--) {
            if (_LoginConfig != null) {
                context.childAsAttributes((JAXBObject) _LoginConfig);
            }
        }

        while (idx_44 != len20) {
            context.childAsAttributes((JAXBObject) _SecurityRole.get(idx_44++));
        }

        while (idx_32 != len12) {
            context.childAsAttributes((JAXBObject) _EnvEntry.get(idx_32++));
        }

        while (idx_47 != len11) {
            context.childAsAttributes((JAXBObject) _EjbRef.get(idx_47++));
        }

        while (idx_33 != len9) {
            context.childAsAttributes((JAXBObject) _EjbLocalRef.get(idx_33++));
        }

        // Marks the end of the attribute pass. Everything after this point writes child element
        // content.
        context.endAttributes();

        // Body pass. Each non-null child writes its own element here, in the order of unmarshaller
        // states 4 to 27. Reordering these blocks would produce output that the state machine
        // rejects when it is read back, because it only moves forward through the slots.
        for (int i = 1; i > 0; i--) {
            if (_Icon != null) {
                context.childAsElementBody((JAXBObject) _Icon);
            }
        }

        for (int i = 1; i > 0; i--) {
            if (_DisplayName != null) {
                context.childAsElementBody((JAXBObject) _DisplayName);
            }
        }

        for (int i = 1; i > 0; i--) {
            if (_Description != null) {
                context.childAsElementBody((JAXBObject) _Description);
            }
        }

        for (int i = 1; i > 0; i--) {
            if (_Distributable != null) {
                context.childAsElementBody((JAXBObject) _Distributable);
            }
        }

        // The last pass advances the original idx variables, which were never moved by the earlier
        // passes and therefore still start at zero.
        while (idx17 != len17) {
            context.childAsElementBody((JAXBObject) _ContextParam.get(idx17++));
        }

        while (idx4 != len4) {
            context.childAsElementBody((JAXBObject) _Filter.get(idx4++));
        }

        while (idx18 != len18) {
            context.childAsElementBody((JAXBObject) _FilterMapping.get(idx18++));
        }

        while (idx14 != len14) {
            context.childAsElementBody((JAXBObject) _Listener.get(idx14++));
        }

        while (idx7 != len7) {
            context.childAsElementBody((JAXBObject) _Servlet.get(idx7++));
        }

        while (idx24 != len24) {
            context.childAsElementBody((JAXBObject) _ServletMapping.get(idx24++));
        }

        for (int i = 1; i > 0; i--) {
            if (_SessionConfig != null) {
                context.childAsElementBody((JAXBObject) _SessionConfig);
            }
        }

        while (idx22 != len22) {
            context.childAsElementBody((JAXBObject) _MimeMapping.get(idx22++));
        }

        for (int i = 1; i > 0; i--) {
            if (_WelcomeFileList != null) {
                context.childAsElementBody((JAXBObject) _WelcomeFileList);
            }
        }

        while (idx5 != len5) {
            context.childAsElementBody((JAXBObject) _ErrorPage.get(idx5++));
        }

        while (idx3 != len3) {
            context.childAsElementBody((JAXBObject) _Taglib.get(idx3++));
        }

        while (idx10 != len10) {
            context.childAsElementBody((JAXBObject) _ResourceEnvRef.get(idx10++));
        }

        while (idx1 != len1) {
            context.childAsElementBody((JAXBObject) _ResourceRef.get(idx1++));
        }

        while (idx21 != len21) {
            context.childAsElementBody((JAXBObject) _SecurityConstraint.get(idx21++));
        }

        for (int i = 1; i > 0; i--) {
            if (_LoginConfig != null) {
                context.childAsElementBody((JAXBObject) _LoginConfig);
            }
        }

        while (idx20 != len20) {
            context.childAsElementBody((JAXBObject) _SecurityRole.get(idx20++));
        }

        while (idx12 != len12) {
            context.childAsElementBody((JAXBObject) _EnvEntry.get(idx12++));
        }

        while (idx11 != len11) {
            context.childAsElementBody((JAXBObject) _EjbRef.get(idx11++));
        }

        while (idx9 != len9) {
            context.childAsElementBody((JAXBObject) _EjbLocalRef.get(idx9++));
        }

        // Closes the web-app element opened at the start of the method, after the last
        // ejb-local-ref body.
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
            throws SAXException {
        int idx1 = 0;
        _ResourceRef.size();
        int idx3 = 0;
        _Taglib.size();
        int idx4 = 0;
        _Filter.size();
        int idx5 = 0;
        _ErrorPage.size();
        int idx7 = 0;
        _Servlet.size();
        int idx9 = 0;
        _EjbLocalRef.size();
        int idx10 = 0;
        _ResourceEnvRef.size();
        int idx11 = 0;
        _EjbRef.size();
        int idx12 = 0;
        _EnvEntry.size();
        int idx14 = 0;
        _Listener.size();
        int idx17 = 0;
        _ContextParam.size();
        int idx18 = 0;
        _FilterMapping.size();
        int idx20 = 0;
        _SecurityRole.size();
        int idx21 = 0;
        _SecurityConstraint.size();
        int idx22 = 0;
        _MimeMapping.size();
        int idx24 = 0;
        _ServletMapping.size();
    }

    public void serializeAttributeBody(XMLSerializer context)
            throws SAXException {
        int idx1 = 0;
        int len1 = _ResourceRef.size();
        int idx3 = 0;
        int len3 = _Taglib.size();
        int idx4 = 0;
        int len4 = _Filter.size();
        int idx5 = 0;
        int len5 = _ErrorPage.size();
        int idx7 = 0;
        int len7 = _Servlet.size();
        int idx9 = 0;
        int len9 = _EjbLocalRef.size();
        int idx10 = 0;
        int len10 = _ResourceEnvRef.size();
        int idx11 = 0;
        int len11 = _EjbRef.size();
        int idx12 = 0;
        int len12 = _EnvEntry.size();
        int idx14 = 0;
        int len14 = _Listener.size();
        int idx17 = 0;
        int len17 = _ContextParam.size();
        int idx18 = 0;
        int len18 = _FilterMapping.size();
        int idx20 = 0;
        int len20 = _SecurityRole.size();
        int idx21 = 0;
        int len21 = _SecurityConstraint.size();
        int idx22 = 0;
        int len22 = _MimeMapping.size();
        int idx24 = 0;
        int len24 = _ServletMapping.size();
        context.startElement("", "web-app");
        int idx_0 = idx5;
        int idx_1 = idx20;
        int idx_2 = idx1;
        int idx_4 = idx10;
        int idx_6 = idx24;
        int idx_8 = idx11;
        int idx_9 = idx17;
        int idx_12 = idx14;
        int idx_13 = idx22;
        int idx_15 = idx9;
        int idx_16 = idx12;
        int idx_17 = idx18;
        int idx_18 = idx4;
        int idx_20 = idx7;
        int idx_22 = idx21;
        int idx_23 = idx3;

        for (int i = 1; i > 0; i--) {
            if (_Icon != null) {
                context.childAsURIs((JAXBObject) _Icon);
            }
        }

        for (int i = 1; i > 0; i--) {
            if (_DisplayName != null) {
                context.childAsURIs((JAXBObject) _DisplayName);
            }
        }

        for (int i = 1; i > 0; i--) {
            if (_Description != null) {
                context.childAsURIs((JAXBObject) _Description);
            }
        }

        for (int i = 1; i > 0; i--) {
            if (_Distributable != null) {
                context.childAsURIs((JAXBObject) _Distributable);
            }
        }

        while (idx_9 != len17) {
            context.childAsURIs((JAXBObject) _ContextParam.get(idx_9++));
        }

        while (idx_18 != len4) {
            context.childAsURIs((JAXBObject) _Filter.get(idx_18++));
        }

        while (idx_17 != len18) {
            context.childAsURIs((JAXBObject) _FilterMapping.get(idx_17++));
        }

        while (idx_12 != len14) {
            context.childAsURIs((JAXBObject) _Listener.get(idx_12++));
        }

        while (idx_20 != len7) {
            context.childAsURIs((JAXBObject) _Servlet.get(idx_20++));
        }

        while (idx_6 != len24) {
            context.childAsURIs((JAXBObject) _ServletMapping.get(idx_6++));
        }

        for (int i = 1; i > 0; i--) {
            if (_SessionConfig != null) {
                context.childAsURIs((JAXBObject) _SessionConfig);
            }
        }

        while (idx_13 != len22) {
            context.childAsURIs((JAXBObject) _MimeMapping.get(idx_13++));
        }

        for (int i = 1; i > 0; i--) {
            if (_WelcomeFileList != null) {
                context.childAsURIs((JAXBObject) _WelcomeFileList);
            }
        }

        while (idx_0 != len5) {
            context.childAsURIs((JAXBObject) _ErrorPage.get(idx_0++));
        }

        while (idx_23 != len3) {
            context.childAsURIs((JAXBObject) _Taglib.get(idx_23++));
        }

        while (idx_4 != len10) {
            context.childAsURIs((JAXBObject) _ResourceEnvRef.get(idx_4++));
        }

        while (idx_2 != len1) {
            context.childAsURIs((JAXBObject) _ResourceRef.get(idx_2++));
        }

        while (idx_22 != len21) {
            context.childAsURIs((JAXBObject) _SecurityConstraint.get(idx_22++));
        }

        for (int i = 1; i > 0; i--) {
            if (_LoginConfig != null) {
                context.childAsURIs((JAXBObject) _LoginConfig);
            }
        }

        while (idx_1 != len20) {
            context.childAsURIs((JAXBObject) _SecurityRole.get(idx_1++));
        }

        while (idx_16 != len12) {
            context.childAsURIs((JAXBObject) _EnvEntry.get(idx_16++));
        }

        while (idx_8 != len11) {
            context.childAsURIs((JAXBObject) _EjbRef.get(idx_8++));
        }

        while (idx_15 != len9) {
            context.childAsURIs((JAXBObject) _EjbLocalRef.get(idx_15++));
        }

        context.endNamespaceDecls();
        int idx_31 = idx5;
        int idx_32 = idx20;
        int idx_34 = idx1;
        int idx_35 = idx10;
        int idx_37 = idx24;
        int idx_39 = idx11;
        int idx_40 = idx17;
        int idx_42 = idx14;
        int idx_43 = idx22;
        int idx_45 = idx9;
        int idx_46 = idx12;
        int idx_47 = idx18;
        int idx_48 = idx4;
        int idx_50 = idx7;
        int idx_52 = idx21;
        int idx_53 = idx3;
        if (_Id != null) {
            context.startAttribute("", "");

            try {
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }

            context.endAttribute();
        }

        for (int i = 1; i > 0; i--) {
            if (_Icon != null) {
                context.childAsAttributes((JAXBObject) _Icon);
            }
        }

        for (int i = 1; i > 0; i--) {
            if (_DisplayName != null) {
                context.childAsAttributes((JAXBObject) _DisplayName);
            }
        }

        for (int i = 1; i > 0; i--) {
            if (_Description != null) {
                context.childAsAttributes((JAXBObject) _Description);
            }
        }

        for (int i = 1; i > 0; i--) {
            if (_Distributable != null) {
                context.childAsAttributes((JAXBObject) _Distributable);
            }
        }

        while (idx_40 != len17) {
            context.childAsAttributes((JAXBObject) _ContextParam.get(idx_40++));
        }

        while (idx_48 != len4) {
            context.childAsAttributes((JAXBObject) _Filter.get(idx_48++));
        }

        while (idx_47 != len18) {
            context.childAsAttributes((JAXBObject) _FilterMapping.get(idx_47++));
        }

        while (idx_42 != len14) {
            context.childAsAttributes((JAXBObject) _Listener.get(idx_42++));
        }

        while (idx_50 != len7) {
            context.childAsAttributes((JAXBObject) _Servlet.get(idx_50++));
        }

        while (idx_37 != len24) {
            context.childAsAttributes((JAXBObject) _ServletMapping.get(idx_37++));
        }

        for (int i = 1; i > 0; i--) {
            if (_SessionConfig != null) {
                context.childAsAttributes((JAXBObject) _SessionConfig);
            }
        }

        while (idx_43 != len22) {
            context.childAsAttributes((JAXBObject) _MimeMapping.get(idx_43++));
        }

        for (int i = 1; i > 0; i--) {
            if (_WelcomeFileList != null) {
                context.childAsAttributes((JAXBObject) _WelcomeFileList);
            }
        }

        while (idx_31 != len5) {
            context.childAsAttributes((JAXBObject) _ErrorPage.get(idx_31++));
        }

        while (idx_53 != len3) {
            context.childAsAttributes((JAXBObject) _Taglib.get(idx_53++));
        }

        while (idx_35 != len10) {
            context.childAsAttributes((JAXBObject) _ResourceEnvRef.get(idx_35++));
        }

        while (idx_34 != len1) {
            context.childAsAttributes((JAXBObject) _ResourceRef.get(idx_34++));
        }

        while (idx_52 != len21) {
            context.childAsAttributes((JAXBObject) _SecurityConstraint.get(idx_52++));
        }

        for (int i = 1; i > 0; i--) {
            if (_LoginConfig != null) {
                context.childAsAttributes((JAXBObject) _LoginConfig);
            }
        }

        while (idx_32 != len20) {
            context.childAsAttributes((JAXBObject) _SecurityRole.get(idx_32++));
        }

        while (idx_46 != len12) {
            context.childAsAttributes((JAXBObject) _EnvEntry.get(idx_46++));
        }

        while (idx_39 != len11) {
            context.childAsAttributes((JAXBObject) _EjbRef.get(idx_39++));
        }

        while (idx_45 != len9) {
            context.childAsAttributes((JAXBObject) _EjbLocalRef.get(idx_45++));
        }

        context.endAttributes();

        for (int i = 1; i > 0; i--) {
            if (_Icon != null) {
                context.childAsElementBody((JAXBObject) _Icon);
            }
        }

        for (int i = 1; i > 0; i--) {
            if (_DisplayName != null) {
                context.childAsElementBody((JAXBObject) _DisplayName);
            }
        }

        for (int i = 1; i > 0; i--) {
            if (_Description != null) {
                context.childAsElementBody((JAXBObject) _Description);
            }
        }

        for (int i = 1; i > 0; i--) {
            if (_Distributable != null) {
                context.childAsElementBody((JAXBObject) _Distributable);
            }
        }

        while (idx17 != len17) {
            context.childAsElementBody((JAXBObject) _ContextParam.get(idx17++));
        }

        while (idx4 != len4) {
            context.childAsElementBody((JAXBObject) _Filter.get(idx4++));
        }

        while (idx18 != len18) {
            context.childAsElementBody((JAXBObject) _FilterMapping.get(idx18++));
        }

        while (idx14 != len14) {
            context.childAsElementBody((JAXBObject) _Listener.get(idx14++));
        }

        while (idx7 != len7) {
            context.childAsElementBody((JAXBObject) _Servlet.get(idx7++));
        }

        while (idx24 != len24) {
            context.childAsElementBody((JAXBObject) _ServletMapping.get(idx24++));
        }

        for (int i = 1; i > 0; i--) {
            if (_SessionConfig != null) {
                context.childAsElementBody((JAXBObject) _SessionConfig);
            }
        }

        while (idx22 != len22) {
            context.childAsElementBody((JAXBObject) _MimeMapping.get(idx22++));
        }

        for (int i = 1; i > 0; i--) {
            if (_WelcomeFileList != null) {
                context.childAsElementBody((JAXBObject) _WelcomeFileList);
            }
        }

        while (idx5 != len5) {
            context.childAsElementBody((JAXBObject) _ErrorPage.get(idx5++));
        }

        while (idx3 != len3) {
            context.childAsElementBody((JAXBObject) _Taglib.get(idx3++));
        }

        while (idx10 != len10) {
            context.childAsElementBody((JAXBObject) _ResourceEnvRef.get(idx10++));
        }

        while (idx1 != len1) {
            context.childAsElementBody((JAXBObject) _ResourceRef.get(idx1++));
        }

        while (idx21 != len21) {
            context.childAsElementBody((JAXBObject) _SecurityConstraint.get(idx21++));
        }

        for (int i = 1; i > 0; i--) {
            if (_LoginConfig != null) {
                context.childAsElementBody((JAXBObject) _LoginConfig);
            }
        }

        while (idx20 != len20) {
            context.childAsElementBody((JAXBObject) _SecurityRole.get(idx20++));
        }

        while (idx12 != len12) {
            context.childAsElementBody((JAXBObject) _EnvEntry.get(idx12++));
        }

        while (idx11 != len11) {
            context.childAsElementBody((JAXBObject) _EjbRef.get(idx11++));
        }

        while (idx9 != len9) {
            context.childAsElementBody((JAXBObject) _EjbLocalRef.get(idx9++));
        }

        context.endElement();
    }

    public void serializeURIs(XMLSerializer context)
            throws SAXException {
        int idx1 = 0;
        _ResourceRef.size();
        int idx3 = 0;
        _Taglib.size();
        int idx4 = 0;
        _Filter.size();
        int idx5 = 0;
        _ErrorPage.size();
        int idx7 = 0;
        _Servlet.size();
        int idx9 = 0;
        _EjbLocalRef.size();
        int idx10 = 0;
        _ResourceEnvRef.size();
        int idx11 = 0;
        _EjbRef.size();
        int idx12 = 0;
        _EnvEntry.size();
        int idx14 = 0;
        _Listener.size();
        int idx17 = 0;
        _ContextParam.size();
        int idx18 = 0;
        _FilterMapping.size();
        int idx20 = 0;
        _SecurityRole.size();
        int idx21 = 0;
        _SecurityConstraint.size();
        int idx22 = 0;
        _MimeMapping.size();
        int idx24 = 0;
        _ServletMapping.size();
    }

    /**
     * Returns the same _Id field as getId. The runtime uses this method to find the identifier of
     * an IdentifiableObject.
     */
    public String ____jaxb____getId() {
        return _Id;
    }

    public Class getPrimaryInterface() {
        return PRIMARY_INTERFACE_CLASS();
    }

    /**
     * Builds a validator for this element from a shared grammar. The grammar is deserialized on
     * the first call and kept in the static schemaFragment field, and each call wraps that same
     * grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        // The null test makes only the first caller pay the cost of deserializing, and every later
        // call reuses the stored grammar.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }

        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Reads a web-app element into the enclosing instance. The int state field is walked forward
     * by each SAX-style callback. State 0 waits for the web-app start tag, and state 1 has the
     * element's attributes pushed and the id still unread. States 2 and 3 are inside the id
     * attribute. States 4 to 27 are the child slots in serializer order, and state 28 means the
     * element has been closed, so events are passed back to the parent handler. Each callback
     * loops: continue retries the same event in a later state, return means the event was
     * consumed, and break hands it to the superclass.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-----------------------------");
        }

        /**
         * Lets a caller start the machine part-way through, by setting state directly after the
         * normal constructor has run.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing WebAppImpl, which is the object this handler fills.
         */
        public Object owner() {
            return WebAppImpl.this;
        }

        /**
         * Handles a child or root start tag. Optional slots that do not match the incoming name
         * are skipped by moving state forward and running the loop again. A single start tag can
         * therefore pass through several states before it is either consumed or handed to the
         * superclass.
         */
        public void enterElement(String ___uri, String ___local, String ___qname,
                                 Attributes __atts)
                throws SAXException {
            int attIdx;

            while (true) {
                switch (state) {
                    case 0:
                        // Only the web-app start tag is accepted in the initial state. Any other
                        // tag breaks out of the switch to the superclass handler.
                        if (("web-app" == ___local) && ("" == ___uri)) {
                            // The attributes are saved on the context so that state 1 can look up
                            // the id later, once the next event arrives. This pairs with the
                            // popAttributes call in leaveElement, case 27.
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return;
                        }

                        break;

                    case 4:
                        // State 4 is the icon slot. On a match, the child handler is spawned with
                        // 5 as the state to resume in once the icon element ends. For example, a
                        // document that opens with icon then display-name goes 4, then 5 when the
                        // icon returns, and display-name matches in state 5.
                        if (("icon" == ___local) && ("" == ___uri)) {
                            _Icon = ((IconImpl) spawnChildFromEnterElement(IconImpl.class,
                                    5, ___uri, ___local, ___qname, __atts));
                            return;
                        }

                        // The icon is optional, so a different tag moves on to the display-name
                        // slot and the loop tests the same tag again there.
                        state = 5;
                        continue;

                    case 5:
                        if (("display-name" == ___local) && ("" == ___uri)) {
                            _DisplayName = ((DisplayNameImpl) spawnChildFromEnterElement(DisplayNameImpl.class,
                                    6, ___uri, ___local, ___qname, __atts));
                            return;
                        }

                        state = 6;
                        continue;

                    case 6:
                        if (("description" == ___local) && ("" == ___uri)) {
                            _Description = ((DescriptionImpl) spawnChildFromEnterElement(DescriptionImpl.class,
                                    7, ___uri, ___local, ___qname, __atts));
                            return;
                        }

                        state = 7;
                        continue;

                    case 7:
                        if (("distributable" == ___local) && ("" == ___uri)) {
                            _Distributable = ((DistributableImpl) spawnChildFromEnterElement(DistributableImpl.class,
                                    8, ___uri, ___local, ___qname, __atts));
                            return;
                        }

                        state = 8;
                        continue;

                    case 8:
                        // State 8 accepts the first context-param and moves to 9. State 9 then
                        // accepts any further context-param entries, so the list can hold zero,
                        // one or many entries.
                        if (("context-param" == ___local) && ("" == ___uri)) {
                            _ContextParam.add(((ContextParamImpl) spawnChildFromEnterElement(ContextParamImpl.class,
                                    9, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        state = 9;
                        continue;

                    case 9:
                        // Each repeatable slot has a looping state like this one. A repeat stays
                        // in the same state, and the first element of the next slot moves one
                        // state on. So a context-param followed by two filters goes 9, 9, 10, 10.
                        if (("context-param" == ___local) && ("" == ___uri)) {
                            _ContextParam.add(((ContextParamImpl) spawnChildFromEnterElement(ContextParamImpl.class,
                                    9, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        // This is the first filter, seen directly after the context-params, so it
                        // is added here and the machine moves to state 10, which handles further
                        // filters.
                        if (("filter" == ___local) && ("" == ___uri)) {
                            _Filter.add(((FilterImpl) spawnChildFromEnterElement(FilterImpl.class,
                                    10, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        // Neither context-param nor filter matched, so the tag is tried in the
                        // filter-mapping slot, and so on down the chain.
                        state = 10;
                        continue;

                    case 10:
                        if (("filter" == ___local) && ("" == ___uri)) {
                            _Filter.add(((FilterImpl) spawnChildFromEnterElement(FilterImpl.class,
                                    10, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        if (("filter-mapping" == ___local) && ("" == ___uri)) {
                            _FilterMapping.add(((FilterMappingImpl) spawnChildFromEnterElement(FilterMappingImpl.class,
                                    11, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        state = 11;
                        continue;

                    case 11:
                        if (("filter-mapping" == ___local) && ("" == ___uri)) {
                            _FilterMapping.add(((FilterMappingImpl) spawnChildFromEnterElement(FilterMappingImpl.class,
                                    11, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        if (("listener" == ___local) && ("" == ___uri)) {
                            _Listener.add(((ListenerImpl) spawnChildFromEnterElement(ListenerImpl.class,
                                    12, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        state = 12;
                        continue;

                    case 12:
                        if (("listener" == ___local) && ("" == ___uri)) {
                            _Listener.add(((ListenerImpl) spawnChildFromEnterElement(ListenerImpl.class,
                                    12, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        if (("servlet" == ___local) && ("" == ___uri)) {
                            _Servlet.add(((ServletImpl) spawnChildFromEnterElement(ServletImpl.class,
                                    13, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        state = 13;
                        continue;

                    case 13:
                        if (("servlet" == ___local) && ("" == ___uri)) {
                            _Servlet.add(((ServletImpl) spawnChildFromEnterElement(ServletImpl.class,
                                    13, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        if (("servlet-mapping" == ___local) && ("" == ___uri)) {
                            _ServletMapping.add(((ServletMappingImpl) spawnChildFromEnterElement(ServletMappingImpl.class,
                                    14, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        state = 14;
                        continue;

                    case 14:
                        if (("servlet-mapping" == ___local) && ("" == ___uri)) {
                            _ServletMapping.add(((ServletMappingImpl) spawnChildFromEnterElement(ServletMappingImpl.class,
                                    14, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        // session-config is single-valued. A match stores the child and resumes in
                        // state 15, which looks only at mime-mapping, so any later servlet-mapping
                        // is no longer accepted by this switch.
                        if (("session-config" == ___local) && ("" == ___uri)) {
                            _SessionConfig = ((SessionConfigImpl) spawnChildFromEnterElement(SessionConfigImpl.class,
                                    15, ___uri, ___local, ___qname, __atts));
                            return;
                        }

                        state = 15;
                        continue;

                    case 15:
                        // State 15 is the empty start of the mime-mapping list. From here on, the
                        // slots follow the same pattern of a first-entry state followed by a
                        // repeat state.
                        if (("mime-mapping" == ___local) && ("" == ___uri)) {
                            _MimeMapping.add(((MimeMappingImpl) spawnChildFromEnterElement(MimeMappingImpl.class,
                                    16, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        state = 16;
                        continue;

                    case 16:
                        if (("mime-mapping" == ___local) && ("" == ___uri)) {
                            _MimeMapping.add(((MimeMappingImpl) spawnChildFromEnterElement(MimeMappingImpl.class,
                                    16, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        if (("welcome-file-list" == ___local) && ("" == ___uri)) {
                            _WelcomeFileList = ((WelcomeFileListImpl) spawnChildFromEnterElement(WelcomeFileListImpl.class,
                                    17, ___uri, ___local, ___qname, __atts));
                            return;
                        }

                        state = 17;
                        continue;

                    case 17:
                        if (("error-page" == ___local) && ("" == ___uri)) {
                            _ErrorPage.add(((ErrorPageImpl) spawnChildFromEnterElement(ErrorPageImpl.class,
                                    18, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        state = 18;
                        continue;

                    case 18:
                        if (("error-page" == ___local) && ("" == ___uri)) {
                            _ErrorPage.add(((ErrorPageImpl) spawnChildFromEnterElement(ErrorPageImpl.class,
                                    18, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        if (("taglib" == ___local) && ("" == ___uri)) {
                            _Taglib.add(((TaglibImpl) spawnChildFromEnterElement(TaglibImpl.class,
                                    19, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        state = 19;
                        continue;

                    case 19:
                        if (("taglib" == ___local) && ("" == ___uri)) {
                            _Taglib.add(((TaglibImpl) spawnChildFromEnterElement(TaglibImpl.class,
                                    19, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        if (("resource-env-ref" == ___local) && ("" == ___uri)) {
                            _ResourceEnvRef.add(((ResourceEnvRefImpl) spawnChildFromEnterElement(ResourceEnvRefImpl.class,
                                    20, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        state = 20;
                        continue;

                    case 20:
                        if (("resource-env-ref" == ___local) && ("" == ___uri)) {
                            _ResourceEnvRef.add(((ResourceEnvRefImpl) spawnChildFromEnterElement(ResourceEnvRefImpl.class,
                                    20, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        if (("resource-ref" == ___local) && ("" == ___uri)) {
                            _ResourceRef.add(((ResourceRefImpl) spawnChildFromEnterElement(ResourceRefImpl.class,
                                    21, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        state = 21;
                        continue;

                    case 21:
                        if (("resource-ref" == ___local) && ("" == ___uri)) {
                            _ResourceRef.add(((ResourceRefImpl) spawnChildFromEnterElement(ResourceRefImpl.class,
                                    21, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        if (("security-constraint" == ___local) && ("" == ___uri)) {
                            _SecurityConstraint.add(((SecurityConstraintImpl) spawnChildFromEnterElement(SecurityConstraintImpl.class,
                                    22, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        state = 22;
                        continue;

                    case 22:
                        if (("security-constraint" == ___local) && ("" == ___uri)) {
                            _SecurityConstraint.add(((SecurityConstraintImpl) spawnChildFromEnterElement(SecurityConstraintImpl.class,
                                    22, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        // login-config is single-valued and sits between the security-constraint
                        // list and the security-role list, which is the same place it takes in the
                        // serializer's passes.
                        if (("login-config" == ___local) && ("" == ___uri)) {
                            _LoginConfig = ((LoginConfigImpl) spawnChildFromEnterElement(LoginConfigImpl.class,
                                    23, ___uri, ___local, ___qname, __atts));
                            return;
                        }

                        state = 23;
                        continue;

                    case 23:
                        if (("security-role" == ___local) && ("" == ___uri)) {
                            _SecurityRole.add(((SecurityRoleImpl) spawnChildFromEnterElement(SecurityRoleImpl.class,
                                    24, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        state = 24;
                        continue;

                    case 24:
                        if (("security-role" == ___local) && ("" == ___uri)) {
                            _SecurityRole.add(((SecurityRoleImpl) spawnChildFromEnterElement(SecurityRoleImpl.class,
                                    24, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        if (("env-entry" == ___local) && ("" == ___uri)) {
                            _EnvEntry.add(((EnvEntryImpl) spawnChildFromEnterElement(EnvEntryImpl.class,
                                    25, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        state = 25;
                        continue;

                    case 25:
                        if (("env-entry" == ___local) && ("" == ___uri)) {
                            _EnvEntry.add(((EnvEntryImpl) spawnChildFromEnterElement(EnvEntryImpl.class,
                                    25, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        // This slot fills the _EjbRef list and moves to state 26, between the
                        // env-entry list and the ejb-local-ref list. State 26 repeats the same
                        // test for further entries.
                        if (("" == ___local) && ("" == ___uri)) {
                            _EjbRef.add(((EjbRefImpl) spawnChildFromEnterElement(EjbRefImpl.class,
                                    26, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        state = 26;
                        continue;

                    case 26:
                        if (("" == ___local) && ("" == ___uri)) {
                            _EjbRef.add(((EjbRefImpl) spawnChildFromEnterElement(EjbRefImpl.class,
                                    26, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        if (("ejb-local-ref" == ___local) && ("" == ___uri)) {
                            _EjbLocalRef.add(((EjbLocalRefImpl) spawnChildFromEnterElement(EjbLocalRefImpl.class,
                                    27, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        state = 27;
                        continue;

                    case 27:
                        if (("ejb-local-ref" == ___local) && ("" == ___uri)) {
                            _EjbLocalRef.add(((EjbLocalRefImpl) spawnChildFromEnterElement(EjbLocalRefImpl.class,
                                    27, ___uri, ___local, ___qname, __atts)));
                            return;
                        }

                        // State 27 is the last slot. Anything other than another ejb-local-ref
                        // falls to the superclass handler instead of being skipped.
                        break;

                    // The web-app tag has been consumed and its attributes are on the context.
                    // Looks up the id attribute among the saved attributes.
                    case 1:
                        attIdx = context.getAttribute("", "");

                        // A non-negative index means the attribute is present. Its value is read,
                        // stored through eatText0, and the machine moves to state 4. After
                        // continue, the same start tag is then tried against the child slots.
                        if (attIdx >= 0) {
                            String ___value = context.eatAttribute(attIdx);
                            eatText0(___value);
                            state = 4;
                        } else {
                            state = 4;
                            continue;
                        }

                        continue;

                    // The element has already been closed, so the start tag belongs to the parent
                    // element and is handed back to it.
                    case 28:
                        {
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                }

                // Reached only by a break, meaning the tag matched nothing that the current state
                // accepts. The superclass decides what happens to it.
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            }
        }

        /**
         * Stores an id value. It is passed through the context's id table, and whatever that call
         * returns becomes _Id. A failure is passed to handleParseConversionException instead of
         * ending the parse here.
         */
        private void eatText0(String value)
                throws SAXException {
            try {
                _Id = context.addToIdTable(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Handles end tags. An end tag in any slot state from 4 to 26 means every remaining
         * optional slot is empty, so the chain advances to 27, where only the web-app end tag is
         * accepted. For example, a web-app holding only a display-name resumes in state 6, and its
         * end tag walks through states 6 to 27 before it matches.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;

            while (true) {
                switch (state) {
                    case 4:
                        state = 5;
                        continue;

                    case 5:
                        state = 6;
                        continue;

                    case 6:
                        state = 7;
                        continue;

                    case 7:
                        state = 8;
                        continue;

                    case 8:
                        state = 9;
                        continue;

                    case 9:
                        state = 10;
                        continue;

                    case 10:
                        state = 11;
                        continue;

                    case 11:
                        state = 12;
                        continue;

                    case 12:
                        state = 13;
                        continue;

                    case 13:
                        state = 14;
                        continue;

                    case 14:
                        state = 15;
                        continue;

                    case 15:
                        state = 16;
                        continue;

                    case 16:
                        state = 17;
                        continue;

                    case 17:
                        state = 18;
                        continue;

                    case 18:
                        state = 19;
                        continue;

                    case 19:
                        state = 20;
                        continue;

                    case 20:
                        state = 21;
                        continue;

                    case 21:
                        state = 22;
                        continue;

                    case 22:
                        state = 23;
                        continue;

                    case 23:
                        state = 24;
                        continue;

                    case 24:
                        state = 25;
                        continue;

                    case 25:
                        state = 26;
                        continue;

                    case 26:
                        state = 27;
                        continue;

                    // Covers a web-app that closes straight after its start tag. The id is read
                    // from the saved attributes first, then the machine moves to state 4 and,
                    // after continue, walks on to 27.
                    case 1:
                        {
                            attIdx = context.getAttribute("", "");

                            if (attIdx >= 0) {
                                String ___value = context.eatAttribute(attIdx);
                                eatText0(___value);
                                state = 4;
                            } else {
                                state = 4;
                                continue;
                            }

                        }

                        continue;

                    case 27:
                        // Removes the attributes pushed in state 0 and marks the element as
                        // finished. Without this call the context's attribute stack would stay one
                        // level too deep for the parent.
                        if (("web-app" == ___local) && ("" == ___uri)) {
                            context.popAttributes();
                            state = 28;
                            return;
                        }

                        break;

                    // After the element has finished, end tags belong to the parent and are passed
                    // back to it.
                    case 28:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                }

                super.leaveElement(___uri, ___local, ___qname);

                break;
            }
        }

        /**
         * Handles attribute events. In state 1, an attribute whose name matches the id test leads
         * to state 2, where its text is expected. Any other event in state 1 skips to the child
         * slots.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            while (true) {
                switch (state) {
                    case 1:
                        if (("" == ___local) && ("" == ___uri)) {
                            state = 2;
                            return;
                        }

                        // Not the id attribute, so the attribute is tried against the later
                        // states. Those states only walk forward and eventually reach the default
                        // branch.
                        state = 4;
                        continue;

                    case 4:
                        state = 5;
                        continue;

                    case 5:
                        state = 6;
                        continue;

                    case 6:
                        state = 7;
                        continue;

                    case 7:
                        state = 8;
                        continue;

                    case 8:
                        state = 9;
                        continue;

                    case 9:
                        state = 10;
                        continue;

                    case 10:
                        state = 11;
                        continue;

                    case 11:
                        state = 12;
                        continue;

                    case 12:
                        state = 13;
                        continue;

                    case 13:
                        state = 14;
                        continue;

                    case 14:
                        state = 15;
                        continue;

                    case 15:
                        state = 16;
                        continue;

                    case 16:
                        state = 17;
                        continue;

                    case 17:
                        state = 18;
                        continue;

                    case 18:
                        state = 19;
                        continue;

                    case 19:
                        state = 20;
                        continue;

                    case 20:
                        state = 21;
                        continue;

                    case 21:
                        state = 22;
                        continue;

                    case 22:
                        state = 23;
                        continue;

                    case 23:
                        state = 24;
                        continue;

                    case 24:
                        state = 25;
                        continue;

                    case 25:
                        state = 26;
                        continue;

                    case 26:
                        state = 27;
                        continue;

                    // Once the element has finished, attribute events are handed back to the
                    // parent handler.
                    case 28:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;

                    // States with no case of their own here, such as 0, 2, 3 and 27, pass the
                    // attribute event to the superclass.
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return;
                }
            }
        }

        /**
         * Closes an attribute. In state 3, the id text has been stored, so the machine moves on to
         * the child slots in state 4. The forward chain from 4 to 27 mirrors the one in
         * leaveElement.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;

            while (true) {
                switch (state) {
                    case 4:
                        state = 5;
                        continue;

                    case 5:
                        state = 6;
                        continue;

                    case 6:
                        state = 7;
                        continue;

                    case 7:
                        state = 8;
                        continue;

                    case 8:
                        state = 9;
                        continue;

                    case 9:
                        state = 10;
                        continue;

                    case 10:
                        state = 11;
                        continue;

                    case 11:
                        state = 12;
                        continue;

                    case 12:
                        state = 13;
                        continue;

                    case 13:
                        state = 14;
                        continue;

                    case 14:
                        state = 15;
                        continue;

                    case 15:
                        state = 16;
                        continue;

                    case 16:
                        state = 17;
                        continue;

                    case 17:
                        state = 18;
                        continue;

                    case 18:
                        state = 19;
                        continue;

                    case 19:
                        state = 20;
                        continue;

                    case 20:
                        state = 21;
                        continue;

                    case 21:
                        state = 22;
                        continue;

                    case 22:
                        state = 23;
                        continue;

                    case 23:
                        state = 24;
                        continue;

                    case 24:
                        state = 25;
                        continue;

                    case 25:
                        state = 26;
                        continue;

                    case 26:
                        state = 27;
                        continue;

                    // State 3 accepts only the end of the id attribute. Any other end event breaks
                    // to the superclass.
                    case 3:
                        if (("" == ___local) && ("" == ___uri)) {
                            state = 4;
                            return;
                        }

                        break;

                    // Reads the id from the saved attributes when the first event after the start
                    // tag is the end of an attribute, then moves on to the slots.
                    case 1:
                        {
                            attIdx = context.getAttribute("", "");

                            if (attIdx >= 0) {
                                String ___value = context.eatAttribute(attIdx);
                                eatText0(___value);
                                state = 4;
                            } else {
                                state = 4;
                                continue;
                            }

                        }

                        continue;

                    case 28:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                }

                super.leaveAttribute(___uri, ___local, ___qname);

                break;
            }
        }

        /**
         * Handles character data. Only the id attribute's text is stored, in state 2. Text
         * arriving in a slot state from 4 to 26 advances the state to 27, and text in other states
         * leaves the loop without being stored.
         */
        public void handleText(String value)
                throws SAXException {
            int attIdx;

            try {
                while (true) {
                    switch (state) {
                        case 4:
                            state = 5;
                            continue;

                        case 5:
                            state = 6;
                            continue;

                        case 6:
                            state = 7;
                            continue;

                        case 7:
                            state = 8;
                            continue;

                        case 8:
                            state = 9;
                            continue;

                        case 9:
                            state = 10;
                            continue;

                        case 10:
                            state = 11;
                            continue;

                        case 11:
                            state = 12;
                            continue;

                        case 12:
                            state = 13;
                            continue;

                        case 13:
                            state = 14;
                            continue;

                        case 14:
                            state = 15;
                            continue;

                        case 15:
                            state = 16;
                            continue;

                        case 16:
                            state = 17;
                            continue;

                        case 17:
                            state = 18;
                            continue;

                        case 18:
                            state = 19;
                            continue;

                        case 19:
                            state = 20;
                            continue;

                        case 20:
                            state = 21;
                            continue;

                        case 21:
                            state = 22;
                            continue;

                        case 22:
                            state = 23;
                            continue;

                        case 23:
                            state = 24;
                            continue;

                        case 24:
                            state = 25;
                            continue;

                        case 25:
                            state = 26;
                            continue;

                        case 26:
                            state = 27;
                            continue;

                        // The id attribute's text. It is stored through eatText0, and state 3 then
                        // waits for the attribute to close.
                        case 2:
                            eatText0(value);
                            state = 3;
                            return;

                        // Text that arrives before the id has been read from the saved attributes
                        // triggers that read, then the loop continues with the slot states.
                        case 1:
                            {
                                attIdx = context.getAttribute("", "");

                                if (attIdx >= 0) {
                                    String ___value = context.eatAttribute(attIdx);
                                    eatText0(___value);
                                    state = 4;
                                } else {
                                    state = 4;
                                    continue;
                                }

                            }

                            continue;

                        // After the element has finished, text belongs to the parent and is passed
                        // back to it.
                        case 28:
                            revertToParentFromText(value);
                            return;
                    }

                    // Reached for states with no case here, such as 0, 3 and 27. The loop ends and
                    // the text is dropped.
                    break;
                }
            } catch (RuntimeException e) {
                // A RuntimeException raised while handling text, including one from a child or the
                // context, is reported together with the text through
                // handleUnexpectedTextException instead of propagating directly.
                handleUnexpectedTextException(value, e);
            }
        }
    }
}

/*
 * Binds one security-constraint element of a web application descriptor to a Java object and
 * writes it back out. Reading goes through the inner Unmarshaller, a numbered state machine driven
 * by enter, leave and text events. It fills the fields the getters expose: an optional display
 * name, one or more web resource collections, an optional auth constraint, an optional user data
 * constraint and an ID attribute. Writing walks those fields in the same order through an
 * XMLSerializer in three passes: namespace URIs, attributes, then element bodies. Class references
 * for child objects are loaded by name on first use and cached in static fields shared by all
 * instances.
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
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.AuthConstraint;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.DisplayName;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SecurityConstraint;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.UserDataConstraint;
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
 * Holds the bound values; the inner Unmarshaller and the serialize methods read and write these
 * protected fields directly rather than through the setters.
 */
public class SecurityConstraintImpl implements SecurityConstraint, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject
{

    /**
     * Optional child; null means the element is absent, and every serialization pass then skips
     * it.
     */
    protected DisplayName _DisplayName;
    protected AuthConstraint _AuthConstraint;
    protected UserDataConstraint _UserDataConstraint;
    /**
     * Non-null from construction on. getWebResourceCollection hands out this same list, so callers
     * add or remove entries in place and the serializer sees them. The unmarshaller only reaches
     * its end state after at least one entry has been added.
     */
    protected ListImpl _WebResourceCollection;
    /**
     * On input the value comes back from the context's addToIdTable; on output it passes through
     * the serializer's onID before being written as text.
     */
    protected String _Id;

    public SecurityConstraintImpl()
    {
        _WebResourceCollection = new ListImpl(new ArrayList());
    }

    public String ____jaxb_ri____getNamespaceURI()
    {
        return "";
    }

    /**
     * This local name is the one enterElement checks in state 0 and leaveElement checks in state
     * 8.
     */
    public String ____jaxb_ri____getLocalName()
    {
        return "security-constraint";
    }

    public DisplayName getDisplayName()
    {
        return _DisplayName;
    }

    public void setDisplayName(DisplayName newDisplayName)
    {
        _DisplayName = newDisplayName;
    }

    public AuthConstraint getAuthConstraint()
    {
        return _AuthConstraint;
    }

    public void setAuthConstraint(AuthConstraint newAuthConstraint)
    {
        _AuthConstraint = newAuthConstraint;
    }

    public UserDataConstraint getUserDataConstraint()
    {
        return _UserDataConstraint;
    }

    public void setUserDataConstraint(UserDataConstraint newUserDataConstraint)
    {
        _UserDataConstraint = newUserDataConstraint;
    }

    /**
     * Returns the live list, not a copy; with no setter, this is the only way to change the
     * collection.
     */
    public List getWebResourceCollection()
    {
        return _WebResourceCollection;
    }

    public String getId()
    {
        return _Id;
    }

    public void setId(String newId)
    {
        _Id = newId;
    }

    /**
     * Each call builds a fresh handler bound to this instance, so the values it parses land in
     * this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }

    /**
     * Calls are grouped so that all childAsURIs calls come before endNamespaceDecls, all attribute
     * output before endAttributes, and all child bodies before endElement. Merging the passes
     * would interleave these phases.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // ___idx drives only the final body pass, and i is reset to it for the earlier passes, so
        // every pass visits each collection entry. With two entries, each of the three loops calls
        // the serializer for indexes 0 and 1.
        int ___idx = 0;
        // len is read once and the loops test i != len, so the list must not change size while
        // serialization runs.
        int len = _WebResourceCollection.size();

        context.startElement("", "security-constraint");
        int i = ___idx;
        // Runs at most once: l starts at 1, so the body executes only when _DisplayName is
        // non-null, exactly like an if. The cast requires a JAXBObject such as DisplayNameImpl;
        // any other implementation of DisplayName fails with ClassCastException.
        for(int l = 1; l > 0 && _DisplayName != null; l--)
            context.childAsURIs((JAXBObject)_DisplayName);
        // Child order here is display name, collections, auth constraint, user data constraint,
        // the same order the unmarshaller accepts.
        while(i != len)
            context.childAsURIs((JAXBObject)_WebResourceCollection.get(i++));
        for(int l = 1; l > 0 && _AuthConstraint != null; l--)
            context.childAsURIs((JAXBObject)_AuthConstraint);
        for(int l = 1; l > 0 && _UserDataConstraint != null; l--)
            context.childAsURIs((JAXBObject)_UserDataConstraint);
        context.endNamespaceDecls();
        // Rewind so the attribute pass starts again from entry 0.
        i = ___idx;
        // A null ID writes no attribute at all.
        if(_Id != null)
        {
            context.startAttribute("", "");
            try
            {
                // Failures from onID or text are handed to Util.handlePrintConversionException
                // instead of propagating, and endAttribute still runs afterwards, so the attribute
                // is always closed.
                context.text(context.onID(this, _Id));
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        for(int l = 1; l > 0 && _DisplayName != null; l--)
            context.childAsAttributes((JAXBObject)_DisplayName);
        while(i != len)
            context.childAsAttributes((JAXBObject)_WebResourceCollection.get(i++));
        for(int l = 1; l > 0 && _AuthConstraint != null; l--)
            context.childAsAttributes((JAXBObject)_AuthConstraint);
        for(int l = 1; l > 0 && _UserDataConstraint != null; l--)
            context.childAsAttributes((JAXBObject)_UserDataConstraint);
        context.endAttributes();
        for(int l = 1; l > 0 && _DisplayName != null; l--)
            context.childAsElementBody((JAXBObject)_DisplayName);
        // Advances ___idx itself; no later pass needs it, so it is consumed last.
        while(___idx != len)
            context.childAsElementBody((JAXBObject)_WebResourceCollection.get(___idx++));
        for(int l = 1; l > 0 && _AuthConstraint != null; l--)
            context.childAsElementBody((JAXBObject)_AuthConstraint);
        for(int l = 1; l > 0 && _UserDataConstraint != null; l--)
            context.childAsElementBody((JAXBObject)_UserDataConstraint);
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int ___idx = 0;
        int len = _WebResourceCollection.size();
    }

    /**
     * Follows exactly the same sequence of serializer calls as serializeElementBody, including the
     * element start and end.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        int ___idx = 0;
        int len = _WebResourceCollection.size();

        context.startElement("", "security-constraint");
        int i = ___idx;
        for(int l = 1; l > 0 && _DisplayName != null; l--)
            context.childAsURIs((JAXBObject)_DisplayName);
        while(i != len)
            context.childAsURIs((JAXBObject)_WebResourceCollection.get(i++));
        for(int l = 1; l > 0 && _AuthConstraint != null; l--)
            context.childAsURIs((JAXBObject)_AuthConstraint);
        for(int l = 1; l > 0 && _UserDataConstraint != null; l--)
            context.childAsURIs((JAXBObject)_UserDataConstraint);
        context.endNamespaceDecls();
        i = ___idx;
        if(_Id != null)
        {
            context.startAttribute("", "");
            try
            {
                context.text(context.onID(this, _Id));
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        for(int l = 1; l > 0 && _DisplayName != null; l--)
            context.childAsAttributes((JAXBObject)_DisplayName);
        while(i != len)
            context.childAsAttributes((JAXBObject)_WebResourceCollection.get(i++));
        for(int l = 1; l > 0 && _AuthConstraint != null; l--)
            context.childAsAttributes((JAXBObject)_AuthConstraint);
        for(int l = 1; l > 0 && _UserDataConstraint != null; l--)
            context.childAsAttributes((JAXBObject)_UserDataConstraint);
        context.endAttributes();
        for(int l = 1; l > 0 && _DisplayName != null; l--)
            context.childAsElementBody((JAXBObject)_DisplayName);
        while(___idx != len)
            context.childAsElementBody((JAXBObject)_WebResourceCollection.get(___idx++));
        for(int l = 1; l > 0 && _AuthConstraint != null; l--)
            context.childAsElementBody((JAXBObject)_AuthConstraint);
        for(int l = 1; l > 0 && _UserDataConstraint != null; l--)
            context.childAsElementBody((JAXBObject)_UserDataConstraint);
        context.endElement();
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int ___idx = 0;
        int len = _WebResourceCollection.size();
    }

    /**
     * Returns _Id, the value this object is identified by.
     */
    public String ____jaxb____getId()
    {
        return _Id;
    }

    /**
     * Loads the interface on first use and caches it in the static field shared with
     * PRIMARY_INTERFACE_CLASS. Two threads arriving together may both call loadClass, and the
     * later assignment wins.
     */
    public Class getPrimaryInterface()
    {
        return securityConstraintClass == null ? (securityConstraintClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SecurityConstraint")) : securityConstraintClass;
    }

    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return securityConstraintClass == null ? (securityConstraintClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SecurityConstraint")) : securityConstraintClass;
    }

    /**
     * The grammar is deserialized once into the static schemaFragment and reused. Each call
     * returns a new REDocumentDeclaration over that shared grammar.
     */
    public DocumentDeclaration createRawValidator()
    {
        if(schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the lazy-loading
     * ternaries need no try blocks; the original exception's message is kept.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Assigned once in the static initializer below. If the named class cannot be loaded,
     * initialization of this class fails with NoClassDefFoundError.
     */
    public static final Class version;
    private static Grammar schemaFragment;
    static Class jaxbVersionClass;
    /**
     * Lazy caches filled by the ternaries in getPrimaryInterface and in the unmarshaller; null
     * means not loaded yet.
     */
    static Class securityConstraintClass;
    static Class webResourceCollectionImplClass;
    static Class userDataConstraintImplClass;
    static Class authConstraintImplClass;
    static Class displayNameImplClass;

    /**
     * Runs when the class initializes; jaxbVersionClass is still null at that point, so loadClass
     * is called here.
     */
    static 
    {
        version = jaxbVersionClass == null ? (jaxbVersionClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion")) : jaxbVersionClass;
    }

    /**
     * States: 0 waits for the security-constraint start tag; 1 reads the ID from the pushed
     * attributes; 2 and 3 take the ID as an attribute event followed by text. 4 accepts an
     * optional display-name, 5 requires a first web-resource-collection, 6 takes further
     * collections or an auth-constraint, 7 an optional user-data-constraint, 8 waits for the end
     * tag, and 9 hands events back to the parent.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Object owner()
        {
            return SecurityConstraintImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // A state that does not match an event moves on with continue and re-tests the same
            // event. This lets optional children be skipped without consuming input; return ends
            // handling once the event is used.
            while(true)
            {
                switch(state)
                {
                case 0:
                    // == compares references, so a match needs the caller to pass the very same
                    // String instance as the literal, such as an interned name; an equal but
                    // distinct string falls through to super.
                    if("security-constraint" == ___local && "" == ___uri)
                    {
                        // Attributes are pushed so that later states can look them up through the
                        // context; leaveElement in state 8 pops them again.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return;
                    }
                    break;

                case 1:
                {
                    // Looks up the attribute whose value becomes _Id and hands its value to
                    // eatText0. The machine moves to 4 whether or not the attribute was present.
                    int attIdx = context.getAttribute("", "");
                    if(attIdx >= 0)
                    {
                        String v = context.eatAttribute(attIdx);
                        eatText0(v);
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                }

                case 4:
                    if("display-name" == ___local && "" == ___uri)
                    {
                        // Creates the child through spawnChildFromEnterElement, passing 5, the
                        // state that follows display-name in this machine.
                        _DisplayName = (DisplayNameImpl)spawnChildFromEnterElement((displayNameImplClass == null ? (displayNameImplClass = SecurityConstraintImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.DisplayNameImpl")) : displayNameImplClass), 5, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                    // No display-name here: skip to the collection state and re-test the same
                    // element there.
                    state = 5;
                    continue;

                case 5:
                    // At least one collection is required: any other element here breaks to
                    // super.enterElement instead of advancing. For example, an auth-constraint
                    // right after display-name reaches this case and is not accepted.
                    if("web-resource-collection" == ___local && "" == ___uri)
                    {
                        _WebResourceCollection.add((WebResourceCollectionImpl)spawnChildFromEnterElement((webResourceCollectionImplClass == null ? (webResourceCollectionImplClass = SecurityConstraintImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WebResourceCollectionImpl")) : webResourceCollectionImplClass), 6, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    break;

                case 6:
                    if("web-resource-collection" == ___local && "" == ___uri)
                    {
                        // Passing 6 again keeps the machine in this state, so any number of
                        // further collections is accepted.
                        _WebResourceCollection.add((WebResourceCollectionImpl)spawnChildFromEnterElement((webResourceCollectionImplClass == null ? (webResourceCollectionImplClass = SecurityConstraintImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.WebResourceCollectionImpl")) : webResourceCollectionImplClass), 6, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    if("auth-constraint" == ___local && "" == ___uri)
                    {
                        _AuthConstraint = (AuthConstraintImpl)spawnChildFromEnterElement((authConstraintImplClass == null ? (authConstraintImplClass = SecurityConstraintImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.AuthConstraintImpl")) : authConstraintImplClass), 7, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                    // Neither another collection nor auth-constraint: move on and re-test the
                    // element against user-data-constraint.
                    state = 7;
                    continue;

                case 7:
                    if("user-data-constraint" == ___local && "" == ___uri)
                    {
                        _UserDataConstraint = (UserDataConstraintImpl)spawnChildFromEnterElement((userDataConstraintImplClass == null ? (userDataConstraintImplClass = SecurityConstraintImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.UserDataConstraintImpl")) : userDataConstraintImplClass), 8, ___uri, ___local, ___qname, __atts);
                        return;
                    }
                    state = 8;
                    continue;

                case 9:
                    // After the end tag, every further event belongs to the parent handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;

                default:
                    break;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }

        /**
         * Stores the value returned by the context's addToIdTable as _Id; conversion failures go
         * to handleParseConversionException rather than propagating directly.
         */
        private void eatText0(String value)
            throws SAXException
        {
            try
            {
                _Id = context.addToIdTable(value);
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * Ending an element walks through the optional states 1, 4, 6 and 7 until 8, where only
         * the security-constraint end tag is accepted. State 5 has no case, so an element with no
         * collection ends up in super.leaveElement. For an empty security-constraint element, the
         * state runs 1, 4, 5 and stops there.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                case 1:
                {
                    int attIdx = context.getAttribute("", "");
                    if(attIdx >= 0)
                    {
                        String v = context.eatAttribute(attIdx);
                        eatText0(v);
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                }

                case 4:
                    state = 5;
                    continue;

                case 6:
                    state = 7;
                    continue;

                case 7:
                    state = 8;
                    continue;

                case 8:
                    if("security-constraint" == ___local && "" == ___uri)
                    {
                        // Balances the pushAttributes from state 0 before moving to the hand-back
                        // state.
                        context.popAttributes();
                        state = 9;
                        return;
                    }
                    break;

                case 9:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;

                default:
                    break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * In state 1, an attribute event with the same names the ID lookup uses moves to 2, so the
         * following text is taken as the ID. Any other attribute skips the ID step.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                case 1:
                    if("" == ___local && "" == ___uri)
                    {
                        state = 2;
                        return;
                    }
                    state = 4;
                    continue;

                case 4:
                    state = 5;
                    continue;

                case 6:
                    state = 7;
                    continue;

                case 7:
                    state = 8;
                    continue;

                case 9:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;

                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return;
                }
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                case 1:
                {
                    int attIdx = context.getAttribute("", "");
                    if(attIdx >= 0)
                    {
                        String v = context.eatAttribute(attIdx);
                        eatText0(v);
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                }

                // Closes the ID attribute read in states 2 and 3 and resumes at the optional
                // display-name.
                case 3:
                    if("" == ___local && "" == ___uri)
                    {
                        state = 4;
                        return;
                    }
                    break;

                case 4:
                    state = 5;
                    continue;

                case 6:
                    state = 7;
                    continue;

                case 7:
                    state = 8;
                    continue;

                case 9:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;

                default:
                    break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            try
            {
                while(true)
                {
                    switch(state)
                    {
                    case 1:
                    {
                        int attIdx = context.getAttribute("", "");
                        if(attIdx >= 0)
                        {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    }

                    // Text arriving in state 2 is the ID attribute's value; state 3 then expects
                    // the matching leaveAttribute.
                    case 2:
                        eatText0(value);
                        state = 3;
                        return;

                    case 4:
                        state = 5;
                        continue;

                    case 6:
                        state = 7;
                        continue;

                    case 7:
                        state = 8;
                        continue;

                    case 9:
                        revertToParentFromText(value);
                        return;

                    // Text in any state without a case is dropped without error.
                    default:
                        return;
                    }
                }
            }
            catch(RuntimeException e)
            {
                // Runtime failures raised while the states handle text are reported together with
                // the text that caused them.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Lets a caller start the machine in a given state instead of the one set by the base
         * constructor.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            state = startState;
        }

        /**
         * Used by createUnmarshaller; state keeps whatever value the base constructor gives it.
         */
        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "----------");
        }
    }
}

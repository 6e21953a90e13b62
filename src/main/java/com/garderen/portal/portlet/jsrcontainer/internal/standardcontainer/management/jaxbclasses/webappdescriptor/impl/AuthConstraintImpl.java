/*
 * Binds an auth-constraint XML element to a mutable object holding an optional Description, a list
 * of role names and an id, and converts in both directions. Marshalling walks the children three
 * times inside one startElement/endElement pair: first namespace URIs, then the id attribute and
 * child attributes, then child element bodies. Unmarshalling is driven by the inner Unmarshaller,
 * a state machine over SAX events that spawns child handlers for description and role-name
 * elements and records the id through the context's id table. Static Class fields cache classes
 * resolved lazily through classForName, and the validator grammar is built once and shared.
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
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Description;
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
 * Role names have no setter; getRoleName hands out the stored list itself, so callers and the
 * unmarshaller add entries to it directly.
 */
public class AuthConstraintImpl implements AuthConstraint, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject
{

    /**
     * Filled by the static initializer with the JAXBVersion class, so the lookup happens once, at
     * class initialization.
     */
    public static final Class version;
    /**
     * Null means the element has no description child, and every serialization pass then skips it.
     */
    protected Description _Description;
    /**
     * Created empty by the constructor, so the serializers can call size() on it without a null
     * check.
     */
    protected ListImpl _RoleName;
    /**
     * Set while unmarshalling through the context's id table; when null, no id attribute is
     * written.
     */
    protected String _Id;
    /**
     * Shared by all instances; stays null until the first createRawValidator call builds it.
     */
    private static Grammar schemaFragment;
    /**
     * Each of these Class caches is null until first use, then filled by the lookup-and-assign
     * ternary wherever it is read.
     */
    static Class jaxbVersionClass;
    static Class authConstraintClass;
    static Class roleNameImplClass;
    static Class descriptionImplClass;

    public String ____jaxb_ri____getNamespaceURI()
    {
        return "";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "auth-constraint";
    }

    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        // The same cached lookup as getPrimaryInterface, through the same authConstraintClass
        // field.
        return (authConstraintClass != null) ? authConstraintClass : (authConstraintClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.AuthConstraint"));
    }
    
    public Description getDescription()
    {
        return this._Description;
    }

    public void setDescription( Description value )
    {
        this._Description = value;
    }

    public List getRoleName()
    {
        // The caller gets the live ListImpl, not a copy, so changes are seen by later
        // serialization.
        return this._RoleName;
    }

    public String getId()
    {
        return this._Id;
    }

    public void setId( String value )
    {
        this._Id = value;
    }

    public UnmarshallingEventHandler createUnmarshaller( UnmarshallingContext context )
    {
        return new Unmarshaller(context);
    }

    /**
     * The serializer takes namespace declarations, then attributes, then content, each closed by
     * its own end call. The description and every role name are therefore visited once per phase,
     * in the same order each time.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        // The size is read once and reused by all three passes, which compare against it with !=
        // rather than <.
        int len = this._RoleName.size();
        context.startElement("", "auth-constraint");
        int i = idx;
        // This loop runs its body at most once and acts as an if; the break skips the body when
        // there is no description.
        for(Object o = Boolean.TRUE; ((Boolean)o).booleanValue(); o = Boolean.FALSE)
        {
            if(this._Description == null)
                break;
            context.childAsURIs((JAXBObject)this._Description);
        }

        // Visits each role name by index; with two role names, i takes 0 and 1 and the loop stops
        // when it reaches len, 2.
        for(; i != len; context.childAsURIs((JAXBObject)this._RoleName.get(i++)));
        context.endNamespaceDecls();
        // Resets the index to 0 so the attribute pass walks the role-name list again from its
        // start.
        i = idx;
        if(this._Id != null)
        {
            context.startAttribute("", "");
            try
            {
                // onID gives the serializer the object together with its id, and its result is
                // written as the attribute text.
                context.text(context.onID(this, this._Id));
            }
            catch(Exception e)
            {
                // A failed conversion is passed to Util instead of escaping the method, so
                // endAttribute below still runs.
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        for(Object o = Boolean.TRUE; ((Boolean)o).booleanValue(); o = Boolean.FALSE)
        {
            if(this._Description == null)
                break;
            context.childAsAttributes((JAXBObject)this._Description);
        }

        for(; i != len; context.childAsAttributes((JAXBObject)this._RoleName.get(i++)));
        context.endAttributes();
        for(Object o = Boolean.TRUE; ((Boolean)o).booleanValue(); o = Boolean.FALSE)
        {
            if(this._Description == null)
                break;
            context.childAsElementBody((JAXBObject)this._Description);
        }

        // The last pass uses idx itself, which stayed 0 while i served the first two passes.
        for(; idx != len; context.childAsElementBody((JAXBObject)this._RoleName.get(idx++)));
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = this._RoleName.size();
    }

    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = this._RoleName.size();
        context.startElement("", "auth-constraint");
        int i = idx;
        for(Object o = Boolean.TRUE; ((Boolean)o).booleanValue(); o = Boolean.FALSE)
        {
            if(this._Description == null)
                break;
            context.childAsURIs((JAXBObject)this._Description);
        }

        for(; i != len; context.childAsURIs((JAXBObject)this._RoleName.get(i++)));
        context.endNamespaceDecls();
        i = idx;
        if(this._Id != null)
        {
            context.startAttribute("", "");
            try
            {
                context.text(context.onID(this, this._Id));
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        for(Object o = Boolean.TRUE; ((Boolean)o).booleanValue(); o = Boolean.FALSE)
        {
            if(this._Description == null)
                break;
            context.childAsAttributes((JAXBObject)this._Description);
        }

        for(; i != len; context.childAsAttributes((JAXBObject)this._RoleName.get(i++)));
        context.endAttributes();
        for(Object o = Boolean.TRUE; ((Boolean)o).booleanValue(); o = Boolean.FALSE)
        {
            if(this._Description == null)
                break;
            context.childAsElementBody((JAXBObject)this._Description);
        }

        for(; idx != len; context.childAsElementBody((JAXBObject)this._RoleName.get(idx++)));
        context.endElement();
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = this._RoleName.size();
    }

    /**
     * Returns the same field as getId.
     */
    public String ____jaxb____getId()
    {
        return this._Id;
    }

    public Class getPrimaryInterface()
    {
        // The first call resolves AuthConstraint by name and stores it; later calls return the
        // cached Class.
        return (authConstraintClass != null) ? authConstraintClass : (authConstraintClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.AuthConstraint"));
    }

    public DocumentDeclaration createRawValidator()
    {
        // The grammar is deserialized on the first call only; each call still wraps it in a new
        // REDocumentDeclaration.
        if(schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    // Resolves a class by name, rethrowing a missing class as NoClassDefFoundError
    static Class classForName( String className )
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // Rethrowing as an Error lets the static initializer and the lazy caches call this
            // without declaring or catching a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static 
    {
        // Runs at class load; if JAXBVersion cannot be found, class initialization fails with
        // NoClassDefFoundError.
        version = (jaxbVersionClass != null) ? jaxbVersionClass : (jaxbVersionClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion"));
    }

    public AuthConstraintImpl()
    {
        // Starts every instance with an empty role-name list, the invariant the serializers rely
        // on.
        this._RoleName = new ListImpl(new ArrayList());
    }

    /**
     * Meaning of the states: 0 before the start tag; 1 after it, with attributes pushed; 2 and 3
     * inside the id attribute; 4 expecting a description; 5 and 6 expecting role-name elements or
     * the end tag; 7 after the end tag, when every event is handed back to the parent handler.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Object owner()
        {
            return AuthConstraintImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch(this.state)
            {
            case 0:
                if("auth-constraint" == ___local && "" == ___uri)
                {
                    // Keeps the start tag's attributes available so that the next event can take
                    // the id out of them; they are popped when the matching end tag arrives in
                    // state 6.
                    context.pushAttributes(__atts, false);
                    this.state = 1;
                    return;
                }
                break;

            case 1:
                // Whatever event follows the start tag, the id attribute is taken first if
                // present, so the id is stored before any child is read.
                int idx = context.getAttribute("", "");
                if(idx >= 0)
                {
                    String v = context.eatAttribute(idx);
                    eatText0(v);
                }
                // Falling through lets the same element be matched at once as the first child.
                this.state = 4;
                // fall through

            case 4:
                if("description" == ___local && "" == ___uri)
                {
                    // The child handler takes over this start tag; the state argument 5 is what
                    // case 4 would otherwise move to, so parsing continues with the role names.
                    AuthConstraintImpl.this._Description = (DescriptionImpl)spawnChildFromEnterElement((AuthConstraintImpl.descriptionImplClass != null) ? AuthConstraintImpl.descriptionImplClass : (AuthConstraintImpl.descriptionImplClass = AuthConstraintImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.DescriptionImpl")), 5, ___uri, ___local, ___qname, __atts);
                    return;
                }
                this.state = 5;
                // fall through

            case 5:
                if("role-name" == ___local && "" == ___uri)
                {
                    // Each role-name element adds one RoleNameImpl in document order, so three of
                    // them leave a list of size 3.
                    AuthConstraintImpl.this._RoleName.add((RoleNameImpl)spawnChildFromEnterElement((AuthConstraintImpl.roleNameImplClass != null) ? AuthConstraintImpl.roleNameImplClass : (AuthConstraintImpl.roleNameImplClass = AuthConstraintImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RoleNameImpl")), 6, ___uri, ___local, ___qname, __atts));
                    return;
                }
                this.state = 6;
                // fall through

            case 6:
                if("role-name" == ___local && "" == ___uri)
                {
                    AuthConstraintImpl.this._RoleName.add((RoleNameImpl)spawnChildFromEnterElement((AuthConstraintImpl.roleNameImplClass != null) ? AuthConstraintImpl.roleNameImplClass : (AuthConstraintImpl.roleNameImplClass = AuthConstraintImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RoleNameImpl")), 6, ___uri, ___local, ___qname, __atts));
                    return;
                }
                // An element that matches no expected child in this state is passed to the base
                // handler below.
                break;

            case 7:
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;

            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Cases 1, 4 and 5 fall through to 6. For an empty auth-constraint element, for example,
         * the id is taken, the state runs 1, 4, 5, 6, and the end tag then pops the attributes and
         * sets state 7.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(this.state)
            {
            case 1:
                int idx = context.getAttribute("", "");
                if(idx >= 0)
                {
                    String v = context.eatAttribute(idx);
                    eatText0(v);
                }
                this.state = 4;
                // fall through

            case 4:
                this.state = 5;
                // fall through

            case 5:
                this.state = 6;
                // fall through

            case 6:
                // Only the matching end tag completes the element; any other end tag in these
                // states goes to the base handler.
                if("auth-constraint" == ___local && "" == ___uri)
                {
                    context.popAttributes();
                    this.state = 7;
                    return;
                }
                break;

            case 7:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * In state 1 only the expected attribute name moves to state 2; any other name pushes the
         * state forward to 6 and leaves the event to the base handler.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(this.state)
            {
            case 1:
                if("" == ___local && "" == ___uri)
                {
                    this.state = 2;
                    return;
                }
                this.state = 4;
                // fall through

            case 4:
                this.state = 5;
                // fall through

            case 5:
                this.state = 6;
                break;

            case 7:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(this.state)
            {
            case 1:
                int idx = context.getAttribute("", "");
                if(idx >= 0)
                {
                    String v = context.eatAttribute(idx);
                    eatText0(v);
                }
                this.state = 4;
                // fall through

            case 4:
                this.state = 5;
                // fall through

            case 5:
                this.state = 6;
                break;

            case 7:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;

            case 3:
                // State 3 follows the attribute's text; closing the attribute resumes at state 4,
                // ready for a description.
                if("" == ___local && "" == ___uri)
                {
                    this.state = 4;
                    return;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in state 2 is the id value; text in states 1, 4 and 5 only advances the state to 6.
         */
        public void handleText(String value)
            throws SAXException
        {
            try
            {
            	switch(this.state)
                {
                case 1:
                    int idx = context.getAttribute("", "");
                    if(idx >= 0)
                    {
                        String v = context.eatAttribute(idx);
                        eatText0(v);
                    }
                    this.state = 4;
                    // fall through

                case 4:
                    this.state = 5;
                    // fall through

                case 5:
                    this.state = 6;
                    break;

                case 7:
                    revertToParentFromText(value);
                    return;

                case 2:
                    // Stores the id, then state 3 waits for the attribute to close.
                    eatText0(value);
                    this.state = 3;
                    return;
                }
            }
            catch (RuntimeException e)
            {
                // A RuntimeException from any branch is reported through
                // handleUnexpectedTextException rather than propagated.
                handleUnexpectedTextException(value, e);
            }
            return;
        }

        private void eatText0(String value)
            throws SAXException
        {
            try
            {
                // addToIdTable registers the value in the context's id table, and its return value
                // becomes the stored id.
                AuthConstraintImpl.this._Id = context.addToIdTable(value);
            }
            catch(Exception e)
            {
                // A conversion failure is reported through the handler instead of being thrown, so
                // _Id keeps its previous value.
                handleParseConversionException(e);
            }
        }

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "--------");
        }

        protected Unmarshaller(UnmarshallingContext context, int state)
        {
            this(context);
            // Assigned after the chained constructor, so the given state replaces whatever the
            // base setup chose.
            this.state = state;
        }
    }

}

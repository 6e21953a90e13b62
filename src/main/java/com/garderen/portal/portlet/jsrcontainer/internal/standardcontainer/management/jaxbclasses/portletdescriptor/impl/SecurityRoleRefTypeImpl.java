/*
 * Maps an XML element, made of any number of description children, a role-name, an optional
 * role-link and one attribute, onto plain fields, and converts it both ways. Serialising writes
 * the descriptions first, then role-name every time, then role-link only when it is set, and
 * writes the attribute only when the identifier is non-null. Parsing goes through the nested
 * Unmarshaller, a numbered-state event handler. Its methods write straight into the enclosing
 * object's fields and hand description and role-link content to spawned child handlers. Class
 * objects for the interface and child implementations are looked up by name on first use and
 * cached in static fields.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.RoleLinkType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.SecurityRoleRefType;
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
 * Fields are protected and written directly by the nested Unmarshaller during parsing, so the
 * setters are not on the parse path.
 */
public class SecurityRoleRefTypeImpl implements SecurityRoleRefType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Starts as an empty, non-null list, so serialisation can take its size and the Unmarshaller
     * can append to it without a null check.
     */
    protected ListImpl _Description = new ListImpl(new ArrayList<>());
    protected RoleLinkType _RoleLink;
    protected String _RoleName;
    protected String _Id;
    /**
     * Assigned once in the static initialiser at the end of the class, from the cached lookup of
     * the version class.
     */
    public final static Class version;
    /**
     * Filled on the first createRawValidator call and shared by every later validator this class
     * creates.
     */
    private static Grammar schemaFragment;
    static Class jaxbVersionClass;

    /**
     * Loads the interface class by name only while the static cache is null; later calls return
     * the cached Class object.
     */
    private final static Class PRIMARY_INTERFACE_CLASS()
    {
        if (securityRoleRefTypeClass == null)
        {
            return (securityRoleRefTypeClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.SecurityRoleRefType"));
        } else
        {
            return securityRoleRefTypeClass;
        }
    }

    /**
     * Returns the backing list itself, so elements a caller adds or removes are the ones
     * serializeElementBody writes out.
     */
    public List getDescription()
    {
        return _Description;
    }
    
    public RoleLinkType getRoleLink()
    {
        return _RoleLink;
    }
    
    public void setRoleLink(RoleLinkType value)
    {
        _RoleLink = value;
    }
    
    public String getRoleName()
    {
        return _RoleName;
    }
    
    public void setRoleName(String value)
    {
        _RoleName = value;
    }
    
    public String getId()
    {
        return _Id;
    }
    
    public void setId(String value)
    {
        _Id = value;
    }
    
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }
    
    /**
     * Writes the child elements in content order. For each child it starts the element, lets the
     * child add namespace URIs and then attributes, closes each of those phases, and only then
     * writes the body. The serializer's phase calls run in that fixed sequence.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        for(int len = _Description.size(); idx != len; idx++)
        {
          context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "description");
          int childIdx = idx;
          context.childAsURIs((JAXBObject)_Description.get(childIdx));
          context.endNamespaceDecls();
          childIdx = idx;
          context.childAsAttributes((JAXBObject)_Description.get(childIdx));
          context.endAttributes();
          context.childAsElementBody((JAXBObject)_Description.get(idx));
          context.endElement();
        }
        // role-name is written even when _RoleName is null; the text call then gets null and any
        // exception it throws goes to the conversion handler.
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "role-name");
        context.endNamespaceDecls();
        context.endAttributes();
        // A failure converting the name to text is passed to Util.handlePrintConversionException
        // instead of propagating directly, and the element is still closed afterwards.
        try
        {
            context.text(_RoleName);
        }
        catch(Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // role-link is optional: nothing is written for it when the field is null, so a parsed
        // document with no role-link serialises back without one.
        if(_RoleLink != null)
        {
          context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "role-link");
          context.childAsURIs((JAXBObject)_RoleLink);
          context.endNamespaceDecls();
          context.childAsAttributes((JAXBObject)_RoleLink);
          context.endAttributes();
          context.childAsElementBody((JAXBObject)_RoleLink);
          context.endElement();
        }
    }
    
    /**
     * Emits at most one attribute, and only when _Id is non-null. Its text goes through the same
     * conversion-exception handler as the role name.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Description.size();
        if(_Id != null)
        {
          context.startAttribute("", "");
          try
          {
              context.text(_Id);
          }
          catch(Exception e)
          {
              Util.handlePrintConversionException(this, e, context);
          }
          context.endAttribute();
        }
    }
    
    /**
     * Writes the same sequence of description, role-name and role-link elements as
     * serializeElementBody, including the null check on the role link.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        for(int len = _Description.size(); idx != len; idx++)
        {
          context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "description");
          int childIdx = idx;
          context.childAsURIs((JAXBObject)_Description.get(childIdx));
          context.endNamespaceDecls();
          childIdx = idx;
          context.childAsAttributes((JAXBObject)_Description.get(childIdx));
          context.endAttributes();
          context.childAsElementBody((JAXBObject)_Description.get(idx));
          context.endElement();
        }
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "role-name");
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            context.text(_RoleName);
        }
        catch(Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        if(_RoleLink != null)
        {
          context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "role-link");
          context.childAsURIs((JAXBObject)_RoleLink);
          context.endNamespaceDecls();
          context.childAsAttributes((JAXBObject)_RoleLink);
          context.endAttributes();
          context.childAsElementBody((JAXBObject)_RoleLink);
          context.endElement();
        }
    }
    
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Description.size();
    }
    
    /**
     * Shares the lazily filled securityRoleRefTypeClass cache with PRIMARY_INTERFACE_CLASS, so
     * whichever runs first does the class lookup.
     */
    public Class getPrimaryInterface()
    {
        return securityRoleRefTypeClass != null ? securityRoleRefTypeClass : (securityRoleRefTypeClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.SecurityRoleRefType"));
    }
    
    /**
     * Deserialises the grammar only while the static cache is null. It then wraps the cached
     * grammar in a fresh REDocumentDeclaration on every call, so callers never share a declaration
     * object.
     */
    public DocumentDeclaration createRawValidator()
    {
        if(schemaFragment == null)
        {
            schemaFragment = SchemaDeserializer.deserialize("" + "" + "");
        }
        return new REDocumentDeclaration(schemaFragment);
    }
    
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying the same
     * message, so the lazy lookups elsewhere need no throws clause.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    // Each handler re-dispatches on the new state until the event is consumed or rejected.
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * Starts in state 0, the field initialised by the superclass. In that state the attribute
         * is checked before any child element.
         */
        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "-------------");
        }
        
        /**
         * Lets a handler begin at an arbitrary state instead of 0, after running the normal
         * constructor.
         */
        protected Unmarshaller(UnmarshallingContext context, int state)
        {
            this(context);
            this.state = state;
        }
        
        /**
         * Reports the enclosing instance as the object being built, which is the one whose fields
         * the event methods fill.
         */
        public Object owner()
        {
            return SecurityRoleRefTypeImpl.this;
        }
        
        /**
         * Tag names are matched with ==, so a branch is taken only when the context passes the
         * same String instances as the literals. Example path for a description then a role-name:
         * 0 goes to 3, description moves to 4, then after the child returns to 5 and its end tag
         * to 6, role-name moves to 7.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            while(true)
            {
            switch(state)
            {
            // Before the first child element, any pending attribute matching the empty namespace
            // and name is taken from the context and stored into _Id. Then control falls through
            // to state 3 in the same loop.
            case 0:
                int idx = context.getAttribute("", "");
                if(idx >= 0)
                {
                    final String v = context.eatAttribute(idx);

                        eatText0(v);
                    state = 3;
                    continue;
                }
                state = 3;
                continue;

            // Descriptions are optional. Any other element moves on to state 6 and is re-examined
            // there without returning.
            case 3:
                if("description" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
                {
                    context.pushAttributes(__atts, true);
                    state = 4;
                    return;
                }
                state = 6;
                continue;

            // Inside a description start tag, the lang attribute is consumed and the same event is
            // forwarded to whatever handler the context now reports as current. Without that
            // attribute the event falls to the superclass.
            case 4:
                idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                break;

            // A description here loops back to state 4, which is how several descriptions are read
            // one after another. role-name moves to state 7, where its text is expected.
            case 6:
                if("description" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
                {
                    context.pushAttributes(__atts, true);
                    state = 4;
                    return;
                }
                if("role-name" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
                {
                    context.pushAttributes(__atts, true);
                    state = 7;
                    return;
                }
                break;

            // After role-name, a role-link element is optional. Anything else moves to 12, where
            // the element belongs to the parent.
            case 9:
                if("role-link" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
                {
                    context.pushAttributes(__atts, true);
                    state = 10;
                    return;
                }
                state = 12;
                continue;

            // Once this element's content is complete, the event is passed back to the parent
            // handler through the revert call.
            case 12:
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
         * Stores the attribute text unchanged, with no whitespace processing, unlike the role
         * name. Failures are reported through handleParseConversionException.
         */
        private void eatText0(final String v)
            throws SAXException
        {
            try
            {
                _Id = v;
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }
        
        /**
         * End tags close the element opened in states 4, 7 and 10 once the child handler has moved
         * this handler to 5, 8 or 11. Each of those pops the attributes pushed on entry before
         * advancing.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while(true)
            {
            switch(state)
            {
            case 0:
                int idx = context.getAttribute("", "");
                if(idx >= 0)
                {
                    final String v = context.eatAttribute(idx);

                        eatText0(v);
                    state = 3;
                    continue;
                }
                state = 3;
                continue;

            case 3:
                state = 6;
                continue;

            // Closing a description returns to state 6, so another description or the role-name
            // can follow.
            case 5:
                if("description" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
                {
                    context.popAttributes();
                    state = 6;
                    return;
                }
                break;

            case 4:
                idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    return;
                }
                break;

            // Closing role-name moves to 9, where the optional role-link is decided.
            case 8:
                if("role-name" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
                {
                    context.popAttributes();
                    state = 9;
                    return;
                }
                break;

            // Closing role-link ends the content, so every later event goes to the parent.
            case 11:
                if("role-link" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
                {
                    context.popAttributes();
                    state = 12;
                    return;
                }
                break;

            case 9:
                state = 12;
                continue;

            case 12:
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
         * Attribute events drive the path 0 to 1 to 2 to 3 for the attribute with the empty
         * namespace and name. Any other attribute skips ahead to state 3 and then 6.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while(true)
            {
              switch(state)
              {
                // A matching attribute start moves to state 1, where handleText stores its value
                // through eatText0.
                case 0:
                    if("" == ___local && "" == ___uri)
                    {
                        state = 1;
                        return;
                    }
                    state = 3;
                continue;

                case 3:
                    state = 6;
                continue;

                // The lang attribute on a description spawns a DescriptionTypeImpl child handler,
                // which resumes this one at state 5. The child is appended to the list straight
                // away, before its content is read.
                case 4:
                {
                    if("lang" == ___local && "http://www.w3.org/XML/1998/namespace" == ___uri)
                    {
                        _Description.add((DescriptionTypeImpl) spawnChildFromEnterAttribute((descriptionTypeImplClass != null ? descriptionTypeImplClass : (descriptionTypeImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.DescriptionTypeImpl"))), 5, ___uri, ___local, ___qname));
                        return;
                    }
                }break;

                case 9:
                    state = 12;
                continue;

                case 12:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;

                default:
                    break;
              }
            super.enterAttribute(___uri, ___local, ___qname);
            return;
            }
        }
        
        /**
         * Mirrors the other event methods for states 0, 3, 4, 9 and 12. State 2 completes the
         * attribute path started in enterAttribute.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                case 0:
                    int idx = context.getAttribute("", "");
                    if(idx >= 0)
                    {
                        final String v=context.eatAttribute(idx);
                            eatText0(v);
                        state = 3;
                        continue;
                    }
                    state = 3;
                    continue;

                // Leaving the matched attribute after its value was stored advances to state 3,
                // ready for the first child element.
                case 2:
                    if("" == ___local && "" == ___uri)
                    {
                        state = 3;
                        return;
                    }
                    break;

                case 3:
                {
                    state = 6;
                }continue;

                case 4:
                    idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    break;

                case 9:
                    state = 12;
                    continue;

                case 12:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;

                default:
                    break;
                }
            super.leaveAttribute(___uri, ___local, ___qname);
            return;
            }
        }
        
        /**
         * Every RuntimeException raised while dispatching text, including casts on spawned
         * children, is handed to handleUnexpectedTextException with the offending text.
         */
        public void handleText(final String value)
            throws SAXException
        {
            try
            {
                while(true)
                {
                switch(state)
            {
            case 0:
                int idx = context.getAttribute("", "");
                if(idx >= 0)
                {
                    final String v=context.eatAttribute(idx);
                        eatText0(v);
                    state = 3;
                    continue;
                }
                state = 3;
                continue;

            case 3:
                state = 6;
                continue;

            case 4:
                {
                idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().text(value);
                    return;
                }
                // When a description carries no lang attribute, the text itself spawns the
                // description child, again resuming at state 5.
                _Description.add((DescriptionTypeImpl) spawnChildFromText(
                	(descriptionTypeImplClass != null ? descriptionTypeImplClass : (descriptionTypeImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.DescriptionTypeImpl"))), 5, value));
                return;
                }

            // Text inside the attribute goes to _Id, and state 2 then waits for the attribute's
            // end.
            case 1:
                eatText0(value);
                state = 2;
                return;

            // Role name text is stored with whitespace collapsed, and state 8 then waits for the
            // role-name end tag.
            case 7:
                eatText1(value);
                state = 8;
                return;

            case 9:
                state = 12;
                continue;

            case 12:
                revertToParentFromText(value);
                return;

            // Role-link text spawns a RoleLinkTypeImpl child that resumes this handler at state
            // 11. That child is assigned to _RoleLink, replacing any earlier value.
            case 10:
                _RoleLink = ((RoleLinkTypeImpl) (spawnChildFromText((roleLinkTypeImplClass != null ? roleLinkTypeImplClass : (roleLinkTypeImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.RoleLinkTypeImpl"))), 11, value)));
                return;
            // Text arriving in any state without a case here is dropped without an error.
            default:
            return;
            }
                }
            }
            catch(RuntimeException e)
            {
            handleUnexpectedTextException(value, e);
            }
        }
        
        private void eatText1(String value)
            throws SAXException
        {
            try
            {
                // XML Schema collapse trims the ends and reduces each whitespace run to one space.
                // For example, "  admin   user " becomes "admin user".
                _RoleName = WhiteSpaceProcessor.collapse(value);
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }
    }

    /**
     * Lazily filled Class caches used by the Unmarshaller when spawning child handlers and by the
     * primary-interface lookups.
     */
    static Class descriptionTypeImplClass;
    static Class roleLinkTypeImplClass;
    static Class securityRoleRefTypeClass;

    /**
     * During class initialisation jaxbVersionClass is still null, so the lookup runs here. A
     * missing class surfaces as NoClassDefFoundError while the class loads.
     */
    static 
    {
        version = (jaxbVersionClass!=null)?
            jaxbVersionClass:
            (jaxbVersionClass = SecurityRoleRefTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion"));
    }
}

/*
 * Models an XML element that holds a list of description elements, one portlet-mode element and an
 * optional id attribute, and converts it between XML and objects. On output, serializeAttributes
 * supplies the id and serializeElementBody writes every description and then the portlet-mode
 * element. Each element is written in the start/end call order that XMLSerializer needs. On input,
 * the inner Unmarshaller is a state machine fed SAX-style events through an UnmarshallingContext:
 * it stores the id, spawns DescriptionTypeImpl and PortletModeTypeImpl children, and returns
 * control to its parent once the portlet-mode element has ended. Class objects for the interface
 * and child types are loaded by name on first use and cached in static fields.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.CustomPortletModeType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletModeType;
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

public class CustomPortletModeTypeImpl implements CustomPortletModeType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Description children, filled by the unmarshaller and walked by the serializers; the
     * constructor creates it empty, so it is never null.
     */
    protected ListImpl _Description;
    /**
     * The single portlet-mode child, set through setPortletMode or by the unmarshaller in state 7,
     * and written by serializeElementBody whether or not it has been set.
     */
    protected PortletModeType _PortletMode;
    /**
     * Optional id text; serializeAttributes writes it only when it is non-null.
     */
    protected String _Id;
    public final static Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion.class);
    /**
     * Grammar built by the first createRawValidator call and then shared by every instance.
     */
    private static Grammar schemaFragment;
    static Class jaxbVersionClass;
    /**
     * Loads the primary interface by name on the first call, caches it in
     * customPortletModeTypeClass and returns the cached Class on later calls.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        if (customPortletModeTypeClass
                == null) {
            customPortletModeTypeClass = (customPortletModeTypeClass =  loadClass ("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.CustomPortletModeType"));
        }

        return customPortletModeTypeClass;
    }

    static Class customPortletModeTypeClass;

    static {
        // Runs once when the class is initialized; if the version class cannot be found, loadClass
        // turns the failure into a NoClassDefFoundError at that point.
        if ((jaxbVersionClass)== null) {
            jaxbVersionClass = (jaxbVersionClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion"));
        }

    }

    /**
     * Starting with an empty list means the size() calls in the serializers need no null check and
     * a fresh object serializes zero descriptions.
     */
    public CustomPortletModeTypeImpl() {
        this._Description = new ListImpl(new ArrayList());
    }

    /**
     * Returns the field itself rather than a copy, so callers add or remove descriptions directly
     * and the serializers see those changes.
     */
    public List getDescription() {
        return _Description;
    }

    public PortletModeType getPortletMode() {
        return _PortletMode;
    }

    public void setPortletMode(PortletModeType value) {
        _PortletMode = value;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    /**
     * Each call creates a new handler bound to this instance, so the values it parses are stored
     * in this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    public void serializeElementBody(XMLSerializer context)
            throws SAXException {
        {
            int idx = 0;
            int len = this._Description.size();
            while (idx!= len) {
                        {
                            // Each description follows the serializer's order: start the element,
                            // declare child namespaces, close the namespace declarations, write
                            // attributes, close the attributes, write the body, end the element.
                            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "description");
                            {
                                // idx0 and idx1 copy idx, while idx2 post-increments it, so all
                                // three child calls address the same description and the loop
                                // advances exactly once per element; with an empty list len is 0
                                // and nothing is written.
                                int idx0 = idx;
                                context.childAsURIs(((JAXBObject) this._Description.get(idx0)));
                            }
                            context.endNamespaceDecls();
                            {
                                int idx1 = idx;
                                context.childAsAttributes(((JAXBObject) this._Description.get(idx1)));
                            }
                            context.endAttributes();
                            {
                                int idx2 = (idx++);
                                context.childAsElementBody(((JAXBObject) this._Description.get(idx2)));
                            }
                            context.endElement();
                        }
                    }

        }
        {
            // Written after all descriptions, so the output always ends with portlet-mode, the
            // same order the unmarshaller accepts: states 3 to 6 for descriptions, then 7 to 8.
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet-mode");
            {
                context.childAsURIs(((JAXBObject) this._PortletMode));
            }
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) this._PortletMode));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) this._PortletMode));
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
            throws SAXException {
        {
            int idx = 0;
            int len = this._Description.size();
            while (idx!= len) {
                        idx += 1;
                    }

        }
        // The attribute is emitted only for a non-null id; a failure while converting the text is
        // passed to Util.handlePrintConversionException instead of escaping from this method.
        if (this._Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(this._Id);
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    /**
     * Produces the same output as serializeElementBody, with every description followed by the
     * portlet-mode element.
     */
    public void serializeAttributeBody(XMLSerializer context)
            throws SAXException {
        {
            int idx = 0;
            int len = this._Description.size();
            while (idx!= len) {
                        {
                            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "description");
                            {
                                int idx0 = idx;
                                context.childAsURIs(((JAXBObject) this._Description.get(idx0)));
                            }
                            context.endNamespaceDecls();
                            {
                                int idx1 = idx;
                                context.childAsAttributes(((JAXBObject) this._Description.get(idx1)));
                            }
                            context.endAttributes();
                            {
                                int idx2 = (idx++);
                                context.childAsElementBody(((JAXBObject) this._Description.get(idx2)));
                            }
                            context.endElement();
                        }
                    }

        }
        {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet-mode");
            {
                context.childAsURIs(((JAXBObject) this._PortletMode));
            }
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) this._PortletMode));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject) this._PortletMode));
            context.endElement();
        }
    }

    public void serializeURIs(XMLSerializer context)
            throws SAXException {
        {
            int idx = 0;
            int len = this._Description.size();
            while (idx!= len) {
                        idx += 1;
                    }

        }
    }

    public Class getPrimaryInterface() {
        return PRIMARY_INTERFACE_CLASS();
    }

    /**
     * The grammar is deserialized only while schemaFragment is still null; each call then wraps
     * the shared grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize(
                    ("")
            );
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Child implementation classes, loaded by name the first time the unmarshaller spawns a
     * description child or a portlet-mode child.
     */
    static Class descriptionTypeImplClass;
    static Class portletModeTypeImplClass;
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so that static
     * initializers and inline expressions can call this method without a throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // State machine: 0-2 id attribute, 3-6 description elements, 7-8 portlet-mode element, 9 done.
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Lets a caller start the machine at a later state: the public constructor runs first, and
         * then state is overwritten.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The enclosing object, whose fields this handler fills.
         */
        public Object owner() {
            return CustomPortletModeTypeImpl.this;
        }

        /**
         * States 0 and 3 are transient: they change state and continue, which dispatches the same
         * event again. Example: a description start tag arrives in state 0 without an id, so
         * attIdx is negative and the state moves to 3; on the next pass the tag matches
         * description, its attributes are pushed and the handler stops in state 4.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
                throws SAXException {
            int attIdx;
            do {
                switch (state) {
                    case 0:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String $value = context.eatAttribute(attIdx);
                            eatText0($value);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case 3:
                        // Names are compared with ==, which matches only when the context passes
                        // the very same interned strings as these literals.
                        if (("description" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return ;
                        }
                        // Any element other than description moves the machine to 6, where
                        // portlet-mode is also accepted, so descriptions are optional.
                        state = 6;
                        continue;
                    case 9:
                        // State 9 means this element is complete, so the event belongs to the
                        // parent and control reverts to it.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case 4:
                        // A description has been opened. If it carries xml:lang, that attribute is
                        // consumed and the event goes to whichever handler is then current;
                        // otherwise the base class gets the event.
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                    default:
                        break;
                    case 6:
                        if (("description" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return ;
                        }
                        // portlet-mode is accepted only from state 6, that is, after zero or more
                        // complete descriptions.
                        if (("portlet-mode" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return ;
                        }
                        break;
                }
                // Events that the current state does not handle go to the base class handler, and
                // then the loop exits.
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            } while (true);
        }

        /**
         * Stores the raw attribute text as the id, with no type conversion.
         */
        private void eatText0(final String $value)
                throws SAXException {
            try {
                _Id = ($value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Follows the same transient-state rules as enterElement. End tags matter only in states 5
         * and 8, where a description or the portlet-mode element closes.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            do {
                switch (state) {
                    case 0:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String $value = context.eatAttribute(attIdx);
                            eatText0($value);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case 3:
                        // An end tag in state 3 means no description came; state 6 does not handle
                        // it, so it ends up with the base class.
                        state = 6;
                        continue;
                    case 9:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case 4:
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    default:
                        break;
                    // Closing portlet-mode pops the attributes pushed in enterElement's state 6
                    // and completes this element at state 9.
                    case 8:
                        if (("portlet-mode" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case 5:
                        // Closing a description returns the machine to 6, so another description
                        // or the portlet-mode element can follow; popAttributes balances the push
                        // made when the element was entered.
                        if (("description" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case 6:
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            } while (true);
        }

        /**
         * Only the start of the id attribute (state 0 to 1) and xml:lang on a description (state
         * 4) are handled here; other attributes in state 0 or 3 skip ahead to 6.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            do {
                switch (state) {
                    case 0:
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue;
                    case 9:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case 4:
                        if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                            // The description child is spawned from this attribute event with 5,
                            // the state whose leaveElement case closes a description, and is
                            // appended to the list.
                            _Description.add(((DescriptionTypeImpl)spawnChildFromEnterAttribute(((descriptionTypeImplClass == null)?(descriptionTypeImplClass =  loadClass ("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.DescriptionTypeImpl")):descriptionTypeImplClass), 5, ___uri, ___local, ___qname)));
                            return ;
                        }
                        break;
                    default:
                        break;
                    case 3:
                        state = 6;
                        continue;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            } while (true);
        }

        /**
         * Mirrors leaveElement for attribute ends; state 2 is the only state that completes an
         * attribute of this element itself.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            do {
                switch (state) {
                    case 0:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String $value = context.eatAttribute(attIdx);
                            eatText0($value);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case 9:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    // State 2 is reached after the id text; the matching attribute end finishes
                    // the id and moves to 3, where the descriptions begin.
                    case 2:
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case 4:
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    default:
                        break;
                    case 3:
                        state = 6;
                        continue;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            } while (true);
        }

        /**
         * Text events drive the id value and the content of both kinds of child. Any
         * RuntimeException is caught around the whole dispatch.
         */
        public void handleText(final String $value)
                throws SAXException {
            try {
                int attIdx;
                do {
                    switch (state) {
                        case 0:
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                String $value2 = context.eatAttribute(attIdx);
                                eatText0($value2);
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        case 9:
                            revertToParentFromText($value);
                            return ;
                        // State 1 follows the start of the id attribute, so this text is the id
                        // value; state 2 then waits for the attribute end.
                        case 1:
                            eatText0($value);
                            state = 2;
                            return ;
                        case 4:
                            // A description opened without a pending xml:lang attribute gets its
                            // text below instead.
                            attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text($value);
                                return ;
                            }
                            // Description content with no xml:lang: the child is spawned from the
                            // text itself, continues with state 5 and is appended to the list.
                            _Description.add(((DescriptionTypeImpl)spawnChildFromText(((descriptionTypeImplClass == null)?(descriptionTypeImplClass =  loadClass ("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.DescriptionTypeImpl")):descriptionTypeImplClass), 5, $value)));
                            return ;
                        case 7:
                            // Text inside portlet-mode spawns the PortletModeTypeImpl child with
                            // state 8, where leaveElement expects the portlet-mode end tag; the
                            // new child replaces any earlier value.
                            _PortletMode = ((PortletModeTypeImpl)spawnChildFromText(((portletModeTypeImplClass == null)?(portletModeTypeImplClass =  loadClass ("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletModeTypeImpl")):portletModeTypeImplClass), 8, $value));
                            return ;
                        case 3:
                            state = 6;
                            continue;
                        default:
                            break;
                        case 6:
                            break;
                    }
                    // Text in state 6 or in any unlisted state ends the loop without reaching the
                    // base class, so it is dropped.
                    break;
                } while (true);
            } catch (RuntimeException e) {
                // Runtime failures while handling text are passed to handleUnexpectedTextException
                // together with the offending text.
                handleUnexpectedTextException($value, e);
            }
        }

    }

}

/*
 * Maps a portlet descriptor's custom window state entry between XML and Java objects. It holds an
 * ordered list of description children, one window-state child and an optional id string. The
 * serialize methods write every description element in list order and then the window-state
 * element, driving each child through its URIs, then its attributes, then its body. The inner
 * Unmarshaller is a numbered-state machine fed SAX-style element, attribute and text events. It
 * stores the id, spawns description and window-state child objects into this instance's fields,
 * and returns control to the parent once the window-state element has closed.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.CustomWindowStateType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.WindowStateType;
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

public class CustomWindowStateTypeImpl
        implements CustomWindowStateType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Child set by the unmarshaller in state 7 from a spawned WindowStateTypeImpl; both serialize
     * body methods write it after all descriptions.
     */
    protected WindowStateType _WindowState;

    /**
     * Live list with no setter: callers change it through getDescription. Serialization casts each
     * entry to JAXBObject, and the unmarshaller appends DescriptionTypeImpl children in document
     * order.
     */
    protected List _Description = new ListImpl(new ArrayList());

    /**
     * Raw string stored by eatText0 without conversion; serializeAttributes writes it only when it
     * is non-null.
     */
    protected String _Id;

    public static final Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion.class);

    /**
     * Static, so it is shared by every instance: it is filled on the first createRawValidator call
     * and reused afterwards.
     */
    private static Grammar schemaFragment;

    /**
     * Returns the same class object as getPrimaryInterface.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return CustomWindowStateType.class;
    }

    public WindowStateType getWindowState() {
        return _WindowState;
    }

    public void setWindowState(WindowStateType value) {
        _WindowState = value;
    }

    /**
     * Returns the field itself, so additions and removals by the caller change what is serialized.
     */
    public List getDescription() {
        return _Description;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    /**
     * Each call builds a fresh state machine bound to this instance, so its events write into this
     * object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    public void serializeElementBody(XMLSerializer context) throws SAXException {
        // The loop reads the list through get by index, so the list must not change size while
        // serialization runs.
        int idx = 0;
        int len = _Description.size();
        // uriIndex0 and attIdx0 are copies of idx, so idx advances once per element, at the body
        // call. With two descriptions, element 0 is fully written, idx becomes 1, element 1 is
        // written, idx becomes 2 and the loop ends.
        while (idx != len) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "description");
            int uriIndex0 = idx;
            context.childAsURIs(((JAXBObject) _Description.get(uriIndex0 ++)));
            context.endNamespaceDecls();
            int attIdx0 = idx;
            context.childAsAttributes(((JAXBObject)_Description.get(attIdx0++)));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject)_Description.get(idx++)));
            context.endElement();
        }
        // Written after the description loop, which matches the order that unmarshaller states 3,
        // 6 and 7 accept.
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "window-state");
        context.childAsURIs(((JAXBObject) _WindowState));
        context.endNamespaceDecls();
        context.childAsAttributes(((JAXBObject) _WindowState));
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) _WindowState));
        context.endElement();
    }

    /**
     * Only the id is emitted as an attribute. A failure while writing its text goes to
     * Util.handlePrintConversionException instead of propagating directly.
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException {
        int idx = 0;
        int len = _Description.size();
        if (_Id != null) {
            context.startAttribute("", "");
            try {
                context.text(_Id);
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    /**
     * Emits the same element sequence as serializeElementBody: descriptions in list order, then
     * window-state.
     */
    public void serializeAttributeBody(XMLSerializer context) throws SAXException {
        int idx = 0;
        int len = _Description.size();
        while (idx != len) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "description");
            int uriIndex0 = idx;
            context.childAsURIs(((JAXBObject) _Description.get(uriIndex0 ++)));
            context.endNamespaceDecls();
            int attIdx0 = idx;
            context.childAsAttributes(((JAXBObject)_Description.get(attIdx0++)));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject)_Description.get(idx++)));
            context.endElement();
        }
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "window-state");
        context.childAsURIs(((JAXBObject) _WindowState));
        context.endNamespaceDecls();
        context.childAsAttributes(((JAXBObject) _WindowState));
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) _WindowState));
        context.endElement();
    }

    /**
     * Declares no namespace URIs of its own; the children declare theirs when serialized as
     * elements.
     */
    public void serializeURIs(XMLSerializer context) throws SAXException {
        int idx = 0;
        int len = _Description.size();
    }

    public Class getPrimaryInterface() {
        return (CustomWindowStateType.class);
    }

    /**
     * The first call deserializes the grammar and caches it in schemaFragment; each call still
     * returns a new REDocumentDeclaration over that shared grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((
                    ""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * State machine that fills this object from SAX events.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Lets a machine start at a given state instead of the default one, which is set by the
         * delegated constructor.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance that the spawned children and scalar values are stored
         * into.
         */
        public Object owner() {
            return CustomWindowStateTypeImpl.this;
        }

        /**
         * Typical run: state 0 moves to 3, an opening description moves to 4, its text spawns a
         * child and leaves the parent at 5, the closing description moves to 6, an opening
         * window-state moves to 7, its text spawns a child leading to 8, the close leads to 9, and
         * the next event reverts to the parent. In every handler, continue re-dispatches the same
         * event after a state change, and break hands it to the superclass as unexpected.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
                throws SAXException {
            int attIdx;
            UnmarshallingEventHandler child;
            while (true) {
                switch (state) {
                    // State 0 looks for the id attribute among the current attributes and consumes
                    // it into _Id before any child element is matched. In both cases it moves to 3
                    // and re-examines the same event.
                    case 0:
                        attIdx = (context).getAttribute("", "");
                        if (attIdx >= 0) {
                            final String v = (context).eatAttribute(attIdx);
                            eatText0(v);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case 3:
                        // The == tests compare references, so they match only when the context
                        // supplies the same string instances as these literals.
                        if (("description" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            (context).pushAttributes(__atts, true);
                            // The attributes stay pushed until the matching leaveElement in state
                            // 5 pops them.
                            state = 4;
                            return;
                        }
                        // The first element is not a description, so state 6 decides whether it is
                        // a window-state.
                        state = 6;
                        continue;
                    case 4:
                        // Consuming xml:lang raises attribute events, and enterAttribute case 4
                        // spawns the description child from them. The current event is then
                        // replayed on that child, which is now the current handler.
                        attIdx = (context).getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            (context).consumeAttribute(attIdx);
                            child = (context).getCurrentHandler();
                            child.enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        break;
                    case 6:
                        // Looping back to 4 lets any number of descriptions come before the single
                        // window-state.
                        if (("description" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            (context).pushAttributes(__atts, true);
                            state = 4;
                            return;
                        }
                        if (("window-state" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            (context).pushAttributes(__atts, true);
                            state = 7;
                            return;
                        }
                        break;
                    // State 9 means the window-state has been closed, so any later element belongs
                    // to the parent.
                    case 9:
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
         * Stores the text as-is. Any exception raised here is passed to
         * handleParseConversionException rather than thrown directly.
         */
        private void eatText0(final String value)
                throws SAXException {
            try {
                _Id = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            UnmarshallingEventHandler child;
            while (true) {
                switch (state) {
                    case 0:
                        attIdx = (context).getAttribute("", "");
                        if (attIdx >= 0) {
                            final String v = (context).eatAttribute(attIdx);
                            eatText0(v);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    // A closing tag with no id or description seen moves straight to 6, then falls
                    // to the superclass as unexpected.
                    case 3:
                        state = 6;
                        continue;
                    case 4:
                        attIdx = (context).getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            (context).consumeAttribute(attIdx);
                            child = (context).getCurrentHandler();
                            child.leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    case 5:
                        // State 5 is where a finished description child resumes this parent.
                        // Popping undoes the push from state 3 or 6 and returns to 6 for another
                        // description or the window-state.
                        if (("description" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            (context).popAttributes();
                            state = 6;
                            return;
                        }
                        break;
                    case 8:
                        // State 8 is where the window-state child resumes this parent. Closing it
                        // leads to 9, after which every event reverts to the parent.
                        if (("window-state" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            (context).popAttributes();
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

        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            while (true) {
                switch (state) {
                    case 0:
                        // The id attribute opens; state 1 waits for its text value.
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return;
                        }
                        state = 3;
                        continue;
                    case 3:
                        state = 6;
                        continue;
                    case 4:
                        if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                            // The child starts from the xml:lang attribute event and, once
                            // finished, resumes this machine at state 5.
                            _Description.add(((DescriptionTypeImpl) spawnChildFromEnterAttribute((DescriptionTypeImpl.class), 5, ___uri, ___local, ___qname)));
                            return;
                        }
                        break;
                    case 9:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    default:
                        break;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            UnmarshallingEventHandler child;
            while (true) {
                switch (state) {
                    case 0:
                        attIdx = (context).getAttribute("", "");
                        if (attIdx >= 0) {
                            final String v = (context).eatAttribute(attIdx);
                            eatText0(v);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case 2:
                        // Closing the id attribute after its text moves on to the
                        // description/window-state part at 3.
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return;
                        }
                        break;
                    case 3:
                        state = 6;
                        continue;
                    case 4:
                        attIdx = (context).getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            (context).consumeAttribute(attIdx);
                            child = (context).getCurrentHandler();
                            child.leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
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

        public void handleText(final String value)
                throws SAXException {
            try {
                int attIdx;
                UnmarshallingEventHandler child;
                while (true) {
                    switch (state) {
                        case 0:
                            attIdx = (context).getAttribute("", "");
                            if (attIdx >= 0) {
                                final String v = (context).eatAttribute(attIdx);
                                eatText0(v);
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        // Text in state 1 is the id attribute's value; state 2 then waits for that
                        // attribute to close.
                        case 1:
                            eatText0(value);
                            state = 2;
                            return;
                        case 3:
                            state = 6;
                            continue;
                        case 4:
                            attIdx = (context).getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (attIdx >= 0) {
                                (context).consumeAttribute(attIdx);
                                child = (context).getCurrentHandler();
                                child.text(value);
                                return;
                            }
                            // A description without xml:lang is spawned directly from its text;
                            // this parent resumes at 5.
                            _Description.add(((DescriptionTypeImpl) spawnChildFromText((DescriptionTypeImpl.class), 5, value)));
                            return;
                        case 7:
                            // The window-state child is built from its text, and this machine
                            // resumes at 8 when that child finishes.
                            _WindowState = ((WindowStateTypeImpl) spawnChildFromText((WindowStateTypeImpl.class), 8, value));
                            return;
                        case 9:
                            revertToParentFromText(value);
                            return;
                        // Text in any other state is dropped silently, unlike element and
                        // attribute events, which reach the superclass.
                        default:
                            return;
                    }
                }
            } catch (RuntimeException e) {
                // Any RuntimeException thrown while handling text, including one from a spawned
                // child, is reported through handleUnexpectedTextException.
                handleUnexpectedTextException(value, e);
            }
        }
    }

}

/*
 * Maps one listener-class element of a web application descriptor to a Java object holding its
 * text content and an optional id, and converts it in both directions for the JAXB reference
 * runtime. Serialization writes the element with the id as an attribute when the id is set, then
 * the content as text. Parsing is done by the inner Unmarshaller, a state machine driven by
 * SAX-style events. It reads the id attribute first, then the text, and finally hands control back
 * to the parent handler. Both directions share the two protected fields, and the unmarshaller
 * writes them directly through the enclosing instance.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ListenerClass;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ListenerClassImpl implements ListenerClass, JAXBObject, RIElement,
        UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {

    /**
     * Element text; serialized as-is and replaced by the last text the unmarshaller accepts in
     * state 4.
     */
    protected String _Content;
    /**
     * Optional identifier; when null, serialization omits the attribute, and when parsed it is
     * stored as the value returned from the context's id table.
     */
    protected String _Id;

    @Override
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    @Override
    public String ____jaxb_ri____getLocalName() {
        return "listener-class";
    }

    /**
     * Loads the ListenerClass interface on the first call and caches it in listenerClassType, so
     * later calls skip Class.forName; getPrimaryInterface repeats the same logic.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return listenerClassType == null ? (listenerClassType = ListenerClassImpl
                .loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ListenerClass"))
                : listenerClassType;
    }

    @Override
    public String getContent() {
        return _Content;
    }

    @Override
    public void setContent(String value) {
        _Content = value;
    }

    @Override
    public String getId() {
        return _Id;
    }

    @Override
    public void setId(String value) {
        _Id = value;
    }

    @Override
    public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingEventHandler createUnmarshaller(
            com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext context) {
        return new ListenerClassImpl.Unmarshaller(context);
    }

    @Override
    public void serializeElementBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException {
        // The start tag, namespace declarations, attributes and text must be emitted in this
        // order, because the serializer accepts attributes only between endNamespaceDecls and
        // endAttributes.
        context.startElement("", "listener-class");
        context.endNamespaceDecls();
        if (_Id != null) {
            context.startAttribute("", "");
            try {
                // onID gives the serializer the chance to record or convert the id for this
                // object; any conversion failure is reported through Util instead of aborting the
                // whole element.
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }

            context.endAttribute();
        }

        context.endAttributes();

        try {
            // Content is written even when null; how a null is rendered, or which error is raised,
            // is left to the serializer and the catch below.
            context.text(_Content);

        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }

        context.endElement();
    }

    @Override
    public void serializeAttributes(
            com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    @Override
    public void serializeAttributeBody(
            com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException {
        // Emits exactly the same output as serializeElementBody, including the start and end tags.
        context.startElement("", "listener-class");
        context.endNamespaceDecls();
        if (_Id != null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }

            context.endAttribute();
        }

        context.endAttributes();

        try {
            context.text(_Content);

        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }

        context.endElement();
    }

    @Override
    public void serializeURIs(
            com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    @Override
    public String ____jaxb____getId() {
        return _Id;
    }

    @Override
    public Class getPrimaryInterface() {
        return listenerClassType == null ? (listenerClassType = ListenerClassImpl
                .loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ListenerClass"))
                : listenerClassType;
    }

    @Override
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is deserialized lazily, once per class, and then shared by every validator
        // created afterwards.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer
                    .deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(
                schemaFragment);
    }

    /**
     * Evaluated during class initialization, so a missing JAXBVersion class fails loading of
     * ListenerClassImpl with NoClassDefFoundError; jaxbVersionClass has no initializer of its own,
     * so the value cached here is not reset by the declarations below.
     */
    public static final Class version = (ListenerClassImpl.jaxbVersionClass == null ? (ListenerClassImpl.jaxbVersionClass =
            ListenerClassImpl
                    .loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion"))
            : ListenerClassImpl.jaxbVersionClass);
    private static com.sun.msv.grammar.Grammar schemaFragment;
    static Class jaxbVersionClass;
    static Class listenerClassType;

    /**
     * Wraps Class.forName and turns the checked ClassNotFoundException into an Error, so that
     * static field initializers can call it.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Event handler states: 0 waits for the start tag, 1 has pushed the attributes, 2 and 3 are
     * inside the id attribute, 4 expects content text, 5 expects the end tag, and 6 means
     * finished, so every further event is returned to the parent.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            // Lets a caller resume at a given state rather than 0.
            state = startState;
        }

        public Object owner() {
            // Identifies the object being filled in; eatText0 and eatText1 write into this same
            // instance.
            return ListenerClassImpl.this;
        }

        @Override
        public void enterElement(String uri, String local, String qname, Attributes atts)
                throws SAXException {
            // Each state change via continue re-dispatches the event in the new state
            while (true) {
                switch (state) {
                case 6:
                    revertToParentFromEnterElement(uri, local, qname, atts);
                    return;
                case 1: {
                    // State 1 resolves the id attribute from the pushed attribute set before
                    // handling the event itself: it is consumed if present, and the state then
                    // becomes 4 either way. The continue re-dispatches the same start-element
                    // event in state 4, where it reaches the base class.
                    int attIdx = context.getAttribute("", "");
                    if (attIdx >= 0) {
                        String v = context.eatAttribute(attIdx);
                        eatText0(v);

                        state = 4;
                        continue;
                    }
                    state = 4;
                }
                    continue;
                case 0: {
                    // Only a listener-class start tag in no namespace is accepted in state 0; any
                    // other element is passed to the base class handler.
                    if (("listener-class" == local) && ("" == uri)) {

                        // These attributes stay pushed until popAttributes in leaveElement, and
                        // state 1 reads the id from them.
                        context.pushAttributes(atts, true);

                        state = 1;
                        return;
                    }
                }
                }
                // Reached for each event not consumed above, for example an unexpected child
                // element, so the base class decides how to report it.
                super.enterElement(uri, local, qname, atts);
                return;
            }
        }

        private void eatText0(String value) throws SAXException {
            try {

                // Routes the raw value through the context's id table and keeps the returned
                // string; conversion failures go to handleParseConversionException rather than
                // propagating.
                _Id = context.addToIdTable(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        @Override
        public void leaveElement(String uri, String local, String qname)
                throws SAXException {
            while (true) {
                switch (state) {
                case 6:
                    revertToParentFromLeaveElement(uri, local, qname);
                    return;
                case 1: {
                    // An end tag can arrive directly in state 1, for example for an element with
                    // no attributes or text; the id is resolved first, and the loop then
                    // re-dispatches the event in state 4.
                    int attIdx = context.getAttribute("", "");
                    if (attIdx >= 0) {
                        String v = context.eatAttribute(attIdx);
                        eatText0(v);

                        state = 4;
                        continue;
                    }
                    state = 4;
                }
                    continue;
                case 5: {
                    // In state 5, the matching end tag balances the earlier pushAttributes. Moving
                    // to state 6 makes the next event revert to the parent.
                    if (("listener-class" == local) && ("" == uri)) {

                        context.popAttributes();

                        state = 6;
                        return;
                    }
                }
                }
                super.leaveElement(uri, local, qname);
                return;
            }
        }

        @Override
        public void enterAttribute(String uri, String local, String qname)
                throws SAXException {
            switch (state) {
            case 6:
                revertToParentFromEnterAttribute(uri, local, qname);
                return;
            case 1: {
                // An attribute event for the id name in state 1 starts the explicit attribute
                // path: its text arrives in state 2, and its end moves to state 4. Any other
                // attribute moves to state 4 and is handed to the base class without re-dispatch.
                if (("" == local) && ("" == uri)) {

                    state = 2;
                    return;
                }
                state = 4;
            }
            }
            super.enterAttribute(uri, local, qname);
        }

        @Override
        public void leaveAttribute(String uri, String local, String qname)
                throws SAXException {
            while (true) {
                switch (state) {
                case 6:
                    revertToParentFromLeaveAttribute(uri, local, qname);
                    return;
                // Closes the id attribute once its text has been consumed in state 2; a
                // non-matching name breaks out to the base class.
                case 3: {
                    if (("" == local) && ("" == uri)) {

                        state = 4;
                        return;
                    }
                }
                    break;
                case 1: {
                    int attIdx = context.getAttribute("", "");
                    if (attIdx >= 0) {
                        String v = context.eatAttribute(attIdx);
                        eatText0(v);

                        state = 4;
                        continue;
                    }
                    state = 4;
                }
                    continue;
                }
                // Any state or name not handled above, including state 3 with the wrong name, is
                // delegated here.
                super.leaveAttribute(uri, local, qname);
                return;
            }
        }

        @Override
        public void handleText(String value) throws SAXException {
            try {
                while (true) {
                    switch (state) {
                    case 6:
                        revertToParentFromText(value);
                        return;
                    // Text seen while inside the id attribute becomes the id, and state 3 then
                    // waits for the attribute to end.
                    case 2:
                        eatText0(value);

                        state = 3;
                        return;
                    case 1: {
                        int attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);

                            state = 4;
                            continue;
                        }
                        state = 4;
                    }
                        continue;
                    // The first text in state 4 becomes the content; moving to state 5 means only
                    // the end tag is expected next.
                    case 4:
                        eatText1(value);

                        state = 5;
                        return;
                    // Text in states 0, 3 and 5 is ignored without an error.
                    default:
                        return;
                    }
                }
            } catch (RuntimeException e) {
                // Runtime failures during text handling, including those raised from re-dispatched
                // states, are reported with the offending text instead of being thrown.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(String value) throws SAXException {
            try {

                // Stores the text unchanged; no conversion is applied.
                _Content = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }
    }

}

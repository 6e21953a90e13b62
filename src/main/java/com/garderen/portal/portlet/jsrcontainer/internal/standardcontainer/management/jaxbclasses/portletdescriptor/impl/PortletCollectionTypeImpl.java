/*
 * Holds an ordered list of portlet-name values and converts it to and from XML. While reading, the
 * inner Unmarshaller runs a small state machine over SAX-style events. Each portlet-name element
 * in the portlet-app namespace pushes its attributes, its text becomes a PortletNameTypeImpl child
 * appended to the list, and its end tag pops the attributes. While writing, the serializer methods
 * walk the same list and emit one portlet-name element per entry. The list is the only instance
 * state both directions share; createRawValidator caches a grammar in a static field used by all
 * instances.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl;

import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletCollectionType;

import java.util.ArrayList;

public class PortletCollectionTypeImpl implements PortletCollectionType, com.sun.xml.bind.JAXBObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallableObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializable, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.ValidatableObject {

    /**
     * Entries are appended in document order while reading and written back in list order, so the
     * list's order is the element order.
     */
    protected com.sun.xml.bind.util.ListImpl _PortletName = new com.sun.xml.bind.util.ListImpl(new ArrayList());
    public final static java.lang.Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion.class);

    /**
     * Returns the field itself rather than a copy, so a caller's additions or removals change what
     * is serialized.
     */
    public java.util.List getPortletName() {
        return _PortletName;
    }

    public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext context) {
        return new PortletCollectionTypeImpl.Unmarshaller(context);
    }

    public void serializeElementBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException {
        // Each pass writes one portlet-name element. With two entries the loop runs twice and
        // stops when idx equals len. An empty list writes nothing.
        int idx = 0;
        int len = _PortletName.size();
        while (idx!= len) {
            // The calls must keep this order: start tag, namespace declarations,
            // endNamespaceDecls, attributes, endAttributes, body, endElement.
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet-name");
            // idx_0 and idx_1 are copies, so the URI and attribute steps read the current entry
            // without moving idx. Only the body call below advances to the next entry.
            int idx_0 = idx;
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) _PortletName.get(idx_0 ++)));
            context.endNamespaceDecls();
            int idx_1 = idx;
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _PortletName.get(idx_1 ++)));
            context.endAttributes();
            context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _PortletName.get(idx ++)));
            context.endElement();
        }
    }

    public void serializeAttributes(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException {
        int idx = 0;
        int len = _PortletName.size();
    }

    public void serializeAttributeBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException {
        int idx = 0;
        int len = _PortletName.size();
        while (idx!= len) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet-name");
            int idx_0 = idx;
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) _PortletName.get(idx_0 ++)));
            context.endNamespaceDecls();
            int idx_1 = idx;
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _PortletName.get(idx_1 ++)));
            context.endAttributes();
            context.childAsElementBody(((com.sun.xml.bind.JAXBObject) _PortletName.get(idx ++)));
            context.endElement();
        }
    }

    public void serializeURIs(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException {
        int idx = 0;
        int len = _PortletName.size();
    }

    /**
     * States used: 0 is before the first portlet-name, 1 is inside a start tag awaiting text, 2 is
     * after the text, and 3 is after an end tag. In state 3 another portlet-name restarts the
     * cycle, so one or more consecutive elements are accepted.
     */
    public class Unmarshaller
            extends com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a handler resume at a chosen state, for example 3 once an element has already been
         * read.
         */
        protected Unmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            // The outer instance is the object whose list this handler fills.
            return PortletCollectionTypeImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
                throws org.xml.sax.SAXException
        {
            int attIdx;
            switch (state) {
                case  3 :
                    // Uses == on the strings, so a match needs the exact same String instances as
                    // these literals. A match yields 1, anything else -1.
                    attIdx = ___local == "portlet-name" ? "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri ? 1 : -1 : -1;
                    if (attIdx!= (-1)) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return;
                    }
                    // In state 3 a different element lies outside this collection, so handling
                    // returns to the enclosing handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                case  0 :
                    attIdx = ___local == "portlet-name" ? "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri ? 1 : -1 : -1;
                    if (attIdx!= (-1)) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return;
                    }
                    // In state 0 an unexpected element falls through to the base handler.
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                case  2 :
                    // State 2 is reached after the text was consumed. The matching end tag pops
                    // the attributes pushed in enterElement, and state 3 then allows another
                    // portlet-name or a hand-back to the parent.
                    if ((___local == "portlet-name")&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws org.xml.sax.SAXException
        {
            switch (state) {
                // After a complete element, any attribute event belongs to the enclosing content.
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
                throws org.xml.sax.SAXException
        {
            try {
                // Inside do/while(false), continue jumps to the false condition and leaves the
                // loop, acting like break once the child has been added.
                do {
                    switch (state) {
                        case  3 :
                            revertToParentFromText(value);
                            return;
                        case  1 :
                            // The text is parsed into a new PortletNameTypeImpl. The 2 is the
                            // state that the end-tag branch of leaveElement expects next.
                            _PortletName.add(((PortletNameTypeImpl) spawnChildFromText(PortletNameTypeImpl.class, 2, value)));
                            continue;
                    }
                    // In states 0 and 2, text is ignored here without error.
                    break;
                } while (false);
            } catch (RuntimeException e) {
                // Runtime failures while turning text into a child are passed to
                // handleUnexpectedTextException instead of escaping the SAX callback.
                handleUnexpectedTextException(value, e);
            }
        }

    }

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return PortletCollectionType.class;
    }

    /**
     * Reports the interface type, not the implementation class.
     */
    public java.lang.Class getPrimaryInterface() {
        return PortletCollectionType.class;
    }

    private static com.sun.msv.grammar.Grammar schemaFragment;

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call and reused by later calls on any instance. Each
        // call still wraps it in a new declaration object.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

}

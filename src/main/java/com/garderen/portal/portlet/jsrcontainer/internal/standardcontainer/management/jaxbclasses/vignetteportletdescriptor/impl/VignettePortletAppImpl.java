/*
 * Maps the vignette-portlet-app element, the outer element whose content
 * VignettePortletAppTypeImpl handles, to and from XML. serializeBody writes the tag and, inside
 * it, the superclass's namespace declarations, attributes and body, in that fixed order.
 * createUnmarshaller returns a state machine that takes the opening tag, delegates the nested
 * portlet-communication content to the superclass's handler, and on the closing tag pops its
 * attributes and starts returning events to its parent. The interface Class and the validation
 * grammar are cached in static fields on first use.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VignettePortletAppImpl extends com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.VignettePortletAppTypeImpl implements com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.VignettePortletApp, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Public constant referring to this package's JAXBVersion class, assigned once at class
     * initialization.
     */
    public final static java.lang.Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.JAXBVersion.class);
    /**
     * Validation grammar shared by every instance, created lazily in createRawValidator.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * Package-visible cache for the VignettePortletApp interface Class; it is null until one of
     * the two lookup methods runs.
     */
    static java.lang.Class vignettePortletAppClass;

    /**
     * Resolves the interface once through loadClass and then returns the cached value.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        if (vignettePortletAppClass == null) {
            vignettePortletAppClass = (loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.VignettePortletApp"));
        }
        return vignettePortletAppClass;
    }

    /**
     * Matches the tag written in serializeBody and tested in the Unmarshaller's enterElement and
     * leaveElement.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "vignette-portlet-app";
    }

    /**
     * A new handler per call, each tied to this instance, so the parsed content fills this object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new VignettePortletAppImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The serializer needs namespace declarations closed before attributes and attributes
        // closed before content, which is why the superclass parts come in this order.
        context.startElement("", "vignette-portlet-app");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Writes nothing, since serializeBody already emits this element's attributes through the
     * superclass.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Shares the static cache with PRIMARY_INTERFACE_CLASS, so whichever runs first performs the
     * load.
     */
    public java.lang.Class getPrimaryInterface() {
        if (vignettePortletAppClass == null) {
            vignettePortletAppClass = (loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.VignettePortletApp"));
        }
        return vignettePortletAppClass;
    }

    /**
     * The grammar is built only on the first call; later calls wrap the cached grammar in a fresh
     * REDocumentDeclaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Rethrows a failed lookup as NoClassDefFoundError with the original message, so the lazy
     * lookups that call it declare no checked exception.
     */
    static java.lang.Class loadClass(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * States: 0 awaits the opening vignette-portlet-app tag, 1 awaits the nested
     * portlet-communication element, 2 follows that element's parsing, 3 follows the closing tag
     * and forwards every event to the parent. Unmatched events go to the base class.
     */
    public class Unmarshaller
        extends com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Starts the handler at a given state instead of the one the other constructor sets.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Reports the enclosing VignettePortletAppImpl as the object being filled.
         */
        public java.lang.Object owner() {
            return VignettePortletAppImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
            throws SAXException
        {
            // Names are compared with ==, which succeeds only for the identical String instance,
            // such as an interned name; other events fall through to super.enterElement.
            switch (state) {
                case  0 :
                    if (("vignette-portlet-app" == ___local)&&("" == ___uri)) {
                        // Keeps the start tag's attributes in the context; they are popped in
                        // state 2 when the closing tag arrives.
                        context.pushAttributes(__atts,false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    if (("portlet-communication" == ___local)&&("" == ___uri)) {
                        // The superclass's Unmarshaller, created on this same instance, parses the
                        // portlet-communication content; 2 is given as the state argument, and
                        // state 2 is where leaveElement looks for the closing tag.
                        spawnHandlerFromEnterElement((((VignettePortletAppTypeImpl) VignettePortletAppImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
                case  3 :
                    // The element is already closed, so the event is returned to the enclosing
                    // handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    break;
                case  1 :
                    break;
                case  2 :
                    // Only the matching closing tag completes the element; popAttributes undoes
                    // the push from state 0.
                    if (("vignette-portlet-app" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            // The element defines no attributes; only state 3 redirects attribute events to the
            // parent.
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(java.lang.String value)
            throws SAXException
        {
            try {
                // States 0, 1 and 2 ignore text silently; state 3 forwards it to the parent
                // handler.
                switch (state) {
                    case  0 :
                        break;
                    case  1 :
                        break;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    default:
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                // Runtime failures while forwarding text are routed to
                // handleUnexpectedTextException.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}

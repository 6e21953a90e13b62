/*
 * Binds a single int between XML text and Java during JAXB processing. The nested Unmarshaller
 * receives SAX events, parses the first text chunk into _Value and then hands control back to its
 * parent handler. The serialize methods write _Value back out as decimal text. createRawValidator
 * supplies a schema-based validator. Class objects and the schema grammar are looked up lazily and
 * cached in static fields shared by all instances.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.ExpirationCacheType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ExpirationCacheTypeImpl implements ExpirationCacheType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * True once setValue or a successful parse stores a value; the serialize methods do not
     * consult it, so an unset instance writes the int default 0.
     */
    protected boolean has_Value;
    protected int _Value;
    /**
     * Resolved during class initialization and cached in jaxbVersionClass; if the class cannot be
     * found, classForName raises NoClassDefFoundError, which fails class initialization.
     */
    public static final Class version = ExpirationCacheTypeImpl.jaxbVersionClass == null ? (ExpirationCacheTypeImpl.jaxbVersionClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion")) : ExpirationCacheTypeImpl.jaxbVersionClass;
    /**
     * Built on the first createRawValidator call and then reused by every instance.
     */
    private static Grammar schemaFragment;
    static Class jaxbVersionClass;
    static Class expirationCacheTypeClass;

    /**
     * Lazily resolves the ExpirationCacheType interface and caches it in the same field that
     * getPrimaryInterface uses.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (expirationCacheTypeClass == null ? (expirationCacheTypeClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.ExpirationCacheType")) : expirationCacheTypeClass);
    }

    public int getValue() {
        return _Value;
    }

    public void setValue(int value) {
        _Value = value;
        // Marks the value as present, which getValue alone cannot distinguish from a default 0.
        has_Value = true;
    }

    /**
     * Each call returns a new handler bound to this instance, so parsed text lands in this
     * object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ExpirationCacheTypeImpl.Unmarshaller(context);
    }

    @Override
	public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        try {
            // printInt renders the int in decimal, so 300 becomes "300"; conversion errors go to
            // Util instead of propagating.
            context.text(DatatypeConverter.printInt(_Value));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }

    }

    /**
     * Emits nothing, because the value is written only as text content.
     */
    @Override
	public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    @Override
	public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        try {
            // Writes the same decimal text as the element body, for when this value is the content
            // of an attribute.
            context.text(DatatypeConverter.printInt(_Value));
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }

    }

	/**
	 * Emits nothing; no namespace URIs are declared for this type.
	 */
	public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (expirationCacheTypeClass == null? (expirationCacheTypeClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.ExpirationCacheType")):expirationCacheTypeClass);
    }

    /**
     * The grammar is deserialized only once, but each call wraps it in a new
     * REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("" +
                "");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so the lookup can run
     * inside static field initializers.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Works as a two-state handler. In state 0, the first text chunk is parsed into the owner's
     * value and the state moves to 1. In state 1, every element, attribute or text event is passed
     * back to the parent handler. In other states, element and attribute events go to the base
     * class.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "--");
        }

        /**
         * Overwrites the state set by the base constructor so parsing can resume partway through;
         * startState 1 makes the very next event return control to the parent.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        @Override
		public Object owner() {
            return (ExpirationCacheTypeImpl.this);
        }

        @Override
		public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (state) {
                case  1 :
                    // Once the value has been read, any further element belongs to the enclosing
                    // content, so it is replayed on the parent.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                default:
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    break;
            }
        }

        @Override
		public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  1 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveElement(___uri, ___local, ___qname);
                    break;
            }
        }

        @Override
		public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  1 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    break;
            }
        }

        @Override
		public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  1 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    break;
            }
        }

        @Override
		public void handleText(String value)
            throws SAXException
        {
            // Runtime exceptions raised while handling text are reported through
            // handleUnexpectedTextException instead of propagating.
            try {
                switch (state) {
                    case  0 :
                        eatText0(value);
                        // Switching to state 1 here means a second text chunk is not parsed again
                        // but passed to the parent.
                        state = 1;
                        return ;
                    case  1 :
                        revertToParentFromText(value);
                        return ;
                    default:
                        // Text that arrives in any state other than 0 or 1 is silently dropped.
                        return ;
                }
            } catch (RuntimeException e) {
                    handleUnexpectedTextException(value, e);
            }
        }

        private void eatText0(String value)
            throws SAXException
        {
            try {
                // Whitespace is collapsed before parsing, so "  300 \n" yields 300. If parseInt
                // throws, neither _Value nor has_Value is changed.
                _Value = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_Value = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}

/*
 * Reads and writes one XML element that adds three attributes, data-source-id, auto-create and
 * search-order, on top of the content handled by SchemaMappingImpl. On input, the inner
 * Unmarshaller is a state machine fed by SAX-style events; it moves through one group of states
 * per attribute and stores each value into the enclosing object's fields. It then passes the rest
 * of the element to the base class's unmarshaller and gives control back to its parent once that
 * finishes. On output, serializeAttributes writes this class's attributes before the inherited
 * ones, while body and URIs come wholly from the base class. Getters return fixed defaults for
 * unset optional values, but fields stay null so those attributes are left out when writing.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimarySchemaMapping;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingEventHandler;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.Util;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.ValidatableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializable;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

/**
 * Each instance keeps its own fields and the fields inherited from SchemaMappingImpl; the inner
 * Unmarshaller and the serialize methods read and write the same fields.
 */
public class PrimarySchemaMappingImpl extends SchemaMappingImpl implements PrimarySchemaMapping, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Stays null until set or read from a search-order attribute; null means the attribute is left
     * out when writing.
     */
    protected java.math.BigInteger _SearchOrder;
    protected java.lang.String _DataSourceId;
    /**
     * Kept as raw attribute text with no whitespace handling or boolean parsing, so any string
     * read from the document is stored unchanged.
     */
    protected java.lang.String _AutoCreate;
    public final static Class version = (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion.class);
    /**
     * Shared by every instance and filled lazily on the first createRawValidator call.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment = null;

    public java.math.BigInteger getSearchOrder() {
        // The null check hands callers a default built from the string "1" while the field stays
        // null, so a default is never written back out by serializeAttributes.
        if (_SearchOrder == null) {
            return DatatypeConverter.parseInteger(com.sun.xml.bind.DatatypeConverterImpl.installHook("1"));
        } else {
            return _SearchOrder;
        }
    }

    public void setSearchOrder(java.math.BigInteger value) {
        _SearchOrder = value;
    }

    public java.lang.String getDataSourceId() {
        return _DataSourceId;
    }

    public void setDataSourceId(java.lang.String value) {
        _DataSourceId = value;
    }

    public java.lang.String getAutoCreate() {
        // When unset, callers see "true", but the field stays null, so an element read without
        // auto-create is also written without it.
        if (_AutoCreate == null) {
            return "true";
        } else {
            return _AutoCreate;
        }
    }

    public void setAutoCreate(java.lang.String value) {
        _AutoCreate = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        // The handler is bound to this object, so the values it reads go straight into this
        // instance's fields.
        return new PrimarySchemaMappingImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // This class adds no element content of its own.
        super.serializeBody(context);
    }

    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // data-source-id is written on every call, even when _DataSourceId is null, unlike the two
        // optional attributes below.
        context.startAttribute("", "data-source-id");
        try {
            context.text(_DataSourceId, "DataSourceId");
        } catch (java.lang.Exception e) {
            // A conversion failure is passed to Util.handlePrintConversionException together with
            // this object, and then the attribute is closed as usual.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        // Only an explicitly set value is written; the "true" default from getAutoCreate is never
        // written.
        if (_AutoCreate!= null) {
            context.startAttribute("", "auto-create");
            try {
                context.text(_AutoCreate, "AutoCreate");
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_SearchOrder!= null) {
            context.startAttribute("", "search-order");
            try {
                // printInteger gives the integer's lexical form; for example, a value of 3 is
                // written as "3".
                context.text(DatatypeConverter.printInteger(_SearchOrder), "SearchOrder");
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // This class's attributes are written before the inherited ones.
        super.serializeAttributes(context);
    }

    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        super.serializeURIs(context);
    }

    public Class getPrimaryInterface() {
        return (com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimarySchemaMapping.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        // Each call makes a new declaration object, but all of them wrap the one shared grammar.
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    private static final Class PRIMARY_INTERFACE_CLASS() {
        return (com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimarySchemaMapping.class);
    }

    // States: 0-2 data-source-id, 3-5 auto-create, 6-8 search-order, 9-10 inherited content.
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-----------");
        }

        /**
         * Lets a caller begin the machine at a chosen state instead of the one set by the public
         * constructor.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public java.lang.Object owner() {
            // The enclosing PrimarySchemaMappingImpl is the object that this handler fills.
            return PrimarySchemaMappingImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            // States 3 and 6 end with continue instead of return, so a single event can pass
            // through several attribute groups in one call before it is acted on.
            while (true) {
                switch (state) {
                    case  10 :
                        // By state 10 the inherited content has been handled, so the event goes
                        // back to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    case  3 :
                        // Attributes that came with the start tag are looked up in the context; if
                        // auto-create is present, its value is taken with eatAttribute and stored.
                        attIdx = context.getAttribute("", "auto-create");
                        if (attIdx >= 0) {
                            final java.lang.String $value = context.eatAttribute(attIdx);
                            eatText3($value);
                            state = 6;
                            continue;
                        }
                        // A missing auto-create is allowed: the machine moves on to search-order
                        // and _AutoCreate keeps its earlier value.
                        state = 6;
                        continue;
                    case  9 :
                        // Either way, the remaining content is handed to a SchemaMappingImpl
                        // unmarshaller for this same object, and control comes back in state 10.
                        if (("config-properties" == ___local)&&("" == ___uri)) {
                            // The cast followed by .new makes the base class's inner handler, so
                            // inherited fields are filled on this instance rather than on a new
                            // object.
                            spawnHandlerFromEnterElement((((SchemaMappingImpl) PrimarySchemaMappingImpl.this).new Unmarshaller(context)), 10, ___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        spawnHandlerFromEnterElement((((SchemaMappingImpl) PrimarySchemaMappingImpl.this).new Unmarshaller(context)), 10, ___uri, ___local, ___qname, __atts);
                        return ;
                    case  6 :
                        attIdx = context.getAttribute("", "search-order");
                        if (attIdx >= 0) {
                            final java.lang.String $value = context.eatAttribute(attIdx);
                            eatText2($value);
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case  0 :
                        // Unlike the other two attributes, data-source-id has no skip branch here;
                        // if it is absent, the machine stays in state 0 and the event goes to the
                        // base handler.
                        attIdx = context.getAttribute("", "data-source-id");
                        if (attIdx >= 0) {
                            final java.lang.String $value = context.eatAttribute(attIdx);
                            eatText1($value);
                            state = 3;
                            continue;
                        }
                        break;
                }
                break;
            }
            // Reached when state 0 finds no data-source-id or when the state has no case here,
            // such as the in-attribute states 1, 2, 4, 5, 7 and 8.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        private void eatText1(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Stored exactly as received, with no whitespace collapsing.
                _DataSourceId = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText2(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Whitespace is collapsed before parsing, so " 12 " becomes 12; text that is not
                // an integer causes an exception that goes to handleParseConversionException, and
                // the field is left unchanged.
                _SearchOrder = DatatypeConverter.parseInteger(WhiteSpaceProcessor.collapse(value));
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText3(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Like data-source-id, the value is kept as raw text.
                _AutoCreate = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            // This follows the same attribute walk as enterElement, so an element with no child
            // content still passes through states 3 and 6 before it ends.
            int attIdx;
            while (true) {
                switch (state) {
                    case  10 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    case  3 :
                        attIdx = context.getAttribute("", "auto-create");
                        if (attIdx >= 0) {
                            final java.lang.String $value = context.eatAttribute(attIdx);
                            eatText3($value);
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  9 :
                        // Even when the element ends here, the base-class handler is started so it
                        // can process the end of the element, and control comes back in state 10.
                        spawnHandlerFromLeaveElement((((SchemaMappingImpl) PrimarySchemaMappingImpl.this).new Unmarshaller(context)), 10, ___uri, ___local, ___qname);
                        return ;
                    case  6 :
                        attIdx = context.getAttribute("", "search-order");
                        if (attIdx >= 0) {
                            final java.lang.String $value = context.eatAttribute(attIdx);
                            eatText2($value);
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    case  0 :
                        attIdx = context.getAttribute("", "data-source-id");
                        if (attIdx >= 0) {
                            final java.lang.String $value = context.eatAttribute(attIdx);
                            eatText1($value);
                            state = 3;
                            continue;
                        }
                        break;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            // Attributes reported as separate events move the machine into an inside-attribute
            // state (1, 4 or 7) that waits for the value in handleText.
            while (true) {
                switch (state) {
                    case  10 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    case  3 :
                        // Any other attribute means auto-create is absent: the machine skips to
                        // state 6 and checks the same attribute against search-order.
                        if (("auto-create" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return;
                        }
                        state = 6;
                        continue;
                    case  9 :
                        spawnHandlerFromEnterAttribute((((SchemaMappingImpl) PrimarySchemaMappingImpl.this).new Unmarshaller(context)), 10, ___uri, ___local, ___qname);
                        return ;
                    case  6 :
                        if (("search-order" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return;
                        }
                        state = 9;
                        continue;
                    case  0 :
                        // In state 0 only data-source-id is accepted; any other attribute goes to
                        // the base handler.
                        if (("data-source-id" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return;
                        }
                        break;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  10 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    case  3 :
                        attIdx = context.getAttribute("", "auto-create");
                        if (attIdx >= 0) {
                            final java.lang.String $value = context.eatAttribute(attIdx);
                            eatText3($value);
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  9 :
                        spawnHandlerFromLeaveAttribute((((SchemaMappingImpl) PrimarySchemaMappingImpl.this).new Unmarshaller(context)), 10, ___uri, ___local, ___qname);
                        return ;
                    case  6 :
                        attIdx = context.getAttribute("", "search-order");
                        if (attIdx >= 0) {
                            final java.lang.String $value = context.eatAttribute(attIdx);
                            eatText2($value);
                            state = 9;
                            continue;
                        }
                        state = 9;
                        continue;
                    // States 2, 5 and 8 wait for the end of the attribute whose value was just
                    // read; a matching end event moves on to the next group's first state.
                    case  2 :
                        if (("data-source-id" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return;
                        }
                        // An end event that does not match the attribute being read falls through
                        // to super.leaveAttribute.
                        break;
                    case  8 :
                        if (("search-order" == ___local)&&("" == ___uri)) {
                            state = 9;
                            return;
                        }
                        break;
                    case  5 :
                        if (("auto-create" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return;
                        }
                        break;
                    case  0 :
                        attIdx = context.getAttribute("", "data-source-id");
                        if (attIdx >= 0) {
                            final java.lang.String $value = context.eatAttribute(attIdx);
                            eatText1($value);
                            state = 3;
                            continue;
                        }
                        break;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text either holds the value of the attribute being read (states 1, 4 and 7) or starts
         * the inherited content (state 9).
         */
        public void handleText(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            try {
                while (true) {
                    switch (state) {
                        case  10 :
                            revertToParentFromText(value);
                            return;
                        case  3 :
                            attIdx = context.getAttribute("", "auto-create");
                            if (attIdx >= 0) {
                                final java.lang.String $value = context.eatAttribute(attIdx);
                                eatText3($value);
                                state = 6;
                                continue;
                            }
                            state = 6;
                            continue;
                        case  9 :
                            spawnHandlerFromText((((SchemaMappingImpl) PrimarySchemaMappingImpl.this).new Unmarshaller(context)), 10, value);
                            return ;
                        case  6 :
                            attIdx = context.getAttribute("", "search-order");
                            if (attIdx >= 0) {
                                final java.lang.String $value = context.eatAttribute(attIdx);
                                eatText2($value);
                                state = 9;
                                continue;
                            }
                            state = 9;
                            continue;
                        case  0 :
                            attIdx = context.getAttribute("", "data-source-id");
                            if (attIdx >= 0) {
                                final java.lang.String $value = context.eatAttribute(attIdx);
                                eatText1($value);
                                state = 3;
                                continue;
                            }
                            // In state 0 with no data-source-id in the context, the text is
                            // dropped and the state stays the same.
                            return;
                        case  1 :
                            // Example for search-order: enterAttribute in state 6 moves to 7,
                            // handleText("5") stores 5 through eatText2 and moves to 8, and
                            // leaveAttribute in state 8 moves to 9.
                            eatText1(value);
                            state = 2;
                            return;
                        case  7 :
                            eatText2(value);
                            state = 8;
                            return;
                        case  4 :
                            eatText3(value);
                            state = 5;
                            return;
                    }
                    break;
                }
            } catch (java.lang.RuntimeException e) {
                // A RuntimeException from any branch is reported through
                // handleUnexpectedTextException along with the text that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}

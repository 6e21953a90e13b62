/*
 * Maps one key with an ordered list of string values to and from XML, as a key element followed by
 * one value element per list entry. Setters and the live value list are filled either by callers
 * or by the nested Unmarshaller, which advances a numbered state as SAX events arrive and writes
 * into the enclosing instance's fields. serializeBody reads the same two fields back out in schema
 * order. createRawValidator supplies a grammar-backed validator whose schema is loaded once and
 * shared by all instances.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperty;

public class ConfigPropertyImpl
    implements com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperty, com.sun.xml.bind.JAXBObject, com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallableObject, com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializable, com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.ValidatableObject
{

    /**
     * Single key text; written as the key element's content and replaced by the unmarshaller when
     * key text arrives.
     */
    protected String _Key;
    /**
     * Holds every value string in document order; serializeBody casts each entry to String, so
     * only strings belong here.
     */
    protected com.sun.xml.bind.util.ListImpl _Value = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
    public final static java.lang.Class version = (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion.class);
    /**
     * Built lazily by createRawValidator and then reused by every instance, since it is static.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (ConfigProperty.class);
    }

    public java.lang.String getKey() {
        return _Key;
    }

    public void setKey(java.lang.String value) {
        _Key = value;
    }

    /**
     * Hands out the field itself, so entries added through the returned list are the ones
     * serializeBody later writes.
     */
    public java.util.List getValue() {
        return _Value;
    }

    /**
     * The handler is an inner class, so whatever it parses lands in this particular instance.
     */
    public com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext context) {
        return new ConfigPropertyImpl.Unmarshaller(context);
    }

    /**
     * Emits the key element first, then one value element per list entry. For key "k" and values
     * ["a","b"] the output is key k, value a, value b.
     */
    public void serializeBody(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int ____value_idx = 0;
        int ____value_len = this._Value.size();
        context.startElement("", "key");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A conversion failure is passed to Util instead of stopping serialization, so later
            // elements are still written.
            context.text(this._Key, "Key");
        } catch (Exception e) {
            com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // Runs once per list entry, so an empty list produces only the key element.
        while (____value_idx!= ____value_len) {
            context.startElement("", "value");
            int ____value_idx_saved = ____value_idx;
            try {
                ____value_idx_saved++;
            } catch (Exception e) {
                com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endNamespaceDecls();
            int ____value_idx_saved_2 = ____value_idx;
            try {
                ____value_idx_saved_2++;
            } catch (Exception e) {
                com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttributes();
            try {
                // The index advances only here, which moves the loop to the next entry.
                context.text(((String)_Value.get(____value_idx++)), "Value");
            } catch (Exception e) {
                com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    /**
     * Writes no attributes, because neither element carries any.
     */
    public void serializeAttributes(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int ____value_idx = 0;
        int ____value_len = this._Value.size();
        while (____value_idx!= ____value_len) {
            try {
                ____value_idx++;
            } catch (Exception e) {
                com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
        }
    }

    public void serializeURIs(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int ____value_idx = 0;
        int ____value_len = this._Value.size();
        while (____value_idx!= ____value_len) {
            try {
                ____value_idx++;
            } catch (Exception e) {
                com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
        }
    }

    public Class getPrimaryInterface() {
        return (ConfigProperty.class);
    }

    /**
     * The first call builds and caches the schema fragment; each call then wraps that shared
     * grammar in a new declaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Tracks position with state: 0 awaits the key start, 1 key text, 2 key end, 3 the first value
     * start, 4 value text, 5 value end, and 6 comes after any value, where another value or a
     * hand-back to the parent may follow.
     */
    public class Unmarshaller
        extends com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a caller resume parsing partway through the sequence instead of at state 0.
         */
        protected Unmarshaller(com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return (ConfigPropertyImpl.this);
        }

        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            // Only the key in state 0 and a value in state 3 or 6 are taken here. Every other case
            // falls through to the base handler.
            switch (state) {
                case  0 :
                    if (("key" == ___local)&&("" == ___uri)) {
                        // Attributes pushed here are popped at the matching end tag in
                        // leaveElement, keeping the context stack balanced.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    if (("value" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 4;
                        return ;
                    }
                    break;
                // In state 6 an element that is not a value belongs to the enclosing content, so
                // control returns to the parent handler.
                case  6 :
                    if (("value" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 4;
                        return ;
                    }
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * End tags close a key in state 2 or a value in state 5. Trace for two values:
         * 0,1,2,3,4,5,6,4,5,6, then the parent takes over.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  2 :
                    if (("key" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  5 :
                    if (("value" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 6;
                        return ;
                    }
                    break;
                // Any end tag seen after the last value closes the parent element, so it is passed
                // up.
                case  6 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Attributes are handed up only in state 6; in any other state they go to the base
         * handler.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  6 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  6 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text is consumed only in states 1 and 4. Text arriving in states 0, 2, 3 or 5 matches no
         * case and is ignored.
         */
        public void handleText(String value)
            throws org.xml.sax.SAXException
        {
            try {
                switch (state) {
                    case  1 :
                        eatText1(value);
                        state = 2;
                        return ;
                    case  4 :
                        eatText2(value);
                        state = 5;
                        return ;
                    // After the last value, text belongs to the parent, so it is forwarded rather
                    // than stored.
                    case  6 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Overwrites the key each time key text is consumed.
         */
        private void eatText1(String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Key = value;
            } catch (Exception e) {
                this.handleParseConversionException(e);
            }
        }

        /**
         * Appends one entry for each value element's text, keeping document order and duplicates.
         */
        private void eatText2(String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Value.add(value);
            } catch (Exception e) {
                this.handleParseConversionException(e);
            }
        }

    }

}

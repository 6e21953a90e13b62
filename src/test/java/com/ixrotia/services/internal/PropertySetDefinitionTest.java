package com.ixrotia.services.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrotia.services.PropertySet;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * A service implementation's configuration definition, validated against a configuration.
 */
public class PropertySetDefinitionTest {

    @Test
    public void missingRequiredListFailsValidation() throws Exception {
        String xml = "<property-set-definition>"
            + "<indexed-property-set-definition key=\"hosts\" required=\"true\">"
            + "<property-set-definition><value-property-definition key=\"name\" type=\"string\"/></property-set-definition>"
            + "</indexed-property-set-definition></property-set-definition>";
        PropertySetDefinition definition = new PropertySetDefinition(DocumentBuilderFactory.newInstance()
            .newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement());
        PropertySet configuration = new PropertySet();

        assertFalse(definition.defaultValidate(configuration, "archive", "bundle", ""));
        assertTrue(configuration.isContainsErrors());
    }
}

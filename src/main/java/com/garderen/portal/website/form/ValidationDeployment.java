/*
 * Feeds validation.xml byte arrays through commons-digester into a ValidatorResources, then has it
 * process what it read; initResources is the one-document case of addResources.
 */
package com.garderen.portal.website.form;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.apache.commons.validator.ValidatorResources;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Builds the commons-validator resources of a form validation document (validation.xml) that a
 * style or an admin component carries, and adds further documents to them.
 */
public class ValidationDeployment
{
    private ValidationDeployment()
    {
    }

    public static ValidatorResources initResources(byte[] validationXMLBytes) throws ValidatorInitializationException
    {
        ValidatorResources resources = new ValidatorResources();
        addResources(resources, new byte[][] { validationXMLBytes });
        return resources;
    }

    /** Reads each document into the resources, then processes them again. */
    public static void addResources(ValidatorResources resources, byte[][] validationXMLBytes) throws ValidatorInitializationException
    {
        try
        {
            for (int i = 0; i < validationXMLBytes.length; i++)
            {
                // A new Digester per document, built from the digester-rules.xml that ships beside
                // ValidatorResources, so each parse starts with fresh rules and an empty stack.
                Digester digester = DigesterLoader.createDigester(ValidatorResources.class.getResource("digester-rules.xml"));
                digester.setNamespaceAware(true);
                digester.setValidating(false);
                digester.setUseContextClassLoader(true);
                // Every entity the document refers to, such as its DTD, resolves to in-memory
                // input, so parsing never fetches one.
                digester.setEntityResolver(new EntityResolver()
                {
                    public InputSource resolveEntity(String publicId, String systemId)
                    {
                        return new InputSource(new StringReader(""));
                    }
                });
                // The resources object is the stack's root, so the rules add each document's forms
                // and constants to it.
                digester.push(resources);
                digester.parse(new ByteArrayInputStream(validationXMLBytes[i]));
            }
            // Runs once, after every document has been read, so process sees them all together;
            // any failure here or in a parse becomes a ValidatorInitializationException, and
            // documents parsed before it stay added.
            resources.process();
        }
        catch (Exception e)
        {
            throw new ValidatorInitializationException(e);
        }
    }
}

package com.ixrotia.conversion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/**
 * Upgrades the stylesheets of a WSUI component in a temporary install folder.
 */
public class WSUIComponentConversionTest {

    private static final String ENVELOPE = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " soap:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
            + "<xsl:transform xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" version=\"1.0\">";

    @Test
    public void keepsDeclaredEncodingAndRestoresStylesheetThatFailsToParse() throws Exception {
        File install = Files.createTempDirectory("wsui").toFile();
        File component = new File(install, "portal/wsui/components/weather");
        component.mkdirs();
        System.setProperty("com.garderen.portal.installdir.path", install.getPath());

        File latin = new File(component, "forecast.xsl");
        Files.write(latin.toPath(), ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + ENVELOPE
                + "<xsl:template match=\"/\">Caf\u00e9</xsl:template></xsl:transform></soap:Envelope>").getBytes("ISO-8859-1"));
        assertTrue(new WSUIComponentConversion().upgrade("4.5", "4.1"));
        String text = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(latin).getDocumentElement().getTextContent();
        assertEquals("Caf\u00e9", text.trim());

        // Unclosed elements: the parse fails and the original file stays in place.
        File broken = new File(component, "broken.xsl");
        byte[] contents = ENVELOPE.getBytes("ISO-8859-1");
        Files.write(broken.toPath(), contents);
        assertFalse(new WSUIComponentConversion().upgrade("4.5", "4.1"));
        assertArrayEquals(contents, Files.readAllBytes(broken.toPath()));
    }
}

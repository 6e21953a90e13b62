/*
 * Reads the three descriptors of a portlet application (the portlet descriptor, the web
 * application descriptor and the extension descriptor) through generated JAXB binding packages,
 * then checks the bound objects field by field. Each test gets a fresh unmarshaller from
 * unmarshaller(), which builds a context for one binding package and goes on only past warnings.
 * The portlet descriptor is loaded as text so that tests can edit it by string replacement before
 * unmarshalling it from memory. The web application descriptor goes through a SAX reader that
 * feeds the unmarshaller's handler and resolves its DTD from the installation directory. Two tests
 * cover rejection: an unknown element, and a value that the binding accepts but validation
 * refuses.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.CustomWindowStateType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.DescriptionType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.InitParamType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletApp;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletModeType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PreferenceType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.SecurityConstraintType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.SecurityRoleRefType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.SupportsType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.ValueType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.PortletCommunication;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.VignettePortletApp;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SecurityRole;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.WebApp;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.WelcomeFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.ValidationEvent;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The descriptors of a portlet application read through the JAXB 1.0 bindings, the way
 * PortletApplicationFactory reads them.
 */
public class DescriptorBindingTest {

    /**
     * Common prefix of the binding packages: unmarshaller("portletdescriptor") gives the context
     * path PACKAGE + "portletdescriptor".
     */
    private static final String PACKAGE =
        "com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.";

    /**
     * A new context and unmarshaller per call, so a setting made by one test, such as validation
     * in the last test, cannot leak into another; an aborted unmarshal surfaces as the
     * UnmarshalException that the rejection tests catch.
     */
    private static Unmarshaller unmarshaller(String binding) throws Exception {
        // The test's class loader is passed so that the generated classes of the package are found
        // on the test classpath.
        Unmarshaller u = JAXBContext.newInstance(PACKAGE + binding, DescriptorBindingTest.class.getClassLoader())
            .createUnmarshaller();
        // As PortletApplicationFactory's handler: errors end the unmarshal.
        u.setEventHandler(event -> event.getSeverity() == ValidationEvent.WARNING);
        return u;
    }

    /**
     * The "\\A" delimiter matches only at the start of input, so next() returns the whole resource
     * as one string; the resource is looked up next to this class, and a missing one fails in the
     * Scanner constructor with a NullPointerException.
     */
    private static String portletXml() {
        return new Scanner(DescriptorBindingTest.class.getResourceAsStream("portlet.xml"), "UTF-8")
            .useDelimiter("\\A").next();
    }

    /**
     * Encodes the text with the platform's default charset so that an edited copy of the
     * descriptor can be unmarshalled from memory.
     */
    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    @Test
    public void readsPortletDescriptor() throws Exception {
        PortletApp app = (PortletApp) unmarshaller("portletdescriptor").unmarshal(stream(portletXml()));
        // The bindings return untyped lists, hence the casts; index 0 is the first portlet of the
        // descriptor.
        PortletType portlet = (PortletType) app.getPortlet().get(0);
        assertEquals("Stocks", portlet.getPortletName().getValue());
        // Index 1 is the second description, and its language attribute is checked.
        assertEquals("de", ((DescriptionType) portlet.getDescription().get(1)).getLang());
        InitParamType param = (InitParamType) portlet.getInitParam().get(0);
        // Name and value are joined so that one assertion checks both.
        assertEquals("symbols=ABC,XYZ", param.getName().getValue() + "=" + param.getValue().getValue());
        // The expiration cache binds to an int, compared with 300 seconds.
        assertEquals(300, portlet.getExpirationCache().getValue());
        SupportsType supports = (SupportsType) portlet.getSupports().get(0);
        assertEquals("text/html", supports.getMimeType().getValue());
        assertEquals("edit", ((PortletModeType) supports.getPortletMode().get(0)).getValue());
        PreferenceType preference = (PreferenceType) portlet.getPortletPreferences().getPreference().get(0);
        assertEquals("symbol", preference.getName().getValue());
        // The preference holds several values; index 1 is the second one.
        assertEquals("XYZ", ((ValueType) preference.getValue().get(1)).getValue());
        // The read-only flag binds to a String, not a boolean, so it is compared with "true".
        assertEquals("true", preference.getReadOnly());
        assertEquals("com.example.Validator", portlet.getPortletPreferences().getPreferencesValidator());
        SecurityRoleRefType roleRef = (SecurityRoleRefType) portlet.getSecurityRoleRef().get(0);
        // The role name is a plain String while the role link is a wrapped type read with
        // getValue().
        assertEquals("admin->manager", roleRef.getRoleName() + "->" + roleRef.getRoleLink().getValue());
        // Custom window states belong to the application, not to a portlet.
        assertEquals("half", ((CustomWindowStateType) app.getCustomWindowState().get(0)).getWindowState().getValue());
        SecurityConstraintType constraint = (SecurityConstraintType) app.getSecurityConstraint().get(0);
        // This value is the one that the validation test replaces with text outside the schema.
        assertEquals("CONFIDENTIAL", constraint.getUserDataConstraint().getTransportGuarantee());
    }

    @Test
    public void readsWebAppDescriptorWithTheInstalledDtd() throws Exception {
        // The handler is a SAX ContentHandler; its result is only available once the parse has
        // finished.
        UnmarshallerHandler handler = unmarshaller("webappdescriptor").getUnmarshallerHandler();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser report element names with their namespace
        // separated, as JAXB's handler expects.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        // The DOCTYPE's system id is answered with the DTD that the installation ships.
        reader.setEntityResolver((publicId, systemId) ->
            new InputSource(new FileInputStream(new File("install/config/dtd/web-app_2_3_dtd"))));
        reader.parse(new InputSource(getClass().getResourceAsStream("web.xml")));
        WebApp webApp = (WebApp) handler.getResult();
        assertEquals("Stock portlets", webApp.getDisplayName().getContent());
        // Distributable is an empty element, so only its presence can be checked.
        assertNotNull(webApp.getDistributable());
        assertEquals("manager", ((SecurityRole) webApp.getSecurityRole().get(0)).getRoleName().getContent());
        assertEquals("index.jsp", ((WelcomeFile) webApp.getWelcomeFileList().getWelcomeFile().get(0)).getContent());
    }

    @Test
    public void readsExtensionDescriptor() throws Exception {
        VignettePortletApp app = (VignettePortletApp) unmarshaller("vignetteportletdescriptor")
            .unmarshal(getClass().getResourceAsStream("vignette-portlet.xml"));
        PortletCommunication communication = (PortletCommunication) app.getPortletCommunication().get(0);
        assertEquals("Stocks", communication.getPortletName());
        assertEquals("quotes", communication.getBroadcastingContext());
        // List equality: both contexts must come back in document order.
        assertEquals(Arrays.asList("symbols", "news"), communication.getListeningContexts().getListeningContext());
    }

    @Test
    public void rejectsUnexpectedElement() throws Exception {
        try {
            // String.replace inserts the unknown element before every occurrence of the keywords
            // element, not only the first.
            unmarshaller("portletdescriptor").unmarshal(stream(portletXml().replace("<keywords>", "<bogus/><keywords>")));
            fail("an unknown element was accepted");
        } catch (UnmarshalException e) {
            // The message is also the assertion text, so a failure shows what the unmarshaller
            // actually reported.
            assertTrue(e.getMessage(), e.getMessage().indexOf("bogus") >= 0);
        }
    }

    @Test
    public void validationRejectsValueOutsideTheSchema() throws Exception {
        // Every occurrence of the guarantee is replaced.
        String text = portletXml().replace("CONFIDENTIAL", "SOMETIMES");
        // The binding itself takes any text; only the schema knows the allowed guarantees.
        unmarshaller("portletdescriptor").unmarshal(stream(text));
        // A second unmarshaller, so validation is on only for this call and the first unmarshal
        // above stays non-validating.
        Unmarshaller validating = unmarshaller("portletdescriptor");
        validating.setValidating(true);
        try {
            validating.unmarshal(stream(text));
            fail("a transport guarantee outside the schema was accepted");
        } catch (UnmarshalException expected) {
        }
    }
}

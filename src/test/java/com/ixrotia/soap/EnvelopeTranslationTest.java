package com.ixrotia.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixrotia.mws.model.MWSConstants;
import com.ixrotia.mws.model.Property;
import com.ixrotia.mws.model.PropertySet;
import com.ixrotia.mws.model.ProtocolDescriptor;
import com.ixrotia.soap.model.Body;
import com.ixrotia.soap.model.Container;
import com.ixrotia.soap.model.Envelope;
import com.ixrotia.soap.model.Fault;
import com.ixrotia.soap.model.Header;
import com.ixrotia.soap.translation.EnvelopeTranslator;
import com.ixrotia.soap.translation.GenericBeanTranslator;
import com.ixrotia.soap.translation.TranslatorRegistry;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class EnvelopeTranslationTest {

    private static final String MWS = "http://www.ixrotia.com/soap/mws";

    private TranslatorRegistry registry() {
        // The MWS client registers its beans the same way.
        TranslatorRegistry registry = new TranslatorRegistry();
        GenericBeanTranslator beans = new GenericBeanTranslator();
        registry.registerTranslator(new QName(MWS, "property"), Property.class, beans);
        registry.registerTranslator(new QName(MWS, "property-set"), PropertySet.class, beans);
        registry.registerTranslator(new QName(MWS, "protocol-descriptor"), ProtocolDescriptor.class, beans);
        return registry;
    }

    private Envelope roundTrip(Envelope env, TranslatorRegistry registry) throws Exception {
        EnvelopeTranslator translator = (EnvelopeTranslator) registry.getTranslator(Constants.QNAME_ENVELOPE);
        StringWriter xml = new StringWriter();
        translator.render(xml, env, registry);
        Envelope back = new Envelope();
        SAXHandler parser = new SAXHandler(new StringReader(xml.toString()));
        parser.init(new AssociationHandler(null, back, translator, registry));
        parser.parse();
        return back;
    }

    @Test
    public void requestWithBeanSurvivesXML() throws Exception {
        Envelope env = new Envelope();
        env.setHeader(new Header());
        env.getHeader().addParameter(MWSConstants.QNAME_PROTOCOL, new ProtocolDescriptor("soap", 1, 2), true);
        Body body = new Body();
        env.setBody(body);
        Container c = new Container(new QName("urn:service", "getView"), MWS);
        PropertySet set = new PropertySet();
        set.addProperty("color", "blue");
        c.addParameter("request", set);
        body.setContents(c);

        Envelope back = roundTrip(env, registry());

        assertEquals(new ProtocolDescriptor("soap", 1, 2), back.getHeader().getParameter(MWSConstants.QNAME_PROTOCOL));
        assertEquals(true, back.getHeader().mustUnderstand(MWSConstants.QNAME_PROTOCOL));
        Container c2 = back.getBody().getContents();
        assertEquals(new QName("urn:service", "getView"), c2.getQName());
        assertEquals("blue", ((PropertySet) c2.getParameter("request")).getProperty("color"));
        assertNull(back.getBody().getFault());
    }

    @Test
    public void faultSurvivesXML() throws Exception {
        Envelope env = new Envelope();
        Body body = new Body();
        env.setBody(body);
        Fault fault = new Fault();
        fault.setFaultCode(Constants.FAULT_CODE_SERVER);
        fault.setFaultString("no such module");
        body.setFault(fault);

        Fault back = roundTrip(env, registry()).getBody().getFault();

        assertEquals(Constants.FAULT_CODE_SERVER, back.getFaultCode());
        assertEquals("no such module", back.getFaultString());
        assertNull(back.getFaultActor());
    }

    private static final String OPEN = "<Envelope xmlns=\"" + Constants.URI_SOAP_ENVELOPE
        + "\" xmlns:SOAP-ENV=\"" + Constants.URI_SOAP_ENVELOPE
        + "\" xmlns:xsi=\"http://www.w3.org/1999/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/1999/XMLSchema\">";
    private static final String FAULT = "<Body><Fault><faultcode>SOAP-ENV:Server</faultcode>"
        + "<faultstring>no such module</faultstring></Fault></Body></Envelope>";

    private Envelope parse(String xml) throws Exception {
        TranslatorRegistry registry = registry();
        Envelope back = new Envelope();
        SAXHandler parser = new SAXHandler(new StringReader(xml));
        parser.init(new AssociationHandler(null, back, registry.getTranslator(Constants.QNAME_ENVELOPE), registry));
        parser.parse();
        return back;
    }

    @Test
    public void envelopeInTheDefaultNamespaceIsRead() throws Exception {
        assertEquals("no such module", parse(OPEN + FAULT).getBody().getFault().getFaultString());
    }

    @Test
    public void headerOfUnknownTypeWithoutMustUnderstandIsSkipped() throws Exception {
        Envelope back = parse(OPEN + "<Header><x:trace xmlns:x=\"urn:x\" xsi:type=\"x:unknown\"><x:a>1</x:a></x:trace>"
            + "<x:user xmlns:x=\"urn:x\" xsi:type=\"xsd:string\">ida</x:user></Header>" + FAULT);
        assertEquals("ida", back.getHeader().getParameter(new QName("urn:x", "user")));
        assertEquals("no such module", back.getBody().getFault().getFaultString());
    }

    @Test
    public void siblingsAndChildrenMayBindOnePrefixToOtherURIs() throws Exception {
        Envelope back = parse(OPEN + "<Header><x:trace xmlns:x=\"urn:a\" xsi:type=\"x:unknown\"><x:a xmlns:x=\"urn:c\">1</x:a></x:trace>"
            + "<x:user xmlns:x=\"urn:b\" xsi:type=\"xsd:string\">ida</x:user></Header>" + FAULT);
        assertEquals("ida", back.getHeader().getParameter(new QName("urn:b", "user")));
    }
}

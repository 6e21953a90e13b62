/*
 * Reports which DOM and XML stub classes and which JAXP factory implementations are in effect, as
 * a list of diagnostic results. The outer diaglet loads shared properties once, keeps the system
 * properties that Props.filter returns for "dom", and registers one inner diagnostic. At run time
 * that diagnostic reads those stored dom properties, filters system properties again for "xml",
 * and then creates each of three JAXP factories to record its class name or the error.
 */
package com.ixrotia.diagnostics.diaglets;

import com.ixrotia.common.Props;
import com.ixrotia.diagnostics.DiagnosticErrorLevel;
import com.ixrotia.diagnostics.DiagnosticResult;
import com.ixrotia.diagnostics.GenericDiaglet;
import com.ixrotia.diagnostics.GenericDiagnostic;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;

public class DOMXMLDiaglet extends GenericDiaglet
{
    private static final LogWrapper LOG = new LogWrapper(DOMXMLDiaglet.class, "com.ixrotia.diagnostics.diaglets");

    /**
     * Holds only "singleton", added in the constructor; getAvailableSystemIDs hands out an
     * iterator over it.
     */
    Set availableSystemIDs;
    /**
     * Starts as an empty Properties, so if Props.load or Props.filter throws, the assignment is
     * skipped and runDiag0 takes its branch that reports JAXP for both DOM and XML.
     */
    Properties diagprops;

    public DOMXMLDiaglet()
    {
        super("DOM/XML");
        availableSystemIDs = new HashSet();
        diagprops = new Properties();
        availableSystemIDs.add("singleton");
        try
        {
            // Loading comes before the filter, and any failure is only printed, so construction
            // still goes on and the diagnostic is still added.
            Props.load();
            Properties props = System.getProperties();
            diagprops = Props.filter(props, "dom");
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        addDiagnostic(new DOMXMLPropertiesDiagnostic());
    }

    public Iterator getAvailableSystemIDs()
    {
        return availableSystemIDs.iterator();
    }

    class DOMXMLPropertiesDiagnostic extends GenericDiagnostic
    {

        /**
         * The systemID argument is not used. Results always come in the same order: DOM stub, XML
         * stub, then the three factories.
         */
        protected List runDiag0(String systemID)
        {
        	String sWarning;
            List resultMessages = new ArrayList();
            Properties DOMXMLProps = diagprops;
            Enumeration DOMXMLPropNames = DOMXMLProps.propertyNames();
            if(DOMXMLPropNames.hasMoreElements())
            {
	            // Only the first name from the enumeration is checked, and Properties gives no
	            // fixed order, so with several dom properties which one is reported can vary.
	            String propName = (String)DOMXMLPropNames.nextElement();
	            String Dvalue = DOMXMLProps.getProperty(propName);
	
	            // The DOM value is read first, and only then are the same variables reused for the
	            // xml properties.
	            DOMXMLProps = Props.filter(System.getProperties(), "xml");
	            DOMXMLPropNames = DOMXMLProps.propertyNames();
	
	            // With no xml property, JAXP is taken to be in use for XML.
	            String Xvalue = null;
	            if(DOMXMLPropNames.hasMoreElements())
	            {
	                propName = (String)DOMXMLPropNames.nextElement();
	                Xvalue = DOMXMLProps.getProperty(propName);
	            }
	
	            // For example, a value of "com.ixrotia.dom.stubs.JAXPDOMStub" gives STATUS, while
	            // any other class name gives a WARNING that includes that name.
	            if(!Dvalue.equals("com.ixrotia.dom.stubs.JAXPDOMStub"))
	                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "DOM stub", "Using outdated DOM Stub - " + Dvalue));
	            else
	                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.STATUS, "DOM stub", "Using JAXP for DOM resolution"));
	            // A null Xvalue, meaning no xml property, is reported as JAXP in use, the same as
	            // the exact JAXPXMLStub name.
	            if(Xvalue != null && !Xvalue.equals("com.ixrotia.dom.stubs.JAXPXMLStub"))
	                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "XML stub", "Using outdated XML Stub - " + Xvalue));
	            else
	                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.STATUS, "XML stub", "Using JAXP for XML resolution"));
            }
            else
            {            	 
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.STATUS, "DOM stub", "Using JAXP for DOM resolution"));
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.STATUS, "XML stub", "Using JAXP for XML resolution"));
            }
            // Each factory has its own try block, so an exception from one lookup still lets the
            // later ones run and be reported.
            try
            {
            	DocumentBuilderFactory DOMfactory = DocumentBuilderFactory.newInstance();
            	// Records the concrete class that newInstance returned, which is the
            	// implementation the JAXP lookup selected at run time.
            	String installedDocumentBuilderFactory = DOMfactory.getClass().getName();
    			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "JAXP Document Builder Factory", installedDocumentBuilderFactory));
            }
            catch(Exception ex)
            {
            	sWarning = "Could not load.  See logs for detailed message.  "+ex.getMessage();
    			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, "JAXP Document Builder Factory", sWarning));
            }
            try
            {           
            	SAXParserFactory SAXfactory = SAXParserFactory.newInstance();
            	String installedSAXParserFactory = SAXfactory.getClass().getName();
    			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "JAXP SAX Factory", installedSAXParserFactory));
            }
            catch(Exception ex)
            {
            	sWarning = "Could not load.  See logs for detailed message.  "+ex.getMessage();
    			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, "JAXP SAX Factory", sWarning));
            }
            try
            {
            	TransformerFactory XSLTfactory = TransformerFactory.newInstance();
            	String installedTransformerFactory = XSLTfactory.getClass().getName();
    			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "JAXP Transformer Factory", installedTransformerFactory));
            }
            catch(Exception ex)
            {
            	sWarning = "Could not load.  See logs for detailed message.  "+ex.getMessage();
    			resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, "JAXP Transformer Factory", sWarning));
            }

            return resultMessages;
        }
    
        DOMXMLPropertiesDiagnostic()
        {
            super("DOM/XML properties", 1);
        }
    }
}

package com.ixrotia.sql.schema.conversions;

import com.ixrotia.dom.SAXUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for the conversion XML.
 *
 */
public class ConversionXMLParser extends DefaultHandler {

  private ConversionXMLParserException errors;

  private ConversionBox conversionBox = new ConversionBox();

  private LinkedList boxList = new LinkedList();

  public ConversionXMLParser(File f) throws ConversionXMLParserException, IOException {
    errors = new ConversionXMLParserException();
    try {
      XMLReader parser = SAXUtils.getSupportedXMLReader(true, f.getParentFile());
      parser.setContentHandler(this);
      parser.setErrorHandler(this);
      parser.parse(new InputSource(f.getAbsolutePath()));

      // error() only records problems, so the parse continues and gathers them all. A fatal error
      // arrives as a SAXException here and joins the same list.
      if (errors.anyErrors()) {
        errors.fillInStackTrace();
        throw errors;
      }
    } catch (SAXException e) {
      errors.addError(e);
      errors.fillInStackTrace();
      throw errors;
    }
  }
  
  /**
   * Elements are matched by qualified name, and others are ignored. A child element before any
   * <conversion> makes removeLast throw NoSuchElementException. The removeLast and add pair leaves
   * the list order unchanged.
   */
  public void startElement(String namespaceURI, String localName, String name, Attributes atts) throws SAXException {
    if ("conversion".equals(name)) {
      conversionBox = new ConversionBox();
      conversionBox.setFrom(atts.getValue("from"));
      conversionBox.setTo(atts.getValue("to"));
      boxList.add(conversionBox);
    } else if ("validator".equals(name)) {
      ValidationWrapper vw = null;
      conversionBox = (ConversionBox)boxList.removeLast();
      vw = new ValidationWrapper(atts.getValue("name"), atts.getValue("code"));
      conversionBox.addValidationWrapper(vw);
      boxList.add(conversionBox);
      
    } else if ("task".equals(name)) {
      // "code" is the class name and "occurs" the type. A missing "occurs" gives a null type
      // rather than "PRE".
      Conversion conversion = new Conversion(atts.getValue("name"), atts.getValue("code"), atts.getValue("occurs"));
      conversionBox = (ConversionBox)boxList.removeLast();
      conversionBox.add(conversion);
      boxList.add(conversionBox);
    } else if ("parameter".equals(name)) {
      String key = atts.getValue("name");
      String value = atts.getValue("value");
      conversionBox = (ConversionBox)boxList.removeLast();
      Conversion procClass = conversionBox.getLastConversion();
      procClass.setParameter(key, value);
      boxList.add(conversionBox);
    }
  }
  
  public void endElement(String namespaceURI, String localName, String name) throws SAXException {
  }
  
  public LinkedList getConversions() {
    return boxList;
  }

  public void error(SAXParseException ex) throws SAXException {
    errors.addError(ex);
  }
}

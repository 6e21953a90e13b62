package com.ixrotia.dom;

import com.ixrotia.dom.stubs.XMLStub;
import com.garderen.portal.log.LogWrapper;

import java.io.File;

import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SAXUtils {
	private static final LogWrapper LOG = new LogWrapper(SAXUtils.class, "com.ixrotia.dom");

  private SAXUtils () {
	  //do nothing
  }

  /**
   * Return a non-validating SAX Parser instance.
   * Use getSupportedSAXParser(boolean) to also control validation.
   */
  public static Parser getSupportedSAXParser() {
    try {
      return getSupportedSAXParser(false);
    } catch (SAXException e) {
      LOG.error("can't get SAX Parser",e);
      return null;
    }
  }

  /**
   * Return a SAX Parser instance.
   *
   * The differences between this method and getSupportedSAXParser()
   *  are:  this method may throw an exception and allows you to
   *  determine whether the parser being returned is validating/
   *  non-validating.
   */
  public static Parser getSupportedSAXParser(boolean validating) throws SAXException {
    return getSupportedSAXParser(validating, null);
  }

  /**
   * Return a new SAX Parser instance.
   *
   * @param baseDir Give a base directory to the EntityResolver to help find
   *                entities on the file system.
   */
  public static Parser getSupportedSAXParser(boolean validating, File baseDir) throws SAXException {
    try {
      XMLStub stub = DOMUtils.getExternalXMLStub();
      Parser parser = stub.getSAXParser(validating);
      if (baseDir!=null) {
        parser.setEntityResolver(new LocalEntityResolver(baseDir));
      }
      return parser;
    } catch (SAXException e) {
      throw e;
    } catch (Exception e) {
      throw new SAXException(e);
    }
  }

  /**
   * Return a new non-validating SAX XMLReader instance.
   */
  public static XMLReader getSupportedXMLReader() {
    try {
      return getSupportedXMLReader(false);
    } catch (SAXException e) {
      LOG.error("can't get SAX Parser",e);
      return null;
    }
  }

  /**
   * Return a new SAX XMLReader instance.
   */
  public static XMLReader getSupportedXMLReader(boolean validating) throws SAXException {
    return getSupportedXMLReader(validating, null);
  }

  /**
   * Return a new SAX XMLReader instance.
   *
   * @param baseDir Give a base directory to the EntityResolver to help find
   *                entities on the file system.
   */
  public static XMLReader getSupportedXMLReader(boolean validating, File baseDir) throws SAXException {
    try {
      XMLStub stub = DOMUtils.getExternalXMLStub();
      XMLReader reader = stub.getXMLReader(validating);
      if (baseDir!=null) {
        reader.setEntityResolver(new LocalEntityResolver(baseDir));
      }
      return reader;
    } catch (SAXException e) {
      throw e;
    } catch (Exception e) {
      throw new SAXException(e);
    }
  }

}

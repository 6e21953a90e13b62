package com.ixrotia.soap;

import com.ixrotia.dom.SAXUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Stack;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 * Runs a SAX1 parse, resolves prefixes itself and forwards each event to the current
 * AssociationHandler, which translators may swap through setAssociationHandler.
 */
public class SAXHandler implements DocumentHandler {
  private Reader reader;
  private Parser parser;
  private Locator locator;

  private AssociationHandler currentAssociationHandler;
  private HeaderDoneListener headerDoneListener;
  
  private NamespaceRegistry nsToURI = new NamespaceRegistry();
  /** The enclosing elements' scopes, restored as each element ends. */
  private Stack scopes = new Stack();
  
  private StringBuffer charBuffer = null;
  private boolean needsCharBuffer = false;

  private boolean keepGoing = true;

  private Writer debugOut = null;
  
  public SAXHandler(Reader reader) {
    this.reader = reader;
  }
  
  /**
   * Must be called before parse, since parser stays null until then.
   */
  public void init(AssociationHandler startHandler) {
    parser = SAXUtils.getSupportedSAXParser();
    parser.setDocumentHandler(this);
    setAssociationHandler(startHandler);
  }
  
  public void parse()
      throws SAXException, IOException {
    parser.parse(new InputSource(reader));
  }


  public void close() throws IOException {
    reader.close();
  }
  
  public void setDocumentLocator(Locator locator) {
    this.locator = locator;
  }
  
  public void setHeaderDoneListener(HeaderDoneListener headerDoneListener) {
    this.headerDoneListener = headerDoneListener;
  }
  
  public HeaderDoneListener getHeaderDoneListener() {
    return headerDoneListener;
  }
  
  /**
   * After this call all later element and text events are dropped, but the parser still reads to
   * the end.
   */
  public void ignoreRemainder() {
    keepGoing = false;
  }

  public void startDocument() {
  }
  
  public void endDocument() {
      if (debugOut != null) {
          try {
              debugOut.close();
          } catch (Exception e) {
          }
      }
  }
  
  public void startElement(String name, AttributeList attrs)
      throws SAXException {
   if (!keepGoing) {
       return;
   }
   try {
      // The first pass registers xmlns: declarations before anything is resolved, so the element
      // and its own attributes can use prefixes declared on it. They go in a scope of the element's
      // own, so they hold only inside it and may rebind a prefix bound outside it.
      scopes.push(nsToURI);
      nsToURI = new NamespaceRegistry(nsToURI);
      int neededAttributeSize = attrs.getLength();
      String defaultURI = nsToURI.getCurrentURI();
      for (int i = 0; i < attrs.getLength(); i++) {
        String attrName = attrs.getName(i);
        // A default "xmlns" attribute with no colon sets the namespace for this unprefixed element;
        // it also passes through as an ordinary attribute with no namespace.
        if ("xmlns".equals(attrName)) {
          defaultURI = attrs.getValue(i);
        }
        if (attrName.startsWith("xmlns:")) {
          nsToURI.addMapping(
              attrName.substring(attrName.indexOf(':') + 1),
              attrs.getValue(i));
          neededAttributeSize--;
        }
      }
      // The array is sized to the non-xmlns attributes only.
      Attribute [] attributes = new Attribute[neededAttributeSize];
      for (int i = 0; i < attrs.getLength(); i++) {
        String attrName = attrs.getName(i);
        if (!attrName.startsWith("xmlns:")) {
            try {
                QName attrQName = nsToURI.resolveFromName(attrName);
                // The array is filled from the end, so attributes come out in reverse. With three
                // attributes, one of them xmlns, the size is 2: the first ordinary attribute goes
                // to index 1 and the second to index 0.
                neededAttributeSize--;
                attributes[neededAttributeSize] = 
                    new Attribute(attrQName, attrs.getValue(i));
            } catch (UnknownNamespaceException une) {
                throw new SAXException("Attribute namespace error.", une);
            }
        }
      }
      // An unprefixed element inherits its enclosing element's namespace, and the resolved
      // namespace is pushed so its children inherit it in turn.
      QName elementQName = nsToURI.resolveFromName(name, 
          defaultURI);
      nsToURI.pushCurrentURI(elementQName.getNamespace());

      // Now that we have attributes, we will pass them
      // to the AssociationHandler.  The translator there
      // should worry about switching associations, etc.
      charBuffer = null;
      // Text collection restarts at every start tag, and characters are kept only if the
      // translator returned true.
      needsCharBuffer = currentAssociationHandler.startElement(
          this,
          elementQName,
          attributes,
          nsToURI);
    } catch (UnknownNamespaceException une) {
        throw new SAXException("Element namespace error.", une);
    } catch (SOAPException soape) {
        throw new SAXException("startElement failed", soape);
    }
  }
  
  public void endElement(String name)
    throws SAXException {
  if (!keepGoing) {
      return;
  }
  try {
    // Each pop matches the push in startElement. A prefixed name ignores the popped value, but the
    // pop still keeps the stack balanced.
    QName elementQName = nsToURI.resolveFromName(name, 
              nsToURI.popCurrentURI());
    currentAssociationHandler.endElement(this, elementQName, nsToURI);
    nsToURI = (NamespaceRegistry) scopes.pop();
    // The buffer is cleared only after the translator's endElement, so the element text is
    // readable there through getElementContents.
    charBuffer = null;
    } catch (UnknownNamespaceException une) {
        throw new SAXException("Element namespace error.", une);
    } catch (SOAPException soape) {
        throw new SAXException("endElement failed", soape);
    }
  }

  public void characters(char[] ch, int start, int length) {
     if (!keepGoing) {
         return;
     }
     // If we were waiting for some characters,
     // collect them into the char buffer
     if (needsCharBuffer) {
        // Text may arrive in several chunks; the buffer is created on the first one and the rest
        // are appended.
        if (charBuffer == null) {
            charBuffer = new StringBuffer(length);
        }
        if (debugOut != null) {
            try {
                debugOut.write(ch, start, length);
            } catch (Exception e) {
            }
        }
        charBuffer.append(ch, start, length);
     }
  }
  
  public String getElementContents() throws SOAPException {
      // The flag comes from the most recent startElement, so this throws unless that call returned
      // true; an element with no text returns "".
      if (!needsCharBuffer) {
          throw new SOAPException("Either this element has sub-elements or "
                  + "no buffer request was made.");
      }
      if (charBuffer == null || charBuffer.length() == 0) {
          return "";
      }
      return charBuffer.toString();
  }
  
  public void ignorableWhitespace(char[] ch, int start, int length) {
  }
  
  public void processingInstruction(String target, String data)
      throws SAXException {
    // Any processing instruction aborts the parse.
    throw new SAXException("Processing instructions not permitted in SOAP.");
  }

  public void setAssociationHandler(AssociationHandler newHandler) {
    currentAssociationHandler = newHandler;
  }
}

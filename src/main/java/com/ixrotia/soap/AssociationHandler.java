/*
 * Holds one level of parsing state: the object being filled, the translator that handles its
 * elements, and a link to the enclosing level, so handlers form a chain back to the root. Element
 * events from the SAX layer arrive here and go to the translator unless a skip is active.
 * setIgnoreUntil starts a skip that lasts until an element with that QName ends.
 */
package com.ixrotia.soap;

import com.ixrotia.soap.translation.TranslatorRegistry;

/**
 * Represents the "current" state of the parsing.
 */
public class AssociationHandler { 
  
    private AssociationHandler parent;
    private Object target;
    private Translator translator;
    private TranslatorRegistry registry;
    private QName currentQName = null;
   
    public AssociationHandler(AssociationHandler parent, Object target, 
            Translator translator, TranslatorRegistry registry) {
        this.parent = parent;
        this.target = target;
        this.translator = translator;
        this.registry = registry;
    }
    
    // While set, elements are skipped until an element with this name ends.
    private QName ignoreUntil = null;
        
    /**
     * @return True if characters inside the starting element 
     * should be recorded (since there are no embedded elements).
     */
    public boolean startElement(SAXHandler saxHandler, QName qname, 
            Attribute [] attrs, NamespaceRegistry nsToURI)
            throws SOAPException {
        // While skipping, this returns false, so no character data is buffered for skipped
        // elements.
        if (ignoreUntil == null) {
            return translator.startElement(saxHandler, this, qname, attrs, nsToURI);
        } else {
            return false;
        }
    }
    public void endElement(SAXHandler saxHandler, QName qname, NamespaceRegistry nsToURI)
            throws SOAPException {
        if (ignoreUntil == null) {
            translator.endElement(saxHandler, this, qname, nsToURI);
        } else if (qname.equals(ignoreUntil)) {
            ignoreUntil = null;
        }
    }
        
    public AssociationHandler getParent() {
        return parent;
    }
    
    public Object getTarget() {
        return target;
    }
    
    public TranslatorRegistry getTranslatorRegistry() {
        return registry;
    }

    public QName getCurrentQName() {
        return currentQName;
    }

    public void setCurrentQName(QName qname) {
        currentQName = qname;
    }
    
    public void setIgnoreUntil(QName qname) {
        ignoreUntil = qname;
    }
}

package com.ixrotia.portalbeans;

import com.ixrotia.common.StringUtils;
import com.garderen.portal.log.LogWrapper;

import java.text.CollationKey;
import java.text.Collator;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

/**
 * A specialized parser that uses the SAX DocumentHandler API. The
 * StackableHandlerBase class extends HandlerBase and adds special handling
 * for child elements that can use other DocumentHandlers to process the
 * elements. If a child element has not been explicitly handled, then this
 * parser throws a SAXException.
 */
abstract class StackableHandlerBase extends HandlerBase {
    
    /**
     * Handlers form a chain. While an inner handler is set, every SAX event is passed down to it,
     * so only the innermost handler acts on events.
     */
    private StackableHandlerBase   outerHandlerBase;
    private StackableHandlerBase   innerHandlerBase;
    private String                 delegationName;
    
    private static final LogWrapper    LOG                      =
    new LogWrapper(
      StackableHandlerBase.stackableHandlerBaseClass == null
        ? (StackableHandlerBase.stackableHandlerBaseClass = loadClass("com.ixrotia.portalbeans.StackableHandlerBase"))
        : StackableHandlerBase.stackableHandlerBaseClass,
      "com.ixrotia.portalbeans");

    //  Locale-dependent collator used to build keys for element names.
    private static final Collator          collator                 = Collator.getInstance();

    //  Static initializer block to set up the collator without decomposition and with identical
    // strength, so keys only compare equal for identical names.
    static {
        // No decomposition and IDENTICAL strength make two keys equal only when the source strings
        // are identical. This lets subclasses match element names by comparing keys.
        collator.setDecomposition(Collator.NO_DECOMPOSITION);
        collator.setStrength(Collator.IDENTICAL);
    }

    /**
     * Creates a new StackableHandlerBase instance nested in the given outer handler.
     */
    protected StackableHandlerBase(StackableHandlerBase outer, String delegation) {
        outerHandlerBase = outer;
        delegationName = delegation;
        // Linking makes this handler receive all later events of the outer one until its own end
        // tag unlinks it.
        if(outerHandlerBase != null)
            outer.innerHandlerBase = this;
    }

    /**
     * Called in the implementing class every time an element that handles the parsing is started.
     */
    protected abstract void startElement0(Map attrs) throws SAXException;

    /**
     * Called in the implementing class every time an element that handles the parsing ends.
     */
    protected void endElement0() throws SAXException {
    }

    /**
     * Called when a new sub-element is available to be processed; by default it is rejected.
     */
    protected StackableHandlerBase getNewElement(CollationKey keyName) throws SAXException {
        // Subclasses override this for the child elements they accept. The handler returned must
        // be built with this one as outer so that events are routed to it.
        throw new SAXException("Unexpected sub-element " + keyName.getSourceString() +
            " in element " + delegationName);
    }

    /**
     * Retrieves a value from the current element, and optionally does not allow the value to be
     * null.
     */
    protected String getStringField(Map attrs, String name, String defaultValue, boolean required)
        throws SAXException {

        // Only a missing attribute counts: an empty string is returned as is, not replaced by the
        // default.
        String value = (String) attrs.get(name);
        if (value == null) {
            if (required) {
                throw new SAXException("Required attribute " + name + " is missing from element " +
                    delegationName);
            } else {
                return defaultValue;
            }
        }

        return value;
    }

    /**
     * Retrieves an integer field from the current element.
     */
    protected int getIntegerField(Map attrs, String name, int defaultValue) {

        String value = (String) attrs.get(name);
        // Missing or empty values give the default. A non-numeric value is logged and also gives
        // the default.
        if (!(StringUtils.isEmpty(value))) {

            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {

                // a bad value gets logged and ignored
                LOG.error("PortalBeanDescriptor: error getting value for attribute \"" + name
                    + "\".", e);  //$NON-NLS-1$
                return defaultValue;
            }
        }

        return defaultValue;
    }

    /**
     * Retrieves a boolean field from the current element.
     */
    protected boolean getBooleanField(Map attrs, String name, boolean defaultValue) {

        String value = (String) attrs.get(name);
        if (!(StringUtils.isEmpty(value))) {
            // Boolean.valueOf is true only for "true" in any case. Any other non-empty text gives
            // false, not the default.
            Boolean boolValue = Boolean.valueOf(value);
            return boolValue.booleanValue();
        }

        return defaultValue;
    }

    /**
     * SAX Interface - Called when the start <TT>tag</TT> is hit.
     */
    public void startElement(String tag, AttributeList attrList) throws SAXException {

        if (innerHandlerBase != null) {
            innerHandlerBase.startElement(tag, attrList);
        } else {

            if (tag.equals(delegationName)) {

                int numberofAttributes = attrList.getLength();

                // Attributes are copied into a map keyed by name so subclasses can read them by
                // name.
                Map attrs = new HashMap();
                for (int i = 0; i < numberofAttributes; i++) {
                    attrs.put(attrList.getName(i), attrList.getValue(i));
                }

                // setup delegation and start the delegation
                startElement0(attrs);

            } else {
                StackableHandlerBase newBase = getNewElement(getCollationKey(tag));
                // The new handler is already linked as inner. Receiving the same start tag lets it
                // match its own delegation name and start.
                newBase.startElement(tag, attrList);
            }
        }
    }

    /**
     * SAX Interface - Called when character data is hit.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text reaching the innermost handler is dropped here; a subclass that needs element text
        // must override this.
        if (innerHandlerBase != null) {
            innerHandlerBase.characters(ch, start, length);
        }
    }

    /**
     * SAX Interface - Called when the end <TT>tag</TT> is hit.
     */
    public void endElement(String tag) throws SAXException {
        if (innerHandlerBase != null) {
            innerHandlerBase.endElement(tag);
        } else {
            if (tag.equals(delegationName)) {
                // On the matching end tag the handler finishes and unlinks itself, returning
                // control to the outer handler.
                endElement0();
                if (outerHandlerBase != null)
                    outerHandlerBase.innerHandlerBase = null;
                outerHandlerBase = null;
            } else {
                // Any other end tag here means the document nesting does not match the handler
                // chain.
                throw new SAXException("Stacking violation occured: End element " + tag
                    + " does not equal " + delegationName);
            }
        }
    }

    /**
     * Returns the collation key for a specified string, computed in a locale-dependent way.
     */
    public static CollationKey getCollationKey(String element) {
        return collator.getCollationKey(element);
    }
        
    static Class loadClass(String pClassName){
    	try {
    		return Class.forName(pClassName);
    	} catch(ClassNotFoundException e){
    		throw new NoClassDefFoundError(e.getMessage());	
    	}
    }
        
    static Class stackableHandlerBaseClass;
}

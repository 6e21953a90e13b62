/*
 * Maps namespace prefixes to URIs and back for one element scope, with a parent link so lookups
 * fall through to enclosing scopes and the nearest binding wins. Each scope keeps its own bindings
 * in two maps that addMapping updates together; resolveFromName turns "prefix:local" text into a
 * QName, and convertToName does the reverse. The prefix counter, the current-URI stack and the
 * container URI are held only by the root registry, because child registries forward those calls
 * up the chain, so every scope in a chain shares them.
 */
package com.ixrotia.soap;

import java.util.Stack;
import java.util.TreeMap;

public class NamespaceRegistry {

    /**
     * Advanced only in the root registry; in child registries it stays at zero.
     */
    private int nsCounter = 0;
    private TreeMap nsToURI = new TreeMap();
    private TreeMap uriToNS = new TreeMap();
    /**
     * Used only in the root; push and pop calls from any scope land here, so they must pair up
     * across the whole chain.
     */
    private Stack currentURIStack = new Stack();
    private String currentContainerURI = "";
    private NamespaceRegistry parent = null;
    
    public NamespaceRegistry() {}
    public NamespaceRegistry(NamespaceRegistry parent) {
        this.parent = parent;    
    }
    
    private String getURI(String ns) {
        Object o = nsToURI.get(ns);
        if (o == null && parent != null) {
            o = parent.getURI(ns);
        } 
        return (String) o;
    }
    
    private String getNamespace(String uri) {
        Object o = uriToNS.get(uri);
        if (o == null && parent != null) {
            o = parent.getNamespace(uri);
        } 
        return (String) o;        
    }
    
    /**
     * Rebinding a prefix to the same URI is accepted. If two prefixes map to one URI, the later
     * one wins in uriToNS: after ("a","u") then ("b","u"), convertToName of a QName in "u" gives
     * "b:...".
     */
    public void addMapping(String ns, String uri) throws SOAPException {
        // curr is null when this scope has no mapping for "ns" yet; one in a parent is shadowed
        String curr = (String) nsToURI.get(ns);
        if (curr == null || curr.equals(uri)) {
            uriToNS.put(uri, ns);
            nsToURI.put(ns, uri);
        } else {
            throw new SOAPException("Namespace " + ns +
                    " re-used with different URI.");
        }
    }
    
    /**
     * Splits at the first colon only, so "a:b:c" gives prefix "a" and local name "b:c". Unprefixed
     * names take the given namespace without any lookup.
     */
    public QName resolveFromName(String name, String qualifiedByThisNamespace)  
            throws UnknownNamespaceException {
        if (name.indexOf(':') != -1) {
            String nsAbbrev = name.substring(0, name.indexOf(':'));
            String realName = name.substring(name.indexOf(':') + 1);
            String ns = getURI(nsAbbrev);
            if (ns == null) {
                throw new UnknownNamespaceException(nsAbbrev + " from " + name);
            }
            return new QName(ns, realName);
        } else {
            return new QName(qualifiedByThisNamespace, name);
        }
    }
    
    public QName resolveFromName(String name) 
            throws UnknownNamespaceException {
        return resolveFromName(name, "");
    }
    
    public String convertToName(QName qname) throws UnknownNamespaceException {
        // A QName with an empty namespace is written bare, with no prefix and no lookup.
        if (qname.getNamespace().length() == 0) {
            return qname.getName();
        } else {
            String nsAbbrev = getNamespace(qname.getNamespace());
            if (nsAbbrev == null) {
                throw new UnknownNamespaceException(qname.getNamespace());
            }
            
            return new StringBuffer().append(nsAbbrev).append(":").
                append(qname.getName()).toString();
        }
    }

    /**
     * Always counted at the root, so the ids are distinct across every scope sharing that root.
     */
    private int getNextNamespaceID() {
        if (parent != null) {
            return parent.getNextNamespaceID();
        } else {
            nsCounter++;
            return nsCounter;
        }        
    }

    public String getFreshNamespaceAbbreviation() {
        String newNS;
        // Only this scope's own bindings are checked, not the parents'. If "ns1" is bound here and
        // the counter is 0, the loop tries "ns1", rejects it and returns "ns2".
        do {
            newNS = new StringBuffer().append("ns").
                    append(getNextNamespaceID()).toString();
        } while (nsToURI.containsKey(newNS));
        return newNS;
    }
    
    public boolean contains(String uri) {
        if (uriToNS.containsKey(uri)) {
            return true;
        }
        if (parent != null) {
            return parent.contains(uri);
        }
        return false;
    }
    
    public String getCurrentURI() {
        String uri;
        if (parent != null) {
            uri = parent.getCurrentURI();
        } else {
            // An empty stack reads as the empty namespace.
            if (currentURIStack.empty()) {
                uri = "";
            } else {
                uri = (String) currentURIStack.peek();
            }
        }
        return uri;
    }
    
    public void pushCurrentURI(String newURI) {
        if (parent != null) {
            parent.pushCurrentURI(newURI);
        } else {
            currentURIStack.push(newURI);
        }
    }
    
    public String popCurrentURI() {
        String rval;
        if (parent != null) {
            rval = parent.popCurrentURI();
        } else {
            // Popping an empty stack returns the empty string instead of throwing.
            if (currentURIStack.empty()) {
                rval = "";
            } else {
                rval = (String) currentURIStack.pop();
            }
        }
        return rval;
    }
    
    public String getCurrentContainerURI() {
        if (parent != null) {
            return parent.getCurrentContainerURI();
        } else {
            return currentContainerURI;
        }
    }
    
    public void setCurrentContainerURI(String uri) {
        if (parent != null) {
            parent.setCurrentContainerURI(uri);
        } else {
            currentContainerURI = uri;
        }        
    }
    
    public void clearCurrentContainerURI() {
        setCurrentContainerURI("");
    }
}

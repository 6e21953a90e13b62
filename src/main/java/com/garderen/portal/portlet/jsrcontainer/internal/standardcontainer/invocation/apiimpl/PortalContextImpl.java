/*
 * Adapts the container's InvokingPortalContext to the portlet API PortalContext. Property lookups
 * pass straight through after a null check. The supported mode and window state enumerations are
 * wrapped, so each raw name string becomes a PortletMode or WindowState object as the caller reads
 * it.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import com.garderen.portal.portlet.jsrcontainer.external.InvokingPortalContext;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.portlet.PortalContext;
import javax.portlet.PortletMode;
import javax.portlet.WindowState;

public class PortalContextImpl implements PortalContext {
    
    private final InvokingPortalContext invokingPortalContext;
    
    PortalContextImpl(InvokingPortalContext invokingPortalContext) {
        this.invokingPortalContext = invokingPortalContext;
    }

    public String getProperty(String name) {
        // A null name is rejected here with IllegalArgumentException instead of being handed to
        // the invoking context.
        if(name == null) {
            throw new IllegalArgumentException("Property Name cannot be null.");
        }
        
        return invokingPortalContext.getProperty(name);
    }

    public Enumeration getPropertyNames() {
        return invokingPortalContext.getPropertyNames();
    }

    public Enumeration getSupportedPortletModes() {
        // Conversion is lazy: no mode objects are built until the caller walks the enumeration.
        return new PortletModeTranslationEnumeration(invokingPortalContext.getSupportedPortletModes());
    }

    public Enumeration getSupportedWindowStates() {
       return new WindowStateTranslationEnumeration(invokingPortalContext.getSupportedWindowStates());
    }

    public String getPortalInfo() {
        return invokingPortalContext.getPortalInfo();
    }

    private class PortletModeTranslationEnumeration implements Enumeration {
        private final Enumeration rawPortletModeNames;
        
        private PortletModeTranslationEnumeration(Enumeration wrappedEnumeration) {
            this.rawPortletModeNames = wrappedEnumeration;
        }

        public boolean hasMoreElements() {
            return rawPortletModeNames.hasMoreElements();
        }

        public Object nextElement() {
            // Checked first so an exhausted source gives NoSuchElementException from this wrapper,
            // as the Enumeration contract expects.
            if(!hasMoreElements()) {
                throw new NoSuchElementException();
            }
            
            // Each raw element must be a String, or this throws ClassCastException; a name such as
            // "edit" becomes a new PortletMode on every call.
            return new PortletMode((String)rawPortletModeNames.nextElement());
        }
    }
    
    private class WindowStateTranslationEnumeration implements Enumeration {
        private final Enumeration rawWindowStateNames;
        
        private WindowStateTranslationEnumeration(Enumeration wrappedEnumeration) {
            this.rawWindowStateNames = wrappedEnumeration;
        }

        public boolean hasMoreElements() {
            return rawWindowStateNames.hasMoreElements();
        }

        public Object nextElement() {
            if(!hasMoreElements()) {
                throw new NoSuchElementException();
            }
            
            // Same conversion as for portlet modes, producing a new WindowState from each raw name
            // string.
            return new WindowState((String)rawWindowStateNames.nextElement());
        }
    }
}

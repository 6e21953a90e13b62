package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import com.garderen.portal.portlet.jsrcontainer.external.ContainerRenderResponse;
import com.garderen.portal.portlet.jsrcontainer.external.PortletURLData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletSecurityException;
import javax.portlet.PortletURL;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;

/**
 * This class implements the JSR 168 PortletURL interface.  Please refer to the
 * JSR 168 specification for API documentation.
 */
public class PortletURLImpl implements PortletURL
{
    /**
     * All URL state lives in this data object, and toString hands it to containerRenderResponse,
     * so every setter call changes the next string this URL renders.
     */
    private final PortletURLDataImpl portletURLData; 
    private final InternalPortletRequest portletRequest; 
    private final ContainerRenderResponse containerRenderResponse; 

 
    /**
     * Constructs a new PortletURLImpl with the given portletRequest and containerRenderResponse.
     * A new PortletURLDataImpl is created using the window state and portlet mode from the 
     * portletRequest and the secure value from the portletRequest. 
     * 
     * @param portletRequest The internal PortletRequest.
     * @param containerRenderResponse The ContainerRenderResponse.
     * @param isAction true if this method is being used to create an action URL; false
     * otherwise.
     */
    protected PortletURLImpl( InternalPortletRequest portletRequest, ContainerRenderResponse containerRenderResponse, 
                              boolean isAction )
    {
        // Initialize the portletURLData with the making portlet's URL information
        this.portletURLData = new PortletURLDataImpl( portletRequest.getPortletMode(), 
                                                      portletRequest.getWindowState(),     
                                                      portletRequest.isSecure(), isAction ); 
        // The starting mode, window state and secure flag are copied from the request, so a URL
        // with no setter calls points at the portlet's current mode and window state.
        this.portletRequest = portletRequest;
        this.containerRenderResponse = containerRenderResponse; 
    }
    
    
    /**
     * Sets the window state to be part of this URL.
     * 
     * If a portlet wants to create a URL to get to a certain window state it
     * can do it like this:
     * <pre>
     * PortletURL url=response.createRenderURL();
     * url.setWindowState(WindowState.MAXIMIZED);
     * </pre>
     */
    public void setWindowState( WindowState windowState ) throws WindowStateException
    {
            
        // Make sure the given WindowState is allowed according to the PortletRequest.
        if( !portletRequest.isWindowStateAllowed( windowState ) )
        {
            // The allowed check runs before portletURLData is touched, so a rejected window state
            // leaves the URL's previous window state in place.
            StringBuffer errorMessage = new StringBuffer( "The window state, " );
            errorMessage.append( windowState );
            errorMessage.append( ", is not allowed." );
            
            throw new WindowStateException( errorMessage.toString(), windowState );
        }
        
        // Set the new window state.
        this.portletURLData.setWindowState( windowState );
    }

    
    /**
     * Sets the portlet mode to be part of this URL.
     * 
     * If a portlet wants to create a URL to get to its HELP mode it can do it
     * like this:
     * <pre>
     * PortletURL url=response.createRenderURL();
     * url.setPortletMode(PortletMode.HELP);
     * </pre>
     */
    public void setPortletMode( PortletMode portletMode ) throws PortletModeException
    {
        // Make sure the given PortletMode is allowed according to the PortletRequest.
        if( !portletRequest.isPortletModeAllowed( portletMode ) )
        {
            // As with window state, a rejected mode throws before any change, so the URL keeps its
            // earlier mode.
            StringBuffer errorMessage = new StringBuffer( "The portlet mode, " );
            errorMessage.append( portletMode );
            errorMessage.append( ", is not allowed." );
            
            throw new PortletModeException( errorMessage.toString(), portletMode );
        }
        
        // Set the new portlet mode.
        this.portletURLData.setPortletMode( portletMode );
    }

    
    /**
     * Adds a parameter to be part of this URL.
     */
    public void setParameter( String name, String value )
    {
        // Throw an IllegalArgumentException if the name is null.
        if( name == null )
        {
            // Both null checks run before the name is routed, so a null never reaches either the
            // page or the portlet parameter map.
            throw new IllegalArgumentException( "Parameter Name cannot be null." );
        }

        // Throw an IllegalArgumentException if the value is null.
        if( value == null )
        {
            throw new IllegalArgumentException( "Parameter Value cannot be null." );
        }
        
        // Use the pageParameter to determine if this is a 
        // page parameter or not. If this is a page parameter
        // then we need to call setPageParamter component.
        PageParameterName pageParameter = new PageParameterName();
        // PageParameterName decides where the value goes: page parameters are kept in a map apart
        // from ordinary portlet parameters and are read back through getPageParameterValue.
        if( pageParameter.isPageParameter( name ) )
        {
            // initialize must run before getParameterName, so the name stored comes from the
            // initialized object rather than the raw argument.
            pageParameter.initialize( name );
            
            // This is a page parameter so call the page parameter setter.
            portletURLData.setPageParameter( pageParameter.getParameterName(), value );
        }
        else
        {
            // Set the parameter value on the portletURLData.
            portletURLData.setParameter( name, value );
        }
    }

    
    /**
     * Adds a parameter name / value pair to be part of this URL.
     */
    public void setParameter( String name, String[] values )
    {
        // Throw an IllegalArgumentException if the name is null.
        if( name == null )
        {
            throw new IllegalArgumentException( "Parameter Name cannot be null." );
        }

        // Throw an IllegalArgumentException if the value is null.
        if( values == null )
        {
            throw new IllegalArgumentException( "Parameter Value cannot be null." );
        }
        
        // Use the pageParameter to determine if this is a 
        // page parameter or not. Throw an IllegalArgumentException
        // if this is a page parameter
        PageParameterName pageParameter = new PageParameterName();
        // Page parameters hold exactly one String each, so the array form is rejected for them;
        // they can only be set through setParameter(String,String).
        if( pageParameter.isPageParameter( name ) )
        {
            throw new IllegalArgumentException( "Multi Valued page parameters are not supported." );
        }
        else
        {
            this.portletURLData.setParameter( name, values );
        }
    }

    
    /**
     * Indicates that this URL must be secure.
     */
    public void setSecure( boolean secure ) throws PortletSecurityException
    {
        // Check that secure portlet URLs are allowed.
        if( secure )
        {
            // Only a request for a secure URL is checked; setSecure(false) always succeeds and
            // clears the flag.
            if( !containerRenderResponse.canCreateSecurePortletURL() )
            {
                throw new PortletSecurityException( 
                        "Portal not configured to support secure portlet URLs" );
            }
        }
        
        // Set the secure value on the PortletURLData.
        this.portletURLData.setSecure( secure );
    }

    
    /**
     * Returns a String representation of this URL.
     */
    public String toString()
    {
        // Get a String representation of this PortletURL from the containerRenderResponse.
        return containerRenderResponse.createPortletURL( this.portletURLData );
    }

    
    /**
     * Adds the parameters, if any, to be part of this URL.
     */
    public void setParameters( Map parameters )
    {
        // Throw an IllegalArgumentException if the general Map is null.
        if( parameters == null )
        {
            throw new IllegalArgumentException( "Parameters Map cannot be null." );
        }
        
        // Interate through the list of Map entries to verify 
        // they follow the correct structure.
        Iterator parameterEntryIterater = parameters.entrySet().iterator();
        // Every entry is checked before anything is stored, so a map that fails on any entry
        // leaves the URL's current parameters unchanged.
        while( parameterEntryIterater.hasNext() )
        {
            Map.Entry nextParameterEntry =( Map.Entry ) parameterEntryIterater.next();

            // Retrieve the key/value for each parameter to do the necessary error checking.
            Object nextParameterEntryKey = nextParameterEntry.getKey();

            // The Parameter name is null so throw an IllegalArgumentException.
            if( nextParameterEntryKey == null )
            {
                throw new IllegalArgumentException( "Parameter names cannot be null." );
            }

            // The Parameter name is not a string so throw an IllegalArgumentException.
            if( !(nextParameterEntryKey instanceof String) )
            {
                throw new IllegalArgumentException( "Parameter names must be a String." );
            }

            // The Parameter name is a Page Parameter and should not be set in this manner
            // according to the JSR 168 spec.
            PageParameterName pageParameter = new PageParameterName();
            // Page parameters are refused here because the map replaces the whole portlet
            // parameter map and has no path into the page parameter map.
            if( pageParameter.isPageParameter( ( String )nextParameterEntryKey ) )
            {
                throw new IllegalArgumentException( 
                    "Setting page parameters using this API call is not supported. " +
                    "Please use setParameter(String,String)" );
            }

            // The object is null so throw an IllegalArgumentException.
            Object nextParameterEntryValue = nextParameterEntry.getValue();
            if( nextParameterEntryValue == null )
            {
                throw new IllegalArgumentException( "Parameter values cannot be null." );
            }

            // The Parameters value is not an array of strings so throw an IllegalArgumentException.
            if( !(nextParameterEntryValue instanceof String[]) )
            {
                throw new IllegalArgumentException( "Parameter values must be contained within a String[]." );
            }
        }
        
        // The Map is valid so set it on our portletURLData.
        this.portletURLData.setParameters( parameters );
    }    
    
    
    /**
     * Holds the URL state handed to the container: mode and window state as their toString names,
     * ordinary parameters as String[] values and page parameters as single Strings.
     */
    private class PortletURLDataImpl implements PortletURLData
    {
        private String portletModeName;
        private String windowStateName;
        private boolean isAction; 
        /**
         * Values here are always String[]; getParameterValues casts to String[].
         */
        private Map parameterMap = new HashMap();
        /**
         * Values here are plain Strings; getPageParameterValue casts to String.
         */
        private Map pageParameterMap = new HashMap();
        private boolean isSecure;

        
        private PortletURLDataImpl( PortletMode portletMode, WindowState windowState, boolean isSecure, 
                                    boolean isAction )
        {
            // A null mode or window state from the request fails here with NullPointerException,
            // so the URL can't be built without both.
            portletModeName = portletMode.toString();
            windowStateName = windowState.toString();
            this.isSecure = isSecure;
            this.isAction = isAction; 
        }

        
        public String getPortletMode()
        {
            return portletModeName;
        }


        public String getWindowState()
        {
            return windowStateName;
        }


        public boolean isAction()
        {
            return isAction;
        }
        
        
        public boolean isSecure()
        {
            return isSecure;
        }


        /**
         * @see com.garderen.portal.portlet.jsrcontainer.external.PortletURLData#getParameterMap
         */
        public Map getParameterMap()
        {
            // Read-only views over the live maps: callers can't modify them, but they reflect
            // later setter calls on this URL.
            return Collections.unmodifiableMap( parameterMap );
        }


        public Map getPageParameterMap()
        {
            return Collections.unmodifiableMap( pageParameterMap );
        }
        
        
        private void setWindowState( WindowState windowState )
        {
            if ( windowState == null )
            {
                // A null that gets past the outer allowed check is still refused here, so
                // windowStateName never holds a null.
                throw new NullPointerException( "Window State cannot be null" );
            }
            this.windowStateName = windowState.toString();
        }
        
        private void setPortletMode( PortletMode portletMode )
        {
            if ( portletMode == null )
            {
                throw new NullPointerException ( "Porltet Mode cannot be null" );
            }
            this.portletModeName = portletMode.toString();
        }

        
        /**
         * Sets a Parameter with the requested name and requested value on the 
         * PortletURLData object.
         * 
         * @see the JSR 168 specification on the PortletURL interface.
         * 
         * @param name the name of the parameter to set on the URL.
         * @param value the value of the parameter to set on the URL.
         */
        private void setParameter( String name, String value )
        {
            if ( name == null )
            {
                throw new NullPointerException( "Parameter Name cannot be null." );
            }
            
            // Create a single-element array for the new Parameter then place it into the parameter Map.
            String[] valueToSet = { value };

            // put replaces any earlier values for the same name rather than adding to them.
            this.parameterMap.put( name, valueToSet );
        }
        
        
        /**
         * Sets a Parameter with the requested name and requested values on the 
         * PortletURLData object.
         * 
         * @see the JSR 168 specification on the PortletURL interface.
         * 
         * @param name the name of the parameter to set on the URL.
         * @param values the values for the parameter to set on the URL.
         */
        private void setParameter( String name, String[] values )
        {
            if ( name == null )
            {
                throw new NullPointerException( "Parameter Name cannot be null." );
            }
            
            this.parameterMap.put( name, values );
        }
        
        
        private void setSecure( boolean secure )
        {
            this.isSecure = secure;
        }
        
        
        /**
         * @see com.garderen.portal.portlet.jsrcontainer.external.PortletURLData#getParameterNames()
         */
        public Iterator getParameterNames()
        {
            // These iterators run over the live key sets, so the maps must not change while one is
            // in use.
            return this.parameterMap.keySet().iterator();
        }
        
        
        /**
         * @see com.garderen.portal.portlet.jsrcontainer.external.PortletURLData#getPageParameterNames()
         */
        public Iterator getPageParameterNames()
        {
            return this.pageParameterMap.keySet().iterator();
        }
        
        
        /**
         * @see com.garderen.portal.portlet.jsrcontainer.external.PortletURLData#getParameterValues(String)
         */
        public String[] getParameterValues( String name )
        {
            if ( name == null )
            {
                throw new NullPointerException( "Parameter Name cannot be null." );
            }
            
            // Returns null for a name that was never set.
            return ( String[] ) this.parameterMap.get( name );
        }
        
        
        /**
         * @see com.garderen.portal.portlet.jsrcontainer.external.PortletURLData#getPageParameterValue(String)
         */
        public String getPageParameterValue( String pageParameterName )
        {
            if ( pageParameterName == null )
            {
               throw new NullPointerException( " Page Parameter Name cannot be null." );
            }
            
            return ( String ) pageParameterMap.get( pageParameterName );
        }
        
        
        private void setParameters( Map parameters )
        {
            // The whole parameter map is replaced, so parameters set earlier through setParameter
            // are dropped; page parameters are not affected.
            this.parameterMap = new HashMap( parameters );
        }
        
        
        /**
         * Places a Paramter with the requested name and requested value on the 
         * pageParameterMap.
         * 
         * @see the JSR 168 specification on the PortletURL interface.
         * 
         * @param name the name of the parameter to set on the URL.
         * @param value the value of the parameter to set on the URL.
         */
        private void setPageParameter( String name, String value )
        { 
            if ( name == null )
            {
                throw new NullPointerException( "Page Parameter Name cannot be null." );
            }
            
            // A later call with the same name overwrites the earlier value.
            this.pageParameterMap.put( name, value );
        }
    }
}

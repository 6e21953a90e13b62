package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import com.garderen.portal.portlet.jsrcontainer.external.ContainerRenderResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Locale;

import javax.portlet.PortletURL;
import javax.servlet.http.HttpServletResponse;

/**
 * This class implements the JSR 168 RenderResponse Interface.  Please refer to the JSR 168
 * specification for method API description.
 */
public class RenderResponseImpl extends PortletResponseImpl 
                                implements InternalRenderResponse
{
    private static final String MIME_TYPE_WILDCARD_TOKEN ="*"; 
    /**
     * A shared array returned for a bare "*" content type; callers only read it, so it must never
     * be written to.
     */
    private static final String[] ANY_MEDIA_TYPE = { MIME_TYPE_WILDCARD_TOKEN, 
                                                     MIME_TYPE_WILDCARD_TOKEN };
    private final InternalPortletRequest portletRequest;
    private final ContainerRenderResponse containerRenderResponse;
    /**
     * These flags enforce the call order: setContentType must come first, and only one of
     * getWriter or getPortletOutputStream may be used.
     */
    private boolean getWriterInvoked = false;  // True if getWriter method was previously invoked.
    /* True if getPortletOutputStream method was previously invoked. */
    private boolean getPortletOutputStreamInvoked = false; 
    private boolean setContentTypeInvoked = false;
    /**
     * Set by flushBuffer; isCommitted ORs it with the servlet response's own flag.
     */
    private boolean isCommitted = false;
    

    /**
     * Constructs a RenderResponseImpl with the given portletRequest, 
     * containerRenderResponse and servletResponse.
     * 
     * @param portletRequest The Internal PortletRequest.
     * @param containerRenderResponse The ContainerRenderResponse. 
     * @param servletResponse The HttpServletResponse. 
     */
    public RenderResponseImpl( InternalPortletRequest portletRequest, 
                               ContainerRenderResponse containerRenderResponse, 
                               HttpServletResponse servletResponse )
    {
        super( containerRenderResponse, servletResponse );
        this.portletRequest = portletRequest;
        this.containerRenderResponse = containerRenderResponse;
    }
    
 
    /**
     * Gets the content type of the portlet response, if set.
     * @return the content type of the response, or null, if a content
     * type is not yet defined.
     */
    public String getContentType()
    {
        String valueToReturn = null;
        // Returns null until setContentType has succeeded, even if the container already has a
        // content type of its own.
        if( setContentTypeInvoked )
        {
            valueToReturn = containerRenderResponse.getContentType();
        }
        
        return valueToReturn;
    }


    /**
     * Creates a PortletURL that references the current portlet.
     */
    public PortletURL createRenderURL()
    {
        return new PortletURLImpl( portletRequest, containerRenderResponse, false ); 
    }
    
    
    /**
     * Creates a PortletURL that can be invoked to get into the
     * processAction() method.
     */
    public PortletURL createActionURL()
    {
        return new PortletURLImpl( portletRequest, containerRenderResponse, true );
    }
    
    
    /**
     * Gets the portlet namespace, which is the namespace from the
     * ContainerRenderResponse prefixed with "V". Nothing is cached.
     * 
     * @return The namespace for the portlet.
     */
    public String getNamespace()
    {
       // For example, a container namespace of "p12" gives "Vp12".
       return new StringBuffer().append("V").append(containerRenderResponse.getNamespace()).toString();
    }
    

    /**
     * Sets the title of the portlet defined in the 
     * RenderResponse. Does nothing once the response is committed.
     */
    public void setTitle( String title )
    {
        // Once the response is committed the call is ignored, and a null title is not rejected in
        // that case.
        if( !this.isCommitted() )
        {
            if( title == null )
            {
                throw new IllegalArgumentException( "Title cannot be null" );
            }
            
            containerRenderResponse.setTitle( title );
        }
    }
    
    
    /**
     * Sets the content (MIME) type for the response. The content type must be
     * one of the response content types of the portlet request.
     * Does nothing once the Writer or PortletOutputStream has been retrieved.
     * @param type a MIME type specifying the content type.
     * @throws IllegalArgumentException if the type is null or not a valid response content type.
     */
    public void setContentType( String type )
    {
        // Do nothing if another method has already been invoked to get the Writer or PortletOutputStream.
        if( !this.getWriterInvoked && !this.getPortletOutputStreamInvoked )
        {
            // Throw an IllegaArgumentException if the given content type is null 
            // since we aren't allowed to set the response content type to null.
            if( type == null )
            {    
                // The null check comes before extractMediaType, so callers get
                // IllegalArgumentException rather than that method's NullPointerException.
                throw new IllegalArgumentException( "Content Type cannot be null" );
            }
            
            // Extract the type and subtype of the given content type so first we can verify
            // that it is of the correct format then we can match it up to the types that
            // this PortletRequest allows.
            String[] typeToSet = this.extractMediaType( type );
            
            // Get an Enumeration representing all of the valid response content types
            // for this PortletRequest.  We will loop through these and validate the given
            // content type matches one of them. 
            boolean  isValid = false;
            Enumeration validResponseTypes = portletRequest.getResponseContentTypes();
            // The loop stops at the first match; an empty enumeration leaves isValid false, so
            // every type is refused.
            while( !isValid && validResponseTypes.hasMoreElements() ) 
            {
                // Extract the type and subtype from the current valid response type.
                String[] nextValidResponseType = 
                    this.extractMediaType( ( String )validResponseTypes.nextElement() );
                
                // For the currently being tested valid response type, check if the type matches
                // or if the valid response type is set as a wildcard.
                if( ( nextValidResponseType[ 0 ].equals( MIME_TYPE_WILDCARD_TOKEN ) 
                      || nextValidResponseType[ 0 ].equals( typeToSet[ 0 ] ) )
                    && 
                    /* Check for a match on the subtype or if the valid response 
                    type is marked as a wildcard.  */
                    ( nextValidResponseType[ 1 ].equals( MIME_TYPE_WILDCARD_TOKEN ) 
                      || nextValidResponseType[ 1 ].equals( typeToSet[ 1 ] ) ) )
                {
                    isValid = true; 
                }
            }
            
            // If the content type does not match one of the valid response content types
            // then throw an IllegalArgumentException.
            if( !isValid )
            {
                StringBuffer errorMessage = new StringBuffer( "The provided content type, " );
                errorMessage.append( type );
                errorMessage.append( ", is not a valid response content type.  " );
                errorMessage.append( "Please check the valid response content types by invoking " );
                errorMessage.append( "PortletRequest.getResponseContentTypes()." );
                
                throw new IllegalArgumentException( errorMessage.toString() );
            }

            // The given content type is valid so set it as the response content type.
            containerRenderResponse.setContentType( type );
            // The flag is set only after the container has accepted the type, so a failed call
            // does not unlock getWriter or getPortletOutputStream.
            this.setContentTypeInvoked = true;
        }
    }
    

    /**
     * Private utility method used to extract the type and subtype from the given contentType.
     * 
     * @param contentType The content type from which to extrat the type and subtype.
     * 
     * @return The type and subtype of the given contentType.
     */
    private String[] extractMediaType( String contentType )
    {
        if( contentType == null )
        {
            // Callers rely on the return value always being a two-element array of type and
            // subtype.
            throw new java.lang.NullPointerException( "Content type cannot be null." );
        }
        
        String[] mediaTypeToReturn = null;
        
        // Extract the type and subtype of the given content type.
        int indexOfSlash = contentType.indexOf( "/" );
        // Without a slash only "*" is accepted, ignoring surrounding spaces: " * " gives
        // {"*","*"}, while "text" throws.
        if( indexOfSlash == -1 )
        {
            // All media types are a possibility so set the return value to be a wildcard.
            // Again, if the content type does not have a '/' then we verify that the
            // trimmed content type is a '*' content type and if it is we return the wildcard.
            if( contentType.trim().equals( MIME_TYPE_WILDCARD_TOKEN ) )
            {
                mediaTypeToReturn = ANY_MEDIA_TYPE;
            }
            else
            {
                StringBuffer errorMessage = new StringBuffer( "Content type is of invalid format.  " );
                errorMessage.append( "Please refer to the RFC 2045 specification for formatting rules." );
                
                throw new IllegalArgumentException( errorMessage.toString() );
            }
        }
        else
        {    
            // Parameters after the first ";" are dropped and both parts are trimmed and
            // lowercased. For example "Text/HTML ; charset=x" gives {"text","html"}.
            mediaTypeToReturn = new String[ 2 ];
            // Set the type and subtype of the mediaToReturn.
            mediaTypeToReturn[ 0 ] = contentType.substring( 0, indexOfSlash ).trim().toLowerCase();
        
            // Check if this content type contains a charset.
            int indexOfSemicolon = contentType.indexOf( ";" );
            if( indexOfSemicolon != -1 )
            {
                mediaTypeToReturn[ 1 ] = contentType.substring( indexOfSlash + 1, 
                                                                indexOfSemicolon ).trim().toLowerCase();
            }
            else
            {
                mediaTypeToReturn[ 1 ] = contentType.substring( indexOfSlash + 1 ).trim().toLowerCase();
            }    
        }    

        return mediaTypeToReturn;
    } 
    
    
    /**
     * Returns the character encoding from the ContainerRenderResponse.
     * @return the name of the character set to be used 
     * when writing text output.
     */
    public String getCharacterEncoding()
    {
        return containerRenderResponse.getCharacterEncoding();
    }
    

    /**
     * Gets the Writer for writing markup directly.
     * Either getWriter or getPortletOutputStream() will
     * be called depending on the markup type being produced 
     * (i.e., character or byte based).
     * 
     * @exception java.io.IOException
     *        if there is output error.
     */
    public PrintWriter getWriter() throws IOException
    {
        // Content type is checked first, so an early call fails for that reason even if the output
        // stream was also taken.
        if( !setContentTypeInvoked )
        {
            String errorMessage = "setContentType(String) must be invoked before retrieving writer.";
            throw new IllegalStateException( errorMessage );
        }

        if( this.getPortletOutputStreamInvoked )
        {
            throw new IllegalStateException( "Portlet OutputStream already retrieved." );
        }
        
        PrintWriter writer = this.getHttpServletResponse().getWriter();
        // The flag is set only after the servlet returns a writer, so a failed getWriter does not
        // block getPortletOutputStream.
        this.getWriterInvoked = true;
        return writer;
    }


    /**
     * Returns the preferred Locale that the client will accept content in, 
     * based on the 
     * <b>Accept-Language</b>
     * header.
     * If the client request doesn't provide an <b>Accept-Language</b>
     * header, this method returns the default locale for the portlet.
     * 
     * @return the preferred Locale for the client
     */
    public Locale getLocale()
    {
        return portletRequest.getLocale();
    }
    

    /**
     * Sets the preferred buffer size for the body of the response.
     * The portlet container will use a buffer at least as large as the 
     * size requested. The actual buffer size used can be found using getBufferSize.
     * 
     * @param size
     *        the preferred buffer size
     * @exception java.lang.IllegalStateException
     *        if this method is called after content
     *        has been written
     */
    public void setBufferSize( int size )
    {
        // Passed straight to the servlet response, so that response's rules about calling this
        // after writing apply here.
        this.getHttpServletResponse().setBufferSize( size );
    }
    

    /**
     * Returns the actual buffer size used for the
     * response. If no buffering is used, this method should return 0.
     * 
     * @return the actual buffer size used
     */
    public int getBufferSize()
    {
        return this.getHttpServletResponse().getBufferSize();
    }

    /**
     * Forces any content in the buffer to be written
     * to the client. A call to this method automatically commits the response, 
     * meaning the status code and headers will be written.
     * 
     * @exception java.io.IOException
     *        if the buffer cannot be flushed
     */
    public void flushBuffer() throws IOException
    {
        this.getHttpServletResponse().flushBuffer();
        // The local flag is set only after the servlet flush returns, so a flush that throws does
        // not mark the response committed here.
        isCommitted = true;
    }
  

    /**
     * Clears the content of the underlying buffer in
     * the response without clearing headers or status code.
     * 
     * @exception java.lang.IllegalStateException
     *        if the response has been committed
     */
    public void resetBuffer()
    {
        // Uses isCommitted(), which also covers an earlier flushBuffer call on this response.
        if( this.isCommitted() )
        {
            throw new java.lang.IllegalStateException( "Response has already been commited." ); 
        }
        
        this.getHttpServletResponse().resetBuffer();
    }
    
    
    /**
     * Returns a boolean indicating if the response has
     * been committed. A commited response has already
     * had its status code and headers written.
     * 
     * @return a boolean indicating if the response has been committed
     */
    public boolean isCommitted()
    {
        // Either source counts as committed; the local flag keeps this true after flushBuffer
        // whatever the servlet response reports.
        return this.getHttpServletResponse().isCommitted() || this.isCommitted;
    }
    
    
    /**
     * Clears any data that exists in the buffer as well
     * as the status code and headers.
     * 
     * @exception java.lang.IllegalStateException
     *        if the response has been committed
     */
    public void reset()
    {
        if( this.isCommitted() )
        {
            throw new java.lang.IllegalStateException( "Response has already been commited." ); 
        }
        
        this.getHttpServletResponse().reset();
        // Properties are reset only after the servlet reset succeeds; the commit check above means
        // neither runs on a committed response.
        this.resetProperties();
    }
    
    /**
     * Gets the OutputStream for writing binary markup directly.
     * Either getWriter or getPortletOutputStream() will
     * be called depending on the markup type being produced 
     * (i.e., character or byte based).
     * 
     * @return The OutputStream.
     * 
     * @exception java.io.IOException
     *        if there is input or output error.
     */
    public OutputStream getPortletOutputStream() throws IOException
    {
        
        if( !setContentTypeInvoked )
        {
            String errorMessage = "setContentType(String) must be invoked before retrieving OutputStream.";
            throw new IllegalStateException( errorMessage );
        }
        
        // Content type is checked first here too, so an early call reports the missing
        // setContentType before the writer conflict.
        if( this.getWriterInvoked )
        {
            throw new IllegalStateException( "Writer already retrieved." );
        }
        OutputStream outputStream = this.getHttpServletResponse().getOutputStream();
        // Set only after the servlet returns the stream, so a failure leaves getWriter available.
        this.getPortletOutputStreamInvoked = true;
        return outputStream;
    }
    /**
     * Set a property on RenderResponse
     * @param strKey - key of RenderResponse property needs needs to be set
     * @param strValue - value of RenderResponse property which needs to be set  
     */
    public void setProperty(String strKey, String strValue)
    {
      // Only this key is handled here and sent to the container as an int; every other key,
      // including a null one, goes to the superclass.
      if(strKey != null && strKey.equals("portlet.expiration-cache"))
      {
          try
          {
            // A null or non-numeric value makes parseInt throw NumberFormatException, which is
            // turned into IllegalArgumentException.
            containerRenderResponse.setCacheExpirationTime(Integer.parseInt(strValue));
          }
          catch(NumberFormatException nfe)
          {
              throw new IllegalArgumentException("The cache expiration value must be" +
                      " a value integer.");
          }
      }
      else
      {
          super.setProperty(strKey, strValue);
      }
      
    }
}

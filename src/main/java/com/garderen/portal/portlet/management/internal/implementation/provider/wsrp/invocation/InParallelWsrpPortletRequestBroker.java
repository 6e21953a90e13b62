/*
 * Runs a WSRP markup call on a shared thread pool so that it overlaps other page work, then hands
 * the outcome back to the calling thread. preRender wraps the render request, queues a
 * PortletRequestWorker on the pool and keeps the job's ticket. render must follow on the same
 * broker instance: it waits on that ticket and turns the way the job ended into a markup response
 * or a portlet exception. The worker tries the remote call up to twice, retrying on certain WSRP
 * error codes, and stores failures in its fields instead of throwing them, so render rethrows them
 * after the job completes. Request wrappers give the pool thread a session fixed before the job is
 * queued.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation;

import com.ixrotia.threadpool.SimpleJobManager;
import com.ixrotia.threadpool.ThreadPool;
import com.ixrotia.threadpool.ThreadPoolSource;
import com.ixrotia.threadpool.Ticket;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.PortletAvailability;
import com.garderen.portal.portlet.management.external.PortletInvocationException;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletTimedOutException;
import com.garderen.portal.portlet.management.external.PortletUnavailabilityReason;
import com.garderen.portal.portlet.management.external.PortletUnavailableException;
import com.garderen.portal.portlet.management.external.invocationspi.PortalContext;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.portlet.management.external.invocationspi.PreferenceScope;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletSpiImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletTypeSpiImpl;
import com.garderen.portal.portlet.management.internal.managementspi.extension.wsrp.WsrpPortletApplicationSpi;
import com.garderen.portal.portlet.wsrpconsumer.external.PortletDriverImpl;
import com.garderen.portal.portlet.wsrpconsumer.external.RemotePortlet;
import com.garderen.portal.portlet.wsrpconsumer.external.WsrpConsumer;
import com.garderen.portal.portlet.wsrpconsumer.external.WsrpRenderRequest;
import com.garderen.portal.webservices.internal.axis.handlers.CookieHeaderAccessHandler;

import java.net.ConnectException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

import oasis.names.tc.wsrp.v1.types.CookieProtocol;
import oasis.names.tc.wsrp.v1.types.MarkupResponse;

import org.apache.axis.AxisFault;
import org.apache.wsrp4j.consumer.PortletDriver;
import org.apache.wsrp4j.exception.WSRPException;

/**
 * Broker that renders a WSRP portlet as a job on a thread pool, so that
 * the markup request runs in parallel with the rest of the page.
 */
class InParallelWsrpPortletRequestBroker implements WsrpPortletRequestBroker 
{
    
	private static final LogWrapper LOG = new LogWrapper( InParallelWsrpPortletRequestBroker.class, "com.garderen.portal.portlet.management.internal.implementation.provider.wsrp" );
    /**
     * Caps the worker loop at one first try plus one retry, so a second failure of any kind is
     * final.
     */
    private static final int MAX_RENDER_ATTEMPTS = 2;
    
    private static final String THREAD_POOL_SYSTEM_NAME = "portlet.wsrp.invocation";
    /**
     * Obtained once when the class loads and shared by every broker instance, so concurrent
     * renders all queue their jobs on this one pool.
     */
    private static final ThreadPool threadPool = ThreadPoolSource.getThreadPool( THREAD_POOL_SYSTEM_NAME, Integer.MAX_VALUE );
    
    /**
     * Set by preRender and read by render, so one broker instance carries one render at a time;
     * calling render before preRender would find both fields null.
     */
    private PortletRequestWorker portletRequestWorker;
    private Ticket jobTicket;

    
    public void preRender( WsrpPortletSpiImpl wsrpPortlet,
            PortletRenderRequest renderRequest, PortletRenderResponse renderResponse ) 
     throws 
     	PortletUnavailableException, PortletInvocationException, PortletPersistenceException, PortletTimedOutException
    {
    	// The worker is built on the caller's thread, so its request wrappers capture the session
    	// here, before any pool thread runs.
    	this.portletRequestWorker =
    		new PortletRequestWorker( wsrpPortlet, renderRequest );
		// The request's render timeout is multiplied by 1000 for the job manager; for example, a
		// timeout of 10 becomes 10000.
		SimpleJobManager manager = new SimpleJobManager( renderRequest.getRenderTimeout() * 1000, false );
    	// addJob returns without waiting for the job; the ticket is the only handle render has on
    	// the job's outcome.
    	this.jobTicket = threadPool.addJob( manager, portletRequestWorker );
    }
    
    public MarkupResponse render( WsrpPortletSpiImpl wsrpPortlet,
            PortletRenderRequest renderRequest, PortletRenderResponse renderResponse ) 
     throws 
     PortletUnavailableException, PortletInvocationException, PortletPersistenceException, PortletTimedOutException
    {
        try 
        {            
            // Blocks the caller until the job ends in any way; if the caller itself is interrupted
            // while waiting, control goes to the InterruptedException handler below.
            jobTicket.join();
            
            int job_termination_method = jobTicket.getTerminationMethod();
            // 5: the job completed
            if( job_termination_method == Ticket.COMPLETED ) 
            {
                // Completed only means run() returned, and run() catches its own failures, so this
                // call may still throw the invocation, persistence or unavailability exception the
                // worker stored.
                return portletRequestWorker.getMarkupResponse();
            }
            
            // 1 and 2: the job was stopped, reported as a timeout
            if( job_termination_method == Ticket.TIMED_OUT || job_termination_method == Ticket.TIMED_OUT_INTERRUPTED ) 
            {
                StringBuffer message = 
                    new StringBuffer( "WSRP Portlet with ID, " );
                message.append( wsrpPortlet.getID() );
                message.append( ", failed to render.  Portlet timed out" );
                throw new PortletTimedOutException( message.toString() );
            }
            
            // 4: the job ended with a throwable
            if( job_termination_method == Ticket.THROWABLE ) 
            {
                StringBuffer message = 
                    new StringBuffer( "WSRP Portlet with ID, " );
                message.append( wsrpPortlet.getID() );
                message.append( ", failed to render." );    
                
                // Only throwables that escape run()'s catch blocks reach this branch, such as
                // runtime exceptions or Errors.
                Throwable t = jobTicket.getTerminationThrowable();
                
                // An Exception is kept as the cause; any other Throwable, such as an Error,
                // contributes only its message text, appended after a colon.
                if( t instanceof Exception ) 
                {
                    throw new PortletInvocationException( message.toString(), (Exception)t );
                }
                throw new PortletInvocationException( message.append( ":" ).append( t.getMessage() ).toString() );
            }
            
            // 3: the job was interrupted
            if( job_termination_method == Ticket.INTERRUPTED ) 
            {
                StringBuffer message = 
                    new StringBuffer( "WSRP Portlet with ID, " );
                message.append( wsrpPortlet.getID() );
                message.append( ", failed to render.  Invocation thread was interrupted" );                
    
                throw new PortletInvocationException( message.toString() );
            }
            
            // Reached for any termination method that none of the checks above matched.
            StringBuffer message = 
                new StringBuffer( "WSRP Portlet with ID, " );
            message.append( wsrpPortlet.getID() );
            message.append( ", failed to render.  Invocation thread had unknown status" );
            
            throw new PortletInvocationException( message.toString() );
        }
        catch ( InterruptedException ie ) 
        {

			// Here the caller was interrupted while waiting, not the job itself; the message is
			// the same one used for an interrupted job.
			StringBuffer message = new StringBuffer("WSRP Portlet with ID, ");
			message.append(wsrpPortlet.getID());
			message.append(", failed to render.  Invocation thread was interrupted");

			throw new PortletInvocationException(message.toString());
        }
    }
    
//  PRIVATE CLASSES
    ////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * A worker class to carry out the actual work of rendering the WSRP portlet.
     */
    private class PortletRequestWorker implements Runnable
    {
        private final WsrpPortletSpiImpl wsrpPortlet;
        private final PortletRenderRequest renderRequest;
        /**
         * Written by the pool thread in run() and read by the caller through getMarkupResponse
         * after the ticket's join returns.
         */
        private MarkupResponse markupResponse;
        
        /**
         * A successful attempt sets all three to null, but a failed attempt sets only one and
         * leaves the others alone, so after two different failures more than one can be set.
         */
        private PortletInvocationException invocationException;
        private PortletPersistenceException persistenceException;
        private PortletUnavailableException unavailableException;
        
        private PortletRequestWorker( WsrpPortletSpiImpl wsrpPortlet,
                PortletRenderRequest renderRequest ) 
        {
            this.wsrpPortlet = wsrpPortlet;
            // Wrapping here, on the caller's thread, makes the session lookup happen before the
            // job is queued.
            this.renderRequest = new ThreadSafePortletRenderRequest( renderRequest );
        }
        
        public void run() 
        {
            // Built once and reused by every attempt.
            WsrpRenderRequest wsrpRenderRequest = 
                new WsrpRenderRequestImpl( this.wsrpPortlet, this.renderRequest );
    
            int renderAttempts = 0;
            boolean rendered = false;
            // For example, attempt 1 fails with code 1105, so the session ID is cleared and the
            // loop comes round again; attempt 2 renders and clears the stored exception. If
            // attempt 2 also fails, renderAttempts is 2 and the loop ends with that failure
            // recorded.
            while( !rendered && renderAttempts < MAX_RENDER_ATTEMPTS ) 
            {
                ++renderAttempts;    
                RemotePortlet currentPortlet = null;
                
                try 
                {
                    // Just in case the Description failed, probably due to producer unavailablily
                    if( ( ( WsrpPortletTypeSpiImpl ) wsrpPortlet.getPortletTypeSpi() ).getPOPPortletDescription() == null )
                    {
                        // The break below leaves the while loop, not just the try, so no retry is
                        // made when the description is missing; the finally block still runs.
                        PortletAvailability availability = 
                            new PortletAvailability( PortletUnavailabilityReason.TEMPORARY );
                        this.unavailableException = 
                            new PortletUnavailableException( availability, "Unable to obtain PortletDescripton. The producer may be unavailable." );
                        break;
                    }
                    
                    // If this throws, currentPortlet stays null and the 1103 branch below skips
                    // removing the markup stub.
                    currentPortlet = wsrpPortlet.getRemotePortletForMode( renderRequest.getPortletMode(), renderRequest.getUserID() );
                    PortletDriver portletDriver = getDriver( currentPortlet );
                    // In order to forward cookies transparently, we need to make the request object available to the handler.
                    if( this.wsrpPortlet.getWsrpPortletApplication().getProducerType() == WsrpPortletApplicationSpi.PRODUCER_TYPE_BUILDER )
                    {
                        // The processor is installed only for builder-type producers and removed
                        // in the finally block after every attempt, including attempts that end
                        // with break or continue.
                        CookieHeaderAccessHandler.setCookieHeaderProcessor( 
                            new CookieHeaderProcessorImpl( renderRequest ) );
                    }                
                    markupResponse = portletDriver.getMarkup( wsrpRenderRequest, renderRequest.getUserID() );
                    // Clears failures recorded by an earlier attempt so that getMarkupResponse
                    // returns this markup instead of throwing.
                    this.invocationException = null;
                    this.persistenceException = null;
                    this.unavailableException = null;
                    
                    rendered = true;
                }
                catch( WSRPException e ) 
                {            
                	// Codes 1103 and 1105, and a 1108 caused by a ConnectException, end with
                	// continue and skip the line after the switch. Any other code, and a 1108
                	// without that cause, leave the switch and reach that line.
                	switch( e.getErrorCode() ) 
                	{
	                    case( 1103 ):
	                        // currentPortlet is null when the failure happened before the remote
	                        // portlet was obtained.
	                        if( currentPortlet != null  ) 
	                        {
	                            try 
	                            {
	                                // remove the markup stub before retrying
	                                WsrpConsumer.getInstance().removeMarkupStub( renderRequest.getUserID(), wsrpRenderRequest.getHttpSessionID(), currentPortlet.getGroupID(), wsrpPortlet.getID(), wsrpPortlet.getWsrpPortletApplication().getUID() );
	                            }
	                            catch( PortletPersistenceException persistenceException ) 
	                            {
	                                // A failed stub removal is stored but does not stop the retry;
	                                // if both attempts fail, getMarkupResponse throws this before
	                                // the invocation failure.
	                                this.persistenceException = persistenceException;
	                            }    
	                        }                                                            
	                        // Inside a switch, continue moves to the next loop iteration and skips
	                        // the line below the switch, so the failure is recorded here; a retry
	                        // that renders clears it.
	                        this.invocationException = new PortletInvocationException( "WSRP Invocation Failed", e );
	                        continue;
		                    case( 1105 ):
	                    
		                        // clear the session id so that a new one is acquired on the retry
		                        wsrpPortlet.getSession(renderRequest).setSessionID(null);
		                        this.invocationException = new PortletInvocationException( "WSRP Invocation Failed", e );
		                        continue;
	                        
	                        case( 1108 ):
		                        // If this was an exception, check whether it was connect exception, which we will
		                        // treat as a temporary problem issue
		                        Throwable cause = e.getNestedThrowable();
		                        
								if( null != cause && cause instanceof AxisFault )
								{
									// An AxisFault's detail holds the underlying exception; only a
									// ConnectException there counts as temporary unavailability
									// and gets a retry.
									Throwable axisCause = ((AxisFault)cause).detail;
									if( null != axisCause && axisCause instanceof ConnectException )
									{
										PortletAvailability availability = new PortletAvailability( PortletUnavailabilityReason.TEMPORARY );
										this.unavailableException = new PortletUnavailableException( availability, e );
										// For example, attempt 1 gets code 1108 wrapping a
										// ConnectException, so unavailableException is set; if
										// attempt 2 then fails with code 1105, invocationException
										// is set as well and getMarkupResponse throws the
										// invocation failure first.
										continue;
									}
								}	
	                           
	                    
		              // A 1108 whose cause is not a ConnectException falls through to here and is
		              // handled like any other code.
		              default:
			              break;
                	} 
                    
                    this.invocationException = new PortletInvocationException( "WSRP Invocation Failed", e );
                } 
                catch( PortletPersistenceException e ) 
                {
                    // Persistence failures from the calls above are stored, and the loop still
                    // retries because rendered stays false.
                    persistenceException = e;
                } 
                finally 
                {
                    // Runs on every exit from an attempt, so a processor set for one attempt is
                    // not left installed once that attempt ends.
                    CookieHeaderAccessHandler.clearCookieHeaderProcessor();
                }
            } 
            return;
        }
        
        /**
         * A new driver is built for each attempt from the consumer, the remote portlet chosen for
         * the current mode and the application's cookie setting.
         */
        private PortletDriver getDriver( RemotePortlet remotePortlet ) throws PortletPersistenceException
        {
            CookieProtocol cookieProtocol = wsrpPortlet.getWsrpPortletApplication().getCookieInit();
            return new PortletDriverImpl( WsrpConsumer.getInstance(), remotePortlet, cookieProtocol );
        }
        
        public MarkupResponse getMarkupResponse() 
            throws 
                PortletUnavailableException, PortletInvocationException, PortletPersistenceException 
        {        
            // When several are set, persistence wins over invocation and invocation wins over
            // unavailability; the markup is returned only when none is set.
            if( persistenceException != null ) 
            {
                throw persistenceException;
            }
            if( invocationException != null ) 
            {
                throw invocationException;
            }
            
            if( unavailableException != null ) 
            {
                throw unavailableException;
            }
            return markupResponse;
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////
    
    private class ThreadSafeHttpServletRequest extends HttpServletRequestWrapper
    {
        /**
         * Fetched once, with create set to true, when the wrapper is built during preRender on the
         * caller's thread.
         */
        private HttpSession session; 
        
        public ThreadSafeHttpServletRequest( HttpServletRequest request )
        {
            super( request );
            this.session = request.getSession( true );
        }
        
        public HttpSession getSession()
        {
            return this.session;
        }
        
        /**
         * Returns the captured session whatever the create flag, so the pool thread never creates
         * or looks up a session on the underlying request; all other methods go to the wrapped
         * request.
         */
        public HttpSession getSession( boolean create )
        {
            return this.session;
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Certain portlet render request methods are not thread-safe.
     * Eg: The methods dealing with session state in the HttpServletRequest, 
     * such as get/setAttribute(). 
     * Hence, we need to create a wrapper for the HttpServletRequest, which 
     * we will pass to the worker thread.
     */
    private class ThreadSafePortletRenderRequest implements PortletRenderRequest
    {
        /**
         * Every method below delegates to the wrapped request except getHttpServletRequest.
         */
        private PortletRenderRequest portletRenderRequest;
        private HttpServletRequest threadSafeRequest;
        
        private ThreadSafePortletRenderRequest( PortletRenderRequest renderRequest )
        {
            this.portletRenderRequest = renderRequest;
            this.threadSafeRequest =
                new ThreadSafeHttpServletRequest( this.portletRenderRequest.getHttpServletRequest() );
        }
        
        public String getNonTargetedURIState()
        {
          return portletRenderRequest.getNonTargetedURIState();
        }
        
        public int getRenderTimeout()
        {
            return portletRenderRequest.getRenderTimeout();
        }
        
        public Enumeration getParameterNames() 
        {
            return portletRenderRequest.getParameterNames();
        }

        public String[] getParameterValues(String name) 
        {
            return portletRenderRequest.getParameterValues(name);
        }
        
        public String[] getPageParameterValues( String name )
        {
            return portletRenderRequest.getPageParameterValues( name );
        }
        
        public String getParameter(String name) 
        {
            return portletRenderRequest.getParameter(name);
        }
        
        public String getPageParameter( String name )
        {
            return portletRenderRequest.getPageParameter( name );
        }

        public Map getParameterMap() 
        {
            return portletRenderRequest.getParameterMap();
        }
        
        public Map getPageParameterMap() 
        {
            return portletRenderRequest.getPageParameterMap();
        }
        
        public Enumeration getPropertyNames()
        {
            return portletRenderRequest.getPropertyNames();
        }
        
        public Enumeration getProperties( String name )
        {
            return portletRenderRequest.getProperties( name );
        }
        
        public PortletMode getPortletMode()
        {
            return portletRenderRequest.getPortletMode();
        }
        
        public PortletWindowState getPortletWindowState()
        {
            return portletRenderRequest.getPortletWindowState();
        }
        
        public String getAuthType()
        {
            return portletRenderRequest.getAuthType();
        }
        
        public List getLocales()
        {
            return portletRenderRequest.getLocales();    
        }

        public boolean isPortletModeAllowed( PortletMode mode )
        {
            return portletRenderRequest.isPortletModeAllowed( mode );
        }

        public boolean isWindowStateAllowed( PortletWindowState state )
        {
            return portletRenderRequest.isWindowStateAllowed( state );
        }
        
        public Enumeration getResponseContentTypes()
        {
            return portletRenderRequest.getResponseContentTypes();
        }
        
        public String getPortletWindowID()
        {
            return portletRenderRequest.getPortletWindowID();
        }
        
        /**
         * Returns the session-pinning wrapper; the CookieHeaderProcessorImpl set in run() reads
         * cookies through it, and those calls pass on to the original request.
         */
        public HttpServletRequest getHttpServletRequest() 
        {
            return this.threadSafeRequest;
        }
        
        public PortalContext getPortalContext() 
        {
            return portletRenderRequest.getPortalContext();
        }
        
        public String getRemoteUser() 
        {  
            return portletRenderRequest.getRemoteUser();
        }

        public Principal getUserPrincipal()
        {
           return portletRenderRequest.getUserPrincipal();
        }

        public String getUserID() 
        {
            return portletRenderRequest.getUserID();
        }
        
        public User getUser() 
        {
            return portletRenderRequest.getUser();    
        }
        
        public boolean isUserInRole( String roleName ) 
        {  
            return portletRenderRequest.isUserInRole( roleName );      
        }
                
        public boolean userPropertyExists(String propertyName)
        {
           return portletRenderRequest.userPropertyExists(propertyName);
        }
        
        public String getUserProperty(String propertyName)
        {
           return portletRenderRequest.getUserProperty(propertyName);
        }
        
        public boolean isSecure() 
        {
            return portletRenderRequest.isSecure();
        }

        public boolean isTargeted() 
        {
            return portletRenderRequest.isTargeted();
        }
        
        public PreferenceScope getPreferenceScope()
        {
            return portletRenderRequest.getPreferenceScope();
        }
    }

}

/*
 * Represents one portlet instance whose markup and state live at a remote WSRP producer, tying a
 * producer-side clone (instanceClone) to a portal UID and a row in the WsrpPortlets table.
 * Configuration and edit-defaults requests use that clone; other modes use a per-user clone held
 * in userCCPMap and in the WsrpPortlet_UserState table. doAction sends a blocking interaction
 * through a PortletDriver, retries a bounded number of times, and stores the state that comes
 * back. doPreRender starts a render through a request broker and doRender collects it later,
 * unless doAction already cached markup in the session. Two static caches, created lazily by
 * initializeCache, hold WSRP sessions and per-portlet render cache keys.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp;

import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.cache.SoftLeastRecentlyUsedStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.management.external.PortletAvailability;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletInvocationException;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletTimedOutException;
import com.garderen.portal.portlet.management.external.PortletUnavailableException;
import com.garderen.portal.portlet.management.external.invocationspi.PortletActionRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletActionResponse;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRequest;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.cache.CacheControlImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.cache.WsrpPortletCacheKey;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation.CookieHeaderProcessorImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation.WsrpActionRequestImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation.WsrpActionResponseImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation.WsrpPortletRequestBroker;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation.WsrpPortletRequestBrokerFactory;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation.WsrpRenderResponseImpl;
import com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction;
import com.garderen.portal.portlet.management.internal.implementation.transaction.TransactionManager;
import com.garderen.portal.portlet.management.internal.managementspi.PortletCommunicationContextSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;
import com.garderen.portal.portlet.management.internal.managementspi.extension.wsrp.WsrpPortletApplicationSpi;
import com.garderen.portal.portlet.wsrpconsumer.external.PortletDriverImpl;
import com.garderen.portal.portlet.wsrpconsumer.external.RemotePortlet;
import com.garderen.portal.portlet.wsrpconsumer.external.WSRPPortletSessionImpl;
import com.garderen.portal.portlet.wsrpconsumer.external.WsrpActionResponse;
import com.garderen.portal.portlet.wsrpconsumer.external.WsrpConsumer;
import com.garderen.portal.portlet.wsrpconsumer.external.WsrpRenderResponse;
import com.garderen.portal.portlet.wsrpconsumer.internal.URLRewriterImpl;
import com.garderen.portal.webservices.internal.axis.handlers.CookieHeaderAccessHandler;
import com.garderen.portal.wsrp.util.ExtensionValue;
import com.garderen.portal.wsrp.util.ExtensionWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import oasis.names.tc.wsrp.v1.types.BlockingInteractionResponse;
import oasis.names.tc.wsrp.v1.types.CacheControl;
import oasis.names.tc.wsrp.v1.types.CookieProtocol;
import oasis.names.tc.wsrp.v1.types.DestroyFailed;
import oasis.names.tc.wsrp.v1.types.DestroyPortletsResponse;
import oasis.names.tc.wsrp.v1.types.Extension;
import oasis.names.tc.wsrp.v1.types.MarkupContext;
import oasis.names.tc.wsrp.v1.types.MarkupResponse;
import oasis.names.tc.wsrp.v1.types.PortletContext;
import oasis.names.tc.wsrp.v1.types.PortletDescription;
import oasis.names.tc.wsrp.v1.types.SessionContext;
import oasis.names.tc.wsrp.v1.types.UpdateResponse;

import org.apache.wsrp4j.consumer.PortletDriver;
import org.apache.wsrp4j.consumer.URLRewriter;
import org.apache.wsrp4j.consumer.WSRPPortletSession;
import org.apache.wsrp4j.exception.WSRPException;

public class WsrpPortletSpiImpl implements PortletSpi
{
    /**
     * Upper bound on retries in doAction for error codes 1103 and 1105. The counter is incremented
     * before each attempt, so with 2 the first and second attempts may be retried and the third is
     * final: at most three calls to the producer. Both codes share one counter. The field is
     * static and not final, so a change affects every instance.
     */
    protected static int MAX_RETRIES = 2;

    private static final LogWrapper LOG =
    new LogWrapper(
    		WsrpPortletSpiImpl.class, 
        "com.garderen.portal.portlet.management.internal.implementation.provider.wsrp");
    
    /**
     * Prefix of the request attribute that carries the broker from doPreRender to doRender. The
     * portlet window ID is appended, so window "w3" gives "PORTLET_REQUEST_BROKERw3", and two
     * windows in one request do not overwrite each other.
     */
    private static final String PORTLET_REQUEST_BROKER_ATT_NAME = "PORTLET_REQUEST_BROKER";
    /**
     * Written to the version column on every save. A row loaded with a smaller version is upgraded
     * in the loading constructor; only a stored version of 0 has an upgrade step.
     */
    private static final int    CURRENT_PROVIDER_VERSION = 1;

    /**
     * Producer-side clone holding the shared configuration state. Its handle and state are what
     * saveImpl writes. It serves CONFIG and EDIT_DEFAULTS requests and is the template, and the
     * fallback handle, for per-user clones.
     */
    private RemotePortlet instanceClone;
    private String        portletUID;
    private String        portletTypeUID;
    /**
     * In-memory copy of the version column. upgradeToCurrentVersion sets it to the current version
     * before saving and restores it when the save fails, so memory matches the stored row.
     */
    private int           version;
    /**
     * Maps userID to the per-user RemotePortlet, and is synchronized so that concurrent requests
     * can share it. getUserCloneDetails fills it from the database, and updateUserState replaces
     * entries after an action. When a key is present, updateUserState tries an UPDATE before an
     * INSERT.
     */
    private Map           userCCPMap;
    /**
     * One inner object per portlet; it reads its listening context names from the producer's
     * portlet description on each call.
     */
    private PortletCommunicationContextSpi portletCommunicationContext = new PortletCommunicationContextSpiImpl();
    /**
     * Created on the first call to getCacheControl and reused afterwards.
     */
    private CacheControlImpl cacheControl;
    
    /**
     * Shared by all instances. Keys join the application UID, servlet session ID, user ID and
     * window ID (see getSession); values are WSRPPortletSessionImpl objects that carry the remote
     * session ID and any markup cached by doAction.
     */
    private static Cache wsrpSessionCache = null;
    private static final String wsrpSessionCacheName = "wsrp-sessionid-cache";
    /**
     * Shared by all instances and keyed by portlet UID. Each value is a synchronized Map whose
     * keys map to themselves; handleResponseCacheControl fills it, getUserCacheKey reads it and
     * resetMetaData drops it.
     */
    private static Cache wsrpuserCacheKeyMapCache = null;
    private static final String wsrpuserCacheKeyMapCacheName = "wsrp-usercachekeymap-cache";
    
    /**
     * Set only after both caches exist. If creating either cache throws, the flag stays false and
     * the next call to initializeCache starts over.
     */
    private static boolean cacheInitialized = false;

    /**
     * Synchronized so that concurrent first calls create the caches once. Every constructor calls
     * it and passes a failure on as PortletPersistenceException; getSession also calls it but
     * ignores failures.
     */
    private static synchronized void initializeCache() throws PortletPersistenceException {
        if ( cacheInitialized ) {
            return;
        }
        
        try {
            CacheFactory cf = (CacheFactory) ( new PortalInitialContext()).lookup( CacheFactory.CONTEXT_URI ); 

            /* Note: Two strategies ( LiveUntilUnused & Lru ) are configured for each cache */
            
            List strategyList = new ArrayList();
            // Each cache gets two strategies: a SoftLeastRecentlyUsedStrategy constructed with
            // 10000 and a LiveUntilUnusedStrategy constructed with 1000L * 30, which is 30000.
            int wsrpCacheSize = 10000;
            
            strategyList.add( new SoftLeastRecentlyUsedStrategy( wsrpCacheSize ) );
            strategyList.add( new LiveUntilUnusedStrategy( 1000L * 30 ) );
            
            wsrpSessionCache = cf.createCache( wsrpSessionCacheName, strategyList );
            
            // A second list with fresh strategy objects is built rather than reusing strategyList,
            // so the two caches never share strategy instances.
            List strategyList2 = new ArrayList();
            strategyList2.add( new SoftLeastRecentlyUsedStrategy( wsrpCacheSize ) );
            strategyList2.add( new LiveUntilUnusedStrategy( 1000L * 30 ) );
    
            wsrpuserCacheKeyMapCache = cf.createCache( wsrpuserCacheKeyMapCacheName, strategyList2 );
            
            cacheInitialized = true;
        }
        catch (Exception e){
            LOG.error( "Error Initializing Wsrp Caches" + e );
            throw new PortletPersistenceException( e );
        }
    }
    
    public WsrpPortletSpiImpl( WsrpPortletTypeSpiImpl wsrpPortletTypeImpl )
    	throws PortletPersistenceException, PortletResourceNotFoundException
    {
    	// UniqueIDFactory.makeUID() yields a String here, since the three-argument call below
    	// needs one, so this resolves to the private (type, String) constructor. The remote clone
    	// is created, but no database row is written, unlike with the package-private
    	// constructors.
    	this( wsrpPortletTypeImpl, UniqueIDFactory.makeUID() );
    }
    
    /**
     * Generates a new UID and passes the state on to the three-argument constructor, which also
     * inserts the row.
     */
    WsrpPortletSpiImpl( WsrpPortletTypeSpiImpl wsrpPortletTypeImpl, byte[] state )
    	throws PortletPersistenceException, PortletResourceNotFoundException
    {
    	this( wsrpPortletTypeImpl, UniqueIDFactory.makeUID(), state );
    }
    
    WsrpPortletSpiImpl( WsrpPortletTypeSpiImpl wsrpPortletTypeImpl, String portletUID, byte[] state )
        throws PortletPersistenceException, PortletResourceNotFoundException
    {
        this( wsrpPortletTypeImpl, portletUID );
        // The initial state is applied only when the clone reports that its consumer is
        // configured; otherwise the clone keeps the state it was created with. The row is then
        // inserted in insert mode, with the handle and state of the clone just created.
        if( state != null && instanceClone.isConsumerConfigured() )
        {
            instanceClone.getPortletContext().setPortletState( state );
        }
    
    	// save this PortletSpi object to the database
		saveImpl( true );
    }
    
    /**
     * Base constructor for new instances. It rejects a null type, records the UIDs, and gets a
     * fresh producer-side clone of the type's remote portlet through createInstanceClone, which
     * may throw PortletPersistenceException. Version starts at the current value because a new
     * clone needs no upgrade.
     */
    private WsrpPortletSpiImpl( WsrpPortletTypeSpiImpl wsrpPortletTypeImpl, String portletUID )
    	throws PortletPersistenceException, PortletResourceNotFoundException
    {
        if( wsrpPortletTypeImpl == null ){
            throw new IllegalArgumentException( "Portlet Type cannot be null" );
        }
		this.portletUID = portletUID;
		portletTypeUID = wsrpPortletTypeImpl.getID();
        instanceClone = createInstanceClone( wsrpPortletTypeImpl, wsrpPortletTypeImpl.getRemotePortlet() );
        version = CURRENT_PROVIDER_VERSION;
        userCCPMap = Collections.synchronizedMap( new HashMap() );
        
        initializeCache();
    }
    
	/**
	 * Constructor for a row read from WsrpPortlets (see buildWsrpPortlet). Instead of cloning, it
	 * rebuilds the RemotePortlet from the stored handle, uses the type's remote portlet handle as
	 * parent, and restores the stored state. A stored version below the current one triggers
	 * upgradeToCurrentVersion, which can replace instanceClone and rewrite the row before this
	 * constructor returns.
	 */
	private WsrpPortletSpiImpl( String portletUID, String portletHandle, byte[] configState, String typeUID, int version )
		throws PortletPersistenceException, PortletResourceNotFoundException
	{
		this.portletUID = portletUID;
		this.portletTypeUID = typeUID;
		this.version = version;
		WsrpPortletTypeManagerSpiImpl wsrpPortletTypeManager = WsrpPortletTypeManagerSpiImpl.getInstance();
		// getPortletType throws PortletResourceNotFoundException for an unknown type UID, and this
		// constructor passes it on. The casts assume WSRP type and application objects.
		WsrpPortletTypeSpiImpl wsrpPortletType = (WsrpPortletTypeSpiImpl)wsrpPortletTypeManager.getPortletType( typeUID );
		WsrpPortletApplicationSpiImpl wsrpPortletApplication = (WsrpPortletApplicationSpiImpl)wsrpPortletType.getPortletApplicationSpi();
		RemotePortletFactory factory = RemotePortletFactory.getInstance();
		instanceClone = factory.getRemotePortlet( wsrpPortletApplication,
                                                  wsrpPortletType.getRemotePortlet().getPortletKey().getPortletHandle(),
                                                  portletHandle );
        // configState is null when the state column was NULL, and it is stored as is.
        instanceClone.getPortletContext().setPortletState( configState );
        if ( version < CURRENT_PROVIDER_VERSION ) {
            upgradeToCurrentVersion( version );
        }
        // Created after the upgrade; the upgrade path does not touch the map.
        userCCPMap = Collections.synchronizedMap( new HashMap() );
        
        initializeCache();
	}

    /**
     * Upgrade step for rows at version 0; any other starting version leaves the object unchanged.
     * It replaces the old clone with a new clone of the type's parent portlet and carries over the
     * configuration state. Then, in one transaction, it rewrites the portlet row at the current
     * version, moves user state rows to the new handle and rebinds the type. On an SQL error or
     * timeout the version field is restored and PortletPersistenceException is thrown.
     */
    private void upgradeToCurrentVersion( int startingVersion )
	    throws PortletPersistenceException
	{
		if ( startingVersion == 0 ) {
            PortletContext oldCCP = instanceClone.getPortletContext();
            // The old handle and state must be read before releaseInstanceClone runs and before
            // instanceClone is reassigned; the handle is the key used later to move user state
            // rows.
            String previousPortletHandle = oldCCP.getPortletHandle();
            byte[] configurationState = oldCCP.getPortletState();
            
            LOG.info( "Attempting to release clone during WSRP portlet upgrade."
                      + "  May fail if clone has already been released" );
            // Release failures are only logged, so the upgrade continues even when the old clone
            // is already gone at the producer.
            releaseInstanceClone();
            
            WsrpPortletTypeSpiImpl type = (WsrpPortletTypeSpiImpl) getPortletTypeSpi();
            RemotePortletImpl remotePortlet = (RemotePortletImpl) type.getRemotePortlet();
            
            String parentPortletHandle = null;
            // The parent handle comes from the type's remote portlet once the type itself has
            // upgraded, and otherwise from the parent handle the type records.
            if ( type.hasUpgraded() ) {
                parentPortletHandle = remotePortlet.getPortletKey().getPortletHandle();
            } else {
                parentPortletHandle = type.getParentPortletHandle();
            }
            // The type's remote portlet is pointed at the parent handle so that
            // createInstanceClone clones the parent, not the old per-instance handle.
            remotePortlet.getPortletContext().setPortletHandle( parentPortletHandle );
            
            instanceClone = createInstanceClone( type, remotePortlet );
            instanceClone.setParent( parentPortletHandle );

            PortletContext newCCP = instanceClone.getPortletContext();
            newCCP.setPortletState( configurationState );
            
            // save object at the current version
            int originalVersion = version;
            // saveImpl writes the version field, so it must be bumped before the save;
            // originalVersion lets the catch blocks undo it.
            version = CURRENT_PROVIDER_VERSION;
            Transaction t = TransactionManager.getInstance().getTransaction();
            t.begin();
            try {
                // persist this portlet
                saveImpl( t, false );

                // user state is moved to the new handle within the same transaction
                upgradeUserState( previousPortletHandle, newCCP.getPortletHandle(), t );
                
                // Reached only after both statements ran without error.
                type.reBindType();
                
            } catch (java.sql.SQLException sqle) {
                // An integrity constraint violation marks the transaction for rollback, and any
                // other SQL error marks it corrupt. A timeout also rolls back. In each case
                // version is reset before the exception leaves.
                if ( !DBManagerUtils.isIntegrityConstraintViolation( sqle.getSQLState() ) ) {
                    t.setToCorrupt();
                }
                else {
                    t.setToRollback();
                }
                // reset memory version
                version = originalVersion;
                throw new PortletPersistenceException( sqle );
            } catch (com.ixrotia.jdbc.TimeoutException te) {
                t.setToRollback();
                // reset memory version
                version = originalVersion;
                throw new PortletPersistenceException( te );                
            } finally {
                // Ends the transaction on every path, including after setToCorrupt or
                // setToRollback.
                t.end();
            }
        }
	}

    /**
     * Uses the caller's transaction connection, so the handle rewrite commits or rolls back
     * together with the portlet row written by saveImpl(t, false). Parameter 1 is the new handle
     * and parameter 2 the old one, matching UPGRADE_USER_STATE. A failure to close the statement
     * is logged in the inner catch, so an exception from executeUpdate still propagates.
     */
    private void upgradeUserState( String previousHandle, String newHandle, Transaction t )
	    throws SQLException, TimeoutException
	{
		java.sql.PreparedStatement stmt = null;

		try {
		    stmt = t.getConnection().prepareStatement( DBDictionary.UPGRADE_USER_STATE );
            stmt.setString( 1, newHandle );
            stmt.setString( 2, previousHandle );
            stmt.executeUpdate();
		} finally {
			try {
			    if (stmt != null) {
			        stmt.close();
			    }
			} catch (java.sql.SQLException sqle) {
			    StringBuffer debugMsg = new StringBuffer( "Failed to close statement in finally clause" );
			    LOG.error( debugMsg.toString(), sqle );
			}
		}
	}

    /**
     * Utility method for releasing the instance clone from the remote end and logging any errors
     */
    private void releaseInstanceClone() {
		// Used by deleteImpl and by the version 0 upgrade. DestroyFailed entries, a WSRPException
		// or a PortletPersistenceException only produce a warning, so callers never see a release
		// failure. Only the reason of the first DestroyFailed entry is logged.
		try {
			DestroyPortletsResponse destroyPortletsResp = releaseClone( instanceClone );
			if( destroyPortletsResp != null ) {
			    DestroyFailed[] destFails = destroyPortletsResp.getDestroyFailed();
				if( destFails != null && destFails.length > 0) {
					StringBuffer debugMsg = 
						new StringBuffer( "Failed to destroy remote portlet with handle, " );
					debugMsg.append( instanceClone.getPortletKey().getPortletHandle() )
                        .append( ".  Reason for failure: " )
                        .append( destFails[0].getReason() )
                        .append( "." );
					LOG.warning( debugMsg.toString() );
				}
            }
        }
        catch( WSRPException wsrpe ) {
        	StringBuffer debugMsg = 
        		new StringBuffer( "Failed to destroy remote portlet with handle, " );
            debugMsg.append( instanceClone.getPortletKey().getPortletHandle() )
                .append( "." );
            LOG.warning( debugMsg.toString(), wsrpe );
        }
        catch( PortletPersistenceException ppe ) {
            StringBuffer debugMsg = 
                new StringBuffer( "Failed to destroy remote portlet with handle, " );
            debugMsg.append( instanceClone.getPortletKey().getPortletHandle() )
                .append( "." );
            LOG.warning( debugMsg.toString(), ppe );
        }
    }

	/**
	 * Asks the factory for a new clone of remotePortlet within the type's application and marks it
	 * "readWrite", the same value getUserCloneDetails sets on clones loaded from a row. A
	 * WSRPException from the factory becomes PortletPersistenceException.
	 */
	private RemotePortlet createInstanceClone( WsrpPortletTypeSpiImpl type, RemotePortlet remotePortlet )
		throws PortletPersistenceException
	{
		RemotePortletFactory factory = null;
		RemotePortlet clone= null;
		try{
			factory = RemotePortletFactory.getInstance();
			clone = factory.getRemotePortlet((WsrpPortletApplicationSpiImpl)type.getPortletApplicationSpi(), remotePortlet);
			clone.setStateChangeControl("readWrite");
		}
		catch( WSRPException cee ){
			throw new PortletPersistenceException( cee );
		}
		return clone;
	}

    /**
     * Returns the inner instance created with this object; the declared exception is not thrown
     * here.
     */
    public PortletCommunicationContextSpi getPortletCommunicationContext() 
        throws UnsupportedOperationException {
        return portletCommunicationContext;
    }

    /**
     * Removes the cached user cache keys of this portlet.
     */ 
    public void resetMetaData() {
        // Drops the whole key map for this portlet UID, so getUserCacheKey returns null for it
        // until handleResponseCacheControl stores a new map. Any exception is ignored, including
        // the one raised when the cache was never created.
        try {
            wsrpuserCacheKeyMapCache.invalidate( this.getID() );
        }
        catch(Exception e) {
            
        }
    }

    /**
     * The configuration state is the state of the shared instance clone, the same bytes that
     * saveImpl writes to the state column. The getter and the setter pass the array straight
     * through to the portlet context.
     */
    byte[] getConfigurationState()
	{
		return instanceClone.getPortletContext().getPortletState();
	}
    
	void setConfigurationState( byte[] state )
	{
		instanceClone.getPortletContext().setPortletState( state );
	}
    
    /**
     * Returns the stored key that equals the given one, so the caller gets the copy that carries
     * the expiration time and all-user flag set by handleResponseCacheControl. It returns null
     * when the cache was never created, when no map exists for this portlet, when no equal key is
     * stored, or when any Throwable occurs.
     */
    public WsrpPortletCacheKey getUserCacheKey( WsrpPortletCacheKey wsrpPortletCacheKey ){
    
        WsrpPortletCacheKey  key = null;
        if ( wsrpuserCacheKeyMapCache == null )
            return key;
            
        try {   
            Map userCacheKeyMap = (Map)wsrpuserCacheKeyMapCache.get ( getID() );
        
            if( userCacheKeyMap != null )
                key = (WsrpPortletCacheKey)userCacheKeyMap.get( wsrpPortletCacheKey );
        }
        catch( Throwable t ) {}
        
        return key;
    }   
    
    /**
     * @see com.garderen.portal.portlet.management.internal.managementspi.PortletSpi#getManager()
     */
    public PortletManagerSpi getManager() {
        return WsrpPortletManagerSpiImpl.getInstance();
    }
    
    /**
     * @see com.garderen.portal.portlet.management.internal.managementspi.PortletSpi#getID()
     */
    public String getID() {
        return portletUID;
    }
    
    /**
     * Looks the type up through the manager on every call rather than holding a reference. A
     * missing type becomes an unchecked IllegalStateException, which no caller in this class
     * catches.
     */
    public PortletTypeSpi getPortletTypeSpi() {
        WsrpPortletTypeManagerSpiImpl manager = null;
        manager = WsrpPortletTypeManagerSpiImpl.getInstance();
		try {
            return manager.getPortletType( portletTypeUID );
        }
        catch( PortletResourceNotFoundException prnfe ) {
			// passing the problem up to the calling method.
			throw new IllegalStateException( prnfe.getMessage() );
        }
    }
        
    /**
     * Always throws the unchecked UnsupportedOperationException; the declared checked exception is
     * never thrown.
     */
    public PortletSpi duplicate()
        throws PortletPersistenceException {
        throw new UnsupportedOperationException( "Remote Portlets do not support duplication." );
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////// Methods and Classes for Backing Store ///////////////////
    ////////////////////////////////////////////////////////////////////////////////
    
    public WsrpPortletApplicationSpiImpl getWsrpPortletApplication()
		throws PortletPersistenceException
	{
		// The casts assume the type and its application are the WSRP implementations.
		// getPortletTypeSpi may throw IllegalStateException when the type is gone.
		return (WsrpPortletApplicationSpiImpl) ((WsrpPortletTypeSpiImpl)getPortletTypeSpi()).getPortletApplicationSpi();
	}
    
    
    /**
     * Delegates to the manager singleton; the SQL for the row itself lives in saveImpl.
     */
    public void save() throws PortletPersistenceException {
        WsrpPortletManagerSpiImpl wsrpPortletManager = WsrpPortletManagerSpiImpl.getInstance();
        wsrpPortletManager.saveWsrpPortletSpiImpl( this );
    }

    public void delete() throws PortletPersistenceException {
        WsrpPortletManagerSpiImpl wsrpPortletManager = WsrpPortletManagerSpiImpl.getInstance();
        wsrpPortletManager.deleteWsrpPortletSpiImpl( this );
    }
    
    
    /**
     * Runs the write in its own transaction. An integrity constraint violation is wrapped without
     * marking the transaction, any other SQL error marks it corrupt, and a timeout is wrapped with
     * the state unchanged. The transaction ends on every path. Returns this so that a caller can
     * chain on the saved object.
     */
    public WsrpPortletSpiImpl saveImpl( boolean insert ) throws PortletPersistenceException {
        //create the transaction using the transaction manager
        Transaction t = TransactionManager.getInstance().getTransaction();
        
        t.begin();
        try {
            saveImpl( t, insert );
        } catch ( java.sql.SQLException sqle ) {
            if ( !DBManagerUtils.isIntegrityConstraintViolation( sqle.getSQLState() ) ) {
                t.setToCorrupt();
            }
            throw new PortletPersistenceException( sqle );
        } catch ( com.ixrotia.jdbc.TimeoutException te ) {
             throw new PortletPersistenceException( te );
        } finally {
            t.end();
        }
        return this;
    }
    
    /**
     * Writes the row in the caller's transaction and leaves marking and ending it to the caller.
     * Parameters follow CREATE_WSRP_PORTLET and UPDATE_WSRP_PORTLET: 1 is the UID, 2 the type UID,
     * 3 the clone handle, 4 the state and 5 the version. An update adds 6, the UID again, for the
     * WHERE clause.
     */
    private void saveImpl( Transaction t, boolean insert ) 
    		throws java.sql.SQLException, 
				com.ixrotia.jdbc.TimeoutException, 
				PortletPersistenceException
    {
        //build the sql statement
        
        java.sql.PreparedStatement stmt = null;
        
        try {
            //get a connection from the transaction
            Connection conn = t.getConnection();
            // Turns a null connection into a checked persistence error instead of a
            // NullPointerException at prepareStatement.
            if( conn == null ){
                throw new PortletPersistenceException( "retrieved a null connection from the transaction. cannot go to the database." );
            }
            
            if ( insert ){
                stmt = conn.prepareStatement ( DBDictionary.CREATE_WSRP_PORTLET );
            }
            else {
                //this is an update
                stmt = conn.prepareStatement ( DBDictionary.UPDATE_WSRP_PORTLET );
            }
            
            stmt.setString( 1, portletUID );
            stmt.setString( 2, portletTypeUID );
            stmt.setString( 3, instanceClone.getPortletKey().getPortletHandle() );
            
            byte[] state = instanceClone.getPortletContext().getPortletState();
            // A null state is bound as SQL NULL of type LONGVARBINARY. A non-null array is
            // streamed with its exact length, so an empty array is written as zero bytes, not as
            // NULL.
            if( state == null ){
                stmt.setNull( 4, Types.LONGVARBINARY );
            }
            else{
                stmt.setBinaryStream( 4, new ByteArrayInputStream( state ), state.length );
            }
            
            stmt.setInt( 5, version );
            
            if ( !insert ){
                stmt.setString( 6, portletUID );
            }
            
            stmt.executeUpdate();
            stmt.close();
            
        } finally {
            try{
            	if (stmt != null)
                	stmt.close();
            } catch (java.sql.SQLException sqle){
            	LOG.warning( sqle );
            }
        }
    }
    
    public void deleteImpl()
    		throws PortletPersistenceException {

		Transaction t = TransactionManager.getInstance().getTransaction();

        t.begin();
		Connection conn;
        java.sql.PreparedStatement stmt = null;
        try {
            //get a connection from the transaction
            conn = t.getConnection();
            if( conn == null ){
                throw new PortletPersistenceException( "retrieved a null connection from the transaction. cannot go to the database." );
            }
            
            // delete the individual user state
            stmt = conn.prepareStatement( DBDictionary.DELETE_PORTLET_USER_STATE );
            stmt.setString( 1, portletUID );
            stmt.executeUpdate();
            stmt.close();
            stmt = null;
            
            // User state rows for this UID are deleted first, then the portlet row, both on the
            // same transaction connection.
            stmt = conn.prepareStatement( DBDictionary.DELETE_WSRP_PORTLET );
            stmt.setString( 1, portletUID );
            stmt.executeUpdate();
        } catch ( java.sql.SQLException sqle ){
            // Both branches throw. Only errors other than integrity constraint violations also
            // mark the transaction corrupt.
            if( !DBManagerUtils.isIntegrityConstraintViolation( sqle.getSQLState() ) ){
                t.setToCorrupt();
                throw new PortletPersistenceException( sqle );
            } else {
                throw new PortletPersistenceException( sqle );
            }
        } catch (com.ixrotia.jdbc.TimeoutException te) {
            throw new PortletPersistenceException( te );
        } finally {
            try {
                if ( stmt != null ){
                    stmt.close();
                }
            } catch ( java.sql.SQLException sqle ){
            	LOG.warning( sqle );
            }
            t.end();
        }
        // The producer-side clone is released only after the transaction has ended and only when
        // neither delete threw; release failures are just logged.
        releaseInstanceClone();
    }

    /**
     * Builds a driver for the portlet and asks the producer to destroy exactly one handle, the
     * portlet's own; the second argument is passed as null.
     */
    private DestroyPortletsResponse releaseClone( RemotePortlet portlet )
            throws PortletPersistenceException, WSRPException 
    {
        WsrpConsumer consumer = WsrpConsumer.getInstance();
        PortletDriver driver = constructDriver( consumer, portlet );
        String portletHandle = portlet.getPortletKey().getPortletHandle();
        String [] handles = new String [] { portletHandle };
        
        return driver.destroyPortlets( handles, null );
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    //////////////////////////// PortletSpi Implementation /////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    
    public void doAction( PortletActionRequest request, PortletActionResponse response )
            throws PortletUnavailableException, PortletInvocationException, PortletPersistenceException {
        // Each pass of the loop is one attempt. retries counts attempts, including the current
        // one, and the loop ends only on break or an exception. pApp is read once before the loop
        // because the 1103 retry path needs its UID.
        int retries = 0;
        WsrpPortletApplicationSpiImpl pApp = getWsrpPortletApplication();
        
        while (true) {
            retries++;
            WSRPPortletSession session = null;
            RemotePortlet portlet = null;
            PortletDriver driver;
            try {
                // CONFIG and EDIT_DEFAULTS act on the shared instance clone. Every other mode acts
                // on the user's clone, which may be read from the database on first use.
                portlet = getRemotePortletForMode( request.getPortletMode(), request.getUserID() );
                // The session comes from the shared session cache, so a session ID set on it here
                // is seen by later requests with the same key.
                session = getSession( request );
                WsrpConsumer consumer = WsrpConsumer.getInstance();
                driver = constructDriver( consumer, portlet );
                
                /* 
                 * Producers of type 1 get their cookies through the cookie header processor.
                 */
                if ( getWsrpPortletApplication().getProducerType() == WsrpPortletApplicationSpi.PRODUCER_TYPE_BUILDER ) {
                    // A CookieHeaderProcessorImpl wrapping this request is registered before the
                    // call only for builder-type producers. It is cleared right after the call and
                    // again in finally, so it does not stay registered when the call throws.
                    CookieHeaderAccessHandler
                        .setCookieHeaderProcessor( new CookieHeaderProcessorImpl( request ) );
                }

                // The response wrapper applies redirects, navigational state, mode and window
                // state from the producer's reply to the portal response.
                WsrpActionRequestImpl wsrpRequest = new WsrpActionRequestImpl( this, request );
                WsrpActionResponse wsrpResp = new WsrpActionResponseImpl( response );
                // Sends the action to the producer as the given user; a WSRPException goes to the
                // retry switch below.
                BlockingInteractionResponse bir = driver.performBlockingInteraction( wsrpRequest, request.getUserID() );
                CookieHeaderAccessHandler.clearCookieHeaderProcessor();
    
                UpdateResponse updateResp = bir.getUpdateResponse();
                // Without an update response, the reply must carry a redirect URL, which is passed
                // on. A reply with neither is an invocation error.
                if( updateResp == null ) {
                    if ( bir.getRedirectURL() == null )
                        throw new PortletInvocationException( "Null response from remote portlet" );
                    wsrpResp.sendRedirect( bir.getRedirectURL() );
                } else {
                    if( updateResp.getMarkupContext() != null ){
                        // Markup returned with the action is cached in the session. doPreRender
                        // then skips the broker, and doRender writes this markup and clears it.
                        session.updateMarkupCache( updateResp.getMarkupContext() );
                    }
                    if( updateResp.getNavigationalState() != null ) {
                        wsrpResp.setNewNavigationalState( updateResp.getNavigationalState() );
                    }
                    // A session context replaces the stored session ID when it carries one;
                    // otherwise the existing ID is set again.
                    if( updateResp.getSessionContext() != null ) {
                        String sessionID = null;
                        if( updateResp.getSessionContext().getSessionID() != null ) {
                            sessionID = updateResp.getSessionContext().getSessionID();
                        } else {
                            sessionID = session.getSessionID();
                        }
                        session.setSessionID( sessionID );
                    }
                    PortletContext returnedCtx = updateResp.getPortletContext();
                    
                    // A returned portlet context carries new persistent state. For the shared
                    // instance clone, the state is copied into it and the WsrpPortlets row is
                    // updated. For a per-user clone, updateUserState writes the user state row and
                    // refreshes userCCPMap.
                    if( returnedCtx != null ){  // producer supports context
                        // choose the persistent state in use by the producer
                        if( !portlet.isUserSpecific() ){
                            instanceClone.getPortletContext().setPortletState(
                                returnedCtx.getPortletState() );
                            saveImpl( false );
                        }
                        else {
                            updateUserState( returnedCtx, request.getUserID(), portlet );
                        }
                    }
                    if( updateResp.getNewMode() != null ) {
                        wsrpResp.setMode( updateResp.getNewMode() );
                    }
                    if( updateResp.getNewWindowState() != null ) {
                        wsrpResp.setWindowState( updateResp.getNewWindowState() );
                    }
                }
                // Leaves the loop after one successful interaction; the finally block below still
                // runs.
                break;     
            } catch ( WSRPException wsrpe ) {
                // When attempts are used up, 1103 falls through to 1105, which fails the same
                // check, and both reach the default case. Every other code goes straight to
                // WSRPExceptionToSPIHandler together with the portlet.
                switch( wsrpe.getErrorCode() ){
                    // Code 1103: while attempts remain, the markup stub for this user, servlet
                    // session, group, portlet UID and application UID is removed and the loop
                    // retries. A failure to remove it is only logged, and the retry still happens.
                    case 1103:
                        // retry the specified number of times, removing the markup stub
                        // so that a new one can be established
						if( retries <= MAX_RETRIES ){
							try{
								// getSession(true) creates the servlet session if it does not
								// exist, so an ID is always available.
								String servletSessionID = request.getHttpServletRequest().getSession( true ).getId();
								WsrpConsumer consumer = WsrpConsumer.getInstance();
								consumer.removeMarkupStub( 
									request.getUserID(),
									servletSessionID,
                                    portlet.getGroupID(),
                                    portletUID,
									pApp.getUID() );
							} catch( PortletPersistenceException ppe ){
								StringBuffer msgBuf = 
									new StringBuffer( "Failed to remove MarkupStub for wsrp portlet with UID, " );
								msgBuf.append( getID() );
								LOG.warning( msgBuf.toString(), ppe );
							}
							continue;
						}
						// fall through

                    case 1105:
                        // retry with a blank session id
                        if( retries <= MAX_RETRIES ){
                            // Code 1105: clearing the ID on the cached session object means that
                            // the next attempt, which gets the same object from getSession, runs
                            // without a remote session ID.
                            session.setSessionID( null );
                            continue;
                        }
                        // fall through
							
                    default: 
                        // pass the exception on for other error codes
                        WSRPExceptionToSPIHandler.handleInvocationException( wsrpe, portlet );
                }
            } finally {
                // Runs after every attempt, including retried ones. Availability recorded on the
                // remote portlet is copied to the portlet type, where getPortletAvailability reads
                // it, and is then cleared so the same value is not passed on twice.
                CookieHeaderAccessHandler.clearCookieHeaderProcessor();
                // pass any availability recorded on the remote portlet on to the portlet type
                if (portlet != null && portlet.getAvailability() != null) {
                    ((WsrpPortletTypeSpiImpl)getPortletTypeSpi()).setPortletAvailability(
                        portlet.getAvailability() );
                    portlet.setAvailability( null );
                }
            }
        }
    }

    /**
     * Stores the per-user state returned by an action. For builder-type producers, an empty
     * returned state is replaced by the instance clone's state before saving; a null state is not
     * replaced, because Arrays.equals(null, empty) is false. The returned context then becomes the
     * portlet's context and is cached for the user.
     */
    private void updateUserState(PortletContext returnedCtx, String userID, RemotePortlet portlet) 
        throws PortletPersistenceException {
        if ( Arrays.equals( returnedCtx.getPortletState(), new byte [] {} ) 
                && getWsrpPortletApplication().getProducerType() == WsrpPortletApplicationSpi.PRODUCER_TYPE_BUILDER ) {
            returnedCtx.setPortletState( instanceClone.getPortletContext().getPortletState() );
        }
        boolean update = false;

        // getUserCloneDetails always puts an entry before an action reaches this point. So the
        // first action for a user with no stored row takes the update path,
        // persistUserCloneDetails finds zero rows updated, and it inserts instead.
        if (userCCPMap.containsKey( userID )) {
            update = true;
        }

        persistUserCloneDetails( returnedCtx, userID, update );
        // Add this clone to the map so that we don't have to hit
        // the db to retrieve this clone next time.
        portlet.setPortletContext( returnedCtx );
        userCCPMap.put( userID, portlet );
    }

    /**
     * The mode picks the clone in the same way for doAction, doRender and getRemoteHttpSessionID.
     */
    public RemotePortlet getRemotePortletForMode( PortletMode mode, String userID )
        throws PortletPersistenceException  {
        RemotePortlet portlet;
        
        if ( mode.equals( PortletMode.CONFIG ) || mode.equals( PortletMode.EDIT_DEFAULTS ) ){
            portlet = instanceClone;
        } else {
            portlet = getUserCloneDetails( userID );
        }
        return portlet;
    }
    
    /**
     * Returns the user's clone from userCCPMap or builds it. With a stored row, the clone uses the
     * stored handle (or the instance clone's handle when that column is NULL), the instance
     * clone's parent and the stored state. With no row, it is a clone of the instance clone, so
     * the user starts from the shared configuration. Either way it is marked user-specific and
     * cached. Any failure, including a null connection, becomes PortletPersistenceException.
     */
    private RemotePortlet getUserCloneDetails( String userID )
        throws PortletPersistenceException {
        RemotePortlet portlet = (RemotePortlet) userCCPMap.get( userID );
    
        if (portlet == null) {
            //get the transaction and connection
            Transaction t = TransactionManager.getInstance().getTransaction();
            t.begin();

            Connection conn = null;
            ResultSet rs = null;
            java.sql.PreparedStatement stmt = null;
            try {
                conn = t.getConnection();
                stmt = conn.prepareStatement( DBDictionary.RETRIEVE_USER_STATE );
                stmt.setString( 1, portletUID );
                stmt.setString( 2, userID );
                rs = stmt.executeQuery();
                
                // only expecting one result
                while( rs.next() ){
                    // The query matches on portlet UID and user ID; if several rows came back, the
                    // last one would win.
                    String wsrpPortletHandle = rs.getString( 
                        DBDictionary.TABLE_WSRP_PORTLET_STATE_COLUMN_PORTLET_HANDLE );
                    if (wsrpPortletHandle == null) {
                        // fall back to the handle of the instance clone
                        wsrpPortletHandle = instanceClone.getPortletKey().getPortletHandle();
                    }
                    portlet = RemotePortletFactory.getInstance().getRemotePortlet(
                        getWsrpPortletApplication(),
                        instanceClone.getParent(),
                        wsrpPortletHandle );
                    // Wraps the JDBC connection so that the state column is read through the
                    // SQLConnection helper.
                    SQLConnection _conn = SQLConnectionManager.getSQLConnection( conn );
                    portlet.getPortletContext().setPortletState( 
                        _conn.getColumnBytes( rs, DBDictionary.TABLE_WSRP_PORTLET_STATE_COLUMN_PORTLET_STATE ) );
                    portlet.setStateChangeControl("readWrite");
                }
                // need to handle the first time the table has no entry
                if (portlet == null) {
                    portlet = (RemotePortlet) instanceClone.clone();
                    // Builder-type producers get "readWrite" on the fresh clone and others get
                    // "cloneBeforeWrite"; clones loaded from a row always get "readWrite".
                    if ( getWsrpPortletApplication().getProducerType() == WsrpPortletApplicationSpi.PRODUCER_TYPE_BUILDER )
                        portlet.setStateChangeControl("readWrite");
                    else
                        portlet.setStateChangeControl("cloneBeforeWrite");
                    
                }
                // The flag makes doAction send returned state through updateUserState instead of
                // overwriting the shared configuration.
                portlet.setUserSpecific( true );
            } catch ( Exception e ) {
				throw new PortletPersistenceException( e );
            } finally {
                try {
                    if ( stmt != null ) {
                        stmt.close();
                    }  
                } catch ( SQLException sqle ){
                    LOG.error( sqle );
                } finally {
                    // End the transaction, closing DB connection
                    t.end();
                }
            }
        }
        // Also re-puts an entry that was found in the map, which leaves it unchanged.
        userCCPMap.put( userID, portlet );
        return portlet;
    }
    
    /**
     * Finds or creates the WSRP session for this application, servlet session, user and window.
     * The key is their plain concatenation, so application "A1", session "S9", user "u" and window
     * "w3" give "A1S9uw3". If the application cannot be obtained, its UID is "". Cache errors are
     * ignored; with no cache, a fresh session is returned on every call, so nothing set on it
     * carries over.
     */
    public WSRPPortletSession getSession(PortletRequest request ){
        
        String portletApplicationUID = "";
        
        try {
            portletApplicationUID = getWsrpPortletApplication().getUID();
        }
        catch( Throwable t ){
            LOG.error( "Could not obtain portlet application:", t );
        }
        
        try{
            initializeCache();
        }
        catch( Throwable t ) {};
        
        String servletSessionID = request.getHttpServletRequest().getSession( true ).getId();
       
        String key = new StringBuffer( portletApplicationUID ).append( servletSessionID ).append(
            request.getUserID() ).append( request.getPortletWindowID() ).toString();
        
        WSRPPortletSessionImpl session = null;
        
        try {   
            if ( wsrpSessionCache != null )
                session = (WSRPPortletSessionImpl)wsrpSessionCache.get( key );
        }
        catch( Throwable t ) {}
        
        // A new session starts from the user ID and the "wsrp-navigationalState" request
        // parameter, which may be null.
        if( session == null ){
            String wsrpNavState = request.getParameter( "wsrp-navigationalState" );
            session = new WSRPPortletSessionImpl( request.getUserID(), wsrpNavState );
            try {   
               if ( wsrpSessionCache != null )
                    wsrpSessionCache.put( key, session );
            }
            catch( Throwable t ) {}
        }     

        return session;
    }
    
    /**
     * Writes one user state row in its own transaction. It binds portlet UID, user ID, handle and
     * state (NULL when absent), plus the UID and user ID again for the UPDATE's WHERE clause. When
     * an update changes no rows, the method calls itself once in insert mode, in a new transaction
     * after the first has ended. The insert path cannot recurse again.
     */
    private void persistUserCloneDetails( PortletContext wsrpPortletContext, String userID, boolean update )
        throws PortletPersistenceException {
        Connection conn;
        Transaction t = TransactionManager.getInstance().getTransaction();
        t.begin();

        java.sql.PreparedStatement stmt = null;
        int rows = 0;
        try {
            // Getting the connection(which is associated with a transaction) from Transaction object
            conn = t.getConnection();
            if ( update ){
                stmt = conn.prepareStatement( DBDictionary.UPDATE_PORTLET_STATE );
            }
            else {
                stmt = conn.prepareStatement( DBDictionary.PERSIST_PORTLET_STATE );
            }
            
            stmt.setString( 1, portletUID );
            stmt.setString( 2, userID );
            stmt.setString( 3, wsrpPortletContext.getPortletHandle());
            if (wsrpPortletContext.getPortletState() != null)
                stmt.setBinaryStream( 4,
                    new ByteArrayInputStream( wsrpPortletContext.getPortletState() ),
                    wsrpPortletContext.getPortletState().length );
            else
                stmt.setNull( 4, Types.LONGVARBINARY );
            
            if ( update ) {
                stmt.setString( 5, portletUID);
                stmt.setString( 6, userID );
            }
            
            // rows is only checked after the finally block; if the statement throws, the wrapped
            // exception leaves before that check.
            rows = stmt.executeUpdate();
        } catch ( Exception e ) {
            throw new PortletPersistenceException( e );
        } finally {
            try {
                if ( stmt != null ) {
                    stmt.close();
                }
            } catch ( SQLException sqle ) {
                LOG.error( sqle );
            } finally {
                t.end();
            }
        }
        if ( update && rows == 0 ) {
            persistUserCloneDetails( wsrpPortletContext, userID, false );
        }
    }

    /**
     * Skipped when doAction left markup in the session, because doRender writes that markup
     * instead. Otherwise the broker starts the remote render and is stored in the servlet request
     * under the prefix plus window ID, for doRender of the same window in the same request.
     */
    public void doPreRender( PortletRenderRequest request, PortletRenderResponse response )
        throws PortletUnavailableException, PortletInvocationException, 
            PortletPersistenceException, PortletTimedOutException {
        if( getSession( request ).getCachedMarkup() == null ){
            WsrpPortletRequestBroker broker = getWsrpPortletRequestBroker();
            broker.preRender( this, request, response );

            StringBuffer msgBuf = new StringBuffer( PORTLET_REQUEST_BROKER_ATT_NAME );
            msgBuf.append( request.getPortletWindowID() );
            request.getHttpServletRequest().setAttribute( msgBuf.toString(), broker );
        }        
    }
    
    /**
     * With cached markup, writes it and clears the cache so that the next render calls the
     * producer again. Otherwise it collects the broker stored by doPreRender, which must have run
     * for this window in this request; a missing attribute leaves broker null. After writing, a
     * returned session ID replaces the stored one, and availability is handed to the portlet type
     * as in doAction.
     */
    public void doRender( PortletRenderRequest request, PortletRenderResponse response )
            throws PortletUnavailableException, PortletInvocationException, PortletPersistenceException,
                PortletTimedOutException {
        WSRPPortletSession session = getSession( request );
                
        if( session.getCachedMarkup() != null ){
            MarkupContext markupContext = session.getCachedMarkup();
            try {
                String remoteHttpSessionID = getRemoteHttpSessionID( request );
                WsrpRenderResponse wsrpResp =
                    new WsrpRenderResponseImpl( request, response, request.getPortletMode(),
                            request.getPortletWindowState(), remoteHttpSessionID );
                handleMarkup( markupContext, request, wsrpResp, response.getHttpServletResponse() );

                String title = markupContext.getPreferredTitle();
                if ( title != null )
                    response.setTitle( title );
                // Clearing here limits markup cached by doAction to a single render.
                session.updateMarkupCache( null );
            }
            catch( IOException ioe ){
                throw new PortletInvocationException( ioe );
            }
        } else {
            try{
                StringBuffer msgBuf = new StringBuffer( PORTLET_REQUEST_BROKER_ATT_NAME );
                msgBuf.append( request.getPortletWindowID() );
                WsrpPortletRequestBroker broker =
                    (WsrpPortletRequestBroker) request.getHttpServletRequest().getAttribute( msgBuf.toString() );
                MarkupResponse markupResp =
                    broker.render( this, request, response );
                if ( markupResp == null ) {
                    throw new PortletInvocationException( "Null response from remote portlet" );
                }
                MarkupContext markupContext = markupResp.getMarkupContext();
                if ( markupContext == null ) {
                    throw new PortletInvocationException( "Null MarkupContext from remote portlet" );
                }
                String remoteHttpSessionID = getRemoteHttpSessionID( request );
                WsrpRenderResponse wsrpResp =
                    new WsrpRenderResponseImpl( request, response, request.getPortletMode(),
                            request.getPortletWindowState(), remoteHttpSessionID );
                handleMarkup( markupContext, request, wsrpResp, response.getHttpServletResponse() );
                
                // handle the remote title
                String title = markupContext.getPreferredTitle();
                if ( title != null )
                    response.setTitle( title );
                // remote session context
                SessionContext sessionCtx = markupResp.getSessionContext();
                // Only a non-null ID replaces the stored one; a session context without an ID
                // leaves the existing value untouched.
                if( sessionCtx != null ){
                    String sessionID = sessionCtx.getSessionID();
                    if( sessionID != null ) { session.setSessionID( sessionID ); }
                }
            }
            catch( IOException ioe ) {
                throw new PortletInvocationException( ioe );
            }
            finally{
                // pass any availability recorded on the remote portlet on to the portlet type
                RemotePortlet portlet = getRemotePortletForMode( request.getPortletMode(), request.getUserID());
                // getRemotePortletForMode may read the user's clone from the database here if it
                // was not cached.
                if (portlet.getAvailability() != null) {
                    ((WsrpPortletTypeSpiImpl)getPortletTypeSpi()).setPortletAvailability(
                        portlet.getAvailability() );
                    portlet.setAvailability( null );
                }
            }
        }
    }
    
    private WsrpPortletRequestBroker getWsrpPortletRequestBroker() {
        WsrpPortletRequestBrokerFactory factory = WsrpPortletRequestBrokerFactory.getInstance();
        return factory.getWsrpPortletRequestBroker();
    }

    /**
     * Returns the remote HTTP session ID passed to WsrpRenderResponseImpl, or null. The
     * application's cookie protocol decides. none gives null. perUser asks the consumer by user,
     * servlet session, application UID and markup endpoint. perGroup also passes the group ID of
     * the clone for the current mode. Failures to get the application or the clone are logged and
     * give null.
     */
    private String getRemoteHttpSessionID( PortletRequest request ) {
        String cookie = null;
        WsrpPortletApplicationSpiImpl wsrpPortletApp = null;
        
        try {
            wsrpPortletApp = getWsrpPortletApplication();
        }
        catch( PortletPersistenceException p ) {
            LOG.error( "Could not obtain portlet application:", p );
            return cookie;
        }
        
        String tomcatSessionID = request.getHttpServletRequest().getSession( true ).getId();
        CookieProtocol cookieProtocol = wsrpPortletApp.getCookieInit();
        if ( !CookieProtocol.none.equals( cookieProtocol ) ) {
            String _userID = request.getUserID();
            String portletApplicationUID = wsrpPortletApp.getUID();
            String interfaceURL = wsrpPortletApp.getMarkupInterfaceEndpoint();
            WsrpConsumer consumer = WsrpConsumer.getInstance();
            if ( CookieProtocol.perUser.equals( cookieProtocol ) ) {
                cookie = consumer.getUserRemoteHttpSessionID( _userID, tomcatSessionID, portletApplicationUID, interfaceURL );                
            } else if( CookieProtocol.perGroup.equals( cookieProtocol ) ) {
                String groupID;
                RemotePortlet portlet;
                try {
                    portlet = getRemotePortletForMode( request.getPortletMode(), _userID );
                    groupID = portlet.getGroupID();
                    cookie = consumer.getGroupRemoteHttpSessionID( _userID, tomcatSessionID, groupID, portletApplicationUID, interfaceURL );
                } catch (PortletException pe ) {
                    LOG.error( "Failed to obtain remote session ID.  Could not retrieve CCP", pe );
                }
            }
        }
        return cookie;
    }

    /**
     * Binary markup is written byte by byte through a buffered stream, with the producer's MIME
     * type. Otherwise the string markup is written, after URL rewriting with wsrpResp as URL
     * generator when the producer asks for it. Both paths close the servlet output. Cache control
     * from the producer is recorded only on the string path.
     */
    private void handleMarkup( MarkupContext markupContext, PortletRequest request, WsrpRenderResponse wsrpResp,
            HttpServletResponse response )
        throws IOException {
        if( markupContext.getMarkupBinary() != null ) {
            byte[] binary = markupContext.getMarkupBinary();
            response.setContentType( markupContext.getMimeType() );
            java.io.BufferedOutputStream out = 
                new java.io.BufferedOutputStream( response.getOutputStream() );
            for ( int i = 0; i < binary.length; i++){
                out.write( binary[i] );
            }
            out.flush();
            out.close();
        }
        else {
            String markupString = markupContext.getMarkupString();
            if ( markupContext.getRequiresUrlRewriting() ) {
                URLRewriter rewriter = new URLRewriterImpl();
                rewriter.setURLGenerator( wsrpResp );
                markupString = rewriter.rewriteURLs( markupString );
            }
            
            PrintWriter writer = response.getWriter();
            writer.print( markupString );
            writer.flush();
            writer.close();
          	
            if( markupContext.getCacheControl() != null ) {
                handleResponseCacheControl( markupContext.getCacheControl() , request );
            }
        }
    }
    
    /**
     * Records a render cache key for this request. Expiration comes from the producer, and the key
     * is marked for all users when the user scope is "wsrp:forAll"; "wsrp:perUser", for example,
     * gives false. The key is added to this portlet's map in the shared cache, and the map is
     * created and stored first if none exists. With no cache, the map is built but not stored, so
     * the key is not kept.
     */
    private void handleResponseCacheControl( CacheControl responseCC, PortletRequest request )
    {
        if ( responseCC != null ) {
            
            WsrpPortletCacheKey cacheKey = new WsrpPortletCacheKey( this, request );
            cacheKey.setExpirationTime( responseCC.getExpires() );
            cacheKey.setIsAllUserCache( responseCC.getUserScope().equals("wsrp:forAll") );
            
            Map userCacheKeyMap = null;
            
            try {
                if ( wsrpuserCacheKeyMapCache != null )
                    userCacheKeyMap = (Map)wsrpuserCacheKeyMapCache.get ( getID() );
            }
            catch( CacheException cacheException ) {
            }
            
            if( userCacheKeyMap == null ) {
                userCacheKeyMap = Collections.synchronizedMap( new HashMap() );
                try {
                    if ( wsrpuserCacheKeyMapCache != null )
                        wsrpuserCacheKeyMapCache.put ( getID(), userCacheKeyMap );
                }
                catch( CacheException cacheException ) {
                }
            }
            
            // The key maps to itself so that getUserCacheKey can return the stored instance with
            // its expiration set.
            userCacheKeyMap.put( cacheKey, cacheKey );
            
        }
    }
    
    /**
     * Builds a new driver on every call, configured with the application's cookie protocol.
     */
    private PortletDriver constructDriver( WsrpConsumer consumer, RemotePortlet portlet )
            throws PortletPersistenceException {
        WsrpPortletApplicationSpiImpl portletApp = getWsrpPortletApplication();
        return new PortletDriverImpl( consumer, portlet, portletApp.getCookieInit() );
    }

    ////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////// Portlet Model Interface ////////////////////////
    ////////////////////////////////////////////////////////////////////////////////

    public PortletAvailability getPortletAvailability()
        throws PortletPersistenceException {
        
        // Availability belongs to the portlet type, so all instances of one type report the same
        // value; doAction and doRender hand producer-reported availability to it.
        PortletTypeSpi portletType = getPortletTypeSpi();
        return portletType.getPortletAvailability();
    }

    /**
     * Asks the type to refresh its availability; an unknown type raises IllegalStateException from
     * getPortletTypeSpi.
     */
    public void updateAvailability() {
        ((WsrpPortletTypeSpiImpl)getPortletTypeSpi()).updateAvailability();
    }

    public com.garderen.portal.portlet.management.internal.managementspi.cache.CacheControl getCacheControl() {
        if ( cacheControl == null )
            cacheControl = new CacheControlImpl( this );
        return cacheControl;
    }
    
	/**
	 * The authorization space comes from the portlet type; an unknown type UID becomes
	 * AuthorizationSpaceException.
	 */
	public AuthorizationSpace getCustomAuthorizationSpace() 
		throws AuthorizationSpaceException 
	{
		WsrpPortletTypeManagerSpiImpl manager = WsrpPortletTypeManagerSpiImpl.getInstance();
		WsrpPortletTypeSpiImpl spi = null;
		try {
			spi = (WsrpPortletTypeSpiImpl) manager.getPortletType( portletTypeUID );
		} catch ( PortletResourceNotFoundException e ) {
			throw new AuthorizationSpaceException( e );
		}
		return spi.getCustomAuthorizationSpace();
	}

	/**
	 * Same type lookup and error mapping as getCustomAuthorizationSpace.
	 */
	public java.util.Map getCustomPermissions() 
		throws AuthorizationSpaceException 
	{
		WsrpPortletTypeManagerSpiImpl manager = WsrpPortletTypeManagerSpiImpl.getInstance();
		WsrpPortletTypeSpiImpl spi = null;
		try {
			spi = (WsrpPortletTypeSpiImpl) manager.getPortletType( portletTypeUID );
		} catch ( PortletResourceNotFoundException e ) {
			throw new AuthorizationSpaceException( e );
		}
		return spi.getCustomPermissions();
	}

	public boolean isSupported( String mimeType, PortletMode mode )
		throws PortletPersistenceException, PortletResourceNotFoundException
	{
		WsrpPortletTypeSpiImpl spi = (WsrpPortletTypeSpiImpl) getPortletTypeSpi();
		return spi.isSupported( mimeType, mode );
	}

	/**
	 * True when the producer's description lists at least one listening page context; a lookup
	 * failure yields an empty list and so false.
	 */
	public boolean supportsContextualInteraction() {
		return !getPortletCommunicationContext().getListeningContextNames().isEmpty();	
    }

    /**
     * Loads one portlet by UID in its own transaction and builds it from the first row, which may
     * run the version upgrade. No row gives PortletResourceNotFoundException, and an SQL error
     * marks the transaction corrupt. The transaction ends on every path.
     */
    public static WsrpPortletSpiImpl getWsrpPortletSpi( String portletUID )
            throws PortletResourceNotFoundException, PortletPersistenceException {

        if ( portletUID == null ) {
            throw new IllegalArgumentException( "WsrpPortletSpiImpl.getWsrpPortletSpi(portletUID=NULL){}" );
        }
        
        Transaction t = TransactionManager.getInstance().getTransaction();
        t.begin();
 
        Connection conn = null;
        java.sql.PreparedStatement stmt = null;
        java.sql.ResultSet rs = null;
        WsrpPortletSpiImpl wsrpPortlet = null;
        
        try {
            // Getting the connection(which is associated with a transaction) from
            // Transaction object
            conn = t.getConnection();
            if ( conn == null ) {
                throw new PortletPersistenceException( "retrieved a null connection from the transaction. cannot go to the database." );
            }
            
            stmt = conn.prepareStatement( DBDictionary.RETRIEVE_WSRP_PORTLET );
            stmt.setString( 1, portletUID );
            rs = stmt.executeQuery();
            
            if ( rs.next() ) {
                wsrpPortlet = buildWsrpPortlet( conn, rs );
            } else {
                throw new PortletResourceNotFoundException( "wsrp portlet type with portletUID " + portletUID + " not found in the database." );
            }
        } catch ( java.sql.SQLException sqle ) {
            t.setToCorrupt();
            throw new PortletPersistenceException( sqle );
        } catch ( com.ixrotia.jdbc.TimeoutException te ) {
            throw new PortletPersistenceException( te );
        } finally {
            try {
                if ( stmt != null ) {
                    stmt.close();
                }
            } catch ( java.sql.SQLException sqle ) {
                LOG.warning( sqle );
            }
            t.end();
        }
        return wsrpPortlet;
    }

    /**
     * Reads the row's columns by name and hands them to the loading constructor, which resolves
     * the type and upgrades rows below the current version.
     */
    private static WsrpPortletSpiImpl buildWsrpPortlet( Connection conn, ResultSet rs ) 
        throws SQLException, PortletPersistenceException, PortletResourceNotFoundException
    {
		WsrpPortletSpiImpl wsrpPortlet = null;
		
		String portletUID = rs.getString( DBDictionary.TABLE_WSRP_PORTLETS_COLUMN_UID );
		String portletTypeUID = rs.getString( DBDictionary.TABLE_WSRP_PORTLETS_COLUMN_TYPE_UID );
		String portletHandle = rs.getString( DBDictionary.TABLE_WSRP_PORTLETS_COLUMN_PORTLET_HANDLE );
		int version = rs.getInt( DBDictionary.TABLE_WSRP_PORTLETS_COLUMN_VERSION );
		
		SQLConnection _conn = SQLConnectionManager.getSQLConnection( conn );
		byte[] state = _conn.getColumnBytes( rs
				, DBDictionary.TABLE_WSRP_PORTLETS_COLUMN_PORTLET_STATE );
		
		wsrpPortlet = 
			new WsrpPortletSpiImpl( portletUID, portletHandle, state, portletTypeUID, version );
			
		return wsrpPortlet;
    }
    
    /**
     * Builds every instance stored for the type and upgrades old rows along the way. The class
     * declares no equals, so the set keeps each built object. SQL errors are wrapped without
     * marking the transaction.
     */
    public static Set getWsrpPortlets( WsrpPortletTypeSpiImpl portletTypeSpi )
        throws PortletPersistenceException, PortletResourceNotFoundException
    {
        Set wsrpPortlets = new HashSet();
        
        if ( portletTypeSpi == null ) {
            throw new IllegalArgumentException( "WsrpPortletSpiImpl.getWsrpPortlets(wsrpPortletType=NULL){}" );
        }
        
        Transaction t = TransactionManager.getInstance().getTransaction();
        t.begin();
 
        Connection conn = null;
        java.sql.PreparedStatement stmt = null;
        java.sql.ResultSet rs = null;

        try {
            // Getting the connection(which is associated with a transaction) from
            // Transaction object
            conn = t.getConnection();
            if ( conn == null ) {
                throw new PortletPersistenceException( "retrieved a null connection from the transaction. cannot go to the database." );
            }
                     
            stmt = conn.prepareStatement( DBDictionary.RETRIEVE_WSRP_PORTLETS_BY_TYPE_UID );
            stmt.setString( 1, portletTypeSpi.getID() );
            rs = stmt.executeQuery();
            
            while ( rs.next() ) {
                WsrpPortletSpiImpl wsrpPortlet = buildWsrpPortlet( conn, rs );
                wsrpPortlets.add( wsrpPortlet );
            }
        } catch ( java.sql.SQLException sqle ) {
            throw new PortletPersistenceException( sqle );
        } catch ( com.ixrotia.jdbc.TimeoutException te ) {
            throw new PortletPersistenceException( te );
        } finally {
            try {
                if ( stmt != null ) {
                    stmt.close();
                }
            } catch ( java.sql.SQLException sqle ) {
                LOG.warning( sqle );
            }
            t.end();
        }
        return wsrpPortlets;
    }

    /**
     * Returns the name of the producer's portlet application, or null when a
     * PortletPersistenceException is raised.
     */
    public String getProducerName() {
        String producerName = null;
        try {        
            WsrpPortletTypeSpiImpl portletType = (WsrpPortletTypeSpiImpl)getPortletTypeSpi();
            
            producerName = portletType.getPortletApplicationSpi().getName();
        } catch (PortletPersistenceException e) {
            LOG.error( e );
        }
        return producerName;
    }
    
    /**
     * Runs the same query as getWsrpPortlets but only checks for a first row, so no instance is
     * built and no upgrade runs.
     */
    public static boolean doInstancesExist( WsrpPortletTypeSpiImpl portletTypeSpi )
	    throws PortletPersistenceException {
        boolean instancesExist = false;
        
        Transaction t = TransactionManager.getInstance().getTransaction();
        t.begin();
 
        Connection conn = null;
        java.sql.PreparedStatement stmt = null;
        java.sql.ResultSet rs = null;

        try {
            // Getting the connection(which is associated with a transaction) from
            // Transaction object
            conn = t.getConnection();
            if ( conn == null ) {
                throw new PortletPersistenceException( "retrieved a null connection from the transaction. cannot go to the database." );
            }
                     
            stmt = conn.prepareStatement( DBDictionary.RETRIEVE_WSRP_PORTLETS_BY_TYPE_UID );
            stmt.setString( 1, portletTypeSpi.getID() );
            rs = stmt.executeQuery();
            
            if ( rs.next() ) {
                instancesExist = true;
            }
        } catch ( java.sql.SQLException sqle ) {
            throw new PortletPersistenceException( sqle );
        } catch ( com.ixrotia.jdbc.TimeoutException te ) {
            throw new PortletPersistenceException( te );
        } finally {
            try {
                if ( stmt != null ) {
                    stmt.close();
                }
            } catch ( java.sql.SQLException sqle ) {
                LOG.warning( sqle );
            }
            t.end();
        }
        return instancesExist;
    }
            
    /**
     * Table names, column names and statement text for the two tables used above. The placeholder
     * order in each statement must match the setter indices in saveImpl, persistUserCloneDetails
     * and upgradeUserState.
     */
    public static final class DBDictionary {
       public static final String TABLE_WSRP_PORTLETS = "WsrpPortlets";
       
       public static final String TABLE_WSRP_PORTLETS_COLUMN_UID = "wsrp_portlet_uid";
       public static final String TABLE_WSRP_PORTLETS_COLUMN_TYPE_UID = "wsrp_portlet_type_uid";
       public static final String TABLE_WSRP_PORTLETS_COLUMN_PORTLET_HANDLE = "wsrp_portlet_handle";
       public static final String TABLE_WSRP_PORTLETS_COLUMN_PORTLET_STATE = "wsrp_portlet_state";
       public static final String TABLE_WSRP_PORTLETS_COLUMN_VERSION = "version";
       
       public static final int SIZE_OF_TABLE_WSRP_PORTLETS_COLUMN_UID       = 64;
       public static final int SIZE_OF_TABLE_WSRP_PORTLETS_COLUMN_TYPE_UID  = 64;
    
        public static final String TABLE_WSRP_PORTLET_STATE = "WsrpPortlet_UserState";
        public static final String TABLE_WSRP_PORTLET_STATE_COLUMN_PORTLET_UID = "wsrp_portlet_uid";
        public static final String TABLE_WSRP_PORTLET_STATE_COLUMN_USER_UID = "user_uid";
        public static final String TABLE_WSRP_PORTLET_STATE_COLUMN_PORTLET_HANDLE = "wsrp_portlet_handle";
        public static final String TABLE_WSRP_PORTLET_STATE_COLUMN_PORTLET_STATE = "wsrp_portlet_state";
        
        public static final int SIZE_OF_TABLE_WSRP_PORTLET_STATE_COLUMN_ID = 64;
        public static final int SIZE_OF_TABLE_WSRP_PORTLET_STATE_COLUMN_PORTLET_UID = 64;
        public static final int SIZE_OF_TABLE_WSRP_PORTLET_STATE_COLUMN_USER_UID = 64;
        public static final int SIZE_OF_TABLE_WSRP_PORTLET_STATE_COLUMN_PORTLET_HANDLE = 255;    
    
        /**
         * Four placeholders: portlet UID, user ID, handle, state.
         */
        public static String PERSIST_PORTLET_STATE = "INSERT INTO " 
        + TABLE_WSRP_PORTLET_STATE
        + " (" + TABLE_WSRP_PORTLET_STATE_COLUMN_PORTLET_UID + "," 
        + TABLE_WSRP_PORTLET_STATE_COLUMN_USER_UID + ","
        + TABLE_WSRP_PORTLET_STATE_COLUMN_PORTLET_HANDLE + "," 
        + TABLE_WSRP_PORTLET_STATE_COLUMN_PORTLET_STATE + ")"
        + " VALUES (?,?,?,?)";
    
        /**
         * Six placeholders: the four SET values, then the portlet UID and user ID for the WHERE
         * clause.
         */
        public static String UPDATE_PORTLET_STATE = "UPDATE " 
        + TABLE_WSRP_PORTLET_STATE
        + " SET " + TABLE_WSRP_PORTLET_STATE_COLUMN_PORTLET_UID + "=?," 
        + TABLE_WSRP_PORTLET_STATE_COLUMN_USER_UID + "=?,"
        + TABLE_WSRP_PORTLET_STATE_COLUMN_PORTLET_HANDLE + "=?,"
        + TABLE_WSRP_PORTLET_STATE_COLUMN_PORTLET_STATE + "=?"
        + " WHERE (" + TABLE_WSRP_PORTLET_STATE_COLUMN_PORTLET_UID + "=?" 
        + " AND " + TABLE_WSRP_PORTLET_STATE_COLUMN_USER_UID + "=?)";  
    
        /**
         * Columns are read by name, so the order of the select list does not matter.
         */
        public static String RETRIEVE_USER_STATE = "SELECT * FROM " 
        + TABLE_WSRP_PORTLET_STATE
        + " WHERE (" + TABLE_WSRP_PORTLET_STATE_COLUMN_PORTLET_UID + "=?" 
        + " AND " + TABLE_WSRP_PORTLET_STATE_COLUMN_USER_UID + "=?)";
        
        /**
         * Removes every user's row for one portlet UID.
         */
        public static String DELETE_PORTLET_USER_STATE = "DELETE FROM "
        + TABLE_WSRP_PORTLET_STATE
        + " WHERE " + TABLE_WSRP_PORTLET_STATE_COLUMN_PORTLET_UID + "=?" ;
        
        public static String CREATE_WSRP_PORTLET = "INSERT INTO " 
        + TABLE_WSRP_PORTLETS
        + " (" + TABLE_WSRP_PORTLETS_COLUMN_UID + "," 
        + TABLE_WSRP_PORTLETS_COLUMN_TYPE_UID + "," 
        + TABLE_WSRP_PORTLETS_COLUMN_PORTLET_HANDLE + ","
        + TABLE_WSRP_PORTLETS_COLUMN_PORTLET_STATE + ","
        + TABLE_WSRP_PORTLETS_COLUMN_VERSION + ")"
        + " VALUES (?,?,?,?,?)";
        
        /**
         * Six placeholders: five SET values, including the UID itself, then the UID for the WHERE
         * clause.
         */
        public static String UPDATE_WSRP_PORTLET = "UPDATE "
        + TABLE_WSRP_PORTLETS
        + " SET " + TABLE_WSRP_PORTLETS_COLUMN_UID + "=?," 
        + TABLE_WSRP_PORTLETS_COLUMN_TYPE_UID + "=?,"
        + TABLE_WSRP_PORTLETS_COLUMN_PORTLET_HANDLE + "=?," 
        + TABLE_WSRP_PORTLETS_COLUMN_PORTLET_STATE + "=?,"
        + TABLE_WSRP_PORTLETS_COLUMN_VERSION + "=?"
        + " WHERE " + TABLE_WSRP_PORTLETS_COLUMN_UID + "=?";
        
        public static String RETRIEVE_WSRP_PORTLET = "SELECT * FROM "
        + TABLE_WSRP_PORTLETS
        + " WHERE " + TABLE_WSRP_PORTLETS_COLUMN_UID + "=?";

        /**
         * Shared by getWsrpPortlets and doInstancesExist.
         */
        public static String RETRIEVE_WSRP_PORTLETS_BY_TYPE_UID = "SELECT * FROM "
        + TABLE_WSRP_PORTLETS
        + " WHERE " + TABLE_WSRP_PORTLETS_COLUMN_TYPE_UID + "=?";
        
        public static String DELETE_WSRP_PORTLET = "DELETE FROM "
        + TABLE_WSRP_PORTLETS
        + " WHERE " + TABLE_WSRP_PORTLETS_COLUMN_UID + "=?";

        /**
         * Matches on handle only, so it moves the rows of any portlet UID that point at the old
         * handle.
         */
        public static String UPGRADE_USER_STATE = "UPDATE "
            + TABLE_WSRP_PORTLET_STATE
            + " SET " + TABLE_WSRP_PORTLET_STATE_COLUMN_PORTLET_HANDLE + "=?"
            + " WHERE " + TABLE_WSRP_PORTLET_STATE_COLUMN_PORTLET_HANDLE + "=?";
    }
    
    /**
     * Derives context support from the producer: the portlet never broadcasts, and it listens to
     * the contexts listed in its producer description.
     */
    private class PortletCommunicationContextSpiImpl
            implements PortletCommunicationContextSpi {
    
        /**
         * Always null, so this portlet has no broadcasting context.
         */
        public String getBroadcastingContextName() {  return null; }
        
        public java.util.List getListeningContextNames() {
            java.util.List contexts;
            try {
                contexts = retrieveListeningContexts();
            } catch (PortletPersistenceException e) {
                // This method cannot throw checked exceptions,
                // so we log a message and return an empty list.
                StringBuffer debugMsg = 
                    new StringBuffer( "Failed to retrieve CPS context for WSRP portlet with UID, ");
                debugMsg.append( getID() ).append( "." );
                LOG.warning( debugMsg.toString(), e );
                // Collections.EMPTY_LIST is immutable, so callers cannot add to the list returned
                // after a failure.
                contexts = Collections.EMPTY_LIST;
            }
            return contexts;
        }
        
        /**
         * Reads the extensions of the description the application holds for the type's remote
         * portlet handle. It keeps the value of each extension whose group is
         * "listening_page_contexts", in their original order. A null description is an error, and
         * no extensions gives an empty list.
         */
        private java.util.List retrieveListeningContexts() 
            throws PortletPersistenceException {
            java.util.List contexts = new LinkedList();
            String handle = 
                ((WsrpPortletTypeSpiImpl) getPortletTypeSpi()).getRemotePortlet().getPortletKey().getPortletHandle();
            PortletDescription portletDescription =
                getWsrpPortletApplication().getPortletDescription(handle);
            if (portletDescription == null) {
                throw new PortletPersistenceException("Failed to retrieve Portlet Description");
            }
            Extension[] extensions = portletDescription.getExtensions();
            if (extensions != null) {
                ExtensionWrapper wrapper = new ExtensionWrapper(extensions);
                ExtensionValue[] values = wrapper.getExtensionValues();
                for (int i = 0; i < values.length; i++) {
                    ExtensionValue extensionValue = values[i];
                    if (extensionValue.getExtensionGroup() != null) {
                        if (extensionValue.getExtensionGroup()
                            .equals("listening_page_contexts")) {
                            contexts.add(extensionValue.getValue());   
                        }
                    }                    
                }                
            }
            return contexts;
        }
    
    }
    
}

/*
 * Represents an LDAP entry as a datasource entity. The constructor reads the DN and full name from
 * the settings map and derives the full DN and context from the DN. For groups outside the default
 * group context, it appends the sub-context to the title. It then fills in a missing uid and
 * domain and snapshots all settings. initialPropertySettings is the working map and
 * originalPropertySettings is a separate snapshot; updateOriginalPropertySettings and
 * resetInitialPropertySettings copy one into the other. Property reads and writes also pass
 * through LDAPDataSource. Equality uses the superclass, falling back to full DN comparison;
 * hashing uses the UID, or the full DN when there is no UID.
 */
package com.ixrotia.entity.datasource.internal.ldap;

import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotEditableException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyRequiredException;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.datasource.external.DataSourceEntity;
import com.ixrotia.entity.datasource.internal.aggregate.DelegatableEntity;
import com.garderen.portal.log.LogWrapper;

import java.util.HashMap;
import java.util.Map;

import javax.naming.CompoundName;
import javax.naming.InvalidNameException;

public class LDAPEntity extends DataSourceEntity implements DelegatableEntity
{
    /**
     * Filled lazily by LOG's initializer through loadClass, which turns a missing class into
     * NoClassDefFoundError.
     */
    static Class ldapEntityClass;
    protected static final LogWrapper LOG = 
            new LogWrapper( ldapEntityClass == null ? 
                ( ldapEntityClass = loadClass( "com.ixrotia.entity.datasource.internal.ldap.LDAPEntity")) : 
                ldapEntityClass,"com.ixrotia.entity.datasource.internal.ldap" );


    private CompoundName dn = null;
    private CompoundName originalDN = null;
    private CompoundName fullDN = null;
    private String context = null;
    private String cn = null;
    /**
     * Stays -1 when the settings hold no "id". The constructor uses -1 to skip ID-based uid
     * generation.
     */
    private int ID = -1;
    private String UID = null;
    private Map originalPropertySettings;
    /**
     * Fixed in the constructor. When true, setUID changes nothing and only logs.
     */
    private boolean isUIDPersisted = false;


    //--- Creating a LDAPEntity
    public LDAPEntity( EntityType entityType, DataSource dataSource, Map initialPropertySettings )
    {
        super( entityType, dataSource, initialPropertySettings );

        // The settings must hold a CompoundName under "vgn.dn". A missing DN fails with
        // NullPointerException inside setDN. setDN also sets context, which the group logic below
        // needs.
        this.setDN( (CompoundName)initialPropertySettings.get( "vgn.dn" ) );
        // Keeps a copy, so in-place edits to dn (CompoundName is mutable) do not alter the
        // original DN.
        originalDN = (CompoundName)dn.clone();

        this.cn = (String)initialPropertySettings.get( "vgn.fullname" );
        
        //-- groups outside the default group context get the sub context appended to their title
        if ( getLDAPDataSource().isGroup( entityType ) )
        { 
            //-- get default group context from reader properties
            String defaultGroupContext = getLDAPDataSource().getDefaultContext( entityType );
            
            // Only context is lowercased, so this match works only if the default context is
            // already lowercase. Example: with context "ou=sales,ou=groups" and default
            // "ou=groups", idx is 9 and subContext becomes "ou=sales", so title "Admins" becomes
            // "Admins,ou=sales".
            if ( !context.toLowerCase().equals( defaultGroupContext ) ) //- LDAP group
            { 
                //-- get context in dataSourceId convention
                String subContext = context;
                int idx = context.toLowerCase().indexOf( defaultGroupContext );
                // When idx is -1 (default context not found) or 0, subContext stays the whole
                // context.
                if ( idx > 0 )                
                {                
                    subContext = context.substring( 0, idx -1 );
                }
                //-- get group name
                String name = (String) initialPropertySettings.get( "title" );
                //-- build full name: group-name, sub context
                String newName = new StringBuffer().append( name ).append( "," ).append( subContext ).toString();
                //-- override title with a mangled name
                initialPropertySettings.put( "title", newName );
            }
        }
            

        // get the ID ( portal internal )
        Object tmpID = initialPropertySettings.get("id");
        if ( tmpID != null )
        {
            // "id" must be an Integer; any other type fails the cast.
            this.ID = ((Integer)tmpID).intValue();
        }


        //--- get uid:
        //    the one stored in LDAP or the one it will get after.
        //    and save it in settings.
        isUIDPersisted = getLDAPDataSource().isPropertyPersisted( getEntityType(), "uid" );
        UID = (String) initialPropertySettings.get( "uid" );

        // uid precedence: the value already in settings, then one generated from the portal ID,
        // then one generated from the DN. Each generated value is written back into settings.
        if ( ID != -1 && UID == null )
        {
            //-- generate uid from the int ID
            UID = getLDAPDataSource().generateUID( entityType, ID );
            initialPropertySettings.put( "uid", UID );
        }

        if (UID == null)
        {
            //-- generate uid from the DN
            UID = getLDAPDataSource().generateUID( entityType, dn.toString() );
            initialPropertySettings.put( "uid", UID );

        }

        //-- Save new domain.
        if ( getLDAPDataSource().isPropertySupported( getEntityType(), "domain" ) )
        {
            // Only done when the datasource supports "domain". An existing value is kept;
            // otherwise the realm is looked up from the context.
            String realmID = (String) initialPropertySettings.get( "domain" );
            if ( realmID == null )
            {
                realmID = getLDAPDataSource().getRealmID( context );
                initialPropertySettings.put( "domain", realmID );
            }
        }

        // The snapshot is taken after title, uid and domain are filled in, so the original
        // settings include these derived values.
        updateOriginalPropertySettings();
    }


    //-- set a valid UID to this entity, if the datasource allows it
    public void setUID(String uid)
    {
        // Only the settings map is changed. The UID field set in the constructor keeps its value.
        // When uid is not persisted, the new value is always stored; the branches differ only in
        // what they log.
        if ( isUIDPersisted == false )
        {
            String currentUID = (String)initialPropertySettings.get( "uid" );
            if ( currentUID == null )
            {
                initialPropertySettings.put( "uid", uid );
            }
            else //--changing property
            {
                if ( LOG.willLogAtLevel( 5 ) )
                {
                    if ( currentUID.equals( uid ) )
                    {
                        LOG.debug( "LDAPEntity.setUID(): UID is already set to the same value" );
                    }
                    else 
                    {
                        LOG.debug( "LDAPEntity.setUID(): UID is not persisted in this datasource, setting UID to a different value" );
                    }
                }
                initialPropertySettings.put( "uid", uid );
            }
        }
        else
        {
            if ( LOG.willLogAtLevel( 5 ) )
            {
                LOG.debug( "LDAPEntity.setUID(): UID is persisted in this datasource, so it should never be changed" );
            }
        }
    }

    private LDAPDataSource getLDAPDataSource() { return (LDAPDataSource)getDataSource(); }

    public CompoundName getDN() { return dn; }

    public CompoundName getFullDN() { return fullDN; }

    private void setFullDN( CompoundName dn )
    {
        // The full DN is looked up from the lowercased DN string.
        String lowerDN= dn.toString().toLowerCase();
        String fullDNStr = getLDAPDataSource().getFullDN( lowerDN );
        try
        {
            // On InvalidNameException the error is only logged, and fullDN keeps its previous
            // value, which is null on the first call.
            this.fullDN= new CompoundName( fullDNStr, LDAPDataSource.JNDI_SYNTAX );
        }
        catch (InvalidNameException e)
        {
            StringBuffer msg = new StringBuffer();
            msg.append( "LDAPEntity.setFullDN: dn" ).append( " " );
            msg.append( lowerDN ).append( ", cause error ").append( e.getMessage());
            LDAPEntity.LOG.error( msg.toString());
        }
    }

    public void setDN( CompoundName newDN )
    {
        // dn is stored and mirrored into settings under "vgn.dn" first. The full DN and context
        // are then derived from the new DN.
        this.dn = newDN;
        this.initialPropertySettings.put( "vgn.dn", this.dn );
        this.setFullDN( newDN );
        this.context = LDAPDataSource.getContext( dn );
    }
    
    //-- some LDAP server may use a configurable UID
    //   so, remember this information.
    public boolean isUIDPersisted() { return isUIDPersisted; }

    public String getCN(){ return this.cn;}

    public void setCN(String newCN) 
    {
        this.cn=newCN;
        // Mirrors the new name into settings under "vgn.fullname", the key the constructor reads
        // it from.
        this.initialPropertySettings.put( "vgn.fullname", this.cn );
    }

    public CompoundName getOriginalDN(){return this.originalDN;}
    
    /**
     * Apart from this setter, originalDN is set only in the constructor.
     */
    public void setOriginalDN(CompoundName newDN){this.originalDN=newDN;}

    public Map getInitialPropertySettings() {return this.initialPropertySettings;}

    public Map getOriginalPropertySettings(){return this.originalPropertySettings;}

    public void updateOriginalPropertySettings()
    {
        // Takes a shallow copy: a new map holding the same value objects. Later puts into the
        // working map do not affect it.
        this.originalPropertySettings=new HashMap(this.initialPropertySettings);

    }//updateOriginalPropertySettings

    public void resetInitialPropertySettings()
    {
        // Replaces the map reference. A map obtained earlier from getInitialPropertySettings keeps
        // the discarded values.
        this.initialPropertySettings=new HashMap(this.originalPropertySettings);

    }//resetInitialPropertySettings


    public String getContext(){return this.context;}

    public Object getInternalProperty( String propertyID )
        throws PropertyNotFoundException
    {
        EntityType entityType = getEntityType();

        //--- get value, case sensitive
        Object valueToReturn = this.initialPropertySettings.get( propertyID );
        // An exact-key miss, or a null stored under that key, falls back to the lowercased key.
        // For example, "Title" finds a value stored under "title".
        if ( valueToReturn == null )
        {
            //--- get value, case insensitive
            valueToReturn = this.initialPropertySettings.get( propertyID.toLowerCase() );
        }

        //--- for valid property types
        if ( entityType.containsProperty( propertyID ) )
        {
            // Typecasting applies only to properties defined on the entity type. Internal keys
            // such as "vgn.dn" are returned as stored.
            valueToReturn = typeCastToPropertyType( valueToReturn, entityType.getProperty( propertyID ).getDataType() );
        }

        return valueToReturn;
    }//getInternalProperty


    public Object getOriginalProperty(String propertyID)
        throws PropertyNotFoundException
    {

        EntityType entityType= getEntityType();

        //--- get value, case sensitive
        Object valueToReturn = this.originalPropertySettings.get( propertyID );
        if ( valueToReturn == null )
        {
            //--- get value, case insensitive
            valueToReturn = this.originalPropertySettings.get( propertyID.toLowerCase() );
        }

        //--- for valid property types
        if ( entityType.containsProperty( propertyID ) )
        {
            // Same lookup and typecasting as getInternalProperty, but against the snapshot, so a
            // caller can compare old and new values.
            valueToReturn= typeCastToPropertyType( valueToReturn, entityType.getProperty( propertyID ).getDataType() );
        }

        return valueToReturn;
    }//getOriginalProperty


    public
    void setProperty( String propertyID, Object value )
    throws PropertyNotFoundException, PropertyNotEditableException,
    UniquePropertyValueConflictException,
    PropertyDataTypeMismatchException, PropertyRequiredException,
    EntityPersistenceException
    {
        // If the base setter throws, the datasource is never told about the value.
        super.setProperty( propertyID, value );
        getLDAPDataSource().setProperty( this, propertyID, value );
    }


    public Object getProperty(String propertyID)
        throws PropertyNotFoundException, PropertyNotEditableException,PropertyDataTypeMismatchException,
               PropertyRequiredException
    {
            Object valueToReturn = super.getProperty( propertyID );
        // The datasource receives the base value and decides what is returned, possibly a
        // different value.
        return getLDAPDataSource().getProperty( this, propertyID, valueToReturn );
    }

    public 
    boolean equals( Object other )
    {
        // If the base comparison fails with a NullPointerException,
        // compare the full DNs instead.
        boolean retval= false;
        // Only a NullPointerException from the superclass leads to the full DN comparison, which
        // ignores case.
        try
        {
            retval = super.equals( other );
        }
        catch(NullPointerException e)
        {
            if( ((LDAPEntity)other).getFullDN().toString().equalsIgnoreCase(this.getFullDN().toString()) )
            {   retval=true; }
        }
        return retval;

    }
    

    public 
    int hashCode()
    {
        // The UID takes precedence. The full DN is used only when there is no UID.
        String uid= getUID();
        if ( uid != null ) return uid.hashCode();

        return this.getFullDN().hashCode();
    }
    
    static Class loadClass(String className) {
    try {
        // Used only by the LOG initializer above.
        return Class.forName(className);
    } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
}    
}

package com.ixrotia.entity.datasource.internal.ldap;

import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.datasource.DataSource;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Implementation of the <code>Filter</code> interface that can be used to filter out
 * entities that belong to one or more parent entities.<p/>
 */
public class LDAPEntityMembershipFilter implements Filter
{
    static Class ldapEntityMembershipFilterClass;

    private static final LogWrapper LOG = 
            new LogWrapper( ldapEntityMembershipFilterClass == null ? ( ldapEntityMembershipFilterClass = loadClass( "com.ixrotia.entity.datasource.internal.ldap.LDAPEntityMembershipFilter" ) ) : ldapEntityMembershipFilterClass, "com.ixrotia.entity.datasource.internal.ldap" );
    
    
    /**
     * Held, not copied: changes the caller makes to the collection show in iteration and in
     * groupsToFilterBy().
     */
    private Collection parentEntitiesToFilterBy;

    /**
     * Counted once here, so the empty-parents shortcut and the debug messages use the size at
     * construction.
     */
    private int size;

    private LDAPDataSource dataSource;

    private String operator;

    /**
     * Constructs a new instance that only accepts entities that are part of the
     * specified collection of parent entities.
     * @param dataSource DataSource with the groups and users
     * @param parentEntities Collection of parent entities
     * @param operator Operator that will be used to filter the child entities. 
     * With "AND" an entity is accepted if it's a member of all the provided
     * parent entities, otherwise if it's a member of 1 or more of them.
     */
    public LDAPEntityMembershipFilter( 
                    DataSource dataSource, 
                    Collection parentEntities, 
                    String operator
                    )
    {

        //- validate parameter
        if ( parentEntities == null )
        {
            // Only parentEntities is checked. dataSource must be an LDAPDataSource, or the cast
            // fails. A null operator fails in accept() once there is at least one parent.
            throw new NullPointerException( "parentEntities parameter is null" );
        }

        this.parentEntitiesToFilterBy = parentEntities;
        this.dataSource = (LDAPDataSource)dataSource;
        // Compared with "AND" exactly. Any other value, including "and", accepts a match on any
        // one parent.
        this.operator = operator;

        //- cache the size
        this.size = parentEntitiesToFilterBy.size();
    }

    /**
     * Tests whether the given child entity is a member of the parent entities
     * of this filter.
     *
     * @param objectToTest the child entity to test
     */
    public boolean accept( Object objectToTest )
    {
        boolean accept = false;
        ChildEntity childEntity = (ChildEntity)objectToTest;
        
        // The child must be an LDAPEntity. Its UID persistence decides how membership is tested
        // below.
        LDAPEntity ldapEntity = (LDAPEntity)childEntity;
        boolean isUIDPersisted = ldapEntity.isUIDPersisted();

        //--- track number of parent entities processed
        int count = 0;
        
        String name = null;
        // The name is read only for debug output. Otherwise it stays null, and both messages are
        // skipped.
        if ( LOG.willLogAtLevel( 5 ) )
        {
            if( dataSource.isUser( childEntity.getEntityType()))
            {
                name= (String)childEntity.getProperty( "username");
            }
            else
            {
                name=(String) childEntity.getProperty( "title");
            }
            StringBuffer msg= new StringBuffer();
            msg.append( "LDAPEntityMembershipFilter.accept(): will filter entity " );
            msg.append( name );
            msg.append( 
                ", with " ).append( this.size ).append( " parent entities" );
            
            LDAPEntityMembershipFilter.LOG.debug( msg.toString() );
        }

        //--- quick filter, test for empty parents
        if ( this.size == 0 )
        {
            //--- if no parents to test then return true
            //    regardless of filtering operator
            accept = true;
        }
        else
        {
            
            boolean checkAllParents = false;
            //--- Parent side logic, we need to know the operator
            if ( operator.equals( "AND" ) )
            {
                //---  applies only the case of the AND filter
                checkAllParents = true;
            }

            //--- loop through parents and filter childEntity
            Iterator parentEntitiesIterator = this.parentEntitiesToFilterBy.iterator();

            try
            {
                while ( parentEntitiesIterator.hasNext() == true )
                {
                    ParentEntity parentEntity= (ParentEntity)parentEntitiesIterator.next();
                    // The parent's own hasChild is used only when the parent has a UID and the
                    // child's data source persists UIDs. Otherwise the data source checks
                    // membership.
                    if( parentEntity.getUID() != null && isUIDPersisted == true )
                    {
                        accept = parentEntity.hasChild( childEntity, false );
                    }
                    else
                    {
                        //-- let the datasource check membership
                        accept= this.dataSource.hasChild(parentEntity, childEntity, false );
                    }

                    count++;

                    //--- if (parent side filer logic = "AND")
                    //    {if accept == false then break loop}
                    //    else {if accept == true then break loop}
                    if ( (checkAllParents == true && accept == false ) 
                            || ( checkAllParents == false && accept == true ) )
                    {
                        // Stops at the first rejection for AND and at the first match otherwise,
                        // so accept after the loop is the answer. Example: under OR with parents
                        // A, B and C and the child only in B, the loop stops at count 2 and
                        // returns true.
                        break;
                    }
                }
            }
            catch ( EntityPersistenceException exception )
            {
                StringBuffer errorMessage = new StringBuffer();
                errorMessage.append( "LDAPEntityMembershipFilter.accept(): " );
                errorMessage.append( "Persistence error while filtering by membership." );
                LDAPEntityMembershipFilter.LOG.error( errorMessage.toString(), 
                                                      exception );
                // A persistence error rejects the child. count excludes the parent whose check
                // failed.
                accept = false;
            }
        }

        //--- report a log if DEBUG is enable
        if ( LOG.willLogAtLevel( 5 ) )
        {
            StringBuffer msg= new StringBuffer();
            
            msg.append( "LDAPEntityMembershipFilter.accept(): done filtering entity " );
            msg.append( name );
            msg.append( ", processed " );
            msg.append( count );
            msg.append( " parent entities, will return " );
            msg.append( accept );
            
            LDAPEntityMembershipFilter.LOG.debug( msg.toString() );
        }

        //--- final answer
        return accept;
    }//accept


    /**
     * Returns the parent entities this filter filters by.
     *
     * @return an unmodifiable view of the parent entities
     */
    public Collection groupsToFilterBy()
    {
        // A read-only view, not a copy, so it follows changes to the caller's collection.
        return Collections.unmodifiableCollection( this.parentEntitiesToFilterBy );
    }//groupsToFilterBy

    static
    Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}

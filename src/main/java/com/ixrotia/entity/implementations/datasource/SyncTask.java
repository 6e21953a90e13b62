package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.task.ClusteredTask;

import java.io.Serializable;
import java.util.Date;

/**
 *
 * Clustered task that syncs an entity type with its data source. Holds only the entity type ID,
 * the entity type itself is looked up when the task runs.
 *
 */
public class SyncTask implements ClusteredTask, Serializable {

    /**
     * Fixed value, so a task serialized on one node still deserializes on another as long as the
     * fields match.
     */
    private static final long serialVersionUID = 1L;
    
    String entityTypeID;
    Date lastSuccessfulStartTime;

    /**
     * Creates a sync task for the given entity type.
     *
     * @param entityType the entity type to sync
     * @param lastSuccessfulStartTime sync start time to restore if the sync fails
     */
    public SyncTask(EntityType entityType, Date lastSuccessfulStartTime) {
        // Only the ID is kept. A null entityType fails here with a NullPointerException.
        this.entityTypeID = entityType.getID();
        this.lastSuccessfulStartTime = lastSuccessfulStartTime;
    }
    

    /*
     * (non-Javadoc)
     * @see com.ixrotia.task.ClusteredTask#run()
     */
    public void run() {
        // The cast throws a ClassCastException if the manager for this ID is not a
        // DataSourceEntityManager.
        DataSourceEntityManager dseMgr = (DataSourceEntityManager) EntityManager.getEntityManager(entityTypeID);
        EntityType entityType = dseMgr.getEntityType(entityTypeID);
        DataSource dataSource = dseMgr.getDataSource(entityType);
                
        try {
            dataSource.sync(entityType);
            // The completion time is recorded only when sync returns normally.
            DataSourceEntityManager.setLastSyncCompleteTime(entityType, new Date());
        }
        catch (EntityPersistenceException ex) {
            //If there was an error, set the last sync start time back to what it was before we attempted the sync.
            DataSourceEntityManager.setLastSyncStartTime(entityType, lastSuccessfulStartTime);
        }
        catch (RuntimeException ex) {
            DataSourceEntityManager.setLastSyncStartTime(entityType, lastSuccessfulStartTime);
            throw ex;
        }
        finally {
            // Reached after success or after any exception thrown by sync.
            DataSourceEntityManager.setIsSyncing(entityType, false);
        }
    }

}

/*
 * Holds an engine ID, a sink collection ID and an index entry, then in run() gets an
 * IndexingFactory for that engine and collection and passes the entry to its delete method. A
 * missing ID or a null entry ends the task with an error log before any factory lookup. Exceptions
 * from the lookup and from the deletion are logged rather than rethrown, so run() returns normally
 * even when nothing was deleted.
 */
package com.ixrotia.indexing.factory;

import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.task.ClusteredTask;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;

/**
 * A delete task allows the connectors to delete a document from the underlying
 * search engine. Each of these tasks is an atomic unit of work.
 */
public class DeleteTask implements ClusteredTask, Serializable {
    private static final LogWrapper LOG = new LogWrapper(IndexingTask.class, "com.ixrotia.indexing.factory");
    private static final long serialVersionUID = 1L;
    private IndexEntry deleteIndexDoc = null;
    private String engineID = null;
    private String sinkColID = null;

    /**
     * Creates a new <code>DeleteTask</code> instance.
     * 
     * @param deleteIndexDocument
     *            an <code>IndexEntry</code> value
     */
    public DeleteTask(String engineID, String sinkColID, IndexEntry deleteIndexDocument) {
 
        this.engineID = engineID;
        this.sinkColID = sinkColID;
        this.deleteIndexDoc = deleteIndexDocument;
    }

    /**
     * Deletes the IndexEntry object.
     * 
     */
    public void run() throws Throwable {
        // The entry may still be null at this point, so its title is read only when it exists.
        LOG.debug("DeleteTask.run: started document(" + (deleteIndexDoc == null ? null : deleteIndexDoc.getTitle()) + ") engineID(" + engineID + ") sinkID(" + sinkColID
                + ")");

        // Both IDs are needed to select the factory, so they are checked before the entry.
        if (sinkColID == null || engineID == null) {
            LOG.error("DeleteTask.run: collection ID is empty, can't add document");
            return;
        }

        if (deleteIndexDoc == null) {
            LOG.error("DeleteTask.run: index to be deleted is null, it may not exists");
            return;
        }

        //
        // Let the indexingFactory do the deletion.
        //
        IndexingFactory indexingFactory = null;
        // If the lookup fails the task returns at once, so delete is never called without a
        // factory.
        try {
            indexingFactory = IndexingFactory.getInstance(engineID, sinkColID);
        } catch (final Exception e) {
            LOG.error("DeleteTask.run: IndexingFactory.getInstance failed with error(" + e.getMessage() + ") engineID(" + engineID + ") sinkID(" + sinkColID
                    + ")");
            return;
        }

        try {
            indexingFactory.setInvocationMethod(false);

            // Delete...
            indexingFactory.delete(deleteIndexDoc);

            LOG.debug("DeleteTask.run: done document(" + deleteIndexDoc.getTitle() + ") engineID(" + engineID + ") sinkID(" + sinkColID + ")");
        } catch (final Exception e) {
            // The error log holds only the message; the stack trace follows at debug level.
            LOG.error("DeleteTask.run: done with error(" + e.getMessage() + ") document(" + deleteIndexDoc.getTitle() + ") engineID(" + engineID + ") sinkID(" + sinkColID + ")");

            LOG.debug("DeleteTask.run: ", e);
        }
    }
}

package com.ixrotia.indexing.factory;

import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.indexing.SearchResultSet;
import com.ixrotia.task.ClusteredTask;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;

/**
 * A document update task allows the connectors to update a document in the underlying
 * search engine. Each of these tasks is an atomic unit of work.
 */
public class DocumentUpdateTask implements ClusteredTask, Serializable {
    private static final LogWrapper LOG = new LogWrapper(DocumentUpdateTask.class, "com.ixrotia.indexing.factory");
    private static final long serialVersionUID = 1L;
    private IndexEntry indexingDoc = null;
    private String engineID = null;
    private String sinkColID = null;
    private int parseBehavior;
    private IndexingFactory factory;

    /**
     * Creates a new <code>DocumentUpdateTask</code> instance.
     * 
     * @param engineID
     *            a <code>String</code> value
     * @param sinkColID
     *            a <code>String</code> value
     * @param indexToUpdate
     *            an <code>IndexEntry</code> value
     * @param parseBehavior
     *            an <code>int</code> value
     */
    public DocumentUpdateTask(String engineID, String sinkColID,
            IndexEntry indexToUpdate, int parseBehavior) {

        this.engineID = engineID;
        this.sinkColID = sinkColID;
        this.indexingDoc = indexToUpdate;
        this.parseBehavior = parseBehavior;
    }

    /**
     * Updates the IndexEntry object.
     * 
     */
    public void run() throws Throwable {

        // The link is read null-safely because the null check on the document comes after this log
        // line.
        LOG.debug("DocumentUpdateTask.run: started document(" + (indexingDoc == null ? null : indexingDoc.getLink()) + ") engineID(" + engineID + ") sinkID(" + sinkColID + ")");

        // A missing ID ends the run with an error log rather than an exception.
        if (sinkColID == null || engineID == null) {
            LOG.error("DocumentUpdateTask.run: collection ID is empty, can't update document");
            return;
        }

        if (indexingDoc == null) {
            LOG.error("DocumentUpdateTask.run: document to be updated is null, it may have been deleted.");
            return;
        }

        //
        // Let the indexingFactory do the update.
        //
        try {
            // Here a failed getInstance is caught by the same handler as update errors, so it is
            // logged as a general update failure.
            factory = IndexingFactory.getInstance(engineID, sinkColID);
            
            //
            // Find the indexed document.
            //
            SearchResultSet rs = factory.findIndexes(indexingDoc, true);
            // Only the first match is updated. If nothing matches, nothing changes and the done
            // message is still logged.
            if (rs.hasMoreResults()) {
                factory.updateFromIndex(rs.next());
            }
            
            LOG.debug("DocumentUpdateTask.run: done document(" + indexingDoc.getLink() + ") engineID(" + engineID + ") sinkID(" + sinkColID + ")");
            
        } catch (final Exception e) {
            // Errors are logged and not rethrown, so run() returns normally. The stack trace
            // appears only at debug level.
            LOG.error("DocumentUpdateTask.run: done with error(" + e.getMessage() + ") document(" + indexingDoc.getLink() + ") engineID(" + engineID + ") sinkID(" + sinkColID + ")");

            LOG.debug("DocumentUpdateTask.run: exception: ", e);
        }
    }
}

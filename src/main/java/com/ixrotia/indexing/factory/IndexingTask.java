package com.ixrotia.indexing.factory;

import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.task.ClusteredTask;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;

/**
 * An indexing task allows the connectors to index a document in the underlying
 * search engine. Each of these tasks is an atomic unit of work.
 */
public class IndexingTask implements ClusteredTask, Serializable {
    private static final LogWrapper LOG = new LogWrapper(IndexingTask.class, "com.ixrotia.indexing.factory");
    private static final long serialVersionUID = 1L;
    private IndexEntry indexingDoc = null;
    private String engineID = null;
    private String sinkColID = null;
    /**
     * Passed unchanged to IndexingFactory.index as its second argument.
     */
    private int parseBehavior = 0;

    /**
     * Creates a new <code>IndexingTask</code> instance.
     *
     * @param engineID a <code>String</code> value
     * @param sinkColID a <code>String</code> value
     * @param indexDoc an <code>IndexEntry</code> value
     * @param parseBehavior an <code>int</code> value
     */
    public IndexingTask(String engineID, String sinkColID, IndexEntry indexDoc, int parseBehavior) {

        this.engineID = engineID;
        this.sinkColID = sinkColID;
        this.indexingDoc = indexDoc;
        this.parseBehavior = parseBehavior;
    }

    /**
     * Indexes the IndexEntry object.
     *
     */
    public void run() throws Throwable {

        // The title is read null-safely because the null check on the document comes after this
        // log line.
        LOG.debug("IndexingTask.run: started document(" + (indexingDoc == null ? null : indexingDoc.getTitle()) + ") engineID(" + engineID + ") sinkID(" + sinkColID + ")");

        // A missing ID ends the run with an error log rather than an exception, so the task still
        // completes normally.
        if (sinkColID == null || engineID == null) {
            LOG.error("IndexingTask.run: collection ID is empty, can't add document");
            return;
        }

        if (indexingDoc == null) {
            LOG.error("IndexingTask.run: document to be indexed is null, it may have been deleted");
            return;
        }

        //
        // Let the indexingFactory do the indexing.
        //
        IndexingFactory indexingFactory = null;
        // A failed factory lookup gets its own error message and return, so nothing is indexed.
        try {
            indexingFactory = IndexingFactory.getInstance(engineID, sinkColID);
        } catch (final Exception e) {
            LOG.error("IndexingTask.run: IndexingFactory.getInstance failed with error(" + e.getMessage() + ") engineID(" + engineID + ") sinkID(" + sinkColID + ")");
            return;
        }

        try {
            // The invocation mode is set to false before indexing, as DeleteTask does before it
            // deletes.
            indexingFactory.setInvocationMethod(false);
            indexingFactory.index(indexingDoc, this.parseBehavior);

            LOG.debug("IndexingTask.run: done document(" + indexingDoc.getTitle() + ") engineID(" + engineID + ") sinkID(" + sinkColID + ")");
        } catch (final Exception e) {
            // Only the exception message is logged, with no stack trace, and the exception is
            // rethrown to the task framework.
            LOG.error("IndexingTask.run: done with error(" + e.getMessage() + ") document(" + indexingDoc.getTitle() + ") engineID(" + engineID + ") sinkID(" + sinkColID + ")");
            throw e;
        }
    }

}

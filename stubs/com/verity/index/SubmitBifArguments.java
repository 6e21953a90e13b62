/*
 * Stand-in for the Verity K2 search and indexing client (not served by any package registry):
 * only the members this project calls, working on a small file store (see K2Store).
 */
package com.verity.index;

/**
 * Stand-in for the Verity K2 arguments of a BIF submission: the job, the indexer, the BIF lines
 * and the action (1 to index, 3 to delete).
 */
public class SubmitBifArguments {

    String jobName;
    String[] bif;
    byte action;

    public SubmitBifArguments(String jobName, String indexerSpec, String user, String[] bif, int priority, byte action) {
        this.jobName = jobName;
        this.bif = bif;
        this.action = action;
    }
}

/*
 * Stand-in for the Verity K2 search and indexing client (not served by any package registry):
 * only the members this project calls, working on a small file store (see K2Store).
 */
package com.verity.index;

/**
 * Stand-in for the Verity K2 description of an indexing job.
 */
public class IdxJobInfoArguments {

    public JobProperties jobProp = new JobProperties();

    public void addCrawler(String spec) {
    }

    public void addIndexer(String spec) {
    }

    /** The properties of the job. */
    public static class JobProperties {
        public String jobName;
        public String gatewayType;
        public String logLevel;
        public String[] startArray;
    }
}

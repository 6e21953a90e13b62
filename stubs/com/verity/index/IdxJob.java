/*
 * Stand-in for the Verity K2 search and indexing client (not served by any package registry):
 * only the members this project calls, working on a small file store (see K2Store).
 */
package com.verity.index;

import com.verity.search.K2Store;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for a Verity K2 indexing job. A job feeds the collection of the same name; it exists
 * once that collection's folder does.
 */
public class IdxJob {

    private String name;

    IdxJob(String name) {
        this.name = name;
    }

    public JobStatus getJobStatus() throws IOException {
        if (!new File(K2Store.home(), name).isDirectory()) {
            throw new IOException("No job " + name);
        }
        return new JobStatus();
    }

    public void send(IdxJobInfoArguments args) {
        new File(K2Store.home(), args.jobProp.jobName).mkdirs();
    }

    /** The state of a job. */
    public static class JobStatus {
        public String getJobState() {
            return "idle";
        }
    }
}

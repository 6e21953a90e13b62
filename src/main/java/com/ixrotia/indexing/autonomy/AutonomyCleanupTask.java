/*
 * Deletes, from one configured directory, regular files whose names start with "tmp" and that were
 * last modified more than five minutes ago, as a clustered task. The constructor stores the
 * directory path and run() does all the work, counting successful deletions for a debug summary.
 * An empty path only logs and prints a notice.
 */
package com.ixrotia.indexing.autonomy;

import com.ixrotia.task.ClusteredTask;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * Deletes the temporary files an Autonomy Connector generates on the search client.
 */
public class AutonomyCleanupTask implements ClusteredTask, Serializable {

    private static final long serialVersionUID = 1L;
    private static LogWrapper LOG = new LogWrapper(AutonomyCleanupTask.class, "com.ixrotia.indexing.autonomy");
    /**
     * Null or empty means there is nothing to clean; run() checks this before touching the file
     * system.
     */
    private String clientTempFilePath = null;

    public AutonomyCleanupTask(String clientTempFilePath) {
        this.clientTempFilePath = clientTempFilePath;
    }

    /**
     * Perform Client Autonomy temp files cleanup
     */
    public void run() throws Throwable {

        if (StringUtils.isEmpty(clientTempFilePath)) {
            // 5 = debug level
            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                LOG.debug("No path specified to cleanup Autonomy Connector genereated temporary files.");
            }
            // Printed to standard output whatever the log level, unlike the debug message above.
            System.out.println("No Autonomy Connector genereated temporary files");
        } else {
            File directory = new File(clientTempFilePath);
            int delete_count = 0;

            // A missing path or a path to a plain file deletes nothing, and the summary below
            // still reports zero.
            if (null != directory && directory.exists() && directory.isDirectory()) {
                File[] files = directory.listFiles();
                // listFiles returns null on an I/O error, so the loop is skipped rather than
                // failing.
                if (null != files) {
                    File iter_file = null;
                    long now = 0;

                    //
                    // Delete each "tmp" file individually instead of deleting
                    // the entire contents of the directory
                    //
                    for (int idx = 0; idx < files.length; ++idx) {
                        //
                        // Skip any directories 
                        //
                        iter_file = files[idx];
                        if (null != iter_file && iter_file.exists() && iter_file.isFile() && iter_file.getName().startsWith("tmp")) {
                            // The time is read again for each file, so a long listing still
                            // compares ages against the current moment.
                            now = System.currentTimeMillis();
                            //           (5 minutes * 60 secs/min * 1000 millisecs/sec)
                            if ((now - iter_file.lastModified()) > (5 * 60 * 1000)) {
                                // A failed delete is silently skipped and not counted.
                                if (!iter_file.delete()) {
                                    continue;
                                }
                                ++delete_count;

                                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                                    LOG.debug("deleted  = " + iter_file.getName() + " at " + now);
                                }
                            } else {
                                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                                    LOG.debug("skipped " + iter_file.getName() + " lastmod = " + iter_file.lastModified() + " now = " + now);
                                }
                            }
                        }
                    }
                }
            }

            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                LOG.debug("Deleted " + delete_count + " Autonomy Connector genereated temporary files at " + new Date());
            }
        }
    }
}

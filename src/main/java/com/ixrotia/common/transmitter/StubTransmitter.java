/*
 * Stands in for a real transmitter. init runs the same directory checks and lists the matching
 * files to the debug log, but it sends, archives and schedules nothing. Unlike FileTransmitter, a
 * malformed URL is only logged, not thrown.
 */
package com.ixrotia.common.transmitter;

import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;

public class StubTransmitter implements Transmitter {

    private static final LogWrapper LOG = new LogWrapper(StubTransmitter.class, "com.ixrotia.common.transmitter");


    public StubTransmitter() {
        LOG.debug("StubTransmitter() instantiated.  init() MUST be called next.");
    }


    public StubTransmitter(
        File                directory,
        FilenameFilter      filter,
        String              destinationURLString,
        File                archiveDirectory,
        long                pollingIntervalSecs)
            throws FileTransmitException
    {
        // Runs the checks at once, so a bad directory makes construction fail.
        init(directory, filter, destinationURLString, archiveDirectory, pollingIntervalSecs);
    }


    public void init(
        File                directory,
        FilenameFilter      filter,
        String              destinationURLString,
        File                archiveDirectory,
        long                pollingIntervalSecs)
            throws FileTransmitException
    {
        LOG.debug("StubTransmitter() init() called.");

        if (false == directory.isDirectory()) {
            throw new FileTransmitException(
                "StubTransmitter did not get a directory. Name="
                + directory.getAbsolutePath());
        }
        LOG.debug("\tDirectory " + directory.getAbsolutePath() + " checks out OK.");

        try {
            // The URL object is built only to test the syntax and is then discarded.
            new URL(destinationURLString);
            LOG.debug("\tDestinationURL " + destinationURLString + " syntax checks out OK.");
        } catch (Exception exc) {
            LOG.error("StubTransmitter trying to make URL from " + destinationURLString, exc);
        }

        // The archive directory is required here too; a non-directory throws.
        if (false == archiveDirectory.isDirectory()) {
            throw new FileTransmitException(
                "StubTransmitter did not get an archiveDirectory. Name="
                + archiveDirectory.getAbsolutePath());
        }
        LOG.debug("\tArchive directory " + archiveDirectory.getAbsolutePath() + " checks out OK.");

        LOG.debug("\tpolling interval (seconds) = " + pollingIntervalSecs);

        // File.list returns null when the directory cannot be read; that case is logged instead of
        // counted.
        String[] filenames = directory.list(filter);
        if (null != filenames) {
            LOG.debug("\t# directory entries = " + filenames.length);
            for (int i=0; i<filenames.length; ++i) {
                LOG.debug("\t\tfile=" + filenames[i]);
            }
        } else {
            LOG.debug("\t# filenames is null");
        }
    }


    /**
     * Only logs, since init holds no scheduler or other resource to release.
     */
    public void shutdown() {
        LOG.debug("StubTransmitter shutdown called.");
    }
}

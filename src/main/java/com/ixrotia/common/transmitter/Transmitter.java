/*
 * Contract shared by the transmitters here. init receives the source directory, filter,
 * destination URL, archive directory and polling interval; shutdown ends use.
 */
package com.ixrotia.common.transmitter;

import java.io.File;
import java.io.FilenameFilter;

public interface Transmitter {

    void init(
        File                directory,
        FilenameFilter      filter,
        String              destinationURL,
        File                archiveDirectory,
        long                pollingIntervalSecs)
            throws Exception;


    void shutdown();

}

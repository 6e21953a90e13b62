/*
 * Polls a directory on a timer and uploads each file whose name passes a filter to a URL as a form
 * POST, then moves it into an archive directory. init() checks its arguments and starts a
 * TaskScheduler that calls doTask() in a new thread every polling interval. doTask() drives send()
 * and then archive() for each matching file, and shutdown() stops the scheduler. The fields set by
 * init() are shared by every poll.
 */
package com.ixrotia.common.transmitter;

import com.ixrotia.common.FileData;
import com.ixrotia.common.FileUtils;
import com.ixrotia.common.WebData;
import com.ixrotia.common.WebUtils;
import com.ixrotia.task.DirectTask;
import com.ixrotia.task.Schedule;
import com.ixrotia.task.SingleTask;
import com.ixrotia.task.Task;
import com.ixrotia.task.TaskScheduler;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

public class FileTransmitter implements Transmitter, DirectTask {

    private static final LogWrapper LOG = new LogWrapper(FileTransmitter.class, "com.ixrotia.common.transmitter");

    /**
     * Form field names for the POST body, which reads path=<encoded file name>&data=<encoded file
     * content>.
     */
    private static final String kPathPOSTName = "path";
    private static final String kDataPOSTName = "data";


    /**
     * main() is here for in-console debugging
     */
    public static void main(String[] argv) throws Exception {
        // Starts polling at once, because the constructor calls init() and init() starts the
        // scheduler; it checks for ".xtx" files every 30 seconds.
        File            dir = new File("C:/PortalServer/logs");
        File            arc = new File("C:/tmp");
        String          url = "http://203.0.113.10:8080/servlet/FileReceiver";
        FilenameFilter  filter = new com.ixrotia.common.FileExtensionFilter(".xtx");
        
        new FileTransmitter(dir, filter, url, arc, 30);
    }


    /**
     * Leaves every field null, so init() must be called before the scheduler can run doTask().
     */
    public FileTransmitter() {
    }


    public FileTransmitter(
        File                directory,
        FilenameFilter      filter,
        String              destinationURLString,
        File                archiveDirectory,
        long                pollingIntervalSecs)
            throws FileTransmitException
    {
        init(directory, filter, destinationURLString, archiveDirectory, pollingIntervalSecs);
    }


    /**
     * Each check throws FileTransmitException before anything is scheduled, so a bad directory,
     * URL or archive directory leaves any earlier scheduler running.
     */
    public void init(
        File                directory,
        FilenameFilter      filter,
        String              destinationURLString,
        File                archiveDirectory,
        long                pollingIntervalSecs)
            throws FileTransmitException
    {
        this.directory = directory;
        if (false == this.directory.isDirectory()) {
            throw new FileTransmitException(
                "FileTransmitter.init(): param java.io.File must represent a directory. Name="
                + directory.getPath());
        }

        this.pollingIntervalSecs = pollingIntervalSecs;

        this.filter = filter;
        try {
            // The URL is parsed once here, so a malformed string fails now and not on the first
            // poll.
            this.destinationURL = new URL(destinationURLString);
        } catch (MalformedURLException exc) {
            LOG.error("FileTransmitter trying to make URL from " + destinationURLString, exc);
            throw new FileTransmitException("FileTransmitter.init(): " + exc);
        }

        this.arcDirectory = archiveDirectory;
        if (false == this.arcDirectory.isDirectory()) {
            throw new FileTransmitException(
                "FileTransmitter.init(): param java.io.File must represent a directory. Name="
                + archiveDirectory.getPath());
        }

        // The task is local and is not stored in the task field. Scheduling is the last step, so
        // it only runs once every check above has passed. The scheduler is kept so shutdown(), and
        // a repeated init(), can stop it.
        SingleTask task = new SingleTask(this);
        task.setLaunchStyle(Task.LAUNCH_IN_NEW_THREAD);
        // The interval is cast to int, so a value above Integer.MAX_VALUE seconds does not keep
        // its number; 30 gives a poll every 30 seconds.
        task.getSchedule().setInterval((int)pollingIntervalSecs, Schedule.SECONDS);
        // Stops a scheduler left by an earlier init() before it is replaced, so one instance never
        // runs two polling threads.
        shutdown();
        tsk = new TaskScheduler(task);
        tsk.start();
    }


    public boolean doTask() {
        LOG.debug("FileTransmitter.doTask()");

        // The filtered names are gathered before any file is sent, so the later moves and deletes
        // do not change the list being walked.
        Vector desired = new Vector();
        String[] files = FileUtils.getDirectoryFiles(this.directory);
        for (int i=0; i<files.length; ++i) {
            String      name = files[i];
            boolean     okP = this.filter.accept(this.directory, name);
            if (okP) desired.addElement(name);
        }

        for (int i=0; i<desired.size(); ++i) {
            String  name = (String)desired.elementAt(i);
            File    file = new File(this.directory, name);
            // When send() throws, archive() is skipped and the file stays in the directory, so the
            // next poll tries it again.
            try {
                send(file);
                archive(file);
            } catch (FileTransmitException exc) {
                LOG.error("FileTransmitter.doTask(): exc = " + exc, exc);
            }
        }

        return true;
    }


    public void shutdown() {
        LOG.debug("FileTransmitter.shutdown()");
        // Ends the scheduler at once, also when it is waiting for the next poll.
        if (null != tsk) {
            tsk.setRunUntilTime(new Date(0));
            tsk.interrupt();
        }
    }


    /**
     * Sends nothing and throws nothing when FileData.getFileData() returns null, so doTask() then
     * archives that file anyway.
     */
    private void send(File file)
        throws FileTransmitException
    {
        LOG.debug("FileTransmitter.send(): file = " + file);

        String postdata = null;

            FileData fileData = FileData.getFileData(file);
            if (null != fileData) {
                StringBuffer        buf = new StringBuffer();
                buf.append(kPathPOSTName);
                buf.append('=');
                // Only the bare file name is sent, not the directory path.
                buf.append(WebUtils.encodeURL(file.getName()));
                buf.append('&');
                buf.append(kDataPOSTName);
                buf.append('=');
                buf.append(WebUtils.encodeURL(fileData.toString()));
                postdata = buf.toString();

                // Only a null result counts as a failure; the content of the response is not
                // checked.
                WebData poster = WebData.getWebData(this.destinationURL, "POST", postdata);
                if (null == poster) {
                    throw new FileTransmitException("FileTransmitter.send(): communcation error");
                }
            }
    }


    /**
     * Moves the file into arcDirectory under the same name, or deletes it when arcDirectory is
     * null. A false result from renameTo() or delete() becomes a FileTransmitException.
     */
    private void archive(File file)
        throws FileTransmitException
    {
        LOG.debug("FileTransmitter.archive(): file = " + file);

        if (null == this.arcDirectory) {
            boolean okP = file.delete();
            if (false == okP) {
                throw new FileTransmitException(
                    "FileTransmitter.archive(): failed to delete " + file );
            }
        } else {
            File            dst = new File(this.arcDirectory, file.getName());
            boolean         okP = file.renameTo(dst);
            if (false == okP) {
                throw new FileTransmitException(
                    "FileTransmitter.archive(): failed to rename " + file + " to " + dst );
            }
        }
    }


    /**
     * Written by init() and read by doTask(), send() and archive() on the scheduler's thread.
     */
    long pollingIntervalSecs;
    File directory;
    FilenameFilter filter;
    URL destinationURL;
    SingleTask task;
    TaskScheduler tsk;
    
    File arcDirectory;
}

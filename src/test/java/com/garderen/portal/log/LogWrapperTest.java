/*
 * Sets up Log with a temporary folder and a level for one subsystem. It then writes through two
 * LogWrapper objects, one in that subsystem and one outside it, and reads portal.log to see which
 * messages passed their levels. Finally it reads one line back with getLogFileContents.
 */
package com.garderen.portal.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

public class LogWrapperTest
{
    @Test
    public void writesThroughTheConfiguredLevels() throws Exception
    {
        File dir = Files.createTempDirectory("logs").toFile();
        Properties props = new Properties();
        // The path ends in a separator; portal.log is then read from inside dir.
        props.put("log.path", dir.getPath() + File.separator);
        // Level 2 applies to test.quiet.sub too. Per the assertions below, the warning is left
        // out, the error with its cause is written, and level 3 is refused.
        props.put("log.level.test.quiet", "2");
        Log.initClass(props, new String[] {"## Starting Logging ##"});

        LogWrapper log = new LogWrapper(LogWrapperTest.class, "test.loud");
        LogWrapper quiet = new LogWrapper(LogWrapperTest.class, "test.quiet.sub");
        log.info("info reaches the file");
        log.debug("debug stays out at the default level");
        quiet.warning("a warning below the subsystem's level");
        quiet.error("an error at the subsystem's level", new IllegalStateException("cause"));
        assertFalse(quiet.willLogAtLevel(3));
        // The default level admits level 4 but not debug.
        assertTrue(log.willLogAtLevel(4));

        String text = new String(Files.readAllBytes(new File(dir, "portal.log").toPath()), "UTF-8");
        assertTrue(text.contains("## Starting Logging ##"));
        assertTrue(text.contains("info reaches the file"));
        assertFalse(text.contains("debug stays out"));
        assertFalse(text.contains("a warning below"));
        assertTrue(text.contains("an error at the subsystem's level"));
        assertTrue(text.contains("IllegalStateException: cause"));

        StringBuffer sb = new StringBuffer();
        // Asks for one line; the returned end position lies inside the log's size.
        int end = Log.getLogFileContents(1, 0, sb);
        assertEquals(1, sb.toString().split("\n").length);
        assertTrue(end > 0 && end < Log.getSize());
    }
}

package com.ixrotia.users;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.stream.Stream;

/**
 * Points the portal at a copy of install/ in a temporary folder, so that the tests' database
 * (HSQLDB, in the copy's db/ folder) starts empty; the copy keeps using this tree's web
 * application folder. Done once per JVM.
 */
public final class PortalInstallFixture {

    private static File installDir;

    private PortalInstallFixture() {
    }

    public static synchronized File start() throws IOException {
        if (installDir == null) {
            File dir = Files.createTempDirectory("portal-install").toFile();
            copy(new File("install/config").toPath(), new File(dir, "config").toPath());
            copy(new File("install/system").toPath(), new File(dir, "system").toPath());
            Files.write(new File(dir, "config/properties.txt").toPath(),
                    ("\ncom.garderen.portal.webappdir.path=" + new File("src/main/webapp").getAbsolutePath() + "\n").getBytes("UTF-8"),
                    StandardOpenOption.APPEND);
            System.setProperty("com.garderen.portal.installdir.path", dir.getAbsolutePath());
            installDir = dir;
        }
        return installDir;
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Iterator i = paths.iterator(); i.hasNext();) {
                Path path = (Path) i.next();
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path))
                    Files.createDirectories(target);
                else
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Runs each statement on the default pool; a table that is already there is kept.
     */
    public static void execute(String[] statements) throws Exception {
        start();
        ConnectionPool pool = ConnectionPoolManager.getDefaultPool();
        Connection connection = pool.getConnection();
        try {
            Statement statement = connection.createStatement();
            for (int i = 0; i < statements.length; i++) {
                try {
                    statement.execute(statements[i]);
                } catch (SQLException e) {
                    if (!statements[i].startsWith("CREATE TABLE"))
                        throw e;
                }
            }
            statement.close();
        } finally {
            pool.returnConnection(connection);
        }
    }
}

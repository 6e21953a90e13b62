/*
 * Stand-in for the Verity K2 search and indexing client (not served by any package registry):
 * only the members this project calls, working on a small file store (see K2Store).
 */
package com.verity.search;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the Verity K2 server's storage (no such server can be had): each collection is a
 * folder under the "verity.home" system property (default java.io.tmpdir/verity), made by the
 * administrator, and each indexed document is a properties file of its fields there.
 */
public class K2Store {

    public static File home() {
        return new File(System.getProperty("verity.home", new File(System.getProperty("java.io.tmpdir"), "verity").getPath()));
    }

    static File[] collectionDirs() {
        File[] dirs = home().listFiles();
        List list = new ArrayList();
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            if (dirs[i].isDirectory()) {
                list.add(dirs[i]);
            }
        }
        return (File[]) list.toArray(new File[list.size()]);
    }

    static List documents(String collection) throws IOException {
        List docs = new ArrayList();
        File[] files = new File(home(), collection).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().endsWith(".doc")) {
                Properties fields = new Properties();
                InputStream in = new FileInputStream(files[i]);
                try {
                    fields.load(in);
                } finally {
                    in.close();
                }
                docs.add(fields);
            }
        }
        return docs;
    }

    /** Writes the fields of a document, replacing the one of the same key. */
    public static void store(String collection, String key, Properties fields) throws IOException {
        File dir = new File(home(), collection);
        dir.mkdirs();
        OutputStream out = new FileOutputStream(new File(dir, fileName(key)));
        try {
            fields.store(out, null);
        } finally {
            out.close();
        }
    }

    public static boolean delete(String collection, String key) {
        return new File(new File(home(), collection), fileName(key)).delete();
    }

    private static String fileName(String key) {
        return Integer.toHexString(key.hashCode()) + "-" + key.length() + ".doc";
    }
}

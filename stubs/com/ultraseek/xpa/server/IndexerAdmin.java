/*
 * Stand-in for the Ultraseek XPA search and indexer client (not served by any package registry):
 * only the members this project calls, working on a small file store (see UltraseekServer).
 */
package com.ultraseek.xpa.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Ultraseek XPA indexer of a collection: it reads and parses a document (its
 * HTML title and its text, markup removed), and stores, replaces and removes documents in the
 * collection's folder, one file for each URL.
 */
public class IndexerAdmin {

    private File dir;

    IndexerAdmin(File dir) {
        this.dir = dir;
    }

    public IndexerDocument parse(URL url) throws IOException {
        InputStream in = url.openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        String content = out.toString("UTF-8");
        Matcher title = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(content);
        List text = new ArrayList();
        text.add(new IndexerText(content.replaceAll("<[^>]*>", " "), ""));
        return new IndexerDocument(title.find() ? title.group(1).trim() : "", "", "", url, out.size(), new Date(), (short) 0,
            new HashMap(), Locale.ENGLISH, text, Collections.EMPTY_LIST);
    }

    public void insert(IndexerDocument document, int quality) throws IOException {
        dir.mkdirs();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(document.getURL())));
        try {
            out.writeObject(document);
        } finally {
            out.close();
        }
    }

    public void delete(URL url) throws IOException {
        if (!file(url).delete()) {
            throw new IOException("Not indexed: " + url);
        }
    }

    public void merge() {
    }

    private File file(URL url) {
        String key = url.toExternalForm();
        return new File(dir, Integer.toHexString(key.hashCode()) + "-" + key.length() + ".ser");
    }
}

/*
 * Stand-in for the Verity K2 search and indexing client (not served by any package registry):
 * only the members this project calls, working on a small file store (see K2Store).
 */
package com.verity.index;

import com.verity.search.K2Store;
import com.verity.xmit.StreamException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Stand-in for the Verity K2 indexing client. A submitted BIF record ("Field: value" lines up to
 * &lt;&lt;EOD&gt;&gt;) is stored in the collection of its job, with the text of the document
 * that its VdkVgwKey names (a file path or a URL), markup removed; a delete record removes
 * the document of that key.
 */
public class VIndex {

    public void setConnection(String spec) {
    }

    public IdxJob getJob(String name) {
        return new IdxJob(name);
    }

    public IdxError submitBif(SubmitBifArguments args) throws IOException, IdxException, StreamException {
        if (!new File(K2Store.home(), args.jobName).isDirectory()) {
            throw new IdxException("No job " + args.jobName);
        }
        Properties fields = new Properties();
        for (int i = 0; i < args.bif.length && !args.bif[i].equals("<<EOD>>"); i++) {
            int colon = args.bif[i].indexOf(": ");
            fields.setProperty(args.bif[i].substring(0, colon), unescape(args.bif[i].substring(colon + 2)));
        }
        String key = fields.getProperty("VdkVgwKey");
        if (key == null) {
            return new IdxError(1, "No VdkVgwKey");
        }
        if (args.action == 3) {
            return K2Store.delete(args.jobName, key) ? new IdxError(0, "") : new IdxError(2, "No document " + key);
        }
        fields.setProperty("body", read(key));
        K2Store.store(args.jobName, key, fields);
        return new IdxError(0, "");
    }

    private static String unescape(String value) {
        if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                c = value.charAt(++i);
                c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            buf.append(c);
        }
        return buf.toString();
    }

    private static String read(String location) throws IOException {
        InputStream in = location.indexOf(":/") > 1 ? new URL(location).openStream() : new FileInputStream(location);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8").replaceAll("<[^>]*>", " ");
        } finally {
            in.close();
        }
    }
}

/*
 * Stand-in for the Autonomy ACI client and its DRE and AutoIndexer servers (not served by any
 * package registry): only the members this project calls, working on a small file store (see Dre).
 */
package com.autonomy.client;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Autonomy DRE and AutoIndexer servers, which can't be had. Its databases are
 * the folders under the "autonomy.home" system property (default java.io.tmpdir/autonomy), made
 * by the administrator. It answers GetStatus (the databases), Import (the file named by FileName,
 * markup removed, stored as DRECONTENT with the fields of StubIdxFileData) and Query (PrintFields, Text with
 * "value":FIELD terms, FieldText with MATCH, WILD and RANGE, joined by +AND+, +OR+, +NOT+ and
 * parentheses; Sort, MaxResults, DatabaseMatch; Delete removes what matches).
 */
class Dre {

    private static final String[] TEXT_FIELDS = { "DRECONTENT", "DRETITLE", "description", "keywords", "author" };

    /**
     * Only GetStatus, Import and Query are handled; any other command becomes the response error
     * "Unknown command", whereas the real servers accept many more actions.
     */
    static aciObject execute(Map params) {
        aciObject response = new aciObject("autnresponse", null);
        aciObject data = response.add("responsedata", null);
        String command = (String) params.get("ACIO COMMAND");
        try {
            if ("GetStatus".equalsIgnoreCase(command)) {
                aciObject databases = data.add("databases", null);
                File[] dirs = home().listFiles();
                for (int i = 0; dirs != null && i < dirs.length; i++) {
                    if (dirs[i].isDirectory()) {
                        databases.add("database", null).add("name", dirs[i].getName());
                    }
                }
            } else if ("Import".equalsIgnoreCase(command)) {
                Properties fields = new Properties();
                Matcher m = Pattern.compile("#DREFIELD ([^=]+)=\"(.*)\"").matcher((String) params.get("STUBIDXFILEDATA"));
                while (m.find()) {
                    fields.setProperty(m.group(1), m.group(2));
                }
                String body = read(new File((String) params.get("FILENAME")));
                fields.setProperty("DRECONTENT", body);
                fields.setProperty("importbodylen", String.valueOf(body.length()));
                fields.setProperty("DREDATE", String.valueOf(System.currentTimeMillis() / 1000));
                File dir = new File(home(), fields.getProperty("DREDBNAME"));
                if (!dir.isDirectory()) {
                    throw new IOException("No database " + dir.getName());
                }
                OutputStream out = new FileOutputStream(file(dir, fields.getProperty("DREREFERENCE")));
                try {
                    fields.store(out, null);
                } finally {
                    out.close();
                }
            } else if ("Query".equalsIgnoreCase(command)) {
                query(params, data);
            } else {
                throw new IOException("Unknown command " + command);
            }
        } catch (IOException e) {
            response.setError(e.getMessage());
        }
        return response;
    }

    private static void query(Map params, aciObject data) throws IOException {
        List hits = new ArrayList();
        String[] databases = ((String) params.get("DATABASEMATCH")).split("\\+");
        for (int d = 0; d < databases.length; d++) {
            File[] files = new File(home(), databases[d]).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                Properties doc = new Properties();
                InputStream in = new FileInputStream(files[i]);
                try {
                    doc.load(in);
                } finally {
                    in.close();
                }
                String text = (String) params.get("TEXT");
                String fieldText = (String) params.get("FIELDTEXT");
                int score = text == null || text.equals("*") ? 1 : new Parser(text, doc, false).expr();
                if (score > 0 && (fieldText == null || new Parser(fieldText, doc, true).expr() > 0)) {
                    if ("true".equals(params.get("DELETE"))) {
                        files[i].delete();
                    }
                    // The weight is ten per match, capped at 100, e.g. three matches give 30,
                    // unlike the real server, whose relevance weights come from its own ranking
                    // rather than from a count of matches.
                    doc.setProperty("autn:weight", String.valueOf(Math.min(100, score * 10)));
                    hits.add(doc);
                }
            }
        }
        String sort = (String) params.get("SORT");
        final String field = sort == null || sort.equals("Relevance") ? "autn:weight" : sort.substring(0, sort.indexOf(':'));
        final boolean number = sort == null || sort.indexOf(":number") > 0 || sort.equals("Relevance");
        final int order = sort != null && (sort.endsWith(":alphabetical") || sort.endsWith("increasing")) ? 1 : -1;
        Collections.sort(hits, new Comparator() {
            public int compare(Object a, Object b) {
                String x = get((Properties) a, field, "0");
                String y = get((Properties) b, field, "0");
                return order * (number ? Double.compare(Double.parseDouble(x), Double.parseDouble(y)) : x.compareToIgnoreCase(y));
            }
        });
        int max = params.get("MAXRESULTS") == null ? hits.size() : Math.min(hits.size(), Integer.parseInt((String) params.get("MAXRESULTS")));
        data.add("autn:numhits", String.valueOf(max));
        for (int i = 0; i < max; i++) {
            Properties doc = (Properties) hits.get(i);
            aciObject hit = data.add("autn:hit", null);
            hit.add("autn:reference", doc.getProperty("DREREFERENCE"));
            hit.add("autn:weight", doc.getProperty("autn:weight"));
            hit.add("autn:database", doc.getProperty("DREDBNAME"));
            aciObject document = hit.add("autn:content", null).add("document", null);
            String printFields = "," + (params.get("PRINTFIELDS") == null ? "*" : params.get("PRINTFIELDS")) + ",";
            for (Iterator iter = doc.keySet().iterator(); iter.hasNext();) {
                String key = (String) iter.next();
                if (!key.equals("DRECONTENT") && !key.equals("autn:weight")
                        && (printFields.equals(",*,") || printFields.toLowerCase().indexOf("," + key.toLowerCase() + ",") >= 0)) {
                    document.add(key, doc.getProperty(key));
                }
            }
        }
    }

    /** The value of a field, its name taken without case. */
    static String get(Properties doc, String field, String defaultValue) {
        for (Iterator iter = doc.keySet().iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            if (key.equalsIgnoreCase(field)) {
                return doc.getProperty(key);
            }
        }
        return defaultValue;
    }

    private static File home() {
        return new File(System.getProperty("autonomy.home", new File(System.getProperty("java.io.tmpdir"), "autonomy").getPath()));
    }

    private static File file(File dir, String reference) {
        return new File(dir, Integer.toHexString(reference.hashCode()) + "-" + reference.length() + ".doc");
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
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

    /** Evaluates Text or FieldText over one document; each rule returns its number of matches. */
    private static class Parser {
        private String text;
        private int pos;
        private Properties doc;
        private boolean fieldText;

        Parser(String text, Properties doc, boolean fieldText) {
            this.text = text;
            this.doc = doc;
            this.fieldText = fieldText;
        }

        int expr() {
            int score = and();
            while (skip("+OR+")) {
                score += and();
            }
            return score;
        }

        int and() {
            int score = unary();
            while (skip("+AND+") || text.startsWith("+NOT+", pos)) {
                int next = unary();
                score = score == 0 || next == 0 ? 0 : score + next;
            }
            return score;
        }

        int unary() {
            if (skip("+NOT+") || skip("NOT+")) {
                return unary() == 0 ? 1 : 0;
            }
            if (skip("(")) {
                int score = expr();
                skip(")");
                return score;
            }
            return fieldText ? specifier() : term();
        }

        /** "value":FIELD or a bare value, searched as whole words without case. */
        private int term() {
            String value;
            if (skip("\"")) {
                StringBuffer buf = new StringBuffer();
                while (pos < text.length() && text.charAt(pos) != '"') {
                    if (text.charAt(pos) == '\\') {
                        pos++;
                    }
                    buf.append(text.charAt(pos++));
                }
                pos++;
                value = buf.toString();
            } else {
                value = until(":+)");
            }
            String stored = "";
            if (skip(":")) {
                stored = get(doc, until("+)"), "");
            } else {
                for (int i = 0; i < TEXT_FIELDS.length; i++) {
                    stored += " " + get(doc, TEXT_FIELDS[i], "");
                }
            }
            return count(stored.toLowerCase(Locale.ENGLISH), value.toLowerCase(Locale.ENGLISH));
        }

        /** MATCH{values}, WILD{patterns} or RANGE{from,to} on :*&#47;FIELD. */
        private int specifier() {
            String spec = until("{");
            skip("{");
            StringBuffer buf = new StringBuffer();
            while (pos < text.length() && text.charAt(pos) != '}') {
                if (text.charAt(pos) == '\\') {
                    pos++;
                }
                buf.append(text.charAt(pos++));
            }
            skip("}");
            skip(":");
            String field = until("+)");
            String stored = get(doc, field.startsWith("*/") ? field.substring(2) : field, null);
            if (stored == null) {
                return 0;
            }
            String[] values = buf.toString().split(",");
            if (spec.equalsIgnoreCase("RANGE")) {
                double number = Double.parseDouble(stored);
                boolean from = values[0].equals(".") || number >= Double.parseDouble(values[0].replace("e", ""));
                boolean to = values[1].equals(".") || number <= Double.parseDouble(values[1].replace("e", ""));
                return from && to ? 1 : 0;
            }
            for (int i = 0; i < values.length; i++) {
                if (spec.equalsIgnoreCase("WILD") ? stored.toLowerCase(Locale.ENGLISH).matches(wildcard(values[i]))
                        : stored.equalsIgnoreCase(values[i])) {
                    return 1;
                }
            }
            return 0;
        }

        private static String wildcard(String pattern) {
            StringBuffer regex = new StringBuffer();
            String lower = pattern.toLowerCase(Locale.ENGLISH);
            for (int i = 0; i < lower.length(); i++) {
                char c = lower.charAt(i);
                regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
            }
            return regex.toString();
        }

        private String until(String stops) {
            int start = pos;
            while (pos < text.length() && stops.indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            return text.substring(start, pos);
        }

        private boolean skip(String token) {
            if (text.startsWith(token, pos)) {
                pos += token.length();
                return true;
            }
            return false;
        }

        /** Counts the places where the phrase stands as whole words; a trailing * matches any ending. */
        private static int count(String stored, String phrase) {
            boolean prefix = phrase.endsWith("*");
            if (prefix) {
                phrase = phrase.substring(0, phrase.length() - 1);
            }
            int count = 0;
            for (int i = stored.indexOf(phrase); phrase.length() > 0 && i >= 0; i = stored.indexOf(phrase, i + 1)) {
                int end = i + phrase.length();
                if ((i == 0 || !Character.isLetterOrDigit(stored.charAt(i - 1)))
                        && (prefix || end == stored.length() || !Character.isLetterOrDigit(stored.charAt(end)))) {
                    count++;
                }
            }
            return count;
        }
    }
}

/*
 * Stand-in for the Verity K2 search and indexing client (not served by any package registry):
 * only the members this project calls, working on a small file store (see K2Store).
 */
package com.verity.search;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Stand-in for the Verity K2 search client. It runs the query over the documents of the
 * stand-in store: terms joined by AND, OR, &lt;NOT&gt; and parentheses; a bare or quoted word
 * or phrase searched in the text; FIELD&lt;CONTAINS&gt;value, FIELD&lt;STARTS&gt;value,
 * FIELD=value, FIELD&gt;=value and FIELD&lt;=value; * matches every document.
 */
public class VSearch {

    private List collections = new ArrayList();
    private String sortSpec = "Score desc";
    private int maxDocs = Integer.MAX_VALUE;
    private int docsStart;
    private int docsCount = Integer.MAX_VALUE;
    private String queryText = "";

    public void setServerSpec(String spec) {
    }

    public Collections collectionsInfo() {
        File[] dirs = K2Store.collectionDirs();
        List list = new ArrayList();
        for (int i = 0; i < dirs.length; i++) {
            list.add(new Collection(dirs[i].getName()));
        }
        return new Collections(list);
    }

    public void addCollection(String name) {
        collections.add(name);
    }

    public void setSortSpec(String spec) {
        sortSpec = spec;
    }

    public void setMaxDocCount(int count) {
        maxDocs = count;
    }

    public void setDocsStart(int start) {
        docsStart = start;
    }

    public void setDocsCount(int count) {
        docsCount = count;
    }

    public void setQueryText(String text) {
        queryText = text;
    }

    public void setDateFormat(String format) {
    }

    public void addField(String field) {
    }

    public Result getResult() {
        List hits = new ArrayList();
        try {
            for (Iterator iter = collections.iterator(); iter.hasNext();) {
                for (Iterator docs = K2Store.documents((String) iter.next()).iterator(); docs.hasNext();) {
                    Properties doc = (Properties) docs.next();
                    Parser parser = new Parser(queryText.trim().length() == 0 ? "*" : queryText, doc);
                    int score = parser.orExpr();
                    if (score > 0) {
                        doc.setProperty("Score", String.valueOf(Math.min(1.0, score / 10.0)));
                        hits.add(doc);
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
        final String field = sortSpec.substring(0, sortSpec.indexOf(' '));
        final int order = sortSpec.endsWith("asc") ? 1 : -1;
        java.util.Collections.sort(hits, new Comparator() {
            public int compare(Object a, Object b) {
                String x = ((Properties) a).getProperty(field, "");
                String y = ((Properties) b).getProperty(field, "");
                return order * (field.equals("Score") ? Double.compare(Double.parseDouble(x), Double.parseDouble(y)) : x.compareToIgnoreCase(y));
            }
        });
        List docs = new ArrayList();
        int end = Math.min(hits.size(), Math.min(maxDocs, docsStart + docsCount));
        for (int i = docsStart; i < end; i++) {
            docs.add(new Document((Properties) hits.get(i)));
        }
        return new Result(docs);
    }

    /** Evaluates a query over one document; each rule returns the number of matches, 0 for none. */
    private static class Parser {
        private String text;
        private int pos;
        private Properties doc;

        Parser(String text, Properties doc) {
            this.text = text;
            this.doc = doc;
        }

        int orExpr() {
            int score = andExpr();
            while (skip(" OR ")) {
                score += andExpr();
            }
            return score;
        }

        int andExpr() {
            int score = unary();
            while (skip(" AND ")) {
                int next = unary();
                score = score == 0 || next == 0 ? 0 : score + next;
            }
            return score;
        }

        int unary() {
            spaces();
            if (skip("<NOT>")) {
                return unary() == 0 ? 1 : 0;
            }
            if (skip("(")) {
                int score = orExpr();
                spaces();
                skip(")");
                return score;
            }
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || ".-_".indexOf(text.charAt(pos)) >= 0)) {
                pos++;
            }
            String field = text.substring(start, pos);
            spaces();
            String[] ops = { "<CONTAINS>", "<STARTS>", ">=", "<=", "=" };
            for (int i = 0; field.length() > 0 && i < ops.length; i++) {
                if (skip(ops[i])) {
                    spaces();
                    String value = i == 2 || i == 3 ? take(19) : value();
                    String stored = doc.getProperty(field, "").toLowerCase(Locale.ENGLISH);
                    value = value.toLowerCase(Locale.ENGLISH);
                    boolean match = i == 0 ? count(stored, value) > 0 : i == 1 ? stored.startsWith(value)
                        : i == 2 ? stored.compareTo(value) >= 0 : i == 3 ? stored.length() > 0 && stored.compareTo(value) <= 0 : stored.equals(value);
                    return match ? 1 : 0;
                }
            }
            pos = start;
            String value = value().toLowerCase(Locale.ENGLISH);
            if (value.equals("*")) {
                return 1;
            }
            StringBuffer all = new StringBuffer();
            String[] textFields = { "body", "Title", "Snippet", "VDKSUMMARY", "Keywords", "Author", "Subject" };
            for (int i = 0; i < textFields.length; i++) {
                all.append(' ').append(doc.getProperty(textFields[i], ""));
            }
            return count(all.toString().toLowerCase(Locale.ENGLISH), value);
        }

        private String value() {
            if (skip("\"")) {
                StringBuffer buf = new StringBuffer();
                while (pos < text.length() && text.charAt(pos) != '"') {
                    if (text.charAt(pos) == '\\') {
                        pos++;
                    }
                    buf.append(text.charAt(pos++));
                }
                pos++;
                return buf.toString();
            }
            int start = pos;
            while (pos < text.length() && text.charAt(pos) != ' ' && text.charAt(pos) != ')') {
                pos++;
            }
            return text.substring(start, pos);
        }

        private String take(int length) {
            String value = text.substring(pos, Math.min(text.length(), pos + length));
            pos += value.length();
            return value;
        }

        private boolean skip(String token) {
            if (text.startsWith(token, pos)) {
                pos += token.length();
                return true;
            }
            return false;
        }

        private void spaces() {
            while (pos < text.length() && text.charAt(pos) == ' ') {
                pos++;
            }
        }

        /** Counts the places where the phrase stands as whole words. */
        private static int count(String stored, String phrase) {
            int count = 0;
            for (int i = stored.indexOf(phrase); phrase.length() > 0 && i >= 0; i = stored.indexOf(phrase, i + 1)) {
                int end = i + phrase.length();
                if ((i == 0 || !Character.isLetterOrDigit(stored.charAt(i - 1)))
                        && (end == stored.length() || !Character.isLetterOrDigit(stored.charAt(end)))) {
                    count++;
                }
            }
            return count;
        }
    }
}

/*
 * Stand-in for the Ultraseek XPA search and indexer client (not served by any package registry):
 * only the members this project calls, working on a small file store (see UltraseekServer).
 */
package com.ultraseek.xpa.search;

import com.ultraseek.xpa.server.IndexerDocument;
import com.ultraseek.xpa.server.IndexerText;

import java.util.Iterator;
import java.util.Locale;

/**
 * Stand-in for an Ultraseek XPA phrase query: the phrase, ignoring case, as whole words in a
 * field of the document (title, description, author, url or any text of that field), or in any
 * of its texts when no field is given.
 */
public class PhraseQuery extends Query {

    String field;
    String phrase;

    public PhraseQuery(String field, String phrase, char modifier) {
        this.field = field == null ? "" : field.endsWith(":") ? field.substring(0, field.length() - 1) : field;
        this.phrase = phrase.toLowerCase(Locale.ENGLISH);
        this.modifier = modifier;
    }

    public PhraseQuery(String phrase, char modifier) {
        this(null, phrase, modifier);
    }

    float score(IndexerDocument doc) {
        StringBuffer text = new StringBuffer();
        if (field.length() == 0 || field.equals("title")) {
            text.append(' ').append(doc.getTitle());
        }
        if (field.length() == 0 || field.equals("description")) {
            text.append(' ').append(doc.getDescription());
        }
        if (field.equals("author")) {
            text.append(' ').append(doc.getPublisher());
        }
        if (field.equals("url")) {
            text.append(' ').append(doc.getURL());
        }
        for (Iterator iter = doc.getText().iterator(); iter.hasNext();) {
            IndexerText it = (IndexerText) iter.next();
            String name = it.getField() == null ? "" : it.getField();
            if (field.length() == 0 || name.equals(field) || name.equals(field + ":")) {
                text.append(' ').append(it.getText());
            }
        }
        String stored = text.toString().toLowerCase(Locale.ENGLISH);
        int count = 0;
        for (int i = stored.indexOf(phrase); phrase.length() > 0 && i >= 0; i = stored.indexOf(phrase, i + 1)) {
            int end = i + phrase.length();
            if ((i == 0 || !Character.isLetterOrDigit(phrase.charAt(0)) || !Character.isLetterOrDigit(stored.charAt(i - 1)))
                    && (end == stored.length() || !Character.isLetterOrDigit(phrase.charAt(phrase.length() - 1))
                        || !Character.isLetterOrDigit(stored.charAt(end)))) {
                count++;
            }
        }
        return count;
    }

    public String toString() {
        return modifier + (field.length() > 0 ? field + ":" : "") + "\"" + phrase + "\"";
    }
}

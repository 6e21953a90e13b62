/*
 * Wraps an HttpURLConnection and reads the whole response in the constructor, so the retrieve
 * methods only hand back stored bytes and ignore their timeout. The status, content type and
 * header map are taken first. A status of 400 or above leaves the content null, and the text
 * method then returns null without calling the converter.
 */
package com.garderen.portal.rsm.http;

import com.garderen.portal.rsm.ByteToStringConverter;
import com.garderen.portal.rsm.RemoteResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The response to an HTTP remote request, read in full when it arrives. A response with an error
 * status has no content.
 */
public class HttpRemoteResponse implements RemoteResponse {

    private final String contentType;
    private final Map headers;
    private final byte[] content;

    HttpRemoteResponse(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request and waits for the status; a read timeout here surfaces
        // as SocketTimeoutException, which the session turns into TimeoutException.
        int status = connection.getResponseCode();
        this.contentType = connection.getContentType();
        this.headers = connection.getHeaderFields();
        if (status >= 400) {
            this.content = null;
        } else {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
            in.close();
            this.content = out.toByteArray();
        }
    }

    /**
     * The MIME type with its parameters, as the Content-Type header gives it.
     */
    public String getMIMEType() {
        return contentType;
    }

    /**
     * The charset parameter of the Content-Type header, or null.
     */
    public String getContentEncoding() {
        // For text/html; charset="UTF-8", index lands on charset=, index + 8 skips those eight
        // characters, quotes become spaces and trim leaves UTF-8.
        int index = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
        return index < 0 ? null : contentType.substring(index + 8).replace('"', ' ').trim();
    }

    public Set getHeaderNames() {
        // The TreeSet sorts the names; the null key HttpURLConnection uses for the status line is
        // skipped, since a TreeSet cannot hold null.
        Set names = new TreeSet();
        for (Iterator keys = headers.keySet().iterator(); keys.hasNext();) {
            Object name = keys.next();
            if (name != null) {
                names.add(name);
            }
        }
        return names;
    }

    public String[] getHeaderValues(String name) {
        // The lookup uses the exact key the map holds; an unknown name gives null, not an empty
        // array.
        List values = (List) headers.get(name);
        return values == null ? null : (String[]) values.toArray(new String[0]);
    }

    public byte[] retrieveByteContent(int timeout) {
        return content;
    }

    public String retrieveStringContent(int timeout, ByteToStringConverter converter) {
        return content == null ? null : converter.convertBytes(content);
    }
}

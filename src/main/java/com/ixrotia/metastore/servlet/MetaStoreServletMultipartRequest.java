/*
 * Parses a multipart request once, in the constructor, into a map from field name to the list of
 * its values, and stores each uploaded file in the target folder as it is read. The getters then
 * only read that map, in the manner of the servlet request API: names come in the order they first
 * appear, and values in the order they arrived.
 */
package com.ixrotia.metastore.servlet;

import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The fields of a multipart form. Each uploaded file is stored as a document of the target
 * folder, under its file name, and its field takes the file name as value.
 */
public class MetaStoreServletMultipartRequest {

    /**
     * A LinkedHashMap, so getParameterNames lists fields in the order they first arrived; each
     * value is a List of strings, and a string may be null.
     */
    private Map parameters = new LinkedHashMap();

    public MetaStoreServletMultipartRequest(HttpServletRequest request, MetaStoreFolder target, int maxSize)
            throws IOException {
        MultipartParser parser = new MultipartParser(request, maxSize);
        Part part;
        while ((part = parser.readNextPart()) != null) {
            String value;
            if (part.isParam()) {
                value = ((ParamPart) part).getStringValue();
            } else {
                FilePart file = (FilePart) part;
                value = file.getFileName();
                // A file field left empty has a null file name: nothing is stored, but a null
                // value is still recorded under the field name.
                if (value != null) {
                    // The whole file is buffered in memory before it is handed to storeDocument as
                    // a byte array.
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    file.writeTo(data);
                    MetaStoreDocument doc = target.storeDocument(value, data.toByteArray());
                    doc.setType(file.getContentType());
                    doc.update();
                }
            }
            List values = (List) parameters.get(part.getName());
            if (values == null) {
                parameters.put(part.getName(), values = new ArrayList());
            }
            values.add(value);
        }
    }

    public String getParameter(String name) {
        String[] values = getParameterValues(name);
        // The first value of the field, or null when the field never arrived.
        return values == null ? null : values[0];
    }

    public Enumeration getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }

    public String[] getParameterValues(String name) {
        List values = (List) parameters.get(name);
        return values == null ? null : (String[]) values.toArray(new String[values.size()]);
    }
}

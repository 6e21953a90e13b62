/*
 * Builds HTML form controls (checkbox, text input, select list) as strings, pre-filled from
 * properties of the folder given to the constructor, and writes posted request values back into
 * that same folder. The folder is the only state, read by every getter and written by
 * setPropertyFromPost.
 */
package com.ixrotia.metastore.html;

import com.ixrotia.common.OrderedHashtable;
import com.ixrotia.common.StringUtils;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.beans.jspbean.JSPView;
import com.garderen.portal.log.LogWrapper;

import java.util.Enumeration;

public class HTMLView {
    /**
     * The logger's class object is loaded by name on first use and cached in htmlViewClass.
     */
    private static final LogWrapper LOG = new LogWrapper(HTMLView.htmlViewClass == null ? 
        (HTMLView.htmlViewClass = loadClass("com.ixrotia.metastore.html.HTMLView")) : 
        HTMLView.htmlViewClass, "com.ixrotia.metastore.html");

    MetaStoreFolder folder;

    public HTMLView(MetaStoreFolder folder) {
        this.folder = folder;
    }

    /**
     * Copies the request parameter of the same name into the folder property; a null name does
     * nothing.
     */
    public void setPropertyFromPost(JSPView view, String name) {
        if (name == null)
            return;

        folder.setProperty(name, view.request(name));
    }

    /**
     * Checked whenever the stored value, trimmed, is non-empty: " " or a missing property gives
     * unchecked, while "0" or "no" still gives checked.
     */
    public String getPropertyCheckBox(String name) {
        String value = folder.getProperty(name);
        if (value == null)
            value = "";

        value = value.trim();

        String checked = "";

        if (value.length() > 0)
            checked = "checked";

        String html = "<input name='"+name+"' "+"type=checkbox value='1' " + checked +  ">";

        return html;
    }

    public String getPropertyTextInput(String name) {
        // Default width used when no size is given.
        int defSize = 50;
        return getPropertyTextInput(name, defSize);
    }

    public String getPropertyTextInput(String name, int size) {
        String value = folder.getProperty(name);

        if (value == null)
            value = "";

        // The value passes through escapeQuotes because it is placed inside the double-quoted
        // value attribute below.
        value = StringUtils.escapeQuotes(value);

        String html = "<input size='" + size + "' name='"+name+"' "+"value=\"" + 
            value + "\">";

        return html;
    }

    /**
     * Options follow the key order of ht; the option whose key equals the folder property is
     * marked selected, an empty key never is, and null keys or labels become empty strings.
     */
    public String getPropertySelectList(String label, OrderedHashtable ht) {
        String select = folder.getProperty(label);

        if (select == null)
            select = "";

        String r="";
        r += "<select name='" + label + "'>";
        for (Enumeration e=ht.keys(); e.hasMoreElements(); ) {
            String key  = (String)e.nextElement();
            String element = (String)ht.get(key);
            key     = (key     == null) ? "" : key;
            element = (element == null) ? "" : element;

            r += "<option value='" + key + "'";

            if ( (!"".equals(key)) && (select.equals(key)) )
                r += " selected";

            r += ">";

            r += element;
            // Each option is followed by CRLF.
            r += "\r\n";
        }
        r += "</select>";

        return r;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError so the lookup can run inside a static
     * field initializer.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        } 
    } 

    static Class htmlViewClass;
}

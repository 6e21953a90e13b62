/*
 * Stand-in for the Autonomy ACI client and its DRE and AutoIndexer servers (not served by any
 * package registry): only the members this project calls, working on a small file store (see Dre).
 */
package com.autonomy.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Autonomy ACI object: the parameters of a connection or a command, or a node of
 * a server response (its name, value, children and the error of the response). A connection runs
 * a command on the stand-in server, {@link Dre}.
 */
public class aciObject {

    private Map params = new LinkedHashMap();
    private String name;
    private String value;
    private List children = new ArrayList();
    private aciObject parent;
    private String error = "No error.";

    aciObject(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** Adds a child node and returns it. */
    aciObject add(String childName, String childValue) {
        aciObject child = new aciObject(childName, childValue);
        child.parent = this;
        children.add(child);
        return child;
    }

    void setError(String error) {
        this.error = error;
    }

    public void paramSetString(String key, String val) {
        params.put(key.toUpperCase(), val);
    }

    public void paramSetInt(String key, int val) {
        paramSetString(key, String.valueOf(val));
    }

    public void paramSetBool(String key, boolean val) {
        paramSetString(key, String.valueOf(val));
    }

    public String paramGetString(String key) {
        if (key.equals("ACIO NODE NAME")) {
            return name;
        }
        if (key.equals("ACIO NODE VALUE")) {
            return value;
        }
        return (String) params.get(key.toUpperCase());
    }

    public String getVersion() {
        return "stand-in";
    }

    public boolean isAlive() {
        return true;
    }

    public aciObject aciObjectExecute(aciObject command) {
        return Dre.execute(command.params);
    }

    public String getLastError() {
        aciObject root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        return root.error;
    }

    /** The first node of that name below this one, depth first. */
    public aciObject findFirstOccurrence(String nodeName) {
        for (Iterator iter = children.iterator(); iter.hasNext();) {
            aciObject child = (aciObject) iter.next();
            aciObject found = nodeName.equalsIgnoreCase(child.name) ? child : child.findFirstOccurrence(nodeName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public String getTagValue(String nodeName) {
        aciObject found = findFirstOccurrence(nodeName);
        return found == null ? null : found.value;
    }

    public aciObject aciObjectFirstEntry() {
        return children.isEmpty() ? null : (aciObject) children.get(0);
    }

    public aciObject aciObjectNextEntry() {
        int index = parent == null ? -1 : parent.children.indexOf(this);
        return index < 0 || index + 1 >= parent.children.size() ? null : (aciObject) parent.children.get(index + 1);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        if (name != null) {
            buf.append('<').append(name).append('>').append(value == null ? "" : value);
        } else {
            buf.append(params);
        }
        for (Iterator iter = children.iterator(); iter.hasNext();) {
            buf.append(iter.next());
        }
        return name != null ? buf.append("</").append(name).append('>').toString() : buf.toString();
    }
}

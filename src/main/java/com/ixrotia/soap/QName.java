/*
 * Holds a namespace and local name as one comparable, hashable value, and prints it in the brace
 * form when a namespace is present.
 */
package com.ixrotia.soap;

/**
 * A namespace-qualified XML name. Ordered by namespace, then local name, so it can key the
 * registry's TreeMaps.
 */
public class QName implements Comparable, java.io.Serializable {
    private String namespace;
    private String name;

    public QName(String namespace, String name) {
        // A null namespace becomes the empty string, so equals, hashCode, compareTo and toString
        // need no null checks on it; the name is kept as given.
        this.namespace = namespace == null ? "" : namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        if (!(o instanceof QName)) {
            return false;
        }
        QName other = (QName) o;
        return namespace.equals(other.namespace) && name.equals(other.name);
    }

    public int hashCode() {
        return namespace.hashCode() * 31 + name.hashCode();
    }

    public int compareTo(Object o) {
        QName other = (QName) o;
        int c = namespace.compareTo(other.namespace);
        return c != 0 ? c : name.compareTo(other.name);
    }

    public String toString() {
        // With no namespace only the name is shown; namespace ns with name x prints as {ns}x.
        return namespace.length() == 0 ? name : "{" + namespace + "}" + name;
    }
}

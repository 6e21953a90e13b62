package com.ixrotia.metastore.cache;

/**
 *  Class for a key in the cache. It uses the path and the name of a document for the key.
 *  If path or name is null, both stay empty. 
 */
class DocumentPathNameKey {

    private String path = "";
    private String name = "";
       
    public DocumentPathNameKey(String path, String name) {
        // If either part is null, both stay empty. Every such key then equals every other one, and
        // equals() and hashCode() never meet a null.
        if (path == null || name == null) {
            return;
        }
        this.path = path;
        this.name = name;       
    }
    
    public String getPath() {
        return path;
    }
    
    public String getName() {
        return name;
    }
    
    public boolean equals(Object o) {
        if (o ==null || !(o instanceof DocumentPathNameKey)) {
            return false;
        }
        DocumentPathNameKey secondObject = (DocumentPathNameKey)o;
        if (!this.path.equals(secondObject.getPath())) {
            return false;            
        }
        if (!this.name.equals(secondObject.getName())) {
            return false;
        }
        return true;        
    }
    
    public int hashCode() {        
        // The hash is taken over the joined text, so path "/a/" with name "b" hashes like path
        // "/a" with name "/b". Only equals(), which compares each part on its own, tells them
        // apart.
        return new StringBuffer().append(path).append(name).toString().hashCode();
    }
    
    public String toString() {
        return new StringBuffer().append(path).append(name).toString();
    }   
}

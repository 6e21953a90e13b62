/*
 * Persists cache values as Java-serialized files under a root directory, one file per VaultKey at
 * rootDir/shelf/drawer. getNewKey derives the shelf from an MD5 digest of the cache set's ID and
 * the drawer from an MD5 digest of the item's unique key string, so all items of one cache set
 * share a directory. store, load and delete each lock on the VaultKey instance they receive, so
 * calls with the same key object run one at a time. I/O and serialization failures are logged
 * rather than thrown: store then does nothing visible and load returns null.
 */
package com.ixrotia.cache.defaultcache;

import com.ixrotia.cache.CacheItemKey;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.DigestUtils;
import com.garderen.portal.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FilesystemObjectVault implements ObjectVault{
    private static final LogWrapper LOG = 
        new LogWrapper(com.ixrotia.cache.defaultcache.FilesystemObjectVault.class, "com.ixrotia.cache.defaultcache");
    private File rootDir;
    
    public FilesystemObjectVault(File rootDir) throws IOException {
        this.rootDir = rootDir;
        // Creates the root and any missing parents here, so store only needs to create the single
        // shelf directory beneath it.
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
    }
    
    public VaultKey store(CacheItemSet cacheSet, CacheItemKey key, Object value, CacheItemHandle handle) {
        VaultKey k = getNewKey(cacheSet, key, handle);
        // Passes 0 as the last-modified time.
        store(k, value, 0);
        return k;
    }
    
    public void store(VaultKey key, Object value, long lastModifiedTime) {
        synchronized(key) {
            File dir = new File(rootDir, key.getShelf());
            
            // Removes any previous value for this key before the new one is written.
            FileUtils.delete(new File(dir, key.getDrawer()));
            
            if (!dir.exists()) {
                dir.mkdir();
            }
            
            File file = new File(dir, key.getDrawer());
            
            try {
                FileOutputStream fileOut = new FileOutputStream(file);
                ObjectOutputStream out;
                try {
                    out = new ObjectOutputStream(fileOut);
                } catch (IOException e) {
                    // out was never assigned, so the finally below cannot close this stream;
                    // closing out later also closes fileOut.
                    fileOut.close();
                    throw e;
                }
                try {
                    out.writeObject(value);
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                // The failure is only logged; the caller is not told, and a later load for this
                // key may return null.
                LOG.error("Error during file cache storage", e);
            }
        }
    }
    
    public void delete(VaultKey key) {
        synchronized(key) {
            File dir = new File(rootDir, key.getShelf());
            
            if (dir.exists()) {
                File file = new File(dir, key.getDrawer());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
    
    
    public Object load(VaultKey key) {
        synchronized(key) {
            File dir = new File(rootDir, key.getShelf());
            if (dir.exists()) {
                File file = new File(dir, key.getDrawer());
                if (file.exists()) {
                    try {
                        FileInputStream fileIn = new FileInputStream(file);
                        ObjectInputStream in;
                        try {
                            in = new ObjectInputStream(fileIn);
                        } catch (IOException e) {
                            // Same reason as in store: the raw stream must be closed here because
                            // in was never assigned.
                            fileIn.close();
                            throw e;
                        }
                        try {
                            return in.readObject();
                        } finally {
                            in.close();
                        }
                    } catch (Exception e) {
                        LOG.error("Error during file cache loading", e);
                    }
                }
            }
            // Reached when the shelf directory or drawer file is missing, or when opening or
            // deserializing the file failed.
            return null;
        }
    }
    
    public VaultKey getNewKey(CacheItemSet cacheSet, CacheItemKey key, CacheItemHandle handle) {
        // Keys are rebuilt from the same inputs each time, so equal cache IDs and unique key
        // strings always map to the same shelf and drawer.
        return new VaultKey(this, DigestUtils.getMD5(cacheSet.getCacheID()), DigestUtils.getMD5(cacheSet.getUniqueKeyString(key)), handle);        
    }
}

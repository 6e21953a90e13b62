package com.ixrotia.deployment;

import com.ixrotia.common.internal.ZipOutputStreamProtector;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Implements basic functionality for a ComponentArchiveCarrier
 */
public class GenericComponentArchiveCarrier extends ArrayList implements ComponentArchiveCarrier {
    
    /**
     * Shared by all carriers. Used only to log archives that fail to export.
     */
    private static final LogWrapper LOG = new LogWrapper(GenericComponentArchiveCarrier.class, "com.ixrotia.deployment");
    private String name = null;

    /**
     * Create a new <code>GenericComponentArchiveCarrier</code> with a randomly generated name
     */
    public GenericComponentArchiveCarrier() {
        // A random unique ID also serves as the file and entry name used by export and
        // truckExport.
        name = UniqueIDFactory.makeUID();
    }
    
    /**
     * Create a new <code>GenericComponentArchiveCarrier</code> with the specified name
     * @param name the name
     */
    public GenericComponentArchiveCarrier(String name) {
        this.name = name;
    }

    /**
     * Change the name of this component carrier
     * @param name the new name
     */
    protected void setName(String name) {
        this.name = name;
    }  
    
    /**
     * @see ComponentArchiveCarrier#getName
     */
    public String getName() {
        return name;
    }  
    
    /**
     * @see java.util.AbstractCollection#add
     */
    public final boolean add(Object element) {
        // Only archives and nested carriers are admitted. Anything else is refused with false
        // rather than an exception.
        if (!(element instanceof AbstractComponentArchive) && 
            !(element instanceof ComponentArchiveCarrier)) {
            return false;
        }
        return super.add(element);
    }

    /**
     * @see java.util.AbstractCollection#add
     */    
    public final void add(int index, Object element) {
        // Unlike add(Object), an element that is refused is dropped without any signal to the
        // caller.
        if (element instanceof AbstractComponentArchive ||
            element instanceof ComponentArchiveCarrier) {
            super.add(index, element);
        }
    }

    /**
     * @see java.util.AbstractCollection#addAll
     */    
    public final boolean addAll(Collection c) {
        // Only whole carriers are accepted. Any other collection is refused, even one that holds
        // only archives.
        if (c instanceof ComponentArchiveCarrier) {
            return super.addAll(c);
        }
        return false;
    }

    /**
     * @see java.util.AbstractCollection#addAll
     */    
    public final boolean addAll(int index, Collection c) {
        if (c instanceof ComponentArchiveCarrier) {
            return super.addAll(index, c);
        }
        return false;        
    }

    /**
     * Recursively list all of the archives in this carrier and any sub-carriers in the carrier
     * @return a List of all ComponentArchives found
     */
    public List getAllArchives() {

       // Flattens depth-first in iteration order. The cast below relies on the add methods
       // admitting nothing but archives and carriers.
       List archives = new ArrayList();
       
       Object o;
       Iterator it = iterator();
       while (it.hasNext()) {
            o = it.next();
            if (o instanceof AbstractComponentArchive) {
                archives.add(o);
            } else {          
                ComponentArchiveCarrier carrier = (ComponentArchiveCarrier)o;
                archives.addAll(carrier.getAllArchives());                                                                                      
            }
        }
        return archives;
    }

    /**
     * @see ComponentArchiveCarrier#getArchivesByType(String)
     */
    public List getArchivesByType(String type) {
       List archives = new ArrayList();       
       Iterator it = getAllArchives().iterator();
       while (it.hasNext()) {
            AbstractComponentArchive archive = (AbstractComponentArchive)it.next();
            // Compared with archive.getType().equals, so a null type argument matches nothing.
            if (archive.getType().equals(type)) {
                archives.add(archive);
            }
        }
        return archives;
    }

    /**
     * Export an archive as a .car to the JarOutputStream.
     * @param jos the output stream
     * @param archive the archive car to write
     * @throws ArchiveException if errors occur exporting any archive
     * @throws IOException if errors in file IO
     */
    private void carExport(JarOutputStream jos, AbstractComponentArchive archive) throws ArchiveException, IOException {

        // The entry is named after the component ID, for example "news" becomes "news.car". A
        // second archive with the same ID makes putNextEntry fail.
        String zipEntryName = archive.getDescriptor().getDescriptorID().getComponentID() + ".car";

        JarEntry je = new JarEntry(zipEntryName);
        jos.putNextEntry(je);
        archive.export(new ZipOutputStreamProtector(jos));
        jos.closeEntry();
    }

    /**
     * Write this carriers content as a .car file into the JarOutputStream
     * @param jos the output stream
     * @throws ArchiveException if errors occur exporting metadata or any archives
     * @throws IOException if errors in file IO
     */
    private void truckExport(JarOutputStream jos) throws ArchiveException, IOException {
        
        String zipEntryName = getName() + ".car";

        JarEntry je = new JarEntry(zipEntryName);
        jos.putNextEntry(je);
        // The nested export closes its own JarOutputStream, so it writes through a
        // ZipOutputStreamProtector. The outer entry is closed here afterwards.
        export(new ZipOutputStreamProtector(jos));
        jos.closeEntry();        
    }
    
    /**
     * @see ComponentArchive#export(OutputStream)
     */
    public void export(OutputStream os) throws ArchiveException, IOException {
        JarOutputStream jos = null;
        try {
            Manifest man = new Manifest();
            jos = new JarOutputStream(os, man);
            
            Object o;
            Iterator it = iterator();
            while (it.hasNext()) {
                o = it.next();
                // Only GenericComponentArchiveCarrier sub-carriers are written, each as a nested
                // .car. Empty ones and other carrier types are skipped.
                if (o instanceof GenericComponentArchiveCarrier) {
                    GenericComponentArchiveCarrier carrier = (GenericComponentArchiveCarrier)o;
                    // store each of the carriers as separate .car inside this .car
                    if (carrier != null && !carrier.isEmpty()) {
                        carrier.truckExport(jos);
                    }
                }
                if (o instanceof AbstractComponentArchive) {
                    AbstractComponentArchive archive = (AbstractComponentArchive)o;
                    // A failing archive is logged and skipped, so the rest of the carrier is still
                    // exported.
                    try {
                        carExport(jos, archive);
                    } catch (IOException ex) {
                        LOG.error(new StringBuffer().append("Cannot export ").append(archive.getDescriptor().getDescriptorID().getComponentType()).append(" ").append(archive.getDescriptor().getDescriptorID().getTitle()).toString(), ex);
                    } catch (ArchiveException ex) {
                        LOG.error(new StringBuffer().append("Cannot export ").append(archive.getDescriptor().getDescriptorID().getComponentType()).append(" ").append(archive.getDescriptor().getDescriptorID().getTitle()).toString(), ex);
                    }
                }
            }
        } finally {
            if (jos != null) { jos.close(); }
        }
    }
    
    /**
     * Export this carrier into a car file given its name and the standard download directory
     * @throws IOException when errors occur writing the file
     * @throws ArchiveException when errors occur exporting specific archives
     */
    public void export() throws ArchiveException, IOException {
        String download = DeploymentUtils.getDownloadDirectory();
        // Written to the download directory as "<name>.car", replacing any file of that name.
        File file = new File(download, getName() + ".car");
        export(file);
    }
    
    /**
     * @see ComponentArchiveCarrier#export(File)
     */
    public void export(File file) throws ArchiveException, IOException {
        if (file == null) {
            throw new ArchiveException("export file is null");
        }
        try {
            OutputStream os = new FileOutputStream(file);
            export(os);
            os.close();
        } catch (FileNotFoundException e) {
            // A path that cannot be opened is reported as an ArchiveException that keeps the
            // original message.
            throw new ArchiveException(e.getMessage(), e);
        } 
    }
}

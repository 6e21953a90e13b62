package com.ixrotia.diagnostics.diaglets;

import com.ixrotia.diagnostics.DiagnosticErrorLevel;
import com.ixrotia.diagnostics.DiagnosticResult;
import com.ixrotia.diagnostics.GenericDiagnostic;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Scans the entries of java.class.path and reports three things: entries that do not exist,
 * archives whose file name appears at two locations, and class names defined by more than one
 * entry. The earliest entry holding a class is taken as its owner.
 */
public class ClasspathConflictDiagnostic extends GenericDiagnostic {

    String pathSeparator = System.getProperty("path.separator");
    ClasspathFileFilter classFilter = new ClasspathFileFilter();
    Map classMap;
    Map jarMap;
    Set classCollisions;

    public ClasspathConflictDiagnostic() {
        super("Possible Classpath Conflicts", 4);
    }

    public List runDiag0(String systemID) {
        List resultList = new ArrayList();
        jarMap = new TreeMap();
        classMap = new TreeMap();
        // The order follows ClassCollision.toString: second location, then first location, then
        // class name. Collisions between the same pair of entries therefore sit together, with the
        // classes of one package adjacent, and the grouping loop below depends on this.
        classCollisions = new TreeSet();
        String classpath = System.getProperty("java.class.path");
        System.out.println("Classpath: " + classpath);
        // StringTokenizer skips empty tokens, so an empty entry between two separators is ignored.
        StringTokenizer t = new StringTokenizer(classpath, pathSeparator);
        while (t.hasMoreElements()) {
            String element = (String) t.nextElement();
            File currentFile = new File(element);
            if (!currentFile.exists()) {
                resultList.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, currentFile.getAbsolutePath(), "Specified file or directory not found."));
                continue;
            }
            if (currentFile.isDirectory()) {
                // if this entry in the classpath is a folder, then collect all of the class files below it.
                ClassLocation location = new ClassLocation(currentFile.getAbsolutePath());
                Set classFileSet = new HashSet();
                getAllClassFiles(location.toString(), currentFile, classFileSet);
                Iterator classnames = classFileSet.iterator();
                while (classnames.hasNext()) {
                    String classname = (String)classnames.next();
                    processClass(classname, location);
                }
            } else {
                // if this entry in the classpath is a jar or zip or whatever,
                // then check for a duplicate in a different location,
                // and then resolve any issues with individual classes.
                ClassLocation location = new ClassLocation(currentFile.getAbsolutePath());
                // Archives are matched by file name only. The same jar listed twice, or two jars
                // with one name in different folders, are reported here, and the later archive's
                // classes are never scanned.
                ClassLocation fileByName = (ClassLocation) jarMap.get(currentFile.getName());
                if (fileByName !=  null) {
                    resultList.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, currentFile.getName(), "File by same name in two locations: " + fileByName + " and " + location));
                    continue;
                }
                // record this entry (so we can determine the previous entry for this file in the next pass)
                jarMap.put(currentFile.getName(), location);
                // and process the individual classes.
                ZipFile zipFile = null;
                try {
                    zipFile = new ZipFile(currentFile);
                    Enumeration entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = (ZipEntry) entries.nextElement();
                        String entryName = entry.getName();
                        if (entryName.toLowerCase().endsWith(".class")) {
                            // Drops the six characters of ".class" (in either case) and turns
                            // separators into dots, e.g. "com/foo/Bar.class" becomes
                            // "com.foo.Bar".
                            entryName = entryName.substring(0, entryName.length() - 6).replace('\\', '.').replace('/','.');
                            processClass(entryName, location);
                        }
                    }
                } catch (ZipException ex) {
                    resultList.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, currentFile.getAbsolutePath(), "Could not open jar or zip archive."));
                } catch (IOException ex) {
                    resultList.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, currentFile.getAbsolutePath(), "Could not read jar or zip archive."));
                } finally {
                    if (zipFile != null) {
                        try {
                            zipFile.close();
                        } catch (IOException ex) {
                            // nothing more to do for this archive
                        }
                    }
                }
            } // end if else
        } // end while tokens in the classpath
        // there are several situations that we want to pay attention to.
        // 1) a class is in multiple locations, and 4 (or more) conflicting classes
        //    in the package come from the same two locations.   We will want to report
        //    a generic warning for an entire package that has multiple conflicts.
        // 2) a class is in multiple locations and not all of the conflicting classes
        //    in the package come from the same two locations.   If fewer than 4 of the classes
        //    in this package conflict, then we will want to report a warning for the
        //    conflicting class.
        // 3) the first collision found, which starts the first group.
        int classCount = 0;
        // A group is a run of consecutive collisions sharing a package and the same pair of
        // ClassLocation objects. classCount is its size so far.
        String currentPackage = null;
        String collisionPackage = null;
        ClassLocation currentFirstLocation = null;
        ClassLocation currentSecondLocation = null;
        ClassCollision nextCollision = null;
        List classResultList = new ArrayList();
        Iterator collisionIterator = classCollisions.iterator();
        while (collisionIterator.hasNext()) {
            nextCollision = (ClassCollision)collisionIterator.next();
            collisionPackage = nextCollision.getPackageName();
            // on the first collision (case #3), these variables
            // initialize the current group.
            if (classCount == 0) {
                currentPackage = collisionPackage;
                currentFirstLocation = nextCollision.getFirstLocation();
                currentSecondLocation = nextCollision.getSecondLocation();
            }
            // if this class is in the same package and affects the same
            // two class locations as the current group, it belongs to it.
            if (currentPackage.equals(collisionPackage) &&
                currentFirstLocation.equals(nextCollision.getFirstLocation()) &&
                currentSecondLocation.equals(nextCollision.getSecondLocation())) {
                // we'll just note the fact that the collision
                // occurred so that we'll be able to report the # of times that
                // it happened when the group ends.
                classCount++;
                // Per-class warnings are held back until the group ends, because only then is it
                // known whether they are reported or replaced by a summary.
                classResultList.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "class " + nextCollision.getClassname(), "Collision between " + currentFirstLocation + " and " + currentSecondLocation));
                continue;
            } 
            // the current group has ended; report it either per class (case #2)
            // or as a package summary (case #1)
            if (classCount < 4) {
                resultList.addAll(classResultList);
            } else {
                resultList.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "package " + currentPackage, "" + classCount + " collisions between " + currentFirstLocation + " and " + currentSecondLocation));
            }
            // now re-initialize all of our variables for
            // the next iteration
            classResultList.clear();
            // The collision that ended the previous group is the first member of the new one,
            // hence 1, and its warning is held like the others.
            classCount = 1;
            currentPackage = collisionPackage;
            currentFirstLocation = nextCollision.getFirstLocation();
            currentSecondLocation = nextCollision.getSecondLocation();
            classResultList.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "class " + nextCollision.getClassname(), "Collision between " + currentFirstLocation + " and " + currentSecondLocation));
        } // end while more classes
        // this is the last collision.
        // issue a message depending on how many occurred.
        if (currentPackage != null) {
            if (currentPackage.equals(collisionPackage) &&
                currentFirstLocation.equals(nextCollision.getFirstLocation()) &&
                currentSecondLocation.equals(nextCollision.getSecondLocation())) {
                // if less than four classes occurred in this situation,
                // print out the individual collision messages.
                if (classCount < 4) {
                    resultList.addAll(classResultList);
                } else {
                    // print out the summary message for this package
                    // summarizing the # of collisions
                    resultList.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "package " + currentPackage, "" + classCount + " collisions between " + currentFirstLocation + " and " + currentSecondLocation));
                }
            } else {
                resultList.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "class " + nextCollision.getClassname(), "Collision between " + nextCollision.getFirstLocation() + " and " + nextCollision.getSecondLocation()));
            }
        }
        // ok, all classes have been checked.
        if (resultList.isEmpty()) {
            resultList.add(new DiagnosticResult(DiagnosticErrorLevel.STATUS, "Status", "No classpath conflicts were detected."));
        }
        return resultList;
    }

    /**
     * The first location seen in classpath order is kept. Each later one records a collision
     * against it, so a class in three entries gives two collisions, both naming the first entry.
     */
    private void processClass(String classname, ClassLocation location) {
        ClassLocation firstLocation = (ClassLocation) classMap.get(classname);
        if (firstLocation == null) {
            classMap.put(classname, location);
        } else {
            classCollisions.add(new ClassCollision(classname, firstLocation, location));
        }
    }

    /**
     * context is the absolute path of the classpath directory, and the extra 1 skips the separator
     * after it. For example, "/app/classes/com/foo/Bar.class" under "/app/classes" gives
     * "com.foo.Bar".
     */
    private void getAllClassFiles(String context, File directory, Set fileSet) {
        File[] files = directory.listFiles(classFilter);
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                getAllClassFiles(context, files[i], fileSet);
            } else {
                fileSet.add(files[i].getAbsolutePath().substring(context.length() + 1, files[i].getAbsolutePath().length() - 6).replace('\\', '.').replace('/', '.'));
            }
        }
    }

    class ClassCollision implements Comparable {
        String classname;
        ClassLocation firstLocation;
        ClassLocation secondLocation;
        public ClassCollision(String classname, ClassLocation firstLocation, ClassLocation secondLocation) {
            this.classname = classname;
            this.firstLocation = firstLocation;
            this.secondLocation = secondLocation;
        }
        
        public int compareTo(Object obj) {
            return toString().compareTo(obj.toString());
        }
        
        public String getClassname() { return classname; }

        public String getPackageName() {
            // A name without a dot yields an empty string, the default package; "com.foo.Bar"
            // yields "com.foo".
            return classname.substring(0, Math.max(classname.lastIndexOf('.'),0));
        }

        public ClassLocation getFirstLocation() { return firstLocation; }
        public ClassLocation getSecondLocation() { return secondLocation; }

        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append(secondLocation);
            buf.append(firstLocation);
            buf.append(classname);
            return buf.toString();
        }
        
        /**
         * Matches compareTo, so the TreeSet keeps one collision per pair of locations and class
         * name.
         */
        public boolean equals(Object obj) {
            return super.equals(obj) || compareTo(obj) == 0;
        }
    }

    class ClasspathFileFilter implements java.io.FileFilter {
        public boolean accept(File pathname) {
            // Directories are accepted so the recursion can descend; the suffix test ignores case.
            if (pathname.isDirectory()) return true;
            if (pathname.getName().toLowerCase().endsWith(".class")) return true;
            return false;
        }
    }

    /**
    A classpath entry (directory or archive) in which classes were found.
    */
    class ClassLocation {
        /**
         * equals is not overridden, so locations compare by identity. runDiag0 makes one instance
         * per classpath entry and shares it across that entry's classes, which is what lets the
         * grouping loop match entry pairs.
         */
        String location;
        public ClassLocation(String location) {
            this.location = location;
        }
        public String toString() { return location; }
    }

    /**
    Runs the diagnostic and prints the results to standard output.
    */
    public static void main(String[] args) {
        List resultList = new ClasspathConflictDiagnostic().runDiag0("this");
        Iterator results = resultList.iterator();
        while (results.hasNext()) {
            DiagnosticResult result = (DiagnosticResult) results.next();
            System.out.println(result.getErrorLevel().toString() + ": " +
                               result.getTitle() + " - " + result.getMessage());
        }
    }
}

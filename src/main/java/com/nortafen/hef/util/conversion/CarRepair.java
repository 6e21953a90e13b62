/*
 * Rewrites car archives (zip files) in place by copying each entry into a temporary zip under a
 * possibly new name. Entries whose file name is in the colon-delimited lib list go under
 * PORTAL_APPINFPATH, and other entries under PORTAL_OLDPATH are remapped under PORTAL_NEWPATH.
 * main must set the shared lib list before calling repairCar(String), which opens one file or each
 * .car file in a directory and passes it to repairCar(ZipFile). Nested .car entries are extracted,
 * repaired recursively through the path overload and written back. The finished temporary file
 * replaces the original by delete and rename, with moveFile copying the bytes when the rename
 * fails.
 */
package com.nortafen.hef.util.conversion;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Repairs car files:
 * 1. Move the listed shared library jars to the Portal APP-INF/lib
 * 2. Adjust the mapping of directories in the car.
 */
public class CarRepair
{
     /**
      * Shared by every repair, including nested ones; while empty, no name matches, so only the
      * directory remap applies.
      */
     private static String libList = "";

     public static final String PORTAL_OLDPATH    = "WEB-INF/misc/portal/";
     public static final String PORTAL_NEWPATH    = "WEB-INF/misc/portal.ear/portal.war/";
     public static final String PORTAL_APPINFPATH = "WEB-INF/misc/portal.ear/APP-INF/lib/";

     public static void main(String[] args)
     {
          // The length test runs first so that args[0] is never read from an empty array.
          if( args.length == 0 || args[0].equals("--help") )
          {
               System.out.println("Usage: CarRepair <path> <app-inf_lib_list>");
               System.out.println("  path   - name of single car file, or directory of car files to repair");
               System.out.println("  app-inf_lib_list - list of shared library jars to move to APP-INF/lib");
               System.exit(1);
          }

          // Pass in a list of jars to move to the APP-INF/lib directory
          // within the portal ear
          if( args.length == 2 )
          {
               setLibList( args[1] );
          }

          // repair a single car file or a directory of car files
          repairCar(args[0]);
     }

     public static void setLibList(String list)
     {
          // Colons around the list let lookups match whole names only: "a.jar:b.jar" becomes
          // ":a.jar:b.jar:", which contains ":b.jar:" but not ":ab.jar:".
          libList = ":" + list + ":";
     }

     public static String getLibList()
     {
          return libList;
     }
     /**
     * Repair a single car file, or all car files in the given directory
     * @param path car file or directory containing car files
     */
     public static void repairCar(String path)
     {

          try
          {
               File f = new File(path);
               // Anything that is not a directory, including a missing path, is opened as a zip;
               // only ZipException is reported per file here.
               if( !f.isDirectory() )
               {
                    try
                    {
                         repairCar( new ZipFile(f) );
                    }
                    catch( ZipException ze )
                    {
                         System.out.println("Not a zip: " + f.getName());
                    }
               }
               else
               {
                    // The filter is case-sensitive, so "X.CAR" is not picked up.
                    File[] files = f.listFiles(new FilenameFilter()
                    {
                         public boolean accept(File dir, String name)
                         {
                              return name.endsWith(".car");
                         }
                    });
                    for( int i=0; i<files.length; i++ )
                    {
                         try
                         {
                              // Any IOException other than ZipException leaves this loop for the
                              // outer catch, so the remaining files in the directory are not
                              // repaired.
                              repairCar( new ZipFile(files[i]) );
                         }
                         catch( ZipException ze )
                         {
                              System.out.println("Not a zip: " + files[i].getName());
                         }
                    }
               }
          }
          catch( IOException ioe )
          {
               System.out.println( ioe + " " + path );
          }

     }


     public static void repairCar( ZipFile zipfile )
     {
          // files records every source name already seen and written records every output name, so
          // both duplicate inputs and name collisions after remapping are dropped.
          Hashtable<String,String> files = new Hashtable<String,String>();
          Hashtable<String,String> written = new Hashtable<String,String>();
          File tempFile = null;
          ZipOutputStream zout = null;
          BufferedInputStream zin = null;

          try
          {
               tempFile = File.createTempFile("hpptemp", ".car");
               zout = new ZipOutputStream(new FileOutputStream(tempFile));

               for( Enumeration e = zipfile.entries(); e.hasMoreElements(); )
               {
                    ZipEntry entry = (ZipEntry)e.nextElement();
                    // By default the source entry is reused, so its stored metadata goes to the
                    // output unchanged.
                    ZipEntry newEntry = entry;

                    String fullname = entry.getName();
                    String name = "";
                    try
                    {
                         // With no slash, lastIndexOf gives -1 and the whole name is kept; for a
                         // directory entry such as "a/b/" the result is empty, which keeps it out
                         // of the lib list test.
                         name = fullname.substring( fullname.lastIndexOf("/")+1 );
                    }
                    catch( Exception ex )
                    {
                    }

                    // skip entries whose full name was already written
                    if( files.put(fullname, name) == null )
                    {
                         // If the entry's file name is in the lib list,
                         // then move it to WEB-INF/misc/portal.ear/APP-INF/lib

                         // change full name if there are changes to be made
                         if( name.length() != 0 &&
                             getLibList().indexOf(":" + name + ":") != -1 )
                         {
                              // The lib list takes precedence over the remap: with "x.jar" listed,
                              // "WEB-INF/misc/portal/x.jar" becomes
                              // "WEB-INF/misc/portal.ear/APP-INF/lib/x.jar", losing its
                              // subdirectory.
                              newEntry = new ZipEntry(PORTAL_APPINFPATH + name);
                         }

                         else if( fullname.startsWith(PORTAL_OLDPATH) )
                         {
                              // For example, "WEB-INF/misc/portal/images/a.gif" becomes
                              // "WEB-INF/misc/portal.ear/portal.war/images/a.gif".
                              newEntry = new ZipEntry(PORTAL_NEWPATH + fullname.substring(PORTAL_OLDPATH.length()));
                         }

                         // skip entries whose new name was already written
                         if( written.put(newEntry.getName(), name) != null )
                         {
                              // The first entry to claim an output name wins; writing a second one
                              // would make ZipOutputStream throw for a duplicate entry.
                              continue;
                         }

                         zin = new BufferedInputStream(zipfile.getInputStream(entry));
                         int c;

                         File subcar = null;
                         if( name.endsWith(".car") )
                         {
                              // The nested car is copied out to its own temporary file, because
                              // the recursive repair works on a file path.
                              subcar = File.createTempFile("hpptemp", ".subcar");
                              BufferedOutputStream subCarOut = new BufferedOutputStream( new FileOutputStream(subcar) );
                              while ((c = zin.read()) != -1)
                              {
                                   subCarOut.write(c);
                              }
                              subCarOut.close();
                              zin.close();

                              // This rewrites subcar in place using the same static lib list; its
                              // ".subcar" suffix does not matter because a single file is opened
                              // directly.
                              repairCar( subcar.getPath() );

                              // Recursive repair can change the nested car's bytes, so a fresh entry
                              // drops the source CRC and its size matches the bytes written below.
                              newEntry = new ZipEntry( newEntry.getName() );
                              newEntry.setSize( subcar.length() );
                              zin = new BufferedInputStream( new FileInputStream( subcar ) );
                         }

                         // A compressed size carried over from the source entry may not match the
                         // new deflated output, and ZipOutputStream would reject the mismatch; -1
                         // lets it be computed.
                         newEntry.setCompressedSize(-1);
                         zout.putNextEntry(newEntry);
                         while ((c = zin.read()) != -1)
                         {
                              zout.write(c);
                         }
                         zout.closeEntry();
                         zin.close();

                         if( subcar != null )
                         {
                              subcar.delete();
                         }
                    }
               }

               zout.close();

               // The path is taken before closing, and the archive is closed before the delete so
               // the delete can succeed where open files cannot be removed.
               File oldfile = new File(zipfile.getName());
               zipfile.close();
               boolean deleted = oldfile.delete();
               if( deleted )
               {
                    // renameTo can fail, for example when the temporary directory is on another
                    // file system, so a byte copy is the fallback.
                    boolean renamed = tempFile.renameTo(oldfile);
                    if( !renamed )
                    {
                         moveFile( tempFile, oldfile );
                    }
               }
               else
               {
                    System.out.println( "Error. Unable to overwrite file: " + oldfile.getName() + " with repaired car." );
                    tempFile.delete();
               }
          }
          catch( IOException ioe )
          {
               // The original file is replaced only after every entry is written, so a failure
               // here leaves it unchanged and discards the partial output.
               System.out.println("Error repairing car file: " + ioe.toString());
               try { if( zin != null ) zin.close(); } catch( IOException e2 ) {}
               try { if( zout != null ) zout.close(); } catch( IOException e2 ) {}
               try { zipfile.close(); } catch( IOException e2 ) {}
               if( tempFile != null )
               {
                    tempFile.delete();
               }
          }
     }

     /**
     * If the File tempFile cannot be renamed to File oldFile, then
     * move the contents of temp to old as a last resort
     */
     public static void moveFile( File src, File dest )
     {
          // Maps the whole source read-only and writes it in one call; opening dest with
          // FileOutputStream truncates it first.
          FileChannel in = null, out = null;
          boolean copied = false;
          try
          {
               in = new FileInputStream(src).getChannel();
               out = new FileOutputStream(dest).getChannel();

               long size = in.size();
               out.write(in.map (FileChannel.MapMode.READ_ONLY, 0, size ));
               copied = true;
          }
          catch( Exception e )
          {
               System.out.println( "Error: CarRepair unable to move file: " + src + " to " + dest );
          }

          finally
          {
               try
               {
                    if( in != null )  in.close();
                    if( out != null ) out.close();
               }
               catch( Exception e2)
               {}

               // copied becomes true only after the write returns, so a failed copy keeps the
               // source file.
               if( copied )
               {
                    src.delete();
               }
          }
     }
}

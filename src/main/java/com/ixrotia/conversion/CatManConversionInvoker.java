/*
 * Runs the categorization manager's own upgrade code, which is loaded from a deployed admin
 * component archive rather than from this class path. upgrade looks up every deployed archive
 * matching the "Admin Component" / "c_categorization_manager" descriptor, builds a class loader
 * over each in turn, loads CatManConversion from it, instantiates it as an Upgradable and returns
 * that object's upgrade result with the same version arguments. The first archive whose class
 * loads and instantiates decides the result; load failures are logged and the next archive is
 * tried.
 */
package com.ixrotia.conversion;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DescriptorID;
import com.ixrotia.deployment.util.ArchiveClassLoader;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;
import java.util.List;

//\\
//\\	PURPOSE:
//\\
//\\		_CatManConversionInvoker_
//\\
//\\		Used to invoke custom conversion for CatMan.
//\\
//\\________________________________________________________________________

public class CatManConversionInvoker
implements Upgradable
{
   private static final LogWrapper LOG =
      new LogWrapper(
         CatManConversionInvoker.class,
         "com.ixrotia.portalbeans.beans.contentmanagement.categorizationmanager.conversion");


   //--------------------------------------------------------------------------
   //                  two methods of Upgradable interface
   //--------------------------------------------------------------------------

   public void setParameter( String name, String value ) {}


   // Gets implementation of the Upgradable interface
   // through archive, and immediately calls it.
   public boolean upgrade( String toVersion, String fromVersion )
   throws UpgradeException
   {
      ComponentDeploymentManager manager;
      try
      {
         // A missing deployment manager is rethrown as UpgradeException, so the caller sees an
         // exception rather than a false return.
         manager = ComponentDeploymentManager.getInstance();
      }
      catch (DeploymentException de)
      {
         LOG.error(de);
         throw new UpgradeException( de.toString() );
      }


      // Find CatMan archive
      DescriptorID descriptor = new DescriptorID(
         "Admin Component",
         "c_categorization_manager"
      );
      // If no archive matches, the list is empty, the loop is skipped and the exception at the end
      // is thrown.
      List archives = manager.getMatchingComponentArchives( descriptor );
      Iterator iter = archives.iterator();
      while ( iter.hasNext() )
      {

         // Get descriptor ID for archive (used only for logging message)
         AbstractComponentArchive archive = (AbstractComponentArchive)iter.next();
         DescriptorID singleDescriptorID =
            archive.getDescriptor().getDescriptorID();

         LOG.info("Using CatMan admin component version " + singleDescriptorID +
            " for upgrade classes." );


         // Get CatManConversion class through archive
         try
         {
            // Loading through the archive's own class loader makes CatManConversion and the
            // classes it depends on resolve from that archive's contents.
            ArchiveClassLoader loader =
               (ArchiveClassLoader)ArchiveClassLoader.getArchiveClassLoader(
                  archive
               );
            Class clazz = loader.loadClass(
               "com.ixrotia.portalbeans.beans.contentmanagement." +
               "categorizationmanager.CatManConversion"
            );
            // newInstance needs an accessible no-argument constructor; if the loaded class is not
            // an Upgradable the cast throws ClassCastException, which none of the catches below
            // handle.
            Upgradable upgradable = (Upgradable)clazz.newInstance();

            // Returning here ends the loop, so once one delegate runs no later matching archive is
            // tried; an UpgradeException it throws is not caught and goes straight to the caller.
            return upgradable.upgrade(
               toVersion, fromVersion
            );
         }
         catch (ArchiveException ae)
         {
            // Each catch only logs a warning and lets the loop move on to the next matching
            // archive.
            LOG.warning("Failed during upgrade attempt with archive "
               + singleDescriptorID,
               ae);
         }
         catch (DeploymentException de)
         {
            LOG.warning("Failed during upgrade attempt with archive "
               + singleDescriptorID,
               de);
         }
         catch (ClassNotFoundException cnfe)
         {
            LOG.warning("Failed during upgrade attempt with archive "
               + singleDescriptorID,
               cnfe);
         } 
         catch (InstantiationException ie)
         {
            LOG.warning("Failed during upgrade attempt with archive "
               + singleDescriptorID,
               ie);
         } 
         catch (IllegalAccessException iae)
         {
            LOG.warning("Failed during upgrade attempt with archive "
               + singleDescriptorID,
               iae);
         } 

      }   
   
      // Reached when no archive matched or every matching archive failed to load or instantiate
      // the class.
      throw new UpgradeException(
         "Could not find archive containing CatMan admin component."
      );
   }
   

   //  for quick test only
   public static void main( String[] args )
   throws UpgradeException
   {
      // Both versions are passed as null and reach the loaded CatManConversion unchanged.
      new CatManConversionInvoker().upgrade( null, null );
   }

}

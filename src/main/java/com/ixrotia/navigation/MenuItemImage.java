package com.ixrotia.navigation;

import com.ixrotia.common.website.HtmlUtils;

import java.io.File;

/**
 * This class is a container that groups together the properties of images used
 * by MenuItems in particular states.
 */

public class MenuItemImage {
	
   /** The name of the file containing the image */
   private String fileName;
   /** The web path of this file*/
   private String webFilePath;
   /** The file system path of this file */
   private String systemFilePath;
   /** The width of this image */
   private int width;
   /** The height of this image */
   private int height;
   /** The state of this image */
   private int imageState;

   
   /**
    * Built once when the class loads, from the "portal.enduser.image.path" path plus "/menuitems".
    * Web paths always use "/" whatever the platform.
    */
   private final static String imagesPath = (new StringBuffer()).append(HtmlUtils.getPath("portal.enduser.image.path")).append("/").append("menuitems").toString();
   
   /**
    * Shorthand for an image that is not in the temporary images directory.
    */
   public MenuItemImage(int imageState, String fileName, String menuItemUID, int width, int height)
   {
   	this(imageState, fileName, menuItemUID, width, height, false);
   }


   /**
    * Constructs a new instance of MenuItemImage using the supplied parameters
    *
    * @param imageState The state of this image (see MenuItem)
    * @param fileName The name of the file containing this image
    * @param menuItemUID The UID of the menu item this image belongs to
    * @param width The width of this image
    * @param height The height of this image
    * @param temp Whether the image lives in the temporary images directory
    *
    */
   public MenuItemImage(int imageState, String fileName, String menuItemUID, int width, int height, boolean temp)
   {
      // imageState indexes MenuItem.IMAGE_STATE_RELATIVE_PATHS. A state outside that array throws
      // ArrayIndexOutOfBoundsException here, before any field is set.
      this.webFilePath = (new StringBuffer()).append(imagesPath).append("/").append(menuItemUID).append("/").append(MenuItem.IMAGE_STATE_RELATIVE_PATHS[imageState]).append("/").append(fileName).toString();
      this.fileName = fileName;
      this.width = width;
      this.height = height;
      this.imageState = imageState;
      // Both branches overwrite webFilePath. For uid "abc" and file "x.gif", a stored image gets
      // imagesPath/abc/<state dir>/x.gif and a temporary one gets imagesPath/temp/abc/<state
      // dir>/x.gif.
      if(!temp)
      {
      	this.webFilePath = (new StringBuffer()).append(imagesPath).append("/").append(menuItemUID).append("/").append(MenuItem.IMAGE_STATE_RELATIVE_PATHS[imageState]).append("/").append(fileName).toString();
      	// The disk path uses File.separator because it names a file on the local file system,
      	// unlike the web path.
      	this.systemFilePath = (new StringBuffer()).append(MenuItem.getMenuItemsImagesDir()).append(File.separator).append(menuItemUID).append(File.separator).append(MenuItem.IMAGE_STATE_RELATIVE_PATHS[imageState]).append(File.separator).append(fileName).toString();
      }
      else
      {
      	this.webFilePath = (new StringBuffer()).append(imagesPath).append("/").append("temp").append("/").append(menuItemUID).append("/").append(MenuItem.IMAGE_STATE_RELATIVE_PATHS[imageState]).append("/").append(fileName).toString();
      	this.systemFilePath = (new StringBuffer()).append(MenuItem.getMenuItemsTempImagesDir()).append(File.separator).append(menuItemUID).append(File.separator).append(MenuItem.IMAGE_STATE_RELATIVE_PATHS[imageState]).append(File.separator).append(fileName).toString();
      }
   }


   /**
    * Returns the filename (minus the path) of the image
    *
    * @return The filename of the image
    */
   public String getFileName()
   {
      return fileName;
   }


   /**
    * Returns the full path to the image
    *
    * @return The path to the image
    */
   public String getFilePath()
   {
      // This is the file system path, not the web path returned by getWebFilePath.
      return systemFilePath;
   }


   /**
    * Returns the relative path to the image suitable for use in an href or img
    * tag
    *
    * @return The relative path to the image
    */
   public String getWebFilePath()
   {
      return webFilePath;
   }


   /**
    * Returns the width of this image
    *
    * @return The width of this image
    */
   public int getWidth()
   {
      return width;
   }


   /**
    * Returns the height of this image
    *
    * @return The height of this image
    */
   public int getHeight()
   {
      return height;
   }


   /**
    * Returns the state of this image
    *
    * @return The state of this image (see MenuItem)
    */
   public int getState()
   {
      return imageState;
   }

}

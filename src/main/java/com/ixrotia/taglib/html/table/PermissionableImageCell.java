/*
 * Shows an image cell only to users permitted to act on the row's object, and a blank centered
 * cell to everyone else. getCellHtml passes the row's cellData to showImage. showImage asks
 * AuthorizationUtils whether the current user holds the permission collection over that object in
 * the stored context. Only on success is the inherited ImageCell markup used. Subclasses can
 * change the rule by overriding showImage.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.PermissionCollection;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class PermissionableImageCell extends ImageCell
{
  static Class permissionableImageCellClass;
  private static final LogWrapper LOG = new LogWrapper((permissionableImageCellClass == null) ? (permissionableImageCellClass = loadClass("com.ixrotia.taglib.html.table.PermissionableImageCell")) : permissionableImageCellClass, "com.ixrotia.taglib.html.table");
  protected Entity currentUser;
  protected PermissionCollection permCollection;
  protected AuthorizationContext ctx;
  protected Permissionable defaultPermissionable;
  protected static String imagePath = HtmlUtils.getPath("portal.admin.image.path");
  /**
   * Built after imagePath because static fields initialize in declaration order; reversed, the
   * path would start with the text null.
   */
  protected static String spacerImage = new StringBuffer().append(imagePath).append("/misc/spacer.gif").toString();
  protected static final int DEFAULT_IMAGE_SIZE = 18;

  public PermissionableImageCell(String imgName, String alt, String href, String target, Entity currentUser, PermissionCollection permCollection)
  {
    // The short form uses an 18 pixel image, the system authorization context and no default
    // permissionable.
    this(imgName, alt, href, target, DEFAULT_IMAGE_SIZE, currentUser, permCollection, AuthorizationDictionary.SYSTEM_CONTEXT, null);
  }

  public PermissionableImageCell(String imgName, String alt, String href, String target, int imgSize, Entity currentUser, PermissionCollection permCollection, AuthorizationContext ctx, Permissionable defaultPermissionable)
  {
    super(imgName, alt, href, target, imgSize);

    this.currentUser = currentUser;
    this.permCollection = permCollection;
    this.ctx = ctx;
    this.defaultPermissionable = defaultPermissionable;
  }

  public String getCellHtml(Map args)
  {
    // cellData must be a UniquelyIdentifiable; anything else throws ClassCastException before the
    // authorization check.
    UniquelyIdentifiable item = (UniquelyIdentifiable)args.get("cellData");
    StringBuffer buffer = new StringBuffer(150);

    if (showImage(item))
    {
      buffer.append(super.getCellHtml(args));
    } else {
      // Keeps one cell per row when the image is hidden, so the row keeps its cell for this
      // column.
      buffer.append("<td align=\"center\">&nbsp;</td>");
    }
    return buffer.toString();
  }

  protected boolean showImage(UniquelyIdentifiable item)
  {
    // The item is cast to Permissionable, so it must implement that interface as well.
    return AuthorizationUtils.isAuthorized((Permissionable)item, this.currentUser, this.ctx, this.permCollection);
  }

  // Resolves the class used to name the logger.
  static Class loadClass(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch (ClassNotFoundException classnotfoundexception)
    {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }
}

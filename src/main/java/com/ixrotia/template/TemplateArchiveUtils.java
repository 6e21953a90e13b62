package com.ixrotia.template;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentDBAgent;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DeploymentUtils;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.template.internal.StyleConfiguration;
import com.ixrotia.template.internal.TemplateConfiguration;
import com.ixrotia.template.sqltemplatemanager.SQLStyle;
import com.ixrotia.template.sqltemplatemanager.SQLTemplate;
import com.ixrotia.template.sqltemplatemanager.SQLTemplateManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Utilities to add templates/styles asset files to delployment component
 * archives.
 */
public class TemplateArchiveUtils {

	private static final LogWrapper LOG = new LogWrapper(TemplateArchiveUtils.class, "com.ixrotia.template");

	
	/**
	 * To add a file asset to the template deployment component archive.
	 * If the file is the same as current template header, only its content is redeployed.
	 * If the file is a different file as current template header, undeploy the current header and deploy a new one and also check with styles 
	 * to redeploy their primary file if they apply header (style's primary file needs to be changed to recompile with header).
	 * 
	 * @param templateUID
	 * @param fileAsset
	 * @throws TemplateStoreException
	 */
	public static void addFileAssetToTemplateArchive(String templateUID, File fileAsset) throws TemplateStoreException {
		// The null check comes before getName(), and it throws an unchecked
		// IllegalArgumentException rather than TemplateStoreException.
		if (fileAsset == null) {
			LOG.error("TemplateArchiveUtils.addFileAssetToTemplateArchive: There is not fileAsset specified.");
			throw new IllegalArgumentException("There is not fileAsset specified.");
		}
		String fileName = fileAsset.getName();
		InputStream fileStream = null;
		try {
			LOG.info("TemplateArchiveUtils.addFileAssetToTemplateArchive: templateUID[" + templateUID + "]," + "file[" + fileName + "].");	
			// On success the stream is closed here. On any failure it is closed in the finally
			// block instead.
			fileStream = new FileInputStream(fileAsset);
			addFileAssetToTemplateArchive(templateUID, fileStream, fileName);
			
			fileStream.close();
			// Setting the stream to null stops the finally block from closing it a second time.
			fileStream=null;
		}
		catch (FileNotFoundException fe){
			LOG.error("TemplateArchiveUtils.addFileAssetToTemplateArchive: The fileAsset[" + fileName + "] specified doesnot exist.");
			throw new TemplateStoreException("The fileAsset[" + fileName + "] specified doesnot exist.");
		}
		catch (IOException ie){
			LOG.error("TemplateArchiveUtils.addFileAssetToTemplateArchive: The fileAsset[" + fileName + "] has uploading error.", ie);
			throw new TemplateStoreException("The fileAsset[" + fileName + "] has uploading error.");			
		}
		finally{
			// Close errors during cleanup are ignored so that the exception already being thrown
			// is the one that reaches the caller.
			try {
				if (fileStream != null) fileStream.close();				
			}	
			catch (IOException ie) {
			}	
		}		
	}
		
	/*
	 * Delegate methods
	 */
	private static void addFileAssetToTemplateArchive(String templateUID, InputStream fileStream, String fileName) throws TemplateStoreException {
		// This deploys the stream as the TYPE_JSP resource named fileName. If that name differs from
		// the current header, the template is switched to it and the old header resource is
		// undeployed.
		SQLTemplate template = getSQLTemplate(templateUID);
		String curHeader = template.getTemplateHeader();
		// A template with no header has a null curHeader. equals(null) is false, so the first
		// upload always counts as a header change.
		boolean headerChanged = (! fileName.equals(curHeader));
		// With createIfNonExist true, an existing resource of that name is reused and its content
		// overwritten. Null comes back when the template has no deployed archive.
		AbstractComponentResource templateResoure = getTemplateResource(template, fileName, AbstractComponentResource.TYPE_JSP, true);	
		if (templateResoure == null) {
			LOG.error("TemplateArchiveUtils.addFileAssetToTemplateArchive: cannot create new file resource for template[" + templateUID + "].");
			throw new TemplateStoreException("Cannot create new file resource for template[" + templateUID + "].");
		}
		LOG.info("TemplateArchiveUtils.addFileAssetToTemplateArchive: deploy new header file[" + fileName + "] for template[" + template.getFriendlyID() + "]");
		try {
			// The new content is saved before the template record is touched. If this save fails,
			// the template still names the old header.
			templateResoure.setContentAsStream(fileStream);
			templateResoure.setAction(AbstractComponentResource.RESOURCE_DEPLOY);
			templateResoure.save();
		}
		catch (ArchiveException ae) {
			LOG.error("TemplateArchiveUtils.addFileAssetToTemplateArchive: error adding file resource:" + templateResoure.getName() + "] to template[" + templateUID + "]", ae);
			 throw new TemplateStoreException("Error adding file resource:" + fileName + "] to template[" + templateUID + "]: " + ae.getMessage());
		}
		
		// Re-uploading under the current header name only replaces content. The record, the styles
		// and the descriptor are left as they are.
		if (headerChanged) {
			LOG.info("TemplateArchiveUtils.addFileAssetToTemplateArchive: set header file from old name[" + template.getTemplateHeader() + "] to new name[" + fileName + "] and redeploy all template styles.");
			try {
				// Styles are redeployed only after the template record holds the new header name.
				template.setTemplateHeader(fileName);
				template.save();
				redeployLocalStylesPrimaryFile(template);
			}
			catch (TemplateStoreException ste){
				LOG.error("TemplateArchiveUtils.addFileAssetToTemplateArchive: error when save template[" + templateUID + "]:", ste);
				throw new TemplateStoreException("Error when save template[" + templateUID + "]:" + ste.getMessage());
			}
			
			// a template without a previous header has no old header resource to undeploy
			AbstractComponentResource oldTemplateResoure = curHeader != null ? getTemplateResource(template, curHeader, AbstractComponentResource.TYPE_JSP, false) : null;
			// The old header is undeployed after the new one is saved. A failure here leaves both
			// resources in the archive while the template names the new one.
			if (oldTemplateResoure != null) {
				LOG.info("TemplateArchiveUtils.addFileAssetToTemplateArchive: undeploy old header file[" + curHeader + "]");
				try {
					oldTemplateResoure.setAction(AbstractComponentResource.RESOURCE_DELETE);
					oldTemplateResoure.save();				
				}
				catch (ArchiveException ae) {
					LOG.error("TemplateArchiveUtils.removeFileAssetFromTemplateArchive: error deleting file resource:" + curHeader + "] to template[" + templateUID + "]", ae);
					throw new TemplateStoreException("Error deleting file resource:" + curHeader + "] to template[" + templateUID + "]:" + ae.getMessage());
				}
			}
			LOG.info("TemplateArchiveUtils.addPrimaryFileToStyleArchive: update component archives.");
			try {
				// The descriptor is rebuilt last, so it is generated from the record that already
				// holds the new header name.
				updateComponentArchives(template);
			}
			catch (Exception e) {
				LOG.error("TemplateArchiveUtils.addFileAssetToTemplateArchive: error when update the component archives for template [" + templateUID + "]:", e);
				throw new TemplateStoreException("Error when update component archives for template [" + templateUID + "]:" + e.getMessage() );				
			}
		}		
	}
	
	
	/**
	 * To remove a header file asset from the template deployment component archive.
	 * The template header is cleared, the file is undeployed, and styles are checked
	 * to redeploy their primary file if they apply header (style's primary file needs to be changed to recompile with header).
	 * 
	 * @param templateUID
	 * @param fileName
	 * @throws TemplateStoreException
	 */
	public static void removeFileAssetFromTemplateArchive(String templateUID, String fileName) throws TemplateStoreException {
		SQLTemplate template = getSQLTemplate(templateUID);
		// With createIfNonExist false, a missing resource is reported as an error instead of being
		// created.
		AbstractComponentResource templateResoure = getTemplateResource(template, fileName, AbstractComponentResource.TYPE_JSP, false);	
		
		if (templateResoure == null) {
			LOG.error("TemplateArchiveUtils.removeFileAssetFromTemplateArchive: cannot get primary file for template[" + templateUID + "].");
			throw new TemplateStoreException("Cannot get primary file for template[" + templateUID + "].");
		}
		LOG.info("TemplateArchiveUtils.removeFileAssetFromTemplateArchive: remove header file[" + fileName + "] from template[" + template.getFriendlyID() + "] and redeploy all template styles.");

		try {
			// The header is cleared and saved before the resource is undeployed. If the undeploy
			// fails, the template has no header but the file stays in the archive.
			template.setTemplateHeader(null);
			template.save();
			redeployLocalStylesPrimaryFile(template);
		}
		catch (TemplateStoreException ste){
			LOG.error("TemplateArchiveUtils.removeFileAssetFromTemplateArchive: error when save template[" + templateUID + "]:", ste);
			throw new TemplateStoreException("Error when save template[" + templateUID + "]:" + ste.getMessage());
		}
		
		LOG.info("TemplateArchiveUtils.removeFileAssetFromTemplateArchive: undeploy header file for template[" + template.getFriendlyID() + "]");
		try {
			templateResoure.setAction(AbstractComponentResource.RESOURCE_DELETE);
			templateResoure.save();				
		}
		catch (ArchiveException ae) {
			LOG.error("TemplateArchiveUtils.removeFileAssetFromTemplateArchive: error deleting file resource:" + templateResoure.getName() + "] to template[" + templateUID + "]", ae);
			throw new TemplateStoreException("Error deleting file resource:" + templateResoure.getName() + "] to template[" + templateUID + "]:" + ae.getMessage());
		}
		LOG.info("TemplateArchiveUtils.removeFileAssetFromTemplateArchive: update component archives.");
		try {
			updateComponentArchives(template);			
		}	
		catch (Exception e) {
			LOG.error("TemplateArchiveUtils.removeFileAssetFromTemplateArchive: error when update the component archives for template [" + templateUID + "]:", e);
			throw new TemplateStoreException("Error when update component archives for template [" + templateUID + "]:" + e.getMessage() );
		}
		
	}
	
	/**
	 * Redeploy all styles which are local to a given template, if they apply template header.
	 * @param template
	 */
	public static void redeployLocalStylesPrimaryFile(SQLTemplate template) {
		// This method never throws. A failure for one style is logged, and the loop goes on with
		// the remaining styles.
		try {
			ComponentDeploymentManager cdm = ComponentDeploymentManager.getInstance();	
			// These variables are declared outside the loop and reassigned for every style.
			AbstractComponentArchive styleArchive = null;
			AbstractComponentResource oldPrimeResource = null;
			for (Enumeration styles = template.getAllStyles(); styles.hasMoreElements(); ) {
				SQLStyle style = (SQLStyle)styles.nextElement();
				// Only styles that apply the header and have a non-empty primary filename are
				// redeployed.
				if (style.applyHeader() && ! StringUtils.isEmpty(style.getPrimaryFilename())) {
					LOG.info("TemplateArchiveUtils.redeployLocalStylesPrimaryFile: style[" + style.getFriendlyID() + "] applys template header");
					try {
						styleArchive = cdm.getDeployedComponentArchive(style.getUIDType(), style.getUID());
						if (styleArchive != null) {
							oldPrimeResource = styleArchive.getComponentResource(style.getPrimaryFilename(), AbstractComponentResource.TYPE_JSP);
							// A primary resource already set to RESOURCE_DELETE, the value the undeploy
							// paths set, is treated as missing.
							if (oldPrimeResource != null && oldPrimeResource.getAction() != AbstractComponentResource.RESOURCE_DELETE) {
								// The service provider is notified of a change to the existing
								// resource. Its content is not rewritten.
								cdm.getServiceProviderForType(style.getUIDType()).resourceChangeNotification(styleArchive, oldPrimeResource, 0);
							}
							else {
								LOG.warning("TemplateArchiveUtils.redeployLocalStylesPrimaryFile: style[" + style.getFriendlyID() + "] primary file[" + style.getPrimaryFilename() + "] cannot be found in the archive" );
							}
						}
						else {
							LOG.warning("TemplateArchiveUtils.redeployLocalStylesPrimaryFile: style[" + style.getFriendlyID() + "] archive does not exit.");
						}
					}
					catch (DeploymentException de) {
						LOG.error("TemplateArchiveUtils.redeployLocalStylesPrimaryFile: error when redeploying style[" + style.getFriendlyID() + "] primary file[" + style.getPrimaryFilename() + "]", de);
					}				
				}		
			}				
		}
		catch ( DeploymentException e ) {
			LOG.error("TemplateArchiveUtils.redeployLocalStylesPrimaryFile: error in getting ComponentDeploymentManager:", e );
		}		
	}
	
	
	/**
	 * To add the primary file to the style, keeping the style's current apply header option.<br>
	 * 1. if the fileName is not the same as the current one, the old primary file is removed and the new one is deployed.<br>
	 * 2. if the primary file name or the apply header option changes, the component archive descriptor is updated.<br>
	 * 
	 * @throws TemplateStoreException
	 */
	public static void addPrimaryFileToStyleArchive(String templateUID, String styleUID, File fileAsset) throws TemplateStoreException {
		// Passing the style's current applyHeader keeps applyHeaderChanged false. The descriptor
		// is then rebuilt only when the file name changes.
		addPrimaryFileToStyleArchive(templateUID, styleUID, fileAsset, getSQLStyle(templateUID, styleUID).applyHeader());		
	}
	
	/**
	 * 
	 * @param templateUID
	 * @param styleUID
	 * @param fileAsset
	 * @param applyHeader
	 * @throws TemplateStoreException
	 */
	public static void addPrimaryFileToStyleArchive(String templateUID, String styleUID, File fileAsset, boolean applyHeader) throws TemplateStoreException {
		if (fileAsset == null) {
			LOG.error("TemplateArchiveUtils.addPrimaryFileToStyleArchive: There is not fileAsset specified.");
			throw new IllegalArgumentException("There is not fileAsset specified.");
		}
		String newPrimaryName = fileAsset.getName();
		InputStream fileStream = null;
		
		LOG.info("TemplateArchiveUtils.addPrimaryFileToStyleArchive: templateUID[" + templateUID + "],styleUID[" + styleUID + "],file[" + newPrimaryName + "].");
		try {
			// The new file is opened first, so a missing file leaves the style as it was.
			fileStream = new FileInputStream(fileAsset);
			SQLStyle style = getSQLStyle(templateUID, styleUID);
			String curPrimaryName = style.getPrimaryFilename();

			// A style with no primary file has a null curPrimaryName, and that counts as a name
			// change.
			boolean primaryNameChanged = (! newPrimaryName.equals(curPrimaryName));
			boolean applyHeaderChanged = (applyHeader != style.applyHeader());	
			if (primaryNameChanged) {
				LOG.info("TemplateArchiveUtils.addPrimaryFileToStyleArchive: style primary file changes from [" + curPrimaryName + "] to [" + newPrimaryName + "].");
				// The old primary resource is removed before the record changes. If it is not in
				// the archive, the private remove throws, and nothing after this point runs.
				if (curPrimaryName != null) {
					removeFileAssetFromStyleArchive(style, curPrimaryName);					
				}
			}
			if (applyHeaderChanged) {
				LOG.info("TemplateArchiveUtils.addPrimaryFileToStyleArchive: apply template header option changes from [" + style.applyHeader() + "] to [" + applyHeader + "].");				
			}
			
			style.setApplyHeader(applyHeader);			
			style.setPrimaryFilename(newPrimaryName);
			style.save();
			
			addFileAssetToStyleArchive(style, fileStream, newPrimaryName);		
			// Replacing content under the same name with the same header option leaves the
			// descriptor untouched.
			if (primaryNameChanged || applyHeaderChanged) {
				LOG.info("TemplateArchiveUtils.addPrimaryFileToStyleArchive: update component archives.");
				updateComponentArchives(style);
			}
		}
		catch (FileNotFoundException fe){
			LOG.error("TemplateArchiveUtils.addPrimaryFileToStyleArchive: The fileAsset[" + newPrimaryName + "] specified doesnot exist.");
			throw new TemplateStoreException("The fileAsset specified[" + newPrimaryName + "] doesnot exist.");
		}
		catch (IOException ie){
			LOG.error("TemplateArchiveUtils.addPrimaryFileToStyleArchive: The fileAsset[" + newPrimaryName + "] has uploading error.", ie);
			throw new TemplateStoreException("The fileAsset [" + newPrimaryName + "] has uploading error.");					
		}
		catch (Exception e) {
			LOG.error("TemplateArchiveUtils.addPrimaryFileToStyleArchive: Failed to update component archive.", e);
			throw new TemplateStoreException("The fileAsset [" + newPrimaryName + "] has uploading error.");					
		}
		finally{
			try {
				if (fileStream != null) fileStream.close();				
			}	
			catch (IOException ie) {
				
			}	
		}		
	}
	
	/**
	 * Remove asset from the style archive, but the primary style file will not be removed.
	 * @throws TemplateStoreException
	 */
	public static void removeFileAssetFromStyleArchive(String templateUID, String styleUID, String assetName) throws TemplateStoreException {
		// A null assetName is rejected before any lookup.
		if (assetName == null) {
			LOG.error("TemplateArchiveUtils.removeFileAssetFromStyleArchive: There is not assetName specified.");
			throw new IllegalArgumentException("There is not assetName specified.");
		}
		SQLStyle style = getSQLStyle(templateUID, styleUID);
		// The primary file cannot be removed through this entry point. The request is logged and
		// ignored without an exception.
		if (assetName.equals(style.getPrimaryFilename())) {
			LOG.info("TemplateArchiveUtils.removeFileAssetFromStyleArchive: Can not delete a style primary file");
			return ;						
		}
		removeFileAssetFromStyleArchive(style, assetName);	
	}
	
	/*
	 * Delegate methods
	 */
	private static void removeFileAssetFromStyleArchive(SQLStyle style, String assetName) throws TemplateStoreException {
		// The resource type is derived from the file name. A resource that is not found is an
		// error, not a no-op.
		AbstractComponentResource assetResource = getStyleResource(style, assetName, DeploymentUtils.getResourceType(assetName), false);
		LOG.info("TemplateArchiveUtils.removeFileAssetFromStyleArchive: undeploy file resource[" + assetName + " for style[" + style.getUID() + "]");
		if (assetResource != null) {
			try {
				assetResource.setAction(AbstractComponentResource.RESOURCE_DELETE);
				assetResource.save();				
			}
			catch (ArchiveException ae) {
				LOG.error("TemplateArchiveUtils.removeFileAssetFromStyleArchive: error deleting file resource:" + assetResource.getName() + "] to style[" + style.getUID()+ "]", ae);
				throw new TemplateStoreException("Error deleting file resource:" + assetResource.getName() + "] to style[" + style.getUID()+ "]" + ae.getMessage());
			}
		}
		else {
			LOG.error("TemplateArchiveUtils.removeFileAssetFromStyleArchive: file resource[" + assetName + " of style["+ style.getUID() + "] doesnot exist");
			throw new TemplateStoreException("File resource[" + assetName + " of style["+ style.getUID() + "] doesnot exist");		
		}					
	}	
	
	/**
	 * Add fileAsset list to a style archive.
	 * The fileAsset list will contain a list of File object.
	 * @param fileAssetList each element is File object.
	 * @throws TemplateStoreException
	 */
	public static void addFileAssetListToStyleArchive(String templateUID, String styleUID, List fileAssetList) throws TemplateStoreException {
		// A null or empty list returns before the style is looked up, so bad UIDs go unreported in
		// that case.
		if (fileAssetList == null || fileAssetList.isEmpty()) {
			LOG.info("TemplateArchiveUtils.addFileAssetListToStyleArchive: the file asset list is empty.");
			return;			
		}
		SQLStyle style = getSQLStyle(templateUID, styleUID);

		try {
			// Files are deployed one at a time. If one fails, the files before it stay deployed.
			for (Iterator it = fileAssetList.iterator(); it.hasNext() ;) {
				File asset = (File)it.next();
				addFileAssetToStyleArchive(style, asset);
			}		
		} catch (ClassCastException cce) {
			LOG.error("TemplateArchiveUtils.addFileAssetListToStyleArchive: List is not containing File objects.");
			throw new TemplateStoreException("List is not containing File objects.");
		}
	}
	
	/*
	 * Delegete methods
	 */
	private static void addFileAssetToStyleArchive(SQLStyle style, File assetFile) throws TemplateStoreException {
		if (assetFile == null) {
			LOG.error("TemplateArchiveUtils.addFileAssetToStyleArchive: There is not fileAsset specified.");
			throw new IllegalArgumentException("There is not fileAsset specified.");
		}
		InputStream fileStream = null;
		try {
			fileStream = new FileInputStream(assetFile);
			addFileAssetToStyleArchive(style, fileStream, assetFile.getName());
			
			fileStream.close();
			fileStream=null;			
		}
		catch (FileNotFoundException fe){
			LOG.error("TemplateArchiveUtils.addFileAssetToStyleArchive: The fileAsset[" + assetFile.getName() + "] doesnot exist.");
			throw new TemplateStoreException("The fileAsset[" + assetFile.getName() + "] doesnot exist.");
		}
		catch (IOException ie){
			LOG.error("TemplateArchiveUtils.addFileAssetToStyleArchive: The fileAsset[" + assetFile.getName() + "] throws IOException.", ie);
			throw new TemplateStoreException("The fileAsset[" + assetFile.getName() + "]throws IOException.");
		}
		finally{
			try {
				if (fileStream != null) fileStream.close();				
			}	
			catch (IOException ie) {
				
			}	
		}		
	}
	/**
	 * With createIfNonExist true, a same-named resource is overwritten. The type comes from the
	 * asset name, as in the removal path.
	 */
	private static void addFileAssetToStyleArchive(SQLStyle style, InputStream fileStream, String assetName) throws TemplateStoreException {
		AbstractComponentResource assetResource = getStyleResource(style, assetName, DeploymentUtils.getResourceType(assetName), true);
		
		LOG.info("TemplateArchiveUtils.addFileAssetToStyleArchive: deploy file resource[" + assetName + " for style[" + style.getUID() + "]");		
		if (assetResource != null) {
			try {
				assetResource.setContentAsStream(fileStream);
				assetResource.setAction(AbstractComponentResource.RESOURCE_DEPLOY);
				assetResource.save();
			}
			catch (ArchiveException ae) {
				LOG.error("TemplateArchiveUtils.addFileAssetToStyleArchive: error adding file resource:" + assetResource.getName() + "] to style[" + style.getUID()+ "]", ae);
				throw new TemplateStoreException("Error adding file resource:" + assetResource.getName() + "] to style[" + style.getUID()+ "]" + ae.getMessage());
			}
		} 
		else {
			LOG.error("TemplateArchiveUtils.addFileAssetToStyleArchive: file resource[" + assetName + " of style["+ style.getUID() + "] either doesnot exist or can't create.");
			throw new TemplateStoreException("File resource[" + assetName + " of style["+ style.getUID() + "] either doesnot exist or can't create.");
		}			
	}	
	
	/**
	 * This returns null when the template has no deployed archive, or when the resource is absent
	 * and createIfNonExist is false. Deployment manager errors are rethrown as
	 * TemplateStoreException.
	 */
	private static AbstractComponentResource getTemplateResource(SQLTemplate template, String resName, int resType, boolean createIfNonExist) throws TemplateStoreException {
		if (resName == null) {
			throw new IllegalArgumentException("TemplateArchiveUtils.getTemplateResource: Cannot get template resource of null resName");
		}
		ComponentDeploymentManager cdm;
		AbstractComponentArchive archive;
		try {
			cdm = ComponentDeploymentManager.getInstance();
			archive = cdm.getDeployedComponentArchive(template.getUIDType(), template.getUID());
		} catch (DeploymentException de) {
			LOG.error("TemplateArchiveUtils.getTemplateResource: cannot get ComponentDeploymentManager:", de);
			throw new TemplateStoreException("TemplateArchiveUtils.getTemplateResource: Cannot get ComponentDeploymentManager:" + de.getMessage());
		}
		AbstractComponentResource templateResource = null;
		if (archive != null) {
			templateResource = archive.getComponentResource(resName, resType);
			if (createIfNonExist && templateResource == null) {
				templateResource = archive.createComponentResource(resName, resType);
			}
		}
		return templateResource;
	}
	
	/*
	 * ----------------------------------------------------------------
	 *  Util methods for internal use.
	 * ----------------------------------------------------------------
	 */
	/**
	 * To get the SQLTemplate by templateUID
	 * @param templateUID
	 * @return a SQLTemplate object
	 * @throws TemplateStoreException when the template does not exist in database
	 */
	private static SQLTemplate getSQLTemplate(String templateUID) throws TemplateStoreException {
		if (templateUID == null) {
			throw new IllegalArgumentException("TemplateArchiveUtils.getSQLTemplate: Cannot get SQLTemplate of null templateUID");
		}
		// The cast assumes the TemplateManager singleton is a SQLTemplateManager. Any other
		// implementation throws ClassCastException.
		SQLTemplateManager templateManager = (SQLTemplateManager) com.ixrotia.template.TemplateManager.getInstance();
		SQLTemplate template = templateManager.getSQLTemplateByID(templateUID);
		if (template == null) {
			LOG.error("TemplateArchiveUtils.getSQLTemplate: template[" + templateUID + "] doesnot exist.");
			throw new TemplateStoreException("Template[" + templateUID + "] doesnot exist.");
		}
		return template;
	}
	
	/**
	 * To get SQLStyle from database
	 * @param templateUID
	 * @param styleUID
	 * @return a SQLStyle object
	 * @throws TemplateStoreException if the template or the style does not exist
	 */
	private static SQLStyle getSQLStyle(String templateUID, String styleUID) throws TemplateStoreException {
		if (styleUID == null) {
			throw new IllegalArgumentException("TemplateArchiveUtils.getSQLStyle: Cannot get SQLStyle of null styleUID");
		}
		// The template is looked up first, so a missing template is reported before a missing
		// style. A null templateUID fails in getSQLTemplate.
		SQLTemplate template = getSQLTemplate(templateUID);		
		SQLStyle style = (SQLStyle)template.getStyleByID(styleUID);
		if (style == null) {
			LOG.error("TemplateArchiveUtils.getSQLStyle: style[" + styleUID + "] doesnot exist.");
			throw new TemplateStoreException("Style[" + styleUID + "] doesnot exist.");
		}
		return style;
	}

	/**
	 * This follows the same null and create rules as getTemplateResource, applied to the style's
	 * deployed archive.
	 */
	private static AbstractComponentResource getStyleResource(SQLStyle style, String resName, int resType, boolean createIfNonExist) throws TemplateStoreException {
		if (resName == null) {
			throw new IllegalArgumentException("TemplateArchiveUtils.getStyleResource: Cannot get style resource of null resName");
		}
		ComponentDeploymentManager cdm;		
		AbstractComponentResource styleResource = null;
		AbstractComponentArchive archive = null;
		try {
			cdm = ComponentDeploymentManager.getInstance();
			archive = cdm.getDeployedComponentArchive(style.getUIDType(), style.getUID());
		} catch (DeploymentException de) {
			LOG.error("TemplateArchiveUtils.getStyleResource: cannot get ComponentDeploymentManager: ", de);
			throw new TemplateStoreException("Cannot get ComponentDeploymentManager: " + de.getMessage());
		}
		if (archive != null) {
			styleResource = archive.getComponentResource(resName, resType);
			if (createIfNonExist && styleResource == null) {
				styleResource = archive.createComponentResource(resName, resType);
			}
		}
		return styleResource;
	}
	
	/**
	 * Provide the names of all the supporting files except the style primary file in a list
	 * @param style
	 * @return a list contains the filenames
	 */
	public static List getSecondarySupportFilenamesForStyle(SQLStyle style) {
		
		// A deployment manager failure is only logged. archive then stays null, and the method
		// returns an empty list instead of throwing.
		ComponentDeploymentManager cdm;		
		AbstractComponentArchive archive = null;		
		try {
			cdm = ComponentDeploymentManager.getInstance();

			archive = cdm.getDeployedComponentArchive(style.getUIDType(), style.getUID());
		}
		catch (DeploymentException e) {
			LOG.error("TemplateArchiveUtils.getSecondarySupportFilenamesForStyle: found error when getting ComponentDeploymentManager" ,e );			
		}
	
		List tmpList  = getSupporttiveResourceFilenames(archive);	
		// ArrayList.remove(Object) accepts null, so a style with no primary filename just removes
		// nothing. Only the first match is removed.
		tmpList.remove(style.getPrimaryFilename());
		return tmpList;
	}	
	
	/**
	 * This never returns null. A null archive gives an empty list.
	 */
	private static List getSupporttiveResourceFilenames(AbstractComponentArchive archive) {
		List fList = new ArrayList();
		if (archive == null) return fList;
		// The set merges resources of types TYPE_JSP, TYPE_WEB and TYPE_DEFAULT, keeping one copy per equal resource.
		// Because it is a HashSet, the order of the returned names is unspecified.
		HashSet filenamesSet = new HashSet(archive.getComponentResources(AbstractComponentResource.TYPE_JSP));
		filenamesSet.addAll(archive.getComponentResources(AbstractComponentResource.TYPE_WEB));
		filenamesSet.addAll(archive.getComponentResources(AbstractComponentResource.TYPE_DEFAULT));		
		for (Iterator it = filenamesSet.iterator(); it.hasNext(); ) {
			AbstractComponentResource resource = (AbstractComponentResource)it.next();
			// Resources at RESOURCE_DELETE, the value the undeploy paths set, are left out of the list.
			if (resource.getAction() != AbstractComponentResource.RESOURCE_DELETE) {
				fList.add(resource.getName());	
			}
		}
		return fList;	
	}	
	
	/**
	 * To remove all the resources of the targetArchive and copy the resources of the srcArchive,
	 * except those of types TYPE_CLASS, TYPE_JAR and TYPE_LOCALE_RESOURCE, into it
	 * @param srcArchive
	 * @param targetArchive
	 * @return the targetArchive
	 * @throws ArchiveException
	 */
	public static AbstractComponentArchive duplicateComponentArchive(AbstractComponentArchive srcArchive, AbstractComponentArchive targetArchive) throws ArchiveException {
		// Every target resource is set to RESOURCE_DELETE and saved before any copy is made. If a copy
		// fails, the target is left with the earlier removals and only part of the source.
		if (srcArchive == null || targetArchive == null ) {
			throw new IllegalArgumentException("TemplateAchiveUtils.duplicateComponentArchive: Can not duplicate arhive of either null source or target.");
		}
		
		//remove all resources from the target archive.
		Collection targetResources = targetArchive.getAllComponentResources();
		if (! targetResources.isEmpty()) {
			for (Iterator it = targetResources.iterator(); it.hasNext() ;) {
				AbstractComponentResource ac = (AbstractComponentResource)it.next();
				ac.setAction(AbstractComponentResource.RESOURCE_DELETE);
				ac.save();				
			}
		}
		
		Collection aas = srcArchive.getAllComponentResources();
		if (!aas.isEmpty()) {			
			InputStream is = null;
			try {
				for (Iterator it = aas.iterator(); it.hasNext(); ) {
					AbstractComponentResource an = (AbstractComponentResource)it.next();
					// Resources of types TYPE_CLASS, TYPE_JAR and TYPE_LOCALE_RESOURCE are never copied. Every other type is
					// recreated under the same name and type.
					if (an.getType() != AbstractComponentResource.TYPE_CLASS && 
						an.getType() != AbstractComponentResource.TYPE_JAR && 
						an.getType() != AbstractComponentResource.TYPE_LOCALE_RESOURCE) {
						LOG.info("TemplateArchiveUtils.duplicateComponentArchive: duplicating resource:" + an.getName());
						AbstractComponentResource targetResource = targetArchive.createComponentResource(an.getName(), an.getType());
						is = an.getContentAsStream();
						targetResource.setContentAsStream(is);
						targetResource.save();
						// The stream is closed after each resource and then nulled, so the finally
						// block only closes a stream left open by a failure.
						is.close();
						is=null;
					}
					else {
						LOG.info("TemplateArchiveUtils.duplicateComponentArchive: not duplicating resource:" + an.getName());						
					}
				}		
			}	
			catch (IOException ie) {
				LOG.error("TemplateArchiveUtils.duplicateComponentArchive: error when closing the InputStream:", ie);
				throw new ArchiveException("Can not duplicate archive, IOException was thrown.");
			}
			finally {
				try {
					if (is != null) is.close();
				}
				catch (IOException ie){}
			}

		}
		return targetArchive;
	}
	
	/**
	 * This rebuilds the style descriptor from the saved record and writes it back. A style with no
	 * deployed archive ends in a NullPointerException, which the callers catch as Exception.
	 */
	private static void updateComponentArchives(SQLStyle style) throws DeploymentException, SQLException {
		AbstractComponentArchive styleArchive = ComponentDeploymentManager.getInstance().getDeployedComponentArchive(style.getUIDType(), style.getUID());
		StyleConfiguration sc = new StyleConfiguration(style);
		Node n = StyleConfiguration.createXMLStyleInfoELementNode();
		sc.toXMLNode(n);
		
		// The XML declaration is prepended by hand. If the node is null, the descriptor is the
		// declaration alone.
		String descriptor = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
		(n == null?"":DOMUtils.saveToString(n)) ;
		styleArchive.getDescriptor().setSpecialistConfiguration(descriptor);
		
		DeploymentDBAgent.updateArchiveDescriptor(styleArchive);
		
	}
	
	/**
	 * This is the template counterpart of the style version. It runs after the record is saved, so
	 * the descriptor reflects the current header name.
	 */
	private static void updateComponentArchives(SQLTemplate template) throws DeploymentException, SQLException {
		AbstractComponentArchive templateArchive = ComponentDeploymentManager.getInstance().getDeployedComponentArchive(template.getUIDType(), template.getUID());
		TemplateConfiguration tc = new TemplateConfiguration(template);
		Node n = TemplateConfiguration.createXMLTemplateInfoElementNode();
		tc.toXMLNode(n);
		
		String descriptor = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
		(n == null?"":DOMUtils.saveToString(n)) ;
		templateArchive.getDescriptor().setSpecialistConfiguration(descriptor);
		
		DeploymentDBAgent.updateArchiveDescriptor(templateArchive);
	}
	
}

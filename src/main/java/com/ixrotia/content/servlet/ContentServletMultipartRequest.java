package com.ixrotia.content.servlet;

import com.ixrotia.common.WebsiteUtils;
import com.ixrotia.content.ContentManager;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.users.User;
import com.ixrotia.users.UserManager;
import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * An upload to the content server. Each file of the form is stored in the content store, in the
 * folder named by the last "folder" field before it (the root when there is none), under its own
 * file name, once the user of the session (or the guest) may create items there or edit the
 * document that it replaces. A folder that does not exist yet is made in its parent, with the
 * parent's permissions, stages and rules, where the user may create sub-folders.
 */
public class ContentServletMultipartRequest {

	private Vector fileNames = new Vector();
	private Hashtable names = new Hashtable();
	private Hashtable folders = new Hashtable();
	private Hashtable contentTypes = new Hashtable();

	public ContentServletMultipartRequest(HttpServletRequest req, int maxSize) throws IOException {
		if (req.getContentLength() > maxSize) {
			throw new OversizeFileException(req.getContentLength(), maxSize);
		}
		ContentManager contentManager = ContentManager.getDefaultContentManager();
		User user = WebsiteUtils.getUserFromSession(req.getSession(true));
		if (user == null) {
			user = UserManager.getDefaultUserManager().getGuestUser();
		}
		String folderPath = "/";
		MultipartParser parser = new MultipartParser(req, maxSize);
		Part part;
		while ((part = parser.readNextPart()) != null) {
			if (part.isParam()) {
				if ("folder".equals(part.getName())) {
					folderPath = ((ParamPart) part).getStringValue();
				}
				continue;
			}
			FilePart file = (FilePart) part;
			if (file.getFileName() == null) {
				continue;
			}
			makeFolders(contentManager, folderPath, user);
			MetaStoreFolder folder = contentManager.getFolder(folderPath);
			MetaStoreDocument existing = folder.getDocument(file.getFileName());
			if (existing == null ? !contentManager.canCreateItems(folder, user) : !contentManager.canEdit(existing, user)) {
				throw new SecurityException(folderPath);
			}
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			file.writeTo(data);
			MetaStoreDocument doc = folder.storeDocument(file.getFileName(), data.toByteArray());
			doc.setType(file.getContentType());
			doc.update();

			fileNames.add(file.getName());
			names.put(file.getName(), file.getFileName());
			folders.put(file.getName(), folderPath);
			contentTypes.put(file.getName(), file.getContentType());
		}
	}

	private static void makeFolders(ContentManager contentManager, String path, User user) {
		String parentPath = "/";
		for (StringTokenizer names = new StringTokenizer(path, "/"); names.hasMoreTokens();) {
			String name = names.nextToken().trim();
			if (name.length() == 0) {
				continue;
			}
			String folderPath = parentPath + name + "/";
			if (!contentManager.folderExists(folderPath)) {
				MetaStoreFolder parent = contentManager.getFolder(parentPath);
				if (!contentManager.canCreateFolders(parent, user)) {
					throw new SecurityException(folderPath);
				}
				contentManager.createFolder(parent, name, true);
			}
			parentPath = folderPath;
		}
	}

	/** The form fields that carried a file. */
	public Enumeration getFileNames() {
		return fileNames.elements();
	}

	/** The name of the document stored from the given field. */
	public String getName(String field) {
		return (String) names.get(field);
	}

	/** The content folder that the given field's document was stored in. */
	public String getFolder(String field) {
		return (String) folders.get(field);
	}

	public String getContentType(String field) {
		return (String) contentTypes.get(field);
	}
}

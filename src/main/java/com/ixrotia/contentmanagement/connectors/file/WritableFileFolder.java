/*
 * Adds write operations to a file folder: it creates documents and subfolders in the directory
 * held in the inherited file field, and it deletes and renames that directory. Each name a caller
 * passes is resolved against a directory and checked with isInside before anything is written. A
 * name that resolves elsewhere raises ContentSecurityException. createDocument copies the caller's
 * stream into the new file and returns a WritableFileDocument for it. Versioned documents and
 * document aliases always raise ContentFeatureNotSupportedException.
 */
package com.ixrotia.contentmanagement.connectors.file;

import com.ixrotia.contentmanagement.ContentCommunicationException;
import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentFeatureNotSupportedException;
import com.ixrotia.contentmanagement.ContentSecurityException;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.WritableConnectorDocument;
import com.ixrotia.contentmanagement.connectors.WritableConnectorFolder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * This class represents a file folder, with writable capabilities.
 */
public class WritableFileFolder extends FileFolder implements WritableConnectorFolder
{
	WritableFileFolder(ConnectorContext context, File file, String relativePath)
	{
		super(context, file, relativePath);
	}

	public WritableConnectorDocument createDocument(ConnectorContext context, String name, InputStream in, String mimeType)
		throws ContentException
	{
		// Without create permission nothing is resolved or written, and a ContentSecurityException
		// names this folder.
		if (canCreateDocument(context))
		{
			try
			{
				File newDoc = new File(file, name);
				// For example, under /data/docs the name "../other.txt" resolves to
				// /data/other.txt and is rejected before any file is created.
				if (!isInside(file, newDoc))
				{
					Object[] args = {name};
					throw new ContentSecurityException("ERROR_CANT_CREATE", args);
				}
				// createNewFile returns false if the file exists, and FileOutputStream then
				// truncates it, so an existing file with this name is overwritten.
				newDoc.createNewFile();
				InputStream input = in;
				BufferedOutputStream out = null;
				try
				{
					out = new BufferedOutputStream(new FileOutputStream(newDoc));
					int c = input.read();
					while (c != -1)
					{
						out.write(c);
						c = input.read();
					}
				}
				finally
				{
					// The input is closed first, and the inner finally still closes the output if
					// that throws.
					try
					{
						in.close();
					}
					finally
					{
						if (out != null)
							out.close();
					}
				}
				
				// The new document's relative path is the full path of the new File.
				return new WritableFileDocument(context, newDoc, newDoc.getPath());
		 	}
		 	catch (IOException e)
			{
		 		Object[] args = {name};
		 		// This also wraps an IOException thrown by isInside when canonical paths cannot be
		 		// resolved.
		 		throw new ContentCommunicationException("ERROR_CANT_OBTAIN_SERVICE", args, e);
		 	}
		}
		else
		{
			Object[] args = { getName() };
			throw new ContentSecurityException("ERROR_CANT_CREATE", args);
		}
	}

	public void delete(ConnectorContext context) throws ContentException
	{
		// File.delete removes a directory only when it is empty.
		file.delete();
	}

	public WritableConnectorFolder createSubFolder(ConnectorContext context, String name)
		throws ContentException
	{
		try
		{
			File subFolder = new File(file, name);
			File parent = file.getParentFile();
			// The new folder is checked against this folder's parent, not this folder. With this
			// folder /data/docs, "../x" gives /data/x, which lies under /data/ and passes, while
			// "../../x" gives /x and is rejected. With no parent the check is skipped.
			if (parent != null && !isInside(parent, subFolder))
			{
				Object[] args = {name};
				throw new ContentSecurityException("ERROR_CANT_CREATE", args);
			}
			// mkdir creates one level and returns false, without throwing, if the directory exists
			// or its parent is missing; the folder object is returned either way.
			subFolder.mkdir();

			// The subfolder's relative path is this folder's own path.
			return new WritableFileFolder(context, subFolder, getPath());
		} 
		catch (IOException e)
		{
			Object[] args = {name};
			throw new ContentCommunicationException("ERROR_CANT_OBTAIN_SERVICE", args, e);
		}
	}

	public void rename(ConnectorContext context, String newName)
		throws ContentException
	{
		File target = new File(file.getParent(), newName);
		File parent = file.getParentFile();
		try
		{
			if (parent != null && !isInside(parent, target))
			{
				Object[] args = {newName};
				throw new ContentSecurityException("ERROR_CANT_CREATE", args);
			}
		}
		catch (IOException e)
		{
			Object[] args = {newName};
			throw new ContentCommunicationException("ERROR_CANT_OBTAIN_SERVICE", args, e);
		}
		// A failed renameTo raises ContentSecurityException.
		if (!file.renameTo(target))
		{
			Object[] args = {newName};
			throw new ContentSecurityException("ERROR_CANT_CREATE", args);
		}
	}

	/**
	 * Appending the separator makes a sibling such as /data/docs2 fail the prefix test for
	 * /data/docs, and canonical paths resolve ".." and links before the comparison.
	 */
	private static boolean isInside(File base, File target) throws IOException
	{
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * @throws ContentFeatureNotSupportedException as versionable documents are not supported
	 * by this connector implementation.
	 */
	public WritableConnectorDocument createDocument(ConnectorContext context, String name, InputStream in, String mimeType, String version)
	throws ContentException
	{
		Object[] args = {name};
		throw new ContentFeatureNotSupportedException("ERROR_VERSIONABLE_NOT_SUPPORTED", args);
	}
	
	/**
	 * @throws ContentFeatureNotSupportedException as document aliases are not supported
	 * by this connector implementation.
	 */
	public WritableConnectorDocument createDocumentAlias(ConnectorContext context, String name, URL sourceURL)
	throws ContentException
	{
		Object[] args = {getName()};
		throw new ContentFeatureNotSupportedException("ERROR_DOCUMENT_ALIAS_NOT_SUPPORTED", args);
	}
}

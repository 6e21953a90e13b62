/*
 * Adds write operations to a file document: it overwrites, deletes and renames the file held in
 * the inherited document field. storeContent copies a stream into the file only when
 * canEditContent allows it. rename keeps the new name inside the file's current parent directory.
 * Setting a source or content URL always raises ContentFeatureNotSupportedException.
 */
package com.ixrotia.contentmanagement.connectors.file;

import com.ixrotia.common.Log;
import com.ixrotia.contentmanagement.ContentCommunicationException;
import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentFeatureNotSupportedException;
import com.ixrotia.contentmanagement.ContentSecurityException;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.WritableConnectorDocument;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * This class represents a file document, with writable capabilities.
 */
public class WritableFileDocument extends FileDocument implements WritableConnectorDocument
{
	WritableFileDocument(ConnectorContext context, File document, String relativePath)
	{
		super(context, document, relativePath);
	}

	public void storeContent(ConnectorContext context, InputStream in, String mimeType)
		throws ContentException
	{
		// A null stream is logged and the method returns without error, so the file is left
		// unchanged.
		if (in == null)
		{
			Log.message("InputStream passed to the storeContent() method is null.");
			return;
		}

		// Without edit permission a ContentSecurityException is raised and the file is never
		// opened.
		if (canEditContent(context))
		{
			try
			{
				InputStream input = in;
				BufferedOutputStream out = null;
				// The file is overwritten byte by byte, and the caller's stream is closed
				// afterwards.
				try
				{
					out = new BufferedOutputStream(new FileOutputStream(document));
					int c = input.read();
					while (c != -1)
					{
						out.write(c);
						c = input.read();
					}
				}
				finally
				{
					// The nested finally closes the caller's stream even when closing the output
					// throws; closing the buffered output also flushes its remaining bytes to the
					// file.
					try
					{
						if (out != null)
							out.close();
					}
					finally
					{
						in.close();
					}
				}
			} catch (IOException e)
			{
				Object[] args = { getName() };
				// An IOException from opening, reading, writing or closing is wrapped with the
				// document name.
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
		// Deletion counts as failed only when delete returns false and the file still exists, so
		// deleting a file that is already gone succeeds quietly.
		if (!document.delete() && document.exists())
		{
			Object[] args = { getName() };
			throw new ContentCommunicationException("ERROR_CANT_OBTAIN_SERVICE", args,
				new IOException("Could not delete " + document.getPath()));
		}
	}

	public void rename(ConnectorContext context, String newName)
	{
		// The target is checked against the parent's canonical path plus a separator. For example,
		// parent /data/docs and newName "../x" give /data/x, which does not start with
		// "/data/docs/", so nothing is renamed; the separator also stops /data/docs2 from
		// matching.
		File target = new File(document.getParent(), newName);
		File parent = document.getParentFile();
		if (parent != null)
		{
			try
			{
				String basePath = parent.getCanonicalPath();
				if (!basePath.endsWith(File.separator))
					basePath += File.separator;
				if (!target.getCanonicalPath().startsWith(basePath))
					return;
			}
			catch (IOException e)
			{
				// If canonical paths cannot be resolved, the rename is skipped without an error;
				// with no parent directory the check is skipped.
				return;
			}
		}
		document.renameTo(target);
	}
	
	public void setSourceURL(ConnectorContext context, URL sourceURL)
	throws ContentException
	{
		throw new ContentFeatureNotSupportedException();
	}
	
	public void setContentURL(ConnectorContext context, URL contentURL)
	throws ContentException
	{
		throw new ContentFeatureNotSupportedException();
	}
	
}

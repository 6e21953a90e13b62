/*
 * Converts between a directory tree on disk and ZIP archive bytes held in memory, and pulls one
 * entry's bytes out of such an archive. Zipping first validates the directory, then walks it
 * depth-first through addFilesRecursively. That walk writes each regular file as an entry named
 * relative to the top directory, using forward slashes. Unzipping streams the entries in order,
 * rejects any entry whose resolved path leaves the target directory via isInsideDirectory, creates
 * parent directories and writes file contents. I/O failures are rethrown as ZipException with the
 * method name prefixed to the message.
 */
package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	
	/**
	 * The logger's Class argument is looked up once by name and cached in zipUtilsClass. That
	 * field has no initializer of its own, so the value stored here during static initialization
	 * is not overwritten afterwards.
	 */
	private static final LogWrapper LOG =
		new LogWrapper(ZipUtils.zipUtilsClass == null ? ZipUtils.zipUtilsClass = classForName("com.ixrotia.common.ZipUtils") : ZipUtils.zipUtilsClass, "com.ixrotia.common");
	static Class zipUtilsClass;
	
	public static byte[] createZipBytesFromDirectory(File archiveDir) throws ZipException {
		
		String errorStart = "ZipUtils.createZipBytesFromDirectory():";
		
		// Check for valid directory.
		if (archiveDir == null) {
			String errorMsg = errorStart + " File object 'archiveDir' is null.";
			throw new ZipException(errorMsg);
		} else if (archiveDir.isDirectory() == false) {
			String errorMsg = errorStart + " File object 'archiveDir' is not a directory: [" + archiveDir.getAbsolutePath() + "].";
			throw new ZipException(errorMsg);
		} else if (archiveDir.exists() == false) {
			String errorMsg = errorStart + " File object 'archiveDir' does not exist: [" + archiveDir.getAbsolutePath() + "].";
			throw new ZipException(errorMsg);
		}
		
		// Populate file array with list of files to archive
		String[] fileList = archiveDir.list();
		// An empty or unlistable directory yields a zero-length array, not a valid empty ZIP
		// archive, so callers must treat length 0 as no content.
		if (fileList == null || fileList.length < 1) {
			return new byte[0];
		}

		// Initialize all object required (ziputility, inputstream, outputstream, etc)
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(baos);
		zos.setMethod(ZipOutputStream.DEFLATED);
		// The absolute path of the top directory is the prefix stripped from every file's path to
		// form entry names.
		String basePath = archiveDir.getAbsolutePath();
		
		// Loop through list of files/folders to archive.
		addFilesRecursively(basePath, zos, archiveDir);
		
		// Closing the stream finishes the last entry and writes the ZIP central directory into
		// baos; reading baos before this would give an incomplete archive.
		try {
			zos.close();
		} catch (IOException e) {
			throw new ZipException(errorStart + " " + e.getMessage());
		}
		return baos.toByteArray();
	}
	
	
	/**
	 * Extracts every entry of zipBytes beneath archiveDir, creating that directory first even when
	 * the bytes are null or empty. Existing files with the same names are overwritten.
	 */
	public static void createDirectoryFromZipBytes(byte[] zipBytes, File archiveDir) throws ZipException {
		
		String errorStart = "ZipUtils.createDirectoryFromZipBytes():";
		
		if (archiveDir == null) {
			throw new ZipException(errorStart + " 'archiveDir' is null.");
		}
		
		// Make sure the output directory exists
		if (archiveDir.exists() == false) {
			archiveDir.mkdirs();
		}
		
		if (zipBytes == null || zipBytes.length < 1) {
			return;
		}
		
		// Setup input-streams for ZIP contents.
		ByteArrayInputStream bais = new ByteArrayInputStream(zipBytes);
		ZipInputStream zis = new ZipInputStream(bais);
		
		try {
		
			// Itterate through each item in the ZIP.
			ZipEntry zipEntry = zis.getNextEntry();
			while (zipEntry != null) {
			
				byte[] byteBuffer = new byte[1024];
				String relativePathAndFilename = zipEntry.getName();
				// Each entry is checked before anything is created for it. A name such as ../x
				// resolves outside archiveDir and aborts the whole extraction with a ZipException,
				// leaving already extracted entries in place.
				if (isInsideDirectory(archiveDir, new File(archiveDir, FileUtils.fixSlashes(relativePathAndFilename))) == false) {
					throw new ZipException(errorStart + " entry [" + relativePathAndFilename + "] lies outside of 'archiveDir'.");
				}
			
				// If necessary, create underlying path.
				if (FileUtils.fixSlashes(relativePathAndFilename).indexOf(File.separator) > -1) {
					// Setup underlying parent path(s).
					File fullFile = new File(archiveDir, FileUtils.fixSlashes(relativePathAndFilename));
					File subDirs  = null;
					// A name ending in a slash is a directory entry, so the directory itself is
					// created; otherwise only the parent is, e.g. a/b/c.txt creates a/b.
					if (relativePathAndFilename.endsWith("\\") || relativePathAndFilename.endsWith("/")) {
						subDirs = fullFile;
					} else {
						subDirs = new File(fullFile.getParent());
					}
					// If paths do not yet exist, create them.
					if (subDirs.exists() == false) {
						subDirs.mkdirs();
					}
				}

				// Create the file or folder in the underlying path(s).
				File fileToUnzip = new File(archiveDir, FileUtils.fixSlashes(relativePathAndFilename));
				// Directory entries were created just above, so this check skips them and only
				// writes contents for file entries.
				if (fileToUnzip.isDirectory() == false) {
					// Only if this aint a folder should the file be created.
					//
					// MEMO : Empty folders are still created above.
				
					// Iterate through and write each byte in the file, until we receive a length of -1, which means we are done with the file.
					int read;
					FileOutputStream fos = new FileOutputStream(fileToUnzip);
					try {
						// ZipInputStream.read returns -1 at the end of the current entry, not of
						// the whole archive.
						while ((read = zis.read(byteBuffer)) > -1) {
							fos.write(byteBuffer, 0, read);
						}
						fos.flush();
					} finally {
						fos.close();
					}
				}
				
				// Done with this item.
				zis.closeEntry();
				zipEntry = zis.getNextEntry();
			}
			
			// Close ZIP.
			zis.close();
			
		} catch (IOException e) {
			throw new ZipException(errorStart + " " + e.toString() + ".");
		}
	}
	
	
	/**
	 * Returns the uncompressed bytes of the first entry whose stored name equals pathAndFilename
	 * exactly, or an empty array when the input is empty or no entry matches. Names are compared
	 * as stored, so archives from createZipBytesFromDirectory need forward slashes, e.g.
	 * sub/a.txt.
	 */
	public static byte[] getFileBytesFromZipBytes(String pathAndFilename, byte[] zipBytes) throws ZipException {
		
		String errorStart = "ZipUtils.getFileBytesFromZipBytes():";
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// Nothing to read from empty ZIP bytes.
		if (zipBytes == null || zipBytes.length < 1) {
			return new byte[0];
		}
		
		// Setup input-streams for ZIP contents.
		ByteArrayInputStream bais = new ByteArrayInputStream(zipBytes);
		ZipInputStream zis = new ZipInputStream(bais);
		
		try {
		
			// Itterate through each item in the ZIP.
			boolean foundIt = false;
			ZipEntry zipEntry = zis.getNextEntry();
			// The scan stops after the first match, so a duplicate name later in the archive is
			// ignored.
			while (foundIt == false && zipEntry != null) {
				String relativePathAndFilename = zipEntry.getName();
				if (relativePathAndFilename.equals(pathAndFilename)) {
					foundIt = true;
					byte[] byteBuffer = new byte[1024];
					int read;
					while ((read = zis.read(byteBuffer)) > -1) {
						baos.write(byteBuffer, 0, read);
						baos.flush();
					}
				}				
				zis.closeEntry();
				zipEntry = zis.getNextEntry();
			}
			
			// Close ZIP.
			zis.close();
			
		} catch (IOException e) {
			throw new ZipException(errorStart + " " + e.toString() + ".");
		}
		return baos.toByteArray();
	}
	
	
	/**
	 * Adds file to zos, or recurses into it when it is a directory. Only regular files become
	 * entries, so empty subdirectories are not recorded in the archive.
	 */
	private static void addFilesRecursively(String basePath, ZipOutputStream zos, File file) throws ZipException {
	
		final String errorStart = "ZipUtils.addFilesRecursively():";
		
		// Validate file object.
		boolean useBasePath = (basePath != null);
		if (file == null || file.exists() == false) {
			throw new ZipException(errorStart + " file object 'file' is invalid.");
		} else if (useBasePath == true && new File(basePath).exists() == false) {
			throw new ZipException(errorStart + " 'basePath' [" + basePath + "] does not exist.");
		} else if (zos == null) {
			throw new ZipException(errorStart + " ZipOutputStream 'zos' is null.");
		}
		
		// ASSERT: Given object is a valid file.
		if (file.isFile()) {
			
			String pathAndFilename = FileUtils.fixSlashes(file.getAbsolutePath());
			// A trailing separator is appended so the prefix strip cuts at a path boundary. For
			// example, with normalized paths /data/arch/ and /data/arch/sub/a.txt, the entry name
			// becomes sub/a.txt.
			if (useBasePath && (basePath.endsWith("/") || basePath.endsWith("\\")) == false) {
				basePath = FileUtils.fixSlashes(basePath + "/");
			}
			// When basePath is null or is not a prefix of the file's path, the full absolute path
			// is kept as the entry name.
			if (useBasePath && pathAndFilename.startsWith(basePath)) {
				basePath = FileUtils.fixSlashes(basePath);
				pathAndFilename = pathAndFilename.substring(basePath.length());
			}
			// ZIP entry names use forward slashes, so any remaining backslashes are converted.
			pathAndFilename = StringUtils.replace(pathAndFilename, "\\", "/");
	
			byte[] byteBuffer = new byte[1024];
			try {
				ZipEntry zipentry = new ZipEntry(pathAndFilename);
				// The declared size must match the bytes written; if the file changes length while
				// being read, ZipOutputStream throws at closeEntry.
				zipentry.setSize(file.length());
				zipentry.setTime(file.lastModified());
				zos.putNextEntry(zipentry);
				FileInputStream fis = new FileInputStream(file);
				int read;
				while ((read = fis.read(byteBuffer)) > -1) {
					zos.write(byteBuffer, 0, read);
				}
				fis.close();
				zos.closeEntry();
			} catch (FileNotFoundException e) {
				throw new ZipException(errorStart + " " + e.toString() + ".");
			} catch (IOException e) {
				throw new ZipException(errorStart + " " + e.toString() + ".");
			}
			
		} else if (file.isDirectory()) {
		
			// ASSERT: Given object is a valid directory, previously confirmed
			String[] fileList = file.list();
			if (fileList == null) {
				throw new ZipException(errorStart + " directory [" + file.getAbsolutePath() + "] cannot be listed.");
			}
			for (int i = 0; i < fileList.length; i++) {
				File curFile = new File(file, fileList[i]);
				// Each child is added with the same basePath, so nested entries keep their path
				// relative to the top directory.
				if (curFile != null && curFile.exists()) {
					addFilesRecursively(basePath, zos, curFile);
				}
			}
		}
	}

	/**
	 * Compares canonical paths, which resolve .. segments and symbolic links. The separator is
	 * appended so that /out does not count /outside as inside it. For example, dir /out and entry
	 * ../x give /x, which fails both tests.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return filePath.equals(dirPath) || filePath.startsWith(prefix);
	}

	/**
	 * Wraps Class.forName so a missing class surfaces as an Error instead of a checked exception,
	 * which a static field initializer cannot throw.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}

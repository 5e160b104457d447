package org.renvimex.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * class to extract zip files. Call static extractZip method to extract files.
 *
 */
public class ZipExtractor
{

	/**
	 * Method to create directory
	 *
	 * @param dir Directory to be created.
	 */
	private static void createDirectory(File dir) {
		dir.mkdirs();
	}

	/**
	 * Method to extract zip file in desired directory
	 *
	 * @param zipSource zip file to be extracted
	 * @param destination Directory where it to be extracted
	 * @return false when the archive could not be read or an entry not written
	 */
	public static boolean extractZip(File zipSource, File destination) {
		// Any error is printed, stops the extraction and is returned as false. Entries already
		// written stay on disk.
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipSource);
			Enumeration<?> enu = zipFile.entries();
			while (enu.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) enu.nextElement();
				extractEntry(zipFile, zipEntry, destination);
			}
			return true;
		} catch (Exception ex) {
			System.out.println(ex);
			return false;
		} finally {
			try {
				if (zipFile != null) zipFile.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Method to extract a zip entry.
	 *
	 * @param zipFile zip file which contains zip entry.
	 * @param zipEntry zip entry to be extracted.
	 * @param destination Destination directory where to be extracted.
	 * @throws java.io.IOException If the entry or its target file cannot be opened.
	 */
	private static void extractEntry(ZipFile zipFile, ZipEntry zipEntry, File destination)
			throws IOException {
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		// skip entries that would be written outside the destination directory
		String destinationPath = destination.getCanonicalPath() + File.separator;
		// Canonical paths resolve ".." and links, so entries that would land outside the
		// destination are skipped. The trailing separator stops a sibling such as "dest2" from
		// matching "dest".
		if (!new File(destination, zipEntry.getName()).getCanonicalPath().startsWith(destinationPath)) {
			return;
		}
		if (zipEntry.isDirectory()) {
			createDirectory(new File(destination, zipEntry.getName()));
		} else {
			File outFile = new File(destination, zipEntry.getName());
			// An existing "<name>.mod" file beside the target is deleted before the entry is
			// written.
			File mod = new File(destination, zipEntry.getName() + ".mod");
			if (!outFile.getParentFile().exists()) {
				createDirectory(outFile.getParentFile());
			}
			if (mod.exists()) {
				mod.delete();
			}
			bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));
			// A copy error removes the partial file and is passed on to extractZip. Both streams
			// are still closed.
			try {
				// An existing target file is overwritten.
				bos = new BufferedOutputStream(new FileOutputStream(outFile));
				byte buffer[] = new byte[1024];
				int size;
				while ((size = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, size);
				}
			} catch (IOException ex) {
				if (bos != null) outFile.delete();
				throw ex;
			} finally {
				if (bos != null) bos.close();
				bis.close();
			}

		}
	}
}

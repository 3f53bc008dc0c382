package com.cylelor.ji.util;

import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSWorkspace;
import com.cylelor.ji.node.JarNodeImpl;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * This class provides convenience methods for common tasks dealing with
 * jar archives like reading from and writing entries to a jar archive.
 */
public final class JarUtils {

	/** Maps extensions to the matching file image */
	private static HashMap iconCache = new HashMap();
	/**
	 * Extensions for archives. Directories that end with one of these
	 * extensions are also treated as archives.
	 */
	private static String[] archiveExtensions = { ".jar", ".war", ".ear",
			".sar", ".rar", ".par", ".wsr", ".har", ".ejb3", ".odt", ".ods",
			".odp", ".odg", ".odf", ".xpi", ".zip" };

	private static String archiveExtensionList = "jar war ear sar rar par wsr har ejb3 odt ods odp odg odf xpi zip";

	/** Extensions for binary files. */
	private static String binaryExtensions = "pdf ps exe bin jpeg jpg jp2 gif tif "
			+ "ico icns tiff bmp pict sgi tga png psd mpg mpeg mp3 m4p m4a mov "
			+ "avi qt ram aiff aif wav wma doc xls ppt class hqx sea dmg zip "
			+ "sit tar gz tgz bz2 avi qtl bom pax pgp flv";
	/** Extensions for images. */
	private static String imageExtensions = "jpeg jpg jp2 gif tif ico icns tiff bmp pict "
			+ "sgi tga png psd";

	/**
	 * Returns true, if the specified path has an archive extension,
	 * otherwise false.
	 */
	public static boolean isArchive(String path) {
		boolean result;
		result = path != null;
		if (result) {
			String extension = getExtension(path);
			// Case-sensitive match of a whole word of the space-separated list, so neither "JAR"
			// nor "h" is accepted.
			result = extension != null
					&& isListed(extension, archiveExtensionList);
		}
		return result;
	}

	public static boolean isClassFile(String path) {
		boolean result;
		result = path != null;
		if (result) {
			result = path.toLowerCase().endsWith(".class");
		}
		return result;
	}

	/**
	 * True when an archive extension occurs in the path but the path does not end with it. For
	 * example, "a.jar/X.class" is nested, "lib/a.jar" is not. The path must not be null.
	 */
	public static boolean isNestedArchivePath(String path) {
		boolean result = false;
		for (int i = 0; i < archiveExtensions.length; i++) {
			result = result
					|| (path.toLowerCase().indexOf(archiveExtensions[i]) != -1 && !path
							.toLowerCase().endsWith(archiveExtensions[i]));
		}
		return result;
	}

	public static boolean isTextFile(String path) {
		String extension = getExtension(path.toLowerCase());
		boolean result;
		// Anything not listed as binary counts as text. A path without an extension is never text,
		// since it counts as binary.
		result = "mf".equals(extension) || "java".equals(extension)
				|| "xml".equals(extension) || "txt".equals(extension)
				|| "jsp".equals(extension) || "js".equals(extension)
				|| "html".equals(extension) || "htm".equals(extension)
				|| "css".equals(extension) || "xul".equals(extension)
				|| "config".equalsIgnoreCase(extension)
				|| "properties".equals(extension) || !isBinaryFile(path);
		return result;
	}

	/** Checks the extension against the list of binary extensions. */
	private static boolean isBinaryFile(String path) {
		boolean result;
		String extension = getExtension(path.toLowerCase());
		// A missing extension counts as binary.
		result = extension == null || isListed(extension, binaryExtensions);
		return result;
	}

	public static boolean isImageFile(String path) {
		String extension = getExtension(path.toLowerCase());
		boolean result;
		result = extension != null && isListed(extension, imageExtensions);
		return result;
	}

	/** True when the extension is a whole word of the space-separated list. */
	private static boolean isListed(String extension, String list) {
		return (" " + list + " ").indexOf(" " + extension + " ") != -1;
	}

	/**
	 * Text after the last dot, or null if there is no dot or the dot is the last character. The
	 * dot may sit in a directory name: "a.b/c" yields "b/c".
	 */
	public static String getExtension(String path) {
		String extension = null;
		if (path != null) {
			int lastDot = path.lastIndexOf('.');
			if (lastDot != -1 && lastDot != path.length() - 1) {
				extension = path.substring(lastDot + 1, path.length());
			}
		}
		return extension;
	}

	public static NSImage getFileIcon(String extension) {
		// Looks up the icon once per extension. A null icon is stored, but it is fetched again
		// each time because get returns null.
		NSImage image = (NSImage) iconCache.get(extension);
		if (null == image) {
			image = NSWorkspace.sharedWorkspace().iconForFileType(extension);
			iconCache.put(extension, image);
		}
		return image;
	}

	/**
	 * Reads the contents of MANIFEST.MF, or returns null if the jar has none.
	 */
	public static String readManifest(JarFile jarFile) throws Exception {
		// Only the exact name "META-INF/MANIFEST.MF" is looked up, and the bytes are decoded with
		// the platform default charset.
		String manifest = null;
		ByteArrayOutputStream byteArrayOutputStream;
		if (jarFile.getJarEntry("META-INF/MANIFEST.MF") != null) {
			InputStream manifestInputStream = jarFile.getInputStream(new JarEntry(
					"META-INF/MANIFEST.MF"));
			if (manifestInputStream != null) {
				byteArrayOutputStream = new ByteArrayOutputStream();

				int count = 0;
				byte[] buffer = new byte[1024];

				while ((count = manifestInputStream.read(buffer)) != -1) {
					byteArrayOutputStream.write(buffer, 0, count);
				}
				manifestInputStream.close();
				manifest = new String(byteArrayOutputStream.toByteArray());
			}
		} else {
			System.err.println("Does not seem to have a manifest "
					+ "or manifest has different name");
		}
		return manifest;
	}

	/**
	 * Returns a byte array with the bytes from the entry of the archive
	 * represented by the JarFile.
	 */
	public static byte[] readEntryBytes(JarFile jar, ZipEntry entry)
			throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int count = 0;
		byte[] buffer = new byte[1024];
		BufferedInputStream bufferedInputStream = new BufferedInputStream(jar
				.getInputStream(entry));
		while ((count = bufferedInputStream.read(buffer)) != -1) {
			byteArrayOutputStream.write(buffer, 0, count);
		}
		byteArrayOutputStream.flush();
		byte[] bytes = byteArrayOutputStream.toByteArray();
		byteArrayOutputStream.close();
		bufferedInputStream.close();
		return bytes;
	}

	/**
	 * Reads a text file's content line by line. Read errors are printed and
	 * the text read so far is returned.
	 */
	public static String readFileText(File file) throws IOException {
		// Every line, the last included, ends with the platform line separator; an empty or
		// unreadable file yields "".
		StringBuffer fileContents = new StringBuffer();
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(file));
			String line = null;
			while ((line = reader.readLine()) != null) {
				fileContents.append(line).append(
						System.getProperty("line.separator"));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fileContents.toString();
	}

	// ---- Start nested archive functions

	/**
	 * Returns a file that contains the contents of the nested jar file entry
	 * specified as a path name with slashes.
	 */
	private static File resolveNestedJar(JarFile outerJar, String absPath)
			throws IOException {
		File innerJarFile = null;

		// For "a.jar/b.war/c.class" the entry "a.jar" is extracted, then "b.war" from it, and the
		// innermost archive file is returned. A path that is not nested resolves to outerJar's own
		// file.
		if (isNestedArchivePath(absPath)) {
			// Extract the jar from the surrounding jar and recurse.
			innerJarFile = extractEntry(outerJar, absPath.substring(0,
					findFirstArchiveEnd(absPath)));
			// Extracted archives are removed when the JVM exits.
			innerJarFile.deleteOnExit();
			String nextInnerPath = absPath.substring(
					findFirstArchiveEnd(absPath) + 1, absPath.length());
			if (isNestedArchivePath(nextInnerPath)) {
				JarFile jarFile = new JarFile(innerJarFile);
				innerJarFile = resolveNestedJar(jarFile, nextInnerPath);
			}
		} else {
			innerJarFile = new File(outerJar.getName());
		}
		return innerJarFile;
	}

	/**
	 * Returns a jar that contains the contents of the {@code in} stream
	 * specified as {@code absPath} including nested paths.
	 */
	private static JarFile replaceNestedEntry(JarFile outerJar, String absPath,
			InputStream in) throws IOException {
		JarFile jar = null;

		if (isNestedArchivePath(absPath)) {
			JarFile newOuterJar = new JarFile(resolveNestedJar(outerJar,
					absPath));
			String innerJarsPath = absPath.substring(0,
					findLastArchiveEnd(absPath));
			String relNestedPath = absPath.substring(
					findFirstArchiveEnd(absPath) + 1, absPath.length());
			System.out.println("rel path=" + relNestedPath);
			// We now replace everything inside the jar itself
			JarFile modifiedJar = replaceNestedEntry(newOuterJar,
					relNestedPath, in);
			String parentInnerPath = getInnerPath(innerJarsPath);
			System.out.println("rel parent path=" + parentInnerPath);
			// The inner path ends with the first archive
			int pathEnd = absPath.length();
			for (int i = 0; i < archiveExtensions.length; i++) {
				int extensionIndex = absPath.indexOf(archiveExtensions[i]);
				if (extensionIndex != -1) {
					int archiveEnd = extensionIndex + archiveExtensions[i].length();
					if (pathEnd > archiveEnd) {
						pathEnd = archiveEnd;
					}
				}
			}
			FileInputStream fis = new FileInputStream(modifiedJar.getName());
			String innerPath = absPath.substring(0, pathEnd);
			System.out.println("Writing  " + innerPath + " to "
					+ outerJar.getName());
			jar = writeStreamToJar(fis, innerPath, outerJar);
			// The modified archive is deleted at exit only when it is a separate file, not the
			// outer jar itself.
			if (!outerJar.getName().equals(modifiedJar.getName())) {
				File f = new File(modifiedJar.getName());
				f.deleteOnExit();
			}
		} else {
			System.out.println("Writing  " + absPath + " to "
					+ outerJar.getName());
			jar = writeStreamToJar(in, absPath, outerJar);
		}
		return jar;
	}

	/**
	 * Adds the contents of the {@code in} input stream into the specified
	 * {@code jar} as {@code absPath}.
	 * <p>
	 * The {@code absPath} may specify the name of a nested entry inside the
	 * {@code jar}.
	 */
	public static JarFile addStreamToNestedJar(JarFile jar, String absPath,
			InputStream in) throws IOException {
		JarFile addTo = null;

		// For "/lib/a.jar/com/X.class" the archive part is "/lib/a.jar" and the rest is
		// "com/X.class". The +1 below skips the separating slash.
		if (isNestedArchivePath(absPath)) {
			String outerJarPath = absPath.substring(0,
					findFirstArchiveEnd(absPath));
			File outerJar = extractEntry(jar, outerJarPath);
			String relNestedPath = absPath.substring(
					findFirstArchiveEnd(absPath) + 1, absPath.length());
			JarFile outerJarFile = new JarFile(outerJar);
			// Rewrites the extracted temp copy in place. That must finish before the temp file is
			// streamed back into the outer jar, because its bytes become the new entry.
			JarFile newOuterJar = addStreamToNestedJar(outerJarFile,
					relNestedPath, in);
			// Note: we pass the surrounding jar file as we will
			// read the jar file content as InputStream later.
			addTo = writeStreamToJar(new FileInputStream(outerJar.getPath()),
					outerJarPath, jar);
			outerJarFile.close();
			newOuterJar.close();
			outerJar.delete();
		} else {
			addTo = writeStreamToJar(in, absPath, jar);
		}

		return addTo;
	}

	/**
	 * Removes the entries of the specified nodes from the {@code jar}.
	 * <p>
	 * A node path may specify an entry inside a nested archive of the
	 * {@code jar}; that archive is rewritten into the {@code jar}.
	 */
	public static JarFile removeNodesFromJar(JarNodeImpl[] rootNodes, JarFile jar)
			throws IOException {
		// Returns the jar from the last processed node only, or null when rootNodes is empty.
		JarFile addTo = null;

		for (int i = 0; i < rootNodes.length; i++) {
			String absPath = rootNodes[i].getPath();
			if (isNestedArchivePath(absPath)) {
				String outerJarPath = absPath.substring(0,
						findFirstArchiveEnd(absPath));
				File outerJar = extractEntry(jar, outerJarPath);
				String relNestedPath = absPath.substring(
						findFirstArchiveEnd(absPath) + 1, absPath.length());
				// Replace path with relative path for further processing
				rootNodes[i].removePrefix(outerJarPath);
				JarFile outerJarFile = new JarFile(outerJar);
				// Rewrites the extracted archive in place before its bytes are written back into
				// jar.
				JarFile newOuterJar = removeNodesFromJar(
						new JarNodeImpl[] { rootNodes[i] }, outerJarFile);
				// Note: we pass the surrounding jar file as we will
				// read the jar file content as InputStream later.
				addTo = writeStreamToJar(
						new FileInputStream(outerJar.getPath()), outerJarPath,
						jar);
				outerJarFile.close();
				newOuterJar.close();
				outerJar.delete();
			} else {
				addTo = removeEntries(new JarNodeImpl[] { rootNodes[i] }, jar);
			}
			// The file behind jar was rewritten in place; the next node is removed from the new one.
			jar = addTo;
		}

		return addTo;
	}

	/**
	 * Adds the source file or directory to the specified jar at the absolute
	 * path.
	 */
	public static JarFile addFileToNestedJar(String source, String absPath,
			JarFile jar) throws IOException {
		JarFile addTo = null;

		if (isNestedArchivePath(absPath)) {
			String parentJarPath = absPath.substring(0,
					findFirstArchiveEnd(absPath));
			File parentJar = extractEntry(jar, parentJarPath);
			String relNestedPath = absPath.substring(
					findFirstArchiveEnd(absPath) + 1, absPath.length());
			JarFile parentJarFile = new JarFile(parentJar);
			// Rewrites the extracted archive in place before its bytes are written back into jar.
			JarFile newOuterJar = addFileToNestedJar(source, relNestedPath,
					parentJarFile);
			// Note: we pass the surrounding jar file as we
			// will read the jar file content as InputStream later.
			addTo = writeStreamToJar(new FileInputStream(parentJar.getPath()),
					parentJarPath, jar);
			parentJarFile.close();
			newOuterJar.close();
			parentJar.delete();
		} else {
			addTo = addFileOrDirectory(source, absPath, jar);
		}

		return addTo;
	}

	/**
	 * Extracts the content of entry {@code jar} specified as {@code absPath}.
	 * <p>
	 * If {@code absPath} does specify a path inside a nested jar file, it
	 * recursively extracts all jars representing intermediate archives and
	 * creates a well-formed jar file containing for the archive specified as
	 * absolute path.
	 */
	public static File extractEntry(JarFile jar, String absPath)
			throws IOException {
		File result = null;

		// Strip leading '/'
		StringTokenizer toks = new StringTokenizer(absPath, "/");
		if (absPath.startsWith("/")) {
			absPath = absPath.substring(1, absPath.length());
		}
		File tempFile = null;
		boolean isNested = false;
		String ext = ".jar";
		// Stops at the first segment containing an archive extension, but only when the path
		// continues past it. A path ending with that extension keeps scanning and is treated as a
		// plain entry. When several extensions occur in one segment, the last one in
		// archiveExtensions wins.
		while (toks.hasMoreTokens() && !isNested) {
			String tok = toks.nextToken();
			for (int i = 0; i < archiveExtensions.length; i++) {
				String extension = archiveExtensions[i];
				if (tok.indexOf(extension) != -1) {
					ext = extension;
					isNested = true;
				}
			}
			isNested = isNested && !absPath.endsWith(ext);
		}

		if (isNested) {
			String parentJarPath = absPath.substring(0, absPath.indexOf(ext)
					+ ext.length());
			BufferedInputStream bis = new BufferedInputStream(jar
					.getInputStream(new JarEntry(parentJarPath)));
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int count = 0;
			byte[] buffer = new byte[1024];
			while ((count = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			bis.close();
			bos.flush();
			byte[] bytes = bos.toByteArray();
			tempFile = writeTempFile(bytes, "jiclazz", null);
			// Keeps the leading slash: "lib/a.jar/com/X.class" gives "/com/X.class", and the
			// recursive call strips it.
			String relNestedPath = absPath.substring(parentJarPath.length(),
					absPath.length());
			// Recurse this as the path might be nested again
			JarFile tempJar = new JarFile(tempFile);
			result = extractEntry(tempJar, relNestedPath);
			// The intermediate archive is only needed during the recursion; the returned file is a
			// separate temp file.
			tempJar.close();
			tempFile.delete();
		} else {
			JarEntry entry = new JarEntry(absPath);
			byte[] bytes;
			// JarEntry treats a name ending in "/" as a directory, which yields an empty temp file
			// with suffix ".dir". Other entries get ".class" whatever their type.
			if (entry.isDirectory()) {
				bytes = null;
				tempFile = writeTempFile(bytes, "jiclazz", ".dir");
			} else {
				BufferedInputStream bis = new BufferedInputStream(jar
						.getInputStream(entry));
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int count = 0;
				byte[] buffer = new byte[1024];
				while ((count = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, count);
				}
				bis.close();
				bos.flush();
				bytes = bos.toByteArray();
				tempFile = writeTempFile(bytes, "jiclazz", ".class");
			}
			result = tempFile;
		}
		return result;
	}

	/**
	 * Extracts the contents of the node to the {@code target} path and
	 * returns the written file or directory.
	 * <p>
	 * If {@code node} does specify the path inside a nested jar file, it
	 * recursively extracts all jars representing intermediate archives and
	 * creates a well-formed jar file containing for the archive specified as
	 * absolute path.
	 */
	public static File extractNode(JarFile jar, JarNodeImpl node,
			String target) throws IOException {
		File targetFile = null;
		String absPath = node.getPath();
		// Strip leading '/'
		StringTokenizer toks = new StringTokenizer(absPath, "/");
		if (absPath.startsWith("/")) {
			absPath = absPath.substring(1, absPath.length());
		}
		File tempFile = null;
		boolean isNested = false;
		String ext = ".jar";
		while (toks.hasMoreTokens() && !isNested) {
			String tok = toks.nextToken();
			for (int i = 0; i < archiveExtensions.length; i++) {
				String extension = archiveExtensions[i];
				if (tok.indexOf(extension) != -1) {
					ext = extension;
					isNested = true;
				}
			}
			isNested = isNested && !absPath.endsWith(ext);
		}

		if (isNested) {
			String parentJarPath = absPath.substring(0, absPath.indexOf(ext)
					+ ext.length());
			BufferedInputStream bis = new BufferedInputStream(jar
					.getInputStream(new JarEntry(parentJarPath)));
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int count = 0;
			byte[] buffer = new byte[1024];
			while ((count = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			bis.close();
			bos.flush();
			byte[] bytes = bos.toByteArray();
			tempFile = writeTempFile(bytes, "jiclazz", null);
			String relNestedPath = absPath.substring(parentJarPath.length(),
					absPath.length());
			JarFile tempJar = new JarFile(tempFile);
			try {
				// Copy node so we don't modify original node
				JarNodeImpl copyNode = node.deepCopy();
				// Works on a deep copy so the caller's node keeps its full path.
				copyNode.removePrefix("/" + parentJarPath);
				// Recurse this as the path might be nested again
				targetFile = extractNode(tempJar, copyNode,
						target);
			} catch (Exception e) {
				// Failures inside a nested archive go to the caller, with their message.
				throw new IOException(e.getMessage());
			} finally {
				tempJar.close();
				tempFile.delete();
			}
		} else {
			JarEntry entry = new JarEntry(absPath);
			// Nodes with children are directories unless the name is an archive; an archive node
			// is written as one file.
			if (node.hasChildren() && !isArchive(node.getName())) {
				targetFile = new File(target);
				targetFile.mkdirs();
				Iterator it = node.getChildren().iterator();
				while (it.hasNext()) {
					JarNodeImpl child = (JarNodeImpl) it.next();
					String childTarget = target + "/" + child.getName();
					// Rejects child names such as "../x" that would resolve outside the target
					// directory.
					if (!isInsideDirectory(targetFile, childTarget)) {
						throw new IOException("Entry is outside of the target directory: "
								+ child.getName());
					}
					extractNode(jar, child, childTarget);
				}
			} else {
				BufferedInputStream bis = new BufferedInputStream(jar
						.getInputStream(entry));
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int count = 0;
				byte[] buffer = new byte[1024];
				while ((count = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, count);
				}
				bis.close();
				bos.flush();
				byte[] bytes = bos.toByteArray();
				targetFile = writeFile(bytes, target);
			}
		}
		return targetFile;
	}

	private static boolean isInsideDirectory(File dir, String path)
			throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator keeps "/tmp/out" from accepting "/tmp/outside".
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		// Canonical paths resolve ".." segments and symbolic links before the prefix test.
		return new File(path).getCanonicalPath().startsWith(base);
	}

	private static File writeTempFile(byte[] bytes, String prefix,
			String suffix) throws IOException {
		// With a null suffix File.createTempFile uses ".tmp".
		File file = File.createTempFile(prefix, suffix);
		FileOutputStream fos = new FileOutputStream(file);
		// Directory entries have no content; leave the file empty
		if (bytes != null) {
			fos.write(bytes);
		}
		fos.flush();
		fos.close();
		return file;
	}

	private static File writeFile(byte[] bytes, String target)
			throws IOException {
		// Creates or overwrites target; its parent directory must already exist.
		File file = new File(target);
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(bytes);
		fos.flush();
		fos.close();
		return file;
	}

	// -- End of nested archive functions
	/**
	 * Replaces the contents of the MANIFEST.MF in the jar file.
	 */
	public static JarFile replaceManifest(String manifest, JarFile jar)
			throws IOException {
		File buffer = File.createTempFile("jif", null);
		File jarFile = new File(jar.getName());
		copyFile(jarFile, buffer);
		// Open a stream to write the modified jar to
		JarOutputStream jos = new JarOutputStream(new FileOutputStream(buffer));
		// Copy all entry from the original jar
		Enumeration entries = jar.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			// The old manifest is dropped, matched case-insensitively, and the new one is always
			// written last.
			if (!("META-INF/MANIFEST.MF".equalsIgnoreCase(entry.getName()))) {
				// Compressed size is reset so the entry can be recompressed without a size
				// mismatch.
				ZipEntry modEntry = new ZipEntry(entry);
				modEntry.setCompressedSize(-1);
				jos.putNextEntry(modEntry);

				InputStream is = jar.getInputStream(entry);
				int length = 0;
				byte[] buf = new byte[1024];
				while ((length = is.read(buf)) != -1) {
					jos.write(buf, 0, length);
				}
				is.close();
				jos.closeEntry();
			} else {
				// Do not write old entry; we'll write a
				// new manifest below
			}
		}
		// Write the manifest
		jos.putNextEntry(new JarEntry("META-INF/MANIFEST.MF"));
		// Encodes with the platform default charset.
		jos.write(manifest.getBytes());
		jos.closeEntry();
		// Close buffers
		jos.flush();
		jos.close();
		// Replace jar with our buffer file
		copyFile(buffer, jarFile);
		buffer.delete();
		// Return modified jar
		return new JarFile(jarFile);
	}

	/**
	 * Replaces the contents of the entry in the jar file.
	 */
	private static JarFile replaceEntryContent(String content,
			String entryName, JarFile jar) throws IOException {
		File buffer = File.createTempFile("jif", null);
		File jarFile = new File(jar.getName());
		copyFile(jarFile, buffer);
		// Open a stream to write the modified jar to
		JarOutputStream jos = new JarOutputStream(new FileOutputStream(buffer));
		// Copy all entry from the original jar
		Enumeration entries = jar.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			if (!(entryName.equalsIgnoreCase(entry.getName()))) {
				// Compressed size is reset so the entry can be recompressed without a size
				// mismatch.
				ZipEntry modEntry = new ZipEntry(entry);
				modEntry.setCompressedSize(-1);
				jos.putNextEntry(modEntry);

				InputStream is = jar.getInputStream(entry);
				int length = 0;
				byte[] buf = new byte[1024];
				while ((length = is.read(buf)) != -1) {
					jos.write(buf, 0, length);
				}
				is.close();
				jos.closeEntry();
			} else {
				// Do not write old entry; we'll write a
				// new entry with the replaced value below
			}
		}
		// Write the updated value
		jos.putNextEntry(new JarEntry(entryName));
		jos.write(content.getBytes());
		jos.closeEntry();
		// Close buffers
		jos.flush();
		jos.close();
		// Replace jar with our buffer file
		copyFile(buffer, jarFile);
		buffer.delete();
		// Return modified jar
		return new JarFile(jarFile);
	}

	private static JarFile addFileOrDirectory(String source, String entryName,
			JarFile jar) throws IOException {
		File buffer = File.createTempFile("jif", null);
		File jarFile = new File(jar.getName());
		copyFile(jarFile, buffer);
		// Open a stream to write the modified jar to
		JarOutputStream jos = new JarOutputStream(new FileOutputStream(buffer));
		File sourceFile = new File(source);
		// A directory's entry name ends with "/", also when the old entry is skipped below
		if (sourceFile.isDirectory() && !entryName.endsWith("/")) {
			entryName += "/";
			System.out.println("Adding dir with path " + entryName + " "
					+ sourceFile.getPath());
		}
		// Copy all entry from the original jar
		Enumeration entries = jar.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			if (!(entryName.equalsIgnoreCase(entry.getName()))) {
				// Create new entry with modified size
				ZipEntry modEntry = new ZipEntry(entry);
				// Compressed size is reset so the entry can be recompressed without a size
				// mismatch.
				modEntry.setCompressedSize(-1);
				jos.putNextEntry(modEntry);

				InputStream is = jar.getInputStream(entry);
				int length = 0;
				byte[] buf = new byte[1024];
				while ((length = is.read(buf)) != -1) {
					jos.write(buf, 0, length);
				}
				is.close();
				jos.closeEntry();
			} else {
				// Do not write old entry; we'll write
				// a new entry with the replaced value below
			}
		}
		// Write the updated value
		jos.putNextEntry(new JarEntry(entryName));
		if (!sourceFile.isDirectory()) {
			BufferedInputStream bis = new BufferedInputStream(
					new FileInputStream(sourceFile));
			int count = 0;
			byte[] buf = new byte[1024];
			while ((count = bis.read(buf)) != -1) {
				jos.write(buf, 0, count);
			}
			jos.flush();
			bis.close();
		}
		jos.closeEntry();
		// Close buffers
		jos.flush();
		jos.close();
		// Replace jar with our buffer file
		copyFile(buffer, jarFile);
		buffer.delete();
		// Return modified jar
		return new JarFile(jarFile);
	}

	private static JarFile removeEntries(JarNodeImpl[] rootChildNodes, JarFile jar)
			throws IOException {
		File origJarFile = File.createTempFile("jif", null);
		File jarFile = new File(jar.getName());
		copyFile(jarFile, origJarFile);

		// Keys are paths without the leading slash; values are unused, only presence matters.
		Map namesToRemove = new HashMap();
		for (int i = 0; i < rootChildNodes.length; i++) {
			namesToRemove.put(stripLeadingSlash(rootChildNodes[i].getPath()),
					rootChildNodes[i].getPath());
			if (rootChildNodes[i].hasChildren()) {
				List descendants = rootChildNodes[i]
						.collectDescendants(null);
				for (Iterator iter = descendants.iterator(); iter.hasNext();) {
					JarNodeImpl element = (JarNodeImpl) iter.next();
					namesToRemove.put(stripLeadingSlash(element.getPath()),
							element.getPath());
				}
			}
		}

		// Open a stream to write the modified jar to
		JarOutputStream jos = new JarOutputStream(new FileOutputStream(
				origJarFile));
		// Copy all entry from the original jar
		Enumeration entries = jar.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			// Entry names lose a trailing slash before lookup, so the entry "com/foo/" matches a
			// node path "/com/foo".
			if (namesToRemove.get(stripTrailingSlash(entry.getName())) == null) {
				// Create new entry with modified size
				ZipEntry modEntry = new ZipEntry(entry);
				// Compressed size is reset so the entry can be recompressed without a size
				// mismatch.
				modEntry.setCompressedSize(-1);
				jos.putNextEntry(modEntry);

				InputStream is = jar.getInputStream(entry);
				int length = 0;
				byte[] buf = new byte[1024];
				while ((length = is.read(buf)) != -1) {
					jos.write(buf, 0, length);
				}
				is.close();
				jos.closeEntry();
			} else {
				// Skip the removed entry
			}
		}

		// Close buffers
		jos.flush();
		jos.close();

		// Replace jar with our buffer file
		copyFile(origJarFile, jarFile);
		origJarFile.delete();
		// Return modified jar
		return new JarFile(jarFile);
	}

	/**
	 * Replaces or adds the single entry absPath in a jar that is not nested. The old entry is
	 * matched case-insensitively, and the new one is written after all others. The file behind jar
	 * is rewritten in place, so callers must continue with the returned JarFile. The stream is
	 * consumed and closed here.
	 */
	private static JarFile writeStreamToJar(InputStream is, String absPath,
			JarFile jar) throws IOException {
		// Strip leading '/'
		if (absPath.startsWith("/")) {
			absPath = absPath.substring(1, absPath.length());
		}
		if (isNestedArchivePath(absPath)) {
			throw new IOException("Path is inside a embedded jar: " + absPath);
		}
		File buffer = File.createTempFile("jif", null);
		File jarFile = new File(jar.getName());
		copyFile(jarFile, buffer);
		// Open a stream to write the modified jar to
		JarOutputStream jos = new JarOutputStream(new FileOutputStream(buffer));
		// Copy all entries from the original jar
		Enumeration entries = jar.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			// Also copy all entries from the original jar except the one with
			// absPath, which we will replace by our stream.
			if (!(absPath.equalsIgnoreCase(entry.getName()))) {
				// Create new entry with modified size
				ZipEntry modEntry = new ZipEntry(entry);
				// A compressed size of -1 lets JarOutputStream recompress the entry. Otherwise the
				// size copied from the source entry would have to match the new compressed output
				// exactly, or the write fails with a ZipException.
				modEntry.setCompressedSize(-1);
				jos.putNextEntry(modEntry);

				InputStream zipIs = jar.getInputStream(entry);
				byte[] buf = new byte[1024];
				int length = 0;
				while ((length = zipIs.read(buf)) != -1) {
					jos.write(buf, 0, length);
				}
				zipIs.close();
				jos.closeEntry();
			}
		}
		// Add the new entry
		jos.putNextEntry(new JarEntry(absPath));
		int count = 0;
		byte[] buf = new byte[1024];
		while ((count = is.read(buf)) != -1) {
			jos.write(buf, 0, count);
		}
		is.close();
		jos.closeEntry();
		// Close buffers
		jos.flush();
		jos.close();
		// Replace old jar by the new copy
		copyFile(buffer, jarFile);
		// Clean up
		buffer.delete();
		// Return modified jar
		return new JarFile(jarFile);
	}

	public static void openFile(String path) throws IOException {
		// Passing arguments as an array keeps a path with spaces as one argument. The process is
		// started and not waited for.
		String[] execArgs = new String[2];
		execArgs[0] = "open";
		execArgs[1] = path;
		Runtime.getRuntime().exec(execArgs, null, new File("/tmp"));
	}

	private static void copyFile(File srcFile, File dstFile) throws IOException {
		FileChannel src = new FileInputStream(srcFile).getChannel();
		// FileOutputStream truncates dstFile before copying.
		FileChannel dst = new FileOutputStream(dstFile).getChannel();
		src.transferTo(0, src.size(), dst);
		src.close();
		dst.close();
	}

	/**
	 * Throws if file is missing or not writable. A directory's children are deleted first because
	 * File.delete does not remove non-empty directories.
	 */
	public static void deleteRecursively(final File file) throws IOException {
		if (!file.exists()) {
			throw new IOException("File does not exist.");
		}
		if (!file.canWrite()) {
			throw new IOException("Unsufficient access rights.");
		}
		if (file.isDirectory()) {
			for (int i = 0; i < file.listFiles().length; i++) {
				deleteRecursively(file.listFiles()[i]);
			}
		}
		// When File.delete fails, rm -rf is tried from the parent directory; the method still
		// throws if the file exists afterwards.
		if (!file.delete()) {
			String[] rmArgs = new String[3];
			rmArgs[0] = "rm";
			rmArgs[1] = "-rf";
			rmArgs[2] = file.getPath();
			Process rm = Runtime.getRuntime().exec(rmArgs, null,
					new File(file.getParent()));
			try {
				rm.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (file.exists()) {
				throw new IOException("File in use.");
			}
		}
	}

	private static String getInnerPath(String path) {
		int start = -1;
		int end = path.length();
		String modPath = path;
		for (int i = 0; i < archiveExtensions.length; i++) {
			if (path.toLowerCase().endsWith(archiveExtensions[i])) {
				String suffix = path.substring(path.length()
						- archiveExtensions[i].length(), path.length());
				end = suffix.lastIndexOf(archiveExtensions[i]);
			}
		}
		for (int i = 0; i < archiveExtensions.length; i++) {
			if (path.toLowerCase().lastIndexOf(archiveExtensions[i], end) != -1) {
				int endExtension = path.lastIndexOf(archiveExtensions[i], end)
						+ archiveExtensions[i].length();
				if (endExtension > start) {
					start = endExtension;
				}
			}
		}
		if (start > -1) {
			modPath = path.substring(start, path.length());
		}
		return modPath;
	}

	/**
	 * Index just past the archive extension that ends earliest, using each extension's first
	 * occurrence, or path.length() if there is none. For "a.jar/b.war/c" this is 5.
	 */
	private static int findFirstArchiveEnd(String path) {
		int start = path.length();
		for (int i = 0; i < archiveExtensions.length; i++) {
			int archiveStart = path.toLowerCase().indexOf(archiveExtensions[i]);
			if (archiveStart != -1) {
				int archiveEnd = archiveStart + archiveExtensions[i].length();
				if (start > archiveEnd) {
					start = archiveEnd;
				}
			}
		}
		return start;
	}

	/**
	 * Index just past the archive extension that ends latest, or -1 if there is none. For
	 * "a.jar/b.war/c" this is 11.
	 */
	private static int findLastArchiveEnd(String path) {
		int start = -1;
		for (int i = 0; i < archiveExtensions.length; i++) {
			int archiveStart = path.toLowerCase().lastIndexOf(archiveExtensions[i]);
			if (archiveStart != -1) {
				int archiveEnd = archiveStart + archiveExtensions[i].length();
				if (start < archiveEnd) {
					start = archiveEnd;
				}
			}
		}
		return start;
	}

	private static String stripLeadingSlash(String path) {
		if (path.startsWith("/")) {
			path = path.substring(1, path.length());
		}
		return path;
	}
	
	private static String stripTrailingSlash(String path) {
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

}

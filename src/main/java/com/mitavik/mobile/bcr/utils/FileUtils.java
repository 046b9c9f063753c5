package com.mitavik.mobile.bcr.utils;

import android.os.Environment;
import android.os.StatFs;

import com.mitavik.mobile.bcr.log.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Random;

public class FileUtils {

	/**
	 * Reads from stream and returns array of bytes.
	 *
	 * Use only for small streams.
	 *
	 * @param inputStream
	 *            Where to read bytes from.
	 *
	 * @return Array of bytes.
	 * @throws IOException if any I/O error occurs
	 */
	public static byte[] getBytes(InputStream inputStream) throws IOException {
		// Each read takes at most 64 KiB; the result grows in memory, so the whole stream must fit
		// in the heap.
		final int bufferSize = 64 * 1024;

		// For a ByteArrayInputStream, available() is the exact count of remaining bytes, so one
		// read into an array of that size returns everything left.
		if (inputStream instanceof ByteArrayInputStream) {
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer, 0, size);
			return buffer;
		}

		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		final byte[] buffer = new byte[bufferSize];
		// Reads until end of stream (-1); a read that returns 0 only adds nothing and the loop
		// goes on.
		for (;;) {
			int count = inputStream.read(buffer, 0, buffer.length);
			if (count == -1) {
				break;
			}

			byteOutputStream.write(buffer, 0, count);
		}

		return byteOutputStream.toByteArray();
	}

    /**
     * Copies file from one path to another
     *
     * @param srcPath source file path
     * @param dstPath destination file path
     * @throws IOException if any I/O error occurs
     */
	public static void copyFile(String srcPath, String dstPath) throws IOException {
		InputStream input = new FileInputStream(new File(srcPath));
		try {
			copyToFile(input, new File(dstPath));
		} finally {
			input.close();
		}
	}

	/**
	 * Closes only the output it opens; the caller keeps ownership of inputStream and must close
	 * it. An existing destination file is truncated and overwritten.
	 */
	private static void copyToFile(InputStream inputStream, File destFile) throws IOException {
		OutputStream out = new FileOutputStream(destFile);
		try {
			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = inputStream.read(buffer)) >= 0) {
				out.write(buffer, 0, bytesRead);
			}
		} finally {
			out.close();
		}
	}

    /**
     * Copies data to specified path
     *
     * @param data     data to be written to file
     * @param destFile destination file
     * @throws IOException if any I/O error occurs
     */
	public static void copyToFile(byte[] data, File destFile) throws IOException {
		InputStream inputStream = new ByteArrayInputStream(data);
		copyToFile(inputStream, destFile);
	}

    /**
     * Generates unique directory
     *
     * @param root root directory
     * @param prefix due to this value will be begin directory name
     * @return the generated directory
     * @throws IOException if any I/O error occurs
     */
	public static File createUniqueDirectory(final File root, final String prefix) throws IOException {
		File result;
		// Tries random suffixes (possibly negative, e.g. prefix + "-12345") until the name is
		// unused. The check and mkdir are separate steps, so a directory created in between makes
		// mkdir fail and throws IOException.
		do {
			result = new File(root, prefix + new Random().nextInt());
		} while (result.exists());

		final boolean mkDirResult = result.mkdir();
		if (!mkDirResult) {
			throw new IOException("failed to create directory: " + result.getAbsolutePath());
		}

		return result;
	}

    /**
     * Deletes files in root which were last modified more than updateLimit milliseconds ago
     *
     * @param root root directory
     * @param updateLimit specifies last modified limit
     * @throws IOException if any I/O error occurs
     */
	public static void deleteOldFiles(File root, long updateLimit) throws IOException {
		File[] files = root.listFiles();
		if (files == null) {
			throw new IOException("failed to list directory: " + root.getAbsolutePath());
		}
		for (File file : files) {
			// Age is now minus lastModified in milliseconds; a file whose age equals updateLimit
			// exactly is kept.
			if (System.currentTimeMillis() - file.lastModified() > updateLimit) {
				deleteFile(file);
			}
		}
	}

    /**
     * Deletes file by specified path
     *
     * @param path specifies file path to be deleted
     * @throws IOException if any I/O error occurs
     */
	public static void deleteFile(File path) throws IOException {
		if (path.exists()) {
			if (path.isDirectory()) {
				// Children go first because File.delete fails on a non-empty directory.
				for (File file : path.listFiles()) {
					deleteFile(file);
				}
			}
			// The first failed delete stops the walk with IOException; entries already removed
			// stay removed.
			final boolean deleteResult = path.delete();
			if (!deleteResult) {
				throw new IOException("failed to delete path: " + path.getAbsolutePath());
			}
		}
	}

    /**
     * Checks that external storage is available
     *
     * @return True if external storage is available
     */
	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

    /**
     * Returns actual free space of SD card
     *
     * @return number of free bytes
     */
	@SuppressWarnings("deprecation")
	public static long getSdcardFreeBytesCount() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are long, so the product does not overflow int; e.g. 4096-byte blocks *
		// 1,000,000 blocks = 4,096,000,000 bytes.
		return availableBlocks * blockSize;
	}

    /**
     * Creates file in specified path
     *
     * @param destinationFile specifies file path to be created
     * @throws IOException if any I/O error occurs
     */
	public static void createFile(File destinationFile) throws IOException {
		// An existing path is left as is, even if it is a directory.
		if (!destinationFile.exists()) {
			try {
				boolean creatingResult = destinationFile.createNewFile();
				if (!creatingResult) {
					throw new IOException("File not created");
				}
				if (!destinationFile.isFile()) {
					throw new IOException("Not a file");
				}
			} catch (IOException e) {
				// Every failure, including the two thrown above, is replaced by a more specific
				// storage error where one applies.
				throw checkSaveEnable(e);
			}
		}
	}

	/**
	 * Returns rather than throws so the caller decides. Unmounted storage is checked before free
	 * space; if neither applies the original exception comes back unchanged.
	 */
	public static IOException checkSaveEnable(IOException exception) {
		if (!isExternalStorageAvailable()) {
			return new NoSdCard();
		}
		if (getSdcardFreeBytesCount() == 0) {
			return new NotEnoughScapeException("SD card is full");
		}

		return exception;
	}

	private static final String[] RESTRICTED_NAMES = {"CON", "NUL", "PRN", "AUX", "COM1", "COM2", "COM3", "COM4", "COM5",
            "COM6", "COM7", "COM8", "COM9", "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9" };

	public static String normalizeName(String string) {
		if(string == null){
			return null;
		}

		// Strips the characters : * ? " < > | / and \; e.g. "a:b?.txt" becomes "ab.txt".
		string = string.replaceAll(":|\\*|\\?|\"|<|>|\\||\\/|\\\\", "");
		// Reserved names match only the whole name, ignoring case, so "con" is rejected but
		// "CON.txt" passes.
		String upperCase = string.toUpperCase(Locale.getDefault());
		for (String type : RESTRICTED_NAMES) {
			if (type.equals(upperCase)) {
				return null;
			}
		}
		// A name made only of stripped characters, e.g. "::", yields null.
		if (string.equals("")) {
			string = null;
		}
		return string;
	}

	/**
	 * @param file1
	 *            Where to read bytes from.
	 *
	 * @return Array of bytes.
	 * @throws IOException if any I/O error occurs
	 */
	public static byte[] loadDataFromStream(File file1) throws IOException {
		// The stream opened here is closed by the overload below.
		FileInputStream fis = new FileInputStream(file1);
		return loadDataFromStream(fis);
	}

    /**
     * @param inputStream
     *            Where to read bytes from.
     *
     * @return Array of bytes.
     * @throws IOException if any I/O error occurs
     */
	public static byte[] loadDataFromStream(InputStream inputStream) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(inputStream);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			int len = 4096;
			byte[] buf = new byte[len];
			int curRead;
			// With a positive length, read returns at least 1 byte or -1, so the loop ends only at
			// end of stream.
			while ((curRead = bis.read(buf, 0, len)) > 0) {
				baos.write(buf, 0, curRead);
			}
			baos.flush();
			return baos.toByteArray();
		} catch (EOFException e) {
			Logger.e("FileUtils", e);
			return null;
		} finally {
			// Closes the caller's stream on every path, whether the read succeeded or failed.
			CloseableUtils.close(inputStream);
		}
	}
}

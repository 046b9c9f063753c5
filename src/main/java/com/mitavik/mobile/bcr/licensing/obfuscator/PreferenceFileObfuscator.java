package com.mitavik.mobile.bcr.licensing.obfuscator;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.CloseableUtils;
import com.mitavik.mobile.bcr.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class PreferenceFileObfuscator {

	private static final String TAG = "PreferenceFileObfuscator";

	private final String _securePath;
	private final String _secureFileName;
	private final Obfuscator _obfuscator;

	public PreferenceFileObfuscator(String securePath, String secureFileName, Obfuscator obfuscator) {
		_securePath = securePath;
		_secureFileName = secureFileName;
		_obfuscator = obfuscator;
	}

	/**
	 * An IOException from the read or the write is only logged. If the read fails, nothing is
	 * written, so the existing entries stay on disk.
	 */
	public void putString(String key, String value) {
		try {
			HashMap<String, String> map = getMapFromSecureFile(_obfuscator);
			map.put(key, value);
			writeMapToSecureFile(map, _obfuscator);
		} catch (IOException e) {
			Logger.w(TAG, "putString failed");
		}
	}

	/**
	 * Returns defValue for an absent key, but null when the read throws, because value is only set
	 * inside the try. An ArrayIndexOutOfBoundsException is handled the same way as an IOException.
	 */
	public String getString(String key, String defValue) {
		String value = null;

		try {
			HashMap<String, String> map = getMapFromSecureFile(_obfuscator);
			value = map.get(key);
			if (value == null) {
				value = defValue;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			Logger.w(TAG, "getString failed");
		} catch (IOException e) {
			Logger.w(TAG, "getString failed");
		}

		return value;
	}

	private void writeMapToSecureFile(HashMap<String, String> map, Obfuscator obfuscator) throws IOException {

		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
		objectStream.writeObject(map);
		// The map is serialized and encoded in memory before the file is opened, so a failure here
		// leaves the old file untouched.
		byte[] fileBytes = byteStream.toByteArray();
		fileBytes = obfuscator.obfuscate(fileBytes);

		BufferedOutputStream writer = null;
		try {
			writer = getSecureFileWriter();
			writer.write(fileBytes);
		} finally {
			// Closed in finally so the stream is released even when write throws.
			CloseableUtils.close(writer);
		}
	}

	private BufferedOutputStream getSecureFileWriter() throws IOException {
		File dir = new File(_securePath);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				throw new IOException("create directory failed");
			}
		}

		// The stream opens with append=false, which truncates the file, so each write replaces the
		// whole previous map.
		File sLfDir = new File(_securePath, _secureFileName);

		BufferedOutputStream os = new BufferedOutputStream(
		new FileOutputStream(sLfDir, false));
		return os;
	}

	private HashMap<String, String> getMapFromSecureFile(Obfuscator obfuscator) throws IOException {
		HashMap<String, String> map;
		try {
			byte[] fileBytes = getSecureFileBytes();

			// If the file bytes array is empty, return an empty hash map
			if (fileBytes.length == 0) {
				map = new HashMap<String, String>();
			} else {

				fileBytes = obfuscator.unobfuscate(fileBytes);

				ByteArrayInputStream byteStream = new ByteArrayInputStream(
						fileBytes);
				ObjectInputStream objectStream = new ObjectInputStream(
						byteStream);
				// The cast is unchecked: the bytes must be what writeMapToSecureFile wrote.
				map = (HashMap<String, String>) objectStream.readObject();
			}
		} catch (NegativeArraySizeException e) {
			// this is a runtime exception, we decided to swallow it
			Logger.e(TAG, "getMapFromSecureFile failed", e);
			map = new HashMap<String, String>();
		} catch (ValidationException e) {
			// Invalid? Start over with a fresh mapping.
			Logger.e(TAG, "getMapFromSecureFile failed", e);
			map = new HashMap<String, String>();
		} catch (ClassNotFoundException e) {
			// A class missing at read time is treated the same way as unreadable data.
			Logger.e(TAG, "getMapFromSecureFile failed", e);
			map = new HashMap<String, String>();
		}
		return map;
	}

	private byte[] getSecureFileBytes() throws IOException {

		FileInputStream reader = null;
		byte[] fileBytes;
		try {

			// The directory is also created here, not only in getSecureFileWriter, because a read
			// can come before any write.
			File dir = new File(_securePath);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					throw new IOException("create directory failed");
				}
			}

			File sLfDir = new File(_securePath, _secureFileName);

			FileUtils.createFile(sLfDir);

			reader = new FileInputStream(sLfDir);
			// The long length is cast to int. A zero-length file gives an empty array, which
			// getMapFromSecureFile turns into an empty map.
			fileBytes = new byte[(int) sLfDir.length()];
			reader.read(fileBytes);
		} finally {
			CloseableUtils.close(reader);
		}

		return fileBytes;
	}


}

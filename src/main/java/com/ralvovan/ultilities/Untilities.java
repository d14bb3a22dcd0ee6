/*
 * Helpers for saving, reading, copying and cutting files in one folder on external storage, plus
 * JSON message building, file search and device checks. Writers first get the folder from
 * folder(), which creates it, and then go through write or copy. Both of those log any IOException
 * and return "" instead of throwing. The readers also answer "" on failure. splitAudio is the only
 * method that lets its IOException reach the caller.
 */
package com.ralvovan.ultilities;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Untilities {
	private static final String TAG = "Untilities";
	private static final String FOLDER = "/FileTransferSenderService";

	public static String createMessage(String type, String data) {
		// Quotes data as a JSON string, so createMessage("T", "a\"b") gives
		// {"type":"T","data":"a\"b"}. createMessageFromJSONString inserts its json text unquoted.
		return createMessageFromJSONString(type, JSONObject.quote(data));
	}
	public static String createMessageFromJSONString(String type, String json) {
		return "{\"type\":" + JSONObject.quote(type) + ",\"data\":" + json + "}";
	}
	private static File folder() {
		File dir = new File(Environment.getExternalStorageDirectory(), FOLDER);
		// The result of mkdirs is ignored, so a failed creation only shows up later as an
		// IOException from the write.
		dir.mkdirs();
		return dir;
	}
	// Returns the path below external storage, or "" when nothing was written
	private String write(String fileName, byte[] data) {
		try {
			Files.write(new File(folder(), fileName).toPath(), data);
			// This path is relative to external storage, for example
			// "/FileTransferSenderService/a.txt". copy, unlike write, returns an absolute path.
			return FOLDER + "/" + fileName;
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return "";
		}
	}
	private String copy(InputStream in, File out) {
		// try-with-resources closes the caller's stream on success and on failure alike.
		try (InputStream stream = in) {
			out.getParentFile().mkdirs();
			Files.copy(stream, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return out.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return "";
		}
	}
	public String savingData(Context context, String fileName, String data) {
		return write(fileName, data.getBytes(StandardCharsets.UTF_8));
	}
	public String savingImageFile(Context context, String imageBase64, String name) {
		try {
			// Base64.decode throws IllegalArgumentException on bad input, and that is mapped to ""
			// like a write failure.
			return write(name + ".jpg", Base64.decode(imageBase64, Base64.DEFAULT));
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
	public String readSavedData(Context context, String filePath) {
		return getTextDataFromFilePath(context, filePath);
	}
	public String getTextDataFromFilePath(Context context, String filePath) {
		try {
			return new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return "";
		}
	}
	public String splitAudio(String fileName, String path, int startByte, int endByte) throws IOException {
		byte[] audio = Files.readAllBytes(new File(path).toPath());
		File out = new File(folder(), fileName);
		// endByte counts bytes dropped from the end. For 100 bytes with startByte 10 and endByte
		// 40, indexes 10 to 59 are kept. If the start is past the end index, copyOfRange throws
		// IllegalArgumentException.
		Files.write(out.toPath(), Arrays.copyOfRange(audio, startByte, audio.length - endByte));
		return out.getAbsolutePath();
	}
	public String saveAudioFile(String fullPath, InputStream audio) {
		return copy(audio, new File(fullPath));
	}
	public String getImagePathFromInputStreamUri(Context context, Uri uri) {
		try {
			// The name includes the current time in milliseconds, so only picks made within the
			// same millisecond overwrite each other.
			return copy(context.getContentResolver().openInputStream(uri),
					new File(folder(), "photo" + System.currentTimeMillis() + ".jpg"));
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return "";
		}
	}
	public void findSAFs(File dir, String[] exts, List<String> found) {
		File[] files = dir.listFiles();
		// listFiles gives null for a folder that is missing or unreadable, and that branch is
		// skipped instead of failing.
		if (files == null) return;
		for (File file : files) {
			if (file.isDirectory()) {
				findSAFs(file, exts, found);
				continue;
			}
			for (String ext : exts) {
				// The suffix match is case-sensitive, so ".mp3" misses "A.MP3". The break adds
				// each file at most once even when several extensions match.
				if (file.getName().endsWith(ext)) {
					found.add(file.getAbsolutePath());
					break;
				}
			}
		}
	}
	public String getCountryCode(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String code = telephony.getSimCountryIso();
		// Falls back from the SIM country to the network country to the locale country, then
		// upper-cases the result, so "de" gives "DE".
		if (TextUtils.isEmpty(code)) code = telephony.getNetworkCountryIso();
		if (TextUtils.isEmpty(code)) code = Locale.getDefault().getCountry();
		return code.toUpperCase(Locale.ROOT);
	}
	public String isStoreVersion(Context context) {
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		// Only the Play Store installer package gives "true", and a null installer gives "false".
		return String.valueOf("com.android.vending".equals(installer));
	}
}

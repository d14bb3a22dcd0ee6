/*
 * Maps a Uri to a path. A file: Uri gives its own path, and every other scheme goes to
 * PhotoWatch.getRealPathFromUri.
 */
package com.ralvovan.ultilities;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.ralvovan.activities.PhotoWatch;

public class RealPathUtil {
	public static String getPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		return PhotoWatch.getRealPathFromUri(context, uri);
	}
}

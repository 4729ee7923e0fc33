package sk.zalmezo.framework.helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sk.zalmezo.framework.ApplicationFramework;

public class Helper {

	/**
	 * A null format gives day, month, year, hours and minutes, as "16.12.2026 14:05".
	 */
	public static String getTimeAsText(long time, String format) {
		return new SimpleDateFormat(format != null ? format : "dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(time));
	}

	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static float convertDpToPixel(float dp) {
		return dp * ApplicationFramework.getApplication().getResources().getDisplayMetrics().density;
	}

	/**
	 * PendingIntents must say whether they are mutable from API 23 on; these never are.
	 */
	public static int addImmutableFlag(int flags) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return flags | PendingIntent.FLAG_IMMUTABLE;
		}
		return flags;
	}

	/**
	 * The app's own folder on shared storage, or its internal files folder when that is missing.
	 */
	public static File getAppStorageDirectory(Context context) {
		File dir = context.getExternalFilesDir(null);
		return dir != null ? dir : context.getFilesDir();
	}

	/**
	 * Lets every app that can handle the intent read and write the uri.
	 */
	public static void grantPermissionReadWrite(Context context, Intent intent, Uri uri) {
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
			context.grantUriPermission(info.activityInfo.packageName, uri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
	}
}

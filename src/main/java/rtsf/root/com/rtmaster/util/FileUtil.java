package rtsf.root.com.rtmaster.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Uris of app files that other apps (camera, crop) write into.
 */
public class FileUtil {
    /**
     * Must equal the authority of the FileProvider declared in the manifest;
     * FileProvider.getUriForFile throws IllegalArgumentException for an unknown authority or a
     * file outside its configured paths.
     */
    public static final String AUTHORITY = "rtsf.root.com.rtmaster.fileprovider";

    /**
     * A content Uri of the app's FileProvider from Android 7 on, a file Uri before.
     */
    public static Uri getUriForFile(Context context, File file) {
        // From Android 7 on, handing a file Uri to another app raises FileUriExposedException for
        // apps targeting that level, so a content Uri is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Uri of a file in the external cache folder (the internal one when there is no external
     * storage); the same name always gives the same file.
     */
    public static Uri getCacheUri(Context context, String fileName) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is not mounted.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return getUriForFile(context, new File(dir, fileName));
    }
}

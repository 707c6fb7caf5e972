package config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Where trajectory files are uploaded: the manifest's meta-data "trajectory_upload_url".
 */
public final class UploadConfig {
    private static final String META_UPLOAD_URL = "trajectory_upload_url";

    private UploadConfig() {
    }

    /** The upload URL, or "" when the manifest sets none. */
    public static String getUploadUrl(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String url = info.metaData == null ? null : info.metaData.getString(META_UPLOAD_URL);
            return url == null ? "" : url;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

/*
 * Requests and checks runtime permissions; the audio request uses code 1 and the storage request
 * code 0, which the activity's permission-result callback receives.
 */
package app.channels;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static void requestAudioPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.READ_MEDIA_AUDIO}, 1);
    }

    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
    }

    public static boolean hasPermission(Context context, String permission) {
        // True only when the permission is currently granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

}

/*
 * Stand-in for the image cropper's read-permission check (gone from the cropper version the
 * registry serves): a content uri needs READ_EXTERNAL_STORAGE until it is granted.
 */
package app.crop.intent;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

public final class CropPermissions {
    public static boolean isReadPermissionRequired(Context context, Uri uri) {
        // The cropper instead tries to open the uri to decide. Here only the content scheme
        // counts.
        return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }
}

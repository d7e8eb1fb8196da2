package app.crop.intent;

import android.net.Uri;
import android.os.Build;

import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageView;

public final class CropUriHandler implements c.a.g.b_2 {

    /*
    Handles the picked image uri.
     */
    @Override
    public final void a(Object o) {
        final CropImageActivity activity = this.activity;
        Uri uri = (Uri) o;
        // A null uri only triggers F; the non-null branch below is skipped.
        if (uri == null) {
            activity.F();
        }
        if (uri != null) {
            // Stored before branching, so the direct load reads the uri from C.
            activity.C = uri;
            // requestPermissions exists only from API 23. Below that, the image loads directly.
            if (CropPermissions.isReadPermissionRequired(activity, uri)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 201);
            } else {
                CropImageView view = activity.E;
                // With no view attached, the load is skipped.
                if (view != null) {
                    view.setImageUriAsync(activity.C);
                }
            }
        }
    }

    public CropUriHandler(CropImageActivity activity) {
        this.activity = activity;
    }

    private final CropImageActivity activity;

}

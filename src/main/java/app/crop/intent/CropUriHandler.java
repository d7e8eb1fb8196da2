package app.crop.intent;

import android.net.Uri;
import android.os.Build;

import androidx.activity.result.ActivityResultCallback;

import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageView;

public final class CropUriHandler implements ActivityResultCallback<Object> {

    /*
    Handles the picked image uri.
     */
    @Override
    public final void onActivityResult(Object o) {
        final CropImageActivity activity = this.activity;
        Uri uri = (Uri) o;
        // A null uri cancels the crop; the non-null branch below is skipped.
        if (uri == null) {
            activity.setResultCancel();
        }
        if (uri != null) {
            // requestPermissions exists only from API 23. Below that, the image loads directly.
            if (CropPermissions.isReadPermissionRequired(activity, uri)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 201);
            } else {
                // The served cropper keeps its picked uri and view private: the view is found by id and given the uri.
                CropImageView view = activity.findViewById(com.canhub.cropper.R.id.cropImageView);
                // With no view attached, the load is skipped.
                if (view != null) {
                    view.setImageUriAsync(uri);
                }
            }
        }
    }

    public CropUriHandler(CropImageActivity activity) {
        this.activity = activity;
    }

    private final CropImageActivity activity;

}

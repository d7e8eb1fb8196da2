package app.crop.view;

import com.canhub.cropper.CropImageView;

/**
 * Crop image view pair.
 */
public final class CropViewPair {

    /**
     * Instance.
     *
     * @param first First.
     * @param second Second.
     */
    public CropViewPair(CropImageView first, CropImageView second) {
        // Both views are kept as given. Neither is checked for null.
        this.first = first;
        this.second = second;
    }

    public final CropImageView first;

    public final CropImageView second;

}

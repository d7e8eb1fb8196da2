/*
 * Stand-in for the ScaleRatingBar library (not served by any registry here): a plain star rating
 * bar, the platform's, with the rating the screens read and set.
 */
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

public class ScaleRatingBar extends AppCompatRatingBar {
    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always five stars, ignoring srb_numStars, which the library reads.
        setNumStars(5);
        setStepSize(1f);
    }
}

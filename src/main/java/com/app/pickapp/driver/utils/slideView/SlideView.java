/*
 * Implements a slide-to-confirm control: a RelativeLayout holding a draggable thumb image and an
 * optional centred label, configured from SlideView XML attributes. One touch listener moves the
 * thumb horizontally between its resting x and the right edge, and reports progress as a
 * percentage through notifyProgress. In autocomplete mode, releasing the thumb animates it either
 * back to its start or on to the end, depending on the centerX threshold. Reaching the end fires
 * the finish and complete callbacks and leaves the slider locked until reset is called. Without
 * autocomplete, the thumb stays where it was released.
 */
package com.app.pickapp.driver.utils.slideView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorUpdateListener;

import com.app.pickapp.driver.R;
import app.base.driver.ui.SlideViewAttrs;
import app.base.driver.ui.feedback.callbacks.SlideChangeListener;
import app.base.driver.ui.feedback.callbacks.SlideFinishListener;
import androidx.lifecycle.MutableLiveData;

public class SlideView extends RelativeLayout {
    public String slideText;
    public int textSize ;
    public Integer textColor ;

    /**
     * Scales dp by densityDpi over the 160 baseline and truncates the result; at 480 dpi, 60dp
     * gives 180 px.
     */
    public static int dpToPx(float dp, Context context) {
        return (int) (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public ImageView thumbView;
    public Drawable backgroundDrawable;
    /**
     * Gates the touch listener, which refuses every touch while this is false. It is cleared on
     * release in autocomplete mode and set again only when the thumb returns to start or reset
     * runs.
     */
    public boolean slideReady;
    /**
     * Its meaning depends on the mode. With autocomplete it holds the raw x of the down event;
     * otherwise it holds the gap between the thumb's x and the finger, so the grab point stays
     * under the finger.
     */
    public float touchOffset;
    /**
     * Farthest x the thumb may take: the view width minus the thumb width, recomputed on every
     * accepted touch. It is also the denominator for progress.
     */
    public int maxSlide;
    public TextView textView;

    public SlideChangeListener changeListener;
    public MutableLiveData<Boolean> slidingNow = new MutableLiveData<>();

    public SlideFinishListener finishListener;
    public Drawable iconDrawable;
    public Integer animDuration;
    public boolean autocomplete;
    /**
     * Release threshold in pixels, computed lazily on the first touch because widths are still
     * zero during construction. A thumb released left of it snaps back; at or right of it, the
     * slide completes.
     */
    public int centerX;
    public int paddingLeft;
    public int paddingTop;
    public int paddingBottom;
    public int paddingRight;
    /**
     * Centre of the threshold as a percentage of the view width; 0 selects the midpoint of the
     * thumb's travel.
     */
    public int centerPercent;
    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);

        slideReady = true;
            // Every slide attribute is read inside the try, so the TypedArray is recycled even if
            // a read throws.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, SlideViewAttrs.styleable, 0, 0);
            try {
                iconDrawable = a.getDrawable(R.styleable.SlideView_slideIcon);
                int radius = a.getDimensionPixelSize(R.styleable.SlideView_slideRadius, 0);
                paddingLeft = a.getDimensionPixelSize(R.styleable.SlideView_slidePaddingLeft, 0);
                paddingTop = a.getDimensionPixelSize(R.styleable.SlideView_slidePaddingTop, 0);
                paddingBottom = a.getDimensionPixelSize(R.styleable.SlideView_slidePaddingBottom, 0);
                paddingRight = a.getDimensionPixelSize(R.styleable.SlideView_slidePaddingRight, 0);
                centerPercent = a.getInteger(R.styleable.SlideView_slideCenterPercent, 0);
                backgroundDrawable = a.getDrawable(R.styleable.SlideView_slideBackground);
                animDuration = a.getInteger(R.styleable.SlideView_slideAnimDuration, 200);
                autocomplete = a.getBoolean(R.styleable.SlideView_slideAutocomplete, true);
                slideText = a.getString(R.styleable.SlideView_slideText);
                // In pixels, as the layout's dimension resolves; 20sp when none is given.
                textSize = (int) a.getDimension(R.styleable.SlideView_slideTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics()));
                textColor = a.getColor(R.styleable.SlideView_slideTextColor, Color.BLACK);
            } finally {


            a.recycle();
        }

        if (backgroundDrawable != null) {
            this.setBackground(backgroundDrawable);
        }
        // The thumb is always created and added, even with no icon, because the touch code reads
        // its position and size.
        thumbView = new ImageView(getContext());
        if (iconDrawable != null) {

            // The thumb gets a fixed 60dp width; its height is replaced with MATCH_PARENT once it
            // is added below.
            LayoutParams layoutParams = new LayoutParams(dpToPx(60, context), dpToPx(60, context));
            thumbView.setLayoutParams(layoutParams);
            thumbView.setImageDrawable(iconDrawable);
            thumbView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);


        }

        // The label exists only for non-empty text; otherwise textView stays null, which
        // setSlideText checks.
        if (slideText != null && !slideText.isEmpty()) {
            textView = new TextView(getContext());
            textView.setText(slideText);
            if(textColor!=null){
            textView.setTextColor(textColor);}
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Added before the thumb so the thumb draws over the label as it slides. addView
            // supplies default RelativeLayout params, which then receive the centring rule.
            addView(textView);
            LayoutParams textViewParams = ((LayoutParams) textView.getLayoutParams());
            textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            textView.setLayoutParams(textViewParams);
        }

        addView(thumbView);
        LayoutParams thumbViewParams = ((LayoutParams) thumbView.getLayoutParams());
        thumbViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        thumbViewParams.height=LayoutParams.MATCH_PARENT;

        thumbView.setLayoutParams(thumbViewParams);

        getClass().getName();
        getWidth();
        getClass().getName();
        thumbView.getWidth();

        setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Example with width 400 and thumb 100: percent 0 gives (400-100)/2 = 150, while
                // percent 70 gives 280-50 = 230.
                if(centerX==0){
                    if(centerPercent==0){
                centerX = (getWidth() - thumbView.getWidth()) / 2;
                    }else{
                        centerX = (getWidth()*centerPercent/100) - thumbView.getWidth() / 2;
                    }
                }


                // Checked after centerX, so the threshold is still captured on a refused touch.
                if (!slideReady)
                    return false;
                maxSlide = (getWidth() - thumbView.getWidth());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (!autocomplete) {
                            touchOffset = thumbView.getX() - event.getRawX();
                        } else {
                            touchOffset = event.getRawX();
                        }
                        // The thumb's resting x is captured once, on the first down, and kept in
                        // the tag; every snap-back and reset returns to it.
                        if (thumbView.getTag() == null) {
                            thumbView.setTag(thumbView.getX());//записываем начальные координаты кнопки
                            initialX = (int) (float) (Float) thumbView.getTag();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (!autocomplete) {
                            // xOffset is where the thumb must sit to keep the grab point under the
                            // finger. Below the resting x the thumb is pinned there, and above
                            // maxSlide it is clamped.
                            float xOffset = event.getRawX() + touchOffset;
                            float newPosX = (Math.abs(xOffset));
                            if (initialX > event.getRawX() + touchOffset) {
                                thumbView.animate().setDuration(0).x((float) thumbView.getTag()).start();
                            } else {
                                if (newPosX > maxSlide) {
                                    thumbView.animate().setDuration(0).x(maxSlide).start();
                                } else thumbView.animate().setDuration(0).x(newPosX).start();
                            }

                        } else {
                            // Here the thumb's x is the distance dragged right from the down
                            // point: a down at raw 100 with the finger now at 250 gives x 150.
                            // Dragging left of the down point pins the thumb at its resting x.
                            float newPosX = Math.abs((touchOffset - event.getRawX()));
                            if (event.getRawX() < touchOffset) {
                                thumbView.animate().setDuration(0).x((float) thumbView.getTag()).start();
                            } else {
                                if (newPosX > maxSlide) {
                                    thumbView.animate().setDuration(0).x(maxSlide).start();
                                } else thumbView.animate().setDuration(0).x(newPosX).start();
                            }
                        }
                        // Progress follows the thumb's x after the zero-duration move.
                        notifyProgress((int) thumbView.getX());
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (changeListener != null) {
                            changeListener.onSlideStart();
                        }
                        // Autocomplete locks the slider until its release animation settles.
                        // Without autocomplete, the thumb is left where it was let go and false is
                        // returned.
                        slideReady = !autocomplete;
                        if (!autocomplete) return false;
                        // A release left of centerX animates back and unlocks at the end.
                        // Otherwise the thumb runs to maxSlide, fires the finish and complete
                        // callbacks, and stays locked until reset.
                        if (thumbView.getX() < centerX) {
                            ViewCompat.animate(thumbView)
                                    .setDuration(animDuration)
                                    .x((float) thumbView.getTag())
                                    .setListener(new ViewPropertyAnimatorListener() {
                                        @Override
                                        public void onAnimationEnd(View view) {
                                            slideReady = true;
                                        }

                                        @Override
                                        public void onAnimationStart(View view) {

                                        }

                                        @Override
                                        public void onAnimationCancel(View view) {

                                        }
                                    })
                                    .setUpdateListener(new ViewPropertyAnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(View view) {
                                            // Progress is reported on every frame, so listeners
                                            // see the value fall as the thumb returns.
                                            notifyProgress((int) view.getX());
                                        }
                                    })
                                    .start();
                        } else {
                            ViewCompat.animate(thumbView)
                                    .setDuration(animDuration)
                                    .x(maxSlide)
                                    .setListener(new ViewPropertyAnimatorListener() {
                                        @Override
                                        public void onAnimationEnd(View view) {
                                            if (finishListener != null) {
                                                finishListener.onFinish();
                                            }
                                            if (changeListener != null) {
                                                changeListener.onSlideComplete(SlideView.this);
                                            }
                                        }

                                        @Override
                                        public void onAnimationStart(View view) {

                                        }

                                        @Override
                                        public void onAnimationCancel(View view) {

                                        }

                                    })
                                    .setUpdateListener(new ViewPropertyAnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(View view) {
                                            notifyProgress((int) view.getX());
                                        }
                                    })
                                    .start();

                        }


                        break;
                    }
                    // Other actions, such as cancel, are not consumed and leave the thumb where it
                    // is.
                    default:
                        return false;
                }
                // Returning true for the down event is what makes the view receive the following
                // move and up events.
                return true;
            }

        });
    }


    /**
     * Jumps the thumb back to its stored resting x and unlocks touches; it does nothing before the
     * first touch has stored that x. The listener is cleared first because a ViewPropertyAnimator
     * keeps its listener between animations, so the zero-length move would otherwise fire the last
     * end callback again, such as onFinish.
     */
    public void reset() {
        if (thumbView != null && thumbView.getTag() != null) {
            thumbView.animate().setListener(null);
            thumbView.animate().setDuration(0).x((float)  (Float)thumbView.getTag()).start();
            this.slideReady = true;
        }
    }

    /**
     * Converts a thumb x into a 0–100 percentage of maxSlide by integer division: x 150 with
     * maxSlide 300 gives 50. An x of zero returns 0 without dividing.
     */
    public void notifyProgress(int progress) {
        if (changeListener != null) {
            changeListener.onProgress((progress == 0) ? 0 : (progress * 100) / maxSlide);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }


    /**
     * Enabling autocomplete first snaps the thumb home and unlocks it; disabling it leaves the
     * thumb in place.
     */
    public void setAutocomplete(boolean autocomplete) {
        if (autocomplete) {
            reset();
        }
        this.autocomplete = autocomplete;
    }

    public void setOnChangeListener(SlideChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setOnFinishListener(SlideFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setSlideText(String text){
        this.slideText=text;
        // A slider inflated without text has no label to update.
        if (textView != null) textView.setText(text);
        invalidate();
    }

    /**
     * Resting x of the thumb as an int, copied from the tag on the first down; the
     * non-autocomplete drag compares against it.
     */
    public int initialX;

}

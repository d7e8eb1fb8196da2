/*
 * A RelativeLayout whose height is measured from its own width spec.
 */
package com.app.pickapp.driver.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class RectangleRelativeLayout(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is passed as the height spec as well, so an exact width of 300px also
        // gives a height of exactly 300px, which makes the layout square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}

package app.ui.feedback

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.pickapp.driver.R

/**
 * Draws a divider line below every list item except the last one.
 *
 * insetStart - The amount of spacing to add before the line in pixels.
 */
class DividerItemDecoration(
    context: Context,
    private val insetStart: Int,
) :
    RecyclerView.ItemDecoration() {
    private val divider: Drawable

    init {
        divider = ContextCompat.getDrawable(context, R.drawable.line_divider)!!
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The line runs from the left padding plus insetStart to the right padding.
        val left: Int = parent.paddingLeft + insetStart
        val right: Int = parent.width - parent.paddingRight

        // Stops one short of the attached children; with 5 children, dividers go under indices 0
        // to 3.
        val childCount: Int = parent.childCount - 1 // -1 to remove the last one
        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)
            val params = child
                .layoutParams as RecyclerView.LayoutParams
            // Starts just below the child's bottom margin and is as tall as the drawable's
            // intrinsic height.
            val top: Int = child.bottom + params.bottomMargin
            val bottom: Int = top + divider.intrinsicHeight
            divider.setBounds(left, top, right, bottom)
            divider.draw(c)
        }
    }
}

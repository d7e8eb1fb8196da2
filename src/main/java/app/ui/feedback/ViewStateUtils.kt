package app.ui.feedback

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/**
 * Helper methods for toggling UI view state.
 */
object ViewStateUtils {
    /**
     * Recursively disable all views in the provided parent view group.
     * - Accepts: ViewGroup - the parent view group containing the views to disable
     */
    fun disableViewTree(layout: ViewGroup) {
        layout.isEnabled = false

        // A group with no children only has itself disabled.
        for (count in 0 until layout.childCount) {
            val childView = layout.getChildAt(count)
            // Nested groups are disabled as well, and the recursion then goes into their children,
            // so the whole subtree ends up disabled.
            if (childView is ViewGroup) {
                disableViewTree(childView)
            } else {
                childView.isEnabled = false
            }
        }
    }

    /**
     * Enable all views in the given Activity.
     * - Accepts: Activity - associated to all views
     */
    fun enableActivityViews(activity: Activity) {
        enableViewTree(activity.window.decorView as ViewGroup)
    }

    /**
     * Enable all views in the given Fragment.
     * - Accepts: Fragment - associated to all views
     */
    fun enableFragmentViews(fragment: Fragment) {
        // fragment.view is null before onCreateView and after onDestroyView, and the cast throws
        // then. A root that is not a ViewGroup also throws.
        enableViewTree(fragment.view as ViewGroup)
    }

    /**
     * Recursively enable all views in the provided parent view group.
     * - Accepts: ViewGroup - the parent view group containing the views to enable
     */
    fun enableViewTree(layout: ViewGroup) {
        layout.isEnabled = true

        for (i in 0 until layout.childCount) {
            val child = layout.getChildAt(i)
            if (child is ViewGroup) {
                enableViewTree(child)
            } else {
                child.isEnabled = true
            }
        }
    }

    /**
     * Hides the soft keyboard that the provided layout's window shows.
     */
    fun hideKeyboard(layout: ViewGroup) {
        val imm = layout.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(layout.windowToken, 0)
    }
}

/** ViewStateUtils.disableViewTree on this view group. */
fun ViewGroup.disableViewTree() = ViewStateUtils.disableViewTree(this)

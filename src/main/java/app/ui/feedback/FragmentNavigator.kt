/*
 * Swaps fragments in a container view of a FragmentActivity through its supportFragmentManager.
 * Each method first checks the fragment currently in the container and returns without change when
 * it has the same class as the requested one. Otherwise it builds a transaction. The fragment's
 * simple class name is both its tag and its back stack entry name, so replaceFragment and
 * replaceFragmentAddToStack can go back to an earlier entry of that class with
 * popBackStackImmediate instead of adding a new instance. The first three methods set slide
 * animations and catch and print any exception, while showFragment does neither.
 */
package app.ui.feedback

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.app.pickapp.driver.R

@Suppress("MemberVisibilityCanBePrivate")
/**
 * Fragment Related helpers
 *
 * */
object FragmentNavigator {
    /**
     * With an empty container, the fragment is added. With an occupied container, a fragment of
     * the same class is kept; otherwise the method tries to pop back to an entry of that class,
     * and failing that removes the current fragment and adds the new one. With addStack false the
     * change is not recorded, so Back does not undo it.
     */
    fun replaceFragment(activity: FragmentActivity, fragment: Fragment, id: Int, addStack: Boolean) {
        try {
            if (activity.supportFragmentManager.findFragmentById(id) == null) {
                val ft = activity.supportFragmentManager.beginTransaction()
                // The four animators are enter, exit, pop enter and pop exit, so the last two play
                // when this entry is popped off the back stack.
                ft.setCustomAnimations(
                    R.animator.fragment_slide_left_enter,
                    R.animator.fragment_slide_left_exit,
                    R.animator.fragment_slide_right_enter,
                    R.animator.fragment_slide_right_exit
                )
                if (activity.supportFragmentManager.findFragmentById(id) != null) ft.remove(
                    activity.supportFragmentManager.findFragmentById(id)!!
                )
                ft.add(id, fragment, fragment.javaClass.simpleName)
                if (addStack) ft.addToBackStack(fragment.javaClass.simpleName)
                ft.commit()
            } else {
                // When the same class is already showing, the call does nothing, so the new
                // instance is dropped even if its arguments differ.
                if (activity.supportFragmentManager.findFragmentById(id)?.javaClass == fragment.javaClass) return
                // Flag 0 pops every entry above the one named after this class and leaves that
                // entry on top. When anything is popped, the earlier instance returns and the
                // passed fragment is not used; for example, with stack A, B, C, a request for B
                // pops C and shows the old B.
                if (activity.supportFragmentManager.popBackStackImmediate(
                        fragment.javaClass.simpleName,
                        0
                    )
                ) return
                val ft = activity.supportFragmentManager.beginTransaction()
                ft.setCustomAnimations(
                    R.animator.fragment_slide_left_enter,
                    R.animator.fragment_slide_left_exit,
                    R.animator.fragment_slide_right_enter,
                    R.animator.fragment_slide_right_exit
                )
                // The current fragment is removed explicitly because add alone would place the new
                // fragment over it in the same container.
                if (activity.supportFragmentManager.findFragmentById(id) != null) ft.remove(
                    activity
                        .supportFragmentManager.findFragmentById(id)!!
                )
                ft.add(id, fragment, fragment.javaClass.simpleName)
                if (addStack) ft.addToBackStack(fragment.javaClass.simpleName)
                ft.commit()
            }
        } catch (ex: Exception) {
            // Any exception, such as committing after the activity saved its state, is only
            // printed, so the caller gets no signal that the navigation failed.
            println("replaceFragment : $ex$Unit ")
        }
    }


    /**
     * Unlike replaceFragment, this never pops the back stack and always records the change, so
     * each call with a new class adds one back stack entry.
     */
    fun addFragment(activity: FragmentActivity, fragment: Fragment, id: Int) {
        try {
            if (activity.supportFragmentManager.findFragmentById(id) != null && activity
                    .supportFragmentManager
                    .findFragmentById(id)?.javaClass == fragment.javaClass
            ) return
            val ft = activity.supportFragmentManager.beginTransaction()
            ft.setCustomAnimations(
                R.animator.fragment_slide_left_enter,
                R.animator.fragment_slide_left_exit,
                R.animator.fragment_slide_right_enter,
                R.animator.fragment_slide_right_exit
            )
            if (activity.supportFragmentManager.findFragmentById(id) != null) ft.remove(
                activity
                    .supportFragmentManager.findFragmentById(id)!!
            )

            // replace takes out whatever fragments are in the container and adds this one under
            // the class-name tag.
            ft.replace(id, fragment, fragment.javaClass.simpleName)
            ft.addToBackStack(fragment.javaClass.simpleName)
            ft.commit()
        } catch (ex: Exception) {
            println("replaceFragment : $ex$Unit ")
        }
    }

    /**
     * Follows the same decision path as replaceFragment but uses replace instead of add. In the
     * occupied case, the current fragment is hidden before the replace.
     */
    fun replaceFragmentAddToStack(activity: FragmentActivity, fragment: Fragment, id: Int, addStack: Boolean) {
        try {
            if (activity.supportFragmentManager.findFragmentById(id) == null) {
                val ft = activity.supportFragmentManager.beginTransaction()
                ft.setCustomAnimations(
                    R.animator.fragment_slide_left_enter,
                    R.animator.fragment_slide_left_exit,
                    R.animator.fragment_slide_right_enter,
                    R.animator.fragment_slide_right_exit
                )

                ft.replace(id, fragment, fragment.javaClass.simpleName)
                if (addStack) ft.addToBackStack(fragment.javaClass.simpleName)
                ft.commit()
            } else {
                if (activity.supportFragmentManager.findFragmentById(id)?.javaClass == fragment.javaClass) return
                // This is the same return-to-entry rule as in replaceFragment: a true result means
                // an earlier instance of this class is now on top.
                if (activity.supportFragmentManager.popBackStackImmediate(
                        fragment.javaClass.simpleName,
                        0
                    )
                ) return
                val ft = activity.supportFragmentManager.beginTransaction()
                ft.setCustomAnimations(
                    R.animator.fragment_slide_left_enter,
                    R.animator.fragment_slide_left_exit,
                    R.animator.fragment_slide_right_enter,
                    R.animator.fragment_slide_right_exit
                )
                if (activity.supportFragmentManager.findFragmentById(id) != null) ft.hide(
                    activity
                        .supportFragmentManager.findFragmentById(id)!!
                )
                ft.replace(id, fragment, fragment.javaClass.simpleName)
                if (addStack) ft.addToBackStack(fragment.javaClass.simpleName)
                ft.commit()
            }
        } catch (ex: Exception) {
            println("replaceFragment : $ex$Unit ")
        }
    }


    /**
     * Plain variant with no animations and no exception handling. Both branches run the same
     * replace and always push a back stack entry, so an occupied container only adds the
     * same-class early return. Exceptions from the transaction reach the caller.
     */
    fun showFragment(activity: FragmentActivity, fragment: Fragment, id: Int) {
        if (activity.supportFragmentManager.findFragmentById(id) == null) {
            val ft = activity.supportFragmentManager.beginTransaction()

            ft.replace(id, fragment, fragment.javaClass.simpleName)
            ft.addToBackStack(fragment.javaClass.simpleName)
            ft.commit()
        } else {
            if (activity.supportFragmentManager.findFragmentById(id)?.javaClass == fragment.javaClass) return
            val ft = activity.supportFragmentManager.beginTransaction()

            ft.replace(id, fragment, fragment.javaClass.simpleName)
            ft.addToBackStack(fragment.javaClass.simpleName)
            ft.commit()
        }
    }

}

/** FragmentNavigator.replaceFragment on this activity; the fragment goes on the back stack unless told otherwise. */
fun FragmentActivity.replaceFragment(fragment: Fragment, id: Int, addStack: Boolean = true) =
    FragmentNavigator.replaceFragment(this, fragment, id, addStack)

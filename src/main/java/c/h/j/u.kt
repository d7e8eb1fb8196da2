package c.h.j

import android.view.View
import android.view.ViewGroup

/**
 * Iterates the group's children in index order, and remove() deletes the child last returned by
 * next().
 */
class u(private val n: ViewGroup) :
	MutableIterator<View> {
	
	private var m = 0
	
	override fun hasNext() = m < n.childCount
	
	override fun next() = n.getChildAt(m++) ?: throw IndexOutOfBoundsException()
	
	override fun remove() {
		// Step back first so the child that shifts into this slot comes next.
		n.removeViewAt(--m)
	}
}

/*
 * Keeps one reference to SlideView's generated styleable array, readable from Java as a static
 * field.
 */
package app.base.driver.ui

import com.app.pickapp.driver.R

/**
 * The styleable of SlideView's XML attributes, in the index order SlideView reads them.
 */
object SlideViewAttrs {
    @JvmField
    val styleable: IntArray = R.styleable.SlideView
}

/*
 * A single callback with no arguments; unlike SlideChangeListener, it carries neither the view nor
 * any progress.
 */
package app.base.driver.ui.feedback.callbacks

/**
 * Told when a SlideView's thumb has reached the end.
 */
interface SlideFinishListener {
    fun onFinish()
}

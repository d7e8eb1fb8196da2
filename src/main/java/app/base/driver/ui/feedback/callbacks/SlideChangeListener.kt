/*
 * Defines the three callbacks a SlideView drives. onSlideComplete receives the SlideView itself,
 * so a single listener can tell which slider finished.
 */
package app.base.driver.ui.feedback.callbacks

import com.app.pickapp.driver.utils.slideView.SlideView

/**
 * Told of a SlideView's slide: released, slid all the way, and the thumb's position in percent.
 */
interface SlideChangeListener {
    fun onSlideStart()
    fun onSlideComplete(slideView: SlideView)
    fun onProgress(progress: Int)
}

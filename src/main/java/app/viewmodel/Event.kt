package app.viewmodel

/** Wraps a value so that it is handed out only once. */
open class Event<out T>(private val content: T) {
    var consumed = false
        private set

    /**
     * Returns content on the first call only. Later calls return null.
     */
    fun getContentIfNotHandled(): T? {
        return if (consumed) {
            null
        } else {
            consumed = true
            content
        }
    }

}

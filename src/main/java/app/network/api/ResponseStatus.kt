/*
 * The five states an ApiResponse can hold, set by its shortcut setters.
 */
package app.network.api

enum class ResponseStatus {
    LOADING,
    SUCCESS,
    ERROR,
    SESSION_EXPIRED,
    NO_INTERNET;
}

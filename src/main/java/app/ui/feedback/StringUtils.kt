/*
 * Upper-cases a string's first character: "abc" becomes "Abc", and empty stays empty.
 */
package app.ui.feedback

fun String.capitalize(): String {
    return if(this.isEmpty()){
        ""
    } else if (Character.isUpperCase(this[0])) {
        this
    } else {
        Character.toUpperCase(this[0]) + this.substring(1)
    }
}

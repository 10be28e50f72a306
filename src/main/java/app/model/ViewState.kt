/*
 * Holds a nullable title, item list and loading flag, initially false.
 */
package app.model

class FileList {
    var title: String? = null
    var items: List<String>? = null
    var loading: Boolean? = false
}

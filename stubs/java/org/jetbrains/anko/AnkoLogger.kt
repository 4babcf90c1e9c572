// Stand-in for Anko commons (org.jetbrains.anko, not served): only the members this app calls.
package org.jetbrains.anko

interface AnkoLogger {
    /**
     * The class's simple name, cut to the 23 characters android.util.Log accepts as a tag.
     */
    val loggerTag: String
        get() = javaClass.simpleName.take(23)
}

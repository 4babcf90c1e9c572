/*
 * Wraps Android's TextWatcher so callers set only the callbacks they need. The textWatcher
 * extension builds a KTextWatcher, runs the given lambda on it to store the handlers, then
 * attaches it to the TextView. Each override forwards to its stored handler, or does nothing when
 * none was set.
 */
package com.calvonex.smart.module.search

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

//对TextWatcher进行封装
class KTextWatcher : TextWatcher {

    /**
     * Handlers stay null until set, and calling a setter again replaces the earlier handler.
     */
    private var afterChangedFun: ((s: Editable?) -> Unit)? = null
    private var beforeTextChangedFun: ((s: CharSequence?, start: Int, count: Int, after: Int) -> Unit)? = null
    private var onTextChangedFun: ((s: CharSequence?, start: Int, before: Int, count: Int) -> Unit)? = null

    fun afterTextChanged(afterChangedFun: (s: Editable?) -> Unit) {
        this.afterChangedFun = afterChangedFun
    }

    fun beforeTextChanged(beforeTextChangedFun: (s: CharSequence?, start: Int, count: Int, after: Int) -> Unit) {
        this.beforeTextChangedFun = beforeTextChangedFun
    }

    fun onTextChanged(onTextChangedFun: (s: CharSequence?, start: Int, before: Int, count: Int) -> Unit) {
        this.onTextChangedFun = onTextChangedFun
    }

    override fun afterTextChanged(s: Editable?) {
        afterChangedFun?.invoke(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        beforeTextChangedFun?.invoke(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onTextChangedFun?.invoke(s, start, before, count)
    }

}

fun TextView.textWatcher(init: KTextWatcher.() -> Unit) {
    val watcher = KTextWatcher()
    watcher.init()
    // Each call adds another listener, so two calls on one view fire both watchers.
    this.addTextChangedListener(watcher)
}

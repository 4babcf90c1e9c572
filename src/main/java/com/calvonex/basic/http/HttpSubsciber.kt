package com.calvonex.basic.http

import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Hands the result to the callback and disposes the request when the lifecycle is destroyed, so
 * nothing is delivered to a destroyed screen.
 */
class HttpSubsciber<T : Any>(private val callback: HttpCallback<T>, private val lifecycle: Lifecycle) : Observer<T>, GenericLifecycleObserver {

    private var disposable: Disposable? = null
    /**
     * Set on ON_DESTROY; nothing reaches the callback afterwards.
     */
    private var destroyed = false

    override fun onSubscribe(d: Disposable) {
        disposable = d
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            destroyed = true
            d.dispose()
        } else {
            lifecycle.addObserver(this)
        }
    }

    override fun onNext(t: T) {
        if (destroyed) return
        callback.onSuccess(t)
    }

    override fun onError(e: Throwable) {
        if (destroyed) return
        lifecycle.removeObserver(this)
        if (e is HttpException) {
            callback.onError(e.status ?: "-1", e.msg ?: "")
        } else {
            callback.onError("-1", e.message ?: e.toString())
        }
    }

    override fun onComplete() {
        lifecycle.removeObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            destroyed = true
            disposable?.dispose()
            lifecycle.removeObserver(this)
        }
    }
}

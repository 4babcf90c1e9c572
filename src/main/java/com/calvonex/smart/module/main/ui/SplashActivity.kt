/*
 * Shows a splash screen for two seconds, then opens LanguageActivity and closes itself; the
 * pending timer is disposed if the screen is destroyed earlier.
 */
package com.calvonex.smart.module.main.ui

import com.calvonex.basic.base.BaseActivity
import com.calvonex.smart.module.main.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    /**
     * Holds the timer subscription so onDestroy can cancel it.
     */
    private var timer: Disposable? = null

    override fun initUIData() {
        // Waits 2 seconds and then opens LanguageActivity on the main thread, unless the splash is
        // destroyed first.
        timer = Single.timer(2000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe { _ ->
                startActivity<LanguageActivity>()
                // Finishing keeps the splash out of the back stack.
                finish()
            }
    }

    override fun onDestroy() {
        // Disposing stops the timer from launching LanguageActivity after this screen is gone.
        timer?.dispose()
        super.onDestroy()
    }
}

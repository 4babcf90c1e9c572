/*
 * Shows the main screen: three ARouter-resolved fragments switched by a radio group, with a player
 * connection delegate exposed through IPlayerConnection. On a fresh start the fragments are
 * created and loaded into the container. After a restore, the existing instances are looked up by
 * class. The delegate is created in onCreate, rebuilt on each onResume from the saved bundle, and
 * torn down in onDestroy. Pressing back finishes with RESULT_OK, which lets LanguageActivity
 * finish as well.
 */
package com.calvonex.smart.module.main.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.widget.RadioGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.basic.base.BaseActivity
import com.calvonex.basic.tool.ARouterUtils
import com.calvonex.frame.hdplayer.IPlayerConnection
import com.calvonex.frame.hdplayer.PlayerConnectionDelegate
import com.calvonex.smart.module.main.R
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_main1.*
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragment

class MainActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener, IPlayerConnection {
    /**
     * Returns whichever delegate is current; onResume replaces it, so the instance changes across
     * resumes.
     */
    override fun getPlayerDelegate(): PlayerConnectionDelegate {

        return mDelegate
    }

    /**
     * Must be assigned in onCreate before any access; reading it earlier throws.
     */
    lateinit var mDelegate: PlayerConnectionDelegate

    /**
     * Indexes into mFragments, matching the radio buttons rb1, rb2 and rb3.
     */
    companion object {
        private const val FIRST = 0
        private const val SECOND = 1
        private const val THIRD = 2
    }

    /**
     * Holds the savedInstanceState from onCreate so onResume can rebuild the delegate from the
     * same state.
     */
    var mbundle: Bundle? = null

    /**
     * 当前fragmengt位置
     */
    private var nowPosition = 0

    /**
     * 上一个打开的fragment位置
     */
    private var prePosition = 0

    /**
     * 所有fragment容器
     */
    private val mFragments = arrayOfNulls<SupportFragment>(3)

    override fun getLayoutId(): Int {
        return R.layout.activity_main1
    }

    override fun initUIData() {
        // Search and QR buttons open their screens by ARouter path.
        llSearch.setOnClickListener { ARouter.getInstance().build("/search/SearchActivity").navigation() }
        ivqr.setOnClickListener { ARouter.getInstance().build("/qrcode/CaptureActivity").navigation() }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightMode(this)
        mbundle = savedInstanceState
        mDelegate = PlayerConnectionDelegate(this)
        mDelegate.onCreate(savedInstanceState);
        initPermission()
    }

    override fun onResume() {
        super.onResume()
        // A fresh delegate is built on every resume from the bundle saved in onCreate, once the
        // old one has let go of its binding.
        mDelegate.onDestroy()
        mDelegate = PlayerConnectionDelegate(this)
        mDelegate.onCreate(mbundle);
    }

    override fun initFragment(savedInstanceState: Bundle?) {
        super.initFragment(savedInstanceState)
        // A null bundle means a fresh start, so new fragment instances are created.
        if (savedInstanceState == null) {
            mFragments[FIRST] = ARouterUtils.getFragment("/search/HomeFragment")
            mFragments[SECOND] = ARouterUtils.getFragment("/map/MapFragment")
            mFragments[THIRD] = ARouterUtils.getFragment(
                "/search/InfoFragment"
            )
            // Index 0 is shown first and the others are hidden, matching the initial nowPosition
            // of 0.
            loadMultipleRootFragment(R.id.fl_d, 0, *mFragments);
        } else {
            // After a restore, new instances are built only to get their classes; the existing
            // fragments are looked up by class.
            mFragments[FIRST] =
                findFragment(ARouterUtils.getFragment("/search/HomeFragment")::class.java)
            mFragments[SECOND] =
                findFragment(ARouterUtils.getFragment("/map/MapFragment")::class.java)
            mFragments[THIRD] =
                findFragment(ARouterUtils.getFragment("/search/InfoFragment")::class.java)

        }
        // The listener is attached after mFragments is filled.
        rg.setOnCheckedChangeListener(this)
    }


    /**
     * Ids other than the three buttons are ignored.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        if (checkedId == R.id.rb1) {
            changeFragment(FIRST)
        } else if (checkedId == R.id.rb2) {
            changeFragment(SECOND)
        } else if (checkedId == R.id.rb3) {
            changeFragment(THIRD)
        }
    }

    fun initPermission() {
        askPermission(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) {

            //all permissions already granted or just granted
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "已获取全部权限")
            }

        }
    }

    /**
     * 改变显示的fragment
     * @param position 下标
     */
    private fun changeFragment(position: Int) {
        // Reselecting the current tab is a no-op. Example: on tab 0, checking rb3 sets prePosition
        // 0 and nowPosition 2, then shows index 2 and hides index 0.
        if (nowPosition != position) {
            prePosition = nowPosition
            nowPosition = position
            showHideFragment(
                mFragments[nowPosition] as ISupportFragment,
                mFragments[prePosition] as ISupportFragment
            )
        }
    }


    /*****************************************安卓监听  */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Only the first back event counts; repeats from a held key fall through to super.
            if (0 == event!!.repeatCount) {
                // RESULT_OK makes LanguageActivity finish too.
                setResult(Activity.RESULT_OK, Intent())
                finish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The current delegate, possibly one rebuilt in onResume, is torn down here.
        mDelegate.onDestroy()
    }


}

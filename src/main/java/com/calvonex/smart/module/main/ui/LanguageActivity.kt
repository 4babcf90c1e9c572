/*
 * Shows the language screen and launches MainActivity for result after a language is set. On start
 * it asks for five permissions, and then it picks Chinese at once. Tapping the image calls toMain,
 * which asks for a wider set of permissions and sets the language from the type code only when the
 * grant was not declined. setCurrentLanguage stores the choice in AppConfig, applies it through
 * CommonUtil and opens MainActivity. When MainActivity returns RESULT_OK, this screen finishes
 * too.
 */
package com.calvonex.smart.module.main.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.github.florent37.runtimepermission.kotlin.PermissionException
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.basic.base.AppConfig
import com.calvonex.basic.base.BaseActivity
import com.calvonex.basic.tool.CommonUtil
import com.calvonex.smart.module.main.R
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_language.*
import org.jetbrains.anko.startActivityForResult

class LanguageActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_language
    }

    /**
     * Reset to true at the start of each toMain call and cleared by a decline or a
     * PermissionException. The grant callback checks it.
     */
    var permission: Boolean = true

    override fun initUIData() {
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        // Only logs on a grant; a decline has no handler here.
        initPermission()
        imageView.setOnClickListener {
            // The image always passes type 1, so it selects Chinese.
            toMain(1)
        }
        //默认中文
        setCurrentLanguage("CHINESE", 1)
    }

    fun toMain(type: Int) {
        permission = true
        try {
            askPermission(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.REQUEST_INSTALL_PACKAGES,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) {

                //all permissions already granted or just granted
                if (permission) {
                    // Types other than 1 to 4 match no branch and do nothing.
                    when (type) {
                        1 -> setCurrentLanguage("CHINESE", 1)
                        2 -> setCurrentLanguage("ENGLISH", 2)
                        3 -> setCurrentLanguage("JAPANESE", 3)
                        4 -> setCurrentLanguage("KOREAN", 4)
                    }
                }
            }
                .onDeclined { e ->
                    permission = false
                    // Shows a toast asking the user to grant the app's permissions.
                    Toast.makeText(this@LanguageActivity, "请授予本应用权限", Toast.LENGTH_SHORT).show()
                }


        } catch (e: PermissionException) {
            permission = false
            Toast.makeText(this@LanguageActivity, "请授予本应用权限", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Asks for location, storage and camera permissions, but not install-packages as toMain does.
     */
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
     * 动态更改语言
     * @param type type 1中文 2英文 3日文 4韩文
     */
    private fun setCurrentLanguage(language: String, type: Int) {
        AppConfig.languageStr = language
        AppConfig.language = type

        // CommonUtil receives the numeric type code, not the language name.
        CommonUtil.configLanguage(this@LanguageActivity, type)

        // Request code 1001 is not checked in onActivityResult, so any returning result is handled
        // the same way.
        startActivityForResult<MainActivity>(1001)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK is set for this screen's own caller before the check, whatever MainActivity
        // returned.
        setResult(Activity.RESULT_OK, Intent())
        if (resultCode == Activity.RESULT_OK)
            // If MainActivity returns anything other than RESULT_OK, such as a cancel, this screen
            // stays open.
            finish()

    }

}

package com.calvonex.smart

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.MusicService
import com.calvonex.smart.module.main.ui.LanguageActivity
import com.calvonex.smart.module.main.ui.MainActivity
import com.calvonex.smart.module.main.ui.SplashActivity
import com.calvonex.stub.api.MuseumApiServer
import com.google.gson.JsonParser
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** The museum API stand-in, reached through the JVM proxy properties as the app's only network. */
object Api {
    val server: MuseumApiServer by lazy {
        MuseumApiServer.start(0).also {
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", it.port().toString())
        }
    }
}

val ALL_PERMISSIONS = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.REQUEST_INSTALL_PACKAGES, Manifest.permission.CAMERA,
    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
)

/** Runs the main looper (and lets background threads answer) until [done] holds. */
fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "condition not reached in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Builds the activity that [from] started last, as the system would. */
fun <T : Activity> next(from: Activity, type: Class<T>): ActivityController<T> {
    val intent: Intent = shadowOf(from).nextStartedActivity
    check(intent.component?.className == type.name) { "started ${intent.component}, not ${type.name}" }
    return Robolectric.buildActivity(type, intent).setup()
}

/**
 * The app's own start: YcsbwgApp, SplashActivity, two seconds, LanguageActivity, MainActivity.
 * As the phone's runtime would, the real MusicService is created for MainActivity to bind, and the
 * media player knows the stand-in's audio files (their durations from its data).
 */
class AppStart {
    lateinit var language: ActivityController<LanguageActivity>
    lateinit var main: ActivityController<MainActivity>

    fun run(): MainActivity {
        Api.server
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*ALL_PERMISSIONS)
        HDExoPlayer.mService = null // a fresh process: no binding left from an earlier test
        val service = Robolectric.buildService(MusicService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(app, MusicService::class.java), ComponentName(app, MusicService::class.java), service.onBind(null))
        val data = JsonParser().parse(MuseumApiServer::class.java.getResourceAsStream("museum.json").reader()).asJsonObject
        for (e in data.getAsJsonArray("exhibits").map { it.asJsonObject }.filter { it["audio"].asInt > 0 }) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${data["host"].asString}/audio/${e["id"].asInt}.mp3"),
                ShadowMediaPlayer.MediaInfo(e["audio"].asInt * 1000, 100))
        }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        println("== SplashActivity: " + texts(splash.get().window.decorView))
        idleFor(2000)
        language = next(splash.get(), LanguageActivity::class.java)
        println("== LanguageActivity: " + texts(language.get().window.decorView))
        main = next(language.get(), MainActivity::class.java)
        return main.get()
    }
}

/** Every visible text of a screen, in layout order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** ARouter keeps its Application in static state; each test's Application initialises it again. */
abstract class AppTest {
    @After
    fun resetARouter() {
        ARouter.openDebug()
        ARouter.getInstance().destroy()
    }
}

/*
 * Tests the HTTP layer without the app: the header and parameter interceptors against a local
 * MuseumApiServer, and HttpSubsciber's error mapping and lifecycle disposal. The first test sends
 * a GET and a POST through one OkHttpClient and inspects what its last interceptor captured and
 * what the server recorded.
 */
package com.calvonex.smart

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import com.calvonex.basic.http.HttpCallback
import com.calvonex.basic.http.HttpHeaderInterceptor
import com.calvonex.basic.http.HttpParameterInterceptor
import com.calvonex.basic.http.HttpSubsciber
import com.calvonex.stub.api.MuseumApiServer
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy

class HttpLayerTest {

    @Test
    fun headerAndParameterGoIntoGetQueryAndPostForm() {
        val server = MuseumApiServer.start(0)
        try {
            var sent: Request? = null
            // The proxy sends each request to the local server whatever host the URL names; the
            // lambda interceptor, added last, records the request after the header and parameter
            // interceptors have changed it.
            val client = OkHttpClient.Builder()
                .proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", server.port())))
                .addInterceptor(HttpHeaderInterceptor(mapOf("Accept" to "application/json")))
                .addInterceptor(HttpParameterInterceptor(mapOf("p" to "a")))
                .addInterceptor { chain -> chain.request().also { sent = it }.let(chain::proceed) }
                .build()
            val api = "http://collection-search.example/api/"
            client.newCall(Request.Builder().url(api + "index?language=1").build()).execute().use {
                assertEquals(200, it.code())
            }
            assertEquals(listOf("1", "a"), listOf("language", "p").map { sent!!.url().queryParameter(it) })
            assertEquals("application/json", sent!!.header("Accept"))

            val form = FormBody.Builder().add("phone", "123").add("content", "Nice hall").build()
            client.newCall(Request.Builder().url(api + "feedback/feedback_save").post(form).build()).execute().close()
            // On a POST the parameter goes into the form body, not the query, and the server
            // records it as one more form field.
            assertNull(sent!!.url().queryParameter("p"))
            assertEquals(mapOf("phone" to "123", "content" to "Nice hall", "p" to "a"), server.feedback().single())
        } finally {
            server.stop()
        }
    }

    @Test
    fun failureGivesCodeAndMessageAndDestroyDisposes() {
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle() = registry
        }
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        val got = mutableListOf<List<String>>()
        val callback = object : HttpCallback<String>() {
            override fun onSuccess(t: String) {
                got += listOf(t)
            }

            override fun onError(vararg msg: String) {
                got += msg.toList()
            }
        }
        // A failed source reaches onError once, with the code -1 and the exception's message.
        Observable.error<String>(IOException("unreachable")).subscribe(HttpSubsciber(callback, owner.lifecycle))
        assertEquals(listOf(listOf("-1", "unreachable")), got)

        val answer = PublishSubject.create<String>()
        answer.subscribe(HttpSubsciber(callback, owner.lifecycle))
        // Destroying the lifecycle disposes the pending subscription, so the subject loses its
        // observer and the callback gets nothing more.
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        assertFalse(answer.hasObservers())
        assertEquals(1, got.size)
    }
}

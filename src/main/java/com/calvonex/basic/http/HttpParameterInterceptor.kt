package com.calvonex.basic.http

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds every entry of params to each request: as form fields for a POST with a form body,
 * otherwise to the URL query.
 */
class HttpParameterInterceptor(private val params: Map<String, String>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body()
        if (request.method() == "POST" && body is FormBody) {
            val form = FormBody.Builder()
            for (i in 0 until body.size()) {
                form.addEncoded(body.encodedName(i), body.encodedValue(i))
            }
            for ((name, value) in params) {
                form.add(name, value)
            }
            return chain.proceed(request.newBuilder().post(form.build()).build())
        }
        val url = request.url().newBuilder()
        for ((name, value) in params) {
            url.addQueryParameter(name, value)
        }
        return chain.proceed(request.newBuilder().url(url.build()).build())
    }
}

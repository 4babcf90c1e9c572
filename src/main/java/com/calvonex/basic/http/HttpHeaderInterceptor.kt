/*
 * OkHttp interceptor that puts the same fixed set of headers on each request before it continues
 * down the chain.
 */
package com.calvonex.basic.http

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds every entry of headers to each request.
 */
class HttpHeaderInterceptor(private val headers: Map<String, String>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        for ((name, value) in headers) {
            // header() replaces any value already set under that name instead of adding a second
            // one.
            builder.header(name, value)
        }
        return chain.proceed(builder.build())
    }
}

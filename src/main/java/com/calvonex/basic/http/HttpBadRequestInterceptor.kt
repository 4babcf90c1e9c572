package com.calvonex.basic.http

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 无效请求拦截. The code says no more about its rule, so requests pass through unchanged; the
 * status check against successCode is done by the helpers' handleResult.
 */
class HttpBadRequestInterceptor(val successCode: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }
}

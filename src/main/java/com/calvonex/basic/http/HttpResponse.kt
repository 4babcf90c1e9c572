package com.calvonex.basic.http

/**
 * The {status, msg, data} envelope of every API answer, filled by Gson.
 */
class HttpResponse<T>(var status: String? = null, var msg: String? = null, var data: T? = null)

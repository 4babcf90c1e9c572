package com.calvonex.basic.http

/**
 * An answer whose status is not the success code.
 */
class HttpException(val status: String?, val msg: String?) : RuntimeException(msg)

package com.calvonex.basic.http

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseRetrofit {

    abstract fun initOkHttp(): OkHttpClient

    /**
     * Uses nothing but its arguments and initOkHttp, so subclasses can call it from their own
     * initialisers.
     */
    fun <T> getApiService(baseUrl: String, clazz: Class<T>): T {
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(initOkHttp())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(clazz)
    }
}

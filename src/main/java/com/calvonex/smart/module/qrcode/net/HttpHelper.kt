/*
 * Sends keyword searches through one shared Retrofit service and returns only the unwrapped
 * payload as an Observable. The OkHttp client adds logging, a fixed Accept header, a fixed extra
 * parameter and an error interceptor. Search runs the call on the IO scheduler, delivers results
 * on the main thread, and turns non-success responses into errors.
 */
package com.calvonex.smart.module.qrcode.net

import com.calvonex.basic.base.AppConfig
import com.calvonex.basic.base.SUCCESS_CODE
import com.calvonex.basic.http.BaseRetrofit
import com.calvonex.basic.http.HttpBadRequestInterceptor
import com.calvonex.basic.http.HttpException
import com.calvonex.basic.http.HttpHeaderInterceptor
import com.calvonex.basic.http.HttpParameterInterceptor
import com.calvonex.basic.http.HttpResponse
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.jetbrains.anko.AnkoLogger

object HttpHelper : BaseRetrofit(), AnkoLogger {

    private val httpApi: HttpApi

    init {
        httpApi = getApiService("http://museum.example/api/", HttpApi::class.java)
    }

    override fun initOkHttp(): OkHttpClient {

        val builder = OkHttpClient.Builder()

        // 请求的LOG
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        // Interceptors run in the order they are added, so logging comes first in the chain.
        builder.addInterceptor(httpLoggingInterceptor)

        // 请求的Header
        val headers = HashMap<String, String>()
        headers["Accept"] = "application/json"
        builder.addInterceptor(HttpHeaderInterceptor(headers))

        // 请求的参数
        val parameters = HashMap<String, String>()
        parameters["p"] = "a"
        builder.addInterceptor(HttpParameterInterceptor(parameters))

        // 请求报错时的拦截
        builder.addInterceptor(HttpBadRequestInterceptor(SUCCESS_CODE))

        return builder.build()
    }

    /**
     * 线程切换相关的操作
     */
    private fun <T> rxSchedulerHelper(): ObservableTransformer<T, T> {
        // subscribeOn puts the request on the IO pool, and observeOn delivers its results on the
        // Android main thread.
        return ObservableTransformer { observable ->
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * 处理数据返回
     */
    private fun <T> handleResult(): ObservableTransformer<HttpResponse<T>, T> {
        return ObservableTransformer { httpResponseObservable ->
            httpResponseObservable.map { httpResponse ->
                if (httpResponse.status != SUCCESS_CODE) {
                    // Because search applies handleResult after rxSchedulerHelper, this check runs
                    // on the main thread; a non-success status reaches subscribers as onError
                    // carrying the status and message.
                    throw HttpException(httpResponse.status, httpResponse.msg)
                }
                // A success response with null data throws here, and RxJava routes that to onError
                // as well.
                httpResponse.data!!
            }
        }
    }

    fun search(keyword: String): Observable<List<ExhibitBean>> {
        return httpApi.search(keyword, AppConfig.language, 0, 50)
                .compose(rxSchedulerHelper())
                .compose(handleResult())
    }
}

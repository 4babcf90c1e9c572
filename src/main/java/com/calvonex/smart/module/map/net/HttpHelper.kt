/*
 * Singleton that builds the HttpApi service and exposes one method per endpoint. Each method calls
 * the raw API, then applies rxSchedulerHelper and then handleResult. Non-success statuses become
 * HttpException errors, and successful responses emit only their data. The client from initOkHttp
 * adds logging, an Accept header, a fixed parameter and a bad-request check to every request.
 */
package com.calvonex.smart.module.map.net

import com.calvonex.basic.base.AppConfig
import com.calvonex.basic.base.SUCCESS_CODE
import com.calvonex.basic.http.BaseRetrofit
import com.calvonex.basic.http.HttpBadRequestInterceptor
import com.calvonex.basic.http.HttpException
import com.calvonex.basic.http.HttpHeaderInterceptor
import com.calvonex.basic.http.HttpParameterInterceptor
import com.calvonex.basic.http.HttpResponse
import com.calvonex.smart.module.map.bean.Exhibit
import com.calvonex.smart.module.map.bean.ExhibitPOI
import com.calvonex.smart.module.map.bean.MapInfo
import com.calvonex.smart.module.map.bean.MapRoad
import com.calvonex.smart.module.map.bean.MapService

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.jetbrains.anko.AnkoLogger

object HttpHelper : BaseRetrofit(), AnkoLogger {
    /**
     * Relative paths in HttpApi, such as map_list, resolve against this base URL, which ends in a
     * slash.
     */
    private val httpApi: HttpApi = getApiService("http://museum-api.example/api/", HttpApi::class.java)

    override fun initOkHttp(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val logging = HttpLoggingInterceptor()
        // BODY level logs full request and response bodies along with headers.
        logging.level = HttpLoggingInterceptor.Level.BODY
        builder.addInterceptor(logging)
        val everyRequestHeader = mutableMapOf<String, String>()// 统一添加到header里的参数
        everyRequestHeader.put("Accept", "application/json")
        builder.addInterceptor(HttpHeaderInterceptor(everyRequestHeader))
        val everyRequestParams = mutableMapOf<String, String>()// 统一添加到param里的参数
        // Every request carries the fixed pair p=a alongside its own parameters.
        everyRequestParams.put("p", "a")
        builder.addInterceptor(HttpParameterInterceptor(everyRequestParams))
        // Added after the header and parameter interceptors, it receives SUCCESS_CODE, the same
        // value handleResult compares against.
        builder.addInterceptor(HttpBadRequestInterceptor(SUCCESS_CODE))
        return builder.build()
    }

    /**
     * 统一线程处理
     */
    private fun <T> rxSchedulerHelper(): ObservableTransformer<T, T> = ObservableTransformer {
        // subscribeOn runs the network call on the io pool; observeOn then delivers items and
        // errors on the main thread, so subscribers may touch views.
        upstream: Observable<T> ->
        upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun <T> handleResult(): ObservableTransformer<HttpResponse<T>, T> = ObservableTransformer {
        httpResponseObservable: Observable<HttpResponse<T>> ->
        httpResponseObservable.map { httpResponse: HttpResponse<T> ->
            //1需要确保后台成功返回成功的状态码是"1";根据实际情况修改
            if (httpResponse.status != SUCCESS_CODE) {
                //后台定义的错误代码
                //抛出由客户定义的异常，在onError中根据特定code处理不同业务逻辑
                throw HttpException(httpResponse.status, httpResponse.msg)
            }
            // A success status with null data throws NullPointerException here, which reaches
            // onError just like the HttpException above.
            httpResponse.data!!
        }
    }

    /**
     * Requests map id 0 with the current AppConfig.language; handleResult is applied after
     * observeOn, so its status check runs on the main thread.
     */
    fun reqExhibitsMapId(): Observable<List<ExhibitPOI>> {
        return httpApi
                .reqExhibitsMapId(AppConfig.language, 0)
                .compose(rxSchedulerHelper())
                .compose(handleResult())
    }

    /**
     * Like reqExhibitsMapId, this passes a fixed 0, here as floor_id.
     */
    fun mapList(): Observable<List<MapInfo>> {
        return httpApi
                .mapList(AppConfig.language, 0)
                .compose(rxSchedulerHelper())
                .compose(handleResult())
    }

    fun mapServicePoint(map_id:Int): Observable<List<MapService>> {
        return httpApi
                .mapServicePoint(map_id)
                .compose(rxSchedulerHelper())
                .compose(handleResult())
    }

    fun mapRoadList(map_id: Int): Observable<List<MapRoad>> {
        return httpApi
                .mapRoadList(AppConfig.language, map_id)
                .compose(rxSchedulerHelper())
                .compose(handleResult())
    }

    fun exhibitInfo(exhibit_id: Int): Observable<Exhibit> {
        return httpApi
                .exhibitInfo(AppConfig.language, exhibit_id)
                .compose(rxSchedulerHelper())
                .compose(handleResult())
    }

}

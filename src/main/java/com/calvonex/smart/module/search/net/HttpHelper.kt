/*
 * Builds the Retrofit client for the collection search service and exposes one call per endpoint.
 * Each call returns the payload instead of the response envelope. Every public method passes
 * AppConfig.language and then composes two transformers. The first moves the subscription onto the
 * IO scheduler and delivers results on the Android main thread. The second turns a status other
 * than SUCCESS_CODE into an HttpException and otherwise emits the data. The OkHttp client from
 * initOkHttp logs bodies, adds an Accept header and a common parameter, and applies the
 * bad-request interceptor with the same success code.
 */
package com.calvonex.smart.module.search.net

import com.calvonex.basic.base.AppConfig
import com.calvonex.basic.base.SUCCESS_CODE
import com.calvonex.basic.http.BaseRetrofit
import com.calvonex.basic.http.HttpBadRequestInterceptor
import com.calvonex.basic.http.HttpException
import com.calvonex.basic.http.HttpHeaderInterceptor
import com.calvonex.basic.http.HttpParameterInterceptor
import com.calvonex.basic.http.HttpResponse
import com.calvonex.smart.module.search.bean.ExhibitBean
import com.calvonex.smart.module.search.bean.ExhibitionBean
import com.calvonex.smart.module.search.bean.ExhibitionDetail
import com.calvonex.smart.module.search.bean.HomeBean
import com.calvonex.smart.module.search.bean.MuseumInfo
import com.calvonex.smart.module.search.bean.VisitInfo

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.jetbrains.anko.AnkoLogger

object HttpHelper : BaseRetrofit(), AnkoLogger {

    /**
     * Created once when the object initializes. The trailing slash lets relative paths such as
     * museum/info resolve under api/.
     */
    private var httpApi: HttpApi = getApiService("http://collection-search.example/api/", HttpApi::class.java)

    override fun initOkHttp(): OkHttpClient {
        return OkHttpClient.Builder().apply {

            //请求/响应 日志拦截
            addInterceptor(HttpLoggingInterceptor().apply {
                // BODY level logs the headers and full bodies of each request and response.
                level = HttpLoggingInterceptor.Level.BODY
            })

            //请求头拦截
            addInterceptor(HttpHeaderInterceptor(HashMap<String, String>().apply {
                put("Accept", "application/json")
            }))

            //公共参数拦截
            addInterceptor(HttpParameterInterceptor(HashMap<String, String>().apply {
                put("p", "a")
            }))

            //无效请求拦截
            addInterceptor(HttpBadRequestInterceptor(SUCCESS_CODE))

        }.build()
    }

    /**
     * Every call applies this before handleResult, so observeOn already applies when the
     * unwrapping map runs, and that map runs on the main thread.
     */
    private fun <T> rxSchedulerHelper(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Throwing inside map makes RxJava end the stream through onError with the status and msg, so
     * subscribers see server failures as errors, not as values.
     */
    private fun <T> handleResult(): ObservableTransformer<HttpResponse<T>, T> {
        return ObservableTransformer { httpResponseObservable ->
            httpResponseObservable.map { httpResponse ->
                if (httpResponse.status != SUCCESS_CODE)
                    throw HttpException(httpResponse.status, httpResponse.msg)
                else {
                    // On success the data must be non-null; otherwise the !! throws a
                    // NullPointerException, which also reaches onError. feedback avoids this by
                    // substituting Unit.
                    httpResponse.data!!
                }
            }
        }
    }


    /*****************************接口*****************************/

    fun search(keyword: String): Observable<List<ExhibitBean>> {
        // Fetches only the first 50 matches, with skip 0 and take 50; no later page is ever
        // requested.
        return httpApi.search(keyword, AppConfig.language, 0, 50)
                .compose(rxSchedulerHelper())
                .compose(handleResult())
    }

    fun home(): Observable<HomeBean> {
        return httpApi.home(AppConfig.language)
                .compose(rxSchedulerHelper())
                .compose(handleResult())
    }

    /**
     * The Unit substitution runs before handleResult, so a failing status still raises
     * HttpException even though data is no longer null.
     */
    fun feedback(username: String, content: String, phone: String): Observable<Any> {
        return httpApi.feedback(AppConfig.language, username, content, phone)
                // A saved feedback may come back without data; Unit stands in so it still succeeds.
                .map { it.apply { if (data == null) data = Unit } }
                .compose(rxSchedulerHelper())
                .compose(handleResult())
    }

    fun jpList(): Observable<List<ExhibitBean>> {
        // The arguments are fixed: exhibit_id 0 and is_jp 1.
        return httpApi.jpList(AppConfig.language, 0, 1)
                .compose(rxSchedulerHelper())
                .compose(handleResult())
    }

    fun exhibitions(): Observable<List<ExhibitionBean>> {
        return httpApi.exhibitions(AppConfig.language, 0)
                .compose(rxSchedulerHelper())
                .compose(handleResult())
    }

    fun exhibitionDetail(exhibitionId: Int): Observable<ExhibitionDetail> {
        // The exhibition id is passed through unchanged, with no check here.
        return httpApi.exhibitionDetail(AppConfig.language, exhibitionId)
                .compose(rxSchedulerHelper())
                .compose(handleResult())
    }

    fun museumInfo(): Observable<MuseumInfo> {
        return httpApi.museumInfo(AppConfig.language)
                .compose(rxSchedulerHelper())
                .compose(handleResult())
    }

    fun museumGuide(): Observable<VisitInfo> {
        // Same chain as museumInfo, but against the museum/guide endpoint, with a VisitInfo
        // payload.
        return httpApi.museumGuide(AppConfig.language)
                .compose(rxSchedulerHelper())
                .compose(handleResult())
    }

}

/*
 * Declares the Retrofit endpoints of the collection search service. Each method maps to one path
 * relative to the base URL that HttpHelper supplies, sends a language code, and returns an RxJava
 * Observable of an HttpResponse envelope. HttpHelper unwraps that envelope, checks its status, and
 * fills in the fixed arguments.
 */
package com.calvonex.smart.module.search.net

import com.calvonex.basic.http.HttpResponse
import com.calvonex.smart.module.search.bean.ExhibitBean
import com.calvonex.smart.module.search.bean.ExhibitionBean
import com.calvonex.smart.module.search.bean.ExhibitionDetail
import com.calvonex.smart.module.search.bean.HomeBean
import com.calvonex.smart.module.search.bean.MuseumInfo
import com.calvonex.smart.module.search.bean.VisitInfo

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface HttpApi {

    @GET("index")
    fun home(@Query("language") language: Int): Observable<HttpResponse<HomeBean>>

    /**
     * Keyword, language and paging values all travel as query parameters; HttpHelper always passes
     * skip 0 and take 50.
     */
    @GET("exhibit_search")
    fun search(@Query("keyword") keyword: String, @Query("language") language: Int, @Query("skip") skip: Int, @Query("take") take: Int): Observable<HttpResponse<List<ExhibitBean>>>

    @FormUrlEncoded
    @POST("feedback/feedback_save")
    fun feedback(@Field("language") language: Int, @Field("username") username: String, @Field("content") content: String, @Field("phone") phone: String): Observable<HttpResponse<Any>>

    /**
     * HttpHelper passes fixed values here: exhibit_id 0 and is_jp 1.
     */
    @GET("exhibit_list_by_exhibition")
    fun jpList(@Query("language") language: Int, @Query("exhibit_id") exhibit_id: Int, @Query("is_jp") is_jp: Int): Observable<HttpResponse<List<ExhibitBean>>>

    /**
     * HttpHelper always passes is_lb 0.
     */
    @GET("exhibition_list")
    fun exhibitions(@Query("language") language: Int, @Query("is_lb") is_lb: Int): Observable<HttpResponse<List<ExhibitionBean>>>

    /**
     * The exhibition id is the only argument the caller chooses.
     */
    @GET("exhibition_info_with_exhibit")
    fun exhibitionDetail(@Query("language") language: Int, @Query("exhibition_id") exhibition_id: Int): Observable<HttpResponse<ExhibitionDetail>>

    @GET("museum/info")
    fun museumInfo(@Query("language") language: Int): Observable<HttpResponse<MuseumInfo>>

    @GET("museum/guide")
    fun museumGuide(@Query("language") language: Int): Observable<HttpResponse<VisitInfo>>
}

/*
 * Declares a Retrofit GET call to exhibit_search that sends keyword, language, skip and take as
 * query parameters; the Observable emits the wrapped list of exhibits.
 */
package com.calvonex.smart.module.qrcode.net

import com.calvonex.basic.http.HttpResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface HttpApi {
    /**
     * 搜索
     */
    @GET("exhibit_search")
    fun search(@Query("keyword") keyword:String,
               @Query("language") language:Int,
               @Query("skip") skip:Int,
               @Query("take") take:Int
               ): Observable<HttpResponse<MutableList<ExhibitBean>>>
}

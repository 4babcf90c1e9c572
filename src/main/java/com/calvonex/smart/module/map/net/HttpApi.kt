/*
 * Declares Retrofit GET endpoints for map data; each call returns an Observable emitting an
 * HttpResponse wrapper, which HttpHelper unwraps and moves onto the right threads.
 */
package com.calvonex.smart.module.map.net

import com.calvonex.basic.http.HttpResponse
import com.calvonex.smart.module.map.bean.Exhibit
import com.calvonex.smart.module.map.bean.ExhibitPOI
import com.calvonex.smart.module.map.bean.MapInfo
import com.calvonex.smart.module.map.bean.MapRoad
import com.calvonex.smart.module.map.bean.MapService

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface HttpApi {
    @GET("map_exhibit_for_app")
    fun reqExhibitsMapId(@Query("language") language: Int, @Query("map_id") map_id: Int): Observable<HttpResponse<List<ExhibitPOI>>>

    @GET("map_list")
    fun mapList(@Query("language") language: Int, @Query("floor_id") floor_id: Int): Observable<HttpResponse<List<MapInfo>>>

    /**
     * Unlike the other endpoints, this one sends no language parameter; only the map id is
     * appended as a query.
     */
    @GET("map_service_point")
    fun mapServicePoint(@Query("map_id") map_id: Int ): Observable<HttpResponse<List<MapService>>>

    @GET("road_list")
    fun mapRoadList(@Query("language") language: Int, @Query("map_id") map_id: Int ): Observable<HttpResponse<List<MapRoad>>>

    /**
     * Returns a single Exhibit rather than a list, so its unwrapped result is one object.
     */
    @GET("exhibit_info")
    fun exhibitInfo(@Query("language") language: Int, @Query("exhibit_id") exhibit_id: Int): Observable<HttpResponse<Exhibit>>

}

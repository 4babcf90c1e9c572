/*
 * Read-only map record: every field is val, with width and height held as Double.
 */
package com.calvonex.smart.module.search.bean

data class MapInfo(
    val map_id : Int,
    val floor_id: Int,
    val width: Double,
    val height : Double,
    val map_name : String,
    val map_path: String,
    val road_path: String
)

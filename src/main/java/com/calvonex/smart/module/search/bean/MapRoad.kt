/*
 * Immutable value holder for a road's id, name, text content and image string.
 */
package com.calvonex.smart.module.search.bean

data class MapRoad(val road_id: Int,
                   val road_name: String,
                   val content: String,
                   val road_img: String)

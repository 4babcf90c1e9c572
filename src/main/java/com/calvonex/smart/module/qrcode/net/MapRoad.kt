package com.calvonex.smart.module.qrcode.net

/**
 * 地图行走路线
 */
data class MapRoad(
        val road_id: Int,
        val road_name: String,
        val content: String,
        val road_img: String
)

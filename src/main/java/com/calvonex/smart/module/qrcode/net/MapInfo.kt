package com.calvonex.smart.module.qrcode.net

/**
 * 地图信息
 */
data class MapInfo(
        val map_id: Int,
        val floor_id: Int,
        val width: Double,
        val height: Double,
        val map_name: String,
        val map_path: String,
        val road_path: String
)

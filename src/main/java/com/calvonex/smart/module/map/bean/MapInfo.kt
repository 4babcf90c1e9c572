package com.calvonex.smart.module.map.bean

/**
 * Description:地图数据实体类
 *
 */
data class MapInfo(val map_id: Int, val floor_id: Int, val width: Double, val height: Double, val map_name: String, val map_path: String, val road_path: String, val map_route: String)

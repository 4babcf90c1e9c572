package com.calvonex.smart.module.map.bean

/**
 * Description:地图路径数据实体类
 *
 */
data class MapRoad(val road_id: Int, val road_name: String, val content: String, val road_img: String)

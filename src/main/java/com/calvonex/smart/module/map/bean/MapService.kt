package com.calvonex.smart.module.map.bean

/**
 * Description:地图服务设施数据实体类
 *
 */
data class MapService(val map_id: Int, val x: Int, val y: Int, val img: String)

package com.calvonex.smart.module.qrcode.net

/**
 * 地图服务信息
 */
data class MapService(
        val map_id: Int,
        val x: Int,
        val y: Int,
        val img: String
)

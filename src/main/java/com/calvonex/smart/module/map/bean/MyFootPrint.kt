package com.calvonex.smart.module.map.bean

/**
 * Description:我的足迹实体类
 *
 */
data class MyFootPrint(var date: String, var exhibit_count: Int, var exhibition_count: Int, var list: List<Exhibit>)

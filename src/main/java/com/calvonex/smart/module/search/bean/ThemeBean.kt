/*
 * Carries one exhibition's details in a mutable data class; the generated equals, hashCode and
 * copy span all thirteen properties, the image list included.
 */
package com.calvonex.smart.module.search.bean

data class ThemeBean(
    var exhibition_name: String,
    var exhibition_address: String,
    var exhibition_date: String,
    var exhibition_img: List<String>,
    var exhibition_id: Int,
    var visit_hour: String,
    var list_img: String,
    var exhibit_count: Int, // 展品数
    var content: String, // 展览详情
    var intro_url: String,
    var icon_unselect: String,
    var icon_selected: String, // 选中图片
    var floor: String // 展览楼层
)

/*
 * Data holder for one exhibition: name, address, date, visit hours, image strings, id, exhibit
 * count, content, intro url, floor and selected and unselected icon strings.
 */
package com.calvonex.smart.module.qrcode.net

data class ThemeBean(
    var exhibition_name: String,
    var exhibition_address: String,
    var exhibition_date: String,
    var exhibition_img: MutableList<String>,
    var exhibition_id: Int,
    var visit_hour: String,
    var list_img: String,
    var exhibit_count: Int,
    var content: String,
    var intro_url: String,
    var icon_unselect: String,
    var icon_selected: String,
    var floor: String
)

/*
 * Carries one exhibition's data; every field is var, so it can change after construction.
 */
package com.calvonex.smart.module.search.bean

/**
 * Each of the thirteen fields is non-null and has no default.
 */
data class ExhibitionBean(
    var exhibition_name: String,
    var exhibition_address: String,
    var exhibition_img: String,
    var exhibition_id: Int,
    var exhibit_count: Int,
    var content: String,
    var icon_unselect: String,
    var icon_selected: String,
    var desc: String,
    var exhibition_date: String,
    var exhibition_depart: String,
    var big_imgs: MutableList<String>,
    var floor: String
) {

}

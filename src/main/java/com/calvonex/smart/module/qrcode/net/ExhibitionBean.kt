/*
 * Holds one exhibition's display data as mutable non-null fields: names, address, images, icon
 * variants for the selected and unselected states, and a list of large images.
 */
package com.calvonex.smart.module.qrcode.net

data class ExhibitionBean(
    var exhibition_name:String,
    var exhibition_address:String,
    var exhibition_img:String,
    var exhibition_id:Int,
    var exhibit_count:Int,
    var content:String,
    var icon_unselect:String,
    var icon_selected:String,
    var desc:String,
    var exhibition_date:String,
    var exhibition_depart:String,
    var big_imgs: MutableList<String>,
    var floor :String//楼层
)

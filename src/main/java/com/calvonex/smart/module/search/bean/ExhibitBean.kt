/*
 * Holds one exhibit's record; generated equality and hashing use all eleven mutable properties, so
 * editing one changes its hash.
 */
package com.calvonex.smart.module.search.bean

data class ExhibitBean(
        var  exhibit_id:Int,
        var  exhibit_img:String,
        var  exhibit_name:String,
        var  exhibit_list_app:String,
        var  exhibition_name:String,
        var  audio:String,
        var  audio_time:String,
        var  floor:String,
        var  floor_id:Int,
        var  curtime:Int,
        var  exhibit_num:String
)

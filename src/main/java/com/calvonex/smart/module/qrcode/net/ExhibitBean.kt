/*
 * One exhibit as a mutable data class of ids, names, image, audio and floor values; ExhibitList
 * holds lists of these.
 */
package com.calvonex.smart.module.qrcode.net

data class ExhibitBean(
        var exhibit_id: Int,
        var exhibit_img: String,
        var exhibit_name: String,
        var exhibit_list_app: String,
        var exhibition_name: String,
        var audio: String,
        var audio_time: String,
        var floor: String,
        var floor_id: Int,
        var curtime: Int,
        var exhibit_num: String
)

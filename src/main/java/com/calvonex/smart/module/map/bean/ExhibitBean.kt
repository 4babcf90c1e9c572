/*
 * Holds one exhibit's record as a mutable data class, so equality, hashCode and copy cover all
 * nine constructor fields.
 */
package com.calvonex.smart.module.map.bean

data class ExhibitBean(var exhibit_id: Int,
                       var exhibit_img: String,
                       var exhibit_name: String,
                       var exhibit_list_app: String,
                       var exhibition_name: String,
                       var audio: String,
                       var floor: String,
                       var floor_id: Int,
                       var exhibit_num: String)

/*
 * Mutable record pairing an exhibit's id and name with exhibit_list_app and a datetime string.
 */
package com.calvonex.smart.module.map.bean

data class Collect(
        var exhibit_list_app: String,
        var exhibit_name: String,
        var exhibit_id: Int,
        var datetime: String
)

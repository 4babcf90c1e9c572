/*
 * Holds one collected exhibit entry: its id, its name, its list text and a datetime string.
 */
package com.calvonex.smart.module.search.bean

data class Collect(
    var exhibit_list_app: String,
    var exhibit_name: String,
    var exhibit_id: Int,
    var datetime: String
)

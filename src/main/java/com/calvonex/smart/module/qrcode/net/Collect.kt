/*
 * Data holder for one collect entry: exhibit list, name, numeric id and datetime.
 */
package com.calvonex.smart.module.qrcode.net

data class Collect(
    var exhibit_list_app: String,
    var exhibit_name: String,
    var exhibit_id: Int,
    var datetime: String
)

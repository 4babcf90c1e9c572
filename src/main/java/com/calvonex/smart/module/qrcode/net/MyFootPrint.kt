/*
 * Groups a date, two counts and a mutable list of Exhibit entries.
 */
package com.calvonex.smart.module.qrcode.net

data class MyFootPrint(
    var date: String,
    var exhibit_count: Int,
    var exhibition_count: Int,
    var list: MutableList<Exhibit>
)

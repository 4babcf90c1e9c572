/*
 * An immutable data class holding x and y coordinates, an exhibit count and an Exhibit list.
 */
package com.calvonex.smart.module.qrcode.net

data class ExhibitPOI(
    val autonum: Int,
    val mx_and: Int,
    val exhibit_count: Int,
    val x: Double,
    val y: Double,
    val exhibit: List<Exhibit>
)

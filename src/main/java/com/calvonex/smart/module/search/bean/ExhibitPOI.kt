/*
 * Read-only record holding Exhibit entries at double-precision x, y coordinates.
 */
package com.calvonex.smart.module.search.bean

data class ExhibitPOI(
	val autonum: Int,
	val mx_and: Int,
	val exhibit_count: Int,
	val x: Double,
	val y: Double,
	val exhibit: List<Exhibit>
)

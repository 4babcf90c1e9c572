/*
 * Read-only record holding x and y coordinates, three integer fields and a list of Exhibit values.
 */
package com.calvonex.smart.module.map.bean

data class ExhibitPOI(val autonum: Int,
                      val mx_and: Int,
                      val exhibit_count: Int,
                      val x: Double,
                      val y: Double,
                      val exhibit: List<Exhibit>)

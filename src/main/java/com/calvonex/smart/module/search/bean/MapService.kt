/*
 * Immutable record that pairs a map id and integer x and y values with an image string.
 */
package com.calvonex.smart.module.search.bean

data class MapService(val map_id: Int,
                      val x: Int,
                      val y: Int,
                      val img: String)

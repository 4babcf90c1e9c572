/*
 * Holds one exhibition's details as a data class with value-based equals, hashCode, copy and
 * toString; every property is mutable and none accepts null.
 */
package com.calvonex.smart.module.map.bean

data class ThemeBean(var exhibition_name: String,
                     var exhibition_address: String,
                     var exhibition_date: String,
                     var exhibition_img: List<String>,
                     var exhibition_id: Int,
                     var visit_hour: String,
                     var exhibit_count: Int,
                     var content: String,
                     var intro_url: String,
                     var floor: String)

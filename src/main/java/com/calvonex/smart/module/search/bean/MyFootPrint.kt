/*
 * Mutable record that groups a date string, two integer counts and a list of Exhibit values.
 */
package com.calvonex.smart.module.search.bean

data class MyFootPrint(var date: String,
                       var exhibit_count: Int,
                       var exhibition_count: Int,
                       var list: List<Exhibit>)

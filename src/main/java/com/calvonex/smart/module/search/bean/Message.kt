/*
 * Mutable record of title, time and content strings, where equality compares all three.
 */
package com.calvonex.smart.module.search.bean

data class Message(var title: String,
                   var time: String,
                   var content: String)

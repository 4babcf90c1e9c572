/*
 * Holds one message as mutable title, time and content text.
 */
package com.calvonex.smart.module.qrcode.net

data class Message (var title: String, var time: String, var content: String)

/*
 * Groups a list of image strings with content text and a uri.
 */
package com.calvonex.smart.module.qrcode.net

data class MuseumInfo(
        val images: List<String>,
        val content: String,
        val uri: String
)

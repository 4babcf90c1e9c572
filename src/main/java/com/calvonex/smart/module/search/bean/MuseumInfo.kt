/*
 * Immutable holder for a list of image strings, a content text and a uri string.
 */
package com.calvonex.smart.module.search.bean

data class MuseumInfo(val images: List<String>,
                      val content: String,
                      val uri: String)

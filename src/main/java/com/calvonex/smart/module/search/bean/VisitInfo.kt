/*
 * Immutable pair of images and uri strings, equal when both fields match.
 */
package com.calvonex.smart.module.search.bean

data class VisitInfo(
     val images: String,
     val uri: String
)

/*
 * Carries one exhibit's details: descriptive text, media paths, map position with map size, and
 * like and collection flags stored as Ints.
 */
package com.calvonex.smart.module.search.bean

import java.io.Serializable

/**
 * Serializable, so the runtime list behind exhibit_imgs must also be serializable.
 */
data class Exhibit(
    val exhibit_id: Int,
    val exhibit_name: String,
    val exhibit_icon1: String,
    val exhibit_list_app: String,
    val map_id: Int,
    val x: Double,
    val y: Double,
    val content: String,
    val timelong: String,
    val audiotime: String,
    val audio: String,
    val map_width: Int,
    val map_height: Int,
    val exhibit_imgs: List<String?>,
    val content_url: String,
    val share_url: String,
    val is_like: Int,
    val is_collection: Int,
    val desc: String,
    val exhibition_name: String,
    val auto_string: String
) : Serializable

/*
 * Immutable record of one exhibit: its ids, texts, media strings, x/y position on the map given by
 * map_id with map_width and map_height, and the is_like/is_collection flags, made Serializable.
 */
package com.calvonex.smart.module.map.bean

import java.io.Serializable

data class Exhibit(
        val exhibit_id: Int,
        val exhibit_name: String,
        val exhibit_icon1: String,
        val exhibit_image: String,
        val exhibit_list_app: String,
        val map_id: Int,
        val x: Double,
        val y: Double,
        val exhibit_num: String,
        val content: String,
        val timelong: String,
        val audiotime: String,
        val audio: String,
        val map_width: Int,
        val map_height: Int,
        val exhibit_imgs: List<String>,
        val content_url: String,
        val share_url: String,
        val is_like: Int,
        val is_collection: Int,
        val desc: String,
        val exhibition_name: String,
        val auto_string: String
        ) : Serializable

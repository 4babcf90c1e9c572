/*
 * Compile-time constants for server base URLs, a success code and an SSID, reachable from Java
 * through AppConfigKt.
 */
@file:JvmName("AppConfigKt")

package com.calvonex.basic.base

const val BASE_URL_API = "http://museum.example/api/"

const val BASE_URL_IMG = "http://museum.example"

const val BASE_URL_MAP = "http://museum.example/resource_zip/map/"

const val SUCCESS_CODE = "1"

const val SSID = "XIAZAIZHONGDUAN"

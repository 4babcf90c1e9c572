/*
 * Holds ThemeBean entries in two separate lists, temporary and theme.
 */
package com.calvonex.smart.module.qrcode.net

data class Exhibition(var temporary: List<ThemeBean>, var theme: List<ThemeBean>)

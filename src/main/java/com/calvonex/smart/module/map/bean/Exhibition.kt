/*
 * Keeps ThemeBean entries in two separate mutable lists, temporary and theme.
 */
package com.calvonex.smart.module.map.bean

data class Exhibition(var temporary: MutableList<ThemeBean>,
                      var theme: MutableList<ThemeBean>)

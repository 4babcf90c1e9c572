/*
 * Splits ThemeBean entries into two mutable lists, temporary and theme.
 */
package com.calvonex.smart.module.search.bean

data class Exhibition(
	var temporary: List<ThemeBean>,
	var theme: List<ThemeBean>)

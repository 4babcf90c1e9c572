/*
 * Pairs a ThemeBean introduction with a list of ExhibitBean records.
 */
package com.calvonex.smart.module.search.bean

data class ExhibitList (var exhibition_intro: ThemeBean,
			var list: List<ExhibitBean>)

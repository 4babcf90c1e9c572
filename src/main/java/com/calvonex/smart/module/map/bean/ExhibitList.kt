/*
 * Pairs one ThemeBean with a mutable list of ExhibitBean entries.
 */
package com.calvonex.smart.module.map.bean

data class ExhibitList(var exhibition_intro: ThemeBean,
                       var list: MutableList<ExhibitBean>)

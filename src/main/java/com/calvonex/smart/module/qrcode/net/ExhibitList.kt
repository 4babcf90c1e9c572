/*
 * Pairs one ThemeBean introduction with a list of ExhibitBean entries.
 */
package com.calvonex.smart.module.qrcode.net

data class ExhibitList(
    var exhibition_intro: ThemeBean,
    var list: List<ExhibitBean>
)

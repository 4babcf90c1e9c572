/*
 * Bundles two ThemeBean lists and one ExhibitBean list into one value.
 */
package com.calvonex.smart.module.qrcode.net

data class HomeBean(
    var lb: MutableList<ThemeBean>,
    var hot: MutableList<ThemeBean>,
    var jp: MutableList<ExhibitBean>
)

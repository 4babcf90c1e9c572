/*
 * Groups two ThemeBean lists, lb and hot, with one ExhibitBean list, jp.
 */
package com.calvonex.smart.module.search.bean

data class HomeBean(
    var lb: MutableList<ThemeBean>
    , var hot: MutableList<ThemeBean>
    , var jp: MutableList<ExhibitBean>
) {


}

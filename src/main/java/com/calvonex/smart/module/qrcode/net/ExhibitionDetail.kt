/*
 * Pairs one exhibition's info with the mutable list of its exhibits.
 */
package com.calvonex.smart.module.qrcode.net

data class ExhibitionDetail(
    var exhibition_info:ExhibitionBean,
    var exhibit_list:MutableList<ExhibitBean>
)

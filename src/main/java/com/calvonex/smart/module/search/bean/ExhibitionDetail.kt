/*
 * Pairs one exhibition's info with its mutable list of ExhibitBean entries.
 */
package com.calvonex.smart.module.search.bean

data class ExhibitionDetail(
    var exhibition_info: ExhibitionBean, var exhibit_list: MutableList<ExhibitBean>
) {


}

/*
 * Keeps the search history as a preference-backed property that starts as an empty record list.
 */
package com.calvonex.smart.module.search.common

import com.calvonex.smart.module.search.bean.SearchRecord
import com.calvonex.zwf.okpreference.PreferenceHolder

object SearchConfig : PreferenceHolder() {

    var searchRecord by bindToPreferenceField(SearchRecord(arrayListOf()), "searchRecord")
}

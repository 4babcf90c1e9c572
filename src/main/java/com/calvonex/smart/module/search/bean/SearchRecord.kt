package com.calvonex.smart.module.search.bean

/**
 * Duplicates and order are kept exactly as the list holds them; nothing here filters or sorts.
 * Equality follows list contents; reassigning list changes its hashCode.
 */
data class SearchRecord(var list: List<String>)

package com.calvonex.smart.module.search.bean

/**
 * Duplicates and order are kept exactly as the list holds them; nothing here filters or sorts.
 */
data class SearchRecord(var list: List<String>)

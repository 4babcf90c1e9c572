package smart.calvonex.com.mudule.search.bean

/**
 * Equality follows list contents; reassigning list changes its hashCode.
 */
data class SearchRecord(var list : List<String>)

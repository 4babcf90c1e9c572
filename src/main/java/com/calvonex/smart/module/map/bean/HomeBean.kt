/*
 * Bundles banner strings, ThemeBean entries and ExhibitBean entries in three mutable lists.
 */
package com.calvonex.smart.module.map.bean

data class HomeBean(var banner: MutableList<String>,
              var theme: MutableList<ThemeBean>,
              var exhibit: MutableList<ExhibitBean>)

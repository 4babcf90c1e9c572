/*
 * Kotpref-backed settings: each property reads and writes SharedPreferences, returning its shown
 * default until first assigned.
 */
package com.calvonex.basic.base

import com.chibatching.kotpref.KotprefModel

object AppConfig : KotprefModel() {
    var string by stringPref()
    var language by intPref(1)
    var languageStr by stringPref("CHINESE")
    var deviceno by stringPref("")
    var autoFlag by booleanPref(true)
    var playingPath by stringPref("")
}

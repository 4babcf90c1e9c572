/*
 * Holds one user's account data, from uid to api_token, in a mutable data class.
 */
package com.calvonex.smart.module.search.bean

data class UserBean(
        var uid:Int,
        var username : String,
        var phone : String,
        var nickname : String,
        var avatar : String,
        var api_token : String
)

/*
 * Holds one user's account fields and API token as a mutable data class.
 */
package com.calvonex.smart.module.map.bean

data class UserBean (
    var uid: Int,
    var username: String,
    var phone: String,
    var nickname: String,
    var avatar: String,
    var api_token: String
)

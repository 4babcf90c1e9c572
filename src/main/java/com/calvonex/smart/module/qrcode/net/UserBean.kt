package com.calvonex.smart.module.qrcode.net

/**
 * All fields are non-null, so each must be supplied when constructing.
 */
data class UserBean(
        var uid: Int,
        var username: String,//用户名
        var phone: String,//手机号码
        var nickname: String,//昵称
        var avatar: String,//头像
        var api_token: String)//api_token

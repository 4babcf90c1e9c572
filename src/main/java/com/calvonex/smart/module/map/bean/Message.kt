package com.calvonex.smart.module.map.bean

/**
 * Description:消息实体类
 *
 */
data class Message(var title:String,var time:String,var content:String)

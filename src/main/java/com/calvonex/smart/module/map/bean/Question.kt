package com.calvonex.smart.module.map.bean

/**
 * Description:问卷调查实体类
 *
 */
data class Question(var title: String, var description: String, var question_id: Int, var url: String)

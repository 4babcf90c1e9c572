package com.calvonex.smart.module.search.bean

/**
 * 答题
 */

data class Question(var title: String,
                    var description: String,
                    var question_id: Int,
                    var url: String
)

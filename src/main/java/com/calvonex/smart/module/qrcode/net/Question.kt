/*
 * Data holder for one question: title, description, numeric id and url.
 */
package com.calvonex.smart.module.qrcode.net

data class Question(
    var title: String,
    var description: String,
    var question_id: Int,
    var url: String
)

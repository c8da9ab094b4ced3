/*
 * Wraps a designs body with a status string and extends Base.
 */
package com.lanmero.models

import androidx.annotation.Keep

@Keep data class MyDesignsResponseModel(
    val body: Body,
    val status: String
) : Base()

/*
 * Wraps an AssetBody and a status string, extending Base.
 */
package com.belnetec.models

import androidx.annotation.Keep
import com.lanmero.models.Base

@Keep
data class GetAssetsResponseModel(val body: AssetBody, val status: String): Base()

/*
 * Holds a design's size, aspect and other numeric settings; width and height are integers.
 */
package com.lanmero.models

import androidx.annotation.Keep

@Keep data class Properties(
    val aspect: String,
    val blendType: Double,
    val dimension: String,
    val fill: Double,
    val format: Double,
    val height: Int,
    val imageDisplayNameId: Double,
    val imageFormat: Double,
    val maintainAspect: Double,
    val opacity: String?,
    val pro: Double,
    val productId: Double,
    val productImageId: Double,
    val repeat: Double,
    val socialPlatformId: Int = -1,
    val width: Int,
    var hasProElements: Int
)

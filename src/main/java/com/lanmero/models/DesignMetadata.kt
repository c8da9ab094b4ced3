/*
 * Holds a design's scene data, a pro value and thumbnail asset id.
 */
package com.lanmero.models

import androidx.annotation.Keep

@Keep data class DesignMetadata(
    val data: Data,
    val pro: Double,
    val thumbAssetId: String
)

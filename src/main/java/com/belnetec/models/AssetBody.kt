/*
 * Pairs a list of ProjectAsset entries with a Long size total.
 */
package com.belnetec.models

import androidx.annotation.Keep

@Keep
data class AssetBody(val projectAssets: List<ProjectAsset>, val totalSizeInBytes: Long)

/*
 * Immutable value holding a content URL plus integer height and width.
 */
package com.belnetec.models

import androidx.annotation.Keep

@Keep
data class AssetMetadata(val contentUrl: String, val height: Int, val width: Int)

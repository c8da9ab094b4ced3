/*
 * Pairs a design's scene items with its width and height ratios.
 */
package com.lanmero.models

import androidx.annotation.Keep
import com.lanmero.template.models.ImageData

@Keep data class Data(
    var hRatio: Double,
    var sceneItems: List<ImageData>,
    var wRatio: Double
)

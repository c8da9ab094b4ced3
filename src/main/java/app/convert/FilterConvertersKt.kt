/*
 * Converts app model values into view and filter library types: collection items become stickers,
 * filter names map to and from OptionType, and ImageAdjustments become integer AdjustmentValues.
 * Both filter mappings pair the same nine names, so each known name survives a round trip, while
 * any other name becomes FILTER_NONE and comes back as "none".
 */
@file:JvmName("FilterConvertersKt")

package app.convert

import adjustment.AdjustmentValues
import app.model2.CollectionItem
import com.lanmero.models.ImageAdjustments
import com.lanmero.util.FilterCreater.OptionType
import com.lanmero.view.stickers.Sticker

fun CollectionItem.toSticker(): Sticker {
    // The sticker id is the last three digits of the numeric item id.
    return Sticker(
        (id.toLong() % 1000L).toInt(),
        name,
        -1
    ).also {
        it.imgUrl = imgUrl
        // The thumbnail reuses the full image URL.
        it.thumbUrl = imgUrl
    }
}

fun String.toOptionType(): OptionType = when (this) {
    "bleach" -> OptionType.FILTER_BLEACH
    "nature" -> OptionType.FILTER_NATURE
    "dark" -> OptionType.FILTER_DARK
    "warm" -> OptionType.FILTER_WARM
    "azure" -> OptionType.FILTER_AZURE
    "peach" -> OptionType.FILTER_PEACH
    "sepia" -> OptionType.FILTER_SEPIA
    "vivid" -> OptionType.FILTER_VIVID
    "classic" -> OptionType.FILTER_CLASSIC
    else -> OptionType.FILTER_NONE
}

fun OptionType.toFilterName(): String = when (this) {
    OptionType.FILTER_BLEACH -> "bleach"
    OptionType.FILTER_NATURE -> "nature"
    OptionType.FILTER_DARK -> "dark"
    OptionType.FILTER_WARM -> "warm"
    OptionType.FILTER_AZURE -> "azure"
    OptionType.FILTER_PEACH -> "peach"
    OptionType.FILTER_SEPIA -> "sepia"
    OptionType.FILTER_VIVID -> "vivid"
    OptionType.FILTER_CLASSIC -> "classic"
    else -> "none"
}

/**
 * Each value is multiplied by 100 and truncated toward zero, so 0.456 becomes 45 and -0.456
 * becomes -45.
 */
fun toAdjustParams(adjust: ImageAdjustments): AdjustmentValues = AdjustmentValues().apply {
    brightness = (adjust.brightness.toDouble() * 100).toInt()
    contrast = (adjust.contrast.toDouble() * 100).toInt()
    exposure = (adjust.exposure.toDouble() * 100).toInt()
    shadow = (adjust.shadow.toDouble() * 100).toInt()
    gamma = (adjust.gamma.toDouble() * 100).toInt()
    highlight = (adjust.highlight.toDouble() * 100).toInt()
    // Warmth keeps the temperature only when it is below 1.0; a temperature of 1.0 or more gives
    // 0.
    warmth = if (adjust.temperature.toDouble() < 1.0) (adjust.temperature.toDouble() * 100).toInt() else 0
    tint = (adjust.tint.toDouble() * 100).toInt()
}

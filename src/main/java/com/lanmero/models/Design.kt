/*
 * Describes one saved design: identity, name, thumbnail, properties, metadata and timestamps.
 */
package com.lanmero.models

import androidx.annotation.Keep

@Keep data class Design(
    var assetId: String,
    val assetType: String,
    val createdTimestamp: Long,
    var folderIds: List<String>? = null,
    var name: String,
    val thumbUrl: String,
    val properties: Properties,
    val metadata: DesignMetadata,
    val status: String,
    val templateType: Int,
    val updatedTimestamp: Long,
    val createdDate: Long,
    val updatedDate: Long
)

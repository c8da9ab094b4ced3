/*
 * Immutable asset record whose natural ordering is by updatedDate, descending.
 */
package com.belnetec.models

import androidx.annotation.Keep

@Keep
data class ProjectAsset(val assetId: String, val assetType: String,
                        val createdDate: Long, val thumbUrl: String,
                        val metadata: AssetMetadata, val name: String,
                        val size: Int, val status: String, val systemRefKey: String,
                        val templateType: Int, val updatedDate: Long): Comparable<ProjectAsset> {

    // Newest first
    override fun compareTo(other: ProjectAsset): Int {
        // Example: dates 5 versus 9 return 1, so this sorts after; equal dates return 0 regardless
        // of other fields.
        return if(this.updatedDate < other.updatedDate) 1 else if (this.updatedDate > other.updatedDate) -1 else 0
    }
}

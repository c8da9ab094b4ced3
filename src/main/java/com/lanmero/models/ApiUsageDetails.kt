/*
 * Holds one API's quota usage for Gson mapping and Java serialization, with two computed
 * properties derived from the stored fields and the premium state in PurchaseManager.
 */
package com.lanmero.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lanmero.payment.PurchaseManager
import java.io.Serializable

@Keep
data class ApiUsageDetails(
        @SerializedName("apiId") val apiId: Int,
        @SerializedName("purchasedQuota") var purchasedQuota: Int,
        @SerializedName("consumedCalls") var consumedCalls: Int,
        @SerializedName("respTimeInMillis") var respTimeInMillis: Int,
        @SerializedName("creditPurchased") var creditPurchased: Boolean) : Serializable {

    /**
     * Recomputed on every read from the mutable fields, and can go negative, e.g. quota 100 and
     * 120 consumed gives -20.
     */
    val remainintCalls: Int
        get() = purchasedQuota - consumedCalls

    // Credits count as purchased when bought directly or when the user holds a premium purchase.
    val creditPurchase: Boolean
        get() {
            // With a custom getter and no backing field, Gson never writes this.
            return creditPurchased || PurchaseManager.getInstance().isPremium()
        }
}

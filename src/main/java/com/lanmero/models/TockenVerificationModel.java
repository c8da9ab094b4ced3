/*
 * Holds a purchase verification response whose "body" object Gson maps into PurchaseDetails, with
 * times in milliseconds, price and currency, and payment, purchase and cancellation codes. Only
 * the expiry time, kind, order id and payment state have getters, and setOrderId lets a caller
 * overwrite the order id after parsing.
 */
package com.lanmero.models;

import com.google.gson.annotations.SerializedName;

public class TockenVerificationModel extends Base {

    @SerializedName("body")
    private PurchaseDetails body;

    /**
     * Does nothing when the response had no body, so the order id is stored only on a parsed
     * purchase.
     */
    public void setOrderId(String orderId) {
        if (body != null) {
            body.setOrderId(orderId);
        }

    }

    public PurchaseDetails getPurchase() {
        return body;
    }

    /**
     * A non-static inner class, so code outside can create one only through an enclosing model
     * instance.
     */
    public class PurchaseDetails {

        @SerializedName("startTimeMillis")
        private long startTimeMillis;

        @SerializedName("expiryTimeMillis")
        private long expiryTimeMillis;

        @SerializedName("kind")
        private String kind;

        @SerializedName("purchaseTimeMillis")
        private long purchaseTimeMillis;

        @SerializedName("autoRenewing")
        private boolean autoRenewing;

        @SerializedName("priceCurrencyCode")
        private String priceCurrencyCode;

        @SerializedName("priceAmountMicros")
        private long priceAmountMicros;

        @SerializedName("countryCode")
        private String countryCode;

        @SerializedName("developerPayload")
        private String developerPayload;

        @SerializedName("paymentState")
        private int paymentState;

        @SerializedName("purchaseState")
        private int purchaseState;

        @SerializedName("cancelReason")
        private int cancelReason;

        @SerializedName("userCancellationTimeMillis")
        private long userCancellationTimeMillis;

        @SerializedName("orderId")
        private String orderId;

        public long getExpiryTimeMillis() {
            return expiryTimeMillis;
        }

        public String getKind() {
            return kind;
        }

        public String getOrderId() {
            return orderId;
        }

        public int getPaymentState() {
            return paymentState;
        }

        /**
         * The outer setOrderId is the route that writes this after parsing.
         */
        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }
    }
}

package com.lanmero.models;

import serialization.SerializedKey;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Credit configuration reply. Field names differ from the JSON keys given in the annotations.
 */
public class AiCreditConfigurationModel extends Base {

    @SerializedKey("body")
    private Body body;

    public Body getBody() {
        return body;
    }

    /**
     * A non-static inner class, so every instance holds a reference to its enclosing model.
     */
    public class Body implements Serializable {

        @SerializedKey("creditProducts")
        ArrayList<CreditProducts> creditProducts;
        /**
         * Parsed from the reply but exposed through no getter.
         */
        @SerializedKey("aiInitialFreeCredits")
        int initialFreeCredits;
        @SerializedKey("aiDailyFreeCredits")
        int dailyFreeCredits;
        @SerializedKey("aiSubscriptionCredits")
        int subscriptionCredits;


        public ArrayList<CreditProducts> getCreditProducts() {
            return creditProducts;
        }

        public int getDailyFreeCredits() {
            return dailyFreeCredits;
        }

        public int getSubscriptionCredits() {
            return subscriptionCredits;
        }
    }

    /**
     * One purchasable credit pack, linked to a store product by skuId.
     */
    public class CreditProducts implements Serializable {

        @SerializedKey("productId")
        int productId;

        @SerializedKey("skuId")
        String skuId;

        @SerializedKey("aiPurchaseCredits")
        int purchaseCredits;

        public int getProductId() {
            return purchaseCredits;
        }

        public String getSkuId() {
            return skuId;
        }
    }
}

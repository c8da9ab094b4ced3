/*
 * Gson model for the AI credit configuration reply. Its body lists purchasable credit products,
 * each linking a product id and store SKU to a credit amount, together with the initial free,
 * daily free and subscription credit counts. Field names map to the JSON keys in the annotations,
 * so changing those strings changes which values are read.
 */
package com.lanmero.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AiCreditConfigurationModel extends Base {

    @SerializedName("body")
    private Body body;

    public Body getBody() {
        return body;
    }

    /**
     * Each field is filled from the JSON key in its annotation; a key missing from the reply
     * leaves an int at 0 and the list null.
     */
    public class Body implements Serializable {

        @SerializedName("creditProducts")
        ArrayList<CreditProducts> creditProducts;
        @SerializedName("aiInitialFreeCredits")
        int initialFreeCredits;
        @SerializedName("aiDailyFreeCredits")
        int dailyFreeCredits;
        @SerializedName("aiSubscriptionCredits")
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
     * One purchasable product. skuId is a string, while productId and purchaseCredits are read as
     * ints.
     */
    public class CreditProducts implements Serializable {

        @SerializedName("productId")
        int productId;

        @SerializedName("skuId")
        String skuId;

        @SerializedName("aiPurchaseCredits")
        int purchaseCredits;

        public int getProductId() {
            return purchaseCredits;
        }

        public String getSkuId() {
            return skuId;
        }
    }
}

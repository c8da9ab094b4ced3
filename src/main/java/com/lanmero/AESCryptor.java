package com.lanmero;

/**
 * Holds the key that the app's encrypted values are read with. The key is hidden from the source
 * and none is given here.
 */
public class AESCryptor {

    /**
     * Returns the key; there is none here, so null.
     */
    public static String syncNow() {
        return null;
    }
}

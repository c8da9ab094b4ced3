package com.android.volley;

/**
 * Holds the app's answer to "is a network connection available", registered once at start-up.
 */
public class NetworkAvailability {

    /**
     * Answers whether a network connection is available.
     */
    public interface Provider {
        boolean isNetworkAvailable();
    }

    private static Provider provider;

    public static void setProvider(Provider networkProvider) {
        provider = networkProvider;
    }
}

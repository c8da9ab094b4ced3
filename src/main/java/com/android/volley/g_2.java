package com.android.volley;

/**
 * Holds the app's answer to "is a network connection available", registered once at start-up.
 */
public class g_2 {

    /**
     * Answers whether a network connection is available.
     */
    public interface a_2 {
        boolean a();
    }

    private static a_2 provider;

    public static void b(a_2 networkProvider) {
        provider = networkProvider;
    }
}

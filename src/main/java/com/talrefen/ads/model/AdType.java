/*
 * Lists the six ad formats, such as banner and interstitial.
 */
package com.talrefen.ads.model;

public enum AdType {
    BANNER,
    NATIVE,
    INTERSTITIAL,
    REWARDED,
    APP_OPEN,
    COLLAPSIBLE_BANNER
}

/*
 * Names the two ad networks an ad can come from.
 */
package com.talrefen.ads.model;

public enum AdNetwork {
    ADMOB,
    FACEBOOK
}

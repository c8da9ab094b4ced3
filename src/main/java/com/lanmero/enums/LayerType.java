/*
 * Lists the three layer kinds: shape, text and sticker.
 */
package com.lanmero.enums;

public enum LayerType {
    SHAPE,
    TEXT,
    STICKER;
}

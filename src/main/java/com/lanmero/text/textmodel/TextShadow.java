/*
 * Serializable type for a text shadow that declares no fields or methods.
 */
package com.lanmero.text.textmodel;

import java.io.Serializable;

public class TextShadow implements Serializable {
}

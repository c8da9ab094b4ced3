/*
 * Checked exception with no members beyond its fixed serialVersionUID.
 */
package com.lanmero.trim;

public class SoundFile$InvalidInputException extends Exception {
    private static final long serialVersionUID = -2505698991597837165L;
}

/*
 * An Overlay subtype that adds no fields or behavior of its own.
 */
package com.lanmero.portrait.models;

public class DoubleExposure extends Overlay {
}

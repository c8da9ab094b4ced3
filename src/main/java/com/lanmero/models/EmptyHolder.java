/*
 * An empty final class with no fields or methods; it cannot be subclassed.
 */
package com.lanmero.models;

public final class EmptyHolder {
}

/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.lanmero.view;

class PlaceholderHolder
{
}

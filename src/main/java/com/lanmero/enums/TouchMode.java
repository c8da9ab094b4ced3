/*
 * Names each mode touch input can be handled in; IGNORE is declared first, so its ordinal is zero.
 */
package com.lanmero.enums;

public enum TouchMode {

    // --------------------- All the modes
    IGNORE,
    TOUCH_ZOOM,
    TOUCH_BRUSH,
    TOUCH_ERASE,
    FG_MODE,
    BG_MODE,
    MANUAL_SELECT_MODE,
    MANUAL_ERASE_MODE,
    LASSO_MODE,
    TOUCH_PAN,
    TOUCH_MAGIC_BRUSH,
    TOUCH_MAGIC_ERASE,

    /**
     * The TOUCH_MASKMODE_ constants form a separate group after the general modes.
     */
    TOUCH_MASKMODE_FILL,
    TOUCH_MASKMODE_LENS,
    TOUCH_MASKMODE_LINEAR,
    TOUCH_MASKMODE_RADIAL,
    TOUCH_MASKMODE_MIRROR,
    TOUCH_MASKMODE_FOREGROUND,
    TOUCH_MASKMODE_RECTANGLE,
}

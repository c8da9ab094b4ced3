/*
 * Plain public holder for one word: its child items, start and end values, measured width, style
 * and bounds rectangle.
 */
package com.lanmero.template.draw;

import android.graphics.Rect;

import com.lanmero.template.models.TextStyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WordModel implements Serializable {
    public List<LayerDrawItem> children = new ArrayList<>();
    public int start;
    public int end;
    public float width;
    public TextStyle style;
    public Rect bounds;
}

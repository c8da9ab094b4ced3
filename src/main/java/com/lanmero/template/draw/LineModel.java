/*
 * Plain public holder for one text line: its word items, measured width, style, StaticLayout, text
 * and line index.
 */
package com.lanmero.template.draw;

import android.text.StaticLayout;

import com.lanmero.template.models.TextStyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LineModel implements Serializable {
    public List<LayerDrawItem> words = new ArrayList<>();
    public float width;
    public TextStyle style;
    public StaticLayout layout;
    public String text;
    public int lineIndex;
}

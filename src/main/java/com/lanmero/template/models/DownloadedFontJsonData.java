/*
 * Holds a list of FontClass groups; the setter stores the given list itself, and the getter
 * returns that same list.
 */
package com.lanmero.template.models;

import java.io.Serializable;
import java.util.List;

public class DownloadedFontJsonData implements Serializable {

    private List<FontClass> fontClasses;

    public List<FontClass> getFontClasses() {
        return fontClasses;
    }

    public void setFontClasses(List<FontClass> fontClasses) {
        this.fontClasses = fontClasses;
    }
}

/*
 * String list that drops nulls: add refuses a null string and addAll ignores a null collection,
 * returning false.
 */
package com.lanmero.template.utils;

import java.util.ArrayList;
import java.util.Collection;

public class NotNullList extends ArrayList<String> {
    @Override
    public boolean addAll(Collection<? extends String> c) {
        if(c != null) {
            boolean changed = false;
            // Going through add filters nulls inside c; the result is true if any element was
            // kept.
            for (String s : c)
                changed |= add(s);
            return changed;
        }
        return false;
    }

    @Override
    public boolean add(String s) {
        if(s != null)
            return super.add(s);
        return false;
    }
}

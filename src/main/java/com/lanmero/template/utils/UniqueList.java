/*
 * Stores strings upper-cased and rejects null, empty or already-stored values, e.g. adding "abc"
 * after "ABC" returns false.
 */
package com.lanmero.template.utils;

import android.text.TextUtils;

import java.util.ArrayList;

public class UniqueList extends ArrayList<String> {
    @Override
    public boolean add(String s) {
        if (!TextUtils.isEmpty(s) && !contains(s.toUpperCase())) {
            return super.add(s.toUpperCase());
        }
        return false;
    }
}

/*
 * TemplateKey list whose add skips a key already present by equals, so only the first of equal
 * keys is kept.
 */
package com.lanmero.template.utils;

import com.lanmero.template.models.TemplateKey;

import java.util.ArrayList;

public class UniqueColorList extends ArrayList<TemplateKey> {
    @Override
    public boolean add(TemplateKey templateKey) {
        if (!contains(templateKey)) {
            return super.add(templateKey);
        }
        return false;
    }
}

package com.lanmero.template.models;

import com.lanmero.models.Base;

import java.io.Serializable;
import java.util.List;

public class FontStoreData extends Base {

    @k8.c_2(value = "status")
    public String status;

    @k8.c_2(value = "body")
    public Body body;

    /**
     * An inner non-static class, so each Body is tied to an enclosing FontStoreData.
     */
    public class Body implements Serializable {

        @k8.c_2(value = "fontsList")
        private List<FontsList> fontsList;

        public Body() {
        }

        public List<FontsList> getFontsList() {
            return fontsList;
        }
    }
}

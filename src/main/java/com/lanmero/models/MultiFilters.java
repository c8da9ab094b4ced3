/*
 * Named holder for a list of Filters groups; the name can be set but has no getter here.
 */
package com.lanmero.models;

import java.io.Serializable;
import java.util.ArrayList;

public class MultiFilters implements Serializable {

    private ArrayList<Filters> filters;
    private String name;

    public ArrayList<Filters> getFilters() {
        return filters;
    }

    public void setFilters(ArrayList<Filters> filters) {
        this.filters = filters;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * A key and label pair with lock, position and flag markers, compared by key, label and flag.
 */
package com.lanmero.template.models;

import java.util.Objects;

public class TemplateKey {

    public String key;
    public String label;
    public boolean locked = false;
    public int index;
    public boolean flagged;
    private boolean initialized = false;

    public TemplateKey(String key, String label) {
        this.key = key;
        this.label = label;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The locked and index fields take no part in equality.
        if (!(obj instanceof TemplateKey)) return false;
        TemplateKey that = (TemplateKey) obj;
        return Objects.equals(this.key, that.key) &&
                Objects.equals(this.label, that.label) &&
                Objects.equals(this.flagged, that.flagged);
    }

    /**
     * Sets locked; flagged keeps its default of false.
     */
    public TemplateKey(String key, String label, boolean locked) {
        this.key = key;
        this.label = label;
        this.locked = locked;
    }

    /**
     * Leaves flagged out, so keys that differ only in their flag hash alike yet are not equal,
     * while equal keys always hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.key, this.label);
    }

}

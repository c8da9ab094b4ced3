package com.lanmero.protools.models;

import java.io.Serializable;

import k8.c_2;

/**
 * Holds the initialized flag, which stays false until setInitialized(true) is called. Subclasses
 * may override isInitialized.
 */
public class Base implements Serializable {

    @c_2("isInitialized")
    private boolean initialized = false;


    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}

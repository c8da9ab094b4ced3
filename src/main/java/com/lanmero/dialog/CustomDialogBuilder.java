/*
 * Collects a dialog's message plus title, button-label and colour resource ids. Setters return
 * this for chaining, build returns the same instance, and getters expose the values. It implements
 * Serializable, so it can be stored in a Bundle or an Intent extra.
 */
package com.lanmero.dialog;

import java.io.Serializable;

//Custom Dialog Builder
public class CustomDialogBuilder implements Serializable {

    /**
     * Null until setMessage is called; the constructor sets no default for it.
     */
    private String message;
    private int titleRes, positiveButtonRes, negativeButtonRes, backgroundColor, textColor;


    /*
     * @description This method sets up the default style of the dialog
     * */
    public CustomDialogBuilder() {

        // Default resource ids used for any value that no setter overrides.
        positiveButtonRes = 2131951902;
        negativeButtonRes = 2131952660;
        titleRes = 2131951784;
        backgroundColor = 2131099674;
        textColor = 2131100659;

    }

    public CustomDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public CustomDialogBuilder setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public CustomDialogBuilder setTextColor(int textColorRes) {
        this.textColor = textColorRes;
        return this;
    }

    public CustomDialogBuilder setNegativeButtonRes(int id) {
        this.negativeButtonRes = id;
        return this;
    }

    /* @descriptions This method set the background color of the dialog
     * @param background color resource id
     * */
    public CustomDialogBuilder setBackgroundColor(int backgroundColorRes) {
        this.backgroundColor = backgroundColorRes;
        return this;
    }

    public CustomDialogBuilder setPositiveButtonRes(int id) {
        this.positiveButtonRes = id;
        return this;
    }

    /**
     * Does no validation or copying; it returns the same object, so later setter calls still
     * change the result.
     */
    public CustomDialogBuilder build() {
        return this;
    }

    public String getMessage() {
        return this.message;

    }

    public int getTitleRes() {
        return this.titleRes;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public int getNegativeButtonRes() {
        return this.negativeButtonRes;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public int getPositiveButtonRes() {
        return this.positiveButtonRes;
    }


}

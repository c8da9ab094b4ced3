/*
 * Describes one font by name and URL; the local flag changes how the name is shown.
 */
package com.lanmero.template.models;

import com.google.gson.annotations.SerializedName;

import com.lanmero.models.Base;

public class FontList extends Base {

    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "url")
    private String url;
    @SerializedName(value = "isLocal")
    private boolean local;

    @Override
    public String getDisplayName() {
        // Local fonts show their name as it is; other names lose their last four characters, so
        // Lobster.otf shows as Lobster, and a null name or one shorter than four characters
        // throws.
        if (local) {
            return name;
        } else {
            return name.substring(0, name.length() - 4);
        }
    }

    public String getName() {
        return name;
    }

    public String getFontName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}

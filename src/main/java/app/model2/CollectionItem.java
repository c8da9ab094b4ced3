/*
 * Immutable record of one saved collection entry: its name, id and image URL. Gson writes and
 * reads it under the keys name, id and imgUrl, and StoreDao keys collection rows by its id.
 */
package app.model2;

import com.google.gson.annotations.SerializedName;

public class CollectionItem {

    @SerializedName("name")
    private String name;
    @SerializedName("id")
    private String id;
    @SerializedName("imgUrl")
    private String imgUrl;

    public CollectionItem(String name, String id, String imgUrl) {
        this.name = name;
        this.id = id;
        this.imgUrl = imgUrl;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }
}

package app.model2;

import k8.c_2;

/**
 * StoreDao writes this to JSON with Gson and reads it back, so fields must stay readable from
 * already stored rows.
 */
public class CollectionItem {

    @c_2("name")
    private String name;
    @c_2("id")
    private String id;
    @c_2("imgUrl")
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

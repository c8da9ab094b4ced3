/*
 * Data model for one sticker, filled by Gson from the JSON names on its fields or built in code
 * from a product id, name and icon resource. It also travels as a Parcelable, and its getters
 * supply fallbacks for an empty name or a missing icon. The pro code is read two ways: isPro and
 * isPaid hold only for code 1, while getProductType maps every code to a ProductType.
 */
package com.lanmero.view.stickers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanmero.R;
import com.lanmero.models.BusinessObject;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class Sticker extends BusinessObject implements Parcelable {

    @SerializedName("productImageId")
    private String productImageId;
    @SerializedName("imgUrl")
    private String imgUrl;
    @SerializedName("contentUrl")
    private String contentUrl;
    @SerializedName("primaryCategoryId")
    private int primaryCategoryId;
    @SerializedName("pro")
    private int pro;
    @SerializedName("productId")
    private int productId;
    @SerializedName("productDisplayName")
    private String productDisplayName;
    @SerializedName("thumbUrl")
    private String thumbUrl;
    @SerializedName("videoThumbUrl")
    private String videoThumbUrl;
    @SerializedName("duration")
    private String duration;
    @SerializedName("blendType")
    private int blendType;
    @SerializedName("opacity")
    private String opacity;
    @SerializedName("previewThumbUrl")
    private String previewThumbUrl;
    @SerializedName("rectPoints")
    private ArrayList<Object> rectPoints;
    @SerializedName("repeat")
    private int repeat;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("name")
    private String name;

    /**
     * Has no JSON name; it is set only by the constructors or the parcel, otherwise it stays 0,
     * which getIconResId replaces with the launcher icon.
     */
    private int iconResId;

    /**
     * -1 means no position was given; only the four-argument constructor and the parcel set it.
     */
    private int index = -1;

    private static final long serialVersionUID = 1;

    public Sticker(int productId, String name, int iconResId) {
        // The int id is kept as text in productImageId, e.g. 42 becomes "42", while the productId
        // field itself stays 0.
        this.productImageId = String.valueOf(productId);
        this.name = name;
        this.displayName = name;
        this.iconResId = iconResId;
    }

    public Sticker(int productId, String name, int iconResId, int index) {
        this.productImageId = String.valueOf(productId);
        this.name = name;
        this.displayName = name;
        this.iconResId = iconResId;
        this.index = index;
    }

    public String getDisplayName() {
        // Null and empty both give "Sticker".
        return (TextUtils.isEmpty(displayName)) ? "Sticker" : displayName;
    }

    public int getIconResId() {
        if (iconResId > 0)
            return iconResId;
        else
            return R.mipmap.ic_launcher;
    }

    public String getProductImageId() {
        return productImageId;
    }

    protected Sticker(Parcel in) {
        // Reads must follow the order in writeToParcel exactly; only these eight fields cross the
        // parcel, so others such as displayName come back null and getDisplayName then returns
        // "Sticker".
        productImageId = in.readString();
        pro = in.readInt();
        name = in.readString();
        thumbUrl = in.readString();
        imgUrl = in.readString();
        repeat = in.readInt();
        iconResId = in.readInt();
        index = in.readInt();
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productImageId);
        dest.writeInt(pro);
        dest.writeString(name);
        dest.writeString(thumbUrl);
        dest.writeString(imgUrl);
        dest.writeInt(repeat);
        dest.writeInt(iconResId);
        dest.writeInt(index);
    }

    public String getImgUrl() { return imgUrl; }

    public int getPrimaryCategoryId() {
        return primaryCategoryId;
    }

    public int getProductId() {
        return productId;
    }

    public int getIndex() { return index; }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getVideoThumbUrl() {
        return videoThumbUrl;
    }

    public boolean isPaid() {
        return getProductType() == Stickers.ProductType.PAID;
    }

    public boolean isPro(){
        return pro == 1;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public Stickers.ProductType getProductType() {
        // 0 is FREE, 1 is PAID and 2 is SIGNIN_UNLOCK; any other value, e.g. 5, falls through to
        // SIGNIN_UNLOCK as well.
        switch (pro) {
            case 0:
                return Stickers.ProductType.FREE;
            case 1:
                return Stickers.ProductType.PAID;
            case 2:
                return Stickers.ProductType.SIGNIN_UNLOCK;
        }
        return Stickers.ProductType.SIGNIN_UNLOCK;
    }
}

/*
 * Gson model of the presign reply read by FileUploadManager. body.contents has one entry per
 * requested file, and the request's assetRefId pairs each entry with its file. presignedUrl is
 * where the bytes are PUT, and contentUrl is what the uploader passes to its caller afterward.
 */
package com.lanmero.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PresignedUrlData extends Base {

    @SerializedName("body")
    private PresignedUrlBody body;

    public PresignedUrlBody getBody() {
        return body;
    }

    public class PresignedUrlBody {
        /**
         * assets is read as a list of untyped objects, so its entries keep no field types.
         */
        @SerializedName("assets")
        public List<Object> assets;
        @SerializedName("contents")
        public List<PresignedUrlContent> contents;
    }

    /**
     * FileUploadManager reads only assetRefId, presignedUrl and contentUrl from this entry.
     */
    public class PresignedUrlContent {
        @SerializedName("contentId")
        public String contentId;
        @SerializedName("assetRefId")
        public String assetRefId;
        @SerializedName("presignedUrl")
        public String presignedUrl;
        @SerializedName("contentUrl")
        public String contentUrl;
        @SerializedName("systemRefKey")
        public String systemRefKey;
        @SerializedName("name")
        public String name;
        @SerializedName("size")
        public int size;
        @SerializedName("contentType")
        public String contentType;
        @SerializedName("assetType")
        public String assetType;
        @SerializedName("status")
        public String status;
        @SerializedName("createdDate")
        public long createdDate;
        @SerializedName("updatedDate")
        public long updatedDate;
    }
}

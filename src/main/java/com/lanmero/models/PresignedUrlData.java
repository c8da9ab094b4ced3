package com.lanmero.models;

import serialization.SerializedKey;

import java.util.List;

/**
 * Reply to the presign request sent by FileUploadManager.uploadWithPresignedUrl.
 */
public class PresignedUrlData extends Base {

    @SerializedKey("body")
    private PresignedUrlBody body;

    public PresignedUrlBody getBody() {
        return body;
    }

    public class PresignedUrlBody {
        @SerializedKey("assets")
        public List<Object> assets;
        @SerializedKey("contents")
        public List<PresignedUrlContent> contents;
    }

    /**
     * One entry per uploaded content item, matched to its request entry by assetRefId.
     */
    public class PresignedUrlContent {
        @SerializedKey("contentId")
        public String contentId;
        @SerializedKey("assetRefId")
        public String assetRefId;
        /**
         * The URL the file bytes are PUT to.
         */
        @SerializedKey("presignedUrl")
        public String presignedUrl;
        /**
         * The address handed back to callers once the upload succeeds.
         */
        @SerializedKey("contentUrl")
        public String contentUrl;
        @SerializedKey("systemRefKey")
        public String systemRefKey;
        @SerializedKey("name")
        public String name;
        @SerializedKey("size")
        public int size;
        @SerializedKey("contentType")
        public String contentType;
        @SerializedKey("assetType")
        public String assetType;
        @SerializedKey("status")
        public String status;
        @SerializedKey("createdDate")
        public long createdDate;
        @SerializedKey("updatedDate")
        public long updatedDate;
    }
}

/*
 * Gson model of in-app notifications. Base's envelope wraps a body with an "inappNotifications"
 * list. Each notification carries a header, a background, a view type, dates and a list of items
 * with poster, text, content and deep link fields. hasNotifications and getNotificationCount check
 * each level for null before reading it.
 */
package com.lanmero.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InAppNotificationData extends Base {
    @SerializedName("body")
    public NotificationListBody body;

    public boolean hasNotifications() {
        // True only when the body exists and its list has at least one entry; the entries
        // themselves may still be null.
        return body != null && body.notifications != null && body.notifications.size() > 0;
    }


    public NotificationListBody getBody() {
        return body;
    }

    /**
     * Counts the items of the first notification only: with two notifications holding 3 and 5
     * items, the result is 3. A null or empty level anywhere on the way gives 0.
     */
    public int getNotificationCount() {
        if (body != null && body.notifications != null && body.notifications.size() > 0 && body.notifications.get(0) != null && body.notifications.get(0).items != null) {
            return body.notifications.get(0).items.size();
        } else {
            return 0;
        }
    }

    public class NotificationListBody {
        @SerializedName("inappNotifications")
        private ArrayList<InAppNotification> notifications;

        public ArrayList<InAppNotification> getNotifications() {
            return notifications;
        }
    }

    public class InAppNotification {

        @SerializedName("headerText")
        public String headerText;
        @SerializedName("backgroundImage")
        public String backgroundImage;
        @SerializedName("viewType")
        public int viewType;
        @SerializedName("notificationType")
        public String notificationType;
        @SerializedName("operator")
        public String operator;
        @SerializedName("version")
        public int version;
        @SerializedName("items")
        public ArrayList<NotificationItem> items;
        /**
         * Read as long values; this model does not fix their unit.
         */
        @SerializedName("startDate")
        public long startDate;
        @SerializedName("endDate")
        public long endDate;

        @SerializedName("notificationId")
        private String notificationId;

        public String getHeaderText() {
            return headerText;
        }

        public ArrayList<NotificationItem> getItems() {
            return items;
        }

        public String getNotificationId() {
            return notificationId;
        }

        public int getViewType() {
            return viewType;
        }
    }

    /**
     * Static, unlike the other nested types, so it can be created without an outer
     * InAppNotificationData instance.
     */
    public static class NotificationItem {
        @SerializedName("poster")
        public String poster;
        @SerializedName("title")
        public String title;
        @SerializedName("text")
        public String text;
        @SerializedName("contentUrl")
        public String contentUrl;
        @SerializedName("contentType")
        public String contentType;
        @SerializedName("deeplinkUrl")
        public String deeplinkUrl;
        @SerializedName("deeplinkMessage")
        public String deeplinkMessage;
        @SerializedName("queryParam")
        public String queryParam;
    }
}

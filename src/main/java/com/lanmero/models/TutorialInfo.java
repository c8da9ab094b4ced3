package com.lanmero.models;

import java.io.Serializable;

/**
 * One tool tutorial: the raw clip and the still image shown in the player, its title and the
 * YouTube id of the full video. Serializable, since it travels as the "tutorial_info" extra.
 */
public class TutorialInfo implements Serializable {
    private final int videoResId;
    private final int imageResId;
    private final String title;
    private final String videoUrl;

    public TutorialInfo(int videoResId, int imageResId, String title, String videoUrl) {
        this.videoResId = videoResId;
        this.imageResId = imageResId;
        this.title = title;
        this.videoUrl = videoUrl;
    }

    public int getVideoResId() {
        return videoResId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}

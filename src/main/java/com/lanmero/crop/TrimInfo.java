package com.lanmero.crop;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable start and end positions with Gson names, fixed at construction. toJson writes them
 * under the same keys the annotations use. A JSONException is only printed, and the object built
 * so far is still returned.
 */
public class TrimInfo implements Serializable {

    @SerializedName("start_position")
    private int startPosition;

    @SerializedName("end_position")
    private int endPosition;

    public TrimInfo(int startPosition, int endPosition) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("start_position", startPosition);
            obj.put("end_position", endPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}

/*
 * Reads the display type and body fields from a payload JSON, keeping that JSON for getRaw.
 */
package com.umeng.message.entity;

import org.json.JSONObject;

/**
 * Stand-in for the Umeng push SDK's message: the payload JSON
 * ({"display_type":…,"body":{"title","text","after_open","activity","url"},"extra":{…}}).
 */
public class UMessage {

    public String display_type;
    public String title;
    public String text;
    public String after_open;
    public String activity;
    public String url;

    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
        display_type = raw.optString("display_type");
        JSONObject body = raw.optJSONObject("body");
        if (body != null) {
            title = body.optString("title");
            text = body.optString("text");
            after_open = body.optString("after_open");
            activity = body.optString("activity");
            url = body.optString("url");
        }
    }

    public JSONObject getRaw() {
        return raw;
    }
}

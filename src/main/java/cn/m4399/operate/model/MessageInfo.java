package cn.m4399.operate.model;

import org.json.JSONObject;

/**
 * 未读消息
 */
public class MessageInfo {

    private final String title;

    public MessageInfo(JSONObject json) {
        title = json.optString("title");
    }

    public String getTitle() {
        return title;
    }
}

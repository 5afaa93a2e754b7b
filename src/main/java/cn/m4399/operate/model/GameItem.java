package cn.m4399.operate.model;

import org.json.JSONObject;

/**
 * 首页推荐游戏
 */
public class GameItem {

    private final String name;
    private final String url;

    public GameItem(JSONObject json) {
        name = json.optString("name");
        url = json.optString("url");
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}

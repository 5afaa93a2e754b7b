package cn.m4399.operate.model;

import org.json.JSONObject;

/**
 * 首页数据中的链接
 */
public class IndexInfo {

    private final JSONObject json;

    public IndexInfo(JSONObject json) {
        this.json = json;
    }

    public String getGiftUrl() {
        return json.optString("gift_url");
    }

    public String getSiteUrl() {
        return json.optString("site_url");
    }

    public String getMoreVideosUrl() {
        return json.optString("more_vedios_url");
    }

    public String getMoreGamesUrl() {
        return json.optString("more_games_url");
    }

    public String getCircleUrl() {
        return json.optString("circle_url");
    }

    public String getStrategyUrl() {
        return json.optString("strategy_url");
    }
}

package cn.m4399.operate.model;

import cn.m4399.operate.User;

import org.json.JSONObject;

/**
 * 当前登录账号的完整信息，来自服务器的登录应答
 */
public class UserInfo {

    private final JSONObject json;
    private boolean vipQqVisited;

    public UserInfo(JSONObject json) {
        this.json = json;
    }

    public String getUid() {
        return json.optString("uid");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getNick() {
        return json.optString("nick");
    }

    public String getState() {
        return json.optString("state");
    }

    public String getSign() {
        return json.optString("sign");
    }

    public String getAvatarUrl() {
        return json.optString("avatar");
    }

    public int getVipState() {
        return json.optInt("vip_state");
    }

    public boolean isActivated() {
        return json.optBoolean("activated");
    }

    public boolean isVipQqVisited() {
        return vipQqVisited;
    }

    public void setVipQqVisited(boolean visited) {
        this.vipQqVisited = visited;
    }

    public User toUser() {
        return new User(getUid(), json.optString("suid"), getName(), getNick(), getState(),
                isActivated(), json.optInt("phone_bound"), json.optBoolean("id_checked"),
                json.optString("phone"), getVipState());
    }
}

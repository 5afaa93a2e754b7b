package cn.m4399.operate.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import cn.m4399.common.Result;
import cn.m4399.common.ResultCallback;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.model.UserInfo;
import cn.m4399.operate.ui.widget.ball.AssistController;

import org.json.JSONObject;

/**
 * SDK运行环境：上下文、基础信息、服务器下发的开关与游戏配置、当前登录用户
 */
public class SdkEnvironment {

    private static final SdkEnvironment instance = new SdkEnvironment();

    private Context context;
    private JSONObject baseInfo;
    private Switches switches = new Switches(null);
    private GameConfig gameConfig = new GameConfig(null);
    private UserInfo userInfo;
    private final AssistController assistController = new AssistController();

    public static SdkEnvironment getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /* 收集基础信息：包名、版本、游戏key、设备；读取失败时回调失败 */
    public void initBaseInfo(Context context, ResultCallback callback) {
        baseInfo = null;
        JSONObject info = new JSONObject();
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("package", context.getPackageName());
            info.put("version_code", pkg.versionCode);
            info.put("version_name", pkg.versionName);
            info.put("game_key", OperateCenter.getInstance().getConfig().getGameKey());
            info.put("device", Build.MODEL);
            info.put("sdk_version", OperateCenter.getVersion());
        } catch (Exception e) {
            callback.onResult(new Result(ResultCodeTable.BASE_INFO_ERROR, e.toString(), null));
            return;
        }
        baseInfo = info;
        callback.onResult(new Result(ResultCodeTable.SUCCESS, "", info));
    }

    public JSONObject getBaseInfo() {
        return baseInfo;
    }

    /* 保存服务器下发的开关与游戏配置 */
    public void applyConfig(JSONObject config) {
        switches = new Switches(config.optJSONObject("switches"));
        gameConfig = new GameConfig(config.optJSONObject("game_config"));
    }

    public Switches getSwitches() {
        return switches;
    }

    public GameConfig getGameConfig() {
        return gameConfig;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public AssistController getLifecycle() {
        return assistController;
    }

    public AssistController getAssistController() {
        return assistController;
    }

    public static class Switches {
        private final JSONObject json;

        Switches(JSONObject json) {
            this.json = json == null ? new JSONObject() : json;
        }

        public boolean isAutoUpdateAdapted() {
            return json.optBoolean("auto_update");
        }

        public boolean isSuidEnabled() {
            return json.optBoolean("suid");
        }
    }

    public static class GameConfig {
        private final JSONObject json;

        GameConfig(JSONObject json) {
            this.json = json == null ? new JSONObject() : json;
        }

        public boolean isPingEnabled() {
            return json.optBoolean("ping");
        }

        public boolean isShareEnabled() {
            return json.optBoolean("share");
        }

        public int getPingFluentThreshold() {
            return json.optInt("ping_fluent", 100);
        }

        public int getPingNormalThreshold() {
            return json.optInt("ping_normal", 200);
        }

        public String getAppKey() {
            return json.optString("app_key");
        }

        public String getVipQq() {
            return json.optString("vip_qq");
        }
    }
}
